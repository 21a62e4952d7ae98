/*
 * Shows a paged list of mall notices with pull-to-refresh and load-more. loadArticles fetches one
 * page using pageIndex and pageSize. onRefresh resets to page 1 and onLoadMore advances one page;
 * each first saves the old index in savedPageIndex and sets loadMode. The shared response handler
 * uses loadMode to decide whether to replace or append the list and which progress indicator to
 * close. Tapping a row opens ArticleInfoActivity for that article.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.ArticleAdapter;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Articles;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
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

/**
 * 商城公告
 */
public class ArticleListActivity extends BaseActivity2 implements
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * Starts at 0, which marks the first load from reloadData; only the gesture callbacks set it
     * to -1 or -2, and it is not cleared afterwards.
     */
    private int loadMode;//-1：刷新;-2:加载更多;
    /**
     * savedPageIndex holds the page to return to when a request fails or returns no rows, undoing
     * the change made just before the request.
     */
    private int pageIndex = 1, pageSize = 15, savedPageIndex;
    /**
     * categoryId is sent as the cateId query value for every page.
     */
    private final int modeRefresh = -1, modeLoadMore = -2, categoryId = 1250;
    private List<ArticleInfo> articles;
    private ArticleAdapter adapter;

    @Override
    protected void initViews() {
        titleView.setText("商城公告");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_article);
        initContentView(view);
        return view;
    }

    @Override
    protected void initContentView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        // On first creation articles is still null, so load-more starts disabled until a full page
        // arrives.
        if (articles != null && articles.size() >= pageSize) {
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }
        adapter = new ArticleAdapter(context);
        adapter.setArticles(articles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void reloadData() {
        // The loading state covers the screen until a response arrives; when offline, the error
        // state replaces it at once.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        loadArticles();
    }

    private void loadArticles() {
        // Checked again because the gesture callbacks also call loadArticles.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        String param = "?cateId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.shop.example/api/Article/GetList" + param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The indicator that started this request is closed before the body is examined: 0
                // tells the refresh header the refresh worked, and mode 0 reveals the content
                // view.
                if (loadMode == modeRefresh) { //刷新
                    refreshLayout.showResult(0);
                } else if (loadMode == modeLoadMore) {
                    //加载更多
                    listView.finishLoading();
                } else {
                    showContentState();
                }
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp(">>>" + response);
                    if (loadMode == modeLoadMore) { //加载更多
                        Articles articles = JsonUtils.fromJson(response, Articles.class);
                        List<ArticleInfo> list = articles.getRows();
                        // An empty extra page means the list has ended, and the index goes back
                        // from 3 to 2, so a later load-more asks for page 3 again.
                        if (list == null || list.size() == 0) { //无数据
                            listView.setHasMoreData(false);
                            pageIndex = savedPageIndex;
                        } else {
                            ArticleListActivity.this.articles.addAll(list);
                            // A full page of 15 rows means more may follow; a shorter page, say 7
                            // rows, is taken as the last one.
                            if (list.size() >= pageSize) { //页面满
                                listView.setHasMoreData(true);
                            } else {
                                AppUtils.showToast("已加载完全部信息");
                                listView.setHasMoreData(false);
                            }
                            adapter.setArticles(ArticleListActivity.this.articles);
                        }
                    } else {
                        Articles articles = JsonUtils.fromJson(response, Articles.class);
                        // Refresh and the first load replace the whole list with page one's rows,
                        // dropping pages appended earlier; an empty page shows the empty view.
                        ArticleListActivity.this.articles = articles.getRows();
                        if (ArticleListActivity.this.articles == null || ArticleListActivity.this.articles.size() == 0) {
                            showEmptyState();
                        } else {
                            if (ArticleListActivity.this.articles.size() >= pageSize) { //页面满
                                listView.setHasMoreData(true);
                            } else {
                                listView.setHasMoreData(false);
                            }

                            AppUtils.logNoOp("返回：" + ArticleListActivity.this.articles.size());
                            adapter.setArticles(ArticleListActivity.this.articles);
                        }
                    }
                } else {
                    AppUtils.showToast("数据异常，获取信息失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                // Every failure sets pageIndex back to savedPageIndex, so a refresh started from
                // page 3 that fails returns to 3 rather than staying at 1.
                pageIndex = savedPageIndex;
                if (loadMode == modeRefresh) { //刷新
                    refreshLayout.showResult(1);
                } else if (loadMode == modeLoadMore) {
                    // 加载更多
                    listView.finishLoading();
                } else {
                    showErrorState();
                }
                if (volleyError != null && volleyError.networkResponse != null) {
                    // A 401 only asks for a new token, with no toast; other HTTP errors show
                    // data_fail, and a missing networkResponse is reported as no network.
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String auth = "Bearer " + PrefsStore.getAccessToken();
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView textView = view.findViewById(R.id.tvEmpty);
        textView.setText("暂无消息~");
        return view;
    }

    /**
     * position indexes the activity's articles list, the same list handed to the adapter after
     * each successful load.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ArticleInfoActivity.class);
            intent.putExtra("article_id", articles.get(position).getArticleId());
            startActivity(intent);
        }
    };

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // On page 2, savedPageIndex becomes 2 and page 3 is requested; if that fails or comes back
        // empty, pageIndex returns to 2.
        savedPageIndex = pageIndex;
        pageIndex++;
        loadMode = modeLoadMore;
        loadArticles();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            // Passing 1 closes the refresh header as a failed refresh, the same code the error
            // listener uses.
            pullToRefreshLayout.showResult(1);
            return;
        }
        // Saving the current page before resetting to 1 keeps later load-more requests in step
        // with the rows already shown if this refresh fails.
        savedPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        loadArticles();
    }
}
