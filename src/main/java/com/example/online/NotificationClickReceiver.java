/*
 * Opens ServiceCenterActivity when the czy.ACTION_CHAT action arrives; any other action is
 * ignored.
 */
package com.example.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmerex.home.ServiceCenterActivity;

/**
 * 点击客服消息通知（NotificationHelper 发出的 czy.ACTION_CHAT）后打开客服中心
 */
public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("czy.ACTION_CHAT".equals(intent.getAction())) {
			// A receiver's context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
			// start an activity from it.
			context.startActivity(new Intent(context, ServiceCenterActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
