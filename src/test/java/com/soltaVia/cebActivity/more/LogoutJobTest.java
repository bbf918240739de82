/*
 * Checks the two ways a login ends and what follows each. The first test logs out from More,
 * builds the home activity the app then starts, and checks that a tab needing login starts the
 * login screen. The second reads by reflection the task the app schedules on CEBApplication.timer
 * when home pauses. It checks that the task is due in thirty minutes and that resuming clears the
 * timer, then runs the task so that the next tab asks for login; logging in there opens the
 * records tab. pendingTask depends on the private fields of the JDK's Timer.
 */
package com.soltaVia.cebActivity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import com.soltaVia.cebActivity.CEBApplication;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.paymentrecord.PaymentRecordActivity;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import host.AppTest;

/** J5: log out from More, and the automatic logout 30 minutes after the app went to the background; then tabs ask for login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest extends AppTest {

    @Test
    public void logoutFromMoreThenTabsAskForLogin() {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(3).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity more = (MoreActivity) home.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> texts(more).contains("退出登录"));
        more.findViewById(R.id.more_item_exit_login).performClick();
        assertTrue(dialogTexts().contains("您确定要退出登录？"));
        clickInDialog("退出");
        // Logout starts a new home activity; it is built from that intent so the rest of the test
        // runs on the new instance.
        CebHomeTabActivity after = Robolectric.buildActivity(CebHomeTabActivity.class, nextStarted(CebHomeTabActivity.class)).setup().get();
        waitFor(() -> texts(after).contains("电费"));
        // The masked phone number shown while logged in is gone.
        assertFalse(texts(after).contains("138****8000"));
        tabAsksForLogin(after, 1);
    }

    @Test
    public void thirtyMinutesInBackgroundLogsOut() throws Exception {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        Instrumentation app = new Instrumentation();
        app.callActivityOnPause(home);
        // nextExecutionTime is the task's due time in epoch milliseconds. Due minus now should
        // therefore be 1,800,000 ms, within 5 s for the time spent in between.
        long due = field(TimerTask.class, "nextExecutionTime").getLong(pendingTask());
        assertEquals(30 * 60 * 1000L, due - System.currentTimeMillis(), 5000);
        app.callActivityOnResume(home);
        // Resuming within the thirty minutes leaves the timer field null.
        assertNull(CEBApplication.timer);
        app.callActivityOnPause(home);
        // The task is run at once instead of after thirty minutes, while home is still paused as
        // it would be in the background.
        pendingTask().run();
        app.callActivityOnResume(home);
        // Tab 2 is the one that opens the records activity once login succeeds.
        Intent ask = tabAsksForLogin(home, 2);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask).setup().get();
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(login::isFinishing);
        // Handing the login result back to home lets it go on to the tab that was asked for.
        shadowOf((Activity) home).receiveResult(ask, shadowOf(login).getResultCode(), null);
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof PaymentRecordActivity);
    }

    /** The task the app scheduled on CEBApplication.timer. */
    private static TimerTask pendingTask() throws Exception {
        Object queue = field(Timer.class, "queue").get(CEBApplication.timer);
        // The Timer's queue is a heap array whose slot 0 is unused, so slot 1 holds the earliest
        // task, here the only one scheduled.
        return ((TimerTask[]) field(queue.getClass(), "queue").get(queue))[1];
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Intent tabAsksForLogin(CebHomeTabActivity home, int tab) {
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(tab).performClick();
        Intent login = nextStarted(LoginActivity.class);
        // Each tab that needs login starts the login screen with this extra set to true.
        assertTrue(login.getBooleanExtra("PREF_TAG_IS_FINISH_NOW", false));
        return login;
    }
}
