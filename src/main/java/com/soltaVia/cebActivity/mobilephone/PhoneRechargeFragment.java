/*
 * Second step of a phone top-up: shows the number and operator from the model passed in, and lets
 * the user pick a recharge amount and split it between coupon balance and cash. onCreateView reads
 * the model, selects the operator's payment item, fills the amount options, and then computes the
 * default split. Amounts are handled in cents internally and shown as yuan. Editing the coupon
 * field is checked on focus loss, on Enter and on next step. Next step passes the model, item and
 * amounts to PhoneRechargeInfoConfirmFragment.
 */
package com.soltaVia.cebActivity.mobilephone;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.CreatePaymentBillParamsModel;
import com.evdetec.lifepayment.client.jsonmodels.MobileRechargeModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;
import com.pellevel.adapters.ArrayWheelAdapter;

import java.util.List;

/**
 * 
 * <p>
 * 标题￼：填写手机充值缴费项信息<br>
 * <p>
 * 这个类￼￼：PhoneRechargeFragment<br>
 * 
 */
public class PhoneRechargeFragment extends CebBaseFragment {
	/**
	 * Argument key that InputPhoneNumFragment uses to hand over the model, and that is passed on
	 * to the confirm page.
	 */
	public static final String MOBILE_RECHARGE_MODEL_TAG = "MOBILE_RECHARGE_MODEL_TAG";
	private TextView tvPhoneNum;
	private TextView tvOperator;
	private EditText etRechargeAmount;
	private EditText useCouponAmount;// 使用代金卷的金额
	private TextView stillShouldPay;// 还需要支付的金额
	private TextView availableCouponTotalAmount;// 可用代金卷金额
	/**
	 * Recharge amount choices, each with a trailing "元", built from the operator's recharge limit
	 * and shown in the amount wheel.
	 */
	private String[] options;
	private MobileRechargeModel mobileRechargeModel;
	/**
	 * The payment item whose operator matches the model's operator; sent on to the confirm page.
	 */
	protected PaymentItemModel currPaymentItemModel;

