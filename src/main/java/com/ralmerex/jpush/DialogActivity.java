package com.ralmerex.jpush;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class DialogActivity extends Activity {
	
	private String content;
	private Vibrator vibrator;//震动器
	private int pmId;
	private int isToBackground;
	private SoundPool soundPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra defaults to 0, so alerts play unless the sender sets it to something else.
		isToBackground = getIntent().getIntExtra("isToBackground", 0);
		if (isToBackground == 0) {//不是后台进程返回
			//震动
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// Vibrates for 50 ms.
			vibrator.vibrate(50);
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			// Loading is asynchronous; playback waits for the completion callback.
			soundPool.load(this, R.raw.ring5, 1);
			soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					soundPool.play(1, 1, 1, 0, 0, 1);
				}
			});
		}
		content = getIntent().getStringExtra("content");
		// Without the extra, pm_id is 0, and that is the id sent when marking read.
		pmId = getIntent().getIntExtra("pm_id", 0);
		DeleteDialogBuilder dialog = new DeleteDialogBuilder(this)
				.build().setTitle("通知").setContent(content).hideCancel().setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						markPmRead();
						finish();
					}
				});
		// With cancel hidden and back disabled, OK is the only way out, so every close passes
		// through markPmRead.
		dialog.disableBackCancel();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		super.onDestroy();
	}
	
	//更新已读
	private void markPmRead() {
		// Offline, the read mark is dropped and never retried; the activity still finishes.
		if (!AppUtils.isNetworkAvailable()) {
			return;
		}
		String query = "?pm_id="+ pmId;
		String url = "https://api.store.example/api/Pms/Update" + query;
		@SuppressWarnings("serial")
		StringRequest request = new StringRequest( Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) 
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}   	
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);

	}
}
