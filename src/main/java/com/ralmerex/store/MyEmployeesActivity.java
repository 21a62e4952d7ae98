/*
 * Menu screen with three rows, each opening another activity. The commission row is revealed only
 * when the stored "lev_id" equals commissionLevelId. initData binds the rows before afterCreate
 * attaches the click listener.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class MyEmployeesActivity extends BaseFragmentActivity implements OnClickListener {
	
	/**
	 * equals is called on this constant, so a missing stored value simply fails the match and the
	 * row stays hidden.
	 */
	private final String commissionLevelId = "2187";

	private RelativeLayout promotionLayout, memberLayout, commissionLayout;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_my_employees);
	}

	@Override
	protected void initData() {

		backButton.setVisibility(View.VISIBLE);
		titleView.setText("我的员工");
		
		promotionLayout = (RelativeLayout) findViewById(R.id.rlPromotion);
		memberLayout = (RelativeLayout) findViewById(R.id.rlMember);
		commissionLayout = (RelativeLayout) findViewById(R.id.rlCommission);
		
		// 获取用户level_id
		if (commissionLevelId.equals(PrefsStore.loadString("lev_id"))) {
			commissionLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void afterCreate() {
		// The commission row gets a listener even when hidden; it can only be clicked once it has
		// been made visible.
		promotionLayout.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		commissionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rlPromotion:
			startActivity(new Intent(context, EmployeeEditActivity.class));
			break;
			
		case R.id.rlMember:
			startActivity(new Intent(context, EmployeesAdminActivity.class));
			break;
			
		case R.id.rlCommission:
			startActivity(new Intent(context, EmployeeAchivementActivity.class));
			break;

		default:
			
			break;
		}
	}
}
