/*
 * Shows a LoadingDrawable as its image and forwards colour, shape, block count, block time and
 * start calls to it. The drawable is created only by the XML-inflation constructor.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selverel.makeup.base.drawable.LoadingDrawable;

public class LoadingImageView extends ImageView {
	LoadingDrawable drawable;
	
	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		drawable = new LoadingDrawable();
		
		setImageDrawable(drawable);
	}
	
	public void setColors(int on, int off) {
		drawable.setColors(on, off);
	}
	
	public void setShape(LoadingDrawable.EShape shape) {
		drawable.setShape(shape);
	}
	
	public void setNumberOfBlocks(int numBlocks) {
		drawable.setNumberOfBlocks(numBlocks);
	}
	
	public void setBlockTime(long time) {
		drawable.setBlockTime(time);
	}
	
	public void start() {
		drawable.start();
	}
	
	/**
	 * Does nothing beyond start.
	 */
	public void restart() {
		start();
	}
}
