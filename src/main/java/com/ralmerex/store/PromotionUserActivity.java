/*
 * Lists the promotion users for the stored access token as a paged pull-to-refresh list.
 * reloadData, onRefresh and onLoadMore check the network, set pageIndex, previousPageIndex and
 * loadMode, then call loadUsers, which queues a GET carrying page_index and page_size and a Bearer
 * header. The body is parsed by JsonUtils.parsePromotionUsers; the response listener replaces the
 * list on a full load, appends on load-more, and turns load-more on only after a full page. The
 * error listener always shows the error state and, on a 401, calls TokenRefresher.refreshToken.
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
import com.ralmerex.model.PromotionUser;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullableListView.OnLoadListener;
import com.ralmerex.store.adapter.PromotionUserAdapter;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推广会员
 */
public class PromotionUserActivity extends BaseActivity2 implements OnRefreshListener,OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private PromotionUserAdapter adapter;
    /**
     * Rows shown so far; a full load replaces this list and each load-more page is appended to it
     * before it is handed to the adapter.
     */
    private List<PromotionUser> users;

    /**
     * One-based page number; onRefresh resets it to 1 and onLoadMore adds 1 before the URL is
     * built.
     */
    private int pageIndex = 1;
    /**
     * A reply with at least this many rows keeps load-more on; with 15, a page of 15 keeps paging
     * and a page of 4 ends it.
     */
    private int pageSize = 15;
    /**
     * Read only in the load-more branch, after onLoadMore has set it from pageIndex, so its
     * initial 0 is never used.
     */
    private int previousPageIndex;
    /**
     * Starts at 0, which matches neither mode constant, so the first load from reloadData takes
     * the replace branch.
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
        adapter = new PromotionUserAdapter(context);
        listView.setAdapter(adapter);
        // Load-more starts off and is turned on only when a reply brings a full page.
        listView.setHasMoreData(false);
    }

    /**
     * The page fields are read when the URL is built, so callers set them and loadMode first; the
     * listeners run after this has returned.
     */
    private void loadUsers() {
        String url = "https://api.shop.example/api/users/promotionuserslist?page_index="+pageIndex+"&page_size="+pageSize;

        StringRequest request = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Leaves the loading state for every reply before the mode-specific handling.
                showContentState();
                // A refresh is ended with showResult(0) on any reply; the failure paths use
                // showResult(1).
                if(loadMode == MODE_REFRESH)
                    refreshLayout.showResult(0);

                if(TextUtils.isEmpty(response)){
                    // An empty body ends a waiting load-more here, before returning.
                    if(loadMode == MODE_LOAD)
                        listView.finishLoading();
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }

                AppUtils.logNoOp(">>>"+response);
                if(!TextUtils.isEmpty(response)){
                    Gson gson=new Gson();

                    if(loadMode == MODE_LOAD){
                        listView.finishLoading();
                        // Parses this page and appends it to the rows from earlier loads, so users
                        // must already hold a list from a full load.
                        List<PromotionUser> addItems = JsonUtils.parsePromotionUsers(response);
                        if (addItems != null && addItems.size() != 0) {
                            users.addAll(addItems);
                            // A full page means another may follow; a short one ends paging and
                            // shows the no-more text.
                            if (addItems.size()>= pageSize) {
                                listView.setHasMoreData(true);
                            } else {
                                AppUtils.showToast("已加载完全部");
                                listView.setHasMoreData(false);
                                listView.setMore("没有更多了");
                            }
                            adapter.setUsers(users);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setHasMoreData(false);
                            listView.setMore("没有更多了");
                            // An empty page sets pageIndex back, e.g. from 3 to 2, so the next
                            // load-more asks for page 3 again.
                            pageIndex = previousPageIndex;
                            AppUtils.showToast("没有更多了");
                        }

                    }else{
                        // Any mode other than load-more, including the initial 0, replaces the
                        // whole list with the page just fetched.
                        users = JsonUtils.parsePromotionUsers(response);
                        if(users != null && users.size() != 0) {
                            if (users.size() >= pageSize) {
                                listView.setHasMoreData(true);
                            } else {
                                listView.setMore("没有更多了");
                                listView.setHasMoreData(false);
                            }
                            AppUtils.logNoOp("返回：" + users.size());
                            adapter.setUsers(users);
                            adapter.notifyDataSetChanged();
                        }else{
                            // No rows on a full load switches to the empty view, whose text can be
                            // tapped to reload.
                            showEmptyState();
                        }
                    }
                }else{
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error state is shown for every failure, whatever the mode.
                showErrorState();
                // The mode picks which extra indicator is stopped, after the error state has been
                // shown.
                if (loadMode == MODE_REFRESH) {
                    refreshLayout.showResult(1);
                } else if (loadMode == MODE_LOAD) {
                    listView.finishLoading();
                }
                if(error != null && error.networkResponse != null) {
                    // A 401 calls TokenRefresher.refreshToken instead of the failure toast; this
                    // request is not resent here.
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
        titleView.setText("推广会员");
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
        TextView emptyText = (TextView) view.findViewById(R.id.tvEmpty);
        emptyText.setText("暂无会员数据~");
        // Tapping the empty text runs a full reload through reloadData.
        emptyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        return view;
    }

    @Override
    protected void reloadData() {
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        } else {
            loadUsers();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            pullToRefreshLayout.showResult(1);
            return;
        }
        // Saves the page in effect before the refresh resets it to 1.
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        loadUsers();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        previousPageIndex = pageIndex;
        // The page is advanced before the request; an empty reply page rolls it back in the
        // response listener.
        pageIndex++;
        loadMode = MODE_LOAD;
        loadUsers();
    }
}
