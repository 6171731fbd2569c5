/*
 * Shows a fast-scrolling list of cities that slides in from the left, filters it as the user
 * types, and returns the tapped city to the caller. Each text change trims and upper-cases the
 * query and starts a SearchTask, first cancelling any unfinished one. The task only passes the
 * query through; its onPostExecute filters cities into searchResults and swaps in a new adapter.
 * searchMode, set by that filter, tells the click handler which list the tapped position indexes,
 * so it must stay in step with the adapter shown.
 */
package com.gardelin.activity.address;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.R;
import com.gardelin.adapter.CityAdapter;
import com.gardelin.model.CityItem;
import com.gardelin.util.CityLoader;
import com.gardelin.widget.ContactListViewImpl;
import com.gardelin.widget.ContactItem;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends Activity implements TextWatcher{

	/** List view to display all cities */
	private ContactListViewImpl listView;

	/** List of contact items to be displayed */
	List<ContactItem> cities;
	/** List containing the items of the result of searching */
	List<ContactItem> searchResults;
	/** Defines the context of this activity */
	private Context context = this;

	private Object resultLock = new Object();
	/**
	 * True while a non-empty query is active; filterCities sets it, and the click handler and
	 * updateResults read it to pick searchResults over cities.
	 */
	boolean searchMode = false;

	private EditText searchEdit;
	/** Current search text, trimmed and upper-cased */
	private String searchQuery;

	private SearchTask searchTask = null;

	private TextView titleView;
	private TextView emptyView;

	private Toast toast;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.citylist);
		setupViews();
	}

	/**
	 * Setup the UI objects
	 */
	private void setupViews() {
		animateLayoutIn();
		searchResults = new ArrayList<ContactItem>();
		// filterCities later casts each entry to CityItem, so every element of this list must be
		// one.
		cities = CityLoader.loadCities();
		CityAdapter citiesWithSections = new CityAdapter(this, R.layout.city_item, cities);
		listView = (ContactListViewImpl) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.tv_no_city);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(citiesWithSections);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int pos, long id) {
				// pos indexes whichever list backs the current adapter; after a search for "BEI"
				// with two matches, pos 1 is searchResults.get(1), not the second city overall.
				List<ContactItem> list = searchMode ? searchResults : cities;
				Intent intent = new Intent();
				intent.putExtra("city", list.get(pos).getDisplayInfo());
				setResult(1, intent);
				finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText("城市");
		
		ImageView back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchEdit = (EditText) findViewById(R.id.input_search_query);
		searchEdit.addTextChangedListener(this);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {};

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the field rather than s and normalises it, so typing " bei " gives "BEI".
		searchQuery = searchEdit.getText().toString().trim().toUpperCase();
		// A cancelled AsyncTask does not run onPostExecute, so a stale query never lays its
		// results over a newer one.
		if (searchTask != null
				&& searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				searchTask.cancel(true);
			} catch (Exception e) {
				Log.i("CityListActivity", "Fail to cancel running search task");
			}
		}
		searchTask = new SearchTask();
		searchTask.execute(new String[]{searchQuery});
	}

	private class SearchTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// Hands the query array back unchanged, so all filtering happens in onPostExecute on
			// the UI thread.
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {
			updateResults(filterCities((String[]) result));
		}

		/**
		 * Runs on the UI thread, as it changes searchResults and searchMode, which the shown
		 * adapter, onItemClick and updateResults read.
		 */
		protected String filterCities(String... args) {
			searchResults.clear();

			String constraint = args[0];
			// An empty query turns search mode off and leaves searchResults empty, which
			// updateResults treats as restoring the full list.
			searchMode = constraint.length() > 0;
			if (searchMode){
				for (ContactItem item : cities) {

					CityItem cityItem = (CityItem) item;

					boolean match;
					String nickname = cityItem.getNickName();
					// Full names are upper-cased before matching, while nicknames are compared as
					// stored, so a nickname matches only where it contains the upper-cased query
					// exactly.
					match = cityItem.getFullName().toUpperCase().indexOf(constraint) > -1;
					match |= nickname.indexOf(constraint) > -1;
					if (match) {
						searchResults.add(item);
					}
				}
			}
			return null;
		}

		/**
		 * Ignores its argument and rebuilds the adapter from the shared lists. Search mode hides
		 * section headers and shows the empty view when nothing matched; otherwise the sectioned
		 * full list comes back.
		 */
		protected void updateResults(String result) {
			synchronized (resultLock) {
				if (searchMode) {
					CityAdapter adapter = new CityAdapter(context,
							R.layout.city_item, searchResults);
					adapter.setSectionHidden(true);
					listView.setInSearchMode(true);
					listView.setAdapter(adapter);
					if (!"".equals(searchQuery) && searchResults.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						showToast("城市名称未找到");
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					CityAdapter adapter = new CityAdapter(context,
							R.layout.city_item, cities);
					adapter.setSectionHidden(false);
					listView.setInSearchMode(false);
					listView.setAdapter(adapter);
					if (cities != null) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	public void animateLayoutIn() {
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_city);
		// Waits for the first layout pass because the width is 0 before it, and removes the
		// listener at once so later layouts don't repeat the slide. For a 720px-wide layout the
		// view is shifted to -720, then animated by +720 back to 0 over 1000 ms after a 200 ms
		// delay. removeOnGlobalLayoutListener needs API 16, which the annotation marks.
		linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int contentViewWidth = linearLayout.getWidth();
				// 把linearLayout移出屏幕
				ViewHelper.setTranslationX(linearLayout,-contentViewWidth);

				// 滑动回屏幕内
				com.nineoldandroids.view.ViewPropertyAnimator.animate(linearLayout)
						.translationXBy(contentViewWidth)
						.setDuration(1000L)
						.setStartDelay(200L)
						.start();
			}
		});
	}
	
	/**
	 * Cancels the previous toast before showing the new one, so repeated not-found messages
	 * replace each other instead of queueing.
	 */
	protected void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
