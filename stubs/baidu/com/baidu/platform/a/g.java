// Stand-in for the Baidu map SDK's search request base (obfuscated com.baidu.platform.a.g; no registry
// serves the SDK). A subclass fills the parameters a and picks its URL from the URL provider.
package com.baidu.platform.a;

public abstract class g {
    protected com.baidu.platform.d.b_2 a = new com.baidu.platform.d.b_2();

    public abstract String a(com.baidu.platform.c.c_2 requestor);
}
