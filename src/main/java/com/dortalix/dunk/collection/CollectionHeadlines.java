/*
 * Shows one collected headline article. On creation it takes the article id from the launching
 * Intent and fetches the article on a background thread. It posts the parsed text fields to the UI
 * through a Handler created on the main thread. On success the same worker thread then downloads
 * the header picture, falling back to a bundled placeholder if that request fails, and only that
 * picture step dismisses the progress dialog. The share button opens an inline dialog whose take
 * button sends an uncollect request and, on success, reopens the Collection screen. Init must run
 * before setWeb and getData, which use the views and helpers it assigns.
 */
package com.dortalix.dunk.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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

public class CollectionHeadlines extends Activity {

	private ImageButton back = null;
	private ImageButton share = null;
	private Button take = null;
	private Button cancel = null;
	private WebView web = null;
	private ImageView head_image = null;
	/**
	 * Downloaded header picture, written on the worker thread and recycled in onDestroy; it stays
	 * null if the picture request failed or never ran.
	 */
	private Bitmap bitmap = null;
	private TextView title_text = null;
	private TextView data = null;
	private TextView year = null;
	private TextView right_pao = null;
	private TextView author_text = null;
	private LinearLayout dialog_layout = null;
	
	private SaveData saveData = null;
	private Handler handler = null;
	private ToastShow toastShow = null;
	private ProgressDialogShow progressDialogShow = null;
	private Intent col = null;
	/**
	 * Article id from the Intent's "Id" extra; it goes into the GET query and also into the
	 * articleId field of the uncollect POST.
	 */
	private String Id = null;
	/**
	 * Holds the parsed reply of the latest request. The article fetch and the uncollect request
	 * both overwrite it, and posted runnables read it when they run, not when they were posted.
	 */
	private Map<String, Object> map = null;
	/**
	 * Placeholder shown when the picture request fails, decoded once in Init.
	 */
	private Bitmap no_head = null;
	/**
	 * Form fields for the uncollect POST, refilled before each request.
	 */
	private List<NameValuePair> params = null;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_headlines);
		Init();
		setWeb();
		
		// Without a connection nothing is fetched and the views keep their layout defaults; the
		// click listeners below are attached either way.
		if(new NetWorkConnect(CollectionHeadlines.this).returnNet() == true){
			// Example: with Id "42" and a stored user id "7", the path is
			// /Article/Get?id=42&userId=7, which getData appends to the server base from ReturnIp.
			getData("/Article/Get?id=" + Id + "&userId=" + saveData.getData("Id"));
		}else{
			toastShow.setToastContent("请先连接网络！", "short");
		}
		
		
		title_text.setText("头条");
		back.setOnClickListener(new Click());
		share.setOnClickListener(new Click());
		cancel.setOnClickListener(new Click());
		take.setOnClickListener(new Click());
	}
	
	public void Init(){
		back = (ImageButton) super.findViewById(R.id.back);
		share = (ImageButton) super.findViewById(R.id.share);
		head_image = (ImageView) super.findViewById(R.id.head_image);
		web = (WebView) super.findViewById(R.id.web);
		title_text = (TextView) super.findViewById(R.id.title_text);
		dialog_layout = (LinearLayout) super.findViewById(R.id.dialog_layout);
		data = (TextView) super.findViewById(R.id.data);
		year = (TextView) super.findViewById(R.id.year);
		cancel = (Button) super.findViewById(R.id.cancel);
		take = (Button) super.findViewById(R.id.take);
		author_text = (TextView) super.findViewById(R.id.author_text);
		
		data.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/impact.ttf"));
		year.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/impact.ttf"));
		right_pao = (TextView) super.findViewById(R.id.right_pao);
		saveData = new SaveData(CollectionHeadlines.this);
		no_head = BitmapFactory.decodeResource(getResources(), R.drawable.undownloadpic);
		web.setBackgroundColor(Color.rgb(243, 244, 246));
		col = super.getIntent();
		Id = col.getStringExtra("Id");
		// Built on the main thread, so runnables posted to it from worker threads run on the UI
		// thread, where views may be touched.
		handler = new Handler();
		toastShow = new ToastShow(CollectionHeadlines.this);
		progressDialogShow = new ProgressDialogShow(CollectionHeadlines.this);
		params = new ArrayList<NameValuePair>();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setWeb(){
		WebSettings mWebSettings = web.getSettings();
		 mWebSettings.setJavaScriptEnabled(true);
		 // LOAD_NO_CACHE sends each load to the network instead of using cached copies.
		 mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 web.setWebChromeClient(new WebChromeClient());
		 // Links clicked inside the article open in this same WebView; returning true tells
		 // WebView the load was handled here.
		 web.setWebViewClient(new WebViewClient(){
			 public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
				    view.loadUrl(url);
				    return true;
				}
		 });
	}
	
	/**
	 * Runs the request on a new thread because network access is not allowed on the main thread.
	 * Each outcome ends with a posted runnable that dismisses the progress dialog opened here.
	 */
	public void getData(final String path){
		progressDialogShow.setProgressDialogContent("获取详细内容。。。");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp() + path);
				if(httpGetReturn.returnHttpConnected() == true){
					// The reply bytes are turned into a String with the platform default charset
					// before JSON parsing.
					map = new CollectionContentJson(new String(httpGetReturn.returnB())).parseJson();
					
					// Status is compared as text, so only the exact string true counts as success.
					if(map.get("status").toString().equals("true")){
						handler.post(new Runnable() {

							@Override
							public void run() {
								// In long mode the day goes into the large data view, and the
								// month and year go into the year view on two lines.
								TimePatternCompile timePatternCompile = new TimePatternCompile(map.get("CreateTime").toString(), "long");
								data.setText(timePatternCompile.getDate());
								year.setText(timePatternCompile.getMonth() + "\n" + timePatternCompile.getYear());
								right_pao.setText(map.get("Summary").toString());
								
								// A missing author arrives as the text null. The author view is
								// then emptied and collapsed; otherwise it is filled and made
								// visible again.
								if(map.get("Author").toString().equals("null")){
									author_text.setText("");
									if(author_text.getVisibility() == View.VISIBLE){
										author_text.setVisibility(View.GONE);
									}
								}else{
									author_text.setText(map.get("Author").toString());
									if(author_text.getVisibility() == View.GONE){
										author_text.setVisibility(View.VISIBLE);
									}
								}
								// The server base is the base URL, so relative links and images in
								// the article HTML resolve against the server.
								web.loadDataWithBaseURL(new ReturnIp().getIp(), map.get("Content").toString(), "text/html", "utf-8", null);
							}
						});
						
						
						// The picture is fetched after the text runnable was posted, so the text
						// can appear before the picture. PicAddress is a path appended to the
						// server base.
						HttpGetReturn httpGetBitmap = new HttpGetReturn(new ReturnIp().getIp() + map.get("PicAddress").toString());
						if(httpGetBitmap.returnHttpConnected() == true){
							// Kept in the field rather than a local so onDestroy can recycle it.
							bitmap = BitmapFactory.decodeByteArray(httpGetBitmap.returnB(), 0, httpGetBitmap.returnB().length);
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressDialogShow.setProgressDialogDismiss();
									head_image.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							});
						}else{
							handler.post(new Runnable() {

								@Override
								public void run() {
									progressDialogShow.setProgressDialogDismiss();
									head_image.setBackgroundDrawable(new BitmapDrawable(no_head));
								}
							});
						}
						
					}else{
						// The server answered, but the status was not true.
						handler.post(new Runnable() {

							@Override
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								toastShow.setToastContent("获取内容失败！", "short");
							}
						});
					}
					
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
		
		// Only the downloaded picture is recycled; the placeholder no_head is not touched.
		if(bitmap != null){
			bitmap.recycle();
		} 
	}
	
	/**
	 * Back first closes the share dialog if it is open, and leaves the screen with the slide
	 * animation only when the dialog is already gone. The method returns false for every key.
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
			// Sends a request to remove this article from the user's collection.
			case R.id.take:
				if(new NetWorkConnect(CollectionHeadlines.this).returnNet() == true){
					progressDialogShow.setProgressDialogContent("正在提交操作。。。");
					dialog_layout.setVisibility(View.GONE);
					
					// Cleared first so that a repeated press does not send duplicate fields.
					params.clear();
					params.add(new BasicNameValuePair("articleId", Id));
					params.add(new BasicNameValuePair("userId", saveData.getData("Id")));
					
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The POST carries the articleId and userId form fields. Its reply
							// uses the capitalised Status key, while the article fetch uses
							// status.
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
												
												// Finishing and restarting the Collection screen
												// rebuilds its list. The static is null once the
												// process was restarted.
												if(Collection.instance != null) Collection.instance.finish();
												finish();
												
												// A fresh Collection screen is started with the same
												// slide animation as the back button.
												Intent col = new Intent(CollectionHeadlines.this, Collection.class);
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
