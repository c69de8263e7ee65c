/*
 * Shows an exchange screen that the on-screen back button and the hardware back key both close,
 * with the same slide animation.
 */
package com.dortalix.dunk.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dortalix.dunk.R;

/**
 * 我的兑换
 *
 */
public class MyExchange extends Activity {
	private ImageButton back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_myexchange);
		back = (ImageButton) super.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyExchange.this.finish();
				MyExchange.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	//返回键监听(手机返回键)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyExchange.this.finish();
			MyExchange.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		// Returns false without calling super for every key, so each key is reported unhandled;
		// the back key has already finished the screen.
		return false;
	}
}
