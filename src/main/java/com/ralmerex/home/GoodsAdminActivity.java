/*
 * Menu screen for goods management. A tap on one of the list rows stores a goods_admin_type code
 * in PrefsStore and opens GoodsSaleActivity with a matching title, and the ibAdd button opens
 * AddGoodsActivity. The lookups in initData depend on the layout set in initViews, and the
 * listeners attached in afterCreate depend on those lookups, so the three methods must run in that
 * order.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class GoodsAdminActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout scptLayout;
    private RelativeLayout xxckLayout;
    private RelativeLayout yqckLayout;
    private RelativeLayout offLayout;
    private RelativeLayout subscribeLayout;
    private RelativeLayout jjszLayout;
    private RelativeLayout frsetLayout;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_goods_admin);
    }

    @Override
    protected void initData() {
        titleView.setText("商品管理");
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        scptLayout = (RelativeLayout) findViewById(R.id.rlScpt);
        xxckLayout = (RelativeLayout) findViewById(R.id.rlXxck);
        yqckLayout = (RelativeLayout) findViewById(R.id.rlYqck);
        offLayout = (RelativeLayout) findViewById(R.id.rlOff);
        subscribeLayout = (RelativeLayout) findViewById(R.id.rlSubscribe);
        jjszLayout = (RelativeLayout) findViewById(R.id.rlJjsz);
        frsetLayout = (RelativeLayout) findViewById(R.id.rlFrset);
    }

    @Override
    protected void afterCreate() {
        scptLayout.setOnClickListener(this);
        xxckLayout.setOnClickListener(this);
        yqckLayout.setOnClickListener(this);
        offLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        jjszLayout.setOnClickListener(this);
        // addButton shares this same click handler, and onClick tells it apart by view id.
        addButton.setOnClickListener(this);
        frsetLayout.setOnClickListener(this);
    }

    /**
     * Every tap first requires a network connection; without one, only the not_network toast
     * appears. The switch chooses its action by the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.rlScpt:
                // Each list case saves its own code, from -1 to -4, before startActivity. The
                // value is therefore already stored when GoodsSaleActivity starts, and it
                // overwrites the code from any earlier tap.
                PrefsStore.saveInt("goods_admin_type", -1);
                startActivity(new Intent(GoodsAdminActivity.this, GoodsSaleActivity.class).putExtra("title", "在售商品"));
                break;
            case R.id.rlXxck:
                PrefsStore.saveInt("goods_admin_type", -2);
                startActivity(new Intent(GoodsAdminActivity.this, GoodsSaleActivity.class).putExtra("title", "仓库商品"));
                break;
            case R.id.rlOff:
                PrefsStore.saveInt("goods_admin_type", -3);
                startActivity(new Intent(GoodsAdminActivity.this, GoodsSaleActivity.class).putExtra("title", "已售商品"));
                break;
            case R.id.rlYqck:
                PrefsStore.saveInt("goods_admin_type", -4);
                startActivity(new Intent(GoodsAdminActivity.this, GoodsSaleActivity.class).putExtra("title", "待定商品"));
                break;
            // The ibAdd case opens AddGoodsActivity without writing goods_admin_type.
            case R.id.ibAdd:
                startActivity(new Intent(GoodsAdminActivity.this, AddGoodsActivity.class));
                break;
        }
    }
}
