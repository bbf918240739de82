/*
 * Runs the home payment screen: it shows promotion banners and scrolling messages, shows the count
 * of payment tips in the title bar, and starts the payment flow for each category icon. Banners
 * and messages are first read from SharedPreferences (sp) so they show offline, then refreshed
 * from the server. Every request is sent through getBundle with an int tag and pellevelLoad.load,
 * and each response comes back to doInUI, which switches on that tag. Static fields carry the
 * chosen category, the push list and a one-time update-check flag beyond this instance. Share
 * results set in G.shareStatus are handled on resume.
 */
package com.soltaVia.cebActivity.payment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdetec.lifepayment.client.jsonmodels.InfoListModel;
import com.evdetec.lifepayment.client.jsonmodels.InfoModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentTipModel;
import com.evdetec.lifepayment.client.jsonmodels.PaymentTipPagingModel;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.evdetec.lifepayment.client.jsonmodels.UserPaymentItemRecordsPagingModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.StudyActivity;
import com.soltaVia.cebActivity.mobilephone.InputPhoneNumFragment;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.G;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.pellevel.PellevelCache;
import com.pellevel.PellevelTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费首页，放在PaymentActivity里，碎片切换.
 */
public class PaymentIndexFragment extends CebBaseFragment {
	
	/**
	 * 用于优惠 轮播图片部分.
	 */
	private ViewPager billingViewPager;
	/**
	 * Holds one indicator RadioButton per banner picture, added by getYouHuiPictureFromLocal; the
	 * page listener checks the child at the page position modulo the picture count.
	 */
	private RadioGroup billingRadioGroup;
	/**
	 * ImageViews built for each banner picture, cleared and filled together with
	 * billingPictureList; the pager adapter builds its own views.
	 */
	private List<View> billingViewList=new ArrayList<View>();
	/**
	 * Picture keys in banner order; the adapter loads entry position % pictureCount, so this list
	 * needs at least pictureCount entries.
	 */
	private List<String> billingPictureList = new ArrayList<String>();
	
	/**
	 * 优惠券大图.
	 */
	private ArrayList<String> billingPictureDownloadUrl=new ArrayList<String>();
	/**
	 * 存储本地保存的优惠信息详细图片.
	 */
	private ArrayList<String> localPictureUrlList =new ArrayList<String>();
	
	/**
	 * Receives the marquee activity's decor view; it is set to GONE when there is no message to
	 * show.
	 */
	private LinearLayout marqueeAdContainer;
	/**
	 * Marquee activity taken from the home tab activity's LocalActivityManager; when non-null, the
	 * next fill destroys and restarts it.
	 */
	private MarqueeActivity marqueeActivity;
	
	/**
	 * 公告首页的菜单项信息.
	 */
	private List<String> menuLabels;
	/**
	 * Eight icons in the same order as the labels; initMenuPicAndLabel requires the two lists to
	 * have equal counts.
	 */
	private List<Drawable> menuIcons;
	
	/**
	 * Request code for the login screen opened by a category click; onActivityResult continues the
	 * payment query when it matches.
	 */
	public static final int ITEM_REQ = 8000;
	/**
	 * Set once a logged-in category click sends its query and cleared when the records response
	 * arrives, so other category clicks are ignored while a query is pending.
	 */
	private boolean hasPayClick;
	/**
	 * 点击菜单项时将图片显示为圆点的暂存图片view对象.
	 */
	private ImageView itemImageView;
	
	/**
	 * Last successful info response; fillMarqueeInfo reads its marquee list and saveLifeTips reads
	 * its push list.
	 */
	private InfoListModel infoListModel;
	private View marqueeView;

	/**
	 * Tags passed to getBundle and read back as "asyncTag" in doInUI; all of them, including the
	 * public SHARE_SUCCESS_CALLBACK (0) and the values 6 and 7, must stay distinct.
	 */
	private static final int LOAD_CODE_QUERY_INFO = 1;
	private static final int LOAD_CODE_QUERY_PAYMENT_ITEM_RECORDS = 2;
	private static final int LOAD_CODE_PAYMENT_TIPS = 3;
	/**
	 * Preference key for the saved marquee message count; each message is stored under this key
	 * plus its index, e.g. marquee_content0.
	 */
	private static final String MARQUEE_CONTENT = "marquee_content";
	public static final int SHARE_SUCCESS_CALLBACK = 0;
	private static final int CHECK_VERSION_UPDATE = 6;
	private static final int QUERY_USER_INFO = 7;
	/**
	 * Banner preference prefix: youhui_size holds the count, youhui0, youhui1 and so on hold each
	 * infoUrl used as the picture key, and youhui_detail plus index holds each infoPic.
	 */
	private static final String YOUHUI = "youhui";
	private static final String YOUHUI_DETAIL = "youhui_detail";
	/**
	 * Static, so the push list from the latest info response stays reachable after this fragment
	 * is gone.
	 */
	public static List<InfoModel> pushModelList=new ArrayList<InfoModel>();
	/**
	 * Static, so the version check runs on the first view creation in the process only.
	 */
	private static boolean isFirstEnter = true;
	
