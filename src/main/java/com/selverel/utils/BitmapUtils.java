package com.selverel.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.math.NumberUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Deprecated Bitmap utils.
 * @deprecated
 * @noddoc
 */
@Deprecated
public class BitmapUtils{
	public static final int REFERENCE_MEMORY_CLASS = 64;
	
	private static final String TAG = "BitmapUtils";
	
	private static int defaultMaxPixelCount; 
	
	static{
		// Scales 1440000 pixels by the device's memory class relative to 64. For example, memory
		// class 128 gives 2880000.
		setDefaultPixelCount(1440000, 64.0);
	}
	
	public static void setDefaultPixelCount(int n){
		if(n < 4) throw new IllegalArgumentException("n must be >= 4; given: "+n);
		defaultMaxPixelCount = n;
	}
	
	/**
	 * The limit of 4 is checked on the unscaled n. The scaled value is checked again by the
	 * one-argument overload, so a small n on a low memory class device can still throw.
	 */
	public static void setDefaultPixelCount(int n, double baseMemoryClass){
		if(n < 4) throw new IllegalArgumentException("n must be >= 4; given: "+n);
		double mclass = DeviceInfo.getMemoryClass();
		setDefaultPixelCount((int)((n * mclass)/baseMemoryClass));
	}
	
	public static int getDefaultMaxPixelCount() { return defaultMaxPixelCount; }
	
	public static int getPixelCountFromPercentMemClass(double percentMemClass, Bitmap.Config config){
		int memSize = DeviceInfo.getMemoryClass();
		double maxSizeMB = memSize * percentMemClass;
		// For example, a memory class of 64 with percentMemClass 0.25 and ARGB_8888 gives 16 MB at
		// 262144 pixels per MB, or 4194304 pixels. A null config gives -1 bytes per pixel and so a
		// negative result.
		int MBtoPixels = 1048576/getBytesPerPixel(config);
		int maxPixelCount = (int) (MBtoPixels * maxSizeMB);
		return maxPixelCount;
	}
	
	public static int getPixelCountFromSize(int size){
		return getPixelCountFromSize(size, REFERENCE_MEMORY_CLASS);
	}
	
	public static int getPixelCountFromSize(int size, double refMemoryClass){
		if(size < 4) throw new IllegalArgumentException("Size must be 4 or greater. Given: "+size);
		double mclass = DeviceInfo.getMemoryClass();
		// size * size is int arithmetic, so sizes above 46340 overflow before the division. For
		// example, size 1200 with memory class 128 against 64 gives 2880000.
		int pixelCount = (int) ((size * size * mclass)/(refMemoryClass));
		return pixelCount;
	}
	
	public static int getBytesPerPixel(Bitmap bmp){
		return getBytesPerPixel(bmp.getConfig());
	}
	
	/**
	 * Returns -1 for a null config. The default branch covers ARGB_8888 and any other config.
	 */
	public static int getBytesPerPixel(Bitmap.Config config){
		int bytesPerPixel = -1;
		if(config != null){
			switch(config){
			case ALPHA_8:
				bytesPerPixel = 1;
				break;
			case RGB_565:
			case ARGB_4444:
				bytesPerPixel = 2;
				break;
			default: // ARGB_8888
				bytesPerPixel = 4;
				break;
			}
		}
		
		return bytesPerPixel;
	}

	
	/**
	 * Calculates the minimum scale by which image specified by bmpPath must be reduced in order for the resulting pixel
	 * count to be less than or equal to pixelCount. Does not actually decode the bitmap!
	 * 
	 * @param bmpPath Path to bitmap to be scaled
	 * @param pixelCount Resulting image will have this many pixels or less.
	 * @return The scale factor. -1 if the scale could not be found. TODO: Make -1 something much more distinguishable.
	 */
	public static int getSampleScale(final String bmpPath, int pixelCount){
		ReopenableStream rstream = createReopenable(bmpPath);
		return getSampleScale(rstream, pixelCount);
	}
	
