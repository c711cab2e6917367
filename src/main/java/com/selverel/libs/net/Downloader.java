/*
 * Downloads a remote or content URI into a local file and fetches text over HTTP with a timeout.
 * The static methods `downloadFile` and `downloadBitmap` resolve a tag to a target file, then copy
 * the input stream into it, each with its own retry rules. For text, `downloadString` calls
 * `downloadString_` repeatedly. `downloadString_` brackets each fetch with `begin()` and `end()`,
 * which arm and disarm a `TimeOutRunner` on the main handler. If that runner fires, `timedOut()`
 * flags the attempt and interrupts the worker thread.
 */
package com.selverel.libs.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.FilePaths;
import com.selverel.utils.GalleryUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class Downloader {

	/**
	 * The timeout runnable is posted here, so `timedOut()` runs on the main thread whichever
	 * thread is downloading.
	 */
	Handler handler = ThreadUtils.getMainHandler();
	/**
	 * Non-null only between `begin()` and `end()`, so one instance runs a single text fetch at a
	 * time; all access is under the instance lock.
	 */
	Thread curThread = null;
	boolean didTimeout = false;
	int timeOutMillis = 10000;
	TimeOutRunner timeOutRunner = new TimeOutRunner(this);

	public static String fileNameForTag(String tag) {
		File file = null;
		if( !tag.startsWith("file://") ) {
			File cache = FilePaths.getCacheDir() ;
			if( !cache.exists() ) cache.mkdirs();
			file = new File(cache, tag);
		}
		else {
			file = new File( tag.substring("file://".length() ));
		}
		return file.getAbsolutePath();
	}

	/**
	 * Returns the absolute path of the written file, or null if the calling thread is already
	 * interrupted. Open and copy failures surface as exceptions so that `downloadFile` can choose
	 * whether to retry.
	 */
	private static String downloadFileBasic(String tag, Uri furl) throws MalformedURLException, IOException {
		Context application = AppKeys.getContext();

		Thread curThread = Thread.currentThread();
		// The check runs before any file or stream is opened, so an interrupted caller leaves
		// nothing behind.
		if( curThread.isInterrupted() ) return null;


		File file = null;
		if( !tag.startsWith("file://") ) {
			File cache = FilePaths.getCacheDir() ;
			if( !cache.exists() ) cache.mkdirs();
			file = new File(cache, tag);
		}
		else {
			file = new File( tag.substring("file://".length() ));
		}

		// http and https urls are fetched directly, everything else goes through the content resolver
		InputStream is = null;
		String url = furl.toString();
		if( !url.startsWith("http://") && !url.startsWith("https://") ) {
			is = application.getContentResolver().openInputStream(furl);
		}
		else {
			is = new URL(furl.toString()).openStream();
		}
		// `FileOutputStream` truncates an existing file, so a repeated download with the same tag
		// replaces the earlier content.
		OutputStream os = new FileOutputStream(file);
		IOUtils.copy(is, os);
		os.close();
		is.close();

		return file.getAbsolutePath();
	}

	/** with retry.  Null if error. */
	public static String downloadFile(String tag, Uri furl, int retry) {
		// `retry` counts extra attempts, so retry 2 gives three passes; a negative retry makes
		// cycles zero or less and the method returns null without trying.
		int cycles = 1 + retry;
		for(int i=0; i< cycles; i++) {
			try {
				String path = downloadFileBasic(tag, furl);
				if( path != null ) {
					return path;
				}
			} catch (FileNotFoundException ffnfe) {
				// On the last pass a missing resource ends the loop and the method returns null.
				if( i == cycles-1 ) {
					ffnfe.printStackTrace();
					break;
				} 
                                // try the next cycle with the alternative picasa uri
                                furl = GalleryUtils.alternativePicasaUri( furl );
                                // With no alternative URI the loop stops; otherwise the next pass
                                // uses the rewritten URI.
                                if( furl == null ) {
                                    break;
                                }
			} catch (MalformedURLException e) {
				// A malformed URL is not retried, because every pass would build the same URL.
				throw new RuntimeException("Malformed "+furl.toString(), e);
			} catch (IOException e) {
			}
		}
		// Reached when every pass failed; a general `IOException` or a null result from an
		// interrupted thread just moves on to the next pass.
		return null;
	}

	public static String downloadFile(String tag, String furl, int retry) {
		return downloadFile( tag, Uri.parse( furl ),retry );
	}

	/**
	 * Only the two gallery3d content prefixes go through the content resolver. Any other URI goes
	 * to `java.net.URL`, so other non-network schemes end in `MalformedURLException` and a
	 * `RuntimeException`.
	 */
	public static String downloadBitmap(String tag, Uri furl, int retry) {

		final File cacheFiles = FilePaths.getCacheDir() ;
		Context application = AppKeys.getContext();


		Thread curThread = Thread.currentThread();
		if( curThread.isInterrupted() ) return null;

		if( !cacheFiles.exists() ) {
			cacheFiles.mkdirs();
		}
		File file = new File(cacheFiles, tag);

		// The check runs after the cache directory is created, so a negative retry still leaves
		// the directory in place.
		if( retry < 0 ) throw new IndexOutOfBoundsException("retry is negative? "+retry);

		try {
			InputStream is = null;
			String url = furl.toString();
			if( url.startsWith("content://com.google.android.gallery3d") 
                            || url.startsWith("content://com.android.gallery3d.provider") 
                          ) {
				is = application.getContentResolver().openInputStream(furl);
			}
			else {
				is = new URL(furl.toString()).openStream();
			}
			OutputStream os = new FileOutputStream(file);

			IOUtils.copy(is, os);
			os.close();
			is.close();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			// Example with retry 3 and no alternative URI: the calls go 3, then 1, then 0, and the
			// last one throws. An alternative URI gets only a single try, with retry 0.
			if( retry == 0) {
				// give up
				throw new RuntimeException("file not found "+furl.toString(), e);
			}
			Uri alturi = GalleryUtils.alternativePicasaUri(furl);
			if( alturi != null ) {
				return downloadBitmap(tag, alturi, 0);
			} else  {
				return downloadBitmap(tag, furl, retry/2);
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException("Malformed "+furl.toString(), e);
		} catch (IOException e) {
			// I/O errors retry the same URI, counting down by one; once the count reaches zero the
			// method returns null instead of throwing.
			if( retry > 0 ) {
				return  downloadBitmap(tag, furl, retry-1); // RETRY!
			}
			else return null;
		}
	}

	/**
	 * Holds the owning `Downloader` so the delayed callback can call its `timedOut()`.
	 */
	static class TimeOutRunner implements Runnable {

		Downloader downloader;
		public TimeOutRunner(Downloader dl) {
			downloader = dl;
		}

		public void run() {
			downloader.timedOut();
		}
	}

	/**
	 * Turns a malformed URL into an unchecked exception, so `downloadString_` fails fast instead
	 * of returning null.
	 */
	static URL makeURL(String str) {
		try {
			return new URL(str);
		} 
		catch (MalformedURLException e) {
			throw new RuntimeException("malformed url: " + str, e);
		}
	}

	/**
	 * Returns the UTF-8 lines, or null on an I/O error or timeout. Every path calls `end()`, which
	 * is needed because `begin()` throws while `curThread` is still set.
	 */
	List<String> downloadString_(String url) {
		URL place = makeURL(url);

		begin();
		InputStream is = null;
		try {
			is = place.openStream();
      // The timeout may have fired while `openStream` was blocked; if so, the stream is discarded
      // before any lines are read.
      if( didTimeout ) {
        IOUtils.closeQuietly( is );
        end();
        return null;
      }
			List<String> lines = IOUtils.readLines(is,"UTF-8");
			end();
      IOUtils.closeQuietly( is );
			return lines;
		} catch (IOException e) {
			e.printStackTrace();
      IOUtils.closeQuietly( is );
			end();
			return null;
		}	   
	}

	/**
	 * Throws if a fetch is already running on this instance. Otherwise it records the caller's
	 * thread and schedules the timeout `timeOutMillis` (10000) ms ahead.
	 */
	void begin() {
		synchronized(this) {
			if( curThread != null ) {
				throw new RuntimeException("one at a time only");
			}
			curThread  = Thread.currentThread();
			didTimeout = false;
			handler.postDelayed(timeOutRunner, timeOutMillis);
		}
	}

	/**
	 * Cancels the pending timeout and releases the slot. It throws if `begin()` was not called
	 * first.
	 */
	void end() {
		synchronized(this) {
			if( curThread == null ) {
				throw new RuntimeException("was it doing something?");
			}
			curThread = null;
			handler.removeCallbacks(timeOutRunner);

			// Only a timed-out attempt can have been interrupted by `timedOut()`. Clearing the
			// flag keeps a later `downloadFileBasic` on this thread from returning null at once.
			if( didTimeout ) {
				// clear the interrupt flag set by timedOut()
				Thread.interrupted();
			}
			didTimeout = false;

		}
	}

	public List<String> downloadString(String url) {
		return downloadString(url,3);
	}

	//returns null on error
	public List<String> downloadString(String url,int retrys) {
		List<String> lines = null;
		// With retrys 0 no attempt is made and null is returned; the no-argument overload uses 3
		// attempts.
		for( int i=0;i<retrys;i++ ) {
			lines = downloadString_(url);
			if( lines != null )
				break;
		}
		return lines;
	}


	/**
	 * Called from the main handler. It interrupts the worker only if a fetch is still registered,
	 * but always sets `didTimeout`, which `end()` resets.
	 */
	public void timedOut() {

		synchronized(this) {
			didTimeout = true;
			if( curThread != null ) {
				curThread.interrupt();
			} 
		}
	}

}
