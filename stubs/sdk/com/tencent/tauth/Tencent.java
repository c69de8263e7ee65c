/*
 * Stand-in for the QQ (Tencent) share SDK, which no registry serves: only the members the app
 * calls. It sends nothing; a share is logged under the tag "QQ".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Only logs; the listener is never called, unlike the QQ SDK, which opens QQ and reports the
	 * outcome through it.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.i("QQ", "title=" + params.getString("title") + " description="
				+ params.getString("summary") + " link=" + params.getString("targetUrl")
				+ " scene=qzone");
	}
}
