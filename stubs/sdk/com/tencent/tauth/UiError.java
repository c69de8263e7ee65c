/*
 * Stand-in for the QQ (Tencent) share SDK, which no registry serves: only the members the app
 * calls. It sends nothing; a share is logged under the tag "QQ".
 */
package com.tencent.tauth;

/**
 * Empty, unlike the SDK's UiError, which carries an error code and message.
 */
public class UiError {
}
