/*
 * Drives the mobile top-up flow against the test server, from the payment tab's mobile item
 * through the phone-number page, the recharge page, the confirm page and the pay plug-in. Before
 * each test, openTopUp registers an in-process contacts provider, logs in and opens the
 * phone-number page, keeping the payment activity in pay for every helper. pickContact and
 * payPlugIn play the part of the device's picker and the external payment activity: next finds the
 * intent the app started for a result, and the result is handed back through pay's Robolectric
 * shadow. text reads whichever fragment is on top, so each test waits for the expected fragment
 * before reading.
 */
package com.soltaVia.cebActivity.mobilephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellevel.view.WheelView;
import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.R;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import host.AppTest;

/** Mobile top-up from the payment index: number typed or picked from the contacts, amount, coupon, order and pay. */
@RunWith(RobolectricTestRunner.class)
public class MobileTopUpJobTest extends AppTest {

    /** The device's contacts: contact 1 has one number, 2 none, 3 two. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is contact id, then number. query returns only the rows whose id equals
         * args[0]: contact 1 yields one row, contact 2 an empty cursor and contact 3 two rows, so
         * the app must offer a choice for contact 3.
         */
        private static final String[][] PHONES = {{"1", "13912345678"}, {"3", "13012345678"}, {"3", "18912345678"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are given in the same order as the values in each row, so every row maps
            // to contact id, then number.
            MatrixCursor rows = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
            for (String[] phone : PHONES) {
                // Only the phone content URI can match. args[0] is read only when the URI matches,
                // and any other URI gives an empty cursor.
                if (uri.equals(Phone.CONTENT_URI) && phone[0].equals(args[0])) {
                    rows.addRow(phone);
                }
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it keeps no state to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The contacts are fixed: insert gives no URI, and delete and update report zero rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The payment tab's activity. The whole flow runs on its fragment stack, and its shadow
     * records the activities the app starts.
     */
    private BaseFragmentActivity pay;

    @Before
    public void openTopUp() {
        // Registered under the contacts authority before the app runs, so the app's phone-number
        // queries reach Contacts.query.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        home();
        login("13800138000", "123456");
        // After login, the current tab holds the payment items. It is cast so its fragment stack
        // can be read.
        pay = (BaseFragmentActivity) home().getLocalActivityManager().getCurrentActivity();
        pay.findViewById(R.id.payment_item_mobile).performClick();
        // A test starts only once the phone-number fragment is on top, because text looks its ids
        // up in the top fragment.
        waitFor(() -> pay.getTopFragment() instanceof InputPhoneNumFragment);
    }

    @Test
    public void topUpContactsNumberWithCouponAndPay() {
        // Contact 1 has exactly one number, so the field is filled directly and no wheel is
        // needed.
        pickContact(1);
        assertEquals("13912345678", text(R.id.phone_recharge_number));
        pay.findViewById(R.id.phone_recharge_next_step).performClick();
        waitFor(() -> pay.getTopFragment() instanceof PhoneRechargeFragment);
        assertEquals("中国移动", text(R.id.tv_operator));
        pay.findViewById(R.id.tv_recharge_amount).performClick();
        // The amount wheel lists 30 before 50, so index 1 below picks 50.
        assertTrue(dialogTexts().contains("30元\n50元"));
        pickInWheel(1);
        // Worked example: an amount of 50.00 less a coupon of 10.00 leaves 40.00 to pay. The
        // coupon field holds the whole coupon total, which the 0 stored after payment confirms.
        assertEquals("50.00 10.00 40.00", text(R.id.tv_recharge_amount) + " " + text(R.id.et_use_coupon_amount)
                + " " + text(R.id.tv_still_should_pay));
        pay.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> pay.getTopFragment() instanceof PhoneRechargeInfoConfirmFragment);
        assertTrue(texts(pay.getTopFragment().getView()).contains("50.00\n元\n实付金额：\n40.00 元\n(使用代金券10.00元)"));
        pay.findViewById(R.id.go_to_pay).performClick();
        // Set before payPlugIn builds the plug-in. pickerAndAmountErrors leaves it out and gets
        // the unfinished-payment message instead.
        PayActivity.answerSuccessOnce();
        payPlugIn();
        waitFor(() -> texts(pay.getTopFragment().getView()).contains("恭喜您缴费成功！"));
        // The whole 10.00 coupon was spent, so the stored total drops to 0; the default of -1
        // would show the key was never written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(pay).getInt("PREF_TAG_COUPON_TOTAL_AMOUNT", -1));
    }

    @Test
    public void pickerAndAmountErrors() {
        pickContact(2);
        assertTrue(dialogTexts().contains("抱歉，您选择的联系人没有电话，请重新选择！"));
        // Contact 3 has two numbers, so a wheel opens; index 1 is its second row, 18912345678.
        pickContact(3);
        pickInWheel(1);
        assertEquals("18912345678", text(R.id.phone_recharge_number));
        ((EditText) pay.findViewById(R.id.phone_recharge_number)).setText("1891234");
        // A seven-digit number is refused with a dialog, and no page change follows.
        pay.findViewById(R.id.phone_recharge_next_step).performClick();
        assertTrue(dialogTexts().contains("手机号输错了"));
        ((EditText) pay.findViewById(R.id.phone_recharge_number)).setText("18912345678");
        pay.findViewById(R.id.phone_recharge_next_step).performClick();
        waitFor(() -> pay.getTopFragment() instanceof PhoneRechargeFragment);
        assertEquals("中国电信 50.00", text(R.id.tv_operator) + " " + text(R.id.tv_recharge_amount));
        ((EditText) pay.findViewById(R.id.et_use_coupon_amount)).setText("20.00");
        // Asking for 20.00 against a 10.00 total is refused, and the field is reset to 10.00, so
        // the second tap goes through.
        pay.findViewById(R.id.btn_next_step).performClick();
        assertTrue(dialogTexts().contains("您的代金券金额不足"));
        assertEquals("10.00", text(R.id.et_use_coupon_amount));
        pay.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> pay.getTopFragment() instanceof PhoneRechargeInfoConfirmFragment);
        pay.findViewById(R.id.go_to_pay).performClick();
        // No success answer was set up here, and the app reports the payment as not finished.
        payPlugIn();
        assertTrue(dialogTexts().contains("缴费未完成！"));
    }

    private String text(int id) {
        // Resolves the id in the top fragment's view only, not in pages lower in the stack.
        return ((TextView) pay.getTopFragment().getView().findViewById(id)).getText().toString();
    }

    /** Picks the contact in the device's picker, which the contacts icon starts. */
    private void pickContact(long contactId) {
        // The contacts icon starts a pick activity for a result. The result is delivered against
        // that same intent and carries the contact's URI, as a real picker's result would.
        pay.findViewById(R.id.ipn_iv_contacts).performClick();
        shadowOf(pay).receiveResult(next(Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    private static void pickInWheel(int index) {
        // The wheel is taken from the most recently shown dialog, so the wheel dialog must be the
        // last one opened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) dialog.findViewById(R.id.wheel_view)).setCurrentItem(index);
        // The dialog's right button applies the item that was set on the wheel.
        dialog.findViewById(R.id.btn_right).performClick();
    }

    /** Runs the pay plug-in the confirm screen starts and hands its answer back. */
    private void payPlugIn() {
        // A null action asks next for the pay plug-in by class name instead of by action.
        Intent started = next(null);
        // The plug-in is built from the very intent the app started and runs through setup, which
        // sets its own result code and intent.
        PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        // Delivering that result through pay's shadow feeds the plug-in's answer back to the app.
        shadowOf(pay).receiveResult(started, shadowOf(plugIn).getResultCode(), shadowOf(plugIn).getResultIntent());
        // Returns only after the loading dialog is gone, so the assertions that follow see the
        // page after the server's reply.
        waitFor(() -> !dialogTexts().contains("稍等哈"));
    }

    /** The next activity started for a result with the action (or the pay plug-in), passing over the coach marks. */
    private Intent next(String action) {
        // A one-element array lets the lambda hand the matched intent back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll takes one recorded start off the list, so starts that don't match, such as
            // the coach marks, are used up and skipped.
            ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
            found[0] = started == null ? null : started.intent;
            // If an action is given, the intent is matched by its action; with null, it is matched
            // by the started component's class name.
            return found[0] != null && (action != null ? action.equals(found[0].getAction())
                    : found[0].getComponent().getClassName().equals(PayActivity.class.getName()));
        });
        return found[0];
    }
}
