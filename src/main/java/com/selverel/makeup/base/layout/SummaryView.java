/*
 * Builds the result screen: an upper area showing the final image either alone or in a
 * before/after comparison, and a product list below. The two comparison widgets share one
 * container, and a toggle button switches between the slider view and the side-by-side synced
 * view, keeping only one visible. showCompare chooses between that container and the single image.
 * The zoom setters forward the same limits to all three image views. The view starts hidden, in
 * slider mode with comparison shown.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.FontUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.adapter.ProductListAdapter;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.widgets.BeforeAfterSliderView;
import com.selverel.makeup.base.widgets.BeforeAfterSyncedView;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

public class SummaryView extends RelativeLayout
{
	/**
	 * Single image shown when comparison is off; filled by setImage.
	 */
	BitmapView mNoCompareView;
	/**
	 * Before/after widgets filled together by setImages; the toggle keeps exactly one of them
	 * visible.
	 */
	BeforeAfterSliderView mSliderCompareView;
	BeforeAfterSyncedView mSyncedCompareView;
	
	FrameLayout mCompareContainer;
	
	TextView mListLabel;
	ListView mListView;
	ProductListAdapter mListAdapter;
	
	public SummaryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
		
	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_summary, this);
		
		// for compare with HEIGHT 50% of the screen
		final int screenHeight = DeviceInfo.getScreenHeight();	
		
		// container 
		mCompareContainer = (FrameLayout)findViewById(R.id.summary_container_compare);
		// The comparison area and the single image each take half the screen height. Example:
		// screen height 1920 gives 960 px.
		mCompareContainer.getLayoutParams().height = (int)(screenHeight * 0.5);
		
		// 20 dp converted to pixels once and used as the label size for both comparison widgets.
		float tx = DeviceInfo.dpToPixels(20);
		
		// compare single
		mSliderCompareView = (BeforeAfterSliderView)findViewById(R.id.summary_slider_compare);
		mSliderCompareView.setTypeface(FontUtils.getHeroTypeFace());
		mSliderCompareView.setText(getResources().getString(R.string.compare_before), getResources().getString(R.string.compare_after));
		mSliderCompareView.setTextSize(tx);
		mSliderCompareView.setTextPadding(getResources().getDimension(R.dimen.padding_m));
		mSliderCompareView.setDividerWidth(DeviceInfo.dpToPixels(5));
		
		// compare double
		mSyncedCompareView = (BeforeAfterSyncedView)findViewById(R.id.summary_synced_compare);
		mSyncedCompareView.setTypeface(FontUtils.getHeroTypeFace());
		// tx is already in pixels, so the unit is given explicitly as px.
		mSyncedCompareView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tx);
		
		// no compare single
		mNoCompareView = (BitmapView)findViewById(R.id.summary_no_compare);
		mNoCompareView.getLayoutParams().height = (int)(screenHeight * 0.5);
		mNoCompareView.autoFitMethod = 3;
		
		// button
		ImageButton button = (ImageButton)findViewById(R.id.summary_btn_toggle);
		// Each button image marks the mode that a tap switches to; both get a press tint in
		// highlight_gray drawn with SRC_ATOP and a pixel cap from MemoryManager.
		final ReloadableBitmapDrawable toSlider = new ReloadableBitmapDrawable("asset://Layout/finalizesingle.png");
		toSlider.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
		toSlider.setHasState(true);
		toSlider.getPressPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		final ReloadableBitmapDrawable toSynced = new ReloadableBitmapDrawable("asset://Layout/finalizedouble.png");
		toSynced.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
		toSynced.setHasState(true);
		toSynced.getPressPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ImageButton button = (ImageButton)v;
				ReloadableBitmapDrawable curDrawable = (ReloadableBitmapDrawable)button.getDrawable();
				// The current mode is read from which drawable is shown, compared by identity:
				// toSlider on the button means the synced view is up, so a tap switches to the
				// slider.
				if(curDrawable == toSlider) {				
					button.setImageDrawable(toSynced);
					mSyncedCompareView.setVisibility(View.GONE);
					mSliderCompareView.setVisibility(View.VISIBLE);
					FlurryTracking.compareModeSelected("Slider");
				} else {
					button.setImageDrawable(toSlider);
					mSyncedCompareView.setVisibility(View.VISIBLE);
					mSliderCompareView.setVisibility(View.GONE);
					FlurryTracking.compareModeSelected("SideBySide");

				}
			}
		});
		
		// The starting state matches the listener's logic: slider visible with the toSynced image
		// on the button.
		button.setImageDrawable(toSynced);
		mSyncedCompareView.setVisibility(View.GONE);
		mSliderCompareView.setVisibility(View.VISIBLE);
		showCompare(true);
		
		// divider
		View divider = findViewById(R.id.summary_divider);
		divider.getLayoutParams().height = DeviceInfo.dpToPixels(5);
		
		// list view
		mListLabel = (TextView)findViewById(R.id.summary_tv_products);
		mListView =  (ListView)findViewById(R.id.summary_lv_products);
		// The list stays hidden until setProductList provides data.
		mListView.setVisibility(View.GONE);
		
		this.setVisibility(GONE);
	}

	public void setImage(Bitmap after)
	{
		// Sets only the single image; the comparison views need setImages.
		mNoCompareView.setBitmap(after);
	}

	public void setImages(Bitmap before, Bitmap after)
	{
		mSliderCompareView.setImageBitmaps(before, after);
		mSyncedCompareView.setImageBitmaps(before, after);
	}
	
	public void setProductList(ArrayList<ProductsData> data) {
		// Null or empty data shows the label instead of the list and clears any existing adapter
		// so stale rows are not kept.
		if(data==null || data.size()==0) {
			if(mListAdapter != null) {			
				mListAdapter.clearData();
			}
			
			mListLabel.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);		
			
		} else {						
			// The adapter is created once and reused; later lists replace its data.
			if(mListAdapter == null) {
				mListAdapter = new ProductListAdapter(getContext(), data);
				mListView.setAdapter(mListAdapter);
			} else {
				mListAdapter.updateData(data);
			}
			
			mListLabel.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);			
		}
	}
	
	public void showCompare(boolean show) {
		if(show) {		
			mNoCompareView.setVisibility(View.GONE);
			mCompareContainer.setVisibility(View.VISIBLE);
			
			ImageButton button = (ImageButton)findViewById(R.id.summary_btn_toggle);
			button.setVisibility(View.VISIBLE);
			
		} else {
			
			mNoCompareView.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike GONE, keeps the comparison container's space in the layout while
			// the single image is shown.
			mCompareContainer.setVisibility(View.INVISIBLE);
			
			ImageButton button = (ImageButton)findViewById(R.id.summary_btn_toggle);
			// The toggle is removed from layout while comparison is off.
			button.setVisibility(View.GONE);
		}
	}
	
	public void setMaxZoom(final float max)
	{
		// The same limit goes to all three views so switching modes keeps the zoom bounds the
		// same.
		mSliderCompareView.setMaxZoom(max);
		mSyncedCompareView.setMaxZoom(max);
		mNoCompareView.setMaxZoom(max);
	}
	
	public void setMinZoom(final float min)
	{
		mSliderCompareView.setMinZoom(min);
		mSyncedCompareView.setMinZoom(min);
		mNoCompareView.setMinZoom(min);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// super still handles the event, but returning true consumes every touch so none passes to
		// views behind the summary.
		super.onTouchEvent(event);
		
		return true;// consume touch events
	}
}
