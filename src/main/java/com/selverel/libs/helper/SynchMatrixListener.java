package com.selverel.libs.helper;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.ScrollZoomView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps registered ScrollZoomViews showing the same transform. When one changes, each other view
 * gets the new matrix adjusted by the offsets of both views.
 */
public class SynchMatrixListener implements ScrollZoomView.OnMatrixChangedListener
{
	private static final String TAG = SynchMatrixListener.class.getSimpleName();
	
	static class SynchItem 
	{
		WeakReference<ScrollZoomView> viewRef;
		ScrollZoomView.OnMatrixChangedListener origListener;
		Matrix offsetMatrix; // in case the view should be scaled, translated, etc.
		/**
		 * Cached at add time so each change needs no inversion.
		 */
		Matrix offInvMatrix; // = inverse(offsetMatrix)
	}

	ArrayList<SynchItem> viewList;
	Matrix reusableMatrix;
	
	/**
	 * Setting the other views' matrices fires their listeners back into this object. The flag
	 * makes those nested calls return at once; it is unsynchronized, hence the UI-thread
	 * assertion.
	 */
	boolean changing;
	
	public SynchMatrixListener()
	{
		viewList = new ArrayList<SynchItem>();
		reusableMatrix = new Matrix();
		
		changing = false;
	}
	
	public int area(View view)
	{
		return view.getWidth() * view.getHeight();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// OnMatrixChangedListener overrides
	
	@Override
	public void onMatrixChanged(ScrollZoomView who, Matrix matrix)
	{
		ThreadUtils.assertOnUIThread();
		
		if (changing) return;

		// Changes from hidden or zero-size views are not propagated. A null who, from setMatrix,
		// always passes.
		if (who == null || who.getVisibility() == View.VISIBLE && area(who) > 0)
		{
			changing = true;
			
			// find who's offset matrix
			ScrollZoomView view;
			Matrix Ot_inv = null; // Offset inverse
			int N = viewList.size();
			for (int i = 0; i < N; ++i)
			{
				// Collected views are pruned during the scan. Together, i-- and N-- keep the index
				// on the next entry.
				view = viewList.get(i).viewRef.get();
				if (view == null)
				{
					// garbage collected. clean it up
					viewList.remove(i--);
					N--;
				}
				else if (view == who)
				{
					Ot_inv = viewList.get(i).offInvMatrix;
					break;
				}
			}
			
			// 'who' might be null. That means that the nothing in the viewList has changed
			// the matrix. They're all in synch with the argument. So the offset matrix here
			// should be treated as not having one. ie, identity matrix
			if (Ot_inv == null) Ot_inv = new Matrix();
				
			
			// tell all other views to update themselves to new matrix
			N = viewList.size();
			for (int i = 0; i < N; ++i)
			{
				view = viewList.get(i).viewRef.get();
				if (view == null)
				{
					// garbage collected. clean it up
					viewList.remove(i--);
					N--;
				}
				else if (view != who) // excluding who
				{
					// After these postConcats the view gets matrix * Ot_inv * its offset. Points
					// take the view's own offset first, then undo who's offset, then the shared
					// matrix. If who is offset by scale 2 and this view has none, it gets matrix *
					// scale(0.5).
					reusableMatrix.reset();
					reusableMatrix.postConcat(viewList.get(i).offsetMatrix);
					reusableMatrix.postConcat(Ot_inv);
					reusableMatrix.postConcat(matrix);
					view.setInnerTransformMatrix(reusableMatrix);
				}
			}
			
			changing = false;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// SynchMatrixListener & add/remove/manage overrides
	
	public void add(ViewGroup parent)
	{
		if (parent != null)
		{
			// Recurses into ViewGroups and registers ScrollZoomViews that are not ViewGroups, each
			// with an identity offset.
			int N = parent.getChildCount();
			for (int i = 0; i < N; ++i)
			{
				View v = parent.getChildAt(i);
				if (v instanceof ViewGroup)
				{
					add((ViewGroup)v);
				}
				else if (v instanceof ScrollZoomView)
				{
					add((ScrollZoomView)v);
				}
			}
		}
	}
	
	public void add(ScrollZoomView iv)
	{
		add(iv, new Matrix());
	}
	
	public void add(ScrollZoomView iv, final Matrix offsetMatrix /* offset from the others */)
	{
		Matrix theOffset = offsetMatrix;
		if (theOffset == null) theOffset = new Matrix();
		
		Matrix offInv = new Matrix();
		// Matrix.invert leaves offInv unchanged for a singular offset, so it stays identity.
		theOffset.invert(offInv);
		
		SynchItem item = new SynchItem();
		item.viewRef = new WeakReference<ScrollZoomView>(iv);
		item.offsetMatrix = theOffset;
		item.offInvMatrix = offInv;
		
		// make sure we preserve the old listener
		final ScrollZoomView.OnMatrixChangedListener listener = iv.getOnMatrixChangedListener();
		if (listener == null)
		{
			iv.setOnMatrixChangedListener(this);
		}
		else
		{
			// chain the listeners. call Old first, then us new last
			iv.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() 
			{
				@Override
				public void onMatrixChanged(ScrollZoomView who, Matrix matrix)
				{
					listener.onMatrixChanged(who, matrix);
					SynchMatrixListener.this.onMatrixChanged(who, matrix);
				}
			});
		}
		
		// Kept so remove can put back the listener the view had before add.
		item.origListener = listener;
		
		viewList.add(item);
	}
	
	public void remove(ScrollZoomView iv)
	{
		ScrollZoomView view;
		int N = viewList.size();
		for (int i = 0; i < N; ++i)
		{
			view = viewList.get(i).viewRef.get();
			if (view == null)
			{
				// garbage collected. clean it up
				viewList.remove(i--);
				N--;
			}
			else if (view == iv)
			{
				// restore the original listener
				iv.setOnMatrixChangedListener(viewList.get(i).origListener);
				viewList.remove(i);
				break;
			}
		}
	}
	
	public void setMatrix(Matrix matrix)
	{
		// With no source view, no offset is undone, so each view gets matrix times its own offset.
		onMatrixChanged(null, matrix);
	}
	
	public void setMinZoom(float zoom)
	{
		if (zoom == 0.0f)
			throw new IllegalArgumentException("Zoom factor cannot be 0");
		
		for (int i = 0; i < viewList.size(); ++i)
		{
			ScrollZoomView v = viewList.get(i).viewRef.get();
			if (v != null)
			{
				v.setMinZoom(zoom);
			}
		}
	}
	
	public void setMaxZoom(float zoom)
	{
		if (zoom == 0.0f)
			throw new IllegalArgumentException("Zoom factor cannot be 0");
		
		for (int i = 0; i < viewList.size(); ++i)
		{
			ScrollZoomView v = viewList.get(i).viewRef.get();
			if (v != null)
			{
				v.setMaxZoom(zoom);
			}
		}
	}
}
