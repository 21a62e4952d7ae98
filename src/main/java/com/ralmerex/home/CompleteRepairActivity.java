/*
 * Lets the user complete a repair request. It loads a repair record by the repair_id extra, shows
 * its order and product fields, and posts the entered repair fee and description. reloadData
 * fetches the record into the repair field. submitRepair will not post until a fee is entered and
 * that field is set. A reply of type "Success" sends three order broadcasts and closes the screen,
 * and the content of any non-empty reply is shown as a toast. Both requests carry a bearer token
 * from PrefsStore and start a token refresh on HTTP 401.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.RequestParams;
import com.ralmerex.model.Repair;
import com.ralmerex.model.ResultMessage;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class CompleteRepairActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Read from the intent in reloadData, defaulting to 0. It is used in both the GET query and
     * the POST body.
     */
    private int repairId;
    private EditText advanceRepairInput, introInput;
    private TextView orderSnText, createTimeText, repairBnText, productSnText, productNameText, beginTimeText;
    private Button submitButton;
    /**
     * Stays null until a reply is parsed into a record. submitRepair needs it for item_id and
     * order_id and stops while it is null.
     */
    private Repair repair;

    @Override
    protected void initViews() {
        titleView.setText("订单返修");
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_complete_repair);
        initContentView(view);
        return view;
    }

    @Override
    protected void initContentView(View parent) {
        orderSnText = (TextView) parent.findViewById(R.id.tvOrdersn);
        createTimeText = (TextView) parent.findViewById(R.id.tvOrdercreatetime);
        repairBnText = (TextView) parent.findViewById(R.id.tvRepairbn);
        productSnText = (TextView) parent.findViewById(R.id.tvProductsn);
        productNameText = (TextView) parent.findViewById(R.id.tvProductName);
        beginTimeText = (TextView) parent.findViewById(R.id.tvBegintime);
        submitButton = (Button) parent.findViewById(R.id.btnSubmit);
        advanceRepairInput = (EditText) parent.findViewById(R.id.etAdvanceRepair);
        introInput = (EditText) parent.findViewById(R.id.etIntro);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void reloadData() {
        // The id is re-read on every reload, so a retry uses the same intent extra.
        repairId = getIntent().getIntExtra("repair_id", 0);
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
        } else {
            loadRepair();
        }
    }

    private void loadRepair() {
        final String url = "https://api.store.example/api/Repairs/GetEntity";
        // The query is built as "?id=" plus the id; id 17 gives .../GetEntity?id=17.
        StringBuilder builder = new StringBuilder();
        builder.append("?id=");
        builder.append(repairId);
        StringRequest stringRequest = new StringRequest(url + builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showContentState();
                // An empty reply is treated as a missing record: error state, toast, and the
                // screen closes.
                if (TextUtils.isEmpty(response)) {
                    showErrorState();
                    AppUtils.showToast("数据不存在！");
                    finish();
                } else {
                    AppUtils.logNoOp("返回结果：" + response);
                    repair = JsonUtils.fromJson(response, Repair.class);
                    // If parsing yields null, the fields stay blank and repair stays null, so a
                    // later submit stops at its null check.
                    if (repair != null) {
                        orderSnText.setText(repair.getOrdersn());
                        createTimeText.setText(repair.getOrdercreatetime());
                        repairBnText.setText(repair.getRepair_bn());
                        productSnText.setText(repair.getProduct_sn());
                        productNameText.setText(repair.getProduct_name());
                        beginTimeText.setText(repair.getBegin_time());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                // The failure toast is shown in every case; a 401 also starts a token refresh.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);

    }


    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    submitRepair();
                }
                break;
        }
    }

    private void submitRepair() {
        // The fee is checked before the record, so a missing fee is reported first. The
        // description may be left empty.
        if (TextUtils.isEmpty(advanceRepairInput.getText().toString())) {
            AppUtils.showToast("请输入返修费用");
            return;
        }
        if (repair == null) {
            AppUtils.showToastResource(R.string.data_fail);
            return;
        }
        // This map has the same keys as getParams but is only logged; the body actually sent is
        // built in getParams, so field changes must be made there.
        RequestParams requestParams = new RequestParams();
        requestParams.put("repair_id", "" + repairId);
        requestParams.put("intro", "" + introInput.getText().toString());
        requestParams.put("advance_repair", "" + advanceRepairInput.getText().toString());
        requestParams.put("item_id", "" + repair.getItem_id());
        requestParams.put("order_id", "" + repair.getOrder_id());
        AppUtils.logNoOp(">>>" + requestParams.toString());

        // Both listeners dismiss this loading dialog, whichever way the request ends.
        com.ralmerex.myview.LoadingHelper.show(context);
        final String url = "https://api.store.example/api/UsersAddr/Edit";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.ralmerex.myview.LoadingHelper.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);
                    // Only a type of exactly "Success" triggers the broadcasts and finish(); the
                    // content toast below is shown in either case.
                    if (resultMessage.getType().equals("Success")) {
                        // The three broadcasts are sent by plain action string, so only receivers
                        // registered for these exact actions respond.
                        Intent intent = new Intent("czy.ACTION_ORDER_ALL");
                        CompleteRepairActivity.this.sendBroadcast(intent);
                        Intent searchIntent = new Intent("czy.ACTION_ORDER_SEARCH");
                        CompleteRepairActivity.this.sendBroadcast(searchIntent);
                        Intent deliverWaitIntent = new Intent("czy.ACTION_DELIVER_WAIT");
                        CompleteRepairActivity.this.sendBroadcast(deliverWaitIntent);
                        finish();
                    }
                    AppUtils.showToast("" + resultMessage.getContent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.ralmerex.myview.LoadingHelper.dismiss();
                // Same handling as the load request: a 401 starts a token refresh, and the failure
                // toast always follows.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley builds the headers, not when the request object is
                // created.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so the text fields are read at
                // send time. The "" prefix turns each value into a string, so an item id of 5 is
                // sent as "5".
                Map<String, String> params = new HashMap<String, String>();
                params.put("repair_id", "" + repairId);
                params.put("intro", "" + introInput.getText().toString());
                params.put("advance_repair", "" + advanceRepairInput.getText().toString());
                params.put("item_id", "" + repair.getItem_id());
                params.put("order_id", "" + repair.getOrder_id());

                return params;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }
}
