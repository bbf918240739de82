/*
 * Shows the payment reminders held by the payment index fragment, with one list row per group of
 * tips, and lets the user delete a group or follow up on a tip. Row buttons send their clicks to
 * onClick. onClick sends GET requests through pellevelLoad, each tagged with one of the request
 * codes, and doInUI handles each reply according to its code. A delete reply removes the group
 * from the list shared with the index fragment and refreshes the count, the adapter and that
 * fragment's notice. A bill or order reply opens the bill info or record details screen.
 */
package com.soltaVia.cebActivity.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.BillQueryResultModel;
import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.evdetec.lifepayment.client.jsonmodels.OrderPagingModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentTipModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.paymentrecord.PaymentRecordDetailsFragment;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 缴费提醒--缴费提醒列表
 * 
 * 缴费提醒主界面
 *
 */
public class PaymentRemindFragment extends CebBaseFragment {

	//缴费提醒列表
	private ListView lvPaymentTips;
	//缴费提醒列表适配器
	private PaymentTipsAdapter paymentTipsAdapter;
	//缴费首页缴费提醒列表数据
	private List<List<PaymentTipModel>> paymentTipLists;
	//缴费首页，持有缴费提醒列表数据
	private PaymentIndexFragment paymentIndexFragment;
	//缴费提醒条数文本
	private TextView tvDivisionLable;
	
	/**
	 * Saved when a bill query is sent, so that the later reply in doInUI can be labelled with the
	 * tip's item name.
	 */
	private String paymentItemName;
	
	public static final String PAYMENT_TIP_MODEL_TAG = "payment_tip_model_tag";
	
	//请求标识值
	private static final int LOAD_CODE_UPDATE_PAYMENT_TIPS = 1;
	/**
	 * Each code goes into the request bundle through getBundle and comes back as "asyncTag" in
	 * doInUI, where it picks the handler.
	 */
	private static final int QUERY_ORDER_RECORDS = 2;
	private static final int QUERY_BILL_INFO = 3;
	
	/**
	 * Row index of the group last chosen for deletion, or -1 until a click sets it.
	 * deletePaymentTip reads it, so a click must set it before that call.
	 */
	private int tryToDeletePostion = -1;

	/**
	 * 初始化数据，创建用户界面，绑定所获得的数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, container, savedInstanceState);

		// Needs the host to be a PaymentActivity that already holds the index fragment under its
		// simple class name; otherwise the cast or the field read throws.
		paymentIndexFragment = (PaymentIndexFragment) ((PaymentActivity) getActivity()).
				getFragmentByTag(PaymentIndexFragment.class.getSimpleName());
		// This is the same list object, not a copy, so removals made here are also seen by the
		// index fragment.
		paymentTipLists = paymentIndexFragment.paymentTipLists;

		lvPaymentTips = (ListView) v.findViewById(R.id.lv_payment_tips);
		paymentTipsAdapter = new PaymentTipsAdapter();
		lvPaymentTips.setAdapter(paymentTipsAdapter);

		tvDivisionLable = (TextView) v.findViewById(R.id.tv_division_label);
		refreshTipCount();

		return v;
	}
	
	/**
	 * A null list is shown as zero reminders. The count is the number of groups, not the number of
	 * tips.
	 */
	private void refreshTipCount() {
		int tipCount = 0;
		if (paymentTipLists != null) {
			tipCount = paymentTipLists.size();
		}
		tvDivisionLable.setText("共为您查到" + tipCount + "条提醒信息");
	}
	
	/**
	 * 响应删除和缴费按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		//缴费按钮的事件响应
		case R.id.btn_go_to:

			// getView stores the row position under remind_delete_id and the tip model as the
			// plain tag, so both are available here.
			tryToDeletePostion = (Integer) v.getTag(R.id.remind_delete_id);
			
			PaymentTipModel model = (PaymentTipModel) v.getTag();
			
			// The tip is deleted before the follow-up query is sent, so both requests are in
			// flight at the same time.
			deletePaymentTip(model.getTipId());
			
			// Types -1 (low balance) and 0 (bill due) query the bill. All other types look up
			// order records by the tip's order number.
			if (model.getTipType() == -1 || model.getTipType() == 0) {
				paymentItemName = model.getPaymentItemName();
				reqBillInfo(model);
			} else {
				reqOrderRecords(model);
			}
			
			break;
			
		case R.id.iv_delete:
			
			// The delete icon's tag is the row position only. The first tip of that group supplies
			// the tipId sent to the server.
			int position = (Integer) v.getTag();
			tryToDeletePostion = position;
			
			PaymentTipModel firstTip = paymentTipLists.get(position).get(0);
			deletePaymentTip(firstTip.getTipId());
			
			break;
			
			//标题栏的事件响应
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends sessionId and tipId as GET parameters. tryToDeletePostion must already hold a valid
	 * row index, because it selects the group stored in the bundle.
	 */
	private void deletePaymentTip(int tipId) {
		String sessionId = UserHelper.getSessionId(sp);
		String[] paramNames = {"sessionId","tipId"};
		String[] paramValues = {sessionId, (tipId + "")};

		String path = CebTools.addGetParam("http://api.example/LifePayment/user/updatePaymentTips.json", paramNames, paramValues);
		Bundle data = getBundle(path, LOAD_CODE_UPDATE_PAYMENT_TIPS);
		// 应答回来时删除的是这一组，而不是那时最后一次点击的位置
		data.putSerializable("tipGroup", (Serializable) paymentTipLists.get(tryToDeletePostion));
		pellevelLoad.load(getActivity(), data);
	}
	
