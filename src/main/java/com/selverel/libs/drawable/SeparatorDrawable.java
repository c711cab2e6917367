/*
 * Splits its bounds into equal parts along the longer axis, draws a normal background for each
 * part and a highlighted one for the part picked by the drawable level, and then draws separator
 * lines on the inner boundaries. updateStarts fills xStarts and yStarts with the boundary
 * coordinates. It runs on every bounds change and on every change to the part count, and the draw
 * methods read those arrays by part index. With zero parts nothing is drawn, and until a level is
 * set part 0 counts as selected.
 */
package com.selverel.libs.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selverel.utils.DeviceInfo;

public class SeparatorDrawable extends Drawable {
	/**
	 * Number of equal parts; 0 disables drawing.
	 */
	int parts = 0;
	/**
	 * Index of the highlighted part; it is -1 after level 0, which leaves no part highlighted.
	 */
	int selectedPart = 0;
	Paint paint = new Paint();
	/**
	 * Length of each separator line, either as a fraction of the bounds' cross dimension (0.8 by
	 * default) or in absolute pixels.
	 */
	RelativeValue height = new RelativeValue();
	/**
	 * Each array holds parts + 1 entries; entry i is where part i starts, and the last entry is
	 * one past the right or bottom edge.
	 */
	int[] xStarts;
	int[] yStarts;
	/**
	 * Set when the bounds are taller than wide; the parts are then stacked top to bottom.
	 */
	boolean vertical = false;
	int lineWidth;
	Drawable bgNormal;
	Drawable bgHighlighted;
	Rect rect = new Rect();
	public SeparatorDrawable() {
		setColor(0xFF000000);
		lineWidth = DeviceInfo.dpToPixels(1);
	}
	public SeparatorDrawable(int parts) {
		this();
		setParts(parts);
	}

	public SeparatorDrawable(Drawable bgNormal, Drawable bgHighlighted, int parts) {
		this(parts);
		setBgNormal(bgNormal);
		setBgHighlighted(bgHighlighted);
	}
	public SeparatorDrawable(Resources resources, Bitmap bgNormal, Bitmap bgHighlighted, int parts) {
		this(parts);
		setBgNormal(resources, bgNormal);
		setBgHighlighted(resources, bgHighlighted);
	}
	
	public void setBgNormal(Resources resources, Bitmap normal) {
		setBgNormal(new BitmapDrawable(resources, normal));
	}
	public void setBgHighlighted(Resources resources, Bitmap highlighted) {
		setBgHighlighted(new BitmapDrawable(resources, highlighted));
	}
	
	public void setBgNormal(Drawable normal) {
		bgNormal = normal;
		invalidateSelf();
	}
	
	public void setBgHighlighted(Drawable highlighted) {
		bgHighlighted = highlighted;
		invalidateSelf();
	}

	public void setParts(int parts) {
		// The arrays are reallocated only when the count changes, and are then refilled from the
		// current bounds.
		if (parts != this.parts) {
			this.parts = parts;
			xStarts = new int[this.parts + 1];
			yStarts = new int[this.parts + 1];
			
			updateStarts();
			invalidateSelf();
		}
	}
	
	/**
	 * relative true stores a fraction of the cross dimension; false stores pixels.
	 */
	public void setHeight(double height, boolean relative) {
		if (relative)
			this.height.setPercent(height);
		else
			this.height.setAbsolute(height);
	}
	
	void updateStarts() {
		// Bounds may be set before the parts are known
		if (xStarts == null || yStarts == null)
			return;

		Rect r = getBounds();
		
		if (r.width() < r.height())
			vertical = true;
		else
			vertical = false;
		
		// Example: left 0, width 300 and 3 parts give xStarts 0, 100 and 200; the rounding spreads
		// any remainder evenly across the parts.
		for (int i = 0; i < parts; i++) {
			double x, y;
			x = (double)r.left + (double)i*r.width()/(double)parts;
			y = (double)r.top + (double)i*r.height()/(double)parts;

			int ix = (int)Math.round(x);
			int iy = (int)Math.round(y);

			xStarts[i] = ix;
			yStarts[i] = iy;
		}
		// The end sentinel lies one pixel past the bounds, so the last part's background reaches
		// the edge.
		xStarts[parts] = r.right + 1;
		yStarts[parts] = r.bottom + 1;
	}
	
