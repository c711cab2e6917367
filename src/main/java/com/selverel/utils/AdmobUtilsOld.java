/*
 * Declares an empty class with no fields or methods.
 */
package com.selverel.utils;

public class AdmobUtilsOld {}
