/*
 * Message center screen: initViews sets the aty_message_center layout, and initData then sets the
 * 消息中心 title and shows the back button.
 */
package com.ralmerex.home;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 说明: 消息中心
 */
public class MessageCenterActivity extends BaseFragmentActivity {
    @Override
    protected void initViews() {
        setContentView(R.layout.aty_message_center);
    }

    @Override
    protected void initData() {
        titleView.setText("消息中心");
        backButton.setVisibility(View.VISIBLE);
    }
}
