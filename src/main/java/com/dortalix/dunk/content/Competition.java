/*
 * Shows ten days of match lists in a swipeable pager, with page 3 as today, pages 0 to 2 as
 * earlier days and pages 4 to 9 as later days. Each page is filled lazily. Selecting a page with
 * no stored date asks the server for the day before or after its neighbour's date. getList runs
 * that request on a worker thread, stores the rows, logos and the day's date under the page index
 * as a string key, then posts back to the main thread to refresh that page's adapter. The ten
 * adapters read those shared maps by their fixed page key, and the arrow images mark the first and
 * last reachable pages. Init must run before the page listener is attached, because it creates the
 * pager and every map the listener reads.
 */
package com.dortalix.dunk.content;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalix.dunk.MyListView;
import com.dortalix.dunk.PagerAdapter;
import com.dortalix.dunk.R;
import com.dortalix.dunk.ViewPager;
import com.dortalix.dunk.json.CompetitionListJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.TimePatternCompile;
import com.dortalix.dunk.operation.ToastShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A fragment that holds the pager, the shared per-page maps and the network flow; its inner
 * classes reach these fields directly, so all state lives here.
 */
public class Competition extends Fragment{
	/**
	 * Created in Init from the fragment layout; getList's posted callbacks and onPageSelected move
	 * it with setCurrentItem when a neighbour day is missing.
	 */
	private ViewPager vPager = null;
	/**
	 * The ten inflated page views, in page order; MPA holds this same list, and instantiateItem
	 * also reads it through this field.
	 */
	private List<View> listViews = null;
	private LayoutInflater vInflater = null;
	private MPA mpa = null;
	
	/**
	 * Filled by instantiateItem as each page is first shown; getList calls listView[page]
	 * directly, so it relies on that slot being filled for the page it loads.
	 */
	private MyListView[] listView = new MyListView[10];
	
	/**
	 * One adapter per page, each reading only its own key in allDataMap and allBitmapMap, from "0"
	 * for myAdapter0 to "9" for myAdapter9.
	 */
	private MyAdapter0 myAdapter0 = null;
	private MyAdapter1 myAdapter1 = null;
	private MyAdapter2 myAdapter2 = null;
	private MyAdapter3 myAdapter3 = null;
	private MyAdapter4 myAdapter4 = null;
	private MyAdapter5 myAdapter5 = null;
	private MyAdapter6 myAdapter6 = null;
	private MyAdapter7 myAdapter7 = null;
	private MyAdapter8 myAdapter8 = null;
	private MyAdapter9 myAdapter9 = null;
	
	/**
	 * Arrow images. The active variants mark an end: page 0 or 9, or a page where the server
	 * reported no further day. Decoded once in Init and recycled in onDestroy.
	 */
	private Bitmap last_active = null;
	private Bitmap next_active = null;
	private Bitmap last = null;
	private Bitmap next = null;
	
	/**
	 * Page key to the logo bitmaps of that page, keyed by row index plus "home" or "away"; for
	 * example "2home" is the home logo of row 2.
	 */
	private Map<String,Map<String,Bitmap>> allBitmapMap = null;
	/**
	 * Page key to rows, each row key ("0", "1", ...) mapping to the field map parsed from the
	 * server's list.
	 */
	private Map<String,Map<String,Map<String,Object>>> allDataMap = null;
	/**
	 * Page key to the date string the server returned for that page's day. A neighbour's entry
	 * here is what onPageSelected and the refresh listener send to ask for the next or previous
	 * day.
	 */
	private Map<String,Object> dateMap = null;
	
	/**
	 * Starts at 3 to match setCurrentItem(3) in Init. getList reads this field once, when it
	 * starts, to decide which page a result is stored under and shown on.
	 */
	private int page = 3;
	/**
	 * The handler passed to the most recent pull-to-refresh callback; message 0 is sent to it once
	 * the request has been started.
	 */
	private Handler listHandler = null;
	
