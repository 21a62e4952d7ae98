/*
 * Shows one flash-sale activity, taken from the launching intent, as a list header above that
 * activity's goods, which are fetched from the server by activity id. The add button opens
 * FlashAddActivity for a result, and the goods it returns are put at the top of the list. The
 * adapter calls back onEdit and onDelete: each opens a dialog and then sends a POST, and the local
 * list or item changes only when the server reports success. goodsList, flashSale and activityId
 * are shared by all these paths, and loadActivityInfo must set activityId before loadGoodsList
 * builds its URL. Every request sends the stored access token as a bearer header.
 */
package com.ralmerex.store;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.store.adapter.ActivityGoodsAdapter;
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

/**
 * Implements ActivityGoodsListener so that the adapter created in initData can hand a tapped item
 * back to onEdit or onDelete.
 */
public class FlashSaleDetailedActivity extends BaseFragmentActivity implements OnClickListener, ActivityGoodsAdapter.ActivityGoodsListener {

	private ListView listView;

	private Button addGoodsButton;
	
	private ActivityGoodsAdapter goodsAdapter;
	
	private TextView activityNameView, activityDescView, applyTimeView, releaseTimeView, startTimeView;
	
	private TextView rebateView;
	
	private TextView categoryNameView;

	/**
	 * Stays null until a non-empty load or an add result arrives; it is handed to the adapter
	 * through setGoods and later changed in place by onActivityResult and cancelGoods.
	 */
	private List<FlashGoods> goodsList;

	/**
	 * Read from the intent extra and may be null; its canput value decides whether goods may be
	 * added.
	 */
	private FlashSale flashSale;

	/**
	 * Stays 0 when the intent carries no flashSale, and onClick refuses to add goods while it is 0
	 * or less.
	 */
	private int activityId;

	/**
	 * onActivityResult compares against this code to pick out results from FlashAddActivity.
	 */
	private final int requestCodeAdd = 1;

	@Override
	protected void initViews() {
		
		setContentView(R.layout.aty_flash_sale_detailed);
	}

	@Override
	protected void initData() {

		backButton.setVisibility(View.VISIBLE);
		
		titleView.setText("限时抢购");
		
		listView = (ListView) findViewById(R.id.listView);
		
		addGoodsButton = (Button) findViewById(R.id.btnAddGoods);
		
		addGoodsButton.setOnClickListener(this);

		// The header is inflated without a parent and added before setAdapter, which older
		// ListView versions require for header views.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_detailed_header, null);
		activityNameView = (TextView) view.findViewById(R.id.tvActivityName);
		activityDescView = (TextView) view.findViewById(R.id.tvActivityDesc);
		applyTimeView = (TextView) view.findViewById(R.id.tvApplyTime);
		releaseTimeView = (TextView) view.findViewById(R.id.tvReleaseTime);
		startTimeView = (TextView) view.findViewById(R.id.tvSartTime);
		categoryNameView = (TextView) view.findViewById(R.id.tvCateName);
		rebateView = (TextView) view.findViewById(R.id.tvRebateshow);
		listView.addHeaderView(view);
		
		goodsAdapter = new ActivityGoodsAdapter(this);
		listView.setAdapter(goodsAdapter);

		// loadActivityInfo fills the header and then starts the goods request, so the whole screen
		// loads from this one call.
		loadActivityInfo();
	}

	private void loadActivityInfo() {

		flashSale = getIntent().getParcelableExtra("flashSale");
		if (flashSale != null) {
			activityId = flashSale.getActivity_id();
			
			activityNameView.setText("" + flashSale.getActivity_name());
			activityDescView.setText("活动描述：" + flashSale.getActivity_desc());
			applyTimeView.setText("加入时间：" + flashSale.getApplystart_time() + " ~ " + flashSale.getApplyend_time());
			releaseTimeView.setText("发布时间：" + flashSale.getRelease_time());
			startTimeView.setText("开售时间：" + flashSale.getStart_time() + " ~ " + flashSale.getEnd_time());
			categoryNameView.setText("参加活动分类：" + flashSale.getCateName());
			rebateView.setText("返点比例：" + flashSale.getRebateshow());
		}

		// Runs even when the extra is missing, in which case the request goes out with
		// activity_id=0.
		loadGoodsList();
	}

