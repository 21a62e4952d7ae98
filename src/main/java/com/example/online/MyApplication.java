package com.example.online;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the app's one Volley request queue and the main-thread handles.
 * When the system property api.base is set (e.g. http://127.0.0.1:8080), every request goes to
 * that base with its path and query kept.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyApplication";

    private static MyApplication instance;
    private static Thread mainThread;
    private static long mainThreadId;
    private static Looper mainThreadLooper;
    private static Handler mainHandler;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThread = Thread.currentThread();
        mainThreadId = Process.myTid();
        mainThreadLooper = getMainLooper();
        mainHandler = new Handler();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getSharedInstance() {
        return instance;
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Looper getMainThreadLooper() {
        return mainThreadLooper;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** An http(s) URL as written, or on api.base when that setting is given; anything else as it is. */
    public static String rewriteUrl(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.length() == 0 || url == null || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        // Characters the app leaves unencoded (Chinese text in a query) go out percent-encoded, as Android's own
        // HTTP stack sends them; the host's stack would send them raw.
        return Uri.encode(base.replaceAll("/+$", "") + uri.getEncodedPath() + (query == null ? "" : "?" + query),
                ":/?#[]@!$&'()*+,;=%");
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return MyApplication.rewriteUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, Object tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void cancelAllRequests() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
