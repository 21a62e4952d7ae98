package com.ralmerex.jpush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.UrlUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	private int unreadCount;
	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.logNoOp(">>>广播进来");
		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are dropped before the action is checked, including connection
		// changes.
		if (bundle == null) return;
		AppUtils.logNoOp("123>>>"+intent.getAction());
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			
		}
		else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			// A custom message is shown as a notice. Its extra names the private message (pm_id) that
			// the notice's OK marks read.
			try {
				context.startActivity(new Intent(context, DialogActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("content", bundle.getString("cn.jpush.android.MESSAGE"))
				.putExtra("pm_id", new JSONObject(bundle.getString("cn.jpush.android.EXTRA")).optInt("pm_id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			AppUtils.logNoOp(">>>接收到推送下来的通知");
			// Each notification shown raises the stored unread count by one.
			unreadCount = PrefsStore.loadInt("totalCount", 0) + 1;
			PrefsStore.saveInt("totalCount", unreadCount);
			context.sendBroadcast(new Intent("czy.ACTION_MSG_COUNT"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

			// Opening a notification lowers the stored unread count by one, never below zero.
			unreadCount = PrefsStore.loadInt("totalCount", 0);
			if (unreadCount > 0) unreadCount--;
			PrefsStore.saveInt("totalCount", unreadCount);
			context.sendBroadcast(new Intent("czy.ACTION_MSG_COUNT"));
			String msgStr = bundle.getString("cn.jpush.android.EXTRA");
			AppUtils.logNoOp(">>>>"+msgStr);
			try {
				JSONObject jo = new JSONObject(msgStr);
				// The value is unused, but a missing or non-integer "type" throws here and skips
				// the navigation below.
				jo.getInt("type");
				AppUtils.logNoOp(">>>" + bundle.getString("cn.jpush.android.ALERT"));
				// A missing "targetUrl" also throws; an empty one opens nothing.
				String targetUrl = jo.getString("targetUrl");
				if (!TextUtils.isEmpty(targetUrl)) {
					context.startActivity(new Intent(context, WebGoodsActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("urlStr", UrlUtils.signUrl(targetUrl, null)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	@SuppressLint("NewApi") private static String formatExtras(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int and the connection flag as a boolean; every
			// other key is read as a string.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if ( bundle.getString("cn.jpush.android.EXTRA").isEmpty() ) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject( bundle.getString("cn.jpush.android.EXTRA"));
					// Each key of the JSON payload becomes its own line, prefixed with the outer
					// extra key.
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	// true when the top running task belongs to another package
	public static boolean isAppInBackground(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1);
		return !tasks.isEmpty()
				&& !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}
}
