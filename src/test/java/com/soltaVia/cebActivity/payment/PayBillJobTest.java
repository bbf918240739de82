/*
 * Drives the payment tab through whole bill-payment journeys and through each screen's checks and
 * error paths, using the shared steps of PaymentScreens to reach the top fragment, its views and
 * the activities the tab starts. A journey test logs in, taps a category and fills the new account
 * form, then moves screen by screen with next() or await(), asserting visible texts and dialog
 * messages. The activities the tab starts for a result (login, barcode scanner, pay plug-in) are
 * built by hand with Robolectric, and their results are handed back through receiveResult. Other
 * tests push a bill, result or success fragment with arguments they build themselves, to reach
 * rule and page cases directly. Where a test expects a successful payment,
 * PayActivity.answerSuccessOnce is set before the step that opens the plug-in.
 */
package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.soltaVia.cebActivity.BarCodeActivitys.CaptureActivity;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** Paying a bill: category, new account form (bill key scanned), bill, confirmation, pay plug-in, result; its rules and error paths. */
@RunWith(RobolectricTestRunner.class)
public class PayBillJobTest extends PaymentScreens {

    /** The scanner's camera sees a Code 128 barcode of the number; its result goes back to the form. */
    private void scan(String number) {
        // The tap makes the tab start CaptureActivity for a result; started() picks its intent out
        // of any others the tab started.
        view(R.id.bar_scan).performClick();
        Intent started = started(CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Calling surfaceCreated on every callback registered on the preview's holder plays the
        // surface becoming ready, so the capture screen has its camera before the field is read
        // below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is taken from the activity's field "camera" by reflection; its preview size
        // sets the frame's width and height.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The barcode spans the preview's full width and half its height, so it fits in the middle
        // band drawn below.
        BitMatrix code = new Code128Writer().encode(number, BarcodeFormat.CODE_128, size.width, size.height / 2);
        // For a 640x480 preview this is 307200 luminance bytes plus 153600 chroma bytes, 460800 in
        // all; the chroma part is left at zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // Y plane, then chroma
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only rows from a quarter to three quarters of the height carry bars, shifted to
                // the matrix's rows: for a height of 480, rows 120 to 359 read code rows 0 to 239.
                boolean bar = y >= size.height / 4 && y < size.height * 3 / 4 && code.get(x, y - size.height / 4);
                // A bar is black (0) and everything else white; (byte) 255 is -1 in Java but reads
                // back as 255 when treated as unsigned.
                frame[y * size.width + x] = (byte) (bar ? 0 : 255);
            }
        }
        // The frame goes to the capture screen's preview callback; the test expects the decode to
        // finish the activity, whose result the form then receives.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        shadowOf(pay).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * Pays an electricity bill from a logged-out start: login, saved accounts, new account form
     * with a scanned key, bill, confirmation, plug-in and success page.
     */
    @Test
    public void payElectricityBillOfScannedAccount() {
        // With no one logged in, the category tap makes the tab start LoginActivity for a result.
        tap(R.id.payment_item_electric);
        Intent started = started(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone_num)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(login::isFinishing);
        // Only the login's result code goes back; no result intent is passed.
        shadowOf(pay).receiveResult(started, shadowOf(login).getResultCode(), null);
        // After login the category shows the saved accounts screen, whose append button opens the
        // new account form.
        await(CommonUsePaymentFragment.class);
        view(R.id.cup_btn_append_payment).performClick();
        // The form's fields carry tags such as "billKey"; waiting for one means the form has built
        // its fields from its items.
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        String form = texts(top().getView());
        assertTrue(form, form.contains("北京市") && form.contains("全天24小时均可缴费") && form.contains("户号："));
        scan("0107654321");
        assertEquals("0107654321", ((TextView) field("billKey")).getText().toString());

        // The switch expands the bill's details so their texts are in the view when they are read.
        next(PaymentBillInfoFragment.class);
        view(R.id.iv_bill_desc_switch).performClick();
        String bill = texts(top().getView());
        assertTrue(bill, bill.contains("李四") && bill.contains("50.00") && bill.contains("62.00") && bill.contains("4月电费142度"));
        assertFalse(view(R.id.et_pay_amount).isEnabled());
        assertEquals("40.00", ((TextView) view(R.id.tv_still_should_pay)).getText().toString());

        // The confirmation repeats the company, the key, the billing period and the 10.00 coupon
        // in use.
        next(PaymentInfoConfirmFragment.class);
        String confirm = texts(top().getView());
        assertTrue(confirm, confirm.contains("北京市电力公司") && confirm.contains("0107654321") && confirm.contains("2013.04.01-2013.04.30")
                && confirm.contains("(使用代金券10.00元)") && confirm.contains("发票获取：各营业厅凭户号打印发票"));
        // The plug-in's answer is armed before the button, since the tap is what leads to the
        // plug-in being started.
        PayActivity.answerSuccessOnce();
        view(R.id.btn_next_step).performClick();
        payInPlugIn();
        await(PaymentSuccessFragment.class);
        assertTrue(texts(top().getView()).contains("恭喜您缴费成功！"));
    }

