/*
 * Throws a RuntimeException carrying the message whenever the condition fails.
 */
package com.selverel.libs.utils;

public class AssertUtils {
	public static void assertOn(boolean condition, String message) {
		if (!condition)
			throw new RuntimeException("Assertion failed: " + message);
	}
}
