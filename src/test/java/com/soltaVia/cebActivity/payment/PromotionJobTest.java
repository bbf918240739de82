/*
 * Checks the payment index's banner pager and news line, which come from the server and are kept
 * for a start without network. tapBanner waits for the news text and the loaded banner pictures,
 * taps the banner tagged as the second picture, and returns the PromotionActivity that tap starts.
 * One test steps through the promotion's pictures and then builds home offline, expecting the same
 * banners; the other swipes the banner and reloads the index to check that pages are dropped as
 * they go and links are not kept twice.
 */
package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppTest;

/** The payment index's banner pager and news line from the server, kept for the next start; a banner opens its pictures. */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobTest extends AppTest {

    @Test
    public void bannerOpensPromotionAndNewsStayForOfflineStart() throws Exception {
        // The promotion opened by the second banner has two pictures and opens on index 1.
        PromotionActivity promotion = tapBanner(home());
        ViewPager pictures = (ViewPager) promotion.findViewById(R.id.vp_items);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(1, pictures.getCurrentItem());
        assertTrue(texts(promotion).contains("优惠活动"));
        // The first picture must load as a bitmap before the buttons are tried.
        waitFor(() -> ((ImageView) pictures.getChildAt(0).findViewById(R.id.pic_info_show)).getDrawable() instanceof BitmapDrawable);
        promotion.findViewById(R.id.btn_prev).performClick();
        assertEquals(0, pictures.getCurrentItem());
        promotion.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pictures.getCurrentItem());

        // With no active network, the next home can only show what was kept from the server.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CebHomeTabActivity offline = home();
        // The kept banners give two indicator dots and still open two pictures.
        assertEquals(2, ((ViewGroup) offline.getLocalActivityManager().getCurrentActivity().findViewById(R.id.index_rg_ad_indicators)).getChildCount());
        assertEquals(2, ((ViewPager) tapBanner(offline).findViewById(R.id.vp_items)).getAdapter().getCount());
    }

    @Test
    public void bannerPagesGoAsTheyAreSwipedAndItsLinksAreNotKeptTwice() throws Exception {
        CebHomeTabActivity home = home();
        PaymentActivity pay = (PaymentActivity) home.getLocalActivityManager().getCurrentActivity();
        ViewPager banner = (ViewPager) pay.findViewById(R.id.vp_banner);
        waitFor(() -> banner.getChildCount() > 0);
        // Five pages forward without animation, idling after each so the pager lays out its pages.
        for (int i = 0; i < 5; i++) {
            banner.setCurrentItem(banner.getCurrentItem() + 1, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, banner.getChildCount()); // the page shown and one on each side

        Fragment index = pay.getFragmentByTag("PaymentIndexFragment");
        // The news line's activity is held so the wait below can tell when a new one replaces it.
        Activity news = home.getLocalActivityManager().getActivity("MarqueeActivity");
        pay.getSupportFragmentManager().beginTransaction().detach(index).commit();
        pay.getSupportFragmentManager().beginTransaction().attach(index).commit(); // its view made anew loads the banners again
        // A new news activity means the reloaded banners have arrived.
        waitFor(() -> home.getLocalActivityManager().getActivity("MarqueeActivity") != news); // they came, with the news line
        // Even after loading twice, the banner still opens two pictures.
        assertEquals(2, ((ViewPager) tapBanner(pay).findViewById(R.id.vp_items)).getAdapter().getCount());
    }

    /** Waits for the index's news line and banner pictures, taps the second banner and opens what it starts. */
    private static PromotionActivity tapBanner(CebHomeTabActivity home) throws InterruptedException {
        // Passes on the activity shown in home's current tab.
        return tapBanner(home.getLocalActivityManager().getCurrentActivity());
    }

    private static PromotionActivity tapBanner(Activity index) throws InterruptedException {
        Thread.sleep(500); // a user's taps are further apart than the app's double-click guard
        waitFor(() -> texts(index).contains("瑶瑶缴费上线啦"));
        ViewGroup banner = (ViewGroup) index.findViewById(R.id.vp_banner);
        waitFor(() -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        for (int i = 0; i < banner.getChildCount(); i++) {
            View picture = banner.getChildAt(i);
            // A picture's current_pic_index tag of 1 marks the second banner; Integer.equals also
            // copes with a picture that has no tag.
            if (Integer.valueOf(1).equals(picture.getTag(R.id.current_pic_index))) {
                picture.performClick();
                break;
            }
        }
        // Builds and returns the PromotionActivity that the tap started.
        return open(PromotionActivity.class);
    }
}
