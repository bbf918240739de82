package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.google.gson.Gson;
import com.soltaVia.cebActivity.R;
import com.unionpay.uppay.PayActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import host.AppTest;

/** Steps the payment jobs' tests share: the payment tab's fragment stack, its buttons, the activities it starts. */
abstract class PaymentScreens extends AppTest {

    PaymentActivity pay;

    Fragment top() {
        return pay.getTopFragment();
    }

    <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    <T extends View> T field(String tag) {
        return top().getView().findViewWithTag(tag);
    }

    /** Opens home and taps a category button of its payment tab. */
    void tap(int categoryButton) {
        pay = (PaymentActivity) home().getLocalActivityManager().getCurrentActivity();
        pay.findViewById(categoryButton).performClick();
    }

    void await(Class<?> screen) {
        waitFor(() -> screen.isInstance(top()) && top().getView() != null);
    }

    void next(Class<?> screen) {
        Fragment from = top();
        view(R.id.btn_next_step).performClick();
        waitFor(() -> screen.isInstance(top()) && top() != from && top().getView() != null);
    }

    /** The activity of this class that the payment tab started for a result (guide pages it also starts are passed over). */
    Intent started(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
            found[0] = next != null && next.intent.getComponent().getClassName().equals(activity.getName()) ? next.intent : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** After 确认缴费 or 预约缴费: the pay plug-in (stand-in) runs and its answer goes back. */
    void payInPlugIn() {
        Intent started = started(PayActivity.class);
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        shadowOf(pay).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    /** Shows a bill screen of this class for a bill query's reply (a BillQueryResultModel in JSON) of a new account. */
    void showBill(Fragment bill, String reply) {
        Bundle args = new Bundle();
        args.putInt("pay_type", 0);
        args.putString("CITY_CODE", "110100");
        args.putSerializable("PAYMENT_ITEM_MODEL_TAG", new PaymentItemModel());
        args.putSerializable("BILL_QUERY_RESULT_MODEL_TAG", new Gson().fromJson(reply, BillQueryResultModel.class));
        bill.setArguments(args);
        pay.addFragmentToStack(bill);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A bill screen's amount rules (rangLimit -1) compare with the first of two bills, and need no amountLimit; its message. */
    void amountAgainstTheFirstBill(Supplier<Fragment> screen, String atMostTheBill) {
        showBill(screen.get(), "{isHiddenBillInfo:0,billQueryResultDataModelList:[{payAmount:'5000',customerName:''},"
                + "{payAmount:'6200',customerName:''}],createPaymentBillParamsModel:{rangLimit:-1,amountLimit:'1-500'}}");
        assertTrue(message("55", "0").contains(atMostTheBill));
        showBill(screen.get(), "{isHiddenBillInfo:0,billQueryResultDataModelList:[{payAmount:'5000',customerName:''}],"
                + "createPaymentBillParamsModel:{rangLimit:-1}}");
        assertTrue(message("60", "0").contains(atMostTheBill));
    }

    /** Types the amount and coupon on a bill screen, presses 下一步, and gives the message it shows. */
    String message(String amount, String coupon) {
        ((EditText) view(R.id.et_pay_amount)).setText(amount);
        ((EditText) view(R.id.et_use_coupon_amount)).setText(coupon);
        view(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = dialogTexts();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }
}
