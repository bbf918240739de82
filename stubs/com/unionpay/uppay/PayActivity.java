/*
 * Stand-in for the UnionPay plug-in's pay screen (a billing service, not rebuilt): it takes no
 * payment and answers unpaid (pay_result "cancel"). Only a test's own call to answerSuccessOnce()
 * makes the next payment answer "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static boolean answerSuccess = false;

    /** For tests: the next pay screen answers "success", once. */
    public static void answerSuccessOnce() {
        answerSuccess = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = answerSuccess ? "success" : "cancel";
        answerSuccess = false;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
