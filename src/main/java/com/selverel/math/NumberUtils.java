/*
 * Static numeric helpers: finiteness checks, maximum, clamping that repairs reversed bounds, array
 * conversion, integer-string check, spread of a sample, power and multiple tests, and tolerance
 * comparison.
 */
package com.selverel.math;

import android.util.Log;

public class NumberUtils
{
	public static final String TAG = NumberUtils.class.getSimpleName();

	public final static double RADIAN_TO_DEGREE = 180.0 / Math.PI;

	public static final double GOLDEN_RATIO = 1.618033988749895;

	public static boolean isFinite(float x)
	{
		return (Float.isInfinite(x) || Float.isNaN(x)) ? false : true;
	}

	public static boolean isFinite(double x)
	{
		return (Double.isInfinite(x) || Double.isNaN(x)) ? false : true;
	}

	/**
	 * An empty argument list returns true.
	 */
	public static boolean isFinite(double... x)
	{
		for (int i = 0, N = x.length; i < N; ++i)
		{
			if (!isFinite(x[i]))
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * An empty argument list throws at nums[0].
	 */
	public static double max (double... nums )
	{
	    double max = nums[0];
	    for (int i = 0, N = nums.length; i<N; ++i)
	    {
	        if ( nums[i] > max )
	        {
	            max = nums[i];
	        }
	    }
	    
	    return max;
	}

	/**
	 * Takes (v, min, max). Equal bounds return that bound whatever v is. Reversed bounds are
	 * logged and swapped, so clamp(5, 10, 0) returns 5.
	 */
	public static int clamp(int v, int min, int max)
	{
		if (min == max)
		{
			return min;
		}
		else if (min > max)
		{
			Log.e(TAG, "min > max");
			int tmp = min;
			min = max;
			max = tmp;
		}
		
		if ( v < min )
        {
            v = min;
        }
        else if ( v > max ) 
        {
            v = max;
        }

		return v;
	}

	/**
	 * Argument order here is (value, max, min), unlike the int overload; clamp(15f, 10f, 0f)
	 * returns 10.
	 */
	public static float clamp(float value, float max, float min)
	{
		if (min == max)
		{
			return min;
		}
		else if (min > max)
		{
			Log.w(TAG, "min > max");
			float temp = max;
			max = min;
			min = temp;
		}

		if (value > max)
		{
			value = max;
		}
		if (value < min)
		{
			value = min;
		}

		return value;
	}
	
	public static double clamp(double value, double max, double min)
	{
		if (min == max)
		{
			return min;
		}
		else if (min > max)
		{
			Log.e(TAG, "min > max");
			double temp = max;
			max = min;
			min = temp;
		}

		if (value > max)
		{
			value = max;
		}
		if (value < min)
		{
			value = min;
		}

		return value;
	}

	/**
	 * Reads numbers[offset] through numbers[offset + length - 1], throwing if that range leaves
	 * the array.
	 */
	public static float[] convertIntArrayToFloatArray(int[] numbers, int offset,
			int length)
	{
		float[] floats = new float[length];
		for (int i = 0; i < length; ++i)
		{
			floats[i] = numbers[offset + i];
		}
		return floats;
	}

	public static float[] convertDoubleArrayToFloatArray(double[] numbers,
			int offset, int length)
	{
		float[] floats = new float[length];
		for (int i = 0; i < length; ++i)
		{
			floats[i] = (float) numbers[offset + i];
		}
		return floats;
	}

	/**
	 * Parses base-10 ints with an optional sign: "-12" is true; "1.5" and values beyond int range
	 * are false.
	 */
	public static boolean isInteger(String str)
	{
		if (str == null || str.length() == 0)
		{
			return false;
		}
		try
		{
			Integer.parseInt(str);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Returns the population standard deviation divided by the mean. For 2 and 4: mean 3, variance
	 * 1, result 1/3. An empty input gives NaN.
	 */
	public static double similarity(double... nums)
	{
		// Average
		double mean = 0;
		int N = nums.length;
		for (double x : nums)
		{
			mean += x;
		}
		mean /= N;

		// Sum of squared deviations
		double var = 0;
		for (double x : nums)
		{
			double dx = x - mean;
			var += dx * dx;
		}

		return Math.sqrt(var / N) / mean;
	}
	
    /**
     * Rounds the logarithm ratio to the nearest whole exponent and compares exactly. For base 2,
     * value 8 gives exponent 3 and 8 == 8, so true; value 6 rounds to exponent 3 and 8 != 6, so
     * false.
     */
    public static boolean isPowerOf(int base, double value)
    {
        double exp = Math.log(value) / Math.log(base);
        double check = Math.pow(base, Math.round(exp));
        return check == value;
    }

    /**
     * Rounds value up to a multiple of base: base 3, value 10 has remainder 1, giving 9 + 3 = 12.
     * A base of 0 throws ArithmeticException.
     */
    public static int getNextMultiple(int base, int value)
    { 
        int over = value % base;
        if( over != 0 )
        {
            return (value - over) + base;
        }
        else
        {
            return value;
        }
    }
    
    /**
     * The tolerance is inclusive, so a difference exactly equal to error counts as equal.
     */
    public static boolean isEqual(double a, double b, double error)
    {
        double diff = Math.abs(a - b);
        return diff <= error;
    }
}
