/*
 * Turns a path into a drawable: names ending in .svg go through the SVG decoder, and anything else
 * is decoded as a bitmap and wrapped in a BitmapDrawable. Every failure surfaces as a
 * RuntimeException naming the source, so callers never receive null.
 */
package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.selverel.libs.svg.SVGUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;

import java.util.Locale;

public class DrawableUtils {
    public static Drawable decode(String src) {
        Drawable drawable;
        // Compared in lower case with a fixed locale, so a name such as ICON.SVG also takes this
        // path.
        if (src.toLowerCase(Locale.US).endsWith(".svg")) {
            Drawable dr;
            try {
                // When AppKeys reports edit mode, no SVG is decoded. A 1 by 1 pixel AspectDrawable
                // under a translucent colour layer is returned instead.
                if (AppKeys.isInEditMode()) {
                    AspectDrawable aspect = new AspectDrawable();
                    aspect.setDim(1, 1, 1.0); // 1 px drawable if not a real device
                    ColorDrawable color = new ColorDrawable(0x2f00ff00);
                    dr = ButtonDrawable.layer(aspect, color);
                } else {
                    dr = SVGUtils.easyDecode(src);
                }
            } catch (Throwable e) {
                // Any Throwable, errors included, is rewrapped so the message carries the source.
                throw new RuntimeException("could not load: " + src, e);
            }
            if (dr == null) {
                throw new RuntimeException("could not load: " + src);
            }
            drawable = dr;
        } else {
            Bitmap bmp = BitmapUtils.easyDecode(src);
            if (bmp == null) {
                throw new RuntimeException("could not load: " + src);
            }
            // Passing the app Resources lets the BitmapDrawable scale the bitmap for the screen
            // density.
            drawable = new BitmapDrawable(AppKeys.getContext().getResources(), bmp);
        }
        return drawable;
    }

}
