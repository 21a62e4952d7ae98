package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 设置界面
 */

public class SetActivity extends BaseFragmentActivity {

    @Override
    protected void initViews() {
        // Only the layout is set here; the title and back button are set in initData.
        setContentView(R.layout.aty_set);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("设置");
    }
}
