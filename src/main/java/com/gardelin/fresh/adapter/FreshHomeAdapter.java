/*
 * Feeds a list whose first four rows are fixed section headers and whose later rows each show one
 * recommended goods type as a title image, a title and a grid of goods. The constructor builds the
 * four header holders once and exposes them through getters, so the caller fills them while the
 * list only shows each holder's root view. Row positions map to recommendTypes by subtracting
 * headerCount. Separate view types keep header views out of the recycling used for goods rows,
 * whose child views are cached in a GoodsListHolder tag.
 */
package com.gardelin.fresh.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.fresh.bean.Goods;
import com.gardelin.fresh.bean.RecommendGoodsType;
import com.gardelin.fresh.holder.FirstSectionHolder;
import com.gardelin.fresh.holder.FourthSectionHolder;
import com.gardelin.fresh.holder.SecondSectionHolder;
import com.gardelin.fresh.holder.ThirdSectionHolder;
import com.gardelin.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FreshHomeAdapter extends BaseAdapter {
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Each holder owns one root view that its header row shows on every bind, so header content
     * lives in the holder rather than being rebuilt by getView.
     */
    private FirstSectionHolder firstHolder;
    private SecondSectionHolder secondHolder;
    private ThirdSectionHolder thirdHolder;
    private FourthSectionHolder fourthHolder;
    private ArrayList<RecommendGoodsType> recommendTypes;

    private FoodGridAdapter goodsAdapter;

    /**
     * Number of leading header rows; getCount, getItem, getViewTypeCount and getView all offset by
     * it.
     */
    private int headerCount = 4;

    public FreshHomeAdapter(FragmentActivity activity, ArrayList<RecommendGoodsType> goodsTypes) {
        this.recommendTypes = goodsTypes;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        firstHolder = new FirstSectionHolder(activity);
        secondHolder = new SecondSectionHolder(activity);
        thirdHolder = new ThirdSectionHolder(activity);
        fourthHolder = new FourthSectionHolder(activity);
    }

    public FirstSectionHolder getFirstHolder() {
        return firstHolder;
    }

    public SecondSectionHolder getSecondHolder() {
        return secondHolder;
    }

    public ThirdSectionHolder getThirdHolder() {
        return thirdHolder;
    }

    public FourthSectionHolder getFourthHolder() {
        return fourthHolder;
    }

    @Override
    public int getCount() {
        // With three recommended types the list has seven rows: positions 0 to 3 are headers and
        // positions 4 to 6 map to indices 0 to 2.
        return recommendTypes.size() + headerCount;
    }

    @Override
    public Object getItem(int position) {
        // Header rows have no data item, so they return null; position 5 returns
        // recommendTypes.get(1).
        return position == 0 || position == 1 || position == 2 || position == 3 ? null : recommendTypes.get(position - headerCount);
    }

    @Override
    public int getViewTypeCount() {
        // Four header types plus one shared type for every goods row, matching the values
        // getItemViewType returns.
        return headerCount + 1;
    }

    // rows 0-3 are the section headers, every later row is a recommended goods type
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : (position == 1 ? 1 : (position == 2 ? 2 : (position == 3 ? 3 : 4)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Header rows ignore convertView and always return their holder's single root view, so no
        // recycled view is bound to a header.
        if (type != 4) {
            convertView = createHeaderView(type);
        } else if (type == 4) {
            GoodsListHolder holder;
            // Only goods rows reach this branch, and since they have their own view type, a
            // recycled convertView here was built by this branch and carries a GoodsListHolder
            // tag.
            if (convertView == null) {
                holder = new GoodsListHolder();
                convertView = inflater.inflate(R.layout.item_fresh_foods, null, false);
                holder.titleImage = (ImageView) ViewUtils.findView(convertView, R.id.iv_foodlist_title);
                holder.titleText = (TextView) ViewUtils.findView(convertView, R.id.tv_foodlist_title);
                holder.goodsGrid = (GridView) ViewUtils.findView(convertView, R.id.grid_foodlist);
                convertView.setTag(holder);
            } else {
                holder = (GoodsListHolder) convertView.getTag();
            }
            // A null entry in recommendTypes leaves this row blank.
            RecommendGoodsType bean = recommendTypes.get(position - headerCount);
            if (bean == null) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                String imgUrl = bean.getImg();
                String titleStr = bean.getName();
                ArrayList<Goods> list = (ArrayList<Goods>) bean.getGoods();

                // Picasso loads the type's image asynchronously into the title view and falls back
                // to the default logo if loading fails.
                Picasso.with(activity)
                        .load(imgUrl)
                        .error(R.drawable.ic_default_logo)
                        .into(holder.titleImage);

                holder.titleText.setText(titleStr);
                // A fresh grid adapter is built on each bind over this row's own goods (none when
                // the type has no goods list).
                goodsAdapter = new FoodGridAdapter(activity, list != null ? list : new ArrayList<Goods>());
                // The goodsAdapter field keeps only the adapter of the most recently bound row.
                holder.goodsGrid.setAdapter(goodsAdapter);
            }
        }
        return convertView;
    }

    /**
     * Maps view types 0 to 3 to the matching holder's root view, building the holder first if its
     * field is null; any other type yields null.
     */
    public View createHeaderView(int type) {
        View view = null;
        if ( type == 0 ) {
            if (firstHolder == null) {
                firstHolder = new FirstSectionHolder(activity);
            }
            view = firstHolder.getRootView();
        } else if (type == 1) {
            if (secondHolder == null) {
                secondHolder = new SecondSectionHolder(activity);
            }
            view = secondHolder.getRootView();
        } else if (type == 2) {
            if (thirdHolder == null) {
                thirdHolder = new ThirdSectionHolder(activity);
            }
            view = thirdHolder.getRootView();
        } else if (type == 3) {
            if (fourthHolder == null) {
                fourthHolder = new FourthSectionHolder(activity);
            }
            view = fourthHolder.getRootView();
        }
        return view;
    }

    /**
     * Caches the three child views of a goods row so a recycled row skips the findView lookups.
     */
    class GoodsListHolder {
        private ImageView titleImage;
        private TextView titleText;
        private GridView goodsGrid;
    }
}
