/*
 * Shows the signed-in member's shipping addresses in a pull-to-refresh list and returns the tapped
 * one to the caller as the "address" extra. A load starts from reloadData or from a swipe and goes
 * into loadAddresses, whose Volley callbacks switch the page between the content, empty and error
 * states and fill the adapter. The add button, the empty-page text and the edit callback all open
 * the address editor with request code 1. When the editor answers with result code 1,
 * onActivityResult reloads the list.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.AddressAdapter;
import com.ralmerex.model.Address;
import com.ralmerex.model.EditAddress;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.AddressEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressSelectActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, EditAddress {
    /**
     * Sent as the "flag" extra only when opening the editor for an existing address; the add path
     * sends no flag.
     */
    private final int editFlag = -1;
    /**
     * Used by every editor launch and checked in onActivityResult, which reloads only when both
     * the request code and the returned result code equal 1.
     */
    private final int requestCode = 1;
    /**
     * Also the result code sent back with the chosen address, so the caller sees 1 when an address
     * was picked.
     */
    private final int resultCode = 1;
    private AddressAdapter addressAdapter;
    /**
     * Holds the list parsed from the last successful reply; each successful load replaces it.
     */
    private List<Address> addresses;
    private VpSwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void initViews() {
        titleView.setText("选择收货地址");
        saveButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // Opens the editor for a new address; a result code of 1 on return triggers a
                // reload in onActivityResult.
                startActivityForResult(new Intent(context,AddressEditActivity.class),requestCode);
            }
        });
        saveButton.setText("新增");
        // The title bar's save button serves as the add button on this screen, so it is made
        // visible.
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        // The view built here is the real list layout. initContentView wires it here, so
        // swipeRefreshLayout and addressAdapter are set before any request callback uses them.
        View view = AppUtils.inflateView(R.layout.aty_recyclerview);
        initContentView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView textView = (TextView)view.findViewById(R.id.tvEmpty);
        textView.setText("暂未添加收货地址，点击去添加~");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-page text opens the editor the same way the add button does.
                startActivityForResult(new Intent(context,AddressEditActivity.class),requestCode);
            }
        });
        return view;
    }

    @Override
    protected void initContentView(View view) {
        swipeRefreshLayout = (VpSwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        // Pulling down calls onRefresh, which reloads without first switching to the loading
        // state.
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter starts with no data. The first successful load fills it through replaceAll.
        addressAdapter = new AddressAdapter(context,null,false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(new OnItemClickListener<Address>() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, Address address, int position) {
                // Returns the tapped address to the caller and closes this screen.
                setResult(resultCode,new Intent().putExtra("address",address));
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadAddresses();
    }

    @Override
    protected void reloadData() {
        // Switches to the loading state first; without a network it goes straight to the error
        // state and sends no request.
        showLoadingState();
        if(AppUtils.isNetworkAvailable()) {
            loadAddresses();
        }else{
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
        }
    }

    public void loadAddresses() {
        StringRequest request = new StringRequest("https://api.shop.example/api/member/getshippingaddresslist", new Response.Listener<String>(){
            public void onResponse(String response) {
                AppUtils.logNoOp(">>>"+response);
                // Stops the pull spinner on every reply, whether the load came from a swipe or
                // from reloadData.
                swipeRefreshLayout.setRefreshing(false);
                // Shows content first; an empty list or a failed result then overrides this below.
                showContentState();
                ResultData resultData = JsonUtils.fromJson(response,ResultData.class);
                if(resultData.isSuccess()){
                    addresses = JsonUtils.convertAddresses(resultData.getData());
                    // A null or empty list shows the empty page, and the adapter keeps whatever
                    // rows it already had.
                    if(addresses!=null && addresses.size() > 0) {
                        addressAdapter.replaceAll(addresses);
                        AppUtils.logNoOp("返回："+addresses.size());
                    }else{
                        showEmptyState();
                    }
                }else{
                    showErrorState();
                }
            }
        }, new Response.ErrorListener() {
            /**
             * 网络数据请求失败
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                showErrorState();
                // A null networkResponse means no HTTP reply arrived, which is reported as no
                // network. A 401 reply also asks TokenRefresher for a new token, but this load is
                // not retried here.
                if(error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if(error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                    //刷新token
                    if(error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The access token is read again from PrefsStore for each request, so a token
                // refreshed after a 401 is used by the next load.
                HashMap headers = new HashMap();
                String accessToken = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Setting a default address does nothing on this screen.
     */
    @Override
    public void setDefault(Address address) {
    }

    @Override
    public void edit(Address address) {
        // Editing needs a network. The address travels as a parcelable under "address" together
        // with the edit flag, and the shared request code brings a reload on return.
        if(AppUtils.isNetworkAvailable()) {
            Intent intent = new Intent(this,AddressEditActivity.class);
            intent.putExtra("flag",editFlag);
            Bundle bundle = new Bundle();
            bundle.putParcelable("address",address);
            intent.putExtras(bundle);
            startActivityForResult(intent,requestCode);
        }else{
            AppUtils.showToastResource(R.string.not_network);
        }
    }

    /**
     * Deleting does nothing on this screen.
     */
    @Override
    public void delete(Address address) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // An editor return with any other result code, such as a plain back press, leaves the list
        // as it is.
        if (resultCode == this.resultCode && requestCode == this.requestCode) {
            loadAddresses();
        }
    }

}
