/*
 * Shows the coupon amount from a UserModel passed in the fragment arguments, converted from cents
 * to yuan, and closes itself when the shake-again button is pressed.
 */
package com.soltaVia.cebActivity.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;

/**
 * 显示摇到的结果
 */
public class ShakeResultFragment extends CebBaseFragment {
	private TextView tvNewCouponAmount;
	private Button btnShakeAgain;

	public static final String USER_MODEL_TAG = "USER_MODEL_TAG";

	private UserModel userModel;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The arguments must hold a UserModel under USER_MODEL_TAG; with no arguments or no model
		// this code throws a NullPointerException.
		userModel = (UserModel) getArguments().getSerializable(USER_MODEL_TAG);

		int newCouponAmountCents = userModel.getNewCouponAmount();
		String newCouponAmountYuanStr = CebTools.cent2Yuan(newCouponAmountCents) + "";

		String text = "恭喜您获得" + newCouponAmountYuanStr + "元代金券！";
		// tvNewCouponAmount is assigned only in initWidgetReference, so that must have run inside
		// super.onCreateView before this line.
		tvNewCouponAmount.setText(text);
		
		return v;
	}

	protected void initTitleBar() {
		hideTitlebar();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_shake_again:

			// 关闭结果页,返回上一页
			baseFragmentActivity.popTopFragment();
			break;
		}
	}

	protected void initWidgetReference(View v) {
		tvNewCouponAmount = (TextView) v.findViewById(R.id.tv_new_coupon_amount);
		btnShakeAgain = (Button) v.findViewById(R.id.btn_shake_again);
		// The fragment is the click listener, and its onClick acts only on btn_shake_again.
		btnShakeAgain.setOnClickListener(this);
	}

	
}
