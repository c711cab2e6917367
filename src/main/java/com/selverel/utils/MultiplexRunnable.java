/*
 * Single-method callback taking an object and an int, returning an object.
 */
package com.selverel.utils;

public interface MultiplexRunnable {
	public Object run(Object argument0, int argument1);
}
