/*
 * Follows the shake tab's two MultiDirectionSlidingDrawers. Opening the coupon drawer removes the
 * shake sensor listener and shows the obtained list, whose second page appears only after
 * dragging, then the used list. Opening the card drawer closes the coupon drawer, and closing the
 * card drawer restores the sensor listener.
 */
package com.soltaVia.cebActivity.coupon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebView.MultiDirectionSlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import host.AppTest;

/** J12: the coupon and card drawers of the shake tab, their obtained and used lists (paged by scrolling), the balances. */
@RunWith(RobolectricTestRunner.class)
public class CouponRecordsJobTest extends AppTest {

    @Test
    public void drawersShowTheRecordsPagedByScrolling() throws Exception {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ShakeActivity shake = ShakeJobTest.shakeTab(home);
        ShadowSensorManager sensors = ShakeJobTest.sensors(shake);
        View coupons = shake.findViewById(R.id.content), cards = shake.findViewById(R.id.rechargeable_card_content);
        MultiDirectionSlidingDrawer couponDrawer = (MultiDirectionSlidingDrawer) shake.findViewById(R.id.my_coupon_record_drawer);
        waitFor(() -> texts(coupons).contains("缴费赠送代金券") && texts(cards).contains("开户赠送手机充值卡\n50.00"));
        assertTrue(texts(shake).contains("我的代金券\n10.00 元\n我的充值卡\n50.00 元"));

        shake.findViewById(R.id.cash_coupon_layout).performClick();
        // One idle second outlasts the drawer's 300 ms animation, so the move and whatever it
        // triggers have finished before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(couponDrawer.isOpened());
        assertFalse(sensors.hasListener(shake));//no shaking while a drawer is open
        assertFalse(texts(coupons).contains("2013-05-01"));//the 11th record is on page 2
        View obtained = coupons.findViewById(R.id.lv_obtain_coupon_records);
        // Each wait attempt drags once more, so the list keeps scrolling until the next page's
        // record appears.
        waitFor(() -> {
            drag(obtained);
            return texts(coupons).contains("2013-05-01\n缴费赠送代金券\n1.00");
        });
        coupons.findViewById(R.id.rb_notes_use).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(coupons).contains("2013-05-20\n北京市电力公司 0101234567\n10.00"));

        shake.findViewById(R.id.rechargeable_card_layout).performClick();//the card drawer replaces the coupon drawer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(couponDrawer.isOpened());
        assertTrue(((MultiDirectionSlidingDrawer) shake.findViewById(R.id.rechargeable_card_record_drawer)).isOpened());
        assertTrue(cards.findViewById(R.id.go_to_recharge).isEnabled());
        cards.findViewById(R.id.rb_notes_use).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(cards).contains("暂无记录"));
        // A second click on the card layout closes that drawer, after which the shake listener is
        // registered again.
        shake.findViewById(R.id.rechargeable_card_layout).performClick();
        assertTrue(sensors.hasListener(shake));
    }

    /** A finger drags the list up by its height, slowly, then lifts. */
    private static void drag(View list) {
        // Starts 5 px above the list's bottom and moves up in 20 steps of a twentieth of that
        // distance, 100 ms apart, then lifts at y 5 after 2.1 s. For example, height 405 gives a
        // start at 400 and steps of 20 px.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * bottom / 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
