/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "WeChat".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * Context and checkSignature are ignored here, unlike the WeChat SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI(appId);
	}
}
