// Stand-in for the unidentified com.banner carousel library (not served by any registry): the banner's callbacks.
package com.banner.listener;

import android.view.View;
import android.widget.ImageView;

public interface BannerListener {
    void displayImage(Object item, int position, ImageView view);

    void onItemClick(Object item, int position, View view);
}
