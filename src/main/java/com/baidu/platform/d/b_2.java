/*
 * Collects URL parameters in insertion order and joins them into a query string, encoding each
 * value with the util b call.
 */
package com.baidu.platform.d;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用于url的参数模型
 * 
 *
 */
public class b_2 implements a_2<b_2> {

    /**
     * Created on the first put; a repeated key replaces its value but keeps the position it first
     * took.
     */
    protected Map<String, String> a;

    public b_2 a(String key, String value) {

        if (a == null) {
            a = new LinkedHashMap<String, String>();
        }

        a.put(key, value);

        return this;
    }

    /**
     * 返回 key1=value1&key2=value2 格式的字符串，value 经过编码
     */
    public String a() {
        // With no parameters the result is null, not an empty string.
        if (a == null || a.isEmpty()) {
            return null;
        }

        String query = new String();

        int i = 0;
        for (String key : a.keySet()) {
            String value = a.get(key);
            value = com.baidu.platform.comjni.util.a_2.b(value);

            // Only the first pair is written without "&": pairs (a, x) then (b, y) give "a=X&b=Y",
            // where X and Y are the encoded values; keys are written as they are.
            query = i == 0 ? new StringBuilder().append(query).append(key).append("=").append(value).toString()
                    : new StringBuilder().append(query).append("&").append(key).append("=").append(value).toString();
            i++;
        }

        return query;
    }
}
