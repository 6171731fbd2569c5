/*
 * Fills GoodsDetailActivity's view fields by looking up each id in the given root view and
 * checking its type. Each lookup is required, so a layout missing one of these ids, or holding
 * another view type there, fails during binding instead of leaving a null field. The fields are
 * assigned directly, which is why the activity declares them without private.
 */
package com.gardelin.fresh.ui.goods;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardelin.R;

public class GoodsDetailActivity_ViewBinding<T extends GoodsDetailActivity> implements Unbinder {
  /**
   * Kept only so unbind can release it.
   */
  protected T target;

  /**
   * All lookups happen in the constructor, so every field is set once ButterKnife.bind(this) in
   * GoodsDetailActivity.initData returns.
   */
  public GoodsDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rl_goods_detail = Utils.findRequiredViewAsType(source, R.id.rl_goods_detail, "field 'rl_goods_detail'", RelativeLayout.class);
    target.fl_image_container = Utils.findRequiredViewAsType(source, R.id.fl_image_container, "field 'fl_image_container'", FrameLayout.class);
    target.ll_goods_imgs = Utils.findRequiredViewAsType(source, R.id.ll_goods_imgs, "field 'll_goods_imgs'", LinearLayout.class);
    target.iv_goods_add = Utils.findRequiredViewAsType(source, R.id.iv_goods_add, "field 'iv_goods_add'", ImageView.class);
    target.iv_goods_delete = Utils.findRequiredViewAsType(source, R.id.iv_goods_delete, "field 'iv_goods_delete'", ImageView.class);
    target.tv_goods_count_beside_button = Utils.findRequiredViewAsType(source, R.id.tv_goods_count_beside_button, "field 'tv_goods_count_beside_button'", TextView.class);
    target.tv_goods_name = Utils.findRequiredViewAsType(source, R.id.tv_goods_name, "field 'tv_goods_name'", TextView.class);
    target.tv_goods_description = Utils.findRequiredViewAsType(source, R.id.tv_goods_description, "field 'tv_goods_description'", TextView.class);
    target.tv_goods_price = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tv_goods_price'", TextView.class);
    target.tv_goods_price_big = Utils.findRequiredViewAsType(source, R.id.tv_goods_price_big, "field 'tv_goods_price_big'", TextView.class);
    target.tv_goods_unit = Utils.findRequiredViewAsType(source, R.id.tv_goods_unit, "field 'tv_goods_unit'", TextView.class);
    target.tv_goods_price_bargain = Utils.findRequiredViewAsType(source, R.id.tv_goods_price_bargain, "field 'tv_goods_price_bargain'", TextView.class);
    target.fl_cart = Utils.findRequiredViewAsType(source, R.id.fl_cart, "field 'fl_cart'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Drops only the target reference; the view fields already set on the activity keep their
    // values.
    this.target = null;
  }

}
