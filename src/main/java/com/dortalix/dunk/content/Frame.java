/*
 * Runs the app's main screen: five tab labels swap fragments into one container, a slide-up panel
 * offers collect, praise and share actions for the article shown in the selected tab, and a
 * back-key handler needs two presses to exit. Which tab is active is kept only in the labels'
 * selected flags, which every action reads to pick the fragment (hl, si, oi or gs) that supplies
 * the article id, title and summary. Per-tab collect and praise flags are kept through ArticleId's
 * static methods. Collect and praise go through CPArticle, which posts on a worker thread and
 * updates the panel on the UI thread through handler. When the saved "Status" is not "true",
 * getIntegral or getStatus first refreshes it from the server. Shares hand a link built from the
 * server base, /detail/, the id and .html to the WX, Weibo or Tencent SDK.
 */
package com.dortalix.dunk.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.Utility;
import com.dortalix.dunk.R;
import com.dortalix.dunk.enter.Information;
import com.dortalix.dunk.enter.Login;
import com.dortalix.dunk.json.CPArticleJson;
import com.dortalix.dunk.json.InformationCodeJson;
import com.dortalix.dunk.operation.ArticleId;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.ToastShow;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Init must run first in onCreate, because every view, helper and bitmap used by the handlers
 * below is null until Init and addWXPlatform assign them.
 */
