/*
 * Displays one award's details: it reads the award's fields from the starting intent, shows the
 * name, cost and cached point balance, renders the HTML description in a WebView and downloads the
 * large picture on a worker thread. If the cached account status is "false", the picture thread
 * then calls getIntegral, which refreshes the balance and status from the server and only then
 * shows the picture. The exchange button checks status, remaining stock and balance before opening
 * Exchange with part of the award's fields. A static instance reference lets Exchange close this
 * screen after a successful order.
 */
package com.dortalix.dunk.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.InformationCodeJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.ToastShow;

import java.util.Map;

/**
 * 商品展示
 *
 */
public class ExchangeShop extends Activity{
	/**
	 * Assigned at the start of onCreate and reset only when the activity is finishing, so it
	 * points at the live detail screen.
	 */
	public static ExchangeShop instance = null;
	private ImageButton back = null;
	private Intent shop = null;
	private String awardId = null;//商品编号
	private String smallPic = null;//小图
	private String bigPic = null;//大图连接
	/**
	 * HTML description, loaded into the WebView against the server host.
	 */
	private String content = null;//详情
	private String name = null;//商品名字
	private String integral = null;//商品积分
	/**
	 * Remaining stock as text; the click handler parses it with Integer.parseInt.
	 */
	private String nums = null;//商品剩余数量
	private SaveData saveData = null;
	private TextView shop_code = null;//商品积分
	private TextView text_title = null;//商品名称
	private WebView web = null;
	private ImageView image_view = null;//商品大图
	private Button exchange_but = null;//兑换
	/**
	 * Written on the picture thread, shown from a posted runnable, recycled in onDestroy.
	 */
	private Bitmap bigBitmap = null;//大图
	private ProgressDialogShow progressDialogShow = null;
	private ToastShow toastShow = null;
	private TextView myCode = null;//我的积分
	private Handler handler = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_shop);
		// Set before anything else, so Exchange can find this screen as soon as it is shown.
		instance = this;
		//初始化
		Init();
		//显示详情
		setWeb();
		myCode.setText(saveData.getData("Integral"));
		text_title.setText(name);
		// Shown as a bare number because the click handler reads this text back and parses it.
		shop_code.setText(integral);
		//下载图片
		getBigPic();
		// The server host is the base URL, so relative links and images in the description resolve
		// against it.
		web.loadDataWithBaseURL(new ReturnIp().getIp(), content, "text/html", "utf-8", null);
		back.setOnClickListener(new Click());//返回监听事件
		exchange_but.setOnClickListener(new Click());//兑换监听事件
	}
	/**
	 * 初始化
	 */
	public void Init(){
		back = (ImageButton)super.findViewById(R.id.back);
		image_view = (ImageView)super.findViewById(R.id.image_view);
		exchange_but = (Button)super.findViewById(R.id.exchange_but);
		myCode = (TextView)super.findViewById(R.id.myCode);
		shop_code = (TextView)super.findViewById(R.id.shop_code);
		text_title = (TextView)super.findViewById(R.id.text_title);
		web = (WebView)super.findViewById(R.id.web);
		saveData = new SaveData(this);
		handler = new Handler();
		shop = super.getIntent();
		awardId = shop.getStringExtra("awardId");
		smallPic = shop.getStringExtra("smallPic");
		bigPic = shop.getStringExtra("bigPic");
		content = shop.getStringExtra("content");
		name = shop.getStringExtra("name");
		integral = shop.getStringExtra("integral");
		nums = shop.getStringExtra("nums");
		web.setBackgroundColor(Color.rgb(243, 244, 246));//设置背景色
		progressDialogShow = new ProgressDialogShow(this);
		toastShow = new ToastShow(this);
	}
	/**
	 * 获取图片
	 */
	public void getBigPic(){
		progressDialogShow.setProgressDialogContent("获取图片中。。。");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpGetReturn picB = new HttpGetReturn(new ReturnIp().getIp() + bigPic);
				if(picB.returnHttpConnected()){//如果连接成功
					bigBitmap = BitmapFactory.decodeByteArray(picB.returnB(), 0, picB.returnB().length);
					// When the status is "false", the picture and dialog wait for getIntegral,
					// which both shows the picture and dismisses the dialog; on success the cached
					// Status is replaced.
					if(saveData.getData("Status").toString().equals("false")){//如果帐号未激活
						getIntegral();//重新获取积分和状态
					}else{//如果已激活
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								image_view.setImageBitmap(bigBitmap);//填充大图
							}
						});
					}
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
	/**
	 * 获取积分
	 */
	public void getIntegral(){
		//下载积分信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches the user record by the id cached under "Id".
				final HttpGetReturn user = new HttpGetReturn(new ReturnIp().getIp() + "/User/Information?userId=" + saveData.getData("Id"));
				if(user.returnHttpConnected()){//如果连接成功
					// Declared final so the posted runnable can read the parsed result.
					final Map<String, Object> map = new InformationCodeJson(new String(user.returnB())).parseJson();//获取用户信息
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
							// Only on success are the balance and status saved and the picture
							// shown; on failure the image stays empty and only a toast appears.
							if(map.get("status").toString().trim().equals("true")){
								//保存积分
								saveData.setData("Integral",map.get("Integral").toString());
								saveData.setData("Status",map.get("Status").toString());
								//保存
								saveData.commit();
								// The click handler compares this text with the cost, so the
								// refreshed balance takes effect immediately.
								myCode.setText(map.get("Integral").toString());//我的积分
								image_view.setImageBitmap(bigBitmap);//填充大图
							}else{
								toastShow.setToastContent("积分获取失败！","short");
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
	}
	/**
	 * 显示详情
	 */
	public void setWeb(){
		WebSettings mWebSettings = web.getSettings();
		mWebSettings.setJavaScriptEnabled(true);//支持javascript
		mWebSettings.setPluginState(WebSettings.PluginState.ON);//可以用插件的形式而存在
	    web.setWebChromeClient(new WebChromeClient(){});
	    web.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		// Loading the URL here and returning true keeps every link inside this WebView.
	    		view.loadUrl(url);
	    		return true;
	    	}
	    });
		// Starts with an empty page; onCreate replaces it with the description.
		web.loadDataWithBaseURL("", "", "text/html", "utf-8", null );
	}
	//销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recreated but not finishing activity keeps the reference; only a real close clears it.
		if(isFinishing()){
			instance = null;
		}
		if(bigBitmap != null){
			bigBitmap.recycle();
		}
		// Clears the WebView's cache and back history when the screen is torn down.
		web.clearCache(true);
		web.clearHistory();
	}
	//返回键监听(手机返回键)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ExchangeShop.this.finish();
			ExchangeShop.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
	}
	private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back://返回键
				ExchangeShop.this.finish();
				ExchangeShop.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.exchange_but://立刻兑换
				// Only an account whose cached status is "true" may order.
				if(saveData.getData("Status").toString().equals("true")){//如果帐号已激活
					// For example, a nums of "0" gives the sold-out toast.
					if(Integer.parseInt(nums) > 0){//商品未完
						// Compares the displayed balance with the displayed cost: 150 against 200
						// is refused, while equal values are allowed through.
						if(Integer.parseInt(myCode.getText().toString().trim()) < Integer.parseInt(shop_code.getText().toString().trim())){//积分不足
							toastShow.setToastContent("积分不足！","short");
						}else{//积分足够
							// Only id, small picture, cost and name are passed on; the large
							// picture, description and stock stay here.
							Intent exc = new Intent(ExchangeShop.this,Exchange.class);
							exc.putExtra("awardId",awardId);
							exc.putExtra("smallPic",smallPic);
							exc.putExtra("integral",integral);
							exc.putExtra("name", name);
							startActivity(exc);
							ExchangeShop.this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
						}
					}else{//商品已完
						toastShow.setToastContent("该商品已售完！","short");
					}
				}else{//如果帐号未激活
					toastShow.setToastContent("请先登录邮箱激活帐号！", "short");
				}
				break;
			default:
				break;
			}
		}
	}
}
