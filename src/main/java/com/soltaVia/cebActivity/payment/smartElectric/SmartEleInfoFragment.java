/*
 * Shows a smart-electricity bill as label rows, takes a purchase amount and a coupon amount,
 * checks both against the bill's limits and the user's coupon balance, re-queries the bill, then
 * opens the confirmation fragment. onCreateView reads the arguments, builds the rows and sets up
 * the amount field and coupon listeners. onClick validates and starts the query through
 * pellevelLoad. doInUI takes the result and calls transferDataToConfirm, which validates again and
 * packs the bundle. The limits, the bill total, the parsed field rules and the current bill entry
 * are set during onCreateView and read by every later check.
 */
package com.soltaVia.cebActivity.payment.smartElectric;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultDataModel;
import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentBillFieldsInfoModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Amounts are held as long cents, while the text fields hold yuan strings that are converted with
 * CebTools.yuan2Cent and centFormatToYuan.
 */
public class SmartEleInfoFragment extends CebBaseFragment{
	
	/**
	 * The same key reads the bill result from the arguments and passes it on to
	 * SmartEleConfirmFragment.
	 */
	public static final String							BILL_QUERY_RESULT_MODEL_TAG					= "BILL_QUERY_RESULT_MODEL_TAG";
	public static final String							ECHO_INFO_ITEMS_TAG							= "ECHO_INFO_ITEMS_TAG";
	
	private LinearLayout 								lltUserContainer;
	private EditText 									billPayAmount;
	/**
	 * Set by initBillDesc from the bill's fieldInfo string, and stays null when that string is
	 * missing or empty; getCurrBillQueryResultDataModelPassBackUrl then returns an empty string.
	 */
	private List<FieldInfoModel> 						fieldInfoModels;
	/**
	 * Starts as the first entry of the bill list, and doInUI replaces it with the first entry of
	 * the re-queried result when that list is non-empty.
	 */
	private BillQueryResultDataModel 					currBillQueryResultDataModel;
	
    public  static final String	CITY_CODE 						= "CITY_CODE";
	private String 				cityCode 						= "";
	
	private UserPaymentItemRecordsModel 				userPaymentItemRecordsModel;
	private PaymentItemModel							paymentItemModel;
	private BillQueryResultModel 						billQueryResultModel;
	
	/**
	 * The first bill entry's amount, which the rangeLimit rules in checkRangeLimitValid compare
	 * against the typed amount.
	 */
	private long 										totalPayAmountCent;
	private TextView 									stillShouldPay;
	private TextView 									availableCouponTotalAmount;
	private EditText 									useCouponAcount;
	
	private TextView 									billDesc;
	private ToggleButton 								billDescSwitch;
	/**
	 * 0 locks the amount field; -2, -1, 1 and 2 choose a comparison with totalPayAmountCent; any
	 * other value skips that comparison.
	 */
	private int 										rangeLimit;
	/**
	 * Pipe-separated whole-yuan steps, and the typed amount must be a multiple of each of them.
	 */
	private String 										ratioLimit;
	/**
	 * The "min-max" yuan bounds split on '-', used only when the split gives at least two parts.
	 */
	private String[] 									payAmountLimit;
	
	/**
	 * True only when rangeLimit is non-zero; gates the range check in onClick and
	 * transferDataToConfirm.
	 */
	private boolean 									isEditTextEnabled;
	private LinearLayout 								payAmountDescCtl;
	private TextView 									tvPayAmountDesc;
	
	/**
	 * Value 1 means the arguments carry a UserPaymentItemRecordsModel, and any other value means a
	 * PaymentItemModel; the same choice is repeated when building the confirm bundle.
	 */
	private int											payType						=	0;		//支付方式
	/**
	 * Passed as "asyncTag" with the request so doInUI can recognise the response.
	 */
	private static final int							LOAD_CODE_QUERY_PAYMENT_BILLS	= 1;
	
