/*
 * Lists the member's shipping addresses from the server and sends each tap either back to the
 * caller or into the edit screen. The "flag" extra picks the mode: -5 returns the tapped address
 * as this screen's result, and any other value opens AddressEditActivity to edit that address. The
 * list is loaded by loadAddresses, which is reached from reloadData, from the swipe gesture and
 * from any edit result with the matching code. Each successful response rebuilds the adapter from
 * the server's list rather than patching rows locally.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.adapter.AddressAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Address;
import com.ralmerex.model.ResultData;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址
 */
public class AddressAdminActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener{
	private Button addAddressButton;
	private VpSwipeRefreshLayout swipeRefresh;
	private AddressAdapter adapter;
	private View emptyView;
	private List<Address> addresses;
    /**
     * Read once in initViews from the "flag" extra; it is 0 when the extra is absent, and taps
     * then behave as in edit mode.
     */
    private int mode;
	private final int MODE_EDIT = -1;
	private final int MODE_SELECT = -5;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			Intent intent = new Intent(AddressAdminActivity.this, AddressEditActivity.class);
			intent.putExtra("flag", MODE_EDIT);
			Bundle bundle = new Bundle();
			bundle.putParcelable("address", addresses.get(i));
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_EDIT);
		}
	};

	@Override
	protected void initViews() {
		titleView.setText("收货地址管理");
		// 选择收货地址模式
		mode = getIntent().getIntExtra("flag", 0);
		if (mode == MODE_SELECT) {
			titleView.setText("选择收货地址");
		}
	}

	@Override
	protected View createContentView() {
		// The actual content layout is built here, and initContentView wires its views.
		View view = AppUtils.inflateView(R.layout.aty_address_admin);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View view) {
		swipeRefresh = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeRefresh.setOnRefreshListener(this);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		// Inflated against the list's parent without attaching it, so it gets that parent's layout
		// params; it is handed to the adapter only when the server returns no addresses.
		emptyView = LayoutInflater.from(context).inflate(R.layout.order_empty, (ViewGroup) recyclerView.getParent(), false);
		// Starts with no data; rows arrive through addAll in loadAddresses.
		adapter = new AddressAdapter(context, null, false);
		recyclerView.addItemDecoration(new DividerItemDecoration(context,
				LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 40, 0));
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new OnItemClickListener<Address>() {
			@Override
			public void onItemClick(BaseViewHolder viewHolder, Address data, int position) {
				if (!AppUtils.isNetworkAvailable()) {
					AppUtils.showToastResource(R.string.not_network);
					return;
				}
				// Select mode hands the tapped address back with RESULT_OK and closes.
				if (mode == MODE_SELECT) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("address", data);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				Intent intent = new Intent(context, AddressEditActivity.class);
				// AddressEditActivity reads this -1 flag to prefill its form from the parcelled
				// address and to show its delete button.
				intent.putExtra("flag", MODE_EDIT);
				Bundle bundle = new Bundle();
				bundle.putParcelable("address", data);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		addAddressButton = (Button) view.findViewById(R.id.btnAddress);
		addAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No flag extra is set, so the edit screen opens in add mode with flag 0 and, on
				// success, answers with its result code 1.
				startActivityForResult(new Intent(context, AddressEditActivity.class), REQUEST_EDIT);
			}
		});
	}

	@Override
	protected void reloadData() {
		// The loading state is shown before the network check, so the offline path replaces it
		// with the error state at once.
		showLoadingState();
		// When offline, the error state is shown and no request is made.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		loadAddresses();
	}

	public void loadAddresses() {
		String url = "https://api.shop.example/api/member/getshippingaddresslist";
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppUtils.logNoOp(">>>" + response);
				// The pull-to-refresh spinner is stopped first, whichever branch follows.
				swipeRefresh.setRefreshing(false);
				showContentState();
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
				if (resultData.isSuccess()) {//请求成功
					List<Address> list = JsonUtils.convertAddresses(resultData.getData());
					if (list != null && list.size() > 0) {
						AppUtils.logNoOp("返回：" + list.size());
						// When a list is already held, it is refilled in place and the adapter is
						// cleared first, so old and new rows never show together; on first load
						// the parsed list is taken over directly.
						if (addresses != null && addresses.size() > 0) {
							addresses.clear();
							adapter.clearAll();
							addresses.addAll(list);
						} else {
							addresses = list;
						}
						// Both branches leave addresses holding only the new rows: 3 old rows and
						// 2 new ones end with 2 in the list and 2 in the adapter.
						adapter.addAll(addresses);
					} else {//没有添加任何的收货地址
						if (addresses != null) {
							adapter.clearAll();
						}
						// A null or empty parsed list ends here and shows the inflated order_empty
						// view.
						adapter.setEmptyView(emptyView);
					}
				} else {
					showErrorState();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				swipeRefresh.setRefreshing(false);
				showErrorState();
				// There are three outcomes: no error object gives the generic failure toast, no
				// HTTP response gives the offline toast, and an HTTP error gives the failure toast
				// plus a token refresh when the status is 401.
				if (volleyError == null) {
					AppUtils.showToastResource(R.string.data_fail);
					return;
				}
				if (volleyError.networkResponse == null) {
					AppUtils.showToastResource(R.string.not_network);
					return;
				}
				AppUtils.showToastResource(R.string.data_fail);
				if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					//令牌失效，调用自动刷新机制
					TokenRefresher.refreshToken(context);
				}
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				//请求头
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * Passed to every startActivityForResult call here.
	 */
	private final int REQUEST_EDIT = 1;
	/**
	 * AddressEditActivity also uses 1 as its success code, so onActivityResult matches the code
	 * that the edit screen sets.
	 */
	private final int RESULT_OK = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for REQUEST_EDIT with code 1 trigger a reload; a cancelled edit leaves the
		// list as it is.
		if (RESULT_OK == resultCode && requestCode == REQUEST_EDIT) {
            loadAddresses();
		}
	}

	@Override
	protected View createEmptyView() {
		//点击去添加
		View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂未添加收货地址，点击去添加~");
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(AddressAdminActivity.this, AddressEditActivity.class), REQUEST_EDIT);
			}
		});
		return emptyView;
	}

	@Override
	public void onRefresh() {
		// Called by the swipe layout; the response listener and the error listener both reset its
		// refreshing flag.
		loadAddresses();
	}
}
