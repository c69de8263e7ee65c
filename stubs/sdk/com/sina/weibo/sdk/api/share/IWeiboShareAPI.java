/*
 * Stand-in for the Weibo share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "Weibo".
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;

public class IWeiboShareAPI {

	public boolean registerApp() {
		return true;
	}

	/**
	 * Only logs and returns true; the Weibo SDK hands the share to the Weibo client.
	 */
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		WebpageObject page = request.multiMessage.mediaObject;
		Log.i("Weibo", "title=" + page.title + " description=" + page.description + " link="
				+ page.actionUrl + " scene=weibo");
		return true;
	}
}
