package com.ralmerex.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.MessageListActivity;
import com.ralmerex.model.MessageData;
import com.ralmerex.model.ResultData;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息 tab: the message types (system, order, goods push), each with its unread count. A row opens
 * MessageListActivity for its type, with the type's name as the title.
 */
public class MessageFragment extends LazyLoadFragment implements View.OnClickListener {
    /** messageType values of Message/GetList. */
    private static final int TYPE_SYSTEM = 1;
    private static final int TYPE_ORDER = 2;
    private static final int TYPE_GOODS = 5;
    private static final int[] ROW_IDS = {R.id.rlSystemMsg, R.id.rlOrderMsg, R.id.rlGoodsMsg};
    private static final int[] TYPES = {TYPE_SYSTEM, TYPE_ORDER, TYPE_GOODS};
    private static final String[] TITLES = {"系统消息", "订单消息", "商品推送"};
    /** Unread messages are counted from one page of this size (isRead=0). */
    private static final int PAGE_SIZE = 99;

    private TextView[] countViews = new TextView[TYPES.length];

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.fragment_main_message);
        for (int i = 0; i < ROW_IDS.length; i++) {
            View row = view.findViewById(ROW_IDS[i]);
            ((TextView) row.findViewById(R.id.tvMsgTitle)).setText(TITLES[i]);
            countViews[i] = (TextView) row.findViewById(R.id.tvMsgCount);
            row.setTag(i);
            row.setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected void loadData() {
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        for (int i = 0; i < TYPES.length; i++) {
            loadUnreadCount(i);
        }
    }

    /**
     * Counts the unread messages of TYPES[index] and shows the count on its row; a count of 0
     * hides the badge.
     */
    private void loadUnreadCount(final int index) {
        String param = "?pageIndex=1&pageSize=" + PAGE_SIZE + "&messageType=" + TYPES[index] + "&isRead=0";
        StringRequest request = new StringRequest("https://api.app.example/api/Message/GetList" + param, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showLoadedPage();
                if (TextUtils.isEmpty(response)) return;
                AppUtils.logNoOp(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData.isSuccess()) {
                    MessageData messageData = JsonUtils.fromJson(resultData.getData(), MessageData.class);
                    int count = messageData.getRows() == null ? 0 : messageData.getRows().size();
                    bindCount(index, count);
                } else {
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadedPage();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void bindCount(int index, int count) {
        if (count > 0) {
            countViews[index].setText(count + "");
            countViews[index].setVisibility(View.VISIBLE);
        } else {
            countViews[index].setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        startActivity(new Intent(context, MessageListActivity.class)
                .putExtra("messageType", TYPES[index]).putExtra("title", TITLES[index]));
    }
}
