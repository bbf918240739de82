/*
 * Stand-in for the Sina Weibo SDK's request error (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;
}
