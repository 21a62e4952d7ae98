/*
 * Shows a return or exchange request and lets the user submit the courier and tracking number for
 * the goods sent back. reloadData starts a chain: loadShips fetches the courier list, and only
 * after it parses does loadReturnedDetail fetch the request by the "return_id" Intent extra.
 * initContentView then binds both results to the views. Tapping the courier row opens a dialog
 * built from shipList, whose choice sets delycorpId. submitLogistics posts the order id, return
 * id, courier id and tracking number; on a Success reply it broadcasts three order actions and
 * finishes. Every request carries a bearer token, and a 401 reply triggers a token refresh.
 */
package com.ralmerex.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.SelectTypeAdapter;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Returned;
import com.ralmerex.model.Ship;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RerunGoodsActivity extends BaseActivity2 implements View.OnClickListener {

    private TextView orderSnView;
    private TextView orderTimeView;
    private TextView returnBnView;
    private TextView ctypeView;
    private TextView cstateView;
    private TextView progressView;
    private TextView ctitleView;
    private TextView receiveNameView;
    private TextView receiveMobileView;
    private TextView receiveAddrView;
    private TextView contentView;
    private TextView commentView;
    private TextView delycorpView;
    private Button submitButton;
    private RelativeLayout delycorpLayout;
    private EditText logisnoEdit;

    /**
     * Taken from the "return_id" extra in reloadData. It is used both as the detail query id and
     * as the returnid submit parameter.
     */
    private String returnId;
    /**
     * Null until loadReturnedDetail parses a response; submitLogistics refuses to send while it is
     * null.
     */
    private Returned returned;
    /**
     * Courier list from loadShips, in the same order the dialog shows it, so a tapped position
     * indexes straight into it.
     */
    private List<Ship> shipList;
    /**
     * Courier id sent on submit. It stays 0 until initContentView picks the first courier or the
     * user picks one in the dialog.
     */
    private int delycorpId;

    @Override
    protected void initViews() {
        titleView.setText("填写退货物流信息");

    }

    /**
     * Builds this screen's main content layout and binds its fields through initContentView.
     */
    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_return_goods);

        initContentView(view);
        return view;
    }

    /**
     * Runs once from createContentView, when shipList and returned may still be null, and again
     * after the detail loads. Each run looks up the views in the given layout and refreshes them
     * from whatever data is present.
     */
    @Override
    protected void initContentView(View view) {
        orderSnView = (TextView) view.findViewById(R.id.tvOrdersn);
        orderTimeView = (TextView) view.findViewById(R.id.tvOrdercreatetime);
        returnBnView = (TextView) view.findViewById(R.id.tvReturnbn);
        ctypeView = (TextView) view.findViewById(R.id.tvCtype);
        cstateView = (TextView) view.findViewById(R.id.tvCstate);
        progressView = (TextView) view.findViewById(R.id.tvProgress);
        ctitleView = (TextView) view.findViewById(R.id.tvCtitle);
        receiveNameView = (TextView) view.findViewById(R.id.tvReceiveName);
        receiveMobileView = (TextView) view.findViewById(R.id.tvReceiveMobile);
        receiveAddrView = (TextView) view.findViewById(R.id.tvReceiveAddr);
        contentView = (TextView) view.findViewById(R.id.tvCcontent);
        commentView = (TextView) view.findViewById(R.id.tvComment);
        delycorpLayout = (RelativeLayout) view.findViewById(R.id.rlDelycorp);
        delycorpView = (TextView) view.findViewById(R.id.tvDelycorp);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        logisnoEdit = (EditText) view.findViewById(R.id.etLogisno);

        delycorpLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Each run selects the first courier by default, so the rerun after the detail loads
        // resets any earlier pick to it.
        if (shipList != null && shipList.size() > 0) {
            delycorpId = shipList.get(0).getDelycorp_id();
            delycorpView.setText(shipList.get(0).getDelycorp_name());
        }

        if (returned != null) {

            orderSnView.setText(returned.getOrdersn());
            orderTimeView.setText(returned.getOrdercreatetime());
            returnBnView.setText(returned.getReturn_bn());
            // Type codes 0 to 3 map to refund only, return and refund, exchange and repair. Any
            // other code leaves the text as it was.
            switch (returned.getCtype()) {
                case 0:
                    ctypeView.setText("仅退款");
                    break;
                case 1:
                    ctypeView.setText("退货退款");
                    break;
                case 2:
                    ctypeView.setText("换货");
                    break;
                case 3:
                    ctypeView.setText("返修");
                    break;
            }
            // State codes 0 to 3 map to pending, in progress, handled and rejected. Other codes
            // leave the view unchanged.
            switch (returned.getCstate()) {
                case 0:
                    cstateView.setText("待处理");
                    break;
                case 1:
                    cstateView.setText("处理中");
                    break;
                case 2:
                    cstateView.setText("已处理");
                    break;
                case 3:
                    cstateView.setText("已驳回");
                    break;
            }
            // Progress codes 0 to 6 each get their own message for the platform's current step. An
            // unknown code shows nothing new.
            switch (returned.getProgress()) {
                case 0:
                    progressView.setText("等待平台处理");
                    break;
                case 1:
                    progressView.setText("平台接受申请，等待消费者回寄");
                    break;
                case 2:
                    progressView.setText("消费者回寄，等待平台收货确认");
                    break;
                case 3:
                    progressView.setText("平台确认收货，退款中");
                    break;
                case 4:
                    progressView.setText("平台同意退款，仅退款专用");
                    break;
                case 5:
                    progressView.setText("平台已处理退款申请");
                    break;
                case 6:
                    progressView.setText("平台驳回退款申请");
                    break;
            }

            // Empty or null text fields keep whatever the layout already shows instead of blanking
            // it.
            if (!TextUtils.isEmpty(returned.getCtitle())) {
                ctitleView.setText(returned.getCtitle());
            }

            if (!TextUtils.isEmpty(returned.getReceive_name())) {
                receiveNameView.setText(returned.getReceive_name());
            }
            if (!TextUtils.isEmpty(returned.getReceive_mobile())) {
                receiveMobileView.setText(returned.getReceive_mobile());
            }
            if (!TextUtils.isEmpty(returned.getReceive_addr())) {
                receiveAddrView.setText(returned.getReceive_addr());
            }
            if (!TextUtils.isEmpty(returned.getCcontent())) {
                contentView.setText(returned.getCcontent());
            }
            if (!TextUtils.isEmpty(returned.getComment())) {
                commentView.setText(returned.getComment());
            }

        }

    }

    @Override
    protected void reloadData() {
        // The id is re-read from the Intent on every reload.
        returnId = getIntent().getStringExtra("return_id");

        // Without a network, no request is made and showErrorState is called.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        loadShips();
    }

    private void loadShips() {
        // A GET, since no method is given, for all couriers; the detail request waits until this
        // one succeeds.
        StringRequest request = new StringRequest("https://api.shop.example/api/Shipping/GetList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // showContentState is called for every response before its content is checked.
                showContentState();
                if (TextUtils.isEmpty(response)) {
                    showErrorState();
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp("返回结果：" + response);
                // Only a null parse stops the chain here, showing the empty state without ever
                // fetching the detail.
                shipList = JsonUtils.parseShips(response);
                if (shipList == null) {
                    showEmptyState();
                    return;
                }
                loadReturnedDetail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure shows the error state. A 401 also asks TokenRefresher for a new
                // token, while other failures show the generic failure toast.
                showErrorState();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read when Volley builds the request headers.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void loadReturnedDetail() {
        // The id is appended as is, without URL encoding.
        String url = "https://api.shop.example/api/Returned/GetEntity" + "?id=" + returnId;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // As in loadShips, the content state is shown before the reply is checked.
                showContentState();
                if (TextUtils.isEmpty(response)) {
                    showErrorState();
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp("返回结果：" + response);
                // A parsed result is stored, then the content view is bound again to show it.
                returned = JsonUtils.fromJson(response, Returned.class);
                if (returned == null) {
                    showEmptyState();
                    return;
                }
                initContentView(contentLayout);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The network is checked only for submit; the courier dialog works from the
                // already loaded shipList.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                submitLogistics();
                break;
            case R.id.rlDelycorp:

                // A fresh dialog is built on each tap, with labels filled in the same order as
                // shipList.
                View contentView = AppUtils.inflateView(R.layout.price_packages);
                NoScrollListView listView = (NoScrollListView) contentView.findViewById(R.id.listView);
                SelectTypeAdapter courierAdapter = new SelectTypeAdapter(this);
                listView.setAdapter(courierAdapter);
                String[] courierNames = new String[shipList.size()];
                for (int i = 0; i < shipList.size(); i++) {
                    courierNames[i] = shipList.get(i).getDelycorp_name();
                }
                courierAdapter.setLabels(courierNames);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentView).create();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes shipList directly because courierNames was filled
                        // in the same order.
                        delycorpId = shipList.get(position).getDelycorp_id();
                        delycorpView.setText(shipList.get(position).getDelycorp_name());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void submitLogistics() {

        // Both checks run before the loading indicator appears, so a rejected submit leaves the
        // screen unchanged.
        if (TextUtils.isEmpty(logisnoEdit.getText().toString())) {
            AppUtils.showToast("请输入物流单号");
            return;
        }
        if (returned == null) {
            AppUtils.showToastResource(R.string.data_fail);
            return;
        }
        LoadingHelper.show(context);
        RequestParams params = new RequestParams();
        // Each value is turned into a string by the + ""; a courier never chosen goes as 0.
        params.put("orderid", returned.getOrder_id() + "");
        params.put("returnid", returnId + "");
        params.put("delycorpid", delycorpId + "");
        params.put("logisno", logisnoEdit.getText().toString() + "");
        // The parameters travel in the query string of a POST, as built by RequestParams.toString,
        // and not in a body.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Returned/ReturnedShip?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToast("提交失败！");
                            return;
                        }
                        AppUtils.logNoOp("返回结果：" + response);
                        ResultMessage message = JsonUtils.fromJson(response, ResultMessage.class);
                        if (message == null) {
                            AppUtils.showToast("提交失败！");
                            return;
                        }
                        // Only a type of exactly "Success" counts. The three broadcasts reach
                        // receivers of those actions before the screen finishes.
                        if ("Success".equals(message.getType())) {
                            Intent intent = new Intent("czy.ACTION_ORDER_ALL");
                            RerunGoodsActivity.this.sendBroadcast(intent);

                            Intent searchIntent = new Intent("czy.ACTION_ORDER_SEARCH");
                            RerunGoodsActivity.this.sendBroadcast(searchIntent);

                            Intent receivedWaitIntent = new Intent("czy.ACTION_RECEIVED_WAIT");
                            RerunGoodsActivity.this.sendBroadcast(receivedWaitIntent);
                            RerunGoodsActivity.this.finish();
                        }

                        // The server's content is shown for success and failure alike; a null
                        // content shows as the text "null".
                        AppUtils.showToast(message.getContent() + "");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the load requests, a failed submit keeps the content on screen and only
                // dismisses the loading indicator.
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
