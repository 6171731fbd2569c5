package com.gardelin.fresh.holder;

import android.support.v4.app.FragmentActivity;

import com.gardelin.fresh.bean.PromotionItem;
import com.gardelin.fresh.location.LocationHelper;

import java.util.ArrayList;

/**
 * Row of navigation images under the carousel; its links open for the current agent.
 */
public class SecondSectionHolder extends ThirdSectionHolder {

	public SecondSectionHolder(FragmentActivity activity) {
		super(activity);
	}

	public void setData(ArrayList<PromotionItem> items) {
		// The agent id is read when the data is set, not when an item is tapped, so it stays fixed
		// until the next setData.
		setData(items, LocationHelper.getInstance(activity).getAgentId());
	}
}
