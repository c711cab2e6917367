package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This represents the Image Data for a given image.  That means this class should
 * hold the original image, the processed image, the final image, etc..
 *
 */
public class ImageData {
	
	private static final String TAG = ImageData.class.getSimpleName();
	
	
	private static final String TEMP_DIRECTORY = "temp_image";
	private static final String ORIG_IMAGE = "image.png";
	
	/**
	 * This is the loaded image vs. the FULL_RESOLUTION image.  If there is a scaling down of
	 * 1/4 of the original, then this will hold "0.25f".
	 */
	float mScale;
	
	
	Bitmap mOriginalImage; // The original image
	Bitmap mProcessedImage; // the image used for processing
	Bitmap mFilteredImage; // The EViDiA filtered image
	Bitmap mFinalImage; // The final image (with filters and effects)
	Canvas mProcessedImageCanvas; // The canvas used to do cpu processing on the processed image
	
	
	public ImageData() {
		mScale = 1;
		mOriginalImage = null;
		mProcessedImage = null;
		mFilteredImage = null;
		mFinalImage = null;
		mProcessedImageCanvas = null;
	}
	
	public boolean isImageSet() {
		return mOriginalImage != null;
	}
	
	/**
	 * Set the image to process.  This copies the image into the processed image buffer.
	 * This method should be called as little as possible (since a new image is expensive).
	 * 
	 * @param origImage - the original image.
	 * @param loadScale - the scale of the loaded image vs original image
	 * @return true if the image was set; false on out of memory.
	 */
	public boolean setNewImage(Bitmap origImage, float loadScale) {
		// origImage is kept by reference and must be non-null. The processed buffer is reused when
		// its size matches. Otherwise a new buffer and canvas are allocated.
		boolean success = true;
		
		int srcWidth = origImage.getWidth();
		int srcHeight = origImage.getHeight();
		
		mOriginalImage = origImage;
		
		try {
			if (mProcessedImage == null || mProcessedImage.getWidth() != srcWidth
					|| mProcessedImage.getHeight() != srcHeight) {
				mProcessedImage = BitmapUtils.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
				mProcessedImageCanvas = new Canvas(mProcessedImage);
			}
			mProcessedImageCanvas.drawBitmap(mOriginalImage, 0, 0, null);
			mScale = loadScale;
		} catch (OutOfMemoryError e) {
			// On out-of-memory the original, the processed buffer and the canvas are all cleared,
			// so isImageSet becomes false. mScale keeps its previous value.
			mOriginalImage = null;
			mProcessedImage = null;
			mProcessedImageCanvas = null;
			MemoryManager.reduceForLowMemory();
			MemoryManager.onOutOfMemoryDetected(true);
			success = false;
		}
		return success;
	}
	
	/**
	 * Set the filtered image, a result of a filter being applied.
	 * 
	 * @param filteredImg
	 */
	public void setFilteredImage(Bitmap filteredImg) {
		mFilteredImage = filteredImg;
	}
	
	/**
	 * Get the filtered image, a result of a filter being applied.
	 * 
	 * @return
	 */
	public Bitmap getFilteredImage() {
		return mFilteredImage;
	}
	
	/**
	 * Set the final image, a result of filters and effects being applied.
	 * @param finalImage
	 */
	public void setFinalImage(Bitmap finalImage) {
		mFinalImage = finalImage;
	}
	
	/**
	 * Get the finial image, a result of filters and effects being applied.
	 * @return
	 */
	public Bitmap getFinalImage() {
		return mFinalImage;
	}
	
	/**
	 * Get the original image.
	 * 
	 * @return
	 */
	public Bitmap getOriginalImage() {
		return mOriginalImage;
	}
	
	/**
	 * Get the processed copy of the original image, for CPU processing.
	 * 
	 * @return
	 */
	public Bitmap getProcessedImage() {
		return mProcessedImage;
	}
	
	/**
	 * Has the size of the processed image changed?
	 * 
	 * @return
	 */
	public boolean isSizeChanged() {
		// Always false, so drawEffects never frees the native processed image through this check.
		return false;
	}
	
	/**
	 * Get the image for processing, refreshed from the original.
	 * 
	 * @return - bitmap suitable for processing.
	 */
	public Bitmap getImageForProcessing() {
		// Check that we have the proper data, otherwise throw exception
		if(mOriginalImage == null || mProcessedImage == null || mProcessedImageCanvas == null)
			throw new NullPointerException("Images are not set correctly.  All null.");
		
		// Update the processed image
		mProcessedImageCanvas.drawBitmap(mOriginalImage, 0, 0, null);
		// Every call paints the original over the processed buffer, so CPU edits from earlier
		// passes are discarded. Any unset image or canvas throws before drawing.
		return mProcessedImage;
	}
	
	/**
	 * Get the scaling factor vs the full size image. 
	 * 
	 * @return loadScale (float from 0 to 1)
	 */
	public float getLoadedVsOriginalScale() {
		return mScale;
	}
	
	/**
	 * Get the scaling factor vs the full size image. 
	 * 
	 * @return OriginalVsLoadedScale (float greater than 1)
	 */
	public float getOriginalVsLoadedScale() {
		// 1 / 0.25 = 4. A zero scale would give Infinity.
		return 1f/mScale;
	}
	
	// ----------------------------------------------------------------------------------
	// Private methods
	
	/**
	 * The file where we store our temp directory for images.  This checks if the directory
	 * exists, and creates it if not.
	 * 
	 * @return
	 */
	private File getSaveDirectory() {
		File saveDir = new File(AppKeys.getContext().getFilesDir(), TEMP_DIRECTORY);
		if (!saveDir.exists()) {
			// The result of mkdir is ignored, so a directory that cannot be created only shows up
			// as a failure when the file is written.
			saveDir.mkdir();
		}
		return saveDir;
	}
	
	/**
	 * Save the original full-res image to storage.
	 * 
	 * @return - true if the save was successful.
	 */
	private boolean saveOriginalImage() {
		File f = getSaveDirectory();
		File imgFile = new File(f, ORIG_IMAGE);
		if (imgFile.isFile()) {
			imgFile.delete();
		}
		FileOutputStream fos = null;
		boolean success = false;
		try {
			fos = new FileOutputStream(imgFile);
			// PNG is lossless, so the quality value has no effect. success reflects only that no
			// exception was thrown, not the boolean returned by compress.
			mOriginalImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
		}
		return success;
	}
	
	/**
	 * Reload the original image.
	 */
	private void loadOriginalImage() {
		boolean bSuccess = false;
		File f = getSaveDirectory();
		File imgFile = new File(f, ORIG_IMAGE);
		// With no saved file this returns silently and mOriginalImage is unchanged. A failed
		// decode instead throws a RuntimeException.
		if (imgFile.isFile()) {
			try {
				mOriginalImage = BitmapUtils.decode(imgFile, Bitmap.Config.ARGB_8888, true, -1);
				bSuccess = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
			if (!bSuccess)
				throw new RuntimeException("Loading original image FAILED!");
			else
				MemoryManager.printBitmapInfo(mOriginalImage, "Reloaded original");
		}
	}
}
