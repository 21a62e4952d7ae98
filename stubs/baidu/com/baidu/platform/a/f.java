// Stand-in for the Baidu map SDK's reply parser base (obfuscated com.baidu.platform.a.f; no registry serves
// the SDK). A subclass parses the reply body and hands its result to the listener a.
package com.baidu.platform.a;

public abstract class f {
    protected e_2 a;
    protected a_2 b;

    public abstract void a(String json);

    public void a(e_2 listener) {
        a = listener;
    }

    public void a(a_2 type) {
        b = type;
    }
}
