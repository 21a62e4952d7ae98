/*
 * Runnable posted to the main-thread handler; it feeds one reply string into b_2's f(String).
 */
package com.baidu.platform.comjni.map.a;

class d_2 implements Runnable
{
	final c_2 b;
	final String a;

	d_2(c_2 parent, String data)
	{
		this.b = parent;
		this.a = data;
	}

	@Override
	public void run()
	{
		this.b.a.f(this.a);
	}
}
