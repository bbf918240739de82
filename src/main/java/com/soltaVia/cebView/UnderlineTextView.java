/*
 * Draws its text with an underline and anti-aliasing on every draw.
 */
package com.soltaVia.cebView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @describtion 下划线的自定义view
 */
public class UnderlineTextView extends TextView{

	public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UnderlineTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// setFlags replaces all paint flags, so anti-aliasing has to be switched back on next,
		// before the text is drawn.
		getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		getPaint().setAntiAlias(true);
		super.onDraw(canvas);
	}

}
