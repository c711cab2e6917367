package com.selverel.libs.facedetector;

import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.libs.data.PListParser;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The points of a face in image pixels: 25 points (left eye 0-3, right eye 4-7, left brow 8-10, right brow 11-13,
 * outer lip 14-20, inner lip 21-24), the iris centres and radii, whether the mouth is open and the face box.
 * Eyes and lips are closed curves (an eye: outer/left corner, top, right corner, bottom; the outer lip: left
 * corner, three points along the top, right corner, bottom right, bottom left), the brows open curves.
 * "Left" is the feature on the left of the image.
 */
public class FacePoints {
	public static final int NUMBER_OF_POINTS = 25;
	static final int LEFT_EYE = 0, RIGHT_EYE = 4, EYE_COUNT = 4;
	static final int LEFT_BROW = 8, RIGHT_BROW = 11, BROW_COUNT = 3;
	static final int OUTER_LIP = 14, OUTER_LIP_COUNT = 7;
	static final int INNER_LIP = 21, INNER_LIP_COUNT = 4;

	private final Vector2D[] mPoints = new Vector2D[NUMBER_OF_POINTS];
	private final Vector2D mLeftIris = new Vector2D();
	private final Vector2D mRightIris = new Vector2D();
	private int mLeftIrisRadius = 1;
	private int mRightIrisRadius = 1;
	private boolean mIsMouthOpen;
	private int[] mFacebox;

	public FacePoints() {
		for (int i = 0; i < NUMBER_OF_POINTS; i++)
			mPoints[i] = new Vector2D();
	}

	// ----------------------------------------------------------------------------------
	// Points

	/** all 25 points, in index order; changing them changes the face */
	public Vector2D[] getAllFacePoints() {
		return mPoints;
	}

	/** copies count points from src into the face, from index start */
	public void setFacePoints(Vector2D[] src, int start, int count) {
		for (int i = 0; i < count; i++)
			mPoints[start + i].set(src[i]);
	}

	Vector2D[] copy(int start, int count) {
		Vector2D[] out = new Vector2D[count];
		for (int i = 0; i < count; i++)
			out[i] = new Vector2D(mPoints[start + i]);
		return out;
	}

	public Vector2D[] getLeftEye() {
		return copy(LEFT_EYE, EYE_COUNT);
	}

	public Vector2D[] getRightEye() {
		return copy(RIGHT_EYE, EYE_COUNT);
	}

	public Vector2D[] getLeftBrow() {
		return copy(LEFT_BROW, BROW_COUNT);
	}

	public Vector2D[] getRightBrow() {
		return copy(RIGHT_BROW, BROW_COUNT);
	}

	public Vector2D[] getOuterLip() {
		return copy(OUTER_LIP, OUTER_LIP_COUNT);
	}

	public Vector2D[] getInnerLip() {
		return copy(INNER_LIP, INNER_LIP_COUNT);
	}

	/** points the renderer fits its face model to: the iris centres */
	public Vector2D[] getModelPoints() {
		return new Vector2D[] { new Vector2D(mLeftIris), new Vector2D(mRightIris) };
	}

	public Vector2D getIrisCenter(boolean left) {
		return new Vector2D(left ? mLeftIris : mRightIris);
	}

	public void setIrisCenter(float x, float y, boolean left) {
		(left ? mLeftIris : mRightIris).set(x, y);
	}

	public int getIrisRadius(boolean left) {
		return left ? mLeftIrisRadius : mRightIrisRadius;
	}

	public void setIrisRadius(int radius, boolean left) {
		if (left)
			mLeftIrisRadius = radius;
		else
			mRightIrisRadius = radius;
	}

	public boolean getIsMouthOpen() {
		return mIsMouthOpen;
	}

	public void setIsMouthOpen(boolean open) {
		mIsMouthOpen = open;
	}

	/** the face box found by the detector: left, top, right, bottom */
	public void setDetectedFaceboxCoordinates(int[] ltrb) {
		mFacebox = ltrb == null ? null : ltrb.clone();
	}

