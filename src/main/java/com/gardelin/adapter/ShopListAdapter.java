/*
 * Builds the rows of a shop search result list as a ListView adapter, recycling views through a
 * ShopHolder kept in each view's tag. getView fills a row in three passes: shop details and
 * delivery pricing, then ladder discount titles, then the shop's matched foods with an
 * expand/collapse bar. Delivery threshold and fee come from the shop's own config when its
 * is_deliver flag is 1; otherwise they come from the agent config in AgentConfigStore. The cart
 * badge sums the quantities the application stores per food for that shop. Tapping a food opens
 * ShopCartActivity with the shop and the food.
 */
package com.gardelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.SearchActivity;
import com.gardelin.activity.shop.ShopCartActivity;
import com.gardelin.listener.ViewClickListener;
import com.gardelin.util.AgentConfigStore;
import com.gardelin.util.AppUtils;
import com.gardelin.util.PriceFormatter;
import com.gardelin.model.AgentModel;
import com.gardelin.model.MyFoodsHistory;
import com.gardelin.model.Shops;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 搜索店铺BaseAdapter
 */
public class ShopListAdapter extends BaseAdapter {

    /**
     * getCount and getView read this list directly, so it must not be null.
     */
    private List<Shops> shops;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Receives taps on the distance label together with the row's shop; taps are ignored while it
     * is null.
     */
    private ViewClickListener clickListener;
    /**
     * Holds only the most recent history lookup; each bind of an open shop overwrites it.
     */
    private SparseArray<MyFoodsHistory> foodsHistory;

    public ShopListAdapter(Context context, List<Shops> shops) {
        this.shops = shops;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id does not follow its shop when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ShopHolder holder;
        // Views are inflated and their children looked up only for a new row; recycled rows reuse
        // the holder stored in the tag.
        if (v == null) {
            holder = new ShopHolder();
            // Inflated with no parent, so layout attributes on the root of shop_items are not
            // resolved against the list.
            v = inflater.inflate(R.layout.shop_items, null, false);
            holder.logoImage = (ImageView) v.findViewById(R.id.img); //店铺log图片
            holder.nameText = (TextView) v.findViewById(R.id.txt1); //店铺名称TextView
            holder.descText = (TextView) v.findViewById(R.id.txt2); //店铺地址描述TextView
            holder.minPriceText = (TextView) v.findViewById(R.id.txt3); //店铺最低价格Textview
            holder.deliverTypeView = (TextView) v.findViewById(R.id.txt4); //店铺配送类型TextView
            holder.startPriceText = (TextView) v.findViewById(R.id.txt5); //店铺起送价格TextView
            holder.deliverFeeText = (TextView) v.findViewById(R.id.txt6); //配送费TextView
            holder.distanceText = (TextView) v.findViewById(R.id.txt7); //店铺距我距离
            holder.durationText = (TextView) v.findViewById(R.id.txt8); //店铺配送时间
            holder.monthSellText = (TextView) v.findViewById(R.id.tv_mounth_count);//月售多少份
            holder.restText = (TextView) v.findViewById(R.id.tv_rest);//店铺休息
            holder.cartCountText = (TextView) v.findViewById(R.id.tv_goods_count);
            holder.shopLayout = (LinearLayout) v.findViewById(R.id.ll_shop_items);
            holder.ratingBar = (RatingBar) v.findViewById(R.id.rate);
            holder.fullCutLayout = (RelativeLayout) v.findViewById(R.id.ll_fullcut);
            holder.fullCutText = (TextView) v.findViewById(R.id.tv_fullcut_txt);
            holder.foodsInfoLayout = (LinearLayout) v.findViewById(R.id.ll_foods_info);
            holder.searchFoodsBar = (LinearLayout) v.findViewById(R.id.ll_search_foods_bar);
            holder.moreFoodsText = (TextView) v.findViewById(R.id.tv_more_foods);
            holder.dropDownIcon = (ImageView) v.findViewById(R.id.iv_drop_down);
            holder.firstOrderLayout = (RelativeLayout) v.findViewById(R.id.ll_discount_first_order);
            holder.firstOrderText = (TextView) v.findViewById(R.id.tv_discount_first_order);//首单立减
            holder.noDeliveryText = (TextView) v.findViewById(R.id.tv_discount_no_delivery_fee);//新用户满多少免配送费
            holder.noDeliveryLayout = (RelativeLayout) v.findViewById(R.id.ll_discount_no_delivery_fee);//新用户满多少免配送费

            v.setTag(holder);
        } else {
            holder = (ShopHolder) v.getTag();
        }
        final Shops shop = shops.get(i);
        // A null entry returns the recycled view unchanged, still showing whatever it showed
        // before.
        if (shop != null) {
            bindShop(holder, shop);
            bindLadder(holder, shop);
            bindFoods(holder, shop);
        }
        return v;
    }

