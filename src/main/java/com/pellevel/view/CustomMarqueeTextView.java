/*
 * Scrolls single-line text horizontally in a loop when its measured width exceeds the view's
 * usable width. onDraw spots a text change, remeasures, resets the scroll to the start and, if the
 * text does not fit, posts the view itself as a Runnable after 500 ms. run then moves the text by
 * offset every 25 ms. Once the scroll passes the text width, run jumps back to minus the usable
 * width so the text enters again from the right. isRunning is shared by both and stops a second
 * loop from starting while one is pending.
 */
package com.pellevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView跑马灯
 * TextView控制跑马灯时要注意，textView只会在Focus==true时才会水平滚动，所以isFocused要return true，另外marquee_forever和singleLine是必须具备的属性，没有这2个属性的话即使isFocused return true，文字也不会滚动。这是用代码方式加上singleLine属性。
 *
 */
public class CustomMarqueeTextView extends TextView implements Runnable {

	private boolean isStop=false;// 用于跑马灯循环

	private String text="";// textView中的字符串最新值

	private int currentScrollX;// 当前滚动的位置  
	private long marqueeTime=500;
	
	private int offset=2;//跑马灯TextView每次滚动的偏移量
	
	private boolean isRunning;
	
	
	/** textView的内容长度 **/
	private int textWidth;
	/** 控件的有效区域宽度 **/
	private int width;

	public CustomMarqueeTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		setMarqueeTextViewAttr();
	}

	public CustomMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setMarqueeTextViewAttr();
	}

	public CustomMarqueeTextView(Context context) {
		this(context, null);
		setMarqueeTextViewAttr();
	}
	
	/** 设置跑马灯相关属性 **/
	private void setMarqueeTextViewAttr(){
		setFocusable(true);
		setFocusableInTouchMode(true);
        setSingleLine();
	}

	@Override
	public boolean isFocused() {
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Comparing with the last seen text means measuring and resetting happen only when the
		// content changes, not on every redraw.
		if (!this.text.equals(this.getText())) {

			this.text ="" + this.getText();
			if(this.getText()=="") return;
			//获取textView中文本长度，确定根据什么来循环
			marqueeTime=500;
			// With offset 0, the first tick after the 500 ms delay does not move the text; run
			// sets offset to 2 after that.
			offset=0;
			this.getTextWidth();
			//获取textView的有效宽度
			width=this.getWidth()-this.getPaddingRight()-this.getPaddingLeft()-20;

			this.currentScrollX = 0;
			this.scrollTo(0, 0);
			if(width>=textWidth){
				isRunning=false;
			} else{
				if (!isRunning) {
					this.postDelayed(this, marqueeTime);
					marqueeTime=25;
				}
			    isRunning = true;
			}
		}
	}

	
	 /**
	  * 获取TextView中的字符串长度
	  * */
	private void getTextWidth() {
		
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		this.textWidth = (int) paint.measureText(str);
		
	}
	
	@Override
	public void run() {
		// When onDraw finds that new text fits, it clears isRunning, so the pending tick does
		// nothing and the loop ends.
		if(isRunning){
			isRunning=true;
			currentScrollX += offset;// 滚动速度 
			this.scrollTo(currentScrollX, 0);
			if (isStop) {
				return;
			}
			if (getScrollX() >=textWidth) {
				// Example: with a usable width of 260, once the scroll reaches textWidth it
				// restarts at -260, which places the text at the right edge.
				this.scrollTo(-width, 0);
				currentScrollX = -width;
				this.postDelayed(this, marqueeTime);
			}else{
				this.postDelayed(this, marqueeTime);
				marqueeTime=25;
				offset=2;
			}
			
		}
	}
}
