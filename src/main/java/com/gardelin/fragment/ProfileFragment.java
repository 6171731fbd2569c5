/*
 * Builds the profile screen: a header with avatar, nickname and counters, clickable areas for
 * settings, avatar, collections, coupons and one more area that only shows a toast, plus a
 * three-cell grid that opens other activities. refreshProfile fills the header from the
 * application object and SharedPreferences. It runs on every resume and when uiHandler receives
 * message 100. A single click listener handles all header clicks by branching on the view id.
 * Signed-out users who tap the avatar or collections are sent to login.
 */
package com.gardelin.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.activity.address.ReceiveAddrActivity;
import com.gardelin.activity.app.FeedbackActivity;
import com.gardelin.activity.app.NoticeShowActivity;
import com.gardelin.activity.app.SettingActivity;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.activity.login.UserInfoActivity;
import com.gardelin.activity.shop.CouponActivity;
import com.gardelin.activity.shop.ShopColActivity;
import com.gardelin.base.BaseFragment;
import com.gardelin.util.StringUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public Handler uiHandler;
    private View rootView;

    private BitmapUtils bitmapUtils;
    private ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;
    private TextView nicknameView;
    private TextView collectionCountView;
    private LinearLayout couponLayout;
    private LinearLayout collectionLayout;
    private LinearLayout remainingLayout;
    private ImageView settingView;
    private ImageView avatarView;
    private TextView couponCountView;

    /**
     * Matches menuIcons by index and matches the positions in onItemClick; the grid's cell count
     * comes from this array's length.
     */
    private String[] menuTitles = {"我的地址", "我的消息", "意见反馈"};
    private int[] menuIcons = {R.drawable.ic_location, R.drawable.ic_message, R.drawable.img_msg};
    private GridView gridView;

    {
        // Instance initializer, so the handler exists before any lifecycle callback; message what
        // 100 re-runs refreshProfile and other codes are ignored.
        uiHandler = new Handler() {

            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 100:
                        refreshProfile();
                        break;
                }
            }
        };
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_profile1, null, false);

        couponLayout = (LinearLayout) rootView.findViewById(R.id.ll_coupon);
        // clickListener is a field set during construction, so it is already non-null when this
        // runs.
        couponLayout.setOnClickListener(clickListener);

        gridView = (GridView) rootView.findViewById(R.id.gridView);
        collectionCountView = (TextView) rootView.findViewById(R.id.txt_collection);
        couponCountView = (TextView) rootView.findViewById(R.id.tv_coupon);
        gridView.setAdapter(new ProfileGridAdapter());
        gridView.setOnItemClickListener(this);
        imageLoader = ImageLoader.getInstance();
        bitmapUtils = new BitmapUtils(this.getActivity());
        // Placeholder shown while loading and on failure, cached in memory and on disk, decoded as
        // RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_user).showImageOnFail(R.drawable.img_user).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        settingView = (ImageView) rootView.findViewById(R.id.img_set);
        settingView.setOnClickListener(clickListener);

        avatarView = (ImageView) rootView.findViewById(R.id.img_user);
        avatarView.setOnClickListener(clickListener);

        collectionLayout = (LinearLayout) rootView.findViewById(R.id.ll_collection);
        collectionLayout.setOnClickListener(clickListener);

        remainingLayout = (LinearLayout) rootView.findViewById(R.id.ll_sum_remaining);
        remainingLayout.setOnClickListener(clickListener);

        nicknameView = (TextView) rootView.findViewById(R.id.txt_nickname);

        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // Re-run on every resume so values saved while another screen was open appear on return.
        refreshProfile();

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // Each branch matches one view id; a click on any other view does nothing.
            if (view.getId() == R.id.img_set) {
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
            } else if (view.getId() == R.id.img_user) {
                if (!app.isLoggedIn()) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    Intent userInfoIntent = new Intent();
                    userInfoIntent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(userInfoIntent);
                }
            } else if (view.getId() == R.id.ll_collection) {
                if (!app.isLoggedIn()) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    Intent collectionIntent = new Intent();
                    collectionIntent.setClass(getActivity(), ShopColActivity.class);
                    startActivity(collectionIntent);
                }
            } else if (view.getId() == R.id.ll_coupon) {
                if (app.isLoggedIn()) {
                    Intent couponIntent = new Intent();
                    couponIntent.setClass(getActivity(), CouponActivity.class);
                    startActivity(couponIntent);
                } else {
                    // A signed-out tap on coupons calls logout instead of opening login, unlike
                    // the avatar and collection branches.
                    logout();
                }
            } else if (view.getId() == R.id.ll_sum_remaining) {
                showToast(getString(R.string.str_developing));
            }
        }
    };

    private void refreshProfile() {
        // app may be null when this runs. It is then taken from the activity, and the refresh is
        // skipped entirely if there is no activity.
        if (app == null) {
            if (this.getActivity() == null) {
                return;
            }

            app = (MyApplication) this.getActivity().getApplication();
        }

        if (app.isLoggedIn()) {
            // Falls back to the mobile number when the nickname is empty.
            nicknameView.setText(StringUtils.isEmpty(app.getNickname()) ? app.getMobile() : app.getNickname());
            // The avatar is loaded only when prefs holds a non-empty value; otherwise the view
            // keeps whatever it already shows.
            if (!StringUtils.isEmpty(prefs.getString("avatar", ""))) {
                bitmapUtils.display(avatarView, prefs.getString("avatar", ""));
            }
            // Collection count read from prefs, defaulting to 0 when never stored.
            collectionCountView.setText(String.valueOf(prefs.getInt("collection_count", 0)));
        } else {
            // Signed out: reset the counters and nickname, and show the default avatar.
            couponCountView.setText("0");
            nicknameView.setText("");
            collectionCountView.setText("0");
            avatarView.setImageResource(R.drawable.img_user);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        // Positions follow menuTitles order; any other position leaves the intent unused.
        switch (position) {
            case 0:
                intent.setClass(getActivity(), ReceiveAddrActivity.class);
                // Opens the address screen with doFinish set to false.
                intent.putExtra("doFinish", false);
                startActivity(intent);
                break;
            case 1:
                intent.setClass(getActivity(), NoticeShowActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent.setClass(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    private class ProfileGridAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {

            return menuTitles[position];
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled view and its tagged holder. A new view is inflated and tagged only
            // when none is passed in.
            GridViewHolder holder = null;
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.view_grid_view, null);
                holder = new GridViewHolder();
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                holder = (GridViewHolder) view.getTag();
            }
            // Icon and title come from the same index in the two arrays, so they must stay in
            // matching order.
            holder.iconView.setImageResource(menuIcons[position]);
            holder.nameView.setText(menuTitles[position]);
            return view;
        }
    }

    /**
     * Caches the two child views of a grid cell so getView doesn't repeat findViewById on recycled
     * cells.
     */
    static class GridViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public void bindViews(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_img);
            nameView = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
