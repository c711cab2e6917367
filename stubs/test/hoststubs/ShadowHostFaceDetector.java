/*
 * Host stand-in for the device's face detector (android.media.FaceDetector's native half). It finds a face only
 * where the host was told of one: each told face is its eyes' midpoint and eye distance as fractions of the
 * picture's width and height, so it is found in whatever size the app hands the picture over.
 */
package hoststubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(FaceDetector.class)
public class ShadowHostFaceDetector {
    static final List<float[]> FACES = new ArrayList<>();

    private int width;
    private int height;
    private int maxFaces;

    /** tells the host there is a face whose eyes' midpoint is at (x, y) and whose eyes are eyesDistance apart */
    public static void tellFace(float x, float y, float eyesDistance) {
        FACES.add(new float[] { x, y, eyesDistance });
    }

    /** the host forgets the faces it was told of */
    public static void reset() {
        FACES.clear();
    }

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected int fft_initialize(int width, int height, int maxFaces) {
        this.width = width;
        this.height = height;
        this.maxFaces = maxFaces;
        return 0;
    }

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        // The bitmap is ignored: the told faces are found in any picture.
        return Math.min(FACES.size(), maxFaces);
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int index) {
        float[] told = FACES.get(index);
        // Every face has confidence 1; a device's vary from face to face.
        ReflectionHelpers.setField(face, "mConfidence", 1f);
        ReflectionHelpers.setField(face, "mMidPointX", told[0] * width);
        ReflectionHelpers.setField(face, "mMidPointY", told[1] * height);
        ReflectionHelpers.setField(face, "mEyesDist", told[2] * width);
    }

    @Implementation
    protected void fft_destroy() {
    }
}
