/*
 * Sends one of three kinds of request and passes the parsed JSON reply to a listener on the main
 * thread. Each of a, b and c records its kind and whether a token is wanted, builds the URL in
 * e(String), and hands it through d(String) to the sender with a c_2 callback. c_2 stores the
 * reply in g and runs f(String) on the main thread, either directly or by posting a d_2. f reads
 * the kind field when the reply arrives, so a later request started before then changes how an
 * earlier reply is parsed.
 */
package com.baidu.platform.comjni.map.a;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.a.f;
import com.baidu.mapapi.a.j;
import com.baidu.mapapi.a.k;
import com.baidu.mapapi.a.m;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 implements a_2
{

	/**
	 * Sender that d(String) hands each finished URL to, together with a new c_2 callback.
	 */
	private com.baidu.mapapi.d.a_2 e;
	// request type, selects the model the response is parsed into
	private int a;
	/**
	 * When true, e(String) adds "&token=" and the encoded master value; a and b clear it, c sets
	 * it.
	 */
	private boolean c;
	/**
	 * When true, e(String) adds a "&sign=" parameter; nothing in this class sets it to false.
	 */
	private boolean d;
	/**
	 * Set by a(f) and dereferenced in f(String) without a null check, so it must be set before any
	 * reply arrives.
	 */
	private f b;
	/**
	 * Bound to the main looper, so whatever c_2 and d_2 post to it runs on the main thread.
	 */
	Handler f;
	/**
	 * Raw body of the latest successful reply, written by c_2 before parsing.
	 */
	String g;

	{
		// The instance initializer runs before any constructor body, so both URL options start
		// enabled.
		this.c = true;
		this.d = true;
		this.e = new com.baidu.mapapi.d.a_2();
		this.f = new Handler(Looper.getMainLooper());
	}

	final boolean a()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Override
	public void a(f listener)
	{
		this.b = listener;
	}

	/**
	 * Returns false only for a null URL, which is what e(String) yields for empty input or a null
	 * master value; otherwise it returns true without waiting for the reply.
	 */
	private boolean d(String url)
	{
		if (url == null)
			return false;
		this.e.a(url, new c_2(this));
		return true;
	}

	private String e(String url)
	{
		if ((url == null) || (url.equals("")))
			return null;
		String master = com.baidu.mapapi.d.b_2.c();
		if (master == null)
			return null;
		String newUrl = url;
		if (this.c)
		{
			newUrl = newUrl + "&token=";
			newUrl = newUrl + com.baidu.platform.comjni.util.a_2.b(master);
		}
		// This part is added whether or not the token is, so the signature below covers it as
		// well.
		newUrl = newUrl + com.baidu.mapapi.d.b_2.b();
		if (this.d)
		{
			// the signature covers the query as it was before "&sign=" is appended
			newUrl = newUrl + "&sign=" + com.baidu.platform.comjni.util.a_2.a(Uri.parse(newUrl).buildUpon().build().getEncodedQuery());
		}
		return newUrl;
	}

	/**
	 * A body that is not valid JSON is printed and dropped, so the listener hears nothing; a model
	 * whose own parse throws is still passed on after the stack trace.
	 */
	final void f(String data)
	{
		JSONObject response;
		try
		{
			response = new JSONObject(data);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		// Any kind other than the three request kinds delivers nothing.
		switch (this.a)
		{
			case 10001:
			{
				k primary = new k();
				try
				{
					primary.a(response);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				this.b.a(primary, primary.h);
				return;
			}
			case 10002:
			{
				m secondary = new m();
				try
				{
					secondary.a(response);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				this.b.a(secondary, secondary.h);
				return;
			}
			case 10003:
			{
				j tertiary = new j();
				try
				{
					tertiary.a(response);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// For this kind the second argument is the model's a field, not h.
				this.b.a(tertiary, tertiary.a);
				return;
			}
			default:
				return;
		}
	}

	/**
	 * Uses kind 10001 and turns the token off; the sign flag keeps its value.
	 */
	@Override
	public boolean a(String url)
	{
		this.a = 10001;
		this.c = false;
		return d(e(url));
	}

	@Override
	public boolean b(String url)
	{
		this.a = 10002;
		this.c = false;
		return d(e(url));
	}

	/**
	 * Only this kind turns the token on, so it remains on for later requests only until a or b
	 * runs again.
	 */
	@Override
	public boolean c(String url)
	{
		this.a = 10003;
		this.c = true;
		return d(e(url));
	}
}
