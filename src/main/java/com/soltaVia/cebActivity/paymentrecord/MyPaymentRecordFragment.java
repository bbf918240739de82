/*
 * Shows a paged list of the user's payment orders with a slide-down filter drawer for start date,
 * end date, category and status. Taps on the filter fields open picker dialogs that store the
 * choice in both the text view and the m* fields. Submit checks the date range, clears the
 * accumulated results and requests page 1. Each request is built in loadPaymentRecordPageData and
 * answered in doInUI, which appends the page to orderModels and rebuilds the list rows.
 * handlePeculiarView then formats the icon, amount, time and status cells of each row.
 */
package com.soltaVia.cebActivity.paymentrecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.evdetec.lifepayment.client.jsonmodels.OrderPagingModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebDialog.CebDatePickDialog;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.WheelCebDialog;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.ModelHelper;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebView.MultiDirectionSlidingDrawer;
import com.pellevel.PellevelAdapter;
import com.pellevel.PellevelTools;
import com.pellevel.adapters.ArrayWheelAdapter;
import com.pellevel.listener.AdapterPeculiarListener;
import com.pellevel.view.PellevelListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询交易记录主界面
 */
public class MyPaymentRecordFragment extends CebBaseFragment implements AdapterPeculiarListener {

	/** 异步操作:查询交易记录 */
	private static final int LOAD_CODE_QUERY_ORDER_RECORDS = 0x01;

	/** 交易记录详情列表 */
	private ArrayList<OrderModel> orderModels = new ArrayList<OrderModel>();
	/**
	 * Row maps handed to the adapter; rebuilt from orderModels after every response, so row
	 * position N is always orderModels element N, which the item click relies on.
	 */
	private ArrayList<HashMap<String, Object>> orderRecordsData = new ArrayList<HashMap<String, Object>>();

	private PellevelListView orderRecordsListView;
	private PellevelAdapter orderRecordsAdapter;
	/**
	 * Last successful page response; stays null until the first one arrives, and canLoadData
	 * refuses to page while it is null.
	 */
	private OrderPagingModel orderPagingModel;

	private ImageButton toggleDown;
	private ImageButton toggleUp;
	public MultiDirectionSlidingDrawer timePickDrawer;
	private LinearLayout llDrawerMasking;

	private TextView startDate;
	private TextView endDate;
	private TextView category;
	private TextView status;

	private TextView selectCount;
	private TextView noResult;

	private Button btnSubmit;

	/**
	 * Query filters sent with every page request; the dates start empty, and index 0 of category
	 * or status means no category filter or status code -1.
	 */
	private String mStartDate = "";
	private String mEndDate = "";
	private int mCategoryType = 0;
	private int mStatus = 0;

	/** 分页大小 : 每页显示10数据 */
	public static final int PAGE_SIZE = 10;

	@Override
	protected void initWidgetReference(View view) {

		orderRecordsListView = (PellevelListView) view.findViewById(R.id.lv_order_records);
		llDrawerMasking = (LinearLayout) view.findViewById(R.id.ll_drawer_masking);
		timePickDrawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.time_pick_drawer);
		startDate = (TextView) view.findViewById(R.id.tv_start_date);
		startDate.setOnClickListener(this);
		endDate = (TextView) view.findViewById(R.id.tv_end_date);
		// The end date defaults to today in the same string form that submit later parses with
		// java.sql.Date.valueOf.
		endDate.setText(CebTools.parseDate2DateString(new Date()));
		endDate.setOnClickListener(this);
		category = (TextView) view.findViewById(R.id.tv_category);
		category.setOnClickListener(this);
		status = (TextView) view.findViewById(R.id.tv_status);
		status.setOnClickListener(this);
		noResult = (TextView) view.findViewById(R.id.no_result);
		btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		toggleDown = (ImageButton) view.findViewById(R.id.ib_drawer_toggle);
		toggleDown.setOnClickListener(this);
		toggleUp = (ImageButton) view.findViewById(R.id.ib_drawer_toggle_up);
		toggleUp.setOnClickListener(this);
		selectCount = (TextView) view.findViewById(R.id.tv_division_label);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The two init methods below dereference fields assigned in initWidgetReference, so those
		// views must already be bound when they run.
		View view = super.onCreateView(inflater,container,savedInstanceState);
		initTimePickDrawer();
		initPaymentRecordListView();

