/*
 * View animation that turns content about the X axis, interpolating the angle linearly over the
 * interpolated time and rotating about a given pivot.
 */
package com.soltaVia.cebUtils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕X轴翻转的3D动画（从fromDegrees转到toDegrees，中心点为centerX、centerY）
 */
public class Rotate3D extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final Camera camera = new Camera();

	public Rotate3D(float fromDegrees, float toDegrees, float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: from 0 to 90 degrees, interpolated time 0.5 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep the shared Camera unrotated between frames, so each frame's angle
		// is absolute rather than cumulative.
		camera.save();
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The translations move the pivot to the origin for the rotation and back, so the turn
		// happens around centerX, centerY instead of the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
