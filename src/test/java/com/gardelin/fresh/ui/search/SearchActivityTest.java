package com.gardelin.fresh.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.testing.Server;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Before
    public void settings() {
        Fresh.settings("1");
    }

    @Test
    public void suggestionsWhileTypingAndPagedResults() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("params", "1");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText box = screen.findViewById(R.id.txt_search);
        ListView suggestions = screen.findViewById(R.id.lv_list);
        GridView results = ((PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_grid)).getRefreshableView();

        box.setText("猕猴");
        assertTrue(Server.idleUntil(() -> suggestions.getAdapter().getCount() == 2, 10000));
        assertEquals("徐香猕猴桃", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
        assertTrue(Server.idleUntil(() -> results.getAdapter().getCount() == 1, 10000));
        assertEquals("红心猕猴桃", ((Goods) results.getAdapter().getItem(0)).getName());
        assertEquals(View.GONE, suggestions.getVisibility());

        // the keyboard's search key; a pull up at the end brings the second page
        box.setText("鲜果");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Server.idleUntil(() -> results.getAdapter().getCount() == 20, 10000));
        results.setSelection(19);
        Server.idleUntil(() -> results.getLastVisiblePosition() == 19, 2000);
        Fresh.drag(screen.findViewById(R.id.pull_refresh_grid), 300, -300);
        assertTrue(Server.idleUntil(() -> results.getAdapter().getCount() == 22, 10000));

        // cancel goes back to the suggestions, then closes
        screen.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // the cancel button takes one tap per pass of the looper
        screen.findViewById(R.id.tv_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
