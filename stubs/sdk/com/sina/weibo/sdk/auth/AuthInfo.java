/*
 * Stand-in for the Weibo share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "Weibo".
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * All arguments are discarded here; the SDK's AuthInfo keeps them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
