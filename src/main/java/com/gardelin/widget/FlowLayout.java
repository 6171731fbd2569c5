package com.gardelin.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gardelin.event.IntPair;

import org.greenrobot.eventbus.EventBus;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit.
 * After a layout that changes them, posts an IntPair of (height of the first line with the
 * vertical padding, number of lines) on EventBus.
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;
	private int totalHeight;
	private int firstLineHeight;
	private int lineCount;
	private int postedHeight = -1;
	private int postedLines = -1;

	public FlowLayout(Context context) {
		super(context);
		int spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
		horizontalSpacing = spacing;
		verticalSpacing = spacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		requestLayout();
	}

	/** Height of all lines with the padding, as last measured. */
	public int getTotalHeight() {
		return totalHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxRight = widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		lineCount = 0;
		firstLineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lineCount == 0) {
				lineCount = 1;
			} else if (!unbounded && x + w > maxRight) {
				if (lineCount == 1) {
					firstLineHeight = lineHeight;
				}
				lineCount++;
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			x += w + horizontalSpacing;
			widest = Math.max(widest, x - horizontalSpacing);
			lineHeight = Math.max(lineHeight, h);
		}
		if (lineCount == 1) {
			firstLineHeight = lineHeight;
		}
		totalHeight = y + lineHeight + getPaddingBottom();
		firstLineHeight += getPaddingTop() + getPaddingBottom();
		int width = unbounded ? widest + getPaddingRight() : widthSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		boolean first = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!first && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			first = false;
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		if (firstLineHeight != postedHeight || lineCount != postedLines) {
			postedHeight = firstLineHeight;
			postedLines = lineCount;
			EventBus.getDefault().post(new IntPair(firstLineHeight, lineCount));
		}
	}
}
