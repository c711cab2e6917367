/*
 * Tints the irises in a face bitmap with an eye-color image at an adjustable alpha. setEyeColor
 * decodes the image from an asset path, and drawEyeColor then paints it over each iris. Each eye's
 * color is multiplied by a softly blurred white fill of the eye outline, so the tint survives only
 * inside that outline. reset returns to half opacity with no image, and while no image is set
 * drawEyeColor does nothing.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.math.Vector2D;

import java.io.IOException;

public class EyeColor {
	
	/** The maximum alpha value for eye color. */
	public static final int MAX_ALPHA = 255;
	
	/**
	 * Changes only on a successful setEyeColor or on removeEyeColor.
	 */
	String mAssetPath;
	
	Bitmap mEyeColorBmp;
	/**
	 * Stored unchecked by setOpacity and applied to mEyePaint on each draw.
	 */
	int mOpacity;
	
	RectF mDst = new RectF();
	RectF mEyeRect = new RectF();
	Path mEyePath = new Path();
	Paint mEyePaint = new Paint();
	Paint mMaskPaint, mBlurPaint, mHighResPaint;
	
	public EyeColor() {
		mEyePaint.setAntiAlias(true);
		mEyePaint.setFilterBitmap(true);
		
		mMaskPaint = new Paint();
		mMaskPaint.setAntiAlias(true);
		mMaskPaint.setFilterBitmap(true);
		// When the mask layer is restored, MULTIPLY scales the iris layer by the mask's alpha,
		// erasing color outside the eye path.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		mBlurPaint = new Paint();
		mBlurPaint.setAntiAlias(true);
		mBlurPaint.setFilterBitmap(true);
		mBlurPaint.setColor(0xFFFFFFFF);
		// A 1px blur softens the edge of the eye outline in the mask.
		mBlurPaint.setMaskFilter(new BlurMaskFilter(1f, BlurMaskFilter.Blur.NORMAL));
		
		mHighResPaint = new Paint();
		mHighResPaint.setAntiAlias(true);
		mHighResPaint.setFilterBitmap(true);

		// Starts at half opacity, which is 127 by integer division.
		reset();
	}
	
	public void drawEyeColor(Bitmap dst, FacePoints fps) {
		if(mEyeColorBmp != null) {
			mEyePaint.setAlpha(mOpacity);
			drawSingleEyeColor(dst, fps, true);
			drawSingleEyeColor(dst, fps, false);
		}
	}
	
	private void drawSingleEyeColor(Bitmap dst, FacePoints fps, boolean left) {
		fps.getEyeBox(mEyeRect, left);
		Vector2D iCenter = fps.getIrisCenter(left);
		float irisRad = fps.getIrisRadius(left);
		// A square of side 2*irisRad centred on the iris; centre (100,50) and radius 10 give
		// (90,40)-(110,60).
		mDst.left = iCenter.x - irisRad;
		mDst.right = iCenter.x + irisRad;
		mDst.top = iCenter.y - irisRad;
		mDst.bottom = iCenter.y + irisRad;
		
		Canvas maskCanvas = new Canvas(dst);
		maskCanvas.saveLayer(mEyeRect, mHighResPaint, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		maskCanvas.drawBitmap(mEyeColorBmp, null, mDst, mEyePaint);
		// The second layer holds only the eye-path mask.
		maskCanvas.saveLayer(mEyeRect, mMaskPaint, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		fps.getEyePath(mEyePath, left);
		maskCanvas.drawPath(mEyePath, mBlurPaint);
		// The first restore multiplies the mask into the iris layer, and the second composites the
		// masked iris onto dst.
		maskCanvas.restore();
		maskCanvas.restore();
	}

	public boolean isEyeColorSet() {
		return mEyeColorBmp != null;
	}
	
	public void removeEyeColor() {
		mAssetPath = null;
		mEyeColorBmp = null;
	}
	
	public void reset() {
		setOpacity(MAX_ALPHA/2);
		removeEyeColor();
	}
	
	public boolean setEyeColor(String assetPath) {
		Bitmap tempBmp = null;
		boolean success = false;
		try {
			tempBmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888,
					false, MemoryManager.getPixelCountForLargeIcon());
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			tempBmp = null;
			// On either failure the previously loaded image and path stay in place.
			MemoryManager.onOutOfMemoryDetected(false);
		}
		
		if (success) {
			mEyeColorBmp = tempBmp;
			mAssetPath = assetPath;
		}
		return success;
	}
	
	public String getAssetPath() {
		return mAssetPath;
	}
	
	public int getOpacity() {
		return mOpacity;
	}
	
	public void setOpacity(int opacity) {
		mOpacity = opacity;
	}
}
