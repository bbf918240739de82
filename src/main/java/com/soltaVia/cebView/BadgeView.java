/*
 * Wraps a target view in a FrameLayout that takes the target's place at the same parent index with
 * the same layout params. A hidden TextView badge is layered over the target and pinned to the
 * top-right corner, and show and hide toggle its visibility.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标<br>
 * 显示在目标控件右上角的数字提示。创建时用一个 FrameLayout 在原位置替换目标控件，
 * 把目标控件和角标一起放进去；初始为隐藏，调用 show() 后显示。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setVisibility(View.GONE);
		// The target must already have a parent ViewGroup. Its index and params are read before
		// removal so the container takes its exact slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FrameLayout converts these plain params and passes them to the overridden
		// setLayoutParams, which rebuilds them with TOP and RIGHT gravity.
		container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 只取宽高，位置始终在容器右上角
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
