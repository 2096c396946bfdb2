/*
 * Linearly interpolates between a start and an end point, storing the result in x and y.
 */
package com.share.ui;

public class PointInterpolator {
	public float endX;
	public float endY;
	public float startX;
	public float startY;
	public float x;
	public float y;

	public PointInterpolator(float startX, float startY,
			float endX, float endY) {
		this.endX = endX;
		this.startX = startX;
		this.endY = endY;
		this.startY = startY;
	}

	/**
	 * t = 0.25 from (0,10) to (100,20) gives (25, 12.5); a t outside 0 to 1 extrapolates.
	 */
	public void interpolate(float t) {
		float f1 = this.endX - this.startX;
		float f2 = this.endY - this.startY;
		this.x = (t * f1 + this.startX);
		this.y = (t * f2 + this.startY);
	}
}
