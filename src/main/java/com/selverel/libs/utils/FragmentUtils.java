/*
 * Helps support-library fragments find the host that implements a callback interface, and swaps
 * one fragment for another in the same container.
 */
package com.selverel.libs.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {
	
	/**
	 * Checks only the direct parent fragment, then the activity, and returns null if neither
	 * implements callbackInterface. A parent fragment that lacks the interface does not stop the
	 * activity check.
	 */
	public static <T> T getParent(Fragment frag, Class<T> callbackInterface) {
		T parent = null;
		// is parent fragment in the stack?
		Fragment fragParent = frag.getParentFragment();
		if(fragParent != null && callbackInterface.isInstance(fragParent)) {
			parent = (T) fragParent;
		}
		// else is parent activity in the stack?
		else {
			FragmentActivity activityParent = frag.getActivity();
			if(activityParent != null && callbackInterface.isInstance(activityParent)) {
				parent = (T) activityParent;
			}
		}
		return parent;
	}
	
	public static void replace(Fragment target, Fragment newFragment) {
		replace(target, newFragment, true);
	}
	
	public static void replace(Fragment target, Fragment newFragment, boolean addToBackStack) {
		FragmentManager manager = target.getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The target's getId() gives the container view id it was added with, so the new fragment
		// takes its place in that same container.
		transaction.replace(target.getId(), newFragment);
		if(addToBackStack) {
			// With a null back-stack name, pressing back pops this transaction and restores the
			// target.
			transaction.addToBackStack(null);
		}
		// commit() schedules the transaction; it is not applied before this method returns.
		transaction.commit();
	}
}
