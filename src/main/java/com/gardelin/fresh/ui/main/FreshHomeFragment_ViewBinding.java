/*
 * Binds the fragment's annotated view fields. The constructor looks up each id in the inflated
 * layout and casts it to the field's type, and unbind nulls the same fields and releases the
 * target.
 */
package com.gardelin.fresh.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardelin.R;
import com.gardelin.widget.PullPushListView;

public class FreshHomeFragment_ViewBinding<T extends FreshHomeFragment> implements Unbinder {
  protected T target;

  public FreshHomeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so the layout and the field types must match.
    target.lv_list = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lv_list'", PullPushListView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", RelativeLayout.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.txt_location = Utils.findRequiredViewAsType(source, R.id.txt_location, "field 'txt_location'", TextView.class);
    target.r_title2 = Utils.findRequiredViewAsType(source, R.id.r_title2, "field 'r_title2'", LinearLayout.class);
    target.ll_register_agent = Utils.findRequiredViewAsType(source, R.id.ll_register_agent, "field 'll_register_agent'", LinearLayout.class);
    target.tv_register_agent = Utils.findRequiredViewAsType(source, R.id.tv_register_agent, "field 'tv_register_agent'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_list = null;
    target.location = null;
    target.tv_search = null;
    target.txt_location = null;
    target.r_title2 = null;
    target.ll_register_agent = null;
    target.tv_register_agent = null;

    this.target = null;
  }
}
