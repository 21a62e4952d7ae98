// Stand-in for the Baidu map SDK's cloud search listener (obfuscated com.baidu.mapapi.a.f; no registry
// serves the SDK): each reply model with its status.
package com.baidu.mapapi.a;

public interface f {
    void a(k result, int status);

    void a(m result, int status);

    void a(j result, int status);
}
