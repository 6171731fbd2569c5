/*
 * Lists the cart's contents from a SparseArray of foods, one row per food showing name, line cost
 * and quantity with plus and minus buttons. A final extra row shows the total packaging fee
 * whenever that total is above zero. Both constructors add up that fee from the foods' counts at
 * construction, and setPackageFee can replace it later. Button taps go back to whichever host owns
 * the cart: a SearchFoodsByShopActivity directly, or the first fragment of a ShopCartActivity.
 */
package com.gardelin.adapter2;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.SearchFoodsByShopActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.base.BaseActivity;
import com.gardelin.fragment.shop.ShopCartFragment;
import com.gardelin.model.Food;
import com.gardelin.util.PriceFormatter;

public class SelectedFoodAdapter extends RecyclerView.Adapter<SelectedFoodAdapter.SelectedFoodViewHolder> {
    private LayoutInflater inflater;
    private SparseArray<Food> selectedFoods;

    private BaseActivity host;
    /**
     * Packaging fee in the same unit as prices, used both to decide whether the extra row exists
     * and to fill it.
     */
    private int totalPackageFee = 0;


    public SelectedFoodAdapter(SearchFoodsByShopActivity host, SparseArray<Food> selectedFoods) {
        this.host = host;
        this.selectedFoods = selectedFoods;

        this.inflater = LayoutInflater.from(host);

        // Only foods flagged is_package_fee == 1 contribute count × package_fee; e.g. 2 of a food
        // with fee 100 plus 1 with fee 50 gives 250.
        if (selectedFoods != null) {
            int size = selectedFoods.size();
            for (int i = 0; i < size; i++) {
                Food food = selectedFoods.valueAt(i);
                if (food.getIs_package_fee() == 1)
                    totalPackageFee += food.count * (food.getPackage_fee());
            }
        }
    }

    public SelectedFoodAdapter(ShopCartFragment host, SparseArray<Food> selectedFoods) {
        // The host activity is taken from the fragment and must be a BaseActivity, since the
        // package-fee row reads its string from it.
        this.host = (BaseActivity) host.getActivity();
        this.selectedFoods = selectedFoods;

        this.inflater = LayoutInflater.from(host.getActivity());

        // Same package-fee sum as the activity constructor, taken from the counts at the time the
        // adapter is built.
        if (selectedFoods != null) {
            int size = selectedFoods.size();
            for (int i = 0; i < size; i++) {
                Food food = selectedFoods.valueAt(i);
                if(food.getIs_package_fee() == 1)
                    totalPackageFee += food.count * (food.getPackage_fee());
            }
        }
    }

    @Override
    public SelectedFoodAdapter.SelectedFoodViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(SelectedFoodAdapter.SelectedFoodViewHolder selectedFoodViewHolder, int i) {
        bindHolder(selectedFoodViewHolder, i);

    }

    @Override
    public int getItemCount() {
        //打包费单独占一行
        return selectedFoods == null || selectedFoods.size() == 0 ? 0 : totalPackageFee > 0 ? selectedFoods.size() + 1 : selectedFoods.size();
    }

    public SelectedFoodViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_selected_goods, parent, false);
        return new SelectedFoodViewHolder(root);
    }

    public void bindHolder(SelectedFoodViewHolder holder, int pos) {
        // Positions inside the array map to foods through valueAt, which follows ascending key
        // order; the one position past the end is the package-fee row.
        if (selectedFoods.size() > pos) {
            holder.bind(selectedFoods.valueAt(pos));
        } else {
            holder.bindPackageFee();
        }
    }

    /**
     * Replaces the computed total; it also decides whether getItemCount includes the fee row.
     */
    public void setPackageFee(int fee) {
        totalPackageFee = fee;
    }

    class SelectedFoodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView costView;
        private TextView countView;
        private TextView minusButton;
        private TextView addButton;
        private Food food;
        private View countPanel;

        public SelectedFoodViewHolder(View root) {
            super(root);

            nameView = (TextView) root.findViewById(R.id.tvName);
            costView = (TextView) root.findViewById(R.id.tvCost);
            countView = (TextView) root.findViewById(R.id.count);
            minusButton = (TextView) root.findViewById(R.id.tvMinus);
            addButton = (TextView) root.findViewById(R.id.tvAdd);
            countPanel = root.findViewById(R.id.count_panel);

            minusButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMinus://减少
                    ShopCartFragment fragment;
                    // The host type decides where the change goes: the search activity handles it
                    // itself, otherwise the cart fragment is fetched as the first fragment of the
                    // ShopCartActivity.
                    if (host instanceof SearchFoodsByShopActivity) {
                        ((SearchFoodsByShopActivity) host).removeFood(food, true);
                    } else {
                        fragment = (ShopCartFragment) ((ShopCartActivity) host).getFragments().get(0);
                        if (fragment instanceof ShopCartFragment) {
                            fragment.removeFood(food, true);
                        }
                    }
                    break;
                case R.id.tvAdd://添加
                    // Adds go through the same host routing as removals and also save the food to
                    // history.
                    if (host instanceof SearchFoodsByShopActivity) {
                        ((SearchFoodsByShopActivity) host).addFood(food, true);
                        //保存记录
                        ((SearchFoodsByShopActivity) host).saveHistory(food);
                    } else {
                        fragment = (ShopCartFragment) ((ShopCartActivity) host).getFragments().get(0);
                        if (fragment instanceof ShopCartFragment) {
                            fragment.addFood(food, true);
                            //保存记录
                            fragment.saveHistory(food);
                        }
                    }
                    break;
            }
        }

        public void bind(Food food) {
            this.food = food;
            // Restores the quantity controls, which the package-fee row hides on a recycled
            // holder.
            countPanel.setVisibility(View.VISIBLE);
            nameView.setText(food.getName());
            // The line cost is count × unit price in fen. For example, 3 × 250 gives ¥7.50.
            costView.setText(PriceFormatter.formatFenWithSymbol(food.count * food.getPrice()));
            countView.setText(String.valueOf(food.count));
        }

        public void bindPackageFee() {
            // INVISIBLE keeps the controls' space so the fee row lines up with the food rows
            // without showing buttons.
            countPanel.setVisibility(View.INVISIBLE);
            nameView.setText(host.getString(R.string.str_package_fee));
            costView.setText(PriceFormatter.formatFenWithSymbol(totalPackageFee));
        }
    }
}
