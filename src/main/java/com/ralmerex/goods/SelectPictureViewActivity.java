/*
 * Pages through the images selected on the grid screen in a zoomable gallery, where the user can
 * deselect or reselect each one and then share what remains. initViews keeps only the entries
 * marked selected; that list backs both the gallery URLs and the checkbox, and currentIndex, set
 * by the gallery's selection listener, ties the checkbox to one entry. Each checkbox click adjusts
 * selectedCount and broadcasts the whole galleries list and the count back to
 * SelectPictureActivity. Confirming sends ok=true so the grid screen closes, then shares through
 * ImageShare after the storage permission check; onComplete finishes.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.ralmerex.goods.adapter.ImageGalleryAdapter;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.myview.MyImageView;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageShare;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;

public class SelectPictureViewActivity extends BaseFragmentActivity implements View.OnClickListener,ImageShare.ShareCallback{
	private PicGallery gallery;
	private ArrayList<CustomGallery> galleries;
	/**
	 * Holds the same objects as galleries, so a flag changed here also changes in galleries. The
	 * list never shrinks, so gallery positions stay valid.
	 */
	private ArrayList<CustomGallery> selectedGalleries;
	private ImageGalleryAdapter adapter;
	private CheckBox selectCheckBox;
	private int currentIndex;
	private int selectedCount;
	private Button okButton;
	private int source;
	private String [] selectedPics = null;
	private String description;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_select_picture_view);
		Bundle extras=getIntent().getExtras();
		galleries = extras.getParcelableArrayList("galleries");
		source = extras.getInt("source");
		description = getIntent().getExtras().getString("description");	
		this.selectedGalleries=new ArrayList<CustomGallery>();
		if(galleries!=null){
			for(int i=0;i<galleries.size();i++){
				if(galleries.get(i).isSelected())
					selectedGalleries.add(galleries.get(i));
			}
		}
		// selectedPics stays null and selectedCount 0 when nothing arrives selected.
		if(selectedGalleries.size()>0){
			selectedCount = selectedGalleries.size();
			selectedPics = new String[selectedGalleries.size ()];
	    	for (int i = 0; i < selectedGalleries.size (); i++){
	    		selectedPics[i] = selectedGalleries.get(i).getThumbnail();
	    	}
		}		
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		selectCheckBox=(CheckBox)findViewById(R.id.checkBox);
		selectCheckBox.setOnClickListener(this);
		okButton=(Button)findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		// Confirm label as selected over total, e.g. 3 selected of 5 reads "确认3/5".
		okButton.setText("确认" + selectedGalleries.size() + "/" + galleries.size());
		gallery=(PicGallery)findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// Double taps go to DoubleTapZoomListener to toggle zoom on the current image.
		gallery.setDetector(new GestureDetector(this, new DoubleTapZoomListener()));
		adapter=new ImageGalleryAdapter(context);
		// URLs are fixed here from initViews, so unchecking an image keeps its page and only
		// changes its flag.
		adapter.setUrls(selectedPics);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index selectedGalleries because the adapter's URLs were built from it
				// in the same order.
				currentIndex=position;
				selectCheckBox.setChecked(selectedGalleries.get(position).isSelected());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        if (requestCode == 1) {
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            	ImageShare imageShare = new ImageShare(this);
				imageShare.setDescription(description);
				imageShare.setListener(this);
        		imageShare.downloadAndShare(selectedPics, source);
            }else{
                AppUtils.showToast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override  
	public void onPause() {  
	    super.onPause();  
	}  

	@Override
	protected void onDestroy() {    
	    // Releases Glide's in-memory image cache once the full-size gallery is gone.
	    Glide.get(this).clearMemory();    
	    super.onDestroy();    
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBox:
			selectedGalleries.get(currentIndex).setSelected(selectCheckBox.isChecked());
			// The counter moves by one per click, e.g. unchecking one of 3 selected gives 2 and
			// the label "确认2/5" for 5 images.
			if(selectCheckBox.isChecked())
				selectedCount++;
			else
				selectedCount--;
			AppUtils.logNoOp("total>>>" + selectCheckBox.isChecked());
			AppUtils.logNoOp("total>>>" + selectedCount);
			okButton.setText("确认" + selectedCount + "/" + galleries.size());
			Intent intent=new Intent("czy.ACTION_SELECT_PIC");
			// Restricting the package keeps the broadcast inside this app, matching the
			// not-exported receiver on the grid screen.
			intent.setPackage(getPackageName());
			Bundle bundle=new Bundle();
			bundle.putParcelableArrayList("galleries", galleries);
			bundle.putInt("total", selectedCount);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			break;
		case R.id.ibBack:
			finish();
			break;
		case R.id.btnOk:
			// Only entries still flagged are shared, e.g. three pages with the middle one
			// unchecked give two paths.
			ArrayList<CustomGallery> selectItems=new ArrayList<CustomGallery>();
			if(selectedGalleries!=null){
				for(int i=0;i<selectedGalleries.size();i++){
					if(selectedGalleries.get(i).isSelected())
						selectItems.add(selectedGalleries.get(i));
				}
			}
			if(selectItems.size()<=0){
				AppUtils.showToast("请先选择图片~");
				return;
			}
			selectedPics = new String[selectItems.size()];
			for(int i=0;i<selectItems.size();i++){
				selectedPics[i] = selectItems.get(i).getThumbnail();
			}
			// Sent before sharing starts so the grid screen closes whether or not the permission
			// is granted.
			sendBroadcast(new Intent("czy.ACTION_SELECT_PIC").setPackage(getPackageName()).putExtra("ok", true));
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
	
	@Override
	public void onComplete() {
		finish();
	}
	
    private class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {    
        @Override    
        public boolean onDoubleTap(MotionEvent e) 
        {  
        	View view = gallery.getSelectedView();
        	if(view instanceof MyImageView)
        	{
        		MyImageView imageView = (MyImageView)view;
        		// Zoomed past the minimum means reset to minimum; otherwise jump to maximum, so
        		// repeated double taps alternate.
        		if (imageView.getScale() > imageView.getMiniZoom())  
                    imageView.zoomTo(imageView.getMiniZoom());  
        		else  
        		    imageView.zoomTo(imageView.getMaxZoom());  
        	}
        	return true;  
        }
        
        @Override    
        public boolean onSingleTapConfirmed(MotionEvent e)
        { 
        	// Single taps are consumed so they have no further effect.
        	return true;  
        }    
    }

}
