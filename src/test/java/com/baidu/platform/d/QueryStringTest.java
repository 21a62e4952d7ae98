package com.baidu.platform.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The query string of b_2: keys in the order first added, values URL-encoded as UTF-8. */
public class QueryStringTest {

    @Test
    public void keysKeepTheirOrderAndValuesAreEncoded() {
        b_2 params = new b_2().a("wd", "咖啡").a("bid", "bld guomao").a("floor", "B1&F2").a("wd", "书店");
        assertEquals("wd=%E4%B9%A6%E5%BA%97&bid=bld+guomao&floor=B1%26F2", params.a());
    }

    @Test
    public void noParametersGiveNull() {
        assertNull(new b_2().a());
    }
}
