/*
 * Wires AllTypesActivity to its layout. The constructor looks up each view by id in source, casts
 * it to the field's type and stores it in target, failing with the quoted field name when a
 * required view is absent. The search view also gets a debouncing click listener that calls
 * goToSearchPage. unbind undoes all of this by nulling the fields and the listener.
 */
package com.gardelin.fresh.ui.categories;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.R;
import com.gardelin.widget.PullPushListView;

public class AllTypesActivity_ViewBinding<T extends AllTypesActivity> implements Unbinder {
  /**
   * Kept so unbind can detach the click listener set on it.
   */
  private View searchView;

  protected T target;

  public AllTypesActivity_ViewBinding(final T target, View source) {
    this.target = target;
    // Each lookup throws if the id is missing from the layout, so every field is non-null once
    // construction finishes.
    target.type_first_level = Utils.findRequiredViewAsType(source, R.id.type_first_level, "field 'type_first_level'", RecyclerView.class);
    target.txt_search = Utils.castView(
            searchView = Utils.findRequiredView(source, R.id.txt_search, "field 'txt_search' and method 'goToSearchPage'"),
            R.id.txt_search, "field 'txt_search'", TextView.class);
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap opens the search screen once.
    searchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.goToSearchPage();
      }
    });
    target.fl_types = Utils.findRequiredViewAsType(source, R.id.fl_types, "field 'fl_types'", FrameLayout.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    target.tv_toggle = Utils.findRequiredViewAsType(source, R.id.tv_toggle, "field 'tv_toggle'", TextView.class);
    target.ll_type_secondary = Utils.findRequiredViewAsType(source, R.id.ll_type_secondary, "field 'll_type_secondary'", LinearLayout.class);
    target.ll_toggle = Utils.findRequiredViewAsType(source, R.id.ll_toggle, "field 'll_toggle'", LinearLayout.class);
    target.rl_toggle = Utils.findRequiredViewAsType(source, R.id.rl_toggle, "field 'rl_toggle'", RelativeLayout.class);
    target.lv_goods_list = Utils.findRequiredViewAsType(source, R.id.lv_goods_list, "field 'lv_goods_list'", PullPushListView.class);
    target.bottom_sheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", BottomSheetLayout.class);
    target.fl_container = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'fl_container'", FrameLayout.class);
    target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.type_first_level = null;
    target.txt_search = null;
    target.fl_types = null;
    target.iv_arrow = null;
    target.tv_toggle = null;
    target.ll_type_secondary = null;
    target.ll_toggle = null;
    target.rl_toggle = null;
    target.lv_goods_list = null;
    target.bottom_sheet = null;
    target.fl_container = null;
    target.ll_root = null;

    // The listener refers to target, so it is detached before the references are dropped.
    searchView.setOnClickListener(null);
    searchView = null;

    this.target = null;
  }
}
