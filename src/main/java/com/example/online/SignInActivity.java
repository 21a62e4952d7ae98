/*
 * Shows a red-packet sign-in card and, when the user taps the sign button, posts a sign-in for the
 * red packet id from the launch intent. The request carries the stored access token as a bearer
 * header. Only a response that parses into a successful ResultData switches the card to its
 * signed-in state. After that the same button closes the screen, while failures leave the card as
 * it was with no message.
 */
package com.example.online;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.ResultData;

import java.util.HashMap;
import java.util.Map;

public class SignInActivity extends Activity {
    private ImageView qdIcon, signButton, closeButton;
    private TextView stateText, titleText, contentText;
    private String amountArrange;
    /**
     * Set only by showSignSuccess; decides whether the sign button sends the request or closes the
     * screen.
     */
    private boolean signedIn;
    /**
     * Defaults to 0 when the "redPackId" extra is missing, and is sent as the request's query
     * parameter.
     */
    private int redPackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_sign_in);
        redPackId = getIntent().getIntExtra("redPackId", 0);
        amountArrange = getIntent().getStringExtra("amountArrange");
        initViews();
    }

    private void initViews() {
        qdIcon = (ImageView) findViewById(R.id.ivQdtb);
        stateText = (TextView) findViewById(R.id.tvJdState);
        titleText = (TextView) findViewById(R.id.tvTitle);
        contentText = (TextView) findViewById(R.id.tvContent);
        // Without an "amountArrange" extra the layout's own content text stays.
        if (!TextUtils.isEmpty(amountArrange)) {
            contentText.setText(amountArrange);
        }
        signButton = (ImageView) findViewById(R.id.ivLjqd);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signedIn) {
                    finish();
                } else {
                    requestSignIn();
                }
            }
        });
    }

    /**
     * Changes only this screen's views and flag; nothing is stored.
     */
    private void showSignSuccess() {
        signedIn = true;
        qdIcon.setBackgroundResource(R.drawable.icon_qd);
        stateText.setText("签到成功");
        titleText.setText("恭喜获得");
        signButton.setBackgroundResource(R.drawable.icon_zd);
    }


    private void requestSignIn() {
        String params = "?redPackId=" + redPackId;
        // The id travels in the URL query; no form parameters are added to the POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Activity/redpacksign" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body, an unparseable one or an unsuccessful result all leave the card
                // unchanged.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                AppUtils.logNoOp( "返回结果：" + response);
                ResultData data = JsonUtils.fromJson(response, ResultData.class);
                if (data != null && data.isSuccess()) {
                    showSignSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are dropped without feedback, so the user can simply tap the button
                // again.
                if (error == null || error.networkResponse == null) {
                    return;
                }
                int responseCode = error.networkResponse.statusCode;
            }
        }) {
            @Override
            public java.util.Map<String, String> getHeaders()
                    throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // getHeaders is called when the request is performed, so the token stored at that
                // moment is used.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

}
