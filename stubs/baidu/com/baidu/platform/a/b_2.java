// Stand-in for the Baidu map SDK's search base (obfuscated com.baidu.platform.a.b_2; no registry serves the
// SDK). a(request) sends the request's URL and query with the SDK's HTTP client and has the parser a read
// the reply, or a failing status when no server answered, on the main thread.
package com.baidu.platform.a;

import android.os.Handler;
import android.os.Looper;

public class b_2 {
    protected f a;
    private final Handler b = new Handler(Looper.getMainLooper());

    protected boolean a(g request) {
        final f parser = a;
        new com.baidu.mapapi.d.a_2().a(request.a(new com.baidu.platform.c.c_2()) + "?" + request.a.a(),
                new com.baidu.mapapi.d.b_2.b_3() {
                    @Override
                    public void a(com.baidu.mapapi.d.b_2.a_2 error) {
                        android.util.Log.d("baidumapsdk", "---network error: " + error);
                        a("{\"status\":-1}"); // the parser still answers, with no result found
                    }

                    @Override
                    public void a(final String data) {
                        b.post(new Runnable() {
                            @Override
                            public void run() {
                                parser.a(data);
                            }
                        });
                    }
                });
        return true;
    }
}
