/*
 * Holds one news entry: a date kept as separate year, month and day numbers parsed from a
 * dash-separated string, a title and a URL. isSet tells whether all fields hold usable values, and
 * getDate renders the date as month/day/year with no zero padding. The no-argument constructor
 * leaves every field invalid until the setters fill them.
 */
package com.selverel.libs.modipage;

import android.text.TextUtils;
import android.util.Log;

public class NewsItem {
    
    static final String TAG = NewsItem.class.getSimpleName();
    
    int     mYear;
    int     mMonth;
    int     mDay;
    String  mTitle;
    String  mUrl;
    
    public NewsItem() {
        // The -1 values keep isSet false until setDate parses a date.
        mYear = -1;
        mMonth = -1;
        mDay = -1;
        mTitle = null;
        mUrl = null;
    }
    
    public NewsItem(String date, String title, String url) {
        setDate(date);
        setTitle(title);
        setURL(url);
    }
    
    /**
     * @param dateStr Format is YYYY-MM-DD (SQL format)
     */
    public void setDate(String dateStr) {
        // On any rejected input the method only logs, so the fields keep their previous values.
        if (TextUtils.isEmpty(dateStr)) {
            Log.e(TAG, "Date cannot be set based on empty date string");
        } else {
            // Needs exactly three dash-separated parts; split drops trailing empty parts, so a
            // string ending in a dash yields fewer parts and is rejected.
            String tmp[] = dateStr.split("-");
            if (tmp == null || tmp.length != 3) {
                Log.e(TAG, "Date string must be in SQL format: YYYY-MM-DD");
            } else {
                int year, month, day;
                try {
                    year = Integer.parseInt(tmp[0]);
                    month = Integer.parseInt(tmp[1]);
                    day = Integer.parseInt(tmp[2]);
                    
                    // Fields are assigned only after all three parts parse, so a failure part-way
                    // never leaves a mixed date.
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Date string must be in SQL format: YYYY-MM-DD");
                }
            }
        }
    }
    
    public String getDate() {
        // With no date set this gives -1/-1/-1.
        return mMonth + "/" + mDay + "/" + mYear;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
    
    public void setURL(String url) {
        mUrl = url;
    }
    
    public String getURL() {
        return mUrl;
    }
    
    public boolean isSet() {
        boolean isSet = true;

        if (mYear < 0) isSet = false;
        // Month and day are range-checked separately, so a day of 31 passes in any month; the year
        // need only be non-negative.
        if (mMonth < 1 || mMonth > 12) isSet = false;
        if (mDay < 1 || mDay > 31) isSet = false;
        if (TextUtils.isEmpty(mTitle)) isSet = false;
        if (TextUtils.isEmpty(mUrl)) isSet = false;
        
        return isSet;
    }
    
    /** @return True if all fields are the same (ignore case for the strings) */
    public boolean sameAs(NewsItem target) {
        // Numbers must match exactly, while title and URL are compared without regard to case.
        boolean same = true;

        if (mYear != target.mYear) same = false;
        if (mMonth != target.mMonth) same = false;
        if (mDay != target.mDay) same = false;
        if (!mTitle.equalsIgnoreCase(target.mTitle)) same = false;
        if (!mUrl.equalsIgnoreCase(target.mUrl)) same = false;
        
        return same;
    }
}
