/*
 * Builds the home-screen promotion block: three image slots sized from the screen width, filled
 * from a promotion request for a location. initView must run first, since it inflates the layout
 * and maps server positions 1, 2 and 3 to the fresh, full-cut and new-shops images. loadPromotions
 * then fetches the list, and showImages binds each entry to the slot that has its position. The
 * request parameters are kept in locationParams and reused by each slot's click handler to open
 * the promotion page. A failed, unparsable or short response hides the title and content areas
 * together.
 */
package com.gardelin.fragment2;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardelin.R;
import com.gardelin.dto.PromotionImagesDto;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.model.PromotionImage;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.LogUtils;
import com.gardelin.util.PageRouter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * ClassName: PromotionView
 *
 * @Description: 首页活动
 */
public class PromotionView extends BaseView{

    public FragmentActivity activity;

    private ImageView newShopsImage;

    private ImageView fullcutImage;

    private ImageView freshImage;

    /**
     * Set before the request goes out and read by each slot's click handler when it is tapped, so
     * a later loadPromotions call changes the parameters that later taps pass on.
     */
    private RequestParams locationParams = null;

    /**
     * Keys are the position numbers that come with each promotion image, and showImages finds its
     * target view by that key.
     */
    private SparseArray<ImageView> imageSlots = new SparseArray<>();


    public PromotionView(FragmentActivity activity) {
        this.activity = activity;
        this.context = activity;
        initView();
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void initView() {
        view = View.inflate(activity, R.layout.layout_home_act, null);

        fullcutImage = (ImageView) view.findViewById(R.id.ll_fullcut);
        newShopsImage = (ImageView) view.findViewById(R.id.ll_new_shops);
        freshImage = (ImageView)view.findViewById(R.id.iv_fresh);

        imageSlots.append(1,freshImage);
        imageSlots.append(2,fullcutImage);
        imageSlots.append(3, newShopsImage);

        int screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Two columns share the screen width less 40dp of margins; for example, a 1080px screen at
        // density 3 gives (1080 - 120) / 2 = 480px per item.
        int itemWidth = (screenWidth - AppUtils.dp2px(40.0F))/2;
        int firstItemWidth =  itemWidth;
        // Multiplying before dividing keeps the 335:287 ratio in integer math, where 287 / 335
        // alone would be 0; 480px wide gives 137760 / 335 = 411px high.
        int firstItemHeight = 287*firstItemWidth/335;
        int secondItemWidth = itemWidth;
        // The two smaller images stack beside the large one, so each takes half of its height
        // after the divider; with a 3px divider, (411 - 3) / 2 = 204px.
        int secondItemHeight = (firstItemHeight - activity.getResources().getDimensionPixelSize(R.dimen.act_vertical_divider_height))/2;

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(firstItemWidth,firstItemHeight);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(secondItemWidth,secondItemHeight);

        freshImage.setLayoutParams(lp1);
        fullcutImage.setLayoutParams(lp2);
        newShopsImage.setLayoutParams(lp2);

    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    public void loadPromotions(final BasicLocation location){

        RequestParams params = new RequestParams();

        params.put("city", location.getCity());
        params.put("province", location.getProvince());
        params.put("county", location.getDistrict());
        params.put("lng", location.getLongitude());
        params.put("lat", location.getLatitude());
        params.put("page", 1);
        params.put("per", 20);
        params.put("terminal", 2);

        locationParams = params;
        HttpUtils.getWithAuth("https://api.takeaway.example/user/promotion/images", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                try {
                    if (500 == statusCode) {
                        showToast(AppUtils.getString(R.string.str_common_net_error));
                    }
                } catch (Exception e) {
                    LogUtils.error("get promotion image fail");
                } finally {
                    // The finally block hides the area after every failure, whatever the status;
                    // only a 500 also shows the network error toast.
                    PromotionView.this.hidePromotionArea();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    PromotionImagesDto promotionImagesDto = JsonUtils.fromJson(response, PromotionImagesDto.class);
                    if (promotionImagesDto == null) {
                        hidePromotionArea();
                    } else {
                        // Needs status 200 and at least three entries, one per slot; any other
                        // result hides the area.
                        if (promotionImagesDto.status == 200 && promotionImagesDto.data.size() >= 3) {
                            showImages(promotionImagesDto.data);
                        } else {
                            hidePromotionArea();
                        }
                    }
                } catch (Exception e) {
                    // An exception while parsing or binding is only logged, and the area keeps
                    // whatever visibility it had.
                    LogUtils.error("load image error", e);
                }
            }
        });
    }


    private void showImages(List<PromotionImage> promotionImages) {

        if(promotionImages != null){

                // The area is made visible before the images arrive, since Picasso loads them in
                // the background.
                this.showPromotionArea();

            for(final PromotionImage promotion : promotionImages){

                int position = promotion.getPosition();

                Picasso.with(activity).load(promotion.getImgurl()).into(imageSlots.get(position));

                imageSlots.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(locationParams == null){
                            showToast("正在定位...");
                        }else{
                            // Opens the promotion's URL with the location parameters of the latest
                            // request.
                            PageRouter.openPage(activity, promotion.getUrl(), locationParams, false, 0);
                        }

                    }
                });
            }

        }else{
            hidePromotionArea();
        }

    }


    private void showPromotionArea() {
        view.findViewById(R.id.ll_promotion_title).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_promotion_content).setVisibility(View.VISIBLE);
    }

    private void hidePromotionArea() {
        view.findViewById(R.id.ll_promotion_title).setVisibility(View.GONE);
        view.findViewById(R.id.ll_promotion_content).setVisibility(View.GONE);
    }

}
