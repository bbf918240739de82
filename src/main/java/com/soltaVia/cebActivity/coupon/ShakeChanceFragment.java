/*
 * Drives the shake-for-coupon screen: it shows the remaining shake count stored in shared
 * preferences, and onShake starts a looping animation and sound, then asks the server for a coupon
 * three seconds later. The server reply arrives in doInUI, which stores the new count and totals,
 * shows a result or error dialog, and stops the sound and animation. Closing any of the three
 * dialogs calls shakeContinue, which turns shake detection back on only while chances remain. The
 * host activity is cast to ShakeActivity, so the fragment must be placed in one.
 */
package com.soltaVia.cebActivity.coupon;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;
import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.shakeanimator.GoldDropView;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebDialog.ShakeResultDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ShakeChanceFragment extends CebBaseFragment implements
		MediaPlayer.OnCompletionListener {
	private TextView tvCouponObtainCount;
	private Handler handler;
	/**
	 * Request codes passed to getBundle; doInUI reads them back under "asyncTag" to tell which
	 * request finished.
	 */
	private static final int LOAD_CODE_QUERY_USER_INFO = 4;
	private static final int LOAD_CODE_OBTAIN_COUPON = 3;
	private ImageView ivShakeGirl;
	/**
	 * Frame animation of the shaking figure; onShake plays the animation and the sounds only when
	 * this is non-null.
	 */
	private AnimationDrawable adShaking;
	private GoldDropView gdvGolds;
	private CebDialog noNetDialog;
	private ShakeResultDialog shakeResultDialog;
	private CebDialog errorDialog;

	/**
	 * Position in the shake/coin sound cycle driven by onCompletion; -1 means the next clip is the
	 * shaking sound, and clearSoundAndAnimal resets it to 0.
	 */
	private  int playCount=0;//播放掉铜板的次数

	@Override
	protected void initWidgetReference(View v) {
		tvCouponObtainCount = (TextView) v
				.findViewById(R.id.tv_coupon_obtain_amount);
		ivShakeGirl = (ImageView) v.findViewById(R.id.iv_shake_girl);
		// The drawable is read before the static image replaces it, so adShaking holds the
		// animation that onShake later checks.
		adShaking = ((AnimationDrawable) ivShakeGirl.getDrawable());
		ivShakeGirl.setImageResource(R.drawable.girl_shaking);
		gdvGolds = (GoldDropView) v.findViewById(R.id.gdv_golds);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created on the UI thread here; onShake's timer posts back through it, so onShake must
		// not run before onCreateView.
		handler = new Handler();
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// 显示摇奖机会
		updateShakeChanceCount();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Writes the count and both totals (a null total stored as 0) and commits before
	 * updateShakeChanceCount reads the count back, so the label shows the new value; it also needs
	 * CebHomeTabActivity.cebHomeTabActivity to be set.
	 */
	public void updateCouponInfoInView(UserModel userModel) {

		int shakeCount = userModel.getCouponObtainCount();

		// 更新摇一摇上方的摇奖次数提示
		CebHomeTabActivity.cebHomeTabActivity
				.initCouponObtainAmountView(shakeCount);

		SharedPreferences.Editor editor = sp.edit();

		// 更新剩余摇一摇次数
		editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT", shakeCount);

		// 更新左上角的优惠券剩余总金额
		Integer couponTotalAmount = userModel.getCouponTotalAmount();
		if (couponTotalAmount == null) {
			couponTotalAmount = 0;
		}
		editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT", couponTotalAmount);

		// 更新左上角的豆豆剩余总金额
		Integer cardTotalAmount = userModel.getCardsTotalAmount();
		if (cardTotalAmount == null) {
			cardTotalAmount = 0;
		}

		editor.putInt("cards_total_amount", cardTotalAmount);
		editor.commit();

		updateShakeChanceCount();

		((ShakeActivity) getActivity()).refreshRechareButton();
	}

	/**
	 * A count that was never stored reads as 0.
	 */
	public void updateShakeChanceCount() {
		int couponObtainCount = sp.getInt(
				"PREF_TAG_COUPON_OBTAIN_COUNT", 0);

		String text = "您还有" + couponObtainCount + "次摇奖机会";
		tvCouponObtainCount.setText(text);
	}

	/**
	 * The reply reaches doInUI under LOAD_CODE_QUERY_USER_INFO; the local sp hides the inherited
	 * field of the same name.
	 */
	public void queryUserInfo() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(baseFragmentActivity);
		String sessionId = UserHelper.getSessionId(sp);

		String[] paramNames = { "sessionId" };
		String[] paramValues = { sessionId };

		// 查询用户信息
		String path = CebTools.addGetParam("https://shake.bank.example/LifePayment/user/queryUserInfo.json",
				paramNames, paramValues);
		Bundle data = getBundle(path, LOAD_CODE_QUERY_USER_INFO);
		pellevelLoad.load(baseFragmentActivity, data);
	}

	@Override
	public void doInUI(Bundle data) {
		int loadCode = data.getInt("asyncTag");

		UserModel userModel;
		switch (loadCode) {
		case LOAD_CODE_QUERY_USER_INFO:
			// handleRequestErro returns true when the request failed, so the model is only parsed
			// on success.
			if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {
				userModel = getBeanData(data, UserModel.class);
				updateCouponInfoInView(userModel);
			} else {
				AlertTools.showErrorMsg(getActivity(), data);
			}
			break;

		case LOAD_CODE_OBTAIN_COUPON:
			if (!isHasNet(data)) {
				noNetDialog = AlertTools.noNetdDialog(this.baseFragmentActivity,
						onNoNetListener);
			} else {
				if (!handleRequestErro(data, "userModel", TipType.DIALOG)) {
					userModel = getBeanData(data, UserModel.class);

					SharedPreferences.Editor editor = sp.edit();

					// 更新左上角的优惠券总金额 (a missing one is stored by updateCouponInfoInView below)
					if (userModel.getCouponTotalAmount() != null) {
						editor.putInt("PREF_TAG_COUPON_TOTAL_AMOUNT",
								userModel.getCouponTotalAmount());
					}
					// 更新剩余摇一摇次数
					editor.putInt("PREF_TAG_COUPON_OBTAIN_COUNT",
							userModel.getCouponObtainCount());

					editor.commit();

					// 显示摇到的新优惠券金额
					Bundle bundle = new Bundle();
					bundle.putInt("PREF_TAG_NEW_COUPON_AMOUNT",
							userModel.getNewCouponAmount());

					shakeResultDialog = new ShakeResultDialog(getActivity(),
							bundle, onShakeResultCancelListener);
					shakeResultDialog.setCancelable(false);
					shakeResultDialog.show();

					
					// The first result creates a ready player; later results reuse it, and if
					// prepare throws the error is only logged and start is still called.
					if(mpStarlight==null){
						mpStarlight = MediaPlayer.create(getActivity(),
								R.raw.star_light);
					}else{
						try {
							mpStarlight.prepare();
						} catch (Exception e) {
							Log.e("playAudio", e.toString());
						}
					}
					mpStarlight.start();
					updateCouponInfoInView(userModel);
				} else {
					errorDialog = AlertTools.showErrorMsg(getActivity(), data,
							onErrorCancelListener);

					// A null dialog leaves no cancel button to resume shaking, so shake detection
					// is resumed here directly.
					if (errorDialog == null) {
						shakeContinue();
					}
				}
			}

			// Runs for every outcome of the coupon request, ending the animation and looping sound
			// that onShake started.
			clearSoundAndAnimal();
			break;

		}
	}
	private MediaPlayer mpStarShake;
	private MediaPlayer mpStarlight;
	private boolean isStop=false;//为true时不再循环播放摇奖音效
	/**
	 * Works in two stages: it starts the animation and the shaking sound at once, whose completion
	 * chains the next clips in onCompletion, then after 3000 ms it sends the coupon request. The
	 * answer arrives in doInUI as LOAD_CODE_OBTAIN_COUPON.
	 */
	public void onShake() {
		
		// 执行动画(设备震动的同时执行动画)
		if (adShaking != null) {
			ivShakeGirl.setImageResource(R.anim.shake_girl_amin);
			adShaking = ((AnimationDrawable) ivShakeGirl.getDrawable());
			adShaking.start();
			gdvGolds.setVisibility(View.VISIBLE);
			gdvGolds.startAnimation();
			// Cleared so onCompletion keeps looping until clearSoundAndAnimal sets it again.
			isStop=false;
			mpStarShake = MediaPlayer.create(getActivity(),R.raw.shaking);
			mpStarShake.setOnCompletionListener(this);
			mpStarShake.start();
		}
	
	
		// 获取优惠券
		final Timer timer = new Timer();
		// The task runs on the Timer's own thread, so the request is built inside a Runnable
		// posted to the UI-thread handler.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// One task per timer: cancelling ends the timer's thread.
				timer.cancel();
				// Shake detection is switched off before the request is sent, so no second shake
				// can start another request while this one is pending; a closing dialog later
				// calls shakeContinue to switch it back on.
				handler.post(new Runnable() {
					@Override
					public void run() {

						// 延时执行时Fragment可能已脱离Activity,所以需要判断getActivity()是否为空
						if (getActivity() != null) {
							((ShakeActivity) getActivity())
									.registerOrUnregister(false);

							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(baseFragmentActivity);
							String sessionId = UserHelper.getSessionId(sp);

							String falg = "1";
							String[] paramNames = { "sessionId", "flag" };
							String[] paramValues = { sessionId, falg };

							// 立即摇奖
							String path = CebTools.addGetParam(
									"https://shake.bank.example/LifePayment/coupon/obtainCoupon.json", paramNames,
									paramValues);
							Bundle data = getBundle(path,
									LOAD_CODE_OBTAIN_COUPON);
							pellevelLoad.load(
									ShakeChanceFragment.this.baseFragmentActivity,
									data);
						}
					}
				});
			}
		}, 3000L);

	}

	/**
	 * With 2 chances stored the listener is registered again; with 0 or no stored value it is
	 * unregistered, so shaking stays off once chances run out.
	 */
	public void shakeContinue() {
		if (0 < sp.getInt("PREF_TAG_COUPON_OBTAIN_COUNT", 0)) {
			ShakeActivity.shakeActivity.registerShakeListener();
		} else {
			ShakeActivity.shakeActivity.unregisterListener();
		}
	}

	protected void initTitleBar() {
		hideTitlebar();
	}

	/**
	 * Each of the three dialog listeners resumes shaking first and then dismisses its own dialog.
	 */
	private View.OnClickListener onShakeResultCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 恢复摇奖机会
			shakeContinue();
			shakeResultDialog.dismiss();
		}
	};
	private View.OnClickListener onErrorCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 恢复摇奖机会
			shakeContinue();
			errorDialog.dismiss();
		}
	};
	private View.OnClickListener onNoNetListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 恢复摇奖机会
			shakeContinue();
			noNetDialog.dismiss();
		}
	};

	public ShakeResultDialog getShakeResultDialog() {
		return shakeResultDialog;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Releases the finished clip and, while isStop is false, starts the next one. Starting
		// from playCount 0 after the first shaking clip: 0 gives dropcoin and becomes 1, 1 gives
		// dropcoin and becomes 2 then -1, -1 gives shaking and becomes 0, so the clips cycle
		// shaking, dropcoin, dropcoin.
		if (mpStarShake != null) {
			mpStarShake.release();
			if (!isStop) {
				mpStarShake = null;
				if (playCount == -1) {
					mpStarShake = MediaPlayer.create(getActivity(),
							R.raw.shaking);
				} else {
					mpStarShake = MediaPlayer.create(getActivity(),
							R.raw.dropcoin);
				}
				playCount ++;
				if (playCount == 2) {
					playCount = -1;
				}
				mpStarShake.setOnCompletionListener(this);
				mpStarShake.start();
			}
		}
	}

	@Override
	public void onPause() {
		// Leaving the screen stops the looping sound and the animation.
		clearSoundAndAnimal();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The star-light player lives across several results, so it is released only here.
		if (mpStarlight != null) {
			mpStarlight.release();
			mpStarlight = null;
		}
		super.onDestroy();
	}

	private void clearSoundAndAnimal() {
		// If the shake sound is still playing it is stopped and released and the cycle restarts at
		// 0; if isStop is already true the method returns without touching the views.
		if (!isStop && mpStarShake != null && mpStarShake.isPlaying()) {
			mpStarShake.stop();
			mpStarShake.release();
			mpStarShake = null;
			playCount = 0;
		} else if (isStop) {
			return;
		}
		// Setting isStop stops onCompletion from starting another clip and makes later calls
		// return early until onShake clears it.
		isStop = true;
		if (adShaking != null) {
			adShaking.stop();
		}
		if (gdvGolds != null) {
			gdvGolds.stopAnimation();
			gdvGolds.setVisibility(View.GONE);
		}
		ivShakeGirl.setImageResource(R.drawable.girl_shaking);
	}
}
