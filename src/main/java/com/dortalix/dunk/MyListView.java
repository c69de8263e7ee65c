/*
 * A list view with pull-down refresh. A downward, mostly vertical drag that starts while the first
 * row is visible widens a header bar as the finger moves. Past a third of the view's height, the
 * bar becomes a spinning progress bar and the listener is called once with a Handler. Any message
 * sent to that Handler hides the header and resets the drag state.
 */
package com.dortalix.dunk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/*
 *
 *下拉刷新的listview
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class MyListView extends ListView {
	
	public interface RefreshListener{
		public void handle(Handler handler);
	}

	private float myLastY = -1;// 保存按下时的触摸坐标
	private float myLastX = -1;
	private boolean isScroll = false;
	
	private RefreshListener listener = null;
	
	private ImageView head_image = null;
	private ProgressBar head_progress = null;
	private View headView = null;
	
	private boolean isFirst = true;

	/**
	 * Runs on the looper of the thread that built the view, so the listener can post from any
	 * thread when refreshing ends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setGone();
		}
	};
	
	@SuppressLint("NewApi")
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		headView = inflate(context, R.layout.competition_listview_progress, null);
		head_image = (ImageView) headView.findViewById(R.id.image);
		head_progress = (ProgressBar) headView.findViewById(R.id.bar);
		// A zero size plus GONE keeps the header from taking space until a drag shows it.
		headView.setLayoutParams(new LayoutParams(0, 0));
		headView.setVisibility(View.GONE);
		addHeaderView(headView);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// 下拉超过控件高度的三分之一时触发刷新
		float Count = (float)(getHeight() * 0.3333333333333333333333);
		RelativeLayout.LayoutParams layoutParams = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			myLastY = event.getY(0);
			myLastX = event.getX(0);
			if(getFirstVisiblePosition() == 0)
			{
				isFirst = true;
			}
			else 
				isFirst = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares the newest pointer's position with where the first pointer went down.
			float deltaY = event.getY(event.getPointerCount() - 1) - myLastY;
			float deltaX = event.getX(event.getPointerCount() - 1) - myLastX;
			if(Math.abs(deltaX) < Math.abs(deltaY)&&isFirst)
			{
				if(deltaY > 0)
				{
					headView.setVisibility(VISIBLE);
					headView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 10));
					// The bar grows to full width when deltaY equals Count. For example, with
					// height 900 (Count 300) and width 600, a 150-pixel drag gives a bar 300
					// pixels wide.
					layoutParams = new RelativeLayout.LayoutParams((int)(getWidth() / Count * deltaY), 10);
					head_image.setLayoutParams(layoutParams);
					head_image.setX((getWidth() - head_image.getWidth()) / 2);
				}
				
				if(deltaY > Count)
				{
					head_image.setVisibility(GONE);
					head_progress.setVisibility(VISIBLE);
					head_progress.setIndeterminate(true);
					// isScroll limits the listener to one call per drag. It is cleared on release
					// or by setGone.
					if(!isScroll)
					{
						if(listener != null)
							listener.handle(handler);
						isScroll = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// If a refresh started, the header stays until the handler receives a message.
			// Otherwise it hides on release.
			if(isScroll)
				isScroll = false;
			else
			{
				headView.setVisibility(View.GONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void setGone()
	{
		head_progress.setVisibility(GONE);
		head_image.setVisibility(VISIBLE);
		headView.setVisibility(GONE);
		isScroll = false;
		// Clearing isFirst stops later moves in the same touch from reopening the header.
		isFirst =false;
	}
	
	public void setRefreshListener(RefreshListener mlistener)
	{
		listener = mlistener;
	}
}
