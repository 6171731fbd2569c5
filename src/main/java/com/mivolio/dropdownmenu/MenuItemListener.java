/*
 * Callback an owner implements to learn which menu entry was picked.
 */
package com.mivolio.dropdownmenu;

import android.view.View;

/**
 * Menu item listener
 */
public interface MenuItemListener {
	public void onMenuItemSelected(View v,int menuPosition,int itemPosition);
}
