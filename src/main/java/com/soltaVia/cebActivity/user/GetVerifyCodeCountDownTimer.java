/*
 * Runs a 60-second countdown on a verification-code button. The constructor disables and greys the
 * button, then starts a java.util.Timer that fires every 1000 ms on a background thread and posts
 * each text change to the button's UI thread. When the count reaches zero, or cancel or reset is
 * called, the timer is stopped and the button is re-enabled and relabelled. The timer starts on
 * construction, so each new countdown needs a new object.
 */
package com.soltaVia.cebActivity.user;

import android.widget.Button;

import com.soltaVia.cebActivity.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码倒计时
 *
 */
public class GetVerifyCodeCountDownTimer {
	
	/**
	 * 用于标识时间总共
	 */
	private static final int SECS_IN_FUTURE = 60;
	
	/**
	 * 倒计时控件
	 */
	private Button getVerifyCodeButton;
	
	/**
	 * 剩余的秒数
	 */
	private int tickSec = SECS_IN_FUTURE;
	
	/**
	 * 定时器
	 */
	Timer  timer;

	public GetVerifyCodeCountDownTimer(Button btn) {
		super();
		this.getVerifyCodeButton = btn;
		getVerifyCodeButton.setEnabled(false);
		getVerifyCodeButton.setBackgroundResource(R.drawable.btn_code_bg_gray);
		 timer =  new Timer();
		 timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (tickSec == 0) {
					getVerifyCodeButton.post(new Runnable() {

						@Override
						public void run() {
							getVerifyCodeButton.setText("获取短信验证码");
							getVerifyCodeButton.setEnabled(true);
							getVerifyCodeButton
									.setBackgroundResource(R.drawable.btn_bg_yellow);
							timer.cancel();
						}
						});
				} else {
					// tickSec is decremented before the posted Runnable runs, so its value is
					// copied into a final local. Trace: the run at 0 ms shows 60S, each later
					// second shows one less, and the run about 60 s in finds 0 and restores the
					// button.
					final int sec = tickSec;
					getVerifyCodeButton.post(new Runnable() {

						@Override
						public void run() {
							getVerifyCodeButton.setText(sec+"S后重新获取");
						}
					});
				}
				tickSec--;
			}
		}, 0, 1000);
	}
	
	/**
	 *  取消计时
	 */
	public void cancel(){
		// Further ticks stop at once on the calling thread. The button changes are posted to the
		// UI thread, so this can be called from a non-UI thread.
		timer.cancel();
		getVerifyCodeButton.post(new Runnable() {

			@Override
			public void run() {
				getVerifyCodeButton.setEnabled(true);
				getVerifyCodeButton.setText("获取短信验证码");
				getVerifyCodeButton
						.setBackgroundResource(R.drawable.btn_bg_yellow);
			}
		});
	}
	
	/**
	 * 重置验证码获取按钮
	 */
	public void reset(){
		timer.cancel();
		getVerifyCodeButton.post(new Runnable() {

			@Override
			public void run() {
				getVerifyCodeButton.setEnabled(true);
				getVerifyCodeButton.setText("获取短信验证码");
				getVerifyCodeButton
						.setBackgroundResource(R.drawable.btn_bg_yellow);
			}
		});
	
	}

}
