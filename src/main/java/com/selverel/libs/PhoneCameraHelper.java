package com.selverel.libs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

/*
 * prep:  create an object of the class, assuming that pch
 * 
	// to take picture 
	pch = new PhoneCameraHelper(this);
	pch.takePhoto(this);
 * 
 * in onActivityResult of the activity, get the bitmap back
 * 		then as:
 * 
	// to process photo taken
	if ( requestCode == pch.TAKE_PICTURE ) {	
		pch.doActivityResult(this, requestCode, resultCode, data, nextIntent);
	} 
	
	// to get the path for IP
	bitmapPath = pch.getBitmapPath(context, requestCode, resultCode, data);

 * 
 */

public class PhoneCameraHelper   
{
	
	// constructor
	public PhoneCameraHelper(Object parent) {
		// The TAKE_PICTURE field initializer has already run by now. Its code is replaced with one
		// keyed to the parent.
		TAKE_PICTURE = getRequestCode(parent);
	}
	
	
	// ---------------------------------------------------------------------------
	private final static String TAG = "PhoneCameraHelper";
	
	
	// ---------------------------------------------------------------------------
	public static int getRequestCode(Object owner) {
		return RequestCodes.nextCode(PhoneCameraHelper.class, owner);
	}
	
	public int TAKE_PICTURE = RequestCodes.nextCode(this);
	private Uri imageUri = null;
	Bitmap bitmap = null;

	/**
	 * Hands the decoded bitmap over once; a second call returns null.
	 */
	public Bitmap getBitmap() {
		Bitmap b = bitmap;
		bitmap = null;
		return b;
	}
	
	public int rotateDegrees;
	public int getInverseRotation() {
		return rotateDegrees;
	}
	
	private long captureTime;
	
	public void setCaptureTime() {
		captureTime = System.currentTimeMillis();
	}
	
	public void updateImageUri(Intent data) {
		// A uri set by takePhoto wins. Otherwise the intent data is used, and if that is missing
		// or 3 characters or fewer, cam.jpg is used.
		if ( imageUri == null ) {
			if ( data != null )
				imageUri = data.getData();
			
			if ( imageUri == null || imageUri.toString().length() <= 3 ) {
				File imagesDir = FilePaths.getFile("cam.jpg");
				 imageUri = Uri.fromFile(imagesDir); 
			}
		}
	}
	
	public boolean takePhoto(Activity parent) {

		boolean ret = false;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imagesDir = FilePaths.getFile("images");
		if ( !imagesDir.exists() )
			imagesDir.mkdirs(); // just in case the folder doesn't exist yet

		File above = new File(imagesDir, "cam.jpg");
		Uri outputURI = FilePaths.getUri(above);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputURI);

		// On these platform versions, write access to the output uri is granted explicitly to
		// every app that can handle the capture intent.
		if ( Build.VERSION.SDK_INT <= 19 ) {
			List<ResolveInfo> resInfoList =
			parent.getApplicationContext().getPackageManager()
	        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

	    for (ResolveInfo resolveInfo : resInfoList) {
	        String packageName = resolveInfo.activityInfo.packageName;
	        parent.getApplicationContext().grantUriPermission(
	        		packageName, outputURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    }
		}
		imageUri = outputURI;

		try {
			parent.startActivityForResult(intent, TAKE_PICTURE );
			ret = true;
		}
		
		// If for some reason you can't send an intent, the feature isn't available on this
		// device.
		catch (Exception e) {
			DialogUtils.makeToast("Camera not supported");
			e.printStackTrace();  // see error in logcat
			ret = false;  // failed to start the feature
		}
		
		
		// Recorded after launch. orientationHack allows one second of slack, so 10500 ms matches
		// date_added >= 9.
		setCaptureTime();
		return ret;
	}
	
