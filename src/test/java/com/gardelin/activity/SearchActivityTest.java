package com.gardelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.model.AgentModel;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.model.Shops;
import com.gardelin.testing.Server;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen as Home opens it (extra "params": the located place, 武林广场), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Set by open() and read by every helper, so open must run first in each test.
     */
    private SearchActivity activity;

    @BeforeClass
    public static void server() {
        Server.start();
    }

    @Before
    public void setUp() throws Exception {
        // PrefsUtils keeps the first SharedPreferences it sees; each test has a new application.
        Field prefs = PrefsUtils.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Home stores the agent's config (from /user/find_agent) before its search entry can be tapped.
        AgentConfigStore.getInstance().setConfig(JsonUtils.fromJson("{\"agent_id\":1,\"deliver_fee\":400,\"is_first\":1,"
                + "\"first_amount\":500,\"is_reach_free_deliver\":1,\"reach_free_deliver_amount\":4000}", AgentModel.ConfigBean.class));
    }

    @After
    public void tearDown() {
        // The store's instance outlives the test, so the config is removed for tests that expect
        // none.
        AgentConfigStore.getInstance().setConfig(null);
    }

    private SearchActivity open() {
        // The place handed over as "params"; the suggestion test shows that only shops near it are
        // offered.
        BasicLocation here = new BasicLocation();
        here.setProvince("浙江省");
        here.setCity("杭州市");
        here.setDistrict("拱墅区");
        here.setLatitude(30.272190);
        here.setLongitude(120.163590);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("params", here);
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        return activity;
    }

    private void search(String keyword) {
        // Setting the text alone brings up suggestions; the button click runs the search.
        activity.searchInput.setText(keyword);
        activity.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Reads the chip texts from the flow layout held as the frame's first child; an empty frame
     * gives an empty list.
     */
    private List<String> chips(int frame) {
        List<String> out = new ArrayList<>();
        FrameLayout holder = activity.findViewById(frame);
        if (holder.getChildCount() > 0) {
            ViewGroup flow = (ViewGroup) holder.getChildAt(0);
            for (int i = 0; i < flow.getChildCount(); i++) {
                out.add(((TextView) flow.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /**
     * Clicks the first chip with exactly this text, and fails the test when there is none.
     */
    private void tapChip(int frame, String text) {
        ViewGroup flow = (ViewGroup) ((FrameLayout) activity.findViewById(frame)).getChildAt(0);
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (((TextView) flow.getChildAt(i)).getText().toString().equals(text)) {
                flow.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + text);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** The page shown below the search bar: 0 history and hot words, 1 suggestions, 2 results. */
    private int page() {
        // Returns the index of the first visible child, or -1 when none is visible.
        ViewGroup below = activity.findViewById(R.id.fl_search_below);
        for (int i = 0; i < below.getChildCount(); i++) {
            if (below.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private ListView results() {
        return activity.findViewById(R.id.lv_sort_result);
    }

    /**
     * Skips positions that hold no Shops item, so the ids match the shops alone.
     */
    private List<Integer> resultIds() {
        List<Integer> ids = new ArrayList<>();
        ListView list = results();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Shops) {
                ids.add(((Shops) item).getId());
            }
        }
        return ids;
    }

    /**
     * Waits up to 10 s for exactly these ids in this order, then returns the ids as they are, so a
     * failing assertEquals shows what arrived.
     */
    private List<Integer> awaitResults(Integer... expected) {
        List<Integer> want = Arrays.asList(expected);
        Server.idleUntil(() -> want.equals(resultIds()), 10000);
        return resultIds();
    }

    private View resultRow(int shopId) {
        ListView list = results();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views cover only the visible range, so child i holds adapter position
            // firstVisible + i; with firstVisible 3, child 0 is position 3.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof Shops && ((Shops) item).getId() == shopId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for shop " + shopId);
    }

    private List<String> suggestions() {
        List<String> out = new ArrayList<>();
        ViewGroup panel = activity.findViewById(R.id.ll_searching);
        for (int i = 0; i < panel.getChildCount(); i++) {
            View row = panel.getChildAt(i);
            // Shop rows and query rows use different text ids, so each row is read by whichever
            // one it has.
            TextView t = row.findViewById(R.id.tv_shop_name) != null ? row.findViewById(R.id.tv_shop_name)
                    : row.findViewById(R.id.tv_suggest_name);
            out.add(t.getText().toString());
        }
        return out;
    }

    private View suggestion(String text) {
        ViewGroup panel = activity.findViewById(R.id.ll_searching);
        // Maps a text to its row through its index in suggestions().
        return panel.getChildAt(suggestions().indexOf(text));
    }

    @Test
    public void aRecycledResultRowKeepsNoCountOrFeeOfTheShopBefore() {
        MyFoodsHistory picked = new MyFoodsHistory();
        // Two of dish 10101 of shop 1001 are already picked, so that shop's result row should show
        // a count of 2.
        picked.setCount(2);
        ((MyApplication) RuntimeEnvironment.getApplication()).putFoodHistory(1001, 10101, picked);
        open();
        search("店");
        awaitResults(1001, 1003, 1002, 1004, 1005);
        ListView list = results();
        // Adapter position p holds the shop at index p - 1 of resultIds, because position 0 is not
        // a shop: position 1 is 1001, 2 is 1003 and 5 is 1005.
        View row = list.getAdapter().getView(1, null, list); // 知味观, two dishes picked
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_goods_count)).getText().toString());
        // The same view is passed back as convertView and rebound, as scrolling does, so a value
        // left from 1001 would show here.
        row = list.getAdapter().getView(5, row, list); // 甘其食 is closed
        assertEquals(View.GONE, row.findViewById(R.id.tv_goods_count).getVisibility());

        row = list.getAdapter().getView(2, row, list); // 一点点 delivers itself: its own fee
        AgentConfigStore.getInstance().setConfig(null); // 知味观 takes its fee from the agent
        // Rebinding 1001 into the view last bound to 1003, with no agent config to read, must
        // leave the fee text empty rather than show 1003's fee.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.txt6)).getText().toString());
    }

    @Test
    public void recentSearchesAreKeptNewestFirstSearchAgainAndClear() {
        open();
        // No history yet, so its section is hidden.
        assertFalse(shown(R.id.ll_search_history));
        search("奶茶");
        search("小笼包");
        assertEquals(Arrays.asList("小笼包", "奶茶"), chips(R.id.fl_history));

        // kept on the device: a later search screen shows them
        activity.finish();
        open();
        assertTrue(shown(R.id.ll_search_history));
        assertEquals(Arrays.asList("小笼包", "奶茶"), chips(R.id.fl_history));

        tapChip(R.id.fl_history, "奶茶");
        assertEquals("奶茶", activity.searchInput.getText().toString());
        assertEquals(Arrays.asList(1003), awaitResults(1003));
        // Searching from a chip moves that word to the front.
        assertEquals(Arrays.asList("奶茶", "小笼包"), chips(R.id.fl_history));

        // Empties the input first so that the history page is back before clearing.
        activity.searchInput.setText("");
        activity.findViewById(R.id.iv_searchword_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirm handler's work before the section is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(R.id.ll_search_history));
        assertEquals(Arrays.asList(), chips(R.id.fl_history));
    }

    @Test
    public void historyKeepsTheTenNewestAndMovesARepeatToTheFront() {
        open();
        // Eleven searches drop k1 and leave k11 down to k2. Searching k5 again moves it to the
        // front without adding an entry, so ten remain.
        for (int i = 1; i <= 11; i++) {
            search("k" + i);
        }
        search("k5");
        assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), chips(R.id.fl_history));
    }

    @Test
    public void hotWordsComeFromTheServerAndATapSearchesIt() {
        open();
        // Hot words arrive from the server after opening, so the wait comes before reading them.
        Server.idleUntil(() -> !chips(R.id.fl_hot).isEmpty(), 10000);
        assertEquals(Arrays.asList("小笼包", "奶茶", "套餐"), chips(R.id.fl_hot));

        tapChip(R.id.fl_hot, "小笼包");
        // A hot-word tap goes straight to the results page, index 2.
        assertEquals(2, page());
        assertEquals("小笼包", activity.searchInput.getText().toString());
        assertEquals(Arrays.asList(1001), awaitResults(1001));
    }

    @Test
    public void suggestionsWhileTypingOpenAShopOrSearchAQuery() {
        Application app = RuntimeEnvironment.getApplication();
        open();
        activity.searchInput.setText("包");
        // Typing alone switches to the suggestions page, before any answer arrives.
        assertEquals(1, page());
        List<String> want = Arrays.asList("鲜肉包", "青菜香菇包", "小笼包");
        Server.idleUntil(() -> want.equals(suggestions()), 10000);
        assertEquals(want, suggestions());
        suggestion("小笼包").performClick();
        assertEquals("小笼包", activity.searchInput.getText().toString());
        assertEquals(Arrays.asList(1001), awaitResults(1001));

        // a shop whose name matches, only near the place (老娘舅 of 滨江 is not)
        activity.searchInput.setText("店");
        List<String> shops = Arrays.asList("知味观(武林店)", "一点点(龙翔桥店)", "外婆家(湖滨店)", "新白鹿(黄龙店)", "甘其食(文三路店)");
        Server.idleUntil(() -> shops.equals(suggestions()), 10000);
        assertEquals(shops, suggestions());
        // A shop suggestion opens that shop directly instead of searching.
        suggestion("一点点(龙翔桥店)").performClick();
        Server.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1003, ((Shops) shop.getSerializableExtra("shops")).getId());
    }

    @Test
    public void resultsComeInTheChosenOrderPagedAndEmptyShowsTheServersMessage() {
        open();
        search("店");
        assertEquals(Arrays.asList(1001, 1003, 1002, 1004, 1005), awaitResults(1001, 1003, 1002, 1004, 1005));
        // For these shops around this place, distance order equals the default order, while sales
        // order differs.
        activity.findViewById(R.id.ll_sortByDistance).performClick();
        assertEquals(Arrays.asList(1001, 1003, 1002, 1004, 1005), awaitResults(1001, 1003, 1002, 1004, 1005));
        activity.findViewById(R.id.ll_sortBySellAmount).performClick();
        assertEquals(Arrays.asList(1003, 1002, 1004, 1001, 1005), awaitResults(1003, 1002, 1004, 1001, 1005));
        // a new search goes back to the default order, the tab it highlights
        search("店");
        assertEquals(Arrays.asList(1001, 1003, 1002, 1004, 1005), awaitResults(1001, 1003, 1002, 1004, 1005));
        // The default sort tab is highlighted again in black.
        assertEquals(0xFF000000, ((TextView) activity.findViewById(R.id.tv_sort_defult)).getCurrentTextColor());

        // the end of the list asks for the next page, which the server says is past the last
        ListView list = results();
        TextView footer = list.findViewById(R.id.tv_loading_more);
        assertEquals(activity.getString(R.string.str_list_footer_loading), footer.getText().toString());
        list.setSelection(list.getCount() - 1);
        // Waits until the last position, the footer, is laid out. The idle scroll state is then
        // delivered by hand, since the list is its own scroll listener, and that asks for the next
        // page.
        Server.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1, 3000);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        String noMore = activity.getString(R.string.str_list_footer_no_more_data_shop);
        Server.idleUntil(() -> noMore.equals(footer.getText().toString()), 10000);
        assertEquals(noMore, footer.getText().toString());
        // The extra page added nothing: still the five shops.
        assertEquals(5, resultIds().size());

        search("火锅");
        // A search with no match empties the results, and the toast carries the server's message.
        Server.idleUntil(() -> resultIds().isEmpty() && ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("附近没有找到与“火锅”相关的商家或商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadableResultsAnswerShowsNoShopsAndTheSameSearchAgainFindsThem() {
        open();
        // The next /user/opensearch answer is not JSON.
        Server.answerOnce("/user/opensearch", "<html>busy</html>");
        search("奶茶");
        Dialog loading = ShadowDialog.getLatestDialog();
        Server.idleUntil(() -> !loading.isShowing(), 10000);
        assertEquals(Arrays.asList(), resultIds());
        // Repeating the same keyword sends a new request, which now gets a normal answer.
        search("奶茶");
        assertEquals(Arrays.asList(1003), awaitResults(1003));
    }

    @Test
    public void matchedDishesShowUnderTheirShopExpandAndOpenTheShopAtTheDish() {
        Application app = RuntimeEnvironment.getApplication();
        open();
        search("包");
        assertEquals(Arrays.asList(1001, 1005), awaitResults(1001, 1005));
        View row = resultRow(1005);
        ViewGroup foods = row.findViewById(R.id.ll_foods_info);
        // Shop 1005 matches two dishes: the first is shown and the rest are folded behind the bar.
        assertEquals(2, foods.getChildCount());
        assertEquals("鲜肉包", ((TextView) foods.getChildAt(0).findViewById(R.id.tv_food_name)).getText().toString());
        assertEquals(View.GONE, foods.getChildAt(1).getVisibility());
        TextView more = row.findViewById(R.id.tv_more_foods);
        assertEquals("查看其他1个商品", more.getText().toString());
        // Tapping the bar unfolds the dishes, and the bar's text becomes the fold label.
        row.findViewById(R.id.ll_search_foods_bar).performClick();
        assertEquals(View.VISIBLE, foods.getChildAt(1).getVisibility());
        assertEquals("收起", more.getText().toString());

        // Opening from a dish passes both the shop and that dish to the shop screen.
        foods.getChildAt(1).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1005, ((Shops) shop.getSerializableExtra("shops")).getId());
        Shops.FoodsBean dish = (Shops.FoodsBean) shop.getSerializableExtra("food_bean_info");
        assertEquals("50102", dish.getId());
        assertEquals("青菜香菇包", dish.getName());
    }

    @Test
    public void anEmptyKeywordIsNotSearched() {
        open();
        activity.searchInput.setText("奶");
        assertEquals(1, page());
        // A blank keyword counts as empty: the history page returns and the button is disabled.
        activity.searchInput.setText("   ");
        assertEquals(0, page());
        assertFalse(activity.findViewById(R.id.btn_search).isEnabled());
        // A click on the disabled button must change nothing over half a second.
        activity.findViewById(R.id.btn_search).performClick();
        Server.idleUntil(() -> false, 500);
        assertEquals(0, page());
        // The blank word is not stored in history either.
        assertEquals(Arrays.asList(), chips(R.id.fl_history));
    }
}
