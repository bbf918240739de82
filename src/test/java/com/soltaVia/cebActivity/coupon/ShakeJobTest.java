package com.soltaVia.cebActivity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.mobilephone.InputPhoneNumFragment;
import com.soltaVia.cebActivity.shakeanimator.GoldDropView;
import com.soltaVia.cebDialog.ShakeResultDialog;
import com.soltaVia.cebView.MenuView;
import com.google.gson.JsonParser;
import com.nineoldandroids.animation.AnimatorSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;

import host.AppTest;

/** J11: the shake tab, its chances, a shake's draw and the menu badge; the threshold and the refusal when no chance is left. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest extends AppTest {

    @Test
    public void eachShakeSpendsAChanceUntilNoneIsLeft() throws Exception {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ShakeActivity shake = shakeTab(home);
        waitFor(() -> texts(shake).contains("您还有2次摇奖机会"));
        assertTrue(texts(home).contains("摇摇优惠\n2\n"));

        shake(shake);//the server's first draw is nothing
        waitFor(() -> result().contains("哎呀，没摇到！"));
        closeResult();
        assertTrue(texts(shake).contains("您还有1次摇奖机会"));
        assertTrue(texts(home).contains("摇摇优惠\n1\n"));

        shake(shake);//the second draw is a 2.00 yuan recharge card
        waitFor(() -> result().contains("恭喜您获得\n  2.00元  \n手机充值卡！")
                && texts(shake.findViewById(R.id.rechargeable_card_content)).contains("摇一摇获得手机充值卡\n2.00"));
        Field golds = GoldDropView.class.getDeclaredField("animation");
        golds.setAccessible(true);
        assertEquals(6, ((AnimatorSet) golds.get(shake.findViewById(R.id.gdv_golds))).getChildAnimations().size());//this shake's six coins only
        closeResult();
        String shown = texts(home);
        assertTrue(shown, shown.contains("我的充值卡\n52.00 元") && shown.contains("您暂时没有摇奖机会了") && shown.contains("摇摇优惠\n缴费记录"));
        assertFalse(sensors(shake).hasListener(shake));
    }

    @Test
    public void gentleMovesAreNoShakeAndAShakeWithoutChanceIsRefused() throws Exception {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ShakeActivity shake = shakeTab(home);
        move(shake, 0, 0, 0);
        Thread.sleep(100);
        move(shake, 1, 0, 0);//below the speed threshold
        move(shake, 16, 0, 0);//fast, but less than 70 ms after the last sample
        assertTrue(sensors(shake).hasListener(shake));

        spendElsewhere();
        shake(shake);
        waitFor(() -> dialogTexts().contains("没有摇奖机会了！"));
        clickInDialog("好的");
        assertTrue(sensors(shake).hasListener(shake));//the app still counts two chances: shaking goes on
    }

    @Test
    public void noChanceLeftShowsNoChanceFragmentAndDoesNotListen() throws Exception {
        CebHomeTabActivity home = home();
        login("18600186000", "654321");
        ShakeActivity shake = shakeTab(home);
        waitFor(() -> texts(shake).contains("您暂时没有摇奖机会了"));
        assertTrue(texts(home).contains("摇摇优惠\n缴费记录"));
        assertFalse(sensors(shake).hasListener(shake));
        shake.findViewById(R.id.cash_coupon_layout).performClick();//opening and closing a drawer does not arm it
        shake.findViewById(R.id.cash_coupon_layout).performClick();
        assertFalse(sensors(shake).hasListener(shake));
    }

    @Test
    public void aDrawWhoseReplyLeavesOutTheCouponTotalIsShown() throws Exception {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        server.seed.add("prizes", JsonParser.parseString("[{\"amount\": 100, \"to\": \"card\", \"without\": \"couponTotalAmount\"}]"));
        ShakeActivity shake = shakeTab(home);
        waitFor(() -> texts(shake).contains("您还有2次摇奖机会"));
        shake(shake);
        waitFor(() -> result().contains("1.00元"));
        closeResult();
        String shown = texts(home);
        assertTrue(shown, shown.contains("我的充值卡\n51.00 元") && shown.contains("您还有1次摇奖机会"));
    }

    @Test
    public void aResumeWithoutChanceCoversNeitherThePhonePageNorItsOwnPage() throws Exception {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        spendElsewhere();
        ShakeActivity shake = shakeTab(home);
        waitFor(() -> texts(shake).contains("您暂时没有摇奖机会了"));
        int pages = shake.getSupportFragmentManager().getBackStackEntryCount();
        backAndForth(home);
        assertEquals(pages, shake.getSupportFragmentManager().getBackStackEntryCount());//no second no-chance page
        shake.findViewById(R.id.rechargeable_card_layout).performClick();
        shake.findViewById(R.id.rechargeable_card_content).findViewById(R.id.go_to_recharge).performClick();
        waitFor(() -> shake.getTopFragment() instanceof InputPhoneNumFragment);
        backAndForth(home);
        assertTrue(shake.getTopFragment() instanceof InputPhoneNumFragment);//not covered by the no-chance page
    }

    /** Both chances of the logged-in user are spent on another device. */
    private static void spendElsewhere() throws Exception {
        Properties setting = new Properties();
        setting.load(context().getResources().openRawResource(R.raw.properties));
        String session = PreferenceManager.getDefaultSharedPreferences(context()).getString("PREF_TAG_SESSION_ID", "");
        for (int i = 0; i < 2; i++) {
            new URL(setting.getProperty("server") + "/LifePayment/coupon/obtainCoupon.json?flag=1&sessionId=" + session).openStream().close();
        }
    }

    /** Home goes to the background and back (as under a guide or the contact picker); the shake tab's user query is answered. */
    private static void backAndForth(CebHomeTabActivity home) {
        home.getLocalActivityManager().dispatchPause(false);
        home.getLocalActivityManager().dispatchResume();
        waitFor(() -> !dialogTexts().contains("努力加载中"));
    }

    /** Selects the tab 摇摇优惠 in the bottom menu (logged in). */
    static ShakeActivity shakeTab(CebHomeTabActivity home) {
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(1).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof ShakeActivity);
        return (ShakeActivity) home.getLocalActivityManager().getCurrentActivity();
    }

    static ShadowSensorManager sensors(Context c) {
        return shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
    }

    private static void move(Context c, float... xyz) {
        sensors(c).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(xyz).build());
    }

    /** A hard shake: two accelerometer samples 100 ms apart, far beyond the threshold (the wav sounds get media info). */
    public static void shake(Context c) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        move(c, 0, 0, 0);
        Thread.sleep(100);
        move(c, 1000, 1000, 1000);
    }

    /** The texts of the shake result dialog, shown under the loading dialog of the records that follow it. */
    public static String result() {
        Dialog d = resultDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    private static Dialog resultDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ShakeResultDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    public static void closeResult() {
        resultDialog().findViewById(R.id.iv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
