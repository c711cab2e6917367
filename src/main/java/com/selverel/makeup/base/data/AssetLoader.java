/*
 * Fills a LinearLayout with image buttons for sunglasses, jewelry, covers, eye colors and filters
 * found in the app assets. Each load method lists asset filenames with
 * GeneralUtility.loadFilenamesFromAssetFolder, builds a path for each one and passes it to
 * getButton. getButton wraps the image in a rounded layered drawable and attaches an index, a tag
 * and the shared click listener. Eye colors and filters take their order from a plist parsed with
 * PListParser, and add a button only for entries whose image is in the folder listing. Covers are
 * split into an unlocked group and a group that fullVersion decides whether to lock.
 */
package com.selverel.makeup.base.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.selverel.libs.data.PListParser;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.GeneralUtility;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.drawable.RoundedCanvasDrawable;
import com.selverel.makeup.base.widgets.PremiumButton;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class AssetLoader {
    /**
     * Tag passed to each Log call in this class.
     */
    static String TAG = "NavigationLoader";

    /**
     * Holds one entry of Filters.plist as filled in by loadFiltersRawData; a key missing from the
     * entry leaves name and filename null and index 0. loadFilters sets the whole object as the
     * button tag, so it can be read back from the button.
     */
    public static class FilterData
    {
        public String name;
        public int index;
        /**
         * Thumbnail file name from the plist's thumb key, matched against the listed jpg thumbs.
         */
        String filename;
    }

    /**
     * Adds one button per png in the Sunglasses asset folder, in the order the listing returns.
     * The button index is the file's position, the tag is its full asset path, and no button is
     * locked.
     */
    public static void loadSunglasses(LinearLayout layout, int width, int height, int padding, boolean fullVersion, PremiumButton.OnClickListener listener)
    {

        String sunglass_path = "asset://Sunglasses";
        String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(sunglass_path, new String[]{"png"});
        Context context = layout.getContext();

        for (int i = 0, N = filenames.length; i < N; i++)
        {
            String filepath = sunglass_path + "/" + filenames[i];
            PremiumButton pb = getButton(context, width, height, padding, filepath, false, i, filepath, listener);
            layout.addView(pb);
        }
    }

    /**
     * Works like loadSunglasses for the Jewelries folder: the index is the listing position and
     * the tag is the asset path.
     */
    public static void loadJewelries(LinearLayout layout, int width, int height, int padding, boolean fullVersion, PremiumButton.OnClickListener listener)
    {
        String jewelry_path = "asset://Jewelries";
        String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(jewelry_path, new String[]{"png"});
        Context context = layout.getContext();

        for (int i = 0, N = filenames.length; i < N; i++)
        {
            String filepath = jewelry_path + "/" + filenames[i];
            PremiumButton pb = getButton(context, width, height, padding, filepath, false, i, filepath, listener);
            layout.addView(pb);
        }
    }

    /**
     * Builds the cover buttons in three runs so the indices stay contiguous: the default cover at
     * 0, then covers whose name contains modi, then all others. With 2 modi files and 3 other
     * files the indices are 0, 1-2 and 3-5. Only the last run can be locked, and only when
     * fullVersion is false.
     */
    public static void loadCovers(LinearLayout layout, int width, int height, boolean fullVersion, PremiumButton.OnClickListener listener)
    {

        String coversPath = "asset://libs/Covers";
        String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(coversPath, new String[]{"png"});
        ArrayList<String> modi = new ArrayList<String>();
        ArrayList<String> premium = new ArrayList<String>();

        //separate the premium and modi covers
        for (int i = 0, N = filenames.length; i < N; i++)
        {
            String name = filenames[i];
            // Case-sensitive substring test anywhere in the name; only png files get here because
            // of the extension filter.
            if(name.contains("modi"))
            {
                modi.add(name);
            }
            else
            {
                premium.add(name);
            }
        }

        PremiumButton pb;
        String filepath;
        Context context = layout.getContext();

        // Covers use a fixed 2dp padding rather than one supplied by the caller.
        int defaultPadding = DeviceInfo.dpToPixels(2);

        //add the default cover button
        {
            // The default preview is not taken from the png listing, and this button's tag is null
            // rather than a cover path.
            filepath = coversPath + "/Defaultpreview.jpeg";
            pb = getButton(context, width, height, defaultPadding, filepath, false, 0, null, listener);
            layout.addView(pb);
        }

        //add the modi covers
        for (int i = 0, N = modi.size(); i < N; i++)
        {
            String name = modi.get(i);
            String previewName = FilePaths.removeExtension(name);
            // The button shows a separate jpeg preview, named from the cover name without its
            // extension plus preview.jpeg, while the tag keeps the png cover path.
            filepath = coversPath + "/" + previewName + "preview.jpeg";
            String cover = coversPath + "/" + name;
            Log.d(TAG, "thumbPath " + filepath);
            pb = getButton(context, width, height, defaultPadding, filepath, false, i + 1, cover, listener);
            layout.addView(pb);
        }

        //add the premium covers, locked unless this is the full version
        for (int i = 0, N = premium.size(); i < N; i++)
        {
            String name = premium.get(i);
            String previewName = FilePaths.removeExtension(name);
            filepath = coversPath + "/" + previewName + "preview.jpeg";
            String cover = coversPath + "/" + name;
            Log.d(TAG, "thumbPath " + filepath);
            // Indices continue after the default button and every modi cover.
            pb = getButton(context, width, height, defaultPadding, filepath, !fullVersion, i + (modi.size() + 1), cover, listener);
            layout.addView(pb);
        }
    }

    /**
     * Builds one fixed-size button with equal padding on all sides. The LayerDrawable draws the
     * RoundedCanvasDrawable first and the bitmap over it. The lock flag and a TOP|RIGHT gravity go
     * to PremiumButton.setImage. The tag depends on the caller: an asset path, a cover path, a
     * FilterData or null.
     */
    private static PremiumButton getButton(Context context, int width, int height, int padding, String filepath, boolean istoLock, int index, Object tag, PremiumButton.OnClickListener listener)
    {
        PremiumButton pb = new PremiumButton(context);
        pb.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        pb.setPadding(padding, padding, padding, padding);

        RoundedCanvasDrawable clipDr = new RoundedCanvasDrawable(0.1f);
        ReloadableBitmapDrawable imageDr = new ReloadableBitmapDrawable(filepath);
        // The bitmap's maxPixelCount comes from MemoryManager's large-icon pixel count.
        imageDr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();

        Drawable[] drs = new Drawable[]{clipDr, imageDr};
        LayerDrawable layerDr = new LayerDrawable(drs);
        pb.setImage(layerDr, null, istoLock, Gravity.TOP | Gravity.RIGHT);

        pb.setIndex(index);
        pb.setTag(tag);
        pb.setOnClickListener(listener);

        return pb;
    }

    /**
     * The plist, not the folder listing, sets the order. A plist entry whose png is not listed is
     * skipped but still uses up its index, so with entries a, b and c and b missing, the buttons
     * get indices 0 and 2. Returns the same layout it was given.
     */
    public static LinearLayout loadEyeColors(LinearLayout layout, int width, int height, boolean fullVersion, PremiumButton.OnClickListener listener)
    {
        String iris_path = "asset://EyeColors";
        String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(iris_path, new String[]{"png"});
        Context context = layout.getContext();

        String file = iris_path + "/EyeColors.plist";
        Node n = PListParser.parse(file, context.getAssets());
        // A parse failure stops loading instead of leaving the row empty.
        if (n == null)
            throw new RuntimeException("Failed to load " + file);

        String[] plist = loadEyeColorsRawData(n);
        // getDimension gives pixels as a float; the cast truncates it.
        int defaultPadding = (int) context.getResources().getDimension(R.dimen.padding_m);
        for (int i = 0, N1 = plist.length; i < N1; i++)
        {
            int idx = GeneralUtility.stringArrayContains(filenames, plist[i]);

            if (idx >= 0)
            {
                String filepath = iris_path + "/" + plist[i];

                PremiumButton pb = getButton(context, width, height, defaultPadding, filepath, false, i, filepath, listener);
                layout.addView(pb);
            }
        }

        return layout;
    }

    /**
     * Turns each top-level item of the simplified plist into its string form, keeping plist order.
     */
    private static String[] loadEyeColorsRawData(Node n)
    {
        ArrayList<Object> rawData = PListParser.simplifyRecursive(n);

        String[] sorted = new String[rawData.size()];
        for (int i = 0, N = sorted.length; i < N; i++)
            sorted[i] = rawData.get(i).toString();

        return sorted;
    }

    /**
     * Works like loadEyeColors, using jpg thumbs from Filters/thumbs. The button index is the
     * entry's position in the plist, not FilterData.index, and the tag is the FilterData itself.
     */
    public static LinearLayout loadFilters(LinearLayout layout, int width, int height, boolean fullVersion, PremiumButton.OnClickListener listener)
    {
        String filter_path = "asset://libs/Filters/thumbs";
        String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(filter_path, new String[]{"jpg"});
        Context context = layout.getContext();

        String file = "asset://libs/Filters/" + "Filters.plist";
        Node n = PListParser.parse(file, context.getAssets());
        if (n == null)
            throw new RuntimeException("Failed to load " + file);

        FilterData[] data = loadFiltersRawData(n);

        // A count mismatch is only logged; buttons are still added for every entry whose thumb is
        // listed.
        if (data.length != filenames.length)
            Log.w(TAG, "Number of filters specified in plist doesn't match number of thumbs");

        int defaultPadding = DeviceInfo.dpToPixels(2);
        for (int i = 0, N1 = data.length; i < N1; i++)
        {
            FilterData filterdata = data[i];
            int idx = GeneralUtility.stringArrayContains(filenames, filterdata.filename);

            if (idx >= 0)
            {
                String filepath = filter_path + "/" + filterdata.filename;

                PremiumButton pb = getButton(context, width, height, defaultPadding, filepath, false, i, filterdata, listener);
                layout.addView(pb);

            }
        }

        return layout;
    }

    /**
     * Converts each plist entry into a FilterData. An entry that is not an ArrayList throws
     * ClassCastException. A list with an odd number of items throws IndexOutOfBoundsException at
     * its last key. A non-numeric index throws NumberFormatException.
     */
    private static AssetLoader.FilterData[] loadFiltersRawData(Node n)
    {
        ArrayList<Object> rawData = PListParser.simplifyRecursive(n);

        AssetLoader.FilterData[] packagedData = new AssetLoader.FilterData[rawData.size()];
        for (int i = 0, N = packagedData.length; i < N; i++)
        {
            // each filter entry is a flat key/value list
            ArrayList<Object> filter = (ArrayList<Object>) rawData.get(i);

            packagedData[i] = new AssetLoader.FilterData();
            // Keys sit at even positions with their values right after them. Keys match ignoring
            // case, unknown keys are skipped, and a repeated key overwrites the earlier value.
            for (int j = 0, N2 = filter.size(); j < N2; j += 2)
            {
                String key = filter.get(j).toString();
                String val = filter.get(j + 1).toString();

                if (key.equalsIgnoreCase("name"))
                    packagedData[i].name = val;
                else if (key.equalsIgnoreCase("thumb"))
                    packagedData[i].filename = val;
                else if (key.equalsIgnoreCase("index"))
                    packagedData[i].index = Integer.parseInt(val);
            }
        }

        return packagedData;
    }
}
