/*
 * Lists search result strings, one TextView per row, and shows the first occurrence of the current
 * keyword in red. The caller supplies the list and sets the keyword through setKeyword, which has
 * to happen before rows are bound because getView passes it straight to String.contains.
 */
package com.gardelin.fresh.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.util.ViewUtils;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<String> items;
    private String keyword;

    public SearchResultAdapter(ArrayList<String> list, Activity act) {
        this.items = list;
        this.activity = act;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder;
        if (convertView == null) {
            holder = new SearchResultHolder();
            convertView = View.inflate(activity, R.layout.item_fresh_search, null);
            holder.nameView = (TextView) ViewUtils.findView(convertView, R.id.tv_search_name);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        String goods = items.get(position);
        // A null name skips highlighting and is set as the text unchanged.
        if (goods != null && goods.contains(keyword)) {
            // highlight the first occurrence of the keyword in red
            int start = goods.indexOf(keyword);
            int length = keyword.length();
            // Each piece is HTML-escaped so markup characters in the name stay literal; for "apple
            // juice" with keyword "juice", start is 6 and length 5, giving "apple ", a red "juice"
            // and an empty tail.
            String coloredText = TextUtils.htmlEncode(goods.substring(0, start))
                    + "<font color=#FF0000>"
                    + TextUtils.htmlEncode(goods.substring(start, start + length))
                    + "</font>"
                    + TextUtils.htmlEncode(goods.substring(start + length, goods.length()));

            // Html.fromHtml turns the font tag into a colour span the TextView can show.
            Spanned text = Html.fromHtml(coloredText);
            holder.nameView.setText(text);
        } else {
            holder.nameView.setText(goods);
        }
        return convertView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class SearchResultHolder {
        TextView nameView;
    }
}
