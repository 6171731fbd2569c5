/*
 * Binds SearchActivity's six view fields by id from a source view, wires the cancel button to
 * finishActivity, and clears all of it in unbind. findRequiredViewAsType looks up each view and
 * casts it to the given class. The description strings name the field or method in the error that
 * a missing view raises. The cancel view is kept so unbind can detach its listener.
 */
package com.gardelin.fresh.ui.search;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardelin.R;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  private View cancelView;

  public SearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.txt_search = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txt_search, "field 'txt_search'", EditText.class);
    target.lv_list = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lv_list'", ListView.class);
    target.rl_search_result = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_search_result, "field 'rl_search_result'", RelativeLayout.class);
    target.pull_refresh_grid = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pull_refresh_grid, "field 'pull_refresh_grid'", PullToRefreshGridView.class);
    target.fl_cart = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fl_cart, "field 'fl_cart'", FrameLayout.class);
    target.bottom_sheet = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", BottomSheetLayout.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_cancel, "method 'finishActivity'");
    cancelView = view;
    // The debouncing listener ignores clicks that arrive too close after the previous one, so
    // cancel does not run twice in a row.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishActivity();
      }
    });
  }

  @Override
  public void unbind() {
    // Only one call works; a second call finds target null and throws IllegalStateException.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txt_search = null;
    target.lv_list = null;
    target.rl_search_result = null;
    target.pull_refresh_grid = null;
    target.fl_cart = null;
    target.bottom_sheet = null;

    // Removing the listener stops the cancel view from holding a reference to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
