/*
 * Shows a web page inside the activity. The address comes from the "urlStr" intent extra, or a
 * fixed store page when that extra is null or empty. initData finds the views, starts the load and
 * turns on JavaScript, DOM storage and zoom. afterCreate installs clients that keep link
 * navigation in the same WebView, copy the page title into the title bar and drive the progress
 * bar. The Back key walks the WebView history before the activity sees it, and downloads are
 * handed to another app through a view intent.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class StorePreviewActivity extends BaseFragmentActivity {

	private WebView webView;
	private String url;
	private ProgressBar progressBar;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_store_preview);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		url = getIntent().getStringExtra("urlStr");
		if (TextUtils.isEmpty(url)) {
			webView.loadUrl("http://www.shop.example/");
		} else {
		   webView.loadUrl(url);
		}
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// 下载
		webView.setDownloadListener(new ExternalDownloadListener());
	}

	@Override
	protected void afterCreate() {
		webView.setWebViewClient(new WebViewClient() {
			/*
			 * 函数名称 : shouldOverrideUrlLoading 功能描述 :
			 * 如果要实现在自身WebView中打开当前页面，可直接重载shouldOverrideUrlLoading方法，
			 * 调用WebView的loadUrl方法载入新页面即可 参数及返回值说明：
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address here and returning true keeps each clicked link inside this
				// WebView instead of handing it to an outside browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// getTitle can be null while no title exists yet, so null becomes an empty string
				// before it reaches the title bar.
				title = title == null ? "" : title;
				titleView.setText(title);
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
				progressBar.setVisibility(View.VISIBLE); // 进度
				progressBar.setProgress(newProgress);
				AppUtils.logNoOp("newProgress>>>" + newProgress);
				// The bar is made visible on every progress change and hidden only at exactly 100,
				// so each new page load shows it again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only on key-down and only while the WebView has history;
				// returning false in every other case lets the activity handle Back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Downloads are not fetched here: the address goes to whichever app handles ACTION_VIEW, and
	 * startActivity throws ActivityNotFoundException when no app can take it.
	 */
	private class ExternalDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
