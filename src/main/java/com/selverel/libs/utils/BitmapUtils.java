package com.selverel.libs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.streams.PerfectSkipStream;
import com.selverel.math.NumberUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

import org.apache.commons.io.IOUtils;

public class BitmapUtils {

	static final String TAG = BitmapUtils.class.getSimpleName();

	/**
	 * Always at least 4, because every setter ends in the check that enforces it.
	 */
	private static int defaultPixelCount;

    /**
     * Memory class that pixel counts are scaled against.
     */
    public static final int REFERENCE_MEMORY_CLASS = 64;

	static {
		// Give a good default of 1.44 megapixels
		setDefaultPixelCount(1440 * 1000, REFERENCE_MEMORY_CLASS);
	}

	public static void setDefaultPixelCount(int pixelCount) {
		if (pixelCount < 4)
			throw new IllegalArgumentException("pixelCount must be >= 4; given: " + pixelCount);
		defaultPixelCount = pixelCount;
	}

	public static void setDefaultPixelCount(int pixelCount, double baseMemoryClass) {
		if (pixelCount < 4)
			throw new IllegalArgumentException("n must be >= 4; given: " + pixelCount);
		double mclass = DeviceInfo.getMemoryClass();
		// Scales the count by the device memory class relative to baseMemoryClass. The default of
		// 1,440,000 at base 64 becomes 2,880,000 on a device with memory class 128.
		setDefaultPixelCount((int) ((pixelCount * mclass) / baseMemoryClass));
	}

	public static int getDefaultPixelCount() {
		return defaultPixelCount;
	}

    public static int getPixelCountForPercentMemory(double percentMemory, Bitmap.Config config) {
        int memSize = DeviceInfo.getMemoryClass();
        double maxSizeMB = memSize * percentMemory;
        // Pixels per megabyte for the config; for ARGB_8888 this is 262,144. A memory class of 64
        // with percentMemory 0.25 gives 16 MB, or 4,194,304 pixels.
        int MBtoPixels = 1024*1024/getBytesPerPixel(config);
        int maxPixelCount = (int)(MBtoPixels*maxSizeMB);
        return maxPixelCount;
    }

	public static int getPixelCountForSize(int size) {
		return getPixelCountForSize(size, REFERENCE_MEMORY_CLASS);
	}

	public static int getPixelCountForSize(int size, double refMemoryClass) {
		if (size < 4)
			throw new IllegalArgumentException("Size must be 4 or greater. Given: " + size);
		double mclass = DeviceInfo.getMemoryClass();
		// Example: size 1024 with memory class 128 and reference 64 gives 1,048,576 * 2 =
		// 2,097,152 pixels.
		int pixelCount = (int) (size * size * mclass / refMemoryClass);
		return pixelCount;
	}

	public static int getBytesPerPixel(Bitmap bmp) {
		return getBytesPerPixel(bmp.getConfig());
	}

	public static int getBytesPerPixel(Bitmap.Config config) {
		// -1 signals a null config; every config not listed counts as 4 bytes.
		int bytesPerPixel = -1;
		if (config != null) {
			switch (config) {
			case ALPHA_8:
				bytesPerPixel = 1;
				break;
			case RGB_565:
			case ARGB_4444:
				bytesPerPixel = 2;
				break;
			default:
				bytesPerPixel = 4;
				break;
			}
		}
		return bytesPerPixel;
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        if(config == null) {
            Log.w(TAG, "Bitmap config is null. Setting it to default ARGB_8888");
            config = Bitmap.Config.ARGB_8888;
        }

		if (width <= 0)
			throw new IllegalArgumentException("width must be > 0: given " + width);
		if (height <= 0)
			throw new IllegalArgumentException("height must be > 0: given " + height);
		Bitmap bmp = Bitmap.createBitmap(width, height, config);

		// A null result from Bitmap.createBitmap becomes an OutOfMemoryError, so this method never
		// returns null.
		if (bmp == null) {
			throw new OutOfMemoryError("Echoing silent out of memory error");
		} else
			return bmp;
	}

