// Stand-in for the Baidu map SDK's async HTTP client (obfuscated com.baidu.mapapi.d.a_2; no registry serves
// the SDK): a(url, callback) GETs the URL on its own thread and calls back there. When the system property
// api.base is set, it replaces the URL's scheme, host and port; path and query are kept.
package com.baidu.mapapi.d;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a_2 {
    public void a(final String url, final b_2.b_3 callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(rewrite(url)).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        callback.a(b_2.a_2.SERVER_ERROR);
                        return;
                    }
                    String body;
                    try (InputStream in = connection.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    connection.disconnect();
                    callback.a(body);
                } catch (IOException e) {
                    callback.a(b_2.a_2.NETWORK_ERROR);
                }
            }
        }.start();
    }

    private static String rewrite(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.length() == 0) {
            return url;
        }
        return base.replaceAll("/+$", "") + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "");
    }
}
