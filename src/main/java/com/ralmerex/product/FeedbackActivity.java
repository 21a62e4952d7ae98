/*
 * Collects a feedback type and a text for one product and submits them. The type list comes from
 * the launching intent and is offered in a picker dialog; picking an entry sets both the label
 * shown and selectedType. Submitting first checks that a type was picked, that the text is not
 * blank and that a network is available. It then disables the submit button and sends one GET,
 * whose callbacks re-enable the button. A successful server result closes the screen.
 */
package com.ralmerex.product;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ComplaintType;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout feedTypeLayout;
    private TextView feedTypeText, submitButton;
    private EditText introEdit;
    private int productId;
    private List<ComplaintType> complaintTypes;
    private String selectedType; // 选择的反馈类型

    @Override
    protected void initViews() {
        // The layout must be set here, because initData looks up its views by ID.
        setContentView(R.layout.aty_feedback);
    }

    @Override
    protected void initData() {
        titleView.setText("意见反馈");
        backButton.setVisibility(View.VISIBLE);
        feedTypeLayout = (RelativeLayout) findViewById(R.id.rlFeedType);
        feedTypeText = (TextView) findViewById(R.id.tvFeedback);
        introEdit = (EditText) findViewById(R.id.etProductName);
        submitButton = (TextView) findViewById(R.id.tvSumbit);
        feedTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The ID defaults to 0 when the extra is absent.
        productId = getIntent().getIntExtra("productId", 0);
        // This is null when the intent has no such list, and showTypePicker then does nothing.
        complaintTypes = getIntent().getParcelableArrayListExtra("complainttypeList");
    }

    private void submitFeedback() {
        if (TextUtils.isEmpty(selectedType)) {
            AppUtils.showToast("请选择反馈类型");
            return;
        }
        // Only space characters are removed, so "   " counts as empty while tabs or newlines do
        // not. The check uses the stripped text, but sendComplaint sends the original.
        String intro = introEdit.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(intro)) {
            AppUtils.showToast("请填写反馈信息");
            return;
        }
        boolean isConnected = AppUtils.isNetworkAvailable();
        if (!isConnected) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // The button stays disabled until a callback re-enables it, so repeated taps cannot send
        // duplicates while the request is pending.
        submitButton.setEnabled(false);
        sendComplaint();
    }

    private void sendComplaint() {
        LoadingHelper.show(context);
        // Only the text is URL-encoded with Uri.encode; productId and selectedType are appended as
        // they are.
        String url = "https://api.mall.example/api/product/savecomplaint?productId=" + productId + "&Intro=" + Uri.encode(introEdit.getText().toString()) + "&complainttype=" + selectedType;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                submitButton.setEnabled(true);
                // An empty body only closes the dialog and re-enables the button, without showing
                // any message.
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData data = JsonUtils.fromJson(response, ResultData.class);
                    // The server message is shown whatever the outcome, but only success closes
                    // the screen.
                    AppUtils.showToast(data.getMessage());
                    if (data.isSuccess()) {
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                submitButton.setEnabled(true);
                // A 401 also triggers a token refresh, and the failure toast is shown in every
                // error case.
                if (error != null && null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlFeedType:
                showTypePicker();
                break;
            case R.id.tvSumbit:
                submitFeedback();
                break;
        }
    }

    /**
     * Created on first use and then reused. Its item listener reads complaintTypes by position, so
     * the items must come from that same list in the same order.
     */
    private SelectDialog typePicker;

    private void showTypePicker() {
        if (complaintTypes==null || complaintTypes.size()==0) {
            return;
        }
        if (typePicker == null) {
            typePicker = new SelectDialog(context).build().setTitle("请反馈类型");
            typePicker.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    typePicker.dismiss();
                    feedTypeText.setText(complaintTypes.get(position).getText());
                    selectedType = complaintTypes.get(position).getValue();
                }
            });
        }
        // The names are rebuilt on each open, index for index, so position i in the dialog maps to
        // complaintTypes.get(i).
        List<String> typeNames = new ArrayList<>();
        for (int i=0; i<complaintTypes.size(); i++) {
            typeNames.add(complaintTypes.get(i).getText());
        }
        typePicker.setItems(typeNames);
        typePicker.show();
    }
}
