/*
 * Ordered list of path points built by successive moveTo and lineTo calls.
 */
package com.soltaVia.cebActivity.shakeanimator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 金币掉落的路径，按顺序记录各个点，作为 ObjectAnimator 的关键帧
 */
public class AnimatorPath
{
	private final ArrayList<PathPoint> points = new ArrayList<PathPoint>();

	public void moveTo(float x, float y)
	{
		this.points.add(PathPoint.moveTo(x, y));
	}

	public void lineTo(float x, float y)
	{
		this.points.add(PathPoint.lineTo(x, y));
	}

	/**
	 * Returns the live list, not a copy, so later moveTo or lineTo calls change what the caller
	 * holds.
	 */
	public Collection<PathPoint> getPoints()
	{
		return this.points;
	}
}
