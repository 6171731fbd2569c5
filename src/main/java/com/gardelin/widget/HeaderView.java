package com.gardelin.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;

/**
 * Pull-to-refresh header of PullPushListView. Only the bottom getVisiableHeight() pixels of its
 * fixed-height content show. States: 0 pull, 1 release, 2 refreshing.
 */
public class HeaderView extends LinearLayout {

	private final LinearLayout container;
	private final TextView hintText;
	private final ProgressBar progressBar;
	private int state = -1;

	public HeaderView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;

		container = new LinearLayout(context);
		container.setGravity(Gravity.BOTTOM);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		RelativeLayout content = new RelativeLayout(context);
		content.setId(R.id.xlistview_header_content);
		container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(row, rowParams);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = (int) (10 * density);
		row.addView(progressBar, progressParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		row.addView(texts);

		hintText = new TextView(context);
		hintText.setTextColor(Color.GRAY);
		hintText.setTextSize(14);
		texts.addView(hintText);

		TextView timeText = new TextView(context);
		timeText.setId(R.id.xlistview_header_time);
		timeText.setTextColor(Color.GRAY);
		timeText.setTextSize(12);
		texts.addView(timeText);

		setState(0);
	}

	public void setState(int state) {
		if (state == this.state) {
			return;
		}
		this.state = state;
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		if (state == 1) {
			hintText.setText("释放刷新");
		} else if (state == 2) {
			hintText.setText("正在刷新...");
		} else {
			hintText.setText("下拉刷新");
		}
	}

	public void setVisiableHeight(int height) {
		LayoutParams params = (LayoutParams) container.getLayoutParams();
		params.height = Math.max(0, height);
		container.setLayoutParams(params);
	}

	public int getVisiableHeight() {
		return container.getLayoutParams().height;
	}
}
