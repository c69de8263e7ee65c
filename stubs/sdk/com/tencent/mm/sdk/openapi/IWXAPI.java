/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "WeChat".
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {
	private final String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		return this.appId.equals(appId);
	}

	/**
	 * Only logs and returns true; the WeChat SDK opens WeChat to share.
	 */
	public boolean sendReq(SendMessageToWX.Req req) {
		Log.i("WeChat", "title=" + req.message.title + " description=" + req.message.description
				+ " link=" + req.message.mediaObject.webpageUrl + " scene="
				+ (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session"));
		return true;
	}
}
