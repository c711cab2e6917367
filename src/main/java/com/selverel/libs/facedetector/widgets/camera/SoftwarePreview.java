/*
 * Shows camera frames by converting each one in software and drawing the result, instead of
 * showing the camera's own preview surface. start builds a Preview with HighestResStrategy,
 * shrinks it to 1x1 inside this layout and registers this view as its frame callback.
 * onFrameCapture forwards raw bytes to an optional FrameCapture, then uses CameraHelper native
 * calls to convert them into one reused ARGB bitmap, rotated by the camera's total rotation and
 * mirrored for front cameras. The bitmap goes to an optional FrameListener, a redraw is posted,
 * and onDraw lazily wraps it in an aspect-keeping drawable. start must run on the UI thread.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.facedetector.widgets.camera.strategy.HighestResStrategy;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ThreadUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public class SoftwarePreview extends FrameLayout implements PreviewInterface, FrameCapture, HasAspect
{
    /**
     * Drawn in onDraw; null means it must be rebuilt from mOutputBitmap on the next draw, which
     * happens after every bitmap reallocation.
     */
    AspectRetainDrawable mDrawable;

    CameraPurpose mPurpose;

    /**
     * Every frame is converted into this one bitmap; it is replaced only when the rotated frame
     * size changes.
     */
    ReusableBitmap mOutputBitmap;

    /**
     * Optional receiver of the raw frame bytes, called before any conversion.
     */
    FrameCapture mFrameCapture;

    Preview mPreview;

    /**
     * Set in start from the camera's facing; when true every converted frame is flipped
     * horizontally.
     */
    boolean mMirror = false;

    FrameListener mFrameListener;

    /**
     * Starts unset (width -1, height 1) and is filled from the preview's optimal size by
     * aspectInfo.
     */
    AspectInfo mAspectInfo = new AspectInfo();

    private static final String TAG = SoftwarePreview.class.getSimpleName();

    /**
     * Opens the camera preview at once through start, so construction carries the same UI-thread
     * requirement.
     */
    public SoftwarePreview(Context context, int camToUse, int targetWidth, int targetHeight)
    {
        super(context);
        start(camToUse, targetWidth, targetHeight);
    }

    public void start(int camToUse, int targetWidth, int targetHeight)
    {
        ThreadUtils.assertOnUIThread();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(camToUse, cameraInfo);
        mMirror = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        // The target dimensions are passed on, but HighestResStrategy ignores them and takes the
        // largest supported size.
        mPreview = new Preview(getContext(), camToUse, targetWidth, targetHeight, new HighestResStrategy());

        mPreview.setFrameCaptureCallback(this);
        addView(mPreview);

        // Keeps the hardware preview attached but effectively invisible; what the user sees is the
        // converted bitmap this view draws itself.
        mPreview.getLayoutParams().width = 1;
        mPreview.getLayoutParams().height = 1;

        // Must come after mPreview exists because it reads and writes that preview's camera
        // parameters.
        setFastestFrameRate();

        mOutputBitmap = new ReusableBitmap();
        // A FrameLayout does not call onDraw by default, so this is needed for the bitmap to be
        // drawn.
        this.setWillNotDraw(false);
    }

    /**
     * Leaves mDrawable null until a first frame has allocated the bitmap; otherwise wraps the
     * current bitmap and sizes it to the whole view.
     */
    public void updateDrawable()
    {
        if (mOutputBitmap.bitmap() == null)
        {
            mDrawable = null;
        }
        else
        {
            Drawable outputDrawable = new BitmapDrawable(getResources(), mOutputBitmap.bitmap());
            mDrawable = new AspectRetainDrawable(outputDrawable);
            mDrawable.fillBounds(true);
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Picks the range with the highest maximum, breaking ties by the lowest minimum. Example:
     * [15000,30000], [30000,30000], [7000,30000] all share 30000, so the minimum decides and
     * [7000,30000] is chosen. A null or empty list leaves the parameters untouched.
     */
    void setFastestFrameRate()
    {
        Camera.Parameters params = mPreview.cameraParameters();

        List<int[]> frames = params.getSupportedPreviewFpsRange();

        if (frames == null || frames.size() == 0)
        {
            return;
        }

        int[] best = frames.get(0);

        for (int[] rate : frames)
        {
            if (rate[1] > best[1])
            {
                best = rate;
            }

            if (rate[1] == best[1] && rate[0] < best[0])
            {
                best = rate;
            }
        }

        params.setPreviewFpsRange(best[0], best[1]);
        Log.d(TAG, "frame rate = " + best[0] + " to " + best[1]);

        // TODO: Does this take effect next preview ?
        mPreview.setCameraParameters(params);
    }

    public Camera.Parameters cameraParameters()
    {
        return mPreview == null ? null : mPreview.cameraParameters();
    }

    public void setCameraParameters(Camera.Parameters parameters)
    {
        if (mPreview != null)
        {
            mPreview.setCameraParameters(parameters);
        }
    }

    public void setFrameCaptureCallback(FrameCapture callBack)
    {
        mFrameCapture = callBack;
    }

    public View outputView()
    {
        return this;
    }

    public void stopPreview()
    {
        if (mPreview != null)
        {
            mPreview.stopPreview();
        }
    }

    public void startPreview()
    {
        if (mPreview != null)
        {
            Log.d(TAG, "startPreview() called in SoftwarePreview");
            mPreview.startPreview();
        }
    }

    public Camera.Size optimalSize()
    {
        return mPreview == null ? null : mPreview.optimalSize();
    }

    public void setCameraPurpose(CameraPurpose purpose)
    {
        mPurpose = purpose;

        if (mPreview != null)
        {
            mPreview.setCameraPurpose(mPurpose);
        }
    }

    /**
     * data holds one frame of width x height in the camera's orientation; the bitmap takes swapped
     * dimensions for 90 or 270 degrees, so a 1280x720 frame at rotation 90 fills a 720x1280
     * bitmap.
     */
    public void onFrameCapture(byte[] data, int width, int height)
    {
        if (mFrameCapture != null)
        {
            mFrameCapture.onFrameCapture(data, width, height);
        }

        boolean updateDrawable;

        int rotation = mPreview.cameraTotalRotation();

        if (rotation == 0 || rotation == 180)
        {
            updateDrawable = mOutputBitmap.setSize(width, height);
        }
        else
        {
            updateDrawable = mOutputBitmap.setSize(height, width);
        }

        // The old drawable wraps the replaced bitmap, so clearing it makes onDraw rebuild from the
        // new one.
        if (updateDrawable)
        {
            mDrawable = null;
        }

        // Writes into the same bitmap each frame, so an existing drawable shows the newest frame
        // without being rebuilt.
        CameraHelper.jniConvertToBitmap(mOutputBitmap.bitmap(), data, width, height, rotation);

        if (mMirror)
        {
            CameraHelper.jniMirrorX(mOutputBitmap.bitmap());
        }

        // The listener gets the shared bitmap, which the next frame overwrites in place unless its
        // size changes.
        if (mFrameListener != null)
        {
            mFrameListener.didGetFrame(mOutputBitmap.bitmap());
        }

        // postInvalidate can be called off the UI thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A null drawable needs no resize because updateDrawable reads the current width and
        // height when it builds one.
        if (mDrawable != null)
        {
            mDrawable.setBounds(0, 0, w, h);
        }
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mDrawable == null)
        {
            updateDrawable();
        }

        if (mDrawable != null)
        {
            mDrawable.draw(canvas);
        }
    }

    /**
     * Holds one bitmap and reallocates it only when the requested size differs; the first setSize
     * always allocates and reports a change.
     */
    public static class ReusableBitmap
    {
        Bitmap mBitmap;

        /*
         * returns true if size changed
         */
        public boolean setSize(int width, int height)
        {
            boolean changed;

            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height)
            {
                mBitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                changed = true;
            }
            else
            {
                changed = false;
            }

            return changed;
        }

        Bitmap bitmap()
        {
            return mBitmap;
        }
    }

    public Camera camera()
    {
        return mPreview == null ? null : mPreview.camera();
    }

    /**
     * Expects a full-resolution Y plane followed by interleaved V,U bytes at half resolution in
     * both directions; rgba needs width*height entries. Math is fixed-point with 10 fractional
     * bits, clamped to 18 bits. Example: Y=16 and U=V=128 give r=g=b=0, an opaque black
     * 0xff000000.
     */
    static public void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height)
    {

        final int frameSize = width * height;

        for (int j = 0, yp = 0; j < height; j++)
        {
            // Two consecutive rows share one chroma row, hence j>>1; u and v reset per row.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++)
            {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0)
                {
                    y = 0;
                }
                // One V,U pair is read at each even column and reused for the odd column after it.
                if ((i & 1) == 0)
                {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                r = ((r > 262143) ? 262143 : ((r < 0) ? 0 : r));
                g = ((g > 262143) ? 262143 : ((g < 0) ? 0 : g));
                b = ((b > 262143) ? 262143 : ((b < 0) ? 0 : b));

                // Keeps the top 8 of the 18 bits of each channel: r<<6 moves bits 10-17 to 16-23,
                // g>>2 to 8-15, b>>10 to 0-7; 262143 for r becomes 0xff0000.
                rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }

    }

    public void setFrameListener(FrameListener listener)
    {
        mFrameListener = listener;
    }

    /**
     * Refreshes the shared object from the preview's optimal size on each call; with no size it
     * keeps its earlier or unset values.
     */
    @Override
    public AspectInfo aspectInfo()
    {
        if (optimalSize() != null)
        {
            mAspectInfo.width = optimalSize().width;
            mAspectInfo.height = optimalSize().height;
        }

        return mAspectInfo;
    }
}
