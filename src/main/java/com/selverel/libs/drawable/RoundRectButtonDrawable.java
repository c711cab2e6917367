/*
 * Draws a button background that adds a light rounded-rectangle outline on top of the inherited
 * ButtonDrawable drawing, and can swap the backgrounds of every button in a view tree. The draw
 * steps run in a fixed order: drawBegin, defaultDraw, the outline, then drawEnd.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selverel.utils.DeviceInfo;

public class RoundRectButtonDrawable extends ButtonDrawable {//TODO: Add delay on click, start with normal color before full highlight

	RectF rect = new RectF();
	public RoundRectButtonDrawable() {
		baseColor = 0xFF111111;
		toColor = 0xFF334455;
		
		// The corner radius is a tenth of DeviceInfo.ppc(), rounded, with a floor of 5; for
		// example, 40 gives 4, which is then raised to 5.
		int rad = (int)Math.round(DeviceInfo.ppc()*0.1);
		if (rad <= 5)
			rad = 5;
		setBorderRadius(rad);
	}

	@Override
	public void draw(Canvas canvas) {
		drawBegin();
		
		int radius = getBorderRadius();
		
		defaultDraw(canvas);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFAABBFF);
		paint.setStrokeWidth(2);
		// The 2-pixel stroke is centred on the path, so insetting the rect by 2 on each side keeps
		// the whole outline inside the bounds.
		rect.set(getBounds());
		rect.top += 2;
		rect.bottom -= 2;
		rect.left += 2;
		rect.right -= 2;
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Put the shared paint back to FILL after the outline.
		paint.setStyle(Paint.Style.FILL);
		
		drawEnd(false);
	}

	public static void convertButtons(ViewGroup start) {
		for (int i = 0; i < start.getChildCount(); i++) {
			View subView = start.getChildAt(i);
			if (subView instanceof Button) {
				Button btn = (Button)subView;
				// A button whose text is exactly "X" gets a plain ButtonDrawable and keeps its
				// text colour; any other button gets the rounded style and white text.
				if (!btn.getText().equals("X")) {
					subView.setBackgroundDrawable(new RoundRectButtonDrawable());
					btn.setTextColor(0xFFFFFFFF);
				}
				else
					btn.setBackgroundDrawable(new ButtonDrawable());
			}
			// This check is separate from the Button check, so a button that is also a ViewGroup
			// is still descended, and the walk reaches every nested child depth-first.
			if (subView instanceof ViewGroup)
				convertButtons((ViewGroup)subView);
		}
	}
}
