/*
 * Decodes an image into a Bitmap under a pixel budget and reports its original size, with one
 * implementation for raster streams and one for SVG files. Callers may set a Bitmap.Config first,
 * and each subclass passes that shared field to its decoder.
 */
package com.selverel.libs.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selverel.libs.svg.SVGUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ReopenableStream;
import com.selverel.utils.FilePaths;

import java.io.IOException;

public abstract class BitmapLoader
{
	/**
	 * SVGBitmapLoader overwrites this with ARGB_8888 in its constructor.
	 */
	Bitmap.Config config = null; // null means default
	
	public void		setBitmapConfig(Bitmap.Config config) { this.config = config; }
	
	public abstract int getOriginalWidth();
	public abstract int getOriginalHeight();

	public abstract Bitmap 		load(int maxPixelCount) throws IOException;

	
	public static class ReopenableBitmapLoader extends BitmapLoader
	{

		ReopenableStream rstream;
		
		BitmapFactory.Options options = null;
		public ReopenableBitmapLoader(ReopenableStream rstream) 
		{
			super();
			
			if(rstream == null) throw new NullPointerException("rstream is null");
			
			this.rstream = rstream;
		}
		
		public void 	decodeBounds()
		{
			// Bounds are decoded once and cached, so repeated size queries reuse the same Options.
			if (options == null)
			{
				options = BitmapUtils.decodeBounds(this.rstream);
			}
		}
		
		@Override
		public Bitmap 	load (int maxPixelCount) throws IOException
		{
			// Decoding does not read the cached bounds; the stream, config and pixel budget go
			// straight to BitmapUtils.
			return BitmapUtils.decode(this.rstream, config, false, maxPixelCount);
		}

		@Override
		public int		getOriginalWidth()
		{
			decodeBounds();
			return options.outWidth;
		}
		@Override
		public int		getOriginalHeight()
		{
			decodeBounds();
			return options.outHeight;
		}
	}
	
	public static class SVGBitmapLoader extends BitmapLoader
	{
		static final String TAG = SVGBitmapLoader.class.getSimpleName();
		
		String filePath;
		int displayWidth;
		int displayHeight;
		
		public SVGBitmapLoader(String filePath) 
		{
			super();
			
			// Set before the extension check, so every SVG loader starts with ARGB_8888; a later
			// setBitmapConfig call can still replace it.
			this.config = Bitmap.Config.ARGB_8888;
			
			if (!FilePaths.getExtension(filePath).equalsIgnoreCase("svg"))
			{
				throw new IllegalArgumentException("This is not a SVG fie: " + filePath);
			}
			
			this.filePath = filePath;
			this.displayWidth = -1;
			this.displayHeight = -1;
		}
		
		// you must set the dimensions for the SVG before you can use it!
		public void		setDisplaySize(int displayWidth, int displayHeight)
		{
			this.displayWidth = displayWidth;
			this.displayHeight = displayHeight;
		}
		
		@Override
		public Bitmap 	load(int maxPixelCount) throws IOException
		{
			Bitmap result = null;
			
			// Both dimensions must be positive; if either is zero or negative, nothing is decoded
			// and null is returned after the warning.
			if (displayWidth > 0 && displayHeight > 0)
			{
				result = SVGUtils.easyDecodeAsBitmap(this.filePath, displayWidth, displayHeight, config);
			}
			else
			{
				Log.w(TAG, "Cannot create bitmap based on SVG because display size hasn't been set yet");
			}
			
			return result;
		}

		@Override
		public int 		getOriginalWidth() 
		{
			// Reports the size set by setDisplaySize rather than the SVG's own size, so it is -1
			// until that call.
			return this.displayWidth;
		}

		@Override
		public int 		getOriginalHeight() 
		{
			return this.displayHeight;
		}
		
	}
}
