/*
 * Contact list view whose index bar is a white overlay, shown or hidden according to the inherited
 * indexable flag at creation.
 */
package com.gardelin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class ContactListViewImpl extends BaseContactListView {

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initIndexBar() {
		indexBar = new IndexBar(this.getContext(), this);
		indexBar.setIndexable(indexable);
		indexBar.setOverlay(true);
		indexBar.setIndexColor(Color.WHITE);
		if (indexable) {
			indexBar.show();
		} else {
			indexBar.hide();
		}
	}
}
