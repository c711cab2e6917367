/*
 * Shows a set of photo items that are drawn and touched through one ItemDisplay, and lets the user
 * replace or delete an item by tapping it. A tap records selectedIndex and opens a choice dialog.
 * "Choose Photo" launches the gallery, and the result comes back later through onSignal as an
 * "onActivityResult" signal. It is then decoded, framed by makePolar and set on the item at
 * selectedIndex. Movement is turned off while the dialog is open and restored from
 * parentAllowTouch on dismiss, and new items start with a default bitmap cached in a static weak
 * reference shared by all instances.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.GalleryUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PhotosDisplay extends BitmapView implements ItemDisplay.OnItemClickedListener, SignalManager.SignalListener 
{
	public static String defaultFile = "asset://polarbg.png";
	/**
	 * Weak, so the shared default bitmap can be reclaimed; getDefault decodes it again once the
	 * reference has been cleared.
	 */
	static WeakReference<Bitmap> defaultPic = null;
	
	ItemDisplay photos;
	
	/**
	 * -1 means no item is chosen; the value is kept after "Choose Photo" so setPhoto knows which
	 * item to replace, and cleared on delete or cancel.
	 */
	int selectedIndex = -1;
	
	Activity activity;
	GalleryUtils gallery;
	
	/**
	 * Movement setting last given to setAllowMovement, restored when the item dialog closes.
	 */
	boolean parentAllowTouch;
	
	public PhotosDisplay(Context context) 
	{
		this(context, null);
	}
	
	public PhotosDisplay(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// The same ItemDisplay is both drawn and handed the touches, so hit testing matches what
		// is on screen.
		photos = new ItemDisplay(getResources());
	    
		setDrawable(photos);
		setOnTouchListener(photos);
		
		photos.setOnItemClickedListener(this);
		
		// For any other context, activity stays null until setActivity is called or onSignal takes
		// it from the signaler.
		if(context instanceof Activity)
		{
			setActivity((Activity) context);
		}
	}

	public void setContentSize(int w, int h)
	{
		super.setContentSize(w, h);
		photos.setContentSize(w, h);
	}
	
	/**
	 * Keeps the items on the same transform and view size as the base view, so they draw and
	 * hit-test where the bitmap appears.
	 */
	public void onMatrixChanged(Matrix mtrx)
	{
		super.onMatrixChanged(mtrx);
		photos.setMatrix(mtrx);
		photos.setSuperDimensions(getWidth(), getHeight());
	}

	@Override
	public void onItemClicked(ItemDisplay item, int index) 
	{
		photos.setAllowMovement(false); // don't allow moving while we are getting a change of pictures
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    builder.setTitle("Photo select");
	    
	    // Positions 0, 1 and 2 match the switch cases below, with Cancel landing in default.
	    CharSequence[] items = {"Choose Photo", "Delete", "Cancel"};
	    final int itemIndex = index;
	    this.selectedIndex = index;
	    
	    builder.setItems(items, new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            switch(which)
	            {
	            case 0: // change photo
	            	startGallery();
	            	break;
	            case 1: // delete
	            	photos.removeItem(itemIndex);
	            	selectedIndex = -1;
	            	break;
	            default: // cancel
	            	selectedIndex = -1;
	            	
	            	break;
	            }
	        }
	    });
	    
	    // The dismiss listener runs however the dialog closes, including after a choice, and puts
	    // movement back to parentAllowTouch.
	    AlertDialog alert = builder.show();
	    alert.setOnDismissListener(new DialogInterface.OnDismissListener() 
	    {
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				photos.setAllowMovement(parentAllowTouch);
			}
		});
	}
	
	public void startGallery()
	{
		// The chosen file arrives later through onSignal, not as a result of this call.
		GalleryUtils.startGalleryIntent(activity, this);
	}
	
	public void setPhoto(String fileName)
	{
		Bitmap bmp = null;
		// File and IO errors leave bmp null, so nothing changes. If makePolar runs out of memory
		// after decoding succeeded, bmp still holds the unframed bitmap, which is set below after
		// the message.
		try
		{
			bmp = BitmapUtils.decode(fileName, null, false, 300 * 300);
			
			// make the bitmap polar
			Bitmap polar = makePolar(bmp);
			// The decoded bitmap is recycled once makePolar has drawn it into the larger framed
			// copy.
			bmp.recycle();
			bmp = polar;
		}
		catch(FileNotFoundException e){}
		catch(IOException e){}
		catch(OutOfMemoryError e)
		{
			DialogUtils.showOk(getContext(), "Not enough memory to load picture");
		}
		
		if(bmp != null)
		{
			// Relies on selectedIndex having been set by an earlier onItemClicked.
			photos.getItem(selectedIndex).setBitmap(bmp);
		}
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onSignal(Object Signaler, Comparable<?> signalName, Object[] params) 
	{
		// Expects params in the order request code, result code, result Intent.
		if(signalName.equals("onActivityResult"))
		{
			if(activity == null)
			{
				activity = (Activity) Signaler;
			}
			// gallery is non-null only while start runs, including any listener it calls
			// synchronously, and that is what isGalleryRunning reports.
			gallery = new GalleryUtils(activity, this);
		
			int request = (Integer)params[0];
			int result = (Integer)params[1];
			
			gallery.start(request, result, (Intent)params[2], new GalleryUtils.OnFileObtainedListener()
			{
				@Override
				public void OnFileObtained(String fileName)
				{
					if(fileName != null)
					{
						setPhoto(fileName);
					}
				}
			});
			
			gallery = null;
		}
	}
	
	public void drawFinal(Canvas canvas)
	{
		photos.drawFinal(canvas);
	}
	
	/**
	 * Reuses the cached default while the weak reference still holds it; a failed or null decode
	 * throws RuntimeException rather than returning null.
	 */
	public Bitmap getDefault()
	{
		Bitmap bmp = null;
		if(defaultPic != null)
		{
			bmp = defaultPic.get();
		}
		if(bmp == null)
		{
			try
			{
				bmp = BitmapUtils.decode(PhotosDisplay.defaultFile, null, false, 400 * 400);
			}
			catch(IOException e)
			{
				throw new RuntimeException("could not load " + defaultFile, e);
			}
				
			if(bmp == null)
			{
				throw new RuntimeException("could not load " + defaultFile);
			}
			
			defaultPic = new WeakReference<Bitmap>(bmp);
		}
		
		return bmp;
	}
	
	/**
	 * Example: a 100x80 input gives a 140x120 output filled black, then a white rect from (2,2) to
	 * (138,118) leaving a 2 px black outline, then the photo drawn at (20,20), so 18 px of white
	 * show around it.
	 */
	public static Bitmap makePolar(Bitmap b)
	{
		int border = 20;
		
		int w = b.getWidth() + border * 2;
		int h = b.getHeight() + border * 2;
		
		Bitmap out = Bitmap.createBitmap(w, h, b.getConfig());
		Canvas canvas = new Canvas(out);
		canvas.drawARGB(255, 0, 0, 0);

		Rect rect = new Rect();
		rect.set(2, 2, w - 2, h - 2);
		Paint p = new Paint();
	
		p.setColor(Color.WHITE);
		canvas.drawRect(rect, p);
		canvas.drawBitmap(b, border, border, null);
		
		return out;
	}
	
	public void clearAll()
	{
		photos.clear();
	}
	
	public void add()
	{
		Bitmap def;
		try
		{
			// Running out of memory aborts with a message and adds nothing; a RuntimeException
			// from getDefault is not caught here.
			def = getDefault();
		}
		catch(OutOfMemoryError e)
		{
			DialogUtils.showOk(getContext(), "Not enough memory to add photo");
			return;
		}
		photos.addItem(def);
	}
	
	public void setAllowMovement(boolean allow)
	{
		this.parentAllowTouch = allow;
		photos.setAllowMovement(allow);
	}
	
	public boolean isGalleryRunning()
	{
		return gallery != null;
	}
}
