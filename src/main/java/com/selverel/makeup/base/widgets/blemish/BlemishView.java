/*
 * Full-screen panel around a BlemishBitmapView, with a top bar holding cancel, save and a title,
 * and a bottom bar holding smooth, erase and reset buttons plus a description. Two flags guard its
 * state. While a complete reset is pending, doCompleteReset must supply photo, lifted face and
 * face box; while a partial reset is pending, doPartialReset must supply a new face box. Until
 * both are clear, show throws and the mask getter, setter and drawing do nothing. show keeps a
 * copy of the mask, cancel restores that copy, and save marks removal as applied; both then hide
 * the panel and notify the delegate.
 */
package com.selverel.makeup.base.widgets.blemish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.FontUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class BlemishView extends RelativeLayout {
    private static final String TAG = BlemishView.class.getSimpleName();

    public BlemishView(Context context) {
        super(context);
        init();
    }

    public BlemishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: the layout must be inflated before findViewById, sizes must be computed
     * before the containers use them, and setupBottomContainer must assign the two option buttons
     * before setIsEraseMode selects one.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_blemish, this);
        calculateSizes();
        this.setBackgroundColor(getResources().getColor(R.color.background_white));

        mFaceView = (BlemishBitmapView) findViewById(R.id.blemish_bv_face);
        setupTopContainer();
        setupBottomContainer();
        setIsEraseMode(false);
        mRequireCompleteReset = true;
        mRequirePartialReset = false;
        mRemovalApplied = false;
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: with mainMenuHeight 100, the top bar is 75, the bottom bar 100, each button 75
     * wide, padding min(5, 3.75) cast to 3, and the description gets screen width minus 225, the
     * width of the three buttons.
     */
    private void calculateSizes(){
        mTopContainerHeight = (int) (LayoutSizes.mainMenuHeight * 0.75);
        mBtmContainerHeight = LayoutSizes.mainMenuHeight;
        mButtonWidth = (int) (mBtmContainerHeight* 0.75);
        mButtonPad = (int) Math.min(5, (mButtonWidth * 0.05));
        mDescriptionWidth = DeviceInfo.getScreenWidth() - (3 * mButtonWidth);
        mTextSize = LayoutSizes.textMainMenu * 0.8f;
    }

    public boolean checkRequireCompleteReset() {
        return mRequireCompleteReset;
    }

    public boolean checkRequirePartialReset() {
        return mRequirePartialReset;
    }

    /**
     * Does nothing unless a complete reset is pending; setBitmap sets the face box too, so any
     * pending partial reset is cleared with it.
     */
    public void doCompleteReset(Bitmap origBmp, Bitmap liftedFace, Rect facebox, int xOffset, int yOffset) {
        if(mRequireCompleteReset) {
            mFaceView.setBitmap(origBmp, liftedFace, facebox, xOffset, yOffset);
            mRequireCompleteReset = false;
            mRequirePartialReset = false;
        }
    }

    /**
     * Ignored while a complete reset is pending. If the new box rounds to a different size,
     * updateFacebox throws and the flag stays set.
     */
    public void doPartialReset(Rect facebox) {
        if(!mRequireCompleteReset && mRequirePartialReset) {
            mFaceView.updateFacebox(facebox);
            mRequirePartialReset = false;
        }
    }

    /**
     * Only draws once both resets are done, so the mask matches the current face box.
     */
    public void drawBlemishCorrection(Bitmap input) {
        if(!mRequireCompleteReset && !mRequirePartialReset) {
            mFaceView.drawBlemishCorrection(input);
        }
    }

    /**
     * Returns null while a reset is pending, as well as before the face view has a mask.
     */
    public Bitmap getAlphaMask(){
        Bitmap rval;
        if(!mRequireCompleteReset && !mRequirePartialReset) {
            rval = mFaceView.getBlemishMask();
        }
        else {
            rval = null;
        }
        return rval;
    }

    /**
     * Builds a vertical pair of a label over an icon button; example: h = 100 gives a 30-pixel
     * label and a 70-pixel button. The button is child index 1, which setupBottomContainer relies
     * on when it casts getChildAt(1).
     */
    private LinearLayout getOptionButton(String assetPath, int textId, boolean flip, int w, int h, int pad, View.OnClickListener listener){

        LinearLayout compoundButton = new LinearLayout(getContext());
        compoundButton.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        compoundButton.setOrientation(LinearLayout.VERTICAL);

        int tvHeight = (int) (h * 0.3);
        int imHeight = h - tvHeight;

        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new ViewGroup.LayoutParams(w, tvHeight));
        tv.setTextColor(getResources().getColor(R.color.text_white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tv.setTypeface(FontUtils.getHeroTypeFace());
        tv.setText(textId);
        tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        compoundButton.addView(tv);

        ImageButton button = new ImageButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, imHeight);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setBackgroundColor(0); //transparent
        ColorFilter offFilter = new PorterDuffColorFilter(getResources().getColor(R.color.background_gray_faint), PorterDuff.Mode.MULTIPLY);
        StateListDrawable states = getOnOffButtonDrawable(assetPath, offFilter, flip);
        button.setImageDrawable(states);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        compoundButton.addView(button);

        return compoundButton;
    }

    /**
     * A failed decode is printed and then reported as a NullPointerException naming the asset. The
     * dimmed image is a copy of the icon drawn through offFilter.
     */
    private StateListDrawable getOnOffButtonDrawable(String fullAssetPathOn, ColorFilter offFilter, boolean flip) {
        StateListDrawable states = new StateListDrawable();
        Bitmap onBmp = null;
        try {
            onBmp = BitmapUtils.decode(fullAssetPathOn, Bitmap.Config.ARGB_8888, false, MemoryManager.getPixelCountForLargeIcon());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(onBmp == null) {

            throw new NullPointerException("Failed to get: " + fullAssetPathOn);
        }
        BitmapDrawable on =  new BitmapDrawable(AppKeys.getContext().getResources(), onBmp);
        Bitmap offBmp = BitmapUtils.createBitmap(onBmp.getWidth(), onBmp.getHeight(), onBmp.getConfig());
        Canvas canvas = new Canvas(offBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(offFilter);
        canvas.drawBitmap(onBmp, 0, 0, paint);
        BitmapDrawable off = new BitmapDrawable(AppKeys.getContext().getResources(), offBmp);
        // StateListDrawable uses the first matching entry, so the wildcard must come last. With
        // flip false the full icon shows when pressed or selected and the dimmed one otherwise;
        // flip true swaps them.
        if (flip) {
            states.addState(new int[]{android.R.attr.state_pressed}, off);
            states.addState(new int[]{android.R.attr.state_selected}, off);
            states.addState(StateSet.WILD_CARD, on);
        } else {
            states.addState(new int[]{android.R.attr.state_pressed}, on);
            states.addState(new int[]{android.R.attr.state_selected}, on);
            states.addState(StateSet.WILD_CARD, off);
        }
        return states;
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    public boolean isBlemishRemovalApplied() {
        return mRemovalApplied;
    }

    /**
     * Copies the current mask into mMaskBackup so cancel can restore it, reusing the backup bitmap
     * when the size still matches.
     */
    private void makeMaskBackup() {
        if(mRequireCompleteReset || mRequirePartialReset) {
            throw new RuntimeException("Must reset this view first");
        }
        Bitmap currentMask = mFaceView.getBlemishMask();
        if(currentMask == null) {
            throw new RuntimeException("Blemish mask is null.  Did you call prepareBlemishView()?");
        }
        else{
            int w = currentMask.getWidth();
            int h = currentMask.getHeight();
            if(mMaskBackup == null ||
                    mMaskBackup.getWidth() != w ||
                    mMaskBackup.getHeight() != h) {
                mMaskBackup = BitmapUtils.createBitmap(w, h, Bitmap.Config.ALPHA_8);
                mMaskBackupCanvas = new Canvas(mMaskBackup);
            }
            // Clearing first matters because drawing with a null paint blends over the old backup
            // and would keep old alpha where the new mask is lower.
            mMaskBackupCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mMaskBackupCanvas.drawBitmap(currentMask, 0, 0, null);
        }
    }

    /**
     * A new complete reset also drops the applied state, since the old mask no longer fits.
     */
    public void requestCompleteReset() {
        mRequireCompleteReset = true;
        mRemovalApplied = false;
    }

    public void requestPartialReset() {
        mRequirePartialReset = true;
    }

    /**
     * Also removes the drawable so the previous photo stops showing.
     */
    public void resetForNewPhoto() {
        requestCompleteReset();
        mFaceView.setDrawable(null);
    }

    /**
     * Skipped while a reset is pending. A null bitmap clears the mask, and a bitmap of the wrong
     * size throws.
     */
    public void setBlemishMask(Bitmap bmp) {
        if(!mRequireCompleteReset && !mRequirePartialReset) {
            mFaceView.copyMaskToBlemishMask(bmp);
        }
    }

    public void setDelegate(Delegate del) {
        delegate = del;
    }

    public void setMaxZoom(float maxZoom) {
        mFaceView.setMaxZoom(maxZoom);
    }

    public void setMinZoom(float minZoom) {
        mFaceView.setMinZoom(minZoom);
    }

    /**
     * Keeps the two option buttons mutually exclusive and in step with the face view's erase mode.
     */
    private void setIsEraseMode(boolean isErase) {
        if(isErase) {
            mSmoothButton.setSelected(false);
            mEraseButton.setSelected(true);
            mFaceView.setIsEraseMode(true);
        }
        else{
            mSmoothButton.setSelected(true);
            mEraseButton.setSelected(false);
            mFaceView.setIsEraseMode(false);
        }
    }

    private void setupBottomContainer() {

        LinearLayout smooth = getOptionButton("asset://Layout/buttonHand.png",
                R.string.blemish_smooth, false,
                mButtonWidth, mBtmContainerHeight, mButtonPad,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIsEraseMode(false);
                    }
                });
        mSmoothButton = (ImageButton) smooth.getChildAt(1);

        LinearLayout erase = getOptionButton("asset://Layout/buttonErase.png",
                R.string.blemish_erase, false,
                mButtonWidth, mBtmContainerHeight, mButtonPad,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setIsEraseMode(true);
                    }
                });
        mEraseButton = (ImageButton) erase.getChildAt(1);

        // flip true makes this icon show in full normally and dimmed while pressed, since reset is
        // an action, not a mode. It clears the mask at once, but cancel still restores the copy
        // taken in show.
        LinearLayout reset = getOptionButton("asset://Layout/buttonReset.png",
                R.string.blemish_reset, true,
                mButtonWidth, mBtmContainerHeight, mButtonPad,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFaceView.clearBlemishMask();
                    }
                });

        TextView descriptionText = new TextView(getContext());
        descriptionText.setLayoutParams(new LinearLayout.LayoutParams(mDescriptionWidth, mBtmContainerHeight));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        descriptionText.setTypeface(FontUtils.getHeroTypeFace());
        descriptionText.setTextColor(getResources().getColor(R.color.text_white));
        descriptionText.setGravity(Gravity.CENTER);//vertical is centered
        descriptionText.setText(R.string.blemish_description);

        LinearLayout container = (LinearLayout) findViewById(R.id.blemish_container_bottom);
        container.addView(smooth);
        container.addView(erase);
        container.addView(reset);
        container.addView(descriptionText);
    }

    private void setupTopContainer() {
        LinearLayout container = (LinearLayout) findViewById(R.id.blemish_container_top);
        container.getLayoutParams().height = mTopContainerHeight;
        ShapeDrawable rectOuter = new ShapeDrawable(new RectShape());
        rectOuter.getPaint().setColor(getResources().getColor(R.color.background_black));
        ShapeDrawable rectInner = new ShapeDrawable(new RectShape());
        rectInner.getPaint().setColor(getResources().getColor(R.color.background_dark_gray));
        LayerDrawable line = new LayerDrawable(new Drawable[] {rectOuter,rectInner});
        // The inner rectangle is inset by one pixel at the bottom, leaving a one-pixel black line
        // under the bar.
        line.setLayerInset(1,0,0,0,1);
        container.setBackgroundDrawable(line);

        Button cancel = (Button) findViewById(R.id.blemish_btn_cancel);
        cancel.setTypeface(FontUtils.getHeroTypeFace());
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        ButtonDrawable overlayDr = new ButtonDrawable();
        overlayDr.toColor = getResources().getColor(R.color.highlight_white);
        cancel.setBackgroundDrawable(overlayDr);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the mask copied in show; if show never ran, the backup is null and the
                // mask is just cleared. The delegate must be set before either top button is
                // clicked.
                mFaceView.copyMaskToBlemishMask(mMaskBackup);
                hide();
                delegate.onCancelClicked(BlemishView.this);
            }
        });

        Button save = (Button) findViewById(R.id.blemish_btn_save);
        save.setTypeface(FontUtils.getHeroTypeFace());
        save.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        ButtonDrawable overlayDr1 = new ButtonDrawable();
        overlayDr1.toColor = getResources().getColor(R.color.highlight_white);
        save.setBackgroundDrawable(overlayDr1);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The painted mask is kept as it is; only the flag records that removal was
                // applied.
                mRemovalApplied = true;
                hide();
                delegate.onSaveClicked(BlemishView.this);
            }
        });

        TextView title = (TextView) findViewById(R.id.blemish_tv_title);
        title.setTypeface(FontUtils.getHeroTypeFace());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * 2);
    }

    /**
     * Throws unless both resets are done, because makeMaskBackup needs a current mask. fitContents
     * comes after making the panel visible.
     */
    public void show() {
        if(mRequireCompleteReset || mRequirePartialReset) {
            throw new RuntimeException("Must reset this view first");
        }
        setVisibility(View.VISIBLE);
        this.makeMaskBackup();
        mFaceView.fitContents();
    }


    /**
     * Both callbacks run after the panel has hidden itself, and after cancel has restored the
     * mask.
     */
    public interface Delegate{
        void onCancelClicked(BlemishView view);
        void onSaveClicked(BlemishView view);
    }


    BlemishBitmapView mFaceView;
    /**
     * Alpha-only copy of the mask taken in show; reused while its size matches.
     */
    Bitmap mMaskBackup;
    Canvas mMaskBackupCanvas;
    ImageButton mSmoothButton;
    ImageButton mEraseButton;
    Delegate delegate;
    /**
     * Set by requestPartialReset and cleared by either doPartialReset or doCompleteReset.
     */
    boolean mRequirePartialReset;
    /**
     * Starts true, so doCompleteReset must run before the panel can be shown.
     */
    boolean mRequireCompleteReset;
    boolean mRemovalApplied;
    float mTextSize;
    int mTopContainerHeight;
    int mBtmContainerHeight;
    int mButtonWidth;
    int mButtonPad;
    int mDescriptionWidth;
}
