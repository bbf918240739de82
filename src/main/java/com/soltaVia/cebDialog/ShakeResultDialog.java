/*
 * A dialog that shows the result of a shake for a coupon, with three share icons. The full
 * constructor reads the coupon amount in cents from the given Bundle. It picks one of three texts:
 * a normal prize, the special 88000 prize, or a miss, which also swaps the image. The close icon
 * either cancels or runs the caller's listener. Share icons start ShareContentActivity with a
 * SHARE_TYPE_TAG extra.
 */
package com.soltaVia.cebDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.more.ShareContentActivity;
import com.soltaVia.cebUtils.CebTools;
import com.pellevel.StaticFeild;

public class ShakeResultDialog extends Dialog implements View.OnClickListener{

	private View dialogView;
	private Context context;
	private ImageView ivCancel;

	/**
	 * 1.构造函数
	 * @param context
	 */
	public ShakeResultDialog(Context context) {
		super(context, R.style.CebDialog);
		this.context = context;
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.shake_result_dialog_view, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);
		
		// The one-argument constructor finds the close icon but attaches no listener. Only the
		// full constructor wires it.
		ivCancel=(ImageView)dialogView.findViewById(R.id.iv_cancel);
		//微博
		ImageView imgShareSina = (ImageView) findViewById(R.id.shake_share_sina);
		imgShareSina.setOnClickListener(this);
		//腾讯微博
		ImageView imgShareTencent = (ImageView) findViewById(R.id.shake_share_tencent);
		imgShareTencent.setOnClickListener(this);
		//微信
		ImageView shake_share_weixin = (ImageView) findViewById(R.id.shake_share_weixin);
		shake_share_weixin.setOnClickListener(this);
	}
	
	/**
	 * 
	 * @param context
	 * @param preferenceBundle
	 * @param leftBtnOnClickListener
	 */
	public ShakeResultDialog(Context context, Bundle preferenceBundle ,View.OnClickListener leftBtnOnClickListener) {
		this(context);
		
		// A null listener falls back to simply cancelling. Otherwise the caller decides what the
		// close icon does.
		if (leftBtnOnClickListener==null) {
			ivCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			
		}else {
			ivCancel.setOnClickListener(leftBtnOnClickListener);
		}
		//展示优惠券领取情况
		TextView tvShakingResult=(TextView)findViewById(R.id.tv_shaking_result);
		ImageView yaoyao=(ImageView)findViewById(R.id.yaoyao_img_switch);
		//正常领取
		int newCouponAmountCents=preferenceBundle.getInt("PREF_TAG_NEW_COUPON_AMOUNT");
		// Any positive amount other than 88000 is a normal prize, converted to yuan by
		// CebTools.centFormatToYuan for the message.
		if (newCouponAmountCents>0&&newCouponAmountCents!=88000) {
			String newCouponAmountYuanStr= CebTools.centFormatToYuan(newCouponAmountCents);
			
			tvShakingResult.setText("恭喜您获得\n  "+newCouponAmountYuanStr+"元  \n手机充值卡！");
		}
		else if(newCouponAmountCents==88000)//特殊,是88000分
		{
		
			// The 88000 case uses its own message and a smaller text size of 13.
			String newCouponAmountYuanStr= CebTools.centFormatToYuan(newCouponAmountCents);
			tvShakingResult.setTextSize(13);
			tvShakingResult.setText("  恭喜您获得瑶瑶\n每日大奖"+newCouponAmountYuanStr+"元\n    手机充值卡！");
		}
		else {
			//适配720
			if (StaticFeild.width<720) {
				// The smaller text size is used only when StaticFeild.width is below 720.
				tvShakingResult.setTextSize(13);
			}
			
			tvShakingResult.setText(" 哎呀，没摇到！\n手气不好，下次\n  再试试吧！");	
			// Only the miss branch changes the image.
			yaoyao.setImageResource(R.drawable.yaoyao_fail);
		}
				
	}

	@Override
	public void onClick(View v) {
		/**
		 * 点击分享图标，跳转到分享界面
		 */
		
		//设置intent
		Intent intent = new Intent(context, ShareContentActivity.class);	
		switch (v.getId()) {
		case R.id.shake_share_sina:
			//分享给sina
			intent.putExtra("SHARE_TYPE_TAG", 1);
			break;
		case R.id.shake_share_tencent:
			//分享给qq
			intent.putExtra("SHARE_TYPE_TAG", 2);
			break;
		case R.id.shake_share_weixin:
			//分享给weixin
			intent.putExtra("SHARE_TYPE_TAG", 3);
			break;
		default:
			break;
		}
		// Starts the share activity without closing this dialog.
		context.startActivity(intent);
	}
	
}