	boolean isVertical() {
		return vertical;
	}
	
	static class RelativeValue {
		boolean bPercent = true;
		
		double value = 0.8;
		public void setPercent(double d) {
			value = d;
			bPercent = true;
		}

		public void setAbsolute(double d) {
			value = d;
			bPercent = false;
		}
		
		/**
		 * As a percent, 0.8 with an argument of 50 gives 40; an absolute value ignores the
		 * argument.
		 */
		public double getValue(double relative) {
			if (bPercent)
				return value*relative;
			else
				return value;
		}
	}

	public void drawHighlight(Canvas canvas) {
		if (bgHighlighted != null) {
			Rect r = getBounds();
			
			int p = selectedPart;
			// A negative index means no part is selected. This method reads selectedPart rather
			// than a loop index.
			if (p >= 0) {
				if (isVertical())
					bgHighlighted.setBounds(r.left, yStarts[p], r.right, yStarts[p + 1]);
				else
					bgHighlighted.setBounds(xStarts[p], r.top, xStarts[p + 1], r.bottom);
				
				bgHighlighted.draw(canvas);
			}
		}
	}
	
	public void drawNormal(Canvas canvas, int p) {
		if (bgNormal != null) {
			Rect r = getBounds();
			
			// A vertical part spans the full width between two y boundaries; a horizontal part
			// spans the full height between two x boundaries.
			if (isVertical())
				bgNormal.setBounds(r.left, yStarts[p], r.right, yStarts[p + 1]);
			else
				bgNormal.setBounds(xStarts[p], r.top, xStarts[p + 1], r.bottom);
			
			bgNormal.draw(canvas);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (parts > 0) {
			Rect r = getBounds();

			// Each part gets exactly one background; if selectedPart is out of range, every part
			// is drawn as normal.
			for (int i = 0; i < parts; i++) {
				if (i == selectedPart)
					drawHighlight(canvas);
				else
					drawNormal(canvas, i);
			}
			
			// Both lengths come from the same value. height sets the length of the lines in
			// horizontal layout and width does so in vertical layout; for example, 0.8 of a
			// 50-pixel height gives 40, running from centerY-20 to centerY+20.
			int height = (int)this.height.getValue(r.height());
			int width = (int)this.height.getValue(r.width());
			
			int ytop = r.centerY() - height/2;
			int ybot = r.centerY() + height/2;
			
			int xleft = r.centerX() - width/2;
			int xright = r.centerX() + width/2;
			
			// Lines go only on the inner boundaries, so there are parts - 1 lines and none at the
			// edges.
			for (int i = 1; i < parts; i++) {
				double x, y;
				x = (double)i/(double)parts;
				
				// Each line is centred on its boundary: boundary 100 with lineWidth 3 gives 98.5,
				// which rounds to 99, so the rect covers 99 to 102.
				x = xStarts[i] - lineWidth/2.0;
				y = yStarts[i] - lineWidth/2.0;
	
				int ix = (int)Math.round(x);
				int iy = (int)Math.round(y);

				if (isVertical())
					canvas.drawRect(xleft, iy, xright, iy + lineWidth, paint);
				else
					canvas.drawRect(ix, ytop, ix + lineWidth, ybot, paint);
			}
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}
	
	@Override
	public void onBoundsChange(Rect bounds) {
		// Recomputes the boundaries and the orientation for the new bounds.
		updateStarts();
	}
	
	// Level 0 selects no part; level n selects part n - 1
	@Override
	public boolean onLevelChange(int level) {
		// Returns true only when the selection changes, which tells the framework to redraw.
		level--;
		if (level != selectedPart) {
			selectedPart = level;
			invalidateSelf();
			return true;
		}
		else
			return false;
	}
}
