/*
 * Shows a paged product list with sort buttons and a right-hand filter drawer, and sends every
 * list query to the server as a POST. initData binds the views and sets up the adapter's load-more
 * and item-click handlers. It then calls initIntentData, which reads the launch extras, builds the
 * filter drawer, loads the filter attributes once and starts the first refresh. Each refresh,
 * load-more, sort change and filter change ends in requestProducts. That method builds the body
 * from shared state: pageIndex, the price bounds, the keyword, the sort fields and the select
 * flags inside attributes. Each response is handled by the mode it was sent with. pageIndex is
 * rolled back to lastPageIndex when a page fails, and refreshCount lets stale load-more responses
 * be dropped.
 */
package com.ralmerex.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.AttributeFilterAdapter;
import com.ralmerex.adapter.AttributeFilterAdapter2;
import com.ralmerex.adapter.CategoryMenuAdapter;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.LoadingHelper;
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;
import com.syrerix.BaseViewHolder;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表页
 */
public class GoodsList2Activity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created in initData with no rows. A refresh gives it the whole list through replaceAll, and
     * load-more appends through addAll. It also switches the footer between its loading, failed
     * and end views.
     */
    private ProductAdapter productAdapter;
    /**
     * Created only in initFilterView, so any call to setAttributes must come after that method has
     * run.
     */
    private AttributeFilterAdapter2 attributeAdapter;
    private CategoryMenuAdapter categoryAdapter;
    /**
     * One-based page number sent as pageIndex. A refresh sets it to 1, and load-more increments it
     * before the request is sent.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Page number held before the last change to pageIndex, and restored on failure. Example:
     * after page 3 has loaded, load-more sets this to 3 and pageIndex to 4. An empty or failed
     * response puts pageIndex back to 3, so the next load-more asks for page 4 again.
     */
    private int lastPageIndex;
    /**
     * Sentinel values for currentLoadMode. They are only compared and never sent to the server.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;

    private DrawerLayout drawerLayout;
    private ListView attributeListView;
    private ListView categoryListView;
    private LinearLayout rightLayout;
    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout swipeLayout;

    /**
     * Set by each caller just before requestProducts. That method copies it into a final local, so
     * a response is judged by the mode that was current when it was sent.
     */
    private int currentLoadMode;
    /**
     * Counts refresh requests, so a load-more response that belongs to an earlier list can be
     * recognised and dropped.
     */
    private int refreshCount;
    /**
     * Rows from the last successful refresh, or null. Load-more pages are not added here; they go
     * straight to the adapter.
     */
    private List<Product> products;
    /**
     * Filter attributes, each with values that carry a select flag. loadAttributes or
     * requestAttributes append to this list, drawer clicks toggle the flags, and requestProducts
     * reads the flags to build the attrs array.
     */
    private List<Attribute> attributes = new ArrayList<>();
    private List<Attribute> selectedAttributes = new ArrayList<>();

    /**
     * Makes attribute loading run only on the first pass through initIntentData for this instance.
     */
    private boolean firstLoad = true;

    /**
     * Server field names for sorting. One of them goes into sortField, paired with ascOrder or
     * descOrder in orderMethod.
     */
    private final String salesSortField = "salenum";
    private final String priceSortField = "cprice";
    private final String ascOrder = "asc";//升序
    private final String descOrder = "desc";//倒序
    /**
     * A null or empty value means default order, and then neither sortField nor orderMethod is
     * sent.
     */
    private String sortField;
    private String orderMethod;

    private ScreenMetrics screenMetrics;
    // 排序
    private TextView orderByText, salesText, priceText;
    // 筛选
    private TextView filterText;
    private TextView searchText;

    /**
     * Read from the launch extras, defaulting to 0. It is sent with every product request and also
     * forms the cache key for attributes.
     */
    private int categoryId;
    /**
     * Used as the pdttypeid query value for attributes and passed on to SearchActivity.
     */
    private int productTypeId;
    /**
     * Shown in the search box and sent as searchContent when it is non-empty.
     */
    private String searchKeyword;
    // 排序、筛选
    private LinearLayout searchLayout, priceLayout, saleLayout, filterLayout;
    private ImageView saleArrow, priceArrow;
    private LinearLayout topLayout; // 顶部整体布局

    /**
     * Inflated against the RecyclerView's parent without being attached, so layout params apply.
     * It is handed to the adapter whenever a refresh leaves nothing to show.
     */
    private View emptyView;

    /**
     * Drawer inputs. The OK button copies their text into the matching strings, and those strings
     * are written back into the inputs when the drawer is opened.
     */
    EditText minPriceInput, maxPriceInput;
    /**
     * Sent as PriceMin and PriceMax only when non-empty. An empty input leaves the bound off.
     */
    String minPrice, maxPrice;
    LinearLayout lengthLayout;
    EditText minLengthInput, maxLengthInput;
    /**
     * Kept and restored into their inputs, but never added to the request body.
     */
    String minLength, maxLength;

    @Override
    protected void initViews() {
        // initData finds its views in this layout, so it depends on this having run first.
        setContentView(R.layout.aty_goods_list_2);
    }

    @Override
    protected void initData() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rightLayout = (LinearLayout) findViewById(R.id.llRight);

        // 排序、筛选
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchText = (TextView) findViewById(R.id.tvSearch);
        orderByText = (TextView) findViewById(R.id.tvOrderby);
        // Marks default order as active, which matches the initial null sortField.
        orderByText.setSelected(true);
        salesText = (TextView) findViewById(R.id.tvSales);
        priceLayout = (LinearLayout) findViewById(R.id.llPrice);
        priceText = (TextView) findViewById(R.id.tvPrice);
        priceArrow = (ImageView) findViewById(R.id.ivPrice);
        saleLayout = (LinearLayout) findViewById(R.id.llSale);
        saleArrow = (ImageView) findViewById(R.id.ivSale);
        filterLayout = (LinearLayout) findViewById(R.id.llShuaixuan);
        filterText = (TextView) findViewById(R.id.tvShuaixuan);

        topLayout = (LinearLayout) findViewById(R.id.llTop);
        topLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button leaves the same way the back key does in onKeyDown.
                back();
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the shopping-cart web page through AppUtils.
               AppUtils.openWebGoods(context, "https://h5.mall.example/My/ShoppingcartList");
            }
        });

        swipeLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // A pull-down gesture calls onRefresh on this activity.
        swipeLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        DividerItemDecoration divider=new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,R.drawable.custom_divider,0,0);
        recyclerView.addItemDecoration(divider);

        recyclerView.scrollToPosition(0);
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, (ViewGroup) recyclerView.getParent(), false);
        productAdapter = new ProductAdapter(context, null, true);
        // Footer layouts for the loading, failed and end states. showErrorView and showNoMoreView
        // later switch between them.
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setErrorView(R.layout.load_failed_layout);
        productAdapter.setNoMoreView(R.layout.load_end_layout);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        productAdapter.setLoadMoreListener(new OnLoadMoreListener() {// 加载更多
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                // When offline, the error footer is shown and pageIndex stays unchanged, so a
                // retry asks for the same page.
                if(!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    productAdapter.showErrorView();
                    return;
                }
                // Remember the current page, then advance it. Example: on page 2 this sets
                // lastPageIndex to 2 and requests page 3.
                lastPageIndex = pageIndex;
                pageIndex++;
                currentLoadMode = loadMoreMode;
                requestProducts();
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener<Product>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Product item, int position) {

                // Offline taps do nothing apart from showing the toast.
                if(!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;

                }


                int pId = item.getProductId();


                // The product id is passed to the detail page as the "id" parameter, turned into a
                // string by concatenation.
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + pId);
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/Product/Detail", params);
            }

        });

        recyclerView.setAdapter(productAdapter);

        // Runs last so that the adapter is already installed when the first refresh response
        // arrives.
        initIntentData();
    }

    @Override
    protected void afterCreate() {
        // 排序、筛选点击事件
        searchLayout.setOnClickListener(this);
        // The sort text itself and the layouts wrapping the other controls all route to onClick,
        // which switches on the view id.
        orderByText.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
    }

    private void initIntentData() {
        // Launch extras: keyword under "strSearch", category under "categoryId" and type under
        // "pdtTypeId". Missing ints become 0.
        searchKeyword = getIntent().getStringExtra("strSearch");
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchText.setText(searchKeyword);
        }
        categoryId = getIntent().getIntExtra("categoryId", 0);
        productTypeId = getIntent().getIntExtra("pdtTypeId", 0);

        screenMetrics = new ScreenMetrics(this);
        // Must come before loadAttributes, because a cache hit there calls
        // attributeAdapter.setAttributes straight away.
        initFilterView();
        if (firstLoad) {
            firstLoad = false;
            loadAttributes();
        }

        // Shows the spinner and asks for page 1 with the current filters.
        refreshList();
    }


    private void toggleDrawer() {
        // Opens the right drawer when it is closed and closes it otherwise. Close, OK and the
        // filter button all use this.
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        // Returns false for every key, including back after back() has been called.
        return false;
    }

    private void back() {
        // Finishes through the activity stack manager, then sets a zero enter animation and a
        // slide-out exit animation.
        ActivityStackManager.getInstance().finishActivity(this);
        GoodsList2Activity.this.overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    public void onRefresh() {
        AppUtils.logNoOp(">>>onRefresh");
        // When offline the spinner is stopped and pageIndex is left unchanged, so the list shown
        // still matches it.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        // Same bookkeeping as refreshList, except that the swipe gesture has already shown the
        // spinner.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        currentLoadMode = refreshMode;
        requestProducts();
    }

    private void loadAttributes() {
        // The attribute cache key is "cateId_" plus categoryId. With nothing stored, the
        // attributes come from the server.
        String listString = PrefsStore.loadString("cateId_" + categoryId);
        if (TextUtils.isEmpty(listString)) {
            requestAttributes(productTypeId);
        } else {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            // 当月内的分钟数
            int currentTime = calendar.get(Calendar.DATE) * 24 * 60
                    + calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE);
            int cacheMonth = PrefsStore.loadInt(
                    "month", 0);
            int cacheTime = PrefsStore.loadInt(
                    "currenttime", 0);
            int cacheExpired = PrefsStore.loadInt("catecacheexpired",
                    0);
            // The cache is used only when the stored month matches and the minutes elapsed are no
            // more than the stored expiry. Example: stored time 8000 with expiry 60 against 8070
            // gives 70, which is over 60, so the server is asked. If those three ints are absent
            // they read as 0, and because currentTime is at least 1440 the server is asked.
            if (!(month == cacheMonth && (currentTime - cacheTime) <= cacheExpired)) {
                requestAttributes(productTypeId);
            } else {
                List<Attribute> list = JsonUtils.parseAttributes(PrefsStore.loadString("cateId_" + categoryId));
                if (list != null && list.size() > 0) {
                    // Appended to whatever attributes already holds; the list is not replaced.
                    attributes.addAll(list);
                }
                // The adapter is refreshed even when nothing was parsed.
                attributeAdapter.setAttributes(attributes);
            }
        }
    }

    private void refreshList() {
        lastPageIndex = pageIndex;
        pageIndex = 1;
        currentLoadMode = refreshMode;
        // Unlike onRefresh, this caller shows the spinner itself, because no swipe gesture
        // triggered it.
        swipeLayout.setRefreshing(true);
        requestProducts();
    }

    private void requestProducts() {
        if (currentLoadMode == refreshMode) {
            // Only refreshes advance the counter, so load-more requests share the count of the
            // refresh they extend.
            refreshCount++;
        }
        // Frozen copies for the callbacks, because the fields can change before the response
        // arrives.
        final int requestMode = currentLoadMode;
        final int requestRefreshCount = refreshCount;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("categoryId", categoryId);
            // Price bounds go as the raw input strings, with no numeric check here.
            if(!TextUtils.isEmpty(minPrice)) {
                jsonObject.put("PriceMin", minPrice);
            }
            if(!TextUtils.isEmpty(maxPrice)) {
                jsonObject.put("PriceMax", maxPrice);
            }
            if(!TextUtils.isEmpty(searchKeyword)) {
                jsonObject.put("searchContent", searchKeyword);
            }
            if(!TextUtils.isEmpty(sortField)) {
                // orderMethod is only sent alongside sortField.
                jsonObject.put("sortField", sortField);
                jsonObject.put("orderMethod", orderMethod);
            }

            // Only attributes with at least one selected value are included, each listing just its
            // selected values. Example: if value x of attribute A is selected and y is not, the
            // entry is {attributeId, attributeName, attributevalueEntitys:[x]}. An attribute with
            // nothing selected is left out, and with no selection at all an empty array is sent.
            JSONArray attrArray = new JSONArray();
            // If this inner block fails, attrs is still put with the entries built so far.
            try {
                JSONObject attrObject;
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> values = attributes.get(i).getAttributevalueEntitys();
                    if (values == null || values.size() == 0) {
                        continue;
                    }
                    JSONArray attrValueArray = new JSONArray();
                    boolean hasSelected = false;
                    for (int j = 0; j < values.size(); j++) {
                        if (values.get(j).isSelect()) {
                            JSONObject attrValueObject = new JSONObject();
                            attrValueObject.put("attrvalueId", values.get(j).getAttrvalueId());
                            attrValueObject.put("attrvalue", values.get(j).getAttrvalue());
                            attrValueArray.put(attrValueObject);
                            hasSelected = true;
                        }
                    }
                    if (hasSelected) {
                        attrObject = new JSONObject();
                        attrObject.put("attributeId", attributes.get(i).getAttributeId());
                        attrObject.put("attributeName", attributes.get(i).getAttributeName());
                        attrObject.put("attributevalueEntitys", attrValueArray);
                        attrArray.put(attrObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.put("attrs", attrArray);
            AppUtils.logNoOp(">>>" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers both callbacks on the main thread, so they can touch the views and
        // fields directly.
        JsonObjectRequest request = new JsonObjectRequest(
                Method.POST, "https://api.mall.example/api/product/GetList", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                        // Drops a load-more reply that has been overtaken by a refresh. Example:
                        // load-more is sent at count 3, a pull-down raises the count to 4, and the
                        // old reply (3, not 4) is ignored so its page is not appended to the new
                        // list. Refresh replies are never dropped here.
                        if (requestMode == loadMoreMode && requestRefreshCount != refreshCount) {
                            return;
                        }
                        // Stops the spinner for both modes; for load-more it is usually not
                        // showing.
                        swipeLayout.setRefreshing(false);
                        if(!TextUtils.isEmpty(jsonObject.toString())) {
                            // Every reply is an envelope with a success flag and a data payload,
                            // and the payload is parsed again below.
                            ResultData result = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                            if(result.isSuccess()) {
                                ProductData data = JsonUtils.fromJson(result.getData(), ProductData.class);
                                // No data parsed on a refresh: the adapter gets the last refresh
                                // list, which may be null, and shows the empty view.
                                if(data == null) {
                                    if (requestMode == loadMoreMode) {
                                        // A load-more that parses to nothing rolls the page back
                                        // and offers a retry through the error footer.
                                        pageIndex = lastPageIndex;
                                        productAdapter.showErrorView();
                                        return;
                                    }
                                    productAdapter.replaceAll(products);
                                    productAdapter.setEmptyView(emptyView);
                                    AppUtils.showToast("没有相关商品");
                                    return;
                                }
                                List<Product> rows = data.getRows();
                                if (requestMode == loadMoreMode) {
                                    // An empty page means the end. The no-more footer is shown and
                                    // pageIndex is rolled back to the last page that had rows.
                                    if(rows == null || rows.size() == 0) {
                                        productAdapter.showNoMoreView();
                                        pageIndex = lastPageIndex;
                                        AppUtils.showToast("已经加载完全部商品");
                                    } else {
                                        productAdapter.addAll(rows);
                                        // A short page is taken as the last one. Example: with
                                        // pageSize 20, 7 rows show the end footer. Exactly 20 rows
                                        // keep load-more active, and the next page may come back
                                        // empty.
                                        if (rows.size() < pageSize) {
                                            AppUtils.showToast("已经加载完全部商品");
                                            productAdapter.showNoMoreView();
                                        }
                                    }
                                } else {
                                    // A refresh replaces the kept rows, which may become null
                                    // here.
                                    products = rows;
                                    if (products == null || products.size() == 0) {
                                        productAdapter.clearAll();
                                        productAdapter.setEmptyView(emptyView);
                                        AppUtils.showToast("没有相关商品");
                                    } else {
                                        // Jumps to the top so the new first page is not shown
                                        // scrolled part way down.
                                        recyclerView.scrollToPosition(0);
                                        productAdapter.replaceAll(products);
                                        if (products.size() < pageSize) {
                                            productAdapter.showNoMoreView();
                                        }
                                    }
                                }
                            } else {
                                // On an unsuccessful refresh result, the list is cleared in place
                                // before the empty view is shown.
                                if (requestMode == loadMoreMode) {
                                    // A failed load-more keeps the rows already shown and rolls
                                    // the page back.
                                    pageIndex = lastPageIndex;
                                    productAdapter.showErrorView();
                                    return;
                                }
                                if (products != null) {
                                    products.clear();
                                    productAdapter.replaceAll(products);
                                }
                                productAdapter.setEmptyView(emptyView);
                            }
                        } else {
                            if (products != null) {
                                products.clear();
                                productAdapter.replaceAll(products);
                            }
                            productAdapter.setEmptyView(emptyView);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (requestMode == loadMoreMode && requestRefreshCount != refreshCount) {
                    return;
                }
                // Rolls back for both modes. Example: on page 3 a refresh sets pageIndex to 1; on
                // error it returns to 3, so the next load-more asks for page 4, matching the list
                // still shown.
                pageIndex = lastPageIndex;
                // This branch reads the field currentLoadMode as it is when the error arrives.
                if(currentLoadMode == loadMoreMode) {
                    productAdapter.showErrorView();
                } else {
                    swipeLayout.setRefreshing(false);
                }
                // No error object gives a data toast, and no HTTP response gives the no-network
                // toast. A 401 starts a token refresh with no toast, and any other status gives
                // the data toast.
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if (error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Runs when Volley builds the request, so the stored access token is read per
                // request rather than when it is queued.
                HashMap<String, String> headers = new HashMap<String, String>();
                String accessToken = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        // Queued on the application-wide Volley queue.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void requestAttributes(int pdtTypeId) {
        // When offline this returns without a toast, leaving attributes as they are.
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }

        StringRequest request = new StringRequest(
                Method.GET,
                "https://api.mall.example/api/product/getattribute?pdttypeid=" + pdtTypeId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed in both callbacks; nothing in this method shows it.
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);
                            ResultData result = JsonUtils.fromJson(response,
                                    ResultData.class);
                            if (result.isSuccess()) {
                                List<Attribute> list = JsonUtils.parseAttributes(result.getData());
                                // Caches the whole response string, not just the data, under the
                                // category key. It separately stores the day of the month under
                                // the key with a "_time" suffix.
                                PrefsStore.saveString("cateId_" + categoryId, response);
                                Calendar calendar = Calendar.getInstance();
                                PrefsStore.saveInt(
                                        "cateId_" + categoryId + "_time",
                                        calendar.get(Calendar.DATE));
                                if (list != null && list.size() > 0) {
                                    // Appended rather than replaced, and the adapter is told only
                                    // when something was parsed.
                                    attributes.addAll(list);

                                    attributeAdapter.setAttributes(attributes);
                                    AppUtils.logNoOp(">>>>" + attributes.size());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // Unlike the product request, a missing HTTP response here gives the data toast
                // rather than the no-network one.
                if (error == null || error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String accessToken = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void initFilterView() {
        // The panel goes into the right drawer. The price and length head becomes the list header,
        // above one row per attribute.
        View filterView = AppUtils.inflateViewIn(context, R.layout.popwin_home);
        View head = AppUtils.inflateViewIn(context, R.layout.shaixuan_head);

        rightLayout.addView(filterView);

        LinearLayout llPrice = (LinearLayout) head.findViewById(R.id.llPrice);
        minPriceInput = (EditText) head.findViewById(R.id.etMinPrice);
        maxPriceInput = (EditText) head.findViewById(R.id.etMaxPrice);

        lengthLayout = (LinearLayout) head.findViewById(R.id.llLength);
        // The length row stays hidden, although its inputs are still read and restored.
        lengthLayout.setVisibility(View.GONE);
        minLengthInput = (EditText) head.findViewById(R.id.etMinLength);
        maxLengthInput = (EditText) head.findViewById(R.id.etMaxLength);

        filterView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        // 重置
        filterView.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset clears the inputs, the applied bounds and every select flag, then
                // refreshes at once with the drawer left open.
                minPriceInput.setText("");
                maxPriceInput.setText("");

                minLengthInput.setText("");
                maxLengthInput.setText("");

                minLength = "";
                maxLength = "";

                minPrice = "";
                maxPrice = "";
                for (int i = 0; i < attributes.size(); i++) {
                    if (attributes.get(i).getAttributevalueEntitys() != null) {
                        for (int j = 0; j < attributes.get(i).getAttributevalueEntitys().size(); j++)
                            attributes.get(i).getAttributevalueEntitys().get(j)
                                    .setSelect(false);
                    }
                }
                attributeAdapter.setAttributes(attributes);
                refreshList();
            }
        });
        // 确定
        filterView.findViewById(R.id.btnOk).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Applies the inputs as typed. Empty text becomes an empty string, which
                        // is left out of the request.
                        minLength = minLengthInput.getText().toString();
                        maxLength = maxLengthInput.getText().toString();

                        minPrice = minPriceInput.getText().toString();
                        maxPrice = maxPriceInput.getText().toString();

                        toggleDrawer();
                        refreshList();
                    }
                });


        ListView listView = (ListView) filterView.findViewById(R.id.listView);
        // Added before setAdapter, because a ListView on older platforms rejects headers added
        // after the adapter is set.
        listView.addHeaderView(head);
        attributeAdapter = new AttributeFilterAdapter2(context, new AttributeFilterAdapter.OnAttributeClickListener() {
            @Override
            public void onAttributeClick(int position, int valueIndex) {
                // Ignores clicks whose attribute position is past the list, and clicks on an
                // attribute with no values.
                if (attributes.size() <= position || attributes.size() == 0 || attributes.get(position).getAttributevalueEntitys().size() == 0) {
                    return;
                }
                // Flips one value's flag. Each click refreshes the list straight away, without
                // waiting for OK.
                if (attributes.get(position).getAttributevalueEntitys().get(valueIndex).isSelect()) {
                    attributes.get(position).getAttributevalueEntitys().get(valueIndex)
                            .setSelect(false);
                } else {
                    attributes.get(position).getAttributevalueEntitys().get(valueIndex)
                            .setSelect(true);
                }
                attributeAdapter.setAttributes(attributes);
                refreshList();
            }
        });
        listView.setAdapter(attributeAdapter);
    }

    @Override
    public void onClick(View v) {
        // While offline every control here is blocked, including opening the drawer and search.
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.tvOrderby: // 排序
                orderByText.setSelected(true);
                salesText.setSelected(false);
                priceText.setSelected(false);

                saleArrow.setImageResource(R.drawable.icon_jtsx);
                priceArrow.setImageResource(R.drawable.icon_jtsx);
                // Default order clears both sort fields, so neither is sent, and resets both
                // arrows.
                sortField = "";
                orderMethod = "";
                refreshList();
                break;
            case R.id.llPrice:
                // The first click on price sorts ascending, and later clicks alternate. Example:
                // default, then cprice asc, then desc, then asc.
                if (TextUtils.isEmpty(sortField) || !sortField.equals(priceSortField)) { // 非按价格
                    orderByText.setSelected(false);
                    salesText.setSelected(false);
                    priceText.setSelected(true);
                    sortField = priceSortField;
                    orderMethod = ascOrder;

                    saleArrow.setImageResource(R.drawable.icon_jtsx);
                    priceArrow.setImageResource(R.drawable.icon_jts);
                } else { // 按价格排序后，点击切换排序方式
                    if (descOrder.equals(orderMethod)) { // 按降序
                        orderMethod = ascOrder;
                        priceArrow.setImageResource(R.drawable.icon_jts);
                    } else { // 按升序
                        orderMethod = descOrder;
                        priceArrow.setImageResource(R.drawable.icon_jtx);
                    }
                }
                refreshList();
                break;
            case R.id.llSale: // 点击销量排序
                // The first click on sales sorts descending, the opposite of price, and later
                // clicks alternate.
                if (TextUtils.isEmpty(sortField) || !sortField.equals(salesSortField)) { // 非按销量
                    sortField = salesSortField;
                    orderMethod = descOrder;

                    orderByText.setSelected(false);
                    salesText.setSelected(true);
                    priceText.setSelected(false);

                    saleArrow.setImageResource(R.drawable.icon_jtx);
                    priceArrow.setImageResource(R.drawable.icon_jtsx);
                } else { // 按销量排序后，点击切换排序方式
                    if (descOrder.equals(orderMethod)) { // 按降序
                        saleArrow.setImageResource(R.drawable.icon_jts);
                        orderMethod = ascOrder;
                    } else { // 按升序
                        saleArrow.setImageResource(R.drawable.icon_jtx);
                        orderMethod = descOrder;
                    }
                }
                AppUtils.logNoOp(">>>销量");
                refreshList();
                break;
            case R.id.llShuaixuan:
                if (attributes == null) {
                    return;
                }

                // Refills the inputs from the last applied values, so edits not confirmed with OK
                // are discarded when the drawer reopens.
                if (TextUtils.isEmpty(minPrice)) {
                    minPriceInput.setText("");
                } else {
                    minPriceInput.setText(minPrice);
                }

                if (TextUtils.isEmpty(maxPrice)) {
                    maxPriceInput.setText("");
                } else {
                    maxPriceInput.setText(maxPrice);
                }

                if (TextUtils.isEmpty(minLength)) {
                    minLengthInput.setText("");
                } else {
                    minLengthInput.setText(minLength);
                }

                if (TextUtils.isEmpty(maxLength)) {
                    maxLengthInput.setText("");
                } else {
                    maxLengthInput.setText(maxLength);
                }
                selectedAttributes.clear();
                attributeAdapter.setAttributes(attributes);
                // Toggles rather than opens, so this button also closes an open drawer.
                toggleDrawer();
                break;
            case R.id.llSearch: // 搜索
                // Opens search for the same type and category, leaving this activity on the stack.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("pdtTypeId", productTypeId);
                intent.putExtra("categoryId", categoryId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.logNoOp(">>"+drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // With the drawer open, back only closes it.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key down and repeat events go to onBackPressed and are consumed here. Key-up events
        // and all other keys go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            onBackPressed();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