public class Frame extends Activity{	
	/**
	 * Identifiers handed to the three SDKs in addWXPlatform; WX_ID is used both to create the WX
	 * API and to register it.
	 */
	private static final String WX_ID = "YOUR_WX_APP_ID";
	private static final String QQ_Id = "YOUR_QQ_APP_ID";
	private static final String XL_Id = "YOUR_WEIBO_APP_KEY";
	private static final String XL_SI = "YOUR_WEIBO_APP_SECRET";
	private SaveData saveData = null;
	private ToastShow toastShow = null;
	/**
	 * Form fields for CPArticle's POST. One list is reused, so CPArticle clears it before adding
	 * articleId and userId, and the worker thread reads it after CPArticle has returned.
	 */
	private List<NameValuePair> params = null;
	/**
	 * Together with articleId, this must be assigned before CPArticle runs, because CPArticle
	 * copies both into params. The collect and good clicks and getIntegral set them from saveData
	 * and the selected fragment.
	 */
	private String userId = null;//记录用户的Id
	private String articleId = null;//记录点赞或收藏的文章Id
	/**
	 * Parsed CPArticle reply. It is written on the worker thread and then read inside the Runnable
	 * posted to handler, so the post has to come after the assignment.
	 */
	private Map<String, Object> map = null;
	private ProgressDialogShow progressDialogShow = null;//加载中...
	/**
	 * Created in Init on the UI thread, so Runnables posted from worker threads run on the UI
	 * thread, where views may be touched.
	 */
	private Handler handler = null;
	/**
	 * relative_up_layout is the view that is animated. frame_up_layout is the view whose
	 * visibility marks the panel as open, and every open or close check tests it.
	 */
	private RelativeLayout relative_up_layout = null;
	private Animation up_to_down = null;
	private Animation down_to_up = null;
	private RelativeLayout frame_up_layout = null;
	/**
	 * Decoded once in Init and wrapped in a new BitmapDrawable each time a button image changes.
	 * onKeyDown recycles them when the activity exits.
	 */
	private Bitmap collect_active = null;
	private Bitmap good_active = null;
	private Bitmap good_up = null;//记录点赞弹出界面的赞按钮
	private Bitmap collect_up = null;//记录点赞弹出界面的收藏按钮
	private ImageButton share = null;
	private ImageButton xinlang = null;
	private IWXAPI api = null;
	/**
	 * Reused by shareWX and sharePYQ; each call overwrites webpage, msg and req before sendReq.
	 */
	private WXMediaMessage msg = null;
	private SendMessageToWX.Req req = null;
	private WXWebpageObject webpage = null;
	/**
	 * Thumbnail attached to the shares built by shareXL, shareWX and sharePYQ.
	 */
	private Bitmap thumb = null;
	private Tencent mTencent = null;
	/**
	 * One-entry list passed as "imageUrl" by shareKJ; Init fills it.
	 */
	private ArrayList<String> imageUrls = null;
	private Button cancel = null;
	/**
	 * Hint overlay. onCreate hides it once "tishi" has been saved as "true", and frame_ts_but
	 * dismisses it.
	 */
	private RelativeLayout ts_layout = null;
	private Button frame_ts_but = null;
	/**
	 * Tab labels and their fragments. The fragments are created once in Init and reused on every
	 * tab switch; a label's selected flag tells which fragment is in the container.
	 */
	private TextView headlines = null;
	private Headlines hl = null;
	private TextView superior = null;
	private Superior si = null;
	private TextView opinion = null;
	private Opinion oi = null;
	private TextView goods = null;
	private Goods gs = null;
	private TextView competition = null;
	private Competition ct = null;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. 0 means no such
	 * press yet.
	 */
	private long time = 0;
	private ImageButton good = null;
	private ImageButton collect = null;
	private ImageButton pengyouquan = null;
	private ImageButton kongjian = null;
	private ImageButton weixin = null;
	private ImageButton enter = null;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private AuthInfo authInfo = null;
	private Oauth2AccessToken token = null; 
	/**
	 * Init must come first because every field used here is null until then, and addWXPlatform
	 * needs the activity as its context. A separate Click per view is harmless because Click keeps
	 * no state. The headlines fragment is committed and ArticleId.setNow("h") is recorded to match
	 * the headlines label that Init marks as selected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		Init();
		addWXPlatform();
		// Once frame_ts_but has saved "tishi" as "true", the hint is hidden on every later start;
		// otherwise its visibility is left as the layout declares.
		if (saveData.getData("tishi").equals("true")) {
			ts_layout.setVisibility(View.GONE);
		}
		enter.setOnClickListener(new Click());
		share.setOnClickListener(new Click());
		cancel.setOnClickListener(new Click());
		xinlang.setOnClickListener(new Click());
		pengyouquan.setOnClickListener(new Click());
		kongjian.setOnClickListener(new Click());
		weixin.setOnClickListener(new Click());
		frame_ts_but.setOnClickListener(new Click());
		collect.setOnClickListener(new Click());
		good.setOnClickListener(new Click());
		headlines.setOnClickListener(new Click());
		superior.setOnClickListener(new Click());
		opinion.setOnClickListener(new Click());
		goods.setOnClickListener(new Click());
		competition.setOnClickListener(new Click());
		frame_up_layout.setOnClickListener(new Click());
		getFragmentManager().beginTransaction().replace(R.id.fragment, hl).commit();
		ArticleId.setNow("h");
		// Only the closing animation gets a listener. The panel is hidden when up_to_down ends, so
		// it stays on screen while it slides out.
		up_to_down.setAnimationListener(new AnimationListener());
	}
	/**
	 * Looks up the views, loads the two panel animations, creates the five tab fragments and the
	 * helper objects, and decodes the button bitmaps once. Marking headlines as selected here is
	 * what makes the headlines tab the default for every isSelected check.
	 */
	public void Init(){
		enter = (ImageButton) super.findViewById(R.id.enter);
		share = (ImageButton) super.findViewById(R.id.share);
		collect = (ImageButton) super.findViewById(R.id.collect);
		good = (ImageButton) super.findViewById(R.id.good);
		xinlang = (ImageButton) super.findViewById(R.id.xinlang);
		pengyouquan = (ImageButton) super.findViewById(R.id.pengyouquan);
		kongjian = (ImageButton) super.findViewById(R.id.kongjian);
		weixin = (ImageButton) super.findViewById(R.id.weixin);
		cancel = (Button) super.findViewById(R.id.cancel);
		frame_ts_but = (Button) super.findViewById(R.id.frame_ts_but);
		headlines = (TextView) super.findViewById(R.id.headlines);
		superior = (TextView) super.findViewById(R.id.superior);
		opinion = (TextView) super.findViewById(R.id.opinion);
		goods = (TextView) super.findViewById(R.id.goods);
		competition = (TextView) super.findViewById(R.id.competition);
		frame_up_layout = (RelativeLayout) super.findViewById(R.id.frame_up_layout);
		relative_up_layout = (RelativeLayout) super.findViewById(R.id.relative_up_layout);
		ts_layout = (RelativeLayout) super.findViewById(R.id.ts_layout);
		up_to_down = AnimationUtils.loadAnimation(Frame.this, R.anim.up_to_down);
		down_to_up = AnimationUtils.loadAnimation(Frame.this, R.anim.down_to_up);
		headlines.setSelected(true);
		hl = new Headlines();
		si = new Superior();
		oi = new Opinion();
		gs = new Goods();
		ct = new Competition();
		saveData = new SaveData(Frame.this);
		toastShow = new ToastShow(Frame.this);
		progressDialogShow = new ProgressDialogShow(Frame.this);
		params = new ArrayList<>();
		handler = new Handler();
		collect_active = BitmapFactory.decodeResource(getResources(), R.drawable.collect_active);
		good_active = BitmapFactory.decodeResource(getResources(), R.drawable.good_active);
		good_up = BitmapFactory.decodeResource(getResources(), R.drawable.good_up);
		collect_up = BitmapFactory.decodeResource(getResources(), R.drawable.collect_up);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_108);
		imageUrls = new ArrayList<String>();
		// The single image URL is the server base from ReturnIp followed by /images/ico.png.
		imageUrls.add(new ReturnIp().getIp()+"/images/ico.png");
	}
	/**
	 * Creates the SDK handles used by the share methods: api for shareWX and sharePYQ, mTencent
	 * for shareKJ and mWeiboShareAPI for shareXL. Tencent receives the application context rather
	 * than the activity.
	 */
	public void addWXPlatform(){
		api = WXAPIFactory.createWXAPI(Frame.this, WX_ID,true);
		api.registerApp(WX_ID);
		mTencent = Tencent.createInstance(QQ_Id, this.getApplicationContext());
		authInfo = new AuthInfo(this, XL_Id, "https://api.weibo.com/oauth2/default.html", XL_SI);
		token = new Oauth2AccessToken();
		// Both the WX and Weibo APIs are registered right after they are created, before any share
		// can call sendReq or sendRequest.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, XL_Id);  
        mWeiboShareAPI.registerApp(); 
	}
	/**
	 * Posts articleId and userId to the given path on a worker thread, then updates the panel on
	 * the UI thread. cz "collect" is handled as a collect; any other value is handled as a praise.
	 * Callers must set articleId and userId first. Without a network connection, the dialog is
	 * dismissed and a toast is shown, and no thread is started.
	 */
	@SuppressWarnings("null")
	public void CPArticle(final String path,final String cz){
		params.clear();
		params.add(new BasicNameValuePair("articleId",articleId));
		params.add(new BasicNameValuePair("userId", userId));
		// The dialog is dismissed on every path: in the posted Runnables after the request, or
		// directly in the no-network branch.
		progressDialogShow.setProgressDialogContent("提交中。。。");
		if (new NetWorkConnect(Frame.this).returnNet()) {
			new Thread(new Runnable() {
				public void run() {
					HttpPostReturn httpPostReturn=new HttpPostReturn(new ReturnIp().getIp()+path, params);
					if (httpPostReturn.returnHttpConnected()) {
						// The reply bytes become a String using the platform default charset, and
						// the result is stored in the map field.
						map=new CPArticleJson(new String(httpPostReturn.returnB())).parseJson();
						handler.post(new Runnable() {
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								// The reply's "Status" decides only which toast a praise gets. In
								// both branches the tapped button switches to its active image,
								// the selected tab's flag in ArticleId is set, and the button is
								// made unclickable. The next time the panel opens, the share click
								// reads that flag and keeps the button disabled.
								if (map.get("Status").toString().equals("true")) {
									if (cz.equals("collect")) {
										collect.setBackgroundDrawable(new BitmapDrawable(collect_active));
										if (headlines.isSelected()) {
											// ArticleId setters take (id, collected, praised). The
											// share click reads the second value back through the
											// ...C getter for the collect button and the third
											// through the ...P getter for the praise button. A
											// collect therefore passes true second and keeps the
											// stored praise flag.
											ArticleId.setHeadLines(ArticleId.getHeadLines(), true, ArticleId.getHeadLinesP());
										}
										if (superior.isSelected()) {
											ArticleId.setSuperior(ArticleId.getSuperior(), true, ArticleId.getSuperiorP());
										}
										if (opinion.isSelected()) {
											ArticleId.setOpinion(ArticleId.getOpinion(), true, ArticleId.getOpinionP());
										}
										if (goods.isSelected()) {
											ArticleId.setGoods(ArticleId.getGoods(), true, ArticleId.getGoodsP());
										}
										collect.setClickable(false);
									}else {
										// Praise path, reached for any cz other than "collect". It
										// updates the third argument and keeps the stored collect
										// flag.
										toastShow.setToastContent("+1积分！", "short");
										good.setBackgroundDrawable(new BitmapDrawable(good_active));
										if (headlines.isSelected()) {
											ArticleId.setHeadLines(ArticleId.getHeadLines(), ArticleId.getHeadLinesC(), true);
										}
										if (superior.isSelected()) {
											ArticleId.setSuperior(ArticleId.getSuperior(), ArticleId.getSuperiorC(), true);
										}
										if (opinion.isSelected()) {
											ArticleId.setOpinion(ArticleId.getOpinion(), ArticleId.getOpinionC(), true);
										}
										if (goods.isSelected()) {
											ArticleId.setGoods(ArticleId.getGoods(), ArticleId.getGoodsC(), true);
										}
										good.setClickable(false);
									}
								} else {
									if (cz.equals("collect")) {
										collect.setBackgroundDrawable(new BitmapDrawable(collect_active));
										if (headlines.isSelected()) {
											ArticleId.setHeadLines(ArticleId.getHeadLines(), true, ArticleId.getHeadLinesP());
										}
										if (superior.isSelected()) {
											ArticleId.setSuperior(ArticleId.getSuperior(), true, ArticleId.getSuperiorP());
										}
										if (opinion.isSelected()) {
											ArticleId.setOpinion(ArticleId.getOpinion(), true, ArticleId.getOpinionP());
										}
										if (goods.isSelected()) {
											ArticleId.setGoods(ArticleId.getGoods(), true, ArticleId.getGoodsP());
										}
										collect.setClickable(false);
									}else {
										toastShow.setToastContent("已经点过赞了！", "short");
										good.setBackgroundDrawable(new BitmapDrawable(good_active));
										if (headlines.isSelected()) {
											ArticleId.setHeadLines(ArticleId.getHeadLines(), ArticleId.getHeadLinesC(), true);
										}
										if (superior.isSelected()) {
											ArticleId.setSuperior(ArticleId.getSuperior(), ArticleId.getSuperiorC(), true);
										}
										if (opinion.isSelected()) {
											ArticleId.setOpinion(ArticleId.getOpinion(), ArticleId.getOpinionC(), true);
										}
										if (goods.isSelected()) {
											ArticleId.setGoods(ArticleId.getGoods(), ArticleId.getGoodsC(), true);
										}
										good.setClickable(false);
									}
								}
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								toastShow.setToastContent("服务器连接失败！", "short");
							}
						});
					}
				}
			}).start();
		} else {
			progressDialogShow.setProgressDialogDismiss();
			toastShow.setToastContent("请先连接网络！","short");
		}		
	}
	/**
	 * Refreshes the user's record with a GET to /User/Information for the case where the saved
	 * "Status" is not "true". When the reply's lowercase "status" is "true", it saves Integral and
	 * Status. Only if the fresh Status is "true" does it pick the article from the selected tab
	 * and call CPArticle with the path chosen from cz. Each outcome posts its toast or follow-up
	 * to the UI thread through handler.
	 */
	@SuppressWarnings("null")
	public void getIntegral(final String cz){
		new Thread(new Runnable() {
			public void run() {
				String path="/User/Information?userId="+saveData.getData("Id");
				HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp()+path);
				if (httpGetReturn.returnHttpConnected()) {
					// A local map is used here, so this reply is never written into the map field
					// that CPArticle reads.
					final Map<String, Object> map = new InformationCodeJson(new String(httpGetReturn.returnB())).parseJson();
					handler.post(new Runnable() {
						public void run() {
							if (map.get("status").toString().trim().equals("true")) {
								saveData.setData("Integral", map.get("Integral").toString());
								saveData.setData("Status", map.get("Status").toString());
								saveData.commit();
								// Reads back the value just committed, so the check uses the
								// server's Status rather than the one saved earlier.
								if (saveData.getData("Status").toString().equals("true")) {
									userId = saveData.getData("Id");
									// The tab clicks select one label and clear the others, so at
									// most one of these assignments applies. With competition
									// selected none applies, and articleId keeps its previous
									// value.
									if (headlines.isSelected()) {
										articleId = hl.returnArticleId();
									}
									if (superior.isSelected()) {
										articleId = si.returnArticleId();
									}
									if (goods.isSelected()) {
										articleId = gs.returnArticleId();
									}
									if (opinion.isSelected()) {
										articleId = oi.returnArticleId();
									}
									// Example: cz "collect" gives /User/CollectArticle, and "good"
									// gives /User/PraiseArticle.
									String path=cz.equals("collect") ? "/User/CollectArticle" : "/User/PraiseArticle";
									CPArticle(path,cz);
								} else {
									toastShow.setToastContent("请先登录邮箱激活账号！","short");
								}
							} else {
								toastShow.setToastContent("信息查询失败！","short");
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							toastShow.setToastContent("服务器连接失败！","short");
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Performs the same refresh as getIntegral, but on success it shares instead of posting. type
	 * picks the channel ("weixin", "pengyouquan", "kongjian" or "xinlang"), and the if/else chain
	 * picks the selected tab's fragment. An unmatched type, or a selected competition tab, shares
	 * nothing.
	 */
	@SuppressWarnings("null")
	public void getStatus(final String type){
		new Thread(new Runnable() {
			public void run() {
				String path="/User/Information?userId="+saveData.getData("Id");
				HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp()+path);
				if (httpGetReturn.returnHttpConnected()) {
					final Map<String, Object> map = new InformationCodeJson(new String(httpGetReturn.returnB())).parseJson();
					handler.post(new Runnable() {
						public void run() {
							// The reply's lowercase "status" gates the whole update; the
							// capitalized "Status" is the value that is saved and then checked.
							if (map.get("status").toString().trim().equals("true")) {
								saveData.setData("Integral", map.get("Integral").toString());
								saveData.setData("Status", map.get("Status").toString());
								saveData.commit();
								if (saveData.getData("Status").toString().equals("true")) {
									if (type.equals("weixin")) {
										if (headlines.isSelected()) {
											shareWX(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
										} else if(superior.isSelected()){
											shareWX(si.returnArticleId(),si.returnTitle(),si.returnSummary());
										} else if(opinion.isSelected()){
											shareWX(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
										} else if(goods.isSelected()){
											shareWX(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
										}
									} else if (type.equals("pengyouquan")){
										if (headlines.isSelected()) {
											sharePYQ(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
										} else if(superior.isSelected()){
											sharePYQ(si.returnArticleId(),si.returnTitle(),si.returnSummary());
										} else if(opinion.isSelected()){
											sharePYQ(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
										} else if(goods.isSelected()){
											sharePYQ(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
										}
									} else if (type.equals("kongjian")){
										if (headlines.isSelected()) {
											shareKJ(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
										} else if(superior.isSelected()){
											shareKJ(si.returnArticleId(),si.returnTitle(),si.returnSummary());
										} else if(opinion.isSelected()){
											shareKJ(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
										} else if(goods.isSelected()){
											shareKJ(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
										}
									} else if (type.equals("xinlang")){
										if (headlines.isSelected()) {
											shareXL(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
										} else if(superior.isSelected()){
											shareXL(si.returnArticleId(),si.returnTitle(),si.returnSummary());
										} else if(opinion.isSelected()){
											shareXL(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
										} else if(goods.isSelected()){
											shareXL(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
										}
									}
								} else {
									toastShow.setToastContent("请先登录邮箱激活账号！","short");
								}
							} else {
								toastShow.setToastContent("信息查询失败！","short");
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							toastShow.setToastContent("服务器连接失败！","short");
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Sends the article as a web page through mWeiboShareAPI. When summary is the literal string
	 * "null", a fixed description is used instead. The link is the server base plus /detail/, the
	 * id and .html, so Id 42 gives .../detail/42.html.
	 */
	public void shareXL(String Id,String title,String summary){
		WebpageObject mediaObject = new WebpageObject();
		// generateGUID gives each share object its own identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		if (summary.equals("null")) {
			mediaObject.description = "这是来自于灌篮APP的分享。。。";
		}else {
			mediaObject.description = summary;
		}
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = new ReturnIp().getIp()+"/detail/"+Id+".html";
		// 初始化从第三方到微博的消息请求  
	     WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
	     weiboMessage.mediaObject = mediaObject;
	     
	    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	    // 用transaction唯一标识一个请求  
	    request.transaction = String.valueOf(System.currentTimeMillis());  
	    request.multiMessage = weiboMessage;
	    
	    mWeiboShareAPI.sendRequest(this, request);
	}
	/**
	 * Builds a WX web-page message for the article and sends it with the WXSceneSession scene. It
	 * uses the same link and the same "null"-summary rule as shareXL, and it overwrites the shared
	 * webpage, msg and req fields.
	 */
	public void shareWX(String Id,String title,String summary){
		webpage = new WXWebpageObject();
		webpage.webpageUrl = new ReturnIp().getIp()+"/detail/"+Id+".html";
		msg = new WXMediaMessage(webpage);
		msg.title = title;
		if (summary.equals("null")) {
			msg.description = "这是来自于灌篮APP的分享。。。";
		}else {
			msg.description = summary;
		}
		msg.setThumbImage(thumb);
		
		req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// Milliseconds since the epoch serve as the transaction tag, so two requests made in the
		// same millisecond would carry the same tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg; 
		api.sendReq(req);
	}
	/**
	 * Identical to shareWX except for the scene, which is WXSceneTimeline instead of
	 * WXSceneSession.
	 */
	public void sharePYQ(String Id,String title,String summary){
		webpage = new WXWebpageObject();
		webpage.webpageUrl = new ReturnIp().getIp()+"/detail/"+Id+".html";
		msg = new WXMediaMessage(webpage);
		msg.title = title;
		if (summary.equals("null")) {
			msg.description = "这是来自于灌篮APP的分享。。。";
		}else {
			msg.description = summary;
		}
		msg.setThumbImage(thumb);
		
		req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg; 
		api.sendReq(req);
	}
	/**
	 * Shares through mTencent.shareToQzone with a Bundle holding title, summary, targetUrl and the
	 * one-entry imageUrls list, with req_type set to 1. The call runs on a new thread, and its
	 * outcome goes to iUiListener.
	 */
	public void shareKJ(String Id,String title,String summary){
		// Local Bundle, separate from the params field despite the name; it is final so the
		// thread's Runnable can capture it.
		final Bundle params = new Bundle(); 
		params.putInt("req_type", 1); 
		params.putString("title", title); 
		if (summary.equals("null")) {
			params.putString("summary", "这是来自于灌篮APP的分享。。。"); 
		} else {
			params.putString("summary", summary); 
		}
		params.putString("targetUrl", new ReturnIp().getIp()+"/detail/"+Id+".html");
		params.putStringArrayList("imageUrl", imageUrls); 
		new Thread(new Runnable() {
			public void run() {
				mTencent.shareToQzone(Frame.this, params, iUiListener);
			}
		}).start();
	}
	/**
	 * Listener handed to shareToQzone in shareKJ; its three methods take no action.
	 */
	IUiListener iUiListener = new IUiListener() {  
        @Override  
        public void onComplete(Object response) {  
            
        }  
        @Override  
        public void onError(UiError e) {  
            
        }  
        @Override  
        public void onCancel() {  
             
        }  
    }; 	  
	/**
	 * Back closes the panel if it is open. Otherwise a first press shows a toast, and a second
	 * press within 3 seconds finishes the activity and recycles the five bitmaps decoded in Init.
	 * Returns false for every key, reporting the event as not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (frame_up_layout.getVisibility()==View.VISIBLE) {
				relative_up_layout.startAnimation(up_to_down);
			} else {
				// Example: with time 0, the first press always shows the toast, because now − 3000
				// > 0. A press 2000 ms later sees now − 3000 < time and exits. A press 4000 ms
				// later shows the toast again and resets time.
				if (System.currentTimeMillis()-3*1000>time) {
					toastShow.setToastContent("再按一次退出应用！","short");
					time=System.currentTimeMillis();
				} else {
					Frame.this.finish();
					// finish() only asks for the activity to close, so the recycle calls below
					// still run in this same call.
					collect_active.recycle();
					collect_up.recycle();
					good_active.recycle();
					thumb.recycle();
					good_up.recycle();
				}
			}
		}
		return false;
	}
	/**
	 * Attached only to up_to_down. When that animation ends it hides frame_up_layout, so every
	 * close path (back key, cancel, tap on the overlay) keeps the panel visible while it slides
	 * out and removes it afterwards.
	 */
	private class AnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			frame_up_layout.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}	
	}
	/**
	 * Single dispatcher for every clickable view, switching on the view id. The tab cases swap
	 * fragments and leave exactly one label selected, and share opens the panel. Collect, good and
	 * the four share channels first require the saved lowercase "status" to be "true", otherwise a
	 * toast is shown. They then act at once when "Status" is "true", or refresh it through
	 * getIntegral or getStatus.
	 */
	private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.enter:
				if (saveData.getData("status").equals("true")) {
					Intent inf = new Intent(Frame.this,Information.class);
					startActivity(inf);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					Intent log = new Intent(Frame.this, Login.class);
					startActivity(log);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			case R.id.share:
				// For the selected tab, when the fragment's isLoading() returns true, the collect
				// and praise buttons are drawn from that tab's ArticleId flags, active and
				// disabled when already set, and the panel slides in if hidden. Otherwise a toast
				// asks the user to wait. These are separate ifs, but only one tab is selected at a
				// time.
				if (headlines.isSelected()) {
					if (hl.isLoading()) {
						if (ArticleId.getHeadLinesC()) {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_active));
							collect.setClickable(false);
						} else {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_up));
							collect.setClickable(true);
						}
						if (ArticleId.getHeadLinesP()) {
							good.setBackgroundDrawable(new BitmapDrawable(good_active));
							good.setClickable(false);
						} else {
							good.setBackgroundDrawable(new BitmapDrawable(good_up));
							good.setClickable(true);
						}
						// Visibility is set right after down_to_up starts, so the panel is on
						// screen during the slide-in. The GONE check keeps a second tap from
						// restarting the animation.
						if (frame_up_layout.getVisibility()==View.GONE) {
							relative_up_layout.startAnimation(down_to_up);
							frame_up_layout.setVisibility(View.VISIBLE);
						}
					} else {
						toastShow.setToastContent("请等待加载。。。", "short");
					}
				}
				if (superior.isSelected()) {
					if (si.isLoading()) {
						if (ArticleId.getSuperiorC()==true) {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_active));
							collect.setClickable(false);
						} else {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_up));
							collect.setClickable(true);
						}
						if (ArticleId.getSuperiorP()) {
							good.setBackgroundDrawable(new BitmapDrawable(good_active));
							good.setClickable(false);
						} else {
							good.setBackgroundDrawable(new BitmapDrawable(good_up));
							good.setClickable(true);
						}
						if (frame_up_layout.getVisibility()==View.GONE) {
							relative_up_layout.startAnimation(down_to_up);
							frame_up_layout.setVisibility(View.VISIBLE);
						}
					} else {
						toastShow.setToastContent("请等待加载。。。", "short");
					}
				}
				if (goods.isSelected()) {
					if (gs.isLoading()) {
						if (ArticleId.getGoodsC()) {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_active));
							collect.setClickable(false);
						} else {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_up));
							collect.setClickable(true);
						}
						if (ArticleId.getGoodsP()) {
							good.setBackgroundDrawable(new BitmapDrawable(good_active));
							good.setClickable(false);
						} else {
							good.setBackgroundDrawable(new BitmapDrawable(good_up));
							good.setClickable(true);
						}
						if (frame_up_layout.getVisibility()==View.GONE) {
							relative_up_layout.startAnimation(down_to_up);
							frame_up_layout.setVisibility(View.VISIBLE);
						}
					} else {
						toastShow.setToastContent("请等待加载。。。", "short");
					}
				}
				if (opinion.isSelected()) {
					if (oi.isLoading()) {
						if (ArticleId.getOpinionC()) {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_active));
							collect.setClickable(false);
						} else {
							collect.setBackgroundDrawable(new BitmapDrawable(collect_up));
							collect.setClickable(true);
						}
						if (ArticleId.getOpinionP()) {
							good.setBackgroundDrawable(new BitmapDrawable(good_active));
							good.setClickable(false);
						} else {
							good.setBackgroundDrawable(new BitmapDrawable(good_up));
							good.setClickable(true);
						}
						if (frame_up_layout.getVisibility()==View.GONE) {
							relative_up_layout.startAnimation(down_to_up);
							frame_up_layout.setVisibility(View.VISIBLE);
						}
					} else {
						toastShow.setToastContent("请等待加载。。。", "short");
					}
				}
				break;
			case R.id.cancel:
				if (frame_up_layout.getVisibility()==View.VISIBLE) {
					relative_up_layout.startAnimation(up_to_down);
				}
				break;
			// Tapping the tab that is already selected does nothing. Otherwise the selected flags
			// move, the container's fragment is replaced, ArticleId.setNow records the tab letter,
			// and the share button is shown again.
			case R.id.headlines:
				if (!headlines.isSelected()) {
					headlines.setSelected(true);
					superior.setSelected(false);
					opinion.setSelected(false);
					goods.setSelected(false);
					competition.setSelected(false);
					getFragmentManager().beginTransaction().replace(R.id.fragment, hl).commit();
					ArticleId.setNow("h");
					if (share.getVisibility()==View.GONE) {
						share.setVisibility(View.VISIBLE);
					}
				}				
				break;
			case R.id.superior:
				if (!superior.isSelected()) {
					headlines.setSelected(false);
					superior.setSelected(true);
					opinion.setSelected(false);
					goods.setSelected(false);
					competition.setSelected(false);
					getFragmentManager().beginTransaction().replace(R.id.fragment, si).commit();
					ArticleId.setNow("s");
					if (share.getVisibility()==View.GONE) {
						share.setVisibility(View.VISIBLE);
					}
				}				
				break;
			case R.id.opinion:
				if (!opinion.isSelected()) {
					headlines.setSelected(false);
					superior.setSelected(false);
					opinion.setSelected(true);
					goods.setSelected(false);
					competition.setSelected(false);
					getFragmentManager().beginTransaction().replace(R.id.fragment, oi).commit();
					ArticleId.setNow("o");
					if (share.getVisibility()==View.GONE) {
						share.setVisibility(View.VISIBLE);
					}
				}				
				break;
			case R.id.goods:
				if (!goods.isSelected()) {
					headlines.setSelected(false);
					superior.setSelected(false);
					opinion.setSelected(false);
					goods.setSelected(true);
					competition.setSelected(false);
					getFragmentManager().beginTransaction().replace(R.id.fragment, gs).commit();
					ArticleId.setNow("g");
					if (share.getVisibility()==View.GONE) {
						share.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Selecting competition hides the share button; none of the panel's collect, praise or
			// share branches has a case for this tab.
			case R.id.competition:
				if (!competition.isSelected()) {
					headlines.setSelected(false);
					superior.setSelected(false);
					opinion.setSelected(false);
					goods.setSelected(false);
					competition.setSelected(true);
					getFragmentManager().beginTransaction().replace(R.id.fragment, ct).commit();
					ArticleId.setNow("c");
					if (share.getVisibility()==View.VISIBLE) {
						share.setVisibility(View.GONE);
					}
				}
				break;
			// Saves "tishi" as "true" so that onCreate also hides the hint on later starts.
			case R.id.frame_ts_but:
				if (ts_layout.getVisibility()==View.VISIBLE) {
					saveData.setData("tishi", "true");
					saveData.commit();
					ts_layout.setVisibility(View.GONE);
				}
				break;
			case R.id.frame_up_layout:
				if (frame_up_layout.getVisibility()==View.VISIBLE) {
					relative_up_layout.startAnimation(up_to_down);
				}
				break;
			// With "Status" "true", the collect request goes out straight away. Otherwise
			// getIntegral refreshes Status from the server and posts only if it comes back "true".
			case R.id.collect:
				if (saveData.getData("status").equals("true")) {
					if (saveData.getData("Status").equals("true")) {
						userId = saveData.getData("Id");
						if (headlines.isSelected()) {
							articleId = hl.returnArticleId();
						}
						if (superior.isSelected()) {
							articleId = si.returnArticleId();
						}
						if (goods.isSelected()) {
							articleId = gs.returnArticleId();
						}
						if (opinion.isSelected()) {
							articleId = oi.returnArticleId();
						}
						String path="/User/CollectArticle";
						CPArticle(path,"collect");
					} else {
						getIntegral("collect");
					}
				} else {
					toastShow.setToastContent("请先登录！","short");
				}
				break;
			// Same flow as collect, with cz "good" and the praise path.
			case R.id.good:
				if (saveData.getData("status").equals("true")) {
					if (saveData.getData("Status").equals("true")) {
						userId = saveData.getData("Id");
						if (headlines.isSelected()) {
							articleId = hl.returnArticleId();
						}
						if (superior.isSelected()) {
							articleId = si.returnArticleId();
						}
						if (goods.isSelected()) {
							articleId = gs.returnArticleId();
						}
						if (opinion.isSelected()) {
							articleId = oi.returnArticleId();
						}
						String path="/User/PraiseArticle";
						CPArticle(path,"good");
					} else {
						getIntegral("good");
					}
				} else {
					toastShow.setToastContent("请先登录！","short");
				}
				break;
			// Shares the selected tab's article through shareWX. When the saved Status is not
			// "true", getStatus refreshes it and shares only if the server's value is "true". The
			// three cases below follow the same pattern with their own share method and type
			// string.
			case R.id.weixin:
				if (saveData.getData("status").equals("true")) {
					if (saveData.getData("Status").equals("true")) {
						if (headlines.isSelected()) {
							shareWX(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
						} else if(superior.isSelected()){
							shareWX(si.returnArticleId(),si.returnTitle(),si.returnSummary());
						} else if(opinion.isSelected()){
							shareWX(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
						} else if(goods.isSelected()){
							shareWX(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
						}
					} else {
						getStatus("weixin");
					}
				} else {
					toastShow.setToastContent("请先登录！","short");
				}
				break;
			case R.id.pengyouquan:
				if (saveData.getData("status").equals("true")) {
					if (saveData.getData("Status").equals("true")) {
						if (headlines.isSelected()) {
							sharePYQ(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
						} else if(superior.isSelected()){
							sharePYQ(si.returnArticleId(),si.returnTitle(),si.returnSummary());
						} else if(opinion.isSelected()){
							sharePYQ(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
						} else if(goods.isSelected()){
							sharePYQ(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
						}
					} else {
						getStatus("pengyouquan");
					}
				} else {
					toastShow.setToastContent("请先登录！","short");
				}
				break;
			case R.id.kongjian:
				if (saveData.getData("status").equals("true")) {
					if (saveData.getData("Status").equals("true")) {
						if (headlines.isSelected()) {
							shareKJ(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
						} else if(superior.isSelected()){
							shareKJ(si.returnArticleId(),si.returnTitle(),si.returnSummary());
						} else if(opinion.isSelected()){
							shareKJ(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
						} else if(goods.isSelected()){
							shareKJ(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
						}
					} else {
						getStatus("kongjian");
					}
				} else {
					toastShow.setToastContent("请先登录！","short");
				}
				break;
			case R.id.xinlang:
				if (saveData.getData("status").equals("true")) {
					if (saveData.getData("Status").equals("true")) {
						if (headlines.isSelected()) {
							shareXL(hl.returnArticleId(),hl.returnTitle(),hl.returnSummary());
						} else if(superior.isSelected()){
							shareXL(si.returnArticleId(),si.returnTitle(),si.returnSummary());
						} else if(opinion.isSelected()){
							shareXL(oi.returnArticleId(),oi.returnTitle(),oi.returnSummary());
						} else if(goods.isSelected()){
							shareXL(gs.returnArticleId(),gs.returnTitle(),gs.returnSummary());
						}
					} else {
						getStatus("xinlang");
					}
				} else {
					toastShow.setToastContent("请先登录！","short");
				}
				break;
			default:
				break;
			}
		}	
	}
}
