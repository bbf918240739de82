/*
 * Hosts four tab screens (payment, shake coupons, payment records, more) in a TabHost switched by
 * a bottom MenuView, plus an embedded marquee child activity. onCreate builds the layout, menu and
 * tabs, may show a password-reset notice, then either asks about location or starts it directly
 * unless a stored refusal says not to. The location listener writes the public static coordinates
 * and city fields, and onDestroy stops it. awardChanceCallback sends a request through
 * PellevelLoad; doInBackground fetches the response into the same Bundle, and doInUI then updates
 * the coupon badge, the stored count and the shake screen. The static cebHomeTabActivity field
 * points at the latest created instance.
 */
package com.soltaVia.cebActivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.coupon.ShakeActivity;
import com.soltaVia.cebActivity.more.MoreActivity;
import com.soltaVia.cebActivity.payment.MarqueeActivity;
import com.soltaVia.cebActivity.payment.PaymentActivity;
import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebActivity.paymentrecord.PaymentRecordActivity;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebActivity.user.ModifyPasswordActivity;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.ActivityManagerTool;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.RequestErrUtil;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.BadgeView;
import com.soltaVia.cebView.MenuView;
import com.soltaVia.cebView.TitleBarView;
import com.pellevel.PellevelLoad;
import com.pellevel.PellevelTools;
import com.pellevel.PellevelUrlConnection;
import com.pellevel.listener.PellevelLoadListener;

