/*
 * Builds a horizontal bar of equal-width title cells, one per menu column, and opens a focusable
 * PopupWindow under the whole bar with that column's options when a cell is tapped. buildTitles,
 * run from setmMenuItems, creates the cells and three parallel lists of cells, texts and arrows,
 * which setTitleState indexes by column. open builds a fresh list and popup on every tap. The open
 * column's cell is drawn pressed until the popup's dismiss listener restores it and resets
 * openColumn to -1. A picked row is stored per column in selectedRows, shown in the title and
 * passed to the listener.
 */
package com.mivolio.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of mMenuCount titles. Tapping a title opens its list of options below the bar (at most
 * mShowCount rows tall); picking a row puts its text in the title and tells the listener.
 * The bar is built by setmMenuItems, so the other setters go before it.
 */
public class DropDownMenu extends LinearLayout {

	private static final String TAG = "DropDownMenu";

	private int mMenuCount;
	private int mShowCount;
	private boolean showCheck;
	private boolean showDivider;
	private int mMenuTitleTextSize = 14;
	private int mMenuTitleTextColor = 0xff000000;
	private int mMenuListTextSize = 14;
	private int mMenuListTextColor = 0xff000000;
	private int mMenuBackColor = 0xffeeeeee;
	private int mMenuPressedBackColor = 0xffffffff;
	private int mMenuPressedTitleTextColor = 0xff000000;
	private int mMenuListBackColor = 0xffffffff;
	private int mMenuListSelectorRes;
	private int mCheckIcon;
	private int mUpArrow;
	private int mDownArrow;
	private int mArrowMarginTitle;
	private String[] defaultMenuTitle;
	private List<String[]> mMenuItems;
	private OnMenuSelectedListener menuSelectedListener;
	private boolean isDebug;

	private final List<View> titleCells = new ArrayList<View>();
	private final List<TextView> titleTexts = new ArrayList<TextView>();
	private final List<ImageView> arrows = new ArrayList<ImageView>();
	/**
	 * Picked row per column, rebuilt as zeros by buildTitles, so row 0 is marked picked until the
	 * user chooses another.
	 */
	private int[] selectedRows;
	private PopupWindow popup;
	/**
	 * Holds -1 when no popup is open; otherwise the column whose popup is showing, which decides
	 * whether a tap closes or reopens.
	 */
	private int openColumn = -1;

	public DropDownMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setmMenuCount(int mMenuCount) {
		this.mMenuCount = mMenuCount;
	}

