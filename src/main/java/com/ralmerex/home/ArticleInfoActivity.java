/*
 * Shows one mall notice. reloadData reads the article id from the intent, fetches that article
 * with an authorized GET, and fills the title, time and WebView from the parsed result.
 * initContentView, called from createContentView, configures the WebView before any content can
 * arrive. The response and error listeners switch the screen between its content and error states.
 */
package com.ralmerex.home;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城公告
 */
public class ArticleInfoActivity extends BaseActivity2 {
    private WebView webView;
    private TextView titleText, contentText, timeText;
    private ArticleInfo article;
    private int articleId;

    @Override
    protected void initViews() {
        titleView.setText("商城公告");
        backButton.setVisibility(View.VISIBLE);
    }
    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_article_info);
        initContentView(view);
        return view;
    }
    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);

    }
    @Override
    protected void initContentView(View view) {
        titleText = view.findViewById(R.id.tvCTitle);
        contentText = view.findViewById(R.id.tvContent);
        timeText = view.findViewById(R.id.tvTime);
        webView = view.findViewById(R.id.webView);
        // These settings fit HTML written for a wider page onto the screen. Text zoom 250 draws
        // page text at two and a half times its default size, and SINGLE_COLUMN lays the content
        // out in one column.
        webView.getSettings().setUseWideViewPort(true);// 支持viewport元标签
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(250);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    protected void reloadData() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        // A missing extra gives 0, which is still sent as articleId=0.
        articleId = getIntent().getIntExtra("article_id", 0);
        String param="?articleId=" + articleId;
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.shop.example/api/Article/GetArticleInfo"+param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Content state is shown before parsing; a missing body or a null parse result
                // then switches to the error state.
                showContentState();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp(">>>" + response);
                    article = JsonUtils.fromJson(response, ArticleInfo.class);
                    if (article != null) {
                        // Each field is written only when non-empty, so the layout's own text
                        // stays in place otherwise.
                        if (!TextUtils.isEmpty(article.getCtitle())) {
                            titleText.setText(article.getCtitle());
                        }
                        if (!TextUtils.isEmpty(article.getCreate_time())) {
                            timeText.setText(article.getCreate_time());
                        }
                        if (!TextUtils.isEmpty(article.getContent())) {
                            // With a null base URL, relative links and images in the article have
                            // no base to resolve against; the content is decoded as UTF-8 HTML.
                            webView.loadDataWithBaseURL(null, article.getContent(), "text/html", "utf-8", null);
                        }
                    } else {
                        showErrorState();
                    }
                } else {
                    showErrorState();
                }
            }
        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                // The error state is shown for every failure; a 401 also asks TokenRefresher for a
                // new token, and this listener does not retry the fetch.
                showErrorState();
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                    AppUtils.showToastResource(R.string.data_fail);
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
}
