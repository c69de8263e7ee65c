/*
 * Stand-in for the WeChat share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "WeChat".
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
