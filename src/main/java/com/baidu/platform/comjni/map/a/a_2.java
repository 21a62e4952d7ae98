/*
 * Declares a client taking one f listener and three String-taking methods that each return a
 * boolean.
 */
package com.baidu.platform.comjni.map.a;

import com.baidu.mapapi.a.f;

public abstract interface a_2
{
	public abstract void a(f listener);

	public abstract boolean a(String url);

	public abstract boolean b(String url);

	public abstract boolean c(String url);
}
