/*
 * A RecyclerView that keeps its parent from intercepting touches, with two exceptions: a mostly
 * vertical gesture, and a rightward move while the last item is already shown and scrolling has
 * stopped. dispatchTouchEvent measures each move against the press point, and isLastItemVisible
 * decides the second case.
 */
package com.gardelin.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollRecyclerView extends RecyclerView {

    /**
     * Press coordinates, kept across move events so each move is compared with the start of the
     * gesture rather than with the previous move.
     */
    private int downX;
    private int downY;
    private int moveX;
    private int moveY;

    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * getParent().requestDisallowInterceptTouchEvent(true):
     *
     * 请求不允许父级的视图拦截事件
     *
     * getParent().requestDisallowInterceptTouchEvent(false):
     *
     * 请求允许父级的视图拦截事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event first blocks parent interception, and the move branch below may lift the
        // block again for that event.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                int disX = moveX - downX;
                int disY = moveY - downY;
                // For example, a press at (100, 200) and a move to (160, 210) give dx 60 against
                // dy 10. Because dx is positive, the parent only gets the gesture if the last item
                // is showing. A tie, including no motion at all, counts as vertical.
                if (Math.abs(disY) < Math.abs(disX)) {
                    // 当上下滚动差值小于左右滚动时，要在左右滚动的时候放行（交给父级处理）
                    if (disX > 0) {
                        // 此时已经是往右滚动了
                        if (isLastItemVisible(this)) {
                            // 此时已经滚动到RecyclerView的最后一条
                            // 交给父级处理
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else {
                    // 上下滚动就交给父级处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * RecyclerView 判断recyclerView是否已经拉到底
     *
     * @param recyclerView 要判断的RecyclerView
     * @return 是否已经滚动到最后一条且处于静止状态
     */
    public boolean isLastItemVisible(RecyclerView recyclerView) {
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException here. totalItemCount below holds the last index, not the count.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount() - 1;
        int state = recyclerView.getScrollState();
        // True only when the last visible position equals the last index and is above 0, and the
        // list is not scrolling.
        if (lastVisibleItemPosition > 0 && lastVisibleItemPosition == totalItemCount && state == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }

}