    public static Bitmap createSimilarBitmap(Bitmap bmp) {
        Bitmap.Config config = bmp.getConfig();
        if (config == null)
            config = Bitmap.Config.ARGB_8888;

        Bitmap result = createBitmap(bmp.getWidth(), bmp.getHeight(), config);
        // The density is copied so the new bitmap draws at the same scale as the source.
        result.setDensity(bmp.getDensity());
        return result;
    }

	/**
	 * Create a Bitmap with Bitmap.Config.ALPHA_8 format.
	 *
	 * @param width Width of the bitmap. Must be multiple of 4, if not, the width will be adjusted to multiple of 4.
	 * @param height Height of the bitmap
	 * @return Requested ALPHA_8 Bitmap.
	 */
	public static Bitmap createBitmapAlpha8(int width, int height) {
		// Rounds the width up to a multiple of 4, so 10 becomes 12. decode warns that other
		// ALPHA_8 widths can cause issues on hardware-accelerated devices.
		int remainder = width%4;
		width = (remainder == 0) ? width : (width + (4 - remainder));
		return createBitmap(width, height, Bitmap.Config.ALPHA_8);
	}

	/**
	 * Get sample scaling for loading full image and keeping it under a certain
	 * number of pixels. Useful for getting image size info without loading full
	 * buffer. Result ought to be put into options when decoding.
	 *
	 * @param bmpPath Bitmap file path
	 * @param pixelCount Target pixel count of image. If 0 then no target.
	 *            If -n, where n is power of 2 then will downsample by that factor.
	 * @return sample scale of -1 if error.
     * @throws IllegalArgumentException if n < 0 and abs(n) is not a power of 2.
	 */
	public static int getSampleScale(String bmpPath, int pixelCount) {
		ReopenableStream rstream = ReopenableStream.createReopenable(bmpPath);
		return getSampleScale(rstream, pixelCount);
	}

    /**
     * Get sample scaling for loading full image and keeping it under a certain
     * number of pixels. Useful for getting image size info without loading full
     * buffer. Result ought to be put into options when decoding.
     *
     * @param rstream Bitmap input stream
     * @param pixelCount Target pixel count of image. If 0 then no target.
     *            If -n, where n is power of 2 then will downsample by that factor.
     * @return sample scale of -1 if error.
     * @throws IllegalArgumentException if n < 0 and abs(n) is not a power of 2.
     */
	public static int getSampleScale(ReopenableStream rstream, int pixelCount) {
		// -1 marks failure, meaning a null stream or bounds that could not be read. With
		// pixelCount 0 and readable bounds the result is 1.
		int scale = -1;
		if (rstream == null) {
			Log.e(TAG, "ReopenableStream was null.");
		} else if (pixelCount < 0) {
            // treat like predetermined downsample
            scale = -pixelCount;
            if (!NumberUtils.isPowerOf(2, scale))
                throw new IllegalArgumentException("Magnitude of negative pixel count must be power of two.");
        } else {
            boolean success = false;

            BitmapFactory.Options boundCheck = decodeBounds(rstream);

            if (boundCheck != null && boundCheck.outHeight > 0 && boundCheck.outWidth > 0)
                success = true;

            if (success) {
                scale = 1;
                if (pixelCount > 0) {
                    int area;
                    // Doubles the sample size until the downsampled area fits, using integer
                    // division of the dimensions. For a 4000x3000 image with a target of
                    // 1,440,000: scale 1 gives 12,000,000, scale 2 gives 3,000,000, and scale 4
                    // gives 1000x750 = 750,000, so 4 is returned.
                    do {
                        int w = boundCheck.outWidth / scale;
                        int h = boundCheck.outHeight / scale;
                        area = w * h;

                        if (area > pixelCount)
                            scale *= 2;

                    } while (area > pixelCount);
                }
            } else {
                Log.e(TAG, "Failed to calculate sample scale.");
            }
        }
		return scale;
	}

