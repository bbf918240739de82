/*
 * Stand-in for the Sina Weibo SDK's authorisation callback (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    /** values holds the Strings "access_token" and "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
