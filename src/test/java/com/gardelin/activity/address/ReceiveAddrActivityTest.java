/*
 * Tests the address list screen in both of its uses: managing addresses, where a tap keeps the
 * list open, and choosing one for checkout, where a tap returns it. It also provides helpers that
 * AddAddressActivityTest reuses. open builds the screen and waits for an exact number of rows;
 * adapter and row reach the list's own rows beneath the pull header and footer; create seeds
 * addresses for the signed-in user over HTTP. Further tests cover paging by 20 rows, the loading
 * footer, and the move to sign-in when no session is stored or the server rejects it.
 */
package com.gardelin.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.model.Address;
import com.gardelin.testing.Server;
import com.gardelin.util.HttpUtils;
import com.gardelin.widget.PullRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class ReceiveAddrActivityTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    /** Opens the list as its callers do (doFinish false from the profile, true from checkout) and waits for rows. */
    static ReceiveAddrActivity open(boolean doFinish, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveAddrActivity.class).putExtra("doFinish", doFinish);
        ReceiveAddrActivity activity = Robolectric.buildActivity(ReceiveAddrActivity.class, intent).setup().get();
        // The wait is for an exact count, so overshooting the target, for example 21 rows where 20
        // were expected, never satisfies it and the assertion fails.
        assertTrue(Server.idleUntil(() -> adapter(activity).getCount() == rows, 10000));
        return activity;
    }

    /** The list's own adapter (without the pull header and footer). */
    static ListAdapter adapter(ReceiveAddrActivity activity) {
        // PullRefreshListView wraps the adapter in a HeaderViewListAdapter; positions here count
        // only address rows, not the header or footer.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    static View row(ReceiveAddrActivity activity, int position) {
        // Builds a fresh row view with no recycled view, so its texts reflect the adapter's
        // current data.
        return adapter(activity).getView(position, null, activity.findViewById(R.id.listView));
    }

    /** Creates addresses for the signed-in user one after the other through the app's own HTTP helper, as the add screen sends them. */
    static void create(int count, String place) {
        // Counts the answered posts; onFailure leaves the count unchanged, so a failed post makes
        // the wait below time out and the assertion fail.
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < count; i++) {
            RequestParams p = new RequestParams();
            p.put("realname", "收件人" + i);
            // With sex 1 and state 0, every seeded address is a non-default 先生 address.
            p.put("sex", 1);
            p.put("mobile", "13911110000");
            p.put("province", "浙江省");
            p.put("city", "杭州市");
            p.put("county", "上城区");
            p.put("address", place);
            // nr runs 1号, 2号 and so on, so rows can be told apart by the order in which they were
            // created.
            p.put("nr", (i + 1) + "号");
            p.put("state", 0);
            p.put("lat", 30.26238);
            p.put("lng", 120.16477);
            HttpUtils.postAuthorized("https://api.shop.example/user/address", p, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, String body) {
                    done.incrementAndGet();
                }

                @Override
                public void onFailure(int status, Header[] headers, String body, Throwable error) {
                }
            });
            int created = i + 1;
            // Each post must be answered before the next one is sent, so the server receives them
            // in loop order; tests that read the list newest first rely on that order.
            assertTrue(Server.idleUntil(() -> done.get() == created, 10000));
        }
    }

    @Test
    public void listsMyAddressesFromTheProfile() {
        Server.signIn("13800000001");
        ReceiveAddrActivity activity = open(false, 2);
        assertEquals("我的地址", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // Row 0 is the default address and shows the default tag.
        View first = row(activity, 0);
        assertEquals("武林广场 1号 501室", ((TextView) first.findViewById(R.id.txt1)).getText().toString());
        // The second line joins realname, title and mobile with two spaces.
        assertEquals("林先生  先生  13800000001", ((TextView) first.findViewById(R.id.txt2)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_defult).getVisibility());
        View second = row(activity, 1);
        assertEquals("林小姐  女士  13800000002", ((TextView) second.findViewById(R.id.txt2)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_defult).getVisibility());
        // managing, not choosing: a tap on a row keeps the list open
        second.findViewById(R.id.ll_address_content).performClick();
        assertFalse(activity.isFinishing());
        // 新增 opens the add screen
        activity.findViewById(R.id.txt_right).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        // TAG "0" opens the add screen in add mode.
        assertEquals("0", add.getStringExtra("TAG"));
    }

    @Test
    public void choosingAnAddressReturnsItToCheckout() {
        Server.signIn("13800000001");
        ReceiveAddrActivity activity = open(true, 2);
        // In choose mode, tapping a row finishes the list.
        row(activity, 1).findViewById(R.id.ll_address_content).performClick();
        assertTrue(activity.isFinishing());
        // what SubmitOrderActivity.onActivityResult reads: result 200 with the Address under "addr"
        assertEquals(200, shadowOf(activity).getResultCode());
        Address chosen = (Address) shadowOf(activity).getResultIntent().getExtras().getSerializable("addr");
        assertEquals(2, chosen.getId());
        assertEquals("文三路数码城", chosen.getAddress());
        assertEquals("3楼 302", chosen.getNr());
        assertEquals("13800000002", chosen.getMobile());
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheList() {
        Server.signIn("13911110021");
        // 21 addresses are one more than a page of 20 rows, so the first load stops at 20.
        create(21, "龙翔桥");
        ReceiveAddrActivity activity = open(false, 20);
        PullRefreshListView list = activity.findViewById(R.id.listView);
        list.setSelection(list.getCount() - 1);
        // Laying out the items lets the list know that its last row is visible, so the idle scroll
        // state below asks for the next page.
        shadowOf(list).populateItems();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the single remaining row.
        assertTrue(Server.idleUntil(() -> adapter(activity).getCount() == 21, 10000));
        // newest first: the last row is the first one created
        assertEquals("龙翔桥 1号", ((TextView) row(activity, 20).findViewById(R.id.txt1)).getText().toString());
    }

    @Test
    public void footerTextShowsAgainWhenAFullPageFollowsAShortOne() {
        Server.signIn("13911110048");
        // Two rows make a short page, so the footer is hidden.
        create(2, "湖滨");
        ReceiveAddrActivity activity = open(false, 2);
        TextView footer = activity.findViewById(R.id.tv_loading_more);
        assertEquals(View.GONE, footer.getVisibility()); // a short page: nothing more to load
        // 19 more bring the total to 21, so the reload fills a full page of 20, which must show
        // the footer again.
        create(19, "湖滨");
        activity.onRefresh(); // pulled down
        assertTrue(Server.idleUntil(() -> adapter(activity).getCount() == 20, 10000));
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void notSignedInOrExpiredGoesToSignIn() {
        // With no stored session, the screen finishes at once and starts LoginActivity.
        ReceiveAddrActivity activity = Robolectric.buildActivity(ReceiveAddrActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a stored session the server no longer knows: the list's 401 logs out
        RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE).edit()
                .putInt("id", 1).putString("token", "expired").putBoolean("islogin", true).commit();
        // The id, token and islogin written above mark a signed-in session whose token the server
        // does not know.
        ReceiveAddrActivity expired = Robolectric.buildActivity(ReceiveAddrActivity.class).setup().get();
        // The 401 arrives asynchronously, so the test waits until the sign-in screen has been
        // started.
        assertTrue(Server.idleUntil(() -> shadowOf(expired).peekNextStartedActivity() != null, 10000));
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        // The logout removes the stored token.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE)
                .getString("token", null));
    }
}
