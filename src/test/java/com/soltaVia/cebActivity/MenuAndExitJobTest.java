/*
 * Drives the tab host with key events. On the fourth tab the menu key opens a dialog whose share,
 * service and exit items each open their own dialog, and confirming exit logs out and restarts
 * CebHomeTabActivity. The back key asks first: cancel keeps the session, and exit logs out and
 * finishes.
 */
package com.soltaVia.cebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.soltaVia.cebActivity.more.MoreActivity;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppTest;

/** The menu key on a tab (share, customer service, exit) and the back key on a tab's first screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndExitJobTest extends AppTest {

    @Test
    public void menuKeySharesCallsAndLogsOut() {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(3).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        press(home, KeyEvent.KEYCODE_MENU);
        assertTrue(dialogTexts().contains("分享"));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The items are clicked on the first menu dialog held in menu, because each click makes a
        // newer dialog the latest.
        menu.findViewById(R.id.tv_share).performClick();
        assertTrue(dialogTexts().contains("分享给好友"));
        menu.findViewById(R.id.tv_service).performClick();
        assertTrue(dialogTexts().contains("拨打客服电话"));
        menu.findViewById(R.id.tv_exit).performClick();
        assertTrue(dialogTexts().contains("确定要退出当前账号吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertFalse(UserHelper.isAlreadyLogin(context()));
        assertTrue(home.isFinishing());
        assertEquals(CebHomeTabActivity.class.getName(), shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyOnFirstScreenAsksBeforeExit() {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(dialogTexts().contains("您确定要退出客户端？"));
        clickInDialog("取消");
        // An empty result shows that no dialog text is left after cancel.
        assertEquals("", dialogTexts());
        assertFalse(home.isFinishing());
        assertTrue(UserHelper.isAlreadyLogin(context()));

        press(home, KeyEvent.KEYCODE_BACK);
        clickInDialog("退出");
        assertFalse(UserHelper.isAlreadyLogin(context()));
        assertTrue(home.isFinishing());
    }

    /**
     * Sends both down and up because a handler may act on either; the trailing waitFor gives
     * AppTest's wait loop one pass before the caller looks for a dialog.
     */
    private static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        waitFor(() -> true);
    }
}
