/*
 * Keeps a fixed-capacity series of finite (x, y) samples in two parallel arrays, dropping the
 * oldest sample when an add finds the arrays full. Getters take negative indexes counted back from
 * the newest sample. The speed methods return slopes (change in y over change in x) over the whole
 * series or over a trailing x window. Turning on forceIncreasingX makes add keep x non-decreasing.
 */
package com.selverel.math;

import android.util.Log;

public class Graph
{
	private static final String TAG = "Graph";

	/**
	 * When true, add rejects an x below the last one and merges an equal x into the last sample.
	 */
	public boolean forceIncreasingX = false;

	double[] x_array;
	double[] y_array;
	
	public double EPSILON = 0.001;
	
	int totalPoints;
	int maxPoints;
	
	public int getRecordedPoints() {
		return totalPoints;
	}
	
	public Graph(int max_points)
	{
		maxPoints = max_points;
		totalPoints = 0;
		
		x_array = new double[maxPoints];
		y_array = new double[maxPoints];
	}
	
	public Graph()
	{
		
		this(32);
	}
	
	// if we already hold the max number of points, the oldest one is dropped
	public void add(double x, double y)
	{
		if(!NumberUtils.isFinite(x))
		{
			throw new IllegalArgumentException("x must be finite");
		}
		
		if(!NumberUtils.isFinite(y))
		{
			throw new IllegalArgumentException("y must be finite");
		}
		
		// A full buffer is shifted down first, so the new sample always lands at the end.
		if ( totalPoints == maxPoints )
		{
			downShift();
		}
		
		if ( forceIncreasingX && totalPoints > 0 )
		{
			if ( x_array[totalPoints-1] == x )
			{
				// Equal x keeps the count unchanged: last y 4 and new y 6 become 5.
				y_array[totalPoints-1] = ( y_array[totalPoints-1] + y ) * 0.5;
				return;
			}
			else if ( x_array[totalPoints-1] > x)
			{
				double e = (x_array[totalPoints-1] - x );
				throw new IllegalArgumentException( "you are puting smaller x than before " + x_array[totalPoints-1] + " > " + x  + " e = " + e);
			}
		}
		
		x_array[totalPoints] = x;
		y_array[totalPoints] = y;
		totalPoints++;
	}

	public double getSmoothedX(int index)
	{
		// A negative index counts from the end, so -1 selects the newest sample.
		index = index < 0 ? index + totalPoints : index;
		
		// Interior points weight themselves 0.5 and each neighbour 0.25; the end points are
		// returned unchanged. For x values 2, 4, 8 at index 1: 2 + 0.5 + 2 = 4.5.
		return index == 0 || index == totalPoints - 1 ? x_array[index] : x_array[index]*0.5 + x_array[index-1]*0.25 + x_array[index+1]*0.25;
	}
	
	public double getSmoothedY(int index)
	{
		index = index < 0 ? index + totalPoints : index;
		
		return index == 0 || index == totalPoints - 1 ? y_array[index] : y_array[index]*0.5 + y_array[index-1]*0.25 + y_array[index+1]*0.25;
	}
	
	public double getX(int index)
	{
		index = index < 0 ? index + totalPoints : index;
		
		return x_array[index];
	}
	
	public double getY(int index)
	{
		index = index < 0 ? index + totalPoints : index;

		return y_array[index];
	}

	public double getAverageSpeedAllTime()
	{
		if ( totalPoints <= 1 )
			return 0;
		
		double start_x = x_array[0];
		double start_y = y_array[0];
		
		double end_x = x_array[totalPoints-1];
		double end_y = y_array[totalPoints-1];
		
		return ( end_y - start_y ) / ( end_x - start_x );
	}
	
	/**
	 * Looks back `since` from the last x, finds the first sample past that mark, and linearly
	 * interpolates y at the mark. For x 0, 10, 20, y 0, 5, 30 and since 15: mark 5, t 0.5, start y
	 * 2.5, slope 27.5 / 15 ≈ 1.83.
	 */
	public double getAverageSpeed(double since)
	{
		if ( totalPoints <= 1 )
		{
			return 0;
		}	
		double target_x = x_array[totalPoints-1] - since;
	
		int end_of_line_seg = -1;
		if ( totalPoints > 1 )
		{
			for ( int i = 0; i < totalPoints; i++)
			{
				if ( x_array[i] > target_x )
				{
					end_of_line_seg = i;
					break;
				}
			}
			
			// Reached when no sample lies past the mark, for example when since is 0 and x is
			// non-decreasing.
			if ( end_of_line_seg < 0 )
			{
				Log.d(TAG, "There is no end " + end_of_line_seg );
				return 0.0;
			}
			
			double start_x, start_y;
			if (end_of_line_seg == 0)
			{
				start_x = x_array[0];
				start_y = y_array[0];
			} 
			else
			{
				int beg_of_line_seg = end_of_line_seg - 1;
			
				double dx_total = x_array[end_of_line_seg] - x_array[beg_of_line_seg]; 
				
				double dx_to_interpolate = target_x - x_array[beg_of_line_seg];
				
				double t = dx_to_interpolate / dx_total;
				
				start_y = ( 1 - t ) * y_array[beg_of_line_seg] + ( t ) * y_array[end_of_line_seg];
				
				start_x = target_x;
			}
			
			double end_x = x_array[totalPoints-1];
			double end_y = y_array[totalPoints-1];
			
			double res = ( end_y - start_y ) / ( end_x - start_x );
			
			// The slope is computed first but discarded when the x span is under 0.00001, so a
			// near-zero divisor yields 0.
			if ( end_x - start_x < 0.00001 )
			{
				Log.d(TAG, "end-start_x is small " + res);
				return 0;
			}
			
			Log.d(TAG, "total average speed = " + getAverageSpeedAllTime() );
	
			return res;
		} 
		else
		{
			Log.d(TAG, "speed=0 there are " + totalPoints );
			return 0.0;
		}
	}
	
	void dump() 
	{
	}
	
	/**
	 * Moves every sample one slot toward index 0, which overwrites the oldest, then shrinks the
	 * count.
	 */
	void downShift()
	{
		int i;
		for( i = 0; i < totalPoints-1; i++)
		{
			x_array[i] = x_array[i+1];
			y_array[i] = y_array[i+1];
		}
		
		 totalPoints--;
	}
	
	/**
	 * Only the count is reset; stale array values are overwritten by later adds.
	 */
	public void clear()
	{
		totalPoints = 0;
	}
}
