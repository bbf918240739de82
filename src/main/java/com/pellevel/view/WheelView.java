/*
 * Vertical picker laid out as three equal slots with the current item in the middle.
 * setCurrentItem clamps the index, rebuilds the child views through the adapter and notifies
 * change listeners. Dragging turns whole item heights into index steps, and a tap maps the touched
 * slot to an item for click listeners.
 */
package com.pellevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.pellevel.adapters.AbstractWheelTextAdapter;
import com.pellevel.adapters.WheelViewAdapter;
import com.pellevel.listener.OnWheelChangedListener;
import com.pellevel.listener.OnWheelClickedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的轮盘：当前项显示在中间并加底色，上下拖动一项的高度换一项，点击某项时通知OnWheelClickedListener。
 * <br/>每一项的view由WheelViewAdapter.getItem取得。
 */
public class WheelView extends LinearLayout {

	/**可见的项数，当前项在中间*/
	private static final int VISIBLE_ITEMS = 3;

	/**中间项的底色*/
	private static final int CENTER_COLOR = 0x402080E0;

	private WheelViewAdapter viewAdapter;

	/**
	 * Stays within 0 to count - 1, and is 0 when there is no adapter or no items.
	 */
	private int currentItem = 0;

	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint centerPaint = new Paint();

	/**按下时和上次换项时的位置*/
	private float downY, lastY;

	/**本次触摸是否为拖动*/
	private boolean moved;

	private int touchSlop;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		centerPaint.setColor(CENTER_COLOR);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置适配器，重新显示各项
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Re-applying the index clamps it to the new adapter's size and rebuilds the views, which
		// can fire change listeners.
		setCurrentItem(currentItem);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		if (!clickingListeners.contains(listener)) {
			clickingListeners.add(listener);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (!changingListeners.contains(listener)) {
			changingListeners.add(listener);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一项；当前项改变时通知OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		int old = currentItem;
		// Example: index 7 with 5 items gives 4, and -2 gives 0; with 0 items count - 1 is -1, so
		// the result is 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		// Views are rebuilt even when the index is unchanged, so the shown text follows changes in
		// the adapter data.
		buildItems(count);
		if (old != currentItem) {
			// Iterates over a copy so a listener can add listeners during the callback without a
			// ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	/**
	 * @return 当前项的文字
	 */
	public String getItemText() {
		// Works only with an AbstractWheelTextAdapter; any other adapter type makes the cast throw
		// ClassCastException.
		return ((AbstractWheelTextAdapter) viewAdapter).getItemText(currentItem).toString();
	}

	/**
	 * 以当前项为中心重新取得各项的view（平分高度），旧的view交给适配器重用；两端没有数据的位置保留空白。
	 */
	private void buildItems(int count) {
		List<View> cache = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			cache.add(getChildAt(i));
		}
		removeAllViews();
		// No slots are built for an empty adapter; otherwise slot i shows index currentItem - 1 +
		// i, e.g. current 0 gives -1, 0 and 1.
		for (int i = 0; count > 0 && i < VISIBLE_ITEMS; i++) {
			int index = currentItem - VISIBLE_ITEMS / 2 + i;
			boolean valid = index >= 0 && index < count;
			// A blank slot still needs a view to hold its share of the height, so it takes the
			// current item's view and is hidden below.
			View view = viewAdapter.getItem(valid ? index : currentItem, i < cache.size() ? cache.get(i) : null, this);
			view.setVisibility(valid ? VISIBLE : INVISIBLE);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Draws only once all three slots exist, and before the children so their content sits on
		// top of the background.
		if (getChildCount() == VISIBLE_ITEMS) {
			View center = getChildAt(VISIBLE_ITEMS / 2);
			canvas.drawRect(0, center.getTop(), getWidth(), center.getBottom(), centerPaint);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before the first layout, or with no items, the height is 0 and the event goes to the
		// default handling, so the divisions below never divide by zero.
		int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		if (itemHeight == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			moved = moved || Math.abs(event.getY() - downY) > touchSlop;
			// 手指上移一项的高度，当前项加一
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (moved && steps != 0) {
				// steps truncates toward zero: with 60 px items, moving up 130 px gives 2 steps
				// and lastY moves 120 px, keeping the 10 px remainder for the next move.
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// Example: y 100 with no top padding and 60 px slots is slot 1, the current item;
				// slots outside the data fire nothing.
				int index = currentItem - VISIBLE_ITEMS / 2 + (int) (event.getY() - getPaddingTop()) / itemHeight;
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		// Returning true keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
