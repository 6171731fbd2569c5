/*
 * Drives the cart bar and its bottom sheet of selected goods. cartGoods, a SparseArray keyed by
 * goods id, is the in-memory cart that the sheet's adapter shows, and ShoppingCartDao keeps the
 * stored copy: refreshView loads it, while updateCart and the clear button write to it. totalPrice
 * is a running sum of unit price times count, and comparing it with the send-out fee from
 * LocationHelper's config sets the submit button's text and whether it is enabled. Changes made in
 * the sheet reach cartListener through onGoodsChanged, with the changed goods id, or -1 when the
 * whole cart changed.
 */
package com.gardelin.fresh.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gardelin.R;
import com.gardelin.fresh.adapter.SelectedGoodsAdapter;
import com.gardelin.fresh.animation.AnimationHelper;
import com.gardelin.fresh.bean.FreshConfig;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.fresh.location.LocationHelper;
import com.gardelin.fresh.ui.order.SubmitOrderActivity;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.util.PriceFormatter;

import java.util.List;

/**
 * 购物车
 */
public class ShopingCartHolder extends BaseHolder implements View.OnClickListener, GoodsClickListener {

	@BindView(R.id.iv_cart_unfilled)
	ImageView iv_cart_unfilled;
	@BindView(R.id.iv_cart_filled)
	ImageView iv_cart_filled;
	@BindView(R.id.tv_goods_count)
	TextView tv_goods_count;
	@BindView(R.id.tv_price_total)
	TextView tv_price_total;
	@BindView(R.id.ll_rest)
	LinearLayout ll_rest;
	@BindView(R.id.ll_cart)
	LinearLayout ll_cart;
	@BindView(R.id.tv_order_submit)
	TextView tv_order_submit;
	private BottomSheetLayout bottomSheet;
	private View sheetView;
	private SparseArray<GoodsBean> cartGoods;
	private GoodsClickListener cartListener;
	private RecyclerView recyclerView;
	private SelectedGoodsAdapter cartAdapter;
	private AnimationHelper cartAnimator;
	private ViewGroup animParent;
	private ShoppingCartDao cartDao;
	/**
	 * Cart total in the units that PriceFormatter.formatFenWithSymbol formats. showCartFilled
	 * recomputes it, showCartEmpty sets it to zero, and onClick(View, int, Object) adjusts it by
	 * one unit price at a time.
	 */
	private int totalPrice;
	/**
	 * Minimum order total for delivery. It stays 0 when LocationHelper has no config, and then any
	 * non-zero total enables submit.
	 */
	private int sendOutFee;

