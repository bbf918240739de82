/*
 * Exercises the payment records tab against the fake server. Orders are created directly over HTTP
 * with the app's own signing helper, and the tab is opened from the bottom menu. The list is paged
 * by calling the scroll listener's idle callback, the detail pager is stepped, and the filter
 * drawer's date and wheel pickers narrow the list. A second test shows the empty state with no
 * network, the refused date range, day wheels that follow year and month, and back closing an open
 * drawer first. The picker helpers act on the newest dialog Robolectric reports, so each must run
 * right after the click that opens its dialog.
 */
package com.soltaVia.cebActivity.paymentrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pellevel.PellevelUrlConnection;
import com.pellevel.view.WheelView;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.AppTest;

/** Tab 缴费记录: the user's orders page by page, the filter drawer, a record's details. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRecordJobTest extends AppTest {

    @Test
    public void recordsPageFilterAndDetails() throws Exception {
        home();
        login("13800138000", "123456");
        // Creates twelve orders: the first eleven are paid and the last is left unpaid. Twelve is
        // more than the ten shown per page, so the list spans two pages.
        for (int i = 0; i < 12; i++) {
            topUp(i < 11);
        }
        PaymentRecordActivity records = openRecords();
        waitFor(() -> texts(records).contains("共12条记录"));
        ListView list = (ListView) records.findViewById(R.id.lv_order_records);
        // The adapter always counts one item more than there are records (one record gives 2 at
        // the end), so this means ten records are on the first page.
        assertEquals(10, list.getAdapter().getCount() - 1);
        scrollStops(list);
        // An idle state at the end of the list loads the next page, and reaching 12 means the
        // second page held the remaining 2.
        waitFor(() -> list.getAdapter().getCount() - 1 == 12);
        // The footer hides once all 12 records in the total are loaded.
        assertEquals(View.GONE, records.findViewById(R.id.foot_layout).getVisibility());
        scrollStops(list);
        assertEquals("last page: no more loading", 12, list.getAdapter().getCount() - 1);

        // Scrolls back to the top and idles the main looper so that getChildAt(0) is the first
        // record's row.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> records.getTopFragment() instanceof PaymentRecordDetailsFragment);
        ViewPager pager = (ViewPager) records.findViewById(R.id.vp_items);
        String detail = texts(pager.getChildAt(0));
        // The first row is the only unpaid order, the twelfth top-up, so the newest order comes
        // first. Its 3000 in the request is shown as 30.00, in hundredths.
        assertTrue(detail, detail.contains("未支付") && detail.contains("中国移动话费充值") && detail.contains("30.00元")
                && detail.contains("暂不提供发票"));
        // Next and previous each move the pager one page.
        records.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        records.findViewById(R.id.btn_prev).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The title bar's left button returns to the list fragment.
        records.getTopFragment().getView().findViewById(R.id.title_bar_btn_left).performClick();
        waitFor(() -> records.getTopFragment() instanceof MyPaymentRecordFragment);

        View drawer = openDrawer(records);
        pickDate(drawer, R.id.tv_start_date, -1);
        // Wheel indices 4 and 3 select the category and status labels that the next assertion
        // reads back.
        pickWheel(drawer, R.id.tv_category, 4);
        pickWheel(drawer, R.id.tv_status, 3);
        // Each text read ends with a newline, so the two labels join as shown.
        assertEquals("手机充值\n未支付\n", texts(drawer.findViewById(R.id.tv_category)) + texts(drawer.findViewById(R.id.tv_status)));
        drawer.findViewById(R.id.btn_submit).performClick();
        // Only the unpaid top-up matches both filters, so the adapter holds that one record plus
        // the extra item.
        waitFor(() -> texts(records).contains("共1条记录"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void wrongDateRangeIsRefusedAndNoNetworkShowsNoRecords() {
        home();
        login("13800138000", "123456");
        // With no active network, loading the records shows the network dialog, reports zero
        // records and shows the no-result view.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PaymentRecordActivity records = openRecords();
        waitFor(() -> dialogTexts().contains("网络不给力啊亲！"));
        assertTrue(texts(records).contains("共0条记录"));
        assertEquals(View.VISIBLE, records.findViewById(R.id.no_result).getVisibility());
        clickInDialog("好的");

        View drawer = openDrawer(records);
        pickDate(drawer, R.id.tv_start_date, -1);
        // Year index 5 moves the end date to a later year, checked by its first four characters.
        // With that end date the range is refused on submit.
        pickDate(drawer, R.id.tv_end_date, 5);
        assertEquals("2015", texts(drawer.findViewById(R.id.tv_end_date)).substring(0, 4));
        drawer.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogTexts().contains("查询时间范围不正确"));
        // The refusal dialog is dismissed directly rather than through its button.
        ShadowDialog.getLatestDialog().dismiss();
        drawer.findViewById(R.id.tv_start_date).performClick();//the days follow the month and year: 2012's February has 29
        // Year and day are set before the month. Switching to February then limits the day index
        // 30 to the month's last day, which the assertion shows as the 29th.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) picker.findViewById(R.id.wv_year)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wv_day)).setCurrentItem(30);
        ((WheelView) picker.findViewById(R.id.wv_month)).setCurrentItem(1);
        picker.findViewById(R.id.btn_right).performClick();
        assertEquals("2012-02-29\n", texts(drawer.findViewById(R.id.tv_start_date)));

        // Taken before the drawer is reopened so that its drawer field can be checked after back.
        MyPaymentRecordFragment list = (MyPaymentRecordFragment) records.getTopFragment();
        openDrawer(records);
        // Sends both halves of a back press through the window's decor view, as a hardware key
        // would.
        records.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        records.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("back closes the drawer first", list.timePickDrawer.isOpened());
        // Back only closes the drawer and raises no dialog.
        assertEquals("", dialogTexts());
    }

    private static PaymentRecordActivity openRecords() {
        // Reads the home activity's static instance, so home() must have run first.
        CebHomeTabActivity home = CebHomeTabActivity.cebHomeTabActivity;
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(2).performClick();
        // Menu item 2 is the records tab, and the wait covers the switch of the local activity.
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof PaymentRecordActivity);
        return (PaymentRecordActivity) home.getLocalActivityManager().getCurrentActivity();
    }

    private static View openDrawer(PaymentRecordActivity records) {
        records.findViewById(R.id.ib_drawer_toggle).performClick();
        // Advances the main looper one second so the drawer finishes opening and the toggle's up
        // state shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, records.findViewById(R.id.ib_drawer_toggle_up).getVisibility());
        return records.findViewById(R.id.time_pick_drawer);
    }

    /** Opens the date dialog of a field, turns its year wheel (unless -1) and confirms. */
    private static void pickDate(View drawer, int field, int yearIndex) {
        drawer.findViewById(field).performClick();
        if (yearIndex >= 0) {
            ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_year)).setCurrentItem(yearIndex);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    private static void pickWheel(View drawer, int field, int index) {
        // Category and status both open a dialog with a single wheel_view.
        drawer.findViewById(field).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view)).setCurrentItem(index);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    /** The list's scroll comes to rest at its end, as after a fling. */
    private static void scrollStops(ListView list) {
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A phone top-up order sent as the top-up screens send it; paid when the pay plug-in's success is reported. */
    private void topUp(boolean paid) throws Exception {
        // The session id saved by login makes the order the logged-in user's, so login must run
        // first.
        String session = PreferenceManager.getDefaultSharedPreferences(context()).getString("PREF_TAG_SESSION_ID", "");
        // The mac is computed over the same six values sent beside it, so a change to any of them
        // must be made in both arrays.
        String reply = PellevelUrlConnection.getConnectionStr(context(), CebTools.addGetParam(
                "http://lifepay.example/LifePayment/order/createPaymentOrder.json",
                new String[] {"sessionId", "companyId", "billKey", "contractNo", "customerName", "payAmount", "couponAmount", "mac", "paymentItemId"},
                new String[] {session, "CMCC", "13800138000", "", "", "3000", "0", CebTools.getMac("CMCC", "13800138000", "", "", "3000", "0"), "401"}));
        // Querying the pay status of the new order marks it paid. The order number is cut from the
        // JSON reply with a regex, and replaceAll returns the whole reply unchanged if no orderNo
        // matches.
        if (paid) {
            PellevelUrlConnection.getConnectionStr(context(), "http://lifepay.example/LifePayment/order/queryPayStatus.json?sessionId="
                    + session + "&orderNo=" + reply.replaceAll(".*\"orderNo\":\"(\\d+)\".*", "$1"));
        }
    }
}
