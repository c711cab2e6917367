package com.selverel.libs.facedetector;

import android.content.Context;
import android.util.Log;

import com.selverel.utils.AppKeys;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Helpers for making assets available as plain files to native code.
 */
public class OpenCVHelper {
	static final String TAG = OpenCVHelper.class.getSimpleName();
	
	/**
	 * Exports the specified asset from the assets directory to the application's context 
	 * directory so that it can be read as a file by OpenCV. The path to the exported file 
	 * is then returned so that it can be read by the JNI layer.
	 * 
	 * @param asset the path to the asset
	 * @return path to the exported asset
	 */
	public static String exportAsset(String asset) {
		String savePath = asset;
		if (savePath.startsWith("asset://")) {
			int len = "asset://".length();
			savePath = savePath.substring(len);
		}
		File destDir = AppKeys.getContext().getDir("asset_export", Context.MODE_PRIVATE);
		// Only the base name is kept, so assets with the same name in different folders share one
		// exported file.
		String fileName = FilePaths.getBaseName(savePath);
		File destFile = new File(destDir, fileName);
		
		// An existing file is reused without checking its contents.
		if (destFile.exists() && destFile.isFile()) {
			// already done, just return destination path
			return destFile.getAbsolutePath();
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = AppKeys.getAssetManager().open(savePath, 0);
			out = new FileOutputStream(destFile);
			
			org.apache.commons.io.IOUtils.copy(in, out);
			in.close();
			out.close();
			
			return destFile.getAbsolutePath();
		}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		// Removes any partial file so a later call does not return it as already exported.
		destFile.delete();
		Log.e(TAG, "Failed to export asset " + destFile.getAbsolutePath());
		return null;
	}
    
    void proguardKeepClass() {
    }
}
