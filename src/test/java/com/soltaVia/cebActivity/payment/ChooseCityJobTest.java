package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.CityActivity;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import host.AppTest;

/** Choosing a city for a new account: from the city of AppendPaymentFragment (reached by a category of the payment index). */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityJobTest extends AppTest {

    private BaseFragmentActivity pay;
    private ShadowActivity.IntentForResult started;
    private CityActivity city;
    private ExpandableListView list;

    @Test
    public void chosenCityReloadsTheItems() {
        // no position comes from the location stand-in, so the items are those of the default city
        assertTrue(openAppend("13800138000", "123456", R.id.payment_item_water).contains("北京市\n缴费单位：\n北京自来水集团"));
        openCities(true);
        assertEquals("返回\n缴费城市\n当前城市：\n北京市\n热门城市\n北京\nB\n北京\nT\n天津\n", texts(city));
        View letters = city.findViewById(R.id.letter_view);
        float y = 10 + (letters.getHeight() - 10) * 2.5f / 3; // the third of 热门城市, B, T
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5, y, 0));
        assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));

        assertEquals("搜索结果\n天津\n", search("天津"));
        tap("天津");
        waitFor(() -> texts(pay.getTopFragment().getView()).contains("天津\n缴费单位：\n天津自来水"));
    }

    @Test
    public void searchFindsByPinyinAndEmptyTextRegroups() {
        openAppend("18600186000", "654321", R.id.payment_item_electric);
        openCities(true);
        assertEquals("搜索结果\n上海\n", search("sh"));
        assertEquals("搜索结果\n上海\n", search("SHANGHAI"));
        assertEquals("搜索结果\n", search("广州")); // no city found: an empty result, no crash
        assertTrue(search("").startsWith("热门城市\n北京\n上海\nB\n北京\nS\n")); // the list's first rows on screen

        EditText box = (EditText) city.findViewById(R.id.et_search);
        box.requestFocus();
        search("sh"); // typed in the focused box: its clear icon shows
        city.findViewById(R.id.city_layout).requestFocus(); // the box loses focus and its icon
        int x = box.getWidth() - box.getPaddingRight() - 2;
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals("sh", box.getText().toString()); // a tap where the hidden icon was clears nothing
    }

    @Test
    public void categoryWithoutItemsInTheCitySaysComingSoon() {
        openAppend("18600186000", "654321", R.id.payment_item_petrol);
        waitFor(() -> dialogTexts().contains("即将开通！"));
        assertTrue(dialogTexts().contains("亲，北京暂不支持该缴费项目。"));
        Dialog comingSoon = ShadowDialog.getLatestDialog();
        clickInDialog("选择其他城市");
        openCities(false);
        waitFor(() -> dialogTexts().contains("这个缴费项目还没有开通的城市"));
        assertEquals(0, list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount());

        ArrayList<View> back = new ArrayList<>();
        comingSoon.getWindow().getDecorView().findViewsWithText(back, "返回首页", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        waitFor(() -> pay.getTopFragment() instanceof PaymentIndexFragment && !comingSoon.isShowing());
    }

    /** Logs in, opens home and taps a category the user has no saved account of; returns the new account screen's texts. */
    private String openAppend(String mobile, String pwd, int category) {
        login(mobile, pwd);
        pay = (BaseFragmentActivity) home().getLocalActivityManager().getCurrentActivity();
        pay.findViewById(category).performClick();
        waitFor(() -> pay.getTopFragment() instanceof AppendPaymentFragment
                && (texts(pay.getTopFragment().getView()).contains("下一步") || !dialogTexts().isEmpty()));
        return texts(pay.getTopFragment().getView());
    }

    /** Opens the city screen that the new account screen started (its city tapped first if asked). */
    private void openCities(boolean tapCity) {
        if (tapCity) {
            pay.getTopFragment().getView().findViewById(R.id.ap_tv_city).performClick();
        }
        started = shadowOf(pay).getNextStartedActivityForResult();
        city = Robolectric.buildActivity(CityActivity.class, started.intent).setup().get();
        list = (ExpandableListView) city.findViewById(R.id.expandable);
        waitFor(() -> list.getExpandableListAdapter() != null || !dialogTexts().isEmpty());
    }

    private String search(String text) {
        ((EditText) city.findViewById(R.id.et_search)).setText(text);
        waitFor(() -> list.getChildCount() > 0);
        return texts(list);
    }

    /** Taps the listed city, as a user does, and hands the screen's result back to the new account screen. */
    private void tap(String name) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        list.performItemClick(found.get(0), list.getPositionForView(found.get(0)), 0);
        assertTrue(city.isFinishing());
        shadowOf(pay).receiveResult(started.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }
}
