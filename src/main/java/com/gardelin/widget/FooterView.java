package com.gardelin.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of PullPushListView: a spinner, shown in state 2 (loading), beside hintText.
 */
public class FooterView extends LinearLayout {

	public TextView hintText;
	private final LinearLayout content;
	private final ProgressBar progressBar;

	public FooterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);

		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(pad, pad, pad, pad);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = pad;
		content.addView(progressBar, progressParams);

		hintText = new TextView(context);
		hintText.setTextColor(Color.GRAY);
		hintText.setTextSize(14);
		hintText.setText("加载中...");
		content.addView(hintText);

		setState(0);
	}

	public void setState(int state) {
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}

	public void setBottomMargin(int margin) {
		LayoutParams params = (LayoutParams) content.getLayoutParams();
		params.bottomMargin = Math.max(0, margin);
		content.setLayoutParams(params);
	}

	/** Back to the idle state with no extra margin. */
	public void reset() {
		setState(0);
		setBottomMargin(0);
	}

	public void hide() {
		LayoutParams params = (LayoutParams) content.getLayoutParams();
		params.height = 0;
		content.setLayoutParams(params);
	}

	public void show() {
		LayoutParams params = (LayoutParams) content.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(params);
	}
}
