// Stand-in for xUtils 2's BitmapUtils (xUtils 2 is not served by any registry): loads the image through Picasso.
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        Picasso.with(context).load(uri).into((ImageView) container);
    }
}
