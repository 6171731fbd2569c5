/*
 * Shows a list of coupons, where each row holds only the coupon's validity period, built from its
 * creation and expiry dates. Rows are inflated from item_coupon once and then recycled through a
 * holder kept in the view tag.
 */
package com.gardelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.model.CouponModel;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

    private ArrayList<CouponModel> coupons;
    private LayoutInflater inflater;

    public CouponAdapter(ArrayList<CouponModel> coupons, Context context) {
        this.coupons = coupons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    /**
     * Typed access to a coupon; getItem returns the same object as Object.
     */
    public CouponModel getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getCoupon(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponViewHolder holder;
        if (view == null) {
            holder = new CouponViewHolder();
            view = inflater.inflate(R.layout.item_coupon, null, false);

            holder.couponTimeText = (TextView) view.findViewById(R.id.tv_coupon_time);

            view.setTag(holder);
        } else {
            holder = (CouponViewHolder) view.getTag();
        }

        CouponModel coupon = coupons.get(i);

        // Every hyphen in both date strings becomes a dot. The two strings are then joined by a
        // separator, with the creation date first and the expiry date last.
        holder.couponTimeText.setText(coupon.getCreated_at().replace("-", ".") + " 一 " + coupon.getOverdue_at().replace("-", "."));

        return view;
    }

    class CouponViewHolder {
        TextView couponTimeText;

    }

}
