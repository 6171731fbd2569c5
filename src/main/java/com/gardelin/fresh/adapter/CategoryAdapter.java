/*
 * Drives a RecyclerView of goods categories in which the row matching selectedId is highlighted.
 * The highlight is tracked by category id, not by position, and each bind compares the row's id to
 * it. A tap on an unhighlighted row stores its id and rebinds every row through
 * notifyDataSetChanged, so the old row loses its highlight. It then posts the id in a StringHolder
 * on the default EventBus for listeners elsewhere.
 */
package com.gardelin.fresh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.event.StringHolder;
import com.gardelin.fresh.bean.GoodsType;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Id of the highlighted category; TextUtils.equals treats two nulls as equal, so while this is
     * null a category with a null id also shows as selected.
     */
    public String selectedId;
    public Context context;
    public ArrayList<GoodsType> categories;
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made.
        bindViewHolder((CategoryViewHolder) holder, position);
        
    }
    
    
    public CategoryAdapter(Context ctx, ArrayList<GoodsType> categories) {
        this.context = ctx;
        this.categories = categories;
    }
    
    
    public CategoryViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_fresh, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);
        return holder;
    }
    
    public void bindViewHolder(CategoryViewHolder holder, final int layoutPosition){
        GoodsType category = categories.get(layoutPosition);
        holder.bind(category);
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return categories == null ? 0 : categories.size();
    }
    
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private GoodsType type;
        LinearLayout background;
        View selectedView ;
        TextView nameView;
        
        public CategoryViewHolder(View view){
            super(view);
            background = (LinearLayout) view.findViewById(R.id.ll_fresh_type_bg);
            selectedView = view.findViewById(R.id.view_selected);
            nameView = (TextView) view.findViewById(R.id.type_name);
            view.setOnClickListener(this);
        }
        
        public void bind(GoodsType type){
            this.type = type;
            nameView.setText(type.getName());
            // Both branches set every styled property, because a recycled holder keeps whatever
            // the previous row left on it.
            if(TextUtils.equals(type.getId(), selectedId)){
                // The selected row uses the white background, larger pink text and the marker.
                background.setBackgroundColor(Color.WHITE);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                nameView.setTextColor(Color.parseColor("#fe3061"));
                selectedView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            }else{
                // Unselected rows fall back to the #f4f4f4 background, 14sp #7c7c7c text and a
                // hidden marker.
                background.setBackgroundColor(Color.parseColor("#f4f4f4"));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                nameView.setTextColor(Color.parseColor("#7c7c7c"));
                selectedView.setVisibility(View.GONE);
                itemView.setBackgroundColor(Color.parseColor("#f4f4f4"));
            }
        }
        
        @Override
        public void onClick(View view) {
            String id = type.getId();
            // Tapping the row that is already selected does nothing, so no rebind or event is
            // sent.
            if(!TextUtils.equals(id, getSelectedId())){
                CategoryAdapter.this.setSelectedId(id);
                // Rebinding every row, not just the two that changed, is what clears the previous
                // highlight, since the adapter keeps no record of the old position.
                CategoryAdapter.this.notifyDataSetChanged();
                org.greenrobot.eventbus.EventBus.getDefault().post(new StringHolder(id));
            }
        }
    }
    public String getSelectedId() {
        return selectedId;
    }
    
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }
}
