/*
 * Immutable point with a MOVE or LINE tag, created only through the two static factories.
 */
package com.soltaVia.cebActivity.shakeanimator;

/**
 * 动画路径上的一个点：坐标和到达方式（MOVE 直接跳到，LINE 沿直线移动）
 */
public class PathPoint
{
	public static final int MOVE = 0;
	public static final int LINE = 1;

	public final float x;
	public final float y;
	/**
	 * Decides how PathEvaluator reaches this point when it ends a segment.
	 */
	public final int operation;

	private PathPoint(int operation, float x, float y)
	{
		this.operation = operation;
		this.x = x;
		this.y = y;
	}

	public static PathPoint moveTo(float x, float y)
	{
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint lineTo(float x, float y)
	{
		return new PathPoint(LINE, x, y);
	}
}
