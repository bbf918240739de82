/*
 * Two launch tests in Robolectric's native graphics mode. One pages GuideActivity to the last of
 * its five pages, follows its button into CebHomeTabActivity, and waits for the server's text and
 * a banner bitmap, printing texts and saving screenshots. The other checks that location starts
 * only after the user allows it, that a refusal carries over to a later launch, and that
 * destroying home stops it.
 */
package com.soltaVia.cebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import host.AppTest;

/** The start, as a device would do it: the launcher's guide pages, then home with the server's news. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsGuideThenHomeWithServerData() throws Exception {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        ViewPager pages = (ViewPager) guide.get().findViewById(R.id.vp_guide_pics);
        assertEquals(5, pages.getAdapter().getCount());
        // Jumps to page 4 without smooth scrolling; the button exists only once that page's view
        // is created, hence the wait.
        pages.setCurrentItem(4, false);
        waitFor(() -> pages.findViewById(R.id.btn_experience) != null);
        System.out.println("--- guide, last page ---\n" + texts(guide.get()));
        screenshot(guide.get(), "guide");
        pages.findViewById(R.id.btn_experience).performClick();
        Intent home = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(CebHomeTabActivity.class.getName(), home.getComponent().getClassName());
        // The guide is paused and stopped before home is built, as when one activity replaces
        // another.
        guide.pause().stop();

        CebHomeTabActivity homeScreen = Robolectric.buildActivity(CebHomeTabActivity.class, home).setup().get();
        waitFor(() -> texts(homeScreen).contains("瑶瑶缴费上线啦"));
        ViewGroup banner = (ViewGroup) homeScreen.getLocalActivityManager().getCurrentActivity().findViewById(R.id.vp_banner);
        // The banner counts as loaded only when its first ImageView holds a BitmapDrawable, not as
        // soon as a child exists.
        waitFor(() -> banner.getChildCount() > 0
                && ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        String shown = texts(homeScreen);
        System.out.println("--- home screen ---\n" + shown);
        screenshot(homeScreen, "home");
        for (String item : new String[] {"缴费", "摇摇优惠", "缴费记录", "更多", "电费", "手机充值"}) {
            assertTrue(item, shown.contains(item));
        }
    }

    @Test
    public void locationStartsOnlyAfterYesAndStopsWithHome() {
        Intent asked = new Intent(context(), CebHomeTabActivity.class).putExtra("isGps", true);
        CebHomeTabActivity refused = Robolectric.buildActivity(CebHomeTabActivity.class, asked).setup().get();
        clickInDialog("不允许");
        assertNull(refused.mLocationClient);
        assertNull(Robolectric.buildActivity(CebHomeTabActivity.class).setup().get().mLocationClient);//a later start keeps the answer

        ActivityController<CebHomeTabActivity> allowed = Robolectric.buildActivity(CebHomeTabActivity.class, asked).setup();
        // No client exists while the dialog is pending; after the allow button it is started, and
        // destroy stops it.
        assertNull(allowed.get().mLocationClient);
        clickInDialog("好");
        assertTrue(allowed.get().mLocationClient.isStarted());
        allowed.pause().stop().destroy();
        assertFalse(allowed.get().mLocationClient.isStarted());
    }
}
