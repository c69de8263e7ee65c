/*
 * Shows one match's guessing screen: it reads the match data from the launching Intent, displays
 * team names, start time and the guess question, loads both team logos on a background thread, and
 * lets the user submit a home-win or away-win guess. Network work runs on new threads, and results
 * return to the views through the Handler created on the UI thread in Init. Click fills the shared
 * params list before calling post(), whose worker thread then sends it. Init must run first in
 * onCreate because every later step reads the fields it assigns.
 */
package com.dortalix.dunk.competition;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.CompetitionJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.TimePatternCompile;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Competition extends Activity {
	
	private ImageButton back = null;//返回
	private TextView myCode;//积分
	private TextView homeName_text;//主队名字
	private TextView awayName_text;//客队名字
	private TextView text_this;//标题类型：本场竞猜
	private TextView content_text;//标题内容
	private TextView ts_text;//提示信息
	private TextView time_text = null;//开始时间
	private Button but_ok;//但主队赢
	private Button but_no;//但是客队赢
	private ImageView homeLogo_image;//主队LOGO
	private ImageView awayLogo_image = null;//客队LOGO
	private LinearLayout allBut = null;//按钮布局
	/**
	 * The logo bitmaps are assigned on the worker thread in getBitmap and stay null if their
	 * request fails, which is why onDestroy checks them before recycling.
	 */
	private Bitmap homeLogo_bitmap;
	private Bitmap awayLogo_bitmap = null;
	/**
	 * Decoded once in Init and used as the backgrounds of buttons that can no longer be pressed;
	 * onDestroy recycles them.
	 */
	private Bitmap ok_bitmap,no_bitmap;
	
	private SaveData saveData = null;//save数据
	private Intent intent = null;//跳转
	/**
	 * Epoch milliseconds captured in onCreate and compared with the match start time to decide
	 * whether guessing is still open.
	 */
	private long timeNow = 0;//当前时间
	private String competionId;//竞猜ID
	private String StartTime;//开始时间
	private String homeName;//主队名字
	private String HomeScore;//主队比分
	private String AwayScore = null;//客队比分
	private String homeLogo;//主队LOGO
	private String awayName;//客队名字
	private String awayLogo;//客队LOGO
	private String Title;//标题
	private String OptionYes;//主队赢
	private String OptionNo;//但是客队赢
	
	private ToastShow toastShow = null;//toast
	private ProgressDialogShow progressDialogShow = null;//进度框
	private Handler handler = null;
	/**
	 * Rebuilt by each button click just before post(); the thread in post reads it, so it must
	 * hold the pairs of the latest click.
	 */
	private List<NameValuePair> params = null;
	/**
	 * Parsed server reply from post(); its "status" entry decides which toast is shown.
	 */
	private Map<String,Object> map = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition);
		
		Init();
		getBitmap();
		
		timeNow = System.currentTimeMillis();//得到当前时间
		// Any score other than the text "0" marks the match as finished, e.g. scores "2" and "0"
		// set the ended message; this only sets text, and the time check below may still hide the
		// hint.
		if(!HomeScore.equals("0") || !AwayScore.equals("0")){
			ts_text.setText("本场竞猜已结束！");
		}
		// A missing question arrives as the literal text "null"; the question and both buttons are
		// then hidden and the hint explains there is no guess for this match.
		if(Title.equals("null")){
			text_this.setVisibility(View.INVISIBLE);
			content_text.setVisibility(View.INVISIBLE);
			allBut.setVisibility(View.INVISIBLE);
			ts_text.setText("本场比赛没有参与竞猜！");
		}else{
			content_text.setText(Title);
			but_ok.setText(OptionYes);
			but_no.setText(OptionNo);
		}
		homeName_text.setText(homeName);
		awayName_text.setText(awayName);
		
		//开赛前一小时以上才能竞猜
		TimePatternCompile timePatternCompile = new TimePatternCompile(StartTime,"short");
		// Guessing is open only when the start is more than one hour away (60*60*1000 = 3,600,000
		// ms). With a start 90 minutes ahead, now plus one hour is still earlier, so the hint is
		// hidden and listeners are attached; with a start 30 minutes ahead, the else branch runs
		// instead.
		if(timeNow + 60*60*1000 < Long.parseLong(timePatternCompile.getStr())){
			ts_text.setVisibility(View.INVISIBLE);
			but_ok.setOnClickListener(new Click());
			but_no.setOnClickListener(new Click());
		}else{
			// In the closed case the buttons get the pre-decoded images, are made unclickable and
			// get no listener, so no guess can be sent.
			but_ok.setBackgroundDrawable(new BitmapDrawable(ok_bitmap));
			but_no.setBackgroundDrawable(new BitmapDrawable(no_bitmap));
			but_ok.setClickable(false);
			but_no.setClickable(false);
		}
		time_text.setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+", "+timePatternCompile.getHour());
		
		// The back button gets its listener in every case, whether guessing is open or closed.
		back.setOnClickListener(new Click());
	}
	
	//声明
	public void Init(){
		back = (ImageButton) super.findViewById(R.id.back);//返回
		myCode = (TextView) super.findViewById(R.id.myCode);
		homeName_text = (TextView) super.findViewById(R.id.homeName_text);//主队名字
		awayName_text = (TextView) super.findViewById(R.id.awayName_text);//客队名字
		text_this = (TextView) super.findViewById(R.id.text_this);//标题类型：本场竞猜
		content_text = (TextView) super.findViewById(R.id.content_text);//标题内容
		ts_text = (TextView) super.findViewById(R.id.ts_text);//提示信息
		time_text = (TextView) super.findViewById(R.id.time_text);//开始时间
		but_ok = (Button) super.findViewById(R.id.but_ok);// 但主队赢
		but_no = (Button) super.findViewById(R.id.but_no);// 但是客队赢
		homeLogo_image = (ImageView) super.findViewById(R.id.homeLogo_image);//主队LOGO
		awayLogo_image = (ImageView) super.findViewById(R.id.awayLogo_image);//客队LOGO
		allBut = (LinearLayout) super.findViewById(R.id.allBut);//按钮布局
		ok_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.competition_ok_c);
		no_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.competition_no_c);
		
		toastShow = new ToastShow(Competition.this);
		progressDialogShow = new ProgressDialogShow(Competition.this);
		handler = new Handler();
		saveData = new SaveData(Competition.this);
		params = new ArrayList<NameValuePair>();
		intent = super.getIntent();
		competionId = intent.getStringExtra("competionId");
		StartTime = intent.getStringExtra("StartTime");
		homeName = intent.getStringExtra("homeName");
		HomeScore = intent.getStringExtra("HomeScore");
		AwayScore = intent.getStringExtra("AwayScore");
		homeLogo = intent.getStringExtra("homeLogo");
		awayName = intent.getStringExtra("awayName");
		awayLogo = intent.getStringExtra("awayLogo");
		Title = intent.getStringExtra("Title");
		OptionYes = intent.getStringExtra("OptionYes");
		OptionNo = intent.getStringExtra("OptionNo");
		//积分
		if(saveData.getData("Integral").equals("null")){
			myCode.setText("");
		}else{
			myCode.setText(saveData.getData("Integral"));
		}
	}
	
	//获得图片
	public void getBitmap(){
		// Without a network only a toast is shown and no dialog opens. Otherwise the dialog opens
		// first, and the final posted runnable always closes it, whether or not either logo
		// loaded.
		if(new NetWorkConnect(Competition.this).returnNet()){
			progressDialogShow.setProgressDialogContent("连接中。。。");
			new Thread(new Runnable(){
				public void run() {
					// Each logo URL is the ReturnIp prefix plus the relative path passed in the
					// Intent.
					HttpGetReturn getHomeBitmap = new HttpGetReturn(new ReturnIp().getIp()+homeLogo);
					HttpGetReturn getAwayBitmap = new HttpGetReturn(new ReturnIp().getIp()+awayLogo);
					
					if(getHomeBitmap.returnHttpConnected()){
						homeLogo_bitmap = BitmapFactory.decodeByteArray(getHomeBitmap.returnB(), 0, getHomeBitmap.returnB().length);
						// View changes must happen on the UI thread, so the decoded bitmap is
						// handed over through the Handler; these posts are queued before the
						// dismiss post.
						handler.post(new Runnable(){
							public void run() {
								homeLogo_image.setBackgroundDrawable(new BitmapDrawable(homeLogo_bitmap));
							}
						});
					}
					
					if(getAwayBitmap.returnHttpConnected()){
						awayLogo_bitmap = BitmapFactory.decodeByteArray(getAwayBitmap.returnB(), 0, getAwayBitmap.returnB().length);
						handler.post(new Runnable(){
							public void run() {
								awayLogo_image.setBackgroundDrawable(new BitmapDrawable(awayLogo_bitmap));
							}
						});
					}
					
					handler.post(new Runnable(){
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
						}
					});
				}
			}).start();
		}else{
			toastShow.setToastContent("请连接网络！", "short");
		}
	}
	
	//提交竞猜结果
	public void post(){
		if(new NetWorkConnect(Competition.this).returnNet()){
			progressDialogShow.setProgressDialogContent("提交中。。。");
			new Thread(new Runnable(){
				public void run() {
					HttpPostReturn httpPostReturn = new HttpPostReturn(new ReturnIp().getIp()+"/User/Competion",params);
					if(httpPostReturn.returnHttpConnected()){
						CompetitionJson competitionJson = new CompetitionJson(new String(httpPostReturn.returnB()));
						map = competitionJson.parseJson();
						//能够参与竞猜
						if(map.get("status").toString().equals("true")){
							handler.post(new Runnable(){
								public void run() {
									progressDialogShow.setProgressDialogDismiss();
									toastShow.setToastContent("竞猜成功！", "short");
								}
							});
						}else{
							handler.post(new Runnable(){
								public void run() {
									progressDialogShow.setProgressDialogDismiss();
									toastShow.setToastContent("已竞猜过了或者已经超过5次竞猜！", "short");
								}
							});
						}
					}else{
						handler.post(new Runnable(){
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								toastShow.setToastContent("连接服务器失败！", "short");
							}
						});
					}
				}
			}).start();
		}else{
			toastShow.setToastContent("请连接网络！", "short");
		}
	}
	
	/**
	 * Shared by the back button and both guess buttons and dispatched by view id; but_ok sends
	 * value "true" and but_no sends "false".
	 */
	private class Click implements View.OnClickListener{

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				Competition.this.finish();
				Competition.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.but_ok:
				// Two saved flags are checked in turn: "status" must be "true" (logged in), then
				// "Status" must be "true" (account activated). The keys differ only in case.
				if(saveData.getData("status").equals("true")){
					if(saveData.getData("Status").equals("true")){
						// Clearing first keeps repeated clicks from piling duplicate pairs into
						// the list.
						params.clear();
						params.add(new BasicNameValuePair("userId",saveData.getData("Id")));
						params.add(new BasicNameValuePair("competionId",competionId));
						params.add(new BasicNameValuePair("value","true"));
						post();
					}else{
						toastShow.setToastContent("请登录邮箱激活帐号！", "short");
					}
				}else{
					toastShow.setToastContent("请先登录！", "short");
				}
				break;
			// Same checks and pairs as but_ok, differing only in the value sent.
			case R.id.but_no:
				if(saveData.getData("status").equals("true")){
					if(saveData.getData("Status").equals("true")){
						params.clear();
						params.add(new BasicNameValuePair("userId",saveData.getData("Id")));
						params.add(new BasicNameValuePair("competionId",competionId));
						params.add(new BasicNameValuePair("value","false"));
						post();
					}else{
						toastShow.setToastContent("请登录邮箱激活帐号！", "short");
					}
				}else{
					toastShow.setToastContent("请先登录！", "short");
				}
				break;
			}
		}
		
	}
	
	/**
	 * The two button images are always decoded in Init, so they are recycled unconditionally; each
	 * logo is recycled only if its download succeeded.
	 */
	public void onDestroy(){
		super.onDestroy();
		ok_bitmap.recycle();
		no_bitmap.recycle();
		if(homeLogo_bitmap != null){
			homeLogo_bitmap.recycle();
		}
		if(awayLogo_bitmap != null){
			awayLogo_bitmap.recycle();
		}
	}
	
	//重写onKeydown方法退出当前activity
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Competition.this.finish();
			Competition.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
	}
}
