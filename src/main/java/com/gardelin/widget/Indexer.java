package com.gardelin.widget;

import android.widget.SectionIndexer;

import java.util.List;

/**
 * Alphabet sections ("#", "A".."Z") of a list of items already sorted by their index key.
 */
public class Indexer implements SectionIndexer {

	private static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	/** Section index of each item. */
	private final int[] itemSections;

	public Indexer(List<ContactItem> items) {
		itemSections = new int[items.size()];
		for (int i = 0; i < itemSections.length; i++) {
			itemSections[i] = sectionIndex(items.get(i).getItemForIndex());
		}
	}

	private static int sectionIndex(String indexKey) {
		if (indexKey == null || indexKey.length() == 0) {
			return 0;
		}
		char c = Character.toUpperCase(indexKey.charAt(0));
		return c >= 'A' && c <= 'Z' ? c - 'A' + 1 : 0;
	}

	/** Section label of an index key: its upper-cased first letter, or "#". */
	public String getSection(String indexKey) {
		return SECTIONS[sectionIndex(indexKey)];
	}

	/** True for the first item of each section. */
	public boolean isSectionStart(int position) {
		return position == 0 || itemSections[position] != itemSections[position - 1];
	}

	@Override
	public Object[] getSections() {
		return SECTIONS;
	}

	/** First item of the section, or of the next section holding items. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < itemSections.length; i++) {
			if (itemSections[i] >= section) {
				return i;
			}
		}
		return Math.max(0, itemSections.length - 1);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (itemSections.length == 0) {
			return 0;
		}
		return itemSections[Math.max(0, Math.min(position, itemSections.length - 1))];
	}
}
