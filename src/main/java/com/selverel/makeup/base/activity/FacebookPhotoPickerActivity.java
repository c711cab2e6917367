/*
 * Lets the user log in to Facebook with photo read permission, pick one of their uploaded photos
 * from a grid, and get back the file name that GalleryUtils obtains for it as the activity result.
 * After login, firstPhotoRequest fetches up to 100 photo ids and sends one request per id for its
 * image URLs, and once all of them have answered it builds the adapter and the click handler.
 * Scrolling calls nextPhotosRequest, which appends the next page using the saved cursor, while
 * mIsLoading blocks further page requests until that page is done. mPhotos, mDef and mImageViews
 * are shared by the network callbacks, the adapter and onDestroy.
 */
package com.selverel.makeup.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selverel.makeup.base.R;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import greendroid.util.GDUtils;
import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoPickerActivity extends Activity implements GalleryUtils.OnFileObtainedListener{
	static final String TAG = "FB_PhotoPickerActivity";
	GridView mGridView;
	CallbackManager mCallbackManager;
	/**
	 * Cursor for the next page of /me/photos, set to null when the last response had no next link,
	 * which makes nextPhotosRequest do nothing.
	 */
	String mNextPhotoRequest;
	/**
	 * Starts true so that scrolling before the first page arrives sends no request, and is set
	 * back to true as soon as a page request is issued.
	 */
	Boolean mIsLoading = true;
	/**
	 * Placeholder bitmap shown in grid cells until their thumbnail loads, and recycled in
	 * onDestroy.
	 */
	private Bitmap mDef;
	
	/**
	 * Indexed by grid position, and an entry stays null until its detail request succeeds, so the
	 * adapter shows only the placeholder for that cell.
	 */
	private Photo[] mPhotos;
	private int mSelectedPosition;
	/**
	 * Weak references to the views the adapter hands out, so onDestroy can recycle their bitmaps
	 * without keeping the views alive.
	 */
	private ArrayList<WeakReference<AsyncImageView>> mImageViews;
	
	public static class Photo implements Serializable{
		private static final long serialVersionUID = -186037446430984878L;
		public String fullImage;
		public String thumb;
	}

	/**
	 * Decodes a drawable as ARGB_8888 and, on OutOfMemoryError, recurses with the sample size
	 * doubled: if scale 1 fails, scale 2 decodes at half width and height, then 4, and so on.
	 */
	public static Bitmap getImageFromRes(Context c, int resource, int scale) {
		Log.d(TAG, "getImageFromRes scale = " + scale);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// With scale 1, inSampleSize keeps its default and the drawable decodes at full size.
		if (scale!=1) opts.inSampleSize = scale;
		System.gc();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeResource(c.getResources(), resource, opts);			
		} catch (OutOfMemoryError e) {
			bitmap = getImageFromRes(c, resource, scale*2);
		}
		return bitmap;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mf_fb_activity_photo_picker);
        
        mGridView = (GridView) findViewById(R.id.gridView1);
        
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The listener does not check the scroll position, so any scroll after a page has
            // finished requests the next page, and setting mIsLoading right after blocks more
            // requests until that page completes.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mIsLoading) {
                	nextPhotosRequest();
                	mIsLoading = true;
                }
            }
        });
        
        mCallbackManager = CallbackManager.Factory.create();
        
        // Login starts before the callback is registered, but its result arrives later through
        // onActivityResult and mCallbackManager, by which time the callback is in place.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    	// Only a successful login loads photos, while cancel leaves the grid empty
                    	// and an error is only logged.
                    	firstPhotoRequest();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    	Log.d("Facebook Error", error.toString());
                    }
                });
	}
	
	/**
	 * Uses the position stored by the grid click listener, and a cell whose detail request failed
	 * has no Photo, so clicking it does nothing.
	 */
	public void picChosen(){
		if (mPhotos[mSelectedPosition] == null || mPhotos[mSelectedPosition].fullImage == null) return;
		Uri output = Uri.parse(mPhotos[mSelectedPosition].fullImage);
	    Intent imageReturnedIntent = new Intent();
	    imageReturnedIntent.setData(output);
	    // Wraps the chosen URL as an Intent's data, the way a gallery result carries it, and
	    // GalleryUtils reports the resulting file through OnFileObtained.
	    GalleryUtils gallery = new GalleryUtils(FacebookPhotoPickerActivity.this, FacebookPhotoPickerActivity.this);
	    gallery.start(gallery.REQUEST_GALLERY,-1, imageReturnedIntent, FacebookPhotoPickerActivity.this);
	}
	
	@Override
	public void OnFileObtained(String fname) {
		// A null name means the download failed, so the picker stays open for another choice.
		// Otherwise the name goes back as the result data and the activity closes.
		if(fname == null){
			DialogUtils.makeToast("Could not download picture try again");
		} else{
			Intent data = new Intent();
			data.setData(Uri.parse(fname));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	
	@Override
	protected void onDestroy() {
		// flush the image cache
		GDUtils.getImageCache(this).flush();

		// mDef is still null if the first page never finished loading.
		if (mDef!=null) {
			mDef.recycle();
		}
		mDef = null;
		if (mImageViews!=null) {
			// References whose views are already collected are skipped, and live views drop their
			// bitmaps before the list is cleared.
			Iterator<WeakReference<AsyncImageView>> imageViewRefs = mImageViews.iterator();
			while (imageViewRefs.hasNext()) {
				WeakReference<AsyncImageView> aivRef = imageViewRefs.next();
				AsyncImageView aiv = aivRef.get();
				if (aiv!=null) {
					aiv.recycleBitmap();
				}
			}
			mImageViews.clear();
			mImageViews=null;
		}

		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Created only after every detail request of the first page has answered, so mPhotos and
	 * mImageViews already exist when it first binds a cell.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context context;

	    public ImageAdapter(Context c) {
	        context = c;
	    }

	    public int getCount() {
	        // Includes null slots, so photos whose details have not arrived yet still get cells
	        // that show the placeholder.
	        return mPhotos.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        AsyncImageView imageView;
	        if (convertView == null) {
	            // if it's not recycled, initialize some attributes
	        	imageView = new AsyncImageView(context);
	            imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	            imageView.setPadding(5, 5, 5, 5);
	        } else {
	        	imageView = (AsyncImageView) convertView;
	        }
	        
	        Log.d(TAG, "position = " + position);

	        Photo p = mPhotos[position];
	        Log.d(TAG, "photo = " + p);

			// Pausing and resetting the placeholder first stops a recycled cell from showing its
			// previous photo, and loading resumes only when this position has a Photo.
			imageView.setPaused(true);
			imageView.setDefaultImageBitmap(mDef);
	        if (p != null) {
	            imageView.setUrl(p.thumb);
	            imageView.setPaused(false);
	        }
			
			// Each bind appends, so a recycled view is listed once per bind, and entries are
			// released only in onDestroy.
			mImageViews.add(new WeakReference<AsyncImageView>(imageView));

	        return imageView;
	    }
	}
	
	protected void nextPhotosRequest(){
		// Without a cursor the method returns and mIsLoading stays true, since the scroll listener
		// already set it, so paging stops for good.
		if (mNextPhotoRequest != null) {
			Bundle parameters = new Bundle();
	        parameters.putString("after", mNextPhotoRequest);  
	        parameters.putString("type", "uploaded");
	        
			new GraphRequest(
			    AccessToken.getCurrentAccessToken(),
			    "/me/photos",
			    parameters,
			    HttpMethod.GET,
			    new GraphRequest.Callback() {
			        public void onCompleted(GraphResponse response) {
			            JSONObject graph = response.getJSONObject();
			            if (graph == null) return;
			            try {
			            	JSONObject paging = graph.getJSONObject("paging");
							JSONObject cursors = paging.getJSONObject("cursors");
				            // The after cursor is kept only when paging has a next link, and
				            // otherwise the null cursor marks the last page.
				            if(paging.isNull("next")){
				            	mNextPhotoRequest = null;
				            }else{
								mNextPhotoRequest = cursors.getString("after");
				            }
				            JSONArray photos = (JSONArray) graph.get("data");
				            final JSONArray photosFinal = photos;
				            // Example: with 100 photos loaded and 25 in this page, the array grows
				            // to 125 and new photo i goes to slot 100 + i, and those slots stay
				            // null until their requests answer.
				            final int previousLength = mPhotos.length;
				            mPhotos = Arrays.copyOf(mPhotos, photos.length()+previousLength);
				            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
				            int photosLoadedCount = 0;
				            for (int i=0; i< photos.length(); i++){
				            	// The count is fixed when each request is sent, not when it
				            	// answers, so the request for i = 0 captures 1 and the last one
				            	// sent captures photos.length(). mIsLoading is therefore cleared
				            	// when that last request answers. With an empty data array no
				            	// request is sent and mIsLoading stays true.
				            	final int finalPhotosLoadedCount = ++photosLoadedCount;
				            	final int j = i;
				            	Bundle parameters = new Bundle();
				        	    parameters.putString("fields", "images");  
				            	new GraphRequest(
				            			AccessToken.getCurrentAccessToken(),
				            			"/" + photos.getJSONObject(i).get("id"),
				            			parameters,
				            		    HttpMethod.GET,
				            		    new GraphRequest.Callback() {
				            		        public void onCompleted(GraphResponse response) {
				            		            try {
				            		            	if (response.getJSONObject() == null) throw new JSONException("empty response");
				            		            	mPhotos[previousLength+j] = new Photo();
				            		            	// Both URLs take the source of the first entry in
				            		            	// the photo's images array.
				            		            	mPhotos[previousLength+j].fullImage = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
													mPhotos[previousLength+j].thumb = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
												} catch (JSONException e) {Log.d("JSONException", e.toString());}
				            		            // Each answer decodes the placeholder into mDef
				            		            // again and refreshes the grid, so the filled slot
				            		            // shows up.
				            		            mDef = getImageFromRes(getApplicationContext(), R.drawable.defaultloading, 1);
				            		            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
				            		            if(finalPhotosLoadedCount == photosFinal.length()){
				            		            	mIsLoading = false;
				            		            }
				            		        }
				            		    }
				            		).executeAsync();
				            }
						} catch (JSONException e) {Log.d("JSONException", e.toString());}
			        }
			    }
			).executeAsync();
		}
	}
	
	/**
	 * Loads the first page of up to 100 uploaded photos and sends one detail request for each. The
	 * grid is set up only after every one of those requests has answered, whether it succeeded or
	 * not.
	 */
	protected void firstPhotoRequest(){
		Bundle parameters = new Bundle();
        parameters.putInt("limit", 100);  
        parameters.putString("type", "uploaded");
        
		new GraphRequest(
		    AccessToken.getCurrentAccessToken(),
		    "/me/photos",
		    parameters,
		    HttpMethod.GET,
		    new GraphRequest.Callback() {
		        public void onCompleted(GraphResponse response) {
		            JSONObject graph = response.getJSONObject();
		            if (graph == null) return;
		            try {
		            	JSONObject paging = graph.getJSONObject("paging");
						JSONObject cursors = paging.getJSONObject("cursors");
			            if(paging.isNull("next")){
			            	mNextPhotoRequest = null;
			            }else{
							mNextPhotoRequest = cursors.getString("after");
			            }
			            JSONArray photos = graph.getJSONArray("data");
			            // Sized to the page, and filled by index j as answers arrive in any order.
			            mPhotos = new FacebookPhotoPickerActivity.Photo[photos.length()];
			            // A one-element array lets the anonymous callbacks share a counter. Unlike
			            // nextPhotosRequest, it counts answers as they arrive: with 3 photos
			            // answering in the order 2, 0, 1, the answer for photo 1 brings it to 3
			            // and builds the grid.
			            final int[] loadedCount = {0};
 			            for (int i=0; i< photos.length(); i++){
			            	final JSONArray photosFinal = photos;
			            	final int j = i;
			            	Bundle parameters = new Bundle();
			        	    parameters.putString("fields", "images");  
			            	new GraphRequest(
			            		AccessToken.getCurrentAccessToken(),
			            		"/" + photos.getJSONObject(i).get("id"),
			            		parameters,
			            		HttpMethod.GET,
			            		new GraphRequest.Callback() {
			            		    public void onCompleted(GraphResponse response) {
			            		        try {
			            		            if (response.getJSONObject() == null) throw new JSONException("empty response");
			            		            mPhotos[j] = new Photo();
			            		            mPhotos[j].fullImage = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
											mPhotos[j].thumb = (String) ((JSONObject) ((JSONArray) response.getJSONObject().get("images")).get(0)).get("source");
										} catch (JSONException e) {Log.d("JSONException", e.toString());}
										// The increment runs even when parsing failed, so a failed
										// photo leaves a null slot instead of stopping the grid
										// from being built.
										if(mPhotos != null && ++loadedCount[0] == photosFinal.length()){
				            		        mDef = getImageFromRes(getApplicationContext(), R.drawable.defaultloading, 1);
				            		        // Must exist before the adapter's first getView, which
				            		        // appends to it.
				            		        mImageViews = new ArrayList<WeakReference<AsyncImageView>>();
				            		        mGridView.setAdapter(new ImageAdapter(getApplicationContext()));
				            		        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				            		            @Override
				            		            public void onItemClick(AdapterView parent, View v, int position, long id){
				            		                mSelectedPosition = position;
				            		                picChosen();
				            		            }
				            		        });
				            		        // Clearing the flag lets the next scroll call
				            		        // nextPhotosRequest.
				            		        mIsLoading = false;
				            		    }
			            		    }
			            		}
			            		).executeAsync();
			            }
					} catch (JSONException e1) {Log.d("JSONException", e1.toString());}
		        }
		    }
		).executeAsync();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
	    super.onActivityResult(requestCode, responseCode, data);
	    // Passes the login activity's result to the Facebook SDK, which delivers it to the
	    // callback registered in onCreate.
	    mCallbackManager.onActivityResult(requestCode, responseCode, data);

	}
	
}
