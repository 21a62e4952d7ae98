/*
 * Shows three clickable entries, each with a numeric badge whose count is read from PrefsStore,
 * and refreshes those badges whenever a "czy.ACTION_KEFU" broadcast arrives. Clicking an entry
 * first requires a network, then hides its badge and calls AppUtils.clearNotifications with an id;
 * the first two entries read that id from PrefsStore and stop with a toast when it is empty, the
 * third uses a fixed id. initData looks up the views that afterCreate later wires to clicks and to
 * the receiver.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class ServiceCenterActivity extends BaseFragmentActivity implements View.OnClickListener{

	private RelativeLayout kfsqLayout;

	private RelativeLayout kfshLayout;

	private RelativeLayout kftsjyLayout;

	private TextView kfsqBadge;
	private TextView kfshBadge;
	private TextView kftsjyBadge;

	/**
	 * Non-null once the receiver has been registered, so registerKefuReceiver registers it at most
	 * once.
	 */
	private IntentFilter kefuFilter;

	private int kfsqCount ;
	private int kfshCount ;
	private int kftsjyCount ;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_service_center);
	}

	@Override
	protected void initData() {
		titleView.setText("客服中心");
		backButton.setVisibility(View.VISIBLE);
		kfsqLayout = (RelativeLayout) findViewById(R.id.rlKFSQ);
		kfshLayout = (RelativeLayout) findViewById(R.id.rlKFSH);
		kftsjyLayout = (RelativeLayout) findViewById(R.id.rlKFTSJY);

		kfsqBadge = (TextView) findViewById(R.id.tvKFSQ);
		kfshBadge = (TextView) findViewById(R.id.tvKFSH);
		kftsjyBadge = (TextView) findViewById(R.id.tvKFTSJY);

		kfsqCount = PrefsStore.loadInt("kfsqNum",0);
		kfshCount = PrefsStore.loadInt("kfshNum",0);
		kftsjyCount = PrefsStore.loadInt("kftsjyNum",0);
		AppUtils.logNoOp("prekfId>>>"+PrefsStore.loadString("prekfId"));
		// On start a badge is only set and shown when its count is above zero; otherwise it keeps
		// its layout visibility.
		if (kfsqCount>0){
			kfsqBadge.setText(kfsqCount+"");
			kfsqBadge.setVisibility(View.VISIBLE);
		}
		if (kfshCount>0){
			kfshBadge.setText(kfshCount+"");
			kfshBadge.setVisibility(View.VISIBLE);
		}
		if (kftsjyCount>0){
			kftsjyBadge.setText(kftsjyCount+"");
			kftsjyBadge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void afterCreate() {

		kfsqLayout.setOnClickListener(this);
		kfshLayout.setOnClickListener(this);
		kftsjyLayout.setOnClickListener(this);
		registerKefuReceiver();
	}

	@Override
	public void onClick(View v) {
		// The network check runs before any branch, including the third entry, which needs no
		// stored id.
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		switch (v.getId()) {
			case R.id.rlKFSQ:
				// An empty stored id aborts before the badge is hidden, so the count stays
				// visible.
				if (TextUtils.isEmpty(PrefsStore.loadString("prekfId"))){

					AppUtils.showToast("获取客服异常");
					return;
				}
				kfsqBadge.setVisibility(View.GONE);
				AppUtils.clearNotifications(PrefsStore.loadString("prekfId"),context);
				break;
			case R.id.rlKFSH:
				if (TextUtils.isEmpty(PrefsStore.loadString("kfId"))){

					AppUtils.showToast("获取客服异常");
					return;
				}
				kfshBadge.setVisibility(View.GONE);
				AppUtils.clearNotifications(PrefsStore.loadString("kfId"),context);
				break;
			case R.id.rlKFTSJY:
				kftsjyBadge.setVisibility(View.GONE);
				// Uses a fixed id instead of one read from PrefsStore.
				AppUtils.clearNotifications("53069",context);
				break;

			default:
				break;
		}
	}

	/**
	 * 注册客服广播
	 */
	public void registerKefuReceiver(){
		// Guards against registering the same receiver twice if this is called again.
		if(kefuFilter == null){
			kefuFilter = new IntentFilter();
			kefuFilter.addAction("czy.ACTION_KEFU");
			registerReceiver(kefuReceiver, kefuFilter);
		}
	}


	/**
	 * 客服广播
	 */
	private BroadcastReceiver kefuReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("czy.ACTION_KEFU")) {

				// Counts are read again from PrefsStore on every broadcast; unlike initData, each
				// badge is hidden explicitly when its count is zero or less.
				kfsqCount = PrefsStore.loadInt("kfsqNum",0);
				kfshCount = PrefsStore.loadInt("kfshNum",0);
				kftsjyCount = PrefsStore.loadInt("kftsjyNum",0);
				if (kfsqCount>0){
					kfsqBadge.setText(kfsqCount+"");
					kfsqBadge.setVisibility(View.VISIBLE);
				}else {
					kfsqBadge.setVisibility(View.GONE);
				}
				if (kfshCount>0){
					kfshBadge.setText(kfshCount+"");
					kfshBadge.setVisibility(View.VISIBLE);
				}else {
					kfshBadge.setVisibility(View.GONE);
				}
				if (kftsjyCount>0){
					kftsjyBadge.setText(kftsjyCount+"");
					kftsjyBadge.setVisibility(View.VISIBLE);
				}else {
					kftsjyBadge.setVisibility(View.GONE);
				}

			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that registerKefuReceiver added in afterCreate.
		unregisterReceiver(kefuReceiver);
	}

}
