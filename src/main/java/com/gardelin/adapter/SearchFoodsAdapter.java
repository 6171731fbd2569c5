/*
 * Lists the foods of one shop on a search screen as RecyclerView rows, each with a quantity
 * stepper. Each bind reads the current quantity from the hosting SearchFoodsByShopActivity and
 * stores it on the Food, so the activity, not the adapter, holds the cart quantities. Add and
 * minus taps pass the Food to the activity's addFood and removeFood and update the count label
 * locally. The minus button animates in when a quantity leaves zero and animates out when it
 * returns to zero. The shop's business flag decides whether the stepper or a closed notice is
 * shown.
 */
package com.gardelin.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.SearchFoodsByShopActivity;
import com.gardelin.util.PriceFormatter;
import com.gardelin.model.Food;
import com.gardelin.model.Shops;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 搜索店铺，商品adapter
 */
public class SearchFoodsAdapter extends RecyclerView.Adapter<SearchFoodsAdapter.FoodHolder> {

    private LayoutInflater inflater;
    /**
     * Hosting screen; it supplies quantities and receives every add, remove, flying-icon and
     * history call made from the rows.
     */
    private SearchFoodsByShopActivity activity;
    private ArrayList<Food> foods;
    /**
     * Shop whose business flag applies to every row, and whose logo is the fallback image for
     * foods that have none.
     */
    private Shops shop;

    public SearchFoodsAdapter(SearchFoodsByShopActivity context, ArrayList<Food> foods, Shops shop) {
        this.foods = foods;
        this.activity = context;
        this.shop = shop;
        inflater = LayoutInflater.from(context);
        this.shop = shop;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list instead of throwing.
        return foods == null ? 0 : foods.size();
    }

    @Override
    public FoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent so the row's layout params resolve, but not attached,
        // because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
        return new FoodHolder(view);
    }

    @Override
    public void onBindViewHolder(FoodHolder holder, int position) {
        holder.bind(foods.get(position));
    }

    /**
     * Caches a row's views and the Food last bound, which onClick acts on; one listener serves
     * both stepper buttons and the row, and dispatches on the view id.
     */
    public class FoodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Food food;

        private TextView nameText; //商品名称TextView
        private ImageView imageView;
        private TextView priceText; //商品价格TextView
        private TextView countText; //商品数量TextView
        private TextView minusButton; //减号按钮
        private TextView addButton; //加号按钮
        private TextView restText; //商品休息TextView
        private TextView rateText; //商品描述TextView
        private RatingBar ratingBar; //商品评价

        public FoodHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tvName);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            countText = (TextView) itemView.findViewById(R.id.count);
            minusButton = (TextView) itemView.findViewById(R.id.tvMinus);
            addButton = (TextView) itemView.findViewById(R.id.tvAdd);
            restText = (TextView) itemView.findViewById(R.id.tv_rest);
            rateText = (TextView) itemView.findViewById(R.id.tvRate);
            restText = (TextView) itemView.findViewById(R.id.tv_rest);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);

            minusButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(Food food) {
            // A business flag of 0 hides the stepper and shows the closed notice; any other value
            // shows the stepper.
            if (shop.getIs_business() == 0) { //商家停业
                minusButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                restText.setVisibility(View.VISIBLE);
            } else {
                minusButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                restText.setVisibility(View.GONE);
            }
            this.food = food;
            nameText.setText(food.getName());
            ratingBar.setRating(food.getGoodrate());
            // The description is parsed as HTML, so markup in it is rendered rather than shown as
            // raw text.
            rateText.setText(Html.fromHtml(food.getDescription()));

            // The quantity is re-read from the activity on every bind and written onto the Food,
            // so a recycled row never keeps another item's count.
            food.count = activity.getFoodCount(food.getId());
            countText.setText(String.valueOf(food.count));

            // The first image is used only when the list is non-empty and its URI is neither empty
            // nor null; otherwise the shop logo is used, and an empty logo falls back to the
            // default drawable. Picasso's error drawable covers loads that fail.
            if (food.getImgs() != null && food.getImgs().size() > 0
                    && !"".equals(food.getImgs().get(0).getUri())
                    && food.getImgs().get(0).getUri()!= null) {
                Picasso.with(activity).load(food.getImgs().get(0).getUri()).error(R.drawable.ic_default_logo).into(imageView);
            } else {
                if ("".equals(shop.getLogo())) {
                    imageView.setImageResource(R.drawable.ic_default_logo);
                } else {
                    Picasso.with(activity).load(shop.getLogo()).error(R.drawable.ic_default_logo).into(imageView);
                }
            }
            priceText.setText(PriceFormatter.formatFenWithSymbol(food.getPrice()));
            //控制按钮是否显示
            if (food.count < 1) {
                countText.setVisibility(View.GONE);
                minusButton.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            SearchFoodsByShopActivity activity = SearchFoodsAdapter.this.activity;

            switch (v.getId()) {
                case R.id.tvMinus:
                    // count is the quantity before this tap, so a value below 2 means this tap
                    // takes it to zero (for example, 1 becomes 0). The minus button and count then
                    // animate out, and the minus button stays unclickable until an add tap
                    // re-enables it.
                    int count = activity.getFoodCount(food.getId());
                    if (count < 2) {
                        minusButton.setClickable(false);
                        minusButton.setAnimation(buildExitAnimation());
                        minusButton.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                    }
                    count--;
                    activity.removeFood(food, false);
                    // The label shows the locally decremented value; it does not re-read the
                    // quantity from the activity.
                    countText.setText(String.valueOf(count));
                    break;
                case R.id.tvAdd:
                    minusButton.setClickable(true);
                    count = activity.getFoodCount(food.getId());
                    // A quantity below 1 means the minus button and count are hidden, so they
                    // animate in as the first unit is added.
                    if (count < 1) {
                        minusButton.setAnimation(buildEnterAnimation());
                        minusButton.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.VISIBLE);
                    }
                    activity.addFood(food, true);
                    count++;
                    countText.setText(String.valueOf(count));

                    // The add button's window coordinates become the start point handed to the
                    // flying-icon animation.
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    activity.addFlyingIcon(location);
                    //将数据存入历史记录
                    activity.saveHistory(food);
                    break;
            }
        }
    }

    /**
     * Entry animation for the minus button: it slides in from two of its own widths to the right,
     * spins two full turns about its centre and fades from transparent to opaque, all over 500 ms.
     * Passing true makes the parts share one interpolator, and the set's duration applies to each
     * part.
     */
    private Animation buildEnterAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setDuration(500);
        return animationSet;
    }

    /**
     * Reverse of the entry animation: the button slides from its place to two widths right,
     * spinning two turns and fading to transparent over 500 ms.
     */
    private Animation buildExitAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setDuration(500);
        return animationSet;
    }
}
