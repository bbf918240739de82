/*
 * Drives a smart meter purchase from the electric entry. On the add-account form a wheel dialog
 * switches the item to the smart meter, and the meter number is queried. The amount field's checks
 * are exercised, and the confirmed order goes through the pay plug-in, stubbed to succeed once, to
 * the success screen. A second test hands the info fragment to a shared helper that checks the
 * amount against the first of several bills.
 */
package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.payment.smartElectric.SmartEleConfirmFragment;
import com.soltaVia.cebActivity.payment.smartElectric.SmartEleInfoFragment;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Buying electricity for the Beijing smart meter: item chosen on the new account form, meter, amount rules, confirmation, pay. */
@RunWith(RobolectricTestRunner.class)
public class SmartMeterJobTest extends PaymentScreens {

    @Test
    public void buyElectricityForSmartMeter() {
        login("13800138000", "123456");
        tap(R.id.payment_item_electric);
        await(CommonUsePaymentFragment.class);
        view(R.id.cup_btn_append_payment).performClick();
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        view(R.id.tv_payment_unit).performClick();
        WheelCebDialog wheel = (WheelCebDialog) ShadowDialog.getLatestDialog();
        // Wheel index 1 is the smart meter item. Confirming it swaps the form's label to the
        // meter-number label that the next assertion checks.
        wheel.setCurrentItem(1);
        wheel.findViewById(R.id.btn_right).performClick();
        String form = texts(top().getView());
        assertTrue(form, form.contains("北京市智能电表") && form.contains("电表号："));
        ((EditText) field("billKey")).setText("1000200030");

        next(SmartEleInfoFragment.class);
        String meter = texts(top().getView());
        assertTrue(meter, meter.contains("1000200030") && meter.contains("王五") && meter.contains("北京市朝阳区建国路1号")
                && meter.contains("2.00元") && meter.contains("0.50元") && meter.contains("2013-05") && meter.contains("请输入购电金额"));
        // Each call is matched to one refusal: an empty amount is treated as not above zero, 5
        // falls below the lower bound of 10, and the third case fails on the voucher.
        assertTrue(message("", "0").contains("购电金额不能小于等于0"));
        assertTrue(message("5", "0").contains("购电金额必须在10-2000之间"));
        assertTrue(message("50", "20").contains("代金券金额不足"));
        ((EditText) view(R.id.et_pay_amount)).setText("50");

        next(SmartEleConfirmFragment.class);
        String confirm = texts(top().getView());
        // Besides the 50.00 entered, the confirmation shows a larger amount credited to the meter
        // and a 10.00 voucher, so 40.00 (50.00 − 10.00) is left to pay.
        assertTrue(confirm, confirm.contains("北京市智能电表") && confirm.contains("购电次数：\n6") && confirm.contains("购电金额：\n50.00元")
                && confirm.contains("入表金额：\n51.50元") && confirm.contains("(使用代金券10.00元)") && confirm.contains("40.00"));
        // Armed before the click so the plug-in that the click launches reports success.
        PayActivity.answerSuccessOnce();
        view(R.id.btn_next_step).performClick();
        payInPlugIn();
        await(PaymentSuccessFragment.class);
        assertTrue(texts(top().getView()).contains("恭喜您缴费成功！"));
    }

    @Test
    public void amountRulesTakeTheFirstOfSeveralBillsAndNeedNoAmountLimit() {
        login("13800138000", "123456");
        // Sets the shared pay field from the home tab's current activity, which is the payment
        // activity after login, before the helper runs.
        pay = (PaymentActivity) home().getLocalActivityManager().getCurrentActivity();
        // The constructor reference supplies the fragment under test, and the string is the
        // refusal expected when the amount exceeds the first bill.
        amountAgainstTheFirstBill(SmartEleInfoFragment::new, "购电金额必须小于等于账单金额");
    }
}