	/**
	 * Category of the last icon click; public and static so other screens can read it; itemRequest
	 * sends it and the records response passes it on.
	 */
	public static int globleCurrCategoryType = 0;
	public static String globleCategoryName = "";
	
	
	/**
	 * 做本地化存储用于离线显示.
	 * 是否在网络环境下标识.
	 */
	private boolean hasNet=true;
	
	/**
	 * Payment tips grouped by tip id; rebuilt from scratch on each successful tips response.
	 */
	public Map<Integer, List<PaymentTipModel>> paymentTips = new HashMap<Integer, List<PaymentTipModel>>();
	/**
	 * One list per distinct tip id, copied from paymentTips in HashMap iteration order, which is
	 * not defined; its size is the number shown on the title bar button.
	 */
	public List<List<PaymentTipModel>> paymentTipLists = new ArrayList<List<PaymentTipModel>>();
	private PaymentTipPagingModel paymentTipPagingModel;
	
	
	/**
	 * Looks up the banner pager, indicator group and marquee container, and attaches one shared
	 * listener to all eight category icons, which tells them apart by each view's tag.
	 */
	@Override
	protected void initWidgetReference(View view) {
		
		billingViewPager = (ViewPager)view.findViewById(R.id.vp_banner);
		
		billingRadioGroup=(RadioGroup)view.findViewById(R.id.index_rg_ad_indicators);
		marqueeAdContainer = (LinearLayout)view.findViewById(R.id.pi_marquee_ad_container);
		
		ImageView paymentItemWater = (ImageView)view.findViewById(R.id.payment_item_water);
		paymentItemWater.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemElectric = (ImageView)view.findViewById(R.id.payment_item_electric);
		paymentItemElectric.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemGas = (ImageView)view.findViewById(R.id.payment_item_gas);
		paymentItemGas.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemMobile = (ImageView)view.findViewById(R.id.payment_item_mobile);
		paymentItemMobile.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemTv = (ImageView)view.findViewById(R.id.payment_item_tv);
		paymentItemTv.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemPetrol = (ImageView)view.findViewById(R.id.payment_item_petrol);
		paymentItemPetrol.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemMessage = (ImageView)view.findViewById(R.id.payment_item_message);
		paymentItemMessage.setOnClickListener(onPaymentItemClickListener);
		
		ImageView paymentItemOther = (ImageView)view.findViewById(R.id.payment_item_other);
		paymentItemOther.setOnClickListener(onPaymentItemClickListener);
	}
	
	/**
	 * After the base class returns the view, this loads menu data, sets the title bar phone
	 * number, shows cached banners and starts their refresh, requests tips, then checks for
	 * updates once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initMenuPicAndLabel();
		
		//刷新手机号.
		refreshPhoneNum();
		initBillingFromlocal();
		initTipsInfo();
		
		// The flag is static, so creating this fragment again in the same process does not repeat
		// the update request.
		if (isFirstEnter) {
			checkIsNeedUpdate();
			isFirstEnter = false;
		}

		return view;
	}
	/**
	 * Shows one dialog for the share result kept in G.shareStatus: success, failure, or the
	 * sharing app not being installed. It then resets the status to NO_SHARE so a later resume
	 * shows nothing. Only success starts the coupon chain: queryShareUserInfo, then
	 * QUERY_USER_INFO, then shareSuccessCallback, then SHARE_SUCCESS_CALLBACK.
	 */
	@Override
	public void onResume() {
		//分享成功、分享失败、未安装微信
		if(G.shareStatus.equals(G.ShareStatus.SHARE_SUCCESS)){
			//分享成功
			CebDialog shareSuccessDialog = new CebDialog(baseFragmentActivity,
					R.drawable.dialog_view_icon_success, null, "分享成功");
			shareSuccessDialog.addPurpleButton("好的",
					shareSuccessDialog.getJustCancelDialogClickListener());
			shareSuccessDialog.show();
			// 查询用户信息
			queryShareUserInfo();
			G.shareStatus = G.ShareStatus.NO_SHARE;
		}else if(G.shareStatus.equals(G.ShareStatus.SHARE_FAIL)){
			//分享失败
			CebDialog shareFailDialog = new CebDialog(baseFragmentActivity,
					R.drawable.dialog_view_icon_cry, null, "分享失败");
			shareFailDialog.addPurpleButton("好的",
					shareFailDialog.getJustCancelDialogClickListener());
			shareFailDialog.show();
			G.shareStatus = G.ShareStatus.NO_SHARE;
		}else if(G.shareStatus.equals(G.ShareStatus.NO_INSTALL)){
			//未安装微信
			CebDialog shareFailDialog = new CebDialog(baseFragmentActivity,
					R.drawable.dialog_view_icon_tips, null, "亲，您尚未安装微信，请安装后再试试吧。");
			shareFailDialog.addPurpleButton("好的",
					shareFailDialog.getJustCancelDialogClickListener());
			shareFailDialog.show();
			G.shareStatus = G.ShareStatus.NO_SHARE;
		}
		
		super.onResume();
	}

