/*
 * Shows the image paths passed in "pics" as a grid, all selected at first, and lets the user
 * toggle them, preview the selection in SelectPictureViewActivity, or download and share it
 * through ImageShare. The GalleryAdapter holds the selection and reports the count through
 * onSelectionChanged, which updates the save button label as selected over total. The preview
 * screen reports back through the czy.ACTION_SELECT_PIC broadcast: either a new galleries list and
 * count, or ok=true, which closes this screen. After sharing, onComplete records the share on the
 * server when goods_id is nonzero; otherwise it finishes and broadcasts czy.ACTION_DISPLAY_DETAIL.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.GalleryAdapter;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageShare;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectPictureActivity extends BaseFragmentActivity implements View.OnClickListener,
		ImageShare.ShareCallback,GalleryAdapter.GallerySelectListener {
	private Button okButton;
	private GridView gridView;
	private ArrayList<CustomGallery> galleries;
	private GalleryAdapter adapter;
	/**
	 * Passed unchanged to ImageShare.downloadAndShare and to the preview screen.
	 */
	private int source;
	private String [] pics = null;//所有图片
	/**
	 * Kept in a field so the permission callback can share the paths captured when the button was
	 * clicked.
	 */
	private String [] selectedPics = null;
	private String description;
	private int goodsId;
	/**
	 * Toggling is left to the adapter, which then calls onSelectionChanged with the new count.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapter.toggleSelection(view, position);
		}
	};
	
	private BroadcastReceiver pictureReceiver = new BroadcastReceiver(){
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// With "ok" set to true the preview has finished the flow, so this screen closes too;
			// otherwise the extras carry the updated list.
			if (action.equals("czy.ACTION_SELECT_PIC")) {
				boolean isFinish=intent.getBooleanExtra("ok", false);
				if(isFinish)
					finish();
				else{
					Bundle extras=intent.getExtras();
					// Adopts the preview's list and selected count so the grid matches changes
					// made there; "total" is the selected count and galleries.size() the total.
					galleries = extras.getParcelableArrayList("galleries");
					if (galleries != null) {
						AppUtils.logNoOp(">>>>"+galleries.size());
						adapter.setGalleries(galleries);
						adapter.setSelectedCount(extras.getInt("total"));
						saveButton.setText("预览" + extras.getInt("total") + "/" + galleries.size());
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_select_pic);
		// Registered here and unregistered in onDestroy, so broadcasts sent while the preview is
		// on top still reach this activity.
		registerSelectReceiver();
		source = getIntent().getExtras().getInt("source");
		pics = getIntent().getExtras().getStringArray("pics");
		description = getIntent().getExtras().getString("description");	
		goodsId = getIntent().getExtras().getInt("goods_id");		
	}

	@Override
	protected void initData() {
		titleView.setText("选择图片");
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		okButton=(Button)findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		gridView=(GridView)findViewById(R.id.gridView);		
		// Each path becomes a CustomGallery whose thumbnail is the path and which starts selected,
		// so three paths give the label "预览3/3".
		if(pics!=null){
			galleries = new ArrayList<CustomGallery>();
			for(int i=0;i<pics.length;i++){
				AppUtils.logNoOp(">>>>"+pics[i]);
				CustomGallery gallery=new CustomGallery();
				gallery.setThumbnail(pics[i]);
				gallery.setSelected(true);
				galleries.add(gallery);
			}
		}
		saveButton.setText("预览" + pics.length + "/" + pics.length);
		adapter = new GalleryAdapter(this, galleries);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Request code 1 matches the requestPermissions call in onClick; on a grant the paths
        // saved in selectedPics at click time are shared.
        if (requestCode == 1) {
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            	ImageShare imageShare = new ImageShare(this);
				imageShare.setListener(this);
				imageShare.setDescription(description);
        		imageShare.downloadAndShare(selectedPics, source);
            }else{
                AppUtils.showToast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			// A null result is how the adapter signals an empty selection.
			selectedPics = adapter.getSelectedImagePaths();
			if(selectedPics==null){
				AppUtils.showToast("请先选择预览图片~");
				return;
			}
			Intent intent = new Intent(SelectPictureActivity.this, SelectPictureViewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("source", source);
			bundle.putString("description", description);
			bundle.putStringArray("pics", selectedPics);
			// The preview gets the full list with its flags and picks out the selected entries
			// itself.
			bundle.putParcelableArrayList("galleries", galleries);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.btnOk:
			selectedPics = adapter.getSelectedImagePaths();
			if(selectedPics==null){
				AppUtils.showToast("请先选择图片~");
				return;
			}
            // Runtime permission checks exist only from API 23; below that, sharing starts at
            // once.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }else{
        			ImageShare imageShare = new ImageShare(this);
        			imageShare.setDescription(description);
        			imageShare.setListener(this);
            		imageShare.downloadAndShare(selectedPics, source);
                }
            }else{
    			ImageShare imageShare = new ImageShare(this);
    			imageShare.setDescription(description);
    			imageShare.setListener(this);
        		imageShare.downloadAndShare(selectedPics, source);
            }
			break;
		}
	}
	
	private void saveGoodsShare(){
		// goods_id travels in the query string; this request sends no form parameters.
		String url = String.format("http://api.shopapp.example/api/NGoods/SaveGoodsShare?goods_id="+goodsId);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The screen closes whatever the outcome; a non-empty reply is only
						// logged.
						finish();
						if(TextUtils.isEmpty(response)){
							//失败
						}else{
							AppUtils.logNoOp(">>>"+response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						finish();
						// A 401 refreshes the token, but the share is not re-recorded.
						if(error!=null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
							TokenRefresher.refreshToken(context);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

    @Override
    public void onSelectionChanged(int count) {
		// The denominator stays the number of paths passed in, e.g. 2 of 5 selected reads "预览2/5".
		saveButton.setText("预览" + count+ "/" + pics.length);
    }
    
    public void registerSelectReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_SELECT_PIC");
		// From API 33 the exported flag is required; RECEIVER_NOT_EXPORTED limits delivery to this
		// app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pictureReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pictureReceiver,filter);
		}
	}
    
    @Override
	public void onDestroy() {
    	// Setting the field to null prevents a second unregister; IllegalArgumentException is
    	// caught for a receiver that was never registered.
    	if(pictureReceiver!=null){
    		try {
    			unregisterReceiver(pictureReceiver);
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		}
    		pictureReceiver = null;
    	}    	
		super.onDestroy();
	}
    
	@Override
	public void onComplete() {		
		// getInt returns 0 when goods_id is absent, so in that case nothing is recorded and the
		// detail broadcast is sent instead.
		if(goodsId !=0){
			saveGoodsShare();
		}else{
			finish();
			sendBroadcast(new Intent("czy.ACTION_DISPLAY_DETAIL"));
		}
	}
}
