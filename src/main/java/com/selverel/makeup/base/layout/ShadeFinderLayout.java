/*
 * Shows a shade-search overlay. start(category) opens an options dialog whose choices lead to a
 * keyword search bar, a brand list or a color list, and each of these ends in a Delegate search
 * call for that category. The delegate supplies the brand and color lists and the Activity that
 * hosts the dialogs, so it must be set before start is called. The overlay starts hidden. The
 * search bar swallows its own touches, while a touch anywhere else on the frame hides the overlay
 * again.
 */
package com.selverel.makeup.base.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.DatabaseManager;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;

public class ShadeFinderLayout extends FrameLayout implements View.OnClickListener
{
	/**
	 * Implemented by the host; every search call receives the category given to start.
	 */
	public interface Delegate {
		public void searchForBrand(ShadeFinderLayout view, int category, String brandName);
		public String[] getBrandNames(ShadeFinderLayout view, int category);
		
		public void searchForColor(ShadeFinderLayout view, int category, int color);
		public ArrayList<DatabaseManager.EColor> getColors(ShadeFinderLayout view, int category);
		
		public void searchForKeyword(ShadeFinderLayout view, int category, String keyword);
		
		public Activity getActivity(ShadeFinderLayout view);
	}
	
	LinearLayout mSearchBar;
	EditText mSearchField;
	Button mSearchButton;
	
	Delegate delegate;
	/**
	 * Category passed to start, or -1 before start; the search button refuses to search while it
	 * is negative.
	 */
	int mCurrentCategory;
		
	public ShadeFinderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	private void init() 
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_shade_finder, this);

		mSearchBar = (LinearLayout)findViewById(R.id.shade_finder_search_bar);
		mSearchField = (EditText)findViewById(R.id.shade_finder_search_field);
		mSearchButton = (Button)findViewById(R.id.shade_finder_search_button);
		
		// load appropriate search bar
		Bitmap bmp = null;
		String assetPath = "asset://Layout/searchBar.png";
		// A missing asset is fatal, while running out of memory falls back to plain colored
		// widgets below.
		try {
			bmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888, false, MemoryManager.getPixelCountForLargeIcon());
			MemoryManager.printBitmapInfo(bmp, "Search Bar");
			
		} catch (IOException e) {
			throw new RuntimeException("Failed to load: " + assetPath);
		} catch (OutOfMemoryError e){
			MemoryManager.onOutOfMemoryDetected(true);
		}
		
		// pick its size
		final int w = (int)(DeviceInfo.getScreenWidth() * 0.80);
		// Default when no image loaded: 15% of the width. Example: screen width 1080 gives w 864
		// and h 129.
		int h = (int)(w * 0.15);
		if(bmp == null){
			mSearchField.setBackgroundColor(getResources().getColor(R.color.background_light_gray));
			mSearchButton.setText(R.string.shade_finder_button);
			mSearchButton.setBackgroundColor(getResources().getColor(R.color.background_dark_gray));		
			
		} else {
			// With an image, the bar keeps the image's aspect ratio. Example: a 600x100 image at w
			// 864 gives h 144, padding 36 and left padding 45.
			h = (int)(w * ((double)bmp.getHeight()/(double)bmp.getWidth()));
			mSearchBar.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
			final int pad = (int)(h * 0.25);
			mSearchBar.setPadding((int)(pad*1.25), pad, pad, pad);
		}

		// The size is written straight into the bar's existing layout params.
		mSearchBar.getLayoutParams().width = w;
		mSearchBar.getLayoutParams().height = h;
		
		// consume touches, so they don't hide the view
		mSearchBar.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		mSearchButton.setOnClickListener(this);
		
		mCurrentCategory = -1;
		// The overlay stays hidden until showSearchBar makes it visible.
		hide();
	}
	
	public void start(int category) {
		mCurrentCategory = category;
		showShadeFinderOptions();
	}
	
	private void showShadeFinderOptions() {
		final String[] options = {
			getResources().getString(R.string.shade_finder_search),
			getResources().getString(R.string.shade_finder_brand),
			getResources().getString(R.string.shade_finder_color),
			getResources().getString(R.string.shade_finder_cancel),};

		
		// The delegate must be set by now; it also provides the Activity that owns the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity(this));
		builder.setItems(options, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	String whichStr = options[which];
		    	// Indices follow the options array: 0 search, 1 brand, 2 color, while 3 is cancel
		    	// and opens nothing.
		    	if(which==0){
		    		// show top search view 
					showSearchBar();
					
		    	} else if(which==1) {
		    		// show pop up to select brands 
		    		showBrandFilter();
					
		    	} else if(which==2) {
		    		// show pop up to select colors
		    		showColorFilter();
					
		    	}
		    	// Every choice is logged by its label, cancel included.
		    	FlurryTracking.shadeFinderOptionSelected(whichStr);
		    }
		});
		builder.show();
	}
	
	public void showBrandFilter() 
	{
		// The brand list is fetched again for the current category on each call, and the tapped
		// name is passed back unchanged.
		final String[] brands = delegate.getBrandNames(this, mCurrentCategory);

		AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity(this));
		builder.setItems(brands, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	delegate.searchForBrand(ShadeFinderLayout.this, mCurrentCategory, brands[which]);	
		    }
		});
		builder.show();
	}
	
	public void showColorFilter() 
	{
		final ArrayList<DatabaseManager.EColor> colors = delegate.getColors(this, mCurrentCategory);
		final int N = colors.size();
		
		// Names are copied in list order, so the tapped index maps back to the same EColor for its
		// color value.
		final String[] colorStrs = new String[N];
		for(int i=0; i<N; i++) {
			colorStrs[i] = colors.get(i).getName();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity(this));
		builder.setItems(colorStrs, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	delegate.searchForColor(ShadeFinderLayout.this, mCurrentCategory, colors.get(which).getColor());	
		    }
		});
		builder.show();
	}
	
	public void showSearchBar() 
	{
		// Clears any earlier keyword before showing the overlay.
		mSearchField.setText("");
		setVisibility(View.VISIBLE);
	}
	
	public boolean isSearchBarShown() {
		return getVisibility()==View.VISIBLE;
	}
	
	public void hide()
	{
		// The keyboard is dismissed through the search field's window before the overlay is
		// removed from layout.
		InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mSearchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		setVisibility(View.GONE);
	}
	
	public void setDelegate(Delegate del)
	{
		delegate = del;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that reach the frame, outside the search bar, close the overlay and are
		// consumed.
		hide();
		
		return true;
	}
	
	@Override
	public void onClick(View v)
	{	
		if(mCurrentCategory < 0) {
			throw new RuntimeException("Category is not set.");
		}
	
		// The field text is sent as is, even when empty, and the overlay stays visible after the
		// search.
		String keyword = mSearchField.getText().toString();
		delegate.searchForKeyword(this, mCurrentCategory, keyword);
	}
}
