/*
 * Menu screen with four rows, each opening another activity. The commission and income rows are
 * revealed only when the stored "lev_id" equals commissionLevelId. The member row opens one of two
 * activities depending on that same check, made again at click time. Views are bound in initData
 * before afterCreate attaches the click listener.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class MyPromotionActivity extends BaseFragmentActivity implements OnClickListener {

	private final String commissionLevelId = "2187";

	/**
	 * Only promotion and member are visible by default; the other two depend on the level check in
	 * initData.
	 */
	private RelativeLayout promotionLayout, memberLayout, commissionLayout,
			incomeLayout;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_my_promotion);
	}

	@Override
	protected void initData() {

		backButton.setVisibility(View.VISIBLE);
		titleView.setText("我的推广");

		promotionLayout = (RelativeLayout) findViewById(R.id.rlPromotion);
		memberLayout = (RelativeLayout) findViewById(R.id.rlMember);
		commissionLayout = (RelativeLayout) findViewById(R.id.rlCommission);
		incomeLayout = (RelativeLayout) findViewById(R.id.rlIncome);

		// 获取用户level_id
		if (commissionLevelId.equals(PrefsStore.loadString("lev_id"))) {
			commissionLayout.setVisibility(View.VISIBLE);
			incomeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void afterCreate() {
		promotionLayout.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		commissionLayout.setOnClickListener(this);
		incomeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rlPromotion:
			startActivity(new Intent(context, PromotionActivity.class));
			break;

		case R.id.rlMember:
			// 获取用户level_id
			if (commissionLevelId.equals(PrefsStore.loadString("lev_id"))) {
				startActivity(new Intent(context, PromotionUserActivity.class));
			} else {
				startActivity(new Intent(context, PromotionMemberActivity.class));
			}
			break;

		case R.id.rlCommission:
			startActivity(new Intent(context, PromotionComActivity.class));
			break;

		case R.id.rlIncome:
			startActivity(new Intent(context, PromotionReportActivity.class));
			break;

		default:

			break;
		}
	}
}
