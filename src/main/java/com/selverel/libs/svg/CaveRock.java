/*
 * Loads SVG sources with the AndroidSVG library and wraps them in a Drawable. A source is opened
 * through ReopenableStream and parsed. fixViewBox then normalizes it so the picture scales to any
 * target rectangle, and CaverockDrawable draws it. That drawable either renders paths straight
 * onto the canvas or renders once into a bitmap cache sized to its bounds.
 */
package com.selverel.libs.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.selverel.libs.utils.ReopenableStream;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOExceptionWithCause;

public class CaveRock{

	/**
	 * A document with no viewBox gets one built from its declared positive width and height; for
	 * example, 24 by 32 becomes viewBox 0 0 24 32. Both sizes are then set to 100% so rendering
	 * stretches to the target rectangle, which is why the viewBox must be derived before they are
	 * overwritten.
	 */
	public static void fixViewBox(SVG svg) {
		  if (svg.getDocumentViewBox() == null) {
				  if (svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
					  svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight()); 
				  }
		  }
		  try {
			  svg.setDocumentWidth("100%");
			  svg.setDocumentHeight("100%");
		  } catch (SVGParseException ex) {}				    
	}	
	
	/**
	 * Parse failures are rethrown as IOException carrying the source name and cause.
	 */
	public static Drawable decode(String src) throws IOException {
		ReopenableStream rstream = ReopenableStream.createReopenable(src);
		InputStream stream = rstream.reopen();
		
		try {					
			SVG svg = SVG.getFromInputStream(stream);
			
			fixViewBox(svg);
			Drawable svgDrawable = new CaverockDrawable(svg);
			return svgDrawable;
		} catch (SVGParseException ex) {
			throw new IOExceptionWithCause("could not load SVG "+src, ex);
		}
	}

	/**
	 * Reports the document's declared width in x and height in y, without fixViewBox, so these are
	 * the file's own values.
	 */
	public static Vector2D decodeSize(String src) throws IOException {
		ReopenableStream rstream = ReopenableStream.createReopenable(src);		
		InputStream stream = rstream.reopen();
		
		Vector2D result = new Vector2D();	

		try {					
			SVG svg = SVG.getFromInputStream(stream);
			
			result.x = svg.getDocumentWidth();
			result.y = svg.getDocumentHeight(); 
		} catch (SVGParseException ex) {
			throw new IOExceptionWithCause("could not load SVG "+src, ex);
		}
		return result;		
	}
	
	public static class CaverockDrawable extends Drawable{
		final static private String TAG = "CaverockDrawable"; 
		SVG svg;
		Canvas mCanvas;
		RectF rect = new RectF();
		boolean bitmapAccel = false;
		Bitmap bitmap;
		Paint paint = new Paint();
		
		/**
		 * Returns src unchanged when it is already w by h, otherwise a new ARGB_8888 bitmap, or
		 * null for a non-positive size. It never recycles src; callers detect a swap by identity.
		 */
		static public Bitmap resizeBitmap(Bitmap src, int w, int h) {
			if (src == null || src.getWidth() != w || src.getHeight() != h) {
				if (w > 0 && h > 0) {
					src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				} else {
					src = null;
				}
			}
			return src;
		}
		void destroyBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
			mCanvas = null;
		}		
		public void updateBitmap() {
			// Targets 0..width-1 by 0..height-1, for example 0..99 by 0..49 for a 100x50 bitmap;
			// bitmap and mCanvas must already be set.
			RectF rect = new RectF(0,0,bitmap.getWidth()-1,bitmap.getHeight()-1);
			svg.renderToCanvas(mCanvas, rect);
		}
		
		public CaverockDrawable(SVG svg) {
			this.svg = svg;
		}
		
		@Override
		public void draw(Canvas canvas) {
			// Once a hardware-accelerated canvas is seen on API 11 or later, bitmap caching is
			// switched on and stays on.
			if (DeviceInfo.getAPILevel() >= 11  &&  canvas.isHardwareAccelerated() && !forceBitmap)
				setForceBitmapCache(true);
			
			if (getBounds().width() <= 0 || getBounds().height() <= 0)
				return;
		
			// Refreshes rect and, in bitmap mode, reallocates and re-renders the cache only when
			// the bounds size changed.
			updateForBounds(getBounds());
			
			if (bitmapAccel) {
				if (bitmap != null)
					canvas.drawBitmap(bitmap, null, getBounds(), paint);
			} else {
				// Save and restore keep transforms or clips set during SVG rendering out of the
				// caller's canvas.
				int saveCount = canvas.save();
				svg.renderToCanvas(canvas, rect);	
				canvas.restoreToCount(saveCount);
			}
		}
		
		boolean forceBitmap = false;
		/**
		 * Bitmap mode is on when alpha is below 255, a color filter is set, or caching is forced,
		 * so paint can apply them; setAlpha(128) turns it on. Leaving it frees the cache.
		 */
		public void tryOptimizeSize() {
			if (!(paint.getAlpha() == 255 && paint.getColorFilter() == null)	||	forceBitmap) {
				bitmapAccel = true;	
			} else {
				bitmapAccel = false;
				destroyBitmap();
			}			
		}
		
		@Override
		public void setAlpha(int alpha) { paint.setAlpha(alpha); tryOptimizeSize();}
		@Override
		public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); tryOptimizeSize();}
		@Override
		public int getOpacity() {	return paint.getAlpha();}
		
		@Override
		public void onBoundsChange(Rect bounds) {	
		}
		
		public void updateForBounds(Rect bounds) {
			rect.set(bounds);
			
			if (bitmapAccel) {
			
				int w = bounds.width(), h = bounds.height();			
				Bitmap newBitmap = resizeBitmap(bitmap, w, h);
				if (newBitmap != bitmap) {
					destroyBitmap();
					bitmap = newBitmap;
					if (bitmap != null) {
						mCanvas = new Canvas(bitmap);					
						updateBitmap();
					}			
				}
			}
		}
		
		/**
		 * Rounded viewBox width, or -1 when there is no viewBox, which Drawable users read as no
		 * intrinsic size.
		 */
		public int getIntrinsicWidth() {return svg.getDocumentViewBox() == null ? -1 : Math.round(svg.getDocumentViewBox().width());}
		
		public int getIntrinsicHeight() {return svg.getDocumentViewBox() == null ? -1 : Math.round(svg.getDocumentViewBox().height());}
		
		public void setForceBitmapCache(boolean yes) {forceBitmap = yes; tryOptimizeSize();}
	}
}
