/*
 * Walks the electric item's saved-accounts list from start to finish through the screens base it
 * extends. The test opens the list and adds an account by querying its bill, then reopens the list
 * to find both the seeded entry and the new one. It taps the new row to query the bill again,
 * edits the row's remark and deletes the row with a long press. One row view is shared by the
 * later steps, so they must run in this order.
 */
package com.soltaVia.cebActivity.payment;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved accounts (常用缴费): a queried account is listed next time; a tap queries its bill; its remark is edited; it is deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsJobTest extends PaymentScreens {

    private ListView openSaved() {
        tap(R.id.payment_item_electric);
        await(CommonUsePaymentFragment.class);
        ListView list = view(R.id.lv_common_use_payments);
        // Waits until every adapter item has a row view, so the later getChildAt calls find the
        // rows.
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    @Test
    public void queriedAccountIsListedThenQueriedRenamedAndDeleted() {
        login("13800138000", "123456");
        openSaved();
        view(R.id.cup_btn_append_payment).performClick();
        waitFor(() -> top() instanceof AppendPaymentFragment && field("billKey") != null);
        ((EditText) field("billKey")).setText("0107654321");
        next(PaymentBillInfoFragment.class);

        ListView list = openSaved();
        String saved = texts(list);
        assertTrue(saved, saved.contains("0101234567\n我家") && saved.contains("0107654321"));
        // Index 1 is the account added above, placed after the seeded one. The deletion check at
        // the end confirms this by keeping the first account and dropping this one.
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, 1);
        await(PaymentBillInfoFragment.class);
        assertTrue(texts(top().getView()).contains("李四"));
        pay.popTopFragment();

        EditText remark = row.findViewById(R.id.tv_desc);
        remark.performClick();
        remark.setText("父母家的电表");
        remark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> dialogTexts().contains("添加备注成功"));
        clickInDialog("好的");
        remark.performClick();
        remark.setText("父母家的老式电表");
        // The eight-character remark is one past the seven the dialog allows. It is refused when
        // the parent layout is clicked, and the field falls back to the last saved remark.
        row.findViewById(R.id.desc_parent_layout).performClick();
        assertTrue(dialogTexts().contains("备注内容不能大于7个字！"));
        assertEquals("父母家的电表", remark.getText().toString());
        clickInDialog("好的");

        row.performLongClick();
        assertTrue(dialogTexts().contains("确定删除该缴费记录吗？"));
        clickInDialog("确定");
        // Reopening the list afterwards checks that the deletion reached the stored data and not
        // only the adapter.
        waitFor(() -> list.getAdapter().getCount() == 1);
        String next = texts(openSaved());
        assertTrue(next, next.contains("0101234567") && !next.contains("0107654321"));
    }
}
