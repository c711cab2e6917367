/*
 * Stand-in for the native face-landmark detector ("mffacedetector", missing, not rebuilt): it finds no landmarks,
 * so the app keeps the default points it derived from the face box and the user adjusts them.
 */
package hoststubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.selverel.libs.facedetector.nativelink.JNIWrapper", isInAndroidSdk = false)
public class ShadowJNIWrapper {

    @Implementation
    protected static void registerNatives() {
    }

    @Implementation
    protected static int[] jniFaceDetect(Bitmap bitmap, float x, float y, float width, float height) {
        return null;
    }
}