    /**
     * Walks the form's key checks, a key with no bill, the district wheel and then each amount
     * rule of the bill screen.
     */
    @Test
    public void formChecksSpinnerBillNotFoundAndAmountRules() {
        login("13800138000", "123456");
        tap(R.id.payment_item_water);
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        EditText key = field("billKey");
        TextView district = field("filed2");
        // The district field shows 东城区 before any choice.
        assertEquals("东城区", district.getText().toString());
        view(R.id.btn_next_step).performClick();
        assertTrue(dialogTexts().contains("用户编号不能为空"));
        clickInDialog("好的");
        // Four characters fail the rule that the key has exactly 8.
        key.setText("2013");
        view(R.id.btn_next_step).performClick();
        assertTrue(dialogTexts().contains("用户编号长度只能是8位"));
        clickInDialog("好的");
        // Eight digits pass the form's checks, yet the bill query for this key in 东城区 finds no
        // bill.
        key.setText("20130001");
        view(R.id.btn_next_step).performClick();
        waitFor(() -> dialogTexts().contains("没有查到账单"));
        ShadowDialog.getLatestDialog().dismiss();
        district.performClick();
        WheelCebDialog wheel = (WheelCebDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the wheel is the third district, 朝阳区, taken when the right button confirms it.
        wheel.setCurrentItem(2);
        wheel.findViewById(R.id.btn_right).performClick();
        assertEquals("朝阳区", district.getText().toString());

        next(PaymentBillInfoFragment.class);
        assertTrue(texts(top().getView()).contains("赵六\n账单金额：\n45.60"));
        // Each message() call types the amount and coupon, presses 下一步 and returns the dialog it
        // shows: 50 is more than the 45.60 bill.
        assertTrue(message("50", "0").contains("缴费金额必须小于等于账单金额"));
        // 6000 is outside the range 1 to 5000.
        assertTrue(message("6000", "0").contains("缴费金额必须在1-5000之间"));
        // After the refused amounts, the field is expected to hold the bill's 45.60.
        assertEquals("45.60", ((TextView) view(R.id.et_pay_amount)).getText().toString());
        // An empty amount counts as zero or less.
        assertTrue(message("", "0").contains("缴费金额不能小于等于0"));
        // A coupon of 20 is refused as more than is available.
        assertTrue(message("40", "20").contains("代金券金额不足"));
        // A coupon of 8 on an amount of 5 is more than the payment itself.
        assertTrue(message("5", "8").contains("代金券金额超出了缴费金额"));
        ((EditText) view(R.id.et_pay_amount)).setText("40");
        ((EditText) view(R.id.et_use_coupon_amount)).setText("8");
        next(PaymentInfoConfirmFragment.class);
        String confirm = texts(top().getView());
        // The confirmation shows the 40.00 typed and 40.00 - 8.00 = 32.00 actually paid.
        assertTrue(confirm, confirm.contains("40.00 元\n实付金额：\n32.00") && confirm.contains("(使用代金券8.00元)"));
    }

    /**
     * For a single bill of 50.00, each rangLimit value refuses the typed amount with its own
     * message.
     */
    @Test
    public void amountRulesAgainstTheBill() {
        login("13800138000", "123456");
        pay = (PaymentActivity) home().getLocalActivityManager().getCurrentActivity();
        String[][] cases = { // rangLimit, amount typed, message, for a bill of 50.00 (-1 and the range: see the water bill)
                {"-2", "50", "缴费金额只能小于账单金额"}, {"1", "49.99", "缴费金额必须大于等于账单金额"}, {"2", "50", "缴费金额必须大于账单金额"}};
        for (String[] c : cases) {
            // The arguments are built here without CITY_CODE; payAmount '5000' is the 50.00 bill
            // the case comment names.
            Bundle args = new Bundle();
            args.putInt("pay_type", 0);
            args.putSerializable("PAYMENT_ITEM_MODEL_TAG", new PaymentItemModel());
            args.putSerializable("BILL_QUERY_RESULT_MODEL_TAG", new Gson().fromJson("{isHiddenBillInfo:0,billQueryResultDataModelList:"
                    + "[{payAmount:'5000',customerName:''}],createPaymentBillParamsModel:{rangLimit:" + c[0] + ",amountLimit:'1-500'}}",
                    BillQueryResultModel.class));
            Fragment bill = new PaymentBillInfoFragment();
            bill.setArguments(args);
            // Each case pushes a fresh bill screen over the last one; idling the main looper
            // creates its view before message() types into it.
            pay.addFragmentToStack(bill);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c[2], message(c[1], "0").contains(c[2]));
        }
    }

