/*
 * Host stand-in for the surface a device gives a SurfaceView (the camera preview's): Robolectric never makes one.
 * Once the view is attached and laid out, its holder's callbacks hear surfaceCreated and surfaceChanged (view
 * size), and surfaceDestroyed when it leaves the window. The GL view has its own surface stand-in.
 */
package hoststubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView realView;

    private boolean created;
    private final ViewTreeObserver.OnGlobalLayoutListener layout = this::onLayout;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        realView.getViewTreeObserver().addOnGlobalLayoutListener(layout);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
        realView.getViewTreeObserver().removeOnGlobalLayoutListener(layout);
        if (created) {
            created = false;
            for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks()))
                callback.surfaceDestroyed(getFakeSurfaceHolder());
        }
    }

    private void onLayout() {
        // Later resizes send no further surfaceChanged, unlike a device.
        if (created || realView instanceof GLSurfaceView || realView.getWidth() <= 0 || realView.getHeight() <= 0)
            return;
        created = true;
        SurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            // Always reports RGBA_8888, whatever format the holder was set to; a device reports
            // the requested one.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, realView.getWidth(), realView.getHeight());
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
