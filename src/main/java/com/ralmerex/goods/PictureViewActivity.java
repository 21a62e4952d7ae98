/*
 * Shows a swipeable full-screen gallery of pictures. initViews reads the picture URLs and a start
 * index from the launching intent, and then initData builds one indicator dot per picture, hands
 * the URLs to the gallery adapter and wires up its listeners. A single tap closes the screen, a
 * long press offers to save the picture, and a double tap toggles zoom. currentPosition is shared
 * between the selection listener and the dot row, so the dots must exist before the start
 * selection is applied.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralmerex.util.AppUtils;
import com.ralmerex.goods.adapter.ImageGalleryAdapter;
import com.ralmerex.myview.MyImageView;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.myview.SavePicDialog;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class PictureViewActivity extends BaseFragmentActivity {

	/**无效值**/
	public static final int INVALID_POSITION = -1;
	/**请求权限码**/
	public static final int PERMISSION_REQUEST_CODE = 1;
	/**当前的索引**/
	private int currentPosition;
	private String[] pictures = null;
	private LinearLayout indicatorLayout;
	private int picCount;
	
	private PicGallery picGallery;
	private ImageGalleryAdapter pictureAdapter;
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_picture);
		Intent intent=getIntent();
		// Defaults to the first picture when the intent has no "position" extra.
		currentPosition = intent.getIntExtra("position", 0);
		pictures = getIntent().getStringArrayExtra("pics");
		if(pictures!=null){
			// picCount stays 0 when the "pics" extra is absent, so no dots are added.
			picCount=pictures.length;
			for (int i = 0; i < pictures.length; i++) {
				AppUtils.logNoOp(">>>>" + pictures[i]);
			}
		}
	}
	private String selectedPicPath;
	@Override
	protected void initData() {
		indicatorLayout = (LinearLayout) findViewById(R.id.vb);
		// With one picture the row is hidden, but its single dot is still added below.
		if (picCount == 1) {
			indicatorLayout.setVisibility(View.GONE);
		}
		// Dots get their backgrounds only from the selection listener, which looks them up by
		// gallery position.
		addIndicators(indicatorLayout, R.layout.item_ad_bottom, R.id.ad_item_v, R.drawable.dot_focused,
				R.drawable.dot_normal);
		
		picGallery = (PicGallery) findViewById(R.id.pic_gallery);
		picGallery.setVerticalFadingEdgeEnabled(false);
		picGallery.setHorizontalFadingEdgeEnabled(false);
		picGallery.setDetector(new GestureDetector(this, new ZoomGestureListener()));
		pictureAdapter = new ImageGalleryAdapter(this);
		pictureAdapter.setUrls(pictures);
		picGallery.setAdapter(pictureAdapter);
		
		picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the viewer on a tap; 0 means no enter animation for the screen
				// underneath.
				finish();
				overridePendingTransition(0,R.anim.base_slide_right_out);
			}
		});
		
		picGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Kept in a field so the permission callback can open the dialog for this same
				// picture once the asynchronous request finishes.
				selectedPicPath=pictures[position];
				// On API 23 and later, storage access needs a runtime grant; if it is missing, the
				// dialog waits for onRequestPermissionsResult.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//需要授权
					String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
					if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){//未授权时
						String[] permissions = {permission};
						requestPermissions(permissions, PERMISSION_REQUEST_CODE);
						return false;
					}
				}
				AppUtils.logNoOp(">>>>33333");
				SavePicDialog.show(context, selectedPicPath);
				return false;
			}
		});
		
		picGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
					// Resets the old dot, then focuses the new one; moving from 2 to 3 resets dot
					// 2 and focuses dot 3.
					indicatorLayout.getChildAt(currentPosition).findViewById(R.id.ad_item_v)
							.setBackgroundResource(R.drawable.dot_normal);
					indicatorLayout.getChildAt(position).findViewById(R.id.ad_item_v).setBackgroundResource(
							R.drawable.dot_focused);
					currentPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		// Jumps to the start index; if the listener fires for it, the old and new index match, so
		// that dot ends up focused.
		picGallery.setSelection(currentPosition);
	}
	
	/**
	 * 设置底部index位置
	 * 
	 * @param parent
	 */
	private void addIndicators(LinearLayout parent, int layoutItem, int vItem, int focused, int unfocused) {
		if (parent != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view;
			for (int i = 0; i < picCount; i++) {
				// A null root makes the inflater ignore the item's root layout params.
				view = inflater.inflate(layoutItem, null);
				parent.addView(view);
			}
		}
	}
	
	private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return true;
		}

		// 双击放大
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = picGallery.getSelectedView();
			// Only MyImageView items zoom, but the tap is reported as handled either way.
			if (view instanceof MyImageView) {
				MyImageView image = (MyImageView) view;
				// Toggles the zoom: at scale 2.0 with a minimum of 1.0 it zooms back to 1.0, and
				// otherwise it zooms to the maximum.
				if (image.getScale() > image.getMiniZoom()) {
					image.zoomTo(image.getMiniZoom());
				} else {
					image.zoomTo(image.getMaxZoom());
				}
			}
			return true;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,final int[] grantResults) {
		if(requestCode == PERMISSION_REQUEST_CODE){
			// Only one permission was requested, so only the first result is checked.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				SavePicDialog.show(context, selectedPicPath);
			}else{//用户拒绝了
				AppUtils.showToast("该功能需要读写（存储）权限，请在下次一次操作中允许该权限！");
			}
		}
		// Super is called for every request code, including ones not handled here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
}
