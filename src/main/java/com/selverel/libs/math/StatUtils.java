/*
 * Helpers for paired data held as two parallel lists of mutable Integral values, where element i
 * of the x list goes with element i of the y list. sort reorders both lists by x while keeping
 * each pair together. merge expects x already sorted and collapses each run of equal x into one
 * point whose x and y are the run's averages. The values are changed in place, so merge works on
 * copies made with newCopy, and mean changes the accumulator it is given.
 */
package com.selverel.libs.math;

import com.selverel.libs.math.types.Integral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StatUtils {
    /**
     * Adds every element into result and divides by the count, returning result itself, so result
     * should start at zero: RealDouble 0 with [2, 4, 6] gives 12 / 3 = 4. On an empty list the
     * count stays 0 and the division is by zero.
     */
    public static <T extends Integral<T>> T mean(List<T> array, T result){
    	int i = 0;
        for (T val : array){
        	result.add(val);
        	i++;
        }
        
        result.div(i);
        return result;
    }
    
    /**
     * Holds one x with its y so the pair moves together while sorting.
     */
    static class Entity<X, Y>{
    	X x;
    	Y y;
    	public Entity(X x, Y y){
    		this.x = x;
    		this.y = y;
    	}
    }
    
    /**
     * yValues needs at least as many elements as xValues, and both lists are cleared and refilled,
     * so both must be modifiable. Arrays.sort on objects is stable, so pairs with equal x keep
     * their relative order.
     */
    public static <X, Y> void sort(List<X> xValues, List<Y> yValues, final Comparator<X> compare){
    	Object objs[] = new Object[xValues.size()];
    	for (int i = 0; i < objs.length; i++)
    		objs[i] = new Entity<X, Y>(xValues.get(i), yValues.get(i));
    	Comparator<Object> cmp = new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {
				@SuppressWarnings("unchecked")
				Entity<X, Y> el = (Entity<X, Y>)lhs;
				@SuppressWarnings("unchecked")
				Entity<X, Y> er = (Entity<X, Y>)rhs;
				
				return compare.compare(el.x, er.x);
			}
		};
    	
    	Arrays.sort(objs, cmp);
    	
    	xValues.clear();
    	yValues.clear();
    	for (int i = 0; i < objs.length; i++){
    		@SuppressWarnings("unchecked")
    		Entity<X, Y> entity = (Entity<X, Y>)objs[i]; 
    		xValues.add(entity.x);
    		yValues.add(entity.y);
    	}    		
    }
    
    /**
     * Appends to the outputs without clearing them. A run ends when an element compares unequal to
     * the run's first x, so x [1, 1, 2] with y [10, 20, 30] yields x [1, 2] and y [15, 30]. An
     * empty input adds nothing.
     */
    public static <X extends Integral<X>, Y extends Integral<Y>> void merge(List<X> xValues, List<Y> yValues, Comparator<X> compare, List<X> xOutput, List<Y> yOutput){
    	//we assume that the xValues are sorted!
    	int N = xValues.size();
    	
    	if (N > 0){
    		// The working values are copies, so the input elements are only read.
    		X xTmp = xValues.get(0).newCopy();
    		Y yTmp = yValues.get(0).newCopy();
    		X xCenter = xTmp.newCopy();

    		int avgCount = 1;    		
    		for (int i = 1; i < N; ++i){
    			if (compare.compare(xValues.get(i), xTmp) == 0){
    				xCenter.add(xValues.get(i));
    				yTmp.add(yValues.get(i));
					avgCount++; 
    			} else{
    				//we found a new value;
    				//finalize prev value
					xCenter.div(avgCount);    				
					yTmp.div(avgCount);
					avgCount = 1;
					
					// Copies are stored because xCenter and yTmp are reused for the next run.
					xOutput.add(xCenter.newCopy());
					yOutput.add(yTmp.newCopy());
					
    				//set and init the new value:
    				xTmp.set(xValues.get(i));
    				// The sum restarts at the new run's first x.
    				xCenter.set(xTmp);
    				
    				yTmp.set(yValues.get(i));
    			}
    		}
    		
    		//dump last value
    		xCenter.div(avgCount);
			yTmp.div(avgCount);
			
			xOutput.add(xCenter.newCopy());
			yOutput.add(yTmp.newCopy());
		}
    }  
    
    /**
     * Uses the natural ordering of X as the equality test for runs.
     */
    public static <X extends Integral<X> & Comparable<X>, Y extends Integral<Y>> void merge(List<X> xValues, List<Y> yValues, List<X> xOutput, List<Y> yOutput){
    	Comparator<X> compare = new Comparator<X>() {
			
			@Override
			public int compare(X lhs, X rhs) {
				return lhs.compareTo(rhs);
			}

		};
		
    	merge(xValues, yValues, compare, xOutput, yOutput);
    }
	
    /**
     * Merges with natural ordering, then replaces the contents of both lists with the merged
     * points.
     */
    public static <X extends Integral<X> & Comparable<X>, Y extends Integral<Y>> void merge(List<X> xValues, List<Y> yValues){
    	ArrayList<X> xOutput = new ArrayList<X>();
    	ArrayList<Y> yOutput = new ArrayList<Y>();
    	Comparator<X> compare = new Comparator<X>() {
			
			@Override
			public int compare(X lhs, X rhs) {
				return lhs.compareTo(rhs);
			}

		};
		
    	merge(xValues, yValues, compare, xOutput, yOutput);
    	//TODO improve that to no additional memory alloc!
    	xValues.clear();
    	yValues.clear();
    	xValues.addAll(xOutput);
    	yValues.addAll(yOutput);
    }

    /**
     * Same in-place replacement, but runs are decided by the given comparator.
     */
    public static <X extends Integral<X> & Comparable<X>, Y extends Integral<Y>> void merge(List<X> xValues, List<Y> yValues, Comparator<X> compare){
    	ArrayList<X> xOutput = new ArrayList<X>();
    	ArrayList<Y> yOutput = new ArrayList<Y>();
    	merge(xValues, yValues, compare, xOutput, yOutput);
    	//TODO improve that to no additional memory alloc!
    	xValues.clear();
    	yValues.clear();
    	xValues.addAll(xOutput);
    	yValues.addAll(yOutput);
    }
    
}
