package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;

/**
 * 短信发送成功提示：只有确定按钮，点击后关闭
 */
public class SmsSuccessDialog {
    private Context context;
    private Dialog dialog;
    private TextView contentText;

    public SmsSuccessDialog(Context context) {
        this.context = context;
    }

    public SmsSuccessDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        contentText = (TextView) view.findViewById(R.id.tvDialogContent);
        view.findViewById(R.id.btnDialogCancel).setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        view.findViewById(R.id.btnDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public SmsSuccessDialog setContent(String content) {
        contentText.setText(content);
        contentText.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
