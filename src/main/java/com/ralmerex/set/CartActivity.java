/*
 * Shows the shopping-cart screen: initViews sets the aty_cart layout, and initData reveals the
 * back button and sets the title.
 */
package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 购物车
 */
public class CartActivity extends BaseFragmentActivity {
    @Override
    protected void initViews() {
        setContentView(R.layout.aty_cart);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("购物车");
    }
}