	public boolean takePhoto(Fragment frag) {
		boolean ret = false;
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// This path uses a plain file uri and grants no permissions.
		File imagesDir = new File(FilePaths.getFile("images"), "cam.jpg");
		if ( !imagesDir.getParentFile().exists() )
			imagesDir.getParentFile().mkdirs(); // just in case the folder doesn't exist yet
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagesDir)); 
		imageUri = Uri.fromFile(imagesDir);

		try {
			frag.startActivityForResult(intent, TAKE_PICTURE);
			ret = true;
		}
		
		// If for some reason you can't send an intent, the feature isn't available on this
		// device.
		catch (Exception e) {
			DialogUtils.makeToast("Camera not supported");
			ret = false;  // failed to start the feature
		}
		
		
		setCaptureTime();
		return ret;
	}
	
	static public int rotationDegrees(int orientation) {
		
		int degrees = 0;
		// Accepts both EXIF orientation codes and raw degrees; the codes do not collide with 90,
		// 180 or 270. Anything else, including -1 and normal or flipped codes, gives 0.
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
			case 270:
				degrees = 270;
				break;
				
			case ExifInterface.ORIENTATION_ROTATE_90:
			case 90:
				degrees = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
			case 180:
				degrees = 180;
				break;
				
		}
		return degrees;
	}
	
	/*
	 * looks up the orientation of the just taken photo in the media store,
	 * matching by capture time and file size
	 */
	public int orientationHack(String file, Activity context) {
		
		
		File f = new File(file);
	    long fSize = f.length();
		
		
		ContentResolver cr = context.getContentResolver();

		Cursor cursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[] {
						MediaStore.Images.ImageColumns.ORIENTATION,
						MediaStore.Images.ImageColumns.SIZE},
				"date_added>=?",
                new String[]{String.valueOf(captureTime / 1000 - 1)},
                "date_added desc");
		
		
		// Returns -1 when the query fails, no capture was recorded, or no photo was added since.
		if ( cursor == null || captureTime == 0 || cursor.getCount() == 0 ) {
			return -1;
		}

		int orientation = -1;

		
		// Rows are newest first, and the first row with the same byte size wins.
		while (cursor.moveToNext())
		{
			long fSizeFromCursor = cursor.getLong(1);
			
            // must match length of file to be certain it's the photo that was taken,
            // there can be more than one recent photo
			if ( fSizeFromCursor == fSize ) {
				orientation = cursor.getInt(0);
				break;
			}
		}

		// no matching photo found, stays -1
		return orientation;
	}

	private Bitmap decodeFileSmart(File f) throws FileNotFoundException, IOException 
	{
		Bitmap ret = null;

		// With a rotation pending, decoding uses the default config. rotate() produces an
		// ARGB_8888 bitmap anyway.
		if ( getInverseRotation() != 0 )
			ret = BitmapUtils.decodeFile(f, null, true, BitmapUtils.getDefaultPixelCount());
		else
			ret = BitmapUtils.decodeFile(f, Bitmap.Config.ARGB_8888, true, BitmapUtils.getDefaultPixelCount());
		
		return ret;
		
	}
	
	public static Bitmap rotate(Bitmap b, int degrees) {
		// Normalizes to 0..359, so -90 becomes 270 and 450 becomes 90. A null bitmap at a non-zero
		// angle shows a toast and returns null.
		while ( degrees < 0 ) 
			degrees += 360;
		while ( degrees >= 360 ) 
			degrees -= 360;
		if ( degrees == 0 )
			return b;
		if ( degrees % 90 != 0 )
			throw new InvalidParameterException("degrees = "+degrees+" rotate() only supports multiples of 90");
		
		if (degrees == 90 || degrees == 180 || degrees == 270) 
		{
			// get original width and height
			if(b != null ) {
				// swap if 90 or 270 degrees
				int w, h; // calc new dimensions required from canvas to rotate into
				// A quarter turn swaps the sides, so 640x480 at 90 becomes 480x640.
				if ( degrees % 180 == 0 ) {
					w = b.getWidth();
					h = b.getHeight();
				}
				else {
					w = b.getHeight();
					h = b.getWidth();
				}

				Bitmap old = b;
				b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(b);

				// translate so that rotating around the top left corner (0,0)
				// lands the image inside the new bitmap
				if ( degrees == 90 ) {
					// Rotating by 90 about the origin maps the image to x in [-w, 0]; shifting by
					// w brings it back. At 180 both axes flip, and at 270 y lands in [-h, 0].
					canvas.translate(w, 0); // top right corner y = 0, x = new width
				}
				else if ( degrees == 180 ) {
					canvas.translate(w, h); 
				}
				else if ( degrees == 270 ) {
					canvas.translate(0, h);
				}


				// rotate around 0,0 and draw the original onto the translated canvas
				canvas.rotate(degrees, 0, 0);
				canvas.drawBitmap(old, 0, 0, null);
				// The caller's bitmap is recycled. Any other reference to it is unusable from here
				// on.
				old.recycle(); // free or gc collects later
			}
			else {
				DialogUtils.makeToast("Could not rotate picture");
				b = null;
			}
			
		}
		else {
			throw new RuntimeException("invalid angle "+degrees+" expected multiple of 90");
		}

		return b;
	}
	
	/*
	 *  on OutOfMemoryError scales the bitmap down and tries again
	 */
	public static Bitmap rotate(Bitmap b,Context context, int degrees)
	{
		while ( degrees < 0 ) 
			degrees += 360;
		while ( degrees >= 360 ) 
			degrees -= 360;
		if ( degrees == 0 )
			return b;
		
		if (degrees == 90 || degrees == 180 || degrees == 270) 
		{
			// get original width and height
			if(b != null ) {
				// swap if 90 or 270 degrees
				try
				{
					int w, h; // calc new dimensions required from canvas to rotate into
					if ( degrees % 180 == 0 ) {
						w = b.getWidth();
						h = b.getHeight();
					}
					else {
						w = b.getHeight();
						h = b.getWidth();
					}
	
					Bitmap old = b;
					b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(b);
	
					// translate so that rotating around the top left corner (0,0)
					// lands the image inside the new bitmap
					if ( degrees == 90 ) {
						canvas.translate(w, 0); // top right corner y = 0, x = new width
					}
					else if ( degrees == 180 ) {
						canvas.translate(w, h); 
					}
					else if ( degrees == 270 ) {
						canvas.translate(0, h);
					}
	
	
					// rotate around 0,0 and draw the original onto the translated canvas
					canvas.rotate(degrees, 0, 0);
	
					canvas.drawBitmap(old, 0, 0, null);
					old.recycle(); // free or gc collects later
				}
				catch(OutOfMemoryError error)
				{
					try
					{
						// If createBitmap failed, b is still the unrotated source, because it is
						// reassigned only on success.
						if(b.isRecycled())
							Log.e(TAG,"theFace.isRecycled()!!");
						System.gc();
						//halve the dimensions
						b = scaleDown(b,context,2);
						//and try again...
						b = rotate(b,context,degrees);
					}
					//not sure if there's anything we can do now
					catch(IOException e)
					{
						Log.e(TAG,e.getMessage());
						b = null;
					}
					
				}
			}
			else {
				DialogUtils.makeToast("Could not rotate picture");
				b = null;
			}
			
		}
		else {
			throw new RuntimeException("invalid angle "+degrees+" expected multiple of 90");
		}

		return b;
	}
	
	/**
	 * fix oom error by saving the bitmap and reloading it with a sample size
	 * @param bmp bitmap to shrink, only used when scale is 2
	 * @param context context for the private temp file
	 * @param scale sample size to decode with
	 * @return the scaled down bitmap
	 */
	public static Bitmap scaleDown(Bitmap bmp,Context context,int scale) throws IOException{
		// Scale 2 saves bmp as JPEG to the private file and recycles it. Larger scales re-decode
		// that same file, so the first call must use 2. Each OOM doubles the sample size:
		// 4000x3000 at scale 4 decodes to 1000x750.
		FileOutputStream fos = null;
		FileInputStream fis = null;
		
		Log.d(TAG,"scaleDown = "+scale);

		if(scale == 2)
		{
			fos = context.openFileOutput("resizingTheFace", Context.MODE_PRIVATE);
			//quality doesn't matter much, we're reducing the image size anyway
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			fos = null;

			bmp.recycle();
			bmp = null;
		}
		else
		{
			bmp = null;
		}
		fis = context.openFileInput("resizingTheFace");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = scale;
		
		try
		{
			// An undecodable file yields null, and that null is returned.
			bmp = BitmapFactory.decodeStream(fis,null, opts);
			fis.close();
			fis = null;
		}
		catch(OutOfMemoryError error)
		{
			//still too big, divide by more
			Log.d(TAG,"handled OutOfMemoryError: "+error.getMessage());
			fis.close();
			fis = null;
			System.gc();

			bmp = scaleDown(bmp,context,scale*2);
		}
		
		return bmp;
	}
	
	/**
	 * @param filepath
	 * @return exif orientation from the file, -1 if it can't be read
	 */
	public static int getEXIFOrientation(String filepath) {
	    // Gives -1 when the file cannot be opened and 1 when the tag is absent.
	    int degree = -1;
	    ExifInterface exif = null;
	    try {
	        exif = new ExifInterface(filepath);
	    } catch (IOException e) {
	    }
	    if (exif != null) {
	    	degree = exif.getAttributeInt("Orientation", 1); // default is listed as 1
	    }
	    return degree;
	}
	
	/**
	 * get exif rotation degrees
	 * @param filepath
	 * @return degrees, 0, 90, 180, 270, can pass to rotate
	 */
	public static int getEXIFDegrees(String filepath) {
		return rotationDegrees(getEXIFOrientation(filepath));
	}
	
	public static Bitmap rotateByEXIF(Bitmap bmp, String filepath) {
		int rotate = getEXIFDegrees(filepath);
		if ( rotate != 0 )
			return rotate(bmp, AppKeys.getContext(), rotate);
		return bmp;
	}

	/*
	 * decode for image processing: reduce pixels, flatten orientation
	 */
	public static Bitmap decodeFileForIP(String fp) throws FileNotFoundException, IOException 
	{
		return decodeFileForIP(fp, BitmapUtils.getDefaultPixelCount());
	}
	
    public static Bitmap decodeFileForIP(String fp, int pixelLimit) throws FileNotFoundException, IOException 
    {
    	if ( fp == null )
    		throw new NullPointerException("filePath should not be null");
    	
        // decode
        Bitmap bmp = BitmapUtils.decode(fp, Bitmap.Config.ARGB_8888, true, pixelLimit);
        if ( bmp==null )
        	throw new IOException("could not load bitmap: "+fp);
    	
		// rotate by exif to fix bad files
    	int degrees = getEXIFDegrees(fp);
    	if ( degrees != 0 )
    		bmp = rotate(bmp, AppKeys.getContext(), degrees);
        
        return bmp;
    }
	
    
	// ---------------------------------------------------------------------------
    
	public String getBitmapPath(Activity parent, int requestCode, int resultCode, Intent data) {
		String ret = null;
	    // Null unless the request code matches and the result is OK.
	    if (requestCode == TAKE_PICTURE)  {
	        if (resultCode == parent.RESULT_OK) {

	        	updateImageUri(data);
	        	
	            Uri chosenImageUri = imageUri;
	            ret = FilePaths.pathFromURI(chosenImageUri);
	            Log.d(TAG, "filepath = "+ret);
	            
	            parent.getContentResolver().notifyChange(chosenImageUri, null);
	            
	        }
	    }
		
		return ret;
	}
    
    public boolean onActivityResult(Activity parent, int requestCode, int resultCode, Intent data) {
		boolean ret = false;
        if (requestCode == TAKE_PICTURE)  {
            if (resultCode == parent.RESULT_OK) {

        		updateImageUri(data);
            	
        		Uri chosenImageUri = imageUri;
	            
        		// Reads images/cam.jpg directly, the file the Activity overload of takePhoto
        		// targets, whatever imageUri holds.
        		File imagesDir = FilePaths.getFile("images");
        		if ( !imagesDir.exists() )
        			imagesDir.mkdirs(); // just in case the folder doesn't exist yet

        		File f = new File(imagesDir, "cam.jpg");
	
	            parent.getContentResolver().notifyChange(chosenImageUri, null);

	        	int rotate = -1;
	        	String orientation = null;
	        	try {
		        	ExifInterface exif = new ExifInterface(f.toString());
	            	
                    // The media store value, in degrees, is preferred. If it is -1 or 0, the EXIF
                    // code is used; rotationDegrees accepts both forms. If the file cannot be
                    // opened, rotate stays -1 and becomes 0 degrees.
                    rotate = orientationHack(f.toString(), parent);
                    if ( rotate <= 0 )
                        rotate = exif.getAttributeInt("Orientation", 1);
                    orientation = exif.getAttribute("Orientation");
	        	}
	        	catch (IOException e) {
	        		//don't care for now
	        	}
	        	if ( orientation == null ) orientation = "(null)";
	            rotateDegrees = rotationDegrees(rotate);
	            
	            // for debugging the orientation (1=ok, no rotation)
	            Log.d(TAG, "rotate orientation "+rotate+" = "+orientation);
	            Log.d(TAG, "photo is rotated by "+rotateDegrees);

	            try {
	            	// A failed decode only shows a toast, and the method returns false.
	            	bitmap = decodeFileSmart(f); // decodeFile also resizes if too big
	            	if(bitmap!=null) ret = true;
	            }
	            catch (Exception e) {
	            	Toast tt = Toast.makeText(parent, "Failed to load", Toast.LENGTH_SHORT);
	            	tt.show();
	                Log.e("Camera", e.toString());
	            }
            }
        }  
        return ret;
	}
	
	
	// -------------------------------------------------------------------------------------------------------------------------

	/**
	 * call in onActivityResult
	 */
	public boolean doActivityResult(Activity parent, int requestCode, int resultCode, Intent data, Intent goToIntent) 
	{
		boolean ret = true;
		
		// The receiver gets an already rotated bitmap, plus the degrees that were applied.
		Bitmap bit = getBitmap(parent, requestCode, resultCode, data);

		if ( bit == null ) {
			ret = false;
		} else {
			ActivityPasser.put("image", bit); // special path for bitmaps
			ActivityPasser.put("rotate", getInverseRotation());
			parent.startActivity(goToIntent);
		}
		
		return ret;
	}
	
	/**
	 * Gets bitmap correctly rotated based on how camera rotated
	 */
	public Bitmap getBitmap(Activity parent, int requestCode, int resultCode, Intent data) {
		Bitmap ret = null;
		if ( onActivityResult(parent, requestCode, resultCode, data) ) {
			Bitmap bmp = getBitmap();
			// Consumes the stored bitmap. At a non-zero angle, rotate recycles it and returns a
			// new one.
			ret = rotate(bmp, parent, getInverseRotation());
		}
		return ret;
	}
}
