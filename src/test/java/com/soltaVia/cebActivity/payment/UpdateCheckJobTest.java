/*
 * Checks the start-up version check against the version record seeded on the fake server. A raised
 * current version makes start-up show an upgrade dialog whose button opens a view intent on the
 * download file. A raised minimum turns that dialog into upgrade-or-quit, and choosing upgrade
 * then also finishes the payment screen and logs the user out. start re-arms a static first-entry
 * flag so each call acts as a fresh process. requestsRunning reports whether a loading dialog is
 * still showing, which tells when start-up requests have settled.
 */
package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.pellevel.view.LoadingDialog;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebUtils.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import host.AppTest;

/** At start the app asks the server for its version (the app is 1.0): newer offers the upgrade, forced asks to upgrade or quit. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest extends AppTest {

    @Test
    public void newerVersionOffersUpgrade() throws Exception {
        // The seed is edited before start, so the version reply carries the higher current
        // version.
        server.seed.getAsJsonObject("version").addProperty("current", "1.1");
        CebHomeTabActivity home = start();
        waitFor(() -> dialogTexts().contains("发现新版本！"));
        assertTrue(dialogTexts().contains("取消\n马上升级"));
        clickInDialog("马上升级");
        Intent browser = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/LifePayment/app/yaoyao.apk"));
        // Choosing upgrade leaves no dialog open.
        assertEquals("", dialogTexts());
    }

    @Test
    public void equalVersionSaysNothingForcedOnlyUpgradesOrQuits() throws Exception {
        start();
        // When no dialog is expected, the test first waits for loading to end, so the missing
        // upgrade dialog is not just a matter of timing.
        waitFor(() -> !requestsRunning());
        assertFalse(dialogTexts(), dialogTexts().contains("发现新版本！"));

        server.seed.getAsJsonObject("version").addProperty("minimum", "1.1");
        login("13800138000", "123456");
        CebHomeTabActivity home = start();
        waitFor(() -> dialogTexts().contains("发现新版本！"));
        assertTrue(dialogTexts().contains("退出\n马上升级"));
        // Taken before the click, because choosing upgrade finishes this activity.
        Activity payment = home.getLocalActivityManager().getCurrentActivity();
        clickInDialog("马上升级");
        assertEquals(Intent.ACTION_VIEW, shadowOf((Activity) home).getNextStartedActivity().getAction());
        assertTrue(payment.isFinishing());
        assertFalse(UserHelper.isAlreadyLogin(context()));
    }

    /** A new process's start: the version is checked once per process. */
    private static CebHomeTabActivity start() throws Exception {
        // isFirstEnter is static, so it outlives each activity. Setting it through reflection,
        // with a null target for the static field, re-arms a check that would otherwise run once.
        Field firstEnter = PaymentIndexFragment.class.getDeclaredField("isFirstEnter");
        firstEnter.setAccessible(true);
        firstEnter.set(null, true);
        return home();
    }

    private static boolean requestsRunning() {
        // Any loading dialog still showing means a request is still in flight.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
