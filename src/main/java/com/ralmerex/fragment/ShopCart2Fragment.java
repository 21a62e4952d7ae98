/*
 * Shows the signed-in user's cart grouped by shop, loaded with Volley into a RecyclerView through
 * CartShopAdapter, and keeps a bottom bar in step with the selection: a select-all check, the
 * selected total price and the selected quantity. Loading runs loadData, then loadCarts, then the
 * shops field, then adapter.replaceAll. The adapter reports row changes back through
 * onTotalChanged, which recomputes the totals, and onItemChanged, which sends the new quantity.
 * The bottom bar deletes selected lines and reloads, or hands the selected SKUs to
 * OrderSubmitActivity. A broadcast with the cart action triggers a reload. Every request sends the
 * stored access token as a bearer header, and an HTTP 401 reply starts a token refresh.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.CartItemAdapter;
import com.ralmerex.adapter.CartShopAdapter;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.model.Cart;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Shop;
import com.ralmerex.model.ShopCart;
import com.ralmerex.model.Sku;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MoneyUtil;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.PrefsStore;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCart2Fragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,CartItemAdapter.CartChangeListener{
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CartShopAdapter adapter;
    private LinearLayout allCheckLayout;
    private ImageView allCheckIcon;
    private TextView deleteButton,settlementButton,totalPriceView;
    /**
     * Null until the first successful cart response, and onClick ignores every click while it is
     * null. Each successful load replaces the whole list, so selection flags set on its shops and
     * lines drive both the totals here and the adapter rows.
     */
    private List<Shop> shops;
    /**
     * True only when every shop is selected. It is toggled by the select-all row and recomputed
     * from the shop flags in onTotalChanged.
     */
    private boolean allChecked;
    private double totalPrice,pendingAmount;
    /**
     * Sum of nums over the selected lines, not the number of lines. Two selected lines with
     * quantities 2 and 1 give 3, shown as 结算（3）.
     */
    private int totalCount;
    /**
     * Registered in registerCartReceiver and unregistered and nulled in onDestroy. Any other
     * action reaching it is ignored.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading through loadData rather than loadCarts keeps the network check and the
            // error page for broadcasts that arrive while offline.
            if (intent.getAction().equals("czy.ACTION_CART")){
                loadData();
            }
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers with the host activity, so the matching unregister in onDestroy must use the
        // same activity.
        registerCartReceiver() ;
    }
    @Override
    protected View createSuccessView() {
        AppUtils.logNoOp(">>>>createSuccessView");
        View  view = AppUtils.inflateView(R.layout.fragment_main_cart);
        initViews(view);
        return view;
    }
    protected void initViews(View rootView){
        refreshLayout= (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        // The bottom bar gets this click listener, but onClick has no case for its id, so a tap on
        // it does nothing beyond being handled.
        rootView.findViewById(R.id.rlBottom).setOnClickListener(this);
        deleteButton= (TextView) rootView.findViewById(R.id.tvDelete);
        deleteButton.setOnClickListener(this);
        settlementButton= (TextView) rootView.findViewById(R.id.tvSettlement);
        settlementButton.setOnClickListener(this);
        totalPriceView= (TextView) rootView.findViewById(R.id.tvTotalPrice);

        allCheckLayout= (LinearLayout) rootView.findViewById(R.id.llAllCheck);
        allCheckLayout.setOnClickListener(this);
        allCheckIcon= (ImageView) rootView.findViewById(R.id.ivAllCheck);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.cartRecyclerView);
        DividerItemDecoration dividerDecoration=new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.divider_10dp_bg, 0, 0);
        recyclerView.addItemDecoration(dividerDecoration);
        // Passing this as the change listener is what routes row selection and quantity edits back
        // to onTotalChanged and onItemChanged.
        adapter = new CartShopAdapter(context,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void loadData() {
        // The success page is shown first so the list layout is in place, whether the request
        // later replaces it with the loaded, empty or error page.
        showSuccessPage();
        //如果网络不可用，就提示
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        loadCarts();
    }
    /**
     * Fetches the cart with a GET, since this StringRequest constructor takes no method. The
     * totals, price text, settle button and select-all icon are reset only when a non-empty list
     * is already held, so stale totals are not shown while the request runs.
     */
    private void loadCarts() {
        if (shops!=null&&shops.size()>0){
            shops.clear();
            totalPrice=0.0d;
            totalPriceView.setText("￥0.00");
            settlementButton.setText("结算（0）");
            allChecked=false;
            allCheckIcon.setImageResource(R.drawable.icon_xzs);
        }
        StringRequest sr = new StringRequest("https://api.shop.example/api/product/getshoppingcartlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The pull-to-refresh spinner is stopped on both the success and error paths,
                // because loadCarts also serves onRefresh.
                refreshLayout.setRefreshing(false);
                showLoadedPage();
                if (!TextUtils.isEmpty(s)) {
                    AppUtils.logNoOp("response>>>"+s);
                    ResultData resultData = JsonUtils.fromJson(s, ResultData.class);
                    if (resultData.isSuccess()){
                        // A null or empty conversion result is shown as the empty page. Otherwise
                        // the adapter gets the new list.
                        shops = JsonUtils.convertShops(resultData.getData());
                        if (shops!=null&&shops.size()>0){
                            adapter.replaceAll(shops);
                        }else {
                            showEmptyPage();
                        }
                    }else {
                        showEmptyPage();
                        // When the server reports failure, its message is shown as a toast over
                        // the empty page.
                        AppUtils.showToast(""+resultData.getMessage());
                    }
                }else {
                    // An empty response body is treated like a failed request.
                    showErrorPage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                showErrorPage();
                // A reply with an HTTP status of 401 starts a token refresh, and any other status
                // shows the generic failure toast. With no response at all, such as a timeout or
                // no connection, the no-network toast is shown.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                        TokenRefresher.refreshToken(context);
                    }else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read each time the headers are built, so a token stored by a
                // refresh is used by the next request.
                headers.put("Authorization","Bearer "+PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(sr);
    }
    //删除选中的商品
    private void deleteSelected(){
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            JSONArray jsonArray=new JSONArray();
            for (int i=0;i<shops.size();i++){
                for (int j=0;j<shops.get(i).getShoppingCartList().size();j++){
                    if(shops.get(i).getShoppingCartList().get(j).isSelect()){
                        JSONObject object=new JSONObject();
                        object.put("id",shops.get(i).getShoppingCartList().get(j).getCartId());
                        jsonArray.put(object);
                    }
                }
            }
            jsonObject.put("idList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.logNoOp(""+jsonObject.toString());
        // The loading overlay opened here is dismissed in both the response and the error
        // listener, so each path must keep that call.
        LoadingHelper.show(context);
        JsonObjectRequest request=new JsonObjectRequest("https://api.shop.example/api/product/deletesshoppingcart", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadingHelper.dismiss();
                ResultData resultData=JsonUtils.fromJson(response.toString(),ResultData.class);
                if(resultData!=null){
                    // The server message is shown for both success and failure. Only success
                    // reloads through loadCarts, which also resets the totals and the select-all
                    // state.
                    AppUtils.showToast(""+resultData.getMessage());
                    if(resultData.isSuccess()){
                        loadCarts();
                    }
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                        TokenRefresher.refreshToken(context);
                    }else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization","Bearer "+PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
    /**
     * @param cart 移动到收藏夹
     */
    private void addToFavorite(final Cart cart) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.shop.example/api/product/addfavorite", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(s)) {
                    AppUtils.logNoOp("返回结果："+s);
                    ResultMessage resultMessage = JsonUtils.fromJson(s, ResultMessage.class);
                    if (resultMessage != null&&!TextUtils.isEmpty(resultMessage.getContent())){
                        AppUtils.showToast(resultMessage.getContent());
                    }else {
                        AppUtils.showToast("商品收藏失败");
                    }
                }else {
                    AppUtils.showToast("商品收藏失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    // Unlike the delete and cart-load handlers, a 401 here both refreshes the
                    // token and still shows the failure toast.
                    if (error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                        TokenRefresher.refreshToken(context);
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization","Bearer "+PrefsStore.getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id",PrefsStore.getUserId());
                map.put("goods_id",""+cart.getGoods_id());
                map.put("product_id",""+cart.getProduct_id());
                map.put("product_sn",cart.getProduct_sn());
                map.put("goods_name",cart.getGoods_name());
                map.put("cprice",""+cart.getCprice());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(sr);
    }
    @Override
    public void onClick(View view) {
        // Every branch walks shops, so no click is handled before the first successful load.
        if (shops == null) {
            return;
        }
        switch (view.getId()){
            case R.id.tvDelete://删除
                // Counts the selected lines across all shops. With none selected, a toast is shown
                // instead of the confirmation dialog, and deleteSelected runs only from the
                // dialog's OK button.
                int count=0;
                for (int i=0;i<shops.size();i++){
                    for (int j=0;j<shops.get(i).getShoppingCartList().size();j++){
                        if(shops.get(i).getShoppingCartList().get(j).isSelect()) {
                            count++;
                        }
                    }
                }
                if(count==0){
                    AppUtils.showToast("请先选择删除的商品");
                    return;
                }
                new DeleteDialogBuilder(context).build().setTitle("确定删除该商品？").setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelected();
                    }
                }).show();
                break;
            case R.id.llAllCheck://全选
                totalPrice=0d;
                totalCount=0;
                if (!allChecked){//全选
                    allChecked=true;
                    allCheckIcon.setImageResource(R.drawable.icon_xzsa);
                    for (int i=0;i<shops.size();i++){
                        shops.get(i).setSelect(true);
                        if(shops.get(i).getShoppingCartList()!=null) {
                            for (int j = 0; j < shops.get(i).getShoppingCartList().size(); j++) {
                                totalCount+=shops.get(i).getShoppingCartList().get(j).getNums();
                                shops.get(i).getShoppingCartList().get(j).setSelect(true);
                                totalPrice= MoneyUtil.add(totalPrice,shops.get(i).getShoppingCartList().get(j).getCprice()*shops.get(i).getShoppingCartList().get(j).getNums());
                            }
                        }
                    }
                }else {//取消全选
                    allChecked=false;
                    allCheckIcon.setImageResource(R.drawable.icon_xzs);
                    for (int i=0;i<shops.size();i++){
                        shops.get(i).setSelect(false);
                        if(shops.get(i).getShoppingCartList()!=null){
                            for (int j=0;j<shops.get(i).getShoppingCartList().size();j++){
                                shops.get(i).getShoppingCartList().get(j).setSelect(false);
                            }
                        }
                    }
                }
                // Redraws every row so the shop and line checkboxes match the flags just set.
                adapter.notifyDataSetChanged();
                totalPriceView.setText("￥"+AppUtils.formatPrice(totalPrice));
                settlementButton.setText("结算（"+totalCount+"）");
                break;
            case R.id.tvSettlement://结算
                // Builds one Sku per selected line from its skuId and nums. selectedCount is the
                // number of selected lines.
                List<Sku> skus=new ArrayList<>();
                int selectedCount=0;
                for (int i=0;i<shops.size();i++){
                    for (int j=0;j<shops.get(i).getShoppingCartList().size();j++){
                        if(shops.get(i).getShoppingCartList().get(j).isSelect()){
                            selectedCount++;
                            Sku sku=new Sku();
                            sku.setSkuId(shops.get(i).getShoppingCartList().get(j).getSkuId());
                            sku.setNum(shops.get(i).getShoppingCartList().get(j).getNums());
                            skus.add(sku);
                        }
                    }
                }
                // Lines are counted before the network check, so an empty selection shows its own
                // toast even while offline.
                if(selectedCount==0){
                    AppUtils.showToast("请先添加商品进行结算");
                    return;
                }
                //如果网络不可用，就提示
                if(!AppUtils.isNetworkAvailable()){
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                Intent intent=new Intent(context,OrderSubmitActivity.class);
                Bundle bundle=new Bundle();
                // Mode 1 and the skuList extra are the keys OrderSubmitActivity reads from the
                // bundle.
                bundle.putInt("mode",1);
                // The raw cast only satisfies putParcelableArrayList's ArrayList parameter, and it
                // holds because skus was created as an ArrayList.
                bundle.putParcelableArrayList("skuList",(ArrayList)skus);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onRefresh() {
        //如果网络不可用，就提示
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        loadCarts();
    }
    /**
     * After onDestroy nulls cartReceiver, a later call only logs and registers nothing.
     */
    public void registerCartReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_CART");
        if(null != cartReceiver) {
            getActivity().registerReceiver(cartReceiver, intentFilter);
        } else {
            AppUtils.logNoOp(">>>广播为空");
        }
    }
    @Override
    protected View createEmptyView() {
        View  emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView textView=(TextView) emptyView.findViewById(R.id.tvEmpty);
        textView.setText("购物车未添加~");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        return emptyView;
    }
    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the exception is caught. Nulling the field makes any later registerCartReceiver or
        // onDestroy skip the receiver.
        if (null != cartReceiver) {
            try {
                getActivity().unregisterReceiver(cartReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            cartReceiver = null;
        }
        totalPrice=0d;
        position=4;
        showEmptyPage();
        super.onDestroy();
    }
    @Override
    public void onTotalChanged() {
        totalPrice=0d;
        totalCount=0;
        for (int i=0;i<shops.size();i++){
            boolean allLinesSelected=true;
            for (int j=0;j<shops.get(i).getShoppingCartList().size();j++){
                if (shops.get(i).getShoppingCartList().get(j).isSelect()){
                    allLinesSelected=true;
                }else {
                    allLinesSelected=false;
                    break;
                }
            }
            if (allLinesSelected){
                shops.get(i).setSelect(true);
            }else {
                shops.get(i).setSelect(false);
            }
        }
        // Starts true, so an empty shops list leaves select-all shown as checked. The first
        // unselected shop clears it and stops the scan.
        allChecked=true;
        for (int i=0;i<shops.size();i++){
            if (shops.get(i).isSelect()){
                allChecked=true;
            }else {
                allChecked=false;
                break;
            }
        }
        if (allChecked){
            allCheckIcon.setImageResource(R.drawable.icon_xzsa);
        }else {
            allCheckIcon.setImageResource(R.drawable.icon_xzs);
        }
        // The adapter is notified before the totals are summed, so the shop checkboxes redraw with
        // the flags set above.
        adapter.notifyDataSetChanged();

        for (int i=0;i<shops.size();i++){
            for (int j=0;j<shops.get(i).getShoppingCartList().size();j++){
                if (shops.get(i).getShoppingCartList().get(j).isSelect()){
                    totalCount+=shops.get(i).getShoppingCartList().get(j).getNums();
                    totalPrice= MoneyUtil.add(totalPrice,shops.get(i).getShoppingCartList().get(j).getCprice()*shops.get(i).getShoppingCartList().get(j).getNums());
                }
            }
        }

        totalPriceView.setText("￥"+ AppUtils.formatPrice(totalPrice));
        settlementButton.setText("结算（"+totalCount+"）");
    }

    @Override
    public void onChildChanged(int parentPosition, int childPosition) {

    }

    @Override
    public void onItemChanged(final ShopCart shopCart) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        RequestParams requestParams=new RequestParams();
        requestParams.put("cartId",""+shopCart.getCartId());
        requestParams.put("skuId",""+shopCart.getSkuId());
        requestParams.put("nums",""+shopCart.getNums());
        AppUtils.logNoOp(">>>"+requestParams.toString());
        LoadingHelper.show(context);
        StringRequest request=new StringRequest("https://api.shop.example/api/product/editgoodsbuynums?"+requestParams.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(s)) {
                    AppUtils.logNoOp("返回结果："+s);
                    ResultData resultData=JsonUtils.fromJson(s,ResultData.class);
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                        TokenRefresher.refreshToken(context);
                    }
                    // As in addToFavorite, a 401 starts a token refresh and still falls through to
                    // the failure toast.
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization","Bearer "+PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }
}
