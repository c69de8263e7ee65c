/*
 * Runs a start screen that first shows a bundled picture. With an active network, a worker thread
 * fetches a JSON reply from the server and reads its "PicAddress". It then downloads that picture
 * and shows it through the main-thread handler, moving on to Frame about 2.5 seconds later, and
 * any failed request moves on to Frame at once. Without a network it shows a dialog that can open
 * the system settings, and onRestart checks again after the return. The volatile isBack, set in
 * onDestroy, is checked by the worker threads before they start Frame.
 */
package com.dortalix.dunk.load;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dortalix.dunk.R;
import com.dortalix.dunk.content.Frame;
import com.dortalix.dunk.json.LoadingJson;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.NetWorkConnect;
import com.dortalix.dunk.operation.ReturnIp;

import java.util.Map;

public class Loading extends Activity {

	private ImageView load_image = null;
	private Bitmap default_image, advertisement_image = null;
	private Drawable default_drawable, advertisement_drawable = null;
	/**
	 * Written on the main thread in onDestroy and read by worker threads, which is why it is
	 * volatile.
	 */
	private volatile boolean isBack = false;
	/**
	 * Set only when the dialog sends the user to the settings, so onRestart retries after that
	 * trip and not after other pauses.
	 */
	private boolean toSettings = false;
	private Handler handler = new Handler();
	private Map<String, Object> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		Init();
		default_image();
		if (new NetWorkConnect(Loading.this).returnNet()) {
			advertisement_image();
		} else {
			ShowDialog();		
		}
	}

	public void Init() {
		load_image = (ImageView) Loading.super.findViewById(R.id.load_image);
		default_image = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_image);
	}

	public void default_image() {
		default_drawable = new BitmapDrawable(default_image);
		load_image.setBackgroundDrawable(default_drawable);
	}

	public void advertisement_image() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpGetReturn httpGetReturn = new HttpGetReturn(new ReturnIp()
						.getIp() + "/home/loading");
				if (httpGetReturn.returnHttpConnected()) {
					// The returned map must hold "PicAddress", a path appended to the same server
					// base as the first request.
					map = new LoadingJson(new String(httpGetReturn.returnB()))
							.parseJson();
					HttpGetReturn returnBitMap = new HttpGetReturn(
							new ReturnIp().getIp()
									+ map.get("PicAddress").toString());
					if (returnBitMap.returnHttpConnected()) {
						advertisement_image = BitmapFactory.decodeByteArray(
								returnBitMap.returnB(), 0,
								returnBitMap.returnB().length);
						advertisement_drawable = new BitmapDrawable(
								advertisement_image);
						// Views are changed on the main thread, so the new background is posted to
						// the handler created with this activity.
						handler.post(new Runnable() {

							@Override
							public void run() {
								load_image
										.setBackgroundDrawable(advertisement_drawable);
							}
						});
						// Returns at once; a separate thread does the 2500 millisecond wait, so
						// the picture stays visible that long.
						wait_intent(2500);
					} else {
						// The picture download failed, so go straight to Frame unless the activity
						// is already destroyed.
						if (isBack == false) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									Intent fra = new Intent(Loading.this,
											Frame.class);
									startActivity(fra);
									Loading.this.finish();
								}
							});
						}
					}
				} else {
					if (isBack == false) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Intent fra = new Intent(Loading.this,
										Frame.class);
								startActivity(fra);
								Loading.this.finish();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Sleeps time milliseconds, then starts Frame and finishes this activity if onDestroy has not
	 * run meanwhile; an interrupt skips the move.
	 */
	public void wait_intent(final int time) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					if (isBack == false) {
						Intent fra = new Intent(Loading.this, Frame.class);
						startActivity(fra);
						Loading.this.finish();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Cancel finishes the activity; the settings button sets toSettings so onRestart checks the
	 * network again.
	 */
	public void ShowDialog() {
		Dialog dialog = new AlertDialog.Builder(Loading.this)
				.setTitle("Message")
				.setMessage("网络连接不可用")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toSettings = true;
						Intent intent = new Intent(
								Settings.ACTION_SETTINGS);
						startActivity(intent);

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Loading.this.finish();

					}
				}).create();
		dialog.show();
	}

	// Back from the settings: try the network again.
	@Override
	protected void onRestart() {
		super.onRestart();
		if (toSettings) {
			toSettings = false;
			if (new NetWorkConnect(Loading.this).returnNet()) {
				advertisement_image();
			} else {
				ShowDialog();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isBack = true;
		// advertisement_image stays null when no picture was downloaded, so it is checked before
		// recycling.
		if (advertisement_image != null) {
			(advertisement_image).recycle();
		}
		if (default_image != null) {
			(default_image).recycle();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity; returning false marks the key event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Loading.this.finish();
		}
		return false;
	}

}
