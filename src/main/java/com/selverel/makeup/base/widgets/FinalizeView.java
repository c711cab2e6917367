/*
 * Shows a single bitmap item in an AddonView without controls, scaled to cover the content area.
 * It can also lay an overlay bitmap on top, fitted inside the content area and drawn through the
 * view's current matrix. setFinalizeImage adds, replaces or removes that item and refits it.
 * setOverlayImage computes the overlay's src and dst rectangles and turns movement on or off, and
 * onMatrixChanged stores the matrix that onDraw applies. getFinalBitmap renders the same layers
 * off screen, cropped to the overlay's rectangle when one is set.
 */
package com.selverel.makeup.base.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.AddonView;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.DeviceInfo;

public class FinalizeView extends AddonView {
	private final String TAG = FinalizeView.class.getSimpleName();
	
	////////////////////////
	// Data
	//////
    Bitmap overlayBmp;
	/**
	 * Painted under the item and, when an overlay is set, over everything outside the overlay's
	 * rectangle; setBackgroundColor only stores it here and does not call the superclass.
	 */
	int bgColor;
	
	/**
	 * src spans the whole overlay bitmap and dst is where it lands in content coordinates; only
	 * setOverlayImage writes them.
	 */
	Rect src;
	Rect dst;
	Matrix matrix;
	Matrix inverse;
	Paint highQualityPaint;
	
	
	////////////////////////
	// Constructor & Initialization
	//////
	public FinalizeView(Context context) {
		super(context);
		initFinalizeView();
	}
	
