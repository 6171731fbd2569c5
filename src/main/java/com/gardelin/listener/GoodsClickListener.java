package com.gardelin.listener;

import android.util.SparseArray;
import android.view.View;

import com.gardelin.fresh.db.domain.GoodsBean;

/**
 * Cart callbacks of the fresh screens.
 */
public interface GoodsClickListener {

	/** state: 1 added one, -1 removed one, -100 removed the whole line; data is the GoodsBean. */
	void onClick(View view, int state, Object data);

	/** goodsId is the goods that changed, or -1 when the whole cart changed. */
	void onGoodsChanged(SparseArray<GoodsBean> cartGoods, int goodsId);
}
