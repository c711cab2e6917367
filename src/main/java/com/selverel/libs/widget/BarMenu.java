package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * BarMenu is a compound widget for button bars.
 * It extends the linear layout, so the menu can orient itself either horizontally
 * or vertically. The menu manages its own children: you can add
 * items to it with addItem(), or remove them with removeItem(), or change its items with
 * setItem(). The layout of the items is controlled by the BarMenu, not the LinearLayout.
 * <p/>
 * Clicking an item kicks off a barPressed event to the delegate (if there is one).
 */
public class BarMenu extends LinearLayout {

    /**
     * Tag for the debug logs written by useLargestWidth and updateSizes.
     */
    private final static String TAG = "BarMenu";

    int textColor = 0xFFFFFFFF;
    /**
     * -1 means unset. addItem and setItem apply the size only when it is above zero.
     */
    float textSize = -1;

    // our children.
    ArrayList<BarButton> buttons = new ArrayList<BarButton>();
    // the maximum total width we can take.
    int maxTotalWidth = -1;
    /**
     * Stays -1 until the first measure pass with buttons. updateSizes splits it among the buttons
     * of a vertical bar.
     */
    int maxTotalHeight = -1;

    /**
     * Set by updateSizes when no button reports an image size. onMeasure then derives the bar
     * height from the background's aspect.
     */
    boolean useBgAspect = false;
    // the padding on both sides of each item, across the bar.
    int edgePadding = DeviceInfo.dpToPixels(5);

    // the gravity of the buttons in each orientation.
    int verticalGravity = android.view.Gravity.CENTER;
    int horizontalGravity = android.view.Gravity.BOTTOM;

    // the padding around the text.
    Rect textPadding = new Rect();

    /**
     * delegate handles a click on a menu button.
     */
    public interface BarMenuClicked {
        /** 
         * delegate for when button is pressed.
         * @param menu 
         * @param button
         * @param id the id of the pressed button.
         */
        public void barPressed(BarMenu menu, BarButton button, Object id);
    }
    /**
     * Read at click time by the shared listener, so it can be set after items are added. While it
     * is null, clicks do nothing.
     */
    public BarMenuClicked delegate = null;

    // the click listener shared by the buttons.
    OnClickListener buttonclick = null;

    public BarMenu(Context ctx) {
        super(ctx);
        init();
    }