	public void setmShowCount(int mShowCount) {
		this.mShowCount = mShowCount;
	}

	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
	}

	public void setmMenuTitleTextSize(int mMenuTitleTextSize) {
		this.mMenuTitleTextSize = mMenuTitleTextSize;
	}

	public void setmMenuTitleTextColor(int mMenuTitleTextColor) {
		this.mMenuTitleTextColor = mMenuTitleTextColor;
	}

	public void setmMenuListTextSize(int mMenuListTextSize) {
		this.mMenuListTextSize = mMenuListTextSize;
	}

	public void setmMenuListTextColor(int mMenuListTextColor) {
		this.mMenuListTextColor = mMenuListTextColor;
	}

	public void setmMenuBackColor(int mMenuBackColor) {
		this.mMenuBackColor = mMenuBackColor;
	}

	public void setmMenuPressedBackColor(int mMenuPressedBackColor) {
		this.mMenuPressedBackColor = mMenuPressedBackColor;
	}

	public void setmMenuPressedTitleTextColor(int mMenuPressedTitleTextColor) {
		this.mMenuPressedTitleTextColor = mMenuPressedTitleTextColor;
	}

	public void setmCheckIcon(int mCheckIcon) {
		this.mCheckIcon = mCheckIcon;
	}

	public void setmUpArrow(int mUpArrow) {
		this.mUpArrow = mUpArrow;
	}

	public void setmDownArrow(int mDownArrow) {
		this.mDownArrow = mDownArrow;
	}

	public void setDefaultMenuTitle(String[] defaultMenuTitle) {
		this.defaultMenuTitle = defaultMenuTitle;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public void setmMenuListBackColor(int mMenuListBackColor) {
		this.mMenuListBackColor = mMenuListBackColor;
	}

	public void setmMenuListSelectorRes(int mMenuListSelectorRes) {
		this.mMenuListSelectorRes = mMenuListSelectorRes;
	}

	/** Gap between a title and its arrow, in dp. */
	public void setmArrowMarginTitle(int mArrowMarginTitle) {
		this.mArrowMarginTitle = mArrowMarginTitle;
	}

	public void setMenuSelectedListener(OnMenuSelectedListener menuSelectedListener) {
		this.menuSelectedListener = menuSelectedListener;
	}

	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * Rebuilds the whole bar from the current settings and clears earlier picks. The list text,
	 * colours, check icon, selector and mShowCount are read later, at each open, so their setters
	 * still take effect after this call.
	 */
	public void setmMenuItems(List<String[]> mMenuItems) {
		this.mMenuItems = mMenuItems;
		buildTitles();
	}

	/**
	 * Converts dp to pixels, rounding to nearest: at density 1.5, 10 dp gives 15 + 0.5 = 15.5,
	 * which the cast turns into 15.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void buildTitles() {
		// Cleared so that a second call replaces the bar instead of appending to it; the three
		// lists stay aligned by column index.
		removeAllViews();
		titleCells.clear();
		titleTexts.clear();
		arrows.clear();
		selectedRows = new int[mMenuCount];
		setBackgroundColor(mMenuBackColor);
		for (int i = 0; i < mMenuCount; i++) {
			// A 1 px divider goes before every cell but the first, inset 8 dp at top and bottom.
			if (i > 0 && showDivider) {
				View divider = new View(getContext());
				divider.setBackgroundColor(0xffcccccc);
				LayoutParams params = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				params.topMargin = dp(8);
				params.bottomMargin = dp(8);
				addView(divider, params);
			}
			LinearLayout cell = new LinearLayout(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, dp(10), 0, dp(10));

			TextView title = new TextView(getContext());
			title.setTextSize(mMenuTitleTextSize);
			title.setSingleLine(true);
			// Columns beyond the end of the default titles start with empty text.
			if (defaultMenuTitle != null && i < defaultMenuTitle.length) {
				title.setText(defaultMenuTitle[i]);
			}
			cell.addView(title);

			ImageView arrow = new ImageView(getContext());
			LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			arrowParams.leftMargin = dp(mArrowMarginTitle);
			cell.addView(arrow, arrowParams);

			final int column = i;
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the open column's title closes its popup; any other title opens that
					// column.
					if (openColumn == column) {
						popup.dismiss();
					} else {
						open(column);
					}
				}
			});
			// Zero width with weight 1 gives each cell an equal share of the bar.
			addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			titleCells.add(cell);
			titleTexts.add(title);
			arrows.add(arrow);
			// Each cell starts in the closed look: normal colours and the down arrow.
			setTitleState(i, false);
		}
	}

	/**
	 * Applies the pressed or the normal look. An arrow resource of 0 leaves the current image as
	 * it is.
	 */
	private void setTitleState(int column, boolean open) {
		titleCells.get(column).setBackgroundColor(open ? mMenuPressedBackColor : mMenuBackColor);
		titleTexts.get(column).setTextColor(open ? mMenuPressedTitleTextColor : mMenuTitleTextColor);
		int arrow = open ? mUpArrow : mDownArrow;
		if (arrow != 0) {
			arrows.get(column).setImageResource(arrow);
		}
	}

	private void open(final int column) {
		// Dismissing first fires the old popup's listener, which resets that title and openColumn
		// before they are set for the new column below.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		// Requires mMenuItems to hold an entry for every column below mMenuCount.
		final String[] items = mMenuItems.get(column);
		MenuItemAdapter adapter = new MenuItemAdapter(getContext(), items);
		adapter.setTextSize(mMenuListTextSize);
		adapter.setTextColor(mMenuListTextColor);
		adapter.setShowSelectedIcon(showCheck);
		adapter.setSelectedIconRes(mCheckIcon);
		adapter.setSelectedPosition(selectedRows[column]);

		ListView list = new ListView(getContext());
		list.setBackgroundColor(mMenuListBackColor);
		if (mMenuListSelectorRes != 0) {
			list.setSelector(mMenuListSelectorRes);
		}
		list.setAdapter(adapter);

		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Caps the height only when there are more rows than mShowCount, by measuring one row and
		// multiplying. For example, 48 px rows with a 1 px divider and mShowCount 5 give (48 + 1)
		// * 5 = 245 px. Otherwise the list wraps its content.
		if (mShowCount > 0 && items.length > mShowCount) {
			View row = adapter.getView(0, null, list);
			row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = (row.getMeasuredHeight() + list.getDividerHeight()) * mShowCount;
		}

		// The popup is focusable and as wide as the bar; each open makes a new one and replaces
		// the field.
		popup = new PopupWindow(list, getWidth(), height, true);
		popup.setBackgroundDrawable(new ColorDrawable(mMenuListBackColor));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTitleState(column, false);
				openColumn = -1;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pick is stored before dismissing, so the next open marks this row;
				// dismissing runs the listener that restores the title's closed look.
				selectedRows[column] = position;
				titleTexts.get(column).setText(items[position]);
				popup.dismiss();
				if (isDebug) {
					Log.d(TAG, "column " + column + " row " + position + ": " + items[position]);
				}
				if (menuSelectedListener != null) {
					menuSelectedListener.onSelected(parent, position, column);
				}
			}
		});

		openColumn = column;
		setTitleState(column, true);
		// Anchored to the whole bar, so the list drops from the bar's left edge rather than from
		// the tapped cell.
		popup.showAsDropDown(this);
	}
}
