/*
 * Base for text-only wheel adapters: getItem reuses or creates a TextView, sets the subclass's
 * text and applies a fixed style whose size setTextSize can change.
 */
package com.pellevel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以TextView显示每一项文字的WheelView适配器，子类提供getItemText和getItemsCount。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/**默认文字颜色*/
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;

	/**默认文字大小（sp）*/
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;

	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置文字大小（sp）
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 取得index项的文字
	 */
	public abstract CharSequence getItemText(int index);

	/**
	 * 设置每一项TextView的样式，每次取得项时都调用，重用的view也恢复默认颜色。
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView.buildItems never asks for these indexes, because it substitutes the current
		// index for blank slots.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A convertView that isn't a TextView is discarded and a new one created.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		CharSequence text = getItemText(index);
		view.setText(text == null ? "" : text);
		// Styling runs after setText; setTextSize(float) treats the value as sp.
		configureTextView(view);
		return view;
	}
}
