package com.example.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralmerex.fragment.CartWebFragment;
import com.ralmerex.fragment.DistributionIndexFragment;
import com.ralmerex.fragment.FragmentFactory;
import com.ralmerex.fragment.HomeFragment2;
import com.ralmerex.fragment.MyFragment;
import com.ralmerex.fragment.MyFragment2;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.PrefsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面：底部五个tab（首页、分类、消息、购物车、我的），页面由 FragmentFactory 按位置给出；
 * 受邀注册的会员和分销合伙人的首页、购物车、我的用较早的几页（见 olderPage）
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /** 按 FragmentFactory 的位置排列 */
    private final int[] tabIds = {R.id.rbHome, R.id.rbCategory, R.id.rbMessage, R.id.rbCart, R.id.rbMy};
    private FragmentFactory fragmentFactory = new FragmentFactory();
    private Map<Integer, Fragment> pages = new HashMap<>();
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_main);
        // 退出登录时与其他页面一起关闭
        ActivityStackManager.getInstance().pushActivity(this);
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rgTabs);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.rbHome);
        IntentFilter filter = new IntentFilter("czy.ACTION_MSG_COUNT");
        registerReceiver(msgCountReceiver, filter);
        showMsgCount();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(msgCountReceiver);
        super.onDestroy();
    }

    /** 未读数（totalCount）变了：AppUtils.clearNotifications、MyReceiver 改动后广播 */
    private BroadcastReceiver msgCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMsgCount();
        }
    };

    /** 消息tab上显示未读数 */
    private void showMsgCount() {
        int count = PrefsStore.loadInt("totalCount", 0);
        ((RadioButton) findViewById(R.id.rbMessage)).setText(count > 0 ? "消息(" + count + ")" : "消息");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /**
     * 隐藏当前页，显示（首次时添加）所选位置的页面
     */
    private void showTab(int position) {
        Fragment fragment = pages.get(position);
        if (fragment == null) {
            fragment = olderPage(position);
            if (fragment == null) {
                fragment = fragmentFactory.getFragment(position);
            }
            pages.put(position, fragment);
        }
        // RadioGroup.check 会连着通知两次
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.flContent, fragment);
        }
        transaction.commit();
        currentFragment = fragment;
    }

    /**
     * 受邀注册的会员（isNew：IncodeSetActivity 写入，并通知 HomeFragment2、MyFragment2 刷新）用 HomeFragment2、
     * CartWebFragment、MyFragment2；分销合伙人（ispartner）用分销首页与带分销订单的 MyFragment；其余为 null
     */
    private Fragment olderPage(int position) {
        boolean invited = PrefsStore.loadInt("isNew", 0) == 1;
        boolean partner = PrefsStore.loadInt("ispartner", 0) == 1;
        switch (position) {
            case 0:
                return invited ? new HomeFragment2() : partner ? new DistributionIndexFragment() : null;
            case 3:
                return invited ? new CartWebFragment() : null;
            case 4:
                return invited ? new MyFragment2() : partner ? new MyFragment() : null;
        }
        return null;
    }
}
