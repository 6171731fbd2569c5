/*
 * Shows the selected cart items held in a SparseArray as rows with name, line total and quantity,
 * for ShoppingDetailActivity. Plus and minus taps only pass the bound Food to the activity's
 * addFood or removeFood. The row's text changes only when the row is bound again.
 */
package com.gardelin.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShoppingDetailActivity;
import com.gardelin.util.PriceFormatter;
import com.gardelin.model.Food;

/**
 * 已选商品adapter
 */
@Deprecated
public class SelectedGoodsAdapter extends RecyclerView.Adapter<SelectedGoodsAdapter.SelectedGoodsHolder> {

    private LayoutInflater inflater;
    private ShoppingDetailActivity activity;
    private SparseArray<Food> goods;

    public SelectedGoodsAdapter(ShoppingDetailActivity context, SparseArray<Food> goods) {
        this.activity = context;
        this.goods = goods;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SelectedGoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_selected_goods, parent, false);

        return new SelectedGoodsHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedGoodsHolder holder, int position) {
        // valueAt indexes the SparseArray in ascending key order, so rows follow the keys rather
        // than insertion order.
        holder.bind(goods.valueAt(position));
    }

    class SelectedGoodsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Food last bound to this row; both buttons pass it to the activity.
         */
        private Food food;

        private TextView nameText;
        private TextView costText;
        private TextView countText;
        private TextView minusButton;
        private TextView addButton;

        public SelectedGoodsHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tvName);
            costText = (TextView) itemView.findViewById(R.id.tvCost);
            countText = (TextView) itemView.findViewById(R.id.count);
            minusButton = (TextView) itemView.findViewById(R.id.tvMinus);
            addButton = (TextView) itemView.findViewById(R.id.tvAdd);

            minusButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMinus:
                    activity.removeFood(food, true);
                    break;
                case R.id.tvAdd:
                    activity.addFood(food, true);
                    break;
            }
        }

        public void bind(Food food) {
            this.food = food;

            nameText.setText(food.getName());
            // The line cost is quantity times unit price before PriceFormatter formats it; for
            // example, 3 units at 250 give 750.
            costText.setText(PriceFormatter.formatPrice(food.count * food.getPrice()));
            countText.setText(String.valueOf(food.count));


        }
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list.
        return goods == null ? 0 : goods.size();
    }
}
