/*
 * Builds the screen for adding a new bill payment: it loads the payment items for a city, lets the
 * user pick one, renders that item's query fields, checks them, requests the bill and then pushes
 * a bill-detail fragment. onCreateView starts one of two item loads, depending on whether a
 * previous payment record was passed in. doInUI receives every async result, routed by asyncTag.
 * For item loads it stores paymentItemPagingModel, currCityModel and newPaymentItemModel, then
 * calls fillFormInfo followed by fillSecondaryFormInfo. The next-step branch of onClick checks the
 * dynamic fields, builds the bill query through addSecondaryParams, which also refills
 * currEchoInfoItems, and fires the bill load. onActivityResult reloads items after a city pick and
 * writes scanned barcodes into the scannable field.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.CityModel;
import com.evdetec.lifepayment.client.jsonmodels.CreatePaymentBillParamsModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentItemPagingModel;
import com.evdetec.lifepayment.client.jsonmodels.QueryPaymentBillParamModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.soltaVia.cebActivity.BarCodeActivitys.CaptureActivity;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.CityActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.StudyActivity;
import com.soltaVia.cebActivity.payment.smartElectric.SmartEleInfoFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;
import com.pellevel.adapters.ArrayWheelAdapter;
import com.pellevel.view.CustomMarqueeTextView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AppendPaymentFragment extends CebBaseFragment {
	public static final String FROM_CLASS_NAME_TAG = "FROM_CLASS_NAME_TAG";
	/**
	 * Argument key read in onCreateView; when it holds a record model, items are queried by that
	 * record's city code instead of by location.
	 */
	public static final String USER_PAYMENT_ITEM_RECORDS_MODEL_TAG = "USER_PAYMENT_ITEM_RECORDS_MODEL_TAG";
	/**
	 * Request code for the barcode capture screen; onActivityResult only takes a scan back when
	 * the result code is also 2001.
	 */
	public static final int SCAN_REQUEST_CODE = 1001;
	private static final int REQUEST_CODE_SELECT_CITY = 100;
	/**
	 * asyncTag values that doInUI switches on; each load request is built with one of them via
	 * getBundle, so its result reaches the matching branch.
	 */
	private static final int LOAD_CODE_QUERY_PAYMENT_ITEM_BY_COORDINATE = 1;
	private static final int LOAD_CODE_QUERY_PAYMENT_ITEMS = 2;
	private static final int LOAD_CODE_QUERY_PAYMENT_BILLS = 3;
	/**
	 * Last loaded item list for the current city; it stays null until the first item load
	 * succeeds, and the unit picker does nothing until then.
	 */
	private PaymentItemPagingModel paymentItemPagingModel;
	/**
	 * Previous payment record from the arguments; fillSecondaryFormInfo sets it to null after
	 * prefilling one field, so its bill key is used only once.
	 */
	private UserPaymentItemRecordsModel userPaymentItemRecordsModel;
	/**
	 * City whose items are shown; it is set from each item load result or from the city picker,
	 * and its code is sent with the bill query.
	 */
	private CityModel currCityModel;
	private TextView tvCity;
	private CustomMarqueeTextView paymentUnitSpinner;// 缴费项目后面的下拉按钮
	private CustomMarqueeTextView paymentUnitTextView;// 当只有一个缴费单位的时候后面紧跟着的text
	private TextView unitTip;
	private LinearLayout placeholder;
	private LinearLayout llSecondaryFormContainer;// 动态添加的二级form表单组件的容器
	/**
	 * Item the form is built for; each item load defaults it to the first list entry, and the
	 * wheel replaces it. While it is null the next-step button does nothing.
	 */
	private PaymentItemModel newPaymentItemModel;
	/**
	 * Name/value pairs of the last bill query; addSecondaryParams rebuilds the list and doInUI
	 * passes it to the bill fragment.
	 */
	private ArrayList<EchoInfoItem> currEchoInfoItems = new ArrayList<EchoInfoItem>();
	/** 无此项目，再选择其他城市和返回首页的弹窗 */
	private CebDialog noSupportDialog;
	/**
	 * Input that receives a scanned barcode; when several fields are scannable, it points to the
	 * last one rendered.
	 */
	private EditText scanableEditText;//需要扫码的EditText
	
	/**
	 * Binds the fixed widgets and routes taps on the city, the unit picker and next step to
	 * onClick; the dynamic query fields are added later into llSecondaryFormContainer.
	 */
	@Override
	protected void initWidgetReference(View rootView) {
		tvCity = (TextView) rootView.findViewById(R.id.ap_tv_city);
		tvCity.setOnClickListener(this);
		paymentUnitSpinner = (CustomMarqueeTextView) rootView.findViewById(R.id.tv_payment_unit);
		paymentUnitSpinner.setOnClickListener(this);
		paymentUnitTextView = (CustomMarqueeTextView) rootView.findViewById(R.id.payment_unit_text_view);
		unitTip = (TextView)rootView.findViewById(R.id.payment_record_info_desc);
		placeholder = (LinearLayout) rootView.findViewById(R.id.placeholder_layout);
		llSecondaryFormContainer = (LinearLayout) rootView.findViewById(R.id.ll_secondary_form_container);
		Button btnNextStep = (Button) rootView.findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			userPaymentItemRecordsModel = (UserPaymentItemRecordsModel) getArguments().getSerializable(USER_PAYMENT_ITEM_RECORDS_MODEL_TAG);
		}
		
		// Without a previous record, items are looked up by the coordinates and city name kept
		// statically on CebHomeTabActivity.
		if (userPaymentItemRecordsModel == null) {
			//无需缴费历史记录
			String sessionId = UserHelper.getSessionId(sp);
			String longitude = String.valueOf(CebHomeTabActivity.longitude);
			String latitude = String.valueOf(CebHomeTabActivity.latitude);
			String categoryType = PaymentIndexFragment.globleCurrCategoryType+"";
			String cityName = CebHomeTabActivity.cityName;
			// When no city was located, the request falls back to the default city with
			// coordinates 0/0, and the static fields are overwritten so other code sees the same
			// fallback.
			if (TextUtils.isEmpty(cityName)) {
				//发现cityName为空，并没用定位到城市信息
				cityName = "北京";
				CebHomeTabActivity.cityName = "北京";
				longitude = "0";
				latitude = "0";
				CebHomeTabActivity.longitude = 0;
				CebHomeTabActivity.latitude = 0;
			}

			String[] paramNames = new String[]{"sessionId", "longitude", "latitude", "cityName", "categoryType"};
			String[] values = new String[]{sessionId, longitude, latitude, cityName, categoryType};
			String url = CebTools.addGetParam("http://payment-host.example/LifePayment/bill/queryPaymentItemByCoordinate.json", paramNames, values);
			Bundle requestBundle = getBundle( url, LOAD_CODE_QUERY_PAYMENT_ITEM_BY_COORDINATE);
			// The load runs asynchronously; its result arrives in doInUI under
			// LOAD_CODE_QUERY_PAYMENT_ITEM_BY_COORDINATE.
			pellevelLoad.load(baseFragmentActivity, requestBundle);
		} else {
			//需要缴费历史记录
			String sessionId = UserHelper.getSessionId(sp);
			// With a record, the record's city code replaces location, and the result is handled
			// under LOAD_CODE_QUERY_PAYMENT_ITEMS, the same branch a city change uses.
			String cityCode = userPaymentItemRecordsModel.getCityCode();
			String categoryType = PaymentIndexFragment.globleCurrCategoryType+"";
			String[] paramNames = new String[]{"sessionId", "cityCode", "categoryType"};
			String[] values = new String[]{sessionId, cityCode, categoryType};
			String url = CebTools.addGetParam("http://payment-host.example/LifePayment/bill/queryPaymentItems.json", paramNames, values);
			Bundle requestBundle = getBundle( url, LOAD_CODE_QUERY_PAYMENT_ITEMS);
			pellevelLoad.load(baseFragmentActivity, requestBundle);
		}
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ap_tv_city:
				Intent intent = new Intent(baseFragmentActivity, CityActivity.class);
				// The current city is passed to the picker; the chosen city comes back in
				// onActivityResult under REQUEST_CODE_SELECT_CITY.
				intent.putExtra("SELECTED_CITY_MODEL_TAG", currCityModel);
				startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
				break;
	
			case R.id.tv_payment_unit:
				if (paymentItemPagingModel == null) {// 缴费项目还没有加载成功
					break;
				}
				final WheelCebDialog wheelCebDialog = new WheelCebDialog(baseFragmentActivity);
				
				List<PaymentItemModel> paymentItemModelList = paymentItemPagingModel.getPaymentItemModelList();
				String[] items = new String[paymentItemModelList.size()];
				for (int i=0; i<items.length; i++) {
					items[i] = paymentItemModelList.get(i).getPaymentItemName();
				}
				// The wheel starts on the entry whose name matches the unit text, which
				// fillFormInfo keeps set to the current item's name.
				int selectIndex = wheelCebDialog.getSelectedIndex(CebTools.getStringFromText(paymentUnitSpinner), items);
				wheelCebDialog.setWheelAdapter(new ArrayWheelAdapter(getActivity(), items, Gravity.LEFT, selectIndex));
				wheelCebDialog.setCurrentItem(selectIndex);
				wheelCebDialog.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// items was built in list order, so the wheel index is also the list index
						// and the chosen model is read straight from the list; the form is then
						// rebuilt for it.
						int currentItem = wheelCebDialog.getCurrentItem();
						newPaymentItemModel = paymentItemPagingModel.getPaymentItemModelList().get(currentItem);
						fillFormInfo();
						fillSecondaryFormInfo();
						wheelCebDialog.cancel();
					}
				});
				wheelCebDialog.show();
				break;
				
			case R.id.btn_next_step:
				if (newPaymentItemModel == null) {// 缴费项目还没有加载成功
					break;
				}
				List<QueryPaymentBillParamModel> queryPaymentBillParamModels;
				queryPaymentBillParamModels = newPaymentItemModel.getQueryPaymentBillParamModelList();
				
				// Only the first failing field's message is shown, and nothing is sent until every
				// checked field passes.
				String error = validInputFields(queryPaymentBillParamModels);
				if (error != null) {
					final CebDialog cebDialog = new CebDialog(getActivity(), R.drawable.dialog_view_icon_tips, null, error);
					cebDialog.addPurpleButton("好的", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							cebDialog.cancel();
						}
					});
					cebDialog.show();
				} else {
					//验证通过
					String sessionId = UserHelper.getSessionId(sp);
					String paymentItemId = newPaymentItemModel.getPaymentItemId()+"";
					String cityCode = currCityModel.getCityCode();
					String development = "test";
					String[] paramNames = new String[]{"sessionId", "cityCode", "paymentItemId", "development"};
					String[] values = new String[]{sessionId, cityCode, paymentItemId, development};
					
					// Items with either of these two names get the extra flag=1 parameter; the
					// same name test in doInUI sends their result to SmartEleInfoFragment.
					if (newPaymentItemModel.getPaymentItemName().equals("北京智能电表") || 
							newPaymentItemModel.getPaymentItemName().equals("北京市智能电表")) {
						//智能电表项目需要多传入一个字段flag=1
						paramNames = new String[]{"sessionId", "cityCode", "paymentItemId", "development", "flag"};
						values = new String[]{sessionId, cityCode, paymentItemId, development, "1"};
					}
					
					
					String url = CebTools.addGetParam("http://payment-host.example/LifePayment/bill/queryPaymentBills.json", paramNames, values);
					// Appends one parameter per dynamic field and refreshes currEchoInfoItems
					// before the load starts, so the bill branch of doInUI passes on matching
					// values.
					url = addSecondaryParams(url);
					Bundle requestBundle = getBundle( url, LOAD_CODE_QUERY_PAYMENT_BILLS);

					// When push tips exist, one picked at random is shown in the loading dialog
					// while the bill query runs.
					if (PaymentIndexFragment.pushModelList.size() > 0) {
						Random rand = new Random();
						int index = rand.nextInt(PaymentIndexFragment.pushModelList.size());
						pellevelLoad.showDialogLifeTip(true, PaymentIndexFragment.pushModelList.get(index).getContent());
					}
					pellevelLoad.load(getActivity(), requestBundle);
				}
				break;
				
			// Back button of the title bar, whose listener initTitleBar sets to this fragment.
			case R.id.title_bar_btn_left:
				baseFragmentActivity.popTopFragment();
				break;
		}
	}
	
	@Override
	public void doInUI(Bundle retData) {
		// asyncTag carries the load code given to getBundle, so each case below handles one
		// request type.
		int loadTag = retData.getInt("asyncTag");
		switch (loadTag) {
		case LOAD_CODE_QUERY_PAYMENT_ITEM_BY_COORDINATE:
			//主页面过来的提交，查询缴费项目成功回调
			boolean isError = handleRequestErro(retData, "paymentItemPagingModel", TipType.DIALOG);
			if (!isError) {
				paymentItemPagingModel = getBeanData(retData, PaymentItemPagingModel.class);
			
				currCityModel = paymentItemPagingModel.getCityModel();
				// The list must hold at least one item, since get(0) is called without a size
				// check; the first item becomes the default selection.
				newPaymentItemModel = paymentItemPagingModel.getPaymentItemModelList().get(0);
				
				// With a single item, plain text replaces the picker, so the wheel cannot be
				// opened.
				if (paymentItemPagingModel.getPaymentItemModelList().size() == 1) {
					paymentUnitTextView.setText(newPaymentItemModel.getPaymentItemName());
					paymentUnitTextView.setVisibility(View.VISIBLE);
					paymentUnitSpinner.setVisibility(View.GONE);
				} else {
					paymentUnitSpinner.setVisibility(View.VISIBLE);
					paymentUnitTextView.setVisibility(View.GONE);
				}

				fillFormInfo();
				fillSecondaryFormInfo();
			} else {
				/**
				 * 错误码为1001的情况下，显示两个按钮，一个返回首页，一个选择其他城市
				 */
				String errorCode = retData.getString("RESP_CODE_TAG");
				// Only this error code gets the two-button dialog; for any other error, nothing
				// beyond handleRequestErro happens here.
				if ("1001".equals(errorCode)) {
					noSupportDialog = new CebDialog(getActivity(), R.drawable.dialog_view_icon_city, "即将开通！", "亲，"+CebHomeTabActivity.cityName+"暂不支持该缴费项目。开通后我们会通过推送信息通知您，敬请期待吧！");
					// The dialog cannot be cancelled, so the user must go home or pick a city;
					// onActivityResult dismisses it after a pick.
					noSupportDialog.setCancelable(false);
					noSupportDialog.addWhiteButton("返回首页", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							baseFragmentActivity.popTopFragment();
							noSupportDialog.cancel();
						}
					});

					// This button leaves the dialog open; it is closed in onActivityResult only
					// when a city actually comes back.
					noSupportDialog.addPurpleButton("选择其他城市", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(baseFragmentActivity, CityActivity.class);
							startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
						}
					});
					noSupportDialog.show();
				}
			}
			break;
			
		case LOAD_CODE_QUERY_PAYMENT_ITEMS:
			//带有历史缴费记录的提交，查询缴费项目成功回调
			isError = handleRequestErro(retData, "paymentItemPagingModel", TipType.DIALOG);
			if (!isError) {
				paymentItemPagingModel = getBeanData(retData, PaymentItemPagingModel.class);
			
				currCityModel = paymentItemPagingModel.getCityModel();
				newPaymentItemModel = paymentItemPagingModel.getPaymentItemModelList().get(0);
				if (paymentItemPagingModel.getPaymentItemModelList().size() == 1) {
					paymentUnitTextView.setText(newPaymentItemModel.getPaymentItemName());
					paymentUnitTextView.setVisibility(View.VISIBLE);
					paymentUnitSpinner.setVisibility(View.GONE);
				} else {
					paymentUnitSpinner.setVisibility(View.VISIBLE);
					paymentUnitTextView.setVisibility(View.GONE);
				}

				fillFormInfo();
				fillSecondaryFormInfo();
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, retData);
			}
			break;

		case LOAD_CODE_QUERY_PAYMENT_BILLS:
			isError = handleRequestErro(retData, "billQueryResultModel", TipType.DIALOG);
			if (!isError) {
				//查询账单记录成功
				BillQueryResultModel billQueryResultModel = getBeanData(retData, BillQueryResultModel.class);
				Fragment fragment = new PaymentBillInfoFragment();
				
				// PaymentBillInfoFragment is the default target; the two smart-meter names switch
				// it to SmartEleInfoFragment and add the city code.
				Bundle args = new Bundle();
				//北京智能电表跳转到智能电表信息页面
				if (newPaymentItemModel.getPaymentItemName().equals("北京智能电表") || 
						newPaymentItemModel.getPaymentItemName().equals("北京市智能电表")) {
					fragment = new SmartEleInfoFragment();
					//将城市code传给智能电表页面
					args.putString("CITY_CODE", currCityModel.getCityCode());
				}
				//0:代表是普通交费接口
				args.putInt("pay_type", 0);
				args.putSerializable("PAYMENT_ITEM_MODEL_TAG", newPaymentItemModel);
				args.putSerializable("BILL_QUERY_RESULT_MODEL_TAG", billQueryResultModel);
				// The list instance itself is stored; it was filled by the addSecondaryParams call
				// made just before this load.
				args.putSerializable("ECHO_INFO_ITEMS_TAG", currEchoInfoItems);
				fragment.setArguments(args);
				baseFragmentActivity.addAnimFragmentToStack(fragment);
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, retData);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A city pick closes the not-supported dialog, shows the city (the bare name 北京 is shown
		// as 北京市) and reloads items with both the city code and the city id.
		if (requestCode == REQUEST_CODE_SELECT_CITY && resultCode == CityActivity.RESULT_CODE_OK) {
			// 重新选择城市,关闭返回首页和再选择其他城市的弹窗
			if (noSupportDialog != null && noSupportDialog.isShowing()) {
				noSupportDialog.dismiss();
			}

			currCityModel = (CityModel) data.getSerializableExtra("CITY_MODEL_TAG");
			String cityName = currCityModel.getCityName();
			tvCity.setText(cityName.equals("北京")?"北京市":cityName);
			
			String sessionId = UserHelper.getSessionId(sp);
			String cityCode = currCityModel.getCityCode();
			String categoryType = PaymentIndexFragment.globleCurrCategoryType+"";
			String cityId = currCityModel.getCityId()+"";
			String[] paramNames = new String[]{"sessionId", "cityCode", "categoryType", "cityId"};
			String[] values = new String[]{sessionId, cityCode, categoryType, cityId};
			String url = CebTools.addGetParam("http://payment-host.example/LifePayment/bill/queryPaymentItems2.json", paramNames, values);
			Bundle requestBundle = getBundle( url, LOAD_CODE_QUERY_PAYMENT_ITEMS);
			pellevelLoad.load(baseFragmentActivity, requestBundle);
		} else if (requestCode == SCAN_REQUEST_CODE && resultCode == 2001) {
			// Writes into the field bound in fillSecondaryFormInfo.
			scanableEditText.setText(data.getStringExtra("barcode"));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 填充表单内容
	 */
	private void fillFormInfo() {
		String cityName = currCityModel.getCityName();
		tvCity.setText(cityName.equals("北京")?"北京市":cityName);
		paymentUnitSpinner.setText(newPaymentItemModel.getPaymentItemName());

		List<CreatePaymentBillParamsModel> createPaymentBillParamsModelList = newPaymentItemModel.getCreatePaymentBillParamsModelList();

		// Tip text comes from the first create-bill param's pay-time tip and the item constraint.
		// If only one is non-empty, it is shown alone; if both are, they appear on two lines, e.g.
		// tradeTime "A" with tip "B" gives "A\nB". If either is null, the tip area is left
		// unchanged.
		if(createPaymentBillParamsModelList.size() > 0 ){
			String tradeTime = createPaymentBillParamsModelList.get(0).getPayTimeTips();
			String tip = newPaymentItemModel.getPaymentConstraint();
			if (tip != null && tradeTime != null) {
				int tradeTimeLength = tradeTime.length();
				int tipLength = tip.length();
				if (tradeTimeLength > 0 && tipLength == 0) {
					unitTip.setText(tradeTime);
				} else if (tipLength > 0 && tradeTimeLength == 0) {
					unitTip.setText(tip);
				} else {
					unitTip.setText(tradeTime + "\n" + tip);
				}
				// The placeholder is hidden only when both texts are empty.
				placeholder.setVisibility(tipLength > 0 || tradeTimeLength > 0 ? View.VISIBLE : View.GONE);
			}
		}else{
			placeholder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 填充二级查询表单
	 */
	private void fillSecondaryFormInfo() {
		List<QueryPaymentBillParamModel> queryPaymentBillParamModels = newPaymentItemModel.getQueryPaymentBillParamModelList();
		// Sorts the item's own list in place by ascending showLevel, so fields render in that
		// order, and validInputFields and addSecondaryParams later walk the same order.
		Collections.sort(queryPaymentBillParamModels, new Comparator<QueryPaymentBillParamModel>() {
			@Override
			public int compare(QueryPaymentBillParamModel object1, QueryPaymentBillParamModel object2) {
				return object1.getShowLevel() < object2.getShowLevel() ? -1 : 1;
			}
		});
		
		// Drops the fields of the previously selected item before rebuilding.
		llSecondaryFormContainer.removeAllViews();
		for (QueryPaymentBillParamModel queryPaymentBillParamModel : queryPaymentBillParamModels) {
			String fieldValue = "";
			// Only the first field rendered gets the record's bill key; clearing the record keeps
			// it from the other fields and from any later rebuild.
			if (userPaymentItemRecordsModel != null) {
				fieldValue = userPaymentItemRecordsModel.getBillKey();
				userPaymentItemRecordsModel = null;
			}
			
			LinearLayout linearLayout = AddPaymentFormFieldGenerator.generateAppendPaymentFormField(baseFragmentActivity, queryPaymentBillParamModel, fieldValue);
			
			//对扫描功能的处理
			if (queryPaymentBillParamModel.getIsScan() == 1) {
				//对第一次如果是扫码进入进行判断并显示提示
				firstEnterThisFragment();
				ImageButton scanBar = (ImageButton) linearLayout.findViewById(R.id.bar_scan);
				scanBar.setVisibility(View.VISIBLE);
				scanBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(baseFragmentActivity, CaptureActivity.class);
						startActivityForResult(intent, SCAN_REQUEST_CODE);
					}
				});
				scanableEditText = (ClearableEditText) linearLayout.findViewById(R.id.et_content);
				//调整布局
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				int scanWidth = dm.widthPixels;
				int scanEdiTextWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
				// Screens up to 500 px wide get a 140 dp input, wider ones 175 dp.
				if (scanWidth <= 500) {
					scanEdiTextWidth = CebTools.dipTopx(baseFragmentActivity, 140);
				} else if (scanWidth > 500){
					scanEdiTextWidth = CebTools.dipTopx(baseFragmentActivity, 175);
				}
				scanableEditText.setLayoutParams(new LinearLayout.LayoutParams(scanEdiTextWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			llSecondaryFormContainer.addView(linearLayout);
		}
	}
	
	/**
	 * 验证输入项是否有误
	 * @param queryPaymentBillParamModels
	 * @return null 验证通过 不为null 有提示信息
	 */
	private String validInputFields(List<QueryPaymentBillParamModel> queryPaymentBillParamModels) {
		for (QueryPaymentBillParamModel queryPaymentBillParamModel : queryPaymentBillParamModels) {
			// Only fields of type 0 are checked as text inputs; addSecondaryParams reads the other
			// types as spinners.
			if (queryPaymentBillParamModel.getFiledType() != 0) {
				continue;
			}

			String viewTag = AddPaymentFormFieldGenerator.getFieldViewTagByFieldNum(queryPaymentBillParamModel.getFiledNum(), queryPaymentBillParamModel.getPriorLevel());
			// The view is found by the tag the generator derives from field number and prior
			// level; a field that is not in the view is skipped.
			View view = getView().findViewWithTag(viewTag);
			if (view == null) continue;
			
			EditText editText = (EditText) view;
			int currLength = CebTools.getStringFromText(editText).length();
			// isNull 0 marks a required field.
			if (queryPaymentBillParamModel.getIsNull() == 0 && currLength == 0) {
				return queryPaymentBillParamModel.getName() + "不能为空";
			}
			
			int fieldMinLength = queryPaymentBillParamModel.getMinFieldLength();
			int fieldMaxLength = queryPaymentBillParamModel.getMaxFieldLength();
			
			// Unequal limits give a range check, e.g. min 6 and max 10 reject 5 characters with
			// the "not less than 6" message. Equal limits demand that exact length, e.g. min and
			// max 8 reject 7 or 9 characters. When max is below min, no length check applies.
			if (fieldMinLength != fieldMaxLength) {
				if (fieldMaxLength > fieldMinLength) {
					if (currLength < fieldMinLength) {
						return queryPaymentBillParamModel.getName() + "长度不能小于"+fieldMinLength+"位";
					} else if (currLength > fieldMaxLength) {
						return queryPaymentBillParamModel.getName() + "长度不能大于"+fieldMaxLength+"位";
					}
				}
			} else {
				if (currLength < fieldMinLength || currLength > fieldMinLength) {
					return queryPaymentBillParamModel.getName() + "长度只能是"+fieldMinLength+"位";
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 将二级参数添加到url路径中
	 */
	private String addSecondaryParams(String url) {
		List<QueryPaymentBillParamModel> queryPaymentBillParamModelList = newPaymentItemModel.getQueryPaymentBillParamModelList();
		StringBuilder sb = new StringBuilder(url);
		currEchoInfoItems.clear();
		
		// Each field is appended as tag=value, using the same view tag that locates it as the
		// parameter name.
		for (QueryPaymentBillParamModel queryPaymentBillParamModel : queryPaymentBillParamModelList) {
			String viewTag = AddPaymentFormFieldGenerator.getFieldViewTagByFieldNum(queryPaymentBillParamModel.getFiledNum(), queryPaymentBillParamModel.getPriorLevel());
			String value;
			// Type 0 reads the entered text; other types read the key behind the spinner's shown
			// choice.
			if(queryPaymentBillParamModel.getFiledType() == 0){
				EditText etContent = (EditText)getView().findViewWithTag(viewTag);
				value = CebTools.getPureStringFromEditText(etContent);
			}else{
				TextView tvContent = (TextView)getView().findViewWithTag(viewTag);
				value = AddPaymentFormFieldGenerator.getSpinnerKey(tvContent);
			}
			
			switch (queryPaymentBillParamModel.getInputType()) {
			case 0:
				// 金额由元转换为分
				value = CebTools.yuan2Cent(value)+"";
				break;

			default:
				break;
			}
			
			// The value is URL-encoded for the query, while the echo list keeps the unencoded
			// value, with amounts already converted.
			sb.append("&").append(viewTag).append("=").append(URLEncoder.encode(value));
			currEchoInfoItems.add(new EchoInfoItem(queryPaymentBillParamModel.getName(), value));
		}
		
		return sb.toString();
	}
	
	/**
	 * Serializable so the list can travel in the arguments bundle of the bill fragment.
	 */
	public static class EchoInfoItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String name;    
		private String value;   
		
		public EchoInfoItem(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	/**
	 * 判断当前页面是否为初次进入，初次进入提交要显示教学页面
	 */
	private void firstEnterThisFragment(){
		// The flag is stored under this key and cleared before the tutorial starts, so the barcode
		// tutorial is shown only the first time, even if several scannable fields call this.
		boolean isFirstEnter = sp.getBoolean("AppendPaymentFragment", true);
		if(isFirstEnter){
			//进行处理，将教学页面显示出来
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("AppendPaymentFragment", false);
			editor.commit();
			Intent intent = new Intent(baseFragmentActivity, StudyActivity.class);
			intent.putExtra("study_image", R.drawable.first_use_bar_code);
			startActivity(intent);
		}
	}
	
	/**
	 * The title is the category name kept statically by PaymentIndexFragment; back button clicks
	 * reach the title_bar_btn_left branch of onClick.
	 */
	@Override
	protected void initTitleBar() {
		showTitlebar();
		String title = PaymentIndexFragment.globleCategoryName;
		getTitleBar().setTitle(title);
		getTitleBar().setLeftButtonBackLooks(this);
	}
	

}
