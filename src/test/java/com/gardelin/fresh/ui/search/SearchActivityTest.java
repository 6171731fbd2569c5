/*
 * A Robolectric test of the fresh search screen. Typing in the box fills a suggestion list, and
 * tapping a suggestion runs that search and hides the list. The keyboard's search key searches the
 * typed text, and a pull up on the result grid loads the next page.
 */
package com.gardelin.fresh.ui.search;

import static com.gardelin.fresh.Fresh.until;
import static org.junit.Assert.*;

import android.content.*;
import android.os.*;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;
import com.gardelin.R;
import com.gardelin.fresh.Fresh;
import com.gardelin.fresh.bean.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Test
    public void suggestionsWhileTypingAndPagedResults() {
        Fresh.settings("1");
        // The screen is started with "params" set to "1".
        SearchActivity screen = Fresh.start(SearchActivity.class, new Intent().putExtra("params", "1"));
        EditText box = screen.findViewById(R.id.txt_search);
        ListView suggestions = screen.findViewById(R.id.lv_list);
        GridView results = Fresh.grid(screen.getWindow().getDecorView());

        box.setText("猕猴");
        until(() -> suggestions.getCount() == 2);
        assertEquals("徐香猕猴桃", suggestions.getItemAtPosition(0));
        // Tapping position 1 searches the second suggestion rather than the typed text, so its
        // single result is 红心猕猴桃.
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
        until(() -> results.getCount() == 1);
        assertEquals("红心猕猴桃", ((Goods) results.getItemAtPosition(0)).getName());
        assertEquals(View.GONE, suggestions.getVisibility());

        // the keyboard's search key; a pull up at the end brings the second page
        box.setText("鲜果");
        // The editor action is sent straight to the box, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> results.getCount() == 20);
        Fresh.pullUp(screen.findViewById(R.id.pull_refresh_grid));
        // The second page adds 2 results to the first 20.
        until(() -> results.getCount() == 22);
    }
}
