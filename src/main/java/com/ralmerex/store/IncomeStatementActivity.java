/*
 * Shows a sales report in seven TextViews. The report is fetched whenever the base class calls
 * reloadData, which switches between its loading, content and error states. A successful response
 * is parsed twice: first into the ResultData envelope, then its data payload into an
 * IncomeStatement that showStatement renders. A 401 response starts a token refresh.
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
import com.ralmerex.model.IncomeStatement;
import com.ralmerex.model.ResultData;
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

public class IncomeStatementActivity extends BaseActivity2 {
	
	/**
	 * Assigned only after a successful parse; showStatement reads it without a null check, so it
	 * is called only when this is non-null.
	 */
	private IncomeStatement statement;

	/**
	 * The seven amount views, bound in initContentView and filled only by showStatement.
	 */
	private TextView cmMoneyView, lmMoneyView, cmSettlementView, lmSettlementView,
			cdMoneyView, ydMoneyView, tMoneyView;

	@Override
	protected void initViews() {
		titleView.setText("业绩报表");
		
		backButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected View createContentView() {
		// The content layout is built here and its TextViews are bound through initContentView, so
		// they exist before any response arrives.
		View rootView = AppUtils.inflateView(R.layout.aty_income_statement);
		
		initContentView(rootView);
		
		return rootView;
	}
	
	@Override
	protected void initContentView(View rootView) {
		cmMoneyView = (TextView) rootView.findViewById(R.id.tvCmMoney);
		lmMoneyView = (TextView) rootView.findViewById(R.id.tvLmMoney);
		cmSettlementView = (TextView) rootView.findViewById(R.id.tvCmSettlement);
		lmSettlementView = (TextView) rootView.findViewById(R.id.tvLmSettlement);
		cdMoneyView = (TextView) rootView.findViewById(R.id.tvCdMoney);
		ydMoneyView = (TextView) rootView.findViewById(R.id.tvYdMoney);
		tMoneyView = (TextView) rootView.findViewById(R.id.tvTMoney);
	}

	@Override
	protected void reloadData() {
		// Without a network no request is sent, and showErrorState replaces the loading page
		// shown just below.
		showLoadingState();
		
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);

			showErrorState();

			return;
		}
		
		loadIncomeReport();
	}
	
	private void showStatement() {
		// The first four amounts use formatPriceNoDecimals and are shown in bold sans-serif. The
		// last three use formatPrice followed by the "元" suffix.
		Typeface boldFont = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		
		cmMoneyView.setText("" + AppUtils.formatPriceNoDecimals(statement.getcMonthMoney()));
		cmMoneyView.setTypeface(boldFont);
		
		lmMoneyView.setText("" + AppUtils.formatPriceNoDecimals(statement.getlMonthMoney()));
		lmMoneyView.setTypeface(boldFont);
		
		cmSettlementView.setText("" + AppUtils.formatPriceNoDecimals(statement.getcMonthSettlement()));
		cmSettlementView.setTypeface(boldFont);
		
		lmSettlementView.setText("" + AppUtils.formatPriceNoDecimals(statement.getlMonthSettlement()));
		lmSettlementView.setTypeface(boldFont);
		cdMoneyView.setText(AppUtils.formatPrice(statement.getcDayMoney()) + "元");
		ydMoneyView.setText(AppUtils.formatPrice(statement.getyDayMoney()) + "元");
		tMoneyView.setText(AppUtils.formatPrice(statement.gettMoney()) + "元");
	}

	/**
	 * 业绩统计
	 */
	private void loadIncomeReport() {

		StringRequest request = new StringRequest("https://api.store.example/api/NOrders/incomereport"
				, new Listener<String>() {

					@Override
					public void onResponse(String response) {

						// The content state is shown first, and an empty body then switches it to
						// the error state.
						showContentState();

						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							
							showErrorState();
							
							return;
						}

						AppUtils.logNoOp(">>>" + response);

						// The envelope is parsed first; the IncomeStatement comes from its data
						// field only when isSuccess is true.
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);  

						if (resultData.isSuccess()) {
							
							AppUtils.logNoOp("response>>>" + response);
							
							// If the IncomeStatement is null, the screen closes after a toast.
							statement = JsonUtils.fromJson(resultData.getData(), IncomeStatement.class);
							
							if (statement != null) {
								showStatement();
							} else {
								AppUtils.showToastResource(R.string.data_fail);
								finish();
							}
						} else {
							// When the server reports failure, the screen stays in the content
							// state with unfilled views and shows the server's message.
							AppUtils.showToast(resultData.getMessage());
						}
						
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// The failure toast and error state come first. A missing response adds a
						// second toast. A 401 refreshes the token and returns without retrying, so
						// the user must reload.
						AppUtils.showToastResource(R.string.data_fail);
						
						showErrorState();

						if (error == null || error.networkResponse == null) {
							AppUtils.showToast("数据异常");
							return;
						}

						if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							//令牌过期
							TokenRefresher.refreshToken(context);
							return;
						}

						AppUtils.showToast("数据异常");
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headerMap;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * Returns null, so this screen supplies no empty-state view.
	 */
	@Override
	protected View createEmptyView() {

		return null;
	}
}
