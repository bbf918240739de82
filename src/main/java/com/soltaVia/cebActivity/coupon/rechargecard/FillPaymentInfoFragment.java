/*
 * Lets the user pick a recharge amount for a mobile number and pay it from the stored
 * recharge-card balance. initWidgetReference reads the mobile recharge model argument and splits
 * the first bill parameter's recharge limit on '|' into the selectable amounts. It also shows the
 * number, the operator name and the card balance read from shared preferences. Tapping the amount
 * field opens a wheel dialog over those options. The next-step button compares the chosen amount
 * with the balance and either shows an insufficient-balance dialog or sends a create-order
 * request; doInUI turns a successful reply into a ConfirmPaymentInfo fragment carrying the
 * operator, the formatted amount and the order model.
 */
package com.soltaVia.cebActivity.coupon.rechargecard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.CreatePaymentBillParamsModel;
import com.evdetec.lifepayment.client.jsonmodels.MobileRechargeModel;
import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.UserHelper;
import com.pellevel.adapters.ArrayWheelAdapter;

import java.util.Random;

public class FillPaymentInfoFragment extends CebBaseFragment {

	/**
	 * Fragment argument. Only its first payment item and that item's first bill parameter model
	 * are used.
	 */
	private MobileRechargeModel mobileRechargeModel;
	private TextView rechargeCardAmount;
	private EditText selectRechargeAmount;
	private CreatePaymentBillParamsModel createPaymentBillParamsModel;
	/**
	 * Selectable amounts as bare yuan text, in the order of the recharge limit string. They are
	 * assigned only when createPaymentBillParamsModel is non-null.
	 */
	private String[] options;
	/**
	 * Operator display name, kept so it can be passed on to the confirm screen.
	 */
	private String operator;
	/**
	 * Read once in initWidgetReference from "cards_total_amount", the preference that
	 * ConfirmPaymentInfo rewrites after a recharge.
	 */
	private int cardsTotalAmount;// 单位:分

	/**
	 * Tag passed to getBundle with the create-order request and matched in doInUI.
	 */
	private static final int CREATE_RECHARGE_CARD_ORDER_FORM = 1;

	public static final String MOBILE_RECHARGE_MODEL = "MOBILE_RECHARGE_MODEL";

