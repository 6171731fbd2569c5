/*
 * Wires a FirstLevelTypesActivity to its layout. The constructor finds each required view by id,
 * stores it in the activity's fields and attaches debounced click listeners that call nextPage and
 * goToSearchPage. The binding keeps the activity and the two clickable views so that unbind can
 * clear the fields and detach the listeners. Unbind may run only once, because a second call finds
 * target null and throws.
 */
package com.gardelin.fresh.ui.categories;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.R;
import com.viewpagerindicator.TabPageIndicator;

public class FirstLevelTypesActivity_ViewBinding<T extends FirstLevelTypesActivity> implements Unbinder {
  protected T target;

  private View nextView;

  private View searchView;

  public FirstLevelTypesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup requires the id to be present in source with the given view class; the quoted
    // description names the field when the lookup fails, so layout ids and field types must stay
    // in step.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", TabPageIndicator.class);
    target.ll_indicator = Utils.findRequiredViewAsType(source, R.id.ll_indicator, "field 'll_indicator'", LinearLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_goods_detail, "field 'mViewPager'", ViewPager.class);
    target.fl_cart = Utils.findRequiredViewAsType(source, R.id.fl_cart, "field 'fl_cart'", FrameLayout.class);
    target.rl_animation = Utils.findRequiredViewAsType(source, R.id.rl_animation, "field 'rl_animation'", RelativeLayout.class);
    target.bottom_sheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", BottomSheetLayout.class);
    View view;
    // ib_next is both a field and a click target, so the view is found once, then cast for the
    // field and kept in nextView for the listener.
    view = Utils.findRequiredView(source, R.id.ib_next, "field 'ib_next' and method 'nextPage'");
    target.ib_next = Utils.castView(view, R.id.ib_next, "field 'ib_next'", ImageButton.class);
    nextView = view;
    nextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextPage();
      }
    });
    // The search icon only has a click handler, so no field is set and the view is held only so
    // that unbind can reach it.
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
    target.mIndicator = null;
    target.ll_indicator = null;
    target.mViewPager = null;
    target.fl_cart = null;
    target.rl_animation = null;
    target.bottom_sheet = null;
    target.ib_next = null;

    // Listeners are cleared before the references are dropped, so the views stop calling into the
    // released activity.
    nextView.setOnClickListener(null);
    nextView = null;
    searchView.setOnClickListener(null);
    searchView = null;

    this.target = null;
  }
}