	/**
	 * Shows the banners saved by the last fillBillingInfo right away, then asks the server for
	 * fresh info; the LOAD_CODE_QUERY_INFO response replaces them.
	 */
	private void initBillingFromlocal() {
		
		/**
		 * 本地获取图片个数，续加载，显示。
		 */
		int size = sp.getInt(YOUHUI+"_size", 0);
	
		// A missing key reads as null and is still added, which keeps banner and detail lists on
		// the same indexes.
		for (int i=0;i<size;i++) {
			getYouHuiPictureFromLocal(i,sp.getString(YOUHUI+i, null));
			localPictureUrlList.add(sp.getString(YOUHUI_DETAIL+i, null));
		}
		
		// With nothing stored, the pager gets no adapter here and waits for the server response.
		if (size>0) {
			//初始化图片
			initBilling(size);
		}
		//从服务取数据，查询最近十分钟之前的时间点
		long last = new Date().getTime() - 600000;
		// The cutoff is 600000 ms, ten minutes, before now, formatted in the device's default time
		// zone; for example 12:30:00 is sent as 12:20:00, with infoType "0".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastTime = simpleDateFormat
				.format(new Date(last));
		String urlStr = CebTools.addGetParam("http://lifepay.example/LifePayment/info/queryInfo.json",
				new String[] { "lastTime", "infoType" },
				new String[] {
						lastTime, "0" });
		Bundle bundle = getBundle(urlStr, LOAD_CODE_QUERY_INFO);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}
	