	public ShopingCartHolder(Activity cxt, BottomSheetLayout bottomSheet, GoodsClickListener cartListener,
			ViewGroup animParent) {
		super(cxt);
		this.cartListener = cartListener;
		this.bottomSheet = bottomSheet;
		this.animParent = animParent;
		cartDao = ShoppingCartDao.getInstance(cxt);
		cartGoods = new SparseArray<GoodsBean>();
		FreshConfig config = LocationHelper.getInstance(cxt).getConfig();
		if (config != null) {
			this.sendOutFee = config.getSend_out_fee();
		}
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		rootView = View.inflate(context, R.layout.layout_cart_1, null);
		ButterKnife.bind(this, rootView);
		ll_cart.setOnClickListener(this);
		tv_order_submit.setOnClickListener(this);
		// Creates the sheet view and cart adapter first. Other methods call cartAdapter.notifyDataSetChanged
		// and rely on it being non-null.
		toggleBottomSheet();
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	/**
	 * 动画1：通配
	 */
	public void animateAddToCart(View sourceView, View targetView, int animationMode) {
		if (cartAnimator == null) {
			cartAnimator = new AnimationHelper(context);
		}
		cartAnimator.animateView(sourceView, targetView, 500, animationMode);
	}

	public void animateFlyToCart(View sourceView, int animationMode) {
		if (cartAnimator == null) {
			cartAnimator = new AnimationHelper(context);
		}
		cartAnimator.addToCartAnimation(animParent, iv_cart_filled, sourceView, animationMode, 500);
	}

	/**
	 * 更新购物车
	 */
	public void updateCart(SparseArray<GoodsBean> cartGoods, int goodsId) {
		// Copies the entries into this holder's own map instead of taking the caller's map,
		// because the adapter holds this map instance.
		this.cartGoods.clear();
		for (int i = 0; i < cartGoods.size(); i++) {
			GoodsBean goods = cartGoods.valueAt(i);
			this.cartGoods.append(goods.getGoodsId(), goods);
		}
		cartAdapter.notifyDataSetChanged();
		if (cartGoods.size() > 0) {
			showCartFilled();
		} else {
			showCartEmpty();
			toggleBottomSheet();
		}

		// Stores only the item that changed. If it is present in the map it is inserted or
		// updated; if it is absent it was removed, and its row is deleted.
		GoodsBean goods = cartGoods.get(goodsId);
		if(goods == null){
			saveCartItem(null, goodsId);
		} else {
			saveCartItem(goods, goodsId);
		}
	}

	private void saveCartItem(GoodsBean goodsBean, int goodsId) {
		if(goodsBean != null){
			GoodsBean goodsFromDB = cartDao.getGoodsById(goodsBean.getGoodsId());
			if (goodsFromDB == null) {
				cartDao.insertGoods(goodsBean);
			} else {
				cartDao.updateGoods(goodsBean);
			}
		} else {
			cartDao.deleteGoods(goodsId);
		}
	}

	public void showCartFilled() {
		iv_cart_filled.setVisibility(View.VISIBLE);
		iv_cart_unfilled.setVisibility(View.GONE);
		tv_goods_count.setVisibility(View.VISIBLE);
		tv_goods_count.setText(getGoodsCount() + "");
		totalPrice = getTotalPrice();
		tv_price_total.setText(PriceFormatter.formatFenWithSymbol(totalPrice));
		updateSubmitButton();
	}

	@Override
	public void refreshView() {
		super.refreshView();
		// Treats the database as the source of the cart: the map is cleared and refilled, and the
		// listener then gets -1 because the whole cart may have changed.
		List<GoodsBean> allGoods = cartDao.getAllGoods();
		cartGoods.clear();
		if (allGoods != null && allGoods.size() > 0) {
			loadCartGoods(allGoods);
			showCartFilled();
		}else{
			showCartEmpty();
		}
		cartListener.onGoodsChanged(cartGoods, -1);
		cartAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示休息状态
	 */
	public void showRestView() {
		ll_rest.setVisibility(View.VISIBLE);
		ll_cart.setVisibility(View.GONE);
	}

	/**
	 * 加载购物车的商品
	 */
	public void loadCartGoods(List<GoodsBean> goods) {
		for (int i = 0; i < goods.size(); i++) {
			GoodsBean g = goods.get(i);
			this.cartGoods.append(g.getGoodsId(), g);
		}
	}

	public int getGoodsCount() {
		int result = 0;
		if (cartGoods.size() <= 0)
			return result;

		for (int i = 0; i < cartGoods.size(); i++) {
			result += (cartGoods.valueAt(i).getGoodsCount());
		}
		return result;
	}

	/**
	 * Adds up count times unit price for each entry, using bargainPrice when isBargain is 1.
	 * Example: 2 of a bargain item at 800 plus 1 item at 500 gives 2 × 800 + 500 = 2100.
	 */
	public int getTotalPrice() {
		int result = 0;
		if (cartGoods.size() <= 0)
			return 0;

		for (int i = 0; i < cartGoods.size(); i++) {
			GoodsBean bean = cartGoods.valueAt(i);
			int price = bean.getIsBargain() == 1 ? bean.getBargainPrice() : bean.getGoodsPrice();
			result += (bean.getGoodsCount()) * price;
		}
		return result;
	}

	private void toggleBottomSheet() {
		if (sheetView == null) {
			sheetView = createBottomSheetView();
		}
		// Dismisses the sheet if it is open. Otherwise it opens the sheet only when the cart has
		// goods, so an empty cart never shows an empty sheet.
		if (bottomSheet.isSheetShowing()) {
			bottomSheet.dismissSheet();
		} else {
			if (cartGoods.size() == 0) {
				return;
			}
			bottomSheet.showWithSheetView(sheetView);
		}
	}

	private View createBottomSheetView() {
        // Inflates against the decor view with attachToRoot false, so layout params resolve
        // without adding the view; the BottomSheetLayout adds the view when the sheet is shown.
        View sheetView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_fresh,
                (ViewGroup) ((Activity) context).getWindow().getDecorView(), false);
        recyclerView = (RecyclerView) sheetView.findViewById(R.id.selectRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        sheetView.findViewById(R.id.clear).setOnClickListener(this);
        cartAdapter = new SelectedGoodsAdapter(context, cartGoods, this);
        recyclerView.setAdapter(cartAdapter);
        return sheetView;
    }

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_cart:
			toggleBottomSheet();
			break;
		case R.id.tv_order_submit:
			//立即结算
			intent = new Intent(context, SubmitOrderActivity.class);
			context.startActivity(intent);
			break;
		// Empties the map before toggling, so toggleBottomSheet dismisses an open sheet and cannot
		// reopen it; the database is cleared last.
		case R.id.clear:
			cartGoods.clear();
			cartAdapter.notifyDataSetChanged();
			toggleBottomSheet();
			showCartEmpty();
			cartListener.onGoodsChanged(cartGoods, -1);
			cartDao.clearAll();
			break;

		default:
			break;
		}
	}

