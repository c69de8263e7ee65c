/*
 * Stand-in for the Weibo share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "Weibo".
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Empty here: the thumbnail is dropped, unlike the Weibo SDK, which compresses it into thumbnail
 * bytes.
 */
public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	public void setThumbImage(Bitmap thumb) {
	}
}