	public FinalizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFinalizeView();
	}
	
	/**
	 * Runs from both constructors. It hides item controls and turns off movement and touch, so the
	 * view starts as a static preview. On API 11 and up it also switches to a software layer.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFinalizeView() {
		overlayBmp = null;
		bgColor = Color.WHITE;
		
		src = new Rect();
		dst = new Rect();
		matrix = new Matrix();
		inverse = new Matrix();
		
		highQualityPaint = new Paint();
		highQualityPaint.setAntiAlias(true);
		highQualityPaint.setFilterBitmap(true);
		highQualityPaint.setDither(true);
		
		ItemDisplay itemDisplay = getItemDisplay();
		itemDisplay.showItemControls = false;
		setAllowMovement(false);		
		enableTouchEvent(false);
		autoFitMethod = 3; // Fit in case that the current bitmap does not fit the content
		
		if (DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	
	////////////////////////
	// Configuration and customizations 
	//////
	@Override
	public void setBackgroundColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
	
	/**
	 * A null bitmap removes the existing item. A non-null one is added when there is none, or
	 * replaces the bitmap of item 0, and is then refit. With more than one item, only an error is
	 * logged and the items stay as they are.
	 */
	public void setFinalizeImage(Bitmap bmp) {
		ItemDisplay itemDisplay = getItemDisplay();

		int numItems = itemDisplay.getItemCount();
		
		if (bmp == null) {
			if (numItems == 1) { // The item has existed.. delete it
				itemDisplay.removeItem(0);
			} else if (numItems > 1){
				Log.e(TAG, "Number of item in finalize view should not exceed 1. " + numItems);
			}
		} else {
			if (numItems == 0) { // No image now. Add it
				addItem(bmp);
				
			} else if (numItems == 1) {
				ItemDisplay.Item i = itemDisplay.getItem(0);
				i.setBitmap(bmp);
			} else {
				Log.e(TAG, "Number of item in finalize view should not exceed 1. " + numItems);
			}
			
			fitFinalizeImage();
		}
	}

	
	public void fitFinalizeImage() {
		ItemDisplay itemDisplay = getItemDisplay();

		int numItems = itemDisplay.getItemCount();
		if (numItems > 1) {
			Log.e(TAG, "Number of item in finalize view should not exceed 1. " + numItems);
		} else if (numItems == 1){
			ItemDisplay.Item item = itemDisplay.getItem(0);
			

			int contentWidth = getContentWidth();
			int contentHeight = getContentHeight();
			int imageWidth = (int)item.getWidth();
			int imageHeight = (int)item.getHeight();
		
			// The larger ratio makes the image cover the content area, and any overflow is cropped
			// equally on both sides. Example: content 800x600 and image 400x400 give scaleW 2,
			// scaleH 1.5 and scale 2, so the image is 800x800 at left 0, top -100.
			float scaleW = (float)((double) contentWidth / imageWidth );
			float scaleH = (float)((double) contentHeight / imageHeight );
			float scale = Math.max(scaleW, scaleH);
			
			int scaledImageWidth = (int)(imageWidth * scale);
			int scaledImageHeight = (int)(imageHeight * scale);
			int left = (contentWidth - scaledImageWidth) / 2;
			int top = (contentHeight - scaledImageHeight) / 2;
			
			Matrix mat = new Matrix();		
			mat.reset();			
			// Pre-concatenation makes the matrix translate times scale, so a point is scaled first
			// and then shifted by left and top.
			mat.preTranslate(left, top);
			mat.preScale(scale, scale);

			item.setMatrix(mat);
		}
	}
	

	
	
	/**
	 * A non-null bitmap with a zero dimension is treated as null. Null refits the item and
	 * disables movement; otherwise the overlay is fitted into the content area and movement is
	 * enabled.
	 */
	public void setOverlayImage(Bitmap bmp) {
		
		// If either dimension is invalid, make the image to be null, which is an invalid image too.
		if (bmp != null && (bmp.getWidth() < 1 || bmp.getHeight() < 1)) bmp = null; 
		

		overlayBmp = bmp;

		if (overlayBmp == null) {
			setAllowMovement(false);
			fitFinalizeImage();
			
		} else {
			// Compute the fitting.
			
			int contentWidth = getContentWidth();
			int contentHeight = getContentHeight();
			
			Log.d(TAG, "content " + contentWidth + " x " + contentHeight);
			int imageWidth = overlayBmp.getWidth();
			int imageHeight = overlayBmp.getHeight();
			
			Log.d(TAG, "cover " + imageWidth + " x " + imageHeight);

			
			double scaleW = (double) contentWidth / imageWidth;
			double scaleH = (double) contentHeight / imageHeight;
			// The smaller ratio fits the whole overlay inside the content area, centred. Example:
			// content 800x600 and overlay 1000x500 give scaleW 0.8, scaleH 1.2 and scale 0.8, so
			// the overlay is 800x400 with dst (0, 100, 800, 500).
			double scale = Math.min(scaleW, scaleH);
			
			Log.d(TAG, "scale: w " + scaleW + " h " + scaleH + " min " + scale);
			
			int scaledImageWidth = (int)(imageWidth * scale);
			int scaledImageHeight = (int)(imageHeight * scale);
			
			Log.d(TAG, "scaledImage " + scaledImageWidth + " x " + scaledImageHeight);
			
			int left = (contentWidth - scaledImageWidth) / 2;
			int top = (contentHeight - scaledImageHeight) / 2;
			
			dst.left = left;
			dst.top = top;
			dst.right = left + scaledImageWidth;
			dst.bottom = top + scaledImageHeight;
			
			src.left = 0;
			src.top = 0;
			src.right = (int)imageWidth;
			src.bottom = (int)imageHeight;	
			
			// Set overlay image to be movable
			setAllowMovement(true);
			invalidate();
		}
	}
	
	
	////////////////////////
	// Input Handling
	//////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	
	
	////////////////////////
	// Major features
	//////
	public Bitmap getFinalBitmap() {
		// Generate the bitmap with the border of the displayed finalize image
		
		
	    Bitmap finalBmp = null;
	    ItemDisplay itemDisplay = getItemDisplay();
	    
	    // Returns null unless exactly one item is present, and also when allocation runs out of
	    // memory.
	    if ( itemDisplay.getItemCount() == 1) {
		    
		    try {
		    	if (overlayBmp == null) {
			        int finalBmpWidth = getContentWidth();
			        int finalBmpHeight = getContentHeight();
			        
			        finalBmp = BitmapUtils.createBitmap(finalBmpWidth, finalBmpHeight, Bitmap.Config.ARGB_8888);
			        Canvas canvas = new Canvas(finalBmp);
			        canvas.drawColor(bgColor);
			        
			        drawFinal(canvas);
		    		
		    	} else {
			        // Default use spot color as background color and draw the transparent image on it.
			        int finalBmpWidth = (int)dst.width();
			        // The output is cropped to the overlay's rectangle, so its size is dst's size,
			        // and the translate below moves dst's top-left corner to the origin. Example:
			        // dst (0, 100, 800, 500) gives an 800x400 bitmap, with the canvas shifted up
			        // by 100.
			        int finalBmpHeight = (int)dst.height();
			        
			        finalBmp = BitmapUtils.createBitmap(finalBmpWidth, finalBmpHeight, Bitmap.Config.ARGB_8888);
			        Canvas canvas = new Canvas(finalBmp);
			    	canvas.drawColor(bgColor);
			    	
			    	int save = canvas.save();
			    	canvas.translate(-dst.left, -dst.top); 					// Move top left corner to origin	    	
			    	
			    	drawFinal(canvas);
	
			    	canvas.drawBitmap(overlayBmp, src, dst, highQualityPaint); 	// Draw the overlay image;
			    	canvas.restoreToCount(save); 								// Restore the original coordinate
			    	
		    	}
		    	
		    } catch (OutOfMemoryError e) {
		    	// The failed bitmap is dropped and MemoryManager is notified, so callers must
		    	// handle a null result.
		    	finalBmp = null;
		    	MemoryManager.reduceForLowMemory();
	            MemoryManager.onOutOfMemoryDetected(false);
		    }
        }
	    return finalBmp;
	}
	
	
	
	
	
	////////////////////////
	// Accessories
	//////	
	public boolean isOverlaySet() {
		return (overlayBmp != null);
	}
	
	////////////////////////
	// System functions
	//////
	public void reset() {
		setOverlayImage(null);
		setFinalizeImage(null);
	}
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(bgColor);
		super.onDraw(canvas);
		
		if (overlayBmp != null) {
			int save = canvas.save();
			canvas.concat(matrix);
	    	canvas.drawBitmap(overlayBmp, src, dst, highQualityPaint);
	    	// After the overlay is drawn, everything outside dst in the transformed space is
	    	// repainted with bgColor, so the item shows only inside the overlay's rectangle.
	    	canvas.clipRect(dst, Region.Op.DIFFERENCE);
	    	canvas.drawColor(bgColor);
	        
	        canvas.restoreToCount(save);
		}
	}
	
	@Override
	public void onMatrixChanged(Matrix matrix) {
		super.onMatrixChanged(matrix);
		
		// Update the matrix and its inverse for the overlay image.
		this.matrix.set(matrix);
		matrix.invert(inverse);
	}

	
}
