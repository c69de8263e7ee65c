/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "WeChat".
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Empty here: the thumbnail is dropped, unlike the WeChat SDK, which compresses it into
	 * thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {
	}
}
