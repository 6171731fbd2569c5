/*
 * Connects SubmitOrderResultActivity's annotated fields and click handlers to views inside a
 * source view, and undoes this in unbind. The constructor finds each view by id and throws if it
 * is missing or of the wrong type. Clicks go through DebouncingOnClickListener to the ImageView or
 * Button overload of onClick. It keeps its own references to the clicked views so that unbind can
 * detach the listeners after clearing the target's fields.
 */
package com.gardelin.fresh.ui.order;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardelin.R;

public class SubmitOrderResultActivity_ViewBinding<T extends SubmitOrderResultActivity> implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call then throws IllegalStateException.
   */
  protected T target;

  private View viewImgBack;

  private View viewCheckOrder;

  private View viewBackHome;

  public SubmitOrderResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_total_price, "field 'mTvPrice'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onClick'");
    target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Casting to ImageView selects the overload that just finishes the screen; the two buttons
        // below cast to Button and share the overload that switches on id.
        target.onClick((ImageView) Utils.castParam(v, "doClick", 0, "onClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_check_order, "field 'mBtnCheckOrder' and method 'onClick'");
    target.mBtnCheckOrder = Utils.castView(view, R.id.btn_check_order, "field 'mBtnCheckOrder'", Button.class);
    viewCheckOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick((Button) Utils.castParam(v, "doClick", 0, "onClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back_to_home, "field 'mBtnBackHome' and method 'onClick'");
    target.mBtnBackHome = Utils.castView(view, R.id.btn_back_to_home, "field 'mBtnBackHome'", Button.class);
    viewBackHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick((Button) Utils.castParam(v, "doClick", 0, "onClick", 0));
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice; the fields and listeners below are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvPrice = null;
    target.mTitle = null;
    target.mImgBack = null;
    target.mBtnCheckOrder = null;
    target.mBtnBackHome = null;

    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewCheckOrder.setOnClickListener(null);
    viewCheckOrder = null;
    viewBackHome.setOnClickListener(null);
    viewBackHome = null;

    this.target = null;
  }
}
