/*
 * Mutable position wrapper around a drawable; the "location" property animation writes it through
 * setLocation, and the individual getters and setters read and adjust single coordinates.
 */
package com.soltaVia.cebActivity.shakeanimator;

/**
 * 一枚金币：ThreeDDrawableMock 加上它在 GoldDropView 中的位置。
 * ObjectAnimator 通过 setLocation 沿 AnimatorPath 移动它。
 */
public class ThreeDDrawableMockHolder
{
	/**
	 * Starts at the origin until the first animation frame or setter call.
	 */
	private float x = 0;
	private float y = 0;
	private final ThreeDDrawableMock threeDDrawableMock;

	public ThreeDDrawableMockHolder(ThreeDDrawableMock threeDDrawableMock)
	{
		this.threeDDrawableMock = threeDDrawableMock;
	}

	public float getX()
	{
		return this.x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return this.y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public ThreeDDrawableMock getThreeDDrawableMock()
	{
		return this.threeDDrawableMock;
	}

	/**
	 * 属性动画 "location" 的 setter，参数类型须与路径点的类型一致
	 */
	public void setLocation(PathPoint location)
	{
		// Both coordinates are copied in one call, so a single animation frame updates x and y
		// together.
		this.x = location.x;
		this.y = location.y;
	}
}