    public BarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
    }

    FrameLayout wrapInFrame(View view) {
        return null;
    }

    /**
     * this sets the padding on the edges of the views.
     *
     * @param padding
     */
    public void setEdgePadding(int padding) {
        this.edgePadding = padding;
    }

    /**
     * Padding goes across the bar: top and bottom when horizontal, left and right when vertical.
     * setOrientation reapplies it.
     */
    void applyPadding(View item) {
        // padding depends on orientation.
        final int pad = edgePadding;
        if (getOrientation() == HORIZONTAL) {
            item.setPadding(0, pad, 0, pad);
        } else {
            item.setPadding(pad, 0, pad, 0);
        }
    }

    /**
     * buttons and the child views are kept in the same order, so one index addresses both. An
     * out-of-range index throws from the list before any view is removed.
     */
    public BarButton removeItem(int index) {
        BarButton item = buttons.remove(index);
        removeViewAt(index);
        return item;
    }

    /**
     * index must name an existing item. The new item gets the same styling and layout params as in
     * addItem, but no click listener.
     */
    public void setItem(BarButton item, int index) {
        BarButton button = buttons.remove(index);
        removeViewAt(index);

        item.setTextColor(textColor);
        if (textSize > 0)
            item.setTextSize(textSize);

        applyPadding(item);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        params.gravity = Gravity.BOTTOM;
        item.setLayoutParams(params);

        buttons.add(index, item);
        addView(item, index);
    }

    /**
     * This overload does not attach the shared click listener. Only the overloads that build the
     * button do, so the caller sets any id and listener.
     */
    public void addItem(BarButton item) {
        item.setTextColor(textColor);
        if (textSize > 0)
            item.setTextSize(textSize);

        applyPadding(item);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        params.gravity = Gravity.BOTTOM;
        item.setLayoutParams(params);

        buttons.add(item);
        addView(item);
    }

    public BarButton addItem(int resid, String text) {
        return addItem(resid, text, 0);
    }

    public BarButton addItem(String asset, String text) throws IOException {
        return addItem(asset, text, 0);
    }

    public int getItemCount() {
        return buttons.size();
    }

    /**
     * The listener is created once and shared by every built button. The cast assumes it is only
     * attached to BarButtons.
     */
    public void setupButtonClick() {
        if (buttonclick == null) {
            buttonclick = new OnClickListener() {
                public void onClick(View view) {
                    BarButton bar = (BarButton) view;
                    if (delegate != null) {
                        delegate.barPressed(BarMenu.this, bar, bar.id);
                    }
                }
            };
        }
    }

    /**
     * A resid of 0 adds a text-only button.
     */
    public BarButton addItem(int resid, String text, Object id) {
        setupButtonClick();
        BarButton barbtn = new BarButton(getContext());

        // the image.
        if (resid != 0)
            barbtn.setImageResource(resid);

        barbtn.setText(text);
        barbtn.id = id;
        barbtn.setOnClickListener(buttonclick);
        addItem(barbtn);

        return barbtn;
    }

    public BarButton addItem(Drawable drawable, String text, Object id) {
        setupButtonClick();
        BarButton barbtn = new BarButton(getContext());

        barbtn.setImageDrawable(drawable);

        barbtn.setText(text);
        barbtn.id = id;
        barbtn.setOnClickListener(buttonclick);
        addItem(barbtn);

        return barbtn;
    }

    /**
     * A null or empty path adds a text-only button. If decoding throws, nothing has been added to
     * the menu.
     */
    public BarButton addItem(String assetPath, String text, Object id) throws IOException {
        // add an item with an image from an asset.
        setupButtonClick();
        BarButton barbtn = new BarButton(getContext());

        if (!TextUtils.isEmpty(assetPath)) {
            Bitmap bmp = BitmapUtils.decode(assetPath, null, false, 160000);
            barbtn.setImageBitmap(bmp);
        }

        barbtn.setText(text);
        barbtn.id = id;
        barbtn.setOnClickListener(buttonclick);
        addItem(barbtn);

        return barbtn;
    }

    /**
     * Takes effect on the next measure. No relayout is requested here.
     */
    public void setHeight(int size) {
        height = size;
    }

    public void setTextColor(int color) {
        if (textColor != color) {
            textColor = color;
            updateTextColor();
        }
    }

    /**
     * updateTextColor pushes both the colour and the size to every button.
     */
    public void setTextSize(float size) {
        if (textSize != size) {
            textSize = size;
            updateTextColor();
        }
    }

    void updateTextColor() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setTextColor(textColor);
            buttons.get(i).setTextSize(textSize);
        }
    }

    /**
     * Raised whenever a max total width or height changes and cleared by updateSizes. onMeasure
     * repeats its pass while it stays raised.
     */
    boolean needsSizeUpdate = false;

    /**
     * Only a changed value raises the flag. This is what lets the measure loop in onMeasure end.
     */
    void setMaxTotalWidth(int size) {
        if (maxTotalWidth != size) {
            maxTotalWidth = size;
            needsSizeUpdate = true;
        }
    }

    void setMaxTotalHeight(int size) {
        if (maxTotalHeight != size) {
            maxTotalHeight = size;
            needsSizeUpdate = true;
        }
    }

    /**
     * Gives every button the widest button's width. Example: 3 buttons, widest 80, edgePadding 10,
     * menu padding 4 + 4 gives 3 * 90 + 8 = 278.
     */
    public void useLargestWidth() {
        int max = 0;
        for (int i = 0; i < buttons.size(); i++) {
            BarButton b = buttons.get(i);
            // A (0, 0) spec is UNSPECIFIED with size 0, so each button reports its natural width.
            b.measure(0, 0);
            if (b.getMeasuredWidth() > max)
                max = b.getMeasuredWidth();
        }

        max += edgePadding;
        Log.d(TAG, "max size is = " + max);
        setMaxTotalWidth(buttons.size() * max + getPaddingLeft() + getPaddingRight());

    }

    /**
     * An empty bar measures as a plain LinearLayout. Otherwise the pass repeats until a measure
     * leaves both max totals unchanged, and then a final measure uses the settled child params.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (buttons.size() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int wType = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int hType = MeasureSpec.getMode(heightMeasureSpec);

        // Forces at least one updateSizes per measure, even when the totals match the previous
        // pass.
        needsSizeUpdate = true;
        do {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // if we are horizontal and the size is NOT exact, then set each child to the largest size.
            if (getOrientation() == HORIZONTAL && wType != MeasureSpec.EXACTLY) {
                useLargestWidth();
            } else {
                // set the max. total width/height according to what we got.
                setMaxTotalWidth(getMeasuredWidth());
            }

            setMaxTotalHeight(getMeasuredHeight());

            // measure again until the sizes stop changing.
            if (needsSizeUpdate) {
                updateSizes();

                // derive the height from the background aspect
                if (useBgAspect && hType != MeasureSpec.EXACTLY) {
                    float aspect = getBackgroundAspect();
                    int max_height = Integer.MAX_VALUE;
                    if (hType == MeasureSpec.AT_MOST)
                        max_height = MeasureSpec.getSize(heightMeasureSpec);
                    height = Math.round(width / aspect);
                    if (height > max_height)
                        height = max_height;
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                }
            } else
                break;
        } while (true);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns 0 with no background, or when the drawable has no intrinsic size; plain colours
     * report -1.
     */
    public float getBackgroundAspect() {
        Drawable dr = getBackground();
        if (dr != null) {
            float w = dr.getIntrinsicWidth();
            float h = dr.getIntrinsicHeight();
            if ((w <= 0) || (h <= 0))
                return 0;
            return w / h;
        }

        return 0;
    }

    /**
     * -1 until setHeight, the layout params or the background-aspect path in onMeasure gives a
     * value.
     */
    int height = -1;

    /**
     * Splits the max total width (horizontal) or height (vertical) evenly by integer division and
     * writes each button's layout params. Example: 300 wide with 4 buttons gives 75 each. The
     * other dimension is -1, which is MATCH_PARENT.
     */
    void updateSizes() {

        if (buttons.size() == 0) {
            needsSizeUpdate = false;
            return;
        }

        int maxHeight = 0;
        int maxWidth = 0;
        double maxAspect = 0;
        double minAspect = 65535;
        // figure out what we can about the sizes.
        for (int i = 0; i < buttons.size(); i++) {
            BarButton button = buttons.get(i);
            if (button.getImageHeight() > maxHeight)
                maxHeight = button.getImageHeight();

            if (button.getImageWidth() > maxWidth)
                maxWidth = button.getImageWidth();

            double curAspect = (double) button.getImageWidth() / (double) button.getImageHeight();
            if (curAspect > maxAspect) {
                maxAspect = curAspect;
            }
            if (curAspect < minAspect) {
                minAspect = curAspect;
            }
        }

        // Layout-param heights of MATCH_PARENT or WRAP_CONTENT are negative and keep height unset.
        if (height <= 0)
            height = getLayoutParams().height;

        double aspect = (double) maxWidth / (double) maxHeight;
        // With no image sizes, the background's aspect is used instead, and a non-positive aspect
        // falls back to 1.
        if ((maxWidth <= 0) || (maxHeight <= 0)) {
            aspect = getBackgroundAspect();
            useBgAspect = true;
        } else
            useBgAspect = false;

        if (aspect <= 0)
            aspect = 1;

        // a fixed button aspect gives heights we want if the layout height is fixed. otherwise, the layout height is variable.
        if (height > 0) {
            int width = (int) Math.round(height * aspect);
        }

        // a fixed button total width gives menu heights is the width is fixed.
        if (maxTotalWidth > 0) {
            int height = (int) Math.round(((maxTotalWidth / buttons.size()) / aspect));
        }

        // a button width is...
        int width = maxTotalWidth / buttons.size();
        int height = -1;

        int gravity = horizontalGravity;

        // The aspect handed to each button is the widest single image's, not the combined max
        // width over max height.
        aspect = maxAspect;

        if (getOrientation() == LinearLayout.VERTICAL) {
            height = maxTotalHeight / buttons.size();
            width = -1;
            gravity = verticalGravity;
        }

        Log.d(TAG, "using button width = " + width);
        // now assign everything.
        for (int i = 0; i < buttons.size(); i++) {
            BarButton button = buttons.get(i);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.width = width;
            params.height = height;
            params.gravity = gravity;
            button.setLayoutParams(params);

            // force the button size in pixels
            button.setImageSize(width, height);

            // set the text padding
            button.setTextPadding(textPadding.left, textPadding.top, textPadding.right, textPadding.bottom);

            // max aspect is the largest image.
            if (aspect > 0)
                button.setAspect(aspect);
        }

        // Clearing this lets onMeasure stop unless the next pass changes a total again.
        needsSizeUpdate = false;
    }

    public void setHorizontalGravity(int gravity) {
        horizontalGravity = gravity;
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        textPadding.set(left, top, right, bottom);
    }

    /** @deprecated rowReady no longer necessary. */
    @Deprecated
    public void rowReady() {
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        // the parent constructor may call this before our fields exist.
        if (buttons == null)
            return;

        // Every child is detached and re-added in list order so the gravity and padding for the
        // new orientation apply to all of them.
        removeAllViews();

        if (orientation == HORIZONTAL) {
            for (int i = 0; i < buttons.size(); i++) {
                addView(buttons.get(i));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons.get(i).getLayoutParams();
                params.gravity = horizontalGravity;
            }
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                addView(buttons.get(i));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons.get(i).getLayoutParams();
                params.gravity = verticalGravity;
            }
        }

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setOrientation(orientation);
            applyPadding(buttons.get(i));
        }
    }

    public void setAllItemsEnabled(boolean enabled) {
        for (int i = 0; i < buttons.size(); i++) {
            setItemEnabled(i, enabled);
        }
    }

    public void setItemEnabled(int index, boolean enabled) {
        // INVISIBLE keeps the item's slot in the bar. The button's enabled state is not touched.
        int visibility = enabled ? View.VISIBLE : View.INVISIBLE;

        buttons.get(index).setVisibility(visibility);
    }

    public void setText(int index, String text) {
        buttons.get(index).setText(text);
    }

    /**
     * Matches with the stored id's equals. Returns -1 when no button matches.
     */
    public int getIndex(Object id) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * id must belong to a button, or get(-1) throws.
     */
    public BarButton getButton(Object id) {
        int i = getIndex(id);
        return buttons.get(i);
    }

    public BarButton getButton(int index) {
        return buttons.get(index);
    }

    /**
     * Widest text plus the first button's and the bar's horizontal padding. Needs at least one
     * button.
     */
    public int getGoodSmallEdgeSize() {
        int max = 0;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).calculateTextSize();
            int size = buttons.get(i).getTextWidth();
            if (size > max)
                max = size;
        }

        // use the button pads.
        View first = buttons.get(0);
        int extra_padding = 0;
        if (getOrientation() == VERTICAL) {
            extra_padding = first.getPaddingRight() + first.getPaddingLeft();
            extra_padding += getPaddingRight() + getPaddingLeft();
        } else {
            extra_padding = first.getPaddingRight() + first.getPaddingLeft();
            extra_padding += getPaddingRight() + getPaddingLeft();
        }

        return max + extra_padding;
    }

    public void setContentGravity(int gravity) {
        for (BarButton button : buttons) {
            button.setContentGravity(gravity);
        }
    }

    /**
     * sets the selected item with the given level;
     *
     * @param which
     */
    public void setSelectedItem(int which) {
        // Only drawables that react to level, such as a LevelListDrawable, change. Without a
        // background this does nothing.
        if (getBackground() != null)
            getBackground().setLevel(which);
    }

}
