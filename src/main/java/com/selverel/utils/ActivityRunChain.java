/*
 * Activity base that passes its create and stop lifecycle events to registered callbacks in the
 * order they were added. A callback must be added before onCreate runs to receive it.
 */
package com.selverel.utils;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedList;

public class ActivityRunChain extends Activity{
	LinkedList<ChainRunnable> chain = new LinkedList<ActivityRunChain.ChainRunnable>();

	public interface ChainRunnable{
		public void onCreate(Activity a);	// run in on create
		public void onStop(Activity a);		// run in on stop
	}

	public void addChain(ChainRunnable ch) {
		chain.add(ch);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so each callback gets an activity the framework has already
		// set up.
		for(ChainRunnable item : chain) {
			item.onCreate(this);
		}
	}

	@Override
	public void onStop() {
		// Callbacks run before super.onStop, so they finish before the framework's own stop
		// handling.
		for(ChainRunnable item : chain) {
			item.onStop(this);
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
