/*
 * Shows the signed-in user's shopping cart as a list where rows can be selected, edited, deleted,
 * saved as favourites and counted down, and keeps a running total and item count for the selected
 * rows. loadData checks the network and calls loadCarts, which resets all state, fetches the cart
 * with a Volley GET that carries a bearer token, drops rows whose over_time contains "-", and
 * hands the rest to CartAdapter. The row actions call updateGoodsNum, deleteGoods and addFavorite,
 * each a POST. On success the first two patch cartList, selectedCarts and totalPrice in place
 * instead of reloading. The fragment and the adapter's listeners share cartList, selectedCarts,
 * totalPrice and countDownTimers. A broadcast with action czy.ACTION_CART triggers a full reload,
 * and the settlement button passes the selected rows to OrderSubmitActivity.
 */
package com.ralmerex.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MoneyUtil;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.model.Cart;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Sku;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh and click listener. The page switches (showSuccessPage,
 * showLoadedPage, showEmptyPage, showErrorPage) and the context and position fields come from
 * LazyLoadFragment.
 */
public class CartFragment extends LazyLoadFragment implements OnRefreshListener, OnClickListener {

    private VpSwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView totalPriceView;
    /**
     * Sum of cprice * nums over selectedCarts, kept up to date by MoneyUtil add/subtract rather
     * than recomputed. For example, selected rows at 12.5 x 2 and 3 x 1 give 28. It is reset to 0
     * in loadCarts, selectAll, a timer's onFinish and onDestroy.
     */
    private double totalPrice;
    private TextView settlementView;
    private CheckBox selectAllBox;
    private CartAdapter adapter;
    private List<Cart> cartList;
    /**
     * Line total (nums * cprice) of the row being edited. The dialog's OK handler captures it
     * before calling updateGoodsNum, so the success callback can subtract the old subtotal before
     * adding the new one.
     */
    private double previousPrice;
    //选中的carts
    private List<Cart> selectedCarts = new ArrayList<Cart>();
    /**
     * Keyed by list position, not by cart. Every removal or reload cancels and clears the whole
     * map because positions shift, and getView then creates fresh timers for the positions it
     * binds.
     */
    private Map<Integer, CartAdapter.CartCountDownTimer> countDownTimers = new HashMap<Integer, CartAdapter.CartCountDownTimer>();

    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the whole cart through loadData, including
            // the network check.
            if (intent.getAction().equals("czy.ACTION_CART")) {
                //刷新页面
                loadData();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration goes through getActivity(), so it has to wait until the activity exists;
        // onDestroy undoes it.
        registerCartReceiver();
    }

    @Override
    protected View createSuccessView() {
        AppUtils.logNoOp(">>>>createSuccessView");
        View view = AppUtils.inflateView(R.layout.fragment_main_cart);
        // Binds every view and listener once when the success view is created. The cart rows are
        // filled later by loadCarts.
        initViews(view);

        return view;
    }

