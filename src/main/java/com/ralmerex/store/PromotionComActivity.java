/*
 * Shows the commissions for the account whose access token is stored, as a paged list driven by
 * pull-to-refresh and load-more. reloadData, onRefresh and onLoadMore each check the network, set
 * the paging fields and loadMode, then call loadCommissions, which queues one GET with a Bearer
 * header and handles the reply later. The response and error listeners read loadMode to decide
 * whether to replace the list, append to it, or switch the whole screen to its empty or error
 * state. pageIndex, previousPageIndex and items are shared across these calls, so each listener
 * depends on the mode and page set just before its request.
 */
package com.ralmerex.store;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Commission;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullableListView.OnLoadListener;
import com.ralmerex.store.adapter.CommissionAdapter;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推广佣金
 */
public class PromotionComActivity extends BaseActivity2 implements OnRefreshListener, OnLoadListener {
    /**
     * The list view and adapter are created in initContentView, which createContentView calls when
     * the content layout is inflated.
     */
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private CommissionAdapter adapter;
    /**
     * Rows shown so far: a full load replaces this list with the parsed page, and each load-more
     * page is appended to it before it is handed to the adapter.
     */
    private List<Commission> items;

    /**
     * One-based page number sent as page_index; onRefresh resets it to 1 and onLoadMore adds 1
     * before the request is built.
     */
    private int pageIndex = 1;
    /**
     * Rows asked for per page, and the test for more data: a reply of 15 rows turns load-more on,
     * while a reply of 9 turns it off and shows the no-more text.
     */
    private int pageSize = 15;
    /**
     * Page to fall back to: with pageIndex 2, load-more asks for page 3, and if that page is empty
     * or the request fails pageIndex goes back to 2, so the next load-more asks for page 3 again.
     */
    private int previousPageIndex = 1;
    /**
     * Starts at 0, which matches neither mode constant, so the first load from reloadData takes
     * the replace branch and, on failure, shows the full error state instead of a refresh or
     * load-more result.
     */
    private int loadMode;

    /**
     * Only the difference between these two values and the initial 0 is used when loadMode is
     * compared.
     */
    private final int MODE_REFRESH = -1;
    private final int MODE_LOAD = -2;

    @Override
    protected void initContentView(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        adapter = new CommissionAdapter(context);
        listView.setAdapter(adapter);
        // Load-more starts off and is turned on only when a reply brings a full page.
        listView.setHasMoreData(false);
    }

    /**
     * The URL reads pageIndex and pageSize when this runs, so callers set those and loadMode
     * first; the listeners run after the call has returned.
     */
    private void loadCommissions() {
        String url = "https://api.shop.example/api/NOrders/promotionorderlist?page_index="+pageIndex+"&page_size="+pageSize;

        StringRequest request = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Leaves the loading state for every reply, even an empty body, before the
                // mode-specific handling.
                showContentState();
                // A refresh ends with showResult(0) on a reply and showResult(1) on the failure
                // paths.
                if (loadMode == MODE_REFRESH)
                    refreshLayout.showResult(0);

                // An empty body stops the load-more spinner, shows a toast and leaves the shown
                // rows unchanged.
                if (TextUtils.isEmpty(response)) {
                    if (loadMode == MODE_LOAD)
                        listView.finishLoading();
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp(">>>" + response);
                if (loadMode == MODE_LOAD) {
                    listView.finishLoading();
                    // Parses this page and appends it to the rows from earlier loads, so items
                    // must already hold a list from a full load.
                    List<Commission> addItems = JsonUtils.parseCommissions(response);
                    if (addItems != null && addItems.size() != 0) {
                        items.addAll(addItems);
                        // A full page means another may follow; a short one means this was the
                        // last.
                        if (addItems.size()>= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            AppUtils.showToast("已加载完全部");
                            listView.setHasMoreData(false);
                            listView.setMore("没有更多了");
                        }
                        adapter.setCommissions(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setHasMoreData(false);
                        listView.setMore("没有更多了");
                        // An empty page undoes the increment from onLoadMore, so the same page
                        // number is asked for next time.
                        pageIndex = previousPageIndex;
                        AppUtils.showToast("没有更多了");
                    }

                } else {
                    // Any mode other than load-more, including the initial 0, replaces the whole
                    // list with the page just fetched.
                    items = JsonUtils.parseCommissions(response);
                    if (items != null && items.size() != 0) {
                        if (items.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            listView.setMore("没有更多了");
                            listView.setHasMoreData(false);
                        }
                        AppUtils.logNoOp("返回：" + items.size());
                        adapter.setCommissions(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // No rows on a full load switches to the empty view, whose text can be
                        // tapped to reload.
                        showEmptyState();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure restores the page from before the request, so a failed load-more
                // or refresh can be retried with the same page numbers.
                pageIndex = previousPageIndex;
                if (loadMode == MODE_REFRESH) {
                    refreshLayout.showResult(1);
                } else if (loadMode == MODE_LOAD) {
                    listView.finishLoading();
                } else {
                    // With no mode set, as on the first load, the whole screen shows the error
                    // state.
                    showErrorState();
                }
                if(error != null && error.networkResponse != null) {
                    // A 401 calls TokenRefresher.refreshToken instead of showing the failure
                    // toast; this request is not resent here.
                    if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                        TokenRefresher.refreshToken(context);
                    }else{
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                }else{
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                // The token is read from PrefsStore each time Volley asks for headers, not when
                // the request object is built.
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue( request);
    }

    @Override
    protected void initViews() {
        titleView.setText("推广佣金");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_promotion_com);
        initContentView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无佣金数据~");
        // Tapping the empty text runs a full reload through reloadData.
        tvEmpty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        return view;
    }

    @Override
    protected void reloadData() {
        // The loading state is shown first, and the error state only if there is no network.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        } else {
            loadCommissions();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            pullToRefreshLayout.showResult(1);
            return;
        }
        // Saves the current page so a failed refresh can put it back, e.g. page 3 before the pull
        // is still 3 after an error.
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        loadCommissions();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        previousPageIndex = pageIndex;
        // The page is advanced before the request; the listeners roll it back on failure or on an
        // empty page.
        pageIndex++;
        loadMode = MODE_LOAD;
        loadCommissions();
    }
}
