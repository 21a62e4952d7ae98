/*
 * Lets the user pick a product category in two steps. reloadData reads the selection flag from the
 * intent and loads the whole category tree in one unpaged GET. The top-level categories fill a
 * RegionAdapter, and the tree is also stored as JSON in PrefsStore under "categories". Tapping a
 * category opens SelectCateChildrenActivity with the flag, the category name and that category's
 * children.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.ralmerex.model.Category;
import com.ralmerex.model.ResultData;
import com.ralmerex.product.adapter.RegionAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCateActivity extends BaseActivity2 {

    private RegionAdapter categoryAdapter;
    private List<Category> categories;
    /**
     * Value of the "flag" extra, or 0 if it is absent. It is read on every reload and is only
     * passed on to the child screen.
     */
    private int selectFlag;

    @Override
    protected void initViews() {
        titleView.setText("选择分类");
    }

    @Override
    protected View createContentView() {
        // The RecyclerView and its click listener are wired as soon as the view is built, before
        // loadCategories can deliver data.
        View errorView = AppUtils.inflateView(com.example.online.R.layout.aty_select_region);
        initContentView(errorView);
        return errorView;
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateView(com.example.online.R.layout.loadpage_empty);
        return emptyView;
    }

    @Override
    protected void initContentView(View contentView) {
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(com.example.online.R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, com.example.online.R.drawable.custom_divider));
        recyclerView.addItemDecoration(itemDecoration);
        categoryAdapter = new RegionAdapter(context, null, false);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Category cate, int position) {
                Intent intent = new Intent(context, SelectCateChildrenActivity.class);
                // The flag is forwarded unchanged, so the child screen gets the same value this
                // screen was started with.
                intent.putExtra("flag", selectFlag);
                intent.putExtra("cateName", cate.getCategoryName());
                Bundle bundle = new Bundle();
                // The cast requires getChildren to return an ArrayList with Parcelable elements;
                // any other list type throws ClassCastException here.
                bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) cate.getChildren());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    protected void reloadData() {
        showLoadingState();
        boolean isConnected = AppUtils.isNetworkAvailable();
        if (!isConnected) {
            AppUtils.showToastResource(com.example.online.R.string.not_network);
            showErrorState();
            return;
        }
        // Read here rather than in initViews, so the flag is set again on each reload before
        // loadCategories runs.
        selectFlag = getIntent().getIntExtra("flag", 0);
        loadCategories();
    }

    // 商品分类
    private void loadCategories() {
        StringRequest stringRequest = new StringRequest("https://api.mall.example/api/product/getcatelist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        showContentState();
                        if (!TextUtils.isEmpty(response)) {
                            ResultData data = JsonUtils.fromJson(response, ResultData.class);
                            if (data.isSuccess()) {
                                Gson gson = new Gson();
                                String content = data.getData();
                                categories = JsonUtils.parseCategories(content);
                                // A null or empty result leaves the content state with no rows and
                                // only shows the failure toast. The stored copy is left as it was.
                                if (categories != null && categories.size() > 0) {
                                    categoryAdapter.replaceAll(categories);
                                    // The tree is saved only after a non-empty parse, and each
                                    // save overwrites the previous value under the same key.
                                    PrefsStore.saveString("categories", gson.toJson(categories));
                                } else {
                                    AppUtils.showToastResource(com.example.online.R.string.data_fail);
                                }
                            } else {
                                AppUtils.showToast(data.getMessage());
                            }
                        } else {
                            // An empty body is reported like a failed request, with the error
                            // state and a toast.
                            showErrorState();
                            AppUtils.showToastResource(com.example.online.R.string.data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorState();
                        // Only a 401 that carries a response triggers a token refresh; other
                        // failures just show the error state.
                        if (error != null && null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            TokenRefresher.refreshToken(context);
                        }
                    }
                }) {
            // Headers are built at send time, so each request carries the token currently stored
            // in PrefsStore.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String accessToken = PrefsStore.getAccessToken();
                map.put("Authorization", "Bearer " + accessToken);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }
}