    protected void initViews(View view) {
        swipeRefreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 colors
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // Raises the pull distance needed to start a refresh to 300, so short drags in the list do
        // not reload the cart.
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setOnRefreshListener(this);

        // onClick's switch has no case for this id, so a tap on the bottom bar is handled but does
        // nothing.
        view.findViewById(R.id.rlBottom).setOnClickListener(this);
        settlementView = (TextView) view.findViewById(R.id.tvSettlement);
        settlementView.setOnClickListener(this);
        totalPriceView = (TextView) view.findViewById(R.id.tvTotalPrice);
        selectAllBox = (CheckBox) view.findViewById(R.id.cbAll);
        selectAllBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.logNoOp(">>>>cbAll");
                // setChecked calls made in code (loadCarts, and the row checkbox listener when
                // every row is selected) do not press the box. Only a real user tap therefore
                // rebuilds the selection through selectAll.
                if (buttonView.isPressed()) {
                    selectAll(isChecked);
                }
            }
        });

        // onClick's switch has no case for cbAll; the select-all work happens in the
        // checked-change listener above.
        selectAllBox.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        // The item listener only shows a toast when offline; row actions are wired to the row's
        // own child views in getView.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        // The success page is shown first so the list view exists; with no network it is
        // immediately replaced by the error page.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }

        loadCarts();
    }

    /**
     * 清空已有数据并请求购物车列表
     */
    private void loadCarts() {
        // Resets only when a previous list has rows. Timers are cancelled by index 0..size-1
        // because countDownTimers is keyed by position, and the labels and the select-all box go
        // back to zero and unchecked.
        if (cartList != null && cartList.size() > 0) {
            for (int i = 0; i < cartList.size(); i++) {
                if (countDownTimers.get(i) != null) {
                    countDownTimers.get(i).cancel();
                }
            }
            countDownTimers.clear();
            cartList.clear();
            selectedCarts.clear();
            totalPrice = 0;
            totalPriceView.setText("￥0.00");
            settlementView.setText("结算(0)");
            selectAllBox.setChecked(false);
        }

        // A GET whose only parameter is the user id from PrefsStore; the token goes in the header
        // built below.
        String url = "https://api.shop.example/api/product/getshoppingcartlist" + "?user_id=" + PrefsStore.getUserId();
        StringRequest request = new StringRequest(url,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The refresh spinner is stopped on success and on error, whichever way
                        // the request ends.
                        swipeRefreshLayout.setRefreshing(false);
                        showLoadedPage();

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp(">>>" + response);
                            // The parsed list replaces cartList outright. The old list object was
                            // already cleared above, and the adapter still points at it until
                            // setCarts is called.
                            cartList = JsonUtils.parseCarts(response);

                            if (cartList != null && cartList.size() != 0) {
                                List<Cart> carts = new ArrayList<Cart>();
                                for (int i = 0; i < cartList.size(); i++) {
                                    // Only rows whose over_time has no "-" are kept; "0:15:30"
                                    // passes and a value containing "-" is dropped. Each parsed
                                    // cart needs a non-null over_time here.
                                    if (!cartList.get(i).getOver_time().contains("-")) {
                                        carts.add(cartList.get(i));
                                    }
                                }

                                cartList = carts;

                                if (cartList.size() == 0) {
                                    showEmptyPage();
                                } else {
                                    // The adapter keeps this same list object, not a copy. Later
                                    // cartList.remove calls and a timer's carts.remove therefore
                                    // change both.
                                    adapter.setCarts(cartList);
                                }

                                AppUtils.logNoOp("carts.size()>>>" + cartList.size());
                            } else {
                                showEmptyPage();
                            }

                        } else {
                            showErrorPage();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        showErrorPage();
                        if (error != null && error.networkResponse != null) {
                            // A 401 starts a token refresh with no toast; any other HTTP status
                            // shows data_fail.
                            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                TokenRefresher.refreshToken(context);
                            } else {
                                AppUtils.showToastResource(R.string.data_fail);
                            }
                        } else {
                            // A missing networkResponse means no HTTP reply arrived, so it is
                            // reported as a network problem.
                            AppUtils.showToastResource(R.string.not_network);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read from PrefsStore each time Volley builds the headers, so a
                // refreshed token is picked up on the next request.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 修改商品购买数量
     */
    private void updateGoodsNum(final int goodsNum, final Cart cart, final TextView numberView) {
        // Needs previousPrice set to the row's old line total before the call; numberView is the
        // row's quantity label, updated only on success.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", cart.getUser_id() + "");
        params.put("product_id", cart.getProduct_id() + "");
        // For example, user 7, product 42 and goodsNum 3 give query parameters user_id=7,
        // product_id=42 and nums=3.
        params.put("nums", goodsNum + "");

        // The parameters travel in the query string of this POST; no getParams override supplies a
        // body.
        String url = "https://api.shop.example/api/product/editgoodsbuynums?" + params.toString();

        AppUtils.logNoOp(">>>" + params.toString());
        // A loading indicator stays up until one of the two callbacks dismisses it.
        LoadingHelper.show(CartFragment.this.context);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);
                            ResultMessage message = JsonUtils.fromJson(response, ResultMessage.class);
                            // The server's content is toasted whether or not the edit succeeded.
                            // On "Success" the stock moves by the change in quantity. For example,
                            // nums 2, store_num 5 and a new value of 4 give store 5 + (2 - 4) = 3.
                            // For a selected row, the total then drops by previousPrice and gains
                            // the new subtotal: 50 - 2*10 + 4*10 = 70.
                            AppUtils.showToast(message.getContent());

                            //修改成功
                            if (selectedCarts.contains(cart) && "Success".equals(message.getType())) {
                                //修改剩余库存
                                cart.setStore_num(cart.getStore_num() + (cart.getNums() - goodsNum));
                                //修改购买数量
                                cart.setNums(goodsNum);

                                //原来的总价减去之前
                                totalPrice = MoneyUtil.subtract(totalPrice, previousPrice);
                                //再加上改变后的单个价格
                                totalPrice = MoneyUtil.add(totalPrice, cart.getNums() * cart.getCprice());
                                //　更新总价
                                totalPriceView.setText("￥" + AppUtils.formatPrice(totalPrice));

                                // The settlement count is recomputed from all selected rows rather
                                // than adjusted by the change.
                                int nums = 0;
                                for (int i = 0; i < selectedCarts.size(); i++) {
                                    nums += selectedCarts.get(i).getNums();
                                }
                                //更新结算数量
                                settlementView.setText("结算(" + nums + ")");

                                numberView.setText(cart.getNums() + "");
                            } else if ("Success".equals(message.getType())) {
                                //修改剩余库存
                                cart.setStore_num(cart.getStore_num() + (cart.getNums() - goodsNum));
                                //修改购买数量
                                cart.setNums(goodsNum);
                                // An unselected row does not affect the total, so only its stock,
                                // quantity and label change.
                                numberView.setText(goodsNum + "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingHelper.dismiss();
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                // After a 401 a refresh is started, and data_fail is still
                                // toasted.
                                TokenRefresher.refreshToken(CartFragment.this.context);
                            }

                            AppUtils.showToastResource(R.string.data_fail);
                        } else {
                            AppUtils.showToastResource(R.string.not_network);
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

    /**
     * 删除购物车中的商品
     */
    private void deleteGoods(final Cart cart) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        // The subtotal is taken when the request is queued, so it matches what the total held for
        // this row if the row was selected.
        final double price = cart.getNums() * cart.getCprice();

        LoadingHelper.show(CartFragment.this.context);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/product/deletesshoppingcart",
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);

                            ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);
                            if ("Success".equals(resultMessage.getType())) {
                                // The total only includes selected rows, so it is only reduced
                                // when this cart was selected.
                                if (selectedCarts.contains(cart)) {
                                    totalPrice = MoneyUtil.subtract(totalPrice, price);
                                    totalPriceView.setText("￥" + AppUtils.formatPrice(totalPrice));
                                    selectedCarts.remove(cart);
                                }

                                //删除所有之前的购物车倒计时任务
                                for (int i = 0; i < cartList.size(); i++) {
                                    // Removing a row shifts every later position, so all
                                    // position-keyed timers are cancelled and cleared. onTick
                                    // keeps each cart's over_time updated, which lets the timers
                                    // getView rebuilds resume from the remaining time.
                                    if (countDownTimers.get(i) != null) {
                                        countDownTimers.get(i).cancel();
                                    }
                                }
                                countDownTimers.clear();
                                // Removes the row by equality from the list the adapter shares.
                                // setCarts then re-notifies the adapter so the rows rebind.
                                cartList.remove(cart);
                                adapter.setCarts(cartList);
                                AppUtils.logNoOp("size>>>>" + cartList.size());
                                if (cartList.size() == 0) {
                                    showEmptyPage();
                                }
                                AppUtils.showToast("成功删除该商品");
                                // The selection may have lost this row, so the settlement count is
                                // rebuilt from what remains.
                                int nums = 0;
                                for (int i = 0; i < selectedCarts.size(); i++) {
                                    nums += selectedCarts.get(i).getNums();
                                }
                                settlementView.setText("结算(" + nums + ")");
                            } else {
                                AppUtils.showToast("删除购物车失败");
                            }
                        } else {
                            AppUtils.showToast("数据异常，删除购物车失败");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(CartFragment.this.context);
                    }

                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // This POST sends its fields as a form body through getParams; deleteGoods and
                // addFavorite both do this, while updateGoodsNum uses the query string.
                params.put("user_id", PrefsStore.getUserId());
                // Wraps the single product id in brackets, so product 42 is sent as "[42]".
                params.put("ids", "[" + cart.getProduct_id() + "]");
                return params;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 添加收藏
     */
    private void addFavorite(final Cart cart) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        LoadingHelper.show(CartFragment.this.context);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/product/addfavorite",
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);

                            ResultMessage resultMessage = JsonUtils.fromJson(response, ResultMessage.class);
                            // Falls back to a fixed failure toast when the reply does not parse or
                            // carries no content text.
                            if (resultMessage != null && !TextUtils.isEmpty(resultMessage.getContent())) {
                                AppUtils.showToast(resultMessage.getContent());
                            } else {
                                AppUtils.showToast("商品收藏失败");
                            }
                        } else {
                            AppUtils.showToast("商品收藏失败");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(CartFragment.this.context);
                    }

                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", PrefsStore.getUserId());
                params.put("goods_id", cart.getGoods_id() + "");
                params.put("product_id", cart.getProduct_id() + "");
                params.put("product_sn", cart.getProduct_sn());
                params.put("goods_name", cart.getGoods_name());
                // The price is sent as the decimal text of cprice, for example "12.5".
                params.put("cprice", cart.getCprice() + "");

                return params;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSettlement: {
                // Settlement needs at least one selected row; the network is checked only after
                // that.
                if (selectedCarts.size() == 0) {
                    AppUtils.showToast("请先添加商品进行结算");
                    return;
                }

                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                List<ProductModel> productList = new ArrayList<ProductModel>();
                // OrderSubmitActivity reads the cart's SKUs (product_id) and their numbers as "skuList".
                ArrayList<Sku> skus = new ArrayList<Sku>();

                // Builds two lists in parallel, in selection order: a ProductModel carrying the
                // display and price fields, and a Sku pairing product_id with the quantity.
                for (int i = 0; i < selectedCarts.size(); i++) {
                    ProductModel product = new ProductModel();
                    product.setGoods_name(selectedCarts.get(i).getGoods_name());
                    product.setGoods_id(selectedCarts.get(i).getGoods_id());
                    product.setProduct_id(selectedCarts.get(i).getProduct_id());
                    product.setSaleprice(selectedCarts.get(i).getCprice());
                    // The row's quantity goes into activityNums on the product model and, below,
                    // into the Sku's num.
                    product.setActivityNums(selectedCarts.get(i).getNums());
                    product.setImg_default(selectedCarts.get(i).getImg_default());
                    product.setSupplier_id(selectedCarts.get(i).getSupplier_id());
                    product.setProduct_sn(selectedCarts.get(i).getProduct_sn());
                    product.setPcate_id(selectedCarts.get(i).getPcate_id());
                    productList.add(product);
                    Sku sku = new Sku();
                    sku.setSkuId(selectedCarts.get(i).getProduct_id());
                    sku.setNum(selectedCarts.get(i).getNums());
                    skus.add(sku);
                }

                Intent intent = new Intent(CartFragment.this.getActivity(), OrderSubmitActivity.class);
                Bundle b = new Bundle();
                b.putInt("source", 1);
                // The amount passed on is the incrementally kept totalPrice, not a fresh sum of
                // the products.
                b.putDouble("amount", totalPrice);
                // productList was created as an ArrayList, so this cast holds.
                b.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) productList);
                b.putInt("mode", 1);
                b.putParcelableArrayList("skuList", skus);
                intent.putExtras(b);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Rebuilds the selection from scratch: when checked, every row is flagged isOk 1, added and
     * summed; when unchecked, every row is flagged 0 and the total stays 0. cartList must already
     * be loaded. For example, rows 10 x 2 and 5 x 1 give 25.
     */
    public void selectAll(boolean isChecked) {
        totalPrice = 0;
        // The selection is cleared before the rows rebind. When notifyDataSetChanged makes each
        // row call setChecked, the row listener finds checked carts already present and unchecked
        // carts absent, so it does not add or subtract again.
        selectedCarts.clear();
        if (isChecked) {
            AppUtils.logNoOp(">>>>true");
            for (int i = 0; i < cartList.size(); i++) {
                cartList.get(i).setIsOk(1);
                selectedCarts.add(cartList.get(i));
                totalPrice = MoneyUtil.add(totalPrice, cartList.get(i).getCprice() * cartList.get(i).getNums());
            }
        } else {
            AppUtils.logNoOp(">>>>false");
            for (int i = 0; i < cartList.size(); i++) {
                cartList.get(i).setIsOk(0);
            }
        }

        totalPriceView.setText("￥" + AppUtils.formatPrice(totalPrice));
        // Rebinding makes every row read its new isOk flag into its checkbox.
        adapter.notifyDataSetChanged();
        int nums = 0;
        for (int i = 0; i < selectedCarts.size(); i++) {
            nums += selectedCarts.get(i).getNums();
        }
        settlementView.setText("结算(" + nums + ")");
    }

    @Override
    public void onRefresh() {
        // With no network the spinner is stopped at once; otherwise loadCarts stops it in its
        // callbacks.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        loadCarts();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
        }
    };

    /**
     * cartReceiver is null after onDestroy, so a call after that only logs instead of registering.
     */
    public void registerCartReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_CART");
        if (cartReceiver != null)
            getActivity().registerReceiver(cartReceiver, filter);
        else
            AppUtils.logNoOp(">>>广播为空");
    }

    /**
     * Binds each Cart to a recycled row view. Row listeners are attached once per inflated view
     * and read their cart from view tags, so a recycled view always acts on the cart it currently
     * shows.
     */
    class CartAdapter extends BaseAdapter {
        private List<Cart> carts;
        //编辑后的购买数量
        private int editedNumber;

        /**
         * Fetched each time the edit dialog opens; used to hide the keyboard when the dialog
         * closes.
         */
        private InputMethodManager inputMethodManager;

        public void setCarts(List<Cart> carts) {
            // Keeps the caller's list object, not a copy, then rebinds the rows.
            this.carts = carts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first load carts is null and the list shows no rows.
            return carts == null ? 0 : carts.size();
        }

        @Override
        public Object getItem(int position) {
            return carts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change when a row above is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppUtils.logNoOp("position>>>" + position);
            final Cart cart = (Cart) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                final ViewHolder newHolder = new ViewHolder();
                // Inflated without a parent; the ListView supplies the layout params when it adds
                // the row.
                convertView = LayoutInflater.from(CartFragment.this.getActivity()).inflate(R.layout.cart_item, null);
                newHolder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
                newHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                newHolder.goodsSnView = (TextView) convertView.findViewById(R.id.tvGoodsSn);
                newHolder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
                newHolder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
                newHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbOk);
                newHolder.timeView = (TextView) convertView.findViewById(R.id.tvTimeValue);
                newHolder.deleteButton = (Button) convertView.findViewById(R.id.btnDel);
                newHolder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
                newHolder.numberView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (!AppUtils.isNetworkAvailable()) {
                            AppUtils.showToastResource(R.string.not_network);
                            return;
                        }

                        // Uses the tag, not the cart captured at inflation, because a recycled
                        // view may now show another cart.
                        Cart taggedCart = (Cart) newHolder.numberView.getTag();
                        showEditNumberDialog((TextView) view, taggedCart);
                    }
                });

                newHolder.editButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the cart from numberView's tag; every bind sets the same cart on
                        // numberView and editButton.
                        Cart cart = (Cart) newHolder.numberView.getTag();
                        addFavorite(cart);
                    }
                });

                newHolder.deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Cart cart = (Cart) newHolder.deleteButton.getTag();
                        // Deletion only starts when the user confirms in the dialog.
                        DeleteDialogBuilder builder = new DeleteDialogBuilder(CartFragment.this.getActivity()).build();
                        builder.setTitle("确定删除该商品？").setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteGoods(cart);
                            }
                        }).show();
                    }
                });

                // Fires on user taps and also on the setChecked calls during binding when the
                // state changes. Adding only absent carts keeps selectedCarts free of duplicates,
                // so the total cannot be counted twice.
                newHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppUtils.logNoOp("position>>>" + position);
                        Cart taggedCart = (Cart) newHolder.checkBox.getTag();
                        if (isChecked) {
                            taggedCart.setIsOk(1);
                            if (!selectedCarts.contains(taggedCart)) {
                                selectedCarts.add(taggedCart);
                                //总价
                                totalPrice = MoneyUtil.add(totalPrice, taggedCart.getCprice() * taggedCart.getNums());
                            }

                            if (selectedCarts.size() == carts.size()) {
                                // When every row is selected the select-all box is ticked; its own
                                // listener ignores this because the box is not pressed.
                                selectAllBox.setChecked(true);
                            }

                            AppUtils.logNoOp("添加了>>>" + position);
                            AppUtils.logNoOp("mCarts.size()>>>" + selectedCarts.size());
                            AppUtils.logNoOp("carts.size()>>>" + carts.size());
                        } else if (selectedCarts.contains(taggedCart)) {
                            selectedCarts.remove(taggedCart);
                            taggedCart.setIsOk(0);
                            AppUtils.logNoOp("移除了>>>" + position);
                            selectAllBox.setChecked(false);
                            AppUtils.logNoOp("mCarts.size()>>>" + selectedCarts.size());
                            AppUtils.logNoOp("carts.size()>>>" + carts.size());
                            // Subtracts the row's current subtotal; cprice * nums is the same
                            // amount that was added if nums did not change in between.
                            totalPrice = MoneyUtil.subtract(totalPrice, taggedCart.getCprice() * taggedCart.getNums());
                            if (selectedCarts.size() == carts.size()) {
                            } else {
                            }
                        }
                        totalPriceView.setText("￥" + AppUtils.formatPrice(totalPrice));
                        int nums = 0;
                        for (int i = 0; i < selectedCarts.size(); i++) {
                            nums += selectedCarts.get(i).getNums();
                        }
                        // The settlement count is recomputed from the whole selection after every
                        // change.
                        settlementView.setText("结算(" + nums + ")");
                    }
                });

                convertView.setTag(newHolder);
                holder = newHolder;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are refreshed on each bind so the listeners attached at inflation see the cart
            // now in this row.
            holder.numberView.setTag(cart);
            holder.checkBox.setTag(cart);
            holder.nameView.setText(cart.getGoods_name());
            holder.numberView.setText(cart.getNums() + "");
            holder.goodsSnView.setText("编码：" + cart.getProduct_sn());
            holder.priceView.setText("￥" + AppUtils.formatPrice(cart.getCprice()));
            // The timer compares this tag with its own position to tell whether its view has been
            // recycled for another row.
            holder.timeView.setTag(Integer.valueOf(position));
            holder.deleteButton.setTag(cart);
            holder.editButton.setTag(cart);

            String[] overTime = null;
            if (!TextUtils.isEmpty(cart.getOver_time())) {
                // Expects hours:minutes:seconds; any other number of parts shows no countdown.
                overTime = cart.getOver_time().split(":");
            }
            if (overTime != null && overTime.length == 3) {
                // For example, "1:05:30" gives 3,600,000 + 300,000 + 30,000 = 3,930,000 ms.
                long hours = Long.valueOf(overTime[0]) * 1000 * 3600;
                long minute = Long.valueOf(overTime[1]) * 1000 * 60;
                long seconds = Long.valueOf(overTime[2]) * 1000;
                // Only one timer runs per position. When one already exists, the over_time it last
                // wrote is shown with minutes and seconds padded, so "1:5:3" displays as
                // "1:05:03".
                if (!countDownTimers.containsKey(position)) {
                    // The position comes from the timeView tag just set, which equals this row's
                    // position.
                    CartCountDownTimer countDownTimer = new CartCountDownTimer(hours + minute + seconds, 1000, (Integer) holder.timeView.getTag(), holder.timeView);
                    countDownTimer.start();
                    countDownTimers.put(position, countDownTimer);
                } else {
                    String min = overTime[1];
                    String sec = overTime[2];
                    if (min.length() == 1) {
                        min = "0" + min;
                    }
                    if (sec.length() == 1) {
                        sec = "0" + sec;
                    }
                    String timeText = overTime[0] + ":" + min + ":" + sec;
                    holder.timeView.setText(timeText);
                }
            }

            // The isOk flag drives the checkbox. Changing its state fires the checked-change
            // listener above, which keeps selectedCarts in step.
            if (cart.getIsOk() == 0) {
                holder.checkBox.setChecked(false);

            } else {
                holder.checkBox.setChecked(true);
            }

            // Glide loads through the application context; rows with no image URL get the fixed
            // fallback drawable.
            if (!TextUtils.isEmpty(cart.getImg_default())) {
                com.bumptech.glide.Glide.with(CartFragment.this.context.getApplicationContext())
                        .load(cart.getImg_default())
                        .into(holder.picView);
            } else {
                holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
            }

            return convertView;
        }

        /**
         * Opens a quantity editor starting from the row's shown number. The text watcher limits
         * input to between 1 and the shown number plus store_num. OK sends the value to
         * updateGoodsNum, or to deleteGoods for zero.
         */
        private void showEditNumberDialog(final TextView numberView, final Cart cart) {
            LinearLayout editNumberView = (LinearLayout) LayoutInflater.from(CartFragment.this.getActivity()).inflate(R.layout.edit_number_dialog, null);
            final EditText etNumber = (EditText) editNumberView.findViewById(R.id.etNumber);
            Button btnReduce = (Button) editNumberView.findViewById(R.id.btnReduce);
            Button btnAdd = (Button) editNumberView.findViewById(R.id.btnAdd);

            // Starts from the label's text, which updateGoodsNum keeps equal to cart.getNums()
            // after a successful edit.
            etNumber.setText(numberView.getText().toString());

            inputMethodManager = (InputMethodManager) CartFragment.this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            etNumber.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field is allowed while typing; OK and the +/- buttons ignore it.
                    if (TextUtils.isEmpty(etNumber.getText().toString())) {
                        return;
                    }
                    try {
                        // Input that is not a valid int, such as a value past the int range, is
                        // replaced by the limit. For example, a shown 2 and store_num 3 give 5.
                        Integer.parseInt(etNumber.getText().toString());
                    } catch (NumberFormatException e) {
                        int canBuyNum = Integer.valueOf(numberView.getText().toString()) + cart.getStore_num();
                        etNumber.setText(canBuyNum + "");
                        AppUtils.showToast("库存紧张，最多只能买" + canBuyNum + "件哦~");
                        return;
                    }
                    editedNumber = Integer.valueOf(numberView.getText()
                            .toString());
                    // 当输入0时，数量为1
                    if (Integer.valueOf(etNumber.getText().toString()) == 0) {
                        // setText inside afterTextChanged runs the watcher again. That second pass
                        // sees "1", passes every check and ends, so there is no endless loop.
                        etNumber.setText("1");
                        editedNumber = 1;
                    }

                    // The limit is the shown quantity plus the remaining stock. With a shown 2 and
                    // store 3, typing 9 is reset to 5 with a toast.
                    int canBuyNum = Integer.valueOf(numberView.getText()
                            .toString())
                            + cart.getStore_num();

                    // 输入的数量大于最大可买数量
                    if (Integer.valueOf(etNumber.getText().toString()) > canBuyNum) {
                        etNumber.setText(canBuyNum + "");
                        AppUtils.showToast("库存紧张，最多只能买" + canBuyNum + "件哦~");

                        editedNumber = canBuyNum;
                    }
                }
            });

            btnReduce.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(etNumber.getText())) {
                        return;
                    }
                    editedNumber = Integer.valueOf(etNumber.getText()
                            .toString());
                    // Decrement stops at 1; zero can only be typed.
                    if (editedNumber > 1) {
                        editedNumber--;
                        etNumber.setText(editedNumber + "");
                    }
                }
            });

            btnAdd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(etNumber.getText())) {
                        return;
                    }
                    editedNumber = Integer.valueOf(etNumber.getText()
                            .toString());

                    // canBuyNum > editedNumber holds whenever store_num > 0, so the step is
                    // allowed. The watcher then caps it: with a shown 2, store 3 and a field at 5,
                    // this gives 6 and the watcher resets it to 5.
                    int canBuyNum = cart.getStore_num() + editedNumber;
                    if (canBuyNum > editedNumber) {
                        editedNumber++;
                        etNumber.setText(editedNumber + "");
                    } else {
                        AppUtils.showToast("库存紧张，最多只能买" + canBuyNum + "件哦~");
                    }
                }
            });

            final Dialog dialog = new Dialog(CartFragment.this.getActivity(),
                    R.style.AlertDialogStyle);
            // A tap outside does not close the dialog, so it only closes through OK or Cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 获取Dialog布局参数
            Display d = CartFragment.this.getActivity().getWindowManager()
                    .getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            // The window width is set to 85% of the screen width after show(), when the dialog
            // window exists.
            p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
            dialog.getWindow().setAttributes(p); // 设置生效
            // The content view is attached after the size is set.
            dialog.getWindow().setContentView(editNumberView);

            editNumberView.findViewById(R.id.btnOk).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(etNumber.getText()
                                    .toString())) {
                                return;
                            }

                            // The keyboard is hidden before the dialog goes, while etNumber still
                            // has a window token.
                            inputMethodManager.hideSoftInputFromWindow(etNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            dialog.dismiss();
                            int goodsNum = Integer.valueOf(etNumber.getText()
                                    .toString());
                            // Zero goes to deleteGoods. An unchanged value sends no request, and
                            // any other value becomes an update.
                            if (goodsNum == 0) {
                                deleteGoods(cart);
                            } else if (goodsNum != cart.getNums()) {
                                // Captured before the request so the success callback can take the
                                // old subtotal out of totalPrice.
                                previousPrice = cart.getNums() * cart.getCprice();
                                updateGoodsNum(goodsNum, cart, numberView);
                            }
                        }
                    });

            editNumberView.findViewById(R.id.btnCanl).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            inputMethodManager.hideSoftInputFromWindow(etNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            dialog.dismiss();
                        }
                    });

            // Focuses the number field as the dialog opens.
            etNumber.requestFocus();
            etNumber.setFocusable(true);
        }

        /**
         * Holds the row's child views so a recycled row skips findViewById.
         */
        class ViewHolder {
            ImageView picView;
            TextView nameView;
            TextView goodsSnView;
            TextView priceView;
            TextView numberView;
            TextView infoView;
            CheckBox checkBox;
            TextView timeView;
            Button deleteButton;
            Button editButton;
        }

        /**
         * 倒计时
         */
        class CartCountDownTimer extends CountDownTimer {
            /**
             * The list position this timer counts for; it doubles as its key in countDownTimers
             * and is compared with the view's tag.
             */
            int position;
            TextView timeView;

            /**
             * @param millisInFuture    The number of millis in the future from the call to
             *                          {@link #start()} until the countdown is done and
             *                          {@link #onFinish()} is called.
             * @param countDownInterval The interval along the way to receive
             *                          {@link #onTick(long)} callbacks.
             * @param position          对应的列表位置
             * @param view              显示剩余时间的控件
             */
            public CartCountDownTimer(long millisInFuture, long countDownInterval, int position, TextView view) {
                // Calls onTick about every countDownInterval ms until millisInFuture has passed,
                // then onFinish.
                super(millisInFuture, countDownInterval);
                this.position = position;
                timeView = view;
            }

            /**
             * When a row's time runs out, every timer is cancelled, the selection and total are
             * reset, and the row at this timer's position is removed from the shared list. The
             * list then rebinds, and the empty page is shown if no rows remain.
             */
            @Override
            public void onFinish() {
                int firstPosition = listView.getFirstVisiblePosition();
                // Only acts while this position is still inside the list.
                if (carts.size() > position) {
                    for (int i = 0; i < carts.size(); i++) {
                        if (countDownTimers.get(i) != null) {
                            countDownTimers.get(i).cancel();
                        }
                    }
                    countDownTimers.clear();
                    //全部清空
                    selectedCarts.clear();
                    totalPrice = 0;
                    totalPriceView.setText("￥0.0");
                    // carts is the same object as cartList, so the fragment's list loses this row
                    // too.
                    carts.remove(carts.get(position));
                    adapter.notifyDataSetChanged();
                    if (carts.size() == 0) {
                        CartFragment.this.position = 4;
                        showEmptyPage();
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into hours, minutes and seconds. For example,
                // 3,930,000 ms gives 1 h, (3,930,000 - 3,600,000) / 60,000 = 5 min, and 30 s,
                // shown as "1:05:30".
                int firstPosition = listView.getFirstVisiblePosition();
                int timerPosition = position;
                long hours = millisUntilFinished / 1000 / 3600;
                long minute = (millisUntilFinished - hours * 1000 * 3600) / 1000 / 60;
                long seconds = (millisUntilFinished - hours * 1000 * 3600 - minute * 1000
                        * 60) / 1000;

                String min = String.valueOf(minute);
                String sec = String.valueOf(seconds);
                if (min.length() == 1) {
                    min = "0" + min;
                }
                if (sec.length() == 1) {
                    sec = "0" + sec;
                }

                String strTime = hours + ":" + min + ":" + sec;
                // A tag equal to this timer's position means the view still shows its row. The
                // time is then shown and written back to over_time so a rebuilt timer resumes from
                // here. Otherwise the view was recycled: all timers are cancelled and a rebind
                // lets getView start timers that match.
                int viewPosition = (Integer) timeView.getTag();
                if (timerPosition == viewPosition) {
                    if (carts.size() > timerPosition) {
                        carts.get(timerPosition).setOver_time(strTime);
                    }

                    timeView.setText(strTime);
                } else {
                    AppUtils.logNoOp("strTime>>>" + strTime);
                    AppUtils.logNoOp(">>>不匹配");
                    if (carts != null) {
                        for (int i = 0; i < carts.size(); i++) {
                            if (countDownTimers.get(i) != null) {
                                countDownTimers.get(i).cancel();
                            }
                        }
                        countDownTimers.clear();
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected View createEmptyView() {
        // The empty page carries its own text, and tapping it runs loadData again.
        View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView tvErr = (TextView) emptyView.findViewById(R.id.tvEmpty);
        tvErr.setText("购物车未添加~");
        tvErr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        return emptyView;
    }

    @Override
    public void onDestroy() {
        if (cartReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is caught and printed.
                getActivity().unregisterReceiver(cartReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Setting the receiver to null makes any later registerCartReceiver call log instead
            // of registering.
            cartReceiver = null;
        }

        if (cartList != null) {
            // Timers are cancelled by index, matching their position keys, before the lists are
            // emptied.
            for (int i = 0; i < cartList.size(); i++) {
                if (countDownTimers.get(i) != null) {
                    countDownTimers.get(i).cancel();
                }
            }
            countDownTimers.clear();
            cartList.clear();
            selectedCarts.clear();
        }

        totalPrice = 0;
        position = 4;
        //重置数据
        showEmptyPage();
        // The cleanup above runs before super.onDestroy().
        super.onDestroy();
    }
}