	/**
	 * Calculates the minimum scale by which image specified by rstream must be reduced in order for the resulting pixel
	 * count to be less than or equal to pixelCount. Does not actually decode the bitmap!
	 * 
	 * @param rstream Stream of the bitmap to be scaled
	 * @param pixelCount Resulting image will have this many pixels or less. If a negative number is passed
	 *					 then the abs() of that number will be returned. NOTE: The abs() of the number MUST be
	 *					 a power of 2! (ie, -2,4,8,16,etc...)
	 * @return The scale factor. -1 if the scale could not be found. TODO: Make -1 something much more distinguishable.
	 */
	public static int getSampleScale(ReopenableStream rstream, int pixelCount){
		int scale = -1;
		
		if(rstream == null){
			Log.e(TAG, "ReopenableStream was null.");
		}
		else if(pixelCount < 0){
			// A negative count skips the bounds pass and is used directly as the sample size.
			scale = -pixelCount;
			if(!NumberUtils.isPowerOf(2, scale)){
				throw new IllegalArgumentException("Magnitude of negative pixel count must be power of two.");
			}
		}
		else{
			boolean success = false;
			BitmapFactory.Options boundCheck = null;
			InputStream stream = null;
			try{
				boundCheck = new BitmapFactory.Options();
				boundCheck.inJustDecodeBounds = true;
				stream = rstream.reopen();
				BitmapFactory.decodeStream(stream, null, boundCheck);
				stream.close();
				success = true;
			} catch(FileNotFoundException e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(stream);
			}
			
			if(success){
				scale = 1;
				int width, height, finalPixels;
				
				// A pixelCount of 0 skips the loop and leaves the scale at 1, so the image is not
				// reduced.
				if(pixelCount > 0){				
					// Doubles the sample size until the reduced image fits, so the result is
					// always a power of two. For example, a 4000x3000 image with pixelCount
					// 1440000 gives 12000000 at scale 1, 3000000 at 2 and 750000 at 4, so 4 is
					// returned.
					do{
						width = boundCheck.outWidth/scale;
						height = boundCheck.outHeight/scale;
						
						finalPixels = width * height;
						
						if(finalPixels > pixelCount) scale = scale * 2;
					}while(finalPixels > pixelCount);
				}
			}
			else{
				Log.e(TAG, "Failed to calculate sample scale.");
			}
		}
		
		return scale;
	}

	/**
	 * Turns a null result into an OutOfMemoryError so callers see a single failure path.
	 */
	public static Bitmap createBitmap(int width, int height, Bitmap.Config config){
		Bitmap bmp = Bitmap.createBitmap(width, height, config);
		if(bmp == null){
			throw new OutOfMemoryError("Echoing silent out of memory error");
		}
		return bmp;
	}
	
	public static ReopenableStream createReopenable(String path){
		return createReopenable(path, AppKeys.getContext().getAssets());
	}
	
	public static ReopenableStream createReopenable(String path, AssetManager assets){
		ReopenableStream stream;
		
		if(path.startsWith("asset://")){
			stream = new AssetReopenableStream(assets, path);
		}
		else{
			if(path.startsWith("file://")){
				path = path.substring("file://".length());
			}
			stream = new FileReopenableStream(path);
		}
		
		return stream;
	}
	
	 //// Decoding/encoding bitmaps.
	/**
	 * @deprecated Use {@link #getMutableImageFromFileWPC(String, int)} instead.
	 */
	@Deprecated
	public static Bitmap getMutableImageFromFile(final String filename, int REQUIRED_SIZE) throws FileNotFoundException, IOException {
		Bitmap bmp = decodeFile(filename, Bitmap.Config.ARGB_8888, REQUIRED_SIZE);		
		return makeMutableRGBA(bmp);
	}
	
	/**
	 * Attempts to load a file as a Bitmap and returns it as a Bitmap with configuration {@link Bitmap.Config#ARGB_8888}. 
	 * Throws {@link FileNotFoundException} if the given filename could not be found, or
	 * throws {@link IOException} if the path is a folder or if the file is an unknown file.
	 * 
	 * @param filename The file path to read as an image
	 * @param PIXEL_COUNT The maximum number of pixels to load
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Bitmap getMutableImageFromFileWPC(final String filename, final int PIXEL_COUNT) throws FileNotFoundException, IOException {
		Bitmap bmp = decodeFileWPC(filename, Bitmap.Config.ARGB_8888, PIXEL_COUNT);
		return makeMutableRGBA(bmp);
	}
	
	/**
	 * @deprecated Use {@link #decodeFileWPC(String, android.graphics.Bitmap.Config, int)} instead.
	 */
	@Deprecated
	public static Bitmap decodeFile(String filename, Bitmap.Config config, int REQUIRED_SIZE) throws FileNotFoundException, IOException{
		return decodeFile(new File(filename), config, REQUIRED_SIZE);		
	}
	
