/*
 * Shows a pop-up ad. The image comes from the "imgUrl" extra. A tap on the image opens the
 * "topicUrl" link through AppUtils.openWebGoods and closes the pop-up, and the close icon only
 * closes it.
 */
package com.example.online;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;

/**
 * 首页弹窗广告：显示广告图，点击打开广告链接，右上角关闭
 */
public class AlertadActivity extends Activity {
    private ImageView adImage, closeButton;
    private String topicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_alertad);
        topicUrl = getIntent().getStringExtra("topicUrl");
        adImage = (ImageView) findViewById(R.id.ivAlertad);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        ImageLoader.load(this, getIntent().getStringExtra("imgUrl"), adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no link, a tap on the image does nothing and the pop-up stays until the
                // close icon is tapped.
                if (!TextUtils.isEmpty(topicUrl)) {
                    AppUtils.openWebGoods(AlertadActivity.this, topicUrl);
                    // Finishing after opening the link means the pop-up is gone when the user
                    // comes back from the link.
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
