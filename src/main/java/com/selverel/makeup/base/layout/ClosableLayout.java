/*
 * Hosts one caller-supplied view inside a layout inflated from layout_closable, which carries a
 * back and a close button. The constructor inflates that layout and styles both buttons. addView
 * then places the caller's view either below the back button or at the top edge, and wires both
 * button listeners in the same call.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;

public class ClosableLayout extends RelativeLayout  {
	private final String TAG = "ClosableLayout";

	public ClosableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}
	
	private void init(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_closable, this);
		
		setupButton(R.id.closable_btn_back, "asset://Layout/backArrow.png");
		setupButton(R.id.closable_btn_close, "asset://Layout/buttonCloseSmall.png");
	}
	
	public void addView(View anyView, boolean placeBelow, OnClickListener backClick, OnClickListener closeClick){
		// The count includes the inflated children. Once there are more than two children, the
		// call only logs an error, and neither the view nor the listeners are attached.
		if(getChildCount() > 2){
			Log.e(TAG,"This layout is accepting single view only!");
		}else{
			
			// The view must already carry RelativeLayout.LayoutParams. Any other type fails this
			// cast, and missing params fail at addRule.
			LayoutParams params = (LayoutParams) anyView.getLayoutParams();
			if(placeBelow){
				params.addRule(RelativeLayout.BELOW, R.id.closable_btn_back);
			}else{
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			
			addView(anyView);
			
			ImageButton back = (ImageButton)findViewById(R.id.closable_btn_back);
			back.setOnClickListener(backClick);
			
			ImageButton close = (ImageButton)findViewById(R.id.closable_btn_close);
			close.setOnClickListener(closeClick);
		}
	}
	
	private void setupButton(int buttonId, String assetPath){
ImageButton button = (ImageButton)findViewById(buttonId);
		
		// Buttons are square at 30% of the main menu height, truncated to int; for example, a
		// height of 200 gives 60 by 60.
		button.getLayoutParams().height = (int)(LayoutSizes.mainMenuHeight*0.3);
		button.getLayoutParams().width = (int)(LayoutSizes.mainMenuHeight*0.3);
		
		ReloadableBitmapDrawable fgDr = new ReloadableBitmapDrawable(assetPath);
		fgDr.maxPixelCount = MemoryManager.getPixelCountForSmallIcon();
		
		button.setImageDrawable(fgDr);
		
		ButtonDrawable bgDr = new ButtonDrawable();
		bgDr.toColor = getResources().getColor(R.color.highlight_white);
		
		button.setBackgroundDrawable(bgDr);
	}
}
