/*
 * Lets the user pick a face photo from saved user photos, bundled model images, the gallery, the
 * camera or a Facebook picker, then decodes it into a Bitmap and hands it to a Delegate.
 * askNewPhotoOption shows the choices, and each choice leads to a start method that launches an
 * activity for result. Results come back as "onActivityResult" signals through onSignal.
 * onActivityResult routes them by request code to decodeFileForModel or decodeFileForBitmap, which
 * finish in onNewPhotoReady or handleBadPhotoSelected. mState records which kind of pick is
 * pending and is reset on every result. saveUserPhoto writes a PNG plus a ".dat" facepoint file
 * with the same base name into the user_photos directory, which containsUserPhoto and startMyPhoto
 * read back.
 */
package com.selverel.makeup.base.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.activity.FacebookPhotoPickerActivity;
import com.selverel.makeup.base.activity.PhotoPickerActivity;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;
import com.selverel.utils.GalleryUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.acra.ACRA;
import org.apache.commons.io.IOUtils;

/**
 * Listens for signals so activity results can reach onActivityResult, and for GalleryUtils file
 * callbacks so a gallery pick arrives as a path.
 */
public class NewPhoto implements SignalManager.SignalListener, GalleryUtils.OnFileObtainedListener {
	private final static String TAG = "NewPhoto";

	/**
	 * STATE_FACEBOOK is set only by startFacebook; STATE_PHOTO is set by the camera, gallery,
	 * model and my-photo starts; onActivityResult puts it back to STATE_IDLE.
	 */
	public final static int STATE_IDLE = 0;
	public final static int STATE_FACEBOOK = 1;
	public final static int STATE_PHOTO = 2;


	/**
	 * The host of this picker; getActivity supplies the Activity used for every dialog and
	 * startActivityForResult call here.
	 */
	public interface Delegate {

		/**
		 * Called only from decodeFileForModel, just before onBitmapSelected, with the same scale
		 * factor.
		 */
		public void loadFacepointsFor(NewPhoto origin, String filename, float scale);

		/**
		 * isModel is true for images decoded by decodeFileForModel (bundled models and saved user
		 * photos); camera, gallery and Facebook images arrive with isModel false and scale 1.0.
		 */
		public void onBitmapSelected(NewPhoto origin, Bitmap bmp, float scale, boolean isModel);
		public void onBadPhotoSelected(NewPhoto origin);
		public void onAdjustSelected(NewPhoto origin);
		public void onResetSelected(NewPhoto origin);
		public Activity getActivity(NewPhoto origin);
		/**
		 * The dialog passes 1 for the gallery choice and 0 for the camera choice instead of
		 * starting them directly.
		 */
		void requestPermission( int requestType );
	}



	/**
	 * Subdirectory of FilePaths.getDefaultSaveDirectory() shared by saving, listing and picking
	 * user photos.
	 */
	private final String SAVE_DIRECTORY = "user_photos";
	/**
	 * Base name handed to FilePaths.getNextAvailableFilename when saving a new user photo.
	 */
	private final String SAVE_FILE_KEYWORD = "model";



	/**
	 * Request codes are taken per instance from RequestCodes with this as owner; onActivityResult
	 * compares incoming codes against them, and against the camera and gallery helpers' codes, to
	 * decide which results belong to this picker.
	 */
	private final int PICK_MODEL = RequestCodes.nextCode(this,0);
	private final int PICK_MYPHOTO = RequestCodes.nextCode(this,1);
	private final int PICK_FACEBOOK = RequestCodes.nextCode(this,2);

	/**
	 * The click handler matches the tapped item by its label text, so labels must stay distinct;
	 * OTHER is never added to the dialog in this class.
	 */
	public static enum DialogChoices {
		MYPHOTO ("My Photo"),
	    MODEL ("Model"),
	    GALLERY ("Gallery"),
		CAMERA ("Camera"),
	    FACEBOOK ("Facebook"),
	    CLEAR ("Clear Photo"),
	    CANCEL ("Cancel"),
	    OTHER("Other...");

