/*
 * Loads one money log record whose id comes from the "mlog_id" intent extra and shows its amount,
 * balance, type, creation time and description. reloadData reads the id and calls loadDetail,
 * which sends a GET carrying a bearer token. The reply is parsed into a TransactionDetail held in
 * detail, and showDetail copies its fields into the text views. Empty bodies, parse failures and
 * HTTP errors each switch the base class into the error or empty state.
 */
package com.ralmerex.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.TransactionDetail;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class TransactionDetailActivity extends BaseActivity2 {

    private TextView moneyView, amountView, typeView,
            createTimeView, introView;
    /**
     * Read from the intent on each reload; 0 is used when the extra is absent and is sent to the
     * server as is.
     */
    private int logId;
    private TransactionDetail detail;

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflateView(R.layout.aty_transaction_detail);
        initContentView(contentView);
        return contentView;
    }

    @Override
    protected void initContentView(View contentView) {
        amountView = (TextView)contentView.findViewById(R.id.tvTMoney);
        introView = (TextView)contentView.findViewById(R.id.tvIntro);
        moneyView = (TextView)contentView.findViewById(R.id.tvMoney);
        createTimeView = (TextView)contentView.findViewById(R.id.tvCreateTime);
        typeView = (TextView)contentView.findViewById(R.id.tvType);
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
        return  emptyView;
    }

    @Override
    protected void initViews() {
        titleView.setText("资产记录明细");
    }

    /**
     * 设置界面显示数据
     */
    private void showDetail(){
        // The signed amount comes from whichever of import and explode money is non-zero, import
        // first, e.g. import 0 and explode 12.5 gives "-￥" plus the formatted 12.5; when both are
        // zero the view keeps its previous text.
        if(detail != null){
            if(detail.getImport_money() != 0){
                amountView.setText("+￥"+ AppUtils.formatPrice(detail.getImport_money()));
            }else if(detail.getExplode_money() != 0){
                amountView.setText("-￥"+ AppUtils.formatPrice(detail.getExplode_money()));
            }
            // Concatenating with an empty string turns the value into text whatever its type.
            introView.setText(detail.getIntro()+"");
            // A zero balance leaves the view's existing text in place.
            if(detail.getMoney() != 0){
                moneyView.setText("￥"+AppUtils.formatPrice(detail.getMoney()));
            }
            createTimeView.setText(detail.getCreate_time()+"");

			// Each listed ctype code maps to a fixed label; any other code, such as 13 to 19 or
			// above 20, leaves typeView unchanged.
			switch (detail.getCtype()){
				case 0:
					typeView.setText("订单收款");
					break;
				case 1:
					typeView.setText("分润收益");
					break;
				case 2:
					typeView.setText("退款成功");
					break;
				case 3:
					typeView.setText("余额存款");
					break;
				case 4:
					typeView.setText("订单付款");
					break;
				case 5:
					typeView.setText("提现成功");
					break;
				case 6:
					typeView.setText("充值成功");
					break;
				case 7:
					typeView.setText("返点");
					break;
				case 8:
					typeView.setText("包装费");
					break;
				case 9:
					typeView.setText("返修费");
					break;
				case 10:
					typeView.setText("手续费");
					break;
				case 11:
					typeView.setText("扣款");
					break;
				case 12:
					typeView.setText("手工充值");
					break;
				case 20:
					typeView.setText("佣金");
					break;
			}

        }
    }
    @Override
    protected void reloadData() {
        showLoadingState();
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        // The id is read here rather than in initViews, so every retry uses the extra the screen
        // was started with.
        logId = getIntent().getIntExtra("mlog_id", 0);
        loadDetail();
    }

    /**
     * 加载数据
     */
    private void loadDetail(){
        String params = "?" + "mlog_id" + "=" + logId;


        StringRequest request = new StringRequest("https://api.mall.example/api/Money/GetEntity" + params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The content state is shown first and then replaced by the error or empty
                        // state when the reply cannot be used.
                        showContentState();
                        if(TextUtils.isEmpty(response)){
                            showErrorState();
                            AppUtils.showToastResource(R.string.data_fail);
                        }else{
                            AppUtils.logNoOp("返回结果：" + response);
                            detail = JsonUtils.fromJson(response, TransactionDetail.class);
                            // A body that does not parse into a TransactionDetail is shown as the
                            // empty view, not as an error.
                            if(detail == null){
                                showEmptyState();
                            }else{
                                showDetail();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                // A failure with no network response shows the no-network message, while other
                // non-401 statuses show the data-failure message.
                if ((error == null) || (error.networkResponse == null)) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // A 401 asks TokenRefresher for a new token; no toast is shown.
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                }
            }
        }) {
            /**
             * 添加Token
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when Volley asks for headers, so the access token is read from PrefsStore
                // at send time.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
