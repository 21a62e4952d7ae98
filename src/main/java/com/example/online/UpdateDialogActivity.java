/*
 * Runs as a bare activity that shows a non-cancelable dialog offering to install an already
 * downloaded APK, whose path comes in the "file_path" extra. Cancel closes the dialog and the
 * activity. Update first hands the file to the system installer, then closes both.
 */
package com.example.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.util.AppUtils;

import java.io.File;

public class UpdateDialogActivity extends Activity {
    private  String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath=getIntent().getStringExtra("file_path");
        AppUtils.logNoOp( "file_path>>>"+filePath);
        showUpdateDialog();
    }
    /**
     * 安装APK文件
     */
    private void installApk() {
        // filePath must name the downloaded APK; a missing extra leaves it null and new File
        // throws here.
        File file = new File(filePath);
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A file:// address may not leave the app from Android 7 on; the installer gets a content:// one it may read.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile needs a FileProvider declared under this authority that covers the
            // file's folder, otherwise it throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    private void showUpdateDialog() {
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.version_dialog, null);
        // show() comes first because AlertDialog installs its own layout when first shown; setting
        // the window content afterwards replaces it with dialogLayout.
        final Dialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        // Back presses and outside taps do not dismiss it, so one of the two buttons must be used.
        dlg.setCancelable(false);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        // Two thirds of the display width, for example 720 pixels on a 1080-pixel-wide display.
        lp.width = (int) (display.getWidth() * 2 / 3); // 宽度
        dlg.getWindow().setAttributes(lp);
        dlg.getWindow().setContentView(dialogLayout);
        TextView content = (TextView) dialogLayout.findViewById(R.id.tvContent);
        content.setText("已在Wifi条件下，为您下载了安装包");
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btnCanl);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                finish();
            }
        });
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        btnOk.setText("立即更新");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The installer is started before the dialog and this activity close.
                installApk();
                dlg.dismiss();
                finish();
            }
        });

    }
}