	/**
	 * Decode image formats only supported by SKIA engine, Basically JPEG, PNG,
	 * GIF, and WEBP
	 *
	 * @param path Path to image on local file. Allows e.g. asset://
	 * @param config Bitmap config
	 * @param mutable Request mutable bitmap.
	 * @param pixelCount See pixelCount in getSampleScale
     * @throws IllegalArgumentException if n < 0 && abs(n) is not a power of 2,
     *                                  or if n is one or two.
	 */
	public static Bitmap decode(final String path, Bitmap.Config config,
			final boolean mutable, final int pixelCount) throws IOException {

		Bitmap bitmap;
		if (TextUtils.isEmpty(path)) {
			Log.w(TAG, "Bitmap path is null or empty");
			bitmap = null;
		}
		else if (!mutable && path.startsWith("asset://") && pixelCount == -1) {
			bitmap = BitmapCache.getShared().getCached(path);
			if (bitmap == null) {
				ReopenableStream rstream = ReopenableStream.createReopenable(path);
				bitmap = decode(rstream, config, mutable, pixelCount);
				
				// make sure bitmap is immutable before dumping in cache
				if (bitmap.isMutable()) {
	                // When no config was requested, the bitmap's own config is used, falling back
	                // to ARGB_8888 when that is also null.
	                if (config == null)
	                    config = bitmap.getConfig();
	                bitmap = bitmap.copy(config == null ? Bitmap.Config.ARGB_8888 : config, false);
				}
				
				BitmapCache.getShared().put(path, bitmap);
			}
		}
		else {
			ReopenableStream rstream = ReopenableStream.createReopenable(path);
			bitmap = decode(rstream, config, mutable, pixelCount);
		}
		return bitmap;
	}

