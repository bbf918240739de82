/*
 * Exercises sharing and following from the More tab and from the menu key, and the shake chance
 * the server grants for them. loginFromMore, or the start of the payment-menu test, sets home and
 * tab, the two fields every other helper reads, so one of them must run first. shareScreen picks a
 * way in the share dialog and builds the share activity from the intent that was started.
 * backToApp then pauses and resumes home, which is when the app acts on the return. chances reads
 * the stored count from the default preferences.
 */
package com.soltaVia.cebActivity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import host.AppTest;

/** Sharing the app or following it from More or the menu key: a share through the Weibo stand-in earns a shake chance. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends AppTest {

    /**
     * Set at the start of each test; menuShare, backToApp and chances act on it.
     */
    private CebHomeTabActivity home;
    /**
     * The tab activity whose shadow records the starts that shareScreen and loginFromMore read.
     */
    private Activity tab;

    @Test
    public void shareOnSinaAndFollowEachEarnAChance() {
        loginFromMore(R.id.more_item_share_friend);
        ShareContentActivity share = shareScreen(R.id.btn_share_to_sina);
        assertEquals("新浪微博分享", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) share.findViewById(R.id.et_share_content)).setText("瑶瑶缴费真方便");
        share.findViewById(R.id.btn_share).performClick();
        // The share screen finishes on its own once the share is sent.
        waitFor(share::isFinishing);
        backToApp();
        // The success dialog is looked for among all the dialogs shown, not only the latest one.
        waitFor(() -> allDialogTexts().contains("分享成功\n好的\n亲，恭喜您获得一次摇奖机会！"));
        // This user starts with two chances, so one share makes three.
        assertEquals(3, chances());

        tab.findViewById(R.id.more_item_attention).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_attention_official_sina).performClick();
        // Following opens a view intent, and the chance is granted when home resumes after it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(tab).getNextStartedActivity().getAction());
        backToApp();
        // The follow adds a fourth chance.
        waitFor(() -> chances() == 4);
    }

    @Test
    public void fromThePaymentMenuAppsNotInstalledAndOneChanceAShare() {
        home = home();
        login("13800138000", "123456");
        tab = home.getLocalActivityManager().getCurrentActivity();
        // The same not-installed message is asserted for both ways.
        for (int way : new int[] {R.id.btn_share_to_wei_xin, R.id.btn_share_to_qq}) {
            menuShare();
            ShareContentActivity share = shareScreen(way);
            share.findViewById(R.id.btn_share).performClick();
            // Here the screen finishes at once, so no wait is needed.
            assertTrue(share.isFinishing());
            backToApp();
            assertEquals("亲，您尚未安装微信，请安装后再试试吧。\n好的\n", dialogTexts());
        }
        for (int i = 0; i < 2; i++) {// the second share earns no second chance
            menuShare();
            ShareContentActivity share = shareScreen(R.id.btn_share_to_sina);
            share.findViewById(R.id.btn_share).performClick();
            waitFor(share::isFinishing);
            backToApp();
            waitFor(() -> !dialogTexts().contains("稍等哈"));
            // The count is still three after both rounds: the first share adds one and the second
            // adds none.
            assertEquals(3, chances());
        }
    }

    @Test
    public void followWhileLoggedOutShowsTheFollowDialogAfterLogin() {
        loginFromMore(R.id.more_item_attention);
        // After login, the follow dialog opens directly with its follow button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_attention_official_sina));
    }

    /** Opens More logged out, taps the item, logs in on the login screen it starts and hands back its result. */
    private void loginFromMore(int item) {
        home = home();
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(3).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        tab = home.getLocalActivityManager().getCurrentActivity();
        tab.findViewById(item).performClick();// logged out: the login screen first
        // The login screen is started for a result; the same intent is used both to build it and
        // to return its result.
        ShadowActivity.IntentForResult toLogin = shadowOf(tab).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone_num)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(login::isFinishing);
        // Delivering the result to the tab lets it go on with the item that was tapped.
        shadowOf(tab).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
    }

    /** The menu key, then 分享 in the menu. */
    private void menuShare() {
        // A full press, down then up, is sent to open the menu dialog.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
    }

    /** Picks the way in the share dialog shown and opens the share screen it starts. */
    private ShareContentActivity shareScreen(int way) {
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        Intent started;
        // Each call takes one recorded start off the list, so earlier starts are skipped until the
        // share screen's start is reached.
        do {
            started = shadowOf(tab).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(ShareContentActivity.class.getName()));
        return Robolectric.buildActivity(ShareContentActivity.class, started).setup().get();
    }

    /** The user comes back from the share screen (or another app) to the app's screen. */
    private void backToApp() {
        // Pausing and then resuming home is the point where the app checks the outcome of the
        // share or follow.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
    }

    private int chances() {
        // A value of -1 shows the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(home).getInt("PREF_TAG_COUPON_OBTAIN_COUNT", -1);
    }
}
