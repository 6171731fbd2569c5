/*
 * ListView with a pull-to-refresh header and a paging footer. The header is measured once and
 * hidden by a negative top padding equal to its height. During a downward drag at the top, that
 * padding follows half the excess distance while the state moves between STATE_PULL and
 * STATE_RELEASE. Releasing in STATE_RELEASE enters STATE_REFRESHING and calls onRefresh.
 * finishRefresh hides the header and resets the state, unless a load-more is running. The footer
 * text tracks paging: a count below pageSize means no more data, and coming to rest on the last
 * row with network available calls onLoadMore.
 */
package com.gardelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.util.NetworkUtils;
import com.gardelin.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private View header;
	private int startY = -1;
	private static final int STATE_PULL = 1;// 下拉刷新
	private static final int STATE_RELEASE = 2;// 释放刷新
	private static final int STATE_REFRESHING = 3;// 正在刷新
	public int state = STATE_PULL;
	private TextView tipText;// 下拉刷新中文本
	private TextView timeText;// 下拉刷新最后更新时间
	private ImageView arrow;// 向下箭头
	private ProgressBar progressBar;// 旋转圈
	private RotateAnimation rotateUp;// 上下箭头旋转动画效果
	private RotateAnimation rotateDown;// 上下箭头旋转动画效果
	private int headerHeight;// 头部局部高度
	private View footer;
	private int footerHeight;
	private int currentY;
	private OnRefreshListener listener;
	private String loadingText = "加载中...";
	private String noMoreText = "没有更多数据了";
	private String networkErrorText = "网络连接不正常，请检查网络";
	/**
	 * Page size for the has-more test. Its default of 0 means count < pageSize is never true until
	 * it is set.
	 */
	private int pageSize = 0;
	private boolean couldRefresh = true;

	private TextView footerText;// 脚布局文本

	/*
	 * 正在加载更多数据，如果用戶继续滑动，不响应滑动事件
	 */
	private Boolean isLoadingMore = false;
	/*
	 * 还有加载的数据，如果hasMore为false，此处为没有更多数据了
	 */
	private Boolean hasMore = true;

	public PullRefreshListView(Context context) {
		super(context);
		initHeader();// 初始化下拉刷新头部局部
		initFooter();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
		initFooter();
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
		initFooter();
	}

	/**
	 * 初始化下拉刷新的头部局部
	 */
	public void initHeader() {

		header = View.inflate(this.getContext(), R.layout.pull_to_refresh_header, null);
		// 向listview中添加头部局部
		this.addHeaderView(header);
		arrow = (ImageView) header.findViewById(R.id.iv_arr);
		progressBar = (ProgressBar) header.findViewById(R.id.pb_loading);
		tipText = (TextView) header.findViewById(R.id.tv_refresh);
		timeText = (TextView) header.findViewById(R.id.tv_refresh_time);

		// 计算要隐藏的头部局部的高度
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();

		// A negative top padding equal to the height moves the header fully out of view.
		header.setPadding(0, -headerHeight, 0, 0);

		if (listener != null) {
			listener.onPullEnd();
		}

		initAnimations();
	}

	public void initFooter() {
		footer = View.inflate(this.getContext(), R.layout.pull_to_refresh_footer, null);

		footerText = ViewUtils.findView(footer,R.id.tv_loading_more);

		footerText.setText(loadingText);

		this.addFooterView(footer);

		footer.measure(0, 0);
		footerHeight = footer.getMeasuredHeight();
		// The view registers itself. A later setOnScrollListener call replaces it and stops the
		// paging and row callbacks below.
		this.setOnScrollListener(this);
		// If there is no network at creation, the footer shows the network error text from the
		// start.
		if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
			footerText.setText(networkErrorText);
		}
	}

	/**
	 * 触屏事件，onTouchEvent是手机屏幕有任何动作都会调用的方法，在下拉刷新时，只关注下拉动作部分与列表头部局部相关的处理，其它时候，不做处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean response = true;
		switch (ev.getAction()) {
		// 按下事件
		case MotionEvent.ACTION_DOWN:
			// 记录点下时的y轴坐标
			startY = (int) ev.getY();
			break;
		// 滑动事件
		case MotionEvent.ACTION_MOVE:
			// 处理滑动
			if (startY == -1) {
				// Takes the first move as the start when no down was recorded, or after a release
				// reset startY.
				startY = (int) ev.getY();
			}
			// 如果是正在刷新，此时不做动作处理
			if (state != STATE_REFRESHING) {
				currentY = (int) ev.getY();// 记录最新y轴坐标，主要判断滑动了多少距离
				// 滑动距离
				int distance = currentY - startY;
				/*
				 * 0-headerHeight 超出headerHeight松开刷新状态
				 */
				if (distance > 0 && getFirstVisiblePosition() == 0) {
					if (couldRefresh) {
						if (listener != null) {
							listener.onPullStart();
						}
						// Y轴移动距离
						int paddingTop = distance - headerHeight;
						// 只要触屏滑动，header永远一半显示
						header.setPadding(0, paddingTop / 2, 0, 0);
						if (paddingTop <= 0 && state != STATE_PULL) {
							state = STATE_PULL;
							updateHeaderState();
							return response;
						}
						if (paddingTop > 0 && state != STATE_RELEASE) {
							state = STATE_RELEASE;
							updateHeaderState();
							return response;
						}
					}
					// The move is consumed without calling super, so the list does not scroll
					// while the header is being pulled. This also holds when couldRefresh is
					// false.
					return response;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 如果没有网络不处理
			if (!NetworkUtils.isNetworkAvailable(this.getContext()) && state == STATE_RELEASE) {
				// Offline, a release in STATE_RELEASE hides the header again without calling
				// onRefresh.
				finishRefresh(false);
				return response;
			}

			// 手抬起后，就不在显示距离，开始值恢复为-1
			startY = -1;
			// 距离够，触发刷新,此时header的visiblePaddingTop为0,state也为3
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;

				header.setPadding(0, 0, 0, 0);
				updateHeaderState();
				// 通知adapter加载数据
				if (listener != null) {
					// Checked before onRefresh runs, against the current count, which includes the
					// header and footer rows.
					if (getCount() < pageSize) {
						hasMore = false;
						footerText.setText(noMoreText);
					} else {
						footerText.setText(loadingText);
						hasMore = true;
					}
					listener.onRefresh();
				}
				// The break still passes the release to ListView below.
				break;
			}
			if (state == STATE_PULL) {
				// A short pull is released back out of sight.
				header.setPadding(0, -headerHeight, 0, 0);
				if (listener != null) {
					listener.onPullEnd();
				}
			}
			break;
		default:
			break;
		}
		response = super.onTouchEvent(ev);
		return response;
	}

	// 更新顶部头部局部
	private void updateHeaderState() {
		// 根据状态状态赋值状态文本
		switch (state) {
		case STATE_PULL:
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			arrow.startAnimation(rotateUp);
			tipText.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			arrow.startAnimation(rotateDown);
			tipText.setText("释放刷新");
			break;
		case STATE_REFRESHING:
			tipText.setText("正在刷新...");
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 初始化箭头的动画效果
	 */
	private void initAnimations() {
		// 初始化下拉动画
		rotateDown = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(500);
		// fillAfter keeps the arrow at its end angle: rotateDown turns it to -180 and rotateUp
		// turns it back to 0.
		rotateDown.setFillAfter(true);
		// 初始化向上箭头动画效果
		rotateUp = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(500);
		rotateUp.setFillAfter(true);
	}

	/**
	 * 刷新完成
	 */
	public void finishRefresh(Boolean hasRefreshtime) {
		if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
			footerText.setText(networkErrorText);
		}
		/*
		 * 如果用户点击刷新,重置HEAD VIEW
		 */
		if (!isLoadingMore) {
			// Only a finished refresh hides the header and resets the state. When a load-more is
			// running, the call just clears isLoadingMore.
			header.setPadding(0, -headerHeight, 0, 0);
			if (listener != null) {
				listener.onPullEnd();
			}
			// 初始化正常状态
			state = STATE_PULL;
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipText.setText("下拉刷新");
			if (hasRefreshtime) {
				updateTime();
			}
		} else {
			//选择加载更多
			isLoadingMore = false;
		}
	}

	public void updateFooter() {
		// A count minus 2 of zero means only the header and footer rows exist, that is, no data
		// rows.
		if (this.getCount() - 2 == 0) {
			footer.setVisibility(View.GONE);
			setFooterDividersEnabled(false);
		} else {
			footer.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.VISIBLE);
			setFooterDividersEnabled(true);
		}
		// 如果没有更多数据
		if (this.getCount() < pageSize) {
			// hideFooter hides only the text; the footer row itself stays.
			hideFooter();
			hasMore = false;
			footerText.setText(noMoreText);
		}
	}

	/**
	 * 默认能够刷新
	 * 
	 * @param status
	 */
	public void setCouldRefresh(boolean status) {
		this.couldRefresh = status;
	}

	public void setFooterText(String loadingText, String noMoreText) {
		// Only stores the strings. The footer shows them the next time its text is set.
		this.loadingText = loadingText;
		this.noMoreText = noMoreText;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void hideFooter() {
		footerText.setVisibility(View.GONE);
	}

	public void showNoMoreData() {
		hasMore = false;
		footerText.setText(noMoreText);
	}

	public void resetFooter() {
		hasMore = true;
		footerText.setText(loadingText);
	}

	private void updateTime() {
		// Two-digit year, then 24-hour time.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String time = format.format(new Date());

		timeText.setText("最近更新\t" + time);

	}

	// 刷新监听器
	public interface OnRefreshListener {
		void onRefresh();

		void onPullEnd();

		void onPullStart();
		
		void onFirstRowVisible();
		
		void onSecondRowVisible();
		
		void onLoadMore();
		
		void onScrollChanged(int verticalScroll);
	}

	/**
	 * 设置下拉刷新监听器
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position 0 is the header, so 1 means the first data row is at the top, and 2 the second.
		if(getFirstVisiblePosition() == 1){
			if(listener != null){
				listener.onFirstRowVisible();
			}
		}else if(getFirstVisiblePosition() == 2){
			if(listener != null){
				listener.onSecondRowVisible();
			}
		}
				
		// 状态为静止
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int count = getCount();
			// 如果没有分页
			if (count < pageSize) {
				hasMore = false;
				footerText.setText(noMoreText);
			} else if (getLastVisiblePosition() == (count - 1)
					&& !isLoadingMore && hasMore) {
				if (NetworkUtils.isNetworkAvailable(this.getContext())) {
					isLoadingMore = true;
					if (listener != null) {
						listener.onLoadMore();
						// The loading text is set after the callback returns.
						footerText.setText(loadingText);
					}
				} else {// 无网络，提示网络无法连接
					footerText.setText(networkErrorText);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int verticalScroll = getScrollVertical();
		if(listener != null){
			listener.onScrollChanged(verticalScroll);
		}
	}
	
	/**
	 * Estimates the scroll offset by assuming every row is as tall as the first visible child. For
	 * example, first visible position 3, child height 100 and top -40 give 340.
	 */
	public int getScrollVertical(){
		int scroll = 0;
		View c = getChildAt(0);
		if(c != null){
			final int firstVisiblePosition = getFirstVisiblePosition();
	        int top = c.getTop();
	        scroll = -top;
	        scroll += firstVisiblePosition * c.getHeight();
		}
		return scroll;
	}

}
