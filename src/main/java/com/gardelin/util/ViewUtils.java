/*
 * Looks up a child view by id and casts it to whatever view type the caller expects.
 */
package com.gardelin.util;

import android.view.View;

public class ViewUtils {
	
	/**
	 * 得到View的实例
	 * @param view
	 * @param id
	 */
	public static <T extends View> T findView(View view, int id) {
		@SuppressWarnings("unchecked")
		T v = (T) view.findViewById(id);
		return v;
	}
}
