package com.pellevel.listener;

import android.view.View;

import java.util.Map;

/**
 * PellevelAdapter中特殊控件的绑定监听。
 */
public interface AdapterPeculiarListener {

	/**
	 * @param view 要绑定的控件
	 * @param value map中对应的值
	 * @param parent 该行的根布局
	 * @param map 该行的数据
	 * @param position 行号
	 * @return true:已自行绑定；false:继续按默认方式绑定
	 */
	public boolean handlePeculiarView(View view, Object value, View parent, Map<String, ?> map, int position);
}