    public static Bitmap decode(ReopenableStream rstream, final Bitmap.Config config,
            final boolean mutable, final int pixelCount) throws IOException {
        // Only 1 and 2 are rejected. 0, negatives and values of 3 or more pass through to
        // getSampleScale.
        if (pixelCount <= 2 && pixelCount > 0)
            throw new IllegalArgumentException("pixel count (" + pixelCount
                    + ") is strange value expected negative or much larger");

        BitmapFactory.Options option = new BitmapFactory.Options();
        // This may be -1 when bounds could not be read; BitmapFactory treats any value below 1 as
        // 1.
        option.inSampleSize = getSampleScale(rstream, pixelCount);

        // ALPHA_8 is decoded as ARGB_8888 and then drawn into an ALPHA_8 bitmap below, which keeps
        // only the alpha channel.
        if (config == Bitmap.Config.ALPHA_8)
            option.inPreferredConfig = Bitmap.Config.ARGB_8888; // will convert to ALPHA_8 later
        else
            option.inPreferredConfig = config;

        // inMutable exists only from API 11. Older devices get a mutable copy through
        // convertToMutable after decoding.
        if (mutable && (DeviceInfo.getAPILevel() >= 11))
            option.inMutable = true;

        // Decoding gets at most two attempts. A null result halves inSampleSize, and a retry
        // happens only while the halved value is still above 1. For example, 8 fails, 4 is tried,
        // and a second failure falls through to the IOException below.
        int trys = 0;
        while (true) {
            trys++;

            Bitmap bmp = null;
            InputStream stream = null;
            try {
                // The stream is reopened on every attempt because the previous decode consumed it.
                stream = new PerfectSkipStream(rstream.reopen());
                bmp = BitmapFactory.decodeStream(stream, null, option);
                stream.close();

                if (bmp == null) // error, try again at lower sample scale
                    option.inSampleSize /= 2;

                if (bmp == null && option.inSampleSize > 1 && trys < 2) {
                    continue;
                } else {
                    if (bmp != null) {
                        if (config == Bitmap.Config.ALPHA_8) {
                            Bitmap bmpAlpha = createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ALPHA_8);
                            new Canvas(bmpAlpha).drawBitmap(bmp, 0, 0, null);
                            if (bmp.getWidth()%4 != 0)
								Log.w(TAG, "Decoding ALPHA_8 bitmap with width that is not multiple of 4. This may cause strange issue with hardware accelerated devices.");
                            bmp.recycle();
                            bmp = bmpAlpha;
                        }
                        else if (mutable && DeviceInfo.getAPILevel() < 11) {
                            // if we made it here, we still could be mutable if requested
                            bmp = convertToMutable(bmp);
                        }
                    }

                    if (bmp != null)
                        return bmp;
                }
            } catch (IOException e) {
                IOUtils.closeQuietly(stream);
                e.printStackTrace();
                throw new IOException(e);
            } catch (OutOfMemoryError e) {
                IOUtils.closeQuietly(stream);
                e.printStackTrace();
                throw new OutOfMemoryError(e.getMessage());
            }
            // Reached when the decode still yields null after the retry, or when the pre-API-11
            // mutable conversion returns null.
            throw new IOException("Bitmap failed to decode bitmap: " + rstream.getFilePath());
        }
    }

	/**
	 * @see #decode(String bmpPath, Bitmap.Config config, boolean mutable, int pixelCount)
	 * @throws IOException
	 */
	@Deprecated
	public static Bitmap decodeFile(final File f, final Bitmap.Config config, final boolean mutable,
			final int pixelCount) throws IOException {
		ReopenableStream.FileReopenableStream restream = new ReopenableStream.FileReopenableStream(f);
		return decode(restream, config, mutable, pixelCount);
	}

	/**
	 * @see #decode(String bmpPath, Bitmap.Config config, boolean mutable, int pixelCount)
	 * @throws IOException
	 */
	public static Bitmap decode(final File f, final Bitmap.Config config,
			final boolean mutable, final int pixelCount) throws IOException {
		ReopenableStream.FileReopenableStream restream = new ReopenableStream.FileReopenableStream(f);
		return decode(restream, config, mutable, pixelCount);
	}

	/**
	 * Decode image formats only supported by SKIA engine, Basically JPEG, PNG,
	 * GIF, and WEBP
	 */
	public static BitmapFactory.Options decodeBounds(String bmpPath) {
		ReopenableStream stream = ReopenableStream.createReopenable(bmpPath);
		return decodeBounds(stream);
	}

	/**
	 * Decode image formats only supported by SKIA engine, Basically JPEG, PNG,
	 * GIF, and WEBP
	 */
	public static BitmapFactory.Options decodeBounds(File path) {
		ReopenableStream stream = ReopenableStream.createReopenable("file://" + path);
		return decodeBounds(stream);
	}

	/**
	 * Decode image formats only supported by SKIA engine, Basically JPEG, PNG,
	 * GIF, and WEBP
	 */
	public static BitmapFactory.Options decodeBounds(ReopenableStream rstream) {
		return decodeBounds(rstream, null);
	}

	/**
	 * Decode image formats only supported by SKIA engine, Basically JPEG, PNG,
	 * GIF, and WEBP
	 */
	public static BitmapFactory.Options decodeBounds(ReopenableStream rstream, BitmapFactory.Options opts) {
		if (opts == null)
			opts = new BitmapFactory.Options();
		// This also sets the flag on a caller-supplied opts, and it stays true afterwards. Reusing
		// the same object for a full decode would again return only bounds.
		opts.inJustDecodeBounds = true;

		InputStream stream = null;
		try {
			stream = new PerfectSkipStream(rstream.reopen());
			// Only the out fields such as outWidth and outHeight are filled; no pixels are
			// allocated.
			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
		} catch (FileNotFoundException e) {
			// bounds stay unset; callers check outWidth/outHeight
		} catch (IOException e) {
			// bounds stay unset; callers check outWidth/outHeight
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return opts;
	}

	/**
	 * Makes a mutable copy of an immutable bitmap by passing its pixels through
	 * a memory-mapped temporary file. The source bitmap is recycled. Returns
	 * null if the conversion fails.
	 */
	public static Bitmap convertToMutable(Bitmap image) {
		if (image == null)
			throw new NullPointerException("Image cannot be null");
		if (!image.isMutable()) {
			File file = null;
			try {
				file = File.createTempFile("tmpmutable", null, AppKeys.getContext().getFilesDir());

				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				int width = image.getWidth();
				int height = image.getHeight();
				// The mapped size is rowBytes * height, which includes any row padding, matching
				// what copyPixelsToBuffer writes.
				int byteSize = image.getRowBytes() * height;
				Bitmap.Config config = image.getConfig();
				FileChannel channel = raf.getChannel();

				MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, byteSize);

				// Pixels are parked in the file-backed mapping and the source is freed before the
				// copy is allocated, so only one bitmap's pixels sit on the heap at a time.
				image.copyPixelsToBuffer(map);
				// From here on the source bitmap is recycled even if a later step fails, so
				// callers must use only the return value, which is null on failure.
				image.recycle();
				System.gc();
				image = createBitmap(width, height, config);
				((Buffer) map).position(0);

				// The mapping was rewound to position 0 just before this, because
				// copyPixelsToBuffer left it at the end; otherwise the read would start past the
				// pixels.
				image.copyPixelsFromBuffer(map);
				channel.close();
				raf.close();
				file.delete();
				// Cleared so the finally block deletes the temp file only when the try exited
				// early.
				file = null;
			} catch (IOException e) {
				e.printStackTrace();
				image = null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				image = null;
			} finally {
				if (file != null)
					file.delete();
			}
			if (image == null)
				Log.e(TAG, "Failed to convert to mutable image");
		}
		return image;
	}

	/**
	 * Save bitmap image as PNG in local file.
	 */
	public static boolean saveBitmap(Bitmap bmp, File bmpFile) {
		// Quality 100 has no effect on PNG, which is lossless.
		return saveBitmap(bmp, bmpFile, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * Save bitmap image in local file.
	 *
	 * @param quality see
	 *            {@link Bitmap#compress(Bitmap.CompressFormat, int, java.io.OutputStream) Bitmap.compress}.
	 */
	public static boolean saveBitmap(Bitmap bmp, File bmpFile, Bitmap.CompressFormat format, int quality) {
		if (bmp == null || bmpFile == null)
			return false;
		// ALPHA_8 is refused here because saveBitmapAlpha8 stores that config in its own format.
		if (bmp.getConfig() == Bitmap.Config.ALPHA_8)
			throw new RuntimeException("saveBitmap does not support ALPHA_8 config; use saveBitmapAlpha8 instead");
		boolean success = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(bmpFile);
			success = bmp.compress(format, quality, fos);
			// Closed inside the try so a failing close is reported; the quiet close in finally
			// covers the early-exit paths.
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
		}
		return success;
	}

	public static boolean saveBitmapAlpha8(Bitmap bmp, File bmpFile) {
		if (bmp == null || bmpFile == null)
			return false;
		if (bmp.getConfig() != Bitmap.Config.ALPHA_8)
			throw new RuntimeException("Bitmap must be ALPHA_8 configuration");

		boolean done = false;

		DataOutputStream out = null;
		try {
			int byteSize = bmp.getRowBytes() * bmp.getHeight();
			ByteBuffer buffer = ByteBuffer.allocate(byteSize);
			bmp.copyPixelsToBuffer(buffer);
			((Buffer) buffer).rewind();
			// File layout shared with loadBitmapAlpha8: three big-endian ints (width, height,
			// compressed length), then the deflated raw pixels of rowBytes * height bytes. Any
			// change to this order must be mirrored in the loader.
			byte[] bytes = CompressionUtils.deflate(buffer.array());

			FileOutputStream fos = new FileOutputStream(bmpFile);
			out = new DataOutputStream(fos);

			out.writeInt(bmp.getWidth());
			out.writeInt(bmp.getHeight());
			out.writeInt(bytes.length);
			out.write(bytes);
			
			out.close();
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(out);
		}
		return done;
	}

	public static Bitmap loadBitmapAlpha8(File bmpFile) {
		if (bmpFile == null)
			return null;
		
		// Stays null when the file cannot be read or inflated, or when memory runs out.
		Bitmap bmp = null;
		DataInputStream in = null;
		
		try {
			FileInputStream fis = new FileInputStream(bmpFile);
			in = new DataInputStream(fis);

			// Fields are read in the order saveBitmapAlpha8 writes them.
			int bmpWidth = in.readInt();
			int bmpHeight = in.readInt();
			int length = in.readInt();
			byte[] compressed = new byte[length];
			in.read(compressed);

			byte[] raw = CompressionUtils.inflate(compressed);
			ByteBuffer buffer = ByteBuffer.wrap(raw);

			bmp = createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ALPHA_8);
			bmp.copyPixelsFromBuffer(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bmp = null;
		} finally {
			IOUtils.closeQuietly(in);
		}
		return bmp;
	}

	public static void saveToPictures(Activity activity, Bitmap bmp, String name) {
		saveToPictures(activity, bmp, name, null);
	}
	
	public static void saveToPictures(Activity activity, Bitmap bmp, String name,
			SaveImageTask.OnSaveCompleteListener onComplete) {
		saveToPictures(activity, bmp, name, onComplete, "SelveRel");
	}

	/**
	 * Asynchronously saves bitmap to pictures folder with success indicator
	 */
	public static void saveToPictures(Activity activity, Bitmap bmp, String name,
			SaveImageTask.OnSaveCompleteListener onComplete, String imageFolderName) {
		SaveImageTask saveTask = new SaveImageTask();

		saveTask.context = activity;
		saveTask.bitmap = bmp;
		String folder = imageFolderName;
		// A leading "@" replaces the folder with the first path segment, and a "/" must follow it.
		// Otherwise indexOf returns -1 and substring throws.
		if (name.startsWith("@")) {
			name = name.substring(1);
			int first = name.indexOf("/");
			folder = name.substring(0, first);
			name = name.substring(first + 1);
		}
		// Any remaining directories are appended to the folder. For "@Shots/a/b.png" the folder
		// becomes "Shots/a" and the name "b.png". For "/a/b.png" with the default folder it
		// becomes "SelveRel/a", with the leading slash supplying the separator.
		if (name.indexOf("/") >= 0) // subfolder
		{
			int last = name.lastIndexOf("/");
			int first = name.indexOf("/");
			String newSubDir = name.substring(0, last);
			if (first > 0)
				folder = folder + "/" + newSubDir;
			else
				folder = folder + newSubDir;
			name = name.substring(last + 1);
		}
		saveTask.DEFAULT_PIC_NAME = name;
		saveTask.subDir = folder;
		saveTask.onComplete = onComplete;

		// The task fields are already set, but the task runs only when this is called on the UI
		// thread.
		if (!ThreadUtils.isUIThread())
			throw new RuntimeException("Must be called from UI thread");
		else
			saveTask.execute();
	}

	/**
	 * Decodes at full size. Throws a RuntimeException if the image cannot be
	 * loaded; returns null for a null or empty path.
	 */
	public static Bitmap easyDecode(String path) {
		return easyDecode(path, null, false, -1);
	}

	/**
	 * Decodes at full size. Throws a RuntimeException if the image cannot be
	 * loaded; returns null for a null or empty path.
	 */
	public static Bitmap easyDecode(String path, Bitmap.Config config) {
		return easyDecode(path, config, false, -1);
	}

	/**
	 * Decodes at full size. Throws a RuntimeException if the image cannot be
	 * loaded; returns null for a null or empty path.
	 */
	public static Bitmap easyDecode(String path, Bitmap.Config config, boolean mutable) {
		return easyDecode(path, config, mutable, -1);
	}

	/**
	 * Decodes with the given pixel count. Throws a RuntimeException if the
	 * image cannot be loaded; returns null for a null or empty path.
	 */
	public static Bitmap easyDecode(String path, Bitmap.Config config,
			boolean mutable, int pixelCount) {
		try {
			Bitmap bmp = decode(path, config, mutable, pixelCount);
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is rethrown unchecked. A null or empty path still yields null from
			// decode.
			throw new RuntimeException("Could not load " + path, e);
		}
	}

	/**
	 * Crop a bitmap to an available area. It will create a new Bitmap instance
	 */
	public static Bitmap crop(Rect rect, Bitmap bitmap) {
		return crop(rect, bitmap, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Crop a bitmap to an available area. It will create a new Bitmap instance
	 */
	public static Bitmap crop(Rect rect, Bitmap bitmap, Bitmap.Config config) {
		Bitmap cropped = createBitmap(rect.width(), rect.height(),
				config);
		Canvas canvas = new Canvas(cropped);
		// Shifting by -left and -top places the rect's top-left corner at the origin of a bitmap
		// that has exactly the rect's size.
		canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
		return cropped;
	}

	public static Bitmap makeMutableRGBA(Bitmap bmp) {

		if (bmp == null)
			throw new NullPointerException("trying to make a null bmp mutable");

		// Copies when the bitmap is immutable or not ARGB_8888. Below API 12, a bitmap without
		// alpha is also copied even if it is already mutable ARGB_8888. The source is then
		// recycled, so callers must replace their reference with the return value.
		if (!bmp.isMutable() || bmp.getConfig() != Bitmap.Config.ARGB_8888
				|| (DeviceInfo.getAPILevel() < 12 && !bmp.hasAlpha())) {
			Bitmap bmp2 = copy(bmp, Bitmap.Config.ARGB_8888);
			bmp.recycle();

			bmp = bmp2;
		}

		return bmp;
	}

	public static Bitmap copy(Bitmap src) {
		return copy(src, src.getConfig());
	}

	/**
	 * Creates a destination Bitmap then draws the pixels from the source Bitmap
	 * onto the destination.
	 */
	public static Bitmap copy(Bitmap src, Bitmap.Config config) {
        if(config == null)
            config = src.getConfig();
        // A source that reports no config falls back by alpha: ARGB_8888 with alpha, RGB_565
        // without.
        if(config == null) {
            if(src.hasAlpha())
                config = Bitmap.Config.ARGB_8888;
            else
                config =  Bitmap.Config.RGB_565;
        }

		Bitmap output = createBitmap(src.getWidth(), src.getHeight(), config);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		// SRC replaces destination pixels, including alpha, instead of blending over them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawBitmap(src, 0, 0, paint);
		return output;
	}

    /**
     * Resize a Bitmap image with its pixels. It creates a destination
     * Bitmap then draws the pixels from the source Bitmap onto the destination.
     *
     * @param src Source bitmap
     * @param width Destination width
     * @param height Destination height
     * @param config Bitmap configuration
     * @return Returns a bitmap of width x height resized from src
     */
    public static Bitmap resize(Bitmap src, int width, int height, Bitmap.Config config) {
    	return resize(src, width, height, config, false);
    }

    /**
     * Resize a Bitmap image with its pixels. It creates a destination
     * Bitmap then draws the pixels from the source Bitmap onto the destination.
     *
     * @param src Source bitmap
     * @param width Destination width
     * @param height Destination height
     * @param config Bitmap configuration
     * @param filter Smoothing/resampling filter
     * @return Returns a bitmap of width x height resized from src
     */
    public static Bitmap resize(Bitmap src, int width, int height, Bitmap.Config config, boolean filter) {
        Bitmap dst = BitmapUtils.createBitmap(width, height, config);
        Canvas canvas = new Canvas(dst);

        if (filter) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			// A null source rect scales the whole source into the full destination.
			canvas.drawBitmap(src, null, new Rect(0, 0, width, height), paint);
		}
		else {
			canvas.drawBitmap(src, null, new Rect(0, 0, width, height), null);
		}
        return dst;
    }

    /**
     * Resize a Bitmap image with its pixels. It draws the pixels from the
     * source Bitmap onto the destination.
     *
     * @param src Source bitmap
     * @param dst Destination bitmap
     */
    public static Bitmap resize(Bitmap src, Bitmap dst) {
        // Draws over whatever dst already holds, always with filtering, and returns dst itself.
        Canvas canvas = new Canvas(dst);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
        return dst;
    }

	/**
	 * Returns null when allocation runs out of memory.
	 */
	public static Bitmap getRandomBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bmp = null;
		try {
            bmp = createBitmap(width, height, config);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (bmp==null)
			bmp = null;
		else {
			Canvas canvas = new Canvas(bmp);
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);

			Random rnd = new Random();
			//drawing a circle
			paint.setARGB(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
			// Uses integer division. A 100x100 bitmap gets a circle at (50, 50) with radius 40 and
			// a rectangle from 25 to 75 on both axes.
			float cx = width / 2;
			float cy = height / 2;
			float r = Math.min(width, height) * 0.4f;
			canvas.drawCircle(cx, cy, r, paint);

			//drawing a rectangle
			paint.setARGB(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
			float left = width / 4;
			float top = height / 4;
			float right = left + width / 2;
			float bottom = top + height / 2;
			canvas.drawRect(left, top, right, bottom, paint);
		}
		return bmp;
	}

    public static Bitmap getRandomBitmap() {
        return getRandomBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

}