	public static Bitmap decodeFileWPC(String filename, Bitmap.Config config, int PIXEL_COUNT) throws FileNotFoundException, IOException{
		return decodeFileWPC(new File(filename), config, PIXEL_COUNT);
	}
	
	/**
	 * @deprecated Use {@link #decodeFileWPC(File, android.graphics.Bitmap.Config, int)} instead.
	 */
	@Deprecated
	public static Bitmap decodeFile(File f, Bitmap.Config config, int REQUIRED_SIZE) throws FileNotFoundException, IOException{
		FileReopenableStream restream = new FileReopenableStream(f);
		return decode(restream, config, REQUIRED_SIZE);
	}

	
	public static Bitmap decodeFileWPC(File f, Bitmap.Config config, int PIXEL_COUNT) throws FileNotFoundException, IOException{
		FileReopenableStream restream = new FileReopenableStream(f);
		return decodeWPC(restream, config, PIXEL_COUNT);
	}
	
	/**
	 * @deprecated Use {@link #decodeAssetWPC(AssetManager, String, android.graphics.Bitmap.Config, int)} instead.
	 */
	@Deprecated
	public static Bitmap decodeAsset(AssetManager assets, String assetName, Bitmap.Config config, int MAX_SIZE) throws IOException{
		AssetReopenableStream stream = new AssetReopenableStream(assets, assetName);
		return decode(stream, config, MAX_SIZE);
	}
	
	/**
	 * Load a bitmap from an asset file
	 * 
	 * @param assets
	 * @param assetName 
	 * @param config The color_alpha config
	 * @param PIXEL_COUNT The maximum number of pixels to load
	 * @return A bitmap from an asset file
	 * @throws IOException
	 */
	public static Bitmap decodeAssetWPC(AssetManager assets, String assetName, Bitmap.Config config, int PIXEL_COUNT) throws IOException{
		AssetReopenableStream stream = new AssetReopenableStream(assets, assetName);
		return decodeWPC(stream, config, PIXEL_COUNT);
	}
	
	/**
	 * Load a bitmap from an asset file
	 * 
	 * @param assetName 
	 * @param config The color_alpha config
	 * @param pixelCount The maximum number of pixels to load
	 * @return A bitmap from an asset file
	 * @throws IOException
	 */
	public static Bitmap decodeAssetWPC(String assetName, Bitmap.Config config, int pixelCount) throws IOException{
		return decodeAssetWPC(AppKeys.getAssetManager(), assetName, config, pixelCount);
	}
	
	/**
	 * @deprecated Use {@link #decodeWPC(String, android.graphics.Bitmap.Config, int)} instead.
	 */
	@Deprecated
	public static Bitmap decode(String path, Bitmap.Config config, int MAX_SIZE) throws IOException{
		ReopenableStream stream = createReopenable(path);
		return decode(stream, config, MAX_SIZE);
	}
	
	/**
	 * Loads an image from the disk into a Bitmap object.
	 * 
	 * @param path
	 * @param config The color_alpha config
	 * @param PIXEL_COUNT The maximum number of pixels to load
	 * @return
	 * @throws IOException
	 */
	public static Bitmap decodeWPC(String path, Bitmap.Config config, int PIXEL_COUNT) throws IOException{
		Bitmap bitmap;
		
		// Returns null for a null or empty path rather than throwing; the stream overload throws
		// on a failed decode.
		if(TextUtils.isEmpty(path)){
			Log.w(TAG, "Bitmap path is null or empty");
			bitmap = null;
		}
		else{
			ReopenableStream rstream = createReopenable(path);
			bitmap = decodeWPC(rstream, config, PIXEL_COUNT);
		}
		
		return bitmap;
	}
	
