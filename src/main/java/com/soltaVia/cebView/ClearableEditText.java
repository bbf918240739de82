/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * runs an optional content validator when it loses focus. The text watcher and the focus listener
 * both show the icon through setDrawableRightAndOnclickListener, which sizes it from the view
 * height and stores the tap listener. onTouchEvent hit-tests a finger lift against the right strip
 * and calls that listener. rightDrawable is the shared state: disDrawable sets it to null, which
 * also turns off the hit test, and validators may put their own icon in through the same setter.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.CebTools;

/**
 * 带有清除按钮的文本编辑框<br>
 * 文本编辑框带有清除按钮，失去焦点或文本为空时隐藏清除按钮，由此也须注意文本框布局属性的设置问题<br>
 * 使用时需注意，调用 setDrawableRightAndOnclickListener方法时，需在给定一个可用的 OnDrawableClickListener
 * 前提下，点击才有效 <br>
 * 
 */
public class ClearableEditText extends EditText implements TextWatcher {

	/**
	 * Icon currently tied to the right edge; while it is null, onTouchEvent skips the hit test
	 * entirely.
	 */
	private Drawable rightDrawable; // 右边

	/**
	 * Shared listener used with the clear icon; emptying the text fires onTextChanged, which hides
	 * the icon while the view is focused.
	 */
	public static OnDrawableClickListener clearListener = new OnDrawableClickListener() {
		@Override
		public void onDrawableClick(View targetView) {
			((EditText) targetView).setText("");
		}
	};

	/**
	 * Slack in pixels added to both ends of the icon's horizontal hit range in onTouchEvent.
	 */
	private static final int X_REVISE_PIXS = 5; // 文本检测清除按钮的X坐标校正像素
	/**
	 * Only whether this is null is read: non-null makes setDrawableRight shrink and shift the
	 * icon.
	 */
	private Rect bounds = null;
	/**
	 * Written by setDrawableRight and read by onTouchEvent for the hit range; it stays 0 until an
	 * icon is first sized.
	 */
	private int dRightSideLength; // 右侧图标边长
	private OnDrawableClickListener drawableRightClickListener;

	private Rect rBounds;

	/**
	 * Optional; it is consulted only when focus leaves the view.
	 */
	private EditTextContentValidator contentValidator;

	/**
	 * 提供输入内容校验作用
	 * <p>
	 * 当输入框失去焦点时才调用以校验输入，故仅 focusable=true 时起作用
	 * </p>
	 */
	public static interface EditTextContentValidator {

		/**
		 * A true result leads to onValidateRight, false to onValidateError.
		 */
		public boolean validate(ClearableEditText targetView, String input);

		public void onValidateRight(ClearableEditText targetView);

		public void onValidateError(ClearableEditText targetView);
	}

	/**
	 * 通常的输入校验包含对输入错误输入框背景改变逻辑，为封装之
	 * <p>错误输入：边框为 R.drawable.form_edit_text_bg_error</p>
	 * <p>正确输入：边框为 R.drawable.form_edit_text_bg_normal，右侧显示 R.drawable.validate_right</p>
	 */
	public static abstract class CommonEditTextContentValidator implements
			EditTextContentValidator {

		@Override
		public void onValidateRight(ClearableEditText targetView) {
			// The tick icon is set with a null listener, so it is drawn but a tap on it only
			// cancels the touch.
			Drawable validateRightDrawable = targetView.getContext()
					.getResources().getDrawable(R.drawable.validate_right);
			targetView.setDrawableRightAndOnclickListener(
					validateRightDrawable, null);
			targetView.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
		}

		@Override
		public void onValidateError(ClearableEditText targetView) {
			// Only the background changes here, because the clear icon was already removed before
			// validation ran.
			targetView.setBackgroundResource(R.drawable.form_edit_text_bg_error);
		}

		@Override
		public abstract boolean validate(ClearableEditText targetView,
				String input);
	}

