/*
 * ListView with a pull-down header and a load-more footer. While the first row is showing, a
 * downward drag grows the header by the finger distance divided by 1.8. Releasing beyond the
 * header content's height sets refreshing and calls onRefresh. A Scroller then animates the header
 * through computeScroll, either back to full height or down to zero. The view is its own scroll
 * listener and forwards events to the listener given to setOnScrollListener. Reaching the last row
 * at a scroll-state change calls onLoadMore, and does not call it again until finishLoadMore
 * clears loadingMore.
 */
package com.gardelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.gardelin.R;

public class PullPushListView extends ListView implements android.widget.AbsListView.OnScrollListener {

	private static final String TAG = PullPushListView.class.getSimpleName();
	/**
	 * -1 means there is no reference y. onTouchEvent takes the current raw y whenever it finds -1.
	 */
	private float lastY = -1;
	public HeaderView header;
	private RelativeLayout headerContent;
	private FooterView footer;
	private Scroller scroller;
	private OnScrollListener scrollListener;
	private PullPushListener listener;
	/**
	 * Height of the header content, read once after the first layout. Until then it is 0, so any
	 * pull counts as past the threshold.
	 */
	private int headerHeight;
	/**
	 * 0 makes computeScroll drive the header's visible height; any other value makes it drive the
	 * footer's bottom margin.
	 */
	private int scrollMode;
	private int totalItemCount;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	public boolean refreshing = false;
	private boolean footerAdded = false;
	private boolean loadingMore = false;
	private boolean hasMore = true;
	
	private TextView headerTime;

	public PullPushListView(Context context) {
		super(context);
		init(context);
	}

	public PullPushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullPushListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// the list view needs the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		header = new HeaderView(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);

		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// isSelectable is false, so the header row cannot be clicked or selected.
		addHeaderView(header, null, false);

		// init footer view
		footer = new FooterView(context);
		// init header height
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();
						// Removed on the first call, so the height is read only once.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure the footer is the last footer view, and only add once.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull refresh feature
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) // disable, hide the content
		{
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void startRefresh(){
		// Programmatic refresh. It jumps to the top, marks refreshing, sets header state 2 and
		// animates the header open from 0 to headerHeight.
		setSelection(0);
		refreshing = true;
		header.setState(2);
		showHeader();
		
		if(listener!=null){
		}
	}
	
	/**
	 * enable or disable pull up load more feature
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		try {
			if (!pullLoadEnabled) {
				footer.hide();
				footer.setOnClickListener(null);
			} else {
				footer.show();
				footer.setState(2);
				footer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// Acts only while refreshing, so repeat calls do nothing. refreshing is cleared first, so
		// resetHeader collapses the header to 0.
		if (refreshing == true) {
			refreshing = false;
			resetHeader();
			footer.setState(2);
		}
	}
	
	public void showNoMoreData(){
		hasMore = false;
		footer.hintText.setText("暂无更多数据");
	}
	
	public void showLoading(){
		hasMore = true;
		footer.hintText.setText("加载中...");
	}
	
	/**
	 * set last refresh time
	 * 
	 * @param time
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void notifyHeaderScroll() {
		if (scrollListener instanceof HeaderScrollListener) {
			((HeaderScrollListener) scrollListener).onHeaderScroll(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta can be negative, so pushing up shrinks the header. The new height is handed to
		// setVisiableHeight as is.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());

		if (pullRefreshEnabled && !refreshing) // 未处于刷新状态
		{
			// State 1 once the visible height passes the content height, otherwise 0. For example,
			// with headerHeight 60, a visible height of 61 gives 1.
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		// scroll to top each time
		setSelection(0);
	}
	
	private void resetHeader() {
		int height = header.getVisiableHeight();
		// While refreshing, a header at or below full height is left alone, and a taller one
		// shrinks back to headerHeight. Otherwise the header collapses to 0. For example, a height
		// of 90 against 60 while refreshing gives startScroll(0, 90, 0, -30, 400).
		if (refreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}

		scrollMode = 0;
		// Scroller only computes values. computeScroll reads them during redraws, so invalidate is
		// what starts the animation.
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	public void showHeader() {
		int finalHeight = headerHeight;
		// Always animates from 0 up to headerHeight, whatever the header's current height.
		scroller.startScroll(0, 0, 0, finalHeight, 400);
		invalidate();
	}
	
	private void triggerLoadMore() {
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void finishLoadMore(){
		loadingMore = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if ((getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0))) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / 1.8f);
				notifyHeaderScroll();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release at the top that passes headerHeight starts a refresh. resetHeader then
			// settles the header at headerHeight if refreshing, or at 0 otherwise.
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled && header.getVisiableHeight() > headerHeight) {
					refreshing = true;
					header.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeader();
			}
			break;
		default:
			// Other actions, such as ACTION_CANCEL, clear the reference point, so the next gesture
			// starts fresh.
			lastY = -1; // reset
			break;
		}
		// The event always goes on to ListView, so normal list scrolling runs alongside header
		// resizing.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Runs on each redraw. postInvalidate requests the next frame until the Scroller reports
		// it has finished.
		if (scroller.computeScrollOffset()) {
			if (scrollMode == 0) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyHeaderScroll();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is stored rather than installed, because this view must stay ListView's
		// real scroll listener. Events are forwarded from onScroll and onScrollStateChanged.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// send to user's listener
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		int count = getCount();
		// getCount includes the header and footer rows, so this matches when the footer row comes
		// into view. loadingMore is set even without a listener and blocks repeats until
		// finishLoadMore.
		if(getLastVisiblePosition() ==  count-1
				&& loadingMore == false && hasMore) {
			loadingMore = true;
			if (listener != null) {
				triggerLoadMore();
			}
		}
	}

	public void setHasMore(boolean more,boolean hideFooter) {
		hasMore = more;
		if(hideFooter){
			footer.setVisibility(View.GONE);
			footer.reset();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setPullPushListViewListener(PullPushListener l) {
		listener = l;
	}

	public static interface PullPushListener {
		public abstract void onRefresh();

		public abstract void onLoadMore();
	}

	/**
	 * A listener of this type, given to setOnScrollListener, also gets onHeaderScroll on each drag
	 * resize and on each Scroller frame.
	 */
	public interface HeaderScrollListener extends OnScrollListener {
		public abstract void onHeaderScroll(View view);
	}
}