	@Override
	protected void initWidgetReference(View v) {
		
		// Touching the root takes focus away from the edit texts, which fires their focus-loss
		// validation, and then hides the keyboard; returning false leaves the touch unconsumed.
		final LinearLayout llLayout = (LinearLayout) v.findViewById(R.id.parent_linear_layout);
		llLayout.setFocusable(true);  
		llLayout.setFocusableInTouchMode(true);
		llLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				llLayout.requestFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				return false;
			}
		});
		
		lltUserContainer = (LinearLayout) v.findViewById(R.id.llt_ele_info_container);
		billPayAmount = (EditText) v.findViewById(R.id.et_pay_amount);
		payAmountDescCtl = (LinearLayout) v.findViewById(R.id.pay_amount_desc_control);
		tvPayAmountDesc = (TextView) v.findViewById(R.id.tv_pay_amount_desc);
		stillShouldPay = (TextView) v.findViewById(R.id.tv_still_should_pay);
		availableCouponTotalAmount = (TextView) v.findViewById(R.id.tv_available_coupon_total_amount);
		useCouponAcount = (EditText) v.findViewById(R.id.et_use_coupon_amount);
		billDesc = (TextView) v.findViewById(R.id.tv_bill_desc);
		billDescSwitch = (ToggleButton) v.findViewById(R.id.iv_bill_desc_switch);
		billDescSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				billDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		Button nextStep = (Button) v.findViewById(R.id.btn_next_step);
		nextStep.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		// The fragment requires arguments; a null bundle fails here.
		cityCode = bundle.getString(CITY_CODE);

		// "pay_type" must be present as an Integer, because unboxing a missing value throws.
		payType	= (Integer)bundle.get("pay_type");
		if(payType == 1)
		{
			userPaymentItemRecordsModel = (UserPaymentItemRecordsModel) bundle.getSerializable("UserPaymentItemRecordsModel");
		}else
		{
			paymentItemModel = (PaymentItemModel) bundle.getSerializable("PAYMENT_ITEM_MODEL_TAG");
		}
		billQueryResultModel = (BillQueryResultModel) bundle.getSerializable(BILL_QUERY_RESULT_MODEL_TAG);
		/*隐藏账单信息*/
		LinearLayout isShowBillInfo = (LinearLayout) view.findViewById(R.id.is_show_bill_info);
		// 0 shows the bill-info block, and any other value hides it.
		int isHiddenBillInfo = billQueryResultModel.getIsHiddenBillInfo();
		isShowBillInfo.setVisibility(isHiddenBillInfo==0?View.VISIBLE:View.GONE);
		
		String customerName = getCustomerName();
		// Rows are added in order: customer number, customer name, then the rows for each bill
		// entry.
		fillPayItem("客户编号：", billQueryResultModel.getBillKey(), true);
		if(customerName.equals("")){
			customerName = "--";
		}
		fillPayItem("客户名称：", customerName, true);
		// fillPaymentBillsInfo must run first, because it sets totalPayAmountCent and clears the
		// amount field before the limits are applied and the coupon display is reset.
		fillPaymentBillsInfo();
		initBillPayAmountEditText();
		String couponLabel = "(可用代金券" + CebTools.centFormatToYuan(UserHelper.getCouponTotalAmount(sp)) + "元)";
		availableCouponTotalAmount.setText(couponLabel);
		calculateCents(true /*不需要计算，都是重置值*/);
		// When the coupon field loses focus, checkInputIsRight either keeps the typed coupon and
		// recomputes the remainder, or shows an error and resets both values.
		useCouponAcount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					((ClearableEditText)useCouponAcount).disDrawable();
					checkInputIsRight();
				} else {
					((ClearableEditText)useCouponAcount).showDrawable();
				}
			}
		});
		useCouponAcount.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Enter clears focus, which also runs the focus-loss check; returning true
				// consumes the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					useCouponAcount.clearFocus();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                checkInputIsRight();
					ret = true;
				}
				return ret;
			}
		});
		
		return view;
	}
	
	@Override
	public void doInUI(Bundle data) {
		int loadCode = data.getInt("asyncTag");
		switch (loadCode) {
         case	LOAD_CODE_QUERY_PAYMENT_BILLS:
        	// handleRequestErro returns false on success, so this branch handles a good response.
        	if(!handleRequestErro(data, "billQueryResultModel", TipType.DIALOG))
			{
				// The fresh result replaces the stored model, but the current entry is updated
				// only when the new list is non-empty.
				billQueryResultModel = getBeanData(data,BillQueryResultModel.class);
				if(null != billQueryResultModel && billQueryResultModel.getBillQueryResultDataModelList().size()>0)
			    	currBillQueryResultDataModel = billQueryResultModel.getBillQueryResultDataModelList().get(0);
				// Validation runs again here before the confirm fragment is pushed.
				transferDataToConfirm(new Bundle());
			}else
			{
				AlertTools.showErrorMsg(baseFragmentActivity, data);
			}
			break;
         
		default:
			break;
		}
	}
	
	/**
	 * Adds rows for every bill entry; only the first entry becomes current and supplies the bill
	 * total. For example, a payAmount of "5000" gives totalPayAmountCent 5000, and a non-numeric
	 * value makes Long.valueOf throw.
	 */
	private void fillPaymentBillsInfo(){
		List<BillQueryResultDataModel> billQueryResultDataModelList 
			= billQueryResultModel.getBillQueryResultDataModelList();
		if(billQueryResultDataModelList == null || billQueryResultDataModelList.size() == 0){
			return;
		}
		for(int i = 0; i < billQueryResultDataModelList.size(); i++) {
			BillQueryResultDataModel billQueryResultDataModel = billQueryResultDataModelList.get(i);
			fillPaymentBillInfoWithViewAndModel(billQueryResultDataModel);
			if(i == 0) {
				currBillQueryResultDataModel = billQueryResultDataModel;
				totalPayAmountCent = Long.valueOf(billQueryResultDataModel.getPayAmount());
				// The field is cleared so the user types the amount rather than getting the bill
				// amount prefilled.
				billPayAmount.setText("");
				// initBillDesc reads currBillQueryResultDataModel, which was set just above.
				initBillDesc();
			}
		}
	}
	
	/**
	 * Rows are inserted at getChildCount()-2, so the container's last two layout children stay at
	 * the end. With 2 children the first row goes to index 0, and the next to index 1. The
	 * container must already hold at least two children.
	 */
	private void fillPayItem(String lable, String value, boolean underLine){
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.smart_ele_item, null);
		TextView tvLable = (TextView) linearLayout.findViewById(R.id.tv_ele_label);
		TextView tvValue = (TextView) linearLayout.findViewById(R.id.tv_ele_value);
		tvLable.setText(lable);
		tvValue.setText(TextUtils.isEmpty(value)?"":value);
		lltUserContainer.addView(linearLayout, lltUserContainer.getChildCount()-2);
		
		// The divider is inserted the same way, so it sits right after its row.
		if(underLine){
			View view = layoutInflater.inflate(R.layout.purple_line, lltUserContainer, false);
			lltUserContainer.addView(view, lltUserContainer.getChildCount()-2);
		}
	}

	/**
	 * The field is set up only when the params model and its rangLimit are non-null; otherwise
	 * isEditTextEnabled stays false and no range check runs.
	 */
	private void initBillPayAmountEditText() 
	{
		if(null != billQueryResultModel.getCreatePaymentBillParamsModel() 
			&& billQueryResultModel.getCreatePaymentBillParamsModel().getRangLimit()!=null)
		{
			rangeLimit = billQueryResultModel.getCreatePaymentBillParamsModel().getRangLimit();
			ratioLimit = billQueryResultModel.getCreatePaymentBillParamsModel().getRatioLimit();
			
			String payAmountLimitStr = billQueryResultModel.getCreatePaymentBillParamsModel().getAmountLimit();
			if(payAmountLimitStr != null) {
				// For example, "20-100" gives ["20","100"].
				payAmountLimit = payAmountLimitStr.split("-");
			}
			
			if(rangeLimit == 0) {
				billPayAmount.setBackgroundDrawable(null);
				billPayAmount.setEnabled(false);
			} else {
				isEditTextEnabled = true;
				billPayAmount.setEnabled(true);
				
				String payAmountDesc = billQueryResultModel.getCreatePaymentBillParamsModel().getDescription();
				if (payAmountDesc != null) {
					tvPayAmountDesc.setText(payAmountDesc);
					// A null description leaves the description row as it was; an empty one hides
					// it.
					payAmountDescCtl.setVisibility(payAmountDesc.length() > 0 ? View.VISIBLE : View.GONE);
				}
				
				billPayAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus) {
							((ClearableEditText)billPayAmount).disDrawable();
							// On focus loss the text is parsed to cents. Zero clears the field;
							// otherwise the text is rewritten in formatted yuan and the coupon
							// split is reset before the range check. A failed check shows a dialog
							// and resets again.
							long inputBillPaymentCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
							if(inputBillPaymentCent == 0){
								billPayAmount.setText("");
							}
							else{
								billPayAmount.setText(CebTools.centFormatToYuan(inputBillPaymentCent));
								calculateCents(true);
								
								String content = checkRangeLimitValid(inputBillPaymentCent);
								if(content != null) {
									new CebDialog(baseFragmentActivity, null, content).show();
									
									calculateCents(true /*不需要计算，都是重置值*/);
								}
							}
						} else {
							((ClearableEditText)billPayAmount).showDrawable();
						}
					}
				});
				
				billPayAmount.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean ret = false;
						// Enter only clears focus and hides the keyboard; clearing focus triggers
						// the validation in the focus listener above.
						if(keyCode == KeyEvent.KEYCODE_ENTER) {
							billPayAmount.clearFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							ret = true;
						}
						return ret;
					}
				});
			}
		}
	}
	
	/**
	 * Parses the fieldInfo rules and shows, for each type-1 rule, the named field of the current
	 * entry as the bill description. For example, "billDesc=1,desc" reads field billDesc. A later
	 * type-1 rule overwrites the text set by an earlier one.
	 */
	private void initBillDesc() {
		PaymentBillFieldsInfoModel paymentBillFieldsInfoModel 
			= billQueryResultModel.getPaymentBillFieldsInfoModel();
		if(paymentBillFieldsInfoModel == null || paymentBillFieldsInfoModel.getFieldInfo() == null ||
				paymentBillFieldsInfoModel.getFieldInfo().length() == 0) {
			return;
		}
		String fieldInfo = paymentBillFieldsInfoModel.getFieldInfo();
		/*
		 * 格式："fieldInfo": "billDesc=1,desc|month=0|payAmount=0|payMonth=0|tip=0",
		 */
		fieldInfoModels = parseFieldInfo2FieldInfoModels(fieldInfo);
		if(fieldInfoModels != null) {
			for(FieldInfoModel fieldInfoModel : fieldInfoModels) {
				if(fieldInfoModel.getType() == FieldInfoModel.TYPE_BILL_DESC) {
					String fieldDesc = (String) CebTools.getFieldValue(
							currBillQueryResultDataModel, fieldInfoModel.getValueFieldName());
					if(fieldDesc != null) {
						billDesc.setText(fieldDesc);
					}
				}
			}
		}
	}
	
	/**
	 * Reset mode splits the amount between the coupon balance and the remainder. With a pay amount
	 * of 10000: a balance of 3000 gives coupon 3000 and 7000 left to pay; a balance of 15000 gives
	 * coupon 10000 and 0 left; a balance of 0 gives coupon 0 and 10000 left. Non-reset mode takes
	 * the coupon from its field and subtracts it.
	 */
	private void calculateCents(boolean isReset) {
		long payAmountCents = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
		long userCouponAmountCents = 0l;
		long stillShouldPayCents = 0l;
		
		if(isReset) {
			long totalCouponAmountCents = UserHelper.getCouponTotalAmount(sp);
			if(totalCouponAmountCents == 0) {
				stillShouldPayCents = payAmountCents;
			} else if (totalCouponAmountCents >= payAmountCents) {
				userCouponAmountCents = payAmountCents;
			} else if (totalCouponAmountCents > 0
					&& totalCouponAmountCents < payAmountCents) {
				userCouponAmountCents = totalCouponAmountCents;
				stillShouldPayCents = payAmountCents - totalCouponAmountCents;
			}
		} else {
			userCouponAmountCents = 
					CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAcount));
			stillShouldPayCents = payAmountCents - userCouponAmountCents;
		}
		
		useCouponAcount.setText(CebTools.centFormatToYuan(userCouponAmountCents));
		// Moves the cursor to the end of the rewritten coupon text.
		useCouponAcount.setSelection(CebTools.getStringFromText(useCouponAcount).length());
		
		stillShouldPay.setText(CebTools.centFormatToYuan(stillShouldPayCents));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The range check runs only for an editable amount, then the coupon check, then a GET
		// query is built from the session, city, item id, bill key and amount in yuan. Its
		// response comes back to doInUI under LOAD_CODE_QUERY_PAYMENT_BILLS.
		case R.id.btn_next_step:
			if(isEditTextEnabled) {
				long inputBillPaymentCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
				String content = checkRangeLimitValid(inputBillPaymentCent);
				if(content != null) {
					new CebDialog(baseFragmentActivity, null, content).show();
					
					calculateCents(true /*不需要计算，都是重置值*/);
					// break leaves the switch, so no request is sent after a failed range check.
					break;
				}
			}
			if(checkInputIsRight()) {
				String	sessionId = UserHelper.getSessionId(sp);
				String	paymentItemId	=	billQueryResultModel.getPaymentItemId()+"";
				long totalBillPayAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
				String	totalBillPayAmountYuan	=	CebTools.centFormatToYuan(totalBillPayAmountCent);
				String[] paramName	=	{	"sessionId","cityCode","paymentItemId","development","flag","billKey","filed1"	};
				String[] values	=	{	sessionId,cityCode,paymentItemId,"test","2",billQueryResultModel.getBillKey(),totalBillPayAmountYuan};
				String	url	=	CebTools.addGetParam("http://lifepay.example/LifePayment/bill/queryPaymentBills.json", paramName, values);
				Bundle data = getBundle(url, LOAD_CODE_QUERY_PAYMENT_BILLS);
				Random	random	=	new Random();
				// A random tip from the shared push list is shown while loading, but only if that
				// list is non-empty.
				if(PaymentIndexFragment.pushModelList.size()> 0){
					int	index	=	random.nextInt(PaymentIndexFragment.pushModelList.size());
					pellevelLoad.showDialogLifeTip(true, PaymentIndexFragment.pushModelList.get(index).getContent());
				}
				pellevelLoad.load(getActivity(), data);	
			}
			break;

		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @return 检查错误提示，null说明没有错误
	 */
	private String checkRangeLimitValid(long inputPayAmountCents) {
		// Returns null when the amount passes, otherwise a message. Checks run in this order:
		// positive amount, min-max bounds, rangeLimit comparison, ratio steps. The first, second
		// and fourth failures also clear the amount field.
		String message = null;
		if(inputPayAmountCents <= 0){
			billPayAmount.setText("");
			message = "购电金额不能小于等于0";
			return message;
		}
		//没有"最小-最大"的金额限制时不检查范围
		boolean hasLimit = payAmountLimit != null && payAmountLimit.length > 1;
		String minLimit = hasLimit ? payAmountLimit[0] : "0"; //20当作20元
		String maxLimit = hasLimit ? payAmountLimit[1] : "0"; //100当作100元
		// Bounds are whole yuan multiplied by 100, so "20" gives 2000 cents. When there are no
		// limits, "0" is parsed only so the code path stays uniform.
		long minLimitCent = Long.valueOf(minLimit) * 100;
		long maxLimitCent = Long.valueOf(maxLimit) * 100;
		
		// For example, with limits 20-100, an input of 15000 cents exceeds 10000 and is rejected.
		if(hasLimit && (inputPayAmountCents < minLimitCent
				|| inputPayAmountCents > maxLimitCent)) {
			message = "购电金额必须在" + minLimit + "-" + maxLimit + "之间";
			billPayAmount.setText("");
			calculateCents(true /*不需要计算，都是重置值*/);
			return message;
		}
		
		// -2 requires strictly less than the bill, -1 at most the bill, 1 at least the bill, and 2
		// strictly more. With a bill of 5000, an input of 5000 fails -2 and 2 but passes -1 and 1.
		// These failures keep the typed text.
		if(rangeLimit == -2) {
			if(inputPayAmountCents >= totalPayAmountCent) {
				message = "购电金额只能小于账单金额";
				return message;
			}
		} else if(rangeLimit == -1){
			if(inputPayAmountCents > totalPayAmountCent) {
				message = "购电金额必须小于等于账单金额";
				return message;
			}
		} else if(rangeLimit == 1){
			if(inputPayAmountCents < totalPayAmountCent) {
				message = "购电金额必须大于等于账单金额";
				return message;
			}
		} else if(rangeLimit == 2){
			if(inputPayAmountCents <= totalPayAmountCent) {
				message = "购电金额必须大于账单金额";
				return message;
			}
		}
		// message is still null at this point, so an empty ratio means the amount passes.
		if(TextUtils.isEmpty(ratioLimit)) {
			return message;
		}
		// With "50|100", the input must be a multiple of both 5000 and 10000 cents, so 15000 fails
		// on 10000. Non-numeric parts become 0 and are skipped.
		String[] limits = ratioLimit.split("\\|");
		for(String limit : limits) {
			if(!TextUtils.isEmpty(limit)) {
				int stepCents = 0;
				try {
					stepCents = Integer.parseInt(limit) * 100;
				} catch (NumberFormatException e) {
					stepCents = 0;
				}
				if(stepCents != 0 && inputPayAmountCents % stepCents != 0) {
					message = "购电金额必须为" + ratioLimit + "的倍数";
					billPayAmount.setText("");
					calculateCents(true /*不需要计算，都是重置值*/);
					break;
				}
			}
		}
		return message;
	}
	
	/**
	 * 规则：valueFieldName=type,paramFieldName|valueFieldName=type,paramFieldName
	 * 例如：billDesc=1,desc|month=0,mon|payAmount=0,amo|payMonth=0|tip=0
	 */
	public List<FieldInfoModel> parseFieldInfo2FieldInfoModels(String fieldInfo) {
		// Produces one model per pipe segment, in order. Each segment must contain '=' followed by
		// an integer, otherwise parsing throws.
		String[] rules = fieldInfo.split("\\|");
		List<FieldInfoModel> fieldInfoModels = new ArrayList<FieldInfoModel>();
		for(String rule : rules) {
			FieldInfoModel fieldInfoModel = parseStrToFieldInfoModel(rule);
			fieldInfoModels.add(fieldInfoModel);
		}
		return fieldInfoModels;
	}
	
	/**
	 * 规则：valueFieldName=type,paramFieldName
	 * 例如：billDesc=1,desc
	 */
	public FieldInfoModel parseStrToFieldInfoModel(String rule) {
		// "billDesc=1,desc" gives param "desc", value field "billDesc" and type 1. "payMonth=0"
		// has no comma, so the param stays null, as it does when there is more than one comma.
		String[] strs = rule.split(",");
		FieldInfoModel fieldInfoModel = new FieldInfoModel();
		if(strs.length == 2) {
			fieldInfoModel.setParamFieldName(strs[1]);
		}
		strs = strs[0].split("=");
		fieldInfoModel.setValueFieldName(strs[0]);
		fieldInfoModel.setType(Integer.valueOf(strs[1]));
		return fieldInfoModel;
	}
	
	/**
	 * Runs once per bill entry, so each entry gets its own rows, including the address,
	 * added-amount and deducted-amount rows taken from the top-level model. The last row has no
	 * divider.
	 */
	private void fillPaymentBillInfoWithViewAndModel(BillQueryResultDataModel model) {

		String eleAddress = billQueryResultModel.getItem7();
		String addPay = billQueryResultModel.getItem3();
		String jianPay = billQueryResultModel.getItem4();
		if(TextUtils.isEmpty(eleAddress)){
			eleAddress = "--";
		}
		fillPayItem("用电地址：", eleAddress, true);
		fillPayItem("补加金额：", TextUtils.isEmpty(addPay)?"--":(addPay+"元"), true);
		fillPayItem("扣减金额：", TextUtils.isEmpty(jianPay)?"--":(jianPay+"元"), true);	
		
		String stepAddPay = model.getFiled3();
		String stepDate = model.getFiled5();
		if(TextUtils.isEmpty(stepAddPay)){
			stepAddPay = "--";
		}
		fillPayItem("补交阶梯差价电费：", stepAddPay, true);
		if(TextUtils.isEmpty(stepDate)){
			stepDate = "--";
		}
		fillPayItem("补交阶梯差价电费月份：",stepDate ,false);
	}
	
	/**
	 * The range and coupon checks run again before the amounts, the pass-back parameters, the
	 * models and payType are packed for SmartEleConfirmFragment.
	 */
	private void transferDataToConfirm(Bundle bundle) {
		if(isEditTextEnabled) {
			long inputBillPaymentCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
			String content = checkRangeLimitValid(inputBillPaymentCent);
			if(content != null) {
				new CebDialog(baseFragmentActivity, null, content).show();
				
				calculateCents(true /*不需要计算，都是重置值*/);
				return;
			}
		}
		if(checkInputIsRight()) {
			long totalBillPayAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
			long useCouponAcountCent = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAcount));
			String billPayYuan = CebTools.centFormatToYuan(totalBillPayAmountCent);
			bundle.putString("PAY_AMOUNT_TAG", billPayYuan);
			bundle.putString("COUPON_AMOUNT_TAG", CebTools.centFormatToYuan(useCouponAcountCent));
			String passBackUrl = getCurrBillQueryResultDataModelPassBackUrl();
			bundle.putString("PASS_BACK_URL_TAG", passBackUrl);
			// This is the displayed text that calculateCents(false) wrote during the
			// checkInputIsRight call just above.
			bundle.putString("still_should_pay_amount", 
					CebTools.getStringFromText(stillShouldPay));
			
			bundle.putInt("pay_type", payType);
			if(payType	==	1)
				bundle.putSerializable("UserPaymentItemRecordsModel", userPaymentItemRecordsModel);
			else	
				bundle.putSerializable("PAYMENT_ITEM_MODEL_TAG", paymentItemModel);
			bundle.putSerializable(BILL_QUERY_RESULT_MODEL_TAG, billQueryResultModel);
			bundle.putSerializable("BILL_QUERY_RESULT_DATA_MODEL_TAG", currBillQueryResultDataModel);
			Fragment fragment = new SmartEleConfirmFragment();
			fragment.setArguments(bundle);
			baseFragmentActivity.addAnimFragmentToStack(fragment);
		}
	}
	
	/**
	 * A coupon above the balance or above the pay amount shows a dialog and resets. For example,
	 * with a balance of 3000, a pay amount of 2000 and a coupon of 2500, the second branch fires.
	 * Otherwise the remainder is recomputed from the typed coupon and true is returned.
	 */
	private boolean checkInputIsRight() {
		boolean isRight = false;
		long totalBillPayAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
		long useCouponAcountCent = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAcount));
		long couponTotalAmountCents = UserHelper.getCouponTotalAmount(sp);
		if(useCouponAcountCent > couponTotalAmountCents) {
			new CebDialog(baseFragmentActivity, null, "代金券金额不足").show();
			calculateCents(true /*不需要计算，都是重置值*/);
		} else if(useCouponAcountCent > totalBillPayAmountCent) {
			new CebDialog(baseFragmentActivity, null, "代金券金额超出了购电金额").show();
			calculateCents(true /*不需要计算，都是重置值*/);
		} else {
			calculateCents(false);
			isRight = true;
		}
		return isRight;
	}
	
	/**
	 * 请注意格式："fieldInfo": "billDesc=1,desc|month=0|payAmount=0|payMonth=0|tip=0",
	 * passBackParams格式为：&desc=1&mon=2
	 */
	private String getCurrBillQueryResultDataModelPassBackUrl() {
		// Each type-2 rule adds "&param=value"; for example, "item7=2,addr" adds "&addr=" followed
		// by the model's item7.
		if(fieldInfoModels != null) {
			StringBuilder sb = new StringBuilder("");
			for(FieldInfoModel fieldInfoModel : fieldInfoModels)  {
				if(FieldInfoModel.TYPE_PASS_BACK == fieldInfoModel.getType()) {
					String value = getPassBackParamValueByFieldName(
							fieldInfoModel.getValueFieldName());
					sb.append('&').append(fieldInfoModel.getParamFieldName()).
						append("=").append(value);
				}
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Names containing "filed" are read from the current bill entry, and names containing "item"
	 * from the top-level model; "filed" is tested first. Any other name returns null.
	 */
	private String getPassBackParamValueByFieldName(String fieldName) {
		String value = null;
		if (fieldName == null || "".equals(fieldName)) {
			return value;
		}
		if(fieldName.contains("filed")) {
			value = (String) CebTools.getFieldValue(currBillQueryResultDataModel, fieldName);
		} else if(fieldName.contains("item")) {
			value = (String) CebTools.getFieldValue(billQueryResultModel, fieldName);
		}
		return value;
	}
	
	/**
	 * Returns "" when the list is empty or missing; the caller then shows "--".
	 */
	private String getCustomerName() {
		String customerName = "";
		List<BillQueryResultDataModel> billQueryResultDataModelList 
			= billQueryResultModel.getBillQueryResultDataModelList();
		if(billQueryResultDataModelList != null && billQueryResultDataModelList.size() > 0) {
			customerName = billQueryResultDataModelList.get(0).getCustomerName();
		}
		return customerName;
	}
	
	@Override
	protected void initTitleBar() {
		showTitlebar();
		// The title comes from PaymentIndexFragment's static category name, and the left button's
		// clicks reach onClick.
		getTitleBar().setTitle(PaymentIndexFragment.globleCategoryName);
		getTitleBar().setLeftButtonBackLooks(this);
	}
	
	/**
	 * Holds one parsed fieldInfo rule: type 1 drives the bill description and type 2 the pass-back
	 * parameters, while other types such as 0 are parsed but not used here.
	 */
	public static class FieldInfoModel {
		
		public static final int TYPE_BILL_DESC = 1;
		public static final int TYPE_PASS_BACK = 2;

		private String valueFieldName;
		private String paramFieldName;
		private Integer type;
		
		public String getValueFieldName() {
			return valueFieldName;
		}
		public void setValueFieldName(String valueFieldName) {
			this.valueFieldName = valueFieldName;
		}
		public String getParamFieldName() {
			return paramFieldName;
		}
		public void setParamFieldName(String paramFieldName) {
			this.paramFieldName = paramFieldName;
		}
		public Integer getType() {
			return type;
		}
		public void setType(Integer type) {
			this.type = type;
		}
	}
	
}
