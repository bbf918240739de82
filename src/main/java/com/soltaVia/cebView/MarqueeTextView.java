/*
 * A single-line TextView that scrolls its text as a marquee once and reports completion to a
 * listener. It always reports itself focused so the marquee runs without real focus. After each
 * draw it reads the base TextView's private marquee object by reflection. When there is none, it
 * schedules a single onFinish after 5 seconds on a Timer, passed back through the Handler; when
 * there is one, it calls onFinish once as the scroll nears its end. iswait and isfinish stop each
 * path from repeating.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在跑马灯滚动完成时，会触发onFinish()事件
 * 
 *
 */
public class MarqueeTextView extends TextView {

	private MarqueeScrollFinishListener mScrollFinishListener;

	/**
	 * True while a timer is pending; the handler clears it after onFinish, allowing another timer
	 * later.
	 */
	private boolean iswait = false;

	/**
	 * Only ever set to true, so the scroll-end path fires at most once per instance.
	 */
	private boolean isfinish = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Runs on the Handler's thread, not the Timer thread.
			mScrollFinishListener.onFinish();
			iswait = false;
		};
	};

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMarqueeTextViewAttr();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMarqueeTextViewAttr();
	}

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	private void setMarqueeTextViewAttr() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of 1 makes the marquee scroll through once.
		setMarqueeRepeatLimit(1);
		setPadding(0, 0, 4, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			Field field = getClass().getSuperclass().getDeclaredField(
					"mMarquee");
			field.setAccessible(true);
			Object object = field.get(this);
			// No marquee object yet means the near-end check has nothing to read.
			if (object == null) {

				if (mScrollFinishListener != null && iswait == false) {

					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {

							handler.sendEmptyMessage(0);
							// Cancelling after the single run ends the Timer's thread.
							timer.cancel();
						}
					}, 5000);
					iswait = true;
				}

				return;
			}

			Class[] clazzs = getClass().getSuperclass().getDeclaredClasses();

			for (int i = 0; i < clazzs.length; ++i) {
				Class clazz = clazzs[i];

				if (clazz.getSimpleName().equals("Marquee")) {
					Field mScroll = clazz.getDeclaredField("mScroll");
					Field mMaxScroll = clazz.getDeclaredField("mMaxScroll");
					mScroll.setAccessible(true);
					mMaxScroll.setAccessible(true);

					float mScroll0 = mScroll.getFloat(object);
					float mMaxScroll0 = mMaxScroll.getFloat(object);

					// Example: max scroll 800 and ellipsized width 300 fire onFinish once the
					// scroll reaches 450.
					if (mScroll0 >= mMaxScroll0 - getLayout().getEllipsizedWidth() - 50) {
						if (mScrollFinishListener != null && isfinish == false) {

							mScrollFinishListener.onFinish();
							isfinish = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// A reflection failure is printed and ignored, and the scroll-end callback is then
			// never reached.
			e.printStackTrace();
		}
	}

	public void setScrollFinishListener(MarqueeScrollFinishListener listener) {
		mScrollFinishListener = listener;
	}

	@Override
	public boolean isFocused() {
		// Claiming focus keeps the marquee running without real focus.
		return true;
	}

	public static interface MarqueeScrollFinishListener {
		void onFinish();
	}
}
