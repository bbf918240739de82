/*
 * Checks the payment reminders that the payment index's title button opens and counts.
 * openReminders logs in, waits for the count to show on that button, taps it and returns the
 * reminders' texts; indexBadge finds the button through the index fragment's tag. The tests follow
 * a reminder to its bill, delete a tip with the server stopped and running, and check that tips
 * loaded twice are not counted twice and that two quick deletes each remove their own tip. port()
 * reads the server address from the app's raw properties, so a restarted stub server and direct
 * requests reach the port the app uses.
 */
package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URL;
import java.util.Properties;

import host.AppTest;
import stubserver.LifePaymentServer;

/** Payment reminders: from the payment index's title button, the due bills of the user's saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRemindJobTest extends AppTest {

    /**
     * The payment tab's activity, set once home is open.
     */
    private BaseFragmentActivity pay;

    @Test
    public void remindersShowTheDueBillAndGoToPayIt() {
        // The seeded account has one due bill, and each listed text must appear in the reminders.
        String list = openReminders();
        for (String shown : new String[] {"共为您查到1条提醒信息", "您有一张需要缴费的账单哦!", "北京市电力公司", "张三", "123.45 元", "2013.05.31", "去缴费"}) {
            assertTrue(shown, list.contains(shown));
        }
        // The reminders' view is held so it can still be read after the bill screen covers it.
        View reminders = pay.getTopFragment().getView();
        reminders.findViewById(R.id.btn_go_to).performClick();
        // Going to pay consumes the reminder: the list falls to 0 and the index hides its count.
        waitFor(() -> pay.getTopFragment() instanceof PaymentBillInfoFragment && texts(reminders).contains("共为您查到0条提醒信息"));
        String bill = texts(pay.getTopFragment().getView());
        assertTrue(bill, bill.contains("张三") && bill.contains("123.45") && bill.contains("2013.05.01-2013.05.31"));
        assertEquals(View.GONE, indexBadge().getVisibility());
    }

    @Test
    public void deleteKeepsTheTipWhenOfflineAndDropsItOnceTheServerTakesIt() throws Exception {
        openReminders();
        View reminders = pay.getTopFragment().getView();
        // With the server stopped, the delete request fails with an error dialog.
        server.stop();
        reminders.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> dialogTexts().contains("获取数据失败"));
        // The tip and the count of 1 stay as they were after the failed delete.
        assertTrue(texts(reminders).contains("共为您查到1条提醒信息"));
        assertEquals("1", indexBadge().getText().toString());

        server = LifePaymentServer.start(port()); // back, but the app's session is gone with the old one
        // A new login gives the app a session the restarted server knows.
        login("13800138000", "123456");
        // Deleting again, now online, empties the list and hides the count.
        reminders.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> texts(reminders).contains("共为您查到0条提醒信息"));
        assertEquals(View.GONE, indexBadge().getVisibility());
    }

    /** Logs in, opens home and taps the reminder count in the payment index's title; returns the reminders' texts. */
    private String openReminders() {
        login("13800138000", "123456");
        pay = (BaseFragmentActivity) home().getLocalActivityManager().getCurrentActivity();
        // The count button becomes visible only once the tips have loaded.
        waitFor(() -> indexBadge().getVisibility() == View.VISIBLE);
        assertEquals("1", indexBadge().getText().toString());
        indexBadge().performClick();
        waitFor(() -> pay.getTopFragment() instanceof PaymentRemindFragment);
        return texts(pay.getTopFragment().getView());
    }

    private static int port() throws Exception {
        Properties setting = new Properties();
        // The "server" property of the raw properties resource holds the server's URI, and its
        // port is taken from it.
        setting.load(context().getResources().openRawResource(R.raw.properties));
        return URI.create(setting.getProperty("server")).getPort();
    }

    private Button indexBadge() {
        // The count is the title bar's right button of the fragment tagged "PaymentIndexFragment".
        return (Button) pay.getFragmentByTag("PaymentIndexFragment").getView().findViewById(R.id.title_bar_btn_right);
    }

    @Test
    public void tipsLoadedAgainAreNotDoubledAndTwoQuickDeletesDropTheirOwnTips() throws Exception {
        login("13800138000", "123456");
        // The session saved at login, or an empty string if none.
        String session = PreferenceManager.getDefaultSharedPreferences(context()).getString("PREF_TAG_SESSION_ID", "");
        // The request is made directly with that session; the stream is closed unread because only
        // the server's side matters.
        new URL("http://127.0.0.1:" + port() + "/LifePayment/bill/queryPaymentBills.json?paymentItemId=101&billKey=0107654321&sessionId="
                + session).openStream().close(); // a second saved account, whose bills are due too
        pay = (BaseFragmentActivity) home().getLocalActivityManager().getCurrentActivity();
        // The index now counts 2 tips.
        waitFor(() -> "2".equals(indexBadge().getText().toString()));
        Fragment index = pay.getFragmentByTag("PaymentIndexFragment");
        // Detaching and attaching the index rebuilds its view, which loads the tips a second time.
        pay.getSupportFragmentManager().beginTransaction().detach(index).commit();
        pay.getSupportFragmentManager().beginTransaction().attach(index).commit(); // its view made anew loads the tips again
        waitFor(() -> indexBadge().getText().length() > 0);
        // Still 2 and not 4: loading the same tips again does not add them twice.
        assertEquals("2", indexBadge().getText().toString());

        indexBadge().performClick();
        waitFor(() -> pay.getTopFragment() instanceof PaymentRemindFragment);
        View reminders = pay.getTopFragment().getView();
        ListView tips = reminders.findViewById(R.id.lv_payment_tips);
        // The first tip's delete starts a request and shows a loading dialog.
        tips.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // the loading dialog, so the second goes before the first answer
        // The second tip is deleted while the first request is still unanswered.
        tips.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        // Both tips go, each delete removing its own, so the list ends at 0 and the count is
        // hidden.
        waitFor(() -> texts(reminders).contains("共为您查到0条提醒信息"));
        assertEquals(View.GONE, indexBadge().getVisibility());
    }
}
