/*
 * Runs the order form for one award: it reads the award's id, small picture path, point cost and
 * name from the starting intent, shows them with the stored point balance, and downloads the
 * picture on a worker thread. When the user submits a name, phone and address, it posts them to
 * the server on another worker thread. On success it lowers the stored balance, opens MyExchange
 * and closes both this screen and ExchangeShop. Worker threads never touch views directly: they
 * hand results to the main thread through handler, and every branch they post dismisses the
 * progress dialog that was shown before the thread started.
 */
package com.dortalix.dunk.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.ExchangeJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 兑换界面
 *
 */
public class Exchange extends Activity{
	private ImageButton back = null;
	private Button exchange_but = null;//兑换
	private ImageView image_view = null;//商品图片
	private TextView shop_code = null;//商品积分
	private EditText address_edit = null;//地址
	private ProgressDialogShow progressDialogShow = null;
	/**
	 * Relative path, appended to the host returned by ReturnIp.
	 */
	private String smallPic = null;//商品小图链接
	/**
	 * Decoded on the picture thread, drawn in the posted runnable, and recycled in onDestroy.
	 */
	private Bitmap smallBitmap = null;//商品小图
	/**
	 * Created in Init on the main thread, so every runnable posted to it runs where views may be
	 * changed.
	 */
	private Handler handler = null;
	private ToastShow toastShow = null;
	private SaveData saveData = null;
	private Intent exc = null;
	private String awardId = null;
	private TextView myCode = null;//我的积分
	private TextView name_text = null;//商品名称
	private EditText name_edit = null;//收货人
	private EditText phone_edit = null;//手机号码
	/**
	 * Point cost as text; it is parsed as a number only when deducting after a successful
	 * exchange.
	 */
	private String integral = null;//商品积分
	private String name = null;//商品名字
	/**
	 * Built once in Init and reused by every submit, so it must be cleared before it is refilled.
	 */
	private List<NameValuePair> params = null;
	/**
	 * Set by the submit thread before it posts, and read only inside the posted runnable.
	 */
	private Map<String, Object> map = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		//初始化
		Init();
		//下载图片
		getSmallPic();
		name_text.setText(name);
		// For example, an integral of "200" is shown with a leading minus sign, as "-200" followed
		// by the points label.
		shop_code.setText("-" + integral + "积分");
		// Shows the balance cached under the key "Integral"; this screen does not fetch it from
		// the server.
		myCode.setText(saveData.getData("Integral"));
		back.setOnClickListener(new Click());//返回键监听事件
		exchange_but.setOnClickListener(new Click());//兑换键监听事件
	}
	/**
	 * 初始化
	 */
	public void Init(){
		back = (ImageButton)super.findViewById(R.id.back);
		exchange_but = (Button)super.findViewById(R.id.exchange_but);
		image_view = (ImageView)super.findViewById(R.id.image_view);
		progressDialogShow = new ProgressDialogShow(this);
		myCode = (TextView)super.findViewById(R.id.myCode);
		name_text = (TextView)super.findViewById(R.id.name_text);
		shop_code = (TextView)super.findViewById(R.id.shop_code);
		name_edit = (EditText)super.findViewById(R.id.name_edit);
		phone_edit = (EditText)super.findViewById(R.id.phone_edit);
		address_edit = (EditText)super.findViewById(R.id.address_edit);
		toastShow = new ToastShow(this);
		handler = new Handler();
		saveData = new SaveData(this);
		exc = super.getIntent();
		awardId = exc.getStringExtra("awardId");
		smallPic = exc.getStringExtra("smallPic");
		integral = exc.getStringExtra("integral");
		name = exc.getStringExtra("name");
		params = new ArrayList<NameValuePair>();
	}
	/**
	 * 获取图片
	 */
	public void getSmallPic(){
		// The dialog is opened before the thread starts, and both posted branches close it.
		progressDialogShow.setProgressDialogContent("获取图片中。。。");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Request URL is the server host from ReturnIp followed by the smallPic path from
				// the intent.
				final HttpGetReturn picA = new HttpGetReturn(new ReturnIp().getIp() + smallPic);
				if(picA.returnHttpConnected()){//如果连接成功
					smallBitmap = BitmapFactory.decodeByteArray(picA.returnB(), 0, picA.returnB().length);
					// Setting the background must happen on the main thread, so the decoded bitmap
					// is handed over through handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
							image_view.setBackgroundDrawable(new BitmapDrawable(smallBitmap));//填充小图
						}
					});
				}else{//连接服务器失败
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
							toastShow.setToastContent("服务器连接失败！","short");
						}
					});
				}
			}
		}).start();		
	}
	//销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(smallBitmap != null){
			// Frees the pixel memory of the downloaded picture once the screen is gone.
			smallBitmap.recycle();
		}
	}
	//返回键监听(手机返回键)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Exchange.this.finish();
			// Called after finish so that this pair of animations replaces the default exit
			// transition.
			Exchange.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
	}
	
	/**
	 * One listener class serves both the back and exchange buttons and chooses the action by view
	 * id.
	 */
	private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back://返回键
				Exchange.this.finish();
				Exchange.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.exchange_but://兑换键
				//做非空判断
				if(!name_edit.getText().toString().trim().equals("") && !phone_edit.getText().toString().trim().equals("") && !address_edit.getText().toString().trim().equals("")){
					// Connectivity is checked before any dialog or thread is started, so an
					// offline tap only shows a toast.
					if(new NetWorkConnect(Exchange.this).returnNet()){//如果连接成功
						// Without this, a second tap would send the previous attempt's pairs again
						// alongside the new ones.
						params.clear();
						//添加参数
						params.add(new BasicNameValuePair("userId",saveData.getData("Id")));
						params.add(new BasicNameValuePair("awardId",awardId));
						params.add(new BasicNameValuePair("name",name_edit.getText().toString().trim()));
						params.add(new BasicNameValuePair("telPhone",phone_edit.getText().toString().trim()));
						params.add(new BasicNameValuePair("address",address_edit.getText().toString().trim()));
						progressDialogShow.setProgressDialogContent("提交中。。。");
						//提交兑换
						new Thread(new Runnable() {
							@Override
							public void run() {
								final HttpPostReturn exchange = new HttpPostReturn(new ReturnIp().getIp() + "/Award/Convert", params);
								if(exchange.returnHttpConnected()){//如果连接成功
									// Response bytes are turned into a String with the platform
									// default charset before parsing.
									map = new ExchangeJson(new String(exchange.returnB())).parseJson();//获取兑换情况信息
									handler.post(new Runnable() {				
										@Override
										public void run() {
											// Only a status of "true" counts as success; otherwise
											// the message is matched against two known texts, and
											// any other value falls through to the generic failure
											// toast.
											if(map.get("status").toString().equals("true")){
												progressDialogShow.setProgressDialogDismiss();
												toastShow.setToastContent("兑换成功！","short");
												// The new balance is worked out locally: a stored
												// 500 minus an integral of 200 is saved as "300",
												// and commit persists it.
												saveData.setData("Integral",String.valueOf(Integer.parseInt(saveData.getData("Integral")) - Integer.parseInt(integral)));
												//保存
												saveData.commit();
												Intent mye = new Intent(Exchange.this,MyExchange.class);
												startActivity(mye);
												Exchange.this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
												// Finished after MyExchange is started, so going
												// back does not return to this form.
												Exchange.this.finish();
												//销毁上一个界面
												if(ExchangeShop.instance != null){
													ExchangeShop.instance.finish();
												}
											}else if(map.get("message").toString().trim().equals("lack of necessary integration")){
												progressDialogShow.setProgressDialogDismiss();
												toastShow.setToastContent("兑换积分不足！","short");
											}else if(map.get("message").toString().trim().equals("lack of award")){
												progressDialogShow.setProgressDialogDismiss();
												toastShow.setToastContent("该商品已售完！","short");
											}else{
												progressDialogShow.setProgressDialogDismiss();
												toastShow.setToastContent("兑换失败！","short");
											}
										}
									});
								}else{//连接服务器失败
									handler.post(new Runnable() {
										@Override
										public void run() {
											progressDialogShow.setProgressDialogDismiss();
											toastShow.setToastContent("服务器连接失败！","short");
										}
									});
								}
							}
						}).start();
					}else{
						toastShow.setToastContent("请连接网络！","short");
					}
				}else{
					toastShow.setToastContent("确认全部填写！","short");
				}
				break;
			default:
				break;
			}
		}
	}
}
