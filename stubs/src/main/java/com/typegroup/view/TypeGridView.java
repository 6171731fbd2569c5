// Stand-in for the unidentified com.typegroup paged-grid library (not served by any registry): a ViewPager whose pages
// hold columns x rows cells, each cell's view asked of the callback by its index in the whole list.
package com.typegroup.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.typegroup.callback.IGridCallBack;

import java.util.ArrayList;

public class TypeGridView {
    private final int columns;
    private final int rows;
    private final IGridCallBack callBack;
    private final ViewPager pager;
    private ArrayList items = new ArrayList();

    public TypeGridView(Context context, int columns, int rows, IGridCallBack callBack) {
        this.columns = columns;
        this.rows = rows;
        this.callBack = callBack;
        pager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, getChildAt(i).getMeasuredHeight());
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return (items.size() + columns * rows - 1) / (columns * rows);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                View view = buildPage(container.getContext(), page);
                container.addView(view);
                return view;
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

    public View getContentView() {
        return pager;
    }

    public void setData(ArrayList items) {
        this.items = items;
        pager.getAdapter().notifyDataSetChanged();
    }

    private View buildPage(Context context, int page) {
        LinearLayout pageView = new LinearLayout(context);
        pageView.setOrientation(LinearLayout.VERTICAL);
        int first = page * columns * rows;
        for (int r = 0; r < rows && first + r * columns < items.size(); r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < columns; c++) {
                int position = first + r * columns + c;
                View cell = position < items.size() ? callBack.getItemView(null, position, items) : new View(context);
                row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            pageView.addView(row);
        }
        return pageView;
    }
}
