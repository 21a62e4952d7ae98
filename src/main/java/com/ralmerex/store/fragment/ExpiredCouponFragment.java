/*
 * Shows a paged coupon list with pull-to-refresh and load-more, filled by Volley requests to the
 * coupon list endpoint. loadData starts the first request, onRefresh asks for page 1 again, and
 * the adapter's load-more callback asks for the next page. Every path goes through loadCoupons,
 * whose listeners read pageIndex, lastPageIndex and loadMode to choose between replacing rows,
 * appending rows, showing footers or showing full pages. Unlike the sibling lists, the appended
 * rows of a load-more are applied half a second after the response arrives.
 */
package com.ralmerex.store.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.CouponData;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.store.adapter.CouponRecyclerAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpiredCouponFragment extends LazyLoadFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private List<CouponModel> coupons;
	private RecyclerView recyclerView;
    private CouponRecyclerAdapter adapter;
	private VpSwipeRefreshLayout refreshLayout;
    /**
     * lastPageIndex is the page restored when a request fails or comes back empty; loadMode is 0
     * until a refresh or load-more sets one of the modes below.
     */
    private int lastPageIndex = 1,loadMode ;
	private int pageIndex = 1 , pageSize = 15;
	private final int refreshMode = -1,
	loadMoreMode = -2;
	
	/**
	 * Sent as acouponState; the two sibling fragments send 0 and 1 to the same endpoint.
	 */
	private int couponState = 2;
	private boolean firstLoad = true;
	
	@Override
	protected View createSuccessView(){
		View view = AppUtils.inflateView(R.layout.fragment_undate_coupon);
		refreshLayout = (VpSwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
		refreshLayout.setOnRefreshListener(this);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		// Starts with no list and load-more turned on; rows arrive through loadCoupons.
		adapter = new CouponRecyclerAdapter(context, null, true);

		
        //空view
        View viewEmpty = LayoutInflater.from(context).inflate(R.layout.loadpage_empty, (ViewGroup) recyclerView.getParent(),false);
        // Inflated with the list's parent only for its layout parameters and left unattached, so
        // the adapter alone decides where it goes.
        adapter.setEmptyView(viewEmpty);
		//loading view
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        //到底了
        adapter.setNoMoreView(R.layout.load_end_layout);
		//设置加载更多监听
		adapter.setLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(boolean isReload) {
				// Advancing from page 2 stores 2 and requests page 3; a failure or an empty result
				// puts pageIndex back to 2.
				lastPageIndex = pageIndex;
				loadMode = loadMoreMode;
				pageIndex ++;
				loadCoupons();
			}
		});
		
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
		return view;
	}
	
	@Override
	protected void loadData() {
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
 		   showErrorPage();
		}else{
			loadCoupons();
		}
	}
	
	private void loadCoupons(){
		// For the first page the query is pageIndex=1, pageSize=15 and acouponState=2.
		String requestUrl = "?pageIndex="+pageIndex+
				 "&pageSize="+pageSize+
				 "&acouponState="+couponState;
        StringRequest stringRequest =
                new StringRequest(
                		"https://api.shop.example/api/Acoupon/GetAcouponList" + requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                    	showLoadedPage();
                		if(loadMode == refreshMode ){
                			refreshLayout.setRefreshing(false);
                		}
                        // An empty body only shows a toast; the page number is left as it was set
                        // before the request.
                        if (TextUtils.isEmpty(json)) {
                        	AppUtils.showToastResource(R.string.data_fail);
 						} else {
 							AppUtils.logNoOp(">>>" + json);
 							ResultData resultData = JsonUtils.fromJson(json, ResultData.class);
 							if(resultData.isSuccess()){
 								// The rows are wrapped in a second JSON string inside the data
 								// field and are parsed a second time.
 								String dataJson = resultData.getData();
 								CouponData data = JsonUtils.fromJson(dataJson, CouponData.class);
 								// Declared final so the delayed Handler below can still read the
 								// rows after onResponse has returned.
 								final List<CouponModel> rows = data.getRows();
 								// Load-more results are applied 500 ms later through a Handler
 								// bound to the looper of the thread running onResponse, so the
 								// footer keeps its loading state until then.
 								if(loadMode == loadMoreMode){
 									//增加500毫秒延时
 									new Handler() {
 										  @Override
 										  public void handleMessage(Message msg) {
 											  // No rows undoes the advance, for example from 4
 											  // back to 3, and shows the no-more footer.
 											  if(rows == null || rows.size() == 0){
 											 		pageIndex = lastPageIndex;
 											 		adapter.showNoMoreView();
 											 	}else{
 											 		adapter.addAll(rows);
 											 		// A short page ends paging: 9 rows against a
 											 		// pageSize of 15 shows the no-more footer, while a
 											 		// full 15 keeps load-more open.
 											 		if(rows.size() < pageSize) adapter.showNoMoreView();
 											 	}
 										     }
 										 }.sendEmptyMessageDelayed(0, 500);
 								}else{
									// A first load or a refresh replaces the whole list; if no
									// rows come back, the empty page is shown instead.
									coupons = rows;
									if(coupons == null || coupons.size() == 0){
										showEmptyPage();
									}else{
										AppUtils.logNoOp("返回：" + coupons.size());
										adapter.replaceAll(coupons);
			 							if(rows.size() < pageSize) adapter.showNoMoreView();
										
										}
 								}
 							}else{
 								AppUtils.showToast(resultData.getMessage());
 								// When a refresh is rejected, the rows already shown stay as they
 								// are, and so does the page they reach.
 								if(loadMode == refreshMode){
 									pageIndex = lastPageIndex;
 									return;
 								}
 								// A rejected load-more restores the earlier page and shows the
 								// retry footer; any other rejected load shows the full error page.
 								if(loadMode == loadMoreMode){
 									pageIndex = lastPageIndex;
 									adapter.showErrorView();
 								}else{
 									showErrorPage();
 								}
 							}
 						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// A transport failure always restores the page number, then reacts only in
                    	// the part of the screen that the current loadMode uses.
                    	pageIndex = lastPageIndex;
                        if(loadMode == 0){
                    		showErrorPage();
                    	}else if(loadMode == refreshMode){
                    		refreshLayout.setRefreshing(false);
                    	}else if(loadMode == loadMoreMode){
                    		adapter.showErrorView();
                    	}
 						// Status 401 triggers a token refresh without sending this request again;
 						// a failure with no response at all is reported as no network.
 						if(error != null && error.networkResponse != null ){
 							if(error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
 								TokenRefresher.refreshToken(context);
 							}
 	                    	AppUtils.showToastResource(R.string.data_fail);
 						}else{
 							AppUtils.showToastResource(R.string.not_network);
 						}

                    }
                }){
          	//添加请求头值
          	@Override
          	public Map<String, String> getHeaders() throws AuthFailureError {
          		// The map is rebuilt on every send, so the latest stored access token is used.
          		Map<String, String> headers = new HashMap<String, String>();
          		headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
          		return headers;
          	}
          };
        
          MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
	}
	

	@Override
	protected View createEmptyView() {
		//为空时界面；
		View view = AppUtils.inflateView(R.layout.loadpage_empty);
		TextView tvEmpty =  (TextView) view.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关优惠券~");
		return view;
	}

	@Override
	public void onRefresh() {
		// Refreshing from page 4 stores 4 and asks for page 1; a rejection or failure sets
		// pageIndex back to 4.
		if(!AppUtils.isNetworkAvailable()){
			AppUtils.showToastResource(R.string.not_network);
			refreshLayout.setRefreshing(false);
		}else{
			lastPageIndex = pageIndex;
			pageIndex = 1;
			loadMode = refreshMode;
			loadCoupons();
		}
	}

}
