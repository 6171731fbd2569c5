// Stand-in for com.cjj MaterialRefreshLayout (library not served by any registry): wraps its content (first child);
// a pull down past 64dp when the content is at its top calls onRefresh (unless disabled), a pull up when the content
// is at its end calls onRefreshLoadMore (when load-more is on); a spinner shows until the matching finish call.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullingDown;
    private float downY;
    private ProgressBar spinner;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
        updateSpinner();
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        updateSpinner();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullingDown = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onDrag(ev.getY() - downY);
        }
        return pullingDown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(dy);
                if (pullingDown) getChildAt(0).setTranslationY(Math.max(0, dy / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    getChildAt(0).setTranslationY(0);
                    pullingDown = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= triggerDistance) {
                        refreshing = true;
                        updateSpinner();
                        if (listener != null) listener.onRefresh(this);
                    }
                }
                break;
        }
        return true;
    }

    private void onDrag(float dy) {
        View content = getChildAt(0);
        if (dy > touchSlop && isEnabled() && !refreshing && !content.canScrollVertically(-1)) {
            pullingDown = true;
        } else if (!pullingDown && dy < -touchSlop && loadMore && !loadingMore && !content.canScrollVertically(1)) {
            loadingMore = true;
            updateSpinner();
            if (listener != null) listener.onRefreshLoadMore(this);
        }
    }

    private void updateSpinner() {
        if (spinner == null) {
            spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        ((LayoutParams) spinner.getLayoutParams()).gravity =
                Gravity.CENTER_HORIZONTAL | (loadingMore && !refreshing ? Gravity.BOTTOM : Gravity.TOP);
        spinner.requestLayout();
        spinner.setVisibility(refreshing || loadingMore ? VISIBLE : GONE);
    }
}
