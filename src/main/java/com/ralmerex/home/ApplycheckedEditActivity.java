/*
 * Lets the user record an inspection result for one order item and send it to the server.
 * reloadData reads the order and item ids from intent extras. Two selection dialogs in onClick set
 * the isChecked and isRepair codes and show or hide the repair row and note field. The submit
 * button posts those codes with the note, and a "Success" reply broadcasts three order-list
 * actions and closes the screen so listening screens can refresh.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ItemClickListener;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.SelectDialog;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我要验货
 */
public class ApplycheckedEditActivity extends BaseActivity2 implements View.OnClickListener {
    private RelativeLayout checkedLayout, repairLayout;
    private Button  submitButton;
    private TextView checkedText, repairText;
    private EditText introEdit;
    /**
     * isChecked starts at 2 and isRepair at 0, the same pair the "验货通过" choice sets, so submitting
     * without opening either dialog reports a passed inspection with no repair.
     */
    private int orderId, itemId, isChecked = 2, isRepair;

    @Override
    protected void initViews() {
        titleView.setText("我要验货");
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_apply_check);
        initContentView(view);
        return view;
    }

    @Override
protected void initContentView(View view) {
    checkedLayout=  view.findViewById(R.id.rlChecked);
    repairLayout = view.findViewById(R.id.rlRepair);
    checkedText=  view.findViewById(R.id.tvChecked);
    repairText = view.findViewById(R.id.tvRepair);
    submitButton =  view.findViewById(R.id.btnSubmit);
    introEdit=  view.findViewById(R.id.etContent);

    checkedLayout.setOnClickListener(this);
    repairLayout.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    }

    @Override
protected void reloadData() {
    // Both ids fall back to 0 when the launching intent lacks the extra, and that 0 is later sent
    // as-is in the request.
    orderId = getIntent().getIntExtra("order_id", 0);
    itemId = getIntent().getIntExtra("item_id", 0);
    // Nothing is fetched here; the network check only decides whether the form or the error state
    // is shown.
    if (!AppUtils.isNetworkAvailable()) {
        AppUtils.showToastResource(R.string.not_network);
        showErrorState();
        return;
    }
    showContentState();
}
    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.rlChecked:
            final SelectDialog dialog = new SelectDialog(context).build().setTitle("请选择验货状态");
            List<String> listChecked = new ArrayList<>();
            listChecked.add("验货通过");
            listChecked.add("验货不通过");
            dialog.setItems(listChecked);
            dialog.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    dialog.dismiss();
                    // Position 0 is the first item, "验货通过": it forces isRepair to 0 and hides the
                    // repair row and note, so a pass never carries a repair flag. Position 1 sets
                    // isChecked to 1 and defaults isRepair to 1, matching the "是" written into
                    // repairText.
                    if (position == 0) {
                        isChecked = 2;
                        isRepair = 0;
                        checkedText.setText("验货通过");
                        repairLayout.setVisibility(View.GONE);
                        introEdit.setVisibility(View.GONE);
                    } else {
                        isChecked = 1;
                        isRepair = 1;
                        checkedText.setText("验货不通过");
                        repairText.setText("是");
                        repairLayout.setVisibility(View.VISIBLE);
                        introEdit.setVisibility(View.VISIBLE);
                    }
                }
            });
            dialog.show();
            break;
        case R.id.rlRepair:
            final SelectDialog repairDialog = new SelectDialog(context).build().setTitle("请选择是否返修");
            List<String> listRepair = new ArrayList<>();
            listRepair.add("是");
            listRepair.add("否");
            repairDialog.setItems(listRepair);
            repairDialog.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    repairDialog.dismiss();
                    // Reachable only once the repair row is visible, that is after choosing the
                    // failed state; position 0 ("是") gives 1 and position 1 ("否") gives 0.
                    if (position == 0) {
                        isRepair = 1;
                        repairText.setText("是");
                    } else {
                        isRepair = 0;
                        repairText.setText("否");
                    }
                }
            });
            repairDialog.show();
            break;
        case R.id.btnSubmit:
            // Checked again because connectivity may have dropped since reloadData ran; when
            // offline, submitCheck is skipped and no loading dialog appears.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            submitCheck();
            break;
    }
}

    /**
     * Sends the current form state as one POST; the loading dialog shown first is dismissed in
     * both the response and the error listener, so every outcome closes it.
     */
    private void submitCheck() {
        LoadingHelper.show(context);
        RequestParams param = new RequestParams();
        param.put("orderId", "" + orderId);
        param.put("itemId", "" + itemId);
        param.put("isChecked", "" + isChecked);
        param.put("isRepair", "" + isRepair);
        // Spaces in the note become "%20" before going into the parameters, so "bad seal" is sent
        // as "bad%20seal".
        param.put("Intro", "" + introEdit.getText().toString().replace(" ", "%20"));
        String paramString=param.toString();
        AppUtils.logNoOp(">>>" + paramString);
        // The parameters are appended to the URL as a query string and no body is supplied, so the
        // server reads every field from the query.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/NOrders/ApplycheckedEdit?" + param.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultMessage rm = JsonUtils.fromJson(response, ResultMessage.class);
                    // The toast after this block runs for success and failure alike and shows the
                    // server's content message; on success it appears while the activity finishes.
                    if (rm.getType().equals("Success")) {
                        Intent intent = new Intent("czy.ACTION_ORDER_ALL");
                        sendBroadcast(intent);
                        Intent searchIntent = new Intent("czy.ACTION_ORDER_SEARCH");
                        sendBroadcast(searchIntent);
                        Intent deliverWaitIntent = new Intent("czy.ACTION_DELIVER_WAIT");
                        sendBroadcast(deliverWaitIntent);
                        finish();
                    }
                    AppUtils.showToast("" + rm.getContent());
                } else {
                    AppUtils.showToast("验货失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                // A networkResponse is present when the server answered with an error status. A
                // 401 asks TokenRefresher for a new token, but this listener does not resubmit, so
                // the user has to press submit again. Without a networkResponse the failure is
                // reported as a connection problem.
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.abnormal_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String auth = "Bearer " + PrefsStore.getAccessToken();
                headers.put("Authorization", auth);
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
