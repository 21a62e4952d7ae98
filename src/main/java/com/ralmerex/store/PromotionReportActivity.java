/*
 * Shows a one-off report of figures fetched from the promotion report endpoint, with no paging or
 * pull-to-refresh. reloadData checks the network, shows the loading state and calls loadStatement,
 * which queues a GET with a Bearer header. On a successful ResultData, its data is parsed into an
 * IncomeStatement kept in statement, and showStatement writes its seven values into the text views
 * found by initContentView. A null statement or a request error closes the screen, while an
 * unsuccessful result only toasts the server's message.
 */
package com.ralmerex.store;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.IncomeStatement;
import com.ralmerex.model.ResultData;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 业绩报表
 */
public class PromotionReportActivity extends BaseActivity2 {
	private TextView cmMoneyView;
	private TextView lmMoneyView;
	private TextView cmSettlementView;
	private TextView lmSettlementView;

	private TextView cdMoneyView;
	private TextView ydMoneyView;
	private TextView tMoneyView;

	private TextView headingView;

	/**
	 * Set only by a successful reply; showStatement reads it, so it must be filled before that
	 * call.
	 */
	private IncomeStatement statement;

	@Override
	protected void initViews() {
		titleView.setText("业绩报表");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflateView(R.layout.aty_income_statement);
		initContentView(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		// Returns null; showEmptyState is never called on this screen.
		return null;
	}

	@Override
	protected void initContentView(View view) {
		cmMoneyView = (TextView) view.findViewById(R.id.tvCmMoney);
		lmMoneyView = (TextView) view.findViewById(R.id.tvLmMoney);
		cmSettlementView = (TextView) view.findViewById(R.id.tvCmSettlement);
		lmSettlementView = (TextView) view.findViewById(R.id.tvLmSettlement);
		cdMoneyView = (TextView) view.findViewById(R.id.tvCdMoney);
		ydMoneyView = (TextView) view.findViewById(R.id.tvYdMoney);
		tMoneyView = (TextView) view.findViewById(R.id.tvTMoney);
		headingView = (TextView) view.findViewById(R.id.tvComName);
		// The heading is fixed text set here, not a value taken from the response.
		headingView.setText("累计获得佣金");
		
	}

	@Override
	protected void reloadData() {
		showLoadingState();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		} else {
			loadStatement();
		}
	}
	
	private void showStatement(){
		// One bold sans-serif face is applied to the four values formatted without decimals; the
		// three values below keep the font from the layout.
		Typeface fontFace = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		cmMoneyView.setText(""+AppUtils.formatPriceNoDecimals(statement.getcMonthMoney()));
		cmMoneyView.setTypeface(fontFace);
		lmMoneyView.setText(""+AppUtils.formatPriceNoDecimals(statement.getlMonthMoney()));
		lmMoneyView.setTypeface(fontFace);
		
		cmSettlementView.setText(""+AppUtils.formatPriceNoDecimals(statement.getcMonthSettlement()));
		cmSettlementView.setTypeface(fontFace);
		lmSettlementView.setText(""+AppUtils.formatPriceNoDecimals(statement.getlMonthSettlement()));
		lmSettlementView.setTypeface(fontFace);

		// These three use formatPrice and get the 元 suffix appended, unlike the four bold values
		// above.
		cdMoneyView.setText(AppUtils.formatPrice(statement.getcDayMoney())+"元");
		ydMoneyView.setText(AppUtils.formatPrice(statement.getyDayMoney())+"元");
		tMoneyView.setText(AppUtils.formatPrice(statement.gettMoney())+"元");
		
	}
	
	private void loadStatement() {
		// A single fixed URL with no page parameters; the whole report comes back in one reply.
		String url = "https://api.shop.example/api/NOrders/promotionreport";

		StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The content state is shown first; an empty body then switches the screen to the
				// error state.
				showContentState();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常");
					showErrorState();
					return;
				}
				AppUtils.logNoOp(">>>" + response);
				
				//解析通用数据结构
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				
				// A reply that parses but does not report success only shows its message, leaving
				// the views as the layout set them.
				if(resultData.isSuccess()){
					AppUtils.logNoOp("response>>>"+response);
					// A null IncomeStatement closes the screen.
					statement = JsonUtils.fromJson(resultData.getData(),IncomeStatement.class);
					if (statement != null) {
						showStatement();
					} else {
						AppUtils.showToastResource(R.string.data_fail);
						finish();
					}
				}else{
					AppUtils.showToast(resultData.getMessage());
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// finish() only asks the activity to close, so the calls after it still run: the
				// error state is shown, and a second toast follows unless the status is 401, which
				// calls TokenRefresher.refreshToken instead.
				AppUtils.showToastResource(R.string.data_fail);
				finish();
				showErrorState();
				if(error != null && error.networkResponse != null) {
					if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
						TokenRefresher.refreshToken(context);
					}else{
						AppUtils.showToast("数据异常");
					}
				}else{
					AppUtils.showToast("数据异常");
				}
			}
		}){
			
			@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            HashMap<String, String> map = new HashMap<String, String>();
	            // The token is read from PrefsStore each time Volley asks for headers.
	            map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
	            return map;
	        }
		};
		
		MyApplication.getSharedInstance().addToRequestQueue( request);
	}

}
