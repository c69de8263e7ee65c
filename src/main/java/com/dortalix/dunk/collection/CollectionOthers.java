/*
 * Shows one collected article from a non-headline category, with the Intent's Category extra
 * choosing the title. On creation it fetches the article on a background thread. A single runnable
 * posted through a main-thread Handler dismisses the progress dialog and then either fills the
 * date, title, author and HTML body or shows a failure toast. There is no header picture, so
 * onDestroy has nothing of its own to release. The share button opens an inline dialog whose take
 * button sends an uncollect request and, on success, reopens the Collection screen. Init must run
 * before setWeb and getData.
 */
package com.dortalix.dunk.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.info.Collection;
import com.dortalix.dunk.json.CPArticleJson;
import com.dortalix.dunk.json.CollectionContentJson;
import com.dortalix.dunk.operation.ArticleId;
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

public class CollectionOthers extends Activity {

	private ImageButton back = null;
	private ImageButton share = null;
	private Button take = null;
	private Button cancel = null;
	private WebView web = null;
	private LinearLayout dialog_layout = null;
	private TextView title_text = null;
	private TextView head_text = null;
	private TextView head_title = null;
	private TextView head_date = null;
	
	private SaveData saveData = null;
	private Handler handler = null;
	private ToastShow toastShow= null;
	private ProgressDialogShow progressDialogShow = null;
	private Intent col = null;
	private String Id = null;
	/**
	 * Category as a decimal string from the Intent; Init maps the values 2, 3 and 4 to title
	 * texts.
	 */
	private String Category = null;
	
