package com.gardelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;

/**
 * Spinning ring with a message on a dark rounded box; cannot be cancelled by touching outside.
 */
public class LoadingDialog extends Dialog {

	private final LVCircleRing ring;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.ProgressSpinner);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		box.setMinimumWidth((int) (110 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		box.setBackgroundDrawable(bg);

		ring = new LVCircleRing(context);
		int size = (int) (40 * density);
		box.addView(ring, new LinearLayout.LayoutParams(size, size));

		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (int) (10 * density);
		box.addView(text, textParams);

		setContentView(box);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		ring.start();
	}

	@Override
	public void dismiss() {
		ring.stop();
		super.dismiss();
	}

	public void showLoading() {
		show();
	}

	public void dismissLoading() {
		dismiss();
	}
}
