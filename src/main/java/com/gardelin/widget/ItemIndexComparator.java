/*
 * Sorts ContactItems by index key with String.compareTo. An item whose key is null comes before
 * every non-null key, and two null keys compare equal.
 */
package com.gardelin.widget;

import java.util.Comparator;

public class ItemIndexComparator implements Comparator{

	public int compare(Object o1, Object o2) {
		return compareItems((ContactItem) o1, (ContactItem) o2);
	}
	
	public int compareItems(ContactItem item1, ContactItem item2) {
		if(item1.getItemForIndex() != null && item2.getItemForIndex() != null) {
			return item1.getItemForIndex().compareTo(item2.getItemForIndex());
		}else {
			// Items with a null key sort first, as the Indexer's "#" section.
			return item1.getItemForIndex() == null ? (item2.getItemForIndex() == null ? 0 : -1) : 1;
		}
		
	}

}
