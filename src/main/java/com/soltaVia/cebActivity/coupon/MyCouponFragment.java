/*
 * Shows two paged record lists for the signed-in user, obtained records and consumed records, with
 * a radio group switching between them. Setup binds each list view to an adapter over its own map
 * list, and each page request is built as a GET URL and handed to the async loader with a load
 * code. doInUI routes each response by that code, appends the page's rows and sets the loading
 * indicator, while each list's canLoadData checks the last paging model before more pages are
 * asked for. setMyCard and setShowRechargeButton should be called before the view is created,
 * since both flags are read during setup and the first loads.
 */
package com.soltaVia.cebActivity.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.CouponPagingModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.pellevel.PellevelAdapter;
import com.pellevel.PellevelTools;
import com.pellevel.listener.AdapterPeculiarListener;
import com.pellevel.view.PellevelListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponFragment extends CebBaseFragment implements AdapterPeculiarListener,RadioGroup.OnCheckedChangeListener{

	private PellevelListView obtainCouponRecordsListView;	
	/**
	 * Rows for obtained records; the adapter reads this list itself, so doInUI appends to it and
	 * only reloadObtainCouponRecords clears it.
	 */
	private List<HashMap<String,Object>> obtainRecordsData=new ArrayList<HashMap<String,Object>>();	
	private PellevelAdapter obtainRecordsAdapter;
	/**
	 * Latest obtained-records response; null until the first successful load, and canLoadData
	 * refuses more pages while it is null.
	 */
	private CouponPagingModel obtainRecordsPagingModel;
	/**
	 * Sent as pageSize in every request; a response holding fewer records than this is treated as
	 * the last page.
	 */
	public final static int PAGE_SIZE = 10;
	
	private PellevelListView consumeCouponRecordsListView;
	private PellevelAdapter consumeRecordsAdapter;
	private List<HashMap<String,Object>> consumeRecordsData=new ArrayList<HashMap<String,Object>>();
	private CouponPagingModel consumeRecordsPagingModel;
	
	private RadioGroup rbTab;
	private LinearLayout lltNotesGet;
	private LinearLayout lltNotesUser;
	/**
	 * Set by setShowTipOnFinish and reset to false after each consume-records response.
	 */
	private boolean isShowTipOnFinish;
	//异步加载的标志
	private static final int LOAD_CODE_QUERY_OBTAIN_COUPON_RECORDS=1;

	/**
	 * Both load codes travel with the request bundle and are read back from asyncTag in doInUI to
	 * tell which list a response belongs to.
	 */
	private static final int LOAD_CODE_QUERY_CONSUME_COUPON_RECORDS = 2;
	
	private Button gotoRecharge;
	/**
	 * When true, requests go to the cards endpoints instead of the coupon ones and the recharge
	 * button is shown in onResume.
	 */
	private boolean isShowRechargeButton;
	/**
	 * When false, the recharge-number title gets its alternate text in initWidgetReference.
	 */
	private boolean isMyCard;
	private TextView noResultTips;
	private TextView noResultTips1;
	//初始化

	@Override
	protected void initWidgetReference(View v) {		
		lltNotesUser = (LinearLayout)v.findViewById(R.id.ll_coupon_use);
		lltNotesGet = (LinearLayout)v.findViewById(R.id.ll_coupon_obtain);
		obtainCouponRecordsListView=(PellevelListView)v.findViewById(R.id.lv_obtain_coupon_records);
		consumeCouponRecordsListView=(PellevelListView)v.findViewById(R.id.lv_consume_coupon_records);
		TextView rechargeNumberDesc=(TextView)v.findViewById(R.id.title_recharge_number);
		gotoRecharge =(Button) v.findViewById(R.id.go_to_recharge);
		rbTab = (RadioGroup) v.findViewById(R.id.rg_tabs);
		rbTab.setOnCheckedChangeListener(this);
		noResultTips = (TextView)v.findViewById(R.id.record_no_result);
		noResultTips1 = (TextView)v.findViewById(R.id.record_no_result1);
		// isMyCard is read here, so setMyCard has to be called before this runs.
		if(!isMyCard){
			rechargeNumberDesc.setText("充值号码");
		}
	}	
		

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initTabHost();
		initConsumeCouponRecordListView();
		initObtainCouponRecordListView();
		// The adapters are created before the reloads because doInUI appends each response through
		// them.
		reloadObtainCouponRecords();
		reloadConsumeCouponRecords();
		
		return v;
	}

	@Override
	public void onResume() {
		// Runs on every resume so the button reflects the stored total whenever the fragment
		// returns.
		handleButton();
		super.onResume();
	}
	
	public void handleButton() {
		if(isShowRechargeButton){
			gotoRecharge.setVisibility(View.VISIBLE);
			gotoRecharge.setOnClickListener(this);
			// A stored total of 3 gives the purple background and an enabled button; 0 or a
			// missing key gives the gray background and a disabled button.
			int cardObtainAmount = sp.getInt("cards_total_amount", 0);
			int backgroundRes = cardObtainAmount > 0?R.drawable.btn_bg_purple:R.drawable.btn_go_to_recharge_gray;
			gotoRecharge.setBackgroundResource(backgroundRes);
			gotoRecharge.setEnabled(cardObtainAmount <= 0? false:true);
		} 
	}



	private void initTabHost() {
	}

	private void initObtainCouponRecordListView() {
		obtainCouponRecordsListView.setOnPageLoadListener(new PellevelListView.OnPageLoadListener() {

			@Override
			public void onPageChanging( int pageSize , int pageIndex) {
				loadObtainCouponRecordsPageData(pageIndex);

			}

			@Override
			public boolean canLoadData() {
				// Example: with totalPage 3, current page 2 allows another load, current page 3
				// does not and hides the progress bar.
				boolean isCanLoad = false;
				// Before the first response the model is null, so no further page is requested.
				if(obtainRecordsPagingModel != null){
					int currentPageIndex = obtainCouponRecordsListView.getCurrentPageIndex();
					if(currentPageIndex < obtainRecordsPagingModel.getPageInfo().getTotalPage()){
						isCanLoad = true;
					}
					if(!isCanLoad){
						obtainCouponRecordsListView.setProggressBarVisible(isCanLoad);
					}
				}
				return isCanLoad;
			}
		});
		// The list view receives the same page size that is sent as pageSize in the requests.
		obtainCouponRecordsListView.setPageSize(PAGE_SIZE);
		String[] from={"createdAt", "description", "amount"};
		// The three record keys map in order to the time, description and amount views of each
		// row.
		obtainRecordsAdapter = new PellevelAdapter(baseFragmentActivity, obtainRecordsData, R.layout.coupon_record_item, from, new int[]{R.id.cri_tv_time, R.id.cri_tv_description,R.id.cri_tv_amount});
		// Time and amount are excluded from plain text binding and are formatted in
		// handlePeculiarView.
		obtainRecordsAdapter.setPeculiarListener(this, R.id.cri_tv_time, R.id.cri_tv_amount);
		// The message text carries the count 10 itself; it does not follow PAGE_SIZE if that
		// changes.
		obtainCouponRecordsListView.setLoadMessage("10条数据加载中...");
		obtainCouponRecordsListView.setEmptyView(noResultTips);
		obtainCouponRecordsListView.setAdapter(obtainRecordsAdapter);
	}
	
	
	private void loadObtainCouponRecordsPageData(int loadPageIndex) {
		String path;
		String sessionId = UserHelper.getSessionId(sp);
		String pageSize = ""+PAGE_SIZE;
		// The page index passed in is sent as curPage; reloads pass 1, so the first page is 1.
		String curPage = ""+loadPageIndex;
		String sortType = "desc";
		// The flag picks the endpoint and its parameter set; only the coupon query sends startDate
		// and endDate.
		if (isShowRechargeButton) {
			path = CebTools.addGetParam("http://lifepay.example/LifePayment/cards/queryObtainCardsRecords.json",new String[] { 
					"sessionId", "pageSize" , "curPage", "sortType"}, 
					new String[] { sessionId, pageSize, curPage , sortType});
		} else {
			// Empty dates are sent, so the coupon query carries no date range.
			String startDate = "";
			String endDate = "";
			path = CebTools.addGetParam("http://lifepay.example/LifePayment/coupon/queryObtainCouponRecords.json",new String[] { 
					"sessionId","startDate", "endDate", "pageSize" , "curPage", "sortType"}, 
					new String[] { sessionId, startDate, endDate, pageSize, curPage , sortType});
		}
		// The load code is stored in the bundle so doInUI can route the response.
		Bundle bundle = getBundle(path, LOAD_CODE_QUERY_OBTAIN_COUPON_RECORDS);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}	
	
	
	private void initConsumeCouponRecordListView() {
		consumeCouponRecordsListView.setOnPageLoadListener(new PellevelListView.OnPageLoadListener() {

			@Override
			public void onPageChanging( int pageSize , int pageIndex) {
				loadConsumeCouponRecordsPageIndex(pageIndex);

			}

			@Override
			public boolean canLoadData() {
				boolean isCanLoad = false;
				// Same paging rule as the obtained list, checked against the consume paging model.
				if(consumeRecordsPagingModel != null){
					int currentPageIndex = consumeCouponRecordsListView.getCurrentPageIndex();
					if(currentPageIndex < consumeRecordsPagingModel.getPageInfo().getTotalPage()){
						isCanLoad = true;
					}
					if(!isCanLoad){
						consumeCouponRecordsListView.setProggressBarVisible(isCanLoad);
					}
				}
				return isCanLoad;
			}
		});
		consumeCouponRecordsListView.setPageSize(PAGE_SIZE);
		// Consumed records show consumeAmount in the amount view instead of amount.
		String[] from={"createdAt", "description", "consumeAmount"};
		consumeRecordsAdapter = new PellevelAdapter(baseFragmentActivity, consumeRecordsData, R.layout.coupon_record_item, from, new int[]{R.id.cri_tv_time, R.id.cri_tv_description,R.id.cri_tv_amount});
		consumeRecordsAdapter.setPeculiarListener(this, R.id.cri_tv_time, R.id.cri_tv_amount);
		consumeCouponRecordsListView.setLoadMessage("10条数据加载中...");
		consumeCouponRecordsListView.setEmptyView(noResultTips1);
		consumeCouponRecordsListView.setAdapter(consumeRecordsAdapter);
	}
	
	public void loadConsumeCouponRecordsPageIndex(int loadPageIndex) {
		String path;
		String sessionId=UserHelper.getSessionId(sp);
		String pageSize = ""+PAGE_SIZE;
		String curPage = ""+loadPageIndex;
		String sortType = "desc";
		if (isShowRechargeButton) {
			path=CebTools.addGetParam("http://lifepay.example/LifePayment/cards/queryConsumeCardsRecords.json", new String[]{"sessionId", "pageSize" , "curPage", "sortType"}, new String[]{sessionId, pageSize, curPage , sortType});
		} else {
			String startDate = "";
			String endDate = "";
			path=CebTools.addGetParam("http://lifepay.example/LifePayment/coupon/queryConsumeCouponRecords.json", new String[]{"sessionId", "startDate", "endDate", "pageSize" , "curPage", "sortType"}, new String[]{sessionId, startDate, endDate, pageSize , curPage , sortType});
		}
		Bundle bundle=getBundle(path, LOAD_CODE_QUERY_CONSUME_COUPON_RECORDS);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}	
	
	
	@Override
	public boolean handlePeculiarView(View v, Object data, View parentView,
			Map<String, ?> dataSet, int position) {
		// Returning true marks the view as filled here; other ids return false.
		boolean handle=true;
		switch(v.getId()){
        case R.id.cri_tv_time:
            // The createdAt value must be a Date, or the cast fails.
            Date date = (Date)data;
            String dateStr = CebTools.parseDate2DateString(date);
            TextView tvDate = (TextView) v;
            tvDate.setText(dateStr);
            break;
        case R.id.cri_tv_amount:
        	// The amount is an Integer count of cents; 1250 cents is 12.5 yuan, with the exact
        	// text set by centFormatToYuan.
        	int amountCents = (Integer)data;
        	String amountYuan = ""+ CebTools.centFormatToYuan(amountCents);
            TextView tvAmount = (TextView) v;
            tvAmount.setText(amountYuan);
            break;
        default :
        	handle =false;
		}
		return handle;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_recharge:
			((ShakeActivity)getActivity()).gotoSelectContact();
			break;
		default:
			break;
		}
	}

	@Override
	public void doInUI(Bundle data) {
		//判断加载代码
		int loadCode=data.getInt("asyncTag");
		switch(loadCode){
		case LOAD_CODE_QUERY_OBTAIN_COUPON_RECORDS:
			// When handleRequestErro returns false the page is parsed and appended; otherwise only
			// the progress bar is hidden.
			if(!handleRequestErro(data, "couponPagingModel", TipType.NO_TIP)){
				obtainRecordsPagingModel = getBeanData(data, CouponPagingModel.class);
				// Example: 7 records is under PAGE_SIZE, so the bar is hidden; 10 records keeps it
				// shown for a possible next page. A null list takes the else branch.
				if(obtainRecordsPagingModel.getCouponModelList() != null && obtainRecordsPagingModel.getCouponModelList().size() < PAGE_SIZE){
					obtainCouponRecordsListView.setProggressBarVisible(false);
				}else{
					obtainCouponRecordsListView.setProggressBarVisible(true);
				}
				// Pages are appended, not replaced, so the list grows across loads until a reload
				// clears it.
				obtainRecordsData.addAll(PellevelTools.beanListToListmap(obtainRecordsPagingModel.getCouponModelList()));
				obtainRecordsAdapter.notifyDataSetChanged();
			}else{
				obtainCouponRecordsListView.setProggressBarVisible(false);
			}
			break;
		case LOAD_CODE_QUERY_CONSUME_COUPON_RECORDS:
			if(!handleRequestErro(data, "couponPagingModel", TipType.NO_TIP)){
				consumeRecordsPagingModel = getBeanData(data, CouponPagingModel.class);
				if(consumeRecordsPagingModel.getCouponModelList() != null && consumeRecordsPagingModel.getCouponModelList().size() < PAGE_SIZE){
					consumeCouponRecordsListView.setProggressBarVisible(false);
				}else{
					consumeCouponRecordsListView.setProggressBarVisible(true);
				}
				// Unlike the obtained branch, the adapter is notified after the if-else, so it is
				// refreshed on errors too.
				consumeRecordsData.addAll(PellevelTools.beanListToListmap(consumeRecordsPagingModel.getCouponModelList()));
			} else {
				consumeCouponRecordsListView.setProggressBarVisible(false);
			}
			
			if (isShowTipOnFinish) {
				isShowTipOnFinish = false;
			}
			consumeRecordsAdapter.notifyDataSetChanged();
			break;
		}
		
	}



	@Override
	protected void initTitleBar() {
		hideTitlebar();
	}
	
	public void reloadObtainCouponRecords(){
		// Clearing first keeps page 1 from being appended after rows that are already shown.
		obtainRecordsData.clear();
		loadObtainCouponRecordsPageData(1);
	}
	
	
	public void reloadConsumeCouponRecords(){
		consumeRecordsData.clear();
		loadConsumeCouponRecordsPageIndex(1);
	}

	public void setShowRechargeButton(boolean isShowRechargeButton) {
		this.isShowRechargeButton = isShowRechargeButton;
	}
	
	public void setMyCard(boolean isMyCard){
		this.isMyCard = isMyCard;
	}


	public void showFirstTab(){
		// Checking the button fires onCheckedChanged through the listener set in
		// initWidgetReference, which shows the obtained layout.
		rbTab.check(R.id.rb_notes_get);
	}


	public void setShowTipOnFinish(boolean isShowTipOnFinish) {
		this.isShowTipOnFinish = isShowTipOnFinish;
	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_notes_get:
			lltNotesUser.setVisibility(View.GONE);
			lltNotesGet.setVisibility(View.VISIBLE);
			// Jumps back to the first row only when rows exist.
			if (obtainRecordsData.size()>0) {
				obtainCouponRecordsListView.setSelection(0);
			}
			break;
		case R.id.rb_notes_use:
			lltNotesUser.setVisibility(View.VISIBLE);
			lltNotesGet.setVisibility(View.GONE);
			if (consumeRecordsData.size()>0) {
				consumeCouponRecordsListView.setSelection(0);
			}
			break;
		default:
			break;
		}
	}
}
