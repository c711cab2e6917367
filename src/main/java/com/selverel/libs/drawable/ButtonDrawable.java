/*
 * Draws a button highlight: a rounded or square rectangle whose colour fades from baseColor toward
 * toColor while the drawable is pressed, checked or selected. pressedAlpha is the animation state,
 * kept in [0, 1]. onStateChange and setChecked set the flags. Each draw runs drawBegin to get the
 * frame time, defaultDraw to paint and drawEnd to step pressedAlpha, asking for another frame
 * while it still moves. Static helpers flatten two drawables into one LayerDrawable, so a
 * ButtonDrawable can be stacked over other content.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.selverel.utils.Timer;

public class ButtonDrawable extends Drawable {
    private static final String TAG = ButtonDrawable.class.getSimpleName();

    public boolean bPressed = false;
    protected boolean bChecked = false;
    protected boolean drawDefault;
    public boolean animating = false;
    /**
     * Highlight strength: 0 shows only baseColor, 1 shows toColor fully.
     */
    double pressedAlpha = 0;
    /**
     * The top byte is zero here, so with these defaults nothing is painted while the highlight is
     * below 0.1.
     */
    public int baseColor = 0x0094A5EB;
    public int toColor = 0x7094A5EB;
    public int borderRadius = -1;
    private double radiusFactor = 0.1;

    Timer dtTimer = new Timer();
    /**
     * Frame time from the last drawBegin, read by drawEnd to step the animation.
     */
    public double draw_dt;
    RectF boundRect = new RectF();
    Paint paint = new Paint();
    {
        paint.setAntiAlias(true);
    }

    /**
     * linear interpolated mix between two colors, percent from a to b [0-256].
     */
    public static int mix(int a, int b, int percent) {
        // Each of the four bytes is blended on its own, so byte order does not matter. For
        // example, mixing 0x0094A5EB with 0x7094A5EB at 128 keeps the three low bytes and gives a
        // top byte of 0x70*128/256 = 0x38, so the result is 0x3894A5EB.
        int p1 = 256 - percent;
        int a0 = ((a) & 0xFF) * p1;
        int a1 = ((a >>> 8) & 0xFF) * p1;
        int a2 = ((a >>> 16) & 0xFF) * p1;
        int a3 = ((a >>> 24) & 0xFF) * p1;
        a0 += ((b) & 0xFF) * percent;
        a1 += ((b >>> 8) & 0xFF) * percent;
        a2 += ((b >>> 16) & 0xFF) * percent;
        a3 += ((b >>> 24) & 0xFF) * percent;
        a0 /= 256;
        a1 /= 256;
        a2 /= 256;
        a3 /= 256;
        if (a0 > 0xFF)
            a0 = 0xFF;
        if (a1 > 0xFF)
            a1 = 0xFF;
        if (a2 > 0xFF)
            a2 = 0xFF;
        if (a3 > 0xFF)
            a3 = 0xFF;
        if (a3 < 0x0)
            a3 = 0x0;
        // Percent values outside 0 to 256 can push a channel past 0xFF, and the clamps above hold
        // it to one byte.
        return a0 | (a1 << 8) | (a2 << 16) | (a3 << 24);
    }

    public int getBorderRadius() {
        int radius;
        // A negative radius means one is derived from the bounds. For example, 200x48 bounds with
        // factor 0.1 give (int) 4.8 = 4, with a floor of 3.
        if (borderRadius < 0) {
            Rect bounds = getBounds();
            radius = (int) (Math.min(bounds.width(), bounds.height()) * radiusFactor);
            if (radius < 3)
                radius = 3;
        } else
            radius = borderRadius;

        return radius;
    }

    public void setBorderRadius(int rad) {
        this.borderRadius = rad;
        // An explicit radius and a factor are exclusive; setting one resets the other.
        radiusFactor = 0.1; // reset this.
    }

    public void setRadiusFactor(double factor) {
        this.radiusFactor = factor;
        borderRadius = -1; // reset this.
    }

    public RectF getBoundsF() {
        boundRect.set(getBounds());
        return boundRect;
    }

    public int makeRGBA(int r, int g, int b, int a) {
        // Packs r into the lowest byte and a into the highest.
        return r | (g << 8) | (b << 16) | (a << 24);
    }

    public int getDrawColor() {
        int output = 0;
        // Below 0.1 the highlight counts as off, and only a baseColor with a non-zero top byte is
        // returned; otherwise the result is 0.
        if (pressedAlpha >= 0.1) {
            output = mix(baseColor, toColor, (int) Math.round(pressedAlpha * 256));
        } else {
            if ((baseColor & 0xFF000000) != 0)
                output = baseColor;
        }
        return output;
    }

    public double drawBegin() {
        // The timer is read only while animating. After an idle spell a fixed 1/60 second is used,
        // so the first step is not one huge jump.
        double dt = animating ? dtTimer.seconds() : (1.0 / 60.0);
        // The cap of 1/24 second keeps a long stall from moving the fade more than one normal
        // step.
        if (dt > 1.0 / 24.0)
            dt = 1.0 / 24.0; // bad timer, set to normal
        draw_dt = dt;
        // Restarting here makes the next reading measure the time between consecutive draws.
        dtTimer.start();
        return dt;
    }

    public void defaultDraw(Canvas canvas) {
        int radius = getBorderRadius();
        Rect bounds = getBounds();
        boundRect.set(bounds);
        if (pressedAlpha >= 0.1) {
            paint.setColor(mix(baseColor, toColor, (int) Math.round(pressedAlpha * 256)));
            if (radius > 0)
                canvas.drawRoundRect(boundRect, radius, radius, paint);
            else {
                canvas.drawRect(boundRect, paint);
            }
        } else {
            if ((baseColor & 0xFF000000) != 0) {
                paint.setColor(baseColor);
                if (radius > 0)
                    canvas.drawRoundRect(boundRect, radius, radius, paint);
                else
                    canvas.drawRect(boundRect, paint);
            }
        }
    }

    public void drawEnd(boolean needsUpdate) {
        double newPressedAlpha = pressedAlpha;
        // Rises at 8 per second and falls at 4 per second. At 1/60 second per frame, a press that
        // starts from the 0.5 set in onStateChange reaches 1 in 4 frames, and a full fade-out
        // takes 15 frames.
        if (bPressed || bChecked)
            newPressedAlpha += draw_dt * 8.0;
        else
            newPressedAlpha -= draw_dt * 4.0;
        if (newPressedAlpha > 1.0) {
            newPressedAlpha = 1.0;
        }
        if (newPressedAlpha < 0.0) {
            newPressedAlpha = 0.0;
        }
        // The caller's needsUpdate is kept when the value did not move, so subclasses can force
        // another frame.
        if (newPressedAlpha != pressedAlpha) {
            pressedAlpha = newPressedAlpha;
            needsUpdate = true;
        }
        // Invalidating schedules another draw, and setting animating makes that draw measure real
        // elapsed time.
        if (needsUpdate) {
            animating = true;
            invalidateSelf();
        } else
            animating = false;
    }

    public void draw(Canvas canvas) {
        drawBegin();
        defaultDraw(canvas);
        drawEnd(false);
    }

    public boolean isStateful() {
        return true;
    }

    public boolean onStateChange(int[] newstate) {
        boolean statePressed = false;
        boolean stateChecked = false;
        if (newstate != null) {
            for (int state : newstate) {
                // Checked and selected both map to bChecked, so either keeps the highlight on.
                if (state == android.R.attr.state_pressed) {
                    statePressed = true;
                } else
                    if (state == android.R.attr.state_checked) {
                        stateChecked = true;
                    } else
                        if (state == android.R.attr.state_selected) {
                            stateChecked = true;
                        }
            }
        }
        boolean invalidate = false;
        if (statePressed != bPressed) {
            bPressed = statePressed;
            // Jumping to at least half strength makes a press visible on the first frame instead
            // of after several.
            if (bPressed && pressedAlpha < 0.5)
                pressedAlpha = 0.5; // trigger pressed event
            invalidate = true;
        }
        if (stateChecked != bChecked) {
            bChecked = stateChecked;
            invalidate = true;
        }
        if (invalidate)
            invalidateSelf();
        // Reports true only when the pressed or checked flag changed, which tells the caller a
        // redraw is needed.
        return invalidate;
    }

    public ButtonDrawable() {
    }

    public void setChecked(boolean checked) {
        if (bChecked != checked) {
            bChecked = checked;
            invalidateSelf();
        }
    }

    public boolean getChecked() {
        return bChecked;
    }

    public int getOpacity() {
        // Reported as translucent because the highlight colours carry partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    public double getPressedAlpha() {
        return pressedAlpha;
    }

    /**
     * does nothing
     */
    public void setAlpha(int alpha) {
    }

    /**
     * does nothing
     */
    public void setColorFilter(ColorFilter cf) {
    }

    // ---- Layering methods ----
    public static void nullLayer(LayerDrawable l) {
        if (l != null) {
            // Giving each layer an id equal to its index lets setDrawableByLayerId address every
            // slot below.
            for (int i = 0; i < l.getNumberOfLayers(); ++i) {
                l.setId(i, i);
            }
            // remove to let them get recycled
            for (int i = 0; i < l.getNumberOfLayers(); ++i) {
                // Detaching the callback stops the old container from receiving invalidations from
                // a drawable that now lives elsewhere.
                l.getDrawable(i).setCallback(null);
                // Any NullPointerException raised while emptying a slot is ignored.
                try {
                    l.setDrawableByLayerId(i, null);
                } catch (NullPointerException e) {
                }
            }
        }
    }

    /**
     * returns a layer drawable with correct alpha (bottom draws first) doesn't handle color or state of nested layerdrawables.
     */
    public static LayerDrawable layer(Drawable a, Drawable b) {
        LayerDrawable la = a instanceof LayerDrawable ? ((LayerDrawable) a) : null;
        LayerDrawable lb = b instanceof LayerDrawable ? ((LayerDrawable) b) : null;
        // Nested layer drawables count by their layers, plain drawables as one and null as none.
        // For example, a two-layer a and a plain b give 3.
        int numLayers = (la != null ? la.getNumberOfLayers() : a == null ? 0 : 1) + (lb != null ? lb.getNumberOfLayers() : b == null ? 0 : 1);
        Drawable[] layers = new Drawable[numLayers];
        int j = 0;
        if (la != null) {
            // a's layers go first, so they draw underneath b's.
            for (int i = 0; i < la.getNumberOfLayers(); ++i, ++j)
                layers[j] = la.getDrawable(i);
        } else
            if (a != null)
                layers[j++] = a;
        if (lb != null) {
            for (int i = 0; i < lb.getNumberOfLayers(); ++i, ++j)
                layers[j] = lb.getDrawable(i);
        } else
            if (b != null)
                layers[j++] = b;
        // Runs only after the layers are copied, because it empties the source containers.
        nullLayer(la);
        nullLayer(lb);
        return new LayerDrawable(layers);
    }

    public static LayerDrawable layerOnTop(Drawable drawable) {
        // A fresh highlight is placed on top, so it draws over the given content.
        return layer(drawable, new ButtonDrawable());
    }

}
