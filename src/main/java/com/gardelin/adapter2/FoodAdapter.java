/*
 * Backs a sticky-header list of a shop's foods, where each row shows a food's name, image, rating,
 * description, price, optional unit and the quantity already in the cart. Rows are grouped under
 * headers by food type id, and each header shows the type name. Quantities are not kept here:
 * every bind asks the ShopCartFragment through getFoodCount and copies the answer into the shared
 * Food's count. Plus and minus taps call the fragment's addFood/removeFood and patch the row in
 * place with animations. setShowUnit and setHighlight only change state that bind reads, so they
 * take effect on rows bound afterwards.
 */
package com.gardelin.adapter2;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fragment.shop.ShopCartFragment;
import com.gardelin.model.Food;
import com.gardelin.model.Shops;
import com.gardelin.util.PriceFormatter;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FoodAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private ArrayList<Food> foods;
    /**
     * The fragment is both the Android context source and the owner of cart state, so every count
     * shown here comes from it.
     */
    private ShopCartFragment listener;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private Shops shop;
    private boolean showUnit = false;//默认不显示商品单位

    private String unitFormat = "/%s";
    private int textColor = android.graphics.Color.BLACK;
    /**
     * Id of the food whose name gets textColor in bind; the default of -1 highlights nothing
     * unless a food has that id.
     */
    private int selectedId = -1;

    public FoodAdapter(ArrayList<Food> foods, ShopCartFragment listener, Shops shop) {
        this.foods = foods;
        this.listener = listener;
        this.imageLoader = ImageLoader.getInstance();

        this.shop = shop;
        StorageUtils.getCacheDirectory(listener.getContext());
        inflater = LayoutInflater.from(listener.getActivity());
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup parent) {
        // The header layout's root is cast straight to TextView when its text is set, so
        // item_header_view must be a bare TextView.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_header_view, parent, false);
        }

        //设置显示的头标题
        ((TextView) convertView).setText(foods.get(i).getType_name());
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // The sticky-header list starts a new header whenever this id changes between neighbouring
        // rows, so foods of one type must be contiguous to share a single header.
        return foods.get(i).getType_id();
    }

    @Override
    public int getCount() {
        return foods == null ? 0 : foods.size();
    }

    @Override
    public Object getItem(int i) {
        return foods.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodViewHolder viewHolder;
        // View holder pattern: the holder is created once per inflated row and stored in the tag,
        // so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods, parent, false);
            viewHolder = new FoodViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FoodViewHolder) convertView.getTag();
        }

        Food food = foods.get(position);

        // bind rewrites every field, which matters because the holder may still carry a previous
        // food's state.
        viewHolder.bind(food);
        return convertView;
    }

    public void setShowUnit(boolean showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * Button entrance: spins twice (720°) about its centre while sliding from two of its own
     * widths to the right back into place and fading in, all over 500 ms.
     */
    private Animation createShowAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 720.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationSet.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(new AlphaAnimation(0.0F, 1.0F));
        animationSet.setDuration(500);
        return animationSet;
    }

    /**
     * Mirror of the show animation: the same spin, but sliding from its place out to two widths
     * right while fading out.
     */
    private Animation createHideAnimation() {
        AnimationSet animationSet = new AnimationSet(true);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 720.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationSet.addAnimation(rotateAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 2.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(new AlphaAnimation(1.0F, 0.0F));
        animationSet.setDuration(500);
        return animationSet;
    }


    /**
     * Holds one row's views and the food last bound to it, so clicks act on whatever food the
     * recycled row currently shows.
     */
    class FoodViewHolder implements View.OnClickListener {
        private TextView countView;
        private TextView minusButton;
        private TextView addButton;
        private TextView nameView;
        private TextView priceView;
        private TextView restView;
        private TextView rateView;
        private TextView unitView;
        private ImageView imageView;
        private RatingBar ratingBar;

        private Food food;

        public FoodViewHolder(View root) {
            nameView = (TextView) root.findViewById(R.id.tvName);
            priceView = (TextView) root.findViewById(R.id.tvPrice);
            countView = (TextView) root.findViewById(R.id.count);
            minusButton = (TextView) root.findViewById(R.id.tvMinus);
            addButton = (TextView) root.findViewById(R.id.tvAdd);
            restView = (TextView) root.findViewById(R.id.tv_rest);
            rateView = (TextView) root.findViewById(R.id.tvRate);
            ratingBar = (RatingBar) root.findViewById(R.id.ratingBar);
            imageView = (ImageView) root.findViewById(R.id.img);
            unitView = (TextView) root.findViewById(R.id.tvFoodUnit);

            minusButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        /**
         * Business state is applied first; the count check at the end then sets the minus button
         * and count visibility again, so a zero count hides them in both branches.
         */
        public void bind(Food food) {
            //是否营业 0 关门 1 营业
            if (shop.getIs_business() == 0) {

                minusButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);

                restView.setVisibility(View.VISIBLE);
            } else {
                minusButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);

                restView.setVisibility(View.GONE);

            }

            this.food = food;
            // Comparing against selectedId colours only the chosen food; every other row is reset
            // to black so recycled rows don't keep the highlight.
            if (food.getId() == selectedId) {
                nameView.setTextColor(textColor);
            } else {
                nameView.setTextColor(android.graphics.Color.BLACK);
            }
            nameView.setText(food.getName());


            // Image choice: the food's first image URI if it exists and is non-empty, otherwise
            // the shop logo, otherwise the bundled default; Picasso also falls back to the default
            // if a load fails.
            if (food.getImgs() == null || food.getImgs().size() <= 0 || "".equals(food.getImgs().get(0).getUri()) || food.getImgs().get(0).getUri() == null) {
                if ("".equals(shop.getLogo())) {
                    //加载本地默认图片
                    imageView.setImageResource(R.drawable.ic_default_logo);
                } else {
                    Picasso.with(listener.getContext()).load(shop.getLogo()).error(R.drawable.ic_default_logo).into(imageView);
                }
            } else {
                Picasso.with(listener.getContext()).load(food.getImgs().get(0).getUri()).error(R.drawable.ic_default_logo).into(imageView);
            }


            ratingBar.setRating(food.getGoodrate());
            rateView.setText(Html.fromHtml(food.getDescription()));

            // Writes the fragment's cart quantity into the Food object itself, so other code
            // holding the same Food sees the current count.
            food.count = listener.getFoodCount(food.getId());
            countView.setText(String.valueOf(food.count));
            priceView.setText(PriceFormatter.formatFenWithSymbol(food.getPrice()));

            // When showUnit is false the unit view's text is left as it was.
            if (showUnit) {
                unitView.setText("/" + food.getUnit());
            }

            // A count of zero hides both the count and the minus button, leaving only the plus
            // button for the first add.
            if (food.count < 1) {
                countView.setVisibility(View.GONE);
                minusButton.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            ShopCartFragment fragment = listener;
            // Both branches read the count from the fragment before changing it, then update the
            // count text locally instead of rebinding the row.
            switch (v.getId()) {
                case R.id.tvMinus://减少商品数量
                    int count = fragment.getFoodCount(food.getId());
                    // Any count under 2 means this tap empties the item, e.g. 1 becomes 0, so the
                    // minus button animates out and the count hides.
                    if (count < 2) {
                        // Disabling clicks stops further minus taps while the hide animation runs.
                        minusButton.setClickable(false);
                        minusButton.setAnimation(createHideAnimation());
                        minusButton.setVisibility(View.GONE);
                        countView.setVisibility(View.GONE);
                    }
                    count--;

                    fragment.removeFood(food, false);
                    countView.setText(String.valueOf(count));
                    break;
                case R.id.tvAdd://添加商品
                    // Re-enables the minus button that was disabled when the item was last
                    // emptied.
                    minusButton.setClickable(true);
                    count = fragment.getFoodCount(food.getId());
                    // Going from 0 to 1 brings the minus button and count back with the entrance
                    // animation.
                    if (count < 1) {
                        minusButton.setAnimation(createShowAnimation());
                        minusButton.setVisibility(View.VISIBLE);
                        countView.setVisibility(View.VISIBLE);
                    }
                    fragment.addFood(food, true);
                    count++;
                    countView.setText(String.valueOf(count));
                    // The plus button's window coordinates become the start point of the
                    // fragment's add-to-cart animation.
                    int[] startLoc = new int[2];
                    v.getLocationInWindow(startLoc);
                    fragment.startAddAnimation(startLoc);

                    //保存当前记录
                    fragment.saveHistory(food);
                    break;
            }

        }
    }

    /**
     * Sets both the colour and the food id that bind uses to highlight one name.
     */
    public void setHighlight(int textColor, int selectedId) {
        this.textColor = textColor;
        this.selectedId = selectedId;
    }
}
