/*
 * Supplies a grid or list with one square ImageView per asset path, each showing a bitmap loaded
 * from the app's assets. The constructor rejects a null array and any null element, so callers
 * with gaps pass their array through removeNulls first. getView reuses a recycled view when one is
 * given and sizes new ones from the public imageSize and scaleType fields. It then attaches a
 * fresh ReloadableBitmapDrawable whose pixel count is capped at imageSize squared.
 */
package com.selverel.libs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.ReopenableStream;
import com.selverel.utils.DeviceInfo;

public class AssetImageAdapter extends BaseAdapter {
    /**
     * Read on every getView call: new views take it as their width and height, and every drawable
     * caps its pixels at its square.
     */
    public int imageSize = (int) (DeviceInfo.ppc() * 2);

    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    private static final String TAG = "AssetImageAdapter";
    
    private Context context;
    String[] assetFiles;
    
    public AssetImageAdapter(Context c, String[] assetFiles) {
        context = c;
        if (assetFiles == null) {
            throw new NullPointerException("assetFiles suplied is null");
        }
        this.assetFiles = assetFiles;
        for (String file : this.assetFiles) {
            if (file == null) {
                throw new NullPointerException("element in assetFiles is null");
            }
        }

    }

    /**
     * Makes two passes, one to count the non-null entries and one to copy them in order. For
     * example, {"a", null, "b"} gives {"a", "b"}, and an all-null input gives an empty array.
     */
    public static String[] removeNulls(String[] list) {
        int nonNull = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                nonNull++;
            }
        }

        String list_[] = new String[nonNull];

        nonNull = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                list_[nonNull] = list[i];
                nonNull++;
            }
        }

        return list_;
    }

    public int getCount() {
        return this.assetFiles == null ? 0 : this.assetFiles.length;
    }

    /**
     * The item is the position itself, not the asset file name.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        final int size = this.imageSize;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(parent.getContext());

            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(this.scaleType);
            imageView.setPadding(5, 5, 5, 5);

        } else {
            imageView = (ImageView) convertView;
        }

        // A new drawable is built on every call, recycled views included, so a reused view always
        // shows the file for its new position.
        final String filename = this.assetFiles[position];
        ReopenableStream rstream = ReopenableStream.createReopenable(filename, context.getAssets());
        ReloadableBitmapDrawable draw = new ReloadableBitmapDrawable(rstream);
        draw.maxPixelCount = size * size;

        imageView.setImageDrawable(draw);

        return imageView;
    }

}
