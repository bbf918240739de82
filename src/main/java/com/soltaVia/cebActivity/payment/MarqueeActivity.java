/*
 * Shows a rotating marquee of InfoModel texts, flipping between two layouts with 3D rotations.
 * updateMarqueeContents copies the list, sets the rotation pivot, builds the two animations and
 * shows the first text in the up layout. When a MarqueeTextView finishes scrolling, its listener
 * rotates its layout out, fetches the next text through the shared cursor nextIndex, and swaps in
 * the other layout. So up and down alternate until no entry has roll times left, and then the
 * payment index's marquee container is hidden.
 */
package com.soltaVia.cebActivity.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.lifepayment.client.jsonmodels.InfoModel;
import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.Rotate3D;
import com.soltaVia.cebView.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: MarqueeActivity</p>
 * <p>Description: 设置3D滚动</p>
 */

public class MarqueeActivity extends Activity{
	
	/**
	 * Rotates the incoming layout from 90 to 0 degrees, while currentAnimation turns the outgoing
	 * one from 0 to -90; initAnimation rebuilds both.
	 */
	private Rotate3D nextAnimation; 
	
	private Rotate3D currentAnimation;
	
	/**
	 * These are the pivot of both rotations; updateMarqueeContents overwrites them with half the
	 * given size before building the animations.
	 */
	private int mCenterX = 38;

	private  int mCenterY = 38;

	/**
	 * This cursor into marqueeModelList is kept across calls, so each pick resumes after the entry
	 * last returned.
	 */
	private int nextIndex = 0;
	
	private LinearLayout up = null;
	
	private LinearLayout down = null;
	
	private List<InfoModel> marqueeModelList = new ArrayList<InfoModel>();
	
	public static final int MARQUEE_DELAY = 3500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void updateMarqueeContents(List<InfoModel> marquees,int centerPoint)
	{
		this.marqueeModelList.clear();
		this.marqueeModelList.addAll(marquees);
		
		// This is integer halving: a centerPoint of 76 or 77 gives a pivot of 38 on both axes.
		this.mCenterX = this.mCenterY = centerPoint/2;
		
		// The animations are built before initup so that the scroll-finish listener has animations
		// to start.
		initAnimation();
		initup(getMarqueeContentByIndex());
	}
	
	private String getMarqueeContentByIndex()
	{
		String marqueeText = "";
		
		// This visits each entry at most once, starting at the shared cursor nextIndex and wrapping to 0.
		// A null rollTimes always shows the entry; a positive one is shown and decremented; zero
		// is skipped.
		for(int index = 0;index<marqueeModelList.size();index++)
		{
			if(nextIndex>=marqueeModelList.size())
			{
				nextIndex = 0;
			}
			InfoModel infoModel = marqueeModelList.get(nextIndex++);
			
			Integer rollTimes = infoModel.getRollTimes();
			
			if(rollTimes == null)
			{
				marqueeText = infoModel.getContent();
				return marqueeText;
			}
			
			if(rollTimes > 0)
			{
				marqueeText = infoModel.getContent();
				infoModel.setRollTimes(rollTimes-1);
				return marqueeText;
			}
		}
		// This is reached when every entry was skipped. For example, with [A rollTimes 1, B
		// rollTimes 0] and nextIndex 0, the first call returns A and leaves its count at 0. The
		// next call skips B, wraps, skips A, hides the marquee and returns an empty string.
		PaymentIndexFragment paymentIndexFragment = (PaymentIndexFragment) CebHomeTabActivity.cebHomeTabActivity.getFragmentByActivityIdAndFragmentClassName("PAYMENT", PaymentIndexFragment.class.getSimpleName());
		if(paymentIndexFragment != null)
		{
			paymentIndexFragment.getMarqueeContainer().setVisibility(View.INVISIBLE);
		}
		
		return marqueeText;
	}
	
	private void initup(String info) {

		// If the PAYMENT activity exists but its simple_fragment is not the payment index, no text
		// is shown and no new listener is set, which ends the flip chain; a null activity does not
		// end it.
		FragmentActivity fragmentActivity = (FragmentActivity) CebHomeTabActivity.cebHomeTabActivity.getActivityById("PAYMENT");
		if(fragmentActivity != null)
		{
			Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
			
			if(!(fragment instanceof PaymentIndexFragment))
			{
				return;
			}
		}
		
		setContentView(R.layout.marquee_view_up);
		MarqueeTextView currentFlipper = (MarqueeTextView) findViewById(R.id.ad_info_up);
		currentFlipper.setText(info);
		up = (LinearLayout) findViewById(R.id.content_up);

		// Order matters here: the outgoing layout starts rotating out, then the next text is
		// fetched, and then the down layout replaces the content view before it rotates in.
		currentFlipper.setScrollFinishListener(new MarqueeTextView.MarqueeScrollFinishListener() {
			@Override
			public void onFinish() {
				
				up.startAnimation(currentAnimation);

				String marqueeContent = getMarqueeContentByIndex();
				
				initdown(marqueeContent); 
				//对下一个 view且设置 动画 
				if (down != null) {
					down.startAnimation(nextAnimation);
				}
			}
		});
	}

	private void initdown(String info) {
		FragmentActivity fragmentActivity = (FragmentActivity) CebHomeTabActivity.cebHomeTabActivity.getActivityById("PAYMENT");
		if(fragmentActivity != null)
		{
			Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
			
			if(!(fragment instanceof PaymentIndexFragment))
			{
				return;
			}
		}
		
		// This replaces the whole content view, so up and down are never on screen together; it
		// mirrors initup with the roles swapped.
		setContentView(R.layout.marquee_view_down);

		MarqueeTextView currentFlipper = (MarqueeTextView) findViewById(R.id.ad_info_down);
		currentFlipper.setText(info);
		down = (LinearLayout) findViewById(R.id.content_down);

		currentFlipper.setScrollFinishListener(new MarqueeTextView.MarqueeScrollFinishListener() {

			@Override
			public void onFinish() {
				//对当前 view 设置动画 
				down.startAnimation(currentAnimation);

				String marqueeContent = getMarqueeContentByIndex();
				
				initup(marqueeContent);
				// 对下一个 view且设置 动画 
				if (up != null) {
					up.startAnimation(nextAnimation);
				}
			}
		});
	}
	

	/**
	 *  新建两个动画 
	 */
	public void  initAnimation() {
		// Both rotations last 1.5 s and fill after, so each layout holds its end angle: the
		// outgoing one edge-on at -90 and the incoming one flat at 0.
		int duration = 1500;
		// 当前的动画, 旋转 0 --> -90 角度 
		currentAnimation = new Rotate3D(0.0f, -90.0f, mCenterX, mCenterY );
		currentAnimation.setFillAfter(true);
		currentAnimation.setDuration(duration);
		// 下一个要显示的动画 
		nextAnimation = new Rotate3D(90.0f, 0.0f, mCenterX, mCenterY );
		nextAnimation.setFillAfter(true);
		nextAnimation.setDuration(duration);

	}

}
