/*
 * Shows the mall's listing page in a WebView. It links the page to the app through a JavaScript
 * bridge named "myObj", whose goToPay opens the payment screen. Links on the same http(s) host
 * stay in the WebView, while tel:, other hosts and downloads are passed to other apps. After each
 * same-site page loads, the page's AutoLogin function is called with the stored user name and
 * password. The refresh button or a "czy.ACTION_WEB_RELOAD" broadcast reloads the page, and the
 * back key steps through the WebView history first.
 */
package com.ralmerex.home;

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

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.goods.DuobaoPayActivity;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import org.json.JSONObject;

public class OneDuobaoActivity extends BaseFragmentActivity{
	private WebView webView;
	private String pageUrl;
	private ProgressBar progressBar;
	/**支付接口*/
	class PayJsInterface{
		
		@JavascriptInterface
	    public void goToPay(int joinId,double price){
	       // A join id of 0 or a non-positive price counts as a failed draw and opens nothing.
	       if(joinId == 0 || price<=0){
	    	   AppUtils.showToast("夺宝失败");
	    	   return ;
	       }
			Intent intent = new Intent(context, DuobaoPayActivity.class);
			intent.putExtra("price", price);
			intent.putExtra("joinId", joinId);
			startActivity(intent);
		}
	}
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_store_preview);
		// Registers the reload receiver once here; onDestroy unregisters it.
		registerReloadReceiver();
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("刷新");
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView != null){
		 			webView.reload();
		 		}
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView.addJavascriptInterface(new PayJsInterface(), "myObj");
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
		webView.setDownloadListener(new DownloadHandler());
		// This URL's host also defines which links count as same-site in isSiteUrl.
		pageUrl = "http://m.mall-site.example/Home/ActOneList?isFromApp=1";
		webView.loadUrl(pageUrl);
	}

	@Override
	protected void afterCreate() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer instead of loading in the page.
				if (url.startsWith("tel:")) {// 自己要处理的
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				if (!isSiteUrl(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);// 当前可点开
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				if(title == null){
					title = "";
				}
				titleView.setText(title);
				if(isSiteUrl(url)){
					// Both stored values are quoted with JSONObject.quote so they arrive as
					// escaped JavaScript string literals.
					webView.loadUrl("javascript:AutoLogin("+JSONObject.quote(PrefsStore.loadString("userName"))+","+JSONObject.quote(PrefsStore.loadString("password"))+")");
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
				// The bar is shown on every progress update and hidden once progress reaches 100.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
				if(newProgress == 100){
					progressBar.setVisibility(View.GONE);
				}
			}

		});

		webView.setOnKeyListener(new View.OnKeyListener() { // webview can go back
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only while the WebView has history; otherwise it falls through
				// to normal activity handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

	}//@end afterCreate()

	private boolean isSiteUrl(String url) {
		if (url == null || pageUrl == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String siteHost = Uri.parse(pageUrl).getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host != null && host.equalsIgnoreCase(siteHost);
	}
	
	private class DownloadHandler implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to whichever app handles the URL; if none does, the error is
			// printed and nothing happens.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	private BroadcastReceiver reloadReceiver  = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("czy.ACTION_WEB_RELOAD")) {
				webView.reload();
			}
		}
	};
	/** 重载数据*/
	private IntentFilter reloadFilter;
	public void registerReloadReceiver() {
		// A non-null filter marks the receiver as already registered, so repeated calls do not
		// register it twice.
		if(reloadFilter == null){
			reloadFilter = new IntentFilter();
			reloadFilter.addAction("czy.ACTION_WEB_RELOAD");
			registerReceiver(reloadReceiver, reloadFilter);
		}
	}
	
	
	@Override
	public void onDestroy() {
		if (reloadReceiver != null) {
			AppUtils.logNoOp(">>>广播被取消了");
			try {
				// IllegalArgumentException is caught for a receiver that is not registered, and
				// the field is then cleared so the block runs only once.
				unregisterReceiver(reloadReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			reloadReceiver = null;
		}
		super.onDestroy();
	}
	
}
