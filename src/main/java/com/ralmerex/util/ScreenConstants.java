package com.ralmerex.util;

import android.content.res.Resources;

/**
 * 屏幕常量
 */
public class ScreenConstants {

	/** 屏幕的宽(单位：px) */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
