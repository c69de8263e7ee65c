/*
 * Shows one article at a time on the middle page of a three-page pager, and loads the next or
 * previous article when the user swipes to a side page. Requests run on a worker thread. Results
 * are posted through a Handler to the UI thread, which fills allData and the middle page's header
 * and WebView, then snaps back to the middle. The page, allData and loading fields are shared
 * between the swipe listener, the request code and the response handlers. The middle page's
 * instantiateItem must bind the views before any response arrives, and it issues the first request
 * itself.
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

public class Opinion extends Fragment{
    private ViewPager vPager = null;
    private List<View> listViews = null;
    private LayoutInflater vInflater = null;
    private MPA mpa = null;
    /**
     * One slot per pager position. All three scrollViews are bound, but only index 1 of the
     * header, title, date and web arrays is ever assigned, so only the middle page gets content.
     */
    private ScrollView[] scrollView = new ScrollView[3];
    private TextView[] head_text = new TextView[3];
    private TextView[] head_title = new TextView[3];
    private TextView[] head_date = new TextView[3];
    private WebView[] web = new WebView[3];
    /**
     * Fields of the current article, copied from the last successful response. It is empty until
     * the first success and again after onDestroy.
     */
    private Map<String,Object> allData = null;
    /**
     * Last position selected in the pager: 0 or 2 after a swipe, and set back to 1 only when a
     * request succeeds. The failure paths read it to choose which end-of-list toast to show.
     */
    private int page = 1;
    private String userId = null;
    private View view = null;
    private ProgressDialogShow progressDialogShow = null;
    private ToastShow toastShow = null;
    private Handler handler = null;
    /**
     * Set to false when a request starts and to true once its response or failure has been handled
     * on the UI thread. It is not changed when there is no network.
     */
    private boolean loading = false;
    private SaveData saveData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it.
        view = inflater.inflate(R.layout.fragment_viewpager,container,false);
        Init();
        // Registered after Init because vPager is only assigned there.
        vPager.setOnPageChangeListener(new Change());
        return view;
    }

    public void Init(){
        vPager = (ViewPager) view.findViewById(R.id.vPager);
        vInflater = getActivity().getLayoutInflater();
        listViews = new ArrayList<View>();
        listViews.add(vInflater.inflate(R.layout.fragment_opinion,null));
        listViews.add(vInflater.inflate(R.layout.fragment_opinion,null));
        listViews.add(vInflater.inflate(R.layout.fragment_opinion, null));
        mpa = new MPA(listViews);
        vPager.setAdapter(mpa);
        // Starting on the middle page leaves one page on each side to swipe to.
        vPager.setCurrentItem(1);
        allData = new HashMap<String,Object>();
        progressDialogShow = new ProgressDialogShow(getActivity());
        toastShow = new ToastShow(getActivity());
        // Created on the UI thread, so the Runnables the worker thread posts here run where views
        // may be touched.
        handler = new Handler();
        saveData = new SaveData(getActivity());
    }

    /**
     * path must already hold a query string, because userId is appended with "&". Every path used
     * in this class contains "?".
     */
    public void getArticle(final String path){
        if(new NetWorkConnect(getActivity()).returnNet()){
            loading = false;
            // Hides the article while loading; every response branch makes it visible again.
            if(scrollView[1].getVisibility()==View.VISIBLE) scrollView[1].setVisibility(View.GONE);
            progressDialogShow.setProgressDialogContent("正在获取文章。。。");
            // A stored Id is sent as a userId parameter. A stored value whose text is "null" sends
            // no parameter.
            if(saveData.getData("Id").toString().equals("null")){
                userId = "";
            }
            else{
                userId = "&userId="+saveData.getData("Id").toString();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // For example, path "/article/GetNext?id=42" with saved Id "7" requests the
                    // server address followed by "/article/GetNext?id=42&userId=7".
                    final HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp().getIp()+path+userId);
                    if(httpGetReturn.returnHttpConnected()){
                        // Decoding and parsing stay on the worker thread; only the resulting map
                        // crosses to the UI thread.
                        ArticleJson articleJson = new ArticleJson(new String(httpGetReturn.returnB()));
                        final Map<String,Object> map = articleJson.parseJson();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading =true;
                                // Only a status ending in "true" replaces allData; any other
                                // status leaves the previous article in place and is shown as a
                                // failed request.
                                if(map.get("status").toString().endsWith("true")){
                                    allData.clear();
                                    allData.put("IsPraise",map.get("IsPraise"));
                                    allData.put("IsCollect",map.get("IsCollect"));
                                    allData.put("Id",map.get("Id"));
                                    allData.put("Title",map.get("Title"));
                                    allData.put("PicAddress",map.get("PicAddress"));
                                    allData.put("Summary",map.get("Summary"));
                                    allData.put("Content",map.get("Content"));
                                    allData.put("CreateTime",map.get("CreateTime"));
                                    allData.put("UpdateTime",map.get("UpdateTime"));
                                    allData.put("Category",map.get("Category"));
                                    allData.put("Author",map.get("Author"));
                                    allData.put("PraiseNums",map.get("PraiseNums"));
                                    allData.put("ReadNums",map.get("ReadNums"));
                                    // Records the shown id and its collect and praise flags.
                                    // Boolean.parseBoolean yields false for any text other than
                                    // "true" in any case. instantiateItem reads this id, so a
                                    // rebuilt middle page reloads this article instead of the
                                    // category default.
                                    ArticleId.setOpinion(allData.get("Id").toString(),Boolean.parseBoolean(allData.get("IsCollect").toString()),Boolean.parseBoolean(allData.get("IsPraise").toString()));
                                    progressDialogShow.setProgressDialogDismiss();
                                    TimePatternCompile timePatternCompile = new TimePatternCompile(allData.get("CreateTime").toString(),"short");
                                    head_text[1].setText(timePatternCompile.getMonth()+" "+timePatternCompile.getDate()+", "+timePatternCompile.getYear());
                                    // A summary whose text is "null" leaves the title alone on its
                                    // line.
                                    if(allData.get("Summary").toString().equals("null"))head_title[1].setText(allData.get("Title").toString());
                                    else {
                                        head_title[1].setText(allData.get("Title").toString()+"\n"+allData.get("Summary").toString());
                                    }
                                    if(allData.get("Author").toString().equals("null")){
                                        head_date[1].setText("");
                                        if(head_date[1].getVisibility()==View.VISIBLE)head_date[1].setVisibility(View.GONE);
                                    }
                                    else {
                                        head_date[1].setText(allData.get("Author").toString());
                                        if(head_date[1].getVisibility()==View.GONE)head_date[1].setVisibility(View.VISIBLE);
                                    }
                                    // Loading empty content first clears the previous article
                                    // before the new HTML is set.
                                    web[1].loadDataWithBaseURL("", "", "text/html", "utf-8", null);
                                    // The server address is the base URL, so relative links and
                                    // image paths in the article resolve against it.
                                    web[1].loadDataWithBaseURL(new ReturnIp().getIp(), allData.get("Content").toString(), "text/html", "utf-8", null);
                                    // Returns to the middle page without animation, so both side
                                    // pages are free for the next swipe.
                                    vPager.setCurrentItem(1, false);
                                    if(scrollView[1].getVisibility()==View.GONE)scrollView[1].setVisibility(View.VISIBLE);
                                    // A success resets page, so a later failure with no new swipe
                                    // shows no end-of-list toast.
                                    page = 1;
                                }
                                else {
                                    progressDialogShow.setProgressDialogDismiss();
                                    // page 2 means the request came from a swipe forward, so a
                                    // failure is reported as the last article. Page 0 is reported
                                    // as the first. A failure on the initial load (page 1) shows
                                    // no toast and stays on the middle page.
                                    if (page == 2) {
                                        vPager.setCurrentItem(1, false);
                                        toastShow.setToastContent("已经是最后一页！", "short");
                                    } else if (page == 0) {
                                        vPager.setCurrentItem(1, false);
                                        toastShow.setToastContent("已经是最前一页！", "short");
                                    }
                                    if (scrollView[1].getVisibility() == View.GONE)
                                        scrollView[1].setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed connection is handled the same way as a rejected
                                // status, including setting loading.
                                loading = true;
                                progressDialogShow.setProgressDialogDismiss();
                                if (page == 2) {
                                    vPager.setCurrentItem(1, false);
                                    toastShow.setToastContent("已经是最后一页！", "short");
                                } else if (page == 0) {
                                    vPager.setCurrentItem(1, false);
                                    toastShow.setToastContent("已经是最前一页！", "short");
                                }
                                if (scrollView[1].getVisibility() == View.GONE)
                                    scrollView[1].setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).start();
        }
        else {
            toastShow.setToastContent("请连接网络！", "short");
        }
    }

    public boolean isLoading(){
        return loading;
    }

    /**
     * Needs a successful load first. Before that, allData has no "Id", and calling toString on the
     * null result throws a NullPointerException. The same holds for the two getters below.
     */
    public String returnArticleId(){
        return allData.get("Id").toString();
    }

    public String returnTitle(){
        return allData.get("Title").toString();
    }

    /**
     * May return the text "null", which the header code treats as no summary.
     */
    public String returnSummary(){
        return allData.get("Summary").toString();
    }

    /**
     * Adapter over the three fixed views built in Init; pages are added and removed by their list
     * index.
     */
    public class MPA extends PagerAdapter {
        public List<View> mListViews;

        public MPA(List<View> mlistViews) {
            this.mListViews = mlistViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            // only the middle page shows the article; the side pages trigger previous/next loading
            if (position == 1) {
                // The side pages are hidden, so a swipe shows an empty page while the neighbouring
                // article loads.
                scrollView[0] = (ScrollView)listViews.get(0).findViewById(R.id.scrollView);
                scrollView[2] = (ScrollView)listViews.get(2).findViewById(R.id.scrollView);
                scrollView[0].setVisibility(View.GONE);
                scrollView[2].setVisibility(View.GONE);
                scrollView[1] = (ScrollView)listViews.get(position).findViewById(R.id.scrollView);
                head_text[1] = (TextView)listViews.get(position).findViewById(R.id.head_text);
                head_title[1] = (TextView)listViews.get(position).findViewById(R.id.head_title);
                head_date[1] = (TextView)listViews.get(position).findViewById(R.id.head_date);
                web[1] = (WebView)listViews.get(position).findViewById(R.id.web);
                web[1].setBackgroundColor(Color.rgb(243,244,246));
                // JavaScript and plugins are on, and the cache is off, so every article body is
                // fetched from the network.
                web[1].getSettings().setJavaScriptEnabled(true);
                web[1].getSettings().setPluginState(WebSettings.PluginState.ON);
                web[1].getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                web[1].setWebChromeClient(new WebChromeClient() {
                });
                web[1].setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Opens clicked links inside this WebView. Returning true tells the
                        // framework the app has handled the URL.
                        view.loadUrl(url);
                        return true;
                    }
                });
                web[1].loadDataWithBaseURL("", "", "text/html", "utf-8", null);
                scrollView[1].setVisibility(View.GONE);
                // With no stored id, this loads the category feed; otherwise it reloads the stored
                // id. It runs each time position 1 is instantiated, which makes it the first
                // request.
                if(ArticleId.getOpinion().equals(""))getArticle("/Article/GetByCategory?category=3");
                else getArticle("/article/Get?id="+ArticleId.getOpinion());
            }
            return mListViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, and restoreState ignores its input, so pages are always rebuilt
            // from the layouts.
            return null;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so comparing identity is enough.
            return view == object;
        }
    }

    private class Change implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before any request so the response handlers know which side the swipe came
            // from.
            page = position;
            // Without a loaded article there is no id to step from, so the pager is sent back to
            // the middle. Position 1 fetches nothing.
            if(allData.containsKey("Id")){
                if(position==2)getArticle("/article/GetNext?id="+allData.get("Id").toString());
                else if(position==0) getArticle("/article/GetPre?id="+allData.get("Id").toString());
            }
            else {
                vPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Afterwards, onPageSelected finds no "Id" and only returns the pager to the middle.
        allData.clear();
    }
}