	/**
	 * Wraps decodeWPC in a try-catch for easy calling. Merely calls:
	 * 
	 * {@code try{ return decodeWPC(path, null, -1); } catch(IOException e){ throw new RuntimeException("could not load "+path, e); } }
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap easyDecode(String path){
		try{
			// A null config leaves BitmapFactory's default preferred config.
			return decodeWPC(path, null, -1);
		} catch(IOException e){
			throw new RuntimeException("could not load "+path, e);
		}
	}

	
	/**
	 * A bitmap of the same size is returned as is, keeping its pixels. Otherwise the old one is
	 * recycled before the new allocation and its config is kept, or ARGB_8888 if it had none.
	 */
	public static Bitmap reallocate(Bitmap bmp, int width, int height){
		Bitmap.Config config = null;
		if(bmp != null){
			if(bmp.getWidth() == width && bmp.getHeight() == height){
				return bmp;
			}
			else{
				config = bmp.getConfig();
				bmp.recycle();
			}
		}
		
		if(config == null){
			config = Bitmap.Config.ARGB_8888;
		}
		
		bmp = Bitmap.createBitmap(width, height, config);
		
		return bmp;
	}
	
	/**
	 * @deprecated Use {@link #decodeWPC(ReopenableStream, android.graphics.Bitmap.Config, int)} instead.
	 */
	@Deprecated
	public static Bitmap decode(ReopenableStream rstream, Bitmap.Config config, int REQUIRED_SIZE) throws IOException{
		// For example, REQUIRED_SIZE 1024 becomes a budget of 1048576 pixels.
		int PIXEL_COUNT = REQUIRED_SIZE * REQUIRED_SIZE;
		return decodeWPC(rstream, config, PIXEL_COUNT);
	}
	
	
	/**
	 * Loads a bitmap from a {@link ReopenableStream}.  The bitmap is loaded as a mutable bitmap, and the
	 * number of pixels will be reduced to be at or under pixelCount.
	 * 
	 * @param rstream {@link ReopenableStream}
	 * @param config {@link Bitmap.Config} to load the bitmap as
	 * @param pixelCount The total number of pixels the bitmap is allowed to contain.  
	 * @return A scaled Bitmap created from the ReopenableStream
	 * @throws IOException
	 */
	@TargetApi(11)
	public static Bitmap decodeWPC(ReopenableStream rstream, Bitmap.Config config, int pixelCount) throws IOException{
		// The bounds pass in getSampleScale consumes its own stream, so the real decode below has
		// to reopen the source. This is why decoding takes a ReopenableStream and not an
		// InputStream.
		int sampleScale = getSampleScale(rstream, pixelCount);
		BitmapFactory.Options option = new BitmapFactory.Options();
		// If getSampleScale failed it returns -1; BitmapFactory treats any inSampleSize of 1 or
		// less as 1.
		option.inSampleSize = sampleScale;
		option.inPreferredConfig = config;
		
		// Below API 11 inMutable is unavailable, so the bitmap returned there may be immutable.
		if(DeviceInfo.getAPILevel() >= 11) option.inMutable = true;
		
		InputStream stream = null;
		Bitmap bmp = null;
		Exception error = null;
		try{
			stream = rstream.reopen();
			bmp = BitmapFactory.decodeStream(stream, null, option);
			stream.close();
		} catch(FileNotFoundException e){
			e.printStackTrace();
			error = e;
		} catch(IOException e){
			e.printStackTrace();
			error = e;
		} finally{
			IOUtils.closeQuietly(stream);
		}
		
		// Only the message of the caught exception is carried into the new IOException. A null
		// bitmap with no exception means the data was not a decodable image.
		if(error != null){
			throw new IOException(error.getMessage());
		}
		else if(bmp == null){
			throw new IOException("Bitmap failed to decode");
		}
		
		return bmp;
	}
	
	/**
	 * This will decode as much as excess information as possible. The {@link BitmapFactory.Options} object is created
	 * for you and returned.
	 * 
	 * @param rstream
	 * @return The so called "options" used to decode the bitmaps. Check the outHeight and outWidth attributes.
	 */
	public static BitmapFactory.Options decodeBounds(ReopenableStream rstream){
		return decodeBounds(rstream, null);
	}
	
