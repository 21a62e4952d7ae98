/*
 * Downloads a set of images and then either only saves them or passes them to an external
 * messaging app's chat or timeline share screen, chosen by shareType. downloadAndShare shows a
 * loading dialog, creates the save folder and starts an ImageDownloader. The downloader's
 * callbacks post messages to handler. handler dismisses the dialog, shows a toast or launches the
 * share intent, and notifies the ShareCallback. Because the callbacks only send messages, the UI
 * work runs on the thread that created this object.
 */
package com.ralmerex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralmerex.myview.LoadingHelper;

import java.io.File;
import java.util.ArrayList;

public class ImageShare {

    private ShareCallback listener;
    private String description;
    private int shareType;
    /**
     * Set by the onShare callback just before the share message is posted, and read by handler
     * when that message arrives.
     */
    private ArrayList<Uri> imageUris = null;
    private Context context;
    private String savePath;
    private File saveDir;

    public final static int MSG_SAVED = 1;
    public final static int MSG_FAILED = -1;
    /**
     * Has the same value as MSG_FAILED, and shareCode below matches MSG_SHARE; the switch and the
     * callbacks use these private copies.
     */
    private final int failedCode = -1;
    public final static int MSG_SHARE = -2;
    private final int shareCode = -2;

    public ImageShare(Context ctx){
        this.context = ctx;
    }

    public void setListener(ShareCallback listener){
        this.listener = listener;
    }

    public void setDescription(String des){
        description = des;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * ImageShare has to be created on a thread with a looper, normally the main one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SAVED:
                    LoadingHelper.dismiss();
                    AppUtils.showToast("图片已保存至" + savePath + "文件夹");
                    if(listener != null)
                        listener.onComplete();
                    break;
                case failedCode:
                    LoadingHelper.dismiss();
                    // shareType 0 means save only; -1 and -2 select the chat and timeline targets
                    // below.
                    if(shareType == 0){
                        AppUtils.showToast("图片下载失败！");
                    }
                    else
                        AppUtils.showToast("图片下载失败，无法转发");
                    break;
                case shareCode:
                    LoadingHelper.dismiss();
                    // With any other shareType the dialog is dismissed and completion is reported
                    // without starting a share.
                    if(shareType == -1)
                        shareToChat(imageUris);
                    else if(shareType == -2)
                        shareToTimeline(imageUris);
                    if(listener != null)
                        listener.onComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * shareType is stored before the download starts because handler reads it when the result
     * message arrives.
     */
    public void downloadAndShare(String[] path, int shareType){
        this.shareType = shareType;
        String msg = shareType == 0 ? "下载图片中~" : "分享图片中~";
        LoadingHelper.showWithMessage(msg, context);
        savePath = Environment.getExternalStorageDirectory() + "/DCIM/Czy/";
        saveDir = new File(savePath);
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }
        ImageDownloader downloader = new ImageDownloader(context, savePath, path, shareType, new ImageDownloader.DownloadCallback() {
            @Override
            public void onSaved() {
                Message msg = new Message();
                msg.what = MSG_SAVED;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                Message msg = new Message();
                msg.what = failedCode;
                handler.sendMessage(msg);
            }

            @Override
            public void onShare(ArrayList<Uri> list) {
                imageUris = list;
                Message msg = new Message();
                msg.what = shareCode;
                handler.sendMessage(msg);
            }
        });
        downloader.download();
    }

    /**
     * 带图片分享到朋友圈
     */
    public void shareToTimeline(ArrayList<Uri> uris){
        Intent intent = new Intent();
        // The component is named explicitly, so startActivity throws ActivityNotFoundException
        // when that app is not installed.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // The "Kdescription" extra carries the caption set through setDescription, which stays
        // null if it was never called.
        intent.putExtra("Kdescription", description);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(intent);
    }

    /**
     * 带图片分享到朋友
     */
    public void shareToChat(ArrayList<Uri> uris){
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(intent);
    }

    public void shareText(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        context.startActivity(sendIntent);
    }

    public interface ShareCallback{
        void onComplete();
    }

}
