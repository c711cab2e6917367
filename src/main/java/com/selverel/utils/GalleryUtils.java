/*
 * Turns an image chosen in a gallery or camera app into a local file path and hands it to a
 * listener. Static launchers start the picker with a request code from getRequestCode. The
 * instance's start matches that code in the activity result and reads the Uri from the result
 * Intent. FromGalleryTask then runs ResolveTask, which resolves in stages: a cache, a direct file
 * path, a MediaStore query, and finally a download into the cache directory. The result comes back
 * on the UI thread through pickedFile, and a null path marks failure.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.libs.RequestCodes;
import com.selverel.libs.thread.BasicTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.IOUtils;

public class GalleryUtils {
	static final String TAG = GalleryUtils.class.getSimpleName();
	/**
	 * Receives the resolved local path; onFailed also calls it with null, so implementations must
	 * accept null.
	 */
	public interface OnFileObtainedListener {
		public void OnFileObtained(String filename);
	};
	
	public interface OnFailedListener {
		public void onFailed(GalleryUtils galleryUtils);
	}
	
	/**
	 * The constructors overwrite this initial value, so only the constructor-computed code is
	 * compared in start.
	 */
	public int REQUEST_GALLERY = RequestCodes.nextCode(this);
	Activity activity;
	/**
	 * Bound to the main looper so that pickedFileThreaded can deliver results on the UI thread
	 * from any thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	OnFileObtainedListener mFileObtained;
	OnFailedListener mOnFailed;
	/**
	 * Non-null only while a loading dialog is shown; showLoading refuses to create a second one.
	 */
	ProgressDialog progressDialog;
	Intent intent;
	
	/**
	 * When false, a missing Uri in the result fails silently, with no toast.
	 */
	public boolean showToast = true;
	
	/**
	 * A null activity gives REQUEST_GALLERY 0, and a later successful start then throws, so null
	 * here only suits the static resolve path.
	 */
	public GalleryUtils(Activity act, Object requester) {
		activity = act;
		if (act == null) {
			Log.e(TAG, "Do not pass null here; just call static method GalleryUtils.resolve() instead");
		}
		if (act != null) {
			REQUEST_GALLERY = getRequestCode(act, requester);
		} else {
			REQUEST_GALLERY = 0;
		}
	}
	public GalleryUtils(Fragment frag, Object requester) {
		if (frag == null) {
			throw new NullPointerException("frag is null");
		}
		activity = frag.getActivity();
		REQUEST_GALLERY = getRequestCode(frag, requester);
	}
	
	/**
	 * If the requester is the activity itself, it is passed once; otherwise both are passed to
	 * RequestCodes.nextCode together with GalleryUtils.class.
	 */
	public static int getRequestCode(Activity act, Object requester) {
		return act == requester ? RequestCodes.nextCode(GalleryUtils.class, requester) :  RequestCodes.nextCode(GalleryUtils.class, act, requester);
	}
	
	public static int getRequestCode(Fragment fragment, Object requester) {
		return fragment == requester ? RequestCodes.nextCode(GalleryUtils.class, requester) : RequestCodes.nextCode(GalleryUtils.class, fragment, requester);
	}

	/**
	 * Always wraps the picker in a chooser and adds camera capture as an extra initial choice;
	 * returns false after a toast when no app can handle the picker intent.
	 */
	public static boolean startGalleryIntentWithCamera(Activity activity, Object requester) {
		final Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		boolean res = false;
		
		int c = DeviceInfo.count(pickIntent);
		
		if (c == 0) {
			DialogUtils.makeToast("You don't have any gallery app");
		} else { 
			Intent chooserIntent = Intent.createChooser(pickIntent,
					activity.getString(R.string.select_picture));
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { cameraIntent });
			activity.startActivityForResult(chooserIntent, getRequestCode(activity, requester));
			res = true;
		}
		return res;
	}
	/**
	 * Shows a chooser only when more than one app matches (for example 2 gives a chooser, 1
	 * launches that app directly); returns false when none match.
	 */
	public static boolean startGalleryIntent(Activity activity, Object requester) {
		final Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		boolean res = true;
		
		int c = DeviceInfo.count(pickIntent);
		if (c == 0) {
			DialogUtils.makeToast("You don't have any gallery app");
			res = false;
		} else {
			Intent e = pickIntent;
			if (c > 1) {
				e = Intent.createChooser(e, activity.getString(R.string.select_picture));
			}
			activity.startActivityForResult(e, getRequestCode(activity, requester));
		}
		return res;
	}
	/**
	 * Same as the Activity overload, but the result is delivered to the fragment and the code
	 * comes from the fragment-based getRequestCode.
	 */
	public static boolean startGalleryIntent(Fragment fragment, Object requester) {
		final Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		boolean res = true;
		
		int c = DeviceInfo.count(pickIntent);
		if (c == 0) {
			DialogUtils.makeToast("You don't have any gallery app");
			res = false;
		} else {
			Intent e = pickIntent;
			if (c > 1) {
				e = Intent.createChooser(e, fragment.getString(R.string.select_picture));
			}
			fragment.startActivityForResult(e, getRequestCode(fragment, requester));
		}
		return res;
	}
	
	public void setOnFileObtainedListener(OnFileObtainedListener mFileObtained) {
		this.mFileObtained = mFileObtained;
	}
	
	
	/**
	 * Shows a loading dialog by default.
	 */
	public void start(int requestCode, int resultCode, Intent data, OnFileObtainedListener onFileObtainedListener) {
		start(requestCode, resultCode, data, onFileObtainedListener, true);
	}
	/**
	 * Cancelled or failed picks (any result other than RESULT_OK) and other request codes are
	 * ignored with no listener call; a match stores the listener and Intent before resolving.
	 */
	public void start(int requestCode, int resultCode, Intent data, OnFileObtainedListener onFileObtainedListener, boolean showLoading) {

		if (resultCode == Activity.RESULT_OK) {
			if (activity == null) {
				throw new NullPointerException("you didn't specify an activity when constructing a GalleryUtils object");
			}
			if (requestCode == REQUEST_GALLERY) {
				mFileObtained = onFileObtainedListener;
				intent = data;
				fromGallery(data, showLoading);
			}
		}
	}

	/**
	 * The cancel option appears only when onCancel is non-null; the dialog is attached to the
	 * stored activity, while the message comes from the application context.
	 */
	void showLoading(Runnable onCancel) {
		if (progressDialog != null) {
			throw new RuntimeException("progress dialog should be null");
		}
		Context ctx = AppKeys.getContext();
		String message = ctx.getString(R.string.loading);
		boolean cancelable = onCancel != null;
		progressDialog = ProgressDialog.show(activity, "", message, true, cancelable,
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					onCancel.run();
				}
			});
	}
	/**
	 * Clears the field even when no dialog is shown, so showLoading can be called again.
	 */
	void dismissLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	/**
	 * Runs on the UI thread and dismisses the dialog before notifying; mFileObtained must be set,
	 * which FromGalleryTask checks before it starts.
	 */
	void pickedFile(final String pathName) {
		dismissLoading();
		mFileObtained.OnFileObtained(pathName);
	}
	
	/**
	 * For callers off the UI thread: posts pickedFile to the main looper.
	 */
	void pickedFileThreaded(final String pathName) {
		handler.post(new Runnable() {
			public void run() {
				pickedFile(pathName);
			}
		});
	}
	
	public void setOnFailedListener(OnFailedListener l) {
		mOnFailed = l;
	}
	/**
	 * Notifies both listeners; the file listener receives null as its failure signal.
	 */
	public void onFailed() {
		if (mOnFailed != null) {
			mOnFailed.onFailed(this);
		}
		if (mFileObtained != null) {
			mFileObtained.OnFileObtained(null);
		}
	}
	
	public static Uri alternativePicasaUri(Uri selectedImage) {
		return selectedImage.toString().startsWith(
                "content://com.android.gallery3d.provider") ?
                    // use the com.google provider, not the com.android
                    // provider.
                    Uri.parse(selectedImage.toString().replace(
                            "com.android.gallery3d",
                            "com.google.android.gallery3d"))
                    : Uri.parse(selectedImage.toString().replace(
                            "com.google.android.gallery3d",
                            "com.android.gallery3d"));
	}
	
	/**
	 * Returns null for a null Intent or when neither getData nor EXTRA_STREAM yields a Uri.
	 */
	public static Uri getMainUri(Intent data) {
		Uri selectedImage = null;
        if (data==null) return null;
        
        selectedImage = data.getData();

        // if no data is specified as the Uri of the picture,
        // maybe the Uri is in EXTRA_STREAM
        if (selectedImage == null){
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                
                // this is where chooser sends the result image
                Object uriObj = bundle.get(Intent.EXTRA_STREAM);
                try {
                    // A list element that is not a Uri throws ClassCastException, which is caught,
                    // and the method returns null.
                    if (uriObj instanceof Uri) {
                        selectedImage = (Uri) uriObj;
                    } else if (uriObj instanceof List<?>) {
                        // a list of streams: take the first one
                        selectedImage = (Uri) (((List<?>) uriObj).get(0));
                    }
                } catch (ClassCastException e) {
                    // not a Uri...
                }
            }
        }
        return selectedImage;
	}
	
	/**
	 * Reports failure through onFailed when the Intent holds no usable Uri.
	 */
	void fromGallery(Intent data, boolean showLoading)
	{
        Uri selectedImage = getMainUri(data);
        
        if (selectedImage == null) {
        	if (showToast) {
        		DialogUtils.makeToast("error getting file");
        	}
        	onFailed();
        } else {
        	fromGallery(selectedImage, showLoading);
        }
	}
	
	/**
	 * Runs without an instance or listener; the caller executes the returned task and reads its
	 * result.
	 */
	public static ResolveTask resolve(Uri selectedImage) {
		return new ResolveTask(selectedImage);
	}
	
	public void fromGallery(Uri selectedImage, OnFileObtainedListener onFileObtained) {
		fromGallery(selectedImage, onFileObtained, true);
	}
	
	/**
	 * Rejects a null listener here, before the task runs.
	 */
	public void fromGallery(Uri selectedImage, OnFileObtainedListener onFileObtained, boolean showLoading) {

        if (onFileObtained == null) {
        	throw new NullPointerException("listener must not be null");
        }
        mFileObtained = onFileObtained;
        fromGallery(selectedImage, showLoading);
	}
	
	void fromGallery(Uri selectedImage, boolean showLoading) {
		FromGalleryTask t = new FromGalleryTask(selectedImage, showLoading);
		t.execute();
	}

    /**
     * Shared by all instances and threads; ResolveCache synchronizes access.
     */
    private static ResolveCache resolveCache = new ResolveCache();
    
    public static class ResolveTask extends BasicTask<Integer, String> {
        Uri selectedImage;
        public ResolveTask(Uri selectedImage) {
            this.selectedImage = selectedImage;
            // Rejects null and empty Uris up front, so the stages never see them.
            if (selectedImage == null || TextUtils.isEmpty(selectedImage.toString())) {
                throw new IllegalArgumentException("Selected image is corrupted");
            }
        }
        /**
         * Runs stages until one sets mIsDone or returns null. A stage that resolves a MediaStore
         * path recursively returns without mIsDone, so the loop runs again on the returned string.
         * Cancellation between stages returns null.
         */
        protected String doInBackground() {
        	String s = selectedImage.toString();
        	boolean check = true;
        	do {
	        	Uri u = Uri.parse(s);
	        	ResolveTaskStage t = new ResolveTaskStage(u);
	        	t.executeAsSubTask(this);
	        	if (isCancelled()) {
	        		return null;
	        	} else {
	        		s = t.getSubed();
	        		check = s == null ? true : t.mIsDone;
	        	}
        	} while (! check );
        	return s;
        }
    }
    
    /**
     * Makes one resolution attempt; mIsDone tells ResolveTask whether the returned string is
     * final.
     */
    private static class ResolveTaskStage extends BasicTask<Integer, String> {
    	boolean mIsDone = false;
    	Uri selectedImage;
    	public ResolveTaskStage(Uri selectedImage) {
    		this.selectedImage = selectedImage;
    	}
    	protected String doInBackground() {
            String selectedImagePath = resolveCache.get(selectedImage.toString());
            if (selectedImagePath != null) {
                mIsDone = true;
                return selectedImagePath;
            } 

            // First tries a direct filesystem path; opening and closing a FileInputStream only
            // tests whether it is readable.
            selectedImagePath = FilePaths.pathFromURI(selectedImage);

            if (isCancelled()) {
            	mIsDone = true;
            	return null;
            }
            
            try {
            	FileInputStream fstream = new FileInputStream(selectedImagePath);
            	fstream.close();
            	// if the path returned is valid, just return it
            	// example, sdcard path
            	mIsDone = true;
            	return selectedImagePath;
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }

            if (isCancelled()) {
            	return null;
            }

            // DATA is the on-disk path column; DISPLAY_NAME serves as the marker for gallery3d
            // provider entries.
            String[] filePathColumn = {MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME };
            Context context = AppKeys.getContext();
            Cursor cursor = null;
            try {
	            cursor = context.getContentResolver()
	            		.query(selectedImage,
		                    filePathColumn, null, null, null);

	            if (isCancelled()) {
	            	throw new CancellationException();
	            }
	            if (cursor != null && cursor.getCount()> 0) {

	                cursor.moveToFirst();

	                if (isCancelled()) {
	                	throw new CancellationException();
	                }

	                int columnIndex = -1;
	                columnIndex = cursor.getColumnIndex(
	                		filePathColumn[0]);

	                if (isCancelled()) {
	                	throw new CancellationException();
	                }

	                // Gallery3d provider entries that expose DISPLAY_NAME are downloaded instead
	                // of read from DATA; if the column is absent, control falls through to the
	                // download after the try block.
	                if ((selectedImage.toString().startsWith("content://com.google.android.gallery3d")) ||
	                		(selectedImage.toString().startsWith("content://com.android.gallery3d.provider"))) {
	                	columnIndex = cursor.getColumnIndex(
	                			filePathColumn[1]);
	                	if (isCancelled()) {
	                		throw new CancellationException();
	                	}
	                	if(columnIndex != -1) {
	                		// The cursor is closed and set to null before the long subtask, so the
	                		// finally block does not close it again.
	                		cursor.close();
	                		cursor = null;
	                		// remote gallery image: download it and return the local copy
		                	DownloadBitmapTask task = new DownloadBitmapTask(selectedImage);
		                	task.executeAsSubTask(this);
		                	selectedImagePath = task.getSubed();
		                	mIsDone = true;
	                		return selectedImagePath;

	                	}
	                }
	                else {
	                	if(columnIndex != -1) {
	                        selectedImagePath = cursor.getString(columnIndex);
	                        cursor.close();
	                        cursor = null;
	                        if (selectedImagePath != null) {
	                        	// The DATA path is resolved again as a new Uri; mIsDone stays
	                        	// false here, so the outer loop repeats on this result.
	                        	ResolveTask task = GalleryUtils.resolve(Uri.parse(selectedImagePath));
	                        	task.executeAsSubTask(this);
	                        	selectedImagePath = task.getSubed();
	                        	return selectedImagePath;
	                        }
	                	}
	                }
	            }

	            if (isCancelled()) {
	            	throw new CancellationException();
	            }

            } catch (CancellationException c) {
            	mIsDone = true;
            	return null;
            } finally {
            	if (cursor != null) cursor.close();
            }

            // Any Uri not resolved above is treated as remote and copied into the cache directory.
            if (selectedImage != null && ! TextUtils.isEmpty(selectedImage.toString())) {

                // path invalid
                // download the image and return the local copy
            	DownloadBitmapTask task = new DownloadBitmapTask(selectedImage);
            	task.executeAsSubTask(this);
            	selectedImagePath = task.getSubed();
            	mIsDone = true;
            	return selectedImagePath;
            }


        	mIsDone = true;
            return null;
    	}
    }
    /**
     * A non-static inner class because it uses the outer listener, dialog and activity state.
     */
    class FromGalleryTask extends BasicTask<Integer, String> {
    	Uri selectedImage;
    	boolean mShowLoading;
    	FromGalleryTask(Uri sel) {
    		this(sel, true);
    	}
    	FromGalleryTask(Uri sel, boolean showLoading) {
    		selectedImage = sel;
    		mShowLoading = showLoading;
    	}
    	protected void onPreExecute() {
    		if (mFileObtained == null) {
    			throw new RuntimeException("no listener for results, calling this function is useless");
    		}
    		if (mShowLoading) {
    			// Cancelling the dialog cancels this task and removes the dialog itself, since
    			// pickedFile may not run afterwards.
    			showLoading(new Runnable() {
    				public void run() {
    					FromGalleryTask.this.cancel(true);
    						dismissLoading();
    					}
    				});
    		}
    	}
    	protected String doInBackground() {
    		ResolveTask r = resolve(selectedImage);
    		r.executeAsSubTask(this);
    		String s = r.getSubed();
    		return s;
    	}
    	/**
    	 * Receives null when resolution fails, and the listener sees that null.
    	 */
    	protected void onPostExecute(String result) {
    		pickedFile(result);
    	}
    }
    
    /**
     * Copies a Uri's content into the cache "downloads" directory and returns the absolute path of
     * the copy, or null once all attempts fail.
     */
    public static class DownloadBitmapTask extends BasicTask<Integer, String> {
        int retry;
        String tag;
        Uri url;
        public DownloadBitmapTask(Uri url) {
        	this(null, url, 3);
        }
        public DownloadBitmapTask(String tag, Uri url) {
        	this(tag, url, 3);
        }
        /**
         * A null tag is replaced by a random UUID, so each such task writes to its own file name;
         * retry is the number of attempts.
         */
        public DownloadBitmapTask(String tag, Uri url, int retry) {
        	this.tag = tag;
        	this.url = url;
        	this.retry = retry;
        	if (this.tag == null) {
        		this.tag = UUID.randomUUID().toString();
        	}
        }
        
        /**
         * Makes a single attempt. Every attempt writes to the same file, overwriting earlier
         * partial output.
         */
        String tryDownload() {
            if (retry < 0) {
            	throw new IndexOutOfBoundsException("retry is negative? " + retry);
            }
            
    		Context ctx = AppKeys.getContext();
    		File cdir = FilePaths.getCacheDir();
    		File downloads = new File(cdir, "downloads");
    		if (isCancelled()) {
    			return null;
    		}
    		if (! downloads.exists()) {
    			downloads.mkdirs();
    		}
    		File file = new File(downloads, tag);
            InputStream input = null;
            OutputStream output = null;
    		try {
    			String str = url.toString();
    			if ((str.startsWith("http://") || str.startsWith("https://"))) {
    				input = new URL(url.toString()).openStream();
    			} else {
    				ContentResolver resolver = ctx.getContentResolver();
    				input = resolver.openInputStream(url);
    			}
    			// Cancellation is raised as InterruptedIOException so that the IOException handler
    			// returns null and finally closes the streams.
    			if (isCancelled()) {
    				throw new InterruptedIOException("canceled");
    			}
    			output = new FileOutputStream(file);

    			if (isCancelled()) {
    				throw new InterruptedIOException("canceled");
    			}
    			IOUtils.copy(input, output);
    			output.close();
    			input.close();
    			return file.getAbsolutePath();
    		} catch (FileNotFoundException e1) {
    				Log.d(TAG, "File not found " + url.toString());
    				url = alternativePicasaUri(url);
    		} catch (MalformedURLException e) {
    			Log.d(TAG, "Malformed url " + url.toString());
    		} catch (IOException e) {

    		} finally {
    			IOUtils.closeQuietly(output);
    			IOUtils.closeQuietly(input);
    		}
            return null;
        }
        
        @Override
        protected String doInBackground() {
        	// Decrements the retry field itself: with retry 3, attempts run at 3, 2 and 1, and the
        	// task ends with the field at 0. A retry of 0 makes no attempt and returns null.
        	for (; retry > 0; retry--) {
                if (isCancelled()) {
                	return null;
                }
        		String s = tryDownload();
        		if (s != null) {
        			return s;
        		}
        	}
        	return null;
        }
    }
    
    /**
     * Maps Uri strings to resolved file paths and drops entries whose files no longer exist; all
     * access is synchronized.
     */
    static class ResolveCache {
    	/**
    	 * The size is measured in characters: each entry costs the key length plus the value
    	 * length, up to 1048576 in total.
    	 */
    	LruCache<String, String> cache = new LruCache<String, String>(1024 * 1024) {
    		protected int sizeOf(String key, String value) {
    			return key.length() + value.length();
    		}
    	};
    	public synchronized void put(String key, String data) {
    		cache.put(key, data);
    	}
    	/**
    	 * A hit is checked with FilePaths.urlPathExists; a stale entry is removed and returned as
    	 * a miss.
    	 */
    	public synchronized String get(String key) {
    		String file = cache.get(key);
    		if (file == null) {
    			return null;
    		} else {
		    	boolean exists = FilePaths.urlPathExists(file);
		    	if (! exists) {
		    		cache.remove(key);
		    		return null;
		    	}
    		}
    		return file;
    	}
    	public synchronized void clear() {
    		cache.evictAll();
    	}
    }

    /**
     * Callback pair: a file name on success, or the Uri that was tried on failure.
     */
    public interface OnFileDownloadCompleteListener {
        public void onFileDownloadComplete(String fileName);
        public void onFileDownloadFailed(Uri attemptedUrl);
    }
}
