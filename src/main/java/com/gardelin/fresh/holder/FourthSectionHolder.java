package com.gardelin.fresh.holder;

import android.support.v4.app.FragmentActivity;

/**
 * Second promotion row of the fresh home; works like the first one.
 */
public class FourthSectionHolder extends ThirdSectionHolder {

	/**
	 * Inherits everything. Callers pass the agent id to setData themselves.
	 */
	public FourthSectionHolder(FragmentActivity activity) {
		super(activity);
	}
}