	@Override
	protected void initWidgetReference(View v) {
		tvPhoneNum = (TextView) v.findViewById(R.id.tv_phone_num);
		tvOperator = (TextView) v.findViewById(R.id.tv_operator);
		tvOperator.setOnClickListener(this);
		final LinearLayout llLayout = (LinearLayout) v
				.findViewById(R.id.phone_recharge_parent_layout);
		llLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 将焦点从输入框转移到自身
				llLayout.requestFocus();
				return false;
			}
		});

		etRechargeAmount = (EditText) v
				.findViewById(R.id.tv_recharge_amount);
		// Amount is chosen by tapping, which opens the wheel picker in onClick.
		etRechargeAmount.setOnClickListener(this);
		useCouponAmount = (EditText) v.findViewById(R.id.et_use_coupon_amount);
		stillShouldPay = (TextView) v.findViewById(R.id.tv_still_should_pay);
		availableCouponTotalAmount = (TextView) v
				.findViewById(R.id.tv_available_coupon_total_amount);
		Button btnNextStep = (Button) v.findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The arguments must hold the model under MOBILE_RECHARGE_MODEL_TAG; every later step
		// reads from it.
		mobileRechargeModel = (MobileRechargeModel) getArguments()
				.getSerializable(MOBILE_RECHARGE_MODEL_TAG);

		tvPhoneNum.setText(mobileRechargeModel.getMobile());
		tvOperator.setText(CebTools.getOperatorNameByOperatorId(mobileRechargeModel
				.getOperator()));
		// 根据运营商修改充值金额栏
		fillRechargeAmountViewWithCurrPaymentItemModel();
		// 失去焦点的时候检测输入情况
		useCouponAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 隐藏控制显示隐藏切换的小图标
					((ClearableEditText) useCouponAmount).disDrawable();
					// Leaving the coupon field validates it and recomputes the amount still due.
					checkInputIsRight();
				} else {
					((ClearableEditText) useCouponAmount).showDrawable();
				}
			}
		});

		// 回车的时候进行检测
		useCouponAmount.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					checkInputIsRight();
					CebTools.hideSoftInput(getActivity(), useCouponAmount);
					// Enter is consumed here after the check, so it does not reach the field.
					ret = true;
				}
				return ret;
			}
		});

		String couponLabel = "(可用代金券"
				+ CebTools.centFormatToYuan(UserHelper.getCouponTotalAmount(sp)
						.intValue()) + "元)";
		availableCouponTotalAmount.setText(couponLabel);
		// Starts with the default split: as much coupon balance as the amount allows.
		calculateCents(true);
		return v;
	}

	/**
	 * 计算使用代金券，还需要支付的费用
	 */
	private void calculateCents(boolean isReset) {
		long payAmountCents = CebTools.yuan2Cent(CebTools.getStringFromEditText(etRechargeAmount));
		long userCouponAmountCents = 0;
		long stillShouldPayCents = 0;
		if (isReset) {// 初始性或者从下一步又返回的计算代金券数额
			long totalCouponAmountCents = UserHelper.getCouponTotalAmount(sp)
					.intValue();
			if (totalCouponAmountCents == 0) {// 如果没有代金券
				stillShouldPayCents = payAmountCents;
			} else if (totalCouponAmountCents >= payAmountCents) {// 如果用户代金券大于应缴费用
				userCouponAmountCents = payAmountCents;
			} else if (totalCouponAmountCents > 0
					&& totalCouponAmountCents < payAmountCents) {// 如果用户代金券大于0小于缴费金额
				userCouponAmountCents = totalCouponAmountCents;
				stillShouldPayCents = payAmountCents - totalCouponAmountCents;
			}

		} else {
			userCouponAmountCents = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAmount));
			stillShouldPayCents = payAmountCents - userCouponAmountCents;
		}

		useCouponAmount.setText(CebTools.centFormatToYuan(userCouponAmountCents));
		// 设置光标位置
		useCouponAmount.setSelection(CebTools.getStringFromText(useCouponAmount).length());

		stillShouldPay.setText(CebTools.centFormatToYuan(stillShouldPayCents));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.title_bar_btn_left == id) {
			baseFragmentActivity.popTopFragment();
		} else if (R.id.btn_next_step == id) {
			if (checkInputIsRight()) {
				// Amounts are read from the fields as cents and formatted back to yuan, so the
				// confirm page gets the same format for both.
				long rechargeAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(etRechargeAmount));
				long useCouponAmountCent = CebTools.yuan2Cent(CebTools
						.getPureStringFromEditText(useCouponAmount));

				Bundle args = new Bundle();
				args.putSerializable(MOBILE_RECHARGE_MODEL_TAG,
						mobileRechargeModel);
				args.putSerializable("PAYMENT_ITEM_MODEL_TAG",
						currPaymentItemModel);
				args.putString("RECHARGE_AMOUNT_TAG",
						CebTools.centFormatToYuan(rechargeAmountCent));
				// The amount due is taken from the displayed text that checkInputIsRight has just
				// recomputed.
				args.putString("PAY_AMOUNT_TAG",
						CebTools.getStringFromText(stillShouldPay));
				args.putString("COUPON_AMOUNT_TAG",
						CebTools.centFormatToYuan(useCouponAmountCent));
				PhoneRechargeInfoConfirmFragment phoneRechargeInfoConfirmFragment = new PhoneRechargeInfoConfirmFragment();
				phoneRechargeInfoConfirmFragment.setArguments(args);
				baseFragmentActivity
						.addAnimFragmentToStack(phoneRechargeInfoConfirmFragment);
			}
		} else if (id == R.id.tv_recharge_amount) {
			final WheelCebDialog wheelCebDialog = new WheelCebDialog(
					baseFragmentActivity);
			// Pre-selects the wheel row that matches the current amount text.
			int selectIndex = wheelCebDialog.getSelectedIndex(
					CebTools.getStringFromText(etRechargeAmount), options);
			wheelCebDialog.setWheelAdapter(new ArrayWheelAdapter(
					baseFragmentActivity, options, Gravity.LEFT, selectIndex));
			wheelCebDialog.setCurrentItem(selectIndex);
			wheelCebDialog
					.setRightButtonOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int currItemIndex = wheelCebDialog.getCurrentItem();
							String currItem = options[currItemIndex];
							// Strips the trailing "元" and adds ".00", so "50元" becomes "50.00".
							// The coupon split is then reset for the new amount.
							etRechargeAmount
									.setText(currItem.substring(0, currItem
											.length() - 1)
											+ ".00");
							calculateCents(true);
							wheelCebDialog.cancel();
						}
					});
			wheelCebDialog.show();
		}
	}

	/**
	 * 检查输入是否合法
	 */
	private boolean checkInputIsRight() {
		boolean isRight = false;
		long totalBillPayAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(etRechargeAmount));
		long useCouponAcountCent = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAmount));
		long totalCouponAmountCents = UserHelper.getCouponTotalAmount(sp)
				.intValue();
		if (useCouponAcountCent > totalCouponAmountCents) {
			new CebDialog(baseFragmentActivity, null, "您的代金券金额不足")
					.show();
			calculateCents(true);
		} else if (useCouponAcountCent > totalBillPayAmountCent) {
			new CebDialog(baseFragmentActivity, null, "代金券金额超出了缴费金额")
					.show();
			calculateCents(true);
		} else {
			calculateCents(false);
			isRight = true;
		}
		return isRight;
	}

	/**
	 * 把运营商信息更新到充值金额栏中,以PaymentItemModel为轴,更新页面显示。<br>
	 * 要把手机收的钱具体到哪个业务中
	 */
	private void fillRechargeAmountViewWithCurrPaymentItemModel() {
		List<PaymentItemModel> paymentItemModelList = mobileRechargeModel
				.getPaymentItemModelList();
		// 需要进行数据的筛选，找到本运营商对应的信息，因为传递过来的参数是全部运营商对应的各项缴费信息
		for (PaymentItemModel model : paymentItemModelList) {
			// 找到本运营商的PaymentItemModel
			if (mobileRechargeModel.getOperator() == model.getOperator())
				currPaymentItemModel = model;
		}
		List<CreatePaymentBillParamsModel> createPaymentBillParamsModelList = currPaymentItemModel
				.getCreatePaymentBillParamsModelList();
		if (createPaymentBillParamsModelList.size() > 0) {
			// With preset options the field is not focusable, so taps open the wheel instead of
			// the keyboard.
			etRechargeAmount.setFocusable(false);
			CreatePaymentBillParamsModel createPaymentBillParamsModel = createPaymentBillParamsModelList
					.get(0);
			String optionStr = createPaymentBillParamsModel.getRechargeLimit();
			if (optionStr == null) {
				options = new String[] { "0元" };
			} else {
				// 转义
				String[] strs = optionStr.split("\\|");
				options = new String[strs.length];
				for (int i = 0; i < strs.length; i++) {
					options[i] = strs[i] + "元";
				}
			}
			etRechargeAmount.setTag(R.string.spinner_options_view_tag, options);
			etRechargeAmount.setText(options[0].substring(0, options[0]
					.length() - 1)
					+ ".00");
		}
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle(R.string.title_label_sjcz);
		// Back is routed to onClick, which pops this fragment.
		getTitleBar().setLeftButtonBackLooks(this);
	}
}
