/*
 * parse attaches a listener to a new d_2, hands it the reply text and returns whatever the
 * listener received, or null if the listener was never called. The asserts fix which field is
 * expected to take each JSON value, such as name in d and comment_num in v.
 */
package com.baidu.platform.b.d;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.platform.a.e_2;

import org.junit.Test;

/** The POI detail reply, parsed by d_2 into the PoiDetailResult its listener gets. */
public class PoiDetailParserTest {

    private static PoiDetailResult parse(String json) {
        // A lambda may only capture effectively final locals, so it writes the result into this
        // array's one slot.
        final PoiDetailResult[] got = new PoiDetailResult[1];
        d_2 parser = new d_2();
        parser.a((e_2<PoiDetailResult>) result -> got[0] = result);
        // got[0] is read right after this call, so the listener must be called before a(json)
        // returns.
        parser.a(json);
        return got[0];
    }

    @Test
    public void detailReplyFillsTheResult() {
        PoiDetailResult result = parse("{\"status\":0,\"result\":{\"name\":\"星光咖啡\",\"uid\":\"poi-bj-001\","
                + "\"location\":{\"lat\":39.915,\"lng\":116.465},\"address\":\"建国门外大街1号\",\"telephone\":\"010-65050001\","
                + "\"detail_info\":{\"tag\":\"美食;咖啡厅\",\"price\":\"38\",\"overall_rating\":4.5,\"comment_num\":86,"
                + "\"shop_hours\":\"08:00-22:00\"}}}");
        assertEquals(SearchResult.a_2.NO_ERROR, result.a);
        assertEquals("星光咖啡", result.d);
        assertEquals(39.915, result.e.latitude, 1e-9);
        assertEquals(116.465, result.e.longitude, 1e-9);
        assertEquals("建国门外大街1号", result.f);
        assertEquals("010-65050001", result.g);
        assertEquals("poi-bj-001", result.h);
        assertEquals("美食;咖啡厅", result.i);
        // The reply's price is the string "38", yet the field is expected to hold the number 38.
        assertEquals(38, result.l, 1e-9);
        assertEquals(4.5, result.m, 1e-9);
        assertEquals(0, result.n, 1e-9);
        assertEquals(86, result.v);
        assertEquals("08:00-22:00", result.y);
    }

    @Test
    public void statusNotZeroIsNotFound() {
        assertEquals(SearchResult.a_2.RESULT_NOT_FOUND, parse("{\"status\":1,\"message\":\"no POI with this uid\"}").a);
    }
}
