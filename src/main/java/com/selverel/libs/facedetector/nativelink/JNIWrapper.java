/*
 * Java bridge to the face detector native library: loading the class loads the library and
 * registers its natives. The Java wrappers check their bitmaps and create a missing output. They
 * then lock the bitmaps and check them again before the native call, so the checks and the call
 * see the same state. The other natives are exposed directly, without these guards.
 */
package com.selverel.libs.facedetector.nativelink;

import android.graphics.Bitmap;

import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.utils.BitmapUtils;

/**
 * Java side of the face detector native library.
 */
public class JNIWrapper {
	static {
		//Ensure the library is loaded
		JNIHelper.smartLoadLibrary("mffacedetector");
		//Register the methods
		registerNatives();
	}
	/**
	 * Has no body; calling it forces class initialization, so the static block loads the library
	 * and registers natives once, before callers such as JNIExperiment use them.
	 */
	public static void load(){}
	
	/* Checks to make sure a bitmap is valid for use with native code...
	 * Generates exceptions on error */
	public static void checkValidBitmap(Bitmap input) {
		// Checks run in this order, so a recycled bitmap is reported before mutability or size; a
		// null bitmap fails here with a NullPointerException.
		if(input.isRecycled())
			throw new RuntimeException("input is recycled");
		if(!input.isMutable())
			throw new RuntimeException("input is not mutable");
		if (input.getWidth()<=0 || input.getHeight()<=0)
			throw new RuntimeException("strange sizeed bitmap");
	}
	
	public static native void registerNatives();
	/* C native functions... entry points back in C */
	
	/**
	 * The native function for copy algorithm
	 * @param input 
	 * @param output
	 */
	public static native void jniFastCopy(Bitmap input,Bitmap output);
	
	/**
	 * Copies input into output through native code and returns output. A null output is replaced
	 * with one made from input by BitmapUtils.createSimilarBitmap, so callers must use the
	 * returned bitmap rather than their own argument.
	 */
	public static Bitmap copy(Bitmap input,Bitmap output) {
		// Tested before the null-output substitution, so calling with two nulls throws
		// IllegalArgumentException rather than a NullPointerException.
		if(input==output)
			throw new IllegalArgumentException("input must not equal output");
		if(output==null)
			output = BitmapUtils.createSimilarBitmap(input);
		if(output.isRecycled())
			throw new RuntimeException("output is recycled");
		if(input.isRecycled())
			throw new RuntimeException("input is recycled");
		if(!input.isMutable())
			throw new RuntimeException("input is not mutable");
		if(!output.isMutable())
			throw new RuntimeException("output is not mutable");
		// Only positive dimensions are required; the two bitmaps' sizes are not compared with each
		// other here.
		if(output.getWidth()<=0 || input.getWidth()<=0 || output.getHeight()<=0 || input.getHeight()<=0)
			throw new RuntimeException("strange sizeed bitmap");
		
		// Input is locked before output, so other code synchronizing on either bitmap waits for
		// the native call. The checks are repeated inside the locks because a bitmap could be
		// recycled between the checks above and taking the locks.
		synchronized(input) {
			synchronized(output) {
				checkValidBitmap(input);
				checkValidBitmap(output);
				jniFastCopy(input,output);
				return output;
			}
		}
	}
	
	public static native void jniConvertToGreyscale(Bitmap input,Bitmap output);
	
	/**
	 * A safe way to convert to grayscale...
	 * This will create the bitmap if none is present
	 * 
	 * @param input
	 * @return the converted greyscale bitmap
	 */
	public static Bitmap convertToGreyscale(Bitmap input,Bitmap output) {
		// Same guard sequence as copy, except that a missing output is an ALPHA_8 bitmap of
		// input's width and height, which holds one byte per pixel.
		if(input==output)
			throw new IllegalArgumentException("input must not equal output");
		if(output==null)
			output = BitmapUtils.createBitmap(input.getWidth(), input.getHeight(),Bitmap.Config.ALPHA_8);
		if(output.isRecycled())
			throw new RuntimeException("output is recycled");
		if(input.isRecycled())
			throw new RuntimeException("input is recycled");
		if(!input.isMutable())
			throw new RuntimeException("input is not mutable");
		if(!output.isMutable())
			throw new RuntimeException("output is not mutable");
		if(output.getWidth()<=0 || input.getWidth()<=0 || output.getHeight()<=0 || input.getHeight()<=0)
			throw new RuntimeException("strange sizeed bitmap");
		
		synchronized(input) {
			synchronized(output) {
				checkValidBitmap(input);
				checkValidBitmap(output);
				jniConvertToGreyscale(input,output);
				return output;
			}
		}
	}
	public native static int[] jniFaceDetect(Bitmap bitmap, float l, float t, float r, float b);
	
	public native static float[] jniFaceDetectionWithOpenCV(byte[] previewYUV, int previewWidth, int previewHeight, int isFrontFacing);
	public native static float[] jniFaceDetectionWithOpenCV2(Bitmap bitmap);
	
	/**
	 * Locks the bitmap and checks that it is unrecycled and mutable before the native detector
	 * reads it; the returned float array is passed through unchanged.
	 */
	public static float[] faceDetectionWithOpenCV2(Bitmap bmp) {
		synchronized (bmp) {
			checkValidBitmap(bmp);
			return jniFaceDetectionWithOpenCV2(bmp);
		}
	}
	
	public native static void jniYUV2GrayWithOpenCV(Bitmap pixels,byte[] data,int width,int height,int stride);
	//YUV -> ARGB conversion
	public native static void jniYUV2ARGB(Bitmap rgbout, byte[] yuvin, int width, int height, int isFrontFacing);
	public native static void jniYUV2ARGBWithOpenCV(Bitmap rgbout, byte[] yuvin, int width, int height, int isFrontFacing);
	public native static void jniYUV2ARGBWithGpuImplementation(Bitmap rgbout, byte[] yuvin, int width, int height);

	
	public native static double jniFaceTrack(Bitmap prevImg,Bitmap currImg,int[] prevPointsX,int[] prevPointsY,int[] currPointsX);
	public native static void jniResetPointsPartially(Bitmap searchArea,Bitmap bombMarker,float[] rotations,int partialReset,float locationX,float locationY,double sensitivity);
	public native static void jniResetPointsPartiallyDCC(Bitmap previous,Bitmap searchArea,float[] rotations,int partialReset,float locationX,float locationY,double sensitivity,double dccSensitivity);
	public native static void jniResetPointsFully(Bitmap searchArea,Bitmap diffMap,Bitmap harris,Bitmap combinedPoints,Bitmap monstrosity,float[] rotations,float[] pointsX,float[] pointsY,float[] errors,float maxError,double dccSensitivity);
	public native static float jniOpticalFlow(Bitmap prevImg,Bitmap currImg,float[] prevPointsX,float[] prevPointsY,float[] currPointsX);
	public native static double jniGetDeformableCorrelation(Bitmap prevFrame,Bitmap currFrame,int[] prevPoints,int[] nextPoints);
	public native static void jniGetRGBAverage(Bitmap img,int[] rgb);
	public native static void jniTestFunction();
}