	    private String mName;

	    DialogChoices(String name) {
	        mName = name;
	    }

	    public String getName() {
	        return mName;
	    }
	}

	int mState = STATE_IDLE;
	boolean mEnableAdjust = true;
	/**
	 * Helpers are created when a pick starts or lazily in onActivityResult, and set back to null
	 * once a result has been handled.
	 */
	PhoneCameraHelper mPhoneCamera;
	GalleryUtils mGallery;

	private Delegate delegate;

	/**
	 * Rejecting a null delegate here is what lets most methods call delegate.getActivity without a
	 * check.
	 */
	public NewPhoto(final Delegate del) {
		if (del == null)
			throw new RuntimeException("You must implement the delegate of this class.");
		delegate = del;
	}

	/**
	 * The item list is built per call, so positions shift with what is offered; the click handler
	 * therefore maps a position back to its label and not to a fixed index.
	 */
	public void askNewPhotoOption() {

		AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity(this));
		builder.setTitle(R.string.new_photo_title);

		ArrayList<String> arrayBuilder = new ArrayList<String>();
		// "My Photo" is only offered when saved user photos exist
		if (containsUserPhoto())
			arrayBuilder.add(DialogChoices.MYPHOTO.getName());
		arrayBuilder.add(DialogChoices.MODEL.getName());
		arrayBuilder.add(DialogChoices.GALLERY.getName());

		// The camera option is only offered where DeviceInfo reports a camera.
		if (DeviceInfo.supportsCamera()) {
			arrayBuilder.add(DialogChoices.CAMERA.getName());
		}

        // the Facebook option is not offered on the Samsung store
        if ( AppKeys.getShared().appStore != AppKeys.AppStore.Samsung ) {
            arrayBuilder.add(DialogChoices.FACEBOOK.getName());
        }

		arrayBuilder.add(DialogChoices.CLEAR.getName());
		arrayBuilder.add(DialogChoices.CANCEL.getName());

		final String[] items = arrayBuilder.toArray(new String[arrayBuilder.size()]);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: with no saved photos and a camera present, items start Model, Gallery,
				// Camera, so which = 2 gives "Camera" and requestPermission(0); Cancel matches no
				// branch and only closes the dialog.
				String whichStr = items[which];
				if (whichStr.equals(DialogChoices.MYPHOTO.getName()))
					startMyPhoto();
				else if (whichStr.equals(DialogChoices.MODEL.getName()))
					startModel();
				else if(whichStr.equals(DialogChoices.GALLERY.getName()))
					delegate.requestPermission( 1 );
				else if(whichStr.equals(DialogChoices.CAMERA.getName()))
					delegate.requestPermission( 0 );
				else if(whichStr.equals(DialogChoices.FACEBOOK.getName()))
					startFacebook();
				else if (whichStr.equals(DialogChoices.CLEAR.getName()))
					startReset();