	private void loadGoodsList() {

		LoadingHelper.show(context);
		
		// For example, activityId 35 gives "?activity_id=35".
		String urlString = "?activity_id=" + activityId;
		
		StringRequest request = new StringRequest("https://api.store.example/api/Activity/GetTimeBuyGoods" + urlString,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

						LoadingHelper.dismiss();
						

						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}

						AppUtils.logNoOp(">>>" + response);

						// A non-empty parse result replaces goodsList entirely; a null or empty
						// result leaves the previous list and adapter as they were and only shows
						// a toast.
						List<FlashGoods> list = JsonUtils.parseFlashGoods(response);
						
						if (list != null && list.size() > 0) {
							
							goodsList = list;
							
							goodsAdapter.setGoods(goodsList);
						} else {
							AppUtils.showToast("暂未添加商品");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LoadingHelper.dismiss();

						// With no HTTP response at all, the screen shows a toast and returns. A
						// 401 starts a token refresh but does not resend this request, and the
						// network toast is still shown afterward.
						if (error == null || error.networkResponse == null) {
							AppUtils.showToast("数据异常，商品添加失败");
							return;
						}
						
						if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							//令牌过期
							TokenRefresher.refreshToken(context);
						}

						AppUtils.showToastResource(R.string.abnormal_network);
					}

				}) {

			// The token is read each time headers are built, so requests sent after a refresh
			// carry the new token.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headerMap;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {

		// The network check runs before the view id is tested, so it applies to every click this
		// listener handles.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return;
		}
		if (v.getId() == R.id.btnAddGoods) {
			if (activityId <= 0) {
				AppUtils.showToast("数据异常");
				return;
			}
			
			// A canput of 0 blocks adding goods during the current time window.
			if (flashSale.getCanput() == 0) {
				AppUtils.showToast("当前时间不允许添加商品！");
				return;
			}
			
			startActivityForResult(new Intent(context, FlashAddActivity.class).putExtra("activity_id", activityId), requestCodeAdd);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any returned intent with a non-empty "list" extra is merged.
		if (requestCode == requestCodeAdd && data != null) {
			
			AppUtils.logNoOp(">>>收到");
			
			List<FlashGoods> list = data.getParcelableArrayListExtra("list");
			if (list != null && list.size() > 0) {
				if (goodsList == null) {
					goodsList = new ArrayList<FlashGoods>();
				}
				// New goods are inserted at the front: existing [A, B] plus returned [C] becomes
				// [C, A, B].
				goodsList.addAll(0, list);
				
				goodsAdapter.setGoods(goodsList);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 商品下架活动
	 * @param goods
	 */
	private void cancelGoods(final FlashGoods goods) {
		// The item's actitem_id is sent as actitemIdStr, one id per call.
		String urlString = "?actitemIdStr=" + goods.getActitem_id();
		
		LoadingHelper.show(context);
		
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.store.example/api/Activity/CancelTimeBuyGoods" + urlString,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

						LoadingHelper.dismiss();

						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}

						AppUtils.logNoOp(">>>" + response);
						
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);  
						
						// On success the item is removed from goodsList with List.remove(Object),
						// which matches by equals, and the adapter is reset. The server message is
						// shown whether or not the call succeeded.
						if (resultData.isSuccess()) {
							
							goodsList.remove(goods);
							
							goodsAdapter.setGoods(goodsList);
						}
						
						AppUtils.showToast(resultData.getMessage());
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LoadingHelper.dismiss();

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
	 * 商品修改价格
	 * @param goods
	 */
	private void editGoodsPrice(final FlashGoods goods, final String price) {
		
		// The price is sent exactly as typed. For example, activityId 35, actitem 7 and "19.9"
		// give "?activity_id=35&actitem_id=7&activityPrice=19.9".
		String urlString = "?activity_id=" + activityId + "&actitem_id=" + goods.getActitem_id() + "&activityPrice=" + price;
		
		AppUtils.logNoOp(">>>" + urlString);
		
		LoadingHelper.show(context);
		
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://api.store.example/api/Activity/EditTimeBuyItemsPrice" + urlString,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

						LoadingHelper.dismiss();

						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常");
							return;
						}

						AppUtils.logNoOp(">>>" + response);
						
						ResultData resultData = JsonUtils.fromJson(response, ResultData.class);  
						
						if (resultData.isSuccess()) {
							
							// The item is changed in place only after the server confirms, and
							// notifyDataSetChanged redraws it without replacing the list.
							goods.setActivityprice(Double.parseDouble(price));
							
							goodsAdapter.notifyDataSetChanged();
						}
						
						AppUtils.showToast(resultData.getMessage());
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LoadingHelper.dismiss();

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

	private void showPriceDialog(final FlashGoods goods) {
		
		View view = AppUtils.inflateViewIn(this, R.layout.edit_price_dialog);

		Button saveButton = (Button) view.findViewById(R.id.btnSave);

		final EditText editText = (EditText) view.findViewById(R.id.etPrice);
		// Pre-fills the current price as its double text (19.9 becomes "19.9") and puts the cursor
		// at the end.
		editText.setText("" + goods.getActivityprice());
		editText.setSelection(editText.getText().length());

		// The dialog is shown first and its window content is set at the end of this method; the
		// save button's listener is attached to the view before that happens.
		final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.show();

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field keeps the dialog open and sends nothing.
				if (TextUtils.isEmpty(editText.getText().toString())) {
					AppUtils.showToast("请输入商品价格！");
					return;
				}

				// The dialog closes before the request starts, so only the loading indicator is
				// visible while the call runs.
				dialog.dismiss();

				editGoodsPrice(goods, editText.getText().toString());
			}
		});

		dialog.getWindow().setContentView(view);
	}

	@Override
	public void onEdit(FlashGoods goods) {
		
		showPriceDialog(goods);
	}
	
	@Override
	public void onDelete(final FlashGoods goods) {
		
		// Removal waits for the confirm button; dismissing the dialog sends nothing.
		DeleteDialogBuilder dialog = new DeleteDialogBuilder(context);
		dialog.build().setTitle("确定从活动中移除该商品？").setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelGoods(goods);
					}
				}).show();
	}
	
	@Override
	protected void onDestroy() {
		// Clears Glide's in-memory image cache and asks the application to cancel its queued
		// requests before the base class tears down.
		Glide.get(context).clearMemory();
		MyApplication.getSharedInstance().cancelAllRequests();
		super.onDestroy();
	}
}
