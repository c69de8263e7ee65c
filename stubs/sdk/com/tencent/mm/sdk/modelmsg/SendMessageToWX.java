/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "WeChat".
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public int scene;
		public String transaction;
		public WXMediaMessage message;
	}
}
