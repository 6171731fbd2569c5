// Stand-in for the unidentified com.banner carousel library (not served by any registry): a ViewPager of images, sized
// width:height as given, that auto-plays every 3 s while not paused and asks its listener to load each image and handle taps.
package com.banner.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.banner.listener.BannerListener;

import java.util.ArrayList;

public class BannerView {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<?> items = new ArrayList<>();
    private BannerListener listener;
    private boolean autoPlay;
    private boolean paused;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            schedule();
        }
    };

    public BannerView(Context context, final int width, final int height) {
        pager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(w * height / width, MeasureSpec.EXACTLY));
            }
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(items.get(position), position, v);
                    }
                });
                listener.displayImage(items.get(position), position, image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    public View getView() {
        return pager;
    }

    public void setData(ArrayList<?> items, BannerListener listener) {
        this.items = items;
        this.listener = listener;
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0);
        schedule();
    }

    public void pause() {
        paused = true;
        schedule();
    }

    public void resume() {
        paused = false;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(next);
        if (autoPlay && !paused) handler.postDelayed(next, INTERVAL_MS);
    }
}
