/*
 * Hosts the fresh-market home screen. It inflates a list whose adapter owns four section holders
 * (carousel, recommend grid and two promotion rows) and a shared list of goods types, and
 * initViews creates a FreshHomePresenter that does all data loading. The presenter calls back
 * through the view methods here, which write into the holders or swap the list for the
 * agent-registration panel. Any LocationHolder posted on the default EventBus, including the one
 * posted after the address picker returns, triggers a new agent lookup. The carousel auto-plays
 * from onStart until onPause.
 */
package com.gardelin.fresh.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.gardelin.R;
import com.gardelin.activity.address.ChooseAdressActivity;
import com.gardelin.event.LocationHolder;
import com.gardelin.fresh.adapter.FreshHomeAdapter;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.fresh.bean.PromotionItem;
import com.gardelin.fresh.bean.RecommendGoodsType;
import com.gardelin.fresh.holder.FirstSectionHolder;
import com.gardelin.fresh.holder.FourthSectionHolder;
import com.gardelin.fresh.holder.SecondSectionHolder;
import com.gardelin.fresh.holder.ThirdSectionHolder;
import com.gardelin.fresh.mvp.BaseFragment;
import com.gardelin.model.Carousel;
import com.gardelin.util.AppUtil;
import com.gardelin.widget.PullPushListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreshHomeFragment extends BaseFragment implements FreshHomeContract.FreshHomeContractView,
        PullPushListView.PullPushListener {

    @BindView(R.id.lv_list)
    PullPushListView lv_list;

    @BindView(R.id.location)
    RelativeLayout location;
    @BindView(R.id.tv_search)
    TextView tv_search;
    @BindView(R.id.txt_location)
    TextView txt_location;
    @BindView(R.id.r_title2)
    LinearLayout r_title2;
    @BindView(R.id.ll_register_agent)
    LinearLayout ll_register_agent;
    @BindView(R.id.tv_register_agent)
    TextView tv_register_agent;
    private View rootView;
    private FreshHomeContract.FreshHomeContractPresenter presenter;

    private FreshHomeAdapter adapter;

    /**
     * The adapter holds this same list by reference, and showGoodsTypes and clearGoodsTypes change
     * it in place before notifying, so it must not be reassigned after initViews.
     */
    private ArrayList<RecommendGoodsType> goodsTypes;

    /**
     * The holders are taken from the adapter once in initViews, and the view methods below write
     * into them directly.
     */
    private SecondSectionHolder recommendHolder;
    private ThirdSectionHolder row1Holder;
    private FourthSectionHolder row2Holder;
    private FirstSectionHolder carouselHolder;
    private BasicLocation currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so location events are only delivered
        // while the bound widgets exist.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_fresh_main, null);
        initViews(rootView, savedInstanceState);
        return rootView;
    }




    private void initViews(View rootView, Bundle savedInstanceState) {
        // Binding fills the @BindView fields from rootView, so it must come before any of them is
        // touched below.
        ButterKnife.bind(this, rootView);
        goodsTypes = new ArrayList<>();
        adapter = new FreshHomeAdapter(getActivity(), goodsTypes);
        lv_list.setAdapter(adapter);
        carouselHolder = adapter.getFirstHolder();
        recommendHolder = adapter.getSecondHolder();
        row1Holder = adapter.getThirdHolder();
        // Both promotion rows start hidden and only become visible when showRow1Promotions or
        // showRow2Promotions receives items.
        row1Holder.setVisible(false);
        row2Holder = adapter.getFourthHolder();
        row2Holder.setVisible(false);
        lv_list.setPullPushListViewListener(this);
        // The list's own pull-down refresh is turned off and load-more is turned on; onRefresh and
        // onLoadMore are the listener callbacks registered just above.
        lv_list.setPullRefreshEnable(false);
        lv_list.setPullLoadEnable(true);

        r_title2.setOnClickListener(clickListener);
        tv_register_agent.setOnClickListener(clickListener);
        tv_search.setOnClickListener(clickListener);
        // The presenter is created last because loadLocation starts the chain whose view callbacks
        // write into the holders and listeners set up above.
        presenter = new FreshHomePresenter(this);
        presenter.loadLocation(getActivity());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The location bar opens the address picker with request code 100, which
            // onActivityResult matches.
            if (v.getId() == R.id.r_title2) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseAdressActivity.class);
                startActivityForResult(intent, 100);
            } else if (v.getId() == R.id.tv_search) {
                presenter.openSearch();
            } else if (v.getId() == R.id.tv_register_agent) {
                // The registration button dials the phone number held in the string resource.
                AppUtil.callPhone(getResources().getString(R.string.str_phone_gardelin), getActivity());
            }
        }
    };

    @Override
    public void onRefresh() {
        presenter.refresh();
        Log.i("onRefresh", "onRefresh。。。。。。。。。。");
        Log.i("jpushId", JPushInterface.getRegistrationID(getActivity()));
    }

    @Override
    public void onLoadMore() {
        Log.i("加载中", "加载中。。。。。。。。。。");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result data nothing happens. The picked location is posted as a LocationHolder
        // rather than applied here, so it reaches onLocationChangeEventCallback like any other
        // location event.
        if (data != null) {
            switch (requestCode) {
                case 100:
                    BasicLocation basicLocation = (BasicLocation) data.getSerializableExtra("params");
                    EventBus.getDefault().post(new LocationHolder(basicLocation));
                    break;
            }
        }
    }


    @Override
    public void showLocation(BasicLocation location) {
        currentLocation = location;
        txt_location.setText(location.getTitle());
    }

    @Override
    public void showRegisterAgent() {
        // The registration panel and the list replace each other, and showCarousel is the only
        // call here that switches back to the list.
        ll_register_agent.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.GONE);
    }

    @Override
    public void showCarousel(List<Carousel> carousels) {
        ll_register_agent.setVisibility(View.GONE);
        lv_list.setVisibility(View.VISIBLE);
        // A null carousel list leaves the holder's previous slides in place.
        if (carousels != null) {
            carouselHolder.setData((ArrayList<Carousel>) carousels);
        }
    }

    @Override
    public void showCarouselEmpty() {

    }

    @Override
    public void showRecommendPromotions(List<PromotionItem> items) {
        recommendHolder.setData((ArrayList<PromotionItem>) items);
    }

    @Override
    public void showRecommendEmpty() {
        // The recommend section is emptied but not hidden, unlike the two promotion rows.
        recommendHolder.setData(new ArrayList(0));
    }

    @Override
    public void showRow1Promotions(List<PromotionItem> items) {
        row1Holder.setVisible(true);
        // Filled rows also get the agent id from the presenter, while the empty variants pass null
        // for it.
        row1Holder.setData((ArrayList<PromotionItem>) items, presenter.getAgentId());
    }

    @Override
    public void showRow1Empty() {
        row1Holder.setVisible(false);
        row1Holder.setData(new ArrayList<PromotionItem>(0), null);
    }

    @Override
    public void showRow2Promotions(List<PromotionItem> items) {
        row2Holder.setVisible(true);
        row2Holder.setData((ArrayList<PromotionItem>) items, presenter.getAgentId());
    }

    @Override
    public void showRow2Empty() {
        row2Holder.setVisible(false);
        row2Holder.setData(new ArrayList<PromotionItem>(0), null);
    }

    @Override
    public void showGoodsTypes(List<RecommendGoodsType> goodsTypeList) {
        // The contents are replaced in place, so the adapter, which holds the same list, shows the
        // new items after notifyDataSetChanged.
        goodsTypes.clear();
        goodsTypes.addAll(goodsTypeList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearGoodsTypes() {
        goodsTypes.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // stopRefresh runs on every call, but the base-class loading is only hidden while the
        // fragment is attached and has an activity, because presenter callbacks can arrive later.
        lv_list.stopRefresh();
        if (isAdded() && getActivity() != null) {
            super.hideLoading();
        }
    }

    @Override
    public void showToast(String message) {
        super.showToast(message);
    }

    @Override
    public void onDestroyView() {
        // Destroying the presenter stops locating and disposes the pending location request before
        // the event registration is dropped and the view goes away.
        presenter.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Auto-play stops here and restarts in onStart.
        carouselHolder.stopAutoPlay();
    }

    @Override
    public void onStart() {
        super.onStart();
        carouselHolder.startAutoPlay();
    }

    /**
     * Runs on the main thread because it writes to the location text and the list. A null location
     * is ignored. Otherwise the bar shows the new title, the list shows its refresh state, and the
     * presenter looks up the agent for that place, reloading the sections when one is found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChangeEventCallback(LocationHolder holder){
        BasicLocation basicLocation=holder.getLocation();
        if(basicLocation!=null){
            currentLocation=basicLocation;
            txt_location.setText(basicLocation.getTitle());
            lv_list.startRefresh();
            presenter.loadAgent(basicLocation);
        }
    }
}
