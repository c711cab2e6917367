/*
 * Records drawing onto an ARGB_8888 bitmap through a Canvas. One Path is built by beginPath,
 * moveTo, quadCurveTo, addElipse and closePath, then painted by drawStroke, drawFill or
 * drawFillAndStroke. A single Paint is shared by every draw call, so color and line width set
 * earlier carry over until changed.
 */
package com.selverel.libs.nativelink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/*
pure java implementation of the CGContextHelper drawing context
 */
public class CGContextHelper {

	/**
	 * Stays null until beginPath, so any path call or draw made before it throws a
	 * NullPointerException.
	 */
	Path path = null;
	Bitmap bitmap;
	Canvas canvas;
	Paint paint = new Paint();

	public CGContextHelper(int widthI, int heightI){
		bitmap = Bitmap.createBitmap(widthI, heightI, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	public static CGContextHelper create(int widthI, int heightI){
		CGContextHelper canv;
		canv = new CGContextHelper(widthI, heightI);
		return canv;
	}

	public Bitmap getBitmap(){
		return bitmap;
	}

	public void beginPath(){
		path = new Path();
	}

	public void moveTo(float x, float y){
		path.moveTo(x,y);
	}

	public void quadCurveTo(float x, float y, float x1, float y1){
		path.quadTo(x,y,x1,y1);
	}

	/**
	 * Converts origin plus size into corners, e.g. (10, 20, 30, 40) gives oval bounds from 10,20
	 * to 40,60.
	 */
	public void addElipse(float x, float y, float w, float h){
		RectF rect = new RectF(x,y,x+w,y+h);
		path.addOval(rect, Path.Direction.CCW);
	}

	public void setLineWidth(float w){
		paint.setStrokeWidth(w);
	}

	public void closePath(){
		path.close();
	}

	/**
	 * Floods the whole bitmap with the current paint color and does not touch the path.
	 */
	public void clear(){
		canvas.drawPaint(paint);
	}

	public void drawStroke(){
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	public void drawFill(){
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public void drawFillAndStroke(){
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, paint);
	}

	public void setColor(int color){
		paint.setColor(color);
	}

	/**
	 * Scales the whole source bitmap into the destination rectangle with no Paint, so the shared
	 * color and style do not apply.
	 */
	public void drawBitmapInRect(Bitmap refBmp, float left, float top, float right, float bottom){
		Rect src =  new Rect(0, 0, refBmp.getWidth(), refBmp.getHeight());
		RectF dst = new RectF(left, top, right, bottom);
		canvas.drawBitmap(refBmp, src, dst, null);
	}

	public void saveCanvas(){
		canvas.save();
	}

	public void restoreCanvas(){
		canvas.restore();
	}

	public void translateCanvas(float x, float y){
		canvas.translate(x, y);
	}

	public void scaleCanvas(float x, float y){
		canvas.scale(x,y);
	}

	@SuppressWarnings("unused")
	void proguardKeepClass() {}
}
