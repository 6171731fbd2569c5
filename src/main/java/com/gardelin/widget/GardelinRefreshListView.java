/*
 * Extends ListView with a pull-down header that drives a refresh callback and a footer that drives
 * a load-more callback. The header and footer are inflated, measured and hidden by negative top
 * padding in initView. onTouchEvent then tracks the finger, moves refreshState through 0 normal, 1
 * pulling, 2 release-to-refresh and 3 refreshing, and sets the header padding to one third of the
 * drag minus the header height. onScrollStateChanged fires onLoadMore when the list comes to rest
 * with the footer as the last visible row after an upward drag. The caller answers each callback
 * with onRefreshComplete or onLoadMoreComplete, which reset the state and hide the matching view
 * again.
 */
package com.gardelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.R;

/**
 * The list listens to its own scroll events, so the touch logic and the load-more check know the
 * first visible row and when scrolling has stopped.
 */
public class GardelinRefreshListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * Receives both callbacks and is set through setOnBaiduRefreshListener. Load-more checks it
     * for null, but pull-to-refresh only checks hasRefreshListener.
     */
    private RefreshListener refreshListener;

    private boolean refreshEnabled; // 是否启用下拉刷新
    private boolean hasRefreshListener; // 是否已设置下拉刷新监听器

    /**
     * Vertical finger travel in pixels since the drag began, positive when pulling down. Its sign
     * is read again after the gesture by onScrollStateChanged to tell an upward drag from a
     * downward one.
     */
    private float pullDistance;
    private float downY;
    private RelativeLayout headView;
    /**
     * Set by the first down or move event seen while the first row is at the top, and cleared on
     * ACTION_UP. Drag distance is only measured while it is set.
     */
    private boolean dragging;
    /**
     * Position 0 is the header row, so a pull can only start while the header's position is on
     * screen.
     */
    private int firstVisibleItem;
    private int refreshState; // 当前的刷新状态。0:正常状态；1:下拉中；2:松手可刷新；3:刷新中
    private int headHeight;// 下拉头真实高度
    private RelativeLayout footerView;
    private int footerHeight;// 上拉头高度
    /**
     * The last adapter position, getCount() - 1, at the moment load-more fired; getCount here
     * includes the header and footer rows.
     */
    private int footerPosition;
    /**
     * Display height in pixels, read once at construction and compared in ACTION_UP against the
     * summed item heights from getListHeight.
     */
    private int screenHeight = 0;
    private boolean loadMoreEnabled = true; // 上拉加载更多是默认打开
    private boolean isLoading = false;
    private ImageView sunImage;
    private ImageView leftWheel;
    private ImageView rightWheel;
    private Animation wheelAnimation;
    private Animation sunAnimation;
    private ImageView backImage1;
    private ImageView backImage2;
    private Animation backAnimation1;
    private Animation backAnimation2;
    private ImageView riderImage;
    private TextView footerText;


    /**
     * Every constructor calls initView, so the header, footer, animations and listeners are ready
     * whichever constructor the layout inflater picks.
     */
    public GardelinRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public GardelinRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GardelinRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Marks a listener as present; until this is called, onTouchEvent ignores pull gestures.
     */
    public void setOnBaiduRefreshListener(RefreshListener listener) {
        refreshListener = listener;
        hasRefreshListener = true;
    }

    private void initView(Context context) {
        // 获取屏幕高度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenHeight = display.getHeight();


        // 设置滚动到底端不显示投影
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Registering this view as its own scroll listener is what feeds onScroll and
        // onScrollStateChanged below.
        setOnScrollListener(this);

        headView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.headview, this, false);
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.footerview, this, false);
        footerText = (TextView) footerView.findViewById(R.id.tv_footerView);

        // 测量头部及底部高度
        measureView(headView);
        measureView(footerView);

        // Measuring before adding lets getMeasuredHeight below return real sizes even though the
        // views have not been laid out yet.
        addHeaderView(headView);
        addFooterView(footerView);

        // measuredHeight: 视图实际大小（宽或者高），以像素为单位
        headHeight = headView.getMeasuredHeight();
        // A top padding of minus the full height pushes the content above the row, so the header
        // takes no visible space until a pull raises the padding; a 120 px header starts at
        // padding -120.
        headView.setPadding(0, -headHeight, 0, 0);
        // measuredHeight: 视图实际大小（宽或者高），以像素为单位
        footerHeight = footerView.getMeasuredHeight();
        // The footer is hidden the same way until a load starts.
        footerView.setPadding(0, -footerHeight, 0, 0);

        riderImage = (ImageView) headView.findViewById(R.id.iv_rider);

        sunImage = (ImageView) headView.findViewById(R.id.ivsun);
        leftWheel = (ImageView) headView.findViewById(R.id.wheel1);
        rightWheel = (ImageView) headView.findViewById(R.id.wheel2);

        backImage1 = (ImageView) headView.findViewById(R.id.iv_back1);
        backImage2 = (ImageView) headView.findViewById(R.id.iv_back2);

        // The same wheel animation instance is later started on both wheels.
        wheelAnimation = AnimationUtils.loadAnimation(context, R.anim.tip);
        sunAnimation = AnimationUtils.loadAnimation(context, R.anim.tip1);

        backAnimation1 = AnimationUtils.loadAnimation(context, R.anim.a);
        backAnimation2 = AnimationUtils.loadAnimation(context, R.anim.b);

        // The list starts in the normal state with pulling enabled, but pulling stays inactive
        // until a listener is set.
        refreshState = 0;
        refreshEnabled = true;
        hasRefreshListener = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more is only considered when the list comes to rest and no earlier load is still
        // pending.
        if (!isLoading && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            //滚动到最后一个item
            if (loadMoreEnabled && pullDistance < 0 && getLastVisiblePosition() == (getCount() - 1)) {
                // The check above requires that the last drag went upward (pullDistance < 0) and
                // that the last visible position is the footer's, getCount() - 1.
                if (refreshListener != null) {
                    // A positive padding equal to the footer height shows the footer with extra
                    // space above it. setSelection then jumps to it, so the loading text is in
                    // view before the callback runs.
                    footerView.setPadding(0, footerHeight, 0, 0);
                    footerText.setText("加载中...");
                    footerPosition = getCount() - 1;
                    setSelection(footerPosition);
                    refreshListener.onLoadMore();
                    // isLoading stays set until the caller reports onLoadMoreComplete().
                    isLoading = true;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for onTouchEvent, which only starts a pull while the first visible position is 0.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With pulling disabled or no listener set, every event goes straight to the normal
        // ListView handling.
        if (refreshEnabled && hasRefreshListener) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press that lands while the list is at its top records the starting y;
                    // later events in the same drag keep that first value.
                    if (firstVisibleItem == 0) {
                        if (!dragging) {
                            dragging = true;
                            // 记下按下时纵坐标
                            downY = event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    // If the list only reaches the top during a move, the pull starts from that
                    // move's y, so earlier finger travel is not counted.
                    if (firstVisibleItem == 0) {
                        if (!dragging) {
                            dragging = true;
                            downY = moveY;
                        }

                    }
                    // In state 3 moves are not measured, so the header stays where ACTION_UP left
                    // it.
                    if (refreshState != 3) {
                        if (dragging) {
                            /** 距离 */
                            pullDistance = moveY - downY;
                            float percentageOfProgress = pullDistance / 3 - headHeight;
                            final float percentageOfProgress2 = (percentageOfProgress / headHeight) + 1;
                            if (percentageOfProgress2 >= 1) {
                            }

                            // 松手可得刷新
                            if (refreshState == 2 && dragging) {
                                // In state 2 the header row is kept on screen, and pulling back
                                // below the threshold (pullDistance / 3 less than headHeight)
                                // returns to state 1.
                                setSelection(0);
                                if (pullDistance / 3 - headHeight < 0) {
                                    refreshState = 1;
                                    updateState(refreshState);
                                } else if (pullDistance <= 0) {
                                    refreshState = 0;
                                    stopAnimations();
                                    updateState(refreshState);
                                }

                            }
                            // 下拉刷新
                            if (refreshState == 1 && dragging) {
                                // The threshold is three header heights of finger travel. With a
                                // 120 px header, a 360 px pull gives padding 0 and state 2, while
                                // a 180 px pull stays in state 1 with padding -60. Pulling back to
                                // or above the start point returns to state 0, which hides the
                                // header.
                                setSelection(0);
                                if (pullDistance / 3 - headHeight >= 0) {
                                    refreshState = 2;
                                    updateState(refreshState);
                                } else if (pullDistance <= 0) {
                                    refreshState = 0;
                                    updateState(refreshState);
                                }

                            }

                            // The blocks run in the order 2, 1, 0 on each move, so a change made
                            // above is checked again below in the same event. From state 0, any
                            // move with nonnegative distance enters state 1.
                            if (refreshState == 0 && dragging) {
                                if (pullDistance >= 0) {
                                    refreshState = 1;
                                    updateState(refreshState);
                                }

                            }

                            // In states 1 and 2 the header's top padding follows one third of the
                            // finger travel, so the header slides down at a third of the finger's
                            // speed.
                            if (refreshState == 1) {
                                headView.setPadding(0, (int) (pullDistance / 3 - headHeight), 0, 0);
                            }

                            if (refreshState == 2) {
                                headView.setPadding(0, (int) (pullDistance / 3 - headHeight), 0, 0);
                            }
                        }


                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On a release before the threshold, the list scrolls by roughly pullDistance
                    // / 3 if its items are taller than the screen; otherwise the header is hidden
                    // at once. updateState(1) then restarts the animations.
                    if (refreshState == 1) {
                        // 滚动实现“下拉刷新”
                        int viewHeight = getListHeight(this);// 测量listView实际高度
                        if (viewHeight > screenHeight) {
                            smoothScrollBy((int) (-headHeight + (pullDistance / 3)) + headHeight, 500);
                        } else {
                            headView.setPadding(0, -headHeight, 0, 0);
                        }
                        updateState(refreshState);
                    }
                    // A pull past the threshold becomes state 3. Move events are then ignored until
                    // the caller reports onRefreshComplete(), which returns refreshState to 0.
                    if (refreshState == 2) {
                        // 滚动实现“下拉刷新”
                        smoothScrollBy((int) (-headHeight + (pullDistance / 3)), 500);
                        // The list first scrolls by the header's current padding, and then state 3
                        // is set before onRefresh runs. updateState has no case for 3, so the
                        // animations started during the pull keep running.
                        refreshState = 3;
                        refreshListener.onRefresh();
                        updateState(refreshState);
                    }
                    // Cleared on every release, so the next gesture must again begin with the list
                    // at its top.
                    dragging = false;
                    break;
            }
        }

        // The event is always passed on, so normal list scrolling still runs during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * 刷新完成：收起下拉头，可再次下拉刷新
     */
    public void onRefreshComplete() {
        // Until this is called after onRefresh, state 3 blocks new pulls.
        refreshState = 0;
        stopAnimations();
        headView.setPadding(0, -headHeight, 0, 0);
    }

    /**
     * 加载更多完成：收起底部，可再次加载更多
     */
    public void onLoadMoreComplete() {
        // Clearing isLoading lets the next idle stop at the footer start another load.
        isLoading = false;
        footerView.setPadding(0, -footerHeight, 0, 0);
    }

    /**
     * Only states 0 and 1 act: state 0 hides the header, and both start the header animations.
     * States 2 and 3 leave the view unchanged.
     */
    private void updateState(int refreshState) {
        switch (refreshState) {
            case 1:
                startAnimations();
                break;
            case 0:
                headView.setPadding(0, -headHeight, 0, 0);
                startAnimations();
                break;
        }
    }

    /**
     * 测量视图的宽，高；
     *
     * @param view 要测量的视图
     */
    private void measureView(View view) {
        // This runs from initView before the view is attached, so its size comes only from its
        // layout params and its content.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            // 宽度为match_parent,高度为wrap_content；
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // getChildMeasureSpec()用于生成子View的MeasureSpec。
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        // A fixed positive height is measured exactly. Wrap or match values are measured
        // unconstrained, so the view reports the height its content needs.
        if (p.height > 0) {
            // 期望的精确值
            height = View.MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            // 不限制子View的大小
            height = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    /**
     * Reached through updateState for states 0 and 1. stopAnimations clears the animations on
     * refresh completion and when state 2 falls back to 0.
     */
    public void startAnimations() {
        backImage1.startAnimation(backAnimation1);
        backImage2.startAnimation(backAnimation2);
        sunImage.startAnimation(sunAnimation);
        leftWheel.startAnimation(wheelAnimation);
        rightWheel.startAnimation(wheelAnimation);
    }

    public void stopAnimations() {
        backImage1.clearAnimation();
        backImage2.clearAnimation();
        sunImage.clearAnimation();
        leftWheel.clearAnimation();
        rightWheel.clearAnimation();
    }

    /**
     * 测量ListView实际高度
     *
     * @param listView 要测量的ListView
     * @return 所有条目高度之和
     */
    public int getListHeight(ListView listView) {
        // Each item view is built fresh with getView and measured with unspecified specs (0). The
        // sum therefore leaves out list padding and dividers, and a missing or empty adapter gives
        // 0.
        int totalHeight = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int itemCount = listAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        return totalHeight;
    }


    /**
     * Implemented by the owner of the list, which answers each call with onRefreshComplete or
     * onLoadMoreComplete.
     */
    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
