/*
 * Shows a swipeable three-page guide with a row of gray dots and a red dot that slides with the
 * scroll. onCreate binds the views, builds the page images and dots, then attaches the adapter and
 * listeners; the order matters because each step reads fields the previous one filled. The start
 * button appears only on the last page. Tapping it stores GUIDE_PAGE_VERSION, so SplashActivity
 * skips the guide on later launches, and then opens MainActivity.
 */
package com.gardelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardelin.util.AppUtils;

import java.util.ArrayList;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends Activity {

    private ViewPager viewPager;
    private ArrayList<ImageView> pageViews;
    private LinearLayout indicatorContainer;
    private View startButton;

    private int[] guideImages;
    private ImageView redIndicator;
    /**
     * The pixel distance between neighbouring dots; it stays 0 until the first layout pass
     * measures it, so the red dot does not move before then.
     */
    private int indicatorSpacing;
    /**
     * Static; assigned in bindViews and used by the start button's click handler.
     */
    protected static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉系统状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_guide);
        bindViews();
        setupIndicators();
        setupViewPager();
    }

    /**
     * 设置pageAdapter
     */
    private void setupViewPager() {
        GuideAdapter adapter = new GuideAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The red dot's left margin follows the scroll: with spacing 40 px, position 1 and
                // offset 0.5 it becomes 20 + 40 = 60 px, halfway between the second and third
                // dots. The cast requires the red dot's parent to be a RelativeLayout.
                int left = (int) (indicatorSpacing * positionOffset) + indicatorSpacing * position;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redIndicator
                        .getLayoutParams();
                params.leftMargin = left;
                redIndicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last page, index 2 with three images, shows the start button; swiping
                // back hides it again.
                if (position == pageViews.size() - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }
        });
        redIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so the spacing is measured once; the
                        // measurement needs at least two dots in the container, which the three
                        // images provide.
                        redIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        indicatorSpacing = indicatorContainer.getChildAt(1).getLeft()
                                - indicatorContainer.getChildAt(0).getLeft();
                    }
                });

    }

    /**
     * 设置指示器
     */
    private void setupIndicators() {
        //引导页图片
        guideImages = new int[]{R.drawable.welcome_first, R.drawable.welcome_second,
                R.drawable.welcome_third};

        // One params object is shared by every dot after the first, each getting the same 10 dp
        // left margin; the first dot keeps default params so the row starts flush.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        pageViews = new ArrayList<>();

        int indicatorMargin = AppUtils.dp2px(10.0F);
        for (int i = 0; i < guideImages.length; i++) {
            // Each page view is created once here and reused by the adapter for the whole
            // activity.
            ImageView v = new ImageView(this);
            v.setBackgroundResource(guideImages[i]);
            pageViews.add(v);

            ImageView point = new ImageView(this);
            point.setImageResource(R.drawable.shape_pointer_gray);// 默认为灰色
            if (i > 0) {
                params.leftMargin = indicatorMargin;
                point.setLayoutParams(params);
            }
            indicatorContainer.addView(point);
        }

        // 绑定点击事件
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the version synchronously before MainActivity starts, so the next
                // launch reads the new value.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                //存储版本号
                preferences
				.edit()
				.putInt("guide_page_version", GuideVersion.GUIDE_PAGE_VERSION)
				.commit();
                startActivity(intent);
                finish();
            }
        });
    }

    private void bindViews() {
        //SharedPreferences用于保存已展示的引导页版本
        preferences = getSharedPreferences("app_preference", MODE_PRIVATE);
        //获取相应的控件
        viewPager = findViewById(R.id.vp_guide);
        startButton = findViewById(R.id.view_start);
        indicatorContainer = findViewById(R.id.ll_container);
        redIndicator = findViewById(R.id.iv_red_point);

    }

    /**
     * viewpager适配器
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check is enough
            // to match page and key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt ImageViews; destroyItem removes a view from the pager so the
            // same view can be added again when its page returns.
            ImageView img = pageViews.get(position);
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

}
