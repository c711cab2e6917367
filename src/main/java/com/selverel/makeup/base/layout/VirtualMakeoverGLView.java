/*
 * Wraps a GL view whose photo, live camera, makeup, hair and undo work is done in native code, and
 * routes almost every native call onto the render thread. Setters either always post a Runnable
 * with postOnRenderThread, or check isOnRenderThread and re-post themselves so the jni call runs
 * there. The content size saved by setContesntSize is combined with the native display offset and
 * width to build a matrix from loaded-bitmap coordinates to view coordinates. Hairstyles are
 * decoded from front and alpha image files, combined natively, positioned with scaled control
 * points, and reported through the Delegate.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.selverel.glView;
import com.selverel.haircolor.ColorData;
import com.selverel.libs.thread.RunnableWaiter;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.HairstylesData;
import com.selverel.math.NumberUtils;

import java.io.IOException;

public class VirtualMakeoverGLView extends glView {

	private final String TAG = "VirtualMakeoverGLView";
	/**
	 * May be null; each delegate callback checks it before use.
	 */
	private VirtualMakeoverGLView.Delegate delegate;

	/**
	 * Reused by every getCurrentMatrix call, so callers receive this same instance and its
	 * contents change on the next call.
	 */
	private Matrix currentMatrix;
	/**
	 * Scratch buffer for the first validation in setInnerMatrix, which can run on any thread,
	 * hence the lock on this array.
	 */
	private float[] testVals = new float[9];
	/**
	 * Scratch buffer used only in the render-thread branch of setInnerMatrix.
	 */
	private float[] tmpVals = new float[9];

	public VirtualMakeoverGLView(Context context) {
		super(context);

		// load cpp library
		registerApplicationNatives();

		// load hair
		registerHairNatives();

		jniInitApplication();

		currentMatrix = new Matrix();
	}

	public void setDelegate(Delegate del) {
		delegate = del;
	}

	public void setBackgroundGLColor(final int color) {
		postOnRenderThread( new Runnable() {public void run() {
			jniSetBackgroundColor(color);
		}});
	}

	/**
	 * Use this to set the full res (full size) original (before make up) bitmap
	 */
	public void setImage(final Bitmap bitmap) {
		// The bitmap is only read when the posted runnable runs, so it has to stay valid until
		// then.
		postOnRenderThread(new Runnable() {public void run() {
			jniSetImage(bitmap);
		}});
	}

    /**
     * Stays at -1 until setContesntSize is called; getCurrentMatrix and getDisplayVsloadedScale
     * read these values.
     */
    private int mLoadedBmpWidth = -1;
    private int mLoadedBmpHeight = -1;

	public void setContesntSize(int width, int height) {
		mLoadedBmpWidth = width;
		mLoadedBmpHeight = height;
		// The runnable reads the fields when it runs, not the arguments, so if two calls queue
		// before either runs, both send the latest size.
		postOnRenderThread(new Runnable() {public void run() {
			jniSetContentSize(mLoadedBmpWidth, mLoadedBmpHeight);
		}});
	}

	public void getOpenGLDisplayedImage(final Bitmap finalBitmap) {
		// The native copy into finalBitmap runs on the render thread; the waiter is locked before
		// posting and unlockOnSignal is called after, so the caller waits on it before returning.
		RunnableWaiter runnable = new RunnableWaiter( new Runnable() { public void run() {
			jniGetOpenGLDisplayedImage(finalBitmap);
		}});
		runnable.lock();
		postOnRenderThread(runnable);
		runnable.unlockOnSignal();
	}

	public void fitContents() {
		// let the JNI side determine how it should be fit
		fitContents(-1);
	}

	public void fitContents(final int iFitMethod) {

		postOnRenderThread( new Runnable() {public void run() {
			jniFitContents(iFitMethod);
		}});
	}

	public Matrix getCurrentMatrix() {
		// Pre-operations compose as T(offset) * S(scale) * T(0, -height), so a point (x, y) maps
		// to (offX + s*x, offY + s*(y - h)). With offset (10, 500), s = 0.5 and h = 800, the point
		// (0, 800) maps to (10, 500) and (0, 0) maps to (10, 100).
		currentMatrix.reset();
		currentMatrix.preTranslate(getDisplayOffsetX(), getDisplayOffsetY());
		currentMatrix.preScale(getDisplayVsloadedScale(), getDisplayVsloadedScale());
		currentMatrix.preTranslate(0, -mLoadedBmpHeight);
		return currentMatrix;
	}

	public float getDisplayOffsetX() {
			return (jniGetDisplayOffsetX());
	}
	/**
	 * NOTE, Y offset convention is as follows:
	 * view/screen/image coordinates have top left corner as 0
	 * gl coordinates have bottom left corner as 0
	 *
	 * Therefore here, getDisplayOffsetY() computes offset from top.
	 */
	public float getDisplayOffsetY() {
			// Converts the native bottom-based offset to a top-based one: a view 1000 high with a
			// native offset of 200 gives 800.
			return (getHeight() - jniGetDisplayOffsetY());
	}
	/**
	 * Scale from loaded bitmap coordinates to screen
	 */
	public float getDisplayVsloadedScale() {
			// A display width of 540 over a loaded width of 1080 gives 0.5.
			return (jniGetDisplayWidth() / (float)mLoadedBmpWidth);
	}

	/**
	 * Applies the matrix on the GLThread; when called from another thread,
	 * a copy of the matrix is posted there.
	 */
	public void setInnerMatrix(Matrix mat) {
		// Rejects NaN or infinite entries with a RuntimeException on the calling thread, before
		// any thread hop.
		synchronized(testVals) {
			mat.getValues(testVals);

			for( int i = 0; i < testVals.length; i++ ) {
				if( Float.isNaN( testVals[i] ) || Float.isInfinite( testVals[i] ) ) {
					String msg = "bad balue for index " + i + " (" + testVals[i] + ")";
					Log.e(TAG, msg);
					throw( new RuntimeException( msg ));
				}
			}
		}

		// Off the render thread, the values are copied into the shared tmpMatrix and a runnable
		// reapplies it on the render thread. If several calls queue up, each runnable applies
		// whatever copy is current when it runs.
		if( ! isOnRenderThread() ) {

			synchronized(tmpMatrix) {

			// The posted runnable passes tmpMatrix back in, but on the render thread, so that call
			// takes the other branch; reaching this check with tmpMatrix as the argument throws.
			if( tmpMatrix == mat ) {
				throw new RuntimeException("tmpMatrix == mat WTF? should never happen");
			}

			tmpMatrix.set( mat );

			} // synchronized

			postOnRenderThread( new Runnable() { public void run() {

				// Holding the lock while applying stops another thread from overwriting tmpMatrix
				// mid-read; the nested call doesn't lock it again on this path.
				synchronized( tmpMatrix ) {
					setInnerMatrix( tmpMatrix );
				}

			}});

		} else {

		assertOnGLThread();

		// Refreshes currentMatrix from native state; if the requested matrix already has the same
		// values, the native update is skipped.
		getCurrentMatrix();
		if (currentMatrix.equals(mat)) {
			return;
		}

		// The values are validated again here because this branch also runs when the method is
		// called directly on the render thread.
		mat.getValues(tmpVals);

		for( int i = 0; i < tmpVals.length; i++ ) {
			if( Float.isNaN( tmpVals[i] ) || Float.isInfinite( tmpVals[i] ) ) {
				String msg = "bad balue for index " + i + " (" + tmpVals[i] + ")";
				Log.e(TAG, msg);
				throw( new RuntimeException( msg ));
			}
		}

		// The nine values go to native code in Matrix.getValues order, row by row.
		jniSetMatrixVals( tmpVals[0], tmpVals[1], tmpVals[2],
				tmpVals[3], tmpVals[4], tmpVals[5],
				tmpVals[6], tmpVals[7], tmpVals[8] );

		} // on GL thread

	}
	/**
	 * Shared between callers and the render thread, and always accessed under its own lock in this
	 * class.
	 */
	private Matrix tmpMatrix = new Matrix();

	public boolean canUpdateMatrix = true;

	public void setMaxZoom(final float maxZm) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {
				public void run() {
					setMaxZoom( maxZm );
				}
			});
		} else {
			// The check runs only on the render thread, so a bad value passed from another thread
			// throws there rather than in the caller.
			if( ! NumberUtils.isFinite( maxZm ) || maxZm <= 0 ) {
				throw( new IllegalArgumentException("not finite: "+maxZm) );
			}
			jniSetMaxZoom( maxZm );
		}
	}

	public void setMinZoom(final float minZm) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {
				public void run() {
					setMinZoom( minZm );
				}
			});
		} else {
			// Same rule as setMaxZoom: a value must be finite and above zero.
			if( ! NumberUtils.isFinite( minZm ) || minZm <= 0 ) {
				throw( new IllegalArgumentException("not finite: "+minZm) );
			}
			jniSetMinZoom( minZm );
		}
	}

	public void resetForNewPhoto() {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {
				public void run() {
					resetForNewPhoto();
				}
			});
		} else {
			// Already on the render thread here, so removeHair calls jni directly instead of
			// posting.
			removeHair();
			// Hair is cleared first, then the face-lift data, then the processed image.
			jniFreeFaceLiftedFace(); // Clear data from previous photo
			jniFreeProcessedImage(); // Clear data from previous photo
		}

	}

	public void setMakeupValues(final int tool, final int color,
								final float intensity, final float gloss, final float glitter,
								final int option) {
		postOnRenderThread( new Runnable() {public void run() {
			jniSetMakeupValues( tool, color, intensity, gloss, glitter, option);
		}});
	}

	public void updateCamera(byte[] data, int width, int height) {
		// Unlike most methods here, this one doesn't post; the caller must already be on the GL
		// thread, and the byte array is passed straight to native code.
		assertOnGLThread();
		jniUpdateCamera(data, width, height);
	}

	/**
	 * switchCamera and closeCamera callbacks arrive through View.postDelayed; onHairstyleApplied
	 * is called from the render thread inside setHairstyle; the two hair-state callbacks run on
	 * whatever thread calls the matching methods.
	 */
	public interface Delegate {
		void switchCamera(VirtualMakeoverGLView v);
		void closeCamera(VirtualMakeoverGLView v);
		void onHairstyleApplied(VirtualMakeoverGLView v);
		void onHairStateSaved(VirtualMakeoverGLView v);
		void onLastHairStateRemoved(VirtualMakeoverGLView v);
	}

	public void switchCamera(){
		// The delegate is checked when the method is called, and is read again when the posted
		// runnable runs.
		if( delegate != null ) {
			postDelayed(new Runnable() {
				public void run() {
					delegate.switchCamera(VirtualMakeoverGLView.this);
				}
			}, 1); // todo delay necessary?
		}
	}

	public void closeCamera() {
		if( delegate != null ) {
			postDelayed(new Runnable() {
				public void run() {
					delegate.closeCamera(VirtualMakeoverGLView.this);
				}
			}, 1); // todo delay necessary?
		}
	}

	public void showCamera(final boolean show) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread(new Runnable() {public void run() {
				showCamera(show);
			}});
		} else {
			// Native code takes the flag as 1 or 0.
			jniShowCamera(show ? 1 : 0);
		}
	}

	public void setCameraAllowSwitch(final boolean allow) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {public void run() {
				setCameraAllowSwitch(allow);
			}});
		} else {
			jniCameraAllowSwitch(allow ? 1 : 0);
		}

	}

	/**
	 *
	 * @param isFrontCamera Determines if we invoke jniCameraFlip with true or false
	 */
	public void performCameraAdjustment(final boolean isFrontCamera) {
		// Always posted, even on the render thread. A front camera gives flip 1 and rotate 0; a
		// back camera gives flip 0 and rotate 1.
		postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				jniCameraFlip(isFrontCamera ? 1 : 0);
				jniCameraRotate180(!isFrontCamera ? 1 : 0);
			}
		});
	}

	public void centerCameraView() {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {public void run() {
				centerCameraView();
			}});
		} else {
			jniCenterCamera();
		}
	}

	public native void jniUpdateCamera(byte[] data, int width, int height);
	public native void jniCameraRotate180(int doRotate);
	public native void jniCameraFlip(int doFlip);
	public native void jniCameraAllowSwitch(int allow);
	public native void jniShowCamera(int show);

	public native void jniSetMakeupValues(int tool, int color, float intensity, float gloss, float glitter, int option);

	public native void jniFitContents(int iFitMethod);

	public native void jniFreeProcessedImage();

	public native void jniSetImage(Bitmap imageBitmap);

	public native void jniSetContentSize(int contentWidth, int contentHeight);

	public native void jniGetOpenGLDisplayedImage(Bitmap outBitmap);

	public native void jniSetBackgroundColor(int bkgColor);

	public native void jniInitApplication();

	public native float jniGetDisplayWidth();

	public native float jniGetDisplayHeight();

	public native float jniGetDisplayOffsetX();

	public native float jniGetDisplayOffsetY();

	public native void jniSetMatrixVals(float val0, float val1, float val2,
										 float val3, float val4, float val5, float val6, float val7, float val8);

	public native void jniSetMaxZoom( float maxZoom );

	public native void jniSetMinZoom( float minZoom );

	public native void jniSetTeethWhiteningMask( Bitmap mask, float left, float right, float top, float bottom);
	public native void jniSetIsOpenMouth(int isOpenMouth);

	public native void jniApplyEffects(Bitmap outBitmap);
	public native void jniSetContainFace(int containFace);
	public native int[] jniGetFaceliftFacebox(int faceId, int octave);
	public native void jniSetFaceLiftImage(Bitmap inputImage, Bitmap inputFace, Bitmap outputFace);
	public native void jniSetModelPoint(int pointIndex, float xCoord, float yCoord);

	public native void jniFreeFaceLiftedFace();

	public native void jniApplyFilter(Bitmap filterFacebox);
	public native void jniApplyFilter2(Bitmap filterType, Bitmap filterFacebox);
	public native void jniSetFilterIndex(int filterIndex);
	public native void jniUpdateCurves();
	public native void jniSetCartoonish(int isCartoonish);

	public native void jniSetSlowEnhancementValue(int enhType, float value);

	public native void jniSetHairColor(int[] rhistogram, int[] ghistogram, int[] bhistogram, int[] colorhistogram );
	public native void jniSetHairPoint(int pointID, float dx, float dy );
	public native void jniSetFacePoint(int pointID, float dx, float dy );
	public native void jniSetHairBitmap(Bitmap bm );
	public native void jniShowHair(int show);
	public native void jniCombineHair(Bitmap fr, Bitmap alpha);
	public native void jniSetHairMoveEnabled(int enabled);
	public native void jniCenterCamera();
	public native int jniIsHairSet();
	public native void jniSetupUndoStack(int numStates);
	public native void jniResetUndoStack();
	public native void jniSaveForUndo();
	public native void jniPerformUndo();

	public static native void registerApplicationNatives();
	public static native void registerHairNatives();

	/**
	 * Forwards to the delegate on the caller's thread, with no thread hop.
	 */
	public void onHairStateSaved() {
		if( delegate != null ) {
			delegate.onHairStateSaved(this);
		}
	}

	public void onLastHairStateRemoved() {
		if( delegate != null ) {
			delegate.onLastHairStateRemoved(this);
		}
	}

	public void removeHair() {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {public void run() { removeHair(); }});
		} else {
			// Passing null to jniSetHairBitmap is how hair is cleared.
			jniSetHairBitmap( null );
		}
	}

	public void setHairstyle(final String parDirPath, final HairstylesData hstyle) {

		// These checks run on the caller's thread before any hop: an empty or null path only logs,
		// and a null style removes hair, which posts on its own.
		if( parDirPath == null || parDirPath.length() == 0 ) {
			Log.e(TAG, "Hairstyles current directory is not set.");
			return;
		}

		if( hstyle == null ) {
			removeHair();
			return;
		}

		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {
				@Override
				public void run() {
					setHairstyle( parDirPath, hstyle);
				}
			});

			return;
		}

		// Both images are resolved under the same directory by joining the names with "/".
		final String hairFrontPath = parDirPath + "/"+hstyle.front;
		final String hairAlphaPath = parDirPath + "/"+hstyle.alpha;
		Bitmap hairFront = null;
		Bitmap hairAlpha = null;
		BitmapFactory.Options boundsOpts = null;
		try {
            // One pixel budget caps the decoded size of both images.
            int maxAllowedTotalPixels = MemoryManager.getPixelCountForHair();
            // Reads the file's full dimensions, which are used below to scale the control points
            // to the decoded size.
            boundsOpts = BitmapUtils.decodeBounds(hairFrontPath);
            hairFront = BitmapUtils.decode(hairFrontPath, Bitmap.Config.ARGB_8888, true, maxAllowedTotalPixels);
            hairAlpha = BitmapUtils.decode(hairAlphaPath, Bitmap.Config.ARGB_8888, true, maxAllowedTotalPixels);
            MemoryManager.printBitmapInfo(hairAlpha, "hair alpha");
            MemoryManager.printBitmapInfo(hairFront, "hair front");
            jniCombineHair(hairFront, hairAlpha);
			// Only the alpha bitmap is recycled after combining; hairFront is still handed to
			// jniSetHairBitmap below.
			hairAlpha.recycle();
		} catch( IOException e ) {
			throw new RuntimeException("Failed to load hair bitmap", e);
		} catch (OutOfMemoryError oom) {
			// On running out of memory, whatever was decoded is recycled, MemoryManager is told on
			// the main thread, and the method returns without setting hair or calling the
			// delegate.
			if(hairFront!=null) hairFront.recycle();
			if(hairAlpha!=null) hairAlpha.recycle();

            ThreadUtils.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
                    MemoryManager.onOutOfMemoryDetected(false);
				}
			});
			return;
		}

		// hair points are given in full-size image coordinates
		float scale = ((float)hairFront.getWidth()) / boundsOpts.outWidth;

		int len = hstyle.points.length;
		for( int i=0; i<len; ++i ) {
			// Each point's array index is passed as its native point ID.
			jniSetHairPoint(i, hstyle.points[i].x*scale, hstyle.points[i].y*scale);
		}

		// The bitmap is set after all the points, and only then is the delegate told, still on the
		// render thread.
		jniSetHairBitmap(hairFront);
		if( delegate != null ) {
			delegate.onHairstyleApplied(this);
		}

	}

	public void setHairColor(final ColorData cd) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() {public void run() {
				setHairColor(cd);
			}});
		} else {
		// cd is dereferenced only on the render thread, so it must be non-null, or the failure
		// happens there rather than in the caller.
		jniSetHairColor(cd.rhistogram, cd.ghistogram, cd.bhistogram, cd.colorhistogram);
		}
	}

	public void setHairMoveEnabled( final boolean enabled ) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread(new Runnable() {public void run() {
				setHairMoveEnabled(enabled);
			}});
		} else {
			jniSetHairMoveEnabled(enabled ? 1 : 0);
		}
	}

	public void showHair(final boolean show) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread(new Runnable() {public void run() {
				showHair(show);
			}});
		} else {

		jniShowHair(show ? 1 : 0);
		}
	}

	public void setupUndoStack(final int undoStackSize) {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() { public void run() {
				setupUndoStack(undoStackSize);
			}});
		} else {
		// The undo methods below all run their native calls on the render thread, the same as the
		// rest of the hair state changes here.
		jniSetupUndoStack(undoStackSize);
		}
	}

	public void resetUndoStack() {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() { public void run() {
				resetUndoStack();
			}});
		} else {
		jniResetUndoStack();
		}
	}

	public void saveForUndo() {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() { public void run() {
				saveForUndo();
			}});
		} else {
		jniSaveForUndo();
		}
	}

	public void performUndo() {
		if( ! isOnRenderThread() ) {
			postOnRenderThread( new Runnable() { public void run() {
				performUndo();
			}});
		} else {
		jniPerformUndo();
		}
	}

}
