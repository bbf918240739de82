/*
 * An EditText with an optional tappable icon at its right edge. The setter only stores the icon
 * and listener; onDraw sizes the icon to the content height and installs it on each draw.
 * onTouchEvent uses that size to hit-test finger lifts, call the listener and cancel the event.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 右侧可添加响应点击的 Drawable 的文本编辑框<br>
 * 使用时需注意，调用 setDrawableRightAndOnclickListener方法时，需在给定一个可用的 OnDrawableClickListener 前提下，点击才有效 <br>
 * 
 */
public class ScanableEditText extends EditText {
	
	private Drawable dRight;// 右边
	/**
	 * Slack in pixels widening the hit range on both sides.
	 */
	private static final int X_REVISE_PIXS = 16; // 文本检测右侧按钮的X坐标校正像素
	/**
	 * Stays 0 until the first draw with an icon.
	 */
	private int dRightSideLength; // 右侧图标边长
	private OnDrawableClickListener drawableRightClickListener;
	private Rect rBounds;

	public ScanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScanableEditText(Context context) {
		super(context);
	}
	/**
	 * 在文字框右侧添加可响应的Drawable
	 * @param dRight Drawable
	 * @param odcl OnDrawableClickListener
	 */
	public void setDrawableRightAndOnclickListener(Drawable dRight, OnDrawableClickListener odcl) {
		// The icon appears on the next onDraw; nothing is invalidated here.
		this.dRight = dRight;
		this.drawableRightClickListener = odcl;
	}

	public interface OnDrawableClickListener {
		public void onDrawableClick(View view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && (dRight != null)) {
			rBounds = dRight.getBounds();
			// Example: width 300, side 40, right padding 10 gives a hit range of x from
			// 300-(40+16)=244 to 300-(10-16)=306.
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			// 这里只写了 drawableRight 的 touch
			if ((x >= (this.getWidth() - (dRightSideLength + X_REVISE_PIXS)))
					&& (x <= (this.getWidth() - (this.getPaddingRight() - X_REVISE_PIXS)))) {
				if (drawableRightClickListener != null) {
					drawableRightClickListener.onDrawableClick(this);
				}
				// The lift is cancelled even without a listener, so the base EditText treats it as
				// aborted.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (dRight != null) {
			// Example: height 60 with top and bottom padding 10 gives a 40-pixel square icon.
			dRightSideLength = getHeight() - getPaddingTop() - getPaddingBottom();
			dRight.setBounds(0, 0, dRightSideLength, dRightSideLength);
			setCompoundDrawables(null, null, dRight, null);
		}
		super.onDraw(canvas);
	}

	
}
