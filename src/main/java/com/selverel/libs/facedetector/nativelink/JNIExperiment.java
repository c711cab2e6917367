/*
 * Declares experimental native entry points; its static initializer first makes JNIWrapper load
 * the native library, then registers this class's natives.
 */
package com.selverel.libs.facedetector.nativelink;

public class JNIExperiment {
	static {
		//Ensure everything loaded
		JNIWrapper.load();
		//Register native function calls 
		registerNatives();
	}
	public static native void registerNatives();
	public static native void jniHelloWorld();
	public static native float[] jniFaceDetectionWithOpenCVIncludingEyesAndMouth(byte[] data,int width,int height,int stride);
}