	private View view = null;
	private ImageView last_view = null;
	private ImageView next_view = null;
	/**
	 * Page indexes where the server reported no earlier day (lastInt) or no later day (nextInt);
	 * -1 means none found yet. onPageSelected lights the matching arrow whenever one of these
	 * pages is selected again.
	 */
	private int lastInt = -1;
	private int nextInt = -1;
	
	private TextView date = null;
	
	
	private ProgressDialogShow progressDialogShow = null;
	/**
	 * Created in Init on the main thread, so Runnables posted to it from getList's worker thread
	 * run where views may be touched.
	 */
	private Handler handler = null;
	private ToastShow toastShow = null;
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	Bundle savedInstanceState) { 
		// Init looks up its views in this layout, so the assignment must come first.
		view = inflater.inflate(R.layout.fragment_competition, container, false); 
		
		Init();
	    // Attached after Init, so the setCurrentItem(3) inside Init cannot reach Change; the page
	    // field's starting value of 3 covers that first page instead.
	    vPager.setOnPageChangeListener(new Change());	
		return view;  
	}
	
	/**
	 * Builds all state in an order the pager depends on. It sets up views and helpers, then the
	 * three shared maps, the ten adapters and the arrow bitmaps, then the ten page views. The
	 * pager adapter and starting page come last, because instantiateItem reads the adapters and
	 * maps as soon as the pager shows a page.
	 */
	public void Init(){
		
		vPager = (ViewPager)view.findViewById(R.id.vPager);
		last_view = (ImageView)view.findViewById(R.id.last);
		next_view = (ImageView)view.findViewById(R.id.next);
		date = (TextView)view.findViewById(R.id.date);
		
		toastShow = new ToastShow(getActivity());
		
		progressDialogShow = new ProgressDialogShow(getActivity());

		// A Handler built without a Looper binds to the calling thread's looper, here the main
		// thread.
		handler = new Handler();
		
		// getList's thread stores into these while the adapters read them on the main thread.
		allBitmapMap = new ConcurrentHashMap<String, Map<String,Bitmap>>();
		allDataMap = new ConcurrentHashMap<String, Map<String,Map<String,Object>>>();
		
		// Read by onPageSelected on the main thread and written by getList's worker thread.
		dateMap = new ConcurrentHashMap<String, Object>();
		
		myAdapter0 = new MyAdapter0();
		myAdapter1 = new MyAdapter1();
		myAdapter2 = new MyAdapter2();
		myAdapter3 = new MyAdapter3();
		myAdapter4 = new MyAdapter4();
		myAdapter5 = new MyAdapter5();
		myAdapter6 = new MyAdapter6();
		myAdapter7 = new MyAdapter7();
		myAdapter8 = new MyAdapter8();
		myAdapter9 = new MyAdapter9();
		
		last_active = BitmapFactory.decodeResource(getResources(), R.drawable.last_active);
		next_active = BitmapFactory.decodeResource(getResources(), R.drawable.next_active);
		last = BitmapFactory.decodeResource(getResources(), R.drawable.last);
		next = BitmapFactory.decodeResource(getResources(), R.drawable.next);
		
		// Ten copies of the same list layout. This count matches the size of listView and the
		// cases of every page switch, so all three must change together.
		listViews = new ArrayList<View>();
		vInflater = getActivity().getLayoutInflater();
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));
		listViews.add(vInflater.inflate(R.layout.fragment_competition_listview, null));

		mpa = new MPA(listViews);
		vPager.setAdapter(mpa);
		// Page 3 is today; instantiating it is what starts the first GetTodayList request.
		vPager.setCurrentItem(3);
	
	}
	

	/**
	 * Reacts only to page selection; the scroll callbacks are left empty.
	 */
	private class Change implements ViewPager.OnPageChangeListener{	
		@Override	
		public void onPageScrollStateChanged(int page) {	
		}	
			
		@Override	
		public void onPageScrolled(int page, float positionOffset,	
				int positionOffsetPixels) {	
		}	
		
		/**
		 * Updates the arrows and the date label for the newly selected page, and requests that
		 * page's day if no date is stored yet. The request uses the date of the neighbour nearer
		 * to today. For example, with page 3 loaded and page 4 selected for the first time,
		 * dateMap lacks "4" but holds "3", so GetNextDay is called with page 3's date and the
		 * result is stored under page 4.
		 */
		@Override	
		public void onPageSelected(int page) {
			// Set before any getList call below, since getList captures this field as the page to
			// load.
			Competition.this.page = page;
			// Both arrows are reset first, so an active state left from the previous page does not
			// carry over.
			last_view.setBackgroundDrawable(new BitmapDrawable(last));
			next_view.setBackgroundDrawable(new BitmapDrawable(next));
			if(Competition.this.page == 0){
				last_view.setBackgroundDrawable(new BitmapDrawable(last_active));
				next_view.setBackgroundDrawable(new BitmapDrawable(next));		
			}
			else if(Competition.this.page == 9){
				last_view.setBackgroundDrawable(new BitmapDrawable(last));
				next_view.setBackgroundDrawable(new BitmapDrawable(next_active));		
			}
			// Checked after the page 0 and page 9 cases, so an end found by the server also lights
			// the arrow on an inner page.
			if(Competition.this.page == lastInt){
				last_view.setBackgroundDrawable(new BitmapDrawable(last_active));	
			}
			if(Competition.this.page == nextInt){
				next_view.setBackgroundDrawable(new BitmapDrawable(next_active));		
			}
			
			// A stored date means the page was loaded before, so only the label changes and no
			// request is made.
			if(dateMap.containsKey(String.valueOf(Competition.this.page))){
				TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(Competition.this.page)).toString(),"short");
				date.setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+","+timePatternCompile.getWeek("short"));
			}else{
				if(Competition.this.page > 3){
					if(dateMap.containsKey(String.valueOf(Competition.this.page-1))){
						TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(Competition.this.page-1)).toString(),"short");
						getList("/Competion/GetNextDay?date="+timePatternCompile.getStr());
					}else{
						// A page is loaded only from its neighbour's date. When that neighbour has
						// none, the pager moves to the neighbour first, and its selection runs
						// this method again to load it.
						vPager.setCurrentItem(Competition.this.page-1);
					}
				}else if(Competition.this.page < 3){
					if(dateMap.containsKey(String.valueOf(Competition.this.page+1))){
						if(dateMap.containsKey(String.valueOf(Competition.this.page+1))){
							TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(Competition.this.page+1)).toString(),"short");
							getList("/Competion/GetPreDay?date="+timePatternCompile.getStr());
						}
					}else{
						// The same stepping as above, in the other direction.
						vPager.setCurrentItem(Competition.this.page+1);
					}
				}else{
					// Today, when its first request failed.
					getList("/Competion/GetTodayList");
				}
			}
		}	
	}
	
	/**
	 * Pager adapter over the fixed list of ten page views. Besides adding a page's view, it wires
	 * that page's list with its refresh listener, click listener and adapter each time the page is
	 * instantiated.
	 */
	public class MPA extends PagerAdapter{
		
		public List<View> mListViews;
		
		public MPA(List<View> listViews){
			// Keeps the reference to the list it is given, which is the same list Init filled.
			mListViews = listViews;
		}

		/**
		 * Removes only the view. The listView slot, the adapter and the page's stored data stay,
		 * so a page instantiated again shows its data without a new request.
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

		/**
		 * Returns the page view itself as the key object, which isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// Guards the ten-slot listView array.
			if(position < 10){
				listView[position] = (MyListView)listViews.get(position).findViewById(R.id.listView);
				// Pull-to-refresh reloads the currently selected page, read from the page field
				// rather than from position. Pages after today use page-1's date with GetNextDay,
				// pages before today use page+1's date with GetPreDay, and today calls
				// GetTodayList. The neighbour's date must be in dateMap for the first two.
				listView[position].setRefreshListener(new MyListView.RefreshListener(){

					@Override
					public void handle(Handler handler) {
						listHandler = handler;
						if(page > 3){
							TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(page-1)).toString(),"short");
							getList("/Competion/GetNextDay?date="+timePatternCompile.getStr());
						}else if(page < 3){
							TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(page+1)).toString(),"short");
							getList("/Competion/GetPreDay?date="+timePatternCompile.getStr());
						}else if(page == 3){
							getList("/Competion/GetTodayList");
						}
						// getList returns once its thread has started, so this message is sent
						// before the new data arrives.
						listHandler.sendEmptyMessage(0);
					}
				});
				// Opens the match screen for the tapped row of the selected page. The list
				// position is one ahead of the row keys, so p = 1 reads row "0". Every extra
				// copies one field of that row, and each field must be present.
				listView[position].setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> ad, View view, int p,
							long id) {
						Intent com1 = new Intent(getActivity(),com.dortalix.dunk.competition.Competition.class);
						com1.putExtra("competionId", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("Id").toString());
						com1.putExtra("StartTime", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("StartTime").toString());
						com1.putExtra("homeName", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("homeName").toString());
						com1.putExtra("HomeScore", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("HomeScore").toString());
						com1.putExtra("AwayScore", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("AwayScore").toString());
						com1.putExtra("homeLogo", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("homeLogo").toString());
						com1.putExtra("awayName", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("awayName").toString());
						com1.putExtra("awayLogo", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("awayLogo").toString());
						com1.putExtra("Title", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("Title").toString());
						com1.putExtra("OptionYes", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("OptionYes").toString());
						com1.putExtra("OptionNo", allDataMap.get(String.valueOf(page)).get(String.valueOf(p-1)).get("OptionNo").toString());
						startActivity(com1);	
						// Replaces the default activity transition with the two slide animations.
						getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
					
				});
				// Each page gets the adapter bound to its own page key.
				switch(position){
				case 0:
					listView[position].setAdapter(myAdapter0);break;
				case 1:
					listView[position].setAdapter(myAdapter1);break;
				case 2:
					listView[position].setAdapter(myAdapter2);break;
				case 3:
					listView[position].setAdapter(myAdapter3);break;
				case 4:
					listView[position].setAdapter(myAdapter4);break;
				case 5:
					listView[position].setAdapter(myAdapter5);break;
				case 6:
					listView[position].setAdapter(myAdapter6);break;
				case 7:
					listView[position].setAdapter(myAdapter7);break;
				case 8:
					listView[position].setAdapter(myAdapter8);break;
				case 9:
					listView[position].setAdapter(myAdapter9);break;				
				}
				
				// Only today's page starts a request here; the other pages are loaded from
				// onPageSelected. If today was already loaded before this view was destroyed, its
				// adapter is only refreshed.
				if(position == 3){
					if(dateMap.containsKey(String.valueOf(position))){
						myAdapter3.notifyDataSetChanged();
					}else{
						getList("/Competion/GetTodayList");
					}
				}
			}		
			return mListViews.get(position);
		}	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Parcelable saveState() {
			// Nothing is saved or restored; the pages' data lives in the fragment's fields.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
	
	/**
	 * Requests one day's match list for the page selected at call time, on a new thread. On
	 * success it stores the day's date, the rows and both logos of every row under that page's
	 * key. It then dismisses the progress dialog on the main thread, shows the list again and
	 * refreshes that page's adapter. On a false status or a failed connection it moves the pager
	 * back toward today. Without a network connection it only shows a toast.
	 */
	public void getList(final String path){	
		// The page this request is for, even if the user moves on before it is answered.
		final int page = this.page;
		if(new NetWorkConnect(getActivity()).returnNet() == true){	
			progressDialogShow.setProgressDialogContent("请求列表中。。。");
			// Hidden while loading; the success and connection-failure callbacks posted below show
			// it again.
			listView[page].setVisibility(View.GONE);			
			
			//清除数据
			if(allDataMap.containsKey(String.valueOf(page))){
				allDataMap.get(String.valueOf(page)).clear();
			}
			if(allBitmapMap.containsKey(String.valueOf(page))){
				allBitmapMap.get(String.valueOf(page)).clear();
			}			
			
			new Thread(new Runnable(){

				@Override
				public void run() {				
					// The path is appended to the base address from ReturnIp, and every path
					// passed in here starts with a slash.
					HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp()+path);	
					
					//检测是否连接
					if(httpGetReturn.returnHttpConnected() == true){			
						// new String(byte[]) decodes the response with the platform's default
						// charset.
						CompetitionListJson competitionListJson = new CompetitionListJson(new String(httpGetReturn.returnB()));
						final Map<String,Object> map = competitionListJson.parseJson();
						
						//判断status是否为真
						if(map.get("status").toString().equals("true")){
							Map<String,Map<String,Object>> oneDataMap = new HashMap<String, Map<String,Object>>();
							
							// Stored before checking for rows, so a day with no matches still gets
							// a date for its label and for its neighbours' requests.
							dateMap.put(String.valueOf(page), map.get("date").toString());
							
							// The parsed map holds "status" and "date" plus one entry per row
							// keyed from "0", so its size minus two is the row count. For example,
							// a size of 5 copies rows "0", "1" and "2".
							for(int i = 2; i < map.size(); i++){
								oneDataMap.put(String.valueOf(i-2), (Map<String,Object>)map.get(String.valueOf(i-2)));
							}		
							// With no rows, the page's old entry, if any, stays as the map emptied
							// above.
							if(map.size() > 2){
								allDataMap.put(String.valueOf(page), oneDataMap);
							}
							
							//检测当前页码是否有数据信息
							if(allDataMap.containsKey(String.valueOf(page))){
								// Filled locally and published whole with one put, so the adapters
								// see either the emptied map or the complete new one.
								Map<String,Bitmap>bitmapMap = new HashMap<String, Bitmap>();
																
								//请求对应的logo头像					
								for(int i = 0; i < allDataMap.get(String.valueOf(page)).size(); i++){									
									HttpGetReturn httpGetHomeBitmap = new HttpGetReturn(new ReturnIp().getIp()+allDataMap.get(String.valueOf(page)).get(String.valueOf(i)).get("homeLogo").toString());
									HttpGetReturn httpGetAwayBitmap = new HttpGetReturn(new ReturnIp().getIp()+allDataMap.get(String.valueOf(page)).get(String.valueOf(i)).get("awayLogo").toString());
									
									if(httpGetHomeBitmap.returnHttpConnected() == true){
										bitmapMap.put(String.valueOf(i)+"home", BitmapFactory.decodeByteArray(httpGetHomeBitmap.returnB(), 0, httpGetHomeBitmap.returnB().length));
									}
									if(httpGetAwayBitmap.returnHttpConnected() == true){
										bitmapMap.put(String.valueOf(i)+"away", BitmapFactory.decodeByteArray(httpGetAwayBitmap.returnB(), 0, httpGetAwayBitmap.returnB().length));
									}
								}
								allBitmapMap.put(String.valueOf(page), bitmapMap);
																
								// Views and adapters are touched only inside Runnables posted to
								// the main thread.
								handler.post(new Runnable(){
									@Override
									public void run() {
										progressDialogShow.setProgressDialogDismiss();
										// The label shows the selected page's date, so it changes
										// only if the user is still on the page this request
										// loaded; the page's list is refreshed either way.
										if(page == Competition.this.page){
											TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(page)).toString(),"short");
											date.setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+","+timePatternCompile.getWeek("short"));
										}
										listView[page].setVisibility(View.VISIBLE);
										// Maps the loaded page to its adapter, as instantiateItem
										// does.
										switch(page){
										case 0:
											myAdapter0.notifyDataSetChanged();break;
										case 1:
											myAdapter1.notifyDataSetChanged();break;
										case 2:
											myAdapter2.notifyDataSetChanged();break;
										case 3:
											myAdapter3.notifyDataSetChanged();break;
										case 4:
											myAdapter4.notifyDataSetChanged();break;
										case 5:
											myAdapter5.notifyDataSetChanged();break;
										case 6:
											myAdapter6.notifyDataSetChanged();break;
										case 7:
											myAdapter7.notifyDataSetChanged();break;
										case 8:
											myAdapter8.notifyDataSetChanged();break;
										case 9:
											myAdapter9.notifyDataSetChanged();break;
										}
									}			
								});
							}else{
								//当前页码没有数据信息
								handler.post(new Runnable(){
									@Override
									public void run() {
										progressDialogShow.setProgressDialogDismiss();	
										if(page == Competition.this.page){
											TimePatternCompile timePatternCompile = new TimePatternCompile(dateMap.get(String.valueOf(page)).toString(),"short");
											date.setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+","+timePatternCompile.getWeek("short"));
										}											
										listView[page].setVisibility(View.VISIBLE);
									}		
								});
							}
						}
						//服务器status为假
						else{
							// The server has no such day, so step back to the last page that has
							// one. A request whose path holds GetNextDay steps to page-1, one
							// whose path holds GetPreDay to page+1; today stays.
							handler.post(new Runnable(){
								@Override
								public void run() {
									progressDialogShow.setProgressDialogDismiss();
									if(path.indexOf("GetNextDay") != -1){
										// Remembers the last page with data, so onPageSelected
										// lights the next arrow when that page is selected.
										nextInt = page-1;
										vPager.setCurrentItem(page-1);
										toastShow.setToastContent("已经是最后一页了！", "short");
									}else if(path.indexOf("GetPreDay") != -1){
										// The same for the earliest page with data, lighting the
										// previous arrow.
										lastInt = page+1;
										vPager.setCurrentItem(page+1);
										toastShow.setToastContent("已经是最前一页了！", "short");
									}									
								}			
							});
						}
					}
					//服务器连接失败
					else{
						// Unreachable server: step away from this page by the same path test as
						// above. The page's data stays cleared; its list shows again, so that
						// pulling it down can try once more.
						handler.post(new Runnable(){
							@Override
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								toastShow.setToastContent("服务器连接失败！", "short");
								listView[page].setVisibility(View.VISIBLE);
								if(path.indexOf("GetNextDay") != -1){
									vPager.setCurrentItem(page-1);  
								}else if(path.indexOf("GetPreDay") != -1){
									vPager.setCurrentItem(page+1);  	
								}
							}			
						});
					}
				}

			}).start();
		}else{
			// No connection, so neither the maps nor the list's visibility change.
			toastShow.setToastContent("请连接网络！", "short");
		}
	}
	
	/**
	 * Recycles the four arrow bitmaps decoded in Init and empties the row and logo maps; dateMap
	 * is left as it is.
	 */
	@Override
	public void onDestroy() { 
		super.onDestroy(); 
		
		last_active.recycle();
		next_active.recycle();
		last.recycle();
		next.recycle();
		
		allDataMap.clear();
		allBitmapMap.clear();
	}
	
	/**
	 * Row adapter for page 0. Its count comes from allDataMap under "0", and each row view shows
	 * both team names and logos plus either the start hour or the final score. MyAdapter1 to
	 * MyAdapter9 repeat this code with their own page key.
	 */
	public class MyAdapter0 extends BaseAdapter{

		@Override
		public int getCount() {
			// Zero rows until getList has stored an entry for this page.
			return allDataMap.containsKey(String.valueOf(0)) ? allDataMap.get(String.valueOf(0)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; the row data is read in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every call, and the row's data is read by position.
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			// Reads this page's logo map without a null check, so it expects getList to have
			// stored one whenever the count is above zero; a missing logo key just leaves the
			// image unset.
			if(allBitmapMap.get(String.valueOf(0)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(0)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(0)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(0)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("awayName").toString());
			
			// Scores are compared as strings. "0" and "0" is shown as a match not yet played: the
			// score text is hidden and the start hour comes from StartTime. Any other pair is
			// shown as a final score; for example, HomeScore "98" and AwayScore "95" gives
			// "98-95".
			if(allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("AwayScore").toString().equals("0") ){				
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				// Played matches hide the score image instead of the score text.
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(0)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter as MyAdapter0, reading key "1", which is page 1, an earlier day.
	 */
	public class MyAdapter1 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(1)) ? allDataMap.get(String.valueOf(1)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(1)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(1)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(1)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(1)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("awayName").toString());
			
			// The same zero-zero test as in MyAdapter0 decides between start hour and final score.
			if(allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(1)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "2", the day just before today.
	 */
	public class MyAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(2)) ? allDataMap.get(String.valueOf(2)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(2)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(2)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(2)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(2)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(2)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "3", today's page; it is the first one filled, through the
	 * GetTodayList call in instantiateItem.
	 */
	public class MyAdapter3 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(3)) ? allDataMap.get(String.valueOf(3)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(3)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(3)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(3)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(3)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				// The start hour is taken from the row's StartTime through TimePatternCompile.
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(3)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "4", the first day after today, which is loaded with
	 * GetNextDay and page 3's date.
	 */
	public class MyAdapter4 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(4)) ? allDataMap.get(String.valueOf(4)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(4)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(4)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(4)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(4)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("AwayScore").toString().equals("0") ){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(4)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "5".
	 */
	public class MyAdapter5 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(5)) ? allDataMap.get(String.valueOf(5)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(5)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(5)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(5)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(5)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(5)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "6".
	 */
	public class MyAdapter6 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(6)) ? allDataMap.get(String.valueOf(6)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(6)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(6)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(6)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(6)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(6)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "7".
	 */
	public class MyAdapter7 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(7)) ? allDataMap.get(String.valueOf(7)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(7)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(7)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(7)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(7)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(7)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "8".
	 */
	public class MyAdapter8 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(8)) ? allDataMap.get(String.valueOf(8)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			if(allBitmapMap.get(String.valueOf(8)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(8)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(8)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(8)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(8)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
	/**
	 * The same row adapter, reading key "9", the last page; selecting it lights the next arrow in
	 * onPageSelected.
	 */
	public class MyAdapter9 extends BaseAdapter{

		@Override
		public int getCount() {
			return allDataMap.containsKey(String.valueOf(9)) ? allDataMap.get(String.valueOf(9)).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = vInflater.inflate(R.layout.competition_listview, null);
			
			ImageView home_image = (ImageView)view.findViewById(R.id.home_image);
			TextView home_text = (TextView)view.findViewById(R.id.home_text);
			TextView score_text = (TextView)view.findViewById(R.id.score_text);
			ImageView score_image = (ImageView)view.findViewById(R.id.score_image);
			TextView time_text = (TextView)view.findViewById(R.id.time_text);
			ImageView away_image = (ImageView)view.findViewById(R.id.away_image);
			TextView away_text = (TextView)view.findViewById(R.id.away_text);
			
			// As in MyAdapter0, the page's logo map is read directly and a missing row key leaves
			// the image unset.
			if(allBitmapMap.get(String.valueOf(9)).containsKey(String.valueOf(position)+"home")){
				home_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(9)).get(String.valueOf(position)+"home")));
			}
			if(allBitmapMap.get(String.valueOf(9)).containsKey(String.valueOf(position)+"away")){
				away_image.setBackgroundDrawable(new BitmapDrawable(allBitmapMap.get(String.valueOf(9)).get(String.valueOf(position)+"away")));
			}
			
			home_text.setText(allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("homeName").toString());
			away_text.setText(allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("awayName").toString());
			
			if(allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("HomeScore").toString().equals("0") && allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("AwayScore").toString().equals("0")){
				score_text.setVisibility(View.INVISIBLE);
				
				TimePatternCompile timePatternCompile = new TimePatternCompile(allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("StartTime").toString(),"short");
				time_text.setText(timePatternCompile.getHour()+"开始");
			}else{
				score_image.setVisibility(View.INVISIBLE);
				score_text.setText(allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("HomeScore").toString()+"-"+allDataMap.get(String.valueOf(9)).get(String.valueOf(position)).get("AwayScore").toString());
				time_text.setText("已结束");
			}
			
			return view;
		}
		
	}
	
}