	@Override
	protected void initWidgetReference(View v) {
		mobileRechargeModel = (MobileRechargeModel) getArguments().getSerializable(MOBILE_RECHARGE_MODEL);
		// get(0) on an empty list throws IndexOutOfBoundsException, so the model must carry at
		// least one item and one bill parameter model.
		PaymentItemModel paymentItemModel = mobileRechargeModel.getPaymentItemModelList().get(0);
		createPaymentBillParamsModel = paymentItemModel.getCreatePaymentBillParamsModelList().get(0);
		if (createPaymentBillParamsModel != null) {
			String optionStr = createPaymentBillParamsModel.getRechargeLimit();
			// Without a limit string, the only option is "0".
			if (optionStr == null) {
				options = new String[] { "0" };
			} else {
				// split takes a regex, so the pipe is escaped; "10|20|50" yields the three options
				// "10", "20" and "50".
				options = optionStr.split("\\|");
			}
		}
		TextView phoneNumber = (TextView) v.findViewById(R.id.recharge_phone_num);
		phoneNumber.setText(mobileRechargeModel.getMobile());

		TextView rechargeOperator = (TextView) v.findViewById(R.id.recharge_operator);
		operator = CebTools.getOperatorNameByOperatorId(mobileRechargeModel.getOperator());
		rechargeOperator.setText(operator);

		this.rechargeCardAmount = (TextView) v.findViewById(R.id.my_recharge_card_amount);
		// Defaults to 0 when the preference has never been written, so any positive amount fails
		// the balance check.
		this.cardsTotalAmount = sp.getInt("cards_total_amount", 0);
		String cardsTotalAmountYuan = CebTools.centFormatToYuan(cardsTotalAmount);

		rechargeCardAmount.setText(cardsTotalAmountYuan + " 元");

		this.selectRechargeAmount = (EditText) v.findViewById(R.id.recharge_amount_spinner);
		// The field starts at the first option. Turning off focus keeps the field from being
		// edited directly, so a tap reaches the click listener and opens the wheel instead.
		selectRechargeAmount.setText(options[0]);
		selectRechargeAmount.setFocusable(false);
		selectRechargeAmount.setOnClickListener(this);
		Button nextStep = (Button) v.findViewById(R.id.recharge_next_step);
		nextStep.setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_amount_spinner:
			final WheelCebDialog wheelCebDialog = new WheelCebDialog(baseFragmentActivity);
			// The wheel labels append the yuan sign, while options keeps the bare numbers, so the
			// field and the request get plain values.
			String[] items = new String[options.length];

			for (int i = 0; i < options.length; i++) {
				items[i] = options[i] + "元";
			}

			// Preselects the wheel at the option matching the field's current text.
			int selectIndex = wheelCebDialog.getSelectedIndex(CebTools.getStringFromText(selectRechargeAmount), options);
			wheelCebDialog.setWheelAdapter(new ArrayWheelAdapter(baseFragmentActivity, items, Gravity.LEFT, selectIndex));
			wheelCebDialog.setCurrentItem(selectIndex);
			wheelCebDialog.setRightButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The wheel index maps straight back into options, because items was built in
					// the same order.
					int currItemIndex = wheelCebDialog.getCurrentItem();
					selectRechargeAmount.setText(options[currItemIndex]);
					wheelCebDialog.cancel();
				}
			});
			wheelCebDialog.show();
			break;
		case R.id.recharge_next_step:
			String selectRechargeAmountYuan = CebTools.getStringFromText(selectRechargeAmount);
			long selectRechargeAmountCent = CebTools.yuan2Cent(selectRechargeAmountYuan);
			// The chosen amount, passed through yuan2Cent, is compared with the stored card
			// balance; an amount equal to the balance passes.
			if (selectRechargeAmountCent > cardsTotalAmount) {
				String title = "最低充值金额为" + selectRechargeAmountYuan + "元";
				CebDialog balanceLackDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_cry, title, "亲，您的充值卡余额不足，继续攒券吧！");
				balanceLackDialog.addPurpleButton("我知道了", null);
				balanceLackDialog.show();

			} else {
				String sessionId = UserHelper.getSessionId(sp);
				String billKey = mobileRechargeModel.getMobile();
				// The order amount is sent as yuan2Cent's output, and the MAC is computed over the
				// bill key and that same string.
				String amount = String.valueOf(CebTools.yuan2Cent(selectRechargeAmount.getText().toString()));
				String mac = CebTools.getRechargeCardMac(billKey, amount);

				String paramNames[] = { "sessionId", "billKey", "amount", "mac" };
				String paramValues[] = { sessionId, billKey, amount, mac };
				String path = CebTools.addGetParam("http://lifepay.example/LifePayment/cards/createCardsOrder.json", paramNames, paramValues);

				// Shows a tip drawn at random from the push list in the loading dialog; the size
				// check keeps nextInt's bound positive.
				if (PaymentIndexFragment.pushModelList.size() > 0) {
					int randomInt = new Random().nextInt(PaymentIndexFragment.pushModelList.size());
					pellevelLoad.showDialogLifeTip(true, PaymentIndexFragment.pushModelList.get(randomInt).getContent());
				}
				Bundle bundle = getBundle(path, CREATE_RECHARGE_CARD_ORDER_FORM);

				pellevelLoad.load(baseFragmentActivity, bundle);
			}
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
		case CREATE_RECHARGE_CARD_ORDER_FORM:
			if (!handleRequestErro(data, "orderModel")) {
				OrderModel orderModel = getBeanData(data, OrderModel.class);
				ConfirmPaymentInfo confirmPaymentInfo = new ConfirmPaymentInfo();
				Bundle bundle = new Bundle();
				bundle.putString(ConfirmPaymentInfo.OPERATOR, operator);
				// Re-derives the yuan string through yuan2Cent and centFormatToYuan, so the
				// confirm screen shows the formatted value rather than the raw option text.
				String selectRechargeAmountYuan = CebTools.centFormatToYuan(CebTools.yuan2Cent(selectRechargeAmount.getText().toString()));
				bundle.putString(ConfirmPaymentInfo.RECHARGE_AMOUNT, selectRechargeAmountYuan);
				bundle.putSerializable(ConfirmPaymentInfo.ORDER_MODEL, orderModel);
				confirmPaymentInfo.setArguments(bundle);
				// ConfirmPaymentInfo is pushed on top of this fragment, and its back button pops
				// it to return here.
				baseFragmentActivity.addAnimFragmentToStack(confirmPaymentInfo);
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle("我的充值卡");
		getTitleBar().setLeftButtonBackLooks(this);
	}
}
