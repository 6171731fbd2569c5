package com.gardelin.testshopcart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin grey line under each row of a vertical list.
 */
public class CartItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int height;

	public CartItemDecoration(Context context) {
		paint.setColor(0xFFE5E5E5);
		height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, height);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawRect(left, top, right, top + height, paint);
		}
	}
}
