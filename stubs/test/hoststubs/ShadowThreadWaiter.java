/*
 * Host set-up for the app's ThreadWaiter: a main thread that a render frame wakes goes on once that frame is over,
 * as on a device, where the rest of a frame takes microseconds (see ShadowRenderingGLSurfaceView).
 */
package hoststubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.selverel.libs.thread.ThreadWaiter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ThreadWaiter.class)
public class ShadowThreadWaiter {
    @RealObject
    ThreadWaiter realWaiter;

    @Implementation
    protected void unlockOnSignal() {
        reflector(WaiterReflector.class, realWaiter).unlockOnSignal();
        awaitFrameEnd();
    }

    @Implementation
    protected boolean unlockOnSignal(double waitSeconds) {
        boolean signaled = reflector(WaiterReflector.class, realWaiter).unlockOnSignal(waitSeconds);
        awaitFrameEnd();
        return signaled;
    }

    private static void awaitFrameEnd() {
        ShadowRenderingGLSurfaceView.FRAME.lock();
        ShadowRenderingGLSurfaceView.FRAME.unlock();
    }

    @ForType(ThreadWaiter.class)
    interface WaiterReflector {
        @Direct
        void unlockOnSignal();

        @Direct
        boolean unlockOnSignal(double waitSeconds);
    }
}
