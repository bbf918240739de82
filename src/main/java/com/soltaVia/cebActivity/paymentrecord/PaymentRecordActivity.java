/*
 * Hosts the payment record screens in one fragment activity, starting with the order list fragment
 * and keeping a static reference to the live instance. Back and menu keys are intercepted so an
 * open filter drawer closes first and the menu key opens a menu dialog.
 */
package com.soltaVia.cebActivity.paymentrecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebDialog.CebMenuDialog;

public class PaymentRecordActivity extends BaseFragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to the instance being
	 * destroyed, so a newer instance is not overwritten.
	 */
	public static PaymentRecordActivity paymentRecordActivity;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentRecordActivity = PaymentRecordActivity.this;

		Fragment paymentRecordFragment = new MyPaymentRecordFragment();
		addFragmentToStack(paymentRecordFragment);
	}

	@Override protected void onDestroy() {
		if (paymentRecordActivity == this) {
			paymentRecordActivity = null;
		}
		super.onDestroy();
	}

	@Override public void onBackPressed() {
		// Inspects only the top back stack entry; the fragment lookup uses its name as the tag, so
		// it finds the list fragment only when both were given its simple class name.
		FragmentManager.BackStackEntry backStackEntry = mFragmentManager
				.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
		String fragmentName = backStackEntry.getName();
		if (MyPaymentRecordFragment.class.getSimpleName().equals(fragmentName)) {
			MyPaymentRecordFragment myPaymentRecordFragment = (MyPaymentRecordFragment) mFragmentManager
					.findFragmentByTag(fragmentName);
			// With the filter drawer open, back only closes it; the next back press leaves the
			// screen.
			if (myPaymentRecordFragment.timePickDrawer.isOpened()) {
				myPaymentRecordFragment.timePickDrawer.animateClose();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key is consumed here and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) { //菜单键
			new CebMenuDialog(PaymentRecordActivity.this).show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
