/*
 * First step of the picker: loads the province tree, where each entry holds its cities as children
 * and each city its areas. A tap passes the chosen province's children to SelectCityActivity. The
 * tree comes from PrefsStore when a cached copy parses to a non-empty list; otherwise loadRegions
 * fetches it with a bearer token, caches the returned text and parses it. The base activity's
 * loading, content, empty and error states follow each path, and an unauthorized reply starts a
 * token refresh.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Region;
import com.ralmerex.model.ResultData;
import com.ralmerex.set.adapter.RegionAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择省份
 */

public class SelectRegionActivity extends BaseActivity2 {

    private RegionAdapter adapter; // 地区适配器
    private List<Region> regionList; // 地区地址
    /**
     * Read from the intent in reloadData and forwarded on every tap, so the area screen knows
     * which screen to open.
     */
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

        adapter = new RegionAdapter(context, null, false);
        adapter.setOnItemClickListener(new OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Region data, int position) {
                Intent intent = new Intent(context, SelectCityActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("provinceName", regionList.get(position).getRegionName());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("children", (ArrayList<Region>) regionList.get(position).getChildren());
                intent.putExtras(bundle);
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
        // Loading is shown first, and the network check runs before the cache is read, so cached
        // regions are not shown while offline.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }

        flag = getIntent().getIntExtra("flag", 0);

        // Only an empty cache goes straight to the network; a non-empty cache is parsed first.
        if (TextUtils.isEmpty(PrefsStore.getRegion())) {
            loadRegions();
        } else {
            showContentState();
            regionList = JsonUtils.parseRegions(PrefsStore.getRegion());
            if (regionList != null && regionList.size() > 0) {
                adapter.prependAll(regionList);
                AppUtils.logNoOp("返回：" + regionList.size());
            } else {
                loadRegions();
            }
        }
    }

    /**
     * 动态获取地区
     */
    private void loadRegions() {
        StringRequest request = new StringRequest("https://api.shop.example/api/config/getregionslist", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                AppUtils.logNoOp(">>>" + s);
                // Content is shown before parsing, and the empty or error state below replaces it
                // when needed.
                showContentState();
                ResultData data = JsonUtils.fromJson(s, ResultData.class);
                if (data.isSuccess()) {
                    // The cache holds the same text that is parsed just below, so a
                    // cached read and a fresh fetch parse the same text.
                    PrefsStore.setRegion(data.getData());
                    // The same text just cached is parsed here, so a later cached start gives the
                    // same list as this fetch.
                    regionList = JsonUtils.parseRegions(data.getData());
                    if (regionList != null && regionList.size() > 0) {
                        adapter.prependAll(regionList);
                        AppUtils.logNoOp("返回：" + regionList.size());
                    } else {
                        showEmptyState();
                    }
                } else {
                    // A reply the server marks as failed shows the error state with no toast.
                    showErrorState();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure shows the error state first; the checks below only choose the
                // toast.
                showErrorState();
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if (error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                    // A 401 reply triggers TokenRefresher.refreshToken. The region request is not
                    // retried here; the user has to reload after the refresh.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> head = new HashMap<>();
                // The token is read from PrefsStore on each request, so a refreshed token is used
                // on the next load.
                head.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return head;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
