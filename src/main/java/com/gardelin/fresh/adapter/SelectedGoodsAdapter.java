/*
 * Shows the selected goods in a RecyclerView, each row with a name, a total cost and plus and
 * minus buttons. Rows read goods from the SparseArray by index. Each button press reads the stored
 * count from ShoppingCartDao, changes it by one, updates the row's text, reports the change to the
 * GoodsClickListener and writes the new count back through updateGoodsDb. A decrement that reaches
 * zero deletes the goods from the cart table instead.
 */
package com.gardelin.fresh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.db.dao.ShoppingCartDao;
import com.gardelin.fresh.db.domain.GoodsBean;
import com.gardelin.listener.GoodsClickListener;
import com.gardelin.util.PriceFormatter;

public class SelectedGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed by position with valueAt, so row order follows the SparseArray's ascending key
     * order.
     */
    private SparseArray<GoodsBean> selectedGoods;
    private ShoppingCartDao goodsDao;

    private GoodsClickListener countListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SelectedGoodsHolder) holder, position);
    }

    public SelectedGoodsAdapter(Context ctx, SparseArray<GoodsBean> goodses, GoodsClickListener listener) {
        this.context = ctx;
        this.selectedGoods = goodses;
        this.countListener = listener;
        inflater = LayoutInflater.from(context);
        // Shared DAO instance used by every row's click handler.
        goodsDao = ShoppingCartDao.getInstance(context);
    }

    public SelectedGoodsHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_fresh_selected_goods, parent, false);
        return new SelectedGoodsHolder(v);
    }

    public void bindViewHolder(SelectedGoodsHolder holder, int pos) {
        // A position at or past the array's current size leaves the holder unchanged.
        if (selectedGoods.size() > pos) {
            holder.bind(selectedGoods.valueAt(pos));
        }
    }


    @Override
    public int getItemCount() {
        // A null array counts as zero rows.
        return selectedGoods == null || selectedGoods.size() == 0 ? 0 : selectedGoods.size();
    }

    class SelectedGoodsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView costView;

        private TextView countView;
        private TextView minusView;
        private TextView addView;
        private View countPanel;
        private GoodsBean goods;

        public SelectedGoodsHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            costView = (TextView) itemView.findViewById(R.id.tvCost);
            countView = (TextView) itemView.findViewById(R.id.count);
            minusView = (TextView) itemView.findViewById(R.id.tvMinus);
            addView = (TextView) itemView.findViewById(R.id.tvAdd);
            countPanel = itemView.findViewById(R.id.count_panel);
            minusView.setOnClickListener(this);
            addView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // result stays 1 unless the count drops to zero, in which case -100 tells
            // updateGoodsDb to delete.
            int result = 1;
            int id = v.getId();
            GoodsBean bean = goodsDao.getGoodsById(goods.getGoodsId());
            // The count comes from the database, not from the bound goods, so goods not yet stored
            // start at 0; the bean written back is either the stored row merged through copy or a
            // clone of the bound goods.
            int count = bean == null ? 0 : bean.getGoodsCount();
            if (bean == null) {
                bean = goods.clone();
            } else {
                bean.copy(goods);
            }
            switch (id) {
                case R.id.tvMinus:
                    // Decrementing from 1 gives 0, which skips the text updates and sends -100 to
                    // the listener; otherwise the listener gets -1.
                    count--;
                    if (count > 0) {
                        countView.setText("" + count);
                        countListener.onClick(minusView, -1, goods);
                        // Cost is count times the bargain price when isBargain is 1, else the
                        // regular price, passed in fen to the formatter; count 3 at 1250 passes
                        // 3750.
                        costView.setText(PriceFormatter.formatFenWithSymbol(count * (goods.getIsBargain() == 1 ? goods.getBargainPrice() : goods.getGoodsPrice())));
                    } else {
                        result = -100;
                        countListener.onClick(minusView, -100, goods);
                    }
                    break;
                case R.id.tvAdd:
                    count++;
                    countView.setText("" + count);
                    countListener.onClick(addView, 1, goods);
                    costView.setText(PriceFormatter.formatFenWithSymbol(count * (goods.getIsBargain() == 1 ? goods.getBargainPrice() : goods.getGoodsPrice())));
                    break;
                default:
                    // Only reached for a view other than the two buttons, and it resets the stored
                    // count to 1.
                    count = 1;
                    break;
            }

            bean.setGoodsCount(count);
            updateGoodsDb(bean, result);
        }

        public void bind(GoodsBean goods) {
            this.goods = goods;
            nameView.setText(goods.getGoodsName());
            // Same price rule as onClick, but using the count held by the bound goods.
            costView.setText(PriceFormatter.formatFenWithSymbol(goods.getGoodsCount() * (goods.getIsBargain() == 1 ? goods.getBargainPrice() : goods.getGoodsPrice())));
            countView.setText(String.valueOf(goods.getGoodsCount()));
        }
    }

    // flag -100 removes the goods, anything else inserts or updates it
    private void updateGoodsDb(GoodsBean goods, int flag) {
        if (flag == -100) {
            goodsDao.deleteGoods(goods.getGoodsId());
        } else {
            if (goodsDao.getGoodsById(goods.getGoodsId()) == null) {
                goodsDao.insertGoods(goods);
            } else {
                goodsDao.updateGoods(goods);
            }
        }
    }

}