    /**
     * A gas card top-up shows no balance, takes only multiples of 10 and, when the coupon covers
     * the whole amount, ends without the plug-in.
     */
    @Test
    public void gasCardTopUpInMultiplesPaidWholeByCouponSkipsThePlugIn() {
        login("13800138000", "123456");
        tap(R.id.payment_item_gas);
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        ((EditText) field("billKey")).setText("8800112233");
        next(PaymentBillInfoFragment.class);
        String bill = texts(top().getView());
        assertTrue(bill, bill.contains("钱七") && bill.contains("请输入充值金额") && !bill.contains("余额"));
        // 15 is not a multiple of 10, so it is refused.
        assertTrue(message("15", "0").contains("缴费金额必须为10的倍数"));
        ((EditText) view(R.id.et_pay_amount)).setText("10");
        ((EditText) view(R.id.et_use_coupon_amount)).setText("10");
        next(PaymentInfoConfirmFragment.class);
        view(R.id.btn_next_step).performClick();
        await(PaymentSuccessFragment.class); // with no pay plug-in answered
    }

    /**
     * The form of this item says it is outside business hours; confirming then offers a reserved
     * payment, which goes through the plug-in to the result page.
     */
    @Test
    public void outsideBusinessHoursTheBillIsReservedAndPaid() {
        login("13800138000", "123456");
        tap(R.id.payment_item_tv);
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        assertTrue(texts(top().getView()).contains("现在不在营业时间，可以预约缴费"));
        ((EditText) field("billKey")).setText("5500667788");
        next(PaymentBillInfoFragment.class);
        next(PaymentInfoConfirmFragment.class);
        view(R.id.btn_next_step).performClick();
        waitFor(() -> dialogTexts().contains("不在营业时间！"));
        assertTrue(dialogTexts().contains("歌华有线现在不在营业时间"));
        // Armed before the dialog button, since that click is what leads to the plug-in.
        PayActivity.answerSuccessOnce();
        clickInDialog("预约缴费");
        payInPlugIn();
        await(PaymentResultFragment.class);
        String result = texts(top().getView());
        assertTrue(result, result.contains("您已经成功完成缴费预约！") && result.contains("已预约，将在营业时间内为您缴费"));
    }

