/*
 * Runs a shake-for-coupon screen: accelerometer events are checked for a fast enough movement,
 * which makes the phone vibrate, stops listening and posts a message so a ShakeChanceFragment on
 * top can handle the shake. Two sliding drawers show cash coupon and rechargeable card records.
 * Opening either drawer pauses shake detection, and closing it resumes detection. Counts and
 * totals fetched from the server are cached in the shared preferences sp, and updateCouponInfoView
 * reads that cache to choose between a ShakeChanceFragment and a NoChanceFragment. Share results
 * arrive through the global G.shareStatus, which onResume shows once in a dialog and then resets,
 * while server replies come back through doInUI keyed by the asyncTag given to getBundle.
 */
package com.soltaVia.cebActivity.coupon;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.mobilephone.InputPhoneNumFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.CebMenuDialog;
import com.soltaVia.cebDialog.ShakeResultDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.G;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.MultiDirectionSlidingDrawer;
import com.soltaVia.cebView.TitleBarView;
import com.pellevel.PellevelTools;

/**
 * 
 * 摇一摇
 * 
 */
public class ShakeActivity extends BaseFragmentActivity implements SensorEventListener{
    /**
     * Request tags passed to getBundle and read back as asyncTag in doInUI, where each selects its
     * own reply branch.
     */
    private static final int QUERY_USER_INFO = 0;

    private static final int QUERY_SHARE_USER_INFO = 1;

    public static final int SHARE_SUCCESS_CALLBACK = 2;
    
    /**
     * Message code for the handler only, so it travels on a separate channel from the request tags
     * above.
     */
    private static final int SENSOR_SHAKE = 10;

	private SensorManager sensorManager;

	private Vibrator vibrator; // 震动

	private MultiDirectionSlidingDrawer drawerRechargableCardRecord; // 充值卡抽屉

	private MultiDirectionSlidingDrawer drawerMyCouponRecord; // 我的优惠券抽屉

	private TitleBarView titleBarView; // 标题栏
	
	private TextView cashCouponText; // 我的优惠券金额
	
	private TextView rechargableCardText; // 充值卡金额
	
	private ImageView item1ArrowControl;
	
	private ImageView item2ArrowControl;
	
	/**
	 * Starts at 0, so the first event's interval is the whole clock value; the speed then comes
	 * out near zero and the first reading can never count as a shake.
	 */
	private long lastUpdateTime; // 上次检测时间
	
	private float lastX, lastY, lastZ; // 最后摇动的x， y ，z方向坐标
	
	private String sensorLog = ""; 
	
	/**
	 * Set in onCreate so other classes can reach the running instance.
	 */
	public static ShakeActivity shakeActivity;
	
