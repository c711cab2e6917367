/*
 * Builds a clickable button in code. A FrameLayout with a button background holds a vertical
 * LinearLayout of an image frame, a horizontal caption and a vertical caption. Images pass through
 * wrapAspect, which layers the drawable over a shared AspectDrawable before giving it to a
 * BannerImage, and the image frame is hidden while there is no image. setText and setOrientation
 * adjust the frame's layout parameters and caption visibility; the image size measured in
 * horizontal orientation is remembered and applied as the image's cap when updateText runs in
 * vertical orientation.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.AspectDrawable;
import com.selverel.libs.drawable.ButtonDrawable;

import org.achartengine.view.VerticalLabelView;

public class BarButton extends FrameLayout {
    private static final String TAG = "BarButton";
    
    /**
     * Holds the image frame, the horizontal caption and the vertical caption, in that order.
     */
    LinearLayout contents;
    private TextView hTextView;
    private VerticalLabelView vTextView;
    private BannerImage imageView;
    /**
     * The drawable as passed in, before layering; getImageWidth and getImageHeight report its
     * intrinsic size.
     */
    Drawable drawable;
    private FrameLayout frameLayout;
    
    public BarButton(Context context) {
        super(context);
        init();
    }
    
    /**
     * Gives the child FrameLayout params, which setOrientation later casts and edits.
     */
    void wrapInFrame(View v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        frameLayout.addView(v);
    }
    
    private void init() {
        
        
        Context context = getContext();
        contents = new LinearLayout(context);
        FrameLayout.LayoutParams fparams;
        fparams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        fparams.setMargins(0, 0, 0, 0);
        contents.setLayoutParams(fparams); 
        contents.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        contents.setPadding(0, 0, 0, 0);
        
        LinearLayout.LayoutParams params;
        imageView = new BannerImage(context);
        hTextView = new TextView(context);
        vTextView = new VerticalLabelView(context);
        frameLayout = new FrameLayout(context);
        
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 lets the image frame take the height the captions leave over.
        params.weight = 1;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        frameLayout.setLayoutParams(params);
            
        this.wrapInFrame(imageView);
        
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hTextView.setLayoutParams(params);
        hTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        vTextView.setLayoutParams(params);
        
        imageView.setPadding(0, 0, 0, 0);
            
        contents.addView(frameLayout);
        contents.addView(hTextView);
        contents.addView(vTextView);
        
        addView(contents);     
        
        ButtonDrawable bd;
        bd = new ButtonDrawable();
        // The background and clickability make the whole frame act as the button.
        setBackgroundDrawable(bd);
        setClickable(true);
        // This must come after the views and their params exist, because setOrientation casts and
        // edits those params and calls updateText.
        setOrientation(LinearLayout.VERTICAL);
        updateFrame();
    }
    
    public void setContentGravity(int g) {
        contents.setGravity(g);
    }

    /**
     * Copies the drawable of an existing ImageView and the text of a TextView into this button.
     */
    public void useDetails(ImageView iv, TextView text) {
        Drawable dr = iv.getDrawable();
        setImageDrawable(dr);
        CharSequence cs = text.getText();
        setText(cs);
    }
    
    public void updateFrame() {
        if (imageView.getDrawable() == null) {
            // Gone rather than invisible, so an imageless button gives the captions all the space.
            frameLayout.setVisibility(View.GONE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
        }
        
    }    
    
    public void setText(CharSequence text) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        // With no text, both captions are hidden and the image frame fills the space, centered,
        // with no weight.
        if (text == null || text.length() == 0) {
            hTextView.setText("");
            vTextView.setText("");
            hTextView.setVisibility(View.GONE);
            vTextView.setVisibility(View.GONE);
            
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.weight = 0;
            mHasText = false;
        } else {
            mHasText = true;
            hTextView.setText(text);
            vTextView.setText(text.toString());
            hTextView.setVisibility(View.VISIBLE);
            vTextView.setVisibility(View.VISIBLE);
            
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // init always places the image view in the frame, so in practice this weight is 1.
            params.weight = frameLayout.getChildCount() == 0 ? 0 : 1;
        }
        // Reapplies caption visibility for the current orientation using the mHasText value just
        // set.
        updateText();
    }
    
    public void setTextColor(int color) {
        hTextView.setTextColor(color);
        vTextView.setTextColor(color);
    }
    
    public void setTextSize(float s) {
        hTextView.setTextSize(s);
        vTextView.setTextSize(s);
    }

    public void setTextSize(int c, float s) {
        hTextView.setTextSize(c, s);
        vTextView.setTextSize(c, s);
    }
    
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        wrapAspect();
    }
    
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        wrapAspect();
    }

    /**
     * Sets a drawable as the content of this ImageView.
     * 
     * @param resId
     *            the resource identifier of the the drawable
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
        wrapAspect();
    }
    
    /**
     * One instance is reused for every image, and setAspect changes it in place.
     */
    AspectDrawable aspectDr = new AspectDrawable();
    
    /**
     * Image size from the last horizontal measure; it stays -1 until one happens, and only
     * positive values are applied as caps.
     */
    int lastPWidth = -1;
    int lastPHeight = -1;

    void wrapAspect() {
        Drawable dr = imageView.getDrawable();
        drawable = dr;
        if (dr == null) {
            updateFrame();
            return;
        }
        // Clearing first resets BannerImage's recorded size to 0 and detaches the old drawable.
        // The layered drawable is therefore always treated as a resize and requests layout.
        imageView.setImageDrawable(null);        
        // The aspect drawable takes the image's intrinsic size, so the layer keeps the same
        // proportions.
        aspectDr.setDim(dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        dr =  ButtonDrawable.layer(aspectDr,dr);      
        imageView.setImageDrawable(dr);  
      
        updateFrame();
    }

    public void setAspect(double a) {
        // Zero, negative and near-zero ratios are rejected before anything else.
        if (a <= 1.0e-6)
            throw new IllegalArgumentException("aspect("+a+") invalid value");
        Drawable dr = imageView.getDrawable();
        if (dr == null)
            return; // if there is no drawable, we assume we have nowhere to draw.
        // Changes the shared aspect drawable in place; no layout is requested here.
        aspectDr.setAspect(a);
    }
    
    public int getImageHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }
    
    public int getImageWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }
    
    void setImageHeight(int value) {
        throw new RuntimeException("should never be called");
    }
    
    public void setImageSize(int width, int height) {
    }
    
    /**
     * This button's own orientation value, read by getOrientation and updateText; the content
     * layout itself is always vertical.
     */
    int orientation = 0;
    
    /* useful caption string manipulators */
    CharSequence vText(CharSequence t) {
        // Adds a newline after each character, so "ab" becomes "a\nb\n".
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<t.length(); ++i) {
            sb.append(t.charAt(i));
            sb.append("\n");
        }
        return sb.toString();
    }
    
    /**
     * Removes every newline, so "a\nb\n" becomes "ab" again.
     */
    CharSequence hText(CharSequence t) {
        return t.toString().replace("\n","");
    }
        
    boolean mHasText = false;
    
    public void updateText() {
        // Returns early when the caption views do not exist yet.
        if (hTextView == null || vTextView == null) {
            return;
        }
        int orientation = getOrientation();
        int visible;
        if (mHasText) {
            visible = VISIBLE;
        } else {
            visible = GONE;
        }
        // In either orientation the net result is that the horizontal caption follows mHasText and
        // the vertical caption is gone.
        if (orientation == LinearLayout.VERTICAL) {
            hTextView.setVisibility(GONE);
            vTextView.setVisibility(visible);            
            hTextView.setVisibility(visible);
            vTextView.setVisibility(GONE);
            // In vertical orientation the image is capped at the size last measured while
            // horizontal, once such a size exists.
            if (lastPWidth > 0 && lastPHeight > 0) {
                imageView.setMaxWidth(lastPWidth);
                imageView.setMaxHeight(lastPHeight);
            }
        } else {
            hTextView.setVisibility(visible);
            vTextView.setVisibility(GONE);
        }
    }

    public void setOrientation(int orientation) {        
        this.orientation = orientation;
        // the texts are literal, only one can be visible 
        // at a time depending on orientation
        contents.setOrientation(LinearLayout.VERTICAL);
        // This cast requires the image view and contents to carry FrameLayout params, as init sets
        // them; the image is bottom-centered in both orientations.
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams fparams = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
        if (orientation == LinearLayout.VERTICAL) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        fparams.gravity = params.gravity;
        // Without text the image frame is centered instead.
        if (!mHasText) {
            fparams.gravity = Gravity.CENTER;
        }

        params = (LayoutParams) contents.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Vertical orientation centers the whole content block, and horizontal pins it to the
        // bottom center.
        if (orientation == LinearLayout.VERTICAL)
            params.gravity = Gravity.CENTER;
        updateText();
    }
    
    public int getOrientation() {
        return orientation;
    }
    
    int textWidth = 0;
    int textHeight = 0;
    
    
    /**
     * Measures the horizontal text without constraints and stores its size.
     */
    public void calculateTextSize() {
        // Passing UNSPECIFIED as a raw spec measures the caption with no size limit.
        hTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        textWidth = hTextView.getMeasuredWidth();
        textHeight = hTextView.getMeasuredHeight();
    }
    
    public int getTextWidth() {
        return textWidth;
    }
    
    boolean centerGravity = false;
        
    public void setTextPadding(int l, int t, int r, int b) {
        hTextView.setPadding(l, t, r, b);
    }
    
    @Override
    public void onMeasure(int maxWidth, int maxHeight) {
        // The caption is measured against the button's width spec with a height spec of 0, which
        // means unspecified with no limit. It is then pinned to that size so the normal pass keeps
        // it.
        hTextView.measure(maxWidth, 0);
        hTextView.getLayoutParams().width = hTextView.getMeasuredWidth();
        hTextView.getLayoutParams().height = hTextView.getMeasuredHeight();
        super.onMeasure(maxWidth, maxHeight);
        // The image size is recorded only in horizontal orientation, for updateText to apply in
        // vertical.
        if (imageView != null && getOrientation() == LinearLayout.HORIZONTAL) {
            lastPWidth = imageView.getMeasuredWidth();
            lastPHeight = imageView.getMeasuredHeight();
        }
    }
}
