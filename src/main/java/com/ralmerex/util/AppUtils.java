/*
 * Static helpers shared across the app. They give access to the application context, main thread,
 * looper and handler held by the application class, and post work to that handler. They also cover
 * toasts, chunked logging, network and package checks, price and number formatting, resetting the
 * notification counter, opening the goods web page and saving view snapshots. Helpers without a
 * context parameter reach the context through getContext, so they work only once the application
 * instance exists. Toasts always end up on the main thread: calls from other threads are routed
 * through the main handler.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralmerex.goods.WebGoodsActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Application 相关帮助方法
 * */
public class AppUtils {
	private static final String LOG_TAG = "app";

	/**
	 * Returns the application instance; every helper here that needs a context but takes none as a
	 * parameter goes through this method.
	 */
	public static Context getContext() {
		return MyApplication.getInstance();
	}

	public static Thread getMainThread() {
		return MyApplication.getMainThread();
	}

	public static long getMainThreadId() {
		return MyApplication.getMainThreadId();
	}

	public static Looper getMainLooper() {
		return MyApplication.getMainThreadLooper();
	}

	public static Handler getMainHandler() {
		return MyApplication.getMainHandler();
	}

	/**
	 * Both post helpers queue on the main handler and return the handler's result, which is false
	 * when the runnable could not be queued; interval is in milliseconds.
	 */
	public static boolean postDelayed(Runnable r, long interval) {
		return getMainHandler().postDelayed(r, interval);
	}

	public static boolean post(Runnable r) {
		return getMainHandler().post(r);
	}

	/**
	 * Removes pending posts of this exact runnable object only, so callers must keep the same
	 * instance they passed to post or postDelayed.
	 */
	public static void removeCallbacks(Runnable r) {
		getMainHandler().removeCallbacks(r);
	}

