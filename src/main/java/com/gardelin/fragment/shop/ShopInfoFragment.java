/*
 * Shows one shop's opening times, address, description and phone number, and lets the user tap the
 * number to call it. onCreate reads the Shops object from the "shop" argument that newInstance
 * stores. createContentView then inflates the layout, wires the phone view and fills every field
 * through bindShop from that same shop field. The three time views are filled only when the shop
 * has a config.
 */
package com.gardelin.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseFragment;
import com.gardelin.model.Shops;

public class ShopInfoFragment extends BaseFragment implements View.OnClickListener {
    
    private TextView time1View,time2View,time3View,addressView,descriptionView,mobileView;
    
    private Shops shop;
    /**
     * Passes the caller's bundle through as the fragment arguments; it must carry a Serializable
     * Shops under the key "shop" for onCreate to find.
     */
    public static ShopInfoFragment newInstance(Bundle extras) {
        ShopInfoFragment shopInfoFragment = new ShopInfoFragment();
        shopInfoFragment.setArguments(extras);
        return shopInfoFragment;
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_shop_info, container, false);
        
        time1View = (TextView) rootView.findViewById(R.id.txt_time1);
        time2View = (TextView) rootView.findViewById(R.id.txt_time2);
        time3View = (TextView) rootView.findViewById(R.id.txt_time3);
        addressView = (TextView) rootView.findViewById(R.id.txt_address);
        descriptionView = (TextView) rootView.findViewById(R.id.txt_descr);
        mobileView = (TextView) rootView.findViewById(R.id.tv_merchant_mobile);
        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws if the shop is null; a null, empty or all-blank number gets the toast
                // instead of a call.
                String mobile=shop.getMobile()==null?"":shop.getMobile().toString().trim();
                if(mobile.equals("")){
                    showToast("未找到商家电话");
                }else{
                    callPhone(mobile);
                }
            }
        });
        // Binding comes after all six views are looked up, because bindShop writes into them.
        bindShop(shop);
        return rootView;
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            // With no arguments, or no "shop" entry, the field stays null.
            shop = (Shops) arguments.getSerializable("shop");
        }
    }
    
    private void bindShop(Shops shop) {
        if(shop.getConfig()!=null) {
            time1View.setText(formatTime(shop.getConfig().getTime1()));
            time2View.setText(formatTime(shop.getConfig().getTime2()));
            time3View.setText(formatTime(shop.getConfig().getTime3()));
        }
        
        addressView.setText(""+shop.getAddress());
        descriptionView.setText(shop.getDescription());
        mobileView.setText(shop.getMobile());
    }
    
    public String formatTime(String time) {
        // Null, empty and the all-zero range "00:00-00:00" all become an empty string, so that
        // slot shows nothing; any other value, such as "08:00-20:00", is shown unchanged.
        if(time==null || "".equals(time) || "00:00-00:00".equals(time)) {
            return "";
        }
        return time;
    }
    
}
