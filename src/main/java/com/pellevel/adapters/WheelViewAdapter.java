package com.pellevel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView的数据适配器
 */
public interface WheelViewAdapter {

	/**
	 * @return 项数
	 */
	public int getItemsCount();

	/**
	 * 取得index项的view
	 * @param index 项的下标
	 * @param convertView 可重用的旧view，可以为null
	 * @param parent 父view
	 * @return index项的view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
}
