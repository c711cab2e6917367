/*
 * Sizes views from their String tags. Each tag holds ';'-separated "field=size" entries, such as
 * "width=50%w; height=40dp". Each size is converted to pixels, rounded, and written by reflection
 * into the public int field of that name on the view's LayoutParams. Recursive application visits
 * every view under an activity's content view or a given start view.
 */
package com.selverel.libs.layout;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.widget.WidgetManager;
import com.selverel.utils.DeviceInfo;

import java.lang.reflect.Field;

public class TagStyler
{
	//////////////////////////////////////////////////////////////////////////////////////////////
	// traversing the view hierarchy
	
	public void		applyRecursive(Activity act)
	{
		View s = WidgetManager.getContentView(act);
		applyRecursive(s);
	}
	
	public void		applyRecursive(View start)
	{
		WidgetManager.traverseViews(start, new WidgetManager.OnVisit()
		{
			@Override
			public boolean onVisit(View v)
			{
				applyTagStyle(v);
				
				return true;
			}
		});
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// single view styling
	
	public void		applyTagStyle(View v)
	{
		String data;
		try
		{
			// A non-String tag leaves through the ClassCastException below; a null tag casts fine
			// and is skipped by the check after it.
			data = (String)v.getTag(); 
		}
		catch(ClassCastException e)
		{
			// never mind, tag is probably not for the styler
			return;
		}
			
		if (data != null && data.length() != 0 && data.trim().length() != 0) 
		{ 
			String[] parts = data.split(";");
			for(String p : parts)
			{
				// Empty entries, as in "width=10;;", are skipped.
				if (p.trim().length() != 0)
				{
					applyStyle(v, p);
				}
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// helpers

	Pair<String, String> 	getNameValue(String p)
	{
		// The text before '=' becomes the field name and the text after it the size, both trimmed.
		String[] parts = p.split("=");
		parts[0] = parts[0].trim();
		parts[1] = parts[1].trim();
		Pair<String,String> pair = new Pair<String, String>(parts[0], parts[1]);
		return pair;
	}
	
	boolean					isDigit(char c)
	{
		return (c >= '0' && c <= '9');
	}
	
	/**
	 * this function expects a string similar to "300px" or "30dp"; without a unit dp is assumed,
	 * and "%w", "%h", "%d", "%s" and "%" give percentages of the screen.
	 */
	public double			getSize(String s)
	{
		int sep = -1;
		String numStr = s.trim();
		// Scanning back to the last digit splits number from unit: "30 %w" gives "30" and "%w",
		// while "1.5" leaves an empty unit.
		for (int i = numStr.length()-1; i >= 0; --i)
		{
			char c = numStr.charAt(i);
			if (isDigit(c))
			{
				sep = i + 1;
				break;
			}
		}
		
		String unit;
		// With no digit at all, the whole string is parsed as the number, so input such as "px"
		// ends in the RuntimeException below.
		if (sep == -1)
		{
			unit = "dp";
		}
		else
		{
			unit = numStr.substring(sep).trim();
			numStr = numStr.substring(0, sep).trim();
		}
		
		double num;
		try 
		{ 
			num = Double.parseDouble(numStr); 
		}
		catch(NumberFormatException e)
		{
			throw new RuntimeException("could not parse [" + numStr + "] as double", e);
		}
		
		if (unit.equals("dp") || unit.length() == 0)
		{
			num = DeviceInfo.dpToPixels(num);
		}
		else // default to px
		{
			// but there are special conditions for percentages
			final double w = DeviceInfo.getScreenWidth();
			final double h = DeviceInfo.getScreenHeight();
			// "%" and "%d" both scale by this diagonal; on a 1080 by 1920 screen it is about 2203,
			// so "10%" gives about 220.
			final double d = Math.sqrt(w*w + h*h); // hypotenuse
			final double small = (w < h)? w : h;
			
			if (unit.equals("%d"))
			{
				num = num * d / 100.0;
			}
			if (unit.equals("%w"))
			{
				num = num * w / 100.0;
			}
			if (unit.equals("%h"))
			{
				num = num * h / 100.0;
			}
			if (unit.equals("%"))
			{
				num = num * d / 100.0;
			}
			if (unit.equals("%s"))
			{
				num = num * small / 100.0;
			} 
			// Matching is exact and case-sensitive, so "px" and any other unit, such as "PX",
			// leave the number unchanged.
			if (unit.equals("px"))
			{
				// do absolutely nothing. assume px is already in px
			}
		}
		
		return num;
	}
	
	void 					setField(Object obj, String name, int value)
	{
		Class<?> objClass = obj.getClass();
		try 
		{ 
			// getField finds only public fields, inherited ones included, so a name like
			// leftMargin works only when the view's LayoutParams class declares it.
			Field field = objClass.getField(name);
			field.setInt(obj, value);
		} 
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(name + " no field in " + objClass.getName(), e);
		}
		catch (IllegalAccessException e) 
		{
			throw new RuntimeException(name + " IllegalAccessException", e);
		}
		catch (IllegalArgumentException e) 
		{
			throw new RuntimeException(name + " IllegalArgumentException", e);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// main function
	
	public void 			applyStyle(View v, String style)
	{
		// Removes one trailing ';' when applyStyle is called directly with a terminated entry.
		if (style.lastIndexOf(";") == style.length() -1)
		{
			style = style.substring(0, style.length()-1);
		}

		Pair<String, String> nameValue = getNameValue(style);
		
		ViewGroup.LayoutParams params = v.getLayoutParams();
		setField(params, nameValue.first, (int) Math.round(getSize(nameValue.second)));
	}
}
