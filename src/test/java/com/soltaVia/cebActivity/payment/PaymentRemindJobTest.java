package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Properties;

import host.AppTest;
import stubserver.LifePaymentServer;

/** Payment reminders: from the payment index's title button, the due bills of the user's saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRemindJobTest extends AppTest {

    private BaseFragmentActivity pay;

    @Test
    public void remindersShowTheDueBillAndGoToPayIt() {
        String list = openReminders();
        for (String shown : new String[] {"共为您查到1条提醒信息", "您有一张需要缴费的账单哦!", "北京市电力公司", "张三", "123.45 元", "2013.05.31", "去缴费"}) {
            assertTrue(shown, list.contains(shown));
        }
        View reminders = pay.getTopFragment().getView();
        reminders.findViewById(R.id.btn_go_to).performClick();
        waitFor(() -> pay.getTopFragment() instanceof PaymentBillInfoFragment && texts(reminders).contains("共为您查到0条提醒信息"));
        String bill = texts(pay.getTopFragment().getView());
        assertTrue(bill, bill.contains("张三") && bill.contains("123.45") && bill.contains("2013.05.01-2013.05.31"));
        assertEquals(View.GONE, indexBadge().getVisibility());
    }

    @Test
    public void deleteKeepsTheTipWhenOfflineAndDropsItOnceTheServerTakesIt() throws Exception {
        openReminders();
        View reminders = pay.getTopFragment().getView();
        server.stop();
        reminders.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> dialogTexts().contains("获取数据失败"));
        assertTrue(texts(reminders).contains("共为您查到1条提醒信息"));
        assertEquals("1", indexBadge().getText().toString());

        server = LifePaymentServer.start(port()); // back, but the app's session is gone with the old one
        login("13800138000", "123456");
        reminders.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> texts(reminders).contains("共为您查到0条提醒信息"));
        assertEquals(View.GONE, indexBadge().getVisibility());
    }

    /** Logs in, opens home and taps the reminder count in the payment index's title; returns the reminders' texts. */
    private String openReminders() {
        login("13800138000", "123456");
        pay = (BaseFragmentActivity) home().getLocalActivityManager().getCurrentActivity();
        waitFor(() -> indexBadge().getVisibility() == View.VISIBLE);
        assertEquals("1", indexBadge().getText().toString());
        indexBadge().performClick();
        waitFor(() -> pay.getTopFragment() instanceof PaymentRemindFragment);
        return texts(pay.getTopFragment().getView());
    }

    private static int port() throws Exception {
        Properties setting = new Properties();
        setting.load(context().getResources().openRawResource(R.raw.properties));
        return URI.create(setting.getProperty("server")).getPort();
    }

    private Button indexBadge() {
        return (Button) pay.getFragmentByTag("PaymentIndexFragment").getView().findViewById(R.id.title_bar_btn_right);
    }
}
