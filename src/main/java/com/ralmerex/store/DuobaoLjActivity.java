/*
 * Hosts a mall web page in a WebView and links it to native screens. initViews sets the layout and
 * registers a receiver that reloads the page on a broadcast. initData configures the WebView,
 * exposes a JavaScript bridge and loads HOME_URL. afterCreate installs the clients that route
 * links, update the title and progress bar, and call the page's AutoLogin script. afterCreate uses
 * webView, so it relies on initData having run first. Page script can call goToPay to open the
 * native payment screen.
 */
package com.ralmerex.store;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmerex.goods.DuobaoPayActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class DuobaoLjActivity extends BaseFragmentActivity {

    /**
     * Only the host of this URL matters to isHomeHost. That host decides which links stay in the
     * WebView and which pages receive AutoLogin.
     */
    private static final String HOME_URL = "http://m.mall.example/Home/ActOneMyJoins?isFromApp=1";

    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_store_preview);
        //注册广播
        registerReloadReceiver();
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);

        webView= (WebView) findViewById(R.id.webView);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);


        // Page script reaches the bridge as myObj, so a call looks like myObj.goToPay(joinId,
        // price).
        webView.addJavascriptInterface(new PayJsBridge(), "myObj");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setDownloadListener(new DownloadHandler());

        //加载网页地址
        webView.loadUrl(HOME_URL);
    }

    @Override
    protected void afterCreate() {
        webView.setWebViewClient(new WebViewClient(){
            // Every branch returns true, so the WebView never navigates by itself. Links on the
            // home host are loaded explicitly with view.loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果要拨打电话,以tel:开头
                if (url.startsWith("tel:")) {
                    // 直接打开拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    startActivity(intent);//调用系统拨号功能
                    return true;
                }
                // 其他站点的链接交给浏览器打开，接触不到myObj
                if (!isHomeHost(url)) {
                    try {
                        // If no app can open the link, the exception is only logged. The link is
                        // still consumed, so the tap has no visible effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // getTitle can be null before the page has a title, so an empty string is shown
                // instead.
                if (title==null){
                    title="";
                }

                titleView.setText(title);
                if (isHomeHost(url)) {
                    // Both stored values pass through escapeJs before being placed inside single
                    // quotes. For example, O'Neil becomes O\'Neil, so the quote cannot end the
                    // string literal early.
                    webView.loadUrl("javascript:AutoLogin("+"'"+
                            escapeJs(PrefsStore.loadString("userName"))+"',"+"'"+escapeJs(PrefsStore.loadString("password"))+"')");
                }

                AppUtils.logNoOp("title>>>>"+title);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on each progress step and hidden once progress reaches 100.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back steps through WebView history first. Returning false lets the activity
                    // handle back when there is no history left.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;

            }
        });
    }

    // 转义反斜杠和单引号，防止拼进脚本时破坏字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would be doubled too. For example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static boolean isHomeHost(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        // The match compares only the host and ignores case. A URL without a host, such as a
        // relative path, returns false.
        return host != null && host.equalsIgnoreCase(Uri.parse(HOME_URL).getHost());
    }

    private IntentFilter reloadFilter;
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("czy.ACTION_WEB_RELOAD")){
                webView.reload();
            }
        }
    };

    /**
     * reloadFilter is only assigned here, so a non-null value means the receiver is already
     * registered and later calls do nothing.
     */
    public void registerReloadReceiver() {
        if(reloadFilter == null){
            reloadFilter = new IntentFilter();
            reloadFilter.addAction("czy.ACTION_WEB_RELOAD");
            registerReceiver(reloadReceiver, reloadFilter);
        }

    }

    @Override
    public void onDestroy() {
        // IllegalArgumentException is caught in case the receiver is not registered. Setting the
        // field to null stops a second pass from unregistering it again.
        if (reloadReceiver!= null){
            AppUtils.logNoOp(">>>广播被取消了");
            try {
                unregisterReceiver(reloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            reloadReceiver = null;
        }
        super.onDestroy();
    }
    class PayJsBridge {
        @JavascriptInterface
        public void goToPay(int joinId,double price){
            // Payment opens only when joinId is non-zero and price is above 0. For example,
            // goToPay(12, 9.9) starts DuobaoPayActivity with both extras, while goToPay(12, 0)
            // shows the failure toast.
            if (joinId != 0 && !(price <= 0)){
                Intent intent = new Intent(context,DuobaoPayActivity.class);
                intent.putExtra("price", price);
                intent.putExtra("joinId",joinId);
                startActivity(intent);
            }else{
                AppUtils.showToast("夺宝失败");
            }
        }
    }
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Download links are handed to an external app through ACTION_VIEW instead of being
            // downloaded in the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }
}