	public static BitmapFactory.Options decodeBounds(String path){
		ReopenableStream stream = createReopenable(path);
		return decodeBounds(stream);
	}
	
	/**
	 * This will decode as much as excess information as possible.
	 * @param rstream
	 * @param opts If null, will be created by this method and returned.
	 * @return The passed in {@link BitmapFactory.Options} object or a new one if null was passed in.
	 */
	public static BitmapFactory.Options decodeBounds(ReopenableStream rstream, BitmapFactory.Options opts){
		// inJustDecodeBounds is left set on the passed object, so a caller reusing it for a real
		// decode must clear it. If the stream cannot be opened, the out fields keep their prior
		// values.
		if(opts == null) opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream stream = null;
		try{
			stream = rstream.reopen();
			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
		} catch(FileNotFoundException e){
			return opts;
		} catch(IOException e){
			return opts;
		}  finally{
			IOUtils.closeQuietly(stream);
		}
		
		return opts;		
	}
	
	/**
	 * This will decode as much as excess information as possible. The {@link BitmapFactory.Options} object is created
	 * for you and returned.
	 * 
	 * @param assets
	 * @param assetPath
	 * @return The so called "options" used to decode the bitmaps. Check the outHeight and outWidth attributes.
	 */
	public static BitmapFactory.Options decodeBoundsFromAsset(AssetManager assets, String assetPath){
		ReopenableStream stream = new AssetReopenableStream(assets, assetPath);
		return decodeBounds(stream);
	}
	
	/**
	 * This will decode as much as excess information as possible. The {@link BitmapFactory.Options} object is created
	 * for you and returned.
	 * 
	 * @param filePath
	 * @return The so called "options" used to decode the bitmaps. Check the outHeight and outWidth attributes.
	 */
	public static BitmapFactory.Options decodeBoundsFromFile(String filePath){
		ReopenableStream stream = new FileReopenableStream(filePath);
		return decodeBounds(stream);
	}
	
	/**
	 * Makes a RGBA_8888 bitmap mutable. 
	 * 
	 * If the bitmap is not RGBA_8888 then the bitmap is converted to mutable RGBA_8888.
	 * Note: the bitmap's pointer is changed, so better no one had a copy of the argument.
	 */
	public static Bitmap makeMutableRGBA(Bitmap bmp) {
		if (bmp == null) throw new NullPointerException("trying to make a null bmp mutable");
		
		// Copies whenever the bitmap is immutable or not ARGB_8888, and below API 12 also when it
		// reports no alpha. The input is recycled in that case, so callers must use only the
		// returned bitmap.
		if(!bmp.isMutable() 
				|| bmp.getConfig() != Bitmap.Config.ARGB_8888 
				|| (DeviceInfo.getAPILevel() < 12 && !bmp.hasAlpha()) ){
			
			Bitmap bmp2 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp2);
			canvas.drawBitmap(bmp, 0, 0, null);
			bmp.recycle();
			bmp = bmp2;
		}
		