	/**
	 * Asks for the first page of up to 10 records, newest first, filtered only by the tip's order
	 * number. The status, category and date filters are sent empty.
	 */
	private void reqOrderRecords(PaymentTipModel model) {

		String sessionId = UserHelper.getSessionId(sp);

		String orderNo = model.getOrderNo();
		String status = "";
		String categoryType = "";
		
		// 查询开始时间
		String startDate = "";
		// 查询结束时间
		String endDate = "";
		String pageSize = "10";
		String curPage = "1";
		String sortType = "desc";

		String[] paramNames = {"sessionId", "orderNo", "status", "categoryType","startDate","endDate",
				"pageSize", "curPage", "sortType"};
		String[] paramValues = {sessionId,orderNo, status, categoryType, startDate, endDate,
				pageSize, curPage, sortType};
		String path = CebTools.addGetParam("http://api.example/LifePayment/order/queryOrderRecords.json", paramNames, paramValues);
		Bundle data = getBundle(path, QUERY_ORDER_RECORDS);
		pellevelLoad.load(getActivity(), data);
	}
	
	private void reqBillInfo(PaymentTipModel model) {
		String sessionId = UserHelper.getSessionId(this.sp);
		String paymentItemId = model.getPaymentItemId();
		String cityCode = model.getCityCode();
		String development = "test";

		String urlParams = model.getUrlParams();
		if (urlParams != null && urlParams.length() > 0) {
			CebTools.parseUrlParams2Map(urlParams);
		}

		String[] paramNames = { "sessionId", "paymentItemId", "cityCode", "development" };
		String[] paramValues = { sessionId, paymentItemId, cityCode, development };

		String path = CebTools.addGetParam("http://api.example/LifePayment/bill/queryPaymentBills.json",
				paramNames, paramValues);
		// Any extra parameters stored on the tip are appended raw after the standard ones; for
		// example, "a=1" makes the path end with "&a=1".
		if (urlParams != null && urlParams.length() > 0) {
			path += "&" + urlParams;
		}

		Bundle data = getBundle(path, QUERY_BILL_INFO);
		// Uses baseFragmentActivity as the context, where the other two requests use
		// getActivity().
		pellevelLoad.load(this.baseFragmentActivity, data);
	}

