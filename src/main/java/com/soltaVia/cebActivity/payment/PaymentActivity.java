/*
 * Hosts the payment screens as a fragment back stack that starts with PaymentIndexFragment, and
 * exposes itself through the static paymentActivity. Key handling pops fragments on back and
 * offers a menu dialog. Results from started activities go to whichever payment-confirm fragment
 * is on top.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.payment.smartElectric.SmartEleConfirmFragment;
import com.soltaVia.cebDialog.CebMenuDialog;

/**
 * 
 * <p>Title: PaymentActivity</p>
 * <p>Description: 生活缴费 </p>
 *
 */
public class PaymentActivity extends BaseFragmentActivity {

	public static PaymentActivity paymentActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		paymentActivity = this;
		
		// 启动activity的时候添加入栈，用于默认显示
		Fragment baseFragment = new PaymentIndexFragment();
		addFragmentToStack(baseFragment);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// flag stays true for the back and menu cases, so those key-up events are consumed; every
		// other event, including the back key's down action, goes to the default dispatch.
		boolean flag = true;
		
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// When only one entry is left, back leaves through exitSystem instead of popping to an
			// empty stack.
			if (mFragmentManager.getBackStackEntryCount() > 1) {
				popTopFragment();
				return true;
			} else
				exitSystem();
		} else if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			CebMenuDialog cebMenuDialog = new CebMenuDialog(this);
			cebMenuDialog.show();
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	public void backToPaymentIndex()
	{
		String name = getTopFragment().getTag();
		// This pops until the top fragment's tag is PaymentIndexFragment, so it depends on the
		// index fragment having been added under that tag.
		while (name.equals("PaymentIndexFragment") == false) {
			popTopFragment();
			name = getTopFragment().getTag();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment topFragment = getTopFragment();
		
		// The top fragment is matched by simple class name, then cast. Only the two confirm
		// fragments receive the pay plugin's result; anything else gets the default handling.
		if(topFragment != null && topFragment.getClass().getSimpleName().equals(PaymentInfoConfirmFragment.class.getSimpleName())) {
			PaymentInfoConfirmFragment payFragment = (PaymentInfoConfirmFragment) topFragment;
			payFragment.onPayPluginResult(requestCode, resultCode, data);
		} else if(topFragment != null && topFragment.getClass().getSimpleName().equals(SmartEleConfirmFragment.class.getSimpleName())) {
			SmartEleConfirmFragment payFragment = (SmartEleConfirmFragment) topFragment;
			payFragment.onPayPluginResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void backToHome()
	{
		// Finishes the current home tab activity and starts a new one from it, rebuilding the home
		// screen.
		CebHomeTabActivity.cebHomeTabActivity.finish();
		Intent intent = new Intent(CebHomeTabActivity.cebHomeTabActivity, CebHomeTabActivity.class);
		CebHomeTabActivity.cebHomeTabActivity.startActivity(intent);
	}
}
