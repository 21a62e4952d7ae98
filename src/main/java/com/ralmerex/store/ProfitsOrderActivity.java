/*
 * Paged list of distribution orders, fetched from the profitsorderlist endpoint 15 at a time.
 * Three entry points share one request. reloadData does the first full-screen load with loadMode
 * 0, onRefresh reloads page 1 in refreshMode, and onLoadMore asks for the next page in
 * loadMoreMode. The listeners in loadOrders read loadMode to decide which indicator to close and
 * whether to replace orderList or extend it. Each entry point moves pageIndex before the request,
 * while lastPageIndex keeps the previous value so that a failed or empty page can roll it back.
 */
package com.ralmerex.store;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ProfitsOrder;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.store.adapter.ProfitsOrderAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfitsOrderActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    private ProfitsOrderAdapter adapter;
    private List<ProfitsOrder> orderList;

    /**
     * pageIndex starts at 1 and is sent as page_index. pageSize is both the page_size sent and the
     * threshold for deciding that more pages may follow.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private int lastPageIndex;
    /**
     * Neither mode value is 0, so the loadMode 0 set by reloadData marks a first load, whose
     * errors switch the whole screen to showErrorState.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    private int loadMode;

    @Override
    protected void initContentView(View rootView) {

        refreshLayout = rootView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        listView = rootView.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        adapter = new ProfitsOrderAdapter(context);
        listView.setAdapter(adapter);
        // Load-more stays off until a page comes back full.
        listView.setHasMoreData(false);
    }

    private void loadOrders() {
        String params = "?page_index=" + pageIndex +
                "&page_size=" + pageSize;
        String url = "https://api.store.example/api/NOrders/profitsorderlist" + params;
        // Without a method argument, Volley sends this request as a GET.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                // Any response, even an empty one, replaces the loading or error state with the
                // content view before its body is checked.
                showContentState();
                if (loadMode == refreshMode) {
                    refreshLayout.showResult(0);
                }

                AppUtils.logNoOp(">>>" + result);
                if (TextUtils.isEmpty(result)) {
                    // On an empty body, a load-more rolls pageIndex back so the same page is asked
                    // for next time. For example, page 3 failing returns pageIndex to 2, and the
                    // next load-more requests 3 again.
                    if (loadMode == loadMoreMode) {
                        listView.finishLoading();
                        pageIndex = lastPageIndex;
                    }
                    AppUtils.showToast("数据异常");
                    return;
                }

                if (loadMode == loadMoreMode) {
                    listView.finishLoading();
                    // Load-more appends to the orderList built by an earlier load and hands the
                    // whole list to the adapter again.
                    List<ProfitsOrder> addItems = JsonUtils.parseProfitsOrders(result);
                    if (null != addItems && addItems.size() != 0) {
                        orderList.addAll(addItems);
                        // A full page means more may follow. 15 items keep load-more on, while 9
                        // items show the end notice and turn it off.
                        if (addItems.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            AppUtils.showToast("已加载完全部");
                            listView.setHasMoreData(false);
                            listView.setMore("没有更多了");
                        }
                        adapter.setOrders(orderList);
                    } else {
                        // An empty page also ends paging and undoes the increment; for example,
                        // pageIndex 4 goes back to 3.
                        listView.setHasMoreData(false);
                        listView.setMore("没有更多了");
                        pageIndex = lastPageIndex;
                        AppUtils.showToast("没有更多了");
                    }
                } else {
                    // A first load or refresh replaces the list entirely with the parsed page 1.
                    orderList = JsonUtils.parseProfitsOrders(result);
                    if (null != orderList && orderList.size() != 0) {
                        if (orderList.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            listView.setMore("没有更多了");
                            listView.setHasMoreData(false);
                        }
                        AppUtils.logNoOp("返回：" + orderList.size());
                        adapter.setOrders(orderList);
                    } else {
                        // No orders on page 1 switches to the empty view, whose text calls
                        // reloadData when tapped.
                        showEmptyState();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error first undoes the page move. For a refresh, this restores the page
                // reached before the pull, because onRefresh had set pageIndex to 1.
                pageIndex = lastPageIndex;
                if (loadMode == refreshMode) {
                    refreshLayout.showResult(1);
                } else if (loadMode == loadMoreMode) {
                    listView.finishLoading();
                } else {
                    showErrorState();
                }

                if (null != error && null != error.networkResponse) {
                    // A 401 starts a token refresh instead of the failure toast. The page is not
                    // requested again here.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Volley fetches headers at send time, so the current access token from PrefsStore
                // is used.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void initViews() {
        titleView.setText("分销订单");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View rootView = AppUtils.inflateView(R.layout.aty_promotion_com);
        initContentView(rootView);
        return rootView;
    }

    @Override
    protected View createEmptyView() {
        View rootView = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView emptyView = rootView.findViewById(R.id.tvEmpty);
        emptyView.setText("暂无分销订单~");
        // Tapping the empty message retries the full first load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        return rootView;
    }

    @Override
    protected void reloadData() {
        // Without a network no request is made, and the screen falls back to showErrorState.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        // Resetting both page counters to 1 makes this a fresh first load, whatever paging
        // happened before.
        loadMode = 0;
        pageIndex = 1;
        lastPageIndex = 1;
        loadOrders();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Without a network, the pull indicator is closed with result 1, and the page counters and
        // loadMode stay untouched.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            pullToRefreshLayout.showResult(1);
            return;
        }

        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        loadOrders();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }

        // lastPageIndex is saved before the increment so that an error or an empty page can
        // restore it.
        lastPageIndex = pageIndex;
        pageIndex++;
        loadMode = loadMoreMode;
        loadOrders();
    }
}
