/*
 * Slides a handle child and a content child together along one axis between an opened and a closed
 * position. The constructor fixes the axis (mVertical) and the side the content sits on (mInvert);
 * onFinishInflate finds both children and wires the handle's click. onLayout places both children
 * from mHandlePos. setExpanded either resets that position through requestLayout or drives it with
 * a ValueAnimator that calls moveHandle on each frame, and the open or close listener fires when
 * the move ends.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.soltaVia.cebActivity.R;

/**
 * 可向四个方向滑出的抽屉<br>
 * 由 handle 与 content 两个子控件组成（在布局中用 handle、content 属性指定其id），
 * direction 指定打开的方向：rightToLeft(0)、bottomToTop(1)、leftToRight(2)、topToBottom(3)。<br>
 * 打开时 handle 停在距抽屉边缘 topOffset 处，关闭时 content 移出抽屉之外（被裁剪不显示），
 * handle 停在另一侧边缘，bottomOffset 为其外移量。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	/**
	 * Values of the direction attribute; for example leftToRight (2) gives mVertical false and
	 * mInvert true.
	 */
	private static final int DIRECTION_RIGHT_TO_LEFT = 0;
	private static final int DIRECTION_BOTTOM_TO_TOP = 1;
	private static final int DIRECTION_LEFT_TO_RIGHT = 2;
	private static final int DIRECTION_TOP_TO_BOTTOM = 3;

	private static final int ANIMATION_DURATION = 300; // 动画时长(ms)

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;

	private final boolean mVertical; // 上下滑动
	private final boolean mInvert; // 向右或向下打开，content 在 handle 之前
	/**
	 * mBottomOffset pushes the closed handle past its edge. mTopOffset is the gap left before the
	 * opened handle, and it is also taken out of the content's size.
	 */
	private final int mBottomOffset;
	private final int mTopOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;

	private boolean mExpanded;
	private int mHandlePos; // handle 沿滑动方向的当前位置
	/**
	 * Non-null only while a move runs; onLayout and the animator callbacks use it to tell a live
	 * move from a finished or cancelled one.
	 */
	private ValueAnimator mAnimator;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	/**
	 * 抽屉打开完成时回调
	 */
	public static interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	/**
	 * 抽屉关闭完成时回调
	 */
	public static interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, DIRECTION_BOTTOM_TO_TOP);
		mVertical = direction == DIRECTION_BOTTOM_TO_TOP || direction == DIRECTION_TOP_TO_BOTTOM;
		mInvert = direction == DIRECTION_TOP_TO_BOTTOM || direction == DIRECTION_LEFT_TO_RIGHT;
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// Both attributes must name descendants, or inflation fails here.
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("MultiDirectionSlidingDrawer 需要 handle 与 content 两个子控件");
		}
		// 单击 handle 切换开关
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With single tap off, the click does nothing; with animateOnClick off, the drawer
				// jumps to the other state at once.
				if (!mAllowSingleTap) {
					return;
				}
				if (mAnimateOnClick) {
					animateToggle();
				} else {
					setExpanded(!mExpanded, false);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// width and height are the spec sizes whatever the mode, and the content gets the rest
		// exactly. For example, vertical with height 800, handle 60 and mTopOffset 20 gives 720,
		// clamped to 0 when the handle and offset don't fit.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// content 占据除 handle 和 topOffset 之外的全部空间
		if (mVertical) {
			int contentHeight = Math.max(0, height - mHandle.getMeasuredHeight() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			int contentWidth = Math.max(0, width - mHandle.getMeasuredWidth() - mTopOffset);
			mContent.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 动画进行中保持当前位置，否则按开关状态定位
		if (mAnimator == null) {
			mHandlePos = mExpanded ? getOpenedPos() : getClosedPos();
		}
		int handleWidth = mHandle.getMeasuredWidth();
		int handleHeight = mHandle.getMeasuredHeight();
		int contentWidth = mContent.getMeasuredWidth();
		int contentHeight = mContent.getMeasuredHeight();
		if (mVertical) {
			int handleLeft = (r - l - handleWidth) / 2;
			mHandle.layout(handleLeft, mHandlePos, handleLeft + handleWidth, mHandlePos + handleHeight);
			// The content sits before the handle when inverted, else after it. With mHandlePos 20
			// and handle height 60 it starts at 80; inverted, with content height 720, it starts
			// at 20 - 720 = -700.
			int contentTop = mInvert ? mHandlePos - contentHeight : mHandlePos + handleHeight;
			mContent.layout(0, contentTop, contentWidth, contentTop + contentHeight);
		} else {
			int handleTop = (b - t - handleHeight) / 2;
			mHandle.layout(mHandlePos, handleTop, mHandlePos + handleWidth, handleTop + handleHeight);
			int contentLeft = mInvert ? mHandlePos - contentWidth : mHandlePos + handleWidth;
			mContent.layout(contentLeft, 0, contentLeft + contentWidth, contentHeight);
		}
	}

	/**
	 * 打开时 handle 的位置
	 */
	private int getOpenedPos() {
		// Not inverted, the handle opens mTopOffset from the start edge; inverted, it opens at the
		// far edge less handle and offset, e.g. 800 - 60 - 20 = 720. Reads getHeight or getWidth,
		// so it needs a prior layout.
		if (!mInvert) {
			return mTopOffset;
		}
		return mVertical ? getHeight() - mHandle.getMeasuredHeight() - mTopOffset : getWidth() - mHandle.getMeasuredWidth() - mTopOffset;
	}

	/**
	 * 关闭时 handle 的位置
	 */
	private int getClosedPos() {
		// Inverted, the handle closes at -mBottomOffset, just past the start edge. Otherwise it
		// closes at the far edge less the handle plus mBottomOffset, e.g. 800 - 60 + 10 = 750,
		// leaving the content beyond the bottom.
		if (mInvert) {
			return -mBottomOffset;
		}
		return mVertical ? getHeight() - mHandle.getMeasuredHeight() + mBottomOffset : getWidth() - mHandle.getMeasuredWidth() + mBottomOffset;
	}

	/**
	 * 把 handle 与 content 一起移到指定位置
	 */
	private void moveHandle(int position) {
		// Shifts the children by the difference instead of laying them out again, so each frame
		// avoids a layout pass. mHandlePos must match where the children actually are, or the
		// shift drifts.
		int delta = position - mHandlePos;
		if (mVertical) {
			mHandle.offsetTopAndBottom(delta);
			mContent.offsetTopAndBottom(delta);
		} else {
			mHandle.offsetLeftAndRight(delta);
			mContent.offsetLeftAndRight(delta);
		}
		mHandlePos = position;
		invalidate();
	}

	/**
	 * 切换到打开或关闭状态，动画结束（或无动画时立即）回调监听器
	 */
	private void setExpanded(final boolean expanded, boolean animate) {
		if (mAnimator != null) {
			// 先置空，使被取消动画的结束回调不再生效
			ValueAnimator running = mAnimator;
			mAnimator = null;
			running.cancel();
		}
		mExpanded = expanded;
		// 尚未布局过时无从移动，直接按状态布局
		if (!animate || getHeight() == 0 && getWidth() == 0) {
			requestLayout();
			invalidate();
			// Listeners hear of the change now, before the requested layout moves the children.
			notifyListener();
			return;
		}
		// Starts from the current mHandlePos, so a move that replaces a cancelled one resumes
		// where the children stand; for example, toggling at 400 during an opening runs from 400
		// to 750.
		mAnimator = ValueAnimator.ofInt(mHandlePos, expanded ? getOpenedPos() : getClosedPos());
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (animation == mAnimator) {
					moveHandle((Integer) animation.getAnimatedValue());
				}
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation == mAnimator) {
					mAnimator = null;
					notifyListener();
				}
			}
		});
		mAnimator.start();
	}

	/**
	 * Reports the current mExpanded, so at most one listener fires per call; an unset listener is
	 * skipped.
	 */
	private void notifyListener() {
		if (mExpanded && mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		} else if (!mExpanded && mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	/**
	 * 抽屉是否处于打开状态（动画开始时即切换）
	 */
	public boolean isOpened() {
		return mExpanded;
	}

	public void animateOpen() {
		setExpanded(true, true);
	}

	public void animateClose() {
		setExpanded(false, true);
	}

	public void animateToggle() {
		setExpanded(!mExpanded, true);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}
}
