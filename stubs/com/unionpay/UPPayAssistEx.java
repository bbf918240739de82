/*
 * Stand-in for the UnionPay payment plug-in (a billing service, not rebuilt): starts the
 * plug-in's pay screen for a result, as the app's confirm fragments expect.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** Request code of the pay screen; the app's onActivityResult does not check it. */
    private static final int PAY_REQUEST_CODE = 10;

    /**
     * Starts payActivityClass for a result on activity. The answer comes back to the activity's
     * onActivityResult with the String extra "pay_result".
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivityClass,
            String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivityClass);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }
}
