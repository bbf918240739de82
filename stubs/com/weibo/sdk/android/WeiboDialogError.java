/*
 * Stand-in for the Sina Weibo SDK's authorisation dialog error (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    private static final long serialVersionUID = 1L;
}
