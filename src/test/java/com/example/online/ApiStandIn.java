package com.example.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import shopserver.ShopServer;

/** Starts the API stand-in for one test, points api.base at it and waits for the app's requests. */
public final class ApiStandIn {

    private static final AtomicInteger pending = new AtomicInteger();

    private ApiStandIn() {
    }

    /** A fresh stand-in from the seed data; call it in @Before, once the application exists. */
    public static ShopServer start() throws Exception {
        ShopServer server = new ShopServer(ShopServer.DEFAULT_DATA);
        System.setProperty("api.base", "http://127.0.0.1:" + server.start(0));
        pending.set(0);
        MyApplication.getSharedInstance().getRequestQueue().addRequestEventListener(
                new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                            pending.incrementAndGet();
                        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                            pending.decrementAndGet();
                        }
                    }
                });
        return server;
    }

    /** Logs in through the app's own login screen, as a user would; the seeded passwords are 123456. */
    public static void logIn(String mobile) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
    }

    /** Idles the main looper until every queued request has finished and delivered its reply. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (pending.get() > 0 && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
