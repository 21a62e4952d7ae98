/*
 * Builds the base DeleteDialogBuilder with its cancel button hidden and an OK listener whose own
 * body does nothing.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.view.View;

/**
 * 短信发送成功提示：只有确定按钮，点击后关闭
 */
public class SmsSuccessDialog extends DeleteDialogBuilder {

    public SmsSuccessDialog(Context context) {
        super(context);
    }

    @Override
    public DeleteDialogBuilder build() {
        return super.build().hideCancel().setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
