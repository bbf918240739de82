/*
 * Stand-in for the Sina Weibo SDK's entry class (a sign-in service, not rebuilt): authorisation
 * grants a local session token at once, with no dialog and no call to Weibo, so the app's share
 * flow goes on to post its status through its own connection.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

    /** Lifetime in seconds of the tokens this stand-in grants. */
    private static final String EXPIRES_IN = "86400";

    private final String appKey;

    private Weibo(String appKey) {
        this.appKey = appKey;
    }

    public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
        return new Weibo(appKey);
    }

    /** The web authorisation: hands listener a new token and its lifetime. */
    public void anthorize(Context context, WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", appKey + "." + Long.toHexString(System.currentTimeMillis()));
        values.putString("expires_in", EXPIRES_IN);
        listener.onComplete(values);
    }
}
