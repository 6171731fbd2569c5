/*
 * Binds the cart bar's views onto a ShopingCartHolder. The constructor looks up each view by id in
 * source and stores it in the matching holder field, and unbind sets every field back to null.
 * Each instance binds one target, and unbind may run only once.
 */
package com.gardelin.fresh.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardelin.R;

/**
 * Binds the cart bar views of layout_cart_1 on the holder and clears them again on unbind.
 */
public class ShopingCartHolder_ViewBinding<T extends ShopingCartHolder> implements Unbinder {

	protected T target;

	public ShopingCartHolder_ViewBinding(T target, View source) {
		this.target = target;
		// findRequiredViewAsType throws when an id is missing or its view has another type, so the
		// layout must contain all seven views.
		target.iv_cart_unfilled = Utils.findRequiredViewAsType(source, R.id.iv_cart_unfilled, "field 'iv_cart_unfilled'", ImageView.class);
		target.iv_cart_filled = Utils.findRequiredViewAsType(source, R.id.iv_cart_filled, "field 'iv_cart_filled'", ImageView.class);
		target.tv_goods_count = Utils.findRequiredViewAsType(source, R.id.tv_goods_count, "field 'tv_goods_count'", TextView.class);
		target.tv_price_total = Utils.findRequiredViewAsType(source, R.id.tv_price_total, "field 'tv_price_total'", TextView.class);
		target.ll_rest = Utils.findRequiredViewAsType(source, R.id.ll_rest, "field 'll_rest'", LinearLayout.class);
		target.ll_cart = Utils.findRequiredViewAsType(source, R.id.ll_cart, "field 'll_cart'", LinearLayout.class);
		target.tv_order_submit = Utils.findRequiredViewAsType(source, R.id.tv_order_submit, "field 'tv_order_submit'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind throws instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.iv_cart_unfilled = null;
		target.iv_cart_filled = null;
		target.tv_goods_count = null;
		target.tv_price_total = null;
		target.ll_rest = null;
		target.ll_cart = null;
		target.tv_order_submit = null;

		// Dropping the target marks the binding as cleared and stops holding a reference to the
		// holder.
		this.target = null;
	}
}
