/*
 * Shows a paged list of items with thumbnails and the value saved under "Integral", and opens a
 * detail or history screen on tap. getList fetches one page on a worker thread and posts it to the
 * main thread. There the page's items are appended to map under consecutive position keys, and
 * ChildUpdate is started to download thumbnails for the new positions into bitmapMap. Later pages
 * are requested only after a touch-scroll has attached the footer row and the list comes to rest
 * with that footer as its last visible row.
 */
package com.dortalix.dunk.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.ShopJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.ToastShow;
import com.dortalix.dunk.shop.ExchangeShop;
import com.dortalix.dunk.shop.MyExchange;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Shop extends Activity {
	
	private ImageButton back = null;
	private Button myExChange = null;
	private TextView myCode = null;
	private ListView listView = null;
	
	private SaveData saveData = null;
	private LayoutInflater vInflater = null;
	private MyAdapter myAdapter = null;
	private Handler handler = null;
	private View myFoot = null;
	
	private ToastShow toastShow = null;
	private ProgressDialogShow progressDialogShow = null;
	
	/**
	 * Thumbnail cache keyed by the same position strings as map; a position has no entry until its
	 * download has been attempted.
	 */
	private Map<String, Bitmap> bitmapMap = null;
	/**
	 * Every loaded item, keyed by its list position as a decimal string ("0", "1", ...). New items
	 * always go in at key map.size(), so the keys stay contiguous and getCount can simply return
	 * map.size().
	 */
	private Map<String, Map<String, Object>> map = null;
	
	/**
	 * Cleared when any thumbnail download fails, and set again by the next page request. While it
	 * is false, ChildUpdate no longer dismisses the dialog or refreshes the list.
	 */
	private boolean ok = true;
	/**
	 * Number of items whose thumbnail pass has completed. It is the start index handed to the next
	 * ChildUpdate, and a page that adds nothing leaves map.size() equal to it, which is how the
	 * last page is detected.
	 */
	private int length = 0;
	/**
	 * Adapter position of the last visible row, kept up to date by onScroll; it can equal
	 * map.size() only while the footer row is attached and visible.
	 */
	private int lastItem = 0;
	private ChildUpdate child = null;
	
	/**
	 * True while myFoot is attached to the list.
	 */
	private boolean isTJ = false;
	/**
	 * True from a page request until its thumbnail pass completes with ok still set; while it is
	 * true, a touch-scroll does not attach the footer.
	 */
	private boolean isLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_shop);
		
		Init();
		NetWorkConnect netWorkConnect = new NetWorkConnect(Shop.this);
		if (netWorkConnect.returnNet()) {
			getList("/Award/GetList");
		}else {
			toastShow.setToastContent("请连接网络！", "short");
		}
		
		back.setOnClickListener(new Click());
		myExChange.setOnClickListener(new Click());
		listView.setOnScrollListener(new Scroll());
		listView.setOnItemClickListener(new ItemClick());
	}
	
	public void Init(){
		back = (ImageButton) super.findViewById(R.id.back);
		myExChange = (Button) super.findViewById(R.id.myExChange);
		myCode = (TextView) super.findViewById(R.id.myCode);
		listView = (ListView) super.findViewById(R.id.listView);
		
		saveData = new SaveData(Shop.this);
		handler = new Handler();
		toastShow = new ToastShow(Shop.this);
		progressDialogShow = new ProgressDialogShow(Shop.this);
		
		// ChildUpdate stores into it off the main thread while getView reads it.
		bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		map = new HashMap<String, Map<String,Object>>();
		
		vInflater = Shop.this.getLayoutInflater();
		myAdapter = new MyAdapter();
		// Attaching the footer before setAdapter and removing it right after lets Scroll add it
		// again later, since on older Android versions addFooterView throws once an adapter is set
		// unless a footer was present at that moment.
		myFoot = vInflater.inflate(R.layout.shop_listview_progress, null);
		listView.addFooterView(myFoot);
		listView.setAdapter(myAdapter);
		listView.removeFooterView(myFoot);
	}
	
	/**
	 * Fetches one page on a worker thread, then on the main thread appends its items to map and
	 * starts loading their thumbnails. All UI work goes through handler.
	 */
	public void getList(final String path){
		progressDialogShow.setProgressDialogContent("正在获取列表。。。");
		// Both flags are reset before the request, so a thumbnail failure on an earlier page
		// cannot suppress this page's completion, and the footer stays off until this page is
		// done.
		isLoading = true;
		ok = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp() + path);
				if (httpGetReturn.returnHttpConnected()) {
					ShopJson shopJson = new ShopJson(new String(httpGetReturn.returnB()));
					final Map<String, Object> map = shopJson.parseJson();
					// The value is compared as text, so either a boolean true or the string "true"
					// passes.
					if (map.get("status").toString().trim().equals("true")) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The parsed map holds a "status" entry plus items under "0" to
								// "n-1", so i runs from 1 to n and copies item i-1. For example,
								// with 5 items already loaded and a 3-item page (size 4), items
								// "0", "1" and "2" land at keys "5", "6" and "7".
								for (int i = 1; i < map.size(); i++) {
									Shop.this.map.put(String.valueOf(Shop.this.map.size()), (Map<String, Object>) map.get(String.valueOf(i-1)));
								}
								myAdapter.notifyDataSetChanged();
								map.clear();
								// length still holds the item count from before this page, so the
								// thumbnail pass starts at the first new position.
								child = new ChildUpdate();
								child.execute(length);
							}
						});
					}else {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressDialogShow.setProgressDialogDismiss();
								toastShow.setToastContent("列表获取失败！", "short");
							}
						});
					}
				}else {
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
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// images that failed to load are missing or null
		for (Bitmap bitmap : bitmapMap.values()) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		bitmapMap.clear();
		map.clear();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Re-read on every resume, so the figure reflects what is saved after returning from
		// another screen.
		myCode.setText("我的积分 : " + saveData.getData("Integral"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes with the same reverse transition as the on-screen back button; returning
		// false for every key leaves all keys to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			Shop.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
	}
	
	private class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				Shop.this.finish();
				Shop.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.myExChange:
				Intent mye = new Intent(Shop.this, MyExchange.class);
				startActivity(mye);
				Shop.this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
			default:
				break;
			}
		}
		
	}
	
	private class Scroll implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// reaching the footer loads the next page after the last item's id
			if (lastItem==map.size() && scrollState==SCROLL_STATE_IDLE){
				listView.setSelection(lastItem);
				// The id sent is that of the item at position lastItem-1, the last real row above
				// the footer.
				getList("/Award/GetList?lastId=" + map.get(String.valueOf(lastItem-1)).get("Id"));
			}
			// Attached at most once per load: isTJ blocks repeats, and isLoading keeps the footer
			// off until the current page's thumbnails are in.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !isTJ && !isLoading) {
				listView.addFooterView(myFoot);
				myAdapter.notifyDataSetChanged();
				isTJ = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For example, with 10 items plus the footer and rows 4 to 10 visible, lastItem is 4 +
			// 7 - 1 = 10, which equals map.size().
			lastItem = firstVisibleItem+visibleItemCount-1;
		}
		
	}
	
	private class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes map directly, and every field is passed as text; for example, the
			// Integral number reaches the next screen as a string.
			Intent exc = new Intent(Shop.this, ExchangeShop.class);
			exc.putExtra("awardId", map.get(String.valueOf(position)).get("Id").toString());
			exc.putExtra("name", map.get(String.valueOf(position)).get("Name").toString());
			exc.putExtra("bigPic", map.get(String.valueOf(position)).get("BigPic").toString());
			exc.putExtra("smallPic", map.get(String.valueOf(position)).get("SmallPic").toString());
			exc.putExtra("content", map.get(String.valueOf(position)).get("Content").toString());
			exc.putExtra("integral", map.get(String.valueOf(position)).get("Integral").toString());
			exc.putExtra("nums", map.get(String.valueOf(position)).get("Nums").toString());
			startActivity(exc);
			Shop.this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		}
	}
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return map.size();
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
			View view = vInflater.inflate(R.layout.shop_listview_shop, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView code = (TextView) view.findViewById(R.id.code);
			
			// A position whose thumbnail is not yet stored gets null from bitmapMap. The rows are
			// redrawn when ChildUpdate finishes and calls notifyDataSetChanged.
			image.setBackgroundDrawable(new BitmapDrawable(bitmapMap.get(String.valueOf(position))));
			name.setText(map.get(String.valueOf(position)).get("Name").toString());
			code.setText(map.get(String.valueOf(position)).get("Integral").toString());
			
			return view;
		}
		
	}
	
	/**
	 * Downloads thumbnails one request at a time for positions from params[0] to the end of map,
	 * then completes the page on the main thread.
	 */
	public class ChildUpdate extends AsyncTask<Integer, Integer, String>{

		@Override
		protected void onPostExecute(String result) {
			if (ok) {
				progressDialogShow.setProgressDialogDismiss();
				// No new items since the previous pass means the server returned an empty page, so
				// the footer is dropped until a later touch-scroll reattaches it.
				if (length == map.size()) {
					toastShow.setToastContent("已经是最后一页了！", "short");
					if (isTJ) {
						listView.removeFooterView(myFoot);
						isTJ = false;
					}
				}
				// The new size becomes the start index for the next page's pass.
				length = map.size();
				myAdapter.notifyDataSetChanged();
				isLoading = false;
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			for (int i = params[0]; i < map.size(); i++) {
				// Each thumbnail URL is the server address from ReturnIp plus the item's SmallPic
				// path.
				HttpGetReturn httpGetBitmap = new HttpGetReturn(new ReturnIp().getIp() + map.get(String.valueOf(i)).get("SmallPic").toString());
				if (httpGetBitmap.returnHttpConnected()) {
					bitmapMap.put(String.valueOf(i), BitmapFactory.decodeByteArray(httpGetBitmap.returnB(), 0, httpGetBitmap.returnB().length));
				}else {
					// Failures are reported per image, so several failed downloads post several
					// toasts. Once ok is false, onPostExecute skips its work, leaving length
					// unchanged and isLoading true until the next getList.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialogShow.setProgressDialogDismiss();
							toastShow.setToastContent("列表获取失败！", "short");
							ok = false;
						}
					});
				}
			}
			return "ok";
		}
		
	}
	
}
