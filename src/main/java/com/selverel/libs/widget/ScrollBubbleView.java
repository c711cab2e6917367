package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * custom user control to display the number of pages:
 * while scrolling the indexed highlight will moves accordingly.
 *
 * the number of bubbles is set by the caller.
 */
public class ScrollBubbleView extends View {
	// bubbles indicating which page we are currently on
    // maximum number of bubbles that can be drawn
    final int MAX_NUM_BUBBLES = 12;

    // defaults values
    final int DEFAULT_UNHIGHLIGHT_COLOR = 0x7F7F7F7F;      // default color if not set
    final int DEFAULT_HIGHLIGHT_COLOR = 0xFFFFFFFF;

    final int DEFAULT_WIDTH = 400;
    final int DEFAULT_HEIGHT = 20;
    final int DEFAULT_RADIUS = 5;
    final int DEFAULT_SPACING = 20;

    // bubble dimensions
    int mRadius;
    int mSpacing;
    /**
     * mSpacePerBubble is the distance between bubble centres. With defaults: 5 * 2 + 20 = 30.
     */
    int mSpacePerBubble;		// derived

    // bubble coloring
    int mCurrentIndex;                          // which bubble to target
    private Paint mUnhighlightPaint;
    private Paint mHighlightPaint;
    int mHighlightColor;
    int mUnhighlightColor;

    // bubble info from the parent
    int mNumBubbles;				// number of bubbles to display

	/**
	 * Only the XML-inflation constructor is provided.
	 */
	public ScrollBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * initialize with the defaults
	 */
	public void init()
	{
		mRadius = DEFAULT_RADIUS;
        mNumBubbles = 1;
        mSpacing = DEFAULT_SPACING;

        // set some defaults
        mCurrentIndex = 0;
        mHighlightColor = DEFAULT_HIGHLIGHT_COLOR;
        mUnhighlightColor = DEFAULT_UNHIGHLIGHT_COLOR;
        // Must be recomputed whenever mRadius or mSpacing changes.
        mSpacePerBubble = mRadius * 2 + mSpacing;

        // prepare our paint and colors
        mUnhighlightPaint = new Paint();
        mUnhighlightPaint.setAntiAlias(true);
        mUnhighlightPaint.setColor(mUnhighlightColor);

        mHighlightPaint = new Paint();
        mHighlightPaint.setAntiAlias(true);
        mHighlightPaint.setColor(mHighlightColor);
	}
	
	/**
	 * retrieve the current index
	 */
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
    /**
     * prepare the new highlight if not at extreme left
     */
    public void scrollLeft()
    {
    	if (mCurrentIndex > 0) {
    		mCurrentIndex --;
    	}
    	updateBubbleHighlight();
    }
    
    /**
     * prepare the new highlight if not at extreme right
     */
    public void scrollRight()
    {
    	if (mCurrentIndex < mNumBubbles - 1) {
    		mCurrentIndex ++;
    	}
    	updateBubbleHighlight();
    }
    
    /**
     * set the value of the abs. indexed bubble to be the next one to be highlighted
     */
    public void setCurrentIndex(int newIndex) {
    	// Clamps to [0, mNumBubbles - 1]. With zero bubbles the upper bound is -1, so the index
    	// ends at -1 and nothing is highlighted.
    	if (newIndex < 0) {
    		newIndex = 0;
    	} else if (newIndex > mNumBubbles - 1) {
    		newIndex = mNumBubbles - 1;
    	}
    	
    	mCurrentIndex = newIndex;
    	updateBubbleHighlight();
    }
    
    
    /**
     * set the number of bubbles to be drawn.
     * there is a limit on the number of bubbles that can be drawn.
     */
    public void setNumberOfBubbles(int numBubbles) {
        // Only the upper limit is applied. mCurrentIndex is left as is and no redraw is requested.
        mNumBubbles = numBubbles > MAX_NUM_BUBBLES ? MAX_NUM_BUBBLES : numBubbles;
    }

    /**
     * To store the radius and spacing information; these parameters will be used to draw the circular bubbles
     */
    public void setRadiusAndSpacing(int radius, int spacing) {
        mRadius = radius;
        mSpacing = spacing;
        mSpacePerBubble = mRadius * 2 + mSpacing;
    }
    
    /**
     * color of both sets of bubble, one for highlighted one normal
     */
    public void setBubbleColor(int highlightColor, int unhighlightColor) {
    	// Only the paints change; mHighlightColor and mUnhighlightColor keep their defaults.
    	mHighlightPaint.setColor(highlightColor);
    	mUnhighlightPaint.setColor(unhighlightColor);
    }
    
    /**
     * refresh the drawings
     */
    public void updateBubbleHighlight() {
    	invalidate();
    }

    //override the onDraw method with parent layout parameters
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int ViewWidth = this.getWidth();
        int ViewHeight = this.getHeight();

        int xMid = ViewWidth / 2;
        int yMid = ViewHeight / 2;

        // The row is centred on xMid. With 3 bubbles, width 400 and spacing 30, centres fall at
        // 170, 200 and 230. With 4 bubbles, the half-step shift gives 155, 185, 215 and 245.
        boolean isOdd = (mNumBubbles % 2 == 1);
        int NumBubbleToLeft = mNumBubbles / 2;

        // starting point
        int x0 = isOdd ? xMid - mSpacePerBubble * NumBubbleToLeft :
                xMid - mSpacePerBubble * NumBubbleToLeft + mSpacePerBubble / 2;
        int y0 = yMid;

        // draw each bubble
        for (int i = 0; i < mNumBubbles; i++) {
            int x = x0 + mSpacePerBubble * i;
            int y = y0;

            if (i == mCurrentIndex)
                canvas.drawCircle((float) x, (float) y, (float) mRadius, mHighlightPaint);
            else
                canvas.drawCircle((float) x, (float) y, (float) mRadius, mUnhighlightPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;

        // horizontal measurement => width
        int xMode = MeasureSpec.getMode(widthMeasureSpec);
        int xSpecified = MeasureSpec.getSize(widthMeasureSpec);

        // Without a size from the parent, the default is 400 x 20 plus padding offsets. EXACTLY
        // takes the parent's size and AT_MOST caps the default at it.
        int xPadding = getLeftPaddingOffset() + getRightPaddingOffset();
        int xDefault = xPadding + DEFAULT_WIDTH;

        if (xMode == MeasureSpec.EXACTLY)
            width = xSpecified;
        else if (xMode == MeasureSpec.AT_MOST)
            width = Math.min(xDefault, xSpecified);
        else
            width = xDefault;

        // vertical measurement => height
        int yMode = MeasureSpec.getMode(heightMeasureSpec);
        int ySpecified = MeasureSpec.getSize(heightMeasureSpec);

        int yPadding = getTopPaddingOffset() + getBottomPaddingOffset();
        int yDefault = yPadding + DEFAULT_HEIGHT;

        if (yMode == MeasureSpec.EXACTLY)
            height = ySpecified;
        else if (yMode == MeasureSpec.AT_MOST)
            height = Math.min(yDefault, ySpecified);
        else
            height = yDefault;

        // set the previous parameters to this view
        setMeasuredDimension(width, height);
    }
}
