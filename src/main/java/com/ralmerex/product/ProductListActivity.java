/*
 * Shows a paged, filterable product list. Every filter change goes through reloadProducts, which
 * resets to page 1 and posts the whole filter state to the product list endpoint: category, shop,
 * flags, price range, sort, search text and selected attribute values. Scrolling to the end calls
 * requestProducts for the next page instead, and loadMode decides whether the response replaces
 * the list or is appended to it. requestSeq makes sure only the newest request's response is
 * applied. Four drop-down popups (sort, category, shop, attribute filter) share one mask view and
 * are anchored at the x position that onClick records in location.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.AttributeFilterAdapter;
import com.ralmerex.adapter.AttributeFilterAdapter2;
import com.ralmerex.adapter.CategoryAdapter;
import com.ralmerex.adapter.CategoryLevel1Adapter;
import com.ralmerex.adapter.CategoryTextAdapter;
import com.ralmerex.adapter.SelectableItemAdapter;
import com.ralmerex.adapter.SelectedShopAdapter;
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.set.CartActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.google.gson.Gson;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;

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
 * Acts as the pull-to-refresh listener and as the click listener for the five toolbar tabs
 * registered in afterCreate.
 */
public class ProductListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Toolbar tabs; each layout anchors its popup, and each TextView shows the current choice and
     * is marked selected while its popup is open.
     */
    private LinearLayout searchLayout, sortLayout, cateLayout, filterLayout, shopLayout;
    private TextView searchText, sortText, cateText, filterText;
    private TextView shopText;
    /**
     * Its spinner shows while a first-page load is in flight; the response or error of the newest
     * request turns it off.
     */
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Inflated once in initData and handed to the adapter whenever a first-page load yields no
     * rows.
     */
    private View emptyView;
    /**
     * Dim overlay behind the popups: made visible just before a popup opens and hidden by each
     * popup's dismiss listener.
     */
    private View maskView;
    private View extraView;

    private ProductAdapter productAdapter;
    private AttributeFilterAdapter2 attributeAdapter;

    private String searchKeyword;

    // 加载更多 起始页从1开始，每页获取N条数据
    private int pageIndex = 1, pageSize = 20, lastPageIndex;
    /**
     * Holds only the rows of the latest first-page load; rows of later pages go straight into the
     * adapter and are not added here.
     */
    private List<Product> pdtList;
    /**
     * loadReset and loadMore are the two values loadMode takes before each product request; they
     * are compared by identity in the response handlers.
     */
    private final int loadReset = -1;
    private final int loadMore = -2;
    /**
     * Set just before requestProducts: loadReset makes the response replace the list, and loadMore
     * makes it append and roll the page back on an empty or failed page.
     */
    private int loadMode;
    // Incremented for every product list request; only the response of the latest one is used.
    private int requestSeq;
    /**
     * Attribute groups of the current product type, with each value's select flag and the
     * cmin/cmax range. The same list is handed to attributeAdapter, read by requestProducts to
     * build "attrs", and cleared when a subcategory is picked.
     */
    private List<Attribute> attributes = new ArrayList<>();
    private List<Attribute> attrList = new ArrayList<>();
    /**
     * Sent on every request; 0 unless an intent extra or a subcategory pick sets it.
     */
    private int categoryId;
    /**
     * Chooses which attribute set the filter popup loads; 0 means the popup opens without fetching
     * attributes.
     */
    private int pdtTypeId;
    /**
     * 0 means all shops, and the key is then left out of the request body.
     */
    private int shopId;
    /**
     * isGold and isUnion are sent only when 1, while isSelf is sent as 0 or 1 on every request.
     */
    private int isGold;
    private int isSelf;
    private int isUnion;

    private boolean needsInit = true;

    /**
     * Built once in initSortPopup and then reused; onClick shows it.
     */
    private PopupWindow sortWindow;

    /**
     * Row picked in the sort popup, 0 = default; picking the same row again only closes the popup.
     */
    private int sortIndex;
    private SelectableItemAdapter sortAdapter;

    /**
     * Server-side sort field and order values that sortItemListener copies into sortField and
     * sortOrder.
     */
    private final String sortSaleNum = "salenum";
    private final String sortOnTime = "ontime";
    private final String sortPrice = "cprice";
    private final String orderAsc = "asc";
    private final String orderDesc = "desc";

    /**
     * An empty or null sortField leaves both sort keys out of the request; sortOrder is sent only
     * together with it.
     */
    private String sortField;
    private String sortOrder;

    // 分类弹窗
    private PopupWindow cateWindow;

    /**
     * Left column of the category popup, with first-level categories; the right column,
     * subCategoryAdapter, lists the children of the highlighted one.
     */
    private CategoryLevel1Adapter categoryAdapter;
    private CategoryTextAdapter subCategoryAdapter;

    /**
     * Highlighted first-level row; changing it resets subCateIndex to -1 but does not reload
     * products.
     */
    private int cateIndex = 0;
    // 二级分类索引，-1表示未选择
    private int subCateIndex = -1;
    /**
     * The first-level and child index of the subcategory whose select flag is currently set, so it
     * can be cleared when another one is picked; -1 means none yet.
     */
    private int lastCateIndex = -1;
    private int lastSubCateIndex = -1;

    private CategoryAdapter categoryAdapterHolder;

    /**
     * Null until requestCategories succeeds; onClick uses null to decide that the list must still
     * be fetched.
     */
    private List<Category> categories;

    /**
     * Label shown on the category tab after a subcategory is picked.
     */
    private String cateName = "分类";

    // 商家弹窗
    private PopupWindow shopWindow;
    private SelectedShopAdapter shopAdapter;
    /**
     * Shop list from the server; initShopPopup inserts a synthetic "全部商家" entry at index 0, so
     * list positions line up with popup rows.
     */
    private List<Shop> shops;
    /**
     * Selected shop popup row; 0 is the all-shops entry.
     */
    private int shopIndex;
    private PopupWindow filterWindow;
    /**
     * Product type whose attributes the filter popup last showed; -1 forces showPdtTypeFilter to
     * load attributes again on the next open.
     */
    private int lastPdtTypeId = -1;

    private final int loadModeNew = 1;
    private final int loadModeMore = 2;
    private final int loadModeRefresh = 1;
    private ScreenMetrics screenMetrics;
    private String pdtTypeIds;
    /**
     * Screen coordinates of the last tapped tab, set in onClick; x is passed as the horizontal
     * offset to every showAsDropDown call.
     */
    private int[] location;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_goods_list_2);
    }

    @Override
    protected void initData() {

        maskView = findViewById(R.id.bgView);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchText = (TextView) findViewById(R.id.tvSearch);
        sortLayout = (LinearLayout) findViewById(R.id.llOrderby);
        sortText = (TextView) findViewById(R.id.tvOrderby);
        cateLayout = (LinearLayout) findViewById(R.id.llCate);
        cateText = (TextView) findViewById(R.id.tvCate);
        shopLayout = (LinearLayout) findViewById(R.id.llShop);
        // Hides the shop tab when the stored parent id is non-empty and parses to a number above
        // 0.
        if (!TextUtils.isEmpty(PrefsStore.getParentId()) && Integer.parseInt(PrefsStore.getParentId()) > 0) {
            shopLayout.setVisibility(View.GONE);
        }
        shopText = (TextView) findViewById(R.id.tvShop);
        filterLayout = (LinearLayout) findViewById(R.id.llShuaixuan);
        filterText = (TextView) findViewById(R.id.tvShuaixuan);

        // The cart button is not looked up in this class; tapping it opens CartActivity.
        cartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // A pull gesture calls onRefresh on this activity.
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.scrollToPosition(0);

        // Inflated against the RecyclerView's parent for layout params but not attached (false);
        // the adapter attaches it when it has no rows.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, (ViewGroup) recyclerView.getParent(), false);

        // Starts with no data; the first response fills it through replaceAll.
        productAdapter = new ProductAdapter(context, null, true);
        // Footer views the adapter switches between during load-more: in progress, failed (retry),
        // and end of list.
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setErrorView(R.layout.load_failed_layout);
        productAdapter.setNoMoreView(R.layout.load_end_layout);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Called by the adapter when the list end is reached or a retry is requested. The page is
        // advanced before the request and the old one is kept in lastPageIndex so an empty or
        // failed page can roll back: for example, pageIndex 3 becomes lastPageIndex 3 and
        // pageIndex 4, and an empty page 4 restores 3.
        productAdapter.setLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                // Without network, no request is made and the page counter is left unchanged; the
                // error footer lets the user retry.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    productAdapter.showErrorView();
                    return;
                }
                lastPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMore;
                requestProducts();
            }
        });
        recyclerView.setAdapter(productAdapter);

        // Runs last, after every view and the adapter exist, because it builds the popups and
        // starts the first load.
        initFromIntent();
    }

    /**
     * Copies the launch extras into the filter state, builds the sort and filter popups, then
     * loads page 1. Missing int extras default to 0.
     */
    private void initFromIntent() {
        searchKeyword = getIntent().getStringExtra("strSearch");
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchText.setText(searchKeyword);
        }
        // This local shadows the cateName field, so the extra only changes the tab text and not
        // the stored label.
        String cateName = getIntent().getStringExtra("categoryName");
        if (!TextUtils.isEmpty(cateName)) {
            cateText.setText(cateName);
        }
        categoryId = getIntent().getIntExtra("categoryId", 0);
        pdtTypeId = getIntent().getIntExtra("pdtTypeId", 0);

        screenMetrics = new ScreenMetrics(this);

        initSortPopup();
        initFilterPopup();
        reloadProducts();
    }

    @Override
    public void onRefresh() {
        AppUtils.logNoOp(">>>onRefresh");
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        // Saving the old page lets a failed refresh restore it in the error listener.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = loadReset;
        requestProducts();
    }

    
    // 展开属性筛选
    private void showPdtTypeFilter() {
        AppUtils.logNoOp("mPdtTypeId>>>" + lastPdtTypeId);
        AppUtils.logNoOp("pdtTypeId>>>" + pdtTypeId);
        // When the product type differs from the one last shown, attributes come from one of three
        // places. Type 0 uses none, the JSON cached under "udpdtTypeId_<id>" is used if present,
        // and otherwise they are fetched over the network and the popup opens from that response.
        // When the type is unchanged, the already-filled popup is reopened as it is. For example,
        // the first open with pdtTypeId 12 fetches, and the second open with 12 only reopens.
        if (lastPdtTypeId != pdtTypeId) {
            if (pdtTypeId == 0) {
                showFilterPopup();
            } else {
                // Key written by requestAttributes with the raw data string of a successful
                // response.
                if (TextUtils.isEmpty(PrefsStore.loadString("udpdtTypeId_" + pdtTypeId))) {
                    requestAttributes(pdtTypeId);
                } else {

                    AppUtils.logNoOp(">>>" + PrefsStore.loadString("udpdtTypeId_" + pdtTypeId));
                    List<Attribute> cachedAttributes = JsonUtils.parseAttributes(PrefsStore.loadString("udpdtTypeId_" + pdtTypeId));

                    if (null != cachedAttributes && cachedAttributes.size() > 0) {
                        AppUtils.logNoOp(">>>" + cachedAttributes.size());

                        // Cached groups are appended to the current list rather than replacing it.
                        attributes.addAll(cachedAttributes);
                    }
                    showFilterPopup();
                }
            }

        } else {
            // Reopen path: the adapter keeps the previous selections, so nothing needs to be
            // rebuilt.
            maskView.setVisibility(View.VISIBLE);
            filterWindow.showAsDropDown(filterLayout, location[0], 0);
        }
    }

    /**
     * 获取商品
     */
    private void reloadProducts() {
        // Common entry for every filter, sort, shop, category and search change: back to page 1 in
        // reset mode, with the previous page kept for rollback on error.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = loadReset;
        // Turned off by the matching response or error handler, not here.
        refreshLayout.setRefreshing(true);
        requestProducts();
    }

    /**
     * 获取商品列表
     */
    private void requestProducts() {
        // Request body built from the current state on each call, so later filter changes never
        // need to patch an earlier body.
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("pageIndex", pageIndex);
            postObject.put("pageSize", pageSize);
            postObject.put("categoryId", categoryId);
            // Optional keys are left out at their neutral values, so the server sees no shop, gold
            // or union filter.
            if (shopId != 0) {
                postObject.put("shopId", shopId);
            } 
            if (isGold == 1) {
                postObject.put("isGold", isGold);
            } 
            if (isUnion == 1) {
                postObject.put("isUnion", isUnion);
            }
            // Prices are sent as the raw text typed in the filter popup; null or empty strings are
            // skipped by TextUtils.isEmpty.
            if (!TextUtils.isEmpty(minPrice)) {
                postObject.put("PriceMin", minPrice);
            }
            if (!TextUtils.isEmpty(maxPrice)) {
                postObject.put("PriceMax", maxPrice);
            }

            if (!TextUtils.isEmpty(sortField)) {
                postObject.put("sortField", sortField);
                postObject.put("orderMethod", sortOrder);
            }
            if (!TextUtils.isEmpty(searchKeyword)) {
                postObject.put("searchContent", searchKeyword);
            }
            // "attrs" gets one entry per group with at least one selected value, listing those
            // values. An input-type-0 group with a positive cmin or cmax also adds a range entry,
            // so one group can appear twice. For example, a group with two values selected and
            // cmin 10 yields a values entry plus a cmin 10 / cmax 0 entry.
            JSONArray attrArray = new JSONArray();
            try {
                for (int i = 0; i < attributes.size(); i++) {
                    // A group with a null or empty value list is skipped before the range check,
                    // so its range is never sent.
                    if (null == attributes.get(i).getAttributevalueEntitys() || attributes.get(i).getAttributevalueEntitys().size() == 0) {
                        continue;
                    }
                    List<AttributeValue> attributevalueEntitys = attributes.get(i).getAttributevalueEntitys();
                    JSONArray attrValues = new JSONArray();
                    boolean succeed = false;
                    for (int j = 0; j < attributevalueEntitys.size(); j++) {

                        if (attributevalueEntitys.get(j).isSelect()) {
                            JSONObject attrValue = new JSONObject();
                            attrValue.put("attrvalueId", attributevalueEntitys.get(j).getAttrvalueId());
                            attrValue.put("attrvalue", attributevalueEntitys.get(j).getAttrvalue());
                            attrValues.put(attrValue);
                            succeed = true;
                        }
                    }
                    if (succeed) {
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("attributeId", attributes.get(i).getAttributeId());
                        itemObject.put("inputtype", attributes.get(i).getInputtype());
                        itemObject.put("attributevalueEntitys", attrValues);
                        attrArray.put(itemObject);
                    }

                    // The range entry depends only on cmin/cmax being positive, not on any value
                    // being selected.
                    if (attributes.get(i).getInputtype() == 0 && (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0)) {

                        JSONObject rangeObject = new JSONObject();
                        rangeObject.put("attributeId", attributes.get(i).getAttributeId());
                        rangeObject.put("inputtype", attributes.get(i).getInputtype());
                        rangeObject.put("cmin", attributes.get(i).getCmin());
                        rangeObject.put("cmax", attributes.get(i).getCmax());
                        attrArray.put(rangeObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postObject.put("attrs", attrArray);
            // isSelf is sent even when 0, unlike isGold and isUnion.
            postObject.put("isSelf", isSelf);

            AppUtils.logNoOp(">>>" + postObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each request takes the next sequence number, and handlers act only if no newer request
        // has started since. For example, if the user changes a filter while page 2 (seq 5) is
        // loading, the reset gets seq 6 and the late page-2 reply is dropped instead of being
        // appended to the new list.
        final int seq = ++requestSeq;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example/api/product/GetList", postObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                // A stale reply leaves the spinner alone, because the newer request still owns it.
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    // The envelope is parsed first; its data string holds the page object with the
                    // rows.
                    ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    if (resultData.isSuccess()) {
                        ProductData productData = JsonUtils.fromJson(resultData.getData(), ProductData.class);
                        // With no page object, load-more restores the previous page and shows the
                        // end footer, while a reset clears the list and shows the empty view.
                        if (null == productData) {
                            if (loadMode == loadMore) {
                                productAdapter.showNoMoreView();
                                pageIndex = lastPageIndex;
                                return;
                            }
                            if (null != pdtList) {
                                pdtList.clear();
                            }
                            productAdapter.setEmptyView(emptyView);
                            AppUtils.showToast("没有相关商品");

                            return;
                        }

                        List<Product> rows = productData.getRows();
                        // Load-more appends rows. An empty page restores the page counter, and a
                        // page shorter than pageSize is the last one: for example, 13 rows with
                        // pageSize 20 shows the end footer after appending.
                        if (loadMode == loadMore) {

                            if (rows == null || rows.size() == 0) {
                                productAdapter.showNoMoreView();
                                pageIndex = lastPageIndex;
                                AppUtils.showToast("已经加载完全部商品");
                                return;
                            } else {

                                productAdapter.addAll(rows);
                                if (rows.size() < pageSize) {
                                    AppUtils.showToast("已经加载完全部商品");
                                    productAdapter.showNoMoreView();
                                }
                            }
                        } else {
                            // Reset mode replaces the whole list and scrolls to the top, so a new
                            // filter result starts at its first row.
                            pdtList = rows;

                            if (pdtList == null || pdtList.size() == 0) {
                                productAdapter.clearAll();

                                productAdapter.setEmptyView(emptyView);
                                AppUtils.showToast("没有相关商品");
                            } else {
                                recyclerView.scrollToPosition(0);
                                productAdapter.replaceAll(pdtList);
                                // A first page shorter than pageSize already holds everything, so
                                // the end footer is shown at once.
                                if (pdtList.size() < pageSize) {
                                    productAdapter.showNoMoreView();
                                }
                            }

                        }
                    } else {
                        // When the server reports failure, load-more rolls back and shows the
                        // retry footer, while a reset empties the list and shows the empty view.
                        if (loadMode == loadMore) {
                            pageIndex = lastPageIndex;
                            productAdapter.showErrorView();
                            return;
                        }
                        if (null != pdtList) {
                            pdtList.clear();
                            productAdapter.replaceAll(pdtList);
                        }
                        productAdapter.setEmptyView(emptyView);
                    }
                } else {
                    if (null != pdtList) {
                        pdtList.clear();
                        productAdapter.replaceAll(pdtList);
                    }
                    productAdapter.setEmptyView(emptyView);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Stale errors are ignored for the same reason as stale responses.
                if (seq != requestSeq) {
                    return;
                }
                // The rollback runs in both modes: after a failed reset it puts back the page
                // number that matches the list still on screen.
                pageIndex = lastPageIndex;
                if (loadMode == loadMore) {
                    productAdapter.showErrorView();
                } else {
                    refreshLayout.setRefreshing(false);
                }
                // No HTTP response is treated as lost network. A 401 starts a token refresh
                // without retrying, and the user triggers the next load.
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if (null == error.networkResponse) {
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(objectRequest);
    }

    /**
     * 获取商品属性信息
     *
     * @param pdttypeid 商品类别id
     */
    private void requestAttributes(final int pdttypeid) {
        // Without network it returns silently, and the filter popup does not open for this tap.
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        // Type 0 has no attributes, so the list is emptied and the popup is shown right away
        // without a request.
        if (pdttypeid == 0) {
            if (null != attributes) {
                attributes.clear();
            }

            showFilterPopup();
            return;
        }
        // The loading dialog is dismissed in both the success and the error callback.
        LoadingHelper.show(context);
        final String strUrl = "https://api.mall.example/api/product/getattribute?pdttypeid=" + pdttypeid;

        AppUtils.logNoOp("strUrl>>>" + strUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String ret) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(ret)) {
                    AppUtils.logNoOp("返回结果：" + ret);
                    ResultData resultData = JsonUtils.fromJson(ret, ResultData.class);
                    if (resultData.isSuccess()) {
                        List<Attribute> newList = JsonUtils.parseAttributes(resultData.getData());


                        // The raw data string is cached whenever the envelope reports success,
                        // even if it parses to no groups, so the next open for this type reads the
                        // cache instead of the network.
                        PrefsStore.saveString("udpdtTypeId_" + pdttypeid, resultData.getData());

                        Calendar cal = Calendar.getInstance();
                        // Only a non-empty result replaces the groups; an empty result leaves the
                        // previous attributes in place.
                        if (newList != null && newList.size() > 0) {
                            attributes.clear();
                            attributes.addAll(newList);
                            AppUtils.logNoOp(">>>>" + attributes.size());
                        } 

                        // The popup opens only on a success envelope; otherwise the dialog is
                        // closed and nothing is shown.
                        showFilterPopup();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (null == error || null == error.networkResponse) {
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Maps the sort popup row to a field and order, then reloads: 0 clears both so no sort keys
     * are sent, 1 is ontime/desc, 2 is cprice/asc, and 3 is cprice/desc.
     */
    private AdapterView.OnItemClickListener sortItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (sortWindow.isShowing()) {
                sortWindow.dismiss();
            }
            // Picking the row that is already active only closes the popup, with no reload.
            if (sortIndex == position) {
                return;
            }
            sortIndex = position;

            sortAdapter.setSelectedPosition(position);
            switch (position) {
            case 0:
                sortText.setText("排序");
                sortOrder = "";
                sortField = "";
                break;
            case 1:
                sortText.setText("最新优先");
                sortOrder = orderDesc;
                sortField = sortOnTime;
                break;
            case 2:
                sortText.setText("价格升序");
                sortField = sortPrice;
                sortOrder = orderAsc;
                break;
            case 3:
                sortText.setText("价格降序");
                sortField = sortPrice;
                sortOrder = orderDesc;
                break;
            default:
                break;
            }

            reloadProducts();
        }

    };

    /**
     * Guarded so that onClick and initFromIntent both calling it build the window only once.
     */
    private void initSortPopup() {
        if (sortWindow != null) {
            return;
        }
        // Same layout as the shop popup: a single list view.
        View contentView = AppUtils.inflateViewIn(context, R.layout.pop_price);
        if (null == sortWindow) {
            sortWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        sortAdapter = new SelectableItemAdapter(context);

        String[] sortTitles = new String[] { "默认排序", "最新优先", "价格升序", "价格降序" };
        // The initial highlight matches sortIndex's default of 0.
        sortAdapter.setSelectedPosition(0);
        sortAdapter.setItems(sortTitles);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(sortItemListener);

        // Focusable, outside-touchable and with a background, so a tap outside closes the popup
        // and fires the dismiss listener that hides the mask.
        sortWindow.setFocusable(true);
        sortWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        sortWindow.setBackgroundDrawable(cd);
        sortWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                sortText.setSelected(false);
            }
        });
    }

    /**
     * Builds the filter popup once: a header with price fields and three toggle chips above the
     * attribute list. Chip and attribute taps reload at once; prices apply only on OK.
     */
    private void initFilterPopup() {

        View contentView = AppUtils.inflateViewIn(context, R.layout.shaixuan_popwin);
        View headView = AppUtils.inflateViewIn(context, R.layout.shaixuan_head);

        if (filterWindow == null)
            filterWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is fixed to ScreenConstants.screenWidth rather than wrapping its content.
        filterWindow.setHeight(ScreenConstants.screenWidth);
        filterWindow.setFocusable(true);
        filterWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        filterWindow.setBackgroundDrawable(cd);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                sortText.setSelected(false);
            }
        });
        // Price fields live in the header view added to the list below, not in the popup's own
        // layout.
        minPriceEdit = (EditText) headView.findViewById(R.id.etMinPrice);
        maxPriceEdit = (EditText) headView.findViewById(R.id.etMaxPrice);

        // Each chip toggles its selected state and the matching flag between 0 and 1, closes the
        // popup and reloads; the view's selected state is what decides the next toggle.
        final TextView tvPark = (TextView) headView.findViewById(R.id.tvPark);
        tvPark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterWindow.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isSelf = 0;
                } else {
                    v.setSelected(true);
                    isSelf = 1;
                }
                reloadProducts();
            }
        });

        final TextView tvGold = (TextView) headView.findViewById(R.id.tvGold);
        tvGold.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterWindow.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isGold = 0;
                } else {
                    v.setSelected(true);
                    isGold = 1;
                }
                reloadProducts();
            }
        });

        final TextView tvUnion = (TextView) headView.findViewById(R.id.tvUnion);
        tvUnion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterWindow.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isUnion = 0;
                } else {
                    v.setSelected(true);
                    isUnion = 1;
                }
                reloadProducts();
            }
        });

        // Clears chips, flags, price text, applied prices, every attribute selection and every
        // range, then reloads. The popup stays open.
        contentView.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                tvGold.setSelected(false);
                tvPark.setSelected(false);
                tvUnion.setSelected(false);

                isGold = 0;
                isSelf = 0;
                isUnion = 0;

                minPriceEdit.setText("");
                maxPriceEdit.setText("");
                minPrice = "";
                maxPrice = "";

                for (int i = 0; i < attributes.size(); i++) {

                    attributes.get(i).setCmax(0);
                    attributes.get(i).setCmin(0);
                    if (null != attributes.get(i).getAttributevalueEntitys()) {
                        for (int j = 0; j < attributes.get(i).getAttributevalueEntitys().size(); j++) {
                            attributes.get(i).getAttributevalueEntitys().get(j).setSelect(false);
                        }
                    }
                }

                attributeAdapter.setAttributes(attributes);
                reloadProducts();

            }
        });

        // Only the price range is applied here; chips and attribute values already reloaded when
        // tapped.
        contentView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                minPrice = minPriceEdit.getText().toString();
                maxPrice = maxPriceEdit.getText().toString();

                filterWindow.dismiss();
                reloadProducts();

            }
        });

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.addHeaderView(headView);
        // Toggles one attribute value and reloads at once, so each tap refines the list without
        // pressing OK.
        attributeAdapter = new AttributeFilterAdapter2(context, new AttributeFilterAdapter.OnAttributeClickListener() {

            @Override
            public void onAttributeClick(int groupPosition, int childPosition) {

                // Ignores taps whose group index is outside the current list or whose group has no
                // values, which can happen after the list was cleared or replaced.
                if (attributes.size() <= groupPosition || attributes.size() == 0 || attributes.get(groupPosition).getAttributevalueEntitys().size() == 0) {
                    return;
                }

                if (attributes.get(groupPosition).getAttributevalueEntitys().get(childPosition).isSelect()) {
                    attributes.get(groupPosition).getAttributevalueEntitys().get(childPosition).setSelect(false);
                } else {

                    attributes.get(groupPosition).getAttributevalueEntitys().get(childPosition).setSelect(true);

                }
                attributeAdapter.setAttributes(attributes);
                reloadProducts();
            }
        });
        // The adapter shares the attributes list with this activity, which is why later edits are
        // followed by setAttributes to redraw.
        attributeAdapter.setAttributes(attributes);
        listView.setAdapter(attributeAdapter);
    }

    /**
     * Built after categories arrive and opened directly, with the first category's children shown.
     * It reads categories.get(0), so the caller only calls it with a non-empty list.
     */
    private void initCategoryPopup() {
        View contentView = AppUtils.inflateViewIn(context, R.layout.pop_cate_1);
        if (null == cateWindow) {
            cateWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                cateText.setSelected(false);
            }
        });
        cateWindow.setHeight(ScreenConstants.screenWidth);
        cateWindow.setFocusable(true);
        cateWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        cateWindow.setBackgroundDrawable(cd);

        RecyclerView cateRecyclerView1 = (RecyclerView) contentView.findViewById(R.id.cateLevel1);
        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        cateRecyclerView1.addItemDecoration(decoration);
        cateRecyclerView1.setLayoutManager(new LinearLayoutManager(context));
        categoryAdapter = new CategoryLevel1Adapter(context, categories, 0, 0);

        // Switching first-level rows only refills the right column and resets subCateIndex;
        // products reload only when a child is picked.
        categoryAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {

            @Override
            public void onItemClick(BaseViewHolder helper, Category item, int position) {
                if (position == cateIndex) {
                    return;
                }
                cateIndex = position;
                subCateIndex = -1;
                categoryAdapter.selectPosition(position);
                subCategoryAdapter.clearAll();
                subCategoryAdapter.prependAll(categories.get(position).getChildren());
            }
        });
        cateRecyclerView1.setAdapter(categoryAdapter);

        // 二级分类列表
        RecyclerView cateRecyclerView2 = (RecyclerView) contentView.findViewById(R.id.cateLevel2);
        decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0);
        cateRecyclerView2.addItemDecoration(decoration);
        subCategoryAdapter = new CategoryTextAdapter(context);
        subCategoryAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder helper, Category item, int position) {
                // The popup closes on any pick; picking the current child again changes nothing
                // else.
                cateWindow.dismiss();
                if (position == subCateIndex) {
                    return;
                }

                // Clears the select flag on the child picked last time, found through
                // lastCateIndex and lastSubCateIndex, which may belong to another first-level
                // category.
                if (lastCateIndex >= 0 && lastCateIndex < categories.size() && categories.get(lastCateIndex).getChildren() != null && categories.get(lastCateIndex).getChildren().size() > 0) {
                    categories.get(lastCateIndex).getChildren().get(lastSubCateIndex).setSelect(false);
                }
                item.setSelect(true);

                subCategoryAdapter.notifyDataSetChanged();
                subCateIndex = position;
                lastCateIndex = cateIndex;
                lastSubCateIndex = subCateIndex;

                // Row 0 labels the tab with the first-level category's name instead of the item's
                // own name.
                if (position == 0) {
                    if (cateIndex >= 0 && cateIndex < categories.size()) {
                        cateName = categories.get(cateIndex).getCategoryName();
                    }
                } else {
                    cateName = item.getCategoryName();
                }
                cateText.setText("" + cateName);

                // A new category carries its own product type, so lastPdtTypeId -1 forces an
                // attribute reload on the next filter open. Prices and attributes of the old type
                // are cleared, while chips, sort and shop are kept.
                categoryId = item.getCategoryId();
                pdtTypeId = item.getPdtTypeId();

                lastPdtTypeId = -1;
                minPrice = "";
                maxPrice = "";
                if (null != attributes) {
                    attributes.clear();
                }

                reloadProducts();

            }
        });

        cateRecyclerView2.setLayoutManager(new LinearLayoutManager(context));
        cateRecyclerView2.setAdapter(subCategoryAdapter);

        categoryAdapter.selectPosition(0);
        // 默认选中第一个
        subCategoryAdapter.prependAll(categories.get(0).getChildren());

        // After 100 ms, if categoryId (for example from the launch intent) equals a first-level
        // category's id, that category is highlighted and its children are shown; the loop runs to
        // the end, so the last match wins.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (categoryId > 0 && categories != null && categories.size() > 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categoryId == categories.get(i).getCategoryId()) {

                            cateIndex = i;
                            subCateIndex = 0;
                            categoryAdapter.selectPosition(cateIndex);

                            subCategoryAdapter.clearAll();
                            subCategoryAdapter.prependAll(categories.get(cateIndex).getChildren());
                        }
                    }
                }

            }
        }, 100);

        // Opened here because onClick cannot show the popup until it exists.
        cateText.setSelected(true);
        maskView.setVisibility(View.VISIBLE);
        cateWindow.showAsDropDown(cateLayout, location[0], 0);
    }

    /**
     * Fetches the shop list; a non-empty result builds and opens the shop popup, and an empty
     * result only shows a toast.
     */
    private void requestShops() {

        LoadingHelper.show(context);
        StringRequest stringRequest = new StringRequest("https://api.mall.example/api/product/getshoplistforall", new Response.Listener<String>() {

            @Override
            public void onResponse(String ret) {
                AppUtils.logNoOp(">>>成功...." + ret);
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(ret)) {
                    ResultData resultData = JsonUtils.fromJson(ret, ResultData.class);
                    if (resultData.isSuccess()) {
                        shops = JsonUtils.convertShops(resultData.getData());
                        if (shops != null && shops.size() > 0) {
                            initShopPopup();
                        } else {
                            AppUtils.showToast("暂无商家信息");
                        }
                    } else {
                        AppUtils.showToast(resultData.getMessage());
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取商家失败");
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Built once. Inserting the synthetic entry at index 0 shifts real shops to start at 1, so
     * popup row n maps to shops.get(n). It opens itself, since onClick returns before showing when
     * the list was missing.
     */
    private void initShopPopup() {
        if (shopWindow != null) {
            return;
        }
        View contentView = AppUtils.inflateViewIn(context, R.layout.pop_price);
        if (null == shopWindow) {
            shopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        shopAdapter = new SelectedShopAdapter(context);
        Shop shop = new Shop();
        shop.setShopName("全部商家");
        shops.add(0, shop);

        shopAdapter.setSelectedPosition(0);
        shopAdapter.setShops(shops);
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(shopItemListener);

        shopWindow.setFocusable(true);
        shopWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        shopWindow.setBackgroundDrawable(cd);
        shopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                shopText.setSelected(false);
            }
        });
        maskView.setVisibility(View.VISIBLE);
        shopWindow.showAsDropDown(shopLayout, location[0], 0);
        shopText.setSelected(true);
    }

    /**
     * Row 0 sets shopId to 0, which leaves shopId out of the request; any other row takes that
     * shop's id. The same row again only closes the popup.
     */
    private AdapterView.OnItemClickListener shopItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (shopWindow.isShowing()) {
                shopWindow.dismiss();
            }
            if (shopIndex == position) {
                return;

            }
            shopIndex = position;

            shopAdapter.setSelectedPosition(shopIndex);
            if (shopIndex == 0) {
                shopText.setText("选择商家");
                shopId = 0;
            } else {
                shopText.setText("" + shops.get(shopIndex).getShopName());
                shopId = shops.get(shopIndex).getShopId();
            }
            reloadProducts();
        }

    };

    @Override
    public void onClick(View v) {
        // The network check covers every tab, including search.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        // Recorded before any popup opens so showAsDropDown uses the x of the tab just tapped.
        location = new int[2];
        v.getLocationOnScreen(location);
        switch (v.getId()) {
        case R.id.llCate:
            // The first tap fetches categories, and the popup opens from the response because
            // cateWindow is still null here. Once the window exists, later taps reopen it.
            if (null == categories) {
                requestCategories();
            }

            if (cateWindow != null) {
                cateText.setSelected(true);
                maskView.setVisibility(View.VISIBLE);
                cateWindow.showAsDropDown(cateLayout, location[0], 0);
            }
            break;

        case R.id.llShuaixuan:
            // This loop only logs groups that carry a range; it changes no state.
            for (int i = 0; i < attributes.size(); i++) {
                if (null == attributes.get(i).getAttributevalueEntitys() || attributes.get(i).getAttributevalueEntitys().size() == 0) {
                    continue;
                }

                if (attributes.get(i).getInputtype() == 0 && (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0)) {
                    AppUtils.logNoOp(">>>attributeId" + attributes.get(i).getAttributeId());
                    AppUtils.logNoOp(">>>cmin" + attributes.get(i).getCmin());
                }

            }

            showPdtTypeFilter();
            break;


        case R.id.llOrderby:
            if (null == sortWindow) {
                initSortPopup();
            }
            sortText.setSelected(true);
            maskView.setVisibility(View.VISIBLE);
            sortWindow.showAsDropDown(sortLayout, location[0], 0);
            break;

        // Result code 1 for request 1 is handled in onActivityResult.
        case R.id.llSearch:
            Intent it = new Intent(context, SearchActivity.class);
            it.putExtra("flag", 1);
            startActivityForResult(it, 1);
            break;

        case R.id.llShop:
            // The first tap fetches shops and returns; the popup opens from the response.
            if (null == shops) {
                requestShops();
                return;
            }

            if (shopWindow != null) {
                maskView.setVisibility(View.VISIBLE);
                shopWindow.showAsDropDown(shopLayout, location[0], 0);
                shopText.setSelected(true);
            }

            break;

        default:
            break;
        }

    }

    /**
     * Fields in the filter header view, assigned in initFilterPopup.
     */
    EditText minPriceEdit;
    EditText maxPriceEdit;
    /**
     * Applied price bounds: null until OK, reset or a category pick sets them, and sent only when
     * non-empty.
     */
    String minPrice;
    String maxPrice;

    LinearLayout extraLayout;
    int count;

    /**
     * Rewrites the price fields from the applied values, discarding text typed but not confirmed.
     * It then records the shown type, storing -1 for type 0, so type 0 always goes through
     * showPdtTypeFilter's load branch.
     */
    private void showFilterPopup() {

        if (!TextUtils.isEmpty(minPrice)) {
            minPriceEdit.setText(minPrice);
        } else {
            minPriceEdit.setText("");
        }
        if (!TextUtils.isEmpty(maxPrice)) {
            maxPriceEdit.setText(maxPrice);
        } else {
            maxPriceEdit.setText("");
        }

        attrList.clear();

        attributeAdapter.setAttributes(attributes);
        maskView.setVisibility(View.VISIBLE);
        filterWindow.showAsDropDown(filterLayout, location[0], 0);
        if (pdtTypeId == 0) {
            lastPdtTypeId = -1;
        } else {
            lastPdtTypeId = pdtTypeId;
        }
    }

    @Override
    protected void afterCreate() {
        // Tabs are wired only here, after initData has looked up the views.
        cateLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }

    /**
     * 获取分类信息
     */
    private void requestCategories() {

        // The dialog is dismissed in both callbacks.
        LoadingHelper.show(context);
        StringRequest stringRequest = new StringRequest("https://api.mall.example/api/product/getnewcatelist", new Response.Listener<String>() {

            @Override
            public void onResponse(String ret) {

                AppUtils.logNoOp(">>>成功...." + ret);
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(ret)) {

                    ResultData resultData = JsonUtils.fromJson(ret, ResultData.class);
                    if (resultData.isSuccess()) {
                        Gson gson = new Gson();
                        // On a non-empty list the popup is built and shown, then the list is
                        // cached as JSON, and "categories_time" stores only the day of the month
                        // (1 to 31).
                        categories = JsonUtils.parseCategories(resultData.getData());

                        if (categories != null && categories.size() > 0) {

                            initCategoryPopup();

                            PrefsStore.saveString("categories", gson.toJson(categories));

                            AppUtils.logNoOp(">>>" + gson.toJson(categories));
                            Calendar cal = Calendar.getInstance();
                            PrefsStore.saveInt("categories_time", cal.get(Calendar.DAY_OF_MONTH));
                        } else {
                            AppUtils.showToast("暂无分类");
                        }
                    } else {
                        AppUtils.showToast(resultData.getMessage());
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取分类失败");
                if (null != error && null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With a result, the returned text becomes the keyword and the list reloads. An empty
        // result clears the keyword so it is not sent, but leaves the old label on the search tab.
        if (1 == resultCode && requestCode == 1) {
            searchKeyword = data.getStringExtra("strSearch");
            if (!TextUtils.isEmpty(searchKeyword)) {
                searchText.setText(searchKeyword);
            }
            reloadProducts();
        }
    }
}
