/*
 * Builds the drawing tool panel: eraser and pen-size buttons from layout_drawing_tool, with a
 * PenLayout colour picker added below them, and reports each pen change to a Delegate. Both
 * constructors run init, which gives up and removes all children when the pen bitmaps are not
 * ready; mReady then makes the public methods do nothing. Size clicks, eraser toggles and colour
 * picks each update the shared state (current colour, size index, eraser selection) and send all
 * three through onPenSelected. Medium is clicked during setup, so it is the default size.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.drawable.ButtonFactory;
import com.selverel.utils.AppKeys;

public class DrawingToolLayout extends LinearLayout implements PenLayout.Delegate{

	protected static final String TAG = "DrawingToolLayout";
	
	/**
	 * The top container and the pen layout split the leftover vertical space 1:3. The pen layout's
	 * height is 0, so its size comes from its weight alone.
	 */
	float topWeight = 1.0f;
	float btmWeight = 3.0f;
	
	private	PenLayout 		mPenLayout;
	/**
	 * False when PenLayout reports its pen bitmaps unready. In that case the buttons are never
	 * looked up and stay null, so the public methods check this flag before touching them.
	 */
	private boolean			mReady;
	
	private	ImageButton	 mSmall;
	private	ImageButton	 mMedium;
	private	ImageButton	 mLarge;
	private ImageButton  mEraser;
	/**
	 * 0 is small, 1 medium and 2 large, as set by the size button listeners.
	 */
	private int 		 mCurrentPenSize;
	private int  		 mCurrentColor;
	
	

	public interface Delegate{
		
		public void onPenSelected(DrawingToolLayout drawLayout, int color, int penSize, boolean eraserOn);
		
	};
	private Delegate delegate;
	
	private void init(){

		mReady = true;
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_drawing_tool, this);

		setOrientation(VERTICAL);
		
		LinearLayout top = (LinearLayout)findViewById(R.id.drawing_tool_container_top);
		LinearLayout.LayoutParams topParam = (LinearLayout.LayoutParams)top.getLayoutParams();
		    topParam.weight 	= topWeight;
		    
		mPenLayout = new PenLayout(getContext());
		
		if(!mPenLayout.isPenReady()){//check if pen bitmaps are ready
			mReady = false;
		}
		
		if(mReady){		

			
			LinearLayout.LayoutParams penLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					0, 
					btmWeight);

			penLayoutParams.gravity = Gravity.CENTER;
			
			mPenLayout.setLayoutParams(penLayoutParams);
			mPenLayout.setDelegate(this);
			addView(mPenLayout);
			
			setupEraserButton();
			setupPenButtons();
			
		}else{ //else hide this layout
		
			// Dropping the pen layout and every inflated child leaves an empty panel, which
			// isReady reports as false.
			mPenLayout = null;
			removeAllViews(); //hides the pen layout
		}

	}
	
	public void setDelegate(Delegate del){
		this.delegate = del;
	}
	
	public boolean isReady(){
		return mReady;
	}
	
	/**
	 * Draws the same centred circle twice on bmpSize-square ARGB bitmaps, once with the selected
	 * paint and once with the unselected one. ButtonFactory then pairs the two into one on/off
	 * drawable.
	 */
	private Drawable getPenSizeDrawable(int bmpSize, int radius, Paint onPaint, Paint offPaint){
		int bmpSizeHalf = bmpSize/2;
		
		Bitmap onBmp = BitmapUtils.createBitmap(bmpSize, bmpSize, Config.ARGB_8888);
		Canvas canvas = new Canvas(onBmp);
		canvas.drawCircle(bmpSizeHalf, bmpSizeHalf, radius, onPaint);
		
		Bitmap offBmp = BitmapUtils.createBitmap(bmpSize, bmpSize, Config.ARGB_8888);
		Canvas offCanvas = new Canvas(offBmp);
		offCanvas.drawCircle(bmpSizeHalf, bmpSizeHalf, radius, offPaint);
	
		BitmapDrawable on  = new BitmapDrawable(AppKeys.getContext().getResources(), onBmp);
		BitmapDrawable off = new BitmapDrawable(AppKeys.getContext().getResources(), offBmp);
		
		return ButtonFactory.getOnOffButtonDrawable(on, off);
	}

	private void removePenSizeHighlights(){
		mSmall.setSelected(false);
		mMedium.setSelected(false);
		mLarge.setSelected(false);
	}
	
	/**
	 * Selects the crayon at index in the pen layout without its highlight, then resets the size to
	 * medium through a click, so a set delegate hears the medium size. Throws
	 * IllegalArgumentException for an index outside the pen layout's children, e.g. 5 when there
	 * are 5.
	 */
	public void resetCrayons(int index){
		
		if(mReady){
			if(delegate == null){
				Log.d(TAG, "Delegate has not been set.  Resetting crayon will have no effect.");
			}
			
			if(index >= mPenLayout.getChildCount() || index < 0){
				 throw new IllegalArgumentException("DrawingToolLayout: cannot crayon index out of bound.");
			}
			
			mPenLayout.selectChild(index);
			mPenLayout.setColorIndex(index);
			mPenLayout.disableHighLight();
			
			mMedium.performClick();
		}
	}
	
	public void setEraserVisibility(boolean isVisible){
		if(mReady){
			if(isVisible){
				mEraser.setVisibility(View.VISIBLE);
			}else{	
				mEraser.setVisibility(View.GONE);
			}
		}
	}	
	
	private void setupEraserButton(){
		

		mEraser = (ImageButton)findViewById(R.id.drawing_tool_eraser);
	
		mEraser.setImageDrawable(ButtonFactory.getOnOffButtonDrawable(
													"asset://Crayons/eraser.png",
													new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN),
													MemoryManager.getPixelCountForSmallIcon()));

		mEraser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: a selected eraser is switched off, otherwise it is switched
				// on. setIsEraseMode then notifies the delegate.
				if(v.isSelected()){
					setIsEraseMode(false);
				}else{
					setIsEraseMode(true);
				}						
			}
		});
	}
	
	
	private void setupPenButtons(){
		
		final int bmpSize = 64;
		

		Paint onPaint = new Paint();
		onPaint.setColor(Color.WHITE);
		onPaint.setAntiAlias(true);
		onPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		Paint offPaint = new Paint();

		offPaint.setColor(0xffadadad);
		offPaint.setAntiAlias(true);
		offPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		//small
		mSmall = (ImageButton)findViewById(R.id.drawing_tool_size_small);

		// With bmpSize 64, the radii are 32*0.4=12.8, 32*0.6=19.2 and 32*0.8=25.6, truncated to
		// 12, 19 and 25.
		int radius = (int)((bmpSize/2)*0.4);
		
		mSmall.setImageDrawable(getPenSizeDrawable(bmpSize, radius, onPaint, offPaint));
		mSmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears all three size highlights before selecting this one, so exactly one size
				// shows as selected.
				removePenSizeHighlights();
				v.setSelected(true);
				mCurrentPenSize = 0;
			
				if(delegate != null){
					delegate.onPenSelected(DrawingToolLayout.this, mCurrentColor, mCurrentPenSize, mEraser.isSelected()); 
				}
			}
		});
		
		//medium
		mMedium = (ImageButton)findViewById(R.id.drawing_tool_size_medium);

		radius = (int)((bmpSize/2)*0.6);
		
		mMedium.setImageDrawable(getPenSizeDrawable(bmpSize, radius, onPaint, offPaint));
		
		mMedium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePenSizeHighlights();
				v.setSelected(true);
				mCurrentPenSize = 1;
	
				if(delegate != null){
					delegate.onPenSelected(DrawingToolLayout.this, mCurrentColor, mCurrentPenSize, mEraser.isSelected());
				}
			}
		});
		
		
		//large
		mLarge = (ImageButton)findViewById(R.id.drawing_tool_size_large);
		
		radius = (int)((bmpSize/2)*0.8);
				
		mLarge.setImageDrawable(getPenSizeDrawable(bmpSize, radius, onPaint, offPaint));
		mLarge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePenSizeHighlights();
				v.setSelected(true);
				mCurrentPenSize   = 2;
				
				if(delegate != null){
					delegate.onPenSelected(DrawingToolLayout.this, mCurrentColor, mCurrentPenSize, mEraser.isSelected());
				}
			}
		});
		
		// Runs during construction, before any delegate can be set. It therefore only marks medium
		// as selected and sets size 1, with no callback.
		mMedium.performClick();
	}
	

	/**
	 * The eraser's selected state is what every callback reports as eraserOn. It is set first,
	 * then the delegate is told the current colour and size.
	 */
	public void setIsEraseMode(boolean erase){
		if(mReady){
			mEraser.setSelected(erase);
			
			if(delegate != null){
				delegate.onPenSelected(DrawingToolLayout.this, mCurrentColor, mCurrentPenSize, mEraser.isSelected());
			}
		}
	}
	
	
	@Override
	public void onColorSelected(PenLayout penLayout, int index, int color) {
			
			// Turning the eraser off first means the delegate gets one callback with the previous
			// colour and eraserOn false, then a second with the new colour.
			setIsEraseMode(false);
			mCurrentColor  = color;
			
			if(delegate != null){
				delegate.onPenSelected(DrawingToolLayout.this, mCurrentColor, mCurrentPenSize, mEraser.isSelected());
			}	
			
			FlurryTracking.crayonColorSelected(color);
			
	}
	
	public DrawingToolLayout(Context context ) {
		super(context);
		init();
	}
	
	public DrawingToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
}
