/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. initView takes the right compound drawable from the
 * layout or falls back to a resource, hides it, and registers the view as its own focus and text
 * listener. onFocusChange and onTextChanged then toggle the icon through setClearIconVisible, and
 * onTouchEvent checks where an up event lands. It also builds a horizontal shake animation.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.example.online.R;

public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {
	private Drawable clearIcon;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Index 2 is the right drawable. Bounds must be set because setCompoundDrawables draws
		// with the drawable's own bounds.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.icon_sc);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Checked only while the icon is shown, so a tap at the right edge does nothing when
			// the icon is hidden.
			if (getCompoundDrawables()[2] != null) {
				// a tap inside the right drawable's area clears the text
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < (getWidth() - getPaddingRight()));
				if (touchable) {
					this.setText("");
				}
			}
		}
		// The event is still passed on, so normal cursor and focus handling runs after clearing.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		// Slots 0, 1 and 3 (left, top, bottom) are read back and passed in again, so only the
		// right slot changes.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Without this guard, text set in code on an unfocused field would show the icon.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void startShake() {
		this.setAnimation(createShakeAnimation(5));
	}

	/**
	 * CycleInterpolator repeats the 10 px shift count times within the 1000 ms, so with count 5
	 * each back-and-forth lasts 200 ms.
	 */
	public static Animation createShakeAnimation(int count) {
		int duration = 1000;
		Animation a = new TranslateAnimation(0, +10f, 0, 0f);
		a.setInterpolator(new CycleInterpolator(count));
		a.setDuration(duration);
		return a;
	}
}
