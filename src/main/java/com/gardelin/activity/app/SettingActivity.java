/*
 * Builds a settings screen with a menu list and a logout button. Each menu entry is a MenuItem
 * holding a title, an icon and the fully qualified class name of the activity that a tap starts;
 * loadMenuItems adds a single entry, for AboutActivity. The logout button only gets a listener
 * when the user is logged in. After confirmation, it clears the food history and all preferences
 * but keeps the saved user mobile, then closes the screen.
 */
package com.gardelin.activity.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.util.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private Button exitButton;
    private ListView listView;
    private MenuAdapter menuAdapter;
    private List<MenuItem> menuItems;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        exitButton = (Button) findViewById(R.id.btn_exit);
        // When the user is not logged in the button is disabled and gets no listener; its
        // visibility is set separately below, from isLoginSaved.
        if (!app.isLoggedIn()) {
            exitButton.setEnabled(false);
        } else {
            exitButton.setOnClickListener(exitClickListener);
        }
        listView = (ListView) findViewById(R.id.listView);
        menuItems = new ArrayList<MenuItem>();
        menuAdapter = new MenuAdapter(this, menuItems);

        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from MenuAdapter.getItem, and its className is started by name,
                // resolved in this app's package through setClassName.
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);

                Intent intent = new Intent();
                intent.setClassName(SettingActivity.this, item.className);
                startActivity(intent);
            }
        });

        if (app.isLoginSaved()) {
            exitButton.setVisibility(View.VISIBLE);
        }
        loadMenuItems();
    }

    private void loadMenuItems() {
        // Clearing before adding keeps repeated calls from duplicating entries; the adapter shares
        // this list, so notifyDataSetChanged shows the change.
        menuItems.clear();
        menuItems.add(new MenuItem("关于我们", 0, R.drawable.img_about, AboutActivity.class.getName()));
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setHeaderTitle("设置");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class MenuAdapter extends BaseAdapter {

        private Context context;
        private List<MenuItem> items;
        private LayoutInflater inflater;

        /**
         * Keeps the given list by reference, so later changes to the activity's menuItems appear
         * after notifyDataSetChanged.
         */
        public MenuAdapter(Context context, List<MenuItem> items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            // A row is inflated and its child views cached in the tag only when convertView is
            // null; a recycled row reuses the cached views and just gets the new title and icon.
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = inflater.inflate(R.layout.item_menu, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.txt);
                holder.icon = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            MenuItem item = items.get(position);
            holder.icon.setImageResource(item.iconResId);
            holder.titleView.setText(item.title);
            return convertView;
        }

        class MenuViewHolder {
            TextView titleView;
            ImageView icon;
        }

    }

    private class MenuItem {
        String title;
        int order;
        int iconResId;
        /**
         * Fully qualified activity class name, as returned by Class.getName(), used to build the
         * launch intent.
         */
        String className;

        public MenuItem(String title, int order, int iconResId, String className) {
            this.title = title;
            this.order = order;
            this.iconResId = iconResId;
            this.className = className;
        }
    }

    private View.OnClickListener exitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showAlertDialog("确定退出", "确定退出当前账号？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    app.clearFoodHistory();
                    // The value is captured before prefs is cleared and put back afterwards;
                    // reading it after the clear would lose it.
                    String logMobile = PrefsUtils.getString(getApplicationContext(), "user_mobile", "");
                    // commit writes synchronously, so the clear is finished before the mobile
                    // number is stored again and the activity finishes.
                    prefs.edit().clear().commit();
                    //保留用户手机号
                    PrefsUtils.putString(getApplicationContext(), "user_mobile", logMobile);
                    finish();
                }
            });
        }
    };


}