		return bmp;
	}
	
	/**
	 * Makes a mutable copy of this bitmap then returns it.
	 * @param bmp Bitmap to make a mutable copy of.
	 * @return Mutable copy of the bitmap.
	 */
	public static Bitmap mutableCopy(Bitmap bmp){
		return copy(bmp, null, true);
	}
	
	/**
	 * Makes a mutable copy of this bitmap then returns it.
	 * @param bmp Bitmap to make a mutable copy of.
	 * @param conf Configuration to create the bitmap as. If null, will use {@link #copy(Bitmap, android.graphics.Bitmap.Config, boolean)}.
	 * @return Mutable copy of the bitmap, in specified config.
	 */
	public static Bitmap mutableCopy(Bitmap bmp, Bitmap.Config conf){
		return copy(bmp, conf, true);
	}
	
	/**
	 * Always makes a copy of the bitmap.
	 * @param bmp
	 * @param userConf The configuration to create bitmap as. If null, will create bitmap with same config as passed in bitmap.
	 * @param mutable Unused; the copy is always mutable.
	 * @return A copy of the passed in bitmap.
	 */
	public static Bitmap copy(Bitmap bmp, Bitmap.Config userConf, boolean mutable){
		// The output is always a new mutable bitmap and the source is not recycled. A source with
		// no config gets ARGB_8888 if it has alpha and RGB_565 otherwise.
		Bitmap.Config config = bmp.getConfig();
		
		if(config == null && userConf == null){
			if(bmp.hasAlpha()){
				userConf = Bitmap.Config.ARGB_8888;
			}
			else{
				userConf = Bitmap.Config.RGB_565;
			}
		}
		
		if(userConf != null) config = userConf;
		
		AssertUtils.assertOn((config != null), "how did config get null");

		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), config);

		Canvas canvas = new Canvas(output);		
		canvas.drawBitmap(bmp, 0, 0, null);
		
		return output;
	}
	
	
	public static BitmapFactory.Options getBitmapDimensions(final String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		return options;
	}

	 //// Higher level bitmap decoding/image operations.
	public static Bitmap scale(Bitmap bitmap, int width, int height, Bitmap.Config config, boolean isSmoothed){
		// A null config, including one from a bitmap with an unknown config, falls back to
		// ARGB_8888.
		Bitmap scaled = Bitmap.createBitmap(width, height, (config == null) ? Bitmap.Config.ARGB_8888 : config);
		Canvas canvas = new Canvas(scaled);
		Paint paint =  null;
		
		if(isSmoothed){
			paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
		}
		
		Rect src = new Rect(0,0,bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(0,0, width, height);				
		canvas.drawBitmap(bitmap, src, dst, paint);
		
		return scaled;
	}
	
	public static Bitmap scale(Bitmap bitmap, int width, int height, Bitmap.Config config){
		return scale(bitmap, width, height, config, false);
	}
	
	public static Bitmap scale(Bitmap bitmap, int width, int height){
		return scale(bitmap, width, height, bitmap.getConfig());
	}
	
	public static Bitmap scale(Bitmap bitmap, double factor){
		// For example, 640x480 with factor 0.5 gives 320x240.
		int w = (int) Math.round(bitmap.getWidth() * factor);
		int h = (int) Math.round(bitmap.getHeight() * factor);
		return scale(bitmap, w, h);
	}
	
	public static Bitmap flipHorizontally(Bitmap bmp){
		Bitmap output = copy(bmp, null, true);

		Canvas canvas = new Canvas(output);
		// flip from right to left
		canvas.scale(-1.0f, 1.0f);
		canvas.translate(-output.getWidth(), 0.0f);
		// The copy already holds the unflipped image. Clearing it first keeps transparent parts of
		// the source from showing the unflipped pixels underneath.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bmp, 0.0f, 0.0f, null);
		
		return output;
	}
	
	/**
	 * Draws the two bitmaps next to each other, each scaled to the first bitmap's size. The height is
	 * limited and halved on out of memory until it drops below 200.
	 * 
	 * @param bitmap1
	 * @param bitmap2
	 * @return
	 */
	public static Bitmap createSideBySide(Bitmap bitmap1, Bitmap bitmap2){
		Bitmap bmpnew = null;
		int maxHeight = 500;
		
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		boolean outOfMem;
		Canvas canvas = null;
		
		int width, height;
		// Tries heights of 500 and then 250. On the next pass maxHeight is 125, below 200, so the
		// loop stops with no canvas and the OutOfMemoryError below is thrown. For example, a
		// 1000x800 first bitmap becomes a 1250x500 output.
		do{
			outOfMem = false;
			width = bitmap1.getWidth();
			height = bitmap1.getHeight();
			
			if(maxHeight < 200){
				break;
			}
			
			if(height > maxHeight){
				double aspect = (double)width/height;
				height = maxHeight;
				width = (int) Math.round(height * aspect);
			}
			width *= 2;
			
			System.gc();

			try{
				bmpnew = Bitmap.createBitmap(width, height, config);
				canvas = new Canvas(bmpnew);
			}catch(OutOfMemoryError e){
				outOfMem = true;
			}
						
			maxHeight /= 2;
		}while(outOfMem);
		
		if(canvas == null){
			throw new OutOfMemoryError("Cannot allocate sidebyside");
		}

		Rect src = new Rect();
		RectF dst = new RectF();
		
		src.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
		dst.set(0, 0, width/2, height);
		
		canvas.drawBitmap(bitmap1, src, dst, null);
		
		src.set(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
		// The second bitmap is stretched into the right half at the first bitmap's size, whatever
		// its own aspect ratio.
		dst.set(width/2, 0, width, height);
		
		canvas.drawBitmap(bitmap2, src, dst, null);
		
		return bmpnew;
	}
	
	/**
	 * Saves the Bitmap at "bmp" to Pictures with the prefix "Picture saved as XYZ.jpg"
	 * @param activity
	 * @param bmp
	 * @param prefix
	 */
	public static void saveToPictures(Activity activity, Bitmap bmp, String prefix){
		saveToPictures(activity, bmp, prefix, null);
	}
	
	/**
	 * @param activity
	 * @param bmp
	 * @param prefix
	 * @param onComplete
	 */
	public static void saveToPictures(Activity activity, Bitmap bmp, String prefix, OnSaveCompleteListener onComplete){
		final SaveImageTask saveTask = new SaveImageTask();
		saveTask.context = activity;
		saveTask.bitmap = bmp;
		
		int res = activity.getApplicationInfo().labelRes;
		String title = activity.getString(res);
		String subDir = title.replaceAll("\\s+", "-");

		
		// A folder name can be passed as "@folder/prefix"; a fixed default is used otherwise
		subDir = "PhotoApp";
		
		// "@Album/Sub/Shot" gives folder "Album" and prefix "Sub/Shot"; the block below then makes
		// the folder "Album/Sub" and the prefix "Shot". An "@" prefix must contain a "/", or
		// substring throws.
		if(prefix.startsWith("@")){
			prefix = prefix.substring(1);
			
			int first = prefix.indexOf("/");
			subDir = prefix.substring(0, first);
			prefix = prefix.substring(first+1);
		}
		
		// Without "@", "Trips/Beach" saves under "PhotoApp/Trips" with prefix "Beach".
		if(prefix.indexOf("/") >= 0){
			int last = prefix.lastIndexOf("/");
			int first = prefix.indexOf("/");
			String pref = prefix.substring(0, last);
			
			if(first > 0){
				subDir = subDir + "/" + pref;
			}
			else{
				subDir = subDir + pref;
			}
			
			prefix = prefix.substring(last+1);
		}
		
		saveTask.DEFAULT_PIC_NAME = prefix;
		saveTask.subDir = subDir;
		saveTask.onComplete = onComplete;
		// Off the UI thread the save runs synchronously on the calling thread. onPostExecute is
		// then posted to the main thread so the Toast and listener still run there.
		if(ThreadUtils.isUIThread()){
			saveTask.execute();
		}
		else{
			saveTask.doInBackground((Integer[])null);
			ThreadUtils.getMainHandler().post(new Runnable() {
				public void run(){
					saveTask.onPostExecute(null);
				}
			});
		}
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T{
		throw (T) e;
	}
	
	public static class MediaScannerNotifier{
		/*
		 * Asks the media scanner to pick up the newly saved file.
		 */
		public MediaScannerNotifier(Context context, File newFile) {
			Uri contentUri = Uri.fromFile(newFile);
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		}
		public void nop() {
			Log.d(TAG, "MediaScannerNotifier was ran");
		}
	};
	
	/**
	 * @noddoc
	 */
	public interface OnSaveCompleteListener{
		public void onSaveComplete(File savedTo);
	}
	/**
	 * @noddoc
	 */
	public static class SaveImageTask extends AsyncTask<Integer, Integer, Integer>{
		public Context context; // Activity context
		public Bitmap bitmap;
		public OnSaveCompleteListener onComplete;
		public String DEFAULT_PIC_NAME = "MakeupPhoto";
		public String subDir;
		public File savedTo;
		
		MediaScannerNotifier notifier;
		
		@Override
		protected Integer doInBackground(Integer... params) {			
			// Save bitmap to SD card
			try{
				saveImage();
			}catch(IOException e){
				e.printStackTrace();
				savedTo = null;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer params) {
			if(savedTo == null){
				return;
			}
			// NOTE: filename.replace replaces .jpg filename extension (4 chars of file) so it doesn't appear in Toast msg
			String text = "File saved as "+ savedTo.getName().replace(".jpg", "")+ " in " + subDir +" folder.";
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			
			if(onComplete != null){
				onComplete.onSaveComplete(savedTo);
			}
		}
		
		/**
		 * Saves the bitmap as a JPEG in the Pictures folder on external storage. DONT run on UI Thread!!!
		 * @throws IOException 
		 */
		public void saveImage() throws IOException{
			File f = null;
			
			File extStorage = Environment.getExternalStorageDirectory();
			File pictsDir = new File(extStorage.getPath()+"/Pictures/"+subDir+"/");
			
			if(!pictsDir.exists() || !pictsDir.isDirectory()){
				pictsDir.mkdirs();
			}
			
			// A name that already ends in ".jpg" is written to that exact file, replacing any
			// existing one. Other names get the next free number.
			if(DEFAULT_PIC_NAME.endsWith(".jpg")){
				f = new File(pictsDir, DEFAULT_PIC_NAME);
			}
			else{
				f = findFileToSave(pictsDir, DEFAULT_PIC_NAME, ".jpg");
			}
			
			// Set before writing so the path is known; doInBackground resets it to null if the
			// write throws, and onPostExecute then shows nothing.
			savedTo = f;
			
			Log.d("FinAct", "filepath: "+f.getPath());
			FileOutputStream out;
			
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			
			// The broadcast lets the media scanner list the new file; nop only logs.
			new MediaScannerNotifier(context, f).nop();
		}
		
		public static File findFileToSave(File dir, final String startsWith, final String endsWith){
			File[] files = dir.listFiles(new FilenameFilter(){
				
				@Override
				public boolean accept(File dir, String filename) {					
					// Get the bitmap name
					int pos = Math.max(filename.lastIndexOf("/"), filename.lastIndexOf("\\")) + 1;
					String name = filename.substring(pos);
					
					boolean hasStart = name.startsWith(startsWith);
					boolean hasEnd = name.endsWith(endsWith);
					
					boolean accept = (hasStart && hasEnd);
					
					return accept;
				}
				
			});
			
			// The next number is one past the highest numbered match. For example, with
			// "Shot1.jpg", "Shot4.jpg" and "Shot.jpg" the result is "Shot5.jpg"; names with no
			// parsable number are ignored. An empty or missing folder gives "Shot1.jpg".
			int max = 0;
			if(files != null){
				for(File f : files){
					String numString = f.getName();
					numString = numString.replaceAll("/", "");
					numString = numString.replaceAll(startsWith, "");
					numString = numString.replaceAll(endsWith, "");
					
					try{
						int val = Integer.parseInt(numString);
						max = Math.max(max, val);
					}catch(NumberFormatException e){
						// It's ok, the image is just not one named according to the pattern (startsWith)+x+(endsWith)
					}
				}
			}
			
			File toSave = new File(dir.getAbsolutePath() 
					+ "/" + startsWith + (max +1) + endsWith);
			
			return toSave;
		}
	}

	
	/**
	 * Each call must return a new stream positioned at the start; the caller closes it.
	 */
	public interface ReopenableStream{
		public InputStream reopen() throws IOException, FileNotFoundException;
	}
	
	public static class FileReopenableStream implements ReopenableStream{

		File file;

		public FileReopenableStream(File f){
			file = f;
		}

		public FileReopenableStream(String f){
			this(new File(f));
		}

		/**
		 * A null file fails here on reopen and not at construction.
		 */
		public InputStream reopen() throws IOException, FileNotFoundException{
			if(file == null){
				throw new NullPointerException("file is null");
			}
			return new FileInputStream(file);
		}
	}
	
	public static class AssetReopenableStream implements ReopenableStream{
		
		AssetManager assets = null;
		String fileName = null;
		
		public AssetReopenableStream(){
			
		}
		
		public AssetReopenableStream(AssetManager assets, String fileName){
			this.assets = assets;
			this.fileName = (fileName.startsWith("asset://")) ? fileName.substring("asset://".length()) : fileName;
		}
		
		public void setAssetManager(AssetManager manager){
			assets = manager;
		}
		
		public void setAsset(String asset){
			fileName = asset;
		}

		@Override
		public InputStream reopen() throws IOException{
			if(fileName == null){
				throw new NullPointerException("asset file is null");
			}
			return assets.open(fileName);
		}
		
	}
	
}