		// First page is requested immediately with the loading indicator, using the empty default
		// dates and index 0 filters.
		loadPaymentRecordPageData(1, true);
		return view;
	}

	private void initTimePickDrawer() {
		timePickDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			@Override public void onDrawerOpened() {
				// The masking layer is shown only while the drawer is open, and the two toggle
				// buttons swap so exactly one is visible.
				llDrawerMasking.setVisibility(View.VISIBLE);
				toggleDown.setVisibility(View.GONE);
				toggleUp.setVisibility(View.VISIBLE);
			}
		});

		timePickDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			@Override public void onDrawerClosed() {
				toggleDown.setVisibility(View.VISIBLE);
				toggleUp.setVisibility(View.GONE);
				llDrawerMasking.setVisibility(View.GONE);
			}
		});
	}

	private void initPaymentRecordListView() {
		orderRecordsListView.setOnPageLoadListener(new PellevelListView.OnPageLoadListener() {
			// The list calls this when the user scrolls past the loaded rows; later pages load
			// without the blocking indicator.
			@Override public void onPageChanging(int pageSize, int pageIndex) {
				loadPaymentRecordPageData(pageIndex, false);
			}

			@Override public boolean canLoadData() {
				boolean canLoad = false;
				if (orderPagingModel != null) {
					int currentPageIndex = orderRecordsListView.getCurrentPageIndex();
					// More pages load only while the current index is below totalPage; for
					// example, 25 records give 3 pages, so loading stops once index 3 is reached
					// and the footer progress bar is hidden.
					if (currentPageIndex < orderPagingModel.getPageInfo().getTotalPage()) {
						canLoad = true;
					} else {
						orderRecordsListView.setProggressBarVisible(false);
					}
				}
				return canLoad;
			}
		});

		orderRecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment mPaymentRecordDetailsFragment = new PaymentRecordDetailsFragment();
				Bundle myBundle = new Bundle();
				// The whole accumulated list is passed with the tapped position so the details
				// screen can index into it.
				myBundle.putSerializable("ORDER_MODEL_LIST_TAG", orderModels);
				myBundle.putInt("ORDER_INDEX_FROM_PREV_TAG", position);
				mPaymentRecordDetailsFragment.setArguments(myBundle);
				baseFragmentActivity.addAnimFragmentToStack(mPaymentRecordDetailsFragment);
			}
		});

		orderRecordsListView.setPageSize(PAGE_SIZE);
		String[] from = { "categoryType", "billAmount", "paymentItemName", "billKey", "updatedAt", "status" };
		int[] to = { R.id.iv_payment_type_icon, R.id.tv_bill_amount, R.id.tv_payment_item_name,
				R.id.tv_bill_key, R.id.tv_pay_time, R.id.tv_status };
		int layout = R.layout.payment_record_item;
		orderRecordsAdapter = new PellevelAdapter(getActivity(), orderRecordsData, layout, from, to);
		// Only these four cell ids are routed to handlePeculiarView; the payment item name and
		// bill key are bound from their map values directly.
		orderRecordsAdapter.setPeculiarListener(this,R.id.iv_payment_type_icon,R.id.tv_bill_amount,
												R.id.tv_pay_time,R.id.tv_status);
		orderRecordsListView.setLoadMessage(PAGE_SIZE + "条数据加载中...");
		orderRecordsListView.setAdapter(orderRecordsAdapter);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_drawer_toggle:
				noResult.setVisibility(View.GONE);
				timePickDrawer.animateToggle();
				break;

			case R.id.ib_drawer_toggle_up:
				timePickDrawer.animateToggle();
				break;

			case R.id.btn_submit:
				// The drawer closes whether or not the range is accepted.
				timePickDrawer.animateClose();

				// Both date fields must hold yyyy-mm-dd text, the only form java.sql.Date.valueOf
				// accepts; otherwise it throws IllegalArgumentException.
				java.sql.Date startDateTime = java.sql.Date.valueOf(CebTools.getStringFromText(startDate));
				java.sql.Date endDateTime = java.sql.Date.valueOf(CebTools.getStringFromText(endDate));
				java.sql.Date currentDataTime = java.sql.Date.valueOf(CebTools
						.parseDate2DateString(new Date()));

				// A range passes if the start is on or before today and not after the end, for
				// example start equal to end equal to today. It also passes if both dates are
				// after today and the start is strictly earlier than the end. A start later than
				// the end is always rejected.
				if ((startDateTime.after(currentDataTime) && endDateTime.after(currentDataTime) && startDateTime
						.before(endDateTime)) || (!startDateTime.after(currentDataTime) && !startDateTime
						.after(endDateTime))) {
					// Old results are dropped before paging restarts at 1, because doInUI appends
					// each response to orderModels rather than replacing it.
					orderModels.clear();
					orderRecordsData.clear();
					orderRecordsListView.resetcCurrentPageIndex();

					mStartDate = CebTools.getStringFromText(startDate);
					mEndDate = CebTools.getStringFromText(endDate);

					loadPaymentRecordPageData(1, true);
				} else {
					new CebDialog(baseFragmentActivity, null, "查询时间范围不正确").show();
				}

				break;

			case R.id.tv_start_date:
				final CebDatePickDialog cebDatePickDialog = new CebDatePickDialog(baseFragmentActivity);
				// The picker always opens on today, not on the date currently shown in the field.
				cebDatePickDialog.setLastSelectDate(CebTools.parseDate2DateString(new Date()));
				cebDatePickDialog.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						String dateStr = cebDatePickDialog.getDateStr();
						mStartDate = dateStr;
						startDate.setText(dateStr);
						cebDatePickDialog.cancel();
					}
				});
				cebDatePickDialog.show();
				break;

			case R.id.tv_end_date:
				final CebDatePickDialog datePickDialog = new CebDatePickDialog(baseFragmentActivity);
				datePickDialog.setLastSelectDate(CebTools.parseDate2DateString(new Date()));
				datePickDialog.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						String dateStr = datePickDialog.getDateStr();
						mEndDate = dateStr;
						endDate.setText(dateStr);
						datePickDialog.cancel();
					}
				});
				datePickDialog.show();
				break;

			case R.id.tv_category:
				final WheelCebDialog wheelCebDialog = new WheelCebDialog(getActivity());
				final String[] itemArray = getResources().getStringArray(R.array.payment_types);
				// The wheel starts on the entry matching the current label; the chosen wheel index
				// itself becomes mCategoryType, so the order of payment_types defines the codes
				// sent.
				int index = wheelCebDialog.getSelectedIndex(CebTools.getStringFromText(category), itemArray);
				wheelCebDialog.setWheelAdapter(new ArrayWheelAdapter(getActivity(), itemArray, Gravity.LEFT, index));
				wheelCebDialog.setCurrentItem(index);
				wheelCebDialog.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						MyPaymentRecordFragment.this.mCategoryType = wheelCebDialog.getCurrentItem();
						String itemText = wheelCebDialog.getWheelView().getItemText();
						category.setText(itemText);
						wheelCebDialog.cancel();
					}
				});
				wheelCebDialog.show();
				break;

			case R.id.tv_status:
				final WheelCebDialog wheelSelectDialog = new WheelCebDialog(getActivity());
				final String[] items = getResources().getStringArray(R.array.order_status);
				int selectIndex = wheelSelectDialog.getSelectedIndex(CebTools.getStringFromText(status), items);
				wheelSelectDialog.setWheelAdapter(new ArrayWheelAdapter(getActivity(), items, Gravity.LEFT, selectIndex));
				wheelSelectDialog.setCurrentItem(selectIndex);
				wheelSelectDialog.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// The wheel index is stored raw here; loadPaymentRecordPageData translates
						// it into the server status code.
						MyPaymentRecordFragment.this.mStatus = wheelSelectDialog.getCurrentItem();
						String itemText = wheelSelectDialog.getWheelView().getItemText();
						status.setText(itemText);
						wheelSelectDialog.cancel();
					}
				});
				wheelSelectDialog.show();
				break;

			default:
				break;
		}
	}

	/** 查询我的交易记录:按页加载 */
	private void loadPaymentRecordPageData(int loadPageIndex, boolean isShowLoading) {
		// The footer progress bar is hidden while the request runs; doInUI shows it again only
		// when the result fills at least a page.
		orderRecordsListView.setProggressBarVisible(false);
		String sessionId = sp.getString("PREF_TAG_SESSION_ID", "");
		String startDate = mStartDate;
		String endDate = mEndDate;
		String status;
		// Wheel index to request value: 0 gives "-1", 3 gives "0", 4 gives "3", 5 gives "-2", and
		// any other index is sent as its own number, so 1 gives "1" and 2 gives "2".
		if (mStatus == 0) {
			status = "-1";
		} else if (mStatus == 3) {
			status = "0";
		} else if (mStatus == 4) {
			status = "3";
		} else if (mStatus == 5) {
			status = "-2";
		} else {
			status = String.valueOf(mStatus);
		}
		// Category index 0 sends an empty categoryType; any other index is sent as its decimal
		// string.
		String categoryType = (mCategoryType == 0) ? "" : String.valueOf(mCategoryType);
		String pageSize = String.valueOf(PAGE_SIZE);
		String curPage = String.valueOf(loadPageIndex);
		String sortType = "desc";
		String[] paramNames = { "sessionId", "startDate", "endDate", "categoryType", "status",
				"pageSize", "curPage", "sortType" };
		String[] paramValues = { sessionId, startDate, endDate, categoryType, status, pageSize,
				curPage, sortType };
		String path = CebTools.addGetParam("http://lifepayment.example/LifePayment/order/queryOrderRecords.json",
				paramNames, paramValues);

		// The load code passed here is the asyncTag value that doInUI switches on when the
		// response is delivered.
		Bundle bundle = getBundle(path, LOAD_CODE_QUERY_ORDER_RECORDS);
		pellevelLoad.load(baseFragmentActivity, isShowLoading, bundle);
	}

	@Override protected void initTitleBar() {
		hideTitlebar();
	}

	@Override public void doInUI(Bundle bundle) {
		int loadCode = bundle.getInt("asyncTag");
		switch (loadCode) {
			case LOAD_CODE_QUERY_ORDER_RECORDS:
				if (!handleRequestErro(bundle, "orderPagingModel", TipType.DIALOG)) {
					//加载成功
					orderPagingModel = getBeanData(bundle,OrderPagingModel.class);
					// Pages accumulate: page 2 is added after page 1's ten orders, and the whole
					// row list is then regenerated from the combined models.
					orderModels.addAll(orderPagingModel.getOrderModelList());
					orderRecordsData.clear();
					orderRecordsData.addAll(PellevelTools.beanListToListmap(orderModels));
					// The progress footer shows once at least PAGE_SIZE rows are loaded, so a
					// first page of 7 rows shows none, while 10 or more do; canLoadData still
					// decides whether another page is fetched.
					orderRecordsListView.setProggressBarVisible(orderRecordsData.size() >= PAGE_SIZE);
					int totalReco = orderPagingModel.getPageInfo().getTotalReco();
					selectCount.setText("共" + totalReco + "条记录");
					orderRecordsAdapter.notifyDataSetChanged();
				}else{
					//有错误 0条数据
					selectCount.setText("共0条记录");
					// On error only the displayed rows are cleared; orderModels keeps whatever was
					// accumulated before.
					orderRecordsData.clear();
					orderRecordsAdapter.notifyDataSetChanged();
					noResult.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
		}
	}

	@Override public boolean handlePeculiarView(View view, Object value, View parent,
			Map<String, ?> map, int position) {
		boolean handled = false;

		switch (view.getId()) {
			case R.id.iv_payment_type_icon:
				// The category value is unboxed as an Integer, so the row map must hold one for
				// this key.
				int categoryType = (Integer) value;
				int resId = ModelHelper.getCategoryTypeIconResIdByType(categoryType);
				ImageView iv = (ImageView) view;
				iv.setImageResource(resId);
				handled = true;
				break;
			case R.id.tv_bill_amount:
				TextView tvBillAmount = (TextView) view;
				int couponAmount = (Integer) map.get("couponAmount");
				int payAmount = (Integer) map.get("payAmount");
				// The shown amount is couponAmount plus payAmount before formatting, for example
				// 200 plus 1050 passes 1250 to centFormatToYuan.
				tvBillAmount.setText(CebTools.centFormatToYuan(couponAmount + payAmount));
				handled = true;
				break;
			case R.id.tv_pay_time:
				Date date = (Date) value;
				String timeStr = CebTools.parseDateToString(date);
				TextView tvPayTime = (TextView) view;
				tvPayTime.setText(timeStr);
				handled = true;
				break;
			case R.id.tv_status:
				Integer orderType = (Integer) map.get("orderType");
				int status = (Integer) value;
				// The status text depends on both the status code and the order's orderType from
				// the same row map.
				String statusStr = ModelHelper.getStatusStrByStatusCode(status,orderType);
				TextView tv = (TextView) view;
				tv.setText(statusStr);
				handled = true;
				break;
		}
		// False tells the adapter this view was not handled here.
		return handled;
	}
}
