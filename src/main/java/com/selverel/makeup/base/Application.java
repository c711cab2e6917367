/*
 * Loads three native libraries in a static initializer, which runs when the class is first loaded
 * and before any instance exists, and on creation initializes crash reporting and calls a thread
 * utility.
 */
package com.selverel.makeup.base;

import com.selverel.libs.selverel_acra.ACRAUtils;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.utils.ThreadUtils;

import greendroid.app.GDApplication;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	    formKey = ""
	    )
public class Application extends GDApplication{
	static {
		JNIHelper.smartLoadLibrary("gnustl_shared");
		JNIHelper.smartLoadLibrary("opencv_java3");
		JNIHelper.smartLoadLibrary("selverel");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ACRAUtils.initACRA(this);
		ThreadUtils.asyncTaskFix();
	}
	
	private int[][] dummyMemory;
	// allocates 256 rows of num_kb ints each
	void allocateDummyMemory(int num_kb){
		// Each unit of num_kb adds one int to each of the 256 rows, which is 256 × 4 bytes or 1
		// KB, so num_kb = 4 reserves about 4 KB in all.
		int num_ints = 256;
	    dummyMemory = new int[ num_ints ][];
	    for ( int i = 0; i < num_ints; i++ ){
	       dummyMemory[ i ] = new int[ num_kb ];
	    }
	}
	
	
}
