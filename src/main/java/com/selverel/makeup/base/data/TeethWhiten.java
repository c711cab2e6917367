/*
 * Builds and caches a soft white mask of the inner lip area when the mouth is open, along with the
 * box it covers. getTeethMask rebuilds the mask only on first use or after requestMaskUpdate. It
 * clears the flag whatever the result, so a closed mouth keeps the previous mask, which is null
 * before any successful build.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.utils.BitmapUtils;

public class TeethWhiten{
	RectF mTeethRegion;
	Path mInnerLipPath;
	Bitmap mTeethMask;
	Matrix mOffsetMatrix;
	Paint mBlurPaint;  
	boolean mRequireUpdate;
	
	public TeethWhiten(){
		mTeethRegion = new RectF();
		mInnerLipPath = new Path();
		
		mOffsetMatrix = new Matrix();
		
		mBlurPaint = new Paint();
		mBlurPaint.setColor(Color.WHITE);
		
		mRequireUpdate = true;
	}
	
	public Bitmap getTeethMask(FacePoints fps){
		if( mRequireUpdate ){
			updateTeethMask(fps);
			mRequireUpdate = false;
		}
		return mTeethMask;
	}
	
	public RectF getTeethRegionRect(){
		return mTeethRegion;
	}
	
	public void requestMaskUpdate(){
		mRequireUpdate = true;
	}
	
	private boolean updateTeethMask( FacePoints fps ){
		boolean updated = false;
		if( fps.getIsMouthOpen() ){
			fps.getInnerLipBox(mTeethRegion);
			// Corners are truncated toward zero, so 10.7 becomes 10 and the width and height below
			// are exact pixel counts.
			mTeethRegion.left = (int) mTeethRegion.left;
			mTeethRegion.top = (int) mTeethRegion.top;
			mTeethRegion.right = (int) mTeethRegion.right;
			mTeethRegion.bottom = (int) mTeethRegion.bottom;
			
			int width = (int)mTeethRegion.width();
			int height = (int)mTeethRegion.height();
			if( width > 0 && height > 0 ){
				mTeethMask = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mTeethMask);
				fps.getInnerLipPath(mInnerLipPath);
				
				// move the inner lip path into mask coordinates
				mOffsetMatrix.reset();
				mOffsetMatrix.setTranslate(-mTeethRegion.left, -mTeethRegion.top);
				mInnerLipPath.transform(mOffsetMatrix);
				
				// An 80 by 40 box gives a blur radius of 5; the INNER blur softens the path edge
				// toward its inside.
				float blurRadius = Math.min(width, height) / 8.0f;
				mBlurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
				canvas.drawPath(mInnerLipPath, mBlurPaint);
				updated = true;
			}
		}
		
		return updated;
	}
}