	/**
	 * 处理服务器返回的结果
	 * Handle the result of server request 
	 */
	@Override
	public void doInUI(Bundle data) {
		int loadCode = data.getInt("asyncTag");
		switch (loadCode) {
		case LOAD_CODE_UPDATE_PAYMENT_TIPS:
			// The reply is handled only when handleRequestErro reports no error; it shows errors
			// itself as a dialog.
			if (!handleRequestErro(data, null, TipType.DIALOG)) {
				
				// List.remove(Object) drops the first group that equals the one sent with the
				// request. The label, the list and the index fragment's notice are then updated to
				// match.
				paymentTipLists.remove(data.getSerializable("tipGroup"));

				refreshTipCount();
				paymentTipsAdapter.notifyDataSetChanged();
				paymentIndexFragment.fillNoticeInfo();
			}
			break;
		case QUERY_ORDER_RECORDS:
			if (!handleRequestErro(data, "orderPagingModel", TipType.DIALOG)) {
				OrderPagingModel orderPagingModel = getBeanData(data, OrderPagingModel.class);
				
				List<OrderModel> orderModelList = orderPagingModel.getOrderModelList();
				
				PaymentRecordDetailsFragment fragment = new PaymentRecordDetailsFragment();
				Bundle args = new Bundle();
				// Index 0 is the newest record, because the query sorts in descending order.
				args.putSerializable("ORDER_MODEL_LIST_TAG", (Serializable) orderModelList);
				args.putInt("ORDER_INDEX_FROM_PREV_TAG", 0);
				fragment.setArguments(args);
				baseFragmentActivity.addAnimFragmentToStack(fragment);
			}
			break;
		case QUERY_BILL_INFO:
			if (!handleRequestErro(data, "billQueryResultModel", TipType.DIALOG)) {
				BillQueryResultModel billQueryResultModel = getBeanData(data, BillQueryResultModel.class);
				// Restores the item name that reqBillInfo's caller saved.
				billQueryResultModel.setPaymentItemName(paymentItemName);

				Fragment fragment = new PaymentBillInfoFragment();
				Bundle args = new Bundle();
				args.putInt("pay_type", 1);
				args.putSerializable("BILL_QUERY_RESULT_MODEL_TAG", billQueryResultModel);
				fragment.setArguments(args);
				baseFragmentActivity.addFragmentToStack(fragment);
			} else {
				// Only this case adds AlertTools.showErrorMsg on top of the dialog from
				// handleRequestErro.
				AlertTools.showErrorMsg(baseFragmentActivity, data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绘制标题栏
	 */
	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle("缴费提醒");
		getTitleBar().setLeftButtonBackLooks(this);
	}

	/**
	 * Only type -1 adds the category name to its title. Types other than -1 to 2 produce an empty
	 * string.
	 */
	private String getTitleByTipType(int tipType, Integer categoryType) {
		String title = "";
		switch (tipType) {
		case -1:
			title = "您的" + CebTools.getCategoryNameByCategoryType(categoryType)+ "余额快用完了，快去充值吧!";
			break;
		case 0:
			title = "您有一张需要缴费的账单哦!";
			break;
		case 1:
			title = "您预约的缴费已经成功完成!";
			break;
		case 2:
			title = "您预约的缴费处理失败了!";
			break;
		}
		return title;
	}

	private class PaymentTipsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are groups, so the count and the positions refer to paymentTipLists, not to
			// single tips.
			return paymentTipLists.size();
		}
		
		@Override
		public Object getItem(int position) {
			return paymentTipLists.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Rows are recycled, so everything below must be reset for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.payment_tip_item, parent, false);
			}

			ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			ivDelete.setOnClickListener(PaymentRemindFragment.this);
			// The delete icon's click comes back to onClick, with the row position as its tag.
			ivDelete.setTag(position);
			
			LinearLayout llPaymentTipContentContainer = (LinearLayout) convertView.findViewById(R.id.ll_payment_tip_content_container);

			TextView tipItemTitle = (TextView) convertView.findViewById(R.id.tip_item_title);

			// Removes the tip views left over from the row's previous position before adding the
			// new ones.
			llPaymentTipContentContainer.removeAllViews();
			List<PaymentTipModel> models = paymentTipLists.get(position);
			for (PaymentTipModel model : models) {
				// This is set once per tip, so the row title ends up as the title of the last tip
				// in the group.
				tipItemTitle.setText(getTitleByTipType(model.getTipType(), model.getCategoryType()));

				LinearLayout llPaymentTipContent = (LinearLayout) inflater.inflate(R.layout.payment_tip_content, llPaymentTipContentContainer,false);
				
				TextView tvPayAmount = (TextView) llPaymentTipContent.findViewById(R.id.tv_pay_amount);
				tvPayAmount.setText(CebTools.centFormatToYuan(model.getPayAmount().intValue()) + " 元");
				
				TextView tvPaymentItemName = (TextView) llPaymentTipContent.findViewById(R.id.tv_payment_item_name);
				// Appending "" turns the value into text, so a null value shows as the word
				// "null".
				tvPaymentItemName.setText(model.getPaymentItemName() + "");
				
				TextView tvCustomerName = (TextView) llPaymentTipContent.findViewById(R.id.tv_customer_name);
				tvCustomerName.setText(model.getCustomerName() + "");
				
				TextView tvBillDate = (TextView) llPaymentTipContent.findViewById(R.id.tv_bill_date);
				tvBillDate.setText(model.getBillDate() + "");
				
				LinearLayout tipAlreadyPayment = (LinearLayout) llPaymentTipContent.findViewById(R.id.tip_already_payment);
				// The paid hint appears only for types -1 and 0, the same types that onClick sends
				// to the bill query.
				tipAlreadyPayment.setVisibility((model.getTipType() == -1 || model.getTipType() == 0) ? View.VISIBLE : View.GONE);
				
				Button btnGoTo = (Button) llPaymentTipContent.findViewById(R.id.btn_go_to);
				// Only type 0 gets the "pay now" text; type -1 also shows "去看看".
				btnGoTo.setText((model.getTipType() == 0) ? "去缴费" : "去看看");
				btnGoTo.setOnClickListener(PaymentRemindFragment.this);
				btnGoTo.setTag(model);
				// The row position goes under a separate key because the plain tag already holds
				// the model.
				btnGoTo.setTag(R.id.remind_delete_id, position);
				
				llPaymentTipContentContainer.addView(llPaymentTipContent);
			}
			
			return convertView;
		}

	}
}
