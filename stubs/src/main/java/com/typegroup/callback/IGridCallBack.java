// Stand-in for the unidentified com.typegroup paged-grid library (not served by any registry): supplies the grid's item views.
package com.typegroup.callback;

import android.view.View;

import java.util.ArrayList;

public interface IGridCallBack {
    View getItemView(View convertView, int position, ArrayList items);
}
