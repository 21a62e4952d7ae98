/*
 * Fetches the newest app version from the server, compares it with the installed version code, and
 * either shows an update dialog or reports no update through UpdateCallback. The constructor casts
 * the context to UpdateCallback and showDialog casts it to Activity, so the context must be an
 * activity implementing the interface. checkVersion fills the fields the dialog reads later.
 * getLocalVersionCode also sets localVersionName, which the dialog message uses. The dialog
 * buttons end in onUpdateConfirmed or onUpdateCanceled.
 */
package com.ralmerex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Version;
import com.example.online.MyApplication;
import com.example.online.R;

@SuppressLint("HandlerLeak")
public class VersionChecker {
	private Context context;
	private int forceUpdateFlag;
	private String downloadPath;
	private String versionContent;
	private String localVersionName;
	private String newVersionName;
	private int remoteVersionCode;
	private int localVersionCode;
	private UpdateCallback listener;
	private StringRequest versionRequest;
	public interface UpdateCallback{
		 void onUpdateConfirmed(String path, int flag, String verName);
         void onNoUpdate();
         void onUpdateCanceled();
	}

	public VersionChecker(Context context) {
		this.context = context;
		this.listener = (UpdateCallback) context;
	}
	/**
	 * Resets the download path first, so a failed request or an unusable response leaves it empty
	 * rather than holding an earlier value.
	 */
	public void checkVersion(){
		 downloadPath="";
		 versionRequest= new StringRequest("https://api.shop.example/api/other/getmaxversion?ctype=0",new Response.Listener<String>() {                                                                                  
                 @Override                                                             
                       public void onResponse(String response) {                             
                	 ResultData result =JsonUtils.fromJson(response, ResultData.class);           
                	 AppUtils.logNoOp("response>>>>>"+response); 
                   // The data field is parsed a second time into Version; an unsuccessful result,
                   // or null at either parse step, reports no update.
                   if(result!=null && result.isSuccess()){ 
                      Version version =JsonUtils.fromJson(result.getData(), Version.class); 
                      if(version!=null){ 
                    	localVersionCode= getLocalVersionCode(); 
                		 AppUtils.logNoOp("oldVerCode>>>>>"+localVersionCode); 
                     /*判定是否强制升级*/ 
                     if(version.getForciblever()>localVersionCode){ 
                       // Forced when the server's minimum required code is above the installed
                       // one: with 10 installed and forciblever 12 the flag becomes 1, which later
                       // hides the cancel button.
                       forceUpdateFlag=1; 
                     }else{ 
                       forceUpdateFlag=0; 
                     } 
                     downloadPath = version.getFilepath(); 
                     if (version.getVerno() <= 1) { // 服务器版本号不大于1时跳过版本检查 
                       listener.onNoUpdate(); 
                     } else if (version.getVerno() > localVersionCode) { // 如果最新版本大于当前版本 
                       newVersionName =  version.getVername(); 
                       versionContent = version.getVercontent(); 
                       // Reached when the server code is above 1 and above the installed code, for
                       // example 15 against 10; showUpdateDialog can still return without showing
                       // anything, and then no callback is made.
                       showUpdateDialog(); 
                     }else{ 
                       listener.onNoUpdate(); 
                     } 
                   }else{ 
                     listener.onNoUpdate(); 
                   } 
                 }else{ 
                   listener.onNoUpdate(); 
                 } 
	             	                                                                         
	     }}, new Response.ErrorListener() {                                      
	         @Override                                                             
	         public void onErrorResponse(VolleyError error) {                 
	        	 // A network or server error is reported the same way as no update.
	        	 listener.onNoUpdate();                                            
	         }                                                                     
	     });    
         
		 // Uses GET, the default for this StringRequest constructor, and keeps the request in
		 // versionRequest.
		 MyApplication.getSharedInstance().addToRequestQueue(versionRequest);
	}

	/**
	 * 非强制升级且 PrefsStore.getUpdateRemind() 为 true 时不提示，否则显示更新提示
	 */
	public void showUpdateDialog() {
		// When this returns early, no listener method is called.
		if (forceUpdateFlag == 0
				&& PrefsStore.getUpdateRemind()) {
			return;
		} else {
			// Exceptions from building or showing the dialog are printed and swallowed, and the
			// listener is not told.
			try {
				 String messageContent = "当前版本:" + localVersionName+"\n最新版本:" + newVersionName+"\n更新内容:" + versionContent;
				 showDialog(messageContent);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the package info twice: it stores the version name in localVersionName for the dialog
	 * text and returns the version code. If the package cannot be found it returns 0, so any
	 * server code above 1 counts as newer.
	 */
	public int getLocalVersionCode() {
		try {
			localVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Returns the name without touching localVersionName, or null when the package cannot be
	 * found.
	 */
	public String getLocalVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	private void showDialog(final String message) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.version_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is shown before its window is resized and given the custom layout, because an
		// AlertDialog installs its own content when first shown and would replace a layout set
		// earlier.
		final Dialog dialog = builder.create();
		// Neither the back key nor an outside touch closes it, so only the two buttons dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Only the width changes, to two thirds of the display width: a 1080-pixel-wide display
		// gives 720.
		lp.width = (int) (display.getWidth() * 2 / 3);
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(layout);
		TextView tv = (TextView) layout.findViewById(R.id.tvContent);
		tv.setText(message);
		Button btnCanl = (Button) layout.findViewById(R.id.btnCanl);
		Button btnOk = (Button) layout.findViewById(R.id.btnOk);
		btnCanl.setVisibility(View.VISIBLE);
		btnCanl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onUpdateCanceled();
				dialog.dismiss();
				
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the download path, force flag and new version name to the listener before
				// the dialog is dismissed.
				listener.onUpdateConfirmed(downloadPath,forceUpdateFlag,newVersionName);	
				dialog.dismiss();
			}
		});
		// A forced update hides the cancel button, so confirming is the only way out of the
		// dialog.
		if (forceUpdateFlag == 1) {
			btnCanl.setVisibility(View.GONE);
		}
	}

}
