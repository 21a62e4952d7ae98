package com.ralmerex.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View工具
 */
public class ViewUtils {

	/** Removes the view from its parent, if it has one, so that it can be added again. */
	public static void detachFromParent(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