    /**
     * 绑定阶梯优惠
     */
    public void bindLadder(ShopHolder holder, Shops shop) {
        Shops.Ladder ladder = shop.getLadder();
        // The ladder shows only when it has a config list and its approved state equals
        // ShopListAdapter2.LADDER_APPROVED_STATE. Otherwise the layout is hidden, so a recycled
        // row drops the previous shop's ladder.
        if (ladder != null && ladder.getConfigs() != null
                && ladder.getApproved_state() == ShopListAdapter2.LADDER_APPROVED_STATE) {
            List<Shops.Ladder.ConfigsBean> configs = ladder.getConfigs();
            holder.fullCutLayout.setVisibility(View.VISIBLE);
            String content = "";
            // Titles are joined with "; " and no trailing separator; for example, titles A and B
            // give "A; B". An empty config list leaves the layout visible with empty text.
            for (int j = 0; j < configs.size(); j++) {
                Shops.Ladder.ConfigsBean configsBean = configs.get(j);
                if (j != configs.size() - 1) {
                    content += configsBean.getTitle() + "; ";
                } else {
                    content += configsBean.getTitle();
                }
            }
            holder.fullCutText.setText(content);
        } else {
            holder.fullCutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定店铺 信息
     */
    public void bindShop(ShopHolder holder, final Shops shop) {

        // Agent-wide config; it may be null, and each use below checks it first.
        AgentModel.ConfigBean config = AgentConfigStore.getInstance().getConfig();

        String logo = shop.getLogo(); //店铺logo的url地址
        // Empty or null logo URLs use the default drawable; Picasso's error drawable covers loads
        // that fail.
        if (!"".equals(logo) && logo != null) {
            Picasso.with(context).load(logo).error(R.drawable.ic_default_logo).into(holder.logoImage);
        } else {
            holder.logoImage.setImageResource(R.drawable.ic_default_logo);
        }
        // This one shop id always hides the first-order badge; for other shops it shows only when
        // the agent config sets is_first to 1.
        if (1000505 == shop.getId()) { //该店铺不显示首单立减
            holder.firstOrderLayout.setVisibility(View.GONE);
        } else if (config != null && config.getIs_first() == 1) { //首单是否减免
            holder.firstOrderText.setText("首单立减" + PriceFormatter.formatFenAsNumber(config.getFirst_amount()) + "元");
            holder.firstOrderLayout.setVisibility(View.VISIBLE);
        } else {
            holder.firstOrderLayout.setVisibility(View.GONE);
        }
        // Cleared first so a shop without a config, or without an agent config to fall back on,
        // never keeps a recycled row's delivery price, fee and free-delivery badge.
        holder.startPriceText.setText("");
        holder.deliverFeeText.setText("");
        holder.noDeliveryLayout.setVisibility(View.GONE);
        if (shop != null && shop.getConfig() != null) { //商家店铺配置信息
            //配置  是否平台配送
            holder.deliverTypeView.setBackgroundResource(shop.getConfig().getIs_deliver() == 1 ?
                    R.drawable.deliver_self : R.drawable.box_bg);//店铺配送类型图片背景
            holder.startPriceText.setText("起送 " + PriceFormatter.formatFenWithSymbol(shop.getConfig().getDeliver_price()));
            // With is_deliver 1, the free-delivery threshold and fee come from the shop's config.
            // Otherwise they come from the agent config and stay cleared when that config is null.
            if (shop.getConfig().getIs_deliver() == 1) { //是否平台配送
                Shops.ConfigBean configBean = shop.getConfig();
                if (configBean.getIs_reach_free_deliver() == 1) { //是否有新用户满xx减配送
                    holder.noDeliveryLayout.setVisibility(View.VISIBLE);
                    holder.noDeliveryText.setText("满" + PriceFormatter.formatFenAsNumber(configBean.getReach_free_deliver_fee_amount()) + "免配送费");
                } else {
                    holder.noDeliveryLayout.setVisibility(View.GONE);
                }
                if (configBean != null) {
                    holder.deliverFeeText.setText("配送 " + PriceFormatter.formatFenWithSymbol(configBean.getDeliver_fee()));
                }
            } else {
                if (config != null && config.getIs_reach_free_deliver() == 1) { //是否有新用户满xx减配送
                    holder.noDeliveryLayout.setVisibility(View.VISIBLE);
                    holder.noDeliveryText.setText("满" + PriceFormatter.formatFenAsNumber(config.getReach_free_deliver_amount()) + "免配送费");
                } else {
                    holder.noDeliveryLayout.setVisibility(View.GONE);
                }
                if (config != null) {
                    holder.deliverFeeText.setText("配送 " + PriceFormatter.formatFenWithSymbol(config.getDeliver_fee()));
                }
            }
        }
        holder.nameText.setText(shop.getName()); //店铺名称

        // Goodrate is turned into a float through its string form, which throws
        // NumberFormatException if that string is not numeric.
        holder.ratingBar.setRating(Float.parseFloat(String.valueOf(shop.getGoodrate())));
        holder.distanceText.setText(shop.getDistance() + " km"); //店铺距离
        holder.durationText.setText(shop.getDuration() + " 分钟"); //配送时间
        holder.monthSellText.setText("月售 " + shop.getMonthcount() + " 份");//月售卖多少份
        // A new listener is attached on each bind, so it captures this row's shop and not the shop
        // of a recycled row.
        holder.distanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v, shop);
                }
            }
        });
        // These are the defaults for a closed shop; the business-flag check below overrides them
        // for open shops. The cart badge starts hidden so a recycled row's count never lingers.
        holder.cartCountText.setVisibility(View.GONE);
        holder.shopLayout.setBackgroundResource(R.color.background);
        holder.restText.setVisibility(View.VISIBLE);//商家休息
        holder.monthSellText.setVisibility(View.GONE);//月售显示

        //商家是否营业  0:休息  1:营业
        if (shop.getIs_business() == 1) {
            holder.shopLayout.setBackgroundColor(Color.WHITE);
            holder.restText.setVisibility(View.GONE);
            holder.monthSellText.setVisibility(View.VISIBLE);
            if (shops != null && shops.size() > 0) {
                AppUtils.getApp();
                //遍历当前shop下的foodHistory
                foodsHistory = MyApplication.getInstance().getFoodHistory(shop.getId());
                // For an open shop, the badge shows the summed quantity of every non-null history
                // entry stored under this shop id; for example, entries of 2 and 3 show 5. A total
                // of 0 leaves it hidden.
                if (foodsHistory != null && foodsHistory.size() > 0) {
                    int count = 0;
                    for (int j = 0; j < foodsHistory.size(); j++) {
                        if (foodsHistory.valueAt(j) != null) {
                            count += foodsHistory.valueAt(j).getCount();
                        }
                    }
                    if (count > 0) {
                        holder.cartCountText.setText(String.valueOf(count));
                        holder.cartCountText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.cartCountText.setVisibility(View.GONE);
                }
            } else {
                holder.cartCountText.setVisibility(View.GONE);
            }
        } else {
            holder.shopLayout.setBackgroundResource(R.color.background);
            holder.restText.setVisibility(View.VISIBLE);
            holder.monthSellText.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定foods
     */
    public void bindFoods(ShopHolder holder, Shops shop) {
        // Food rows from a previous bind are removed and the toggle icon is reset to collapsed,
        // because the layout is recycled.
        holder.foodsInfoLayout.removeAllViews();
        holder.dropDownIcon.setImageResource(R.drawable.drop_down_unselected_icon); //初始偏多商品图片点击效果
        final List<Shops.FoodsBean> foods = shop.getFoods();
        // With no foods, the toggle bar is hidden. With one food, its single row shows and there
        // is no bar. With more, the first row shows, the bar reads "查看其他" with the remaining count
        // (3 foods give 2), and the rest are hidden.
        if (foods != null && foods.size() != 0) {
            holder.searchFoodsBar.setVisibility(View.VISIBLE);
            if (foods != null && foods.size() > 0) {
                if (foods.size() == 1) {
                    holder.searchFoodsBar.setVisibility(View.GONE);
                    addFoodViews(holder, foods, shop);
                } else {
                    holder.moreFoodsText.setText("查看其他" + (foods.size() - 1) + "个商品");
                    holder.searchFoodsBar.setVisibility(View.VISIBLE);
                    addFoodViews(holder, foods, shop);
                    final LinearLayout layout = holder.foodsInfoLayout;
                    // The child count is read right after the rows are added, so it equals
                    // foods.size(); the listener keeps this snapshot along with the layout.
                    final int childCount = holder.foodsInfoLayout.getChildCount();
                    holder.searchFoodsBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (foods.size() > 1) {
                                // A childCount above 1 guarantees child 1 exists, and its
                                // visibility is the toggle state. Hidden means collapsed, so a tap
                                // shows children 1 onward and switches to the "收起" label. Visible
                                // means expanded, so a tap hides them again and restores the count
                                // label.
                                if (childCount > 1) {
                                    //收起显示第一个，其他隐藏掉
                                    if (layout.getChildAt(1).getVisibility() == View.GONE) {
                                        for (int j = 0; j < childCount; j++) {
                                            if (j > 0) {
                                                layout.getChildAt(j).setVisibility(View.VISIBLE);
                                            }
                                        }
                                        holder.moreFoodsText.setText("收起"); //显示文本变化
                                        holder.dropDownIcon.setImageResource(R.drawable.drop_down_selected_icon); //下拉上拉图片变化
                                    } else if (layout.getChildAt(1).getVisibility() == View.VISIBLE) { //展开
                                        holder.moreFoodsText.setText("查看其他" + (foods.size() - 1) + "个商品");
                                        holder.dropDownIcon.setImageResource(R.drawable.drop_down_unselected_icon);
                                        for (int j = 0; j < childCount; j++) {
                                            if (j > 0) {
                                                layout.getChildAt(j).setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } else {
            holder.searchFoodsBar.setVisibility(View.GONE);
        }
    }

    public void addFoodViews(ShopHolder holder, List<Shops.FoodsBean> foods, Shops shop) {
        for (int j = 0; j < foods.size(); j++) {
            // Each food gets a fresh row inflated without a parent; only the first row is visible,
            // so the list starts collapsed.
            View v = inflater.inflate(R.layout.layout_foods_shopadapter, null);
            TextView foodNameView = (TextView) v.findViewById(R.id.tv_food_name);
            TextView foodPriceView = (TextView) v.findViewById(R.id.tv_food_price);
            TextView foodMouthSellView = (TextView) v.findViewById(R.id.tv_food_mouth_sell);
            Shops.FoodsBean foodsBean = foods.get(j);
            foodNameView.setText(foodsBean.getName());
            // The price is a string parsed as an integer before formatting, so a non-integer
            // string throws NumberFormatException.
            foodPriceView.setText(PriceFormatter.formatFenWithSymbol(Integer.parseInt(foodsBean.getPrice())));
            foodMouthSellView.setText("月售 " + foodsBean.getMonthcount());
            if (j > 0) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
            bindFoodClick(v, foodsBean, shop);
            holder.foodsInfoLayout.addView(v);
        }
    }

    /**
     * 跳转点击事件
     */
    public void bindFoodClick(View v, final Shops.FoodsBean foodBean, final Shops shop) {
        // Tapping a food row starts ShopCartActivity with the shop under "shops" and the food
        // under "food_bean_info". context must be a SearchActivity, since it is cast to one.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("shops", shop);
                intent.putExtra("food_bean_info", foodBean);
                intent.setClass((SearchActivity) context, ShopCartActivity.class);
                ((SearchActivity) context).startActivity(intent);
            }
        });
    }

    /**
     * View references looked up once per inflated row and reused when the row is recycled; only
     * getView fills them.
     */
    class ShopHolder {
        ImageView logoImage; //店铺log图片
        TextView nameText; //店铺名称TextView
        TextView descText; //店铺地址描述TextView
        TextView minPriceText; //店铺最低价格Textview
        TextView deliverTypeView; //店铺配送类型TextView
        TextView startPriceText; //店铺起送价格TextView
        TextView deliverFeeText; //配送费TextView
        TextView distanceText; //店铺距我距离
        TextView durationText; //店铺配送时间
        TextView monthSellText; //月售卖多少份
        TextView cartCountText; //购物车中商品数量显示
        TextView restText; //店铺休息时才显示
        RatingBar ratingBar;
        LinearLayout shopLayout;
        RelativeLayout fullCutLayout; //阶梯优惠隐藏和显示
        TextView fullCutText;//阶梯优惠
        TextView firstOrderText; //首单立减
        TextView noDeliveryText; //新用户满多少免配送费
        LinearLayout foodsInfoLayout; //显示商品某个商品的相关信息
        LinearLayout searchFoodsBar; //查看更多商品  点击控制一步显示和隐藏
        TextView moreFoodsText; //查看其他x个商品
        ImageView dropDownIcon; //下拉还是上拉 状态
        RelativeLayout firstOrderLayout;//首单立减信息
        RelativeLayout noDeliveryLayout;//新用户满多少免配送费信息
    }
}
