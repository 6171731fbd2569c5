/*
 * Reports the vertical scroll position of a ScrollView to a listener, both during touch and after
 * the finger lifts. Every touch event reports the current position at once. On release, a Handler
 * samples the position every 100 ms and keeps rescheduling while it still changes, so the final
 * resting point of a fling is reported too.
 */
package com.gardelin.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * “带监听功能的”滚动视图
 */
public class HFScrollView extends ScrollView {
    private ScrollListener scrollListener;
    /**
     * Last sampled position, shared by onTouchEvent and the handler to detect when the view has
     * stopped moving.
     */
    private int lastScrollY;

    public HFScrollView(Context context) {
        this(context, null);
    }

    public HFScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != scrollListener) {
            lastScrollY = getScrollY();
            scrollListener.onScrollPosition(lastScrollY);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 松手时通知
                /**
                 * 用一个Handler每隔100毫秒检查一次滚动位置，位置不再变化时才认为真正停止滑动。
                 */
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 100);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * For example, after a release at y 400, later samples of 520, 560 and 560 are each reported,
     * and sampling stops after the second 560 because it equals the last sample. The Handler uses
     * the looper of the thread that builds the view.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = HFScrollView.this.getScrollY();
            // 此时的距离和记录下的距离不相等，再隔100毫秒给handler发送消息
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 100);
            }
            // 通知最后的停留位置
            if (null != scrollListener) {
                scrollListener.onScrollPosition(scrollY);
            }
        }
    };

    /**
     * 监听滚动的接口
     */
    public interface ScrollListener {
        /**
         * @param y 滚动视图的纵坐标
         */
        void onScrollPosition(int y);
    }

}
