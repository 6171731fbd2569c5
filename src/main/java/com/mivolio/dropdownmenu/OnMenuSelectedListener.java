package com.mivolio.dropdownmenu;

import android.view.View;

/**
 * Called when a row of a drop-down column is picked.
 */
public interface OnMenuSelectedListener {

	/**
	 * listView is the picked column's list; rowIndex and columnIndex both count from 0.
	 */
	void onSelected(View listView, int rowIndex, int columnIndex);
}
