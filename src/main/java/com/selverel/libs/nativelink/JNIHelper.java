/*
 * Keeps one helper bound to an Activity: init(Activity) creates the single instance, which is held
 * only through a weak reference, and shared() hands it back, so the caller must keep the returned
 * object alive. Static loaders bring in a C++ runtime and then the requested library, trying an
 * architecture-suffixed name first. Instance methods read assets as strings, bytes or down-scaled
 * bitmaps. They also run UI work against the stored Activity, such as the loading dialog,
 * vibration and text rendering, posting to the UI thread where needed.
 */
package com.selverel.libs.nativelink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.CPUInfo;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JNIHelper {
	private static String TAG = "JNIHelper";

	private static boolean mCppLibLoaded = false;
	/**
	 * Replaced on every init call, including with null, after which getContext throws.
	 */
	private Activity mContext;
	
	// enforce only one helper for activity
	static WeakReference<JNIHelper> self = new WeakReference<JNIHelper>(null);
	
	public ProgressDialog loading = null;

	/**
	 * Private so instances come only from init; a second instance is refused while the weak
	 * reference still resolves.
	 */
	private JNIHelper(Activity context) { 
		if(self.get() != null)
			throw new RuntimeException("Only one instance of JNIHelper is allowed");
		mContext = context; 
		self = new WeakReference<JNIHelper>(this);
	}

	public Context getContext() {
		if(mContext == null)
			throw new RuntimeException("You forgot to call JNIHelper.init(Activity)");
		else 
        	return (Context)mContext; 
	}
	
	private static boolean tryLoadLibrary(String lib){
		boolean bSuccess;
		try{
			smartLoadLibrary_(lib);
			bSuccess = true;
		}
		catch (UnsatisfiedLinkError e){
			bSuccess = false;
		}
		return bSuccess;
	}
    
    /**
     * Tries the GNU STL runtime and then LLVM libc++, stopping at the first that loads. Only
     * success is cached, so after a failure every later call tries both again. Each attempt goes
     * through smartLoadLibrary_, so an architecture-suffixed runtime is preferred too.
     */
    private static boolean loadDefaultCPPLib(){
        if (mCppLibLoaded)
            return true;
        
        boolean bLoaded = false;
        
        if (!bLoaded)
            bLoaded = tryLoadLibrary("gnustl_shared"); // gnu stl runtime
        
        if (!bLoaded)
            bLoaded = tryLoadLibrary("c++_shared"); // llvm libc++ runtime
        
        mCppLibLoaded = bLoaded;

        if (!bLoaded){
            Log.e(TAG, "could not load any default c++ libraries");
        }
        
        return bLoaded;
    }
	
	/**
	 * A runtime failure is only logged and loading of lib still proceeds, while a failure of lib
	 * itself propagates as UnsatisfiedLinkError.
	 */
	public static void smartLoadLibrary(String lib) {
        loadDefaultCPPLib();
        smartLoadLibrary_(lib);
    }

	// prefers the architecture specific build of the library, falls back to the plain name
	private static void smartLoadLibrary_(String lib) {
		// For lib "foo" this tries "foo-" plus the CPU architecture string, then plain "foo"; if
		// both fail, the second UnsatisfiedLinkError reaches the caller.
		String mArchitecture = CPUInfo.getArchitecture();
		String libarchlib = lib + "-" + mArchitecture;
		
		try { 
			System.loadLibrary(libarchlib);
		} catch (UnsatisfiedLinkError e) {
			System.loadLibrary(lib);
		}
	}
	
	public int nop() {return 42;}	

	/**
	 * Returns the existing instance if one is still reachable, otherwise builds one from context;
	 * with no instance and a null context it returns null.
	 */
	public static JNIHelper init(Activity context){
		JNIHelper self = JNIHelper.self.get();
		if (self == null && context != null){
			new JNIHelper(context).nop(); 
			self = JNIHelper.self.get();
		}
		
		if (self != null)
			self.mContext = context;
		
		return self;
	}
	
	/**
	 * Only reads the weak reference and never creates an instance.
	 */
	public static JNIHelper shared(){
		JNIHelper s = self.get();
		if (s == null) {
			throw new RuntimeException("Forgot to call JNIHelper.init(); on activity i" +
					"nit call JNIHelper.init(Activity); be sure to keep a reference of " +
					"JNIHelper for activities lifetime");
		}
			
		return self.get(); 
	}

	// /////////////////////////////////////////////
	// IOUtilities
	// /////////////////////////////////////////////

	public boolean assetExists(String filename) { 
		String s = filename;
		String asset = "asset://";

		if (filename.startsWith(asset))
			s = filename.substring(asset.length());

		boolean bAssetOk = false;

		try {
			InputStream stream = getContext().getAssets().open(s);

			// check that it is readable
			stream.close();
			bAssetOk = true;
		} catch (FileNotFoundException e) {
			// not found
			Log.w("IOUtilities", "assetExists failed: " + e.toString());
		} catch (IOException e) {
			Log.w("IOUtilities", "assetExists failed: " + e.toString());
		}

		return bAssetOk;
	}

	/**
	 * Returns the same name unchanged, prefix included, when found, otherwise null.
	 */
	public String findAsset(String file) {
		if (!assetExists(file)) {
			Log.e(TAG, "asset " + file + "Not found");
			file = null;
		} 
		return file;
	}

	/**
	 * Walks the asset tree depth-first and returns each file path relative to the root, joined
	 * with "/", or null rather than an empty array when nothing is found. An entry counts as a
	 * file only if its name contains a dot; any other entry is listed again as a directory. An
	 * IOException stops the walk, and what was collected so far is returned.
	 */
	@SuppressWarnings("unused")
	public String[] allAssets(String path) {
		AssetManager assetManager = mContext.getAssets();
		ArrayList<String> files = new ArrayList<String>();
		String[] dirs = null;

		try {
			if(path == null) 
				path = "";

			dirs = assetManager.list(path);
			for (int i = 0; i < dirs.length; i += 1) {
				// it's a file 
				if (dirs[i].lastIndexOf('.') >= 0) {
					if(path.equals("")) {
						files.add(dirs[i]);
					} else {
						files.add(path + "/" + dirs[i]);
					}
				} else { // it's a dir
					String[] subfiles = null;
					if(path.equals("")) {
						subfiles = allAssets(dirs[i]);
					} else {
						subfiles = allAssets(path + "/" + dirs[i]);
					}

					for(int j = 0; subfiles != null && j<subfiles.length; j++) {
						if(subfiles[j] != null) {
							files.add(subfiles[j]);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String stringfiles[] = null;
		if(files.size() != 0) {
			stringfiles = new String[files.size()];
			files.toArray(stringfiles);
		}
		return stringfiles;
	}

	public Bitmap loadBitmap(String file) {
		int pc = -1;
		return loadBitmap(file, pc);
	}

	/**
	 * Picks a decode scale from how much of the app's memory budget the full-size image would
	 * take, with memory figures in megabytes. With memory class 64 and max 80, the 16 MB headroom
	 * is under 32, so the budget becomes 48 MB (50331648 bytes). A 2048 x 2048 image then needs
	 * 16777216 bytes at 4 bytes per pixel, about 33%, so pc is -4.
	 */
	public Bitmap loadBitmapSmart(String file) { 
		int defMemory = DeviceInfo.getMemoryClass();
		int maxMemory = DeviceInfo.getMaxMemory();
		int extraMemory = maxMemory - defMemory;
		if(extraMemory < defMemory/2) {
			// reduce defMemory to account for user background apps
			defMemory *= .75;
		}
		int allowedMemory = defMemory * 1024 * 1024;

		Bitmap bmp;
		
		BitmapFactory.Options opts = BitmapUtils.decodeBounds(file); 
		
		int bmpSize = (opts.outWidth*opts.outHeight)*4;
		double bmpSizePercent = (double)bmpSize / allowedMemory;
		
		int pc; // scale passed on to the decoder
		
		if(bmpSizePercent > .25) {
			pc = -4;
		} else if (bmpSizePercent > .1) {
			pc = -2;
		} else {
			pc = -1;
		}

		// Only one retry is made, with pc doubled, e.g. -4 to -8; a second OutOfMemoryError
		// propagates to the caller.
		try {
			bmp = loadBitmap(file, pc);
		} catch(OutOfMemoryError e) {
			// retry with a stronger scale-down
			System.gc();
			pc *= 2;
			bmp = loadBitmap(file, pc);
		}

		return bmp;
	}

	/**
	 * An IOException is rethrown as an unchecked RuntimeException naming the file.
	 */
	private Bitmap loadBitmap(String file, int pixelCount) {
		Log.d(TAG, "load bitmap: "+file);
		Bitmap bmp = null;
		try { 
			bmp = BitmapUtils.decode(file, Bitmap.Config.ARGB_8888, false, pixelCount);
			long bmpSize = bmp.getRowBytes()*bmp.getHeight();
			Log.d(TAG, "Bitmap config: " + bmp.getConfig()+" pc: "+pixelCount+" size: "+bmp.getWidth()+" x "+bmp.getHeight()+" = "+DeviceInfo.formatSize(bmpSize));
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("could not open " + file, e);
		}

	}

	/**
	 * Splits at the first dot, so "ui/btn.png" becomes "ui/btn~ipad.png", while "btn.x.png" has
	 * extension "x.png" and yields null; only a png extension produces a name.
	 */
	public String padString(String file) {
		int index = file.indexOf('.');
		String ext = file.substring(index+1);
		file = file.substring(0, index);

		String padfile = null;

		if(ext.equals("png")) {
			padfile = file+"~ipad.png";
		} else {
			Log.d(TAG, "ext = "+ext);
		}

		return padfile;
	}

	public int largestSide() {
		return 12;
	}

	/**
	 * With largestSide() returning 12, the pad lookup is skipped and this reduces to
	 * findAsset(file), returning the name or null.
	 */
	public String findPNGAsset(String file) {
		String foundfile = file;
		String padfile;
		// no pad file for small things
		if(largestSide() > 1000) {
			padfile = padString(file);

			if (padfile != null) {
				foundfile = findAsset(padfile);
				if(foundfile != null)
					return foundfile;
				else
					Log.d(TAG,"NO "+padfile+" found"); 
			}
		}
		// couldn't find ~ipad version, get the regular one
		foundfile = findAsset(file);

		return foundfile;
	}
	
	// API
	String readStream(InputStream i) { 
		// Reads 1024-byte chunks until read reports no bytes, closes the input and decodes the
		// bytes with the platform default charset. An IOException is swallowed and whatever was
		// read so far is returned.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();


		byte[] buffer = new byte[1024];

		try {
			while(true) {
				int l = i.read(buffer);
				if(l > 0) {
					bo.write(buffer, 0, l);
				} else {
					break;
				}
			}
			bo.close();
			i.close();
		} catch (IOException e) {}
		return bo.toString();
	}
	
	// API
	byte[] readStreamBinary(InputStream i) { 
		// Same read loop as readStream, but returns the raw bytes.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();


		byte[] buffer = new byte[1024];

		try {
			while(true) {
				int l = i.read(buffer);
				if(l > 0) {
					bo.write(buffer, 0, l);
				} else {
					break;
				}
			}
			bo.close();
			i.close();
		} catch (IOException e) {}
		return bo.toByteArray();
	}
	
	// API
	public String loadString(String file, boolean tryflat) {
		// If opening fails and tryflat is set, this retries once with findAsset(file), passing
		// false so the retry cannot recurse again; without tryflat a missing file gives null.
		AssetManager mngr = mContext.getAssets();
		String ret = null;
		Log.d(TAG, "LoadingString "+file);
		try {

			InputStream stream = mngr.open(file);
			ret = readStream(stream);
			stream.close();
		} catch (IOException e) {
			if(tryflat) {
				ret = loadString(findAsset(file), false);
				return ret;
			}
		}
		if(ret == null) {
			Log.e(TAG, "filenot found "+file);
		} else {
			Log.d(TAG, "found "+file);
		}
		return ret;
	}
	
	//API
	public String loadString(String file) {
		// Any exception from the lookup is logged and turned into a null result.
		String r = null;
		try {
			r = loadString(file, true);
		} catch (Exception e) {
			Log.e(TAG, "loadString exception: "+e.getMessage());
			e.printStackTrace();
		}
		return r;
	}
	
	public byte[] loadBinary(String file, boolean tryflat) {
		AssetManager mngr = mContext.getAssets();
		byte[] ret = null;
		Log.d(TAG, "Loading Binary "+file);
		try {
			// The null check lets a retry with a failed findAsset result fall through to a null
			// result instead of opening.
			if(file != null) {
				InputStream stream = mngr.open(file);
				ret = readStreamBinary(stream);
				stream.close();
			}
			
		} catch (IOException e) {
			if(tryflat) {
				ret = loadBinary(findAsset(file), false);
				return ret;
			}

		}
		if(ret == null) {
			Log.e(TAG, "filenot found "+file);
		} else {
			Log.d(TAG,"found "+file);
		}
		return ret;
	}
	
	public byte[] loadBinary(String file) {
		byte[] r = null;
		try {
			r = loadBinary(file, true);
		} catch (Exception e) {
			Log.e(TAG, "loadBinary Exception: "+e.getMessage());
			e.printStackTrace();
		}
		return r;
	}
	
	// /////////////////////////////////////////////
	// Native Call Backs
	// /////////////////////////////////////////////

	public void vibrate() {
		Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		long milliseconds = 500;
		v.vibrate(milliseconds);
	}

	public void clearGC() {
		System.gc();
	}

	public String getDocumentsDir() {
		String ret = mContext.getFilesDir().getAbsolutePath();
                // Checked only when assertions are enabled for the process.
                assert ret != null : "couldn't get documents dir!!!";
		Log.d(TAG, "docdir = "+ret);
		return ret;
	}

	/**
	 * Always clears loading, so the next loaderShow creates a fresh dialog.
	 */
	void loaderDismissOnUI() {
    	if(!ThreadUtils.isUIThread())
    		throw new RuntimeException("loaderDismissOnUI should only be called on UI Thread");
		if(loading != null)
			loading.dismiss();
		loading = null;
	}
	//API
	public void loaderShow() {
		// On the UI thread any current dialog is dismissed first, so loading is null and a new
		// indeterminate, non-cancelable dialog always replaces it. From other threads the same
		// call is reposted to the UI thread.
		if(ThreadUtils.isUIThread()) {
        	loaderDismiss();
        	if(loading == null) {
        		loading = ProgressDialog.show(mContext, "Loading...", "Thank you for your patience :)",true,false);
        	}
		} else {
			Runnable run = new Runnable() {
				public void run() { loaderShow(); };
			};
			mContext.runOnUiThread(run);
		}
	}

	/**
	 * Callable from any thread, unlike loaderDismissOnUI, because it reposts to the UI thread when
	 * needed.
	 */
	public void loaderDismiss() {
		if(ThreadUtils.isUIThread()) {
			loaderDismissOnUI();
		} else {
			Runnable run = new Runnable() {
				public void run() { loaderDismissOnUI(); };
			};
			mContext.runOnUiThread(run);
		}
	}

	public Bitmap drawText(String t, int width, int height) {
		// Bitmap is the source of the text drawing
		Bitmap bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);

		// Create the text paint object, and the text layout object
		TextPaint mTextPaint = new TextPaint();
		// Text size is derived from screen dpi, e.g. 320 dpi gives (int) 25.6 = 25 pixels. Lines
		// wrap at width, and anything taller than height is cut off by the bitmap.
		double dpi = DeviceInfo.dpi(mContext);
		// 8%
		int tsize = (int) (0.08*dpi);
		mTextPaint.setTextSize(tsize);
		StaticLayout mTextLayout = new StaticLayout(t, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, false);
		// Have the text layout object draw itself onto the canvas
		mTextLayout.draw(cv);

		return bmp;
	}

	public int getTextHeight(String t, int width) {
		// Create the text paint object, and the text layout object
		TextPaint mTextPaint = new TextPaint();
		// Uses the same text size and layout settings as drawText, so the height matches what
		// drawText lays out for this width; the two must change together.
		double dpi = DeviceInfo.dpi(mContext);
		// 8%
		int tsize = (int) (0.08*dpi);
		mTextPaint.setTextSize(tsize);
		StaticLayout mTextLayout = new StaticLayout(t, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, false);
		return mTextLayout.getHeight();
	}
	
	public double getDPI(){
		double dpi_value = DeviceInfo.dpi(mContext);
		
		return dpi_value;
	}
	
}
