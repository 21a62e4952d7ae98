/*
 * Runs a search through f against a local ShopServer loaded with DEFAULT_DATA, with api.base
 * pointed at that server. A listener collects each PoiResult and ignores detail and indoor
 * results, and the first result is printed and checked. The test polls for that result while
 * driving the Robolectric main looper. It then stops the server and clears api.base before
 * checking anything about the result.
 */
package com.baidu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.platform.b.d.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** The README's example: a city search through f against the API stand-in, its POIs printed. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchExampleTest {

    @Test
    public void citySearchFindsTheCoffeeShopsOfBeijing() throws Exception {
        ShopServer server = new ShopServer(ShopServer.DEFAULT_DATA);
        System.setProperty("api.base", "http://127.0.0.1:" + server.start(0));
        final List<PoiResult> results = new ArrayList<PoiResult>();
        f search = new f();
        search.a(new com.baidu.mapapi.search.poi.a_2() {
            @Override
            public void a(PoiResult result) {
                results.add(result);
            }

            @Override
            public void a(PoiDetailResult result) {
            }

            @Override
            public void a(PoiIndoorResult result) {
            }
        });
        com.baidu.mapapi.search.poi.d_2 option = new com.baidu.mapapi.search.poi.d_2();
        option.a = "北京";
        option.b = "咖啡";
        assertTrue(search.a(option));
        // The loop stops once a result arrives or after 10 s; if none arrived, results.get(0)
        // below throws and fails the test.
        for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // Runs whatever was posted to the paused Robolectric main looper, where anything
            // handed to the main thread would otherwise wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        System.clearProperty("api.base");

        PoiResult result = results.get(0);
        System.out.println(result.totalPoiNum + " POIs for 咖啡 in 北京:");
        List<String> uids = new ArrayList<String>();
        for (PoiInfo poi : result.allPoi) {
            System.out.println(poi.name + " | " + poi.address + " | " + poi.phoneNum);
            assertEquals("北京", poi.city);
            assertTrue(poi.name.contains("咖啡"));
            uids.add(poi.uid);
        }
        assertEquals(SearchResult.a_2.NO_ERROR, result.a);
        // List equality also pins the order in which the POIs arrive.
        assertEquals(java.util.Arrays.asList("poi-bj-001", "poi-bj-002", "poi-bj-101"), uids);
    }
}
