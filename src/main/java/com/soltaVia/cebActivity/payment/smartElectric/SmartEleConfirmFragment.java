/*
 * Shows a confirmation screen for a smart-electricity bill and then drives the payment through
 * server requests and the UnionPay plugin. initData reads the bill and payment-item models from
 * the fragment arguments and adds one label/value row per field to a container. Tapping next-step
 * sends the create-order request. doInUI picks its next step from the load code of each response:
 * query the pay status, launch UnionPay, or offer a reservation. orderModelToPay and isCallYinLian
 * carry the order between order creation, the reservation response and onPayPluginResult, so each
 * must be set before the step that reads it.
 */
package com.soltaVia.cebActivity.payment.smartElectric;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.soltaVia.cebActivity.payment.PaymentActivity;
import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebActivity.payment.PaymentResultFragment;
import com.soltaVia.cebActivity.payment.PaymentSuccessFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Random;

public class SmartEleConfirmFragment extends CebBaseFragment {

	/**
	 * Argument keys that the opening fragment must use when filling the Bundle read in initData.
	 */
	public static final String PAYMENT_ITEM_MODEL_TAG = "PAYMENT_ITEM_MODEL_TAG";
	public static final String BILL_QUERY_RESULT_MODEL_TAG = "BILL_QUERY_RESULT_MODEL_TAG";
	public static final String BILL_QUERY_RESULT_DATA_MODEL_TAG = "BILL_QUERY_RESULT_DATA_MODEL_TAG";
	public static final String PAYMENT_CONFIRM_INFO_ITEMS_TAG = "PAYMENT_CONFIRM_INFO_ITEMS_TAG";
	public static final String PAY_AMOUNT_TAG = "PAY_AMOUNT_TAG";
	public static final String COUPON_AMOUNT_TAG = "COUPON_AMOUNT_TAG";
	public static final String PASS_BACK_URL_TAG = "PASS_BACK_URL_TAG";
	/**
	 * Each request Bundle carries one of these load codes, and doInUI switches on it through the
	 * "asyncTag" entry to decide how to handle the response.
	 */
	private static final int LOAD_CODE_CREATE_PAYMENT_ORDER = 1;
	private static final int LOAD_CODE_APPOINTMENT_PAY = 2;
	private static final int LOAD_CODE_QUERY_PAY_STATUS = 4;
	public static final String PAY_TYPE = "pay_type";
	private Button btnNextStep;
	private LinearLayout lltContainer;
	private TextView payTips;
	private TextView tvActualPaymentAmount;
	private TextView tvCouponAmount;
	private TextView tvInvoiceDescription;
	/**
	 * Kept as the argument string. It is shown as is, and CebTools.yuan2Cent converts it both for
	 * the tip visibility check and for the payAmount request parameter.
	 */
	private String stillShouldPayAmount;
	private String couponAmount;
	private int payType;
	private PaymentItemModel paymentItemModel;
	private BillQueryResultModel billQueryResultModel;
	private BillQueryResultDataModel billQueryResultDataModel;
	/**
	 * Set to true only by the reserve button when the order has a positive pay amount. The
	 * appointment response then launches UnionPay and clears it, and it is also cleared when the
	 * plugin reports a non-success result.
	 */
	private boolean isCallYinLian;
	/**
	 * The order that UnionPay is paying. onPayPluginResult reads its order number, so it must be
	 * assigned before the plugin is started.
	 */
	private OrderModel orderModelToPay;
	public static final String USER_PAYMENT_ITEM_RECORDS_MODEL = "UserPaymentItemRecordsModel";
	private UserPaymentItemRecordsModel userPaymentItemRecordsModel;
	public static final String STILL_SHOULD_PAY_AMOUNT = "still_should_pay_amount";
	private String passBackUrl;

	@Override
	protected void initWidgetReference(View view) {
		tvInvoiceDescription = (TextView) view
				.findViewById(R.id.tv_invoice_description);
		btnNextStep = (Button) view.findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
		payTips = (TextView) view.findViewById(R.id.pay_tips);
		lltContainer = (LinearLayout) view.findViewById(R.id.ll_ele_container);
		tvActualPaymentAmount = (TextView) view
				.findViewById(R.id.tv_actual_payment_amount);
		tvCouponAmount = (TextView) view.findViewById(R.id.tv_coupon_amount);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initData(view);
		return view;
	}

