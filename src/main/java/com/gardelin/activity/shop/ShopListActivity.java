/*
 * Lists the shops of one shop type near a location in a pull-to-refresh list with paging, and
 * opens ShopCartActivity for a tapped shop. The type id, type name and coordinates come from the
 * starting intent's extras. onStart reloads page 1 through onRefresh, and onLoadMore asks for the
 * next page; both go through loadShops. loadShops reads page and loadingMore to decide whether a
 * response replaces or extends the shared shops list, and the list footer is updated after each
 * change. A three-column drop-down menu records a city, gender and age row index in fields.
 */
package com.gardelin.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.gardelin.R;
import com.gardelin.adapter.ShopListAdapter;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.dto.ShopsListDto;
import com.gardelin.model.Shops;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.widget.PullRefreshListView;
import com.mivolio.dropdownmenu.DropDownMenu;
import com.mivolio.dropdownmenu.OnMenuSelectedListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity
        implements PullRefreshListView.OnRefreshListener {

    // 下拉刷新
    private PullRefreshListView listView;
    /**
     * Backing list given to ShopListAdapter; the handlers clear and add to this same object before
     * notifying the adapter.
     */
    private List<Shops> shops = new ArrayList<Shops>();
    private ShopListAdapter adapter;
    /**
     * True between onPullStart and onPullEnd. Item clicks are ignored while it is set, so a pull
     * gesture does not open a shop.
     */
    private boolean pulling;
    /**
     * Read from the intent in initData. shopTypeId ends the request path, and longitude and
     * latitude are sent as the lng and lat parameters.
     */
    private String shopTypeId;
    private String shopTypeName;
    private String longitude; // 经度
    private String latitude; // 纬度
    
    private LayoutInflater inflater;
    
    //  删选菜单
    private DropDownMenu dropDownMenu;
    /**
     * Row indexes picked in the menu's city, gender and age columns. They start at 0, the first
     * option of each array.
     */
    private int selectedCity;
    private int selectedAge;
    private int selectedGender;
    /**
     * Option arrays for the menu columns, in the order added to menuItems: column 0 is cities,
     * column 1 genders, column 2 ages.
     */
    final String [] cityOptions = {"全部城市", "北京", "上海", "广州", "深圳"};
    final String [] genderOptions = {"性别", "男", "女"};
    final String [] ageOptions = {"全部年龄", "10", "20", "30", "40", "50", "60", "70"};
    /**
     * Titles for the three columns, in the same column order as the option arrays.
     */
    final String [] menuTitles = {"选择城市", "选择性别", "选择年龄"};
    
    private int page = 1;
    private boolean loadingMore = false;
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_shop_list);
        initListView();
        
        // getExtras() is called for each key, so the starting intent must carry an extras bundle.
        shopTypeId = getIntent().getExtras().getString("shoptypeid");
        shopTypeName = getIntent().getExtras().getString("shoptypename");
        longitude = getIntent().getExtras().getString("lng");
        latitude = getIntent().getExtras().getString("lat");
        
        dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
        initDropDownMenu();
    }

    private void initListView() {
        listView = (PullRefreshListView) findViewById(R.id.listView);
        adapter = new ShopListAdapter(this, shops);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                if (!pulling) {
                    // The item comes from the list view's own adapter view; a null result opens
                    // nothing.
                    final Shops selectedShops = (Shops) parent.getItemAtPosition(position);
                    if (selectedShops != null) {
                        Intent intent = new Intent();
                        // ShopColActivity uses the same "shops" extra key when it opens
                        // ShopCartActivity.
                        intent.putExtra("shops", selectedShops);
                        intent.setClass(ShopListActivity.this, ShopCartActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // This activity receives the list view's refresh, load-more and pull callbacks.
        listView.setOnRefreshListener(this);
        // Footer texts for the loading state and the no-more-data state.
        listView.setFooterText(getResources().getString(R.string.str_list_footer_loading),
                getResources().getString(R.string.str_list_footer_no_more_data_shop));
        listView.setPageSize(20);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart reloads the first page each time the screen comes back into view.
        listView.resetFooter();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh resets to page 1 and clears loadingMore so the success handler replaces the
        // list.
        loadingMore = false;
        page = 1;
        loadShops();
    }

    @Override
    public void onLoadMore() {
        // loadingMore is set before the request so the response appends. The failure path and the
        // empty-page path roll page back.
        loadingMore = true;
        page ++;
        loadShops();
    }

    @Override
    public void onPullStart() {
        pulling = true;
    }

    @Override
    public void onPullEnd() {
        pulling = false;
    }

    @Override
    public void onScrollChanged(int action) {

    }

    @Override
    public void onFirstRowVisible() {

    }

    @Override
    public void onSecondRowVisible() {

    }
    
    private void loadShops() {
        RequestParams requestParams = new RequestParams();
        // The coordinates are sent as the strings read from the intent, unchanged.
        requestParams.put("lng", longitude);
        requestParams.put("lat", latitude);
        requestParams.put("page", page);
        // Must match setPageSize(20); changing one without the other breaks the end-of-list
        // check.
        requestParams.put("per", 20);
        
        HttpUtils.getWithAuth("https://api.takeout.example/user/merchant_types/" + shopTypeId,
        requestParams, new TextHttpResponseHandler() {
            
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the list always leaves its loading
                // state.
                listView.finishRefresh(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ShopsListDto shopsListDto = JsonUtils.fromJson(responseString, ShopsListDto.class);
                if (shopsListDto != null && shopsListDto.status == 200) {
                    // A refresh clears the list before adding. On load-more, an empty or null page
                    // rolls page back, e.g. from 4 to 3, so the next load-more asks for page 4
                    // again.
                    if(!loadingMore){
                        shops.clear();
                    }else if(loadingMore){
                        if(shopsListDto.data == null || shopsListDto.data.size() == 0){
                            page -= 1;
                        }
                    }
                    if (shopsListDto.data != null) {
                        shops.addAll(shopsListDto.data);
                    }
                    else{
                        showToast("暂无数据");
                    }
                    adapter.notifyDataSetChanged();
                    listView.updateFooter();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed load-more is asked again by the next one. Only a 404 with a parsable
                // body changes the list; other failures leave it as is.
                if (loadingMore) page--;
                // A 404 is read as no data. On load-more the footer switches to the no-more-data
                // state; on refresh the list is emptied.
                if (statusCode == 404) {
                    BaseDto dto = JsonUtils.fromJson(responseString, BaseDto.class);
                    if(dto != null){
                        if(loadingMore){
                            adapter.notifyDataSetChanged();
                            listView.showNoMoreData();
                            listView.updateFooter();
                        }else{
                            shops.clear();
                            adapter.notifyDataSetChanged();
                            listView.updateFooter();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Sets the drop-down menu's look, its three columns and its selection listener. menuItems must
     * hold one option array per column, in the same order as menuTitles.
     */
    private void initDropDownMenu(){
         dropDownMenu = (DropDownMenu) findViewById(R.id.menu);
        // Three columns, to match menuTitles and the three arrays added to menuItems.
        dropDownMenu.setmMenuCount(3);
        dropDownMenu.setmShowCount(6);
        dropDownMenu.setShowCheck(true);
        dropDownMenu.setmMenuTitleTextSize(12);
        dropDownMenu.setmMenuTitleTextColor(0xff000000);
        dropDownMenu.setmMenuListTextSize(12);
        dropDownMenu.setmMenuListTextColor(0xff000000);
        dropDownMenu.setmMenuBackColor(Color.parseColor("#eeeeee"));
        dropDownMenu.setmMenuPressedBackColor(0xffffffff);
        dropDownMenu.setmMenuPressedTitleTextColor(0xff000000);
        dropDownMenu.setmCheckIcon(R.drawable.ico_make);
        dropDownMenu.setmUpArrow(R.drawable.arrow_up);
        dropDownMenu.setmDownArrow(R.drawable.arrow_down);
        dropDownMenu.setDefaultMenuTitle(menuTitles);
        dropDownMenu.setShowDivider(true);
        dropDownMenu.setmMenuListBackColor(getResources().getColor(R.color.white));//设置下拉后背景颜色
        dropDownMenu.setmMenuListSelectorRes(R.color.white);//设置选择时背景颜色
        dropDownMenu.setmArrowMarginTitle(10);//设置箭头距离title文字的间距偏移

        dropDownMenu.setMenuSelectedListener(new OnMenuSelectedListener() {

            @Override
            public void onSelected(View radioGroup, int rowIndex, int columnIndex) {
                Log.i("MainActivity", "select " + columnIndex + " column and " + rowIndex + " row");
                // columnIndex picks which field takes rowIndex, and any column past 1 counts as
                // age. Example: picking the option at index 2 of cityOptions sets selectedCity to
                // 2.
                if(columnIndex == 0){
                    selectedCity = rowIndex;
                }else if(columnIndex == 1){
                    selectedGender = rowIndex;
                }else{
                    selectedAge = rowIndex;
                }
            }
        });
        
        List<String []> menuItems = new ArrayList<String []>();
        menuItems.add(cityOptions);
        menuItems.add(genderOptions);
        menuItems.add(ageOptions);
        
        dropDownMenu.setmMenuItems(menuItems);
        dropDownMenu.setIsDebug(false);
    }
    
    @Override
    protected void initViews(Bundle state) {
        super.initViews(state);
        // The title is the shop type name read from the intent.
        setTitle(shopTypeName);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume to the analytics agent, paired with the onPause report
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
