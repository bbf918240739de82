/*
 * Stand-in for the Sina Weibo SDK's single sign-on handler (a sign-in service, not rebuilt):
 * there is no Weibo client to sign on with, so it falls back to Weibo.anthorize.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

    private final Activity activity;
    private final Weibo weibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void authorize(WeiboAuthListener listener, String packageName) {
        weibo.anthorize(activity, listener);
    }

    /** No client activity is ever started, so no result belongs to this handler. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