	/**
	 * Expects getArguments() to be non-null and lltContainer and payTips to be assigned already by
	 * initWidgetReference. Rows appear in the order of the fillPayItem calls, starting with the
	 * payment item name.
	 */
	private void initData(View view) {
		Bundle extras = getArguments();
		payType = extras.getInt(PAY_TYPE);
		billQueryResultModel = (BillQueryResultModel) extras
				.getSerializable(BILL_QUERY_RESULT_MODEL_TAG);
		// When payType is 0, the item name comes from paymentItemModel. Otherwise it comes from
		// the records model if one was passed, and from the bill model if not.
		if (payType == 0) {
			paymentItemModel = (PaymentItemModel) extras
					.getSerializable(PAYMENT_ITEM_MODEL_TAG);
			fillPayItem("缴费项目：", paymentItemModel.getPaymentItemName(), false);
		} else {
			userPaymentItemRecordsModel = (UserPaymentItemRecordsModel) extras
					.getSerializable(USER_PAYMENT_ITEM_RECORDS_MODEL);
			if (userPaymentItemRecordsModel != null) {
				fillPayItem("缴费项目：",
						userPaymentItemRecordsModel.getPaymentItemName(), false);
			} else {
				fillPayItem("缴费项目：",
						billQueryResultModel.getPaymentItemName(), false);
			}
		}
		billQueryResultDataModel = (BillQueryResultDataModel) extras
				.getSerializable(BILL_QUERY_RESULT_DATA_MODEL_TAG);
		stillShouldPayAmount = extras.getString(STILL_SHOULD_PAY_AMOUNT);
		couponAmount = extras.getString(COUPON_AMOUNT_TAG);
		passBackUrl = extras.getString(PASS_BACK_URL_TAG);
		// The pay tip shows only when the converted still-to-pay amount is greater than zero.
		payTips.setVisibility(CebTools.yuan2Cent(stillShouldPayAmount) > 0 ? View.VISIBLE
				: View.GONE);
		String billKey = billQueryResultModel.getBillKey();
		String customerName = billQueryResultDataModel.getCustomerName();
		billKey = TextUtils.isEmpty(billKey) ? "--" : billKey;
		fillPayItem("客户编号：", billKey, false);
		// An empty customer name is shown as an empty string, unlike the other fields, which fall
		// back to "--".
		customerName = TextUtils.isEmpty(customerName) ? "" : customerName;
		fillPayItem("客户名称：", customerName, false);
		String address = billQueryResultModel.getItem7();
		String addPay = billQueryResultModel.getItem3();
		String jianPay = billQueryResultModel.getItem4();
		String stepAddPay = billQueryResultDataModel.getFiled3();
		String stepDate = billQueryResultDataModel.getFiled5();
		String buyCount = billQueryResultModel.getItem2();
		String buyPay = extras.getString(PAY_AMOUNT_TAG);
		String enterPay = billQueryResultModel.getItem1();
		// Parsing normalises the purchase count: "007" becomes 7 and then "7". A value that is not
		// an integer, such as "abc", becomes "" and is then shown as "--" by the check further
		// down.
		if (!TextUtils.isEmpty(buyCount)) {
			try {
				Integer buyCountInt = Integer.parseInt(buyCount);
				buyCount = buyCountInt + "";
			} catch (NumberFormatException e) {
				buyCount = "";
			}
		}
		// Each amount field gets the 元 suffix only when it is non-empty, so an empty value shows
		// "--" and not "--元". The true flag on the address and meter-in rows adds a divider line
		// after them.
		address = TextUtils.isEmpty(address) ? "--" : address;
		fillPayItem("用电地址：", address, true);
		addPay = TextUtils.isEmpty(addPay) ? "--" : addPay + "元";
		fillPayItem("补加金额：", addPay, false);
		jianPay = TextUtils.isEmpty(jianPay) ? "--" : jianPay + "元";
		fillPayItem("扣减金额：", jianPay, false);
		stepAddPay = TextUtils.isEmpty(stepAddPay) ? "--" : stepAddPay;
		fillPayItem("补交阶梯差价电费：", stepAddPay, false);
		stepDate = TextUtils.isEmpty(stepDate) ? "--" : stepDate;
		fillPayItem("补交阶梯差价电费月份：", stepDate, false);
		buyCount = TextUtils.isEmpty(buyCount) ? "--" : buyCount;
		fillPayItem("购电次数：", buyCount, false);
		buyPay = TextUtils.isEmpty(buyPay) ? "--" : buyPay + "元";
		fillPayItem("购电金额：", buyPay, false);
		enterPay = TextUtils.isEmpty(enterPay) ? "--" : enterPay + "元";
		fillPayItem("入表金额：", enterPay, true);
		tvActualPaymentAmount.setText(stillShouldPayAmount);
		tvCouponAmount.setText("(使用代金券" + couponAmount + "元)");
		String invoiceDescription = billQueryResultModel.getPrintAddress();
		// A null or empty print address falls back to the fixed 暂不提供发票 text.
		invoiceDescription = invoiceDescription != null
				&& invoiceDescription.length() > 0 ? invoiceDescription
				: "暂不提供发票";
		tvInvoiceDescription.setText("发票获取：" + invoiceDescription);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			/* 创建缴费订单 */
			String sessionId = UserHelper.getSessionId(sp);
			String companyId = null;
			String paymentItemId = null;
			// The company and payment-item id come from the same model that initData used for the
			// item label, so the displayed item and the ordered item stay consistent.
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
			String billKey = billQueryResultModel.getBillKey();
			String contractNo = billQueryResultDataModel.getContractNo();
			String customerName = billQueryResultDataModel.getCustomerName();
			// Dates and the original customer name pass through null2String before they are sent.
			// billKey, contractNo and customerName are sent as read.
			String beginDate = CebTools.null2String(billQueryResultDataModel
					.getBeginDate());
			String endDate = CebTools.null2String(billQueryResultDataModel
					.getEndDate());
			String originalCustomerName = CebTools
					.null2String(billQueryResultDataModel
							.getOriginalCustomerName());
			String payAmount = CebTools.yuan2Cent(stillShouldPayAmount) + "";
			String billAmount = billQueryResultDataModel.getPayAmount();
			String payCouponAmount = CebTools.yuan2Cent(couponAmount) + "";
			String mac = CebTools.getMac(companyId, billKey, contractNo,
					customerName, payAmount, payCouponAmount);
			// names and values must stay the same length and in the same order, entry by entry,
			// because each name is paired with the value at its position.
			String[] names = { "sessionId", "companyId", "billKey",
					"contractNo", "customerName", "payAmount", "billAmount",
					"couponAmount", "mac", "beginDate", "endDate",
					"originalCustomerName", "paymentItemId" };
			String[] values = { sessionId, companyId, billKey, contractNo,
					customerName, payAmount, billAmount, payCouponAmount, mac,
					beginDate, endDate, originalCustomerName, paymentItemId };
			String url = CebTools
					.addGetParam("https://lifepay.example/LifePayment/order/createPaymentOrder.json", names, values);
			// passBackUrl is appended raw, after the generated query parameters.
			url += passBackUrl;
			Bundle bundle = getBundle(url, LOAD_CODE_CREATE_PAYMENT_ORDER);
			/* 如果有消息推送 则显示 */
			if (PaymentIndexFragment.pushModelList.size() > 0) {
				int index = new Random()
						.nextInt(PaymentIndexFragment.pushModelList.size());
				pellevelLoad.showDialogLifeTip(true,
						PaymentIndexFragment.pushModelList.get(index)
								.getContent());
			}
			pellevelLoad.load(baseFragmentActivity, bundle);
			break;
		// The title bar's left button, wired with this fragment as its listener in initTitleBar,
		// pops this fragment.
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		default:
			break;
		}
	}

	@Override
	public void doInUI(Bundle bundle) {
		int loadCode = bundle.getInt("asyncTag");
		switch (loadCode) {
		// The coupon total from the order is saved before any branching, so it is stored whether
		// the order goes to a pay status query or to UnionPay.
		case LOAD_CODE_CREATE_PAYMENT_ORDER:
			if (!handleRequestErro(bundle, "orderModel",
					TipType.DIALOG)) {
				final OrderModel orderModel = getBeanData(bundle,
						OrderModel.class);
				// 保存用户设置信息到preference
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",
						orderModel.getCouponTotalAmount());
				editor.commit();
				// Status 1 skips UnionPay and goes straight to the pay status query. Any other
				// status stores the order and starts the plugin with its tn.
				if (orderModel.getStatus() == 1) {
					/* 查询支付状态 */
					String sessionId = UserHelper.getSessionId(sp);
					String orderNo = orderModel.getOrderNo();
					String[] names = { "sessionId", "orderNo" };
					String[] values = { sessionId, orderNo };
					String url2 = CebTools.addGetParam(
							"https://lifepay.example/LifePayment/order/queryPayStatus.json", names, values);
					Bundle bundle2 = getBundle(url2, LOAD_CODE_QUERY_PAY_STATUS);
					pellevelLoad.load(baseFragmentActivity, bundle2);
				} else {
					orderModelToPay = orderModel;
					String tn = orderModel.getTn();
					UPPayAssistEx.startPayByJAR(baseFragmentActivity,
							PayActivity.class, null, null, tn, "00");
				}
			} else {
				String respCode = bundle
						.getString("RESP_CODE_TAG");
				// Only response code "4012" leads to the two-button reservation dialog. Every
				// other error is shown through AlertTools.showErrorMsg.
				if ("4012".equals(respCode)) {
					final OrderModel orderModel = getBeanData(bundle,
							OrderModel.class);
					final CebDialog cebDialog = new CebDialog(getActivity(),
							R.drawable.dialog_view_icon_time, "不在营业时间！",
							AlertTools.analyBundleMsg(bundle));
					cebDialog.addWhiteButton("算了", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cebDialog.dismiss();
							((PaymentActivity) getActivity()).backToHome();
						}
					});
					cebDialog.addPurpleButton("预约缴费", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The UnionPay flag is set only for a positive pay amount. reqReserve
							// is called either way, and the appointment response then decides
							// between UnionPay and the result screen.
							if (orderModel.getPayAmount() > 0) {
								isCallYinLian = true;
								/* 保存数据 以便在银联支付结束后，继续缴费操作 */
								orderModelToPay = orderModel;
							}
							reqReserve(orderModel);
							cebDialog.dismiss();
						}
					});
					cebDialog.show();
				} else {
					AlertTools.showErrorMsg(baseFragmentActivity, bundle);
				}
			}
			break;
		// This is reached only after reqReserve. The isCallYinLian flag set by the reserve button
		// decides whether a successful response launches UnionPay or shows the result screen with
		// "3007".
		case LOAD_CODE_APPOINTMENT_PAY:
			if (!handleRequestErro(bundle, "userModel",
					TipType.NO_TIP)) {
				if (isCallYinLian) {
					String tn = orderModelToPay.getTn();
					UPPayAssistEx.startPayByJAR(baseFragmentActivity,
							PayActivity.class, null, null, tn, "00");
					isCallYinLian = false;
				} else {
					UserModel userModel = getBeanData(bundle, UserModel.class);
					UserHelper.saveUserModelInfoToSharedPref(userModel, sp);
					/* 获取成功后跳转到下一界面 */
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle args = new Bundle();
					args.putString("RESP_CODE_TAG", "3007");
					args.putSerializable(UserModel.class.getSimpleName(),
							userModel);
					paymentResultFragment.setArguments(args);
					baseFragmentActivity
							.addAnimFragmentToStack(paymentResultFragment);
				}
			} else {
				// On a failed appointment request, the result fragment gets "3008" and a null user
				// model and is pushed without animation.
				PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
				Bundle args = new Bundle();
				args.putString("RESP_CODE_TAG", "3008");
				args.putSerializable(UserModel.class.getSimpleName(), null);
				paymentResultFragment.setArguments(args);
				baseFragmentActivity.addFragmentToStack(paymentResultFragment);
			}
			break;
		case LOAD_CODE_QUERY_PAY_STATUS:
			if (!handleRequestErro(bundle, "userModel",
					TipType.NO_CHECK_NO_TIP)) {
				UserModel userModel = getBeanData(bundle, UserModel.class);
				// 保存用户设置信息到preference
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("PREF_TAG_STATUS",
						userModel.getStatus());
				editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",
						userModel.getCouponTotalAmount());
				editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT",
						userModel.getCouponObtainCount());
				editor.putInt("PREF_TAG_BILL_AMOUNT_WITH_CUR_MOTH",
						userModel.getBillAmountWithCurMoth());
				editor.commit();
				// 更新首页的代金券领取数量
				CebHomeTabActivity.cebHomeTabActivity
						.initCouponObtainAmountView(userModel
								.getCouponObtainCount());
				PaymentSuccessFragment paymentSuccessFragment = new PaymentSuccessFragment();
				baseFragmentActivity.addFragmentToStack(paymentSuccessFragment);
			} else {
				String respCode = bundle
						.getString("RESP_CODE_TAG");
				UserModel userModel = getBeanData(bundle, UserModel.class);
				// On failure, "3007" is pushed with animation. Any other response code is passed
				// through as is and pushed without animation. Both paths pass the parsed user
				// model.
				if ("3007".equals(respCode)) {
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle args = new Bundle();
					args.putString("RESP_CODE_TAG", "3007");
					args.putSerializable(UserModel.class.getSimpleName(),
							userModel);
					paymentResultFragment.setArguments(args);
					baseFragmentActivity
							.addAnimFragmentToStack(paymentResultFragment);
				} else {
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle args = new Bundle();
					args.putString("RESP_CODE_TAG",
							respCode);
					args.putSerializable(UserModel.class.getSimpleName(),
							userModel);
					paymentResultFragment.setArguments(args);
					baseFragmentActivity.addFragmentToStack(paymentResultFragment);
				}
			}
			break;
		}
	}

	/**
	 * 该回掉为银联支付返回时的回掉，支付成功或者失败都会返回数据
	 */
	public void onPayPluginResult(int requestCode, int resultCode, Intent data) {
		// A null Intent is ignored, and then neither the status query runs nor the dialog appears.
		if (data != null) {
			String result = data.getExtras().getString("pay_result");
			// The result comparison ignores case. A success result queries the status of
			// orderModelToPay, so that order must have been stored before the plugin started.
			if (result.equalsIgnoreCase("success")) {
				/* 支付成功 查询支付状态 */
				String sessionId = UserHelper.getSessionId(sp);
				String orderNo = orderModelToPay.getOrderNo();
				String[] names = { "sessionId", "orderNo" };
				String[] values = { sessionId, orderNo };
				String url2 = CebTools.addGetParam("https://lifepay.example/LifePayment/order/queryPayStatus.json",
						names, values);
				Bundle bundle2 = getBundle(url2, LOAD_CODE_QUERY_PAY_STATUS);
				pellevelLoad.load(baseFragmentActivity, bundle2);
			} else {
				/* 支付未完成 提示后重新打开首页 */
				isCallYinLian = false;
				// On any other result, the dialog's button finishes the static home tab activity
				// and starts a new instance of it.
				final CebDialog resultDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_cry, "缴费未完成！", "您没有完成支付，无法继续缴费。使用的代金券10分钟后可重新启用。");
				resultDialog.addPurpleButton("我知道了", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CebHomeTabActivity.cebHomeTabActivity.finish();
						CebHomeTabActivity.cebHomeTabActivity.startActivity(new Intent(CebHomeTabActivity.cebHomeTabActivity, CebHomeTabActivity.class));
						resultDialog.cancel();
					}
				});
				resultDialog.show();
			}
		}
	}

	/**
	 * Sends only the session id and the order number. The response comes back to doInUI under
	 * LOAD_CODE_APPOINTMENT_PAY.
	 */
	private void reqReserve(OrderModel orderModel) {
		/* 预约缴费 */
		String sessionId = UserHelper.getSessionId(sp);
		String orderNo = orderModel.getOrderNo();
		String[] names = { "sessionId", "orderNo" };
		String[] values = { sessionId, orderNo };
		String url = CebTools
				.addGetParam("https://lifepay.example/LifePayment/order/appointmentPay.json", names, values);
		Bundle bundle = getBundle(url, LOAD_CODE_APPOINTMENT_PAY);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}

	/**
	 * Each row is inserted at childCount - 1, just before the container's last child, so that last
	 * child stays at the bottom. With 3 children, the new row goes to index 2.
	 */
	private void fillPayItem(String lable, String value, boolean underLine) {
		LinearLayout lltItem = (LinearLayout) layoutInflater.inflate(
				R.layout.smart_ele_item, null);
		TextView tvLable = (TextView) lltItem.findViewById(R.id.tv_ele_label);
		TextView tvValue = (TextView) lltItem.findViewById(R.id.tv_ele_value);
		tvLable.setText(lable);
		tvValue.setText(value);
		lltContainer.addView(lltItem, lltContainer.getChildCount() - 1);
		if (underLine) {
			// The divider is inflated against lltContainer with attach set to false, so its layout
			// params come from the container. It is then inserted the same way as the row, before
			// the last child.
			View line = layoutInflater.inflate(R.layout.purple_line,
					lltContainer, false);
			lltContainer.addView(line, lltContainer.getChildCount() - 1);
		}
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		// The title is read from the static PaymentIndexFragment.globleCategoryName at the time
		// initTitleBar is called.
		String title = PaymentIndexFragment.globleCategoryName;
		getTitleBar().setTitle(title);
		getTitleBar().setLeftButtonBackLooks(this);
	}
}
