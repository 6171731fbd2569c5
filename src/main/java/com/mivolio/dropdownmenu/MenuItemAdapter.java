/*
 * Adapts a string array into rows of a drop-down menu list, each row a TextView styled by the
 * configured size and colour. When showSelectedIcon is on, the row at selectedPosition also shows
 * a check image. The setters only store values, so callers must call notifyDataSetChanged for them
 * to take effect on rows already drawn.
 */
package com.mivolio.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuItemAdapter extends BaseAdapter {
	private Context context;
	private String[] items;
	private int textColor, textSize;
	/**
	 * Defaults to 0, so the first row is marked unless another position is set.
	 */
	private int selectedPosition;
	private boolean showSelectedIcon;
	/**
	 * 0 means keep whatever image the layout declares.
	 */
	private int selectedIconRes;

	public MenuItemAdapter(Context context,String[] items) {
		this.context = context;
		this.items = items;
		textColor = Color.BLACK;
		// Passed to TextView.setTextSize(float), which reads it as scaled pixels (sp).
		textSize = 15;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setShowSelectedIcon(boolean showSelectedIcon) {
		this.showSelectedIcon = showSelectedIcon;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setSelectedIconRes(int selectedIconRes) {
		this.selectedIconRes = selectedIconRes;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated every call and convertView is ignored, so icon visibility
		// always starts from the layout default.
		View view = LayoutInflater.from(context).inflate(
				R.layout.menu_list_item, parent, false);
		TextView tv = (TextView) view.findViewById(R.id.tv_menu_item);
		tv.setTextSize(textSize);
		tv.setTextColor(textColor);
		tv.setText(items[position]);

		// The icon shows only when the flag is on and this row matches; for example, with
		// selectedPosition 2, only row 2 gets it.
		if (showSelectedIcon) {
			if (selectedPosition == position) {
				ImageView ivSelect = ((ImageView) view
						.findViewById(R.id.iv_menu_select));
				ivSelect.setVisibility(View.VISIBLE);
				if (selectedIconRes != 0)
					ivSelect.setImageResource(selectedIconRes);
			}
		}
		return view;
	}
}
