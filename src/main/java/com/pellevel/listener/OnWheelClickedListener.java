/*
 * WheelView calls this on a tap without dragging, only for an index within the adapter's range.
 */
package com.pellevel.listener;

import com.pellevel.view.WheelView;

/**
 * 点击WheelView中的某一项时回调。
 */
public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
