/*
 * Stand-in for the native half of VirtualMakeoverGLView (the missing "selverel" OpenGL makeup renderer, not
 * rebuilt). It keeps what it is handed (image, content size, face points, makeup values, hair, filter, matrix),
 * shows the image the app processed as the displayed image, fits the content in the surface and reports that
 * rectangle (Y in GL coordinates, origin bottom-left), copies for filters, and crops the face for the face lift.
 * It renders no makeup itself.
 */
package hoststubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.selverel.makeup.base.layout.VirtualMakeoverGLView", isInAndroidSdk = false)
public class ShadowVirtualMakeoverGLView extends ShadowGlView {
    static final Paint FILTER = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** the values one makeup tool was last given */
    public static class Makeup {
        public int color;
        public float intensity, gloss, glitter;
        public int option;
    }

    public Bitmap image;
    public Bitmap displayedImage;
    public int contentWidth, contentHeight;
    public final Map<Integer, float[]> facePoints = new HashMap<>();
    public final Map<Integer, Makeup> makeup = new HashMap<>();
    public final Map<Integer, Float> slowEnhancements = new HashMap<>();
    public Bitmap hair;
    public int[] hairColor;
    public int filterIndex;
    public int backgroundColor;
    public boolean mouthOpen;
    public boolean cameraShown;
    public int cameraFrames;
    public Bitmap teethMask;
    public final RectF teethRegion = new RectF();
    public float displayX, displayY, displayScale;

    @Implementation
    protected static void registerApplicationNatives() {
    }

    @Implementation
    protected static void registerHairNatives() {
    }

    @Implementation
    protected void jniSetImage(Bitmap bitmap) {
        image = bitmap;
        displayedImage = bitmap;
    }

    @Implementation
    protected void jniSetContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    @Implementation
    protected void jniSetBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Implementation
    protected void jniFitContents(int fitMethod) {
        if (contentWidth <= 0 || contentHeight <= 0 || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        displayScale = Math.min(surfaceWidth / contentWidth, surfaceHeight / contentHeight);
        displayX = (surfaceWidth - contentWidth * displayScale) / 2;
        displayY = (surfaceHeight - contentHeight * displayScale) / 2;
    }

    @Implementation
    protected float jniGetDisplayWidth() {
        return contentWidth * displayScale;
    }

    @Implementation
    protected float jniGetDisplayHeight() {
        return contentHeight * displayScale;
    }

    @Implementation
    protected float jniGetDisplayOffsetX() {
        return displayX;
    }

    /** the GL y (origin bottom-left) of the image's bottom edge */
    @Implementation
    protected float jniGetDisplayOffsetY() {
        return displayY;
    }

    /** the image-to-view matrix the user panned and zoomed to */
    @Implementation
    protected void jniSetMatrixVals(float v0, float v1, float v2, float v3, float v4, float v5, float v6, float v7,
            float v8) {
        displayScale = v0;
        displayX = v2;
        displayY = surfaceHeight - (v5 + contentHeight * v0);
    }

    @Implementation
    protected void jniSetFacePoint(int index, float x, float y) {
        facePoints.put(index, new float[] { x, y });
    }

    @Implementation
    protected void jniSetIsOpenMouth(int open) {
        mouthOpen = open != 0;
    }

    @Implementation
    protected void jniSetMakeupValues(int tool, int color, float intensity, float gloss, float glitter, int option) {
        Makeup m = new Makeup();
        m.color = color;
        m.intensity = intensity;
        m.gloss = gloss;
        m.glitter = glitter;
        m.option = option;
        makeup.put(tool, m);
    }

    @Implementation
    protected void jniSetSlowEnhancementValue(int type, float value) {
        slowEnhancements.put(type, value);
    }

    /** the caller hands left, top, right, bottom */
    @Implementation
    protected void jniSetTeethWhiteningMask(Bitmap mask, float left, float top, float right, float bottom) {
        teethMask = mask;
        teethRegion.set(left, top, right, bottom);
    }

    @Implementation
    protected void jniApplyEffects(Bitmap processed) {
        displayedImage = processed.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Implementation
    protected void jniGetOpenGLDisplayedImage(Bitmap out) {
        if (displayedImage != null) {
            new Canvas(out).drawBitmap(displayedImage, null, new Rect(0, 0, out.getWidth(), out.getHeight()), FILTER);
        }
    }

    @Implementation
    protected void jniSetFilterIndex(int index) {
        filterIndex = index;
    }

    @Implementation
    protected void jniApplyFilter2(Bitmap src, Bitmap dst) {
        new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), FILTER);
    }

    /** called with the image's size; answers {left, top, right, bottom} around the face points, inside the image */
    @Implementation
    protected int[] jniGetFaceliftFacebox(int maxWidth, int maxHeight) {
        RectF box = null;
        for (float[] p : facePoints.values()) {
            if (box == null) {
                box = new RectF(p[0], p[1], p[0], p[1]);
            } else {
                box.union(p[0], p[1]);
            }
        }
        if (box == null) {
            return new int[] { 0, 0, maxWidth, maxHeight };
        }
        float margin = 0.25f * Math.max(box.width(), box.height());
        return new int[] { (int) Math.max(0, box.left - margin), (int) Math.max(0, box.top - margin),
                (int) Math.min(maxWidth, box.right + margin), (int) Math.min(maxHeight, box.bottom + margin) };
    }

    /** fills the output face with the crop of the image at the face box last answered */
    @Implementation
    protected void jniSetFaceLiftImage(Bitmap image, Bitmap mask, Bitmap outputFace) {
        int[] box = jniGetFaceliftFacebox(image.getWidth(), image.getHeight());
        new Canvas(outputFace).drawBitmap(image, new Rect(box[0], box[1], box[2], box[3]),
                new Rect(0, 0, outputFace.getWidth(), outputFace.getHeight()), FILTER);
    }

    @Implementation
    protected void jniSetHairBitmap(Bitmap bitmap) {
        hair = bitmap;
    }

    @Implementation
    protected void jniSetHairColor(int[] r, int[] g, int[] b, int[] color) {
        hairColor = color;
    }

    @Implementation
    protected void jniShowCamera(int show) {
        cameraShown = show != 0;
    }

    @Implementation
    protected void jniUpdateCamera(byte[] data, int width, int height) {
        cameraFrames++;
    }
}
