/*
 * Shows one article at a time in a three-page pager, where the middle page holds the content and
 * the two side pages act only as swipe targets. Swiping to page 2 or page 0 requests the next or
 * previous article by the current id. getArticle runs the request on a background thread and posts
 * the result back through the handler, which fills the middle page's views and snaps the pager
 * back to page 1. allData, page and loading are the state shared between the request callbacks and
 * the page listener.
 */
package com.dortalix.dunk.content;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortalix.dunk.PagerAdapter;
import com.dortalix.dunk.R;
import com.dortalix.dunk.ViewPager;
import com.dortalix.dunk.json.ArticleJson;
import com.dortalix.dunk.operation.ArticleId;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.TimePatternCompile;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Goods extends Fragment{

	//上一页，此页，下一页
	private ViewPager vPager=null;
	/**
	 * Three inflated copies of the same layout, one per pager position; only index 1 ever receives
	 * article content.
	 */
	private List<View> listViews=null;
	private LayoutInflater vInflater=null;
	private MPA mpa=null;
	/**
	 * These arrays are indexed by pager position. Only index 1 is filled for the header and web
	 * views; scroll views 0 and 2 are looked up just so they can be hidden.
	 */
	private ScrollView[] scrollView=new ScrollView[3];
	private TextView[] head_text=new TextView[3];
	private TextView[] head_title=new TextView[3];
	private TextView[] head_date=new TextView[3];
	private WebView[] web=new WebView[3];
	
	/**
	 * Fields of the article currently shown. An "Id" key appears only after a successful load, and
	 * onPageSelected uses that key to decide whether swiping may fetch.
	 */
	private Map<String, Object> allData=null;
	
	/**
	 * Last selected pager position. When a request fails, 2 means a next-article request and 0
	 * means a previous-article request, which picks the toast text; a successful load resets it to
	 * 1.
	 */
	private int page=1;
	
	private String userId=null;
	
	//布局
	private View view=null;
	private ProgressDialogShow progressDialogShow=null;
	private ToastShow toastShow=null;
	private Handler handler=null;
	
	/**
	 * Set to false when a request starts and to true once its response or failure has been handled
	 * on the UI thread. isLoading returns this value as it stands.
	 */
	private boolean loading=false;
	
	private SaveData saveData=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_viewpager, container, false);
		
		// Must run before the listener is attached, because vPager is only found inside Init.
		Init();
		
		vPager.setOnPageChangeListener(new Change());
		return view;
	}
	
	/*
	 * 初始化
	 */
	public void Init()
	{
		vPager=(ViewPager) view.findViewById(R.id.vPager);
		
		vInflater=getActivity().getLayoutInflater();
		//将要分页显示的View装入数组中
		listViews=new ArrayList<View>();
		listViews.add(vInflater.inflate(R.layout.fragment_superior, null));
		listViews.add(vInflater.inflate(R.layout.fragment_superior, null));
		listViews.add(vInflater.inflate(R.layout.fragment_superior, null));
		mpa=new MPA(listViews);
		
		vPager.setAdapter(mpa);
		// Starts on the middle page, so that there is a page on each side to swipe to.
		vPager.setCurrentItem(1);
		
		allData=new HashMap<String, Object>();
		
		progressDialogShow=new ProgressDialogShow(getActivity());
		toastShow=new ToastShow(getActivity());
		handler=new Handler();
		saveData=new SaveData(getActivity());
	}
	
	/*
	 * 获取文章数据
	 */
	public void getArticle(final String path)
	{
		// With no network, nothing is requested and the pager is not moved back. The user only
		// sees a toast.
		if((new NetWorkConnect(getActivity())).returnNet())
		{
			loading=false;
			if(scrollView[1].getVisibility()==View.VISIBLE)
			{
				scrollView[1].setVisibility(View.GONE);
			}
			progressDialogShow.setProgressDialogContent("正在获取文章。。。");
			// A stored Id whose text is "null" means no user, so no userId parameter is added.
			// Otherwise, for example, Id 7 adds "&userId=7" to the query.
			if(!saveData.getData("Id").toString().equals("null"))
			{
				userId="&userId="+saveData.getData("Id").toString();
			}
			else
			{
				userId="";
			}
			// The HTTP call runs off the UI thread. All view and field updates are posted through
			// handler, which was created in Init on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpGetReturn httpGetReturn=new HttpGetReturn((new ReturnIp()).getIp()+path+userId);
					if(httpGetReturn.returnHttpConnected())
					{
						ArticleJson articleJson=new ArticleJson(new String(httpGetReturn.returnB()));
						final Map<String, Object> map=articleJson.parseJson();
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								loading=true;
								// The status text only has to end with "true" to count as success.
								if(map.get("status").toString().endsWith("true"))
								{
									allData.clear();
									allData.put("IsPraise", map.get("IsPraise"));
									allData.put("IsCollect", map.get("IsCollect"));
									allData.put("Id", map.get("Id"));
									allData.put("Title", map.get("Title"));
									allData.put("PicAddress", map.get("PicAddress"));
									allData.put("Summary", map.get("Summary"));
									allData.put("Content", map.get("Content"));
									allData.put("CreateTime", map.get("CreateTime"));
									allData.put("UpdateTime", map.get("UpdateTime"));
									allData.put("Category", map.get("Category"));
									allData.put("Author", map.get("Author"));
									allData.put("PraiseNums", map.get("PraiseNums"));
									allData.put("ReadNums", map.get("ReadNums"));
									
									// Stores the article id and its collect and praise flags,
									// parsed from their string form, in ArticleId.
									ArticleId.setGoods(allData.get("Id").toString(),
											Boolean.parseBoolean(allData.get("IsCollect").toString()),
											Boolean.parseBoolean(allData.get("IsPraise").toString()));
									
									progressDialogShow.setProgressDialogDismiss();
									
									// Shows the creation time as "month date, year" in the short
									// pattern.
									TimePatternCompile timePatternCompile=new TimePatternCompile(allData.get("CreateTime").toString(), "short");
									head_text[1].setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+", "+timePatternCompile.getYear());
									
									// A Summary whose text is "null" shows the title alone.
									// Otherwise the summary goes on a second line under the title.
									if(allData.get("Summary").toString().equals("null"))
									{
										head_title[1].setText(allData.get("Title").toString());
									}
									else
									{
										head_title[1].setText(allData.get("Title").toString()+"\n"+allData.get("Summary").toString());
									}
									
									// With no author, the author line is emptied and hidden, so it
									// takes up no space.
									if(allData.get("Author").toString().equals("null"))
									{
										head_date[1].setText("");
										if(head_date[1].getVisibility()==View.VISIBLE)
										{
											head_date[1].setVisibility(View.GONE);
										}
									}
									else
									{
										head_date[1].setText(allData.get("Author").toString());
										if(head_date[1].getVisibility()==View.GONE)
										{
											head_date[1].setVisibility(View.VISIBLE);
										}
									}
									
									// Blanks the web view before the new content loads. The server
									// address is used as the base URL, so relative links and
									// images in Content resolve against it.
									web[1].loadDataWithBaseURL("", "", "text/html", "utf-8", null);
									//show网页
									web[1].loadDataWithBaseURL((new ReturnIp()).getIp(),allData.get("Content").toString(), "text/html", "utf-8", null);
									// The new article is drawn into page 1 itself, so the pager
									// jumps back there without animation. It is then ready for the
									// next swipe in either direction.
									vPager.setCurrentItem(1, false);
									
									if(scrollView[1].getVisibility()==View.GONE)
									{
										scrollView[1].setVisibility(View.VISIBLE);
									}
									
									page=1;
								}
								else
								{
									progressDialogShow.setProgressDialogDismiss();
									
									// When the request fails, returning to page 1 undoes the
									// swipe. The toast says there is no further article in the
									// direction swiped.
									if(page==2)
									{
										vPager.setCurrentItem(1,false);
										toastShow.setToastContent("已经是最后一页！", "short");
									}
									else if(page==0)
									{
										vPager.setCurrentItem(1,false);
										toastShow.setToastContent("已经是最前一页！", "short");
									}
									
									if(scrollView[1].getVisibility()==View.GONE)
									{
										scrollView[1].setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
					else
					{
						// A failed connection is handled the same way as a response whose status
						// is not true.
						handler.post(new Runnable() {
							@Override
							public void run() {
								loading=true;
								progressDialogShow.setProgressDialogDismiss();
								
								if(page==2)
								{
									vPager.setCurrentItem(1,false);
									toastShow.setToastContent("已经是最后一页！", "short");
								}
								else if(page==0)
								{
									vPager.setCurrentItem(1,false);
									toastShow.setToastContent("已经是最前一页！", "short");
								}
								
								if(scrollView[1].getVisibility()==View.GONE)
								{
									scrollView[1].setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}).start();
		}
		else
		{
			toastShow.setToastContent("请连接网络！", "short");
		}
	}
	
	
	/*
	 * 改变监听器
	 */
	private class Change implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			page=position;
			// Until an article has loaded there is no id to step from, so any swipe is simply
			// undone.
			if(allData.containsKey("Id"))
			{
				if(position==2) {
					getArticle("/article/GetNext?id="+allData.get("Id").toString());
				}
				else if(position==0)
				{
					getArticle("/article/GetPre?id="+allData.get("Id").toString());
				}
			}
			else
			{
				vPager.setCurrentItem(1);
			}
		}
	}
	
	public boolean isLoading()
	{
		return loading;
	}
	
	/*
	 * 获取当前文章id
	 */
	public String returnArticleId()
	{
		return allData.get("Id").toString();
	}
	
	/*
	 * 获取当前文章标题
	 */
	public String returnTitle()
	{
		return allData.get("Title").toString();
	}
	
	/*
	 * 获取当前文章摘要
	 */
	public String returnSummary()
	{
		return allData.get("Summary").toString();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the article fields, so a later swipe does not use a stale id.
		allData.clear();
	}
	
	/*
	 * 适配器
	 */
	public class MPA extends PagerAdapter {
		public List<View> mListViews;

		public MPA(List<View> mlistViews) {
			mListViews = mlistViews;
		}

		/**
		 * Removes the view by position from the list, matching how instantiateItem adds it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			
			// Only the middle page is wired up and triggers the first load. The side pages keep
			// their scroll views hidden, so a swipe shows an empty page while the next article
			// loads.
			if(position==1)
			{
				scrollView[0]=(ScrollView) listViews.get(0).findViewById(R.id.scrollView);
				scrollView[2]=(ScrollView) listViews.get(2).findViewById(R.id.scrollView);
				scrollView[0].setVisibility(View.GONE);
				scrollView[2].setVisibility(View.GONE);
				
				scrollView[position]=(ScrollView) listViews.get(position).findViewById(R.id.scrollView);
				head_text[position]=(TextView)listViews.get(position).findViewById(R.id.head_text);
				head_title[position]=(TextView)listViews.get(position).findViewById(R.id.head_title);
				head_date[position]=(TextView)listViews.get(position).findViewById(R.id.head_date);
				web[position]=(WebView)listViews.get(position).findViewById(R.id.web);
				// Sets the web view's background colour, which shows behind the article page.
				web[position].setBackgroundColor(Color.rgb(243, 244, 246));
				
				WebSettings webSettings=web[position].getSettings(); 
				webSettings.setJavaScriptEnabled(true);  
				web[position].getSettings().setPluginState(WebSettings.PluginState.ON);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				web[position].setWebChromeClient(new WebChromeClient());   
				// Links clicked in the article open inside this same web view rather than being
				// handed to another app.
				web[position].setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
				
				web[position].loadDataWithBaseURL("", "", "text/html", "utf-8", null);
				// Hidden until getArticle has content to show.
				scrollView[position].setVisibility(View.GONE);
				
				// With no article id saved in ArticleId, the first article of category 4 is
				// requested. Otherwise the saved article is loaded again by its id.
				if(ArticleId.getGoods().equals(""))
				{
					getArticle("/Article/GetByCategory?category=4");
				}
				else
				{
					getArticle("/article/Get?id="+ArticleId.getGoods());
				}
			}
			
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are returned as their own views by instantiateItem, so identity comparison is
			// enough.
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so after recreation the fragment starts again from the
			// ArticleId lookup.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
}
