/*
 * Flattens the face boxes into one float array holding left, top, right and bottom for each box,
 * in input order, and passes it to setRects.
 */
package com.selverel.makeup.base.drawable;

import com.selverel.libs.facedetector.drawables.RectsDrawable;
import com.selverel.math.MFRect;

/** Outlines each face box, in content coordinates. */
public class MultiRectDrawable extends RectsDrawable {

	public MultiRectDrawable(MFRect[] rects) {
		// An empty box array gives an empty coordinate array.
		float[] coords = new float[rects.length * 4];
		for (int i = 0; i < rects.length; i++) {
			coords[i * 4] = rects[i].x;
			coords[i * 4 + 1] = rects[i].y;
			coords[i * 4 + 2] = rects[i].right();
			coords[i * 4 + 3] = rects[i].bottom();
		}
		setRects(coords);
	}
}
