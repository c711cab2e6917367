/*
 * Client for an image-processing HTTP service, reached through the lazily created shared instance
 * from `getShared()`. A processing run in `doBitmap` posts a PNG to `register.php`, whose reply
 * fills `imageId` and `imData`. `modifyBitmap` then sends those values to `modify.php` and
 * downloads the resulting JPEG. The server base comes from `init()`, and getters wait on the
 * `initing` flag. `featureDetect` posts a JPEG to another endpoint and parses integer point
 * coordinates. `track` fires a background GET.
 */
package com.selverel.libs.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.Timer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public class MFClient {
  
  /**
   * Appended as a query parameter by `uploadBitmap` and `modifyBitmap`.
   */
  public static final String key = "key=YOUR_API_KEY";
  
  /**
   * Endpoint used by `featureDetect` through `uploadBitmapToUrl`.
   */
  static final String featureDetectUrl = "http://features.example/app/regservice.php?psx=24";
  public static final String mainServer = "http://www0.api-host.example/api/assign.php?scale=1";
      
  private static final String TAG = "MFClient";

  
  
  /**
   * Each constant carries a numeric code; `track` takes such a code as a plain int.
   */
  public static enum Tracking {
    
    TRACK_START(35000000),
    TRACK_VIDEO(35000001),
    TRACK_CAMERA(35000002),
    TRACK_ALBUM(35000003),
    TRACK_FBUPLOAD(35000004),
    TRACK_EMAIL(35000005),
    TRACK_SAVE(35000006),
    TRACK_FACEBOOK(35000007),
    ;
    
    public final int code;
    
    Tracking(int _start) {
      code = _start;
    }

    public int getCode() {
      return code;
    }
    
  }
  
  
  /**
   * Fire-and-forget: starts a new thread per call, and the caller never learns whether the request
   * succeeded. The `tracker` parameter is the given code plus 7.
   */
  public static void track( int code ) {
    TrackRunnable track = new TrackRunnable();
    String url = "http://www4.api-host.example/api/track.php?key=YOUR_TRACKING_KEY&android=1&tracker="+(code+7);
    track.url = url;
    Thread th = new Thread( track );
    th.start();
  }

  /**
   * Runs `httpGetString` on the shared client; any exception thrown there is caught and dropped.
   */
  public static class TrackRunnable implements Runnable {
    
    public String url;

    public void run() {
      try {
        MFClient.getShared().httpGetString( url );
      }
      catch( Exception ex ) {
        // tracking failures are ignored
      }
    }
  }

  public String serverUrl;
  public String serverAddress;    
  public String imageId = null;
  /**
   * Comma-separated fields of the last `register.php` reply. Index 0 is the image id and indexes 1
   * to 4 are read by `coords()`.
   */
  public String[] imData = null;

  /**
   * Set again by `doBitmap` after a failed run, so the next `getShared()` calls `init()` before
   * returning.
   */
  public boolean needsInit = true;
  /**
   * Non-null only while `httpGetBitmap` is decoding, so `cancelConnection` has something to close;
   * guarded by the instance lock.
   */
  public InputStream cancelStream = null;

  public boolean initing= true;

  public static MFClient client = null;
  
  /**
   * Creates the shared instance on first use. Creation is not synchronized. Whenever `needsInit`
   * is true it calls `init()` again, and a freshly created client can end up initialised twice in
   * one call.
   */
  public static MFClient getShared() {
    if (client == null) {
      client = new MFClient();
      client.init();
    }
    if (client.needsInit) {
      client.init();
    }

    return client;
  }

  /**
   * Concatenates the lines with their line breaks removed, e.g. "a\nb" becomes "ab". Returns null
   * rather than a partial string on a read error.
   */
  public String stringFromStream(InputStream ins) {
    BufferedReader r = new BufferedReader(new InputStreamReader(ins));
    StringBuilder total = new StringBuilder();
    String line;
    try {
      while ((line = r.readLine()) != null) {
        total.append(line);
      }
    } 
    catch( IOException ex ) {
      ex.printStackTrace();
      total = null; // null signals the error to the caller
    }
    return total == null ? null : total.toString();
  }

  /**
   * Returns the decoded bitmap, or null if the URI is invalid, the connection fails, the thread
   * was interrupted or decoding fails. Connect and read each time out after 30 seconds.
   */
  public Bitmap httpGetBitmap(String urlStr) {

    Bitmap ret = null;

    URI uri = null;
    try { 
      uri = new URI( urlStr ); 
    } catch ( URISyntaxException e ) {}

    if (uri == null) {
      Log.d(TAG, "error: could not make uri ["+urlStr+"]");
    }
    else {
      int READ_TIMEOUT_MS = 30*1000;
      int CONNECT_TIMEOUT_MS = 30*1000;

      // keep both of these declared before try so they survive after it
      InputStream is = null;
      BufferedInputStream bis = null;
      boolean doAbort = false;
      try {
        URL url = uri.toURL();

        URLConnection connection = url.openConnection();
        // set the timeouts
        connection.setReadTimeout( READ_TIMEOUT_MS );
        connection.setConnectTimeout( CONNECT_TIMEOUT_MS );

        connection.connect();

        // download the file
        is = connection.getInputStream();
        bis = new BufferedInputStream(is, 8192);
      } catch  (MalformedURLException x) {
        doAbort = true;
      } catch (IOException x) {
        doAbort = true;
      } catch (Exception x) {
        doAbort = true;
      }

      // `Thread.interrupted()` also clears the flag, so a cancelled call leaves the thread
      // uninterrupted.
      if( Thread.interrupted() ) {
        doAbort = true;
      } 

      if( !doAbort ) {
        // expose the stream so cancelConnection() can close it
        synchronized(this) {
          // Published under the lock so another thread's `cancelConnection` can close the stream
          // while `decodeStream` reads it.
          cancelStream = bis;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inScaled = false;

        // `inScaled` false keeps the pixel size as received instead of scaling for screen density.
        ret = BitmapFactory.decodeStream(bis,null,opts);
      }

      // Both streams are closed on every path, including the abort path where they may be partly
      // open.
      try {
        if( bis != null )
          bis.close();
        if( is != null )
          is.close();
      } catch (IOException ioe) {
      } catch (Exception x) {
      }

      //done reading

      synchronized( this ) {
        // Cleared under the lock so `cancelConnection` never closes a stream that belongs to a
        // finished call.
        cancelStream = null;
      }
    }
    return ret;
  }

  /**
   * Meant to be called from another thread; it does nothing unless `httpGetBitmap` is currently
   * decoding.
   */
  public void cancelConnection() {
    synchronized(this) {
      if( cancelStream != null ) {

        try {
          cancelStream.close();
        } 
        catch( Exception ex ) {
        }
      }
    }
  }

  /**
   * Returns the body as one joined string, or null on a bad URI or I/O failure. Unlike
   * `httpGetBitmap`, it sets no timeouts.
   */
  public String httpGetString(String urlStr) {

    String ret = null;

    URI uri = null;
    try { 
      uri = new URI(urlStr); 
    } catch ( URISyntaxException e ) {}

    if (uri == null) {
      Log.d(TAG, "error: could not make uri ["+urlStr+"]");
    }
    else {
      InputStream is = null;
      try {
        URL url = uri.toURL();
        URLConnection connection = url.openConnection();
        connection.connect();

        // download the file
        is = connection.getInputStream();
        ret = stringFromStream(is);
      } catch  (MalformedURLException x) {
      } catch (IOException x) {
      } 
	  
      //done reading
      try {
        if( is != null )
          is.close();
      } catch (IOException x) {
      }
    }
    return ret;
  }

  /**
   * Sets `initing` for the duration so that `getServerUrl` and `getServerAddress` wait. The
   * address is cleared just before it is checked, so this method returns false from the early
   * branch, leaves `serverUrl` null and does not change `needsInit`.
   */
  public boolean init() {
    synchronized(this) {
      initing = true;

      serverAddress = null;
      serverUrl = null;


      serverAddress = null;
      // Leaving `needsInit` untouched here means that `getShared` runs `init()` again on the next
      // call.
      if( serverAddress == null ) {
        initing = false;
        return false;
      }
	 	  
      serverUrl = "http://"+serverAddress+"/api";

      initing = false;

      if(serverUrl != null) {
        needsInit = false;
        return true;
      }
      else needsInit = true; // try again for error
      return false;
    }

  }

  public boolean isIniting() {
    synchronized(this) {
      return initing;
    }
  }


  /**
   * Polls every 100 ms while `init()` is running; interrupts are swallowed and it returns true in
   * all cases.
   */
  public boolean waitForInit() {
    while( isIniting() ) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
    }
	  
    return true;
  }

  /**
   * The value may be null; callers then build URLs starting with "null/", which `new URL` rejects,
   * and the upload fails.
   */
  public String getServerUrl() {
    waitForInit();
    synchronized(this) {
      return this.serverUrl;
    }
  }
  public String getServerAddress() {
    waitForInit();
    synchronized(this) {
      return this.serverAddress;
    }
  }


  /**
   * Posts a one-part multipart body with the bitmap as JPEG at quality 90. Returns the response
   * body, or null on any exception.
   */
  public String uploadBitmapToUrl( Bitmap originalImage, String urlServer) {

    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary =  "*****";

    Log.d(TAG,"url = "+urlServer);
    String rr = null;
    try
    {
      URL url = new URL(urlServer);

      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      // Both the connect and the read wait allow up to 60 s, so a slow server blocks the caller
      // for up to two minutes.
      connection.setConnectTimeout(60*1000); // one minute timeout
			connection.setReadTimeout(60*1000); // another minute timeout
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);

      connection.setRequestMethod("POST");

      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

      DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
      outputStream.writeBytes(twoHyphens + boundary + lineEnd);
      // The part name "files" and the file name are fixed; the boundary matches the Content-Type
      // header set above.
      outputStream.writeBytes("Content-Disposition: form-data; name=\"files\"; filename=\"file1"+ "." + "jpeg" + "\"" + lineEnd);
      outputStream.writeBytes(lineEnd);

      originalImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

      outputStream.writeBytes(lineEnd);
      outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

      // The timer starts just before `getResponseCode`, which waits for the server, so the logged
      // time covers the server round trip.
      Timer timer = new Timer();
      int serverResponseCode = connection.getResponseCode();
      String serverResponseMessage = connection.getResponseMessage();
      Log.d(TAG, "Server Response took "+timer.seconds()+" seconds");
      Log.d(TAG, "response code: "+serverResponseCode);
      Log.d(TAG, "response message: "+serverResponseMessage);

      // Reading the body here also means an HTTP error status comes back as an exception, caught
      // below, which yields null.
      InputStream instream = connection.getInputStream();
      rr = stringFromStream( instream );
      Log.d(TAG, "rr="+rr);


      //close the streams //
      outputStream.flush();
      outputStream.close();

    }
    catch(Exception ex) 
    {
      Log.d(TAG, "failed to send bitmap");
      rr = null;
    }

    return rr;
  }

  /**
   * Registers the image with the processing server and keeps its reply in `imageId` and `imData`
   * for `modifyBitmap`. Returns true only when the reply has at least five comma-separated fields.
   */
  public boolean uploadBitmap( Bitmap originalImage ) {

    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary =  "*****";

    // This blocks in `waitForInit` while `init()` runs. The API key and `Filedata=1` go in the
    // query string alongside the multipart body.
    String urlServer = getServerUrl()+"/register.php?"+ key + "&Filedata=1";
    Log.d(TAG,"url = "+urlServer);
    boolean ret = false;
    try
    {
      URL url = new URL(urlServer);
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();

      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);

      connection.setRequestMethod("POST");

      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

      DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
      outputStream.writeBytes(twoHyphens + boundary + lineEnd);
      outputStream.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\"file"+ "." + "png" + "\"" + lineEnd);
      outputStream.writeBytes(lineEnd);

      // The 89 is passed to `Bitmap.compress`, whose documentation says quality is ignored for
      // PNG, so this upload is lossless.
      originalImage.compress(Bitmap.CompressFormat.PNG , 89, outputStream);

      outputStream.writeBytes(lineEnd);
      outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


      int serverResponseCode = connection.getResponseCode();
      String serverResponseMessage = connection.getResponseMessage();
      Log.d(TAG, "response code: "+serverResponseCode+"\nhaha\nblabla");
      Log.d(TAG, "response: "+serverResponseMessage);

      InputStream instream = connection.getInputStream();
      String rr = stringFromStream( instream );

      //get the results
      String[] data = rr.split(",");
      // The first field of the reply is the image id that `modifyBitmap` sends back as `id`.
      imageId = data[0];
      imData = data;
      Log.d(TAG, "rr="+rr);

      //close the streams //
      outputStream.flush();
      outputStream.close();

      ret = true;
      // A reply such as "42,1,2,3" has four fields, so the state is cleared; this keeps `coords()`
      // from reading past the end of `imData`.
      if( imData.length < 5 ) {
        ret = false;
        imageId = null;
        imData = null;
      }
	  
    }
    catch(Exception ex) 
    {
      Log.d(TAG, "failed to send bitmap");
      ret = false;
    }
    return ret;
  }

  /** post to the feature detection server */
  // returns list of coords exes and whys
  // [ex0,why0,ex1,why1,ex2,why2,...]
	
  public int[] featureDetect(Bitmap bm) {
    // The reply is expected to be space-separated integers, alternating x and y.
    String ret = uploadBitmapToUrl( bm, featureDetectUrl );
    Log.d( TAG, "got string '"+ret+"'" );
    if( ret == null ) {
      return null;
    }

    // For example "10 20 30 40" gives [10, 20, 30, 40]. An empty reply splits into a single empty
    // token, fails to parse, and returns null, as does any non-integer token.
    String[] xpts = ret.split(" ");
    int[] pts = new int[xpts.length];

    try { 
      for( int i=0; i< pts.length; i++ ) {
        pts[i] = Integer.parseInt(xpts[i]);
      }
    }
    catch( Exception anything_else ) {
      return null;
    }

    return pts;
  }

  /**
   * Widens each element so that point coordinates can be scaled by a fractional factor.
   */
  public static double[] toDouble( int[] arr ) {
    double[] newarr = new double[arr.length];
    for(int i = 0; i< arr.length; i++ ) {
      newarr[i] = arr[i];
    }
    return newarr;
  }


  /**
   * `Math.round` rounds halves upward, e.g. 2.5 becomes 3 and -2.5 becomes -2.
   */
  public static int[] toInts( double[] arr ) {
    int[] newarr = new int[arr.length];
    for(int i = 0; i< arr.length; i++ ) {
      newarr[i] = (int)Math.round(arr[i]);
    }
    return newarr;
  }

  // scales the input down to maxWidth if it is wider, then scales the points back up
  public int[] featureDetect(Bitmap bm, int maxWidth) {

    if (bm == null) {
      return null;
    }

    // Points are returned in the original bitmap's coordinates whichever path is taken.
    final int w = bm.getWidth();
    final int h = bm.getHeight();

    // A bitmap with no area is rejected before any scaling arithmetic divides by its width.
    if( w <= 0 || h <= 0 ) return null;

    // set default max width: equals to original width
    if( maxWidth <=0 ) maxWidth = w;

    // Example: 2000x1500 with maxWidth 1000 gives hh = round(1500/2000*1000) = 750 and scale 2.0,
    // so a detected point (100, 60) is returned as (200, 120).
    if( w > maxWidth ) {
      // Keeps the aspect ratio; the same `scale` then multiplies both x and y values on the way
      // back.
      int hh = (int)(Math.round ( ((double)h) / w*maxWidth) ); 
      double scale = ((double)w)/maxWidth;
      try {
        Bitmap bmSaved = BitmapUtils.createBitmap(maxWidth, hh, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmSaved);
        c.drawBitmap(bm,new Rect(0,0,w,h), new Rect(0,0,maxWidth, hh), null);

        int[] pts = featureDetect( bmSaved );
        if( pts == null ) return null;

        double[] dpts = toDouble(pts);
        for( int i=0; i< dpts.length; i++ ) {
          dpts[i]*=scale;
        }
        return toInts(dpts);
      } catch( OutOfMemoryError ex ) {
        // If the smaller copy cannot be allocated, the method continues to the unscaled upload
        // below.
        ex.printStackTrace();
      }
    }


    // fall back to the unscaled bitmap
    return featureDetect( bm );
  }

  /**
   * Requires a successful `uploadBitmap` first; otherwise `imData` is null and this throws.
   */
  public String coords() {
    String coordinates = imData[1]+","+imData[2]+","+imData[3]+","+imData[4];
    return coordinates;
  }

  // executes in this thread
  public Bitmap modifyBitmap() {
    // The `facelift` and `compression` values are fixed here; `id` and `coords` come from the last
    // successful upload.
    String urlServer = getServerUrl()+"/modify.php?"+key;
    urlServer += "&id="+imageId;
    urlServer += "&coords="+coords();
    urlServer+="&facelift=10&compression=85";

    Log.d(TAG, "url = ["+urlServer+"]");
	 	  
    String resultId = httpGetString(urlServer);

    // The id returned by `modify.php` names the result image under "/img/". A failed request
    // leaves it null, which puts "null" into the path.
    urlServer = getServerUrl()+"/img/"+resultId+"."+"jpg";
	  
    return httpGetBitmap( urlServer );
	  
		  
  }
	
  // executes in this thread
  public Bitmap doBitmap( Bitmap originalImage  ) {

    // A failed upload marks the client for re-initialisation and returns before `modifyBitmap` can
    // read missing state.
    if( uploadBitmap( originalImage ) == false ) {
      needsInit = true;
      return null;
    }
	  
    Bitmap ret = modifyBitmap();
	  
    // Any download failure leaves `ret` null, so the client is marked for re-initialisation before
    // the next run.
    if( ret == null ) {
      Log.d(TAG, "could not modify bitmap");
      needsInit = true;
    }

    return ret;
  }




}
