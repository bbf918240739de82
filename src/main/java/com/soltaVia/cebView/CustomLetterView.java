/*
 * Draws a vertical column of index labels from a list the caller supplies and reports which label
 * a finger drags over. setList must get a non-null DisplayMetrics before the first draw of a
 * non-empty list, since onDraw reads its density for the x position. Drawing and touch share one
 * layout, a 10-pixel top offset and rows of equal height, so a touch y maps to a list index. Font
 * size and weight depend on whether StaticFeild.width is below 400.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pellevel.StaticFeild;

import java.util.ArrayList;

public class CustomLetterView extends View {

	/**
	 * May hold duplicates; the touch callback reports the first position of the touched label.
	 */
	private ArrayList<String> groupList;

	private DisplayMetrics displayMetrics;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public CustomLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> groupList, DisplayMetrics displayMetrics) {
		this.groupList = groupList;
		// A null argument keeps the metrics set earlier.
		if (displayMetrics != null) {
			this.displayMetrics = displayMetrics;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("draw", "onDraw()");
		if (groupList != null && groupList.size() > 0) {
			int textSize;
			if(StaticFeild.width <400){
				textSize = 15;
			}else{
				textSize = 25;
			}
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			if(StaticFeild.width <400){
				paint.setTypeface(Typeface.DEFAULT);
			}else{
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			int SZ = groupList.size();
			// Labels are centred at 50 dp; at density 2 that is x = 100 px.
			float textViewX = displayMetrics.density * 50;
			int indicatorHeight = getHeight();
			// Example: height 510 with 10 labels gives rows of 50 px, and label 2 gets baseline
			// 50*2+15+10 = 125 when the text size is 15.
			int everyHeight = (indicatorHeight - 10) / SZ;
			for (int i = 0; i < SZ; i++) {
				// xPos，为每个汉字的横坐标
				float xPos = textViewX;
				// 计算每个汉字纵坐标
				float yPos = everyHeight * i + textSize + 10;
				// 调用绘制方法，依次绘制每个汉字
				canvas.drawText(groupList.get(i), xPos, yPos, paint);
			}
		}
	}

	/**
	 * 滑动时计算触摸到的项，并回调第一个与之相同的项的位置
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		final float y = event.getY();

		// Index is (y-10)/(height-10)*size, truncated; height 510, 10 labels and y 260 give
		// 250/500*10 = 5. Small negative results truncate to 0.
		float indicatorHeight = getHeight();
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// 计算触摸位置对应的项索引
		final int index = groupList == null ? -1 : (int) ((y - 10) / (indicatorHeight - 10) * groupList
				.size());
		int findIndex = 0;

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (listener != null && groupList != null) {
				if (index >= 0 && index < groupList.size()) {
					int SZ = groupList.size();
					for (int i = 0; i < SZ; i++) {
						// With labels A, A, B, touching the second A reports position 0.
						if (groupList.get(i).equals(groupList.get(index))) {
							findIndex = i;
							break;
						}

					}
					listener.onTouchingLetterChanged(findIndex);
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed so the view keeps receiving moves; only moves trigger the
		// callback.
		return true;
	}

	/**
	 * 设置触摸项变化的监听
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸项变化回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(int position);
	}

}
