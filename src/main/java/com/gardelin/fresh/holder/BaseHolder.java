package com.gardelin.fresh.holder;

import android.content.Context;
import android.view.View;

/**
 * A piece of screen built in code: subclasses set rootView in initView, which they call
 * themselves once their own fields are set.
 */
public abstract class BaseHolder {
	protected Context context;
	/**
	 * Null until the subclass's initView runs; getRootView returns it as it is.
	 */
	protected View rootView;

	public BaseHolder(Context context) {
		this.context = context;
	}

	public void initView() {
	}

	public void refreshView() {
	}

	public View getRootView() {
		return rootView;
	}
}
