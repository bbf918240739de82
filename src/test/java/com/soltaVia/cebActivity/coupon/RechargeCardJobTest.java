/*
 * Tests spending the card balance on a phone top-up from the shake tab. fillAmount walks from the
 * card drawer's recharge button through the phone number and payment screens to a chosen wheel
 * option. The first test pays with option 2 and sees the balance drop, then is refused option 3
 * for a low balance. The second seeds HTML bodies in place of JSON answers and checks how the
 * balance and a failed order are handled.
 */
package com.soltaVia.cebActivity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pellevel.view.WheelView;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.coupon.rechargecard.ConfirmPaymentInfo;
import com.soltaVia.cebActivity.coupon.rechargecard.FillPaymentInfoFragment;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppTest;

/** Spending the recharge card from its drawer on the shake tab: a phone top-up that lowers the card balance. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCardJobTest extends AppTest {

    /**
     * Set by each test once the shake tab is current; text and fillAmount read from it.
     */
    private ShakeActivity shake;

    @Test
    public void spendCardThenBalanceTooLow() {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(1).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof ShakeActivity);
        shake = (ShakeActivity) home.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> text(R.id.rechargeable_card_text).equals("50.00 元"));
        shake.findViewById(R.id.rechargeable_card_layout).performClick();
        // Option 2 confirms as 30.00, so the balance goes from 50.00 to 20.00.
        fillAmount(2);
        assertTrue(texts(shake.getTopFragment().getView()).contains("13800138000\n运营商：\n中国移动\n充值卡余额：\n50.00 元"));
        shake.findViewById(R.id.recharge_next_step).performClick();
        waitFor(() -> shake.getTopFragment() instanceof ConfirmPaymentInfo);
        assertEquals("30.00 元", text(R.id.recharge_confirm_amount));
        shake.findViewById(R.id.recharge_confirm).performClick();
        waitFor(() -> allDialogTexts().contains("恭喜您充值成功!") && shake.getTopFragment() instanceof ShakeChanceFragment);
        waitFor(() -> text(R.id.rechargeable_card_text).equals("20.00 元"));

        // Option 3 is refused by the dialog's 50 minimum against the remaining 20.00, so the flow
        // stays on FillPaymentInfoFragment.
        fillAmount(3);
        shake.findViewById(R.id.recharge_next_step).performClick();
        assertTrue(dialogTexts().contains("最低充值金额为50元\n亲，您的充值卡余额不足，继续攒券吧！"));
        assertTrue(shake.getTopFragment() instanceof FillPaymentInfoFragment);
    }

    @Test
    public void pageThatIsNotJsonIsNoSuccess() {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        JsonObject pages = new JsonObject();//a gateway's page in place of the server's answer
        // Each entry under pages maps a path to a raw body the test server returns; the test later
        // edits pages in place and relies on server.seed holding this same object.
        server.seed.add("pages", pages);
        pages.addProperty("/LifePayment/user/queryUserInfo.json", "<html>系统维护中</html>");
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(1).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof ShakeActivity);
        shake = (ShakeActivity) home.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> text(R.id.rechargeable_card_text).equals("50.00 元"));//the balance kept from the login

        pages.remove("/LifePayment/user/queryUserInfo.json");
        pages.addProperty("/LifePayment/cards/createCardsOrder.json", "<html>系统维护中</html>");
        shake.findViewById(R.id.rechargeable_card_layout).performClick();
        fillAmount(2);
        shake.findViewById(R.id.recharge_next_step).performClick();
        // With the order page replaced by HTML, the loading dialog closes and the screen stays on
        // FillPaymentInfoFragment instead of moving on to confirmation.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());//the order's loading dialog closes
        assertTrue(shake.getTopFragment() instanceof FillPaymentInfoFragment);
    }

    /** From the open card drawer's 去充值, with the user's own number, to the card payment screen with the amount picked. */
    private void fillAmount(int option) {
        // The phone screen's next step is pressed without typing, so the logged-in number is used;
        // the wheel's option index is then set directly and confirmed with btn_right.
        shake.findViewById(R.id.rechargeable_card_content).findViewById(R.id.go_to_recharge).performClick();
        waitFor(() -> shake.getTopFragment() instanceof com.soltaVia.cebActivity.mobilephone.InputPhoneNumFragment);
        shake.findViewById(R.id.phone_recharge_next_step).performClick();
        waitFor(() -> shake.getTopFragment() instanceof FillPaymentInfoFragment);
        shake.findViewById(R.id.recharge_amount_spinner).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) dialog.findViewById(R.id.wheel_view)).setCurrentItem(option);
        dialog.findViewById(R.id.btn_right).performClick();
    }

    private String text(int id) {
        return ((TextView) shake.findViewById(id)).getText().toString();
    }
}
