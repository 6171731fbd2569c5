/*
 * Drives the food category list beside the menu: each row shows a type name plus a badge with the
 * number of that type's items in the cart, taken from ShopCartFragment.getTypeCount. The row whose
 * id equals selectedTypeId gets a white background and the others are transparent. Tapping a row
 * asks the fragment to scroll the food list to that type. selectedTypeId is a public field that is
 * read only during bind.
 */
package com.gardelin.adapter2;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fragment.shop.ShopCartFragment;
import com.gardelin.model.FoodType;

import java.util.ArrayList;

public  class FoodTypeAdapter extends RecyclerView.Adapter<FoodTypeAdapter.FoodTypeViewHolder>{
    public ArrayList<FoodType> types;
    public ShopCartFragment listener;


    /**
     * Compared against type ids in bind; changing it shows up only on rows bound after the change.
     */
    public int selectedTypeId;

    public FoodTypeAdapter(ShopCartFragment listener, ArrayList<FoodType> types) {
        this.listener = listener;
        this.types = types;
    }

    @Override
    public FoodTypeAdapter.FoodTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(FoodTypeAdapter.FoodTypeViewHolder foodTypeViewHolder, int i) {
        bindHolder(foodTypeViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return types == null ? 0 : types.size();
    }

    public FoodTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type, parent, false);
        return new FoodTypeViewHolder(root);
    }

    public void bindHolder(FoodTypeViewHolder holder, int pos) {
        FoodType foodType = types.get(pos);
        holder.bind(foodType);
    }

    public class FoodTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView countView;
        TextView nameView;
        private FoodType type;


        public FoodTypeViewHolder(View root) {
            super(root);

            countView = (TextView) root.findViewById(R.id.tvCount);
            nameView = (TextView) root.findViewById(R.id.type);

            root.setOnClickListener(this);
        }



        public void bind(FoodType type) {
            this.type = type;
            nameView.setText(type.getName());

            // Counts come from the fragment on every bind, so the badge stays current only if rows
            // are rebound after cart changes.
            int count = listener.getTypeCount(type.getId());
            countView.setText(String.valueOf(count));

            // INVISIBLE rather than GONE keeps the badge's space, so names line up whether or not
            // a type has items.
            if (count < 1) {
                countView.setVisibility(View.INVISIBLE);
            } else {
                countView.setVisibility(View.VISIBLE);
            }

            if(type.getId() == selectedTypeId){
                this.itemView.setBackgroundColor(Color.WHITE);
            }else{
                this.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder keeps the bound type so the click reports the type currently shown in
            // this recycled row.
            listener.scrollToType(type.getId());
        }
    }
}
