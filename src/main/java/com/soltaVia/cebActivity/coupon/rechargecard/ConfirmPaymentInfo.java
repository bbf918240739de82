/*
 * Confirms a recharge-card top-up for an order created on the previous screen. The order model,
 * operator name and yuan amount arrive as fragment arguments and are shown on screen. The confirm
 * button sends a recharge request carrying the session id, bill key, order number, converted
 * amount and a MAC. doInUI handles the reply: on success it stores the user's coupon and card
 * totals in shared preferences and shows a success dialog, otherwise it shows the error.
 * initWidgetReference must run before onClick, because it fills billKey, orderNo and amount.
 */
package com.soltaVia.cebActivity.coupon.rechargecard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.coupon.ShakeActivity;
import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

import java.util.Random;

public class ConfirmPaymentInfo extends CebBaseFragment {

	/**
	 * Both are taken from the order model in initWidgetReference and reused when the recharge
	 * request is built. They are null until then.
	 */
	private String billKey, orderNo;
	/**
	 * Amount as yuan text, exactly as passed by the previous screen; it is converted with
	 * yuan2Cent only when the request is built.
	 */
	private String amount;
	
	/**
	 * Argument keys read in initWidgetReference; FillPaymentInfoFragment fills all three before
	 * pushing this fragment.
	 */
	public static final String RECHARGE_AMOUNT = "recharge_amount";
	public static final String OPERATOR = "operator";
	public static final String ORDER_MODEL = "Order_model";
	
	/**
	 * Tag passed to getBundle with the request and matched against "asyncTag" in doInUI to route
	 * the reply.
	 */
	private static final int CONFIRM_RECHARGE = 1;
	
	@Override
	protected void initWidgetReference(View v) {
		// The ORDER_MODEL argument is required, since the next line dereferences it directly.
		OrderModel orderModel = (OrderModel) getArguments().getSerializable(ORDER_MODEL);
		orderNo = orderModel.getOrderNo();
		TextView confirmPhoneNumber = (TextView) v.findViewById(R.id.recharge_confirm_phone_num);
		billKey = orderModel.getBillKey();
		confirmPhoneNumber.setText(billKey);

		TextView confirmOperator = (TextView) v.findViewById(R.id.recharge_confirm_operator);
		confirmOperator.setText(getArguments().getString(OPERATOR));

		TextView rechargeAmount = (TextView) v.findViewById(R.id.recharge_confirm_amount);
		amount = getArguments().getString(RECHARGE_AMOUNT);
		rechargeAmount.setText(amount + " 元");
		
		Button confirmRecharge = (Button) v.findViewById(R.id.recharge_confirm);
		confirmRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_confirm:
			String sessionId = UserHelper.getSessionId(sp);
			String mac = CebTools.getRechargeCardMac(orderNo);
			String paramNames[] = new String[] { "sessionId", "billKey", "orderNo", "amount", "mac" };
			// The displayed yuan text is sent through yuan2Cent, so the server gets the converted
			// number rather than the text shown on screen.
			String paramValues[] = new String[] { sessionId, billKey, orderNo, String.valueOf(CebTools.yuan2Cent(amount)), mac };
			String path = CebTools.addGetParam("http://lifepay.example/LifePayment/cards/recharge.json", paramNames, paramValues);
			// Shows a tip drawn at random from the payment index push list in the loading dialog;
			// nextInt needs a positive bound, hence the size check.
			if (PaymentIndexFragment.pushModelList.size() > 0) {
				int randomInt = new Random().nextInt(PaymentIndexFragment.pushModelList.size());
				pellevelLoad.showDialogLifeTip(true, PaymentIndexFragment.pushModelList.get(randomInt).getContent());
			}
			Bundle bundle = getBundle(path, CONFIRM_RECHARGE);

			pellevelLoad.load(baseFragmentActivity, bundle);
			break;
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void doInUI(Bundle data) {
		int tag = data.getInt("asyncTag");
		switch (tag) {
		case CONFIRM_RECHARGE:
			// A false result from handleRequestErro is taken as a usable reply holding a user
			// model under "userModel".
			if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {
				UserModel userModel = getBeanData(data, UserModel.class);
				
				SharedPreferences.Editor editor = sp.edit();
				Integer couponTotalAmount = userModel.getCouponTotalAmount();
				// Missing totals are stored as 0 because putInt takes a primitive int, and
				// unboxing null would throw.
				if (couponTotalAmount == null) {
					couponTotalAmount = 0;
				}
				editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", couponTotalAmount);
				
				Integer cardTotalAmount = userModel.getCardsTotalAmount();
				if (cardTotalAmount == null) {
					cardTotalAmount = 0;
				}
				// FillPaymentInfoFragment reads this same key for the card balance, so the next
				// fill screen shows the updated balance.
				editor.putInt("cards_total_amount", cardTotalAmount);
				
				Integer couponObtainCount = userModel.getCouponObtainCount();
				if (couponObtainCount == null) {
					couponObtainCount = 0;
				}
				editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", couponObtainCount);
				
				// commit writes all three values synchronously, before the success dialog appears.
				editor.commit();
				CebDialog successDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_success, null, "恭喜您充值成功!");
				successDialog.addPurpleButton("好的", successDialog.getJustCancelDialogClickListener());
				successDialog.show();
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, data);
			}
			break;
		default:
			break;
		}
		// 无论充值结果如何，都返回优惠券主界面
		((ShakeActivity) getActivity()).backToShakeMenu();
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle("我的充值卡");
		getTitleBar().setLeftButtonBackLooks(this);

	}
}
