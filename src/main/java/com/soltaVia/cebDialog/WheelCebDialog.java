/*
 * Wraps a WheelView picker in a styled, animated dialog whose layout supplies the wheel and two
 * buttons. Callers set an adapter, choose the starting row (often with getSelectedIndex), attach a
 * handler to the right button, then read getCurrentItem when it fires; the left button only
 * cancels.
 */
package com.soltaVia.cebDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.soltaVia.cebActivity.R;
import com.pellevel.adapters.WheelViewAdapter;
import com.pellevel.listener.OnWheelClickedListener;
import com.pellevel.view.WheelView;

/**
 * 这是高级轮盘滚动对话框
 *
 */
public class WheelCebDialog extends Dialog{
	
	private Button btnLeft;
	private Button btnRight;
	private View dialogView;
	private WheelView wheelView;
	
	public WheelCebDialog(Context context) {
		super(context,R.style.CebDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.wheel_dialog_view, null);
		// Full width with content height keeps the dialog stretched across the screen while sizing
		// it to the wheel and buttons.
		WindowManager.LayoutParams param = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView,param);
		//加入屏幕动画
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		wheelView = (WheelView)dialogView.findViewById(R.id.wheel_view);
		wheelView.addClickingListener(new OnWheelClickedListener(){

			@Override
			public void onItemClicked(WheelView wheel, int newValue) {
				// Tapping a row scrolls the wheel to it, so a click selects a row just as
				// scrolling does.
				wheel.setCurrentItem(newValue);
				
			}
			
		});
		btnLeft = (Button) dialogView.findViewById(R.id.btn_left);
		btnRight = (Button) dialogView.findViewById(R.id.btn_right);
		// Only the left button gets a handler here; the right one does nothing until
		// setRightButtonOnClickListener is called.
		btnLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WheelCebDialog.this.cancel();
			}
			
		});
		
	}
	/**
	 * 设置adapter
	 * @param adapter
	 */
	public void setWheelAdapter(WheelViewAdapter adapter){
		this.wheelView.setViewAdapter(adapter);
	}
	/***
	 * 获取初始值应该所处的索引
	 * @param value
	 * @param strArray
	 * @return
	 */
	public int getSelectedIndex(Object value,String[] strArray){
		// Unmatched or null input falls back to 0, the first row; for example "B" in {"A","B","C"}
		// gives 1 and "D" gives 0, and with duplicates the first match wins.
		int selectedIndex = 0;
		if(value!=null&&strArray!=null){
			for(int i=0;i<strArray.length;i++){
				if(strArray[i].equals(value)){
					selectedIndex = i;
					break;
				}
			}
		}
		return selectedIndex;
	}
	/**
	 * 设置初始的值
	 * @param value
	 */
	public void setCurrentItem(int value){
		this.wheelView.setCurrentItem(value);
	}
	/**
	 * 设置右边按钮的点击事件
	 * @param l
	 */
	public void setRightButtonOnClickListener(View.OnClickListener l){
		this.btnRight.setOnClickListener(l);
	}
	public int getCurrentItem(){
		return wheelView.getCurrentItem();
	}
	public WheelView getWheelView() {
		return wheelView;
	}
	
}
