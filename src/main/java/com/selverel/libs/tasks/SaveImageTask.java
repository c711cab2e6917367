/*
 * Writes a bitmap as a JPEG into a Pictures subfolder of external storage on a background thread,
 * then reports the result on the UI thread. doInBackground calls saveImage, which chooses a file
 * name, writes the JPEG and hands the file to MediaScannerNotifier. That class posts gallery
 * registration to the main thread. onPostExecute shows a toast and calls the optional listener,
 * but only when savedTo is non-null, which is the sole success signal because the returned Integer
 * is always 0.
 */
package com.selverel.libs.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;

public class SaveImageTask extends AsyncTask<Void, Integer, Integer>
{
	static final String TAG = SaveImageTask.class.getSimpleName();

	public Context context;
	public Bitmap bitmap;
	public String subDir;
	/**
	 * Set in saveImage before the JPEG is written and reset to null by doInBackground on
	 * IOException, so onPostExecute treats null as failure.
	 */
	public File savedTo;
	/**
	 * If this ends with ".jpg" it is used as the exact file name; otherwise it is a prefix for a
	 * numbered name chosen by findFileToSave.
	 */
	public String DEFAULT_PIC_NAME = "photo";
	public OnSaveCompleteListener onComplete;

	public interface OnSaveCompleteListener
	{
		void onSaveComplete(File savedTo);
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		try
		{
			saveImage();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			savedTo = null;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer params)
	{
		// Nothing was saved, either after an IOException or because bitmap was null and saveImage
		// returned before setting savedTo.
		if( savedTo == null )
			return;
		String s = "File saved as " + savedTo.getName().replace( ".jpg", "" ) + " in " + subDir + " folder.";
		// The shown name drops ".jpg", so "photo4.jpg" appears as "photo4".
		String text = context.getString( R.string.saved_to_disk, savedTo.getName().replace( ".jpg", "" ),
				subDir );
		Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
		
		if( onComplete != null )
			onComplete.onSaveComplete( savedTo );
	}
 
	public void saveImage() throws IOException
	{
		if (bitmap == null) 
		{
			Log.e(TAG, "bitmap must not be null - aborting saveImage task");
			return; 
		}

		File myDir = Environment.getExternalStorageDirectory();
		// Resolves to the external storage root plus /Pictures/subDir/. If the directory cannot be
		// created, the FileOutputStream below throws IOException, which doInBackground turns into
		// a null savedTo.
		File dir = new File( myDir.getPath() + "/Pictures/"+subDir+"/" );
		
		if (!dir.exists() || !dir.isDirectory()) dir.mkdirs();
		
		File file;
		
		// An explicit ".jpg" name overwrites any existing file of that name. A bare prefix instead
		// gets the next unused number.
		if( DEFAULT_PIC_NAME.endsWith( ".jpg" ) )
			file = new File( dir, DEFAULT_PIC_NAME );
		else
			file = findFileToSave(dir, DEFAULT_PIC_NAME, ".jpg");
		
		// Assigned before writing, so a failed write leaves a value that doInBackground must
		// clear.
		savedTo = file;
		
		Log.d("FinAct", "filepath: " + file.getPath());

		FileOutputStream fOut = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
		fOut.close();
		
		new MediaScannerNotifier(context, file, dir).nop();
		
	}
	
	/**
	 * Finds the highest number used after pictName among files ending in extension and returns the
	 * next one. For example, photo1.jpg, photo3.jpg and photo.jpg give 1, 3 and an empty
	 * remainder, so the result is photo4.jpg.
	 */
	public static File findFileToSave( File pictDir, String pictName, final String extension )
	{
		final String startsWith = pictName;
		File[] files = pictDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String fileName = name.substring(Math.max(name.lastIndexOf("/"), name.lastIndexOf("\\")) + 1);
				return (fileName.startsWith(startsWith) && fileName.endsWith(extension));
			}
		});

		int amount = 0;
		if (files != null) {
			for (File pictureFile : files) {
				// Removes the prefix and extension to leave the numeric part. Remainders that do
				// not parse, such as an empty string, are skipped and never raise amount.
				String fileName = pictureFile.getName().replaceAll("/","").replaceAll(startsWith, "").replaceAll(extension, "");
				try {
					int i = Integer.parseInt(fileName);
					amount = Math.max(amount, i);
				} catch (NumberFormatException e) {
				}
			}
		}
		
		// With no matching files, or when listFiles returns null, amount stays 0 and the first
		// name is prefix + "1" + extension.
		return new File(pictDir.getAbsolutePath() + "/" + startsWith + (amount + 1) + extension);
	}
	
	public static class MediaScannerNotifier 
    {
		/**
		 * Runs on the calling thread, checks nothing there and posts the registration to the main
		 * thread. nop only logs and has no other effect.
		 */
		public MediaScannerNotifier(final Context context, final File newFile, final File parentDirectory) 
		{
		    final Uri contentUri = Uri.fromFile(newFile);
		    final String filePath = newFile.getPath();
		    
		    // From KitKat on, the file must already exist, otherwise a RuntimeException is thrown
		    // before anything is posted.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		    {
				boolean exists = newFile.exists();
				if(!exists) throw new RuntimeException("Save Image: file does not exist: " + newFile.getPath());
				
				ThreadUtils.asyncMain(new Runnable() {
					public void run() {
						registerMediaKitKat(context, newFile);
					}
				});
		    } 
		    else
		    {
		    	ThreadUtils.asyncMain(new Runnable() {
                    public void run() {
                        registerMediaPreKitKat(context, newFile);
                    }
                });
		    }
		}
		
		public void nop()
		{
		    Log.d(TAG, "MediaScannerNotifier was ran"); 
		}
		
        /**
         * Must be called on the UI thread, otherwise it throws. It broadcasts a media scan for the
         * file and also inserts an image row directly into MediaStore.
         */
        public void registerMediaKitKat(Context context, File newFile)
		{
			if(!ThreadUtils.isUIThread())
			{
				throw new RuntimeException("Save Image: save operation is not on UI thread");
			}
			
			// register this file to android gallery
		    Uri contentUri = Uri.fromFile(newFile);
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    mediaScanIntent.setData(contentUri);
		    context.sendBroadcast(mediaScanIntent);
		    
		    ContentValues values = new ContentValues();
	        values.put(android.provider.MediaStore.Images.ImageColumns.TITLE, newFile.getName());
	        values.put(android.provider.MediaStore.Images.ImageColumns.DESCRIPTION, "Saved Image");
	        values.put(android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN, Long.valueOf(System.currentTimeMillis()));
	        // The bucket id is the hash of the lower-cased full path, and the bucket display name
	        // is the lower-cased file name.
	        values.put(android.provider.MediaStore.Images.ImageColumns.BUCKET_ID, newFile.toString().toLowerCase(Locale.US).hashCode());
	        values.put(android.provider.MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, newFile.getName().toLowerCase(Locale.US));
	        values.put("_data", newFile.getAbsolutePath());
	        ContentResolver cr = context.getContentResolver();
	        cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		
		/**
		 * Before KitKat, registration is only the media scan broadcast, with no MediaStore insert.
		 */
		public void registerMediaPreKitKat(Context context, File newFile)
		{
			if(!ThreadUtils.isUIThread())
			{
				throw new RuntimeException("Save Image: save operation is not on UI thread");
			}
			
			// register this file to android gallery
		    Uri contentUri = Uri.fromFile(newFile);
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    mediaScanIntent.setData(contentUri);
		    context.sendBroadcast(mediaScanIntent);
		}
    }
}
