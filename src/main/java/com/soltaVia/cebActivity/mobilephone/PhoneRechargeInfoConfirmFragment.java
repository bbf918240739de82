/*
 * Confirms a mobile top-up and drives its payment. The fragment shows the number, operator and
 * amounts it was given in its arguments. It then asks the server to create a payment order and
 * reacts to that reply. Depending on the order status, it either queries the payment status
 * directly or launches the UnionPay plugin. onPayPluginResult and the reservation path both send a
 * pay-status query, and doInUI turns each reply into a result screen. The order chosen for payment
 * is kept in orderModelToPay between the order reply and the plugin callback, so those two steps
 * must run in that order.
 */
package com.soltaVia.cebActivity.mobilephone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.MobileRechargeModel;
import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.OnPayPluginResultListener;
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

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Implements OnPayPluginResultListener so that the UnionPay result started from this fragment is
 * routed back to onPayPluginResult.
 */
public class PhoneRechargeInfoConfirmFragment extends CebBaseFragment implements OnPayPluginResultListener{
	private TextView phoneNum;
	private TextView operator;
	private TextView tvRechargeAmount;
	private TextView tvActualPaymentAmount;
	private TextView tvCouponAmount;
	/**
	 * paymentItemModel, mobileRechargeModel and the three amount strings are read only from the
	 * fragment arguments in initData, under the *_TAG keys below.
	 */
	private PaymentItemModel paymentItemModel;
	private MobileRechargeModel mobileRechargeModel;
	private String rechargeAmount; //充值金额
	private String payAmount; //实付金额
	private String couponAmount; //使用代金券
	public static final String PAYMENT_ITEM_MODEL_TAG = "PAYMENT_ITEM_MODEL_TAG"; //缴费项model
	public static final String MOBILE_RECHARGE_MODEL_TAG = "MOBILE_RECHARGE_MODEL_TAG";//手机充值Model
	public static final String RECHARGE_AMOUNT_TAG = "RECHARGE_AMOUNT_TAG";//充值金额Tag
	public static final String PAY_AMOUNT_TAG = "PAY_AMOUNT_TAG";//实付金额Tag
	public static final String COUPON_AMOUNT_TAG = "COUPON_AMOUNT_TAG";//使用代金券Tag
	private TextView tvInvoiceDescription;
	/**
	 * Request codes passed to getBundle; doInUI reads them back from "asyncTag" to tell the three
	 * server replies apart.
	 */
	private final static int LOAD_CODE_CREATE_PAYMENT_ORDER = 1;
	private static final int LOAD_CODE_APPOINTMENT_PAY = 2;
	private static final int LOAD_CODE_QUERY_PAY_STATUS = 4;
	/**
	 * Set just before the plugin is launched, and read again by onPayPluginResult and by the
	 * appointment reply to get the order number and tn.
	 */
	private OrderModel orderModelToPay;//需要支付的订单对象
	private TextView gotoNextTip;
	/**
	 * Set only by the reservation dialog when the order still has something to pay. It makes the
	 * appointment reply open the plugin instead of the result screen, and is cleared after launch
	 * or after a failed payment.
	 */
	private boolean isCallYinLian;//是否调用银联缴费
	
	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle("手机充值");
		getTitleBar().setLeftButtonBackLooks(this);
	}
	
	@Override
	protected void initWidgetReference(View mainView) {
		phoneNum = (TextView) mainView.findViewById(R.id.tv_phone_num);
		operator = (TextView) mainView.findViewById(R.id.tv_operator);
		tvRechargeAmount = (TextView) mainView.findViewById(R.id.tv_recharge_amount);
		tvActualPaymentAmount = (TextView) mainView.findViewById(R.id.tv_actual_payment_amount);
		tvCouponAmount = (TextView) mainView.findViewById(R.id.tv_coupon_amount);
		tvInvoiceDescription = (TextView) mainView.findViewById(R.id.tv_invoice_description);
		gotoNextTip = (TextView) mainView.findViewById(R.id.phone_pay_tips);
		Button gotoPayMoney = (Button) mainView.findViewById(R.id.go_to_pay);
		gotoPayMoney.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// Must run after super.onCreateView, because initData and the fill step write into views
		// that initWidgetReference has just looked up.
		initData();
		fillPaymentConfirmInfoItems();
		return mainView;
	}

	private void initData() {
		// The arguments bundle must carry both models and all three amount strings; nothing here
		// guards against a missing one.
		Bundle bundle = getArguments();
		paymentItemModel = (PaymentItemModel) bundle.getSerializable(PAYMENT_ITEM_MODEL_TAG);
		mobileRechargeModel = (MobileRechargeModel) bundle.getSerializable(MOBILE_RECHARGE_MODEL_TAG);
		rechargeAmount = bundle.getString(RECHARGE_AMOUNT_TAG);
		payAmount = bundle.getString(PAY_AMOUNT_TAG);
		couponAmount = bundle.getString(COUPON_AMOUNT_TAG);
		String invoiceGet = paymentItemModel.getPrintAddress();
		// A null or empty print address falls back to the fixed "no invoice" text instead of
		// showing a blank.
		tvInvoiceDescription.setText("发票获取："	+ ((null != invoiceGet && invoiceGet.length() > 0) ? invoiceGet : "暂不提供发票"));
	}
	
	/**
	 * 填充基本的缴费信息
	 */
	private void fillPaymentConfirmInfoItems() {
		phoneNum.setText(mobileRechargeModel.getMobile());
		operator.setText(CebTools.getOperatorNameByOperatorId(mobileRechargeModel.getOperator()));
		DecimalFormat df = new DecimalFormat("0.00");
		// The recharge amount is reformatted to two decimals, so "50" shows as 50.00. The pay and
		// coupon amounts are shown exactly as passed in.
		tvRechargeAmount.setText(df.format(Double.valueOf(rechargeAmount)));
		
		tvActualPaymentAmount.setText(payAmount + " 元");
		tvCouponAmount.setText("(使用代金券" + couponAmount + "元)");
		// The tip below the button is shown only when the amount to pay, converted by yuan2Cent,
		// is above zero.
		gotoNextTip.setVisibility(CebTools.yuan2Cent(payAmount) > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.go_to_pay:
			String sessionId = UserHelper.getSessionId(sp);
			String companyId = paymentItemModel.getCompanyId();
			String billKey = mobileRechargeModel.getMobile();
			String contractNo = "";
			String customerName = "";
			String paymentItemId = String.valueOf(paymentItemModel.getPaymentItemId());
			long payAmountInCent = CebTools.yuan2Cent(this.payAmount);
			long couponAmountInCent = CebTools.yuan2Cent(this.couponAmount);
			// The bill total is rebuilt from its two parts; for example, a pay of 4800 and a
			// coupon of 200 give a bill amount of 5000.
			long billAmountInCent = payAmountInCent + couponAmountInCent;
			// These locals shadow the fields of the same name, so payAmount and couponAmount from
			// here on are the converted strings, not the displayed ones.
			String payAmount = String.valueOf(payAmountInCent);
			String couponAmount = String.valueOf(couponAmountInCent);
			String billAmount = String.valueOf(billAmountInCent);
			// The MAC covers company, bill key, contract, customer name, pay amount and coupon
			// amount, but not billAmount or paymentItemId.
			String mac = CebTools.getMac(companyId, billKey, contractNo, customerName, payAmount, couponAmount);
			String filed1 = "";
			String filed2 = "";
			String filed3 = "";
			String filed4 = "";
			String filed5 = "";
			
			// The name and value arrays are paired by index, so a parameter added to one array
			// must be added at the same position in the other.
			String requestUrl = CebTools.addGetParam("http://lifepay.example/LifePayment/order/createPaymentOrder.json",
							new String[] { "sessionId", "companyId", "billKey", "contractNo",
										"customerName", "payAmount", "billAmount", "couponAmount",
										"filed1", "filed2", "filed3", "filed4", "filed5", "mac", "beginDate", "endDate", "originalCustomerName", "paymentItemId" },
							new String[] { sessionId, companyId, billKey, contractNo,
										customerName, payAmount, billAmount, couponAmount,
										filed1, filed2, filed3, filed4, filed5, mac, "", "", "", paymentItemId});
			// While the order request is loading, a random push message is shown as a tip; this is
			// skipped when the list is empty.
			if (PaymentIndexFragment.pushModelList.size() > 0) {
				Random random = new Random();
				int index = random.nextInt(PaymentIndexFragment.pushModelList.size());
				pellevelLoad.showDialogLifeTip(true,PaymentIndexFragment.pushModelList.get(index).getContent());
			}
			Bundle bundle = getBundle(requestUrl, LOAD_CODE_CREATE_PAYMENT_ORDER);
			pellevelLoad.load(baseFragmentActivity, bundle);
			break;
		case R.id.title_bar_btn_left :
			baseFragmentActivity.popTopFragment();
			break;
		}
	}

	@Override
	public void doInUI(Bundle loadingInfoBundle) {
		// Dispatches on the request code that was stored with the request, so each branch handles
		// the reply to exactly one request type.
		int loadCode = loadingInfoBundle.getInt("asyncTag");
		switch (loadCode) {
		case LOAD_CODE_CREATE_PAYMENT_ORDER:
			// handleRequestErro returns false when the reply holds usable data, so the success
			// path sits inside the negation.
			if (!handleRequestErro(loadingInfoBundle, "orderModel", TipType.DIALOG)) {
				final OrderModel orderModel = getBeanData(loadingInfoBundle, OrderModel.class);
				// 保存优惠券总张数
				SharedPreferences.Editor editor = sp.edit();
				// The coupon total from the new order is stored at once with a synchronous commit,
				// before either payment path continues.
				editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", orderModel.getCouponTotalAmount());
				editor.commit();
				
				//1查询支付状态，其他去银联缴费
				if(orderModel.getStatus() == 1){
					String orderNoUrl = CebTools.addGetParam("http://lifepay.example/LifePayment/order/queryPayStatus.json",
							new String[] { "sessionId", "orderNo"},
							new String[] { UserHelper.getSessionId(sp), orderModel.getOrderNo()});
					Bundle bundle = getBundle(orderNoUrl, LOAD_CODE_QUERY_PAY_STATUS);
					pellevelLoad.load(baseFragmentActivity, bundle);
				} else {
					// The order is saved first because the plugin callback has no other way to
					// learn which order number to query.
					orderModelToPay = orderModel;
					String tn = orderModel.getTn();
					String spId = "0009";
					String sysProvider = "00000001";
					UPPayAssistEx.startPayByJAR(baseFragmentActivity, PayActivity.class, spId, sysProvider, tn, "00");
				}
			} else {
				//不在营业时间
				String respCode = loadingInfoBundle.getString("RESP_CODE_TAG");
				// Only response code 4012 gets the two-button dialog. Any other error just shows
				// the server message through AlertTools.
				if("4012".equals(respCode)){
					final OrderModel orderModel = getBeanData(loadingInfoBundle, OrderModel.class);
					final CebDialog cebDialog = new CebDialog(getActivity(), R.drawable.dialog_view_icon_time,"不在营业时间！", AlertTools.analyBundleMsg(loadingInfoBundle));
					cebDialog.addWhiteButton("算了", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cebDialog.dismiss();
							((PaymentActivity)getActivity()).backToHome();
						}
					});
					cebDialog.addPurpleButton("预约缴费", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An order with nothing left to pay is reserved without arming the
							// plugin, so its appointment reply goes straight to the result screen.
							if(orderModel.getPayAmount() > 0){
								isCallYinLian = true;
								orderModelToPay = orderModel;
							}
							// The flag and order are set before the request is sent, so they are
							// in place when the LOAD_CODE_APPOINTMENT_PAY reply reaches doInUI.
							reqReserve(orderModel);
							cebDialog.dismiss();
						}
					});
					
					cebDialog.show();
				} else {
					AlertTools.showErrorMsg(baseFragmentActivity, loadingInfoBundle);
				}
			}
			break;
		case LOAD_CODE_APPOINTMENT_PAY:
			if (!handleRequestErro(loadingInfoBundle, "userModel", TipType.DIALOG)) {
				if(isCallYinLian){//去银联缴费
					String tn = orderModelToPay.getTn();
					// Unlike the direct payment path, this launch passes null for the two provider
					// arguments.
					UPPayAssistEx.startPayByJAR(baseFragmentActivity, PayActivity.class, null, null, tn, "00");
					// The flag is cleared right after launch, so a later appointment reply will
					// not start the plugin a second time.
					isCallYinLian = false;
				}else{
					// Without a plugin payment, the returned user data is saved and the result
					// screen opens with code 3007.
					UserModel userModel = getBeanData(loadingInfoBundle, UserModel.class);
					UserHelper.saveUserModelInfoToSharedPref(userModel, sp);
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle bundle = new Bundle();
					bundle.putString("RESP_CODE_TAG", "3007");
					bundle.putSerializable(UserModel.class.getSimpleName(), userModel); 
					paymentResultFragment.setArguments(bundle);
					baseFragmentActivity.addAnimFragmentToStack(paymentResultFragment);
				}
			} else {
				// A failed reservation still opens the result screen, with code 3008 and no user
				// model.
				PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
				Bundle bundle = new Bundle();
				bundle.putString("RESP_CODE_TAG", "3008");
				bundle.putSerializable(UserModel.class.getSimpleName(), null); 
				paymentResultFragment.setArguments(bundle);
				baseFragmentActivity.addAnimFragmentToStack(paymentResultFragment);
			}
			break;
		// 支付状态返回值
		case LOAD_CODE_QUERY_PAY_STATUS:
			// NO_CHECK_NO_TIP lets errors fall through to the else branch without a generic tip,
			// so each error can be mapped to its own result screen.
			if (!handleRequestErro(loadingInfoBundle, "userModel", TipType.NO_CHECK_NO_TIP)) {
				UserModel userModelTemp = (UserModel) getBeanData(loadingInfoBundle, UserModel.class);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("PREF_TAG_STATUS", userModelTemp.getStatus());
				editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",userModelTemp.getCouponTotalAmount());
				editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", userModelTemp.getCouponObtainCount());
				editor.putInt("PREF_TAG_BILL_AMOUNT_WITH_CUR_MOTH",userModelTemp.getBillAmountWithCurMoth());
				editor.commit();
				// The coupon badge is refreshed through the static home-tab instance, so that
				// activity must already exist.
				CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(userModelTemp.getCouponObtainCount());
				PaymentSuccessFragment paymentSuccessFragment = new PaymentSuccessFragment();
				baseFragmentActivity.addAnimFragmentToStack(paymentSuccessFragment);
			}else{
				String respCode = loadingInfoBundle.getString("RESP_CODE_TAG");
				UserModel userModel = (UserModel) getBeanData(loadingInfoBundle, UserModel.class);
				// Code 3007 opens the result screen with the animated add; every other code is
				// passed through unchanged and added without animation.
				if("3007".equals(respCode)){
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle bundle = new Bundle();
					bundle.putString("RESP_CODE_TAG", "3007");
					bundle.putSerializable(UserModel.class.getSimpleName(), userModel); 
					paymentResultFragment.setArguments(bundle);
					baseFragmentActivity.addAnimFragmentToStack(paymentResultFragment);
				} else {
					PaymentResultFragment paymentResultFragment = new PaymentResultFragment();
					Bundle bundle = new Bundle();
					bundle.putString("RESP_CODE_TAG", respCode);
					bundle.putSerializable(UserModel.class.getSimpleName(), userModel); 
					paymentResultFragment.setArguments(bundle);
					baseFragmentActivity.addFragmentToStack(paymentResultFragment);
				}
			}
			break;
		}
	}

	//预约缴费
	private void reqReserve(OrderModel order){
		
		// Reserves payment of an existing order by its number; the reply comes back to doInUI
		// under LOAD_CODE_APPOINTMENT_PAY.
		String requestUrl = CebTools.addGetParam("http://lifepay.example/LifePayment/order/appointmentPay.json",
				new String[] { "sessionId", "orderNo"},
				new String[] { UserHelper.getSessionId(sp), order.getOrderNo()});
		Bundle bundle = getBundle(requestUrl,LOAD_CODE_APPOINTMENT_PAY);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}
	
	@Override
	public void onPayPluginResult(int requestCode, int resultCode, Intent data) {
		// A null Intent is ignored entirely. Otherwise "pay_result" equal to "success", ignoring
		// case, leads to a status query for orderModelToPay.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) 
			{
				String orderNoUrl = CebTools.addGetParam("http://lifepay.example/LifePayment/order/queryPayStatus.json",
						new String[] { "sessionId", "orderNo"},
						new String[] { UserHelper.getSessionId(sp), orderModelToPay.getOrderNo()});
				Bundle bundle = getBundle(orderNoUrl, LOAD_CODE_QUERY_PAY_STATUS);
				pellevelLoad.load(baseFragmentActivity, bundle);
			}else{
				// Any other result clears the reservation flag and tells the user the payment was
				// not completed.
				isCallYinLian = false;
				final CebDialog resultDialog = new CebDialog(baseFragmentActivity,
						R.drawable.dialog_view_icon_cry, "缴费未完成！","您没有完成支付，无法继续缴费。使用的代金券10分钟后可重新启用。");
				resultDialog.addPurpleButton("我知道了", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The home activity is finished and a fresh one is started from it, which
						// resets the app to the home screen.
						CebHomeTabActivity.cebHomeTabActivity.finish();
						CebHomeTabActivity.cebHomeTabActivity.startActivity(new Intent(CebHomeTabActivity.cebHomeTabActivity, CebHomeTabActivity.class));
						resultDialog.cancel();
						
					}
				});
				resultDialog.show();
			}
		}

	}
}