	public void showCartEmpty() {
		iv_cart_filled.setVisibility(View.GONE);
		iv_cart_unfilled.setVisibility(View.VISIBLE);
		tv_goods_count.setVisibility(View.GONE);
		//设置总价
		totalPrice = 0;
		tv_price_total.setText("");
		updateSubmitButton();
	}

	public void updateSubmitButton() {
		// The button starts disabled, and only the branch where the total reaches the fee enables
		// it. Example with a fee of 2000: a total of 0 shows the fee, a total of 1500 shows a
		// shortfall of 500, and a total of 2000 or more enables submit.
		tv_order_submit.setEnabled(false);
		if (totalPrice == 0) {
			tv_order_submit.setText(PriceFormatter.formatFenWithSymbol(sendOutFee) + " 起送");
		} else if (totalPrice < sendOutFee) {
			int result = sendOutFee - totalPrice;
			tv_order_submit.setText("还差 "+PriceFormatter.formatFenWithSymbol(result)+" 起送");
		}else{
			tv_order_submit.setText("选好了");
			tv_order_submit.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view, int state, Object o) {
		GoodsBean goodsBean = (GoodsBean)o;
		int goodsId = goodsBean.getGoodsId();
		int price = goodsBean.getIsBargain() == 1? goodsBean.getBargainPrice() : goodsBean.getGoodsPrice();
		int count = Integer.parseInt(tv_goods_count.getText().toString());
		if(state > 0){
			totalPrice += price;
		}else{
			totalPrice -= price;
		}
		tv_price_total.setText(PriceFormatter.formatFenWithSymbol(totalPrice));
		updateSubmitButton();

		// For a count change, the stored bean's count becomes the clicked bean's count plus state.
		// For -100 the entry is removed, and if that empties the cart the bar is reset and the
		// sheet is closed.
		if (state != -100) {
			tv_goods_count.setText((count + state) + "");
			GoodsBean g = this.cartGoods.get(goodsId);
			if(g != null){
				g.setGoodsCount(goodsBean.getGoodsCount() + state);
			}
		} else {
			tv_goods_count.setText((count - 1) + "");
			cartGoods.remove(goodsId);
			cartAdapter.notifyDataSetChanged();
			if(cartGoods.size()<=0){
				showCartEmpty();
				toggleBottomSheet();
			}
		}
		//步骤①：更新购物车adapter
		cartListener.onGoodsChanged(cartGoods, goodsId);
	}

	@Override
	public void onGoodsChanged(SparseArray<GoodsBean> cartGoods, int goodsId) {
		
	}

}
