/*
 * Shows a horizontally paged gallery of images and returns the chosen image's path to the caller.
 * The input directory comes from the launching intent and is read either from the app's assets
 * (model photos) or from the file system (the user's photos). formatViews sizes the title bar,
 * close button, select button and page indicator from the screen metrics, and loadPhotosToHSSV
 * then builds one page per image, reading the select button's size that formatViews has just set.
 * Each page stores its file path as its tag; the select and delete handlers read that tag, and
 * onPageChange keeps the bubble indicator in step with the scroll view.
 */
package com.selverel.makeup.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.HorizontalSnapScrollView;
import com.selverel.libs.widget.ScrollBubbleView;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.math.NumberUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity implements HorizontalSnapScrollView.OnPageChangeListener {

	
	//   VARIABLES ===============================================================================
	private static final String TAG = "PhotoPickerActivity";

	// used as extras for input
	public static final String INPUT_DIRECTORY = "input_directory";
	/**
	 * When true, INPUT_DIRECTORY names an asset folder; otherwise it is a file-system directory
	 * path.
	 */
	public static final String IS_MODEL_PHOTOS = "is_model_photos";
	
	// used as extras for results
	public static final String SELECTED_FILE = "selected_file";
	
	/**
	 * Pixel budget from MemoryManager, set in loadPhotosToHSSV and handed to every page's
	 * drawable.
	 */
	private int mMaxPhotoSize;
	
	
	//   FUNCTIONS ===============================================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		setContentView(R.layout.activity_photo_picker);

		// get extras
		Bundle intentData = getIntent().getExtras();
		// Bundle.getBoolean returns false for a missing key, so a caller that omits this extra
		// gets the file-system branch.
		boolean isModel = intentData.getBoolean(IS_MODEL_PHOTOS);
		String dirStr = intentData.getString(INPUT_DIRECTORY);
		
		// Must run before loadPhotosToHSSV, which reads the select button's width and height that
		// formatViews writes into its layout params.
		formatViews(isModel);
		loadPhotosToHSSV(dirStr, isModel);
	}
	
	private void formatViews(boolean isModel) {
		
		// calculate sizes
		int screenH = DeviceInfo.getScreenHeight();
		double ppc = DeviceInfo.ppc();
		
		// Title bar height is 10% of the screen height, clamped between bounds derived from the
		// ppc value (0.75 and 1.5 times it).
		int tvH = (int) NumberUtils.clamp(screenH * 0.10, ppc * 1.5, ppc * 0.75);
		// Buttons are 60% of the title bar height but never below half the ppc value; e.g. tvH 80
		// with ppc 60 gives max(48, 30) = 48, so btnW = 144.
		int btnH = (int) Math.max(tvH * 0.6, ppc * 0.5);
		int btnW = btnH * 3;
		// Page indicator height is 2.5% of the screen height, clamped between 0.2 and 0.4 times
		// the ppc value.
		int sbvH = (int) NumberUtils.clamp(screenH * 0.025, ppc * 0.4, ppc * 0.2);
		// With tvH 80 this gives 16 px of padding on each side of the square close button.
		int btnClosePad = (int) (tvH * 0.2);

		
		// format top bar
		TextView tv = (TextView) findViewById(R.id.mpa_tv_title);
		tv.getLayoutParams().height = tvH;
		if (isModel) tv.setText(R.string.mpa_tv_model);
		else tv.setText(R.string.mpa_tv_myphoto);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textTitle);
		tv.setTypeface(FontUtils.getHeroTypeFace());
		
		
		// format close button
		ImageButton close = (ImageButton) findViewById(R.id.mpa_btn_close);
		// we want 1:1 width/height ratio here
		close.getLayoutParams().width = tvH;
		close.getLayoutParams().height = tvH;
		close.setPadding(btnClosePad, btnClosePad, btnClosePad, btnClosePad);
		
		ButtonDrawable bgDr = new ButtonDrawable();
		bgDr.toColor = getResources().getColor(R.color.background_light_gray);
		close.setBackgroundDrawable(bgDr);
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		// format select button
		Button select = (Button) findViewById(R.id.mpa_btn_select);
		// we want 3:1 width/height ratio here
		select.getLayoutParams().width = btnW;
		select.getLayoutParams().height = btnH;
		select.setGravity(Gravity.CENTER);
		select.setPadding(0, 0, 0, 0);
		select.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
		select.setTypeface(FontUtils.getHeroTypeFace());
		
		// The rounded background is built for the same btnW by btnH box, so its corner radius
		// matches the button.
		select.setBackgroundDrawable(getButtonDrawable(btnW, btnH));

		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get HSSV
				HorizontalSnapScrollView hssv = 
					(HorizontalSnapScrollView) findViewById(R.id.mpa_hssv_scroll);

				// get current page
				FrameLayout page = (FrameLayout) hssv.getCurrentPage();
				// get associated filepath
				String filePath = page.getTag().toString();
				
				Intent result = new Intent();
				result.putExtra(SELECTED_FILE, filePath);
				// The result is set before finish() so the caller receives RESULT_OK with
				// SELECTED_FILE; leaving through the close button sets no result.
				setResult(RESULT_OK, result);

				// Only asset-backed paths (model photos) are reported, using the file's base name
				// as the model identifier.
				if (filePath != null && filePath.startsWith("asset://")) {
					String modelStr = FilePaths.getBaseName(filePath);
					FlurryTracking.modelSelected(modelStr);
				}
				
				finish();
			}
		});
		
		// format scroll bubbleview
		ScrollBubbleView sbv = (ScrollBubbleView) findViewById(R.id.mpa_sbv_page);
		sbv.getLayoutParams().height = sbvH;
		sbv.setBubbleColor(
			getResources().getColor(R.color.background_light_gray),
			getResources().getColor(R.color.background_dark_gray)
		);

	}
	
	private void loadPhotosToHSSV(String dirStr, boolean isModel) {
		mMaxPhotoSize = MemoryManager.getPixelCountForPhotoThumb();
		int photoBorder = 5;
		
		Button select = (Button) findViewById(R.id.mpa_btn_select);
		int width = select.getLayoutParams().width;
		// Reads back the height formatViews assigned; delete buttons are sized from it.
		int btnH = select.getLayoutParams().height;

		// get all the image files as a string array
		String[] imageFilepaths;
		
		if (isModel) {
			AssetManager am = AppKeys.getContext().getAssets();
			String[] allFilenames;
			try {
				// A missing asset folder is turned into an unchecked exception, so the activity
				// fails rather than showing an empty gallery.
				allFilenames = am.list(dirStr);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(dirStr + " cannot be found in asset directory");
			}
			
			ArrayList<String> tempArray = new ArrayList<String>();
			for (String filename: allFilenames) {
				// filter out non-image files
				if (FilePaths.isImageFile(filename)) {
					tempArray.add("asset://"+dirStr+"/"+filename);
				}
			}
			imageFilepaths = tempArray.toArray(new String[tempArray.size()]);
		} else {

			File dir = new File(dirStr);
			// finish() does not stop this method, so the return is what prevents the scroll view
			// from being filled.
			if (!dir.isDirectory()) {
				Log.e(TAG, dirStr + " is not a directory. Exiting.");
				finish();
				return;
			}
			File[] imageFiles = dir.listFiles(new FilePaths.ImageFilter());
			
			// listFiles returns null on an I/O error and an empty array when no file passes the
			// image filter; both close the picker.
			if (imageFiles == null || imageFiles.length == 0) {
				Log.e(TAG, "Could not find any image files. Exiting.");
				finish();
				return;
			}

			imageFilepaths = new String[imageFiles.length];
			for (int i=0; i < imageFiles.length; i++) {
				imageFilepaths[i] = imageFiles[i].getPath();
			}
		}

		// add pages to the HSSV
		HorizontalSnapScrollView hssv = (HorizontalSnapScrollView) findViewById(R.id.mpa_hssv_scroll);
		// The listener is attached before pages are added so page changes triggered while filling
		// are reported too.
		hssv.setOnPageChangeListener(this);
		
		for (String filePath: imageFilepaths) {
			// Delete buttons are 75% of the select button's height; e.g. btnH 48 gives 36.
			FrameLayout page = getPhotoPage(filePath, mMaxPhotoSize, photoBorder, isModel, (int)(btnH * 0.75));
			hssv.addPage(page);
		}
		
		// update page count for scroll bubbleview
		ScrollBubbleView sbv = (ScrollBubbleView) findViewById(R.id.mpa_sbv_page);
		// Sets the initial bubble count; later changes, including deletions, are handled in
		// onPageChange.
		sbv.setNumberOfBubbles(hssv.getNumberOfPages());
		
		hssv.smoothScrollToBeginning();
	}
	
	private Drawable getButtonDrawable(int w, int h) {
		// calculate radius
		float radius = Math.min(w, h) * 0.2F;
		
		// build rounded rect
		float[] outerR = new float[8];
		// RoundRectShape takes eight values, an x and y radius for each of the four corners, all
		// set to the same radius here.
		for (int i=0; i < outerR.length; i++) {
			outerR[i] = radius;
		}
		// radius is 20% of the shorter side; e.g. 144 by 48 gives 9.6, and the overlay below
		// receives it truncated to 9.
		ShapeDrawable shape = new ShapeDrawable(
			new RoundRectShape(outerR, null, null)
		);
		shape.getPaint().setColor(
			getResources().getColor(R.color.background_gray)
		);
		
		ButtonDrawable overlayDr = new ButtonDrawable();
		overlayDr.setBorderRadius((int)radius);
		overlayDr.toColor = getResources().getColor(R.color.background_light_gray);

		// Combines the gray rounded shape with the ButtonDrawable overlay into a single
		// background.
		return ButtonDrawable.layer(shape, overlayDr);
	}
	
	private FrameLayout getPhotoPage(
		String filePath,
		int maxPixelCount,
		int border,
		boolean isModel,
		int btnH
	) {
		FrameLayout page = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT
		);
		page.setLayoutParams(params);
		// The file path stored here is what the select and delete handlers read back from the
		// page.
		page.setTag(filePath);
		
		ImageView image = new ImageView(this);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT
		);
		image.setLayoutParams(params1);
		ReloadableBitmapDrawable rDrawable = new ReloadableBitmapDrawable(filePath);
		// Applies the thumbnail pixel budget to this image's drawable.
		rDrawable.maxPixelCount = maxPixelCount;
		image.setImageDrawable(rDrawable);
		image.setPadding(border, border, border, border);

		page.addView(image);
		
		// Only the user's own photos get a delete button; model assets are read-only.
		if (!isModel) {
			int pad = (int) (btnH * 0.2);
			// With btnH 36, pad = 7 and the button is 90 by 36, pinned to the page's top-right
			// corner with 7 px margins.
			int btnW = (int) (btnH * 2.5);
			
			Button delete = new Button(this);
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				btnW,
				btnH
			);
			params2.gravity = Gravity.TOP | Gravity.RIGHT;
			params2.setMargins(pad, pad, pad, pad);
			delete.setLayoutParams(params2);
			delete.setGravity(Gravity.CENTER);
			delete.setPadding(0, 0, 0, 0);
			delete.setTextColor(getResources().getColor(R.color.text_white));
			delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
			delete.setTypeface(FontUtils.getHeroTypeFace());
			
			delete.setBackgroundDrawable(
				getButtonDrawable(btnW, btnH)
			);
			delete.setText(R.string.mpa_btn_delete);
			
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is added directly to the page, so its parent is the page holding
					// the file path tag.
					FrameLayout page = (FrameLayout) v.getParent();
					HorizontalSnapScrollView hssv = (HorizontalSnapScrollView) findViewById(R.id.mpa_hssv_scroll);
					hssv.removePage(page);
					
					String filePath = page.getTag().toString();
					// Deletes files by the photo's base name and logs how many were removed.
					int numDeleted = FilePaths.deleteBaseNames(filePath);
					Log.d(TAG, "Number of files deleted: " + numDeleted);
					
					// When the last page is removed the picker closes without a result, so the
					// caller sees a cancelled activity.
					if (hssv.getNumberOfPages() == 0) {
						Log.d(TAG, "No more images. Exiting.");
						finish();
					}
				}
			});
			page.addView(delete);
		}
		
		return page;
	}
	
	
	//   INTERFACE ===============================================================================
	
	/**
	 * When the page changes, update the scroll bubble view.
	 */
	@Override
	public void onPageChange(HorizontalSnapScrollView caller, int newPageIndex) {
		// The page count is read again on each change because deletions can shrink it after
		// loading.
		int numBubbles = caller.getNumberOfPages();
		ScrollBubbleView sbv = (ScrollBubbleView) findViewById(R.id.mpa_sbv_page);
		sbv.setNumberOfBubbles(numBubbles);
		sbv.setCurrentIndex(newPageIndex);
	}
	
}
