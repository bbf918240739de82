/*
 * Supplies a wheel's labels from a fixed array: getItemText turns the element at a position into
 * text and gives an empty string for a position outside the array, and configureTextView applies
 * the given gravity and fixed padding to each label after the base setup.
 */
package com.pellevel.adapters;

import android.content.Context;
import android.widget.TextView;

/**
 * The simple Array wheel adapter
 */
public class ArrayWheelAdapter extends AbstractWheelTextAdapter {

	// items
	private Object[] items;
	
	private int gravity;
	
	private int selectIndex;
	
	/** data index **/
	private int currentIndex;
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param items the wheel items
	 */
	public ArrayWheelAdapter(Context context, Object[] items,int gravity,int selectIndex) {
		super(context);
		this.items = items;
		this.gravity = gravity;
		this.selectIndex = selectIndex;
		setTextSize(21);
	}
	
	@Override
	public CharSequence getItemText(int index) {
		currentIndex = index;
		if (index >= 0 && index < items.length) {
			Object item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return "";
	}
	

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setGravity(gravity);
		view.setPadding(20, 8, 0, 8);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
	
	/**
	 * Unlike getItemText, this reads the array without a bounds check, so the index must lie from
	 * 0 to getItemsCount() - 1.
	 */
	public Object getcurrentData(int currentIndex){
		return items[currentIndex];
	}
	
}
