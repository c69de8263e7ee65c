/*
 * Shows one article at a time inside a three-page pager where only the middle page carries
 * content, and swiping to an outer page fetches the next or previous article and then snaps back
 * to the middle. getContent builds a request, runs the HTTP call and image download on a
 * background thread, stores the result in allData and the bitmap cache, and posts every widget
 * update to the main thread through handler. The loading flag is false while a fetch is running
 * and true once its dialog is dismissed. Init must run after the layout is inflated, and the
 * middle page's instantiateItem must bind the widgets before any fetch touches them.
 */
package com.dortalix.dunk.content;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Headlines extends Fragment{
	private ViewPager vPager=null;
	private List<View> listViews=null;
	private LayoutInflater vInflater=null;
	private MPA mpa=null;
	/**
	 * Each array has one slot per pager page, but most widgets are bound only at index 1; indexes
	 * 0 and 2 of scrollView are only looked up so they can be hidden.
	 */
	private ScrollView[] scrollView=new ScrollView[3];
	private ImageView[] head_image=new ImageView[3];
	private ImageView[] bottom_image=new ImageView[3];
	private TextView[] date=new TextView[3];
	private TextView[] year=new TextView[3];
	private TextView[] right_pao=new TextView[3];
	private TextView[] bottom_text=new TextView[3];
	private TextView[] author_text=new TextView[3];
	private LinearLayout[] bottom_layout=new LinearLayout[3];
	private WebView[] web=new WebView[3];
	/**
	 * allData holds the fields of the article now shown and is cleared and refilled on each
	 * successful fetch; allBitmap caches decoded header images by article Id, so going back to an
	 * article skips its image download.
	 */
	private Map<String,Object> allData=null;
	private Map<String,Bitmap> allBitmap=null;
	/**
	 * Last selected pager position: 0 or 2 means a previous or next fetch is under way, and the
	 * failure branches use it to pick the toast; a successful load resets it to 1.
	 */
	private int page=1;
	private String userId=null;
	private Bitmap down_bitmap,up_bitmap,no_head=null;
	private View view=null;
	private ToastShow toastShow=null;
	private Handler handler=null;
	private ProgressDialogShow progressDialogShow=null;
	/**
	 * False from the start of a fetch until its dialog is dismissed, on success and on failure
	 * alike.
	 */
	private boolean loading=false;
	private SaveData saveData=null;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		view=inflater.inflate(R.layout.fragment_viewpager, container, false);
		// Init looks up vPager inside view, so view must be assigned first.
		Init();
		return view;
	}
	public void Init(){
		vPager=(ViewPager)view.findViewById(R.id.vPager);
		vInflater=getActivity().getLayoutInflater();
		listViews=new ArrayList<View>();
		listViews.add(vInflater.inflate(R.layout.fragment_headlines, null));
		listViews.add(vInflater.inflate(R.layout.fragment_headlines, null));
		listViews.add(vInflater.inflate(R.layout.fragment_headlines, null));
		mpa=new MPA(listViews);
		vPager.setAdapter(mpa);
		// Starting on the middle page leaves a neighbour on each side to swipe to, which is how
		// paging is detected.
		vPager.setCurrentItem(1);
		vPager.setOnPageChangeListener(new Change());
		allData=new HashMap<String,Object>();
		allBitmap=new HashMap<String,Bitmap>();
		toastShow=new ToastShow(getActivity());
		handler=new Handler();
		progressDialogShow=new ProgressDialogShow(getActivity());
		saveData=new SaveData(getActivity());
	}
	/**
	 * Adapter over the fixed list of three inflated views; pages are never recreated, so the same
	 * widget references stay valid across swipes.
	 */
	public class MPA extends PagerAdapter{
		public List<View> mListViews;
		public MPA(List<View> mListViews){
			this.mListViews=mListViews;
		}
		@Override
		public void destroyItem(View container,int position,Object object){
			((ViewPager)container).removeView(mListViews.get(position));
		}
		@Override
		public void finishUpdate(View container){
			
		}
		@Override
		public int getCount(){
			return mListViews.size();
		}
		@Override
		public Object instantiateItem(View container,int position){
			((ViewPager)container).addView(mListViews.get(position), 0);
			// Only the middle page's instantiation binds widgets and starts the first fetch; the
			// side views were all inflated in Init, so findViewById works on them even before they
			// are added to the pager.
			if(position==1){
				scrollView[0]=(ScrollView)listViews.get(0).findViewById(R.id.scrollView);
				scrollView[2]=(ScrollView)listViews.get(2).findViewById(R.id.scrollView);
				// Side pages stay empty, so a swipe shows a blank page while the neighbouring
				// article loads.
				scrollView[0].setVisibility(View.GONE);
				scrollView[2].setVisibility(View.GONE);
				
				scrollView[1]=(ScrollView)listViews.get(1).findViewById(R.id.scrollView);
				head_image[1]=(ImageView)listViews.get(1).findViewById(R.id.head_image);
				date[1]=(TextView)listViews.get(1).findViewById(R.id.date);
				year[1]=(TextView)listViews.get(1).findViewById(R.id.year);
				right_pao[1]=(TextView)listViews.get(1).findViewById(R.id.right_pao);
				bottom_layout[1]=(LinearLayout)listViews.get(1).findViewById(R.id.bottom_layout);
				web[1]=(WebView)listViews.get(1).findViewById(R.id.web);
				bottom_image[1]=(ImageView)listViews.get(1).findViewById(R.id.bottom_image);
				bottom_text[1]=(TextView)listViews.get(1).findViewById(R.id.bottom_text);
				author_text[1]=(TextView)listViews.get(1).findViewById(R.id.author_text);
				// Hidden until the first article arrives; the runnable posted by getContent makes
				// it visible.
				scrollView[1].setVisibility(View.GONE);
				
				web[1].getSettings().setJavaScriptEnabled(true);
				web[1].getSettings().setPluginState(WebSettings.PluginState.ON);
				web[1].getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
				web[1].setWebChromeClient(new WebChromeClient(){
				});
				// Returning true after loadUrl makes link clicks load inside this WebView instead
				// of handing the URL to another app.
				web[1].setWebViewClient(new WebViewClient() {
					@Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            	view.loadUrl(url);
		                return true;
		            }
		        });
				web[1].setBackgroundColor(Color.rgb(243, 244, 246));
				web[1].setVisibility(View.GONE);
				// Starts with an empty document so nothing stale shows before the first article.
				web[1].loadDataWithBaseURL("","","text/html","utf-8",null);
				
				// Decoded once here and reused for every article; onDestroy recycles them.
				down_bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bottom_down);
				up_bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bottom_up);
				no_head=BitmapFactory.decodeResource(getResources(), R.drawable.undownloadpic);
				date[1].setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/impact.ttf"));
				year[1].setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/impact.ttf"));
				bottom_image[1].setImageBitmap(down_bitmap);
				bottom_layout[1].setOnClickListener(new Click());
				if(position==1){
					// With no stored headline Id the newest article is requested by category,
					// otherwise the article with the stored Id is reopened.
					if(ArticleId.getHeadLines().equals(""))
						getContent("/article/GetByCategory?category=1");
					else
						getContent("/article/Get?id="+ArticleId.getHeadLines());
				}
			}
			return mListViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View view,Object object){
			return view==object;
		}
		@Override
		public void restoreState(Parcelable state,ClassLoader loader){
			
		}
		@Override
		public Parcelable saveState(){
			return null;
		}
		@Override
		public void startUpdate(View container){
			
		}
	}
	private class Change implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int position){
			
		}
		@Override
		public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){
			
		}
		// Swiping to the right or left page loads the next or previous article
		@Override
		public void onPageSelected(int position){
			page=position;
			// Without an Id no article has loaded, so there is nothing to page from and the pager
			// is pushed back to the middle.
			if(allData.containsKey("Id")){
				if(position==2)
					getContent("/article/GetNext?id="+allData.get("Id").toString());
				else if(position==0)
					getContent("/article/GetPre?id="+allData.get("Id").toString());
			}
			else
				vPager.setCurrentItem(1);
		}
	}
	/**
	 * The request URL is the server address, then path, then an optional user parameter; with a
	 * saved user Id of 42 and path "/article/Get?id=7" it becomes the server address followed by
	 * "/article/Get?id=7&userId=42".
	 */
	public void getContent(String path){
		// With no network nothing is fetched and only a toast is shown, so the pager stays on
		// whichever page was swiped to.
		if(new NetWorkConnect(getActivity()).returnNet()){
			if(scrollView[1].getVisibility()==View.VISIBLE){
				scrollView[1].setVisibility(View.GONE);
				head_image[1].setVisibility(View.GONE);
			}
			progressDialogShow.setProgressDialogContent("正在获取文章。。。");
			// SaveData yields the text "null" when no user is stored, in which case the user
			// parameter is left off.
			if((saveData.getData("Id").toString()).equals("null"))
				userId="";
			else
				userId="&userId="+(saveData.getData("Id").toString());
			loading=false;
			new Thread(new Runnable(){
				@Override
				public void run(){
					// The request runs on this worker thread because Android forbids network calls
					// on the main thread; every widget change below is posted through handler.
					HttpGetReturn httpGetReturn=new HttpGetReturn(new ReturnIp().getIp()+path+userId);
					if(httpGetReturn.returnHttpConnected()){
						final Map<String,Object> map=new ArticleJson(new String(httpGetReturn.returnB())).parseJson();
						// A status other than "true" is treated as having no article in that
						// direction.
						if((map.get("status").toString()).equals("true")){
							// Clearing first keeps fields from the previous article from lingering
							// when the new one lacks them.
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
							// Storing the Id and flags in ArticleId lets a later instantiation of
							// the middle page reopen this article instead of the category default.
							ArticleId.setHeadLines(allData.get("Id").toString(), Boolean.parseBoolean(allData.get("IsCollect").toString()), Boolean.parseBoolean(allData.get("IsPraise").toString()));
							handler.post(new Runnable(){
								@Override
								public void run(){
									// CreateTime is split so the day is shown large and the month
									// and year are stacked beside it.
									TimePatternCompile timePatternCompile=new TimePatternCompile(allData.get("CreateTime").toString(),"long");
									date[1].setText(timePatternCompile.getDate());
									year[1].setText(timePatternCompile.getMonth()+"\n"+timePatternCompile.getYear());
									right_pao[1].setText(allData.get("Summary").toString());
									// A missing author arrives as the text "null", and the author
									// line is then hidden.
									if((allData.get("Author").toString()).equals("null")){
										author_text[1].setText("");
										if(author_text[1].getVisibility()==View.VISIBLE)
											author_text[1].setVisibility(View.GONE);
									}
									else{
										author_text[1].setText(allData.get("Author").toString());
										if(author_text[1].getVisibility()==View.GONE)
											author_text[1].setVisibility(View.VISIBLE);
									}
									web[1].loadDataWithBaseURL("","","text/html","utf-8",null);
									// Using the server address as base URL lets relative links and
									// images in Content resolve against the server.
									web[1].loadDataWithBaseURL(new ReturnIp().getIp(), allData.get("Content").toString(),"text/html","utf-8",null);
									// A new article always opens with the full text collapsed,
									// matching the toggle state kept by Click.
									if(web[1].getVisibility()==View.VISIBLE){
										web[1].setVisibility(View.GONE);
										bottom_image[1].setImageBitmap(down_bitmap);
										bottom_text[1].setText("阅读全文");
									}
									// Jumping to the middle without animation puts the loaded
									// article in front and makes both outer pages swipeable again.
									vPager.setCurrentItem(1,false);
									if(scrollView[1].getVisibility()==View.GONE)
										scrollView[1].setVisibility(View.VISIBLE);
									page=1;
								}
							});
							// A cached bitmap is reused, so only the first visit to an article
							// downloads its header image.
							if(allBitmap.containsKey(map.get("Id").toString())){
								handler.post(new Runnable(){
									@Override
									public void run(){
										progressDialogShow.setProgressDialogDismiss();
										loading=true;
										head_image[1].setBackgroundDrawable(new BitmapDrawable(allBitmap.get(allData.get("Id").toString())));
										head_image[1].setVisibility(View.VISIBLE);
									}
								});
							}
							else{
								HttpGetReturn httpGetBitmap=new HttpGetReturn(new ReturnIp().getIp()+map.get("PicAddress"));
								if(httpGetBitmap.returnHttpConnected()){
									// The decoded image is cached under the article Id before the
									// UI reads it back from the cache.
									allBitmap.put(allData.get("Id").toString(), BitmapFactory.decodeByteArray(httpGetBitmap.returnB(), 0, httpGetBitmap.returnB().length));
									handler.post(new Runnable(){
										@Override
										public void run(){
											progressDialogShow.setProgressDialogDismiss();
											loading=true;
											head_image[1].setBackgroundDrawable(new BitmapDrawable(allBitmap.get(allData.get("Id").toString())));
											head_image[1].setVisibility(View.VISIBLE);
										}
									});
								}
								else{
									// If the image download fails, a placeholder image is shown
									// instead and the text content stays loaded.
									handler.post(new Runnable(){
										@Override
										public void run(){
											loading=true;
											progressDialogShow.setProgressDialogDismiss();
											head_image[1].setBackgroundDrawable(new BitmapDrawable(no_head));
											head_image[1].setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}
						else{
							// Here page tells which direction failed: 2 means there is no next
							// article, 0 no previous one; the pager returns to the middle and the
							// old article is shown again.
							handler.post(new Runnable(){
								@Override
								public void run(){
									loading=true;
									progressDialogShow.setProgressDialogDismiss();
									if(page==2){
										vPager.setCurrentItem(1,false);
										toastShow.setToastContent("已经是最后一页！", "short");
									}
									else if(page==0){
										vPager.setCurrentItem(1,false);
										toastShow.setToastContent("已经是最前一页！", "short");
									}
									if(scrollView[1].getVisibility()==View.GONE){
										scrollView[1].setVisibility(View.VISIBLE);
										head_image[1].setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}
					else{
						// A failed connection is handled the same way as a missing article,
						// including the end-of-list toasts.
						handler.post(new Runnable(){
							@Override
							public void run(){
								loading=true;
								progressDialogShow.setProgressDialogDismiss();
								if(page==2){
									vPager.setCurrentItem(1,false);
									toastShow.setToastContent("已经是最后一页！", "short");
								}
								else if(page==0){
									vPager.setCurrentItem(1,false);
									toastShow.setToastContent("已经是最前一页！", "short");
								}
								if(scrollView[1].getVisibility()==View.GONE){
									scrollView[1].setVisibility(View.VISIBLE);
									head_image[1].setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}).start();
		}
		else
			toastShow.setToastContent("请连接网络！", "short");
	}
	/**
	 * Toggles the full-text WebView and swaps the arrow image and label to match.
	 */
	private class Click implements View.OnClickListener{
		public void onClick(View v){
			switch(v.getId()){
			case R.id.bottom_layout:
				if(web[1].getVisibility()==View.VISIBLE){
					web[1].setVisibility(View.GONE);
					bottom_image[1].setImageBitmap(down_bitmap);
					bottom_text[1].setText("阅读全文");
				}
				else if(web[1].getVisibility()==View.GONE){
					web[1].setVisibility(View.VISIBLE);
					bottom_image[1].setImageBitmap(up_bitmap);
					bottom_text[1].setText("收起");
				}
				break;
			}
		}
	}
	/**
	 * True once the latest fetch has finished, whatever its outcome; false while it runs.
	 */
	public boolean isLoading(){
		return loading;
	}
	/**
	 * Call only after an article has loaded; before that allData has no Id and calling toString on
	 * the missing value throws.
	 */
	public String returnArticleId(){
		return allData.get("Id").toString();
	}
	public String returnTitle(){
		return allData.get("Title").toString();
	}
	public String returnSummary(){
		return allData.get("Summary").toString();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// These bitmaps were decoded when the middle page was instantiated and are recycled here.
		down_bitmap.recycle();
		up_bitmap.recycle();
		no_head.recycle();
		allBitmap.clear();
		allData.clear();
	}
}