	/**
	 * Built on the thread that creates the activity, so fragment work triggered by a shake runs
	 * there rather than inside the sensor callback.
	 */
	private Handler handler = new Handler(){
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
               case SENSOR_SHAKE:
                   Fragment fragment = getTopFragment();
                   // The shake is acted on only when the top fragment's simple class name is
                   // ShakeChanceFragment; otherwise it is dropped, and since onSensorChanged has
                   // already unregistered, nothing more is detected until a register call.
                   if (fragment != null && ShakeChanceFragment.class.getSimpleName().equals(fragment.getClass().getSimpleName())) {
                       ShakeChanceFragment frag = (ShakeChanceFragment) fragment;
                       frag.onShake();
                   }
                   break;
               }
	        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		shakeActivity = this;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		titleBarView = (TitleBarView) findViewById(R.id.shake_title_bar);
		titleBarView.setTitle("摇一摇");
		// The cash coupon fragment is added before the card fragment, and this order is what
		// backToShakeMenu and refreshRechareButton rely on when they read back-stack index 1.
		// updateCouponInfoView runs last so the shake or no-chance fragment is stacked above both.
		initCashCouponView();
		initRechargeableCardView();
		updateCouponInfoView();

	}

	/**
	 * 初始化充值卡
	 */
	private void initRechargeableCardView() {

		drawerRechargableCardRecord = (MultiDirectionSlidingDrawer) 
				findViewById(R.id.rechargeable_card_record_drawer);
		RelativeLayout rechargeableCardLayout = (RelativeLayout) findViewById(R.id.rechargeable_card_layout);
		item1ArrowControl = (ImageView) findViewById(R.id.item1_arrow_control);
		rechargeableCardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing this drawer resumes shake detection and opening it pauses detection, so
				// shakes are not counted while records are on screen.
				if (drawerRechargableCardRecord.isOpened()) {
					drawerRechargableCardRecord.animateClose();
					drawerRechargableCardRecord.setVisibility(View.GONE);
					item1ArrowControl.setBackgroundResource(R.drawable.item_arrow_down);
					registerOrUnregister(true);
				} else {
					registerOrUnregister(false);
					item1ArrowControl.setBackgroundResource(R.drawable.item_arrow_up);
					drawerRechargableCardRecord.setVisibility(View.VISIBLE);
					drawerRechargableCardRecord.animateOpen();
				}
				
				// Any open coupon drawer is closed here too, so at most one drawer is open; the
				// listener is left in the state set just above.
				if (drawerMyCouponRecord.isOpened()) {
					drawerMyCouponRecord.animateClose();
					item2ArrowControl.setBackgroundResource(R.drawable.item_arrow_down);
				}
			}
		});
		rechargableCardText = (TextView) findViewById(R.id.rechargeable_card_text);
		MyCouponFragment rechargeableCardFragment = new MyCouponFragment();
		// The card list shows a recharge button, while the cash coupon list in initCashCouponView
		// is marked with setMyCard instead.
		rechargeableCardFragment.setShowRechargeButton(true);
		addFragmentToStack(R.id.rechargeable_card_content, rechargeableCardFragment);

	}

	/**
	 * 初始化现金券
	 */
	private void initCashCouponView() {
		drawerMyCouponRecord = (MultiDirectionSlidingDrawer) 
				findViewById(R.id.my_coupon_record_drawer);
		RelativeLayout cashCouponLayout = (RelativeLayout) findViewById(R.id.cash_coupon_layout);
		item2ArrowControl = (ImageView) findViewById(R.id.item2_arrow_control);
		cashCouponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerMyCouponRecord.isOpened()) {
					drawerMyCouponRecord.animateClose();
					item2ArrowControl.setBackgroundResource(R.drawable.item_arrow_down);
					registerOrUnregister(true);
				} else {
					registerOrUnregister(false);
					item2ArrowControl.setBackgroundResource(R.drawable.item_arrow_up);
					drawerMyCouponRecord.animateOpen();
				}
				
				if (drawerRechargableCardRecord.isOpened()){
					drawerRechargableCardRecord.animateClose();
					item1ArrowControl.setBackgroundResource(R.drawable.item_arrow_down);
				}
			}
		});
		
		cashCouponText = (TextView) findViewById(R.id.cash_coupon_text);
		MyCouponFragment fragment = new MyCouponFragment();
		fragment.setMyCard(true);
		addFragmentToStack(R.id.content, fragment);
	}
	

	@Override
	protected void onResume() {
	    // Only starts the request; the reply lands in doInUI, which updates the cache and the
	    // views.
	    queryUserInfo();
		// Listening resumes here only while a share status is pending and the cached count of
		// chances is above 0.
		if (!G.shareStatus.equals(G.ShareStatus.NO_SHARE)) {
			int couponObtainCount = sp.getInt("PREF_TAG_COUPON_OBTAIN_COUNT", 0);
			if (couponObtainCount > 0 && sensorManager != null) {
				registerShakeListener();
			}
		}
		
		if (G.shareStatus.equals(G.ShareStatus.SHARE_SUCCESS)) { // 分享成功
		    CebDialog shareSuccDialog = new CebDialog(this,
                    R.drawable.dialog_view_icon_success, null, "分享成功");
           shareSuccDialog.addPurpleButton("好的", 
                   shareSuccDialog.getJustCancelDialogClickListener());
           shareSuccDialog.show();
           // The reply to this second query, tagged QUERY_SHARE_USER_INFO, decides whether the
           // home tab is told a chance was awarded.
           queryShareUserInfo();
           // Reset so the dialog appears once; every branch here ends at NO_SHARE, so the block
           // below then runs too.
           G.shareStatus = G.ShareStatus.NO_SHARE;
        } else if (G.shareStatus.equals(G.ShareStatus.SHARE_FAIL)) {
            CebDialog shareFailDialog = new CebDialog(this,
                    R.drawable.dialog_view_icon_cry, null, "分享失败");
           shareFailDialog.addPurpleButton("好的", 
                   shareFailDialog.getJustCancelDialogClickListener());
           shareFailDialog.show();
           G.shareStatus = G.ShareStatus.NO_SHARE;
        } else if (G.shareStatus.equals(G.ShareStatus.NO_INSTALL)) {
            CebDialog noInstallDialog = new CebDialog(this,
                    R.drawable.dialog_view_icon_tips, null,
                    "亲，您尚未安装微信，请安装后再试试吧。");
           noInstallDialog.addPurpleButton("好的", 
                   noInstallDialog.getJustCancelDialogClickListener());
           noInstallDialog.show();
           G.shareStatus = G.ShareStatus.NO_SHARE;
        }
		
		/*
		 * 摇奖结果对话框未显示时继续摇一摇，正在显示时取消监听器
		 */
		if (G.shareStatus.equals(G.ShareStatus.NO_SHARE)) {
			// With both drawers closed, shaking continues unless the last result dialog is still
			// showing, in which case listening stops so a new shake cannot start over it.
			ShakeChanceFragment shakeChanceFragment = (ShakeChanceFragment) getFragmentByTag(ShakeChanceFragment.class.getSimpleName());
			
			if (shakeChanceFragment != null && !drawerRechargableCardRecord.isOpened()
	                && !drawerMyCouponRecord.isOpened()  ) { // 两个抽屉均关闭
				ShakeResultDialog shakeResultDialog = shakeChanceFragment.getShakeResultDialog();
				if (shakeResultDialog != null) {
					if (!shakeResultDialog.isShowing()) {
						shakeChanceFragment.shakeContinue();
					} else {
						sensorManager.unregisterListener(this); 
					}
				} else {
					shakeChanceFragment.shakeContinue();
				}
				
			} 
			
		}
		super.onResume();
	};

	/**
	 * 异步处理结果回调
	 */
	public void doInUI(Bundle bundle) {
	    // For a user info reply, the view is refreshed even on error, so it falls back to whatever
	    // values are already cached.
	    int asyncTag = bundle.getInt("asyncTag");
        if (asyncTag == QUERY_USER_INFO) {
            if (!handleRequestErro(bundle, "userModel", TipType.DIALOG)) {
                UserModel userModel = getBeanData(bundle, UserModel.class);
                updateCouponInfoSP(userModel);
            } else {
                AlertTools.showErrorMsg(this, bundle);
            }
            updateCouponInfoView();
        } else if (asyncTag == SHARE_SUCCESS_CALLBACK) {
            if (!handleRequestErro(bundle, "userModel", TipType.DIALOG)) {
                UserModel userModel = getBeanData(bundle, UserModel.class);
                SharedPreferences.Editor edit = sp.edit();
                // A null count is treated as 0. It is sent to the home tab and cached under the
                // same key that onResume and updateCouponInfoView read.
                Integer count = userModel.getCouponObtainCount();
                if (null == count) {
                    count = 0;
                }
                CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(count);
                edit.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", count);
                edit.commit();
                AlertTools.showErrorMsgDialog(this, R.drawable.dialog_view_icon_success, null,
                        "亲，恭喜您获得一次摇奖机会！");
            }
        } else if (asyncTag == QUERY_SHARE_USER_INFO) {
            if (!handleRequestErro(bundle, "userModel", TipType.DIALOG)) {
                UserModel userModel = getBeanData(bundle, UserModel.class);
                // The home tab is told only when CebTools judges that this reply shows a chance
                // was gained for the current G.activityType.
                if (CebTools.isShowObtainOneChance(G.activityType, userModel)) {
                    if (CebHomeTabActivity.cebHomeTabActivity != null) {
                        CebHomeTabActivity.cebHomeTabActivity.awardChanceCallback(G.activityType);
                    }
                }
            }
        }
	}

	/**
	 * 注册摇一摇监听器
	 */
	public void registerShakeListener() {
		if (sensorManager != null ) {
			// The result of each attempt is appended to sensorLog, and the whole log is written to
			// Sensor.log under the data path.
			boolean registered = sensorManager.registerListener(this, 
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
			if (registered) {
				// sensorLog accumulates across calls, and each write stores the whole history, not
				// just this attempt.
				sensorLog += "  status:true\n";
			} else {
				sensorLog += "  status:false\n";
			}
			PellevelTools.writeFile(PellevelTools.getDataPath() + "Sensor.log", sensorLog.getBytes());
		}
	}
	
	/**
	 * 根据抽屉是否打开取消监听，或注册监听器
	 */
	public void registerOrUnregister(boolean isRegister) {
		// Nothing happens while a NoChanceFragment is on top, so closing a drawer cannot restart
		// shaking when no chances are left.
		if (!getTopFragment().getTag().equals("NoChanceFragment")) {
			if (sensorManager != null && isRegister) {
				registerShakeListener();
			} else if (sensorManager != null && !isRegister) {
				sensorManager.unregisterListener(this);
			}
		}
		
	}
	
	/**
	 * 移除监听器
	 */
	public void unregisterListener() {
		// Besides stopping the sensor, the top fragment is swapped for a NoChanceFragment; both
		// steps are skipped when there is no sensor manager.
		if (sensorManager != null ) {
			sensorManager.unregisterListener(this);
			
			popTopFragment();
			Fragment noChanceFragment = new NoChanceFragment();
			addFragmentToStack(R.id.shake_chance_fragment, noChanceFragment);
		}
		
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each of the three values defaults to 0 when null, and all three are stored in a single
	 * commit under the keys that showCouponTotalAmount and updateCouponInfoView read.
	 */
	public void updateCouponInfoSP(UserModel userModel) {
		Integer shakeCount = userModel.getCouponObtainCount();
		if (null == shakeCount) {
		    shakeCount = 0;
		}
		CebHomeTabActivity.cebHomeTabActivity.initCouponObtainAmountView(shakeCount);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", shakeCount);
		Integer couponTotalAmount = userModel.getCouponTotalAmount();
		if (null == couponTotalAmount) {
		    couponTotalAmount = 0;
		}
		edit.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", couponTotalAmount);
		Integer cardsTotalAmount = userModel.getCardsTotalAmount();
		if (null == cardsTotalAmount) {
		    cardsTotalAmount = 0;
		}
		edit.putInt("cards_total_amount", cardsTotalAmount);
		edit.commit();
	}
	
	public void onBackPressed() {
		// On the shake pages, back asks to quit and logs the user out. Deeper pages are popped
		// instead, and the title bar hidden by gotoSelectContact is shown again when leaving the
		// phone page.
		String tag = getTopFragment().getTag();
		if (tag.equals("ShakeChanceFragment") || tag.equals("NoChanceFragment")) {
		    final CebDialog exitDialog = new CebDialog(this,
                    R.drawable.dialog_view_icon_tips, null, "您确定要退出客户端？" );
           exitDialog.addWhiteButton("取消", 
                   exitDialog.getJustCancelDialogClickListener());
           exitDialog.addPurpleButton("退出", new View.OnClickListener() {
               
               @Override
               public void onClick(View v) {
                   UserHelper.userLogout(ShakeActivity.this);
                   ShakeActivity.this.finish();
                   exitDialog.cancel();
               }
           });
           exitDialog.show();
		} else {
			if (tag.equals("InputPhoneNumFragment")) {
				titleBarView.setVisibility(View.VISIBLE);
			}
			popTopFragment();
		}
	}
	
	/**
	 * 跳转到选择手机号页面
	 */
	public void gotoSelectContact() {
		// The title bar is hidden here; onBackPressed and backToShakeMenu make it visible again.
		InputPhoneNumFragment inputPhoneNumFragment = new InputPhoneNumFragment();
		inputPhoneNumFragment.setFromRechargeableCard(true);
		addFragmentToStack(inputPhoneNumFragment);
		titleBarView.setVisibility(View.GONE);
	}
	
	/**
	 * 返回摇一摇页面
	 */
	public void backToShakeMenu() {
		// Pops one fragment per call and recurses until a shake page is on top. For example, with
		// the phone page on top, one pop and one recursive call reach ShakeChanceFragment, and
		// then the card fragment at back-stack index 1 is refreshed and the totals are redrawn.
		String tag = getTopFragment().getTag();
		if (tag.equals("ShakeChanceFragment") || tag.equals("NoChanceFragment")) {
			titleBarView.setVisibility(View.VISIBLE);
			FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(1);
			MyCouponFragment fragment = (MyCouponFragment) mFragmentManager.findFragmentByTag(backEntry.getName());
			fragment.handleButton();
			fragment.showFirstTab();
			fragment.reloadConsumeCouponRecords();
			updateCouponInfoView();
		} else {
			popTopFragment();
			backToShakeMenu();
		}
	}
	
	/**
	 * 显示优惠券和充值卡总金额
	 */
	public void showCouponTotalAmount() {
		// Both totals come from the cache written by updateCouponInfoSP, default to 0 when absent,
		// and pass through CebTools.centFormatToYuan before the unit is appended.
		int couponTotalAmount = sp.getInt("PREF_TAG_COUPON_TOTAL_AMOUNT", 0);
		String couponTotalAmountYuan = CebTools.centFormatToYuan(couponTotalAmount );
		cashCouponText.setText(couponTotalAmountYuan + " 元");
		int cardsTotalAmount = sp.getInt("cards_total_amount", 0);
		String cardsTotalAmountYuan = CebTools.centFormatToYuan(cardsTotalAmount );
		rechargableCardText.setText(cardsTotalAmountYuan + " 元");
	}
	
	public void refreshRechareButton() {
		showCouponTotalAmount();
		// Uses the same index-1 lookup as backToShakeMenu. setShowTipOnFinish is set before the
		// reload so it applies to this reload.
		FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(1);
		MyCouponFragment fragment = (MyCouponFragment) mFragmentManager.findFragmentByTag(backEntry.getName());
		fragment.handleButton();
		fragment.setShowTipOnFinish(true);
		fragment.reloadObtainCouponRecords ();
	}
	
	/**
	 * 查询用户信息
	 */
	public void queryUserInfo() {
        // The session id is sent as a GET parameter, and the QUERY_USER_INFO tag routes the reply
        // to the cache-and-refresh branch of doInUI.
        String sessionId = UserHelper.getSessionId(sp);
        String[] names = new String[] { "sessionId" };
        String[] values = new String[] { sessionId };

        String url = CebTools.addGetParam("https://lifepay.example/LifePayment/user/queryUserInfo.json", names,
                values);
        Bundle bundle = getBundle(url, QUERY_USER_INFO);
        pellevelLoad.load(this, bundle);
    }
	
	/**
     * 更新摇一摇次数
     */
    public void updateCouponInfoView() {
        // With chances left, the phone page is left alone, a shake page on top just updates its
        // count, and otherwise a new ShakeChanceFragment is pushed and listening starts. With none
        // left, the branch below runs.
        showCouponTotalAmount();
        int couponObtainCount = sp.getInt("PREF_TAG_COUPON_OBTAIN_COUNT", 0);
        if (couponObtainCount > 0 && sensorManager != null) {
            if (getTopFragment() != null 
                    && "InputPhoneNumFragment".equals(getTopFragment().getTag())) {
                return;
            } else if (getTopFragment() != null 
                    && "ShakeChanceFragment".equals(getTopFragment().getTag())) {
                ShakeChanceFragment fragment = (ShakeChanceFragment) getTopFragment();
                fragment.updateShakeChanceCount();
            } else {
                ShakeChanceFragment shakeChanceFragment = new ShakeChanceFragment();
                addFragmentToStack(R.id.shake_chance_fragment, shakeChanceFragment);
                registerShakeListener();
            }
        } else {
            if (getTopFragment() != null && getTopFragment().getTag().equals("ShakeChanceFragment")) {
                // Popped immediately so that the following getTopFragment calls already see the
                // fragment underneath.
                mFragmentManager.popBackStackImmediate();
            }
            // As above, the phone number page is left uncovered; a NoChanceFragment on top stays alone.
            if (getTopFragment() == null || !"InputPhoneNumFragment".equals(getTopFragment().getTag())
                    && !"NoChanceFragment".equals(getTopFragment().getTag())) {
                Fragment fragment = new NoChanceFragment();
                addFragmentToStack(R.id.shake_chance_fragment, fragment);
            }
            
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
    }
    
    /**
     * 查询分享用户信息
     */
    private void queryShareUserInfo() {
        // Same endpoint as queryUserInfo, but the QUERY_SHARE_USER_INFO tag sends the reply to the
        // chance-award branch of doInUI.
        String sessionId = UserHelper.getSessionId(sp);
        String[] paramNames = new String[] { "sessionId"};
        String[] paramValues = new String[] { sessionId };

        String url = CebTools.addGetParam("https://lifepay.example/LifePayment/user/queryUserInfo.json", paramNames,
                paramValues);
        Bundle bundle = getBundle(url, QUERY_SHARE_USER_INFO);
        pellevelLoad.load(this, bundle);
    }
    
    /**
     * 分享成功调用该接口
     * @param activityType
     */
    private void shareSuccessCallback(String activityType) {
        // Sends the session id and activity type. The reply, tagged SHARE_SUCCESS_CALLBACK,
        // updates the cached count and shows the congratulation dialog.
        String sessionId = UserHelper.getSessionId(sp);
        String[] names = new String[] { "sessionId", "activityType" };
        String[] values = new String[] { sessionId, activityType };

        String url = CebTools.addGetParam("https://lifepay.example/LifePayment/user/sendCashCouponByActivityType.json", names,
                values);
        Bundle bundle = getBundle(url, SHARE_SUCCESS_CALLBACK);
        pellevelLoad.load(this, bundle);
    }
	
	/**
	 * 程序暂停时清空监听器
	 */
	protected void onPause() {
		// Stops listening while the screen is not in front; onResume registers again only when its
		// conditions hold.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onPause();
	}
	
	/**
	 * 退出程序时清空监听器
	 */
	protected void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	public TitleBarView getTitleBarView(){
		return titleBarView;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis(); // 当前摇动时间
		long timeInterval = currentUpdateTime - lastUpdateTime; // 距上次检测的时间间隔
		// Events closer than 70 ms to the last accepted one are ignored, which also keeps
		// timeInterval above zero in the division below.
		if (timeInterval < 70) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		
		lastX = x;
		lastY = y;
		lastZ = z;
		
		// This is the size of the change in acceleration per millisecond, scaled by 10000. For
		// example, deltas of 6, 8 and 0 give 10, and over 100 ms that is 1000, below the
		// threshold; at 70 ms a change of 17.5 is needed to reach 2500.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		// 达到速度阀值，发出提示
		if (speed >= 2500) {
			// The phone vibrates for 500 ms, and listening stops so one shake yields a single
			// message. Detection resumes only when one of the register calls runs.
			vibrator.vibrate(500);
			sensorManager.unregisterListener(this);    // 解除监听器
			handler.sendEmptyMessage(SENSOR_SHAKE);
		}
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens CebMenuDialog and returns true, so the event is not passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            new CebMenuDialog(this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
