/*
 * Interpolates between consecutive path points for a property animation.
 */
package com.soltaVia.cebActivity.shakeanimator;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * 计算两个路径点之间的位置：LINE 终点按比例直线插值，MOVE 终点直接跳到
 */
public class PathEvaluator implements TypeEvaluator<PathPoint>
{
	@Override
	public PathPoint evaluate(float fraction, PathPoint startValue, PathPoint endValue)
	{
		if (endValue.operation == PathPoint.LINE)
		{
			float x = startValue.x + fraction * (endValue.x - startValue.x);
			float y = startValue.y + fraction * (endValue.y - startValue.y);
			// The result is tagged MOVE because only its coordinates are used. Example: fraction
			// 0.5 from (0,0) to a LINE point (10,20) gives (5,10).
			return PathPoint.moveTo(x, y);
		}
		// For a MOVE end point the position is the end point at every fraction, including 0.
		return PathPoint.moveTo(endValue.x, endValue.y);
	}
}
