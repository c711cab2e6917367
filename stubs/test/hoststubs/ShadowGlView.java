/*
 * Stand-in for the native half of com.selverel.glView (the missing "selverel" OpenGL library, a renderer that is
 * not rebuilt): it answers the bookkeeping the Java side checks and keeps the surface size it is handed.
 */
package hoststubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.selverel.glView", isInAndroidSdk = false)
public class ShadowGlView extends ShadowRenderingGLSurfaceView {
    /** the balance the Java side checks after every native call */
    static final int JNI_BALANCED = 3;

    float surfaceWidth;
    float surfaceHeight;

    @Implementation
    protected static void registerNatives() {
    }

    @Implementation
    protected long newJNIState() {
        return 1L;
    }

    @Implementation
    protected int jniCheck() {
        return JNI_BALANCED;
    }

    @Implementation
    protected int jniRootViewCreated() {
        return 1;
    }

    @Implementation
    protected int drawFrame() {
        return 0;
    }

    @Implementation
    protected int getNeedsRedraw() {
        return 0;
    }

    @Implementation
    protected void jniOnSurfaceChanged(float width, float height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }
}
