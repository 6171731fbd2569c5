package com.gardelin.widget;

/**
 * this <code>interface</code> mark it as an raw contact object.
 * 
 */
public interface ContactItem {

	/**
	 * Key used to sort the list and pick its section label.
	 */
	public String getItemForIndex();
	
	public String getDisplayInfo();
}
