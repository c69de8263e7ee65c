/*
 * Stand-in for the Weibo share SDK, which no registry serves: only the members the app calls.
 * It sends nothing; a send is logged under the tag "Weibo".
 */
package com.sina.weibo.sdk.auth;

/**
 * Empty, unlike the SDK's token, which holds the token and expiry.
 */
public class Oauth2AccessToken {
}
