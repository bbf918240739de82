/*
 * Shows a swipeable full-screen gallery of promotion pictures, starting at the index passed in the
 * launching Intent. The Intent carries a list of download URLs and a list of local picture URLs;
 * the local list is used only when the download list is empty. Touching the pager shows prev/next
 * buttons that step the page and hide 4 s after the last touch. The title bar's left button closes
 * the activity.
 */
package com.soltaVia.cebActivity.payment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.pellevel.PellevelTools;

import java.util.List;

public class PromotionActivity extends CebRootActivity {

	public static final String PIC_DOWNLOAD_URL = "pic_download_url";
	public static final String LOCAL_PICTURE_URL = "local_picture_url";
	public static final String CURRENT_PIC_INDEX = "current_pic_index";

	private List<String> picDownloadList;
	private ViewPager vpItems;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private Handler handle = new Handler();

	@Override
	protected void initWidgetReference() {
		vpItems = (ViewPager)findViewById(R.id.vp_items);
		vpItems.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch shows the buttons, drops the hide an earlier touch posted and posts its
				// own after 4000 ms, so they hide 4 s after the latest touch.
				setVisibleOrGone(true);
				// Clearing every pending callback cancels the hide posted by an earlier touch, so
				// only the latest touch's 4000 ms delay counts.
				handle.removeCallbacksAndMessages(null);
				Runnable run = new Runnable() {
					
					@Override
					public void run() {
						handle.removeCallbacks(this);
						setVisibleOrGone(false);
					}
				};
				 handle.postDelayed(run, 4000);
				// Returning false leaves the touch to the ViewPager, so swiping still works while
				// the buttons show.
				return false;
			}
		});
		btnPrev = (ImageButton)findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);
		btnNext = (ImageButton)findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		// The buttons start hidden until the first touch on the pager.
		setVisibleOrGone(false);
	}

	@Override
	protected void initBottomMenuView() {
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setResourceID(R.layout.payment_record_details);
		super.onCreate(savedInstanceState);
		
		picDownloadList = getIntent().getStringArrayListExtra(PIC_DOWNLOAD_URL);
		List<String> localPictureUrlList = getIntent().getStringArrayListExtra(LOCAL_PICTURE_URL);
		// An empty download list is filled from the local list, so getCount and instantiateItem
		// read whichever list has the pictures.
		if(picDownloadList.size() == 0){
			picDownloadList.addAll(localPictureUrlList);
		}
		// Page to open first; defaults to 0 when the Intent has no index.
		int currentIndex = getIntent().getIntExtra(CURRENT_PIC_INDEX, 0);
		
		vpItems.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, as instantiateItem returns the view it
				// added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching, then added to the pager by hand and removed again in
				// destroyItem.
				View view = LayoutInflater.from(PromotionActivity.this).inflate(R.layout.picture_info, container, false);
				ImageView image = (ImageView)view.findViewById(R.id.pic_info_show);
				
				String currentPicUrl = picDownloadList.get(position);
				// A null entry keeps the layout's own image, without loading anything.
				if(currentPicUrl != null){
					PellevelTools.setImageView(currentPicUrl, image,R.drawable.pic_detail_bg_loading);
				}
				vpItems.addView(view);
				return view;
				
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				View view = (View)object;
				vpItems.removeView(view);
			}

			@Override
			public int getCount() {
				return picDownloadList.size();
			}
			
		});
		vpItems.setCurrentItem(currentIndex);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_prev:
			// ViewPager clamps the index to the valid range, so prev on page 0 or next on the last
			// page stays where it is.
			vpItems.setCurrentItem(vpItems.getCurrentItem() - 1);
			break;
		case R.id.btn_next:
			vpItems.setCurrentItem(vpItems.getCurrentItem() + 1);
			break;
		case R.id.title_bar_btn_left:
			finish();
		default:
			break;
		}
		
	}

	private void setVisibleOrGone(boolean visible){
		int visiblity = visible?View.VISIBLE:View.GONE;
		btnPrev.setVisibility(visiblity);
		btnNext.setVisibility(visiblity);
	}

	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle(R.string.title_label_yhhd);
		getTitleBar().setLeftButtonBackLooks(this);
	}
	
	

}
