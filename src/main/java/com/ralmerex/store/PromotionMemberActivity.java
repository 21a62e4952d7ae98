/*
 * Shows the referral members for the stored access token as a paged pull-to-refresh list, reading
 * a reply wrapped in a ResultData. loadMembers sends pageIndex and pageSize as query parameters,
 * parses the body as a ResultData and, only when it reports success, parses its data again as
 * MemberData and uses its rows. reloadData, onRefresh and onLoadMore set the page fields and
 * loadMode before each call, and the listeners use loadMode to replace the list, append to it, or
 * fall back to the empty or error state. An unsuccessful ResultData shows the server's message
 * instead of changing the list.
 */
package com.ralmerex.store;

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
import com.ralmerex.model.MemberData;
import com.ralmerex.model.MemberRecord;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullToRefreshLayout.OnRefreshListener;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.myview.PullableListView.OnLoadListener;
import com.ralmerex.store.adapter.MemberRecordAdapter;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推广会员
 */
public class PromotionMemberActivity extends BaseActivity2 implements OnRefreshListener, OnLoadListener{
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private MemberRecordAdapter adapter;
	/**
	 * Rows shown so far; a full load replaces this list with the parsed rows and each load-more
	 * page is appended to it.
	 */
	private List<MemberRecord> members;
	
	private int pageIndex = 1;
	/**
	 * A reply with at least this many rows turns load-more on; with 15, a page of 15 keeps paging
	 * and a page of 7 ends it.
	 */
	private int pageSize = 15;
	/**
	 * Read only in the load-more branches, and onLoadMore sets it from pageIndex before any of
	 * them runs, so its initial 0 is never used.
	 */
	private int previousPageIndex;
	/**
	 * Starts at 0, so the first load from reloadData takes the replace branch.
	 */
	private int loadMode;
	
	private final int MODE_REFRESH = -1;
	private final int MODE_LOAD = -2;

    @Override
    protected void initContentView(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) view.findViewById(R.id.content_view);
		listView.setOnLoadListener(this);
		adapter = new MemberRecordAdapter(context);
		listView.setAdapter(adapter);
		// Load-more stays off until a reply brings a full page.
		listView.setHasMoreData(false);
    }

    private void loadMembers(){
		// The page fields are read when the URL is built, so callers set them and loadMode first.
		String url = "https://api.shop.example/api/referral/getreferralrecord?pageIndex="+pageIndex+"&pageSize="+pageSize;
		StringRequest request = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				showContentState();
				// A refresh is ended with showResult(0) on any reply, before the body is checked.
				if (loadMode == MODE_REFRESH)
					refreshLayout.showResult(0);
				
				// An empty body stops the load-more spinner and keeps the shown rows.
				if(TextUtils.isEmpty(response)){
					if (loadMode == MODE_LOAD)
						listView.finishLoading();
					AppUtils.showToast("数据异常");
					return;
				}
				AppUtils.logNoOp(">>>" + response);

				//解析通用数据结构
				ResultData resultData = JsonUtils.fromJson(response, ResultData.class);

				// Only a successful ResultData is unwrapped: its data string is parsed again into
				// MemberData, whose rows form this page.
				if(resultData.isSuccess()){
					MemberData memberData = JsonUtils.fromJson(resultData.getData(), MemberData.class);
					if (loadMode == MODE_LOAD) {
						listView.finishLoading();
						// The new rows are appended to those from earlier loads, so members must
						// already hold a list from a full load.
						List<MemberRecord> addItems = memberData.getRows();
						if (addItems != null && addItems.size() != 0) {
							members.addAll(addItems);
							if (addItems.size()>= pageSize) {
								listView.setHasMoreData(true);
							} else {
								AppUtils.showToast("已加载完全部");
								listView.setHasMoreData(false);
								listView.setMore("没有更多了");
							}
							adapter.setMembers(members);
							adapter.notifyDataSetChanged();
						} else {
							listView.setHasMoreData(false);
							listView.setMore("没有更多了");
							// An empty page sets pageIndex back, so the next load-more asks for
							// the same page number.
							pageIndex = previousPageIndex;
							AppUtils.showToast("没有更多了");
						}
						
					} else {
						// Any mode other than load-more, including the initial 0, replaces the
						// whole list.
						members = memberData.getRows();
						if (members != null && members.size() != 0) {
							if (members.size() >= pageSize) {
								listView.setHasMoreData(true);
							} else {
								listView.setMore("没有更多了");
								listView.setHasMoreData(false);
							}
							AppUtils.logNoOp("返回：" + members.size());
							adapter.setMembers(members);
							adapter.notifyDataSetChanged();
						} else {
							// The empty view built below attaches no tap handler.
							showEmptyState();
						}
					}
				}else {
					// An unsuccessful result rolls back a load-more page and toasts the server's
					// message; on a full load the list is left unchanged.
					if (loadMode == MODE_LOAD) {
						listView.finishLoading();
						pageIndex = previousPageIndex;
					}
					AppUtils.showToast(resultData.getMessage());
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error state is shown for every failure, whatever the mode.
				showErrorState();
				if (loadMode == MODE_REFRESH) {
					refreshLayout.showResult(1);
				} else if (loadMode == MODE_LOAD) {
					listView.finishLoading();
				}
				if(error != null && error.networkResponse != null) {
					// A 401 calls TokenRefresher.refreshToken instead of the failure toast; the
					// request is not resent here.
					if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
						TokenRefresher.refreshToken(context);
					}else{
						AppUtils.showToastResource(R.string.data_fail);
					}
				}else{
					AppUtils.showToastResource(R.string.data_fail);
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
    
    @Override
	protected void initViews() {
		titleView.setText("推广会员");
		backButton.setVisibility(View.VISIBLE);
	}
    
    @Override
    protected View createContentView() {
    	View view = AppUtils.inflateView(R.layout.aty_promotion_com);
    	initContentView(view);
    	return view;
    }

    @Override
    protected View createEmptyView() {
    	View view = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		// Only the message is set here; no click listener is attached.
		tvEmpty.setText("暂无会员数据~");
		return view;
    }

    @Override
    protected void reloadData() {
    	showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        } else {
            loadMembers();
        }
    }

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			pullToRefreshLayout.showResult(1);
			return;
		}
		// Saves the page in effect before the refresh resets it to 1.
		previousPageIndex = pageIndex;
		pageIndex = 1;
		loadMode = MODE_REFRESH;
		loadMembers();
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			listView.finishLoading();
			return;
		}
		previousPageIndex = pageIndex;
		// The page is advanced before the request; an empty page or an unsuccessful result rolls
		// it back.
		pageIndex++;
		loadMode = MODE_LOAD;
		loadMembers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