	/** how far apart the points are vertically: the opening of a mouth's inner lip */
	public static double calculateSeparation(Vector2D[] pts, int start, int count) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int i = start; i < start + count; i++) {
			min = Math.min(min, pts[i].y);
			max = Math.max(max, pts[i].y);
		}
		return count > 0 ? max - min : 0;
	}

	// ----------------------------------------------------------------------------------
	// Defaults, as proportions of a face box whose eyes lie a third of the way down

	static void setEye(Vector2D[] pts, int start, float cx, float cy, float halfWidth, float halfHeight) {
		pts[start].set(cx - halfWidth, cy);
		pts[start + 1].set(cx, cy - halfHeight);
		pts[start + 2].set(cx + halfWidth, cy);
		pts[start + 3].set(cx, cy + halfHeight);
	}

	public void setDefaultEye(MFRect facebox, boolean left) {
		float cx = facebox.x + facebox.width * (left ? 0.2f : 0.8f);
		float cy = facebox.y + facebox.height * 0.33f;
		setEye(mPoints, left ? LEFT_EYE : RIGHT_EYE, cx, cy, facebox.width * 0.13f, facebox.width * 0.045f);
	}

	/** a brow arched over the eye */
	public void setDefaultBrow(boolean left) {
		int eye = left ? LEFT_EYE : RIGHT_EYE;
		int brow = left ? LEFT_BROW : RIGHT_BROW;
		Vector2D l = mPoints[eye], r = mPoints[eye + 2];
		float width = r.x - l.x;
		float top = Math.min(mPoints[eye + 1].y, (l.y + r.y) / 2);
		mPoints[brow].set(l.x - 0.1f * width, top - 0.35f * width);
		mPoints[brow + 1].set((l.x + r.x) / 2, top - 0.5f * width);
		mPoints[brow + 2].set(r.x + 0.1f * width, top - 0.35f * width);
	}

	/** the iris in the middle of the eye, a fifth of the eye's width across */
	public void setDefaultIris(boolean left) {
		RectF box = new RectF();
		getEyeBox(box, left);
		setIrisCenter(box.centerX(), box.centerY(), left);
		setIrisRadius(Math.max(1, Math.round(box.width() * 0.2f)), left);
	}

	public void setDefaultOuterLip(MFRect facebox) {
		float w = facebox.width;
		float cx = facebox.x + w / 2;
		float cy = facebox.y + facebox.height * 0.82f;
		Vector2D[] p = mPoints;
		p[OUTER_LIP].set(cx - 0.2f * w, cy);
		p[OUTER_LIP + 1].set(cx - 0.08f * w, cy - 0.05f * w);
		p[OUTER_LIP + 2].set(cx, cy - 0.035f * w);
		p[OUTER_LIP + 3].set(cx + 0.08f * w, cy - 0.05f * w);
		p[OUTER_LIP + 4].set(cx + 0.2f * w, cy);
		p[OUTER_LIP + 5].set(cx + 0.08f * w, cy + 0.07f * w);
		p[OUTER_LIP + 6].set(cx - 0.08f * w, cy + 0.07f * w);
	}

	/** a closed mouth: the inner lip a flat line between the outer lip's corners */
	public void setDefaultInnerLip() {
		Vector2D l = mPoints[OUTER_LIP], r = mPoints[OUTER_LIP + 4];
		float cy = (l.y + r.y) / 2;
		float half = (r.x - l.x) * 0.35f;
		float cx = (l.x + r.x) / 2;
		setEye(mPoints, INNER_LIP, cx, cy, half, 0);
	}

	// ----------------------------------------------------------------------------------
	// Moving the points

	public void clampPoints(int width, int height) {
		for (Vector2D p : mPoints)
			p.clamp(0, 0, width - 1, height - 1);
		mLeftIris.clamp(0, 0, width - 1, height - 1);
		mRightIris.clamp(0, 0, width - 1, height - 1);
	}

	public void shiftAllPoints(float dx, float dy) {
		for (Vector2D p : mPoints)
			p.move(dx, dy);
		mLeftIris.move(dx, dy);
		mRightIris.move(dx, dy);
		if (mFacebox != null) {
			mFacebox[0] += dx;
			mFacebox[1] += dy;
			mFacebox[2] += dx;
			mFacebox[3] += dy;
		}
	}

	/** scales everything about the image origin: for an image decoded at another size */
	public void scalePoints(float scale) {
		for (Vector2D p : mPoints)
			p.scale(scale);
		mLeftIris.scale(scale);
		mRightIris.scale(scale);
		mLeftIrisRadius = Math.max(1, Math.round(mLeftIrisRadius * scale));
		mRightIrisRadius = Math.max(1, Math.round(mRightIrisRadius * scale));
		if (mFacebox != null) {
			for (int i = 0; i < 4; i++)
				mFacebox[i] = Math.round(mFacebox[i] * scale);
		}
	}

	// ----------------------------------------------------------------------------------
	// Boxes and paths

	void getBox(RectF box, int start, int count) {
		box.set(mPoints[start].x, mPoints[start].y, mPoints[start].x, mPoints[start].y);
		for (int i = start + 1; i < start + count; i++)
			box.union(mPoints[i].x, mPoints[i].y);
	}

	/** a smooth curve through the points (Catmull-Rom), closed or open */
	void getPath(Path path, int start, int count, boolean closed) {
		path.rewind();
		path.moveTo(mPoints[start].x, mPoints[start].y);
		int segments = closed ? count : count - 1;
		for (int i = 0; i < segments; i++) {
			Vector2D p0 = mPoints[start + pointIndex(i - 1, count, closed)];
			Vector2D p1 = mPoints[start + pointIndex(i, count, closed)];
			Vector2D p2 = mPoints[start + pointIndex(i + 1, count, closed)];
			Vector2D p3 = mPoints[start + pointIndex(i + 2, count, closed)];
			path.cubicTo(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6,
					p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6, p2.x, p2.y);
		}
		if (closed)
			path.close();
	}

	static int pointIndex(int i, int count, boolean closed) {
		if (closed)
			return (i + count) % count;
		return Math.max(0, Math.min(count - 1, i));
	}

	public void getEyeBox(RectF box, boolean left) {
		getBox(box, left ? LEFT_EYE : RIGHT_EYE, EYE_COUNT);
	}

	public void getEyePath(Path path, boolean left) {
		getPath(path, left ? LEFT_EYE : RIGHT_EYE, EYE_COUNT, true);
	}

	/** both eyes */
	public void getEyeRegion(RectF box) {
		getBox(box, LEFT_EYE, 2 * EYE_COUNT);
	}

	public void getBrowBox(RectF box, boolean left) {
		getBox(box, left ? LEFT_BROW : RIGHT_BROW, BROW_COUNT);
	}

	public void getBrowPath(Path path, boolean left) {
		getPath(path, left ? LEFT_BROW : RIGHT_BROW, BROW_COUNT, false);
	}

	/** thickness of a brow stroke */
	public float getBrowWidth() {
		return Math.max(1f, 0.12f * (mPoints[LEFT_BROW + 2].x - mPoints[LEFT_BROW].x));
	}

	public void getOuterLipBox(RectF box) {
		getBox(box, OUTER_LIP, OUTER_LIP_COUNT);
	}

	public void getOuterLipPath(Path path) {
		getPath(path, OUTER_LIP, OUTER_LIP_COUNT, true);
	}

	public void getInnerLipBox(RectF box) {
		getBox(box, INNER_LIP, INNER_LIP_COUNT);
	}

	public void getInnerLipPath(Path path) {
		getPath(path, INNER_LIP, INNER_LIP_COUNT, true);
	}

	/** the detected face box, or else the box around all the points */
	public void getFaceBox(RectF box) {
		if (mFacebox != null)
			box.set(mFacebox[0], mFacebox[1], mFacebox[2], mFacebox[3]);
		else
			getBox(box, 0, NUMBER_OF_POINTS);
	}

	// ----------------------------------------------------------------------------------
	// Loading and saving

	/**
	 * Loads a bundled model's points, in its original image's pixels, from a plist: a dict keyed by the model's
	 * number, each entry a dict with "points" (an array of 50 reals: x0, y0, x1, y1, ...) and "mouthOpen". The irises
	 * are placed in the middle of the eyes.
	 */
	@SuppressWarnings("unchecked")
	public void load(String plistUrl, int modelIndex) {
		Object root = PListParser.parseToObject(plistUrl);
		Object model = root instanceof Map ? ((Map<String, Object>) root).get(String.valueOf(modelIndex)) : null;
		if (!(model instanceof Map))
			throw new RuntimeException("No coordinates for model " + modelIndex + " in " + plistUrl);
		Map<String, Object> entry = (Map<String, Object>) model;
		List<Object> coords = (List<Object>) entry.get("points");
		if (coords == null || coords.size() != 2 * NUMBER_OF_POINTS)
			throw new RuntimeException("Model " + modelIndex + " needs " + 2 * NUMBER_OF_POINTS + " coordinates");
		for (int i = 0; i < NUMBER_OF_POINTS; i++)
			mPoints[i].set(((Number) coords.get(2 * i)).floatValue(), ((Number) coords.get(2 * i + 1)).floatValue());
		setDefaultIris(true);
		setDefaultIris(false);
		mIsMouthOpen = Boolean.TRUE.equals(entry.get("mouthOpen"));
		mFacebox = null;
	}

	/** writes the points, irises and mouth flag, with coordinates multiplied by scale */
	public void save(DataOutputStream out, float scale) throws IOException {
		out.writeInt(NUMBER_OF_POINTS);
		for (Vector2D p : mPoints) {
			out.writeFloat(p.x * scale);
			out.writeFloat(p.y * scale);
		}
		for (boolean left : new boolean[] { true, false }) {
			Vector2D iris = left ? mLeftIris : mRightIris;
			out.writeFloat(iris.x * scale);
			out.writeFloat(iris.y * scale);
			out.writeInt(Math.max(1, Math.round(getIrisRadius(left) * scale)));
		}
		out.writeBoolean(mIsMouthOpen);
	}

	/** reads what save wrote */
	public void load(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count != NUMBER_OF_POINTS)
			throw new IOException("Expected " + NUMBER_OF_POINTS + " face points, found " + count);
		for (Vector2D p : mPoints)
			p.set(in.readFloat(), in.readFloat());
		for (boolean left : new boolean[] { true, false }) {
			setIrisCenter(in.readFloat(), in.readFloat(), left);
			setIrisRadius(in.readInt(), left);
		}
		mIsMouthOpen = in.readBoolean();
		mFacebox = null;
	}
}
