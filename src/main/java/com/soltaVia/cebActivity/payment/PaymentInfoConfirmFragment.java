/*
 * Shows a bill's details for confirmation and then drives the payment order flow. initData fills
 * the views from the fragment arguments, and the next-step button sends a signed create-order
 * request. Each reply comes back in doInUI, keyed by load code. A created order either goes
 * straight to a pay-status query or opens the UnionPay plugin with the order's tn, and a 4012
 * reply offers a reservation instead. The fields orderModelToPay and isCallYinLian carry the order
 * from those replies to the plugin launch and to onPayPluginResult, which queries pay status on
 * success.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultDataModel;
import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Random;

/**
 * Uses the inherited sp for preferences, pellevelLoad and getBundle for requests, and
 * baseFragmentActivity for pushing and popping fragments.
 */
public class PaymentInfoConfirmFragment extends CebBaseFragment {

	public static final String PAYMENT_CONFIRM_INFO_ITEMS_TAG = "PAYMENT_CONFIRM_INFO_ITEMS_TAG";

	/**
	 * Argument keys read by initData, so a caller must store each value under its key before
	 * calling setArguments.
	 */
	public static final String PAYMENT_ITEM_MODEL_TAG = "PAYMENT_ITEM_MODEL_TAG";
	public static final String BILL_QUERY_RESULT_MODEL_TAG = "BILL_QUERY_RESULT_MODEL_TAG";
	public static final String BILL_QUERY_RESULT_DATA_MODEL_TAG = "BILL_QUERY_RESULT_DATA_MODEL_TAG";
	public static final String PAY_AMOUNT_TAG = "PAY_AMOUNT_TAG";
	public static final String COUPON_AMOUNT_TAG = "COUPON_AMOUNT_TAG";
	public static final String PASS_BACK_URL_TAG = "PASS_BACK_URL_TAG";

	/**
	 * Each code goes into the request bundle through getBundle and is read back from the asyncTag
	 * entry in doInUI to tell which request a reply answers.
	 */
	private static final int LOAD_CODE_CREATE_PAYMENT_ORDER = 1;
	private static final int LOAD_CODE_APPOINTMENT_PAY = 2;
	private static final int LOAD_CODE_QUERY_PAY_STATUS = 4;

	private TextView tvInvoiceDescription;

	private Button btnNextStep;

	/**
	 * 0 means the item came as a PaymentItemModel; any other value takes it from a user record or,
	 * when that is absent, from the bill query result.
	 */
	private int payType;

	private PaymentItemModel paymentItemModel;
	private UserPaymentItemRecordsModel userPaymentItemRecordsModel;

	private BillQueryResultModel billQueryResultModel;
	private BillQueryResultDataModel billQueryResultDataModel;

	private String payAmount;
	private String couponAmount;
	private String passBackUrl;


	private TextView tvPaymentItem;
	private TextView payTips;
	private TextView tvBillKey;
	private TextView tvUsername;
	private TextView tvPaymentDays;
	private TextView tvPaymentAmount;
	private TextView tvActualPaymentAmount;
	private TextView tvCouponAmount;

	/**
	 * Yuan amount actually charged; yuan2Cent converts it both to decide whether the tip shows and
	 * to fill the payAmount request parameter.
	 */
	private String stillShouldPayAmount;

	public static final String STILL_SHOULD_PAY_AMOUNT = "still_should_pay_amount";

	


	/**
	 * The button's listener is this fragment, so its clicks reach the btn_next_step case of
	 * onClick.
	 */
	@Override
	protected void initWidgetReference(View view) {

		tvInvoiceDescription = (TextView) view
				.findViewById(R.id.tv_invoice_description);
		btnNextStep = (Button) view.findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
		payTips= (TextView) view.findViewById(R.id.pay_tips);

		tvPaymentItem = (TextView) view.findViewById(R.id.tv_payment_item);
		tvBillKey = (TextView) view.findViewById(R.id.tv_bill_key);
		tvUsername = (TextView) view.findViewById(R.id.tv_username);
		tvPaymentDays = (TextView) view.findViewById(R.id.tv_payment_days);
		tvPaymentAmount = (TextView) view.findViewById(R.id.tv_payment_amount);
		tvActualPaymentAmount = (TextView) view
				.findViewById(R.id.tv_actual_payment_amount);
		tvCouponAmount = (TextView) view.findViewById(R.id.tv_coupon_amount);

	}

