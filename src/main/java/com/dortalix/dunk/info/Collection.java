/*
 * Lists the items collected by the user whose id is saved under "Id", and opens a detail screen
 * for a tapped row. onCreate binds views and helpers in Init, then, if a network is available,
 * getList fetches the list with an HTTP GET on a worker thread. Parsed rows are handed back
 * through a Handler created on the main thread and stored in the shared map, keyed by decimal
 * position strings. MyAdapter reads that map to draw each row and ItemClick reads it for the
 * tapped row. Every outcome of getList dismisses the progress dialog it opened.
 */
package com.dortalix.dunk.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.collection.CollectionHeadlines;
import com.dortalix.dunk.collection.CollectionOthers;
import com.dortalix.dunk.json.CollectionJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ProgressDialogShow;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;
import com.dortalix.dunk.operation.TimePatternCompile;
import com.dortalix.dunk.operation.ToastShow;

import java.util.HashMap;
import java.util.Map;

public class Collection extends Activity{
	/**
	 * Static reference to the last created screen, assigned in onCreate after Init has bound the
	 * views; onDestroy does not reset it.
	 */
	public static Collection instance=null;
	private ImageButton back=null;
	private ListView listView=null;
	private SaveData saveData=null;
	private LayoutInflater vInflater=null;
	private MyAdapter myAdapter=null;
	private Handler handler=null;
	private ToastShow toastShow=null;
	private ProgressDialogShow progressDialogShow=null;
	/**
	 * Rows keyed "0", "1", … in display order, each a field map read for Title, CreateTime,
	 * Author, Category and Id; only touched on the main thread.
	 */
	private Map<String, Map<String,Object>> map=null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_collection);
        
        // Init must run before getList, which uses the progress dialog, the handler and the
        // adapter that Init creates.
        Init();
        instance=this;
        if (new NetWorkConnect(this).returnNet()) {
        	// The query is appended to the server base returned by ReturnIp, with the stored user
        	// id as a query parameter.
        	getList("/User/GetCollectList?userId="+saveData.getData("Id"));
		}else {
			toastShow.setToastContent("请连接网络！", "short");
		}
        
        back.setOnClickListener(new Click());
        listView.setOnItemClickListener(new ItemClick());
    }
    public void Init() {
    	back=(ImageButton)super.findViewById(R.id.back);
    	listView=(ListView)super.findViewById(R.id.listView);
    	saveData=new SaveData(this);
    	handler=new Handler();
    	toastShow=new ToastShow(this);
    	progressDialogShow=new ProgressDialogShow(this);
    	map=new HashMap<String, Map<String,Object>>();
    	vInflater=getLayoutInflater();
    	myAdapter=new MyAdapter();
    	listView.setAdapter(myAdapter);
    }
    
    /**
     * Opens the progress dialog on the calling thread, then does the blocking request on a new
     * thread; every UI change afterwards is posted to handler so it runs on the main thread.
     */
    public void getList(final String path) {
    	progressDialogShow.setProgressDialogContent("正在获取列表。。。");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGetReturn httpGetReturn=new HttpGetReturn(new ReturnIp().getIp()+path);
				if(httpGetReturn.returnHttpConnected()){
					final Map<String, Object> map2=new CollectionJson(new String(httpGetReturn.returnB())).parseJson();
					// Only a trimmed status of "true" counts as success; any other value takes the
					// "list fetch failed" branch.
					if (map2.get("status").toString().trim().equals("true")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// every entry besides the status flag is a list item keyed by its index
								for (int i = 1; i < map2.size(); i++) {
									// New keys start at map.size(), so a second call appends
									// instead of overwriting: with 2 rows already stored and map2
									// of size 3, i=1 and i=2 store map2 "0" and "1" under "2" and
									// "3".
									map.put(String.valueOf(map.size()), (Map<String, Object>) map2.get(String.valueOf(i-1)));
								}
								map2.clear();
								progressDialogShow.setProgressDialogDismiss();
								// The ListView only asks getCount again after this notification,
								// so new rows stay invisible without it.
								myAdapter.notifyDataSetChanged();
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
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		map.clear();
	}
    private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				Collection.this.finish();
				// Called right after finish so the exit uses the slide animations instead of the
				// default transition.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

			default:
				break;
			}
		}
	}
    
    private class ItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The position matches the map key because keys are assigned in display order;
			// Category "1" opens the headline detail with just the Id, any other category opens
			// CollectionOthers and also passes the category.
			if (map.get(String.valueOf(position)).get("Category").toString().equals("1")) {
				Intent exc = new Intent(Collection.this,CollectionHeadlines.class);
				exc.putExtra("Id", map.get(String.valueOf(position)).get("Id").toString());
				startActivity(exc);
				overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}else{
				Intent exc = new Intent(Collection.this,CollectionOthers.class);
				exc.putExtra("Id", map.get(String.valueOf(position)).get("Id").toString());
				exc.putExtra("Category",map.get(String.valueOf(position)).get("Category").toString());
				startActivity(exc);
				overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}
		}
	} 
    
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
		// The hardware back key closes the screen with the same animation as the back button;
		// false is returned for every key, including back.
		if (key==KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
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
			// A fresh row is inflated on each call and convertView is ignored, so scrolled-off
			// rows are not reused.
			View view = vInflater.inflate(R.layout.info_listview_collection, null);
			TextView title=(TextView) view.findViewById(R.id.title);
			TextView text=(TextView) view.findViewById(R.id.text);
			title.setText(map.get(String.valueOf(position)).get("Title").toString());
			TimePatternCompile timePatternCompile=new TimePatternCompile(map.get(String.valueOf(position)).get("CreateTime").toString(), "short");
			// An Author text of "null" shows the date alone, e.g. "month date, year"; otherwise
			// four spaces and the author follow the date.
			if (map.get(String.valueOf(position)).get("Author").toString().equals("null")) {
				text.setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+", "+timePatternCompile.getYear());
			}else {
				text.setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+", "+timePatternCompile.getYear()+"    "+map.get(String.valueOf(position)).get("Author").toString());
			}
			return view;
		}
	}
}
