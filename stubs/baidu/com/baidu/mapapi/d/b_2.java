// Stand-in for the Baidu map SDK's HTTP client (obfuscated com.baidu.mapapi.d.b_2; no registry serves the
// SDK): its reply callback, error states, session token and phone-info query suffix. No key check
// happens here, so the token is one made for this process.
package com.baidu.mapapi.d;

import android.net.Uri;
import android.os.Build;

import java.util.UUID;

public class b_2 {
    private static final String a = UUID.randomUUID().toString();

    public enum a_2 {
        NETWORK_ERROR, SERVER_ERROR
    }

    public static abstract class b_3 {
        public abstract void a(a_2 error);

        public abstract void a(String body);
    }

    public static String b() {
        return "&os=android&ov=" + Build.VERSION.SDK_INT + "&mb=" + Uri.encode(Build.MODEL);
    }

    public static String c() {
        return a;
    }
}
