/*
 * Shows a list of ContactItem as rows that carry the item's index key, with a section header above
 * the first row of each section. The constructor sorts the caller's list with ItemIndexComparator
 * and then builds an Indexer over it, so the positions getView receives match the indexer's
 * sections. getView inflates or reuses a LinearLayout wrapper, then binds the header and the row
 * text.
 */
package com.gardelin.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;

import java.util.Collections;
import java.util.List;

public class IndexedItemAdapter extends ArrayAdapter<ContactItem> {

	private Indexer indexer = null;
	private int layoutResId = 0;
	private boolean sectionHidden = false;

	public IndexedItemAdapter(Context c, int resId, List<ContactItem> items) {
		super(c, resId, items);
		layoutResId = resId;
		// This is the same list the ArrayAdapter holds, so sorting it here fixes the display order
		// before the indexer reads it.
		Collections.sort(items, new ItemIndexComparator());
		setIndexer(new Indexer(items));
	}

	public TextView findSectionTextView(View v) {
		return (TextView) v.findViewById(R.id.sectionTextView);
	}

	public void bindSection(View view, ContactItem item, int position) {
		TextView sectionTexView = findSectionTextView(view);
		// sectionHidden overrides the indexer and hides every header.
		if (sectionHidden) {
			sectionTexView.setVisibility(View.GONE);
		} else if (indexer.isSectionStart(position)) {
			sectionTexView.setText(indexer.getSection(item.getItemForIndex()));
			sectionTexView.setVisibility(View.VISIBLE);
		} else {
			// Headers are hidden explicitly because a recycled row may still be showing one from
			// its earlier position.
			sectionTexView.setVisibility(View.GONE);
		}
	}

	public void bindItem(View view, ContactItem item, int position) {
		View v = view.findViewById(R.id.infoRowContainer);
		TextView tv = (TextView) v.findViewById(R.id.cityName);
		tv.setText(item.getItemForIndex());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactItem item = this.getItem(position);

		LinearLayout layout = null;
		if (convertView == null) {
			layout = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot true puts the row inside the wrapper, so the view handed back for reuse
			// is this LinearLayout and the cast below holds.
			li.inflate(layoutResId, layout, true);
		} else {
			layout = (LinearLayout) convertView;
		}

		bindSection(layout, item, position);
		bindItem(layout, item, position);

		return layout;
	}

	public void setSectionHidden(boolean hidden) {
		this.sectionHidden = hidden;
	}

	public Indexer getIndexer() {
		return indexer;
	}

	public void setIndexer(Indexer indexer) {
		this.indexer = indexer;
	}
}
