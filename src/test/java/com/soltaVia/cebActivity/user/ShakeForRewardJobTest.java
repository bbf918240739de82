/*
 * Drives registration end to end against the stub server that AppTest starts. The phone number
 * gets a verify code, and the code the server issued is typed back with a matching password pair.
 * The register click must then start the success screen, which is built from the captured intent
 * and shaken through ShakeJobTest's helpers. Once the result shows 没摇到 and is closed, the screen
 * must start the home tab and finish itself.
 */
package com.soltaVia.cebActivity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.coupon.ShakeJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppTest;

/** J9: a new user registers, shakes on the result page (PaymentSuccessFragment) and sees the draw, then goes home. */
@RunWith(RobolectricTestRunner.class)
public class ShakeForRewardJobTest extends AppTest {

    @Test
    public void shakeAfterRegistrationShowsTheDrawThenHome() throws Exception {
        // home() returns only once the payment tab shows 电费, so the home tab is fully up before
        // registration begins.
        home();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.lor_et_phone_num)).setText("13900139000");
        register.findViewById(R.id.lor_btn_get_verify_code).performClick();
        // Both parts are needed: the stub server must have issued a code for this number, and the
        // app must show its sent dialog. waitFor idles the main looper between checks so the
        // background reply can reach the UI.
        waitFor(() -> server.verifyCode("13900139000") != null && dialogTexts().contains("发送成功"));
        // The form is filled only after the dialog is closed. clickInDialog prefers a view whose
        // text equals the label exactly.
        clickInDialog("好的");
        ((EditText) register.findViewById(R.id.lor_et_verify_code)).setText(server.verifyCode("13900139000"));
        ((EditText) register.findViewById(R.id.lor_et_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.lor_et_password_again)).setText("abc123");
        register.findViewById(R.id.lor_btn_register).performClick();
        // peekNextStartedActivity looks without consuming, so the same intent is still there for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Robolectric records a started activity but does not create it, so the success screen is
        // built here from the recorded intent and its extras.
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        assertTrue(texts(success).contains("恭喜您注册成功！"));

        ShakeJobTest.shake(success);
        waitFor(() -> ShakeJobTest.result().contains("没摇到"));
        ShakeJobTest.closeResult();
        // This consumes the intent that closing the result started on the success screen's shadow.
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(CebHomeTabActivity.class.getName(), next.getComponent().getClassName());
        // The success screen must finish rather than stay under home.
        assertTrue(success.isFinishing());
    }
}
