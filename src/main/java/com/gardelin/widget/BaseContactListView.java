package com.gardelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that draws an IndexBar over itself; subclasses create the bar in initIndexBar().
 * In search mode the list is not indexable and the bar is hidden.
 */
public abstract class BaseContactListView extends ListView {

	protected IndexBar indexBar;
	protected boolean indexable = true;

	public BaseContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndexBar();
	}

	public abstract void initIndexBar();

	public void setInSearchMode(boolean inSearchMode) {
		indexable = !inSearchMode;
		initIndexBar();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (indexBar != null) {
			indexBar.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (indexBar != null && indexBar.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (indexBar != null && indexBar.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