	        	// Runs for every tapped item, Cancel included, so every choice is tracked.
	        	FlurryTracking.newPhotoOptionSelected(whichStr);
			}
		});

		builder.show();
	}

	/**
	 * True only when the directory exists and holds at least one file accepted by ImageFilter;
	 * listFiles returning null is treated as no photos.
	 */
	private boolean containsUserPhoto() {
		File defaultDir = FilePaths.getDefaultSaveDirectory();
    	File saveDir = new File(defaultDir, SAVE_DIRECTORY);
    	if (saveDir.exists()) {
    		File[] allFiles = saveDir.listFiles(new FilePaths.ImageFilter());
    		return !(allFiles == null || allFiles.length == 0);
    	} else {
    		return false;
    	}
	}

	public int getState() {
		return mState;
	}

	private boolean isInternetRequired(String filePath) {
		return (filePath.contains("http://") ||
				filePath.contains("https://") ||
				filePath.contains("ftp://"));
	}

	/**
	 * Null paths and remote paths without a connection are refused up front. Otherwise the decode
	 * is capped at MemoryManager's pixel budget, and each caught failure shows a dialog and files
	 * a silent error report. An out-of-memory failure also lowers the memory settings for later
	 * decodes, but there is no retry here.
	 */
	private void decodeFileForBitmap(String filePath) {
		if (filePath == null) {
            DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
            handleBadPhotoSelected();
		} else if(isInternetRequired(filePath) && !DeviceInfo.isInternetConnected()) {
		    DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_needinternet_photo_title, R.string.dialogok_needinternet_photo_message);
		    handleBadPhotoSelected();
		} else {
			Bitmap galleryBmp = null;
            try {
                galleryBmp = PhoneCameraHelper.decodeFileForIP(filePath, MemoryManager.getPixelCountForPhoto());
            } catch (FileNotFoundException e) {
                DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                reportHandledSilentException(e, filePath);
            } catch (IOException e) {
                DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
                reportHandledSilentException(e, filePath);
            } catch (OutOfMemoryError e) {
                DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_nomem_photo_title, R.string.dialogok_nomem_photo_message);
                reportHandledSilentException(e, filePath);

                MemoryManager.reduceForLowMemory();
                MemoryManager.onOutOfMemoryDetected(true);
            }

            // galleryBmp stays null after any caught failure, so this test also ends the error
            // paths in handleBadPhotoSelected.
            if (galleryBmp == null) {
            	handleBadPhotoSelected();
            } else {
                this.onNewPhotoReady(galleryBmp, 1.0f, false);
            }
		}
	}

	private void decodeFileForModel(String filePath) {
		final boolean fromAsset = filePath.startsWith("asset://");
		Bitmap modelBmp = null;
		try {
			int pixelCounts = MemoryManager.getPixelCountForPhoto();
			modelBmp = BitmapUtils.decode(filePath, Bitmap.Config.ARGB_8888, true, pixelCounts);

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e) {

			// on out of memory we attempt to lower memory parameter of the caches
			// and try again
			MemoryManager.reduceForLowMemory();
			MemoryManager.onOutOfMemoryDetected(true);

			try {
				int pixelCounts = MemoryManager.getPixelCountForPhoto();
				modelBmp = BitmapUtils.decode(filePath, Bitmap.Config.ARGB_8888, true, pixelCounts);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (OutOfMemoryError e2) {
				// second attempt failed as well, so we abort
				String msg = "MDFC - Device out of memory. Failed to decode model image. From asset? " + fromAsset + " " +  MemoryManager.getMemoryInfo();
				throw new OutOfMemoryError(msg);
			}
		}

		if (modelBmp == null) {
			if (fromAsset) {
				throw new RuntimeException("Could not load model image: " + filePath);
			} else {
				handleBadPhotoSelected();
			}
		} else {
			// decodeBounds reads the file's original size. Example: a 2000 px wide file decoded to
			// 1000 px gives scaleTaken 0.5, and the delegate receives that factor in both calls.
			BitmapFactory.Options options = BitmapUtils.decodeBounds(filePath);
			float origWidth = options.outWidth;
			float scaleTaken = (float)modelBmp.getWidth()/origWidth;
			delegate.loadFacepointsFor(this, filePath, scaleTaken);
			onNewPhotoReady(modelBmp, scaleTaken, true);
		}
	}

	public void enableAdjust(boolean enable) {
		mEnableAdjust = enable;
	}

	/**
	 * mState is reset first, even for codes this picker does not own. ownThisRequest marks a
	 * recognised code: successful paths return early, while a recognised code that was cancelled
	 * or failed ends in handleBadPhotoSelected. Unrecognised codes change nothing else.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		mState = STATE_IDLE;
		boolean ownThisRequest = false;
		if (requestCode == PICK_MODEL || requestCode == PICK_MYPHOTO) {
			ownThisRequest = true;
			Log.d(TAG, "Request code is for model or MyPhoto.");
			if (resultCode == Activity.RESULT_OK) {
				// "selected_file" is the extra returned by PhotoPickerActivity; PICK_MYPHOTO also
				// goes through decodeFileForModel, so saved user photos are decoded as models.
				String selectedFile = data.getStringExtra("selected_file");
				decodeFileForModel(selectedFile);
				return;
			}
		}
		if (requestCode == PhoneCameraHelper.getRequestCode(this)) {
			ownThisRequest = true;
			Log.d(TAG, "Request code is for camera.");
			if (resultCode == Activity.RESULT_OK) {
				// The helper is rebuilt when null so a camera result can still be read, then
				// cleared; a null bitmap shows the dialog and still falls through to
				// handleBadPhotoSelected.
				if (mPhoneCamera == null)
					mPhoneCamera = new PhoneCameraHelper(this);
				Bitmap cameraBmp = mPhoneCamera.getBitmap(delegate.getActivity(this), requestCode, resultCode, data);
				mPhoneCamera = null;
				if (cameraBmp != null) {
					onNewPhotoReady(cameraBmp, 1.0f, false);
					return;
		        } else {
		        	DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_camera_fail_title, R.string.dialogok_camera_fail_message);
		        }
			}
		}
		// The gallery request code is obtained through the Activity, so getActivity must be usable
		// when results arrive.
		if (requestCode == GalleryUtils.getRequestCode(delegate.getActivity(this), this)) {
			ownThisRequest = true;
			Log.d(TAG, "Request code is for gallery.");
			if (resultCode == Activity.RESULT_OK) {
				if (mGallery == null)
					mGallery = new GalleryUtils(delegate.getActivity(this), this);
				mGallery.start(requestCode, resultCode, data, this);
				mGallery = null;
				return;
			}
		}
		if (requestCode == PICK_FACEBOOK) {
			ownThisRequest = true;
			Log.d(TAG, "Request code is for facebook.");
	        if (resultCode == Activity.RESULT_OK) {
				// The Facebook picker returns the chosen image as the Intent's data string, which
				// may be a remote URL; decodeFileForBitmap checks connectivity for that case.
				String fileName = data.getDataString();
				decodeFileForBitmap(fileName);
				return;
	        }
		}
		if (ownThisRequest)
			handleBadPhotoSelected();
	}

	private void handleBadPhotoSelected() {
		if (delegate!= null)
			delegate.onBadPhotoSelected(this);
	}

	/**
	 * Expects a ".dat" file beside the bitmap with the same base name, as saveUserPhoto writes
	 * (for example ".../model2.png" pairs with ".../model2.dat"). A missing bitmap throws, while a
	 * missing data file, an undecodable bitmap or a failed fps.load reports a bad photo once at
	 * the end.
	 */
	private void loadUserPhoto(String bmpFilePath, FacePoints fps) {

		// make sure files exists for the inputed file path
		boolean success = true;
		String dataFilePath = FilePaths.removeExtension(bmpFilePath) + ".dat";
		File bmpFile = new File(bmpFilePath);
		File dataFile = new File(dataFilePath);
		if (bmpFile.exists() == false || bmpFile.isFile() == false) {
			throw new RuntimeException(bmpFilePath + " doesn't exits");
		} else if (dataFile.exists() == false || dataFile.isFile() == false) {
			Log.d(TAG, dataFilePath + " doesn't exist.");
			success = false;
		}

		// load bitmap file
		if (success == true) {
			Bitmap bmp = null;
			FileInputStream bmpIn = null;
			try {
				bmpIn = new FileInputStream(bmpFile);
				bmp = BitmapFactory.decodeStream(bmpIn);
				bmpIn.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				success = false;
			} catch(IOException e) {
				e.printStackTrace();
				success = false;
			} finally {
				// closeQuietly ignores a null or already closed stream, so the stream is closed on
				// every path, including when decoding throws.
				IOUtils.closeQuietly(bmpIn);
			}
			if (bmp == null) {
				Log.d(TAG, "Failed to load " + bmpFilePath);
				success = false;
			}
		}

		// load data for facepoints
		if (success == true) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(dataFile);
				DataInputStream dataStream = new DataInputStream(inputStream);
				// fps is filled in place from the data stream; its format is whatever
				// FacePoints.save wrote.
				fps.load(dataStream);
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				success = false;
			} catch(IOException e) {
				e.printStackTrace();
				success = false;
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}

		if (success == false) {
			handleBadPhotoSelected();
		}

		return;
	}

	private void onNewPhotoReady(Bitmap bmp, float scale, boolean isModel) {
		if (delegate != null)
			delegate.onBitmapSelected(this, bmp, scale, isModel);
	}

	/**
	 * Keeps only the directory part of the path. For example "/sdcard/Pictures/a.jpg" becomes
	 * "/sdcard/Pictures", and a path with no slash is kept whole. The custom data is added just
	 * for this one silent report and removed afterwards, so later reports do not carry it.
	 */
	private void reportHandledSilentException(Throwable e, String filename) {
		int end = filename.lastIndexOf("/");
		if (end < 0)
			end = filename.length();
		String filepath = filename.substring(0, end);
		ACRA.getErrorReporter().putCustomData("handled", "true");
		ACRA.getErrorReporter().putCustomData("file_path", filepath);
        ACRA.getErrorReporter().handleSilentException(e);
        ACRA.getErrorReporter().removeCustomData("file_path");
		ACRA.getErrorReporter().removeCustomData("handled");
	}

	/**
	 * Returns the base name without extension on success, or null if either write fails. The file
	 * of the failed step is deleted so a half-written PNG or .dat is not left behind.
	 */
	public String saveUserPhoto(Bitmap bmp, FacePoints fps, float scale) {
		File defaultDir = FilePaths.getDefaultSaveDirectory();
    	File saveDir = new File(defaultDir, SAVE_DIRECTORY);
		if (!saveDir.exists())
			saveDir.mkdir();

		String filenameNoExt = FilePaths.getNextAvailableFilename(saveDir, SAVE_FILE_KEYWORD);
		String bmpFilename = filenameNoExt + ".png";
		File bmpFile = new File(saveDir, bmpFilename);
		boolean success = saveUserBitmap(bmp, bmpFile);
		if (success == false) {
			bmpFile.delete();
			filenameNoExt = null;
		} else {
			String fpsFilename = filenameNoExt + ".dat";
			File fpsFile = new File(saveDir, fpsFilename);
			success = saveUserFacepoints(fps, fpsFile, scale);
			if (success == false) {
				fpsFile.delete();
				filenameNoExt = null;
			}
		}
		return filenameNoExt;
	}

	/**
	 * Rewrites the .dat of a base name returned earlier by saveUserPhoto. If that PNG no longer
	 * exists, the .dat is deleted rather than saved.
	 */
	public void saveFacepointsOnly(String filenameNoExt, FacePoints fps, float scale) {
		File defaultDir = FilePaths.getDefaultSaveDirectory();
    	File saveDir = new File(defaultDir, SAVE_DIRECTORY);
		if (!saveDir.exists()) {
			Log.e(TAG, saveDir.getPath() + " does not exist. You should be calling saveUserPhoto first.");
		} else {
			String bmpFilename = filenameNoExt + ".png";
			File bmpFile = new File(saveDir, bmpFilename);
			String fpsFilename = filenameNoExt + ".dat";
			File fpsFile = new File(saveDir, fpsFilename);

			// if bitmap file doesn't exist, then delete the fpsFile
			// and don't attempt to continue saving the facepoints
			if (bmpFile.exists() == false) {
				fpsFile.delete();
			} else {
				boolean success = saveUserFacepoints(fps, fpsFile, scale);
				if (success == false) {
					fpsFile.delete();
				}
			}
		}
		return;
	}

	/**
	 * PNG is lossless, so the quality value of 100 does not change the output.
	 */
	private boolean saveUserBitmap(Bitmap bmp, File bmpFile) {
		boolean success = true;

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(bmpFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch(IOException e) {
			e.printStackTrace();
			success = false;
		} finally {
			IOUtils.closeQuietly(outStream);
		}
		return success;
	}

	/**
	 * The scale is written through FacePoints.save along with the points; loadUserPhoto reads the
	 * file back with fps.load.
	 */
	private boolean saveUserFacepoints(FacePoints fps, File fpsFile, float scale) {
		boolean success = true;

		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(fpsFile);
			DataOutputStream dataStream = new DataOutputStream(outStream);
			fps.save(dataStream, scale);
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch(IOException e) {
			e.printStackTrace();
			success = false;
		} finally {
			IOUtils.closeQuietly(outStream);
		}
		return success;
	}

	void startAdjust() {
		if (delegate != null)
			delegate.onAdjustSelected(this);
	}

	/**
	 * The state moves to STATE_PHOTO only when takePhoto reports that the camera was launched.
	 */
	public void startCamera() {
		mPhoneCamera = new PhoneCameraHelper(this);
		boolean started = mPhoneCamera.takePhoto(delegate.getActivity(this));
		if (started)
			mState = STATE_PHOTO;
	}

	public void startDefaultModel() {
		String defaultModelAsset = "asset://Models/model3.jpg";
		decodeFileForModel(defaultModelAsset);
	}

	/**
	 * Without a connection only a dialog is shown and mState stays unchanged; otherwise the picker
	 * is launched with PICK_FACEBOOK.
	 */
	void startFacebook() {
	    if(!DeviceInfo.isInternetConnected()) {
	        DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_nointernet_title, R.string.dialogok_nointernet_message);
	    } else {

			Activity activity = delegate.getActivity(this);
			Intent intent = new Intent(delegate.getActivity(this), FacebookPhotoPickerActivity.class);
			activity.startActivityForResult(intent, PICK_FACEBOOK);
			mState = STATE_FACEBOOK;
	    }
	}


	/**
	 * mState is set without checking whether the gallery intent actually started.
	 */
	public void startGallery() {
		GalleryUtils.startGalleryIntent(delegate.getActivity(this), this);
		mState = STATE_PHOTO;
	}

	/**
	 * "Models" is an asset directory, marked as such to PhotoPickerActivity with is_model_photos
	 * true.
	 */
	void startModel() {
		final String dirStr = "Models";
		// use our special picker for the model pictures since they are stored in the assets
		Activity activity = delegate.getActivity(this);
		Intent intent = new Intent(activity, PhotoPickerActivity.class);
		intent.putExtra("is_model_photos", true);
		intent.putExtra("input_directory", dirStr);
		activity.startActivityForResult(intent, PICK_MODEL);
		mState = STATE_PHOTO;
	}

	/**
	 * The dialog offers this only when containsUserPhoto is true; if the directory is gone, it
	 * logs and leaves mState unchanged.
	 */
	void startMyPhoto() {
		File defaultDir = FilePaths.getDefaultSaveDirectory();
    	File saveDir = new File(defaultDir, SAVE_DIRECTORY);
    	if (saveDir.exists() && saveDir.isDirectory()) {
			// use our special picker for the saved user photos
			Activity activity = delegate.getActivity(this);
			Intent intent = new Intent(activity, PhotoPickerActivity.class);
			intent.putExtra("is_model_photos", false);
			intent.putExtra("input_directory", saveDir.getPath());
			activity.startActivityForResult(intent, PICK_MYPHOTO);
			mState = STATE_PHOTO;
    	} else {
    		Log.e(TAG, saveDir.getPath() + " doesn't exist.");
    	}
		return;
	}

	void startReset() {
		if (delegate != null)
			delegate.onResetSelected(this);
	}

	/**
	 * Only the "onActivityResult" signal is handled; params must hold request code, result code
	 * and Intent in that order, with the two codes converted by SignalManager.toInt.
	 */
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName,
			Object[] params) {
		if (signalName.equals("onActivityResult")) {
			int requestCode = SignalManager.toInt(params[0]);
			int resultCode = SignalManager.toInt(params[1]);
			Intent data = (Intent)params[2];
			onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null file name here reaches decodeFileForBitmap's bad-photo dialog.
	 */
	@Override
	public void OnFileObtained(String fileName) {
		decodeFileForBitmap(fileName);
	}
}
