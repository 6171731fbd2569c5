/*
 * RelativeLayout that inflates item_myaddress into itself when it is built, so it works as a
 * ready-made compound view in code or in XML.
 */
package com.gardelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardelin.R;

public class MyAddressItemView extends RelativeLayout {

	public MyAddressItemView(Context context) {
		this(context,null);
	}

	public MyAddressItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public MyAddressItemView(Context context,AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		View.inflate(context, R.layout.item_myaddress, this);
	}
}
