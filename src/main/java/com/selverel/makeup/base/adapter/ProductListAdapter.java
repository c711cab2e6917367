/*
 * Supplies rows for a list of products, each showing an asynchronously loaded image, a name and an
 * info button. Rows are inflated and sized once from LayoutSizes, then reused through a ViewHolder
 * stored in the row's tag. The info button is shown only when the product's vendor URL starts with
 * "http" and opens that URL in a browser through the context held weakly by the adapter. clearData
 * empties the list the adapter holds in place, while updateData swaps in a new list; both refresh
 * the view.
 */
package com.selverel.makeup.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.ProductsData;

import greendroid.widget.AsyncImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter{
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	LayoutInflater mInflater;
	/**
	 * This is the caller's list itself, not a copy, so clearData also empties the caller's list.
	 */
	ArrayList<ProductsData> mListData;
	/**
	 * Held weakly so the adapter does not keep the context alive; clicks after it is collected do
	 * nothing.
	 */
	WeakReference<Context> mContextRef;

	
	//-------------------------------------------------------------------------
	// Constructor
	//-------------------------------------------------------------------------
	public ProductListAdapter(Context c, ArrayList<ProductsData> list) {
		mListData = list;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContextRef =  new WeakReference<Context>(c);
	}
	
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	public void clearData(){
		// Clears the shared list in place and then tells the list view to redraw with zero rows.
		mListData.clear();
		notifyDataSetChanged();
	}
	
	public ArrayList<ProductsData> getData(){
		return mListData;
	}
	
	public void updateData(ArrayList<ProductsData> newList){
		mListData = newList;
		notifyDataSetChanged();
	}	
	
	@Override
	public int getCount() {
		return (mListData.size());
	}
	@Override
	public Object getItem(int position) {
		return (mListData.get(position));
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced or cleared.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Sizing below runs only for newly inflated rows; reused rows keep the sizes set here.
			convertView = mInflater.inflate(R.layout.list_item_product, null);

			
			// calculate size
			float textSize = LayoutSizes.listItemHeight * 0.25f;


			// set holder
			holder = new ViewHolder();
			// Text size is 25% of the row height; e.g. listItemHeight 100 gives 25 px text and a
			// 60 px tall info button.
			holder.image = (AsyncImageView)convertView.findViewById(R.id.list_product_image);
			holder.image.getLayoutParams().height = LayoutSizes.listItemHeight;
			
			holder.name = (TextView)convertView.findViewById(R.id.list_product_name);
			holder.name.getLayoutParams().height = LayoutSizes.listItemHeight;
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			holder.info = (Button)convertView.findViewById(R.id.list_product_info);
			holder.info.getLayoutParams().height = (int)(LayoutSizes.listItemHeight*0.6);
			
			// set the background drawable of the button.
			int pixelCount = MemoryManager.getPixelCountForMediumIcon();
			ReloadableBitmapDrawable dr =
			        new ReloadableBitmapDrawable("asset://Layout/productlistBtn.png");
			dr.maxPixelCount= pixelCount;
			// Enables a pressed look whose paint is tinted highlight gray by the SRC_ATOP filter
			// below.
			dr.setHasState(true);
			dr.getPressPaint().setColorFilter(
				new PorterDuffColorFilter(
					convertView.getResources().getColor(R.color.highlight_gray),
					PorterDuff.Mode.SRC_ATOP
				)
			);

			holder.info.setBackgroundDrawable(dr);

			holder.info.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// get data
		ProductsData data = (ProductsData)mListData.get(position);
		
		// set values of views

		holder.image.stopLoading();
		// Stops any load still running from the row's previous item before starting this item's
		// image.
		holder.image.setUrl(data.imageUrl);

		holder.name.setText(data.name);
		
		// Only URLs starting with "http" (which includes https) show the button.
		if( data.vendorUrl != null && data.vendorUrl.length() != 0 && data.vendorUrl.startsWith("http")) {
			holder.info.setVisibility(View.VISIBLE);
			// The URL is read from the tag when the button is clicked, so the value set for the
			// current row is the one opened.
			holder.info.setTag(data.vendorUrl);
			holder.info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context ctx = mContextRef.get();
					if(ctx != null) {
						String urlStr = v.getTag().toString();
						Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
						ctx.startActivity(browseIntent);
					}
				}
			});
		}
		else {
			// INVISIBLE keeps the button's space so row layout stays the same; clearing the tag
			// and listener stops a recycled row from opening a previous product's URL.
			holder.info.setVisibility(View.INVISIBLE);
			holder.info.setTag(null);
			holder.info.setOnClickListener(null);
		}
			

		
		return convertView;
	}
	
	//-------------------------------------------------------------------------
	// ViewHolder class
	//-------------------------------------------------------------------------
	static class ViewHolder  {
		AsyncImageView image;
		TextView name;
		Button info;
	}


}
