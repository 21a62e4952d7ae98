/*
 * Middle step of the picker: shows the cities of the province picked in SelectRegionActivity. A
 * tap forwards the flag, the province name, the tapped city's name and that city's children to
 * SelectAreaActivity. This screen stays on the back stack until SelectAreaActivity finishes it
 * after an area is picked.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.model.Region;
import com.ralmerex.set.adapter.RegionAdapter;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity2;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择市
 */

public class SelectCityActivity extends BaseActivity2 {

    private RegionAdapter adapter; // 地区适配器
    private List<Region> regionList; // 地区地址
    private String provinceName;
    private int flag; // 跳转来源标识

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

        // Empty at first; reloadData fills it from the children extra.
        adapter = new RegionAdapter(context, null, false);
        adapter.setOnItemClickListener(new OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Region data, int position) {
                AppUtils.logNoOp("provinceName>>>" + provinceName);
                Intent intent = new Intent(context, SelectAreaActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("provinceName", provinceName);
                // The tapped city's name travels on as cityName, next to the province name that
                // came in with this screen.
                intent.putExtra("cityName", regionList.get(position).getRegionName());

                Bundle bundle = new Bundle();
                // The cast needs getChildren to return an ArrayList, since putParcelableArrayList
                // accepts only that type.
                bundle.putParcelableArrayList("children", (ArrayList<Region>) regionList.get(position).getChildren());
                intent.putExtras(bundle);
                // This screen is not finished here, so going back from the area list returns to
                // the cities.
                startActivity(intent);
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

        // Forwarded unchanged on each tap so SelectAreaActivity can choose its target.
        flag = getIntent().getIntExtra("flag", 0);
        provinceName = getIntent().getStringExtra("provinceName");
        regionList = getIntent().getParcelableArrayListExtra("children");
        // With no children the list stays empty while the content state is shown.
        if (regionList != null && regionList.size() > 0) {
            adapter.prependAll(regionList);
        }
    }
}
