/*
 * Stand-in for the Weibo share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "Weibo".
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	/**
	 * Context and app key are ignored here; the SDK keeps them for registering.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI();
	}
}
