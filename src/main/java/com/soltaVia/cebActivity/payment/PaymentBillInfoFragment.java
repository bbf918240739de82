/*
 * Shows the bills returned by a bill query, lets the user pick one when there are several, and,
 * where the query's limits allow, edit the amount to pay. It splits that amount between the user's
 * vouchers (代金券) and what is still owed, then hands everything to PaymentInfoConfirmFragment.
 * onCreateView reads the arguments, builds one row per bill, sets up the amount field, and only
 * then calls calculateCents(true), because the split is computed from the amount text the earlier
 * steps wrote. Shared state is currBillQueryResultDataModel and totalPayAmountCent; the bill radio
 * buttons change both. Amounts are kept in cents and shown as yuan strings through CebTools.
 */
package com.soltaVia.cebActivity.payment;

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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultDataModel;
import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentBillFieldsInfoModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class PaymentBillInfoFragment extends CebBaseFragment {
	public static final String ECHO_INFO_ITEMS_TAG = "ECHO_INFO_ITEMS_TAG";
	/**
	 * Argument key for the query result; the same key is used again when the result is forwarded
	 * to the confirm page.
	 */
	public static final String BILL_QUERY_RESULT_MODEL_TAG = "BILL_QUERY_RESULT_MODEL_TAG";
	/**
	 * 自己的数据
	 */
	private UserPaymentItemRecordsModel userPaymentItemRecordsModel;
	private PaymentItemModel paymentItemModel;
	private BillQueryResultModel billQueryResultModel;
	private BillQueryResultDataModel currBillQueryResultDataModel; // 当前被选中的帐单
	/**
	 * 1 means the arguments carry a UserPaymentItemRecordsModel, and any other value means a
	 * PaymentItemModel; whichever one arrived is forwarded under the same key.
	 */
	private int payType = 0;
	/**
	 * Amount of the selected bill in cents; range checks compare against it, and the amount field
	 * falls back to it when left empty or zero.
	 */
	private long totalPayAmountCent;
	/**
	 * Filled only when there is more than one bill, since single-bill rows hide their radio
	 * button.
	 */
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * 0 locks the amount field; -2, -1, 1 and 2 require the input to be <, <=, >= or > the bill
	 * amount; it stays 0 when the query sends no params.
	 */
	private int rangeLimit;
	/**
	 * amountLimit split on "-", in whole yuan, e.g. "10-500" gives {"10","500"}; with fewer than
	 * two parts no range is checked.
	 */
	private String[] payAmountLimit;// 支持范围
	/**
	 * "|"-separated yuan steps; the amount must be a multiple of each one.
	 */
	private String ratioLimit;// 支持比例
	/**
	 * True only when rangeLimit is nonzero; transferDataToConfirm runs the range check only then.
	 */
	private boolean isEditTextEnabled;

	/**
	 * 页面元素
	 */
	private LinearLayout llPaymentBillsInfoContainer;
	private TextView customerNameText;
	private EditText billPayAmount;
	private TextView availableCouponTotalAmount;
	private EditText useCouponAcount;
	private TextView stillShouldPay;
	private LinearLayout payAmountDescCtl;
	private TextView tvPayAmountDesc;
	private TextView billDesc;
	private ToggleButton billDescSwitch;
	/**
	 * Null until initBillDesc parses the fieldInfo rules, so the pass-back URL stays empty before
	 * that.
	 */
	private List<FieldInfoModel> fieldInfoModels;

	/**
	 * One parsed rule of the form "value=type" or "value=type,param": type 1 names a bill field
	 * shown as the description, and type 2 names a field sent back as "&param=value".
	 */
	public static class FieldInfoModel {
		/**
		 * 账单明细
		 */
		public static final int TYPE_BILL_DESC = 1;
		/**
		 * 缴费回传
		 */
		public static final int TYPE_PASS_BACK = 2;

		/**
		 * 1=账单明细
		 */
		private Integer type;

		/**
		 * 值
		 */
		private String valueFieldName;
		/**
		 * 缴费参数
		 */
		private String paramFieldName;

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

	@Override
	protected void initWidgetReference(View view) {
		
		 //获取父控件
		final LinearLayout llLayout = (LinearLayout)view.findViewById(R.id.parent_linear_layout);
	  //设置可获得焦点
	  llLayout.setFocusable(true);
	  llLayout.setFocusableInTouchMode(true);
	  //设置点击监听 
	  llLayout.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Taking focus away from the edit fields fires their focus-loss listeners, which run
			// the amount and voucher validation, and then the keyboard is hidden.
			llLayout.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Returning false leaves the touch unconsumed, so it still reaches the views inside.
			return false;
		}
	});
	  
	  
		llPaymentBillsInfoContainer = (LinearLayout) view.findViewById(R.id.ll_payment_bills_info_container);
		customerNameText = (TextView) view.findViewById(R.id.tv_customer_name);
		billPayAmount = (EditText) view.findViewById(R.id.et_pay_amount);
		payAmountDescCtl = (LinearLayout) view.findViewById(R.id.pay_amount_desc_control);
		tvPayAmountDesc = (TextView) view.findViewById(R.id.tv_pay_amount_desc);
		stillShouldPay = (TextView) view.findViewById(R.id.tv_still_should_pay);
		availableCouponTotalAmount = (TextView) view.findViewById(R.id.tv_available_coupon_total_amount);
		useCouponAcount = (EditText) view.findViewById(R.id.et_use_coupon_amount);
		billDesc = (TextView) view.findViewById(R.id.tv_bill_desc);
		billDescSwitch = (ToggleButton) view.findViewById(R.id.iv_bill_desc_switch);
		
		billDescSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The toggle only shows or hides the description text; initBillDesc fills it.
				billDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// 下一步按钮注册点击事件
		Button nextStep = (Button) view.findViewById(R.id.btn_next_step);
		// This fragment's onClick routes the button to transferDataToConfirm.
		nextStep.setOnClickListener(this);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Bundle bundle = getArguments();
		// The unboxing cast requires "pay_type" to be present in the arguments.
		payType = (Integer)bundle.get("pay_type");
		if(payType == 1){
			userPaymentItemRecordsModel = (UserPaymentItemRecordsModel) bundle.getSerializable("UserPaymentItemRecordsModel");
		}else{
			paymentItemModel = (PaymentItemModel) bundle.getSerializable("PAYMENT_ITEM_MODEL_TAG");
		}
		billQueryResultModel = (BillQueryResultModel) bundle.getSerializable(BILL_QUERY_RESULT_MODEL_TAG);
		LinearLayout isShowBillInfo = (LinearLayout) view.findViewById(R.id.is_show_bill_info);
		Integer isHiddenBillInfo = billQueryResultModel.getIsHiddenBillInfo();
		// 0 shows the bill-info block; fillPaymentBillInfoWithViewAndModel uses the same flag for
		// the date rows.
		isShowBillInfo.setVisibility((isHiddenBillInfo == 0) ? View.VISIBLE : View.GONE);
		// Must run before calculateCents below, because it writes the first bill's amount into
		// billPayAmount and sets totalPayAmountCent.
		fillPaymentBillsInfo();

		// 如果rangelimit等于0则，缴费金额使用默认的金额不能使用输入框输入其他金额
		// 其它情况，缴费金额需要用户输入，但是需要根据限制条件进行初始化设置。
		initBillPayAmountEditText();
		String customerName = getCustomerName();
		// The name comes from the first bill; an empty name is shown as "--".
		customerNameText.setText(customerName.equals("")?"--":customerName);
		
		// The stored voucher total is in cents and is shown here as yuan.
		String couponLabel = "(可用代金券" + CebTools.centFormatToYuan(UserHelper.getCouponTotalAmount(sp).intValue()) + "元)";
		availableCouponTotalAmount.setText(couponLabel);
		// Fills the voucher field with the automatic split and the remaining amount.
		calculateCents(true);
		useCouponAcount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					((ClearableEditText)useCouponAcount ).disDrawable();
					// Leaving the voucher field validates it against the balance and the pay
					// amount.
					checkInputIsRight();
				}else {
					((ClearableEditText)useCouponAcount ).showDrawable();
				}
			}
		});
		
		useCouponAcount.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed: focus is dropped, the keyboard hidden and the voucher input
				// validated.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					useCouponAcount.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					checkInputIsRight();
					return true;
				}
				return false;
			}
		});
		
		return view;
	}

	/**
	 * Rebuilds the bill rows from the query result; with no bills it returns early, leaving
	 * totalPayAmountCent at 0.
	 */
	private void fillPaymentBillsInfo() {
		List<BillQueryResultDataModel> billQueryResultDataModelList = billQueryResultModel.getBillQueryResultDataModelList();
		if (billQueryResultDataModelList == null || billQueryResultDataModelList.size() == 0) {
			return;
		}
		LinearLayout linearLayout;
		llPaymentBillsInfoContainer.removeAllViews();
		for (int i = 0; i < billQueryResultDataModelList.size(); i++) {
			BillQueryResultDataModel billQueryResultDataModel = billQueryResultDataModelList.get(i);
			linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.payment_bill_info_item, llPaymentBillsInfoContainer, false);
			fillPaymentBillInfoWithViewAndModel(linearLayout, billQueryResultDataModel);
			RadioButton rbIsSelected = (RadioButton) linearLayout.findViewById(R.id.pbii_rb_is_selected);
			// A radio button is wired up only when there are several bills; a single bill needs no
			// choice.
			if (billQueryResultModel.getBillQueryResultDataModelList().size() > 1) {
				rbIsSelected.setVisibility(View.VISIBLE);
				radioButtons.add(rbIsSelected);
				rbIsSelected.setTag(billQueryResultDataModel);
				rbIsSelected.setOnClickListener(radioButtonOnClickListener);
			} else {
				rbIsSelected.setVisibility(View.GONE);
			}
			// 初始化选中的值是第一个
			if (i == 0) {
				// The first bill is selected at start, and its amount seeds totalPayAmountCent and
				// the amount field.
				rbIsSelected.setChecked(true);
				currBillQueryResultDataModel = billQueryResultDataModel;
				totalPayAmountCent = Long.valueOf(billQueryResultDataModel.getPayAmount());
				billPayAmount.setText(CebTools.centFormatToYuan(totalPayAmountCent));
				// A zero bill amount leaves the field empty so the user types an amount instead of
				// seeing 0.
				if (totalPayAmountCent == 0) {
					billPayAmount.setText("");
				}

				// 初始化账单详情显示
				initBillDesc();
			}
			llPaymentBillsInfoContainer.addView(linearLayout);
		}
	}

	/**
	 * Without params or rangLimit it returns early, so isEditTextEnabled stays false and no range
	 * check runs before the next step.
	 */
	private void initBillPayAmountEditText() {
		if(billQueryResultModel.getCreatePaymentBillParamsModel() == null || billQueryResultModel.getCreatePaymentBillParamsModel().getRangLimit() == null){
			return;
		}
		rangeLimit = billQueryResultModel.getCreatePaymentBillParamsModel().getRangLimit();
		ratioLimit = billQueryResultModel.getCreatePaymentBillParamsModel().getRatioLimit();
		String payAmountLimitStr = billQueryResultModel.getCreatePaymentBillParamsModel().getAmountLimit();
		if (payAmountLimitStr != null) {
			payAmountLimit = payAmountLimitStr.split("-");
		}
		if (rangeLimit == 0) {
			// Removing the background and disabling the field makes the bill amount read as fixed
			// text.
			billPayAmount.setBackgroundDrawable(null);
			billPayAmount.setEnabled(false);
		} else {
			isEditTextEnabled = true;
			billPayAmount.setEnabled(true);
			String payAmountDesc = billQueryResultModel.getCreatePaymentBillParamsModel().getDescription();
			if (payAmountDesc != null) {
				tvPayAmountDesc.setText(payAmountDesc);
				// The description row is shown only for a non-empty text.
				payAmountDescCtl.setVisibility((payAmountDesc.length() > 0) ? View.VISIBLE : View.GONE);
			}
			billPayAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 如果该编辑框失去焦点，则进行后续的校验
					
					if (!hasFocus) {
							((ClearableEditText)billPayAmount ).disDrawable();
							long inputBillPaymentCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
							// An empty or zero entry restores the selected bill's amount instead
							// of failing.
							if (inputBillPaymentCent == 0) {
								billPayAmount.setText(CebTools.centFormatToYuan(totalPayAmountCent));
							} else {
								billPayAmount.setText(CebTools.centFormatToYuan(inputBillPaymentCent));
								// The entered amount changes the voucher split, so it is
								// recomputed before the range check.
								calculateCents(true);

								String content = checkRangeLimitValid(inputBillPaymentCent);
								if (content != null) {
									new CebDialog(baseFragmentActivity, null, content).show();
									// Recomputed again because checkRangeLimitValid may have reset
									// or cleared the amount field.
									calculateCents(true);
								}
							}
					}else {
						((ClearableEditText)billPayAmount ).showDrawable();
					}
				}
			});
			
			billPayAmount.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Clearing focus fires the focus listener above, which does the
						// validation; the key is consumed.
						billPayAmount.clearFocus();
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});
		}
	}
	
	
	
    /**
     * The bill radio buttons sit in separately inflated rows rather than one RadioGroup, so
     * exclusivity is done by hand: uncheck all, then check the clicked one.
     */
    private View.OnClickListener  radioButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RadioButton rb = (RadioButton)v;
            for (RadioButton tempRb : radioButtons) {
                tempRb.setChecked(false);
            }
            rb.setChecked(true);
            // The tag holds the bill model stored by fillPaymentBillsInfo.
            currBillQueryResultDataModel = (BillQueryResultDataModel) rb.getTag();
            totalPayAmountCent = Long.valueOf(currBillQueryResultDataModel.getPayAmount());
            billPayAmount.setText(CebTools.centFormatToYuan(totalPayAmountCent));
            // Switching bills resets the amount to that bill's amount, and with it the voucher
            // split.
            calculateCents(true);
            // 初始化账单详情显示
            initBillDesc();
        }
    };


	/**
	 * Parses the fieldInfo rules again on each call and shows the current bill's value for each
	 * type 1 field; a null value leaves the previous text in place.
	 */
	private void initBillDesc() {
		PaymentBillFieldsInfoModel paymentBillFieldsInfoModel = this.billQueryResultModel.getPaymentBillFieldsInfoModel();
		if (paymentBillFieldsInfoModel == null || paymentBillFieldsInfoModel.getFieldInfo() == null || paymentBillFieldsInfoModel.getFieldInfo().length() == 0) {
			return;
		}
		String fieldInfo = paymentBillFieldsInfoModel.getFieldInfo();
		fieldInfoModels = parseFieldInfo2FieldInfoModels(fieldInfo);
		if (fieldInfoModels == null) {
			return;
		} else {
			for (FieldInfoModel fieldInfoModel : fieldInfoModels) {
				if (fieldInfoModel.getType() == FieldInfoModel.TYPE_BILL_DESC) {
					String fieldDesc = (String) CebTools.getFieldValue(currBillQueryResultDataModel, fieldInfoModel.getValueFieldName());
					if (fieldDesc != null) {
						billDesc.setText(fieldDesc);
					}
				}
			}
		}

	}

	/**
	 * 计算剩余应交的费用
	 * 
	 */
	private void calculateCents(boolean isReset) {
		// With isReset the voucher part is min(voucher balance, amount), e.g. balance 3000 and
		// amount 5000 give voucher 3000 and still owed 2000, while balance 8000 gives voucher 5000
		// and 0 owed. Without it the user's voucher entry is kept, e.g. 5000 - 1200 = 3800 owed.
		long payAmountCents = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
		if (isReset) {
			// 获取用户此刻的代金券金额
			long totalCouponAmountCents = UserHelper.getCouponTotalAmount(sp).intValue();
			long userCouponAmountCents = 0;
			long stillShouldPayCents = 0;
			if (totalCouponAmountCents == 0) {
				stillShouldPayCents = payAmountCents;
			} else if (totalCouponAmountCents >= payAmountCents) {
				userCouponAmountCents = payAmountCents;
			} else if (totalCouponAmountCents > 0 && totalCouponAmountCents < payAmountCents) {
				userCouponAmountCents = totalCouponAmountCents;
				stillShouldPayCents = payAmountCents - totalCouponAmountCents;
			}
			useCouponAcount.setText(CebTools.centFormatToYuan(userCouponAmountCents));
			// Puts the cursor at the end of the rewritten voucher text.
			useCouponAcount.setSelection(CebTools.getStringFromText(useCouponAcount).length());
			stillShouldPay.setText(CebTools.centFormatToYuan(stillShouldPayCents));

		} else {
			long userCouponAmountCents = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAcount));
			long stillShouldPayCents = payAmountCents - userCouponAmountCents;
			useCouponAcount.setText(CebTools.centFormatToYuan(userCouponAmountCents));
			useCouponAcount.setSelection(CebTools.getStringFromText(useCouponAcount).length());
			stillShouldPay.setText(CebTools.centFormatToYuan(stillShouldPayCents));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_btn_left:
			// The title bar's back button registers this fragment in initTitleBar, so it arrives
			// here.
			baseFragmentActivity.popTopFragment();
			break;

		case R.id.btn_next_step:
			// 交易确认
			transferDataToConfirm(new Bundle());
			break;
		}

	}

	/**
	 * Returns an error message or null. It checks non-positive input first, then either the
	 * rangeLimit relation (when inside amountLimit or when there is none) or the amountLimit range
	 * itself, and finally, only if nothing failed yet, the ratioLimit steps.
	 */
	private String checkRangeLimitValid(long inputPayAmountCents) {
		String content = null;
		if (inputPayAmountCents <= 0) {
			content = "缴费金额不能小于等于0";
		} else {
			// Without a "min-max" amountLimit there is no range to check, only the bill comparison.
			boolean hasLimit = payAmountLimit != null && payAmountLimit.length > 1;
			String minLimit = hasLimit ? payAmountLimit[0] : "0";
			String maxLimit = hasLimit ? payAmountLimit[1] : "0";
			// Limits are whole yuan scaled to cents, e.g. "500" gives 50000; a non-integer part
			// makes Long.valueOf throw.
			long minLimitCent = Long.valueOf(minLimit) * 100;
			long maxLimitCent = Long.valueOf(maxLimit) * 100;

			if (!hasLimit || inputPayAmountCents  >= minLimitCent  && inputPayAmountCents  <= maxLimitCent   ) {
				if (rangeLimit == -2) {
					// For example, with a bill of 10000 cents, rangeLimit -1 rejects an input of
					// 12000, and rangeLimit -2 also rejects 10000.
					if (inputPayAmountCents  >= totalPayAmountCent) {
						content = "缴费金额只能小于账单金额";
					}
				} else if (rangeLimit == -1) {
					if (inputPayAmountCents  > totalPayAmountCent) {
						content = "缴费金额必须小于等于账单金额";
					}
				} else if (rangeLimit == 1) {
					if (inputPayAmountCents  < totalPayAmountCent) {
						content = "缴费金额必须大于等于账单金额";
					}
				} else if (rangeLimit == 2) {
					if (inputPayAmountCents  <= totalPayAmountCent) {
						content = "缴费金额必须大于账单金额";
					}
				}
			} else {
				// Only reached with a limit present and the input outside it; the field is reset
				// to the bill amount, e.g. input 60000 cents against "10-500" yields the message
				// with "10-500".
				if (inputPayAmountCents  < minLimitCent  || inputPayAmountCents  > maxLimitCent ) {
					content = "缴费金额必须在" + minLimit + "-" + maxLimit + "之间";
					billPayAmount.setText(CebTools.centFormatToYuan(totalPayAmountCent));
					calculateCents(true);
				}
			}
			if (content == null && !TextUtils.isEmpty(ratioLimit)) {
				// Each yuan step becomes cents, e.g. "50" gives 5000; input 12000 % 5000 = 2000
				// fails, which clears the field and stops at the first failing step. Empty or
				// non-numeric entries become 0 and are skipped.
				String[] limits = ratioLimit.split("\\|");

				for (final String limit : limits) {

					if (!TextUtils.isEmpty(limit)) {

						int stepCents = 0;
						try {
							stepCents = Integer.parseInt(limit);
							stepCents = stepCents * 100;
						} catch (final NumberFormatException nfe) {
							stepCents = 0;
						}
						if (stepCents != 0) {
							if (inputPayAmountCents  % stepCents != 0) {
								content = "缴费金额必须为" + ratioLimit + "的倍数";
								billPayAmount.setText("");
								calculateCents(true);

								break;
							}
						}
					}
				}
			}

		}
		return content;
	}

	/**
	 * Splits on "|" and parses each rule in order; the result is never null.
	 */
	public List<FieldInfoModel> parseFieldInfo2FieldInfoModels(String fieldInfo) {
		String[] rules = fieldInfo.split("\\|");
		List<FieldInfoModel> fieldInfoModels = new ArrayList<FieldInfoModel>();
		for (String rule : rules) {
			FieldInfoModel fieldInfoModel = parseStrToFieldInfoModel(rule);
			fieldInfoModels.add(fieldInfoModel);
		}
		return fieldInfoModels;
	}

	/**
	 * "a=1" yields value a and type 1; "a=2,b" also sets param b. The param is set only with
	 * exactly one comma, and a rule without "=" and an integer after it makes the indexing or
	 * Integer.valueOf throw.
	 */
	public FieldInfoModel parseStrToFieldInfoModel(String rule) {
		String[] strs = rule.split(",");
		FieldInfoModel fieldInfoModel = new FieldInfoModel();
		if (strs.length == 2) {
			fieldInfoModel.setParamFieldName(strs[1]);
		}
		String[] valueAndType = strs[0].split("=");
		fieldInfoModel.setValueFieldName(valueAndType[0]);
		fieldInfoModel.setType(Integer.valueOf(valueAndType[1]));
		return fieldInfoModel;
	}

	/**
	 * A bill amount of zero or less shows the balance instead. An empty balance shows "--" and
	 * hides the yuan unit.
	 */
	private void fillPaymentBillInfoWithViewAndModel(LinearLayout view, BillQueryResultDataModel model) {
		TextView tvPayAmount = (TextView) view.findViewById(R.id.pbii_tv_pay_amount);
		TextView tvYuan = (TextView) view.findViewById(R.id.bill_tv_yuan);
		long billAmount = CebTools.nullFormatToNumber(model.getPayAmount());
		if (billAmount <= 0) {
			TextView text = (TextView) view.findViewById(R.id.bill_amount_lable);
			text.setText("余额：");
			String balance = CebTools.centFormatToYuan(CebTools.nullFormatToNumber(model.getBalance()));
			if (TextUtils.isEmpty(model.getBalance())) {
				balance = "--";
				tvYuan.setVisibility(View.GONE);
			}
			tvPayAmount.setText(balance);
		} else {
			tvPayAmount.setText(CebTools.centFormatToYuan(billAmount));
		}
		// The billing period is shown only when bill info is not hidden and both dates are
		// non-empty, joined as begin-end.
		if (billQueryResultModel.getIsHiddenBillInfo() == 0) {
			if (!model.getBeginDate().equals("") && !model.getEndDate().equals("")) {
				LinearLayout account_date = (LinearLayout) view.findViewById(R.id.account_date);
				account_date.setVisibility(View.VISIBLE);
				// 设置账户周期
				String paymentDaysStr = new StringBuilder(model.getBeginDate()).append("-").append(model.getEndDate()).toString();
				TextView tvPaymentDays = (TextView) view.findViewById(R.id.pbii_tv_payment_days);
				tvPaymentDays.setText(paymentDaysStr);
			}
		}
	}

	/**
	 * Runs the range check only for an editable amount, then checkInputIsRight, which also
	 * rewrites the owed amount from the user's voucher entry; only when both pass is the confirm
	 * page pushed with the collected arguments.
	 */
	private void transferDataToConfirm(Bundle bundle) {

		if (isEditTextEnabled) {
			long inputBillPaymentCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
			String content = checkRangeLimitValid(inputBillPaymentCent);
			if (content != null) {
				new CebDialog(baseFragmentActivity, null, content).show();
				calculateCents(true);
				return;
			}

		}

		if (checkInputIsRight()) {

			long totalBillPayAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
			long useCouponAcountCent = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAcount));
			String billPayYuan = CebTools.centFormatToYuan(totalBillPayAmountCent);
			bundle.putString("PAY_AMOUNT_TAG", billPayYuan);
			bundle.putString("COUPON_AMOUNT_TAG", CebTools.centFormatToYuan(useCouponAcountCent));
			// Empty when initBillDesc never parsed any rules.
			String passBackUrl = getCurrBillQueryResultDataModelPassBackUrl();
			bundle.putString("PASS_BACK_URL_TAG", passBackUrl);
			// Copies the displayed yuan text that checkInputIsRight just refreshed.
			bundle.putString("still_should_pay_amount", CebTools.getStringFromText(stillShouldPay));
			bundle.putInt("pay_type", payType);
			if(payType == 1){
				bundle.putSerializable("UserPaymentItemRecordsModel", userPaymentItemRecordsModel);
			}else {
				bundle.putSerializable("PAYMENT_ITEM_MODEL_TAG", paymentItemModel);
			}
			bundle.putSerializable(BILL_QUERY_RESULT_MODEL_TAG, billQueryResultModel);
			bundle.putSerializable("BILL_QUERY_RESULT_DATA_MODEL_TAG", currBillQueryResultDataModel);
			Fragment fragment = new PaymentInfoConfirmFragment();
			fragment.setArguments(bundle);
			baseFragmentActivity.addAnimFragmentToStack(fragment);
		}
	}

	/**
	 * Rejects a voucher above the stored balance first, then one above the pay amount, e.g. amount
	 * 5000, entry 6000 and balance 8000 fails the second check. Each failure shows a dialog and
	 * resets to the automatic split; success keeps the entry and recomputes the owed amount.
	 */
	private boolean checkInputIsRight() {
		boolean isRight = false;
		long totalBillPayAmountCent = CebTools.yuan2Cent(CebTools.getStringFromText(billPayAmount));
		long useCouponAcountCent = CebTools.yuan2Cent(CebTools.getStringFromText(useCouponAcount));
		long couponTotalAmountCents = UserHelper.getCouponTotalAmount(sp).intValue();
		if (useCouponAcountCent > couponTotalAmountCents) {
			new CebDialog(baseFragmentActivity, null, "代金券金额不足").show();
			calculateCents(true);
		} else if (useCouponAcountCent > totalBillPayAmountCent) {
			new CebDialog(baseFragmentActivity, null, "代金券金额超出了缴费金额").show();
			calculateCents(true);
		} else {
			calculateCents(false);
			isRight = true;
		}
		return isRight;
	}

	/**
	 * Builds "&param=value" for each type 2 rule, e.g. "&billNo=123". Returns "" until
	 * initBillDesc has parsed the rules.
	 */
	private String getCurrBillQueryResultDataModelPassBackUrl() {
		if (fieldInfoModels != null) {
			StringBuilder sb = new StringBuilder("");

			for (FieldInfoModel fieldInfoModel : fieldInfoModels) {
				// Only type 2 rules contribute; the rules keep their order from fieldInfo.
				if (FieldInfoModel.TYPE_PASS_BACK == fieldInfoModel.getType()) {
					String value = getPassBackParamValueByFieldName(fieldInfoModel.getValueFieldName());
					// StringBuilder appends a null value as the text "null".
					sb.append('&').append(fieldInfoModel.getParamFieldName()).append("=").append(value);
				}
			}
			return sb.toString();
		}
		return "";

	}

	private String getPassBackParamValueByFieldName(String fieldName) {
		String value = null;
		if (fieldName != null &&!"".equals(fieldName)) {
			// A name containing "filed" is read from the selected bill and one containing "item"
			// from the whole query result; "filed" is tested first, and any other name gives null.
			if (fieldName.contains("filed")) {
				value = (String) CebTools.getFieldValue(currBillQueryResultDataModel, fieldName);
			} else if (fieldName.contains("item")) {
				value = (String) CebTools.getFieldValue(billQueryResultModel, fieldName);
			}
		}

		return value;
	}

	private String getCustomerName() {
		// Returns "" when there are no bills; otherwise whatever the first bill holds.
		String customerName = "";
		List<BillQueryResultDataModel> billQueryResultDataModelList = billQueryResultModel.getBillQueryResultDataModelList();
		if (billQueryResultDataModelList != null && billQueryResultDataModelList.size() > 0) {
			customerName = billQueryResultDataModelList.get(0).getCustomerName();
		}
		return customerName;
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		// The title comes from a static field on PaymentIndexFragment; the left button's clicks go
		// to this fragment's onClick.
		getTitleBar().setTitle(PaymentIndexFragment.globleCategoryName);
		getTitleBar().setLeftButtonBackLooks(this);
	}

}