	/**
	 * 添加内容校验，在失去焦点时调用
	 * 
	 * @param contentValidator
	 *            内容校验实现
	 */
	public void setContentValidator(EditTextContentValidator contentValidator) {
		this.contentValidator = contentValidator;
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to its own text so that onTextChanged can show or hide the icon.
		addTextChangedListener(this);

		// Preloads the clear icon; it is not drawn until setDrawableRightAndOnclickListener runs.
		rightDrawable = getResources().getDrawable(R.drawable.edit_text_clear);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the icon comes back only if there is text to clear.
				if (hasFocus) {
					if (!TextUtils.isEmpty(ClearableEditText.this.getText()
							.toString())) {// 当EditText不为空的时候
						rightDrawable = getResources().getDrawable(
								R.drawable.edit_text_clear);
						setDrawableRightAndOnclickListener(rightDrawable,
								clearListener);
					}
				} else {
					// The icon is cleared before validating so that an icon set by onValidateRight
					// stays visible. Swapping the order would erase it. The reference goes too, so
					// a tap on the hidden icon's place clears nothing.
					disDrawable();
					// Without a validator, losing focus only hides the icon.
					if (contentValidator != null) {
						if (contentValidator
								.validate(ClearableEditText.this,
										ClearableEditText.this.getText()
												.toString())) {
							contentValidator
									.onValidateRight(ClearableEditText.this);
						} else {
							contentValidator
									.onValidateError(ClearableEditText.this);
						}
					}
				}
			}
		});
	}

	/**
	 * 在文字框右侧添加可响应的Drawable
	 * 
	 * @param dRight
	 *            Drawable
	 * @param odcl
	 *            OnDrawableClickListener
	 */
	public void setDrawableRightAndOnclickListener(Drawable dRight,
			OnDrawableClickListener odcl) {
		// The field is replaced even when dRight is null, which stops the tap test but leaves any
		// icon already drawn.
		this.rightDrawable = dRight;
		if (dRight != null) {
			setDrawableRight();
		}
		// A null listener means a tap in the icon strip is cancelled without any action.
		this.drawableRightClickListener = odcl;
	}

	public interface OnDrawableClickListener {
		public void onDrawableClick(View targetView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is tested, and only while an icon reference exists.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& (rightDrawable != null)) {
			rBounds = rightDrawable.getBounds();
			// Example: width 300, icon side 40, right padding 10 gives a hit range of x from
			// 300-(40+10+5)=245 to 300-(10-5)=295; y is not checked.
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			// 这里只写了 drawableRight 的 touch
			if ((x >= (getWidth() - (dRightSideLength + getPaddingRight() + X_REVISE_PIXS)))
					&& (x <= (getWidth() - (getPaddingRight() - X_REVISE_PIXS)))) {
				if (drawableRightClickListener != null) {
					drawableRightClickListener.onDrawableClick(this);
					// After the listener runs the icon is hidden and its reference dropped, so the
					// next lift is not tested.
					disDrawable();
				}
				// Turning the lift into a cancel makes the base EditText treat the gesture as
				// aborted rather than a normal tap.
				event.setAction(MotionEvent.ACTION_CANCEL);

				return super.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Icons change only while focused, so text set without focus leaves the icon as it was.
		if (this.hasFocus()) {
			String afterChangeText = s.toString();
			if (!TextUtils.isEmpty(afterChangeText)) {// 当EditText不为空的时候
				rightDrawable = getResources().getDrawable(
						R.drawable.edit_text_clear);
				setDrawableRightAndOnclickListener(rightDrawable, clearListener);
			} else {// 当EditText为空的时候
				// Unlike disDrawable, this hides the icon but keeps rightDrawable and the listener
				// in place.
				setCompoundDrawables(null, null, null, null);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setDrawableRight() {
		// Side length is the content height. Example: height 60, top and bottom padding 10 gives
		// 40; with bounds set and density 2, it becomes 40-4=36, drawn from -10 to 31. Before
		// layout the height is 0, so the icon has size 0.
		if (bounds != null) {
			dRightSideLength = getHeight() - getPaddingTop()
					- getPaddingBottom()
					- CebTools.dipTopx(getContext(), 2f);
			rightDrawable.setBounds(CebTools.dipTopx(getContext(), -5f), 0, dRightSideLength - 5, dRightSideLength);
		} else {
			dRightSideLength = getHeight() - getPaddingTop()
					- getPaddingBottom();
			rightDrawable.setBounds(0, 0, dRightSideLength, dRightSideLength);
		}
		setCompoundDrawables(null, null, rightDrawable, null);
	}

	/**
	 * @param bounds
	 *            不为空时右侧图标按修正后的尺寸绘制
	 */
	public void setBounds(Rect bounds) {
		// Takes effect the next time setDrawableRight sizes the icon.
		this.bounds = bounds;
	}

	/**
	 * 清除drawable显示与引用
	 */
	public void disDrawable() {
		setCompoundDrawables(null, null, null, null);
		rightDrawable = null;
	}

	/**
	 * EditText 添加 drawable
	 */
	public void showDrawable() {
		// Same as the focus-gain path, but it does not require focus.
		if (!TextUtils.isEmpty(getText())) {
			rightDrawable = getResources().getDrawable(
					R.drawable.edit_text_clear);
			setDrawableRightAndOnclickListener(rightDrawable, clearListener);
		}
	}
}
