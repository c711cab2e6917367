/*
 * Supplies rows for a list widget from a list of NewsItem, each row showing a date and a title.
 * Items whose fields are all valid open their URL when tapped, while other items show only the
 * title and ignore taps. The styling setters only store values, which getView applies when it
 * inflates a new row, so they must be called before rows are created to reach every row. setData
 * swaps the whole list and notifies attached views. The context is held weakly.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.widget.R;
import com.selverel.utils.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsFeedAdapter extends BaseAdapter {

    ArrayList<NewsItem> mListData;
    WeakReference<Context> mContextRef;
    
    Typeface        mDefaultTypeface;
    Typeface        mLightTypeface;
    
    float           mDateTextSize;
    float           mTitleTextSize;
    int             mDefaultPadding;
    int             mHighlightColor;
    
    public NewsFeedAdapter(Context context, ArrayList<NewsItem> listData) {
        mListData = listData;
        // Holding the context weakly keeps the adapter from keeping it alive, so getContext can
        // return null once the context is gone.
        mContextRef = new WeakReference<Context>(context);
        
        // Fonts
        mDefaultTypeface = Typeface.DEFAULT;
        mLightTypeface = Typeface.DEFAULT;
        // Default sizes are 20dp for the date and 10dp for the title, already in pixels.
        mDateTextSize = DeviceInfo.dpToPixels(20);
        mTitleTextSize = DeviceInfo.dpToPixels(10);
        
        // Padding
        mDefaultPadding = DeviceInfo.dpToPixels(10);
        
        // Highlight
        mHighlightColor = Color.LTGRAY;
    }
    
    public Context   getContext() {
        return mContextRef == null ? null : mContextRef.get();
    }

    /** 
     * Set default font for the news item, preferably in the same typeface as the default
     * 
     * @param tf Default typeface
     */
    public void setDefaultTypeface(Typeface tf) {
        mDefaultTypeface = tf;
    }

    /** 
     * Set light-weight for the date, which should be visually different from the default typeface.
     * 
     * @param tf Light typeface
     */
    public void setLightTypeface(Typeface tf) {
        mLightTypeface = tf;
    }

    /**
     * Set font size of the date and title
     * 
     * @param date Size of the date text
     * @param title Size of the title text
     */
    public void setTextSizes(float date, float title) {
        mDateTextSize = date;
        mTitleTextSize = title;
    }

    /**
     * The highlight color in the News Feed screen
     * 
     * @param color
     */
    public void setHighlightColor(int color) {
        mHighlightColor = color;
    }

    /**
     * @param padding The default padding value from all four sides
     */
    public void setDefaultPadding(int padding) {
        mDefaultPadding = padding;
    }
    
    /**
     * Replaces the list reference rather than copying it, then notifies observers so attached
     * views re-query the count and rows.
     */
    public synchronized void setData(ArrayList<NewsItem> data) {
        mListData = data;
    
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // The list must be non-null whenever a view asks for the count or an item.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow items when setData reorders them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only freshly inflated rows get the fonts, sizes, padding and background, so recycled
        // rows keep the styling that was current when they were first made.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.modipage_news_item, null);
            // Vertical padding is three times the default and horizontal padding is zero, e.g. a
            // 10dp default gives 30dp above and below.
            convertView.setPadding(0, mDefaultPadding*3, 0, mDefaultPadding*3);

            ButtonDrawable bg = new ButtonDrawable();
            bg.toColor = mHighlightColor;
            convertView.setBackgroundDrawable(bg);
            
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.item_date);
            holder.date.setTypeface(mLightTypeface);
            // Sizes are set in raw pixels because they were already converted from dp, so the view
            // applies no further scaling.
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDateTextSize);
            holder.date.setPadding(mDefaultPadding, mDefaultPadding, mDefaultPadding, mDefaultPadding);
            
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.title.setTypeface(mDefaultTypeface);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
            holder.title.setPadding(mDefaultPadding, mDefaultPadding, mDefaultPadding, mDefaultPadding);
            
            // The holder is kept in the tag so a recycled row can reach its text views without
            // searching again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final NewsItem item = mListData.get(position);
        // isSet is true only when the date, title and URL are all usable, which decides whether
        // the row is tappable.
        if (item.isSet()) {
            holder.date.setText(item.getDate());
            holder.title.setText(item.getTitle());

            // A final local copy lets the click listener capture this item's URL.
            final String newsUrl = item.getURL();
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent webLaunch = new Intent(Intent.ACTION_VIEW);
                    webLaunch.setData(Uri.parse(newsUrl));
                    // Sends a view intent for the URL to whichever app handles it, through the
                    // adapter's context.
                    getContext().startActivity(webLaunch);
                }
            });
            
        } else {
            Log.d("", "INVLIADE " + item.getTitle());
            // The date is cleared because a recycled row may still show a previous item's date.
            holder.date.setText(null);
            holder.title.setText(item.getTitle());
            
            convertView.setClickable(false);
            // Removing the listener stops a recycled row from opening the URL of the item it
            // showed before.
            convertView.setOnClickListener(null);
            
        }
        
        return convertView;
    }
    
    static class ViewHolder {
        TextView date;
        TextView title;
    }
}
