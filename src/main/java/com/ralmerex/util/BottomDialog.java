/*
 * Builds a title-less dialog whose window sits on the bottom edge at full screen width, as tall as
 * its content.
 */
package com.ralmerex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog showing the given view across the bottom of the screen.
 */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context, View contentView) {
		super(context);
		// Window features must be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
