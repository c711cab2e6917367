package com.selverel.libs.utils;

import android.os.Build;

public class CPUInfo {
	/** ABI name of the device, as used in native library names (e.g. "armeabi-v7a", "x86") */
	public static String getArchitecture() {
		if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0)
			return Build.SUPPORTED_ABIS[0];
		return System.getProperty("os.arch");
	}
}
