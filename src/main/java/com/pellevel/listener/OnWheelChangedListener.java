/*
 * WheelView.setCurrentItem calls onChanged only when the clamped index differs from the old one.
 */
package com.pellevel.listener;

import com.pellevel.view.WheelView;

/**
 * WheelView的当前项改变时回调。
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
