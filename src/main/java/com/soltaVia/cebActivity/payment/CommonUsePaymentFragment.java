/*
 * Shows the user's saved payment records as a list and lets them open one, edit its short remark
 * in place, or delete it with a long press. initAdapter turns the records of the paging model
 * passed in the arguments into map rows for the list, so the model list and the row list share
 * indexes. Opening, editing and deleting each send a request through pellevelLoad with a load
 * code, and doInUI switches on that code when the result comes back. Before an edit or delete
 * request is sent, the target row and new text are stored in fields, and doInUI reads them to
 * update both lists once the server confirms.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.MobileRechargeModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsPagingModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.mobilephone.InputPhoneNumFragment;
import com.soltaVia.cebActivity.mobilephone.PhoneRechargeFragment;
import com.soltaVia.cebActivity.payment.smartElectric.SmartEleInfoFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.ModelHelper;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.pellevel.PellevelAdapter;
import com.pellevel.PellevelTools;
import com.pellevel.listener.AdapterPeculiarListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CommonUsePaymentFragment extends CebBaseFragment implements AdapterPeculiarListener{
	/**
	 * 传入缴费类别categoryType的参数键
	 */
	public static final String CATEGORY_TYPE_TAG = "CATEGORY_TYPE_TAG";
	/**
	 * Load codes passed to getBundle and read back in doInUI to tell which request finished.
	 */
	private static final int LOAD_CODE_QUERY_PAYMENT_BILLS = 1;
	private static final int LOAD_CODE_QUERY_PAYMENT_ITEMS = 2;// 话费充值
	/**
	 * 更新备注,CommonUsePaymentFragment专用
	 */
	private static final int LOAD_CODE_UPDATE_PAYMENT_ITEM_RECORDS = 3;
	/**
	 * 传入常用缴费记录分页模型的参数键
	 */
	public static final String USER_PAYMENT_ITEM_RECORDS_PAGING_MODEL_TAG = "USER_PAYMENT_ITEM_RECORDS_PAGING_MODEL_TAG";
	/**
	 * 删除常用缴费模块
	 */
	private static final int LOAD_CODE_DELETE_PAYMENT_ITEM_RECORDS = 4;
	/**
	 * 缴费类别，为4时表示手机充值
	 */
	private int categoryType;
	/**
	 * commonPayment holds the whole saved-records section and is hidden whenever no records
	 * remain.
	 */
	private RelativeLayout addNewPayment, commonPayment;
	private ListView commonUsePaymentListView;
	PellevelAdapter commonUsePaymentsAdapter;// 为一个listView填充数据需要的适配器
	/**
	 * 常用缴费填充数据
	 */
	List<HashMap<String, Object>> commonUsePaymentsData = new ArrayList<HashMap<String, Object>>();
	/**
	 * 从外部传入的封装了常用缴费条目的封装类（有列表）
	 */
	private UserPaymentItemRecordsPagingModel userPaymentItemRecordsPagingModel;
	/**
	 * 当前点击的常用缴费条目对应的Model
	 */
	private UserPaymentItemRecordsModel userPaymentItemRecordsModel;
	/**
	 * 标记当前想要修改的备注内容
	 */
	private String tryToModifiedCommentTo = null;
	/**
	 * 所修改的列表的项目的索引
	 */
	private Integer tryToModifiedPosition = null;
	/**
	 * 监听缴费名称下面的备注信息的编辑过程，并根据情况执行备注信息的修改
	 */
	private OnModifyDescriptionViewClickListener onModifyDescriptionViewClickListener = new OnModifyDescriptionViewClickListener();
	/**
	 * 用于保存当前将要删除的条目的位置（用于从后台返回之后将该条目从列表中删除）
	 */
	private int tryToDeletePosition;

	/**
	 * Looks up the widgets that initAdapter and doInUI use later, so it has to run before either
	 * of them touches those fields.
	 */
	@Override
	// 初始化控件
	protected void initWidgetReference(View view) {
		addNewPayment = (RelativeLayout) view.findViewById(R.id.cup_btn_append_payment);
		addNewPayment.setOnClickListener(this);
		commonPayment = (RelativeLayout) view.findViewById(R.id.common_payment_ctl);
		commonUsePaymentListView = (ListView) view.findViewById(R.id.lv_common_use_payments);
	}
	
	@Override
	// view加载
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// If the arguments have no category, Bundle.getInt yields 0, so the item click goes down
		// the ordinary bill path instead of mobile recharge.
		categoryType = getArguments().getInt(CATEGORY_TYPE_TAG);
		initAdapter();// 初始化数据适配器
		return view;
	}

	@Override
	// 回调方法，在magusLoad加载完成之后执行
	public void doInUI(Bundle resultBundle) {
		// The load code stored under "asyncTag" picks the branch. In each branch a false result
		// from handleRequestErro is treated as success.
		int asyncCode = resultBundle.getInt("asyncTag");
		switch (asyncCode) {
		case LOAD_CODE_QUERY_PAYMENT_BILLS:// 缴费账单查询
			if (!handleRequestErro(resultBundle,
					"billQueryResultModel",
					TipType.DIALOG)) {
				BillQueryResultModel billQueryResultModel = getBeanData(
						resultBundle, BillQueryResultModel.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pay_type", 1);
				bundle.putSerializable(
						"BILL_QUERY_RESULT_MODEL_TAG",
						billQueryResultModel);
				bundle.putSerializable("UserPaymentItemRecordsModel",
						userPaymentItemRecordsModel);
				// Bill results normally go to PaymentBillInfoFragment. The item name is compared
				// with two fixed smart-meter names, and on a match SmartEleInfoFragment is used
				// instead and also gets the record's city code. userPaymentItemRecordsModel is the
				// record set by the last list click.
				Fragment paymentBillInfoFragment = new PaymentBillInfoFragment();
				// 因为智能电表的显示界面不是一样的，所以得判断一下，为它单独创建了一个Fragment类
				if (userPaymentItemRecordsModel.getPaymentItemName().equals("北京智能电表")||userPaymentItemRecordsModel.getPaymentItemName().equals("北京市智能电表")) {
					paymentBillInfoFragment = new SmartEleInfoFragment();
					bundle.putString("CITY_CODE",userPaymentItemRecordsModel.getCityCode());
				}

				paymentBillInfoFragment.setArguments(bundle);
				baseFragmentActivity
						.addAnimFragmentToStack(paymentBillInfoFragment);
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, resultBundle);
			}
			break;
		case LOAD_CODE_QUERY_PAYMENT_ITEMS: // 电话充值项目查询
			if (!handleRequestErro(resultBundle,
					"mobileRechargeModel",
					TipType.DIALOG)) {
				MobileRechargeModel mobileRechargeModel = getBeanData(
						resultBundle, MobileRechargeModel.class);
				Fragment phoneRechargeFragment = new PhoneRechargeFragment();
				Bundle mobileRechargeBundle = new Bundle();
				mobileRechargeBundle.putSerializable(
						"MOBILE_RECHARGE_MODEL_TAG",
						mobileRechargeModel);
				phoneRechargeFragment.setArguments(mobileRechargeBundle);
				baseFragmentActivity
						.addAnimFragmentToStack(phoneRechargeFragment);
			} else {
				AlertTools.showErrorMsg(baseFragmentActivity, resultBundle);
			}
			break;
		case LOAD_CODE_UPDATE_PAYMENT_ITEM_RECORDS:// 修改缴费记录的描述，主要是备注
			if (!handleRequestErro(resultBundle, null, TipType.DIALOG)) {
				final CebDialog successDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_success, null, "添加备注成功");
				successDialog.addPurpleButton("好的", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						successDialog.cancel();						
					}
				});
				successDialog.show();
				// tryToModifiedPosition was set by reqUpdateRemark just before the request. The
				// same index updates the model and the row map, so the next adapter refresh shows
				// the new remark without reloading.
				UserPaymentItemRecordsModel targetModel = userPaymentItemRecordsPagingModel
						.getUserPaymentItemRecordsModelList().get(
								tryToModifiedPosition);
				targetModel.setDescription(tryToModifiedCommentTo);// 把需要加入的备注写入到Model
				commonUsePaymentsData.get(tryToModifiedPosition).put("description", tryToModifiedCommentTo);
				commonUsePaymentsAdapter.notifyDataSetChanged();
			} else {
				commonHandleRespMsgNon1000Erro(null, resultBundle);
			}
			break;
		case LOAD_CODE_DELETE_PAYMENT_ITEM_RECORDS:// 删除缴费记录
			if (!handleRequestErro(resultBundle, null, TipType.DIALOG)) {
				// The same index is removed from the model list and the row list so they stay
				// aligned. For example, with three records, deleting position 1 leaves two in each
				// and the section stays visible, while deleting the only record hides
				// commonPayment.
				List<UserPaymentItemRecordsModel> tempList = userPaymentItemRecordsPagingModel.getUserPaymentItemRecordsModelList();
				tempList.remove(tryToDeletePosition);
				commonUsePaymentsData.remove(tryToDeletePosition);
				commonPayment.setVisibility(tempList.size() > 0 ? View.VISIBLE : View.GONE);
										
				commonUsePaymentsAdapter.notifyDataSetChanged();
			} else {
				commonHandleRespMsgNon1000Erro("删除失败", resultBundle);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cup_btn_append_payment:
			// This checks the shared category from PaymentIndexFragment rather than the
			// categoryType argument. Category 4 (mobile recharge) opens phone-number entry, and
			// every other category opens AppendPaymentFragment tagged with this class's name.
			if (PaymentIndexFragment.globleCurrCategoryType == 4) {
				Fragment inputPhoneNumFragment = new InputPhoneNumFragment();
				baseFragmentActivity.addAnimFragmentToStack(inputPhoneNumFragment);
				
			} else {
				Fragment appendPaymentFragment = new AppendPaymentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("FROM_CLASS_NAME_TAG",
						CommonUsePaymentFragment.class.getSimpleName());
				appendPaymentFragment.setArguments(bundle);
				baseFragmentActivity.addAnimFragmentToStack(appendPaymentFragment);
			}
			break;
		// Back button in the title bar, wired to this fragment in initTitleBar.
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		default:
			break;
		}

	}

	/**
	 * 适配器初始化,创建数据填充
	 */
	@SuppressWarnings("unchecked")
	private void initAdapter() {
		// The arguments must hold the paging model under
		// USER_PAYMENT_ITEM_RECORDS_PAGING_MODEL_TAG, because its list is read right away.
		Bundle bundle = getArguments();

		userPaymentItemRecordsPagingModel = (UserPaymentItemRecordsPagingModel) bundle
				.getSerializable(USER_PAYMENT_ITEM_RECORDS_PAGING_MODEL_TAG);
		List<HashMap<String, Object>> tempList = PellevelTools
				.beanListToListmap((userPaymentItemRecordsPagingModel
						.getUserPaymentItemRecordsModelList()));
		// The rows are cleared before refilling, so calling this again replaces the rows instead
		// of adding copies.
		commonUsePaymentsData.clear();
		commonUsePaymentsData.addAll(tempList);
		commonPayment.setVisibility(commonUsePaymentsData.size() > 0?View.VISIBLE : View.GONE);
		//如果是手机充值选项则通过运营商id获取到对应的数据
		if(PaymentIndexFragment.globleCurrCategoryType == 4){
			// For mobile recharge, the displayed item name is replaced with the operator name
			// looked up from the row's "operator" value, which is cast to Integer.
			for(HashMap<String, Object> tempMap:commonUsePaymentsData){
				if(tempMap.containsKey("paymentItemName")){
					tempMap.put("paymentItemName", 
							CebTools.getOperatorNameByOperatorId((Integer)tempMap.get("operator")));
				}
			}
		}
		
		// The from keys and the widget ids pair up by position: item name, bill key, remark.
		String[] from = new String[] { "paymentItemName", "billKey",
				"description" };// 对应map的Key
		int widgetReference[] = new int[] { R.id.tv_payment_item_name,
				R.id.tv_bill_key, R.id.tv_desc };// 对应Details的id

		// 创建一个adapter的对象
		commonUsePaymentsAdapter = new PellevelAdapter(getActivity(),
				commonUsePaymentsData, R.layout.common_use_payment_item, from,
				widgetReference);
		// Registers this fragment for the remark view of each row, which is how handlePeculiarView
		// gets to wire up inline editing.
		commonUsePaymentsAdapter.setPeculiarListener(this, R.id.tv_desc);
		// 向ListView中添加适配器，用它来控制添加
		commonUsePaymentListView.setAdapter(commonUsePaymentsAdapter);

		commonUsePaymentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						//手机充值类别：查询该号码的充值项目
						if(categoryType == 4){
							String[] paramNameDatas = new String[] {
									"sessionId",
									"mobile" };
							String sessionId = UserHelper.getSessionId(sp);
							String mobile = commonUsePaymentsData.get(position).get("billKey").toString();//手机号码
							String[] paramValueDatas = new String[] {
									sessionId,
									mobile};
							String targetApiUrl = CebTools
									.addGetParam(
											"http://lifepay.example/LifePayment/recharge/queryMobileRechargePaymentItems.json",
											paramNameDatas, paramValueDatas);
							// 随机显示一条生活提示
							if (PaymentIndexFragment.pushModelList.size() > 0) {
								int pushNo = new Random()
										.nextInt(PaymentIndexFragment.pushModelList
												.size());
								pellevelLoad.showDialogLifeTip(true,
										PaymentIndexFragment.pushModelList
												.get(pushNo).getContent());
							}
							Bundle bundle = getBundle(targetApiUrl,
									LOAD_CODE_QUERY_PAYMENT_ITEMS);
							pellevelLoad.load(baseFragmentActivity, bundle);	
						}else{
							
						//首先分析手机用户是否点击了一条完整的信息，就是所有信息已经被添加完毕
						userPaymentItemRecordsModel = userPaymentItemRecordsPagingModel
								.getUserPaymentItemRecordsModelList().get(
										position);
								// A complete record queries its bills right away. An incomplete
								// one opens AppendPaymentFragment with the record so the user can
								// fill in the rest.
								if (ModelHelper
										.isUserPaymentItemRecordsModelComplete(userPaymentItemRecordsModel)) {
									String[] paramNameDatas = new String[] {
											"sessionId",
											"paymentItemId",
											"cityCode" };
									
									String sessionId = UserHelper.getSessionId(sp);
									// Appending to a StringBuilder turns the id into text whatever
									// its type, including the text "null" for a null object.
									String paymentItemId = new StringBuilder().append(userPaymentItemRecordsModel.getPaymentItemId()).toString();
									String cityCode = new StringBuilder().append(userPaymentItemRecordsModel
											.getCityCode()).toString();
									String[] paramValueDatas = new String[] {
											sessionId,
											paymentItemId,
											cityCode};
				
									//普通缴费加载参数
									//判断是否为智能电表，并做出不同声明
									if (userPaymentItemRecordsModel.getPaymentItemName().equals("北京智能电表")||userPaymentItemRecordsModel.getPaymentItemName().equals("北京市智能电表")) {
										// Smart-meter records send the same values in a different
										// order plus flag=1.
										paramNameDatas = new String[] {
												"sessionId",
												"cityCode",
												"paymentItemId",
												"flag"
												 };
										
										 paramValueDatas = new String[] {
												sessionId,
												cityCode,
												paymentItemId,
												"1"};
									}
									String targetApiUrl = CebTools
											.addGetParam(
													"http://lifepay.example/LifePayment/bill/queryPaymentBills.json",
													paramNameDatas, paramValueDatas);
									// The record's own URL parameters are added after the standard
									// ones with a "&".
									targetApiUrl += "&"
											+ userPaymentItemRecordsModel.getUrlParams();
									if (PaymentIndexFragment.pushModelList.size() > 0) {
										int pushNo = new Random()
												.nextInt(PaymentIndexFragment.pushModelList
														.size());
										pellevelLoad.showDialogLifeTip(true,
												PaymentIndexFragment.pushModelList
														.get(pushNo).getContent());
									}
									Bundle bundle = getBundle(targetApiUrl,
											LOAD_CODE_QUERY_PAYMENT_BILLS);
									pellevelLoad.load(baseFragmentActivity, bundle);
								} else {
									Fragment appendPaymentFragment = new AppendPaymentFragment();
									Bundle bundle = new Bundle();
									bundle.putString(
											"FROM_CLASS_NAME_TAG",
											CommonUsePaymentFragment.class
													.getSimpleName());
									bundle.putSerializable(
											"USER_PAYMENT_ITEM_RECORDS_MODEL_TAG",
											userPaymentItemRecordsModel);
									appendPaymentFragment.setArguments(bundle);
									baseFragmentActivity
											.addFragmentToStack(appendPaymentFragment);
								}
							}	

					}
				});
		//长按点击，触发删除
		commonUsePaymentListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The list position comes from the context-menu info and is captured as final for
				// the confirm button's callback.
				final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				final int position = adapterContextMenuInfo.position;
				final CebDialog delDialog = new CebDialog(baseFragmentActivity,R.drawable.dialog_view_icon_del, null,"确定删除该缴费记录吗？");
				delDialog.addWhiteButton("取消", delDialog.getJustCancelDialogClickListener());
				delDialog.addPurpleButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						final UserPaymentItemRecordsModel userPaymentItemRecordsModel = userPaymentItemRecordsPagingModel
								.getUserPaymentItemRecordsModelList().get(
										position);
						String[] paramNameDatas = new String[] {
						"sessionId",
						"recordsId" };
						String sessionId = UserHelper.getSessionId(sp);
						String recordsId = String.valueOf(userPaymentItemRecordsModel.getRecordsId());
						
						String[] paramValueDatas = new String[] { sessionId,
						recordsId };
						String targetApiUrl = CebTools
						.addGetParam(
								"http://lifepay.example/LifePayment/user/deletePaymentItemRecords.json",
								paramNameDatas, paramValueDatas);
						Bundle bundle = getBundle(targetApiUrl,
						LOAD_CODE_DELETE_PAYMENT_ITEM_RECORDS);
						// The position is saved before loading so that doInUI removes the matching
						// row once the delete succeeds.
						tryToDeletePosition = position;
						pellevelLoad.load(getActivity(), bundle);
						delDialog.dismiss();
						
					}
				});
				delDialog.show();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		// The title comes from the category name kept in PaymentIndexFragment, not from this
		// fragment's arguments.
		getTitleBar().setTitle(PaymentIndexFragment.globleCategoryName);
		getTitleBar().setLeftButtonBackLooks(this);
	}

	/**
	 * 设置onModifyDescriptionViewClickListener以应对备注编辑事件
	 */
	@Override
	public boolean handlePeculiarView(View target, Object data, View parent,
			Map<String, ?> dataSet, int position) {
		// For each bound row, the shared listener goes on both the remark EditText and its parent
		// layout. The row position is stored as a tag under a string resource id so
		// reqUpdateRemark can find the matching record later.
		if (target.getId() == R.id.tv_desc) {
			LinearLayout desParentLayout = (LinearLayout) parent.findViewById(R.id.desc_parent_layout);
			desParentLayout.setOnClickListener(onModifyDescriptionViewClickListener);
			EditText tvDescriptionText = (EditText) target;
			tvDescriptionText.setOnClickListener(onModifyDescriptionViewClickListener);
			tvDescriptionText.setTag(R.string.common_use_payment_item_position_tag,position);
		}
		return false;
	}

	/**
	 * 根据已经获取到的具体的文本编辑框发起对备注的修改
	 */
	private void reqUpdateRemark(final EditText etDesc) {
		// Taking focus away first turns the field back into read-only display until the next tap
		// on it. The keyboard is hidden as well.
		etDesc.setFocusable(false);
		etDesc.clearFocus();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);
		// The tag set in handlePeculiarView maps this EditText back to its record index.
		int postion = (Integer) etDesc
				.getTag(R.string.common_use_payment_item_position_tag);
		final UserPaymentItemRecordsModel userPaymentItemRecordsModel = userPaymentItemRecordsPagingModel
				.getUserPaymentItemRecordsModelList().get(
						postion);
		String newDesc = CebTools.getStringFromText(etDesc);
		String oldDesc = userPaymentItemRecordsModel.getDescription();
		// Remarks longer than 7 characters are rejected and the old text is put back. For example,
		// 8 characters shows the dialog and sends no request.
		if (newDesc.length() > 7) {
			final CebDialog tipDialog = new CebDialog(baseFragmentActivity, R.drawable.dialog_view_icon_cry, null, "备注内容不能大于7个字！");
			tipDialog.addPurpleButton("好的", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.cancel();						
				}
			});
			tipDialog.show();
			etDesc.setText(oldDesc);
		} else if (!newDesc.equals(oldDesc)) {// 可以进入数据请求阶段了
			tryToModifiedCommentTo = newDesc;
			tryToModifiedPosition = postion;
			String sessionId = UserHelper.getSessionId(sp);
			String recordsId = new StringBuilder().append(
					userPaymentItemRecordsModel.getRecordsId()).toString();
			String description = newDesc;
			String[] paramNameDatas = new String[] {
					"sessionId",
					"recordsId",
					"description" };
			String[] paramValueDatas = new String[] { sessionId, recordsId,
					description };
			String targetApiUrl = CebTools
					.addGetParam(
							"http://lifepay.example/LifePayment/user/updatePaymentItemRecords.json",
							paramNameDatas, paramValueDatas);
			Bundle bundle = getBundle(targetApiUrl,
					LOAD_CODE_UPDATE_PAYMENT_ITEM_RECORDS);
			pellevelLoad.load(baseFragmentActivity, bundle);
		}
	}

	/**
	 * 监听常用缴费条目的备注编辑
	 */
	private class OnModifyDescriptionViewClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Handles two kinds of tap: on the remark field itself, and on its surrounding layout.
			int id = view.getId();
			if (id == R.id.tv_desc) {// 点击到的是EditText编辑框
				View tvDescriptionText = view;
				// Only a non-focusable field is made editable, so extra taps while editing do
				// nothing until reqUpdateRemark turns focusable off again.
				if (!tvDescriptionText.isFocusable()) {
					tvDescriptionText.setFocusable(true);
					tvDescriptionText.setFocusableInTouchMode(true);
					tvDescriptionText.requestFocus();
					// 打开软键盘
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(tvDescriptionText, InputMethodManager.SHOW_FORCED);
					// Pressing Enter while editing submits the remark. Other keys are passed on as
					// normal.
					tvDescriptionText.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View tv, int keyCode,
										KeyEvent event) {
									if (KeyEvent.KEYCODE_ENTER == keyCode) {
										reqUpdateRemark((EditText) tv);
										return true;
									} else {
										return false;
									}
								}
							});
				}
			} else if (id == R.id.desc_parent_layout) {
				// A tap on the layout around the field finds the sibling EditText through the
				// shared parent and submits whatever it currently holds.
				View parent = (View) view.getParent();
				EditText etDesc = (EditText)parent.findViewById(R.id.tv_desc);
				reqUpdateRemark(etDesc);
			}			
		}
	}
}
