/*
 * Exercises NoticeShowActivity's PullRefreshListView against the test server. The test covers the
 * first page, loading more on reaching the end, the footer once no page is left, pull-to-refresh,
 * and opening a row into NoticeDetailActivity. The helpers scroll and touch the list by hand and
 * then wait with Server.idleUntil, because loads finish asynchronously on the main looper.
 */
package com.gardelin.activity.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.testing.Server;
import com.gardelin.widget.PullRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeShowActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rows of the list, without its pull header and footer. */
    private static int rows(PullRefreshListView list) {
        // The adapter count includes the header at position 0 and the footer at the end, so 22
        // notices give a count of 24.
        return list.getAdapter().getCount() - 2;
    }

    private static void scrollToEnd(PullRefreshListView list) {
        // Selects the footer position and waits until it is visible. Only then does it report an
        // idle scroll state to the list directly, since no real scroll happens here.
        list.setSelection(list.getAdapter().getCount() - 1);
        Server.idleUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1, 2000);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void pullDown(PullRefreshListView list) {
        // The header must be in view before the gesture starts.
        list.setSelection(0);
        Server.idleUntil(() -> list.getFirstVisiblePosition() == 0, 2000);
        long t = SystemClock.uptimeMillis();
        // Down at y=10, move to y=600, then lift at y=600, all at x=50 and with one timestamp: a
        // 590-pixel pull.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void messagesArePagedRefreshedAndOpen() {
        Server.signIn("13800000001");
        NoticeShowActivity activity = Robolectric.buildActivity(NoticeShowActivity.class).setup().get();
        PullRefreshListView list = activity.findViewById(R.id.lv_notice);
        // The first page holds 20 notices.
        Server.idleUntil(() -> rows(list) == 20, 10000);
        assertEquals(20, rows(list));
        // Position 1 is the first notice, because position 0 is the pull header.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("红包到账", text(first, R.id.tv_notice_titile));
        assertEquals("2024-05-22 10:22:00", text(first, R.id.tv_notice_time));
        assertEquals("22 元红包已放入您的账户，下单即可使用", text(first, R.id.tv_notice_detail));

        scrollToEnd(list);
        // The second page adds two notices, for 22 in all. Position 22 is the last of them.
        Server.idleUntil(() -> rows(list) == 22, 10000);
        assertEquals(22, rows(list));
        assertEquals("2024-05-01 10:01:00", text(list.getAdapter().getView(22, null, list), R.id.tv_notice_time));
        // past the last page the server answers 404: the rows stay and the footer says there are no more
        scrollToEnd(list);
        TextView footer = activity.findViewById(R.id.tv_loading_more);
        Server.idleUntil(() -> footer.getText().toString().equals("没有更多数据了"), 10000);
        assertEquals("没有更多数据了", footer.getText().toString());
        assertEquals(22, rows(list));

        pullDown(list);
        // A refresh replaces the list with the first page again, so the count drops back to 20.
        Server.idleUntil(() -> rows(list) == 20, 10000);
        assertEquals(20, rows(list));

        // The row view built earlier is reused as the clicked view. Position 1 and id 1 pick the
        // first notice.
        list.performItemClick(first, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the very intent the list started, so it shows the notice
        // that intent names.
        NoticeDetailActivity shown = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        View root = shown.getWindow().getDecorView();
        assertEquals("红包到账", text(root, R.id.notice_detail_title));
        assertEquals("2024-05-22 10:22:00", text(root, R.id.notice_detail_time));
        assertEquals("22 元红包已放入您的账户，下单即可使用", text(root, R.id.tv_notice_detail));
    }
}
