/*
 * Stand-in for the Weibo share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "Weibo".
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