	/**
	 * Inflates with no parent, so the layout params of the layout's root element are not applied;
	 * inflateViewIn does the same with a caller-supplied context such as an activity.
	 */
	public static View inflateView(int id) {
		return LayoutInflater.from(getContext()).inflate(id, null);
	}
	public static View inflateViewIn(Context context, int id) {
		return LayoutInflater.from(context).inflate(id, null);
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static String getString(int id) {
		return getResources().getString(id);
	}

	public static String[] getStringArray(int id) {
		return getResources().getStringArray(id);
	}

	/**
	 * Compares the calling thread's id from Process.myTid with the main thread id recorded by the
	 * application.
	 */
	public static boolean isMainThread() {
		return android.os.Process.myTid() == getMainThreadId();
	}

	/**
	 * On the main thread the task runs synchronously and finishes before this method returns; from
	 * any other thread it is queued and runs after this method has already returned.
	 */
	public static void runOnMainThread(Runnable r) {
		if (isMainThread()) {
			r.run();
		} else {
			post(r);
		}
	}

	public static void showToastResource(int resId) {
		showToast(getString(resId));
	}

	/**
	 * The parameter is final so the anonymous runnable can capture it; the toast must be created
	 * on a thread with a looper, which the main thread has.
	 */
	public static void showToast(final String s) {
		if (isMainThread()) {
			makeToast(s);
		} else {
			post(new Runnable() {
				
				@Override
				public void run() {
					makeToast(s);
				}
			});
		}
	}

	/**
	 * Uses the application context and the long duration, so the toast is not tied to any one
	 * activity.
	 */
	private static void makeToast(String s) {
		Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
	}

	public static void logNoOp(String s) {
	}

	/**
	 * Splits long text because logcat truncates long entries. Here skip is 2001 minus the tag
	 * length, which is 1998 for the three-letter tag, so a 5000-character message is logged as
	 * pieces of 1998, 1998 and 1004 characters, all at error level.
	 */
	public static void logLong(String msg) {
		int skip = 2001 - LOG_TAG.length();
		// The loop runs while more than one piece remains; the remainder is always logged once
		// after it, even when it is empty.
		while (msg.length() > skip) {
			String logContent = msg.substring(0, skip);
			Log.e(LOG_TAG, logContent);
			msg = msg.substring(skip);
		}
		Log.e(LOG_TAG, msg);
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		// Needs the network-state permission; returns true only when there is an active network
		// and it reports itself available, and false when no network is active.
		ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * 获得本地的ip地址
	 */
	public static String getLocalIpAddress() {
		// Walks every interface and each of its addresses in enumeration order and returns the
		// first non-loopback IPv4 address, so with several interfaces up the result depends on
		// that order. Returns an empty string when no address qualifies or listing the interfaces
		// fails.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress
								.getHostAddress())) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			AppUtils.logNoOp("获取本地ip地址失败");
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * 格式化价格
	 * 
	 * @param price
	 */
	public static String formatPrice(double price) {
		// Examples: -3.5 returns "-3.5" unformatted, 0 returns "0.00", 0.5 returns "0.50" and 12.5
		// returns "12.50". The pattern has no grouping, so 1234.5 gives "1234.50", and the decimal
		// separator follows the default locale.
		if (price < 0) {
			return price + "";
		} else if (price == 0) {
			return "0.00";
		} else {
			DecimalFormat df = new DecimalFormat();
			String style = "###.00";
			df.applyPattern(style);
			// The integer part of the pattern has only optional digits, so 0.5 formats as ".50";
			// the prepended "0" turns it into "0.50".
			if (price < 1) {
				return "0" + df.format(price);
			} else {
				return df.format(price);
			}
		}
	}
	/**
	 * 格式化价格，去掉.00
	 * */
	public static String formatPriceNoDecimals(double price){
		// Rounds to a whole number in DecimalFormat's default half-even mode, so 2.5 gives "2" and
		// 3.7 gives "4"; negative input is returned through Double.toString, for example "-2.0".
		if (price < 0) {
			return price + "";
		} else if (price == 0) {
			return "0";
		} else {
			DecimalFormat df = new DecimalFormat();
			String style = "###";
			df.applyPattern(style);
			return df.format(price);
		}
	}
	/**
	 * Treats the value as whole when the integer part times 1000 equals the value times 1000
	 * truncated, so differences below a thousandth are ignored: 2.0 and 2.0004 both give "2",
	 * while 2.5 gives "2.50" through the two-decimal pattern.
	 */
	public static String formatNumber(double num) {
		int intValue = (int) num;
		int intCompareValue = (int) (num * 1000);
		if (intValue * 1000 == intCompareValue) {
			return String.valueOf(intValue);
		} else {
			DecimalFormat df = new DecimalFormat("######0.00");
			return df.format(num);
		}
	}

	/**
	 * 随机字符串
	 */
	public static String randomString(int length) {
		// Draws each character independently from the 62 letters and digits; a length of zero or
		// less gives an empty string.
		Random r = new Random();
		StringBuffer sb = new StringBuffer();
		String data = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for (int i = 0; i < length; i++) {
			sb.append(data.charAt(r.nextInt(data.length())));
		}
		return sb.toString();
	}

	/**
	 * 判断当前应用的进程是否在后台
	 * 
	 * @param context
	 */
	public static boolean isAppInBackground(Context context) {
		boolean isInBackground = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks only the most recent task: the app counts as in the background when that task's
		// top activity belongs to another package, and as in the foreground when the list is
		// empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				isInBackground = true;
			}
		}
		return isInBackground;
	}

	/**
	 * 判断微信客户端是否安装
	 * 
	 * @param context
	 */
	public static boolean isWeChatInstalled(Context context) {
		// Scans the whole installed package list for an exact package-name match; returns false
		// when the list is null or no name matches.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * 点击消息后清除 消息通知、提示数
	 * 
	 * @param name
	 * @param mContext
	 */
	public static void clearNotifications(String name, Context mContext) {
		// Clears the one notification whose id was saved under "notifactionId", then subtracts the
		// stored "serviceNum" from "totalCount" and deletes "serviceNum". With totalCount 5 and
		// serviceNum 2 the stored total becomes 3. The two broadcasts are sent only after the
		// counter has been written.
		JPushInterface.clearNotificationById(mContext.getApplicationContext(), PrefsStore.loadInt("notifactionId", 0));
		int newNum=PrefsStore.loadInt("totalCount", 0)
				-PrefsStore.loadInt("serviceNum", 0);
		PrefsStore.saveInt("totalCount",newNum);
		PrefsStore.removeKey("serviceNum");
		mContext.sendBroadcast(new Intent("czy.ACTION_MSG_COUNT"));
		mContext.sendBroadcast(new Intent("czy.ACTION_TONGZHI"));
	}
	/**
	 * 打开h5
	 * @param context
	 * @param s
	 */
	public static void openWebGoods(Context context, String s) {
		// Passes the URL through UrlUtils.signUrl with no extra parameters and hands the result to
		// the goods web activity under the "urlStr" extra; unlike the variant below, it does not
		// check the network first.
		Intent intent = new Intent(context, WebGoodsActivity.class)
				.putExtra("urlStr", UrlUtils.signUrl(s, null));
		context.startActivity(intent);
	}
	/**
	 * 打开h5
	 * @param context
	 * @param s
	 * @param params
	 */
	public static void openWebGoodsWithParams(Context context, String s,Map<String,String> params) {
		// Without a network it only shows a toast and starts nothing.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		Intent intent = new Intent(context, WebGoodsActivity.class)
				.putExtra("urlStr",UrlUtils.signUrl(s, params));
		context.startActivity(intent);
	}
	
	
	/*
	 * 截屏
	 */
	public static Bitmap captureScreen(Activity context) {
		// Turns on the decor view's drawing cache and returns the cache bitmap itself; the cache
		// stays enabled afterwards.
		context.getWindow().getDecorView().setDrawingCacheEnabled(true);
		Bitmap bmp = context.getWindow().getDecorView().getDrawingCache();
		return bmp;
	}
	
	/**
	 * 将view的绘图缓存保存为图片
	 */
	public static void saveViewAsImage(Context context, View itemView,
			String savedMessage) {
		// The cache is built and copied with createBitmap before being turned off, because turning
		// the cache off discards the cached bitmap.
		itemView.setDrawingCacheEnabled(true);
		itemView.buildDrawingCache(true);
		Bitmap imageBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
		itemView.setDrawingCacheEnabled(false);
		QrCodeHelper helper = new QrCodeHelper();
		helper.savedMessagePrefix = savedMessage;
		// Nothing is saved when the copy is null; the message prefix is set on the helper before
		// it saves.
		if (null != imageBitmap)
			helper.saveToGallery(context, imageBitmap);
	}
	
}