	/**
	 * Holds the parsed reply of the latest request. The article fetch and the uncollect request
	 * both overwrite it, and posted runnables read it when they run.
	 */
	private Map<String, Object> map = null;
	/**
	 * Form fields for the uncollect POST, refilled before each request.
	 */
	private List<NameValuePair> params = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_others);
		Init();
		setWeb();
		
		// Without a connection nothing is fetched, yet the listeners below are still attached.
		if(new NetWorkConnect(CollectionOthers.this).returnNet() == true){
			// Example: with Id "42" and a stored user id "7", the path is
			// /Article/Get?id=42&userId=7 under the server base.
			getData("/Article/Get?id=" + Id + "&userId=" + saveData.getData("Id"));
		}else{
			toastShow.setToastContent("请先连接网络！", "short");
		}
		
		back.setOnClickListener(new Click());
		share.setOnClickListener(new Click());
		cancel.setOnClickListener(new Click());
		take.setOnClickListener(new Click());
	}
	
	public void Init(){
		back = (ImageButton) super.findViewById(R.id.back);
		share = (ImageButton) super.findViewById(R.id.share);
		title_text = (TextView) super.findViewById(R.id.title_text);
		head_text = (TextView) super.findViewById(R.id.head_text);
		head_title = (TextView) super.findViewById(R.id.head_title);
		head_date = (TextView) super.findViewById(R.id.head_date);
		cancel = (Button) super.findViewById(R.id.cancel);
		take = (Button) super.findViewById(R.id.take);
		dialog_layout = (LinearLayout) super.findViewById(R.id.dialog_layout);
		web = (WebView) super.findViewById(R.id.web);
		web.setBackgroundColor(Color.rgb(243, 244, 246));
		saveData = new SaveData(CollectionOthers.this);
		col = super.getIntent();
		Id = col.getStringExtra("Id");
		Category = col.getStringExtra("Category");
		
		// Category must parse as an int, since Integer.parseInt throws NumberFormatException on
		// null or non-numeric text. Values other than 2, 3 or 4 leave title_text as laid out.
		if(Integer.parseInt(Category) == 2){
			title_text.setText("高手");
		}else if(Integer.parseInt(Category) == 3){
			title_text.setText("观点");
		}else if(Integer.parseInt(Category) == 4){
			title_text.setText("玩货");
		}
		
		// Built on the main thread so runnables posted by workers run where views may be touched.
		handler = new Handler();
		toastShow = new ToastShow(CollectionOthers.this);
		progressDialogShow = new ProgressDialogShow(CollectionOthers.this);
		params = new ArrayList<NameValuePair>();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void setWeb(){
		WebSettings mWebSettings = web.getSettings();
		 mWebSettings.setJavaScriptEnabled(true);
		 // Plugins are switched on for the loaded content here, which the headline screen does not
		 // do.
		 mWebSettings.setPluginState(WebSettings.PluginState.ON);
		 mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 web.setWebChromeClient(new WebChromeClient());
		 // Links clicked in the article open in this same WebView; returning true marks the load
		 // as handled here.
		 web.setWebViewClient(new WebViewClient(){
			 @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
				    view.loadUrl(url);
				    return true;
				}
		 });
		 // Starts the WebView on an empty page until the article HTML arrives.
		 web.loadDataWithBaseURL("", "", "text/html", "utf-8", null);
	}
	
	/**
	 * The path is relative to the server base, and the request runs on a new thread because
	 * network access is not allowed on the main thread.
	 */
	public void getData(final String path){
		progressDialogShow.setProgressDialogContent("获取详细内容。。。");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp() + path);
				
				if(httpGetReturn.returnHttpConnected() == true){
					// The reply bytes are decoded with the platform default charset before
					// parsing.
					map = new CollectionContentJson(new String(httpGetReturn.returnB())).parseJson();
					
					// Unlike the headline screen, one posted runnable handles both outcomes of the
					// status check and dismisses the dialog first in either case.
					handler.post(new Runnable() {

						@Override
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
							if(map.get("status").toString().equals("true")){
								// In short mode the header reads month, a space, the day, a
								// full-width comma, then the year, all on one line.
								TimePatternCompile timePatternCompile = new TimePatternCompile(map.get("CreateTime").toString(), "short");
								head_text.setText(timePatternCompile.getMonth() + " " + timePatternCompile.getDate() + "，" +timePatternCompile.getYear());
								
								// A missing summary arrives as the text null; the title is then
								// shown alone, otherwise title and summary are shown on two lines.
								if(map.get("Summary").toString().equals("null")){
									head_title.setText(map.get("Title").toString());
								}else{
									head_title.setText(map.get("Title").toString() + "\n" + map.get("Summary").toString());
								}
								
								// The author goes into head_date; the text null empties and
								// collapses that view, and any other value fills it and makes it
								// visible again.
								if(map.get("Author").toString().equals("null")){
									head_date.setText("");
									if(head_date.getVisibility() == View.VISIBLE){
										head_date.setVisibility(View.GONE);
									}
								}else{
									head_date.setText(map.get("Author").toString());
									if(head_date.getVisibility() == View.GONE){
										head_date.setVisibility(View.VISIBLE);
									}
								}
								
								// The server base is the base URL so relative links and images in
								// the HTML resolve against the server.
								web.loadDataWithBaseURL(new ReturnIp().getIp(), map.get("Content").toString(), "text/html", "utf-8", null);
							}else{
								toastShow.setToastContent("获取内容失败！", "short");
							}
						}
					});
					
					
				}else{
					// The article request itself failed to connect.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
							toastShow.setToastContent("服务器连接失败！", "short");
						}
					});
				}
			}
		}).start();
	}
	
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Back closes the share dialog if it is open, and otherwise leaves with the slide animation.
	 * The method returns false for every key.
	 */
	public boolean onKeyDown(int key, KeyEvent event){
		if(key == KeyEvent.KEYCODE_BACK){
			if(dialog_layout.getVisibility() == View.GONE){
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else{
				dialog_layout.setVisibility(View.GONE);
			}
		}
		
		return false;
	}
	
	/**
	 * One listener class serves all four buttons and dispatches on the clicked view's id.
	 */
	private class Click implements View.OnClickListener{

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.share:
				if(dialog_layout.getVisibility() == View.GONE){
					dialog_layout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.cancel:
				if(dialog_layout.getVisibility() == View.VISIBLE){
					dialog_layout.setVisibility(View.GONE);
				}
				break;
			case R.id.take:
				if(new NetWorkConnect(CollectionOthers.this).returnNet() == true){
					progressDialogShow.setProgressDialogContent("正在提交操作。。。");
					dialog_layout.setVisibility(View.GONE);
					
					// Cleared first so a repeated press does not send duplicate fields.
					params.clear();
					params.add(new BasicNameValuePair("articleId", Id));
					params.add(new BasicNameValuePair("userId", saveData.getData("Id")));
					
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The POST carries articleId and userId; the reply is checked under
							// the capitalised Status key.
							HttpPostReturn httpPostReturn = new HttpPostReturn(new ReturnIp().getIp() + "/user/UnCollectArticle", params);
							if(httpPostReturn.returnHttpConnected() == true){
								map = new CPArticleJson(new String(httpPostReturn.returnB())).parseJson();
								if(map.get("Status").toString().equals("true")){
										handler.post(new Runnable() {

											@Override
											public void run() {
												progressDialogShow.setProgressDialogDismiss();
												toastShow.setToastContent("删除成功！", "short");
												// The removed id is passed to ArticleId.clearStr
												// before the screens change.
												ArticleId.clearStr(Id);
												
												// The Collection screen is finished and started
												// again so its list is rebuilt. The static is null
												// once the process was restarted.
												if(Collection.instance != null) Collection.instance.finish();
												finish();
												
												// A fresh Collection screen is started with the same
												// slide animation as the back button.
												Intent col = new Intent(CollectionOthers.this, Collection.class);
												startActivity(col);
												overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
											}
										});
								}else{
									handler.post(new Runnable() {

										@Override
										public void run() {
											progressDialogShow.setProgressDialogDismiss();
											toastShow.setToastContent("删除失败！", "short");
										}
									});
								}
							}else{
								handler.post(new Runnable() {

									@Override
									public void run() {
										progressDialogShow.setProgressDialogDismiss();
										toastShow.setToastContent("服务器连接失败！", "short");
									}
								});
							}
						}
					}).start();
					
				}else{
					// With no connection nothing is sent and the share dialog stays open.
					toastShow.setToastContent("请连接网络！", "short");
				}
				
				break;
			}
		}
		
	}

}
