/*
 * Lists foods under sticky headers and lets the user change each food's quantity with plus and
 * minus buttons, while ShoppingDetailActivity owns all counts. Binding reads the current count
 * from the activity and copies it into the food. Clicks call the activity's addFood or removeFood
 * and then update the row's own count text. The minus button and count stay hidden while the count
 * is below one, and they appear or vanish with a spin, slide and fade animation when the count
 * crosses that point.
 */
package com.gardelin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.shop.ShoppingDetailActivity;
import com.gardelin.model.Food;
import com.gardelin.util.PriceFormatter;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@Deprecated
public class FoodAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private ArrayList<Food> foods;
    private LayoutInflater inflater;
    private ShoppingDetailActivity activity;


    public FoodAdapter(ArrayList<Food> foods, ShoppingDetailActivity activity) {
        this.foods = foods;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }


    /**
     * Header ids come from the food id, so neighbouring rows share a header only when they carry
     * the same id, and that header shows the food's name.
     */
    @Override
    public long getHeaderId(int position) {
        return foods.get(position).getId();
    }

    @Override
    public View getHeaderView(int position, View header, ViewGroup parent) {
        TextView headerTextView;

        // The header layout must be a bare TextView, because the inflated or recycled view is cast
        // straight to one.
        if (header == null) {
            header = inflater.inflate(R.layout.item_header_view, parent, false);
            headerTextView = (TextView) header;
        } else {
            headerTextView = (TextView) header;
        }
        headerTextView.setText(foods.get(position).getName());
        return headerTextView;
    }



    @Override
    public int getCount() {
        // A null list counts as empty, but the other methods still index into it.
        return foods == null ? 0 : foods.size();
    }



    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FoodViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_goods, viewGroup, false);
            holder = new FoodViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FoodViewHolder) view.getTag();
        }

        holder.bind(foods.get(position));

        return view;
    }

    /**
     * Builds the reveal effect. Over 500 ms the view spins 720 degrees about its centre, slides in
     * from two of its own widths to the right, and fades from transparent to opaque, with all
     * three parts sharing one interpolator.
     */
    private Animation createShowAnimation() {
        int rd = 720;
        float dis = 2.0f;
        long duration = 500;
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, rd,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotateAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, dis,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.addAnimation(alphaAnimation);

        set.setDuration(duration);
        return set;
    }

    /**
     * Mirror of the reveal: it uses the same spin and duration, but the view slides out to two
     * widths right and fades to transparent.
     */
    private Animation createHideAnimation() {
        int rd = 720;
        float dis = 2.0f;
        long duration = 500;
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, rd,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotateAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, dis,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        set.addAnimation(alphaAnimation);

        set.setDuration(duration);
        return set;
    }

    /**
     * One holder per row view acts as the click listener for both buttons. It keeps the food last
     * bound, so clicks act on the row's current item.
     */
    class FoodViewHolder implements View.OnClickListener {

        private TextView addButton;
        private TextView minusButton;
        private TextView countText;
        private TextView nameText;
        private RatingBar ratingBar;
        private TextView priceText;
        private TextView rateText;
        private Food food;


        public FoodViewHolder(View view) {

            nameText = (TextView) view.findViewById(R.id.tvName);
            priceText = (TextView) view.findViewById(R.id.tvPrice);

            countText = (TextView) view.findViewById(R.id.count);
            minusButton = (TextView) view.findViewById(R.id.tvMinus);
            addButton = (TextView) view.findViewById(R.id.tvAdd);

            rateText = (TextView) view.findViewById(R.id.tvRate);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

            minusButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }


        public void bind(Food food) {
            this.food = food;
            nameText.setText(food.getName());
            ratingBar.setRating(food.getGoodrate());
            rateText.setText("月销售10份，好评率90%---");
            // The activity's count overwrites food.count on each bind, so a recycled row shows the
            // quantity the activity holds now.
            food.count = activity.getFoodCount(food.getId());

            countText.setText(String.valueOf(food.count));
            priceText.setText(PriceFormatter.formatPrice(food.getPrice()));
            // A count of zero or less hides both the count and the minus button, leaving only the
            // add button.
            if (food.count < 1) {
                countText.setVisibility(View.GONE);
                minusButton.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            ShoppingDetailActivity activity = FoodAdapter.this.activity;
            switch (view.getId()) {
                case R.id.tvMinus:
                    // The count is read before removal, so a value below 2 means this tap reaches
                    // zero. For example, count 1 hides the controls, removeFood runs, and the text
                    // becomes 0.
                    int count = activity.getFoodCount(food.getId());
                    if (count < 2) {
                        minusButton.setAnimation(createHideAnimation());
                        minusButton.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                    }
                    activity.removeFood(food,false);
                    // The shown number comes from the value read before the change, not from
                    // reading the activity again.
                    count--;
                    countText.setText(String.valueOf(count));
                    break;

                case R.id.tvAdd:

                    count = activity.getFoodCount(food.getId());
                    // Count 0 means this tap adds the first unit, so the minus button and count
                    // are revealed, and after addFood the text shows 1.
                    if (count < 1) {
                        minusButton.setAnimation(createShowAnimation());
                        minusButton.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.VISIBLE);
                    }

                    activity.addFood(food,false);
                    count++;

                    countText.setText(String.valueOf(count));
                    // The add button's position in the window is passed as the start point for the
                    // fly-to-cart effect.
                    int[] start_location = new int[2];
                    view.getLocationInWindow(start_location);
                    activity.flyItemToCart(start_location);

                    break;
            }
        }
    }


}
