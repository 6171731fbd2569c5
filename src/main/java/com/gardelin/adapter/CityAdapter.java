/*
 * Binds each city ContactItem by writing its display text into the cityName view inside the row's
 * infoRowContainer, while inflation and list handling stay with IndexedItemAdapter using the
 * layout given to the constructor.
 */
package com.gardelin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.widget.ContactItem;
import com.gardelin.widget.IndexedItemAdapter;

import java.util.List;

/**
 * Adapter for the city list, built on IndexedItemAdapter.
 */
public class CityAdapter extends IndexedItemAdapter {

    public CityAdapter(Context context, int layoutResourceId, List<ContactItem> list) {
        super(context, layoutResourceId, list);
    }

    @Override
    public void bindItem(View view, ContactItem item, int position) {
        View cityNameRow = view.findViewById(R.id.infoRowContainer);
        TextView tvCityName = (TextView) cityNameRow.findViewById(R.id.cityName);

        tvCityName.setText(item.getDisplayInfo());
    }
}
