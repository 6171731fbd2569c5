/*
 * Binds GoodsListActivity's five view fields by id and sends debounced clicks on the search icon
 * to goToSearchPage. unbind nulls those fields, detaches the listener and drops the activity, and
 * a second unbind throws because target is already null.
 */
package com.gardelin.fresh.ui.categories;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.gardelin.R;

public class GoodsListActivity_ViewBinding<T extends GoodsListActivity> implements Unbinder {
  protected T target;

  private View searchView;

  public GoodsListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup reports the quoted field name when the layout lacks the id or the view is of a
    // different type, so layout and field types must stay in step.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rl_animation = Utils.findRequiredViewAsType(source, R.id.rl_animation, "field 'rl_animation'", RelativeLayout.class);
    target.bottom_sheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", BottomSheetLayout.class);
    target.pull_refresh_grid = Utils.findRequiredViewAsType(source, R.id.pull_refresh_grid, "field 'pull_refresh_grid'", PullToRefreshGridView.class);
    target.fl_cart = Utils.findRequiredViewAsType(source, R.id.fl_cart, "field 'fl_cart'", FrameLayout.class);
    View view;
    // The search icon has no field, so searchView is the only reference unbind can use to remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'goToSearchPage'");
    searchView = view;
    searchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSearchPage();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_title = null;
    target.rl_animation = null;
    target.bottom_sheet = null;
    target.pull_refresh_grid = null;
    target.fl_cart = null;

    searchView.setOnClickListener(null);
    searchView = null;

    this.target = null;
  }
}
