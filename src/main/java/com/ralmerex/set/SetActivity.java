/*
 * Settings screen that opens a screen for each tapped row, with two exceptions. The name row first
 * loads the member through MemberImageHelper and opens EditNameActivity only when onMemberLoaded
 * delivers it. The logout row hands off to TokenRefresher.logout. Of the three MemberCallback
 * methods, only onMemberLoaded does anything.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.ralmerex.model.Member;
import com.ralmerex.model.WaitNum;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;

import java.util.List;

/**
 * 设置界面
 */

public class SetActivity extends BaseFragmentActivity implements View.OnClickListener, MemberImageHelper.MemberCallback {

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_set);
    }

    @Override
    protected void initData() {
        // initViews has already set the layout, so the rows can be found and wired here.
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("设置");
        findViewById(R.id.tvEditName).setOnClickListener(this);
        findViewById(R.id.tvModifyPwd).setOnClickListener(this);
        findViewById(R.id.tvPayPwd).setOnClickListener(this);
        findViewById(R.id.tvIncode).setOnClickListener(this);
        findViewById(R.id.tvSubscribes).setOnClickListener(this);
        findViewById(R.id.tvAbout).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEditName:
                // 修改姓名需要会员信息，取到后再打开
                MemberImageHelper memberHelper = new MemberImageHelper(context);
                memberHelper.setCallback(this);
                memberHelper.loadMember();
                break;
            case R.id.tvModifyPwd:
                startActivity(new Intent(context, ModifypwdActivity.class));
                break;
            case R.id.tvPayPwd:
                startActivity(new Intent(context, PaymentPwdActivity.class));
                break;
            case R.id.tvIncode:
                startActivity(new Intent(context, IncodeSetActivity.class));
                break;
            case R.id.tvSubscribes:
                // The shop name is read from PrefsStore at tap time and passed as the shopName
                // extra.
                startActivity(new Intent(context, SubscribesActivity.class).putExtra("shopName", PrefsStore.getShopName()));
                break;
            case R.id.tvAbout:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.tvLogout:
                TokenRefresher.logout(context);
                break;
        }
    }

    @Override
    public void onMemberLoaded(Member member) {
        Bundle bundle = new Bundle();
        // The loaded member travels as a Parcelable under "member" for the name screen to read.
        bundle.putParcelable("member", member);
        startActivity(new Intent(context, EditNameActivity.class).putExtras(bundle));
    }

    @Override
    public void onWaitNumsLoaded(List<WaitNum> waitNums) {
    }

    @Override
    public void onFailed() {
    }
}
