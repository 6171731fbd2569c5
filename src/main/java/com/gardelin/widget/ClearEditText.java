/*
 * Adds a tap-to-clear icon at the right end of an EditText. The icon shows only while the field
 * has focus and holds text, and a finger lifted inside the icon's horizontal band empties the
 * field. The view registers itself as its own focus and text listener, and both callbacks go
 * through setClearIconVisible, which swaps only the right compound drawable.
 */
package com.gardelin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.gardelin.R;
import com.gardelin.util.AppUtils;

/**
 * 自定义清除按钮的EditText
 *
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

	/*TextWatcher*/
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	/*TextWatcher*/

	private Drawable clearIcon;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right drawable, so one set in the layout is
		// reused; only when none is set is the bundled delete icon loaded.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.key_words_delete);
		}
		// setCompoundDrawables draws a drawable with the bounds it already has, so the 20dp square
		// must be set before the icon is attached.
		clearIcon.setBounds(0, 0, AppUtils.dp2px(20.0F), AppUtils.dp2px(20.0F));
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * 点击右边逻辑
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right slot is non-null only while the icon is shown, so taps do nothing while it is
		// hidden.
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only x is tested: the band is the icon's intrinsic width just left of the right
				// padding, at any height.
				boolean isPressRightIcon = (event.getX() > (getWidth() - getPaddingRight() - 
						clearIcon.getIntrinsicWidth())) && (event.getX() < ((getWidth() - getPaddingRight())));
				if (isPressRightIcon) { 
					setText("");
				}
			}
		}
		// The event still reaches EditText, so cursor placement and focus work as usual.
		return super.onTouchEvent(event);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	// 根据内容来显示或隐藏清除按钮
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		// Slots 0, 1 and 3 are read back so the left, top and bottom drawables survive the swap.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(s.length() > 0);
	}

}