    /**
     * Pays a saved account with no success armed for the plug-in, so its answer leads to the
     * not-done dialog.
     */
    @Test
    public void unpaidAnswerOfThePlugInShowsPaymentNotDone() {
        login("13800138000", "123456");
        tap(R.id.payment_item_electric);
        await(CommonUsePaymentFragment.class);
        ListView saved = view(R.id.lv_common_use_payments);
        waitFor(() -> saved.getChildCount() > 0);
        // The first saved account goes straight to its bill, skipping the form.
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        await(PaymentBillInfoFragment.class);
        assertTrue(texts(top().getView()).contains("张三\n账单金额：\n123.45"));
        next(PaymentInfoConfirmFragment.class);
        view(R.id.btn_next_step).performClick();
        payInPlugIn();
        waitFor(() -> dialogTexts().contains("缴费未完成！"));
        assertTrue(dialogTexts().contains("您没有完成支付，无法继续缴费。使用的代金券10分钟后可重新启用。"));
        // The home screen is held before the click, since the dialog's button finishes it and
        // starts a new one.
        CebHomeTabActivity home = CebHomeTabActivity.cebHomeTabActivity;
        clickInDialog("我知道了");
        assertTrue(home.isFinishing());
        // The activity started next is home again.
        assertEquals(CebHomeTabActivity.class.getName(), shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With bills of 50.00 and 62.00, 55 is refused as more than the bill, so only the first
     * counts; a reply with no amountLimit still refuses 60.
     */
    @Test
    public void amountRulesTakeTheFirstOfSeveralBillsAndNeedNoAmountLimit() {
        login("13800138000", "123456");
        pay = (PaymentActivity) home().getLocalActivityManager().getCurrentActivity();
        amountAgainstTheFirstBill(PaymentBillInfoFragment::new, "缴费金额必须小于等于账单金额");
    }

    @Test
    public void resultPagesOfAFailedOrReservedPaymentWithoutUserModel() {
        pay = (PaymentActivity) home().getLocalActivityManager().getCurrentActivity();
        // Each code paired with a text the page must show.
        String[][] cases = {{"3005", "缴费失败了！"}, {"3007", "系统将在公共事业单位的营业时间内自动为您完成缴费"}};
        for (String[] c : cases) {
            Bundle args = new Bundle();
            args.putString("RESP_CODE_TAG", c[0]);
            Fragment result = new PaymentResultFragment();
            result.setArguments(args);
            pay.addFragmentToStack(result);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c[0], texts(top().getView()).contains(c[1]));
        }
    }

    /**
     * Edits the server's seed before login: the key parameter of the third item gets keyboardType
     * 2, which the form is expected to turn into a text input.
     */
    @Test
    public void newAccountFormTakesTextInMultiLineFieldsAndWaitsForItsItems() {
        server.seed.getAsJsonArray("items").get(2).getAsJsonObject().getAsJsonArray("params").get(0).getAsJsonObject().addProperty("keyboardType", 2);
        login("13800138000", "123456");
        tap(R.id.payment_item_water);
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        // Masking with TYPE_MASK_CLASS compares only the input class, not its flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) field("billKey")).getInputType() & InputType.TYPE_MASK_CLASS);

        // With the server stopped, a new form cannot load its items.
        server.stop();
        Fragment form = new AppendPaymentFragment();
        pay.addFragmentToStack(form);
        waitFor(() -> dialogTexts().contains("获取数据失败"));
        ShadowDialog.getLatestDialog().dismiss();
        // Neither the unit field nor 下一步 leaves a form that has no items: the same fragment stays
        // on top.
        view(R.id.tv_payment_unit).performClick();
        view(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(form, top());
    }

    /**
     * The success page listens to the sensor service while shown, stops when its tab pauses and
     * listens again after it resumes.
     */
    @Test
    public void successPageListensForTheShakeAgainAfterAPause() {
        LocalActivityManager tabs = home().getLocalActivityManager();
        pay = (PaymentActivity) tabs.getCurrentActivity();
        PaymentSuccessFragment success = new PaymentSuccessFragment();
        pay.addFragmentToStack(success);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow sensor manager shows which listeners are registered.
        ShadowSensorManager sensors = shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(success));
        tabs.dispatchPause(false); // the screen goes off
        assertFalse(sensors.hasListener(success));
        // Idling after the resume lets the page register again before the check.
        tabs.dispatchResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sensors.hasListener(success));
    }
}
