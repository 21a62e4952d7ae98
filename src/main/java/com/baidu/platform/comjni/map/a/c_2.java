package com.baidu.platform.comjni.map.a;

import android.util.Log;

class c_2 extends com.baidu.mapapi.d.b_2.b_3
{
	final b_2 a;

	c_2(b_2 owner)
	{
		this.a = owner;
	}

	@Override
	public void a(com.baidu.mapapi.d.b_2.a_2 error)
	{
		Log.d("baidumapsdk", "---network error: " + error);
		// The listener still gets the request kind's result, with status -1 as no server answered.
		this.a.f.post(new d_2(this, "{\"status\":-1}"));
	}

	/**
	 * Parses inline when already on the main thread, otherwise posts there.
	 */
	@Override
	public void a(String data)
	{
		this.a.g = data;
		if (this.a.a())
		{
			this.a.f(data);
			return;
		}
		this.a.f.post(new d_2(this, data));
	}
}