	/**
	 * 初始化轮播图片.
	 * @param pictureCount 图片个数
	 */
	private void initBilling(int pictureCount) {
		
		// The adapter reports 1000 pages and maps each one to a real picture with a modulo, giving
		// a carousel that loops.
		billingViewPager.setAdapter(new BillingPagerAdapter(pictureCount));
		// With no pictures there is no modulo to take, so the page listener is removed and the
		// current item is left unchanged.
		if (pictureCount < 1) {
			billingViewPager.setOnPageChangeListener(null);
		} else {
			billingViewPager
					.setOnPageChangeListener(new OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							// Example: with 3 pictures, page 502 checks indicator 502 % 3 = 2, the
							// third button; a missing child is skipped.
							RadioButton rb = (RadioButton) billingRadioGroup
									.getChildAt(position % pictureCount);
							if (null != rb) {
								rb.setChecked(true);
							}
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
			// Starting mid-range leaves about 500 swipes each way; page 500 shows picture 500 %
			// pictureCount, e.g. index 2 of 3.
			billingViewPager.setCurrentItem(500);
		}
	}
	
	/**
	 * 初始化菜单图标及标签.
	 */
	private void initMenuPicAndLabel() {
		// Labels skip entry 0 of payment_types, so an array of 9 strings gives 8 labels to match
		// the 8 icons below.
		menuLabels = new ArrayList<String>();
		String[] paymentTypes = getResources().getStringArray(R.array.payment_types);
		for (int i=1; i<paymentTypes.length; i++) {
			menuLabels.add(paymentTypes[i]);
		}
		
		menuIcons = new ArrayList<Drawable>();
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_water));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_electric));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_gas));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_mobile));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_tv));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_petrol));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_message));
		menuIcons.add(getResources().getDrawable(R.drawable.payment_item_icon_other));
		
		// 检查menuLabels与menuIcons数量是否相等
		if (menuLabels.size() != menuIcons.size()) {
			// Thrown during view creation, so payment_types must have exactly one more entry than
			// there are icons.
			throw new RuntimeException("菜单图标和菜单标签的个数必须相等");
		}
	} 
	
	
	/**
	 * Runs for a logged-in user only: it requests payment tips with the session id and shows the
	 * coupon count saved by the last share reward, defaulting to 0.
	 */
	private void initTipsInfo() {

		if (UserHelper.isAlreadyLogin(baseFragmentActivity)) {
			// 获取该客户的sessionId.
			String sessionId = UserHelper.getSessionId(sp);
			String[] paramName = new String[] { "sessionId" };
			String[] paramVal = new String[] { sessionId };

			String queryTipsUrl = CebTools.addGetParam(
					"http://lifepay.example/LifePayment/user/paymentTips.json",
					paramName, paramVal);

			Bundle queryTipsBundle = getBundle(queryTipsUrl, LOAD_CODE_PAYMENT_TIPS);
			pellevelLoad.load(baseFragmentActivity, queryTipsBundle);
			//刷新优惠券可领的数量
			int count = sp.getInt("PREF_TAG_COUPON_OBTAIN_COUNT", 0);
			// Uses the static home tab activity reference, which must be set by this point.
			CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(count);
		}
	}

	/**
	 * Handles every response started by this fragment. asyncTag picks the case, and each case
	 * reads response data only when handleRequestErro returns false.
	 */
	@Override
	public void doInUI(Bundle bundle) {
		int loadTag = bundle.getInt("asyncTag");
		switch (loadTag) {
		//查询分享送优惠券
		case QUERY_USER_INFO:
			if (!handleRequestErro(bundle,
					"userModel",
					TipType.DIALOG)) {
				//正确请求，根据接口返回信息判断是否送优惠券
				UserModel userModel = getBeanData(bundle, UserModel.class);
				// The coupon request is sent only when CebTools.isShowObtainOneChance accepts
				// G.activityType and the returned user.
				if (CebTools
						.isShowObtainOneChance(G.activityType, userModel)) {
					//分享成功调用接口给用户送优惠券
					shareSuccessCallback(G.activityType);
				}
			}
			break;

		case SHARE_SUCCESS_CALLBACK:
			if (!handleRequestErro(bundle,
					"userModel",TipType.DIALOG)) {
				//保存可领取数量
				UserModel userModel = getBeanData(bundle, UserModel.class);
				//领取成功
				SharedPreferences.Editor editor = sp.edit();
				// A null count from the server becomes 0, so the preference read by initTipsInfo
				// always receives an int.
				Integer couponCount = userModel.getCouponObtainCount();
				if (couponCount == null){
					couponCount = 0;
				}
				CebHomeTabActivity.cebHomeTabActivity
				.initCouponObtainAmountView(couponCount);
				editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", 
						couponCount);
				editor.commit();
			}
			break;
		case LOAD_CODE_QUERY_INFO: // 优惠公告数据.
			if (!handleRequestErro(bundle,
					"infoListModel",
					TipType.NO_CHECK_NO_TIP)) {
				infoListModel = getBeanData(bundle,
						InfoListModel.class);
				// Marking the network as available makes fillMarqueeInfo save the new messages
				// instead of reading the old ones.
				hasNet=true;
				if (infoListModel != null) {
					fillBillingInfo();
					//显示悬浮框
					fillMarqueeInfo();
					//保存生活提示
					saveLifeTips();
				}
			}else{
				// On failure hasNet is false, so fillMarqueeInfo rebuilds the marquee from saved
				// preferences.
				hasNet=false;
				fillMarqueeInfo();
			}
			break;
		case LOAD_CODE_QUERY_PAYMENT_ITEM_RECORDS: // 已缴费过
			if (!handleRequestErro(bundle,
					"userPaymentItemRecordsPagingModel", 
					TipType.DIALOG)) {
				// 选择该公用付款
				Fragment commonUsePaymentFragment = new CommonUsePaymentFragment();
				UserPaymentItemRecordsPagingModel userPaymentItemRecordsPagingModel = getBeanData(
						bundle, UserPaymentItemRecordsPagingModel.class);
				Bundle queryPaymentRecordsBundle = new Bundle();
				queryPaymentRecordsBundle.putInt("CATEGORY_TYPE_TAG", globleCurrCategoryType);
				queryPaymentRecordsBundle.putSerializable(
						"USER_PAYMENT_ITEM_RECORDS_PAGING_MODEL_TAG",
						userPaymentItemRecordsPagingModel);
				commonUsePaymentFragment.setArguments(queryPaymentRecordsBundle);
				baseFragmentActivity.addAnimFragmentToStack(commonUsePaymentFragment);
			} else {
				// On failure only response code "1001" opens a screen: category 4 goes to phone
				// number input, any other category to the append-payment screen.
				String errorCode = bundle.getString(
						"RESP_CODE_TAG");
				if ("1001".equals(errorCode)) {
					
					if (globleCurrCategoryType == 4) {
						Fragment inputPhoneNumFragment = new InputPhoneNumFragment();
						baseFragmentActivity.addAnimFragmentToStack(inputPhoneNumFragment);
					} else {
						Fragment appendPaymentFragment = new AppendPaymentFragment();
						baseFragmentActivity.addAnimFragmentToStack(appendPaymentFragment);
					}
				}
			}
			// Runs on success and failure alike: it restores the clicked icon's gray circle, stops
			// its spin and allows category clicks again. itemImageView was set by the click that
			// led to this query.
			itemImageView.setBackgroundResource(R.drawable.payment_item_gray_circle);
			itemImageView.clearAnimation();
			hasPayClick = false;
			break;
		case LOAD_CODE_PAYMENT_TIPS: //缴费通知
			if (!handleRequestErro(bundle,
					"paymentTipPagingModel",
					TipType.NO_CHECK_NO_TIP)) {
				//请求成功
				paymentTipPagingModel = getBeanData(bundle,
						PaymentTipPagingModel.class);
				// Example: tips with ids 5, 5 and 7 give paymentTips {5: two tips, 7: one tip} and
				// two lists, so the button shows "2".
				List<PaymentTipModel> paymentTipModelList = paymentTipPagingModel.getPaymentTipModelList();
				paymentTips.clear();
				paymentTipLists.clear();
				for(PaymentTipModel paymentTipModel:paymentTipModelList){
					if(paymentTips.containsKey(paymentTipModel.getTipId())){
						List<PaymentTipModel> tips = paymentTips.get(paymentTipModel.getTipId());
						//添加到集合中
						tips.add(paymentTipModel);
					}else{
						List<PaymentTipModel> tips = new ArrayList<PaymentTipModel>();
						tips.add(paymentTipModel);
						paymentTips.put(paymentTipModel.getTipId(), tips);
					}
				}
				Iterator<Entry<Integer, List<PaymentTipModel>>> iterator = paymentTips.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<Integer, List<PaymentTipModel>> entry = iterator.next();
					paymentTipLists.add(entry.getValue());
				}
			}
			// Runs even when the request failed, so the title bar then reflects whatever lists the
			// previous success left.
			fillNoticeInfo(); 
			break;
		//检查版本更新
		case CHECK_VERSION_UPDATE:
			if (!handleRequestErro(bundle, null, TipType.NO_CHECK_NO_TIP)) {
				// Parses the raw responseData itself; only respCode "1000" is acted on, and a body
				// that is not JSON is logged and ignored.
				String jsonStr = bundle.getString("responseData");
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					String respCode = jsonObj.optString("respCode","");
					if("1000".equals(respCode)){
						int forceUpdateFlag = jsonObj.optInt("force_upgrade", 0);
						int updateFlag = jsonObj.optInt("upgrade", 0);
						final String url = jsonObj.optString("mobile_info_url", "");
						// force_upgrade is checked before upgrade; either one needs a non-empty
						// mobile_info_url, otherwise no dialog appears.
						if(forceUpdateFlag == 1 && url.length() > 0){//强制
							final CebDialog updateDialog = new CebDialog(
									baseFragmentActivity,
									R.drawable.dialog_view_icon_tips,
									"发现新版本！", "亲，瑶瑶缴费优化升级啦，快去体验吧。");
							// Exit logs the user out, then kills the process, so nothing after it
							// runs.
							updateDialog.addWhiteButton("退出", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									updateDialog.cancel();
									//退出登录，退出应用
									UserHelper.userLogout(getActivity());
									android.os.Process
									.killProcess(android.os.Process
											.myPid());
									System.exit(0);
								}
							});
							// Upgrade opens the link with ACTION_VIEW, finishes the activity and
							// logs out, so the forced dialog leaves the app on both buttons.
							updateDialog.addPurpleButton("马上升级", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//打开浏览器下载更新
									Intent intent = new Intent();     
									intent.setAction("android.intent.action.VIEW");    
									Uri content_url = Uri.parse(url);   
									intent.setData(content_url);  
									getActivity().startActivity(intent);
									updateDialog.cancel();
									getActivity().finish();
									UserHelper.userLogout(getActivity());
								}
							});
							updateDialog.show();
						}else if(updateFlag == 1 && url.length() > 0){//非强制
							// Optional update: cancel only dismisses, and upgrade opens the link
							// while the app keeps running.
							final CebDialog updateDialog = new CebDialog(
									baseFragmentActivity,
									R.drawable.dialog_view_icon_tips,
									"发现新版本！", "亲，瑶瑶缴费优化升级啦，快去体验吧。");
							updateDialog.addWhiteButton("取消", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									updateDialog.cancel();
								}
							});
							updateDialog.addPurpleButton("马上升级", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//打开浏览器下载更新
									Intent intent = new Intent();     
									intent.setAction("android.intent.action.VIEW");    
									Uri content_url = Uri.parse(url);   
									intent.setData(content_url);  
									getActivity().startActivity(intent);
									updateDialog.cancel();
								}
							});
							updateDialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 填充优惠公告区域信息.
	 */
	private void fillBillingInfo() {
		
		/**
		 * 优惠信息的图片和详细图片分别保存在本地用于离线显示.
		 */
		billingViewList.clear();
		// Emptying the lists and indicators first lets the new indexes start at 0 and match the
		// count saved under youhui_size.
		billingPictureList.clear();
		billingPictureDownloadUrl.clear();
		billingRadioGroup.removeAllViews();
		List<InfoModel> infoModels = infoListModel.getBannerModelList();
		int size = infoModels.size();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(YOUHUI+"_size", size);
		for (int i = 0; i < size; i++) {
			InfoModel youhuiInfoModel = infoModels.get(i);
			/**
			 * 网络获取后的储存格式用于与离线存储判断用.
			 */
			billingPictureDownloadUrl.add(youhuiInfoModel.getInfoPic());
			// infoUrl is stored as the picture key and infoPic as the detail; initBillingFromlocal
			// reads them back in the same index order on the next start.
			editor.putString(YOUHUI+i,youhuiInfoModel.getInfoUrl());
			editor.putString(YOUHUI_DETAIL+i,youhuiInfoModel.getInfoPic());
			//本地储存.
			getYouHuiPictureFromLocal(i,youhuiInfoModel.getInfoUrl());
		}
		editor.commit();
		// Sets a new adapter, replacing any adapter built from cached data.
		initBilling(size);
	}
	
	/**
	 * Builds a clickable ImageView tagged with its index and loads its bitmap through
	 * PellevelCache using the key. It then appends the key to billingPictureList and one indicator
	 * button to the group. The call for index 0 checks the first button.
	 */
	private void getYouHuiPictureFromLocal(int index, String youhuiUrl){
		ImageView youhuiPictureImageView;
		youhuiPictureImageView = new ImageView(baseFragmentActivity);
		youhuiPictureImageView.setOnClickListener(bannerImageViewOnClickListener);
		youhuiPictureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		youhuiPictureImageView.setTag(R.id.current_pic_index,index);
		//youhuiUrl网络下载时作为key,使用本地图片进行显示
		youhuiPictureImageView.setImageBitmap(PellevelCache.getBitmapFromSDOrInternet(baseFragmentActivity, youhuiUrl, null));
		billingViewList.add(youhuiPictureImageView);
		billingPictureList.add(youhuiUrl);
		RadioButton rbIndicator = (RadioButton) layoutInflater.inflate(
				R.layout.page_indicator, billingRadioGroup, false);
		billingRadioGroup.addView(rbIndicator);
		if (index==0) {
			((RadioButton) billingRadioGroup.getChildAt(0)).setChecked(true);
		}
	}
	/**
	 * 填充滚动消息区域信息.
	 */
	public void fillMarqueeInfo() {
		// getHeight returns 0 if the container has not been laid out yet; the value goes to
		// updateMarqueeContents.
		int marqueeAdContainerHeight = marqueeAdContainer.getHeight();
		List<InfoModel> marqueeInfoModelList = new ArrayList<InfoModel>();
		// Starting from an empty list keeps the size checks below working when no response has
		// been received.
		if (infoListModel != null) {
			marqueeInfoModelList = infoListModel.getMarqueeModelList();
		}
			// There are three cases. New server messages are saved as a count plus each content.
			// When offline, saved contents rebuild the list, skipping nulls. When online with no
			// messages, the saved count is reset to 0, so a later offline start shows none.
			if (infoListModel != null && marqueeInfoModelList.size() > 0) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(MARQUEE_CONTENT, marqueeInfoModelList.size());
				for (int i = 0; i < marqueeInfoModelList.size(); i++) {
					// 滚动消息
					InfoModel marqueeInfoModel = marqueeInfoModelList.get(i);
					editor.putString(MARQUEE_CONTENT + i,
							marqueeInfoModel.getContent());
				}
				editor.commit();
			} else if (!hasNet) {
				//无网络情况下通过本地数据进行消息的拼截
				int size = sp.getInt(MARQUEE_CONTENT, 0);
				for(int i = 0;i < size;i ++) {
					String marqueeContent = sp.getString(
							MARQUEE_CONTENT + i, null);
					if(marqueeContent != null) {
						InfoModel marqueeInfoModel = new InfoModel(marqueeContent);
						marqueeInfoModelList.add(marqueeInfoModel);
					}
				}	
			} else {
				//刷新本地数据
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(MARQUEE_CONTENT, 0);
				editor.commit();
			}

		if (marqueeInfoModelList.size() > 0) {
			marqueeAdContainer.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// An existing instance is destroyed and started again under the same id, then read
			// back below, so the container gets the new activity's view.
			if (marqueeActivity != null) {
				// 防止跑马灯控件未释放
				CebHomeTabActivity.cebHomeTabActivity.getLocalActivityManager()
						.destroyActivity(MarqueeActivity.class.getSimpleName(),
								true);
				Intent intent = new Intent(
						CebHomeTabActivity.cebHomeTabActivity, 
						MarqueeActivity.class);

				CebHomeTabActivity.cebHomeTabActivity
						.getLocalActivityManager().startActivity(
								MarqueeActivity.class.getSimpleName(), intent);
				marqueeActivity = null;
			}
			
			if (marqueeActivity == null) {
				marqueeActivity = (MarqueeActivity) CebHomeTabActivity.cebHomeTabActivity
						.getLocalActivityManager().getActivity(MarqueeActivity.class.getSimpleName());
			}
			
			// If the manager has no activity under that id, the app returns home through
			// PaymentActivity when it exists, leaving the container unchanged.
			if (marqueeActivity == null) {
				// 跳回首页....
				if (PaymentActivity.paymentActivity != null) {
					PaymentActivity.paymentActivity.backToHome();
				}
			} else {
				marqueeView = null;
				//设置滚动消息内容
				marqueeActivity.updateMarqueeContents(marqueeInfoModelList, marqueeAdContainerHeight);
				// The activity's decor view replaces the container's children, so only one marquee
				// view is shown.
				marqueeView = marqueeActivity.getWindow().getDecorView();
				marqueeAdContainer.removeAllViews();
				marqueeAdContainer.addView(marqueeView, lp);
				marqueeAdContainer.setVisibility(View.VISIBLE);
			}
		} else {
			marqueeAdContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示通知条数
	 */
	public void fillNoticeInfo(){
		// The number shown counts distinct tip ids, not individual tips.
		if(paymentTipLists != null && paymentTipLists.size() != 0){
			firstHaveTip();
			//右小图标样式
			getTitleBar().setRightButtonNoticeLooks(this);
			getTitleBar().getRightButton().setText(String.valueOf(paymentTipLists.size()));
		}else{
			getTitleBar().getRightButton().setVisibility(View.GONE);
		}
	}
	
	/**
	 * first首次进入存在提示信息，显示提示信息.
	 */
	private void firstHaveTip() {
		// This local variable hides the static field. The preference defaults to true and is set
		// false before the guide opens, so the guide shows once per stored preferences.
		boolean isFirstEnter = sp.getBoolean("payment_tip", true);
		if(isFirstEnter){
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("payment_tip", false);
			editor.commit();
			Intent intent = new Intent(getActivity(), StudyActivity.class);
			intent.putExtra("study_image", R.drawable.first_have_tip);
			startActivity(intent);
		}
	}
	
	/**
	 * 刷新手机号码显示.
	 */
	public void refreshPhoneNum() {
		// A logged-in user sees the masked number from PREF_TAG_MOBILE ("" when absent). Otherwise
		// the button takes a login look and its clicks go to onClick.
		if (UserHelper.isAlreadyLogin(baseFragmentActivity)) { 
			String showPhoneNum = sp.getString("PREF_TAG_MOBILE", ""); //获取手机号.
			String securityPhone = CebTools.getSecurityPhoneNum(showPhoneNum);
			getTitleBar().getLeftButton().setBackgroundDrawable(null);
			String phoneNumText = "当前用户    \n" + securityPhone;
			getTitleBar().setLeftButtonPhoneNumLooks(phoneNumText);
		} else {
			getTitleBar().setLeftButtonLoginLooks();
			getTitleBar().getLeftButton().setOnClickListener(this);
		}
	}
	
	public LinearLayout getMarqueeContainer() {
		return marqueeAdContainer;
	}
	
	/**
	 * Ignores fast double taps and clicks while a query is pending. The tag names the pressed
	 * drawable (payment_item_pressed_ plus the tag) and is parsed as the category type.
	 */
	private OnClickListener onPaymentItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (CebTools.isFastDoubleClick() || hasPayClick) {
				return;
			}

			String categoryTypeStr = (String) v.getTag();
			
			itemImageView = (ImageView) v;
			itemImageView.setBackgroundResource(PellevelTools.getDrawable(
					"payment_item_pressed_" + categoryTypeStr));
			
			// 旋转动画.
			final Animation anim = AnimationUtils.loadAnimation(baseFragmentActivity,
					R.anim.payment_item_rotate_anim);
			itemImageView.startAnimation(anim);
			
			// Integer.parseInt throws NumberFormatException if the tag is not a digit string.
			globleCurrCategoryType = Integer.parseInt(categoryTypeStr);
			globleCategoryName = CebTools.getCategoryNameByCategoryType(globleCurrCategoryType);
			// When logged out, the login screen opens for result with hasPayClick still false, and
			// onActivityResult sends the query after a successful login.
			if (!UserHelper.isAlreadyLogin(baseFragmentActivity)) { // 未登录

				Intent loginIntent = new Intent(baseFragmentActivity,
						LoginActivity.class);
				//登录完成后关闭当前窗口.
				loginIntent.putExtra("PREF_TAG_IS_FINISH_NOW", true);
				startActivityForResult(loginIntent, ITEM_REQ);
			} else {
				itemRequest();
				hasPayClick = true;
			}
		}
	};
	
	/**
	 * 自定义的适配器.
	 * 
	 */
	private class BillingPagerAdapter extends PagerAdapter {
		
		/**
		 * Count of real pictures; with 0, instantiateItem returns null and adds nothing to the
		 * pager.
		 */
		private int pictureCount;

		public BillingPagerAdapter(int pictureCount) {
			this.pictureCount = pictureCount;
		}

		@Override
		public int getCount() {
			// Fixed page count that does not depend on the number of pictures, so the carousel can
			// be swiped far in both directions.
			return 1000;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the view that instantiateItem added straight to the pager.
			billingViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView youhuiPictureImageView = null;
			if (pictureCount < 1) {
				return youhuiPictureImageView;
			}
			// Maps a page to a real picture; e.g. page 499 with 3 pictures gives 499 % 3 = 1.
			int currPosition = position % pictureCount;
				youhuiPictureImageView = new ImageView(baseFragmentActivity);
				youhuiPictureImageView.setOnClickListener(bannerImageViewOnClickListener);
				youhuiPictureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				youhuiPictureImageView.setTag(R.id.current_pic_index,currPosition);
				// If loading throws any exception, the home tab activity is finished and started
				// again.
				try{
					PellevelTools.setImageView(billingPictureList.get(currPosition), 
							youhuiPictureImageView, R.drawable.banner_def_pic);
				}catch(Exception e){
					CebHomeTabActivity.cebHomeTabActivity.finish();
					CebHomeTabActivity.cebHomeTabActivity.startActivity(new
							Intent(CebHomeTabActivity.cebHomeTabActivity, CebHomeTabActivity.class));
				}
				billingViewPager.addView(youhuiPictureImageView);
				return youhuiPictureImageView;
		}
	}
	
	/**
	 * Opens PromotionActivity with both picture lists and the tapped picture's index, read back
	 * from the tag set when the view was built.
	 */
	private OnClickListener bannerImageViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!CebTools.isFastDoubleClick()){
				Intent intent = new Intent(baseFragmentActivity,
						PromotionActivity.class);
				//将优惠信息详情的下载链接传给PromotionActivity.
				intent.putStringArrayListExtra("pic_download_url",
						billingPictureDownloadUrl);
				//本地优惠图片文件名或存储的Url.
				intent.putStringArrayListExtra("local_picture_url", 
						localPictureUrlList);
			
				intent.putExtra("current_pic_index",
						(Integer)v.getTag(R.id.current_pic_index));
				baseFragmentActivity.startActivity(intent);
			}
		}
	};

	/**
	 * Queries past payment records for globleCurrCategoryType with the session id; the
	 * LOAD_CODE_QUERY_PAYMENT_ITEM_RECORDS case picks the next screen.
	 */
	private void itemRequest() {

		// 获取该客户的sessionId.
		String sessionId = UserHelper.getSessionId(sp);
		String categoryType = String.valueOf(globleCurrCategoryType);
		String userPaymentItemRecordsUrl = CebTools.addGetParam(
				"http://lifepay.example/LifePayment/user/queryPaymentItemRecords.json",
				new String[] { "sessionId",
						"categoryType" },
				new String[] { sessionId, categoryType });
		Bundle bundle = getBundle(userPaymentItemRecordsUrl,
				LOAD_CODE_QUERY_PAYMENT_ITEM_RECORDS);
		pellevelLoad.load(baseFragmentActivity, false, bundle);
	}
	
	
	/**
	 * 根据版本号检查版本更新
	 */
	private void checkIsNeedUpdate() {
		// Sends versionName and "android"; if the package info cannot be read, no request is sent.
		String versionNo;
		try {  
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);  
            //获取版本号
            versionNo = pinfo.versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
            return;
        }  
		String osName = "android";
		String verUrl = CebTools.addGetParam(
				"http://lifepay.example/LifePayment/app/appVersionInfo.json",
				new String[] { "versionNo", 
						"osName" },
				new String[] { versionNo, osName });
		Bundle bundle = getBundle(verUrl, CHECK_VERSION_UPDATE);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}
	
	private void saveLifeTips() {
		// Empties the previous list object, then points the static field at the push list of the
		// latest info response.
		pushModelList.clear();
		pushModelList = infoListModel.getPushModelList();
	}
	
	
	/**
	 * The right button opens PaymentRemindFragment and needs the host to be a PaymentActivity for
	 * the cast. The left button acts only when logged out.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_btn_right:
			PaymentRemindFragment fragment = new PaymentRemindFragment();
			((PaymentActivity)getActivity()).addAnimFragmentToStack(fragment);
			break;
		case R.id.title_bar_btn_left:
			if (!UserHelper.isAlreadyLogin(baseFragmentActivity)) { // 未登录
				Intent intent = new Intent(baseFragmentActivity, 
						LoginActivity.class);
				 startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询分享送优惠券的用户
	 */
	public void queryShareUserInfo() {
		// 获取该客户的sessionId.
		String sessionId = UserHelper.getSessionId(sp);
		// Requests the current user's info; the QUERY_USER_INFO case decides whether a coupon is
		// sent.
		String[] paramName = new String[] { "sessionId" };
		String[] paramVal = new String[] { sessionId };

		String queryTipsUrl = CebTools.addGetParam(
				"http://lifepay.example/LifePayment/user/queryUserInfo.json",
				paramName, paramVal);

		Bundle queryTipsBundle = getBundle(queryTipsUrl, QUERY_USER_INFO);
		pellevelLoad.load(baseFragmentActivity, queryTipsBundle);
	}
	
	/**
	 * 分享成功以后赠送一次机会
	 * @param activityType
	 */
	private void shareSuccessCallback(String activityType) {
		// 获取该客户的sessionId.
		String sessionId = UserHelper.getSessionId(sp);
		// Sends the session id and activity type; the SHARE_SUCCESS_CALLBACK case saves the
		// returned coupon count.
		String[] paramName = new String[] { "sessionId",
				"activityType"};
		String[] paramVal = new String[] { sessionId, activityType};

		//按活动类型发送优惠券
		String shareSuccessUrl = CebTools.addGetParam(
				"http://lifepay.example/LifePayment/user/sendCashCouponByActivityType.json",
				paramName, paramVal);

		Bundle bundle = getBundle(shareSuccessUrl, SHARE_SUCCESS_CALLBACK);
		pellevelLoad.load(baseFragmentActivity, bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a login started by a category click that ends with LOGIN_SUCESS continues: the
		// title bar is refreshed and the query runs for the category saved before login.
		if(requestCode == ITEM_REQ && resultCode == LoginActivity.LOGIN_SUCESS){
			refreshPhoneNum();
			itemRequest();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The left button is always shown with the phone or login look. The right notice button shows
	 * only when logged in and tips have already been grouped.
	 */
	@Override
	protected void initTitleBar() {
		// 显示该Fragment的普通标题栏.
		showTitlebar();
		getTitleBar().showLeftButton();
		refreshPhoneNum();
		if(UserHelper.isAlreadyLogin(baseFragmentActivity) && (paymentTips != null && paymentTips.size() > 0)) {
			getTitleBar().setRightButtonNoticeLooks(this);
		} else {
			getTitleBar().hideRightButton();
		}
	}

}
