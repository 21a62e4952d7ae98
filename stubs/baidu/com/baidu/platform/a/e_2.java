// Stand-in for the Baidu map SDK's result listener (obfuscated com.baidu.platform.a.e_2; no registry serves
// the SDK).
package com.baidu.platform.a;

public interface e_2<T> {
    void a(T result);
}
