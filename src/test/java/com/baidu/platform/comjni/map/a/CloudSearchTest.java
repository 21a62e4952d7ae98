/*
 * A port is borrowed from a ServerSocket and then freed, and api.base is pointed at it. A search
 * through b_2 is started with a listener that records the status of its k-result overload. The
 * test waits for a status and expects exactly one, -1.
 */
package com.baidu.platform.comjni.map.a;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.a.f;
import com.baidu.mapapi.a.j;
import com.baidu.mapapi.a.k;
import com.baidu.mapapi.a.m;
import com.example.online.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A cloud search through b_2 whose request finds no server still answers its listener. */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchTest {

    @Test
    public void aSearchThatCannotConnectAnswersWithAFailingStatus() throws Exception {
        int port;
        // Closing the socket at once leaves nothing listening on the port, so the request cannot
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("api.base", "http://127.0.0.1:" + port);
        final List<Integer> statuses = new ArrayList<Integer>();
        b_2 search = new b_2();
        search.a(new f() {
            @Override
            public void a(k result, int status) {
                statuses.add(status);
            }

            @Override
            public void a(m result, int status) {
            }

            @Override
            public void a(j result, int status) {
            }
        });
        try {
            search.a("https://map.example/search?q=1");
            ApiStandIn.await(() -> !statuses.isEmpty());
        } finally {
            // Clearing api.base in finally keeps later tests from inheriting the closed port, even
            // when await's assertion fails.
            System.clearProperty("api.base");
        }
        assertEquals(Arrays.asList(-1), statuses);
    }
}
