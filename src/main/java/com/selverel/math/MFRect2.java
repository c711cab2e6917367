package com.selverel.math;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * The constructor keeps the given point and size by reference.
 */
public class MFRect2
{
	public MFPoint origin;
	public MFSize size;
	
	public static int count = 0;

    public Rect toRect()
    {
        Rect r = new Rect();
        r.set(
                (int) origin.x,
                (int) origin.y,
                (int) (origin.x + size.w),
                (int) (origin.y + size.h));
        return r;
    }
	
	public MFRect2( MFPoint origin, MFSize size)
	{
		this.origin = origin;
		this.size = size;
	}
	
	public MFRect2()
	{
		origin = new MFPoint();
		size = new MFSize();
	}
	
	/** Applies the transform to the rectangle and returns the result. Clips the transform to fit a restriction if necessary */
	public static MFRect2 matrixizeStatic(Matrix matrix, MFRect2 rect, MFSize restriction)
	{
		count++;
		
		// Returns the same instance, so changing the result changes the input.
		if( matrix.isIdentity() )
		// If the matrix is an identity transform
		// so just return the same rectangle
		{
			return rect;
		}
		
		// Transform the rectangle
		float[] rectArr =
		{
			rect.origin.x,
			rect.origin.y,
			rect.origin.x + rect.size.w,
			rect.origin.y + rect.size.h
		};

		// Only the top-left and bottom-right corners are mapped; the result is the box spanned by
		// those two points.
		matrix.mapPoints( rectArr );
		
		// Adjust for restrictions
		boolean madeChanges = false;
		// Each correction is post-translated into the caller's matrix, which is modified in place.
		// Left and top are fixed before right and bottom, so a rectangle wider than the
		// restriction keeps the right-edge shift: 0..120 in width 100 ends at -20..100.
		if( rectArr[0] < 0 )
		{
			madeChanges = true;
			float offset = -rectArr[0];
			matrix.postTranslate( offset, 0 );
			rectArr[0] += offset;
			rectArr[2] += offset;
		}
		if( rectArr[1] < 0 )
		{
			madeChanges = true;
			float offset = -rectArr[1];
			matrix.postTranslate( 0, offset );
			rectArr[1] += offset;
			rectArr[3] += offset;
		}
		if( rectArr[2] > restriction.w )
		{
			madeChanges = true;
			float offset = restriction.w - rectArr[2];
			matrix.postTranslate( offset, 0 );
			rectArr[0] += offset;
			rectArr[2] += offset;
		}
		if( rectArr[3] > restriction.h )
		{
			madeChanges = true;
			float offset = restriction.h - rectArr[3];
			matrix.postTranslate( 0, offset );
			rectArr[1] += offset;
			rectArr[3] += offset;
		}
		
		// Reprocess (recursive) if necessary
		MFRect2 returnRect;
		// Reruns from the corrected matrix. count rises on every call, and the reruns stop once it
		// reaches 4.
		if( madeChanges && count < 4 )
		// If we had to adjust, so rerun it
		{
			returnRect = matrixizeStatic( matrix, rect, restriction );
		}
		else
		// Otherwise build the result from the transformed corners
		{
			returnRect = new MFRect2();
			returnRect.origin.x = rectArr[0];
			returnRect.origin.y = rectArr[1];
			// Width and height come from the corrected corners.
			returnRect.size.w = rectArr[2] - returnRect.origin.x;
			returnRect.size.h = rectArr[3] - returnRect.origin.y;
		}
		
		return returnRect;
	}
}
