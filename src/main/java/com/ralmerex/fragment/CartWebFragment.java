/*
 * Shows the shopping cart as a signed H5 page inside a scrolling WebView with pull-to-refresh, and
 * exposes a JsBridge to page scripts as "myObj", which reports back through the FragmentCallback
 * methods that are empty here. The lazy-load base calls createSuccessView, which first registers a
 * receiver for "czy.ACTION_CART" and then builds and configures the WebView. A cart broadcast
 * reloads the page, and so does pull-to-refresh when a network is available. The cartRegistered
 * flag links registration to onDestroy, so the receiver is unregistered only if it was registered.
 */
package com.ralmerex.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.WebView4Scroll;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.FragmentCallback;
import com.ralmerex.util.JsBridge;
import com.ralmerex.util.UrlUtils;
import com.example.online.LazyLoadFragment;
import com.example.online.R;

public class CartWebFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, FragmentCallback {

    /**
     * Reloads the cart page whenever any component sends the cart broadcast, so the H5 list
     * reflects changes made elsewhere in the app.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_CART")) {
                webView.reload();
            }
        }
    };
    /**
     * True from a successful registerReceiver until onDestroy. It stops a second registration if
     * createSuccessView runs again, and stops unregistering a receiver that was never registered,
     * which Android rejects with an IllegalArgumentException.
     */
    private boolean cartRegistered;
    private WebView4Scroll webView;
    private VpSwipeRefreshLayout swipeLayout;
    private ProgressBar progressBar;

    @Override
    protected View createSuccessView() {
        // This uses getActivity(), so the fragment must already be attached when the base builds
        // its view.
        registerCartReceiver();

        View view = AppUtils.inflateView(R.layout.fragment_main_cart_web);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        webView = view.findViewById(R.id.webView);
        webView.setSwipeRefreshLayout(swipeLayout);

        progressBar = view.findViewById(R.id.progressBar);

        // JsBridge gets this fragment as its callback target, so whatever the page sends through
        // it lands in the onJs methods below.
        webView.addJavascriptInterface(new JsBridge(context, this), "myObj");
        webView.setHorizontalScrollBarEnabled(false);// 水平滚动条不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直滚动条不显示
        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabasePath(context.getFilesDir().getAbsolutePath() + "cache/");
        webSettings.setDatabaseEnabled(true);
        // Images stay blocked until onPageFinished clears this flag.
        webSettings.setBlockNetworkImage(true);// 把图片加载放到最后来加载渲染
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);// 支持JS
        webSettings.setAppCacheEnabled(true);// 设置h5应用缓存
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        // setMixedContentMode exists only from Lollipop (API 21); compatibility mode lets an HTTPS
        // page load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The cart page is loaded once here; refreshes call reload(), which reuses this signed
        // URL.
        webView.loadUrl(UrlUtils.signUrl("https://h5.mall.example/My/ShoppingcartList", null));

        setWebViewListeners();
    }

    /** 本站的链接在WebGoodsActivity里打开；其他站点交给浏览器，接触不到myObj */
    private void openLink(String url) {
        // Uri.getHost() returns null for URLs without an authority, such as "tel:123", so those
        // always take the ACTION_VIEW branch.
        String host = Uri.parse(url).getHost();
        try {
            // Example: if the current page is on h5.mall.example, a click to h5.mall.example/item
            // opens WebGoodsActivity, while a click to another host opens an outside app. A null
            // current URL becomes the string "null", which has no host, so nothing matches.
            if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", url));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void setWebViewListeners() {
        // 监听所有点击的链接
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                openLink(url);
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                AppUtils.logNoOp("url>>>>shouldOverrideUrlLoading");
                openLink(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Lifts the image block set in initViews once the page has finished.
                CartWebFragment.this.webView.getSettings().setBlockNetworkImage(false);
                webView.getTitle();

                super.onPageFinished(webView, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again on every progress callback and is hidden only at exactly
                // 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                AppUtils.logNoOp("newProgress>>>" + newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is consumed; the matching ACTION_UP returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // With no history, false is returned so the back key reaches the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here, because the WebView loads its own content in initViews.
        showLoadedPage();
    }

    @Override
    public void onJsText(String result) {

    }

    @Override
    public void onJsData(String result) {

    }

    @Override
    public void onJsCode(int result) {

    }

    @Override
    public void onJsMessage(String result) {

    }

    @Override
    public void onRequestPermissionsResult(String[] permissions) {
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // The spinner stops at once instead of waiting for the reload; progressBar tracks the
        // reload itself.
        swipeLayout.setRefreshing(false);
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        webView.reload();
    }

    public void registerCartReceiver() {
        IntentFilter cartFilter = new IntentFilter();
        cartFilter.addAction("czy.ACTION_CART");
        if (cartReceiver != null) {
            // Guards against registering the same receiver twice.
            if (!cartRegistered) {
                this.getActivity().registerReceiver(cartReceiver, cartFilter);
                cartRegistered = true;
            }
        } else {
            AppUtils.logNoOp(">>>广播为空");
        }
    }

    @Override
    public void onDestroy() {
        if (cartRegistered) {
            // Needs the fragment to still have its activity; the flag is cleared so a repeated
            // call does nothing.
            this.getActivity().unregisterReceiver(cartReceiver);
            cartRegistered = false;
        }
        super.onDestroy();
    }
}
