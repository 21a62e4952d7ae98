/*
 * Takes one snapshot of the display's size and density from an Activity at construction and
 * converts between dp, px and sp with it. The fields are filled once by loadMetrics, so later
 * rotation or display changes are not reflected unless a setter overwrites them. The static dpToPx
 * reads the current metrics instead. The navigation-bar height is the real screen height, found
 * through reflection, minus the usable height.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * Activty的屏幕适配
 *
 */
public class ScreenMetrics {

	private float scaledDensity;
	private Activity activity;
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕的宽(单位：px) */
	private int screenWidth;
	
	/** 屏幕的高(单位:px) */
	private int screenHeight;

    /** 屏幕密度(0.75/1.0/1.5) */
    private float density;

    /** 屏幕密度DPI(120/160/240) */
    private int densityDpi;
    
    

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	/**
	 * dp转成px
	 * 
	 * @param dp
	 */
	public int dpToPx(int dp) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative values: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * dp转成px，不需要Activity
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * px转成dp
	 */
	public int pxToDp(int px) {
		return (int) (px / density + 0.5f);
	}
	
	/**
	 * px转成sp
	 */
	public float pxToSp(int px) {
		// Unlike the dp conversions, this does not round, so the result can be fractional.
		return (px / scaledDensity);
	}

	
	/**
	 * 构造器
	 * 
	 * @param activity
	 *            Activity
	 */
	public ScreenMetrics(Activity activity) {
		this.activity = activity;
		// Metrics are read at once, so the Activity must already have a window manager; a later
		// setActivity call does not reload them.
		loadMetrics();
	}

	/**
	 * 加载属性
	 */
	private void loadMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
		scaledDensity = dm.scaledDensity;
	}
	
	/**
	 * 虚拟导航栏高度：屏幕真实高度减去可用高度
	 */
	public int  getNavigationBarHeight(){
		// Real minus usable height, for example 1920 − 1794 = 126 px; if getRealHeight fails and
		// returns 0, the result is negative.
		int navigationBarHeight =getRealHeight()-screenHeight;
		AppUtils.logNoOp("virvalHeight>>>>"+navigationBarHeight);
		return navigationBarHeight;
	}

	/**
	 * 通过反射调用getRealMetrics获取屏幕真实高度，失败时返回0
	 */
	public int getRealHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		int realHeight=0;
		try {
			// getRealMetrics is looked up by reflection, and any exception on the way is caught
			// and yields a height of 0.
			Class c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
			method.invoke(display, dm);
			realHeight = dm.heightPixels;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			realHeight = 0;
		}

		return  realHeight;
	}

	public float getScaledDensity() {
		return scaledDensity;
	}

	

}
