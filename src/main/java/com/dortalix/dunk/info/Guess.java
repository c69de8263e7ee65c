/*
 * Shows the user's match guesses with a win/lose/pending summary and a colored score marker per
 * guess. onCreate runs Init, attaches the adapter, then getList posts the saved user id to the
 * server on a worker thread if a network is available. On success the main-thread Handler copies
 * the parsed rows into allMap, keyed "0", "1", …, writes the summary counts and refreshes the
 * adapter. MyAdapter builds each row from allMap, comparing the stored Result with IGuess to pick
 * the marker.
 */
package com.dortalix.dunk.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.json.GuessJson;
import com.dortalix.dunk.operation.HttpPostReturn;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Guess extends Activity{
	private ImageButton back=null;
	private TextView black_text=null;
	private ListView listView=null;
	private LayoutInflater vInflater=null;
	private MyAdapter myAdapter=null;
	/**
	 * Marker bitmaps decoded once in Init and wrapped in a new drawable for each row: red for a
	 * correct guess, blue for a wrong one, black for an undecided match.
	 */
	private Bitmap red,blue,black=null;
	private Map<String, Map<String,Object>> allMap=null;
	private ToastShow toastShow=null;
	private ProgressDialogShow progressDialogShow=null;
	private SaveData saveData= null;
	private Handler handler=null;
	/**
	 * Request body reused across calls; getList clears it before adding userId.
	 */
	private List<NameValuePair> params=null;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_guess);
        
        Init();
        // Must follow Init, which creates myAdapter.
        listView.setAdapter(myAdapter);
        getList();
        
        back.setOnClickListener(new Click());
    }
    
    public void Init() {
    	back=(ImageButton)super.findViewById(R.id.back);
    	black_text=(TextView)super.findViewById(R.id.black_text);
    	listView=(ListView)super.findViewById(R.id.listView);
    	vInflater=getLayoutInflater();
    	myAdapter=new MyAdapter();
    	allMap=new HashMap<String, Map<String,Object>>();
    	red=BitmapFactory.decodeResource(getResources(), R.drawable.competition_money_red);
    	blue=BitmapFactory.decodeResource(getResources(), R.drawable.competition_money_blue);
    	black=BitmapFactory.decodeResource(getResources(), R.drawable.competition_money_black);
    	toastShow=new ToastShow(this);
    	progressDialogShow=new ProgressDialogShow(this);
    	saveData=new SaveData(this);
    	handler=new Handler();
    	params=new ArrayList<NameValuePair>();
    }
    
    public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return allMap.size();
		}
		@SuppressWarnings("deprecation")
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
			View view = vInflater.inflate(R.layout.info_listview_guess,null);
			TextView title=(TextView) view.findViewById(R.id.title);
			TextView text=(TextView) view.findViewById(R.id.text);
			TextView myGuess_text=(TextView) view.findViewById(R.id.myGuess_text);
			TextView heGuess_text=(TextView) view.findViewById(R.id.heGuess_text);
			TextView code_text=(TextView) view.findViewById(R.id.code_text);
			ImageView money_image=(ImageView) view.findViewById(R.id.money_image);
			
			// The text view gets the Title, while the title view gets a bracketed header with the
			// game date and both team names.
			text.setText(allMap.get(String.valueOf(position)).get("Title").toString());
			TimePatternCompile timePatternCompile=new TimePatternCompile(allMap.get(String.valueOf(position)).get("GameTime").toString(),"short");
			title.setText("【"+timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+" , "+timePatternCompile.getYear()+"    "+allMap.get(String.valueOf(position)).get("HomeName").toString()+" vs "+allMap.get(String.valueOf(position)).get("AwayName").toString()+"】");
			// IGuess "true" means the user picked OptionYes; any other value is shown as OptionNo.
			if (allMap.get(String.valueOf(position)).get("IGuess").toString().equals("true")) {
				myGuess_text.setText("我猜: "+allMap.get(String.valueOf(position)).get("OptionYes").toString());
			}else {
				myGuess_text.setText("我猜: "+allMap.get(String.valueOf(position)).get("OptionNo").toString());
			}
			
			// Result and IGuess are compared as strings, so "true"/"true" and "false"/"false" both
			// earn +5 in red; the else-if is the exact complement and gives -5 in blue.
			if(allMap.get(String.valueOf(position)).get("Result").toString().equals(allMap.get(String.valueOf(position)).get("IGuess").toString())){
				money_image.setBackgroundDrawable(new BitmapDrawable(red));
				code_text.setTextColor(Color.rgb(225,4,67));
				code_text.setText("+5");
			}else if (!allMap.get(String.valueOf(position)).get("Result").toString().equals(allMap.get(String.valueOf(position)).get("IGuess").toString())){
				money_image.setBackgroundDrawable(new BitmapDrawable(blue));
				code_text.setTextColor(Color.rgb(0,98,173));
				code_text.setText("-5");
			}
			
			// This check runs after the +5/-5 choice and overwrites it: Result "null" with IGuess
			// "true" is first marked blue -5, then reset to black "？" as still pending.
			if (allMap.get(String.valueOf(position)).get("Result").toString().equals("null")) {
				heGuess_text.setText("开奖: "+"待开奖");
				money_image.setBackgroundDrawable(new BitmapDrawable(black));
				code_text.setTextColor(Color.rgb(77,77,77));
				code_text.setText("？");
			}else if (allMap.get(String.valueOf(position)).get("Result").toString().equals("true")) {
				heGuess_text.setText("开奖: "+allMap.get(String.valueOf(position)).get("OptionYes").toString());
			}else if (allMap.get(String.valueOf(position)).get("Result").toString().equals("false")) {
				heGuess_text.setText("开奖: "+allMap.get(String.valueOf(position)).get("OptionNo").toString());
			}
			return view;
		}
	}
    
    /**
     * Without a network only a toast is shown; otherwise the progress dialog opens and a POST is
     * sent from a new thread, with each outcome dismissing the dialog through handler.
     */
    public void getList() {
    	if(new NetWorkConnect(this).returnNet()){
    		params.clear();
    		params.add(new BasicNameValuePair("userId", saveData.getData("Id")));
    		progressDialogShow.setProgressDialogContent("请求列表中。。。");
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpPostReturn httpPostReturn=new HttpPostReturn(new ReturnIp().getIp()+"/user/GetCompetionList",params);
					if (httpPostReturn.returnHttpConnected()){
						final Map<String, Object> map=new GuessJson(new String(httpPostReturn.returnB())).parseJson();
						if (map.get("status").toString().equals("true")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// four entries hold the status and the win/lose/pending counts, the rest are list items
									for (int i = 4; i < map.size(); i++) {
										// Keys are rewritten from "0" on each call: a parsed map
										// of size 7 copies entries "0", "1", "2" into the same
										// keys; rows left from a longer earlier result are not
										// removed.
										allMap.put(String.valueOf(i-4), (Map<String, Object>) map.get(String.valueOf(i-4)));
									}
									progressDialogShow.setProgressDialogDismiss();
									// Summary reads the "win", "lose" and "dontkonw" keys from the
									// same parsed map, e.g. "3 胜 1 负 2 待".
									black_text.setText(map.get("win").toString()+" 胜 "+map.get("lose").toString()+" 负 "+map.get("dontkonw")+" 待");
									myAdapter.notifyDataSetChanged();
								}
							});
						}else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialogShow.setProgressDialogDismiss();
									toastShow.setToastContent("获取列表失败！", "short");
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
    	}else {
			toastShow.setToastContent("请连接网络！", "short");
		}
	}
    
    @Override
	public void onDestroy() {
		// Nothing is released here; allMap and the bitmaps are left to the activity's lifetime.
		super.onDestroy();
	}
    private class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				Guess.this.finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;

			default:
				break;
			}
		}
	}
    
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
		// Same back-key handling as the back button; every key returns false.
		if (key==KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return false;
	}
}
