/*
 * Final step of the province, city and area picker. It lists the areas handed over by
 * SelectCityActivity. On a tap, it opens the screen chosen by the flag extra with the province,
 * city and picked area, then closes the picker screens. reloadData reads the extras and fills the
 * adapter, and the click listener built in initContentView reads those same fields.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.home.BankEditActivity;
import com.ralmerex.model.Region;
import com.ralmerex.set.adapter.RegionAdapter;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.example.online.AuthenticationActivity;
import com.example.online.BaseActivity2;
import com.example.online.R;
import com.example.online.RegisterInfoActivity;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.util.List;

/**
 * 选择区地址
 */

public class SelectAreaActivity extends BaseActivity2 {

    private RegionAdapter adapter; // 地区适配器
    private List<Region> regionList; // 地区地址
    private String provinceName, cityName;
    /**
     * Compared with the four constants below; any other value, including the default 0 when the
     * extra is missing, leads to AddressEditActivity.
     */
    private int flag; // 跳转来源标识

    /**
     * These negative values arrive unchanged through SelectRegionActivity and SelectCityActivity,
     * which only forward flag.
     */
    private final int bankFlag = -111; // 银行信息填写标识
    private final int authFlag = -222; // 开通人标识
    private final int registerFlag = -333; // 注册标识
    private final int userInfoFlag = -444; // 修改个人资料

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_select_region);
        initContentView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    /**
     * 查找布局控件
     */
    @Override
    protected void initContentView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(itemDecoration);

        // Starts with no data; rows are added when reloadData passes regionList to prependAll.
        adapter = new RegionAdapter(context, null, false);
        adapter.setOnItemClickListener(new OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Region data, int position) {
                AppUtils.logNoOp("provinceName>>>" + provinceName);
                // The default target, kept when flag matches none of the four constants.
                Intent intent = new Intent(context, AddressEditActivity.class);
                if (flag == bankFlag) {
                    intent = new Intent(context, BankEditActivity.class);
                } else if (authFlag == flag) {
                    intent = new Intent(context, AuthenticationActivity.class);
                } else if (registerFlag == flag) {
                    intent = new Intent(context, RegisterInfoActivity.class);
                } else if (userInfoFlag == flag) {
                    intent = new Intent(context, UserInfoActivity.class);
                }

                intent.putExtra("provinceName", provinceName);
                intent.putExtra("cityName", cityName);
                // Looks up by position in regionList rather than using data, which relies on the
                // rows being in regionList order.
                intent.putExtra("regionId", regionList.get(position).getRegionId());
                intent.putExtra("regionName", regionList.get(position).getRegionName());
                startActivity(intent);

                // Closes the earlier picker screens as well as this one, so going back from the
                // target does not land inside the picker.
                ActivityStackManager.getInstance().finishActivitiesOf(SelectRegionActivity.class);
                ActivityStackManager.getInstance().finishActivitiesOf(SelectCityActivity.class);
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        titleView.setText("地区选择");
    }

    /**
     * 显示数据
     */
    @Override
    protected void reloadData() {
        showContentState();

        // Read here rather than in initContentView, so a tap before reloadData runs would see flag
        // 0 and null names.
        flag = getIntent().getIntExtra("flag", 0);
        provinceName = getIntent().getStringExtra("provinceName");
        cityName = getIntent().getStringExtra("cityName");
        regionList = getIntent().getParcelableArrayListExtra("children");
        // A null or empty list leaves the content view showing with no rows.
        if (regionList != null && regionList.size() > 0) {
            adapter.prependAll(regionList);
        }
    }
}
