/*
 * A ListView that asks for further pages as the user reaches the end. setAdapter registers the
 * view as its own scroll listener and adds a hidden footer. onScroll allows loading only when the
 * last row is visible and the listener's canLoadData agrees. When scrolling then goes idle,
 * onScrollStateChanged shows the footer, raises the page index and calls onPageChanging with the
 * page size and the new index. Hiding the footer again is left to the caller through
 * setProggressBarVisible(false).
 */
package com.pellevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellevel.R;

/**
 * 自定义分页加载listview
 * 
 */
@SuppressWarnings("deprecation")
public class PellevelListView extends ListView implements AbsListView.OnScrollListener {
	/** 是否可以加载 **/
	private Boolean canLoad = false;
	/** 当前页码 **/
	private int currentPageIndex = 1;
	/** 分页大小 **/
	private int pageSize = 10;
	/** 加载信息的布局 **/
	private LinearLayout footerLayout;
	/** 加载信息 **/
	private String loadMessage="加载中,请稍后....";
	/** 加载信息的颜色 **/	
	private  int loadColor=Color.BLACK;

	private Handler mHandler = new Handler();

	/** 自定义加载界面的图片 **/
	private Drawable loadbg;

	/** 加载图片 **/
	private ImageView arrowImage;

	/** 页码更改监听器 **/
	private OnPageLoadListener listener;


	public PellevelListView(Context context) {
		super(context);
	}

	public PellevelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is built before super.setAdapter, because older platform versions require
		// footer views to be added before the adapter.
		this.setOnScrollListener(this);
		BuildProgressBar();
		super.setAdapter(adapter);

	}

	/**
	 * 初始化加载界面
	 * */
	private void BuildProgressBar() {
		// This prevents a second footer when setAdapter runs again. If any footer already exists,
		// footerLayout and arrowImage stay null, and onScroll then never allows loading.
		if (getFooterViewsCount() <= 0) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_foot_layout, null);
			footerLayout = (LinearLayout) view.findViewById(R.id.foot_layout);
			arrowImage = (ImageView) view.findViewById(R.id.pull_arrow);
			//加载信息控件
			TextView txt = (TextView) view.findViewById(R.id.load_msg);
			// Message, colour and loadbg are read only here, so their setters must be called
			// before setAdapter to have any effect.
			txt.setText(loadMessage);
			txt.setTextColor(loadColor);
			//加载图片
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.load_progress_bar);
			if (loadbg != null) {
				pb.setIndeterminateDrawable(loadbg);
			}
			footerLayout.setVisibility(View.GONE);
			this.addFooterView(footerLayout);
		}
	}
	
	/**
	  * 设置加载信息view是否可见
	  * @param isVisible: 是否可见
	  */
	public void setProggressBarVisible(Boolean isVisible) {
		if (footerLayout != null) {
			int myVisible = View.GONE;
			if (isVisible) {
				myVisible = View.VISIBLE;
				// Selecting the position equal to the item count scrolls to the footer row, which
				// comes after the adapter's items.
				this.setSelection(getAdapter().getCount());
			}
			footerLayout.setVisibility(myVisible);
		}
	}			

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.canLoad) {
			// A load is asked for only when scrolling stops at the bottom.
			if (scrollState == SCROLL_STATE_IDLE) {
				this.setProggressBarVisible(true);
				if (footerLayout != null && listener != null) {
					// Example: starting from 1 with a page size of 10, the first load asks for
					// page 2 with size 10.
					currentPageIndex++;
					listener.onPageChanging(pageSize, currentPageIndex);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// canLoad is reset on every scroll callback, so it is true only while the last row is on
		// screen. Example: first visible 12, 9 visible, 21 in total gives 12 + 9 = 21.
		this.canLoad = false;
		if (listener != null && arrowImage != null) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				this.canLoad = listener.canLoadData();
			} 
		}
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public int getCurrentPageIndex() {
		return this.currentPageIndex;
	}

	public void resetcCurrentPageIndex() {
		currentPageIndex = 1;
	}
	
	/** 设置加载文字 **/
	public void setLoadMessage(String msg){
		this.loadMessage=msg;
	}
	
	/** 设置加载文字颜色 **/
	public void setLoadColor(int color){
		this.loadColor=color;
	}
	
	public void setLoadbg(Drawable dra) {
		this.loadbg = dra;
	}

	public void setLoadbg(int res) {
		// The class-level deprecation suppression covers this getDrawable(int) call.
		this.setLoadbg(this.getResources().getDrawable(res));
	}

	public interface OnPageLoadListener {
		
		/** 页码改变接口  **/
		public void onPageChanging(int pageSize,int pageIndex);
		/** 是否能加载的接口  **/
		public boolean canLoadData();
		
	}

	// 绘制时发生栈溢出则稍后重新绘制
	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (StackOverflowError e) {

			// The retry is posted through the handler 1 ms later, so the redraw happens on a later
			// pass, not inside the draw that failed.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					PellevelListView.this.postInvalidate();
				}
			}, 1);
		}
	}
}