public class CebHomeTabActivity extends TabActivity implements
		MenuView.OnItemSelectedListener, PellevelLoadListener {

	protected ViewGroup rootView;
	public MenuView mvBottomMenu; // page底部menuview

	private TabHost tabHost;
	public static final String FROM_CLASS_NAME = "FROM_CLASS_NAME";
	protected TitleBarView titleBarView;
	public static final String TS_PAYMENT = "PAYMENT";
	public static final String TS_SHAKE = "SHAKE";
	public static final String TS_MORE = "MORE";
	public static final String TS_PAYRECORD = "PAYRECORD";
	/** Preference: the user answered 不允许 to the location prompt. */
	private static final String PREF_TAG_IS_GPS_REFUSED = "PREF_TAG_IS_GPS_REFUSED";

	private SharedPreferences sp;
	/**
	 * Set in onCreate and never cleared here, so it refers to the most recently created instance;
	 * doInUI updates the badge through it.
	 */
	public static CebHomeTabActivity cebHomeTabActivity = null; // 存入全局对象

	// 以下定位参数需用到
	public BDLocation location;
	public LocationClient mLocationClient; //baidu 地图sdk使用
	public MyLocationListenner myListener = new MyLocationListenner(); //baidu 地图sdk使用
	/**
	 * Stay 0 (and the city stays at its default) until the first location callback arrives, or for
	 * good if location is never started.
	 */
	public static double latitude = 0; // 由百度定位回调赋值
	public static double longitude = 0; // 由百度定位回调赋值
	public static String address;   // 地址街道
	public static String cityName = "北京"; // 由百度定位回调赋值
	public static String provinceName;

	public LocalActivityManager marqueeActivityManager = new LocalActivityManager(this, true);

	/**
	 * 优惠券 获得张数badge
	 */
	private BadgeView  couponObtainAmountBadgeView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PellevelTools.initData(this);
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		//将当前activity放到ActivityManagerTool的列表中
		ActivityManagerTool.getInstance().addActivity(this);
		cebHomeTabActivity = this;

		setContentView(R.layout.ceb_home);
		titleBarView = (TitleBarView) findViewById(R.id.tbv_title_bar);
		mvBottomMenu = (MenuView) findViewById(R.id.mv_bottom_menu);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		tabHost.setup();

		//添加跑马灯
		Intent intent = new Intent(this, MarqueeActivity.class);
		// The marquee runs as a child of this activity's LocalActivityManager, keyed by its simple
		// class name, so getActivityById with that name can retrieve it.
		getLocalActivityManager().startActivity(MarqueeActivity.class.getSimpleName(), intent);

		initTitleBar();
		initBottomMenuView();
		// Tabs must exist before onItemSelected switches by tag; the tags double as
		// LocalActivityManager ids for the tab activities.
		initTabHost();

		String fromClassName = getIntent().getStringExtra(FROM_CLASS_NAME);

		// 显示登陆密码已被重置（仅当登陆密码被重置后才显示）
		if (ModifyPasswordActivity.class.getSimpleName().equals(fromClassName)) {
			final CebDialog cebDialog = new CebDialog(
					CebHomeTabActivity.this, R.drawable.dialog_icon_key, null,
					"亲，您的登陆密码已重置！\n请牢记哦！");

			cebDialog.addPurpleButton("好的", new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					cebDialog.cancel();

				}
			});
			cebDialog.show();

		}

		//百度定位开关
		boolean isGps = getIntent().getBooleanExtra("isGps", false);
		// Location starts only after 好. The answer is kept, so a later start without the prompt
		// locates only if the user did not refuse.
		if (isGps == true) {

			final CebDialog gpsDialog = new CebDialog(
					CebHomeTabActivity.this,
					R.drawable.dialog_view_icon_tips, null, "瑶瑶缴费要使用你的当前位置");

			gpsDialog.addWhiteButton("不允许", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// commit writes synchronously, so the next onCreate without the isGps extra
					// reads the refusal and skips gpsUsed.
					sp.edit().putBoolean(PREF_TAG_IS_GPS_REFUSED, true).commit();
					gpsDialog.cancel();
				}
			});

			gpsDialog.addPurpleButton("好", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					sp.edit().putBoolean(PREF_TAG_IS_GPS_REFUSED, false).commit();
					gpsDialog.cancel();
					//GPS使用
					gpsUsed();
				}
			});

			gpsDialog.show();

		} else if (!sp.getBoolean(PREF_TAG_IS_GPS_REFUSED, false)) {
			//GPS使用
			gpsUsed();
		}

	}

	@Override
	protected void onDestroy() {
		// Location started in onCreate (or after 好) stops with this screen.
		if (mLocationClient != null) {
			// Unregistering before stop keeps later callbacks from rewriting the static location
			// fields after this screen is gone.
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	public void refreshLoginState() {
		
		// A TabHost with Intent content starts each tab activity under its tag as the id, so
		// TS_PAYMENT finds the payment tab; before that tab is first shown the lookup returns null
		// and nothing is refreshed.
		PaymentActivity paymentActivity = (PaymentActivity) getLocalActivityManager()
				.getActivity(TS_PAYMENT);
		if (paymentActivity != null) {
			
			PaymentIndexFragment paymentIndexFragment = (PaymentIndexFragment) paymentActivity.mFragmentManager.findFragmentByTag(PaymentIndexFragment.class.getSimpleName());
			if (paymentIndexFragment != null) {
				
				paymentIndexFragment.refreshPhoneNum();
				
			}
			
		}

	}

	protected void initBottomMenuView() {
		mvBottomMenu.setVisibility(View.VISIBLE);
		mvBottomMenu.addItem("缴费", R.drawable.menu_item_icon_payment, this);
		mvBottomMenu.addItem("摇摇优惠", R.drawable.menu_item_icon_shake, this);
		mvBottomMenu.addItem("缴费记录", R.drawable.menu_item_icon_payment_record,
				this);
		mvBottomMenu.addItem("更多", R.drawable.menu_item_icon_more, this);

		// 刷新
		mvBottomMenu.setSelection(0);

	}

	private void initTabHost() {
		tabHost.addTab(tabHost
				.newTabSpec(TS_PAYMENT)
				.setIndicator(TS_PAYMENT)
				.setContent(
						new Intent(CebHomeTabActivity.this,
								PaymentActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TS_SHAKE)
				.setIndicator(TS_SHAKE)
				.setContent(
						new Intent(CebHomeTabActivity.this, ShakeActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TS_PAYRECORD)
				.setIndicator(TS_PAYRECORD)
				.setContent(
						new Intent(CebHomeTabActivity.this,
								PaymentRecordActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TS_MORE)
				.setIndicator(TS_MORE)
				.setContent(
						new Intent(CebHomeTabActivity.this, MoreActivity.class)));

	}

	@Override
	public void onItemSelected(View v /* actually item view */, int position) {
		// Leaving for any tab other than payment trims the payment tab's fragment stack first, so
		// returning shows the payment screen from its first fragment.
		if (position != 0) {

			cleanPayFragments();

		}

		switch (position) {
		case 0:
			tabHost.setCurrentTabByTag(TS_PAYMENT);
			break;
		case 1:

			tabHost.setCurrentTabByTag(TS_SHAKE);
			break;
		case 2:
			tabHost.setCurrentTabByTag(TS_PAYRECORD);
			break;
		case 3:
			tabHost.setCurrentTabByTag(TS_MORE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful login started from a menu item, the item that was clicked is
		// selected, so the tab the user asked for opens.
		if (requestCode == MenuView.MENU_ITEM && resultCode == LoginActivity.LOGIN_SUCESS) {

			mvBottomMenu.setSelectionByView(mvBottomMenu.getClickView());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static Intent getGoToCebHomeTabActivityIntent(Context context) {
		Intent intent = new Intent(context, CebHomeTabActivity.class);
		String fromClassName = context.getClass().getSimpleName();
		intent.putExtra(FROM_CLASS_NAME, fromClassName);

		// 不允许重复启动本类的实例
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public void initCouponObtainAmountView(int couponObtainCount) {
		// 初始化
		if (couponObtainAmountBadgeView == null) {
			View target = mvBottomMenu
					.getItemView(1)
					.findViewById(R.id.mb_ib_menu);
			couponObtainAmountBadgeView = new BadgeView(this, target);
			couponObtainAmountBadgeView.setTextColor(getResources().getColor(R.color.white));
			couponObtainAmountBadgeView.setBackgroundResource(R.drawable.notice_num_tv_bg);
			couponObtainAmountBadgeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			couponObtainAmountBadgeView.setGravity(Gravity.CENTER);
			couponObtainAmountBadgeView.setTextSize(12);

		}

		// Zero hides the badge; any other count is shown as text, e.g. 3 becomes "3".
		if (couponObtainCount == 0) {

			couponObtainAmountBadgeView.hide();
		} else {
			couponObtainAmountBadgeView.setText(couponObtainCount + "");
			couponObtainAmountBadgeView.show();
		}

	}

	/**
	 * 通过子activity的id和fragment的tag获得该子activity中fragment的引用
	 *
	 * @param fragmentTag，即fragment在子activity中添加时的tag
	 */
	public <T> T getFragmentByActivityIdAndFragmentClassName(String activityId,
			String fragmentTag) {

		Fragment fragment = null;

		// Returns null when no child activity has this id or when it is not a FragmentActivity;
		// the cast to T is unchecked, so a wrong type fails only where the caller uses the result.
		Activity activity = getActivityById(activityId);

		if (null != activity && activity instanceof FragmentActivity) {

			FragmentActivity fragmentActivity = (FragmentActivity) activity;
			FragmentManager fragmentManager = fragmentActivity
					.getSupportFragmentManager();
			fragment = fragmentManager.findFragmentByTag(fragmentTag);
		}

		return (T) fragment;
	}

	public Activity getActivityByTag(String sub_activity_tag) {
		return this.getLocalActivityManager().getActivity(sub_activity_tag);
	}

	public Activity getActivityById(String sub_activity_id) {
		// Same lookup as getActivityByTag: for tab content the id is the tab tag.
		return this.getLocalActivityManager().getActivity(sub_activity_id);
	}

	/**
	 * 设置底部menu按钮的选中状态
	 */
	public void setButtomMenuViewSelection(int index) {

		mvBottomMenu.setSelection(index);

	}

	protected void initTitleBar() {
		titleBarView.setVisibility(View.GONE);
	}

	public MenuView getBottomMenuView() {
		return mvBottomMenu;
	}

	/**
	 * 以下是定位的代码
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, leaving the previous static values in place.
			if (location == null)
				return;

			// Each fix overwrites the shared static fields that other screens read, replacing the
			// default city.
			cityName = location.getCity();
			provinceName = location.getProvince();
			PellevelTools.writeLog("当前省：" + provinceName + "当前城市：" + cityName);
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			address = location.getAddrStr();

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void gpsUsed() {
		
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setProdName("ceb");
		// Address type "all" asks for the address details that the listener reads through getCity,
		// getProvince and getAddrStr; coordinates come back as bd09ll.
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(10);
		option.disableCache(true);
		option.setPriority(2); // 定位优先级
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// An explicit request is sent only once the client reports it has started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

	}

	/**
	 * 清理缴费模块的fragment
	 */
	private void cleanPayFragments() {

		if (PaymentActivity.paymentActivity != null) {

			FragmentManager mFragmentManager = PaymentActivity.paymentActivity.mFragmentManager;

			// 移除回退栈中除第一个以外的fragment
			int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
			for (int i = 0; i < backStackEntryCount; i++) {

				if (i != 0) {

					FragmentTransaction fmTransaction = mFragmentManager
							.beginTransaction();
					FragmentManager.BackStackEntry backStackEntry = mFragmentManager
							.getBackStackEntryAt(i);
					// Each back stack entry's name is used as a fragment tag, so fragments must be
					// added with matching tag and back stack name for this lookup to find them.
					String fragmentTag = backStackEntry.getName();
					Fragment childFragment = mFragmentManager
							.findFragmentByTag(fragmentTag);

					fmTransaction.remove(childFragment);
					// commitAllowingStateLoss lets the removal go through even if the payment
					// activity has already saved its state.
					fmTransaction.commitAllowingStateLoss();

				}
			}
		}
	}

	/**
	 * 优惠券重触动后发请求
	 */

	private final int AWARD_SUCCESS_CALLBACK = 1227;

	/**
	 * 按活动类型请求发放一次摇奖机会
	 * 
	 * @param activityType 活动类型
	 */
	public void awardChanceCallback(String activityType) {

		String sessionId = UserHelper.getSessionId(sp);

		String[] paramNameTem = { "sessionId", "activityType" };
		String[] paramValueTem = { sessionId, activityType };
		// Builds a GET URL with sessionId and activityType appended as query parameters.
		String path = CebTools.addGetParam("https://lifepayment.example/LifePayment/user/sendCashCouponByActivityType.json",
				paramNameTem, paramValueTem);
		Bundle params = new Bundle();
		// The tag travels in the Bundle through doInBackground and back to doInUI, which uses it
		// to choose the handler.
		params.putInt("asyncTag", AWARD_SUCCESS_CALLBACK);
		params.putString("my_path", path);
		PellevelLoad.getAloneInstance(this).load(this, params);

	}

	/**
	 * Required by PellevelLoadListener. This class uses only the Bundle overloads.
	 */
	@Override
	@Deprecated
	public void doInUI(Object result, int loadCode) {
	}

	@Override
	@Deprecated
	public Object doInBackground(int loadCode) {
		return null;
	}

	@Override
	public void doInUI(Bundle data) {

		int asyncTag = data.getInt("asyncTag");

		switch (asyncTag) {
		case AWARD_SUCCESS_CALLBACK:
			// When the helper reports an error (shown as a dialog) the rest is skipped, so the
			// badge and stored count stay unchanged.
			if (RequestErrUtil.handleRequestErro(this, data, "userModel", TipType.DIALOG)) {
				return;
			}

			UserModel userModel = RequestErrUtil.getBeanData(data, UserModel.class);
			SharedPreferences.Editor editor = sp.edit();
			Integer couponObtainCount = userModel.getCouponObtainCount();
			// A missing count is treated as zero, which hides the badge and stores 0.
			if (couponObtainCount == null) {
				
				couponObtainCount = 0;
				
			}
			cebHomeTabActivity.initCouponObtainAmountView(couponObtainCount);
			// The count is also persisted under this key for readers outside this class.
			editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT",
					couponObtainCount);
			editor.commit();

			AlertTools.showErrorMsgDialog(this,
					R.drawable.dialog_view_icon_success, null,
					"亲，恭喜您获得一次摇奖机会！");
			

			// 回调成功后，重新刷新一次摇奖机优惠券结果页面信息
			if (ShakeActivity.shakeActivity != null) {

				ShakeActivity.shakeActivity.updateCouponInfoView();

			}


			break;

		default:
			break;

		}

	}

	@Override
	public Bundle doInBackground(Bundle params) {
		String myPath = params.getString("my_path");

		try {
			// Without a path nothing is fetched and the Bundle comes back unchanged.
			if (myPath != null) {
				String responseStr = PellevelUrlConnection.getConnectionStr(this, myPath); // 访问网络								
				PellevelTools.writeLog(responseStr);
				// On success the raw response is added under responseData in the same Bundle; if
				// the fetch throws, the exception is logged and the Bundle is returned without it,
				// leaving RequestErrUtil to deal with the missing data.
				params.putString("responseData", responseStr); // 保存返回数据
			}
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
		return params;
	}

}
