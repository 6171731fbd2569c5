/*
 * Callback for a tap on a view that belongs to a given shop.
 */
package com.gardelin.listener;

import android.view.View;

import com.gardelin.model.Shops;

public interface ViewClickListener {

	void onClick(View view, Shops shop);
}
