/*
 * Wraps an activity's existing content in a drawer layout inflated from a template, moving the
 * first content child into the template's root layout and using the template's ModiPage as the
 * drawer. Only the static basicSetup sets mPage, so the instance must come from it. The
 * no-argument open, close and query methods all act on that page, and on an instance built any
 * other way mPage stays null.
 */
package com.selverel.libs.modipage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.widget.R;

/** A drawer around the activity's content that slides the ModiPage in. */
public class SmartDrawerLayout extends DrawerLayout {

	private ModiPage mPage;

	public SmartDrawerLayout(Context context) {
		super(context);
	}

	public SmartDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** moves the activity's content into a drawer layout that holds the ModiPage */
	public static SmartDrawerLayout basicSetup(Activity activity, ModiPageConfig config) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View main = content.getChildAt(0);
		SmartDrawerLayout drawer = (SmartDrawerLayout) LayoutInflater.from(activity)
				.inflate(R.layout.mf_modipage_template, content, false);
		if (main != null) {
			// The view must leave its old parent before addView, because Android throws when a
			// view that already has a parent is added elsewhere.
			content.removeView(main);
			((ViewGroup) drawer.findViewById(R.id.root_layout)).addView(main);
		}
		drawer.mPage = (ModiPage) drawer.findViewById(R.id.modipage);
		drawer.mPage.setConfig(config);
		content.addView(drawer);
		return drawer;
	}

	public void openDrawer() {
		openDrawer(mPage);
	}

	public void closeDrawer() {
		closeDrawer(mPage);
	}

	public boolean isDrawerOpen() {
		return isDrawerOpen(mPage);
	}
}