	public static final String PAY_TYPE = "pay_type";
	public static final String USER_PAYMENT_ITEM_RECORDS_MODEL = "UserPaymentItemRecordsModel";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initData runs after super.onCreateView and writes into the TextView fields, so those
		// fields must already be bound by then.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		initData(view);

		return view;
	}

	/**
	 * Requires the bill query result and its data model in the arguments, because both are
	 * dereferenced directly here and again in onClick.
	 */
	private void initData(View view) {
		Bundle bundle = getArguments();
		payType = bundle.getInt(PAY_TYPE);

		billQueryResultModel = (BillQueryResultModel) bundle
				.getSerializable(BILL_QUERY_RESULT_MODEL_TAG);

		// With payType 0 the name comes from the PaymentItemModel; otherwise a user record wins
		// over the bill query result. onClick repeats this choice for the ids, so the id sent
		// matches the name shown.
		if (payType == 0) {
			paymentItemModel = (PaymentItemModel) bundle
					.getSerializable(PAYMENT_ITEM_MODEL_TAG);
			tvPaymentItem.setText(paymentItemModel.getPaymentItemName());
		} else {

			userPaymentItemRecordsModel = (UserPaymentItemRecordsModel) bundle
					.getSerializable(USER_PAYMENT_ITEM_RECORDS_MODEL);

			if (userPaymentItemRecordsModel != null) {
				tvPaymentItem.setText(userPaymentItemRecordsModel
						.getPaymentItemName());
			} else {
				tvPaymentItem.setText(billQueryResultModel.getPaymentItemName());
			}
		}

		billQueryResultDataModel = (BillQueryResultDataModel) bundle
				.getSerializable(BILL_QUERY_RESULT_DATA_MODEL_TAG);

		payAmount = bundle.getString(PAY_AMOUNT_TAG);
		
		stillShouldPayAmount = bundle.getString(STILL_SHOULD_PAY_AMOUNT);
		couponAmount = bundle.getString(COUPON_AMOUNT_TAG);
		passBackUrl = bundle.getString(PASS_BACK_URL_TAG);
		
		
		// The tip shows only when the converted remaining amount is above zero; a zero amount
		// hides it.
		if (Long.valueOf(CebTools.yuan2Cent(stillShouldPayAmount)) > 0) {
			payTips.setVisibility(View.VISIBLE);
		} else {
			payTips.setVisibility(View.GONE);
		}

		tvBillKey.setText(billQueryResultModel.getBillKey());

		String customerName = billQueryResultDataModel.getCustomerName();

		// A null name is turned into an empty one, so both null and empty show as --.
		if (customerName == null) {
			customerName = "";
		}
		tvUsername.setText(customerName.equals("") ? "--" : customerName);
		tvPaymentAmount.setText(payAmount + " 元");
		tvActualPaymentAmount.setText(stillShouldPayAmount);
		tvCouponAmount.setText("(使用代金券" + couponAmount + "元)");

		LinearLayout accountDateCtl = (LinearLayout) view
				.findViewById(R.id.payment_confirm_account_date_ctl);

		String beginDateString = billQueryResultDataModel.getBeginDate();
		String endDateString =billQueryResultDataModel.getEndDate();

		tvPaymentDays.setText(beginDateString + "-" + endDateString);

		// Visibility changes only when both dates are non-null: both non-empty shows the row, and
		// either one empty hides it. If either date is null, the layout's own visibility stands.
		if (beginDateString != null && endDateString != null) {
			accountDateCtl
					.setVisibility(beginDateString.length() > 0
							&& endDateString.length() > 0 ? View.VISIBLE
							: View.GONE);
		}

		// A non-empty print address gets the invoice label prefixed; null or empty uses fixed text
		// that says no invoice is offered for now.
		String invoiceDescription = billQueryResultModel.getPrintAddress();
		if (invoiceDescription != null && invoiceDescription.length() > 0) {
			invoiceDescription = "发票获取：" + invoiceDescription;

		} else {
			invoiceDescription = "发票获取：暂不提供发票";
		}

		tvInvoiceDescription.setText(invoiceDescription);

	}

	/**
	 * The left title button pops this fragment, and next step builds and sends the create-order
	 * request.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
			
		case R.id.btn_next_step:

			
			
			String sessionId = UserHelper.getSessionId(sp);
			String companyId;
			String paymentItemId;

			if (payType == 0) {
				companyId = paymentItemModel.getCompanyId();
				paymentItemId = paymentItemModel.getPaymentItemId() + "";
			} else {
				companyId = billQueryResultModel.getCompanyId();

				if (userPaymentItemRecordsModel != null) {
					paymentItemId = userPaymentItemRecordsModel
							.getPaymentItemId() + "";
				} else {
					paymentItemId = billQueryResultModel.getPaymentItemId()
							+ "";

				}
			}

			// Only beginDate, endDate and originalCustomerName pass through null2String; the other
			// values go in as returned.
			String billKey = billQueryResultModel.getBillKey();
			String contractNo = billQueryResultDataModel.getContractNo();
			String customerName = billQueryResultDataModel.getCustomerName();
			String beginDate = CebTools.null2String(billQueryResultDataModel.getBeginDate());
			String endDate =CebTools.null2String(billQueryResultDataModel.getEndDate());
			String originalCustomerName = CebTools.null2String(billQueryResultDataModel
					.getOriginalCustomerName());

			// Amounts are sent in cents. The payAmount parameter comes from the remaining amount,
			// not from the displayed payAmount field, and billAmount is taken unconverted from the
			// bill data.
			String payAmount = CebTools.yuan2Cent(stillShouldPayAmount) + "";
			String billAmount = billQueryResultDataModel.getPayAmount();
			String couponAmount = CebTools.yuan2Cent(this.couponAmount) + "";

			// The mac covers companyId, billKey, contractNo, customerName, payAmount and
			// couponAmount in this order. Those same strings must then go into the request
			// unchanged.
			String mac = CebTools.getMac(companyId, billKey, contractNo,
					customerName, payAmount, couponAmount);

			// Keys and values are parallel arrays: key i names value i, so a new parameter must go
			// into both at the same position.
			String[] keys = new String[] { "sessionId", "companyId", "billKey",
					"contractNo", "customerName", "payAmount", "billAmount",
					"couponAmount", "mac", "beginDate", "endDate",
					"originalCustomerName", "paymentItemId" };

			String[] values = new String[] { sessionId, companyId, billKey,
					contractNo, customerName, payAmount, billAmount,
					couponAmount, mac, beginDate, endDate,
					originalCustomerName, paymentItemId };

			String httpUrl = "https://payment.example/LifePayment/order/createPaymentOrder.json";
			String url = CebTools.addGetParam(httpUrl, keys, values);

			// passBackUrl is appended to the built URL as is, with no separator added here.
			url = url + passBackUrl;
			
			Bundle bundle = getBundle(url,
					LOAD_CODE_CREATE_PAYMENT_ORDER);
			
			// When push models exist, one is picked at random as a tip during loading.
			// nextInt(size) gives 0 to size-1, so a size of 3 yields 0, 1 or 2.
			if(PaymentIndexFragment.pushModelList.size()>0){
				int num =(new Random()).nextInt(PaymentIndexFragment.pushModelList.size());
				pellevelLoad.showDialogLifeTip(true,PaymentIndexFragment.pushModelList.get(num).getContent());
				
			}
			pellevelLoad.load(baseFragmentActivity, bundle);
			break;
		}
	}

	/**
	 * The reply comes back under LOAD_CODE_APPOINTMENT_PAY, where isCallYinLian decides between
	 * launching the plugin and showing the reservation result.
	 */
	private void reqReserve(OrderModel orderModel) {
		String sessionId = UserHelper.getSessionId(sp);
		String orderNo = orderModel.getOrderNo();
		String[] param = { "sessionId", "orderNo" };
		String[] value = { sessionId, orderNo };
		String httpUrl = "https://payment.example/LifePayment/order/appointmentPay.json";
		String url = CebTools.addGetParam(httpUrl, param, value);
		Bundle bundle = getBundle(url, LOAD_CODE_APPOINTMENT_PAY);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}

	/**
	 * Order whose tn opens the plugin and whose orderNo is queried in onPayPluginResult. It is set
	 * before every plugin launch in this class.
	 */
	private OrderModel orderModelToPay;
	/**
	 * Set by the reserve button only for a positive pay amount, and cleared after the plugin
	 * launch or a failed payment.
	 */
	private boolean isCallYinLian;

	@Override
	public void doInUI(Bundle bundle) {

		// The load code set by getBundle picks the branch; unknown codes fall to default and do
		// nothing.
		int loadCode = bundle.getInt("asyncTag");

		switch (loadCode) {

		// On success, four user figures are committed to preferences, the home tab's coupon view
		// is refreshed, and the success fragment is pushed.
		case LOAD_CODE_QUERY_PAY_STATUS:
			if (!handleRequestErro(bundle, "userModel",
					TipType.NO_CHECK_NO_TIP)) {
				final UserModel userModelToShow = getBeanData(bundle,
						UserModel.class);
				SharedPreferences.Editor sedit = sp.edit();
				sedit.putInt("PREF_TAG_STATUS",
						userModelToShow.getStatus());
				sedit.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",
						userModelToShow.getCouponTotalAmount());
				sedit.putInt("PREF_TAG_COUPON_OBTAIN_COUNT",
						userModelToShow.getCouponObtainCount());
				sedit.putInt("PREF_TAG_BILL_AMOUNT_WITH_CUR_MOTH",
						userModelToShow.getBillAmountWithCurMoth());
				sedit.commit();
				CebHomeTabActivity.cebHomeTabActivity
						.initCouponObtainAmountView(userModelToShow
								.getCouponObtainCount());

				PaymentSuccessFragment paymentSuccessFragment = new PaymentSuccessFragment();

				baseFragmentActivity
						.addFragmentToStack(paymentSuccessFragment);

			} else {
				// On failure, code 3007 pushes the result fragment with animation and any other
				// code pushes it plainly. Both carry the code and the parsed UserModel.
				String respCode = bundle.getString("RESP_CODE_TAG");

				final UserModel userModel = getBeanData(bundle, UserModel.class);
				if ("3007".equals(respCode)) {
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle b = new Bundle();
					b.putString("RESP_CODE_TAG", "3007");
					b.putSerializable(UserModel.class.getSimpleName(),
							userModel);
					paymentResultFragment.setArguments(b);
					baseFragmentActivity
							.addAnimFragmentToStack(paymentResultFragment);
				} else {
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle b = new Bundle();
					b.putString("RESP_CODE_TAG", respCode);
					b.putSerializable(UserModel.class.getSimpleName(),
							userModel);
					paymentResultFragment.setArguments(b);
					baseFragmentActivity.addFragmentToStack(
							paymentResultFragment);
				}
			}
			break;

		case LOAD_CODE_CREATE_PAYMENT_ORDER:
			// A reply without error first stores the coupon total. Status 1 skips the plugin and
			// queries pay status at once, and the break there leaves the switch. Any other status
			// keeps the order and opens the plugin with its tn.
			if (!handleRequestErro(bundle, "orderModel",
					TipType.DIALOG)) {
				OrderModel orderModel = getBeanData(bundle, OrderModel.class);
				SharedPreferences.Editor sedit = sp.edit();
				sedit.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",
						orderModel.getCouponTotalAmount());
				sedit.commit();
				if (orderModel.getStatus() == 1) {
					String sessionId = UserHelper.getSessionId(sp);
					String orderNo = orderModel.getOrderNo();
					String[] param = { "sessionId", "orderNo" };
					String[] value = { sessionId, orderNo };
					String httpUrl = "https://payment.example/LifePayment/order/queryPayStatus.json";
					String url = CebTools.addGetParam(httpUrl, param, value);
					Bundle bundlex = getBundle(url,
							LOAD_CODE_QUERY_PAY_STATUS);
					pellevelLoad.load(baseFragmentActivity, bundlex);
					break;
				} else {
					orderModelToPay = orderModel;
					// 用银联
					String tn = orderModel.getTn();
					UPPayAssistEx.startPayByJAR(baseFragmentActivity,
							PayActivity.class, null, null, tn, "00");
				}
			} else {
				String respCode = bundle.getString("RESP_CODE_TAG");
				// Code 4012 shows a dialog titled as being outside business hours. Its first
				// button dismisses the dialog and calls backToHome, which needs the host activity
				// to be a PaymentActivity. Its second button sends the reservation.
				if ("4012".equals(respCode)) {
					final OrderModel orderModel = getBeanData(bundle,
							OrderModel.class);

					final CebDialog cebDialog;
					cebDialog = new CebDialog(getActivity(),
							R.drawable.dialog_view_icon_time, "不在营业时间！",
									AlertTools.analyBundleMsg(bundle));
					cebDialog.addWhiteButton("算了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cebDialog.dismiss();
							(((PaymentActivity) getActivity()))
									.backToHome();
						}
					});
					
					cebDialog.addPurpleButton("预约缴费", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only a positive amount arms the plugin launch for the reservation
							// reply; with zero, a successful reservation just shows the result
							// screen.
							if (orderModel.getPayAmount() > 0) {
								isCallYinLian = true;
								orderModelToPay = orderModel;
							}
							reqReserve(orderModel);
							cebDialog.dismiss();
							
						}
					});
					cebDialog.show();
				} else {
					// Any other error code gets the generic error message built from the bundle.
					AlertTools.showErrorMsg(baseFragmentActivity, bundle);
				}
			}
			break;
		// When armed, the plugin opens with the stored order and the flag is cleared. The break
		// then skips the reservation result.
		case LOAD_CODE_APPOINTMENT_PAY:
			if (!handleRequestErro(bundle, "userModel",
					TipType.NO_TIP)) {
				if (isCallYinLian) {
					
					// 用银联
					String tn = orderModelToPay.getTn();
					UPPayAssistEx.startPayByJAR(baseFragmentActivity,
							PayActivity.class, null, null, tn, "00");
					isCallYinLian = false;
					
					break;
				}
				// 预约成功
				UserModel userModel = getBeanData(bundle, UserModel.class);
				UserHelper.saveUserModelInfoToSharedPref(userModel, sp);

				PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
				Bundle b = new Bundle();
				b.putString("RESP_CODE_TAG", "3007");
				b.putSerializable(UserModel.class.getSimpleName(), userModel);
				paymentResultFragment.setArguments(b);
				baseFragmentActivity.addAnimFragmentToStack(paymentResultFragment);

			} else {
				// 预约失败
				PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
				Bundle b = new Bundle();
				b.putString("RESP_CODE_TAG", "3008");
				b.putSerializable(UserModel.class.getSimpleName(), null);
				paymentResultFragment.setArguments(b);
				baseFragmentActivity.addFragmentToStack(paymentResultFragment);
			}
			break;

		default:
			break;
		}
	}

	/*********************************************************************************
	 * 银联
	 ********************************************************************************/
	public void onPayPluginResult(int requestCode, int resultCode, Intent data) {
		/**************************************************
		 * 支付控件返回字符串pay_result，success代表支付成功
		 **************************************************/
		String str = null;

		// Null data does nothing. The pay_result extra is compared to success ignoring case, and
		// success queries pay status for orderModelToPay, whose reply returns under
		// LOAD_CODE_QUERY_PAY_STATUS.
		if (data != null) {
			str = data.getExtras().getString("pay_result");

			if (str.equalsIgnoreCase("success")) {
				// 支付成功后，查询支付状态
				String sessionId = UserHelper.getSessionId(sp);
				String orderNo = orderModelToPay.getOrderNo();
				String[] param = { "sessionId", "orderNo" };
				String[] value = { sessionId, orderNo };

				String httpUrl = "https://payment.example/LifePayment/order/queryPayStatus.json";
				String url = CebTools.addGetParam(httpUrl, param, value);
				Bundle bundlex = getBundle(url,
						LOAD_CODE_QUERY_PAY_STATUS);
				pellevelLoad.load(baseFragmentActivity, bundlex);
			} else {
				// 支付未成功
				isCallYinLian = false;

				// The dialog's button finishes the home tab activity and starts a new one,
				// restarting the app at its home tab.
				final CebDialog resultDialog = new CebDialog(baseFragmentActivity,
						R.drawable.dialog_view_icon_cry, "缴费未完成！",
						"您没有完成支付，无法继续缴费。使用的代金券10分钟后可重新启用。");
				resultDialog.addPurpleButton("我知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CebHomeTabActivity.cebHomeTabActivity.finish();
						CebHomeTabActivity.cebHomeTabActivity
								.startActivity(new Intent(
										CebHomeTabActivity.cebHomeTabActivity,
										CebHomeTabActivity.class));
						resultDialog.cancel();
					}
				});
				resultDialog.show();

			}
		}
	}

	@Override
	protected void initTitleBar() {
		// titleBar
		showTitlebar();
		// The title comes from a static field of PaymentIndexFragment. setLeftButtonBackLooks
		// receives this fragment, so the left button's click lands in onClick's title_bar_btn_left
		// case.
		String title=PaymentIndexFragment.globleCategoryName;
		getTitleBar().setTitle(title);
		getTitleBar().setLeftButtonBackLooks(this);

	}
}
