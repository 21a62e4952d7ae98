/*
 * Offers three order lists: my orders, store orders and distributor orders, each opening
 * PlateformOrderActivity with a matching title. The list type is not sent with the intent; it is
 * saved as -1, -2 or -3 under "type" in PrefsStore just before launch. Nothing opens while the
 * network is unavailable.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 订单管理
 */
public class OrderAdminActivity extends BaseFragmentActivity implements View.OnClickListener{
	private RelativeLayout myOrderLayout;
	private RelativeLayout storeOrderLayout;
	private RelativeLayout salesmanOrderLayout;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_order_admin);
	}

	@Override
	protected void initData() {
		titleView.setText("订单管理");
		backButton.setVisibility(View.VISIBLE);
		myOrderLayout = (RelativeLayout) findViewById(R.id.rlMyOrder);
		storeOrderLayout = (RelativeLayout) findViewById(R.id.rlStoreOrder);
		salesmanOrderLayout = (RelativeLayout) findViewById(R.id.rlSalesmanOrder);
	}

	@Override
	protected void afterCreate() {
		// Only these three rows use this click listener, so onClick sees only their ids.
		myOrderLayout.setOnClickListener(this);
		storeOrderLayout.setOnClickListener(this);
		salesmanOrderLayout.setOnClickListener(this);
	}// end afterCreate

	@Override
	public void onClick(View v) {
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		// The intent is built before the switch, and each case adds only its title.
		Intent intent = new Intent(this,PlateformOrderActivity.class);
		switch (v.getId()) {
		case R.id.rlMyOrder:
			// The stored type must be written before startActivity, because it is shared through
			// preferences and not passed in the intent.
			PrefsStore.saveInt("type", -1);//-1:我的订单;-2:店铺订单;-3:分销商订单
			intent.putExtra("title", "我的订单");
			break;
		case R.id.rlStoreOrder:
			PrefsStore.saveInt("type", -2);//-1:我的订单;-2:店铺订单;-3:分销商订单
			intent.putExtra("title", "店铺订单");
			break;
		case R.id.rlSalesmanOrder:
			PrefsStore.saveInt("type", -3);//-1:我的订单;-2:店铺订单;-3:分销商订单
			intent.putExtra("title", "分销商订单");
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	
	

}
