/*
 * Draws a horizontal strip of crayon images, one ImageView per entry of the color table, and turns
 * touches on it into a color choice. Construction loads every crayon bitmap through addPens, and
 * onMeasure later resizes each pen to an equal share of the width. While a finger is down or
 * moving, the pen under it is highlighted through its PenDrawable's touch flag. When the finger
 * lifts inside the strip, that pen is marked selected and the delegate receives its index and
 * color. childCount and oldColorIndex hold the current index and the one from before the gesture,
 * so a drag that leaves the strip can fall back.
 */
package com.selverel.makeup.base.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.drawable.PenDrawable;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class PenLayout extends LinearLayout
{
	private String TAG = "Layout Drawable";
	
	/**
	 * Held as long because values above 0x7FFFFFFF are not valid int literals; only the low 24
	 * bits survive the conversion below.
	 */
	private static long[] colors_ = {4294967295L, 4278251003L, 4280069871L, 4280057302L,
				 4280377833L, 4280490981L, 4279110551L, 4283962342L,
				 4288833766L, 4289094309L, 4284286048L, 4288442368L,
				 4293773160L, 4281653371L, 4280245248L, 2236962L};
 
     /**
      * One int color per pen, filled once when the class loads; its length of 16 sets how many
      * pens addPens creates and how findHighLightedChild splits the width.
      */
     static int colors[] = new int[colors_.length];
     static {
    	 // force full alpha and swap the red and blue channels
    	 for(int i=0; i<colors.length; i++){
    		 // Drops the stored top byte so the alpha comes only from the next line.
    		 colors[i] = (int)(colors_[i] & 0x00FFFFFF);
    		 colors[i] = 0xFF000000 | colors[i];
    		 // Example: 0x12345678 keeps 0x345678, becomes 0xFF345678 with full alpha, and the
    		 // red/blue swap yields 0xFF785634.
    		 colors[i] = (0xFF000000 & colors[i]) 
    				 | (0x00FF0000 & colors[i])>>16
    				 | (0x000000FF & colors[i])<<16
    				 | (0x0000FF00 & colors[i]);
    	}
    }
	
	private int width;
	private int height;
	private Delegate delegate;
	private boolean touchDown = false;
	private boolean penReady = false;
	
	/**
	 * Index highlighted when the current gesture began, or -1 before the first touch; used as the
	 * fallback when a drag leaves the strip or the finger lifts outside it.
	 */
	int oldColorIndex = -1;
	/**
	 * Index of the pen last highlighted or chosen by touch.
	 */
	public int childCount;
	
	Paint paint = new Paint();

	public interface Delegate
	{
		/**
		 * Receives the pen index and its entry in colors; fired on a release inside the strip and
		 * by setColorIndex.
		 */
		void onColorSelected(PenLayout view, int position, int color);
	}
	
	public PenLayout(Context context){
		super(context);
		init();
	}
	
	public PenLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	/**
	 * setLayerType is called only on API 11 and above, and the annotation tells lint that this
	 * call is guarded.
	 */
	@TargetApi(11)
	void init()
	{
		if (DeviceInfo.getAPILevel() >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		}
		setDrawingCacheEnabled(false);
		width = 0;
		height = 0;
		setClickable(true);
		setFocusable(true);		

		touchDown = false;
		
		setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean isTouched = false;
				// With no pens, for example after a failed bitmap load, the touch is not consumed.
				if(getChildCount() == 0){
					return isTouched;
				}
				int xPosition = (int)event.getX();
				int yPosition = (int)event.getY();

				// Every event first clears all highlights, so after ACTION_UP no pen stays
				// highlighted; only the mIsSelected flag persists.
				disableHighLight();

				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					touchDown = true;
					// Only the horizontal position is checked during a drag, so a finger sliding
					// above or below the strip keeps highlighting pens.
					if(xPosition >= 0 && xPosition < v.getWidth()){
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							// Remembers the pen from before this gesture so an outside drag can
							// restore it.
							oldColorIndex = childCount;
						}
						childCount = findHighLightedChild(xPosition);
						
						// On the very first touch there is no earlier pen, so the current one
						// becomes the fallback.
						if(oldColorIndex < 0){
							oldColorIndex = childCount;
						}
						triggerChild(childCount);
						invalidate();
						isTouched = true;
					} else {
						// The finger is left or right of the strip, so the pen from before the
						// gesture is highlighted again.
						childCount = oldColorIndex;
						triggerChild(childCount);
					}
				}else if(touchDown && event.getAction() == MotionEvent.ACTION_UP){
					// The release must be strictly inside both dimensions; a release at x or y of
					// 0 counts as outside.
					if(xPosition > 0 && yPosition > 0  && xPosition < v.getWidth() && yPosition < v.getHeight())
					{ 
						// trigger color to draw point/lines delegate
						childCount = findHighLightedChild(xPosition);
						if(delegate != null){
							// The index is recomputed from the same x, so it equals childCount;
							// the delegate is told before the pen is marked selected.
							delegate.onColorSelected((PenLayout)v, findHighLightedChild(xPosition), colors[findHighLightedChild(xPosition)]);
							selectChild(childCount);
							isTouched = true;
						} else {
							Log.d(TAG, "COLOR DELEGATE IS NULL!!!");
						}					
					} else {
						// A release outside cancels the gesture: the index reverts and the
						// delegate is not called, but the event is still consumed.
						childCount = oldColorIndex;
						isTouched = true;
					}
				}
				
				return isTouched;
			}			
		});
		addPens();
	}

	/**
	 * Highlights the pen and notifies the delegate but leaves mIsSelected and childCount
	 * unchanged; index must be valid for both colors and the children.
	 */
	public void setColorIndex(int index){
		triggerChild(index);
		if(delegate != null) {
			delegate.onColorSelected(this, index, colors[index]);
		} 
	}
	
	public void setDelegate(Delegate del)
	{
		delegate = del;
	}

	public int findHighLightedChild(int xPosition){
		// Multiplying before dividing keeps integer precision. Example: width 800 and x 410 give
		// 16*410/800 = 8. The clamp covers strips with fewer children than colors.
		int childPosition = colors.length * xPosition / getWidth();

		if(childPosition >= getChildCount()){
			childPosition = getChildCount()-1;
		}else if(childPosition < 0){
			childPosition = 0;
		}

		return childPosition;
	}
	
	/**
	 * Each child is cast to an ImageView holding a PenDrawable, as addPen creates them.
	 */
	public void disableHighLight(){
		// turn off all the color pen highlights
		for(int i=0; i<getChildCount() ;i++){
			((PenDrawable)((ImageView)getChildAt(i)).getDrawable()).mIsTouchOver = false;
			((PenDrawable)((ImageView)getChildAt(i)).getDrawable()).invalidateSelf();
		}
	}
	
	private String[] mAssetPaths;
	/**
	 * Paths follow the order of colors, so crayon image i is drawn for color i.
	 */
	private void getAssetPaths() 
	{
		int fileCount = 16;
		mAssetPaths = new String[fileCount];
		mAssetPaths[0] = "asset://Crayons/Crayon1.png";
		mAssetPaths[1] = "asset://Crayons/Crayon2.png";
		mAssetPaths[2] = "asset://Crayons/Crayon3.png";
		mAssetPaths[3] = "asset://Crayons/Crayon4.png";
		mAssetPaths[4] = "asset://Crayons/Crayon5.png";
		mAssetPaths[5] = "asset://Crayons/Crayon6.png";
		mAssetPaths[6] = "asset://Crayons/Crayon7.png";
		mAssetPaths[7] = "asset://Crayons/Crayon8.png";
		mAssetPaths[8] = "asset://Crayons/Crayon9.png";
		mAssetPaths[9] = "asset://Crayons/Crayon10.png";
		mAssetPaths[10] = "asset://Crayons/Crayon11.png";
		mAssetPaths[11] = "asset://Crayons/Crayon12.png";
		mAssetPaths[12] = "asset://Crayons/Crayon13.png";
		mAssetPaths[13] = "asset://Crayons/Crayon14.png";
		mAssetPaths[14] = "asset://Crayons/Crayon15.png";
		mAssetPaths[15] = "asset://Crayons/Crayon16.png";
	}
	
	/**
	 * Exactly one pen ends up highlighted, because all flags are cleared before the chosen child's
	 * flag is set.
	 */
	public void triggerChild(int childIndex){
		disableHighLight();
		Log.d(TAG, "child total = " + getChildCount() + " child at " + childIndex);
		((PenDrawable)((ImageView)getChildAt(childIndex)).getDrawable()).mIsTouchOver = true;
		((PenDrawable)((ImageView)getChildAt(childIndex)).getDrawable()).invalidateSelf();
	}
	
	public void resetChildSelection(){
		// reset all the pen selections
		for(int i=0; i<getChildCount();i++)
		{
			((PenDrawable)((ImageView)getChildAt(i)).getDrawable()).mIsSelected = false;
			((PenDrawable)((ImageView)getChildAt(i)).getDrawable()).invalidateSelf();
		}
	}
	
	/**
	 * Selection is exclusive: every pen's mIsSelected is reset before the chosen one is set.
	 */
	public void selectChild(int childIndex){
		resetChildSelection();
		((PenDrawable)((ImageView)getChildAt(childIndex)).getDrawable()).mIsSelected = true;
		((PenDrawable)((ImageView)getChildAt(childIndex)).getDrawable()).invalidateSelf();
	}
		
	@Override
	public void onDraw(Canvas canvas)
	{
		paint.setColor(0x8FFFFF00);
	}

	void addPens()
	{
		// Pens are created 1x1, and onMeasure later replaces these sizes through updatePenSizes.
		height = 1;
		width = 1;

		// Counted as ready until one bitmap fails to load.
		penReady = true;		
		// get asset paths
		getAssetPaths();
		int pixels = MemoryManager.getPixelCountForLargeIcon();
		
		int N = colors.length;
        for(int i=0; i<N; i++)
        {
        	// adding makeup crayon pen 
        	Bitmap penBitmap = null;
			try {
				penBitmap = BitmapUtils.decode(mAssetPaths[i], Bitmap.Config.ARGB_8888, false, pixels);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "File doesn't exist?: " + mAssetPaths[i]);
			}
			catch (OutOfMemoryError e){
				MemoryManager.onOutOfMemoryDetected(true);
				Log.d(TAG, "Out of memory: could not load pen drawable: " + mAssetPaths[i]);
			}
			// Any crayon that fails to load aborts the whole strip: pens already added are removed
			// so a partial set is never shown, and isPenReady reports false.
			if(penBitmap==null){
				penReady = false;
				removeAllViews();
				return;
			} else {
				addPen(colors[i], penBitmap);
			}
        }
	}	

	void updatePenSizes(final int w, final int h)
	{
		height = h;
		// Each pen gets an equal integer share. Example: offered width 1000 becomes 900 in
		// onMeasure, and 900/16 = 56 px per pen, leaving 4 px unused.
		width = w / colors.length;
		final int total = getChildCount();
		for(int i=0; i<total; i++)
		{
			View v = getChildAt(i);
			
			android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = width;
			params.height = height;
			
			v.setLayoutParams(params);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Only 90% of the offered width is shared among the pens.
		final int w = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.9);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		
		// Child sizes must change before super.onMeasure so the LinearLayout measures the pens
		// with the new values.
		updatePenSizes(w, h);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	
	/**
	 * Uses the current width and height fields, so pens added before the first measure start at
	 * 1x1.
	 */
	public void addPen(final int color, final Bitmap penBitmap)
	{
        final ImageView newPen = new ImageView(getContext());        		
        LayoutParams layoutPara = new LayoutParams(width, height);
        newPen.setLayoutParams(layoutPara);
        PenDrawable newPenDrawable = new PenDrawable(penBitmap);
        newPenDrawable.mDoFitXY = true;
        
        newPen.setImageDrawable(newPenDrawable);
        addView(newPen);      
	}
	
	/**
	 * False after a failed load in addPens, in which case the strip has no children.
	 */
	public boolean isPenReady(){
		return penReady;
	}
	
}
