package com.selverel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.libs.utils.AssertUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("javadoc")
public final class FilePaths {
	private static final String TAG = "FilePaths";

	/**
	 * @deprecated call AppKeys.setContext instead of this function
	 */
	@Deprecated
	public static void setContext(Context c) {
		Log.e(TAG, "You should not use FilePaths.setContext()");
		// An already-set context is never replaced.
		if (AppKeys.getContext() == null) {
			AppKeys.setContext(c);
		}
	}

	public static Context getContext() {
		return AppKeys.getContext();
	}

	public static String pathFromURI(Uri uri) {
		String path = uri.getPath();
		String t_path = getPath(uri);
		if (t_path != null)
			path = t_path;
		return path;
	}

	@SuppressWarnings("deprecation")
	private static String getPath(Uri uri) {
		if (uri == null) return null;

		//The _data column is only available in some URIs.
		//if the URI does not have _data column, then return NULL.

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(uri, projection,
				null, null, null);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "Column " + projection[0] + " cannot be found in " + uri.toString());
		}
		final Cursor fcursor = cursor;
		try {
			if (cursor != null && cursor.getCount() != 0) {
				int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				if (cursor.getCount() == 0) {
					return null;
					}

                    if (cursor.getColumnCount() <= column_index) {
                        return null;
                    } else {
                        return cursor.getString(column_index);
                    }
                }
		}
		finally {
			// The cursor is wrapped so closing goes through closeQuietly and a null cursor is
			// skipped; fcursor exists because the anonymous class can only capture a final
			// variable.
			IOUtils.closeQuietly(new Closeable() {
				@Override
				public void close() throws IOException {
					if (fcursor != null) fcursor.close();
				}
			});
		}
		return null;
	}

	public static InputStream openInput(String fileName) throws IOException {
		InputStream input = null;
		if (fileName.startsWith("file://")) {
			fileName = fileName.substring("file://".length());
			input = new FileInputStream(fileName);
		}
		else if (fileName.startsWith("asset://")) {
			fileName = fileName.substring("asset://".length());
			input = getContext().getAssets().open(fileName);
		}
		else if (fileName.matches("^[a-zA-Z0-9]+:\\/\\/.*$")) {
			Uri u = Uri.parse(fileName);
			input = getContext().getContentResolver().openInputStream(u);
		}
		else {
			input = new FileInputStream(fileName);
		}
		return input;
	}

	public static File getFile(String fileName) {
		return new File(getDefaultSaveDirectory(), fileName);
	}

	public static File getDefaultSaveDirectory() {
		File dir = getContext().getExternalFilesDir(null);
		// External storage is used only with write permission; otherwise, or when it is
		// unavailable, the internal files directory is used.
		if (!AppKeys.hasWritePermission()) {
			dir = null;
		}
		if (dir == null) {
			dir = getContext().getFilesDir();
		}
		if (dir == null) {
			throw new RuntimeException("Cannot find a valid directory assigned to this app.");
		}
		return dir;
	}

	public static Uri getUri(File file) {
		String packageName = AppKeys.getContext().getPackageName();
		Uri uri = null;
		try {
			// The provider authority used here is the app's package name, so the manifest
			// declaration must use the same authority.
			uri = FileProvider.getUriForFile(getContext(), packageName, file);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getUri failed, likely caused by not having a file provider in the app."
					+ " \n Android 7.0 includes changes to permissions that may affect your app.\n"
					+ "The recommended way to share the content of a private file is using the FileProvider.");
			Log.e(TAG, "If you are targeting api level 24 and above, you need to have file provider set up and declared in the app manifest."
					+ " \n Details can be found at : "
					+ "\nhttps://developer.android.com/reference/android/support/v4/content/FileProvider.html");
			Log.e(TAG, "The authority give to the file provider need to be your app's package name.");
			Log.e(TAG, "Make sure your app has the appropriate combination of files-path, external-files-path, and external-cache-path required for your app declared in file_paths.xml."
							+ "\nIf you are not sure, declare all three to be safe.");
		}
		getContext().grantUriPermission("com.selverel.utils", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		getContext().grantUriPermission("com.selverel.utils", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uri;
	}

	/**
	 * Get the next available filename suffix in the directory
	 * 
	 * @param dir
	 *            File Directory
	 * @param filenameKeyword
	 *            Keyword in the filename
	 * @param suffixException
	 *            IDs to exclude and increment, useful if there is a gap
	 * @return a number (start from 1) that indicates the next available file
	 *         suffix.
	 */
	public static int getNextAvailableFilenameSuffix(File dir,
			String filenameKeyword, Integer[] suffixException) {
		if (dir == null) throw new NullPointerException("Directory is null");
		if (!dir.isDirectory()) throw new IllegalArgumentException("File dir is not a directory");
		if (TextUtils.isEmpty(filenameKeyword)) filenameKeyword = "NewFile";

		// last available number
		int lastNumber = 1;

		if (suffixException != null && suffixException.length > 0){
			// The first free number starts one above the largest excluded id, and never below 1:
			// exceptions {3, 5} start the search at 6; an exception of -1 keeps it at 1.
			lastNumber = Math.max(Collections.max(Arrays.asList(suffixException)) + 1, 1);
		}
		
		File[] allfiles = dir.listFiles();
		if (allfiles != null) {
			for (File f : allfiles) {
				// All extensions are stripped before matching, so "NewFile_4.tar.gz" counts as
				// suffix 4 for keyword "NewFile".
				String tstr = removeExtension(f.getName());
				// Only the last underscore separates keyword from number, so a keyword may itself
				// contain underscores.
				int idx = tstr.lastIndexOf("_");
				if (idx > 0) {
					if (tstr.substring(0, idx).equals(filenameKeyword)) {
						// Take last string of integer
						String[] numbers = tstr.replaceAll("[^0-9]+",
								" ").split(" ");

						if (numbers != null && numbers.length != 0) {
							// Find the largest number
							int curnumber = Integer
									.parseInt(numbers[numbers.length - 1]);
							
							if (curnumber >= lastNumber) {
								lastNumber = curnumber + 1;
							}
						}
					}
				}
			}
		}
		
		return lastNumber;
	}

	public static int getNextAvailableFilenameSuffix(File dir,
			String filenameKeyword) {
		
		return getNextAvailableFilenameSuffix(dir, filenameKeyword, null);
	}

	/**
	 * Find the next available file name in the folder. Name is in format:
	 * keyword_suffix
	 * 
	 * @param dir
	 *            Directory to check for file existence
	 * @param filenameKeyword
	 *            First part of the filename before suffix
	 * @param exception
	 *            An exception to ignore when searching for available filename
	 *            suffix
	 * @return Filename available in the specific directory
	 */
	public static String getNextAvailableFilename(File dir,
			String filenameKeyword, String[] exception) {
		// exception must not be null; its length is read without a check.
		Integer[] suffixException = new Integer[exception.length];
		
		for (int i = 0; i < exception.length; i++){
			suffixException[i] = getSuffixFromFilename(exception[i]);
		}
		
		int lastNumber = getNextAvailableFilenameSuffix(dir, filenameKeyword,
				suffixException);

		String filename = filenameKeyword + "_" + lastNumber;

		// The existence check uses the name without an extension, matching the returned string.
		File newfile = new File(dir, filename);
		
		AssertUtils.assertOn(!newfile.exists(),
				"File should not exist just yet");
		
		return filename;
	}

	/**
	 * Get number from filename in format *_#
	 * @param filename
	 * @return ID as *_#
	 */
	private static int getSuffixFromFilename(String filename){
		int result = -1;
		int idx = filename.lastIndexOf("_");

		if (idx >= 0 && idx < filename.length() - 1) {
			try {
				// "img_12" gives 12; "img_1.png" and "img_" give -1, which the suffix search
				// treats as no exclusion.
				result = Integer.parseInt(filename.substring(idx + 1));
			}
			catch (NumberFormatException e) {
				Log.d(TAG, "invalid fileName: " + filename);
				result = -1;
			}
		}
		return result;
	}
	/**
	 * Find the next available file name in the folder. Name is in format:
	 * keyword_suffix
	 * 
	 * @param dir
	 *            Directory to check for file existence
	 * @param filenameKeyword
	 *            First part of the filename before suffix
	 * @return Filename available in the specific directory
	 */
	public static String getNextAvailableFilename(File dir,
			String filenameKeyword) {
		int lastNumber = getNextAvailableFilenameSuffix(dir, filenameKeyword);

		String filename = filenameKeyword + "_" + lastNumber;

		File newfile = new File(dir, filename);
		
		AssertUtils.assertOn(!newfile.exists(),
				"File should not exist just yet");
		
		return filename;
	}

	/**
	 * @param name
	 * @return whether the path has a file extension
     */
	public static boolean hasExtension(String name) {
		int k, x;
		k = name.lastIndexOf(".");
		x = name.lastIndexOf("/");
		// A dot only counts when it comes after the last slash: "dir.d/file" has no extension,
		// ".hidden" has one.
		if (k != -1 && (x < 0 || (x >= 0 && x <= k))) {
			return true;
		} else
			return false;
	}

	/**
	 * Filter files with image extensions.
	 * 
	 * <pre>
	 * Usage:
	 * 		File dir = new File(&quot;&quot;);
	 * 		File[] files = dir.listFiles(new ImageFilter());
	 * </pre>
	 * 
	 */
	public static class ImageFilter implements FileFilter {
		public static String getExtension(String path) {
			// Greedy match removes everything through the last dot: "photo.Final.JPG" gives "jpg".
			// A name with no dot is returned whole.
			String ext = path.replaceAll(".*\\.", "");
			return ext.toLowerCase(Locale.US);
		}

		@Override
		public boolean accept(File pathname) {
			boolean result = false;
			
			String name = pathname.getName();
			if (name != null && !name.equals("")) {
				String ext = getExtension(name);
				
				if (ext.equals("png")) {
					result = true;
				}
				else if (ext.equals("jpg")) {
					result = true;
				}
				else if (ext.equals("jpeg")) {
					result = true;
				}
			}
			return result;
		}		
	}
	
	/**
	 * @param filename
	 * @return whether it's an image file
	 */
	public static boolean isImageFile(String filename) {
		String ext = ImageFilter.getExtension(filename);
		
		return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg");
	}
	
	/**
	 * @param name
	 * @return name without the extension
	 */
	public static String removeExtensionLevel(String name) {
		if (hasExtension(name)) {
			int k;
			k = name.lastIndexOf(".");
			return name.substring(0, k);
		} else
			return name;
	}

	/**
	 * @param name
	 * @return name with all extensions removed
	 */
	public static String removeExtension(String name) {
		// Strips every extension: "a.tar.gz" becomes "a", and ".hidden" becomes "".
		while (hasExtension(name)) {
			name = removeExtensionLevel(name);
		}
		return name;
	}

	/**
	 * @param name
	 * @param extension
	 * @return name with all its extensions replaced by extension
	 */
	public static String setExtension(String name, String extension) {
		if (extension.substring(0, 1).equals(".")) {
			extension = extension.substring(1);
		}
		// Replaces all extensions, with or without a leading dot: ("a.tar.gz", ".zip") gives
		// "a.zip".
		return removeExtension(name) + "." + extension;
	}

	/**
	 * @param name
	 * @return The first instance of extension
	 */
	public static String getExtension(String name) {
		String result = null;
		int i = name.lastIndexOf("/") + 1;
		if (i < 0) i = 0;
		// skip leading dots of the file name
		for (; name.substring(i, i + 1).equals("."); i++) {
		}
		int j = name.indexOf(".", i);
		// Returns everything after the first dot: "archive.tar.gz" gives "tar.gz"; a trailing dot
		// as in "name." gives null.
		if (j >= 0 && j < name.length() - 1) {
			result = name.substring(j + 1);
		}
		return result;
	}

	public static class BaseNameFilter implements FileFilter {
		private String baseName;

		public static String removeExtension(String path) {
			int index = path.lastIndexOf(".");
			// An index of 0 keeps dot-leading names whole, so ".nomedia" stays ".nomedia".
			if (index > 0) {
				return path.substring(0, index);
			}
			return path;
		}

		/**
		 * Must be called before accept; with no base name set, equals(null) is false and nothing
		 * matches.
		 */
		public void setBaseName(String baseName) {
			this.baseName = baseName.toLowerCase(Locale.US);
		}

		@Override
		public boolean accept(File pathname) {
			boolean result = false;
			
			String name = pathname.getName();
			if (name != null && name.length() > 0) {
				name = removeExtension(name);
				name = name.toLowerCase(Locale.US);
				if (name.equals(baseName)) {
					result = true;
				}
			}

			return result;
		}
	}

	/**
	 * @param path
	 * @return the basename of path
	 */
	public static String getBaseName(String path) {
		// Yields the text after the last slash; with no slash the whole path is returned.
		int index = path.lastIndexOf("/") + 1;
		String result = path;
		if (index >= 0) result = path.substring(index);
		return result;
	}
	
	/**
	 * Deletes all files in specified directory with the given basename, i.e. deletes
	 * file.jpg along with file.bmp, file.png, etc.
	 * WARNING: Dangerous function! use with care.
	 * @param dir The directory in which files with the given basename should be deleted
	 * @param baseName The basename of the file(s) to be deleted
	 * @return The number of files that were deleted.
	 */
	public static int deleteBaseNames(String dir, String baseName) {
		if (dir == null) throw new NullPointerException("dir must not be null");
		
		if (baseName.startsWith("file://")) {
			baseName = baseName.substring("file://".length());
		}
		BaseNameFilter baseNameFilter = new BaseNameFilter();
		// Only the last extension is removed and the comparison ignores case: "photo.jpg" deletes
		// photo.png and PHOTO.bmp, but not photo.tar.gz, whose base is "photo.tar".
		baseName = BaseNameFilter.removeExtension(baseName);
		baseNameFilter.setBaseName(baseName);
		File baseDir = new File(dir);
		File[] filesToDelete = baseDir.listFiles(baseNameFilter);
		int count = 0;
		if (filesToDelete != null) {
			for (File f : filesToDelete) {
				boolean success = f.delete();
				if (success) {
					Log.d(TAG, "Deleted " + f.getAbsolutePath());
					count++;
				} else {
					Log.d(TAG, "Failed to delete " + f.getAbsolutePath());
				}
			}
		}

		return count;
	}
	
	/**
	 * Deletes all files in specified directory with the given basename, i.e. deletes
	 * file.jpg along with file.bmp, file.png, etc.
	 * WARNING: Dangerous function! use with care.
	 * @param absolutePathToFileName The absolute path to the file whose basename is to be deleted.
	 * @return The number of files that were deleted.
	 */
	public static int deleteBaseNames(String absolutePathToFileName) {
		File file = new File(absolutePathToFileName);
		// A bare file name has no parent, so dir is null and the two-argument overload throws.
		String dir = file.getParent();
		String baseName = file.getName();
		return deleteBaseNames(dir, baseName);
	}

	public static File getCacheDir(){
		Context context = AppKeys.getContext();
		File mycache = context.getExternalCacheDir();

		// Falls back to the internal cache when external storage is unavailable.
		if (mycache == null)
			mycache = context.getCacheDir();

		return mycache;
	}


    /***
     * Delete both the internal and the external cache directories with all their files
     */
    public static void cleanCacheDirs() {
        Context context = AppKeys.getContext();

        // delete internal cache dir
        try {
            // Both cache directories themselves are removed, not only their contents; any
            // exception is swallowed so a failure leaves the rest untouched.
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteDir(cacheDir);
            }
            // delete external cache dir
            cacheDir = context.getExternalCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteDir(cacheDir);
            }
        } catch (Exception ex) {
        }
    }

    /***
     * @param dir existing file object to delete
     * @return true if successfully deleted; false otherwise
     */
	public static boolean deleteDir(File dir) {
		if (dir != null) {
		    if (dir.isDirectory()) {
		        String[] children = dir.list();
		        if (children != null) {
			        for (int i=0; i<children.length; i++) {
			            // Depth first: children are removed before their parent, and the first
			            // failure stops the walk, leaving the remaining entries on disk.
			            boolean success = deleteDir(new File(dir, children[i]));
			            if (!success) {
			                return false;
			            }
			        }
		        }
		    }
		    // The directory is now empty so delete it
		    return dir.delete();
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes the contents of the input directory, but leaves the directory intact.
	 * @param dir The directory whose contents will be deleted.
	 * @return True if successfully deleted; false otherwise.
	 */
	public static boolean deleteDirContents(File dir) {
		if (dir == null) {
			return false;
		}
		
		// The directory itself is deleted and then recreated empty; the mkdir result is not
		// checked.
		boolean success = deleteDir(dir);
		if (success) {
			dir.mkdir();
		}
		return success;
	}

	/**
	 * Moves a file to new location.
	 * @param infile
	 *            input file
	 * @param outfile
	 *            output file
	 * @return true if successful
	 */
	public static boolean moveFile(File infile, File outfile) {
		// renameTo cannot move across file systems, so copying and deleting is the fallback.
		boolean success = infile.renameTo(outfile);
		if (!success) {
			// rename failed, copy the contents instead
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(infile);
				out = new FileOutputStream(outfile);
				IOUtils.copy(in, out);
				success = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			// now delete the original.
			if (success) {
				boolean r = infile.delete();
				// The move is still reported as successful when the original cannot be removed;
				// both copies then exist.
				if (!r) {
					Log.e(TAG, "when moving could not delete file " + infile);
				}
			}
		}
		return success;
	}

	public static boolean copyAssetToFile(String assetPath, final File dstFile) {
		boolean success = false;
		if (assetPath == null || assetPath.length() == 0) return success;
		if (assetPath.startsWith("asset://"))
			assetPath = assetPath.substring("asset://".length());
		InputStream in = null;
		OutputStream out = null;

		try {
			if (dstFile.exists() && !dstFile.isFile()) {
				throw new IOException(dstFile.getPath() + " must be a file.");
			}
			in = AppKeys.getAssetManager().open(assetPath);
			out = new FileOutputStream(dstFile);

			IOUtils.copy(in, out);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		// Removes a partly written destination, so a false result leaves no truncated file behind.
		if (!success) {
			dstFile.delete();
		}
		return success;
	}
	
	/**
	 * Does this path exist and contain at least one file?
	 * @param path The path to test
	 * @return true if the path is a nonempty directory, or false if it doesn't exist, isn't a directory, or contains nothing
	 */
	public static boolean isAssetDirectoryWithContents(String path) {
		boolean result = false;
		if (path == null || path.length() == 0) return result;
		if (path.startsWith("asset://"))
			path = path.substring("asset://".length());
		
		String[] contents = null;
		try {
			contents = AppKeys.getAssetManager().list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (contents != null && contents.length != 0) {
			result = true;
		}
		
		return result;
	}

	public static boolean copyAssetDirToDir(String assetPath, File dstDir) {
		boolean success = false;
		if (assetPath == null || assetPath.length() == 0) return success;
		if (dstDir == null) return success;
		if (!dstDir.exists()) {
			dstDir.mkdir();
		}
		
		if (assetPath.startsWith("asset://")) assetPath = assetPath.substring("asset://".length());

		String[] contents = null;
		try {
			contents = AppKeys.getAssetManager().list(assetPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (contents != null && contents.length > 0 && dstDir.isDirectory()) {
			//success defaults to false;
			for (String filename : contents) {
				// Checked once per entry; an interrupt returns false and leaves what was already
				// copied in place.
				boolean interrupted = Thread.currentThread().isInterrupted();
				if (interrupted) {
					success = false;
					return success;
				}
				String assetFilePath = assetPath + "/" + filename;
				// An asset path counts as a directory only if it lists children; an empty asset
				// directory falls through to the file branch.
				boolean isDirectory = isAssetDirectoryWithContents(assetFilePath);
				if (isDirectory) {
					File copyDir = new File(dstDir, filename);
					success = copyAssetDirToDir(assetFilePath, copyDir);
					if (!success) {
						return success;
					}
				} else {
					String ext = getExtension(filename);
					// Asset entries without an extension are skipped, not copied, and do not
					// affect success.
					if (ext == null) {
						Log.d(TAG, "No extension found. Skipping asset: " + assetFilePath);
					} else {
						File copyFile = new File(dstDir, filename);
						success = copyAssetToFile(assetFilePath, copyFile);
						if (!success) {
							return success;
						}
					}
				}
			}
			// Reached only when every entry succeeded or was skipped; an empty or unlistable asset
			// directory returns false.
			success = true;
		}
		
		return success;
	}
	
	public static boolean copyFileToFile(File srcFile, final File dstFile) {
		// Returning before any stream opens matters: opening the output on the same path would
		// truncate the source before it is read.
		if (srcFile.equals(dstFile)) {
			Log.d(TAG, "Same file: " + srcFile.getPath() + " and " + dstFile.getPath());
			//successfully "created" dstFile by doing nothing
			return true;
		}
		
		boolean success = false;
		InputStream in = null;
		OutputStream out = null;

		try {
			if (dstFile.exists() && !dstFile.isFile()) {
				throw new IOException(dstFile.getPath() + " must be a file.");
			}
			if (!srcFile.isFile()) {
				throw new IOException(srcFile.getPath() + " must exist and be a file.");
			}
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dstFile);
			
			IOUtils.copy(in, out);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		
		if (!success) {
			dstFile.delete();
		}
		return success;
	}

	/**
	 * Copy the contents of one directory to another. The source folder must exist;
	 * the destination folder is created if missing.
	 * Works recursively.
	 * @param srcDir The source directory to copy contents from
	 * @param dstDir The destination directory to copy contents to
	 * @return True if successfully copied contents; false otherwise.
	 */
	public static boolean copyDirToDir(File srcDir, File dstDir) {
		boolean result = false;

		if (srcDir == null || dstDir == null) {
			return result;
		}
		if (!dstDir.exists()) {
			dstDir.mkdir();
		}
		
		if (srcDir.isDirectory() && dstDir.isDirectory()) {
			// Set before the loop, so an empty source directory counts as a successful copy.
			// Entries that are neither file nor directory are passed over.
			result = true;
			
			File[] contents = srcDir.listFiles(); //copy all files!
			if (contents != null) {
				for (File file : contents) {
					boolean interrupted = Thread.currentThread().isInterrupted();
					if (interrupted) {
						result = false;
						break;
					}
					if (file.isDirectory()) {
						File copyDir = new File(dstDir, file.getName());
						boolean success = copyDirToDir(file, copyDir);
						if (!success) {
							result = false;
							break;
						}
					} else if (file.isFile()) {
						File copyFile = new File(dstDir, file.getName());
						boolean success = copyFileToFile(file, copyFile);
						if (!success) {
							result = false;
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Determines from the prefix if path is a file url. A url is not considered a file url
	 * if it has a ":" unless it starts with "file://" or "/".
	 * @param path
	 * @return Whether the url is a file
	 * 		
	 */
	public static boolean isFileUrl(String path) {
		return (path.startsWith("file://") || path.startsWith("/") || path.indexOf(":") < 0);
	}
	public static boolean isAssetUrl(String path) {
		return path.startsWith("asset://");
	}
	/**
	 * Return what's after the scheme portion of the path. If no scheme ("://") is in the string, then return path
	 * @return The path according to the isFileUrl() and isAssetUrl() criteria.
	 */
	public static String getPathComponent(String path) {
		int idx = path.indexOf("://");
		if (idx >= 0) {
			path = path.substring(idx + "://".length());
		}
		return path;
	}
	public static boolean assetExists(String path) {
		path = getPathComponent(path);
		path = getPathComponent(path);
		boolean assetExists = false;

		AssetManager am = AppKeys.getAssetManager();
		InputStream stream = null;
		try {
			stream = am.open(path);
			if (stream != null) {
				assetExists = true;
			}
		} catch (IOException e) {
			// not a big deal
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return assetExists;
	}
	
	/**
	 * @param path A file or asset url
	 * @return Whether the file/asset exists
	 */
	public static boolean urlPathExists(String path) {
		boolean result = false;
		if (isFileUrl(path)) {
			path = getPathComponent(path);
			File file = new File(path);
			result = file.exists();
		} else if (isAssetUrl(path)) {
			// Directories are tested by listing because opening an asset directory as a stream
			// fails.
			result = isAssetDirectoryWithContents(path) || assetExists(path);
		}
		return result;
	}
	
	/**
	 * Return a list of files and folders from the path. The returned items are under path.
	 * @param path Location to list files and folders.
	 * @return An array of strings, each item being a file or folder inside path, or null if path has no items
	 */
	public static String[] list(String path) {
		String[] ret = null;
		if (path.startsWith("asset://")) {
			AssetManager am = AppKeys.getAssetManager();
			String strippedPath = FilePaths.getPathComponent(path);
			String[] contents = null;
			try {
				contents = am.list(strippedPath);
			} catch (IOException e) {
				// this is just a test to check if this is a directory with contents, so don't complain
				return ret;
			}
			// An empty listing gives null rather than an empty array.
			if (contents.length != 0) {
				ret = new String[contents.length];
				int i = 0;
				for (String c : contents) {
					ret[i++] = path + "/" + c;
				}
			}
		} else if (FilePaths.isFileUrl(path)) {
			path = FilePaths.getPathComponent(path);
			File f = new File(path);
			String contents[] = f.list();
			if (contents != null && contents.length != 0) {
				ret = new String[contents.length];
				int i = 0;
				for (String c : contents) {
					ret[i++] = path + "/" + c;
				}
			}
		}
		return ret;
	}
	
}
