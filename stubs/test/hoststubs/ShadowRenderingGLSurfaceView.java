/*
 * Host stand-in for the device's GL surface. Robolectric never runs GLSurfaceView's GL thread, and the app does all
 * its renderer work from onDrawFrame. This shadow keeps the renderer and runs one render thread per view: once the
 * view is laid out it calls onSurfaceCreated and onSurfaceChanged(view size), and it draws a frame (onDrawFrame) on
 * each requestRender. The app's render queue may not be added to while it runs, so a frame is drawn only while the
 * main thread is quiet: while it runs a barrier posted to its looper, or while it is blocked waiting on a condition
 * (for the render thread, as when it reads back the displayed image). A main thread woken by the frame goes on once
 * the frame is over (ShadowThreadWaiter), as on a device, where the rest of a frame takes microseconds.
 */
package hoststubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

@Implements(GLSurfaceView.class)
public class ShadowRenderingGLSurfaceView extends ShadowHostSurfaceView {
    @RealObject
    GLSurfaceView realView;

    /** held while a frame runs that the main thread waits for */
    static final ReentrantLock FRAME = new ReentrantLock();

    private final Object lock = new Object();
    private GLSurfaceView.Renderer renderer;
    private boolean frameRequested = true;
    private boolean surfaceCreated;
    private int surfaceWidth;
    private int surfaceHeight;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // A second call starts a second render thread; GLSurfaceView throws instead.
        this.renderer = renderer;
        Thread thread = new Thread(this::renderLoop, "GLThread stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void onPause() {
        // the render thread draws only on request
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        // frames are drawn on request only
    }

    @Implementation
    protected void requestRender() {
        synchronized (lock) {
            frameRequested = true;
            lock.notifyAll();
        }
    }

    private void renderLoop() {
        try {
            while (true) {
                synchronized (lock) {
                    while (!frameRequested || realView.getWidth() <= 0 || realView.getHeight() <= 0) {
                        lock.wait(10);
                    }
                    frameRequested = false;
                }
                whileMainThreadIsQuiet(this::drawFrame);
            }
        } catch (InterruptedException e) {
            // the view is gone
        }
    }

    private void drawFrame() {
        int width = realView.getWidth();
        int height = realView.getHeight();
        if (!surfaceCreated) {
            surfaceCreated = true;
            // The GL and EGLConfig arguments are null here, never on a device.
            renderer.onSurfaceCreated(null, null);
        }
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
    }

    private static void whileMainThreadIsQuiet(Runnable frame) throws InterruptedException {
        Thread main = Looper.getMainLooper().getThread();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            entered.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        while (!entered.await(2, TimeUnit.MILLISECONDS)) {
            FRAME.lock();
            try {
                if (LockSupport.getBlocker(main) instanceof AbstractQueuedSynchronizer.ConditionObject) {
                    try {
                        frame.run();
                    } finally {
                        done.countDown();
                    }
                    return;
                }
            } finally {
                FRAME.unlock();
            }
        }
        try {
            frame.run();
        } finally {
            done.countDown();
        }
    }
}
