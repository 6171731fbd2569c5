/*
 * Lists food categories in a RecyclerView, where each row shows the category name and a badge with
 * the count the shopping screen reports for that category. Tapping a row asks
 * ShoppingDetailActivity to scroll to that category. The row whose id equals selectedTypeId gets a
 * white background, and all other rows are transparent.
 */
package com.gardelin.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShoppingDetailActivity;
import com.gardelin.model.FoodType;

import java.util.ArrayList;

public class FoodTypeAdapter extends RecyclerView.Adapter {

    public ArrayList<FoodType> types;
    public ShoppingDetailActivity activity;

    /**
     * This is read only during binding, so rows already on screen keep their old background until
     * they are bound again.
     */
    public int selectedTypeId;

    public FoodTypeAdapter(ShoppingDetailActivity activity, ArrayList<FoodType> types) {
        this.activity = activity;
        this.types = types;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view type is not used; every row is inflated from item_type.
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
        // The cast holds because createHolder is the only place this adapter builds holders.
        bindHolder((FoodTypeViewHolder) v, i);
    }

    public FoodTypeViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_type, viewGroup, false);
        return new FoodTypeViewHolder(itemView);
    }

    public void bindHolder(FoodTypeViewHolder holder, int position) {
        holder.bind(types.get(position));
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    public class FoodTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView countText;
        private FoodType type;

        public FoodTypeViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tvCount);
            nameText = (TextView) itemView.findViewById(R.id.type);
            itemView.setOnClickListener(this);

        }

        public void bind(FoodType type) {
            this.type = type;
            nameText.setText(type.getName());
            // The count is fetched from the activity on each bind, so the badge shows the total as
            // of that bind, and a count below one hides it.
            int count = activity.getTypeCount(type.getId());
            countText.setText(String.valueOf(count));
            if (count < 1) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
            }
            // The selected type is highlighted with a white background
            if (type.getId() == selectedTypeId) {
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onClick(View v) {

            activity.scrollToType(type.getId());

        }
    }


}
