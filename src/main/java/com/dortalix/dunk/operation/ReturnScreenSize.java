/*
 * Reports the screen width and height in pixels from the DisplayMetrics of the given context's
 * resources, read when constructed.
 */
package com.dortalix.dunk.operation;

import android.content.Context;
import android.util.DisplayMetrics;

public class ReturnScreenSize {
	
	private DisplayMetrics dm = null;

	public ReturnScreenSize(Context con) {
        this.dm = con.getResources().getDisplayMetrics();
	}
	
	public int returnScreenWidth() {
		return this.dm.widthPixels;
	}
	
	public int returnScreenHeight() {
		return this.dm.heightPixels;
	}
}
