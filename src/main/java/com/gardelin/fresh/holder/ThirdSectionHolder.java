/*
 * Builds a horizontal row of promotion images in code and routes their taps to PageRouter. setData
 * rebuilds the row on each call, tags every image with its PromotionItem and keeps the agent id
 * that onClick later puts into the request params. setVisible shows or hides only the inner row.
 */
package com.gardelin.fresh.holder;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardelin.fresh.bean.PromotionItem;
import com.gardelin.util.PageRouter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row of promotion images of equal width on the fresh home; a tap opens the item's page for the
 * given agent. The row sits in a container so that hiding it leaves an empty list row.
 */
public class ThirdSectionHolder extends BaseHolder implements View.OnClickListener {
	protected FragmentActivity activity;
	private LinearLayout row;
	private String agentId;

	public ThirdSectionHolder(FragmentActivity activity) {
		super(activity);
		this.activity = activity;
		// The row is built in the constructor so that setVisible and setData work right after
		// construction.
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		LinearLayout container = new LinearLayout(context);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		rootView = container;
	}

	public void setVisible(boolean visible) {
		row.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setData(ArrayList<PromotionItem> items, String agentId) {
		this.agentId = agentId;
		// Old images are removed first, so repeated calls replace the row instead of adding to it;
		// an empty list leaves it empty, and a null list throws in the loop.
		row.removeAllViews();
		for (PromotionItem item : items) {
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setTag(item);
			image.setOnClickListener(this);
			// Width 0 with weight 1 gives every image an equal share, so three items take a third
			// each.
			row.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			if (!TextUtils.isEmpty(item.getImgurl())) {
				Picasso.with(context).load(item.getImgurl()).into(image);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in setData carries the item, so no position lookup is needed.
		String url = ((PromotionItem) v.getTag()).getUrl();
		if (TextUtils.isEmpty(url)) return;
		HashMap<String, String> params = new HashMap<>();
		params.put("agentId", agentId);
		PageRouter.openPage(activity, url, params, false, 0);
	}
}
