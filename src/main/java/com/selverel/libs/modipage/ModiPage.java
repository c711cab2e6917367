/*
 * Builds a side page from a ModiPageConfig: setConfig inflates the main layout, titles it with the
 * config's app name or a default string, hides the more-by container and adds a news entry and a
 * rate entry. The news page is built on the first showNews, reused after that, stacked over the
 * main view and filled with a single no-news item; its back button calls goBack. The rate entry
 * opens the app store, then tells the config's delegate if there is one.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.widget.R;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

/** The side page of the app: its name, the maker's news and a way to rate the app. */
public class ModiPage extends RelativeLayout {

	public interface Delegate {
		void onRateSelected(ModiPage caller);
	}

	private ModiPageConfig mConfig = new ModiPageConfig();
	private View mMain;
	private PageLayout mNewsPage;

	public ModiPage(Context context) {
		super(context);
	}

	public ModiPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setConfig(ModiPageConfig config) {
		mConfig = config;
		// setConfig can run again: it clears the old views before inflating fresh ones.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mMain = inflater.inflate(R.layout.modipage_main, this, false);
		addView(mMain);
		((TextView) mMain.findViewById(R.id.mp_main_title)).setText(
				config.appName != null ? config.appName : getResources().getString(R.string.modipage_title));
		mMain.findViewById(R.id.mp_main_moreby_container).setVisibility(View.GONE);

		LinearLayout list = (LinearLayout) mMain.findViewById(R.id.mp_main_list_container);
		addEntry(list, R.string.modipage_news, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNews();
			}
		});
		addEntry(list, R.string.modipage_rate, new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppKeys.gotoAppStore(getContext());
				// mConfig is read at click time, so the delegate is the one from the latest
				// setConfig.
				if (mConfig.delegate != null)
					mConfig.delegate.onRateSelected(ModiPage.this);
			}
		});
	}

	private void addEntry(LinearLayout list, int textId, OnClickListener listener) {
		TextView entry = new TextView(getContext());
		// Entries are built in code, with 12 dp padding, 18 dp text and a ButtonDrawable whose
		// toColor is the config's highlight color.
		int pad = DeviceInfo.dpToPixels(12);
		entry.setPadding(pad, pad, pad, pad);
		entry.setGravity(Gravity.CENTER_VERTICAL);
		entry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		entry.setTextColor(getResources().getColor(R.color.modipage_default_text));
		entry.setText(textId);
		ButtonDrawable bg = new ButtonDrawable();
		bg.toColor = mConfig.highlightColor;
		entry.setBackgroundDrawable(bg);
		entry.setOnClickListener(listener);
		list.addView(entry);
	}

	/** the news page; no feed is published for the app, so it says there is no news */
	void showNews() {
		if (mNewsPage == null) {
			mNewsPage = new PageLayout(getContext());
			mNewsPage.setContent(R.layout.modipage_news);
			// setParent gets the main view, and the page stays hidden until show is called.
			mNewsPage.setParent(mMain);
			mNewsPage.setVisibility(View.GONE);
			addView(mNewsPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mNewsPage.findViewById(R.id.mp_news_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mNewsPage.goBack();
				}
			});
			NewsItem none = new NewsItem();
			none.setTitle(getResources().getString(R.string.modipage_no_news));
			ArrayList<NewsItem> items = new ArrayList<NewsItem>();
			items.add(none);
			NewsFeedAdapter adapter = new NewsFeedAdapter(getContext(), items);
			adapter.setHighlightColor(mConfig.highlightColor);
			((ListView) mNewsPage.findViewById(R.id.mp_news_list)).setAdapter(adapter);
		}
		mNewsPage.show();
	}
}
