/*
 * Checks the More tab: the settings it fetches from the server, the customer-service call, and the
 * About page with its links. The test forces MoreItemFragment's static first-entry flag so that
 * the settings are requested, waits until they are stored in the default preferences, and opens
 * the tab again to see them shown. Each link is checked through the intent the activity started,
 * read from its shadow.
 */
package com.soltaVia.cebActivity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.user.RegisterProtocolActivity;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import host.AppTest;

/** Tab 更多: the server's settings, customer service to the dialer, About with its version, number and links. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobTest extends AppTest {

    @Test
    public void settingsCustomerServiceAndAbout() throws Exception {
        Field firstEnter = MoreItemFragment.class.getDeclaredField("isFirstEnter");
        firstEnter.setAccessible(true);
        // The field is static and written by reflection, so the value carries over to any later
        // test in the same process; true makes this open fetch the settings.
        firstEnter.set(null, true);// a fresh process: the settings are asked for once per process
        String first = texts(openMore(home()));
        assertTrue(first, first.contains("客服中心") && first.contains("关于本应用"));
        // The csMobile key in the preferences shows the settings reply has been stored.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context()).contains("csMobile"));

        MoreActivity more = openMore(home());// the stored settings show from the next start on
        String shown = texts(more);
        // Splitting on the phrase and subtracting one counts how often it occurs; for example, two
        // occurrences inside the text give three pieces, and 3 minus 1 is 2.
        assertEquals(shown, 2, shown.split("送摇奖机会").length - 1);
        more.findViewById(R.id.more_item_customer_service).performClick();
        assertTrue(dialogTexts().contains("拨打客服电话 010-12345678"));
        // The call button starts the dialer with the number filled in, so the intent's action is
        // dial and its data is the tel URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());

        more.findViewById(R.id.more_item_about_app).performClick();
        waitFor(() -> more.getTopFragment() instanceof AboutFragment);
        View about = more.getTopFragment().getView();
        String aboutText = texts(about);
        assertTrue(aboutText, aboutText.contains("摇摇缴费 V1.0") && aboutText.contains("010-12345678"));
        about.findViewById(R.id.tv_protocal).performClick();
        // The protocol link opens the agreement screen, checked by its class name.
        assertEquals(RegisterProtocolActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.tv_official_weibo).performClick();
        assertEquals("http://weibo.cn/sampleaccount", shadowOf(more).getNextStartedActivity().getDataString());
        about.findViewById(R.id.know_more).performClick();
        assertEquals("http://lifepay.example/LifePayment/wap/IntroApp.html", shadowOf(more).getNextStartedActivity().getDataString());
    }

    private static MoreActivity openMore(CebHomeTabActivity home) {
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(3).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        return (MoreActivity) home.getLocalActivityManager().getCurrentActivity();
    }
}
