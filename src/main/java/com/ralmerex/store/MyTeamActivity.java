/*
 * Team menu screen with no data of its own: four rows open InviteCodeAdminActivity,
 * DistrosActivity, ProfitsOrderActivity or IncomeStatementActivity. initViews sets the layout,
 * initData looks up the rows, and afterCreate makes this activity their click listener.
 * afterCreate uses the row fields, so it depends on initData having run first.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class MyTeamActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout promotionLayout, memberLayout, commissionLayout, incomeLayout;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_my_team);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的团队");

        promotionLayout = findViewById(R.id.rlPromotion);//一键推广
        memberLayout = findViewById(R.id.rlMember);//成员管理
        commissionLayout = findViewById(R.id.rlCommission);//分销订单
        incomeLayout = findViewById(R.id.rlIncome);//收支明细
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
        // Dispatch is by view id. Clicks from any other view reach default and do nothing.
        switch (v.getId()) {
            case R.id.rlPromotion:
                startActivity(new Intent(context, InviteCodeAdminActivity.class));
                break;
            case R.id.rlMember:
                startActivity(new Intent(context, DistrosActivity.class));
                break;
            case R.id.rlCommission:
                startActivity(new Intent(context, ProfitsOrderActivity.class));
                break;
            case R.id.rlIncome:
                startActivity(new Intent(context, IncomeStatementActivity.class));
                break;
            default:
                break;
        }
    }
}
