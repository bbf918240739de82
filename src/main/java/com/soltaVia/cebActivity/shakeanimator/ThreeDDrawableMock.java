/*
 * Keeps an ordered list of image frames and the index of the frame currently shown, which
 * GoldDropView steps through on each animation update.
 */
package com.soltaVia.cebActivity.shakeanimator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThreeDDrawableMock
{
	private List<Drawable> drawables = new ArrayList<Drawable>();
	private int currDrawableIndex;
	private Random random = new Random();
	
	public void randomChangeDrawable(){
		// Needs at least one drawable, since nextInt rejects a bound of 0.
		this.currDrawableIndex = this.random.nextInt(drawables.size());
	}
	
	public int getDrawableCount(){
		return this.drawables.size();
	}
	
	public void setDrawable(int index){
		// Indices past the end clamp to the last frame; negative indices are not checked.
		this.currDrawableIndex = index>=drawables.size()?drawables.size()-1:index;
	}
	public void addDrawables(Context context,int... resIds){
		for(int resId:resIds){
			final Drawable res = context.getResources().getDrawable(resId); 
			// Resources that load as null are skipped, so the frame count can be lower than the
			// number of ids given.
			if(null!=res){
				this.drawables.add(res);
			}
		}
	}
	public Drawable getCurrDrawable(){
		return this.drawables.get(this.currDrawableIndex);
	}
}
