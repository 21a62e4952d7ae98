/*
 * Shows a paged product list fetched by POST from a product list endpoint, with popups for
 * category, shop, sort order and attribute filters. Each popup writes shared filter fields
 * (categoryId, shopId, the 0/1 flags, price bounds, sortField/sortOrder, searchKeyword and the
 * select flags inside attributes) and then restarts the list at page 1 through refreshProducts.
 * requestProductList reads all of those fields at send time. loadData checks the network, builds
 * the sort and filter popups, then loads page 1; the category and shop popups are built only once
 * their lists have been fetched on the first tap. pageIndex, prevPageIndex and loadMode work
 * together so that an empty or failed page can be rolled back, and a 401 on the list request
 * starts a token refresh whose callback reloads page 1.
 */
package com.ralmerex.fragment;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.util.StatusCallback;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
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
 * 商品列表页
 */
public class GoodsListFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, StatusCallback,TokenRefresher.RefreshCallback {
    /**
     * pageIndex is the 1-based page sent to the server. prevPageIndex is saved before each request
     * so the response handlers can restore it. pageSize doubles as the end-of-list test: a page
     * shorter than 20 rows means there are no more pages.
     */
    private int pageIndex = 1, pageSize = 20, prevPageIndex;
    /**
     * The two values of loadMode. The response handler appends rows in load-more mode and replaces
     * the whole list in any other mode.
     */
    private final int REFRESH_MODE = -1;
    private final int LOAD_MORE_MODE = -2;
    private int loadMode;

    private View unusedView;
    private VpSwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private ImageView priceArrow;
    private ProductAdapter productAdapter;
    private List<Product> products;
    /**
     * Each popup is created once and then reused. Every dismiss listener hides maskView and
     * unselects its tab text, so the dim overlay and tab highlight always follow the popup.
     */
    private PopupWindow cateWindow, shopWindow, orderByWindow, filterWindow;
    /**
     * Filled in onClick with the tapped tab's on-screen position; element 0 is the x offset passed
     * to showAsDropDown. Popups opened later from a response handler reuse the position saved by
     * the tap that started the fetch.
     */
    private int[] location;
    private TextView cateText, shopText, orderByText, filterText, priceText;
    /**
     * The committed price bounds. Only the filter popup's OK button sets them from the edit boxes,
     * and the request sends each one only when it is non-empty.
     */
    String minPrice, maxPrice;
    EditText minPriceEdit, maxPriceEdit;
    private LinearLayout cateLayout, searchLayout, orderByLayout, priceLayout, filterLayout, topLayout, shopLayout;

    /**
     * Attribute groups for the current pdtTypeId. Each value's select flag marks it as chosen. The
     * same list object is handed to attributeAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<Attribute> attributes = new ArrayList<>();
    private int categoryId;
    private int shopId;
    /**
     * Each flag is 0 or 1. The request sends goldOnly and unionOnly only when they are 1, while
     * selfOnly is always sent as isSelf.
     */
    private int goldOnly, selfOnly, unionOnly;
    private TextView searchText, parkText, goldText, unionText;
    private AttributeFilterAdapter2 attributeAdapter;
    private View emptyView, maskView;
    private String sortField, sortOrder;
    private String unusedText;
    private List<Attribute> tempAttributes = new ArrayList<>();
    private boolean unusedEnabled = true;
    private int unusedCounter;
    /**
     * Product type of the chosen category, which decides which attribute set the filter popup
     * needs. selectedPdtTypeId holds the type whose attributes were last shown, or -1 for none, so
     * reopening the popup for the same type skips any lookup.
     */
    private int pdtTypeId;
    /**
     * Values sent as sortField, paired with ORDER_ASC or ORDER_DESC sent as orderMethod.
     */
    private final String SORT_SALES = "salenum";
    private final String SORT_PRICE = "cprice";
    private final String SORT_TIME="ontime";
    private final String ORDER_ASC = "asc";
    private final String ORDER_DESC = "desc";
    private int selectedPdtTypeId = -1;
    private List<Category> emptyCategories = new ArrayList<>();

    /**
     * Stays null until the first category fetch succeeds; while it is null, a tap on the category
     * tab starts loadCategories.
     */
    private List<Category> categoryList;
    private CategoryLevel1Adapter level1Adapter;
    private CategoryTextAdapter level2Adapter;
    private CategoryAdapter unusedCategoryAdapter;
    private SelectableItemAdapter orderByAdapter;

    /**
     * Stays null until loaded. After showShopPopup runs, index 0 holds an added "all shops" entry,
     * so list positions equal indices into this list.
     */
    private List<Shop> shops;

    private SelectedShopAdapter shopAdapter;

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.fragment_goods);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        maskView = view.findViewById(R.id.bgView);

        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        searchText = (TextView) view.findViewById(R.id.tvSearch);

        orderByLayout = (LinearLayout) view.findViewById(R.id.llOrderby);
        orderByText = (TextView) view.findViewById(R.id.tvOrderby);

        cateLayout = (LinearLayout) view.findViewById(R.id.llCate);
        cateText = (TextView) view.findViewById(R.id.tvCate);

        shopText = (TextView) view.findViewById(R.id.tvShop);
        shopLayout = (LinearLayout) view.findViewById(R.id.llShop);

        // When the stored parent id parses to a positive number, the shop tab is hidden, so shopId
        // keeps its default 0 and is never sent.
        if (!TextUtils.isEmpty(PrefsStore.getParentId()) &&  Integer.parseInt(PrefsStore.getParentId()) > 0){
              shopLayout.setVisibility(View.GONE);
        }

        priceText = (TextView) view.findViewById(R.id.tvPrice);
        priceLayout = (LinearLayout) view.findViewById(R.id.llPrice);
        priceArrow = (ImageView) view.findViewById(R.id.ivPrice);

        filterLayout = (LinearLayout) view.findViewById(R.id.llShuaixuan);
        filterText = (TextView) view.findViewById(R.id.tvShuaixuan);

        topLayout = (LinearLayout) view.findViewById(R.id.llTop);
        topLayout.setVisibility(View.VISIBLE);

        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(divider);
        recyclerView.scrollToPosition(0);
        // Inflated against the RecyclerView's parent for layout params but not attached (false).
        // The adapter shows it only when setEmptyView is called.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, (ViewGroup) recyclerView.getParent(), false);

        // Starts with no rows. The loading, error and end footers set here are what showErrorView
        // and showNoMoreView switch between.
        productAdapter = new ProductAdapter(context, null, true);
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setErrorView(R.layout.load_failed_layout);
        productAdapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Load-more saves the current page, advances it and requests. The network check comes
        // before any change, so no rollback is needed on that path. Example: at page 3,
        // prevPageIndex becomes 3 and pageIndex 4; if page 4 comes back empty or fails, pageIndex
        // returns to 3, so the next load-more asks for 4 again.
        productAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    productAdapter.showErrorView();
                    return;
                }
                prevPageIndex = pageIndex;
                pageIndex++;
                loadMode = LOAD_MORE_MODE;
                requestProductList();
            }
        });
        recyclerView.setAdapter(productAdapter);

        bindClicks();

    }

    @Override
    protected void loadData() {
        // Shows the content page first, so that showErrorPage can replace it when there is no
        // network.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        // Builds the sort and filter popups before the first request, because resetFilters and
        // showFilterWindow use views and adapters created there.
        initPopupsAndLoad();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        AppUtils.logNoOp(">>>onRefresh");
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        prevPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = REFRESH_MODE;
        requestProductList();
    }

    /**
     * There are three paths. If attributes were last shown for this same type, the existing popup
     * is shown again. Type 0 shows the popup with only the price and flag header. Otherwise
     * attributes come from the PrefsStore copy when one exists, or from loadAttributes.
     * selectedPdtTypeId is updated in showFilterWindow.
     */
    private void showFilterPopup() {
        AppUtils.logNoOp("mPdtTypeId>>>" + selectedPdtTypeId);
        AppUtils.logNoOp("pdtTypeId>>>" + pdtTypeId);
        if (selectedPdtTypeId == pdtTypeId) {
            maskView.setVisibility(View.VISIBLE);
            filterWindow.showAsDropDown(filterLayout, location[0], 0);
            filterText.setSelected(true);
        } else {
            if (pdtTypeId == 0) {
                showFilterWindow();
                return;
            }
            // The key is per product type. loadAttributes writes the raw data string under it
            // after a successful fetch.
            if (!TextUtils.isEmpty(PrefsStore.loadString("udpdtTypeId_"+pdtTypeId))) {
                AppUtils.logNoOp(">>>"+PrefsStore.loadString("udpdtTypeId_"+pdtTypeId));
                List<Attribute> cachedAttributes = JsonUtils.parseAttributes(PrefsStore.loadString("udpdtTypeId_"+pdtTypeId));
                if (cachedAttributes != null && cachedAttributes.size() > 0) {
                    AppUtils.logNoOp(">>>"+cachedAttributes.size());
                    attributes.addAll(cachedAttributes);
                }
                showFilterWindow();
            } else {
                loadAttributes(pdtTypeId);
            }
        }
    }

    /**
     * Programmatic refresh used by every filter, sort, shop and category change; it shows the
     * spinner itself. Example: on page 5 the user picks a sort, so prevPageIndex becomes 5 and
     * pageIndex 1; if the request fails, the error handler puts pageIndex back to 5.
     */
    private void refreshProducts() {
        prevPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = REFRESH_MODE;
        swipeLayout.setRefreshing(true);
        requestProductList();
    }


    /**
     * Builds the POST body from the filter fields as they are now, queues the request, and lets
     * the listeners update the adapter and footers. A filter changed after queueing only affects
     * the next request.
     */
    private void requestProductList() {
        JSONObject json = new JSONObject();

        try {
            json.put("pageIndex", pageIndex);
            json.put("pageSize", pageSize);
            json.put("categoryId", categoryId);
            // Optional keys are left out at their defaults, so the server applies no constraint.
            // For example, shopId 0 means all shops.
            if (shopId != 0) {
                json.put("shopId", shopId);
            }
            if (goldOnly == 1) {
                json.put("isGold", goldOnly);
            }
            if (unionOnly == 1) {
                json.put("isUnion", unionOnly);
            }
            if (!TextUtils.isEmpty(minPrice)) {
                json.put("PriceMin", minPrice);
            }
            if (!TextUtils.isEmpty(maxPrice)) {
                json.put("PriceMax", maxPrice);
            }
            // orderMethod is only sent together with a field. The default sort option sets both to
            // empty, so neither key is sent.
            if (!TextUtils.isEmpty(sortField)) {
                json.put("sortField", sortField);
                json.put("orderMethod", sortOrder);
            }

            if (!TextUtils.isEmpty(searchKeyword)) {
                json.put("searchContent", searchKeyword);
            }

            // For each attribute group that has at least one selected value, adds an entry listing
            // only the selected values. Example: a group with 3 values, 2 of them selected, gives
            // one entry whose attributevalueEntitys has 2 items. Groups with no values are skipped
            // entirely.
            JSONArray attrsArray = new JSONArray();
            try {
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> attributeValues = attributes.get(i).getAttributevalueEntitys();
                    if (attributeValues == null || attributeValues.size() == 0) {
                        continue;
                    }
                    JSONArray attrValues = new JSONArray();
                    boolean isSelected = false;
                    for (int j = 0; j < attributeValues.size(); j++) {
                        if (attributeValues.get(j).isSelect()) {
                            JSONObject valueObj = new JSONObject();
                            valueObj.put("attrvalueId", attributeValues.get(j).getAttrvalueId());
                            valueObj.put("attrvalue", attributeValues.get(j).getAttrvalue());
                            attrValues.put(valueObj);
                            isSelected = true;
                        }
                    }
                    if (isSelected) {
                        JSONObject attrValueObj2 = new JSONObject();

                        attrValueObj2.put("attributeId", attributes.get(i).getAttributeId());
                        attrValueObj2.put("inputtype", attributes.get(i).getInputtype());
                        attrValueObj2.put("attributevalueEntitys", attrValues);
                        attrsArray.put(attrValueObj2);
                    }

                    // An inputtype 0 group with a positive cmin or cmax adds a second, separate
                    // entry carrying the range. This check sits after the continue above, so it
                    // only applies to groups that have values.
                    if (attributes.get(i).getInputtype() == 0 && (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0)) {
                        JSONObject attrValueObj2 = new JSONObject();
                        attrValueObj2.put("attributeId", attributes.get(i).getAttributeId());
                        attrValueObj2.put("inputtype", attributes.get(i).getInputtype());
                        attrValueObj2.put("cmin", attributes.get(i).getCmin());
                        attrValueObj2.put("cmax", attributes.get(i).getCmax());
                        attrsArray.put(attrValueObj2);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json.put("attrs", attrsArray);
            json.put("isSelf", selfOnly);

            AppUtils.logNoOp(">>>" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example/api/product/GetList", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                // Every response first restores the page state and stops the spinner, whatever the
                // outcome.
                showLoadedPage();
                swipeLayout.setRefreshing(false);

                if (TextUtils.isEmpty(jsonObject.toString())) {
                    if (products != null) {
                        products.clear();
                        productAdapter.replaceAll(products);
                    }
                    productAdapter.setEmptyView(emptyView);
                    return;
                }
                // The reply is a ResultData wrapper whose data string is parsed again into
                // ProductData, which carries the total and rows.
                ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                if (resultData.isSuccess()) {
                    ProductData productData = JsonUtils.fromJson(resultData.getData(), ProductData.class);

                    // When the data cannot be parsed, the previously loaded products are given to
                    // the adapter again, with the empty view as a fallback.
                    if (productData == null) {
                        productAdapter.replaceAll(products);
                        productAdapter.setEmptyView(emptyView);
                        return;
                    }
                    // A total of 0 or less clears every row and shows the empty view, in load-more
                    // mode as well as refresh.
                    if (productData.getTotal() <= 0) {
                        productAdapter.setEmptyView(emptyView);
                        productAdapter.clearAll();
                        return;
                    }
                    List<Product> productList = productData.getRows();
                    // In load-more mode, an empty page shows the end footer and rolls pageIndex
                    // back. A short page is appended and then shows the end footer. Example: with
                    // 45 items and pageSize 20, page 3 returns 5 rows, which are added before the
                    // end footer appears.
                    if (loadMode == LOAD_MORE_MODE) {
                        if (productList == null || productList.size() == 0) {
                            productAdapter.showNoMoreView();
                            pageIndex = prevPageIndex;
                            AppUtils.showToast("已经加载完全部商品");
                        } else {
                            productAdapter.addAll(productList);
                            if (productList.size() < pageSize) {
                                AppUtils.showToast("已经加载完全部商品");
                                productAdapter.showNoMoreView();
                            }
                        }
                    } else {
                        // A refresh replaces the list and scrolls to the top. products keeps only
                        // this refresh's rows; load-more pages go to the adapter alone.
                        products = productList;
                        if (products == null || products.size() == 0) {
                            productAdapter.setEmptyView(emptyView);
                        } else {
                            recyclerView.scrollToPosition(0);
                            productAdapter.replaceAll(products);
                            if (products.size() < pageSize) {
                                productAdapter.showNoMoreView();
                            }
                        }
                    }
                } else {
                    if (loadMode == LOAD_MORE_MODE) {
                        // A refused next page keeps the rows shown, and the footer offers a retry.
                        pageIndex = prevPageIndex;
                        productAdapter.showErrorView();
                        return;
                    }
                    // A refused refresh clears the shown rows and shows the empty view.
                    if (products != null) {
                        products.clear();
                        productAdapter.replaceAll(products);
                    }
                    productAdapter.setEmptyView(emptyView);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a transport or HTTP error, the page is restored in both modes. Load-more
                // shows the retry footer and keeps the rows; refresh just stops the spinner.
                showErrorPage();
                pageIndex = prevPageIndex;
                if (loadMode == LOAD_MORE_MODE) {
                    productAdapter.showErrorView();
                } else {
                    swipeLayout.setRefreshing(false);
                }
                // Chooses the message. A null networkResponse means no HTTP reply arrived, so the
                // no-network text is shown. A 401 starts a token refresh with this fragment as
                // callback, and onTokenRefreshed then reloads page 1. Any other status shows the
                // generic failure.
                if (volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if (volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher refresher=new TokenRefresher(GoodsListFragment.this);
                        refresher.refreshTokenWithFallback(context);
                    } else{
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Fetches the attribute groups for one product type, stores the raw data string in PrefsStore,
     * refills attributes in place, and opens the filter popup. Type 0 clears attributes and opens
     * the popup with only its header. Without a network it returns with no message.
     */
    private void loadAttributes(final int pdtTypeId) {
        if (!AppUtils.isNetworkAvailable()){
            return;
        }
        if (pdtTypeId == 0) {
            if (attributes != null) {
                attributes.clear();
            }
            showFilterWindow();
            return;
        }

        // The loading dialog stays up for the whole request; both the success and error handlers
        // dismiss it.
        LoadingHelper.show(context);

        String strUrl = "https://api.mall.example/api/product/getattribute?pdttypeid=" + pdtTypeId;
        AppUtils.logNoOp("strUrl>>>" + strUrl);
        Request request = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    AppUtils.logNoOp("返回结果：" + result);
                    ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                    List<Attribute> parsedAttributes ;
                    if (resultData.isSuccess()) {
                        parsedAttributes = JsonUtils.parseAttributes(resultData.getData());
                        // The raw string is stored before the parse result is checked. Because of
                        // that, the next showFilterPopup for this type reads PrefsStore and does
                        // not fetch again, even if the list was empty.
                        PrefsStore.saveString("udpdtTypeId_" + pdtTypeId, resultData.getData());
                        Calendar.getInstance();
                        // An empty parse leaves the previous attributes in place, and the popup is
                        // still shown.
                        if (parsedAttributes != null && parsedAttributes.size() > 0) {
                            attributes.clear();
                            attributes.addAll(parsedAttributes);
                            AppUtils.logNoOp(">>>>" + attributes.size());
                        }
                        showFilterWindow();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                if (volleyError != null && volleyError.networkResponse!= null) {
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Unlike the list request, a 401 here uses the static refreshToken with no
                        // callback. The popup is not reopened, so the user has to tap again.
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());

                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Builds the sort popup once. Its four rows match cases 0 to 3 in orderByItemListener, and row
     * 0 is preselected to match orderByIndex's default of 0.
     */
    private void initOrderByPopup() {
        if (orderByWindow != null) {
            return;
        }
        View orderByView = AppUtils.inflateViewIn(context, R.layout.pop_price);

        if (orderByWindow == null) {
            orderByWindow = new PopupWindow(orderByView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) orderByView.findViewById(R.id.listView);
        orderByAdapter = new SelectableItemAdapter(context);

        String[] strings = {"默认排序", "最新优先", "价格升序", "价格降序"};

        orderByAdapter.setSelectedPosition(0);
        orderByAdapter.setItems(strings);
        listView.setAdapter(orderByAdapter);
        listView.setOnItemClickListener(orderByItemListener);

        orderByWindow.setFocusable(true);
        orderByWindow.setOutsideTouchable(true);
        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it. All four popups are set up this way.
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        orderByWindow.setBackgroundDrawable(cd);
        orderByWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                orderByText.setSelected(false);
            }
        });
    }

    private void initFilterPopup() {
        // Built once: a reload keeps the popup on screen and the fields that read it.
        if (filterWindow != null) {
            return;
        }

        // The header view holds the price inputs and three toggles. It sits above the attribute
        // groups as the ListView header. Toggles and attribute taps apply at once through
        // refreshProducts, while prices apply only on OK.
        View filterView = AppUtils.inflateViewIn(context, R.layout.shaixuan_popwin);

        View headView = AppUtils.inflateViewIn(context, R.layout.shaixuan_head);

        if (filterWindow == null) {
            filterWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The height is set to the stored screen width value, which gives the popup a fixed
        // height.
        filterWindow.setHeight(ScreenConstants.screenWidth);
        filterWindow.setFocusable(true);
        filterWindow.setOutsideTouchable(true);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.transparent));
        filterWindow.setBackgroundDrawable(cd);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                filterText.setSelected(false);
            }
        });

        minPriceEdit = (EditText) headView.findViewById(R.id.etMinPrice);
        maxPriceEdit = (EditText) headView.findViewById(R.id.etMaxPrice);

        // 园区 金牌 联盟 筛选
        parkText = (TextView) headView.findViewById(R.id.tvPark);
        // Each toggle flips its view's selected state and its 0/1 field together, so the highlight
        // and the request always agree. resetFilters clears both.
        parkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterWindow.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    selfOnly = 0;
                } else {
                    v.setSelected(true);
                    selfOnly = 1;
                }
                refreshProducts();
            }
        });

        goldText = (TextView) headView.findViewById(R.id.tvGold);
        goldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterWindow.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    goldOnly = 0;
                } else {
                    v.setSelected(true);
                    goldOnly = 1;
                }

                refreshProducts();
            }
        });

        unionText = (TextView) headView.findViewById(R.id.tvUnion);
        unionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterWindow.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    unionOnly = 0;
                } else {
                    v.setSelected(true);
                    unionOnly = 1;
                }
                refreshProducts();
            }
        });
        // 重置 确定
        filterView.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();
                refreshProducts();
            }
        });
        filterView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the typed text as-is; an empty box means no bound on that side.
                minPrice = minPriceEdit.getText().toString();
                maxPrice = maxPriceEdit.getText().toString();
                filterWindow.dismiss();

                refreshProducts();

            }
        });
        ListView listView = (ListView) filterView.findViewById(R.id.listView);

        listView.addHeaderView(headView);

        // Tapping a value flips its select flag on the shared attribute object, rebinds the
        // adapter and reloads page 1, so a second tap removes the value again. The group index is
        // checked against the list before any access.
        attributeAdapter = new AttributeFilterAdapter2(context, new AttributeFilterAdapter.OnAttributeClickListener() {
            @Override
            public void onAttributeClick(int groupPosition, int valuePosition) {
                if (attributes.size() <= groupPosition || attributes.size() == 0 || attributes.get(groupPosition).getAttributevalueEntitys().size() == 0) {
                    return;
                }
                if (attributes.get(groupPosition).getAttributevalueEntitys().get(valuePosition).isSelect()) {
                    attributes.get(groupPosition).getAttributevalueEntitys().get(valuePosition).setSelect(false);
                } else {
                    attributes.get(groupPosition).getAttributevalueEntitys().get(valuePosition).setSelect(true);

                }

                attributeAdapter.setAttributes(attributes);
                refreshProducts();
            }
        });

        attributeAdapter.setAttributes(attributes);
        listView.setAdapter(attributeAdapter);
    }

    /**
     * Clears the toggle views and flags, the price boxes and bounds, and every attribute range and
     * value flag, then rebinds the adapter. It uses views created in initFilterPopup, and it does
     * not reload on its own; callers follow it with refreshProducts.
     */
    private void resetFilters() {
        goldText.setSelected(false);
        parkText.setSelected(false);
        unionText.setSelected(false);
        goldOnly = 0;
        selfOnly = 0;
        unionOnly = 0;
        minPriceEdit.setText("");
        maxPriceEdit.setText("");
        minPrice = "";
        maxPrice = "";
        for (int i = 0; i < attributes.size(); i++) {
            attributes.get(i).setCmax(0);
            attributes.get(i).setCmin(0);
            if (attributes.get(i).getAttributevalueEntitys() != null) {
                for (int j = 0; j < attributes.get(i).getAttributevalueEntitys().size(); j++) {
                    attributes.get(i).getAttributevalueEntitys().get(j).setSelect(false);
                }
            }
        }
        attributeAdapter.setAttributes(attributes);
    }

    private void showCategoryPopup() {
        // Builds the two-level category popup after categoryList has loaded. A level-1 tap fills
        // the level-2 list with that entry's children, and a level-2 tap applies the category and
        // reloads.
        View cateView = AppUtils.inflateViewIn(context, R.layout.pop_cate_1);
        if (cateWindow == null) {
            cateWindow = new PopupWindow(cateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        RecyclerView level1View = (RecyclerView) cateView.findViewById(R.id.cateLevel1);
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        level1View.addItemDecoration(divider);
        level1View.setLayoutManager(new LinearLayoutManager(context));
        level1Adapter = new CategoryLevel1Adapter(context, categoryList, 0, 0);
        level1Adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, Category object, int pos) {
                // A tap on the already selected level-1 entry does nothing. Picking a new one
                // resets selectedLevel2 to -1, so any level-2 tap afterwards counts as a change.
                if (pos == selectedLevel1) {
                    return;
                }
                selectedLevel1 = pos;
                selectedLevel2 = -1;

                level1Adapter.selectPosition(pos);
                level2Adapter.clearAll();
                level2Adapter.prependAll(categoryList.get(pos).getChildren());
            }
        });

        level1View.setAdapter(level1Adapter);

        RecyclerView level2View = (RecyclerView) cateView.findViewById(R.id.cateLevel2);
        DividerItemDecoration divider2 = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0);
        level2View.addItemDecoration(divider2);
        level2Adapter = new CategoryTextAdapter(context);
        level2Adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, Category object, int pos) {
                cateWindow.dismiss();
                // The popup closes on every level-2 tap, but tapping the same position again
                // changes nothing.
                if (pos == selectedLevel2) {
                    return;
                }

                // Clears the select flag on the previously applied child, found through prevLevel1
                // and prevLevel2, which may sit under a different level-1 entry. The flag then
                // moves to the new choice.
                if (prevLevel1 >= 0 && prevLevel1 < categoryList.size() && categoryList.get(prevLevel1).getChildren() != null
                        && categoryList.get(prevLevel1).getChildren().size() > 0) {
                    categoryList.get(prevLevel1).getChildren().get(prevLevel2).setSelect(false);
                }
                object.setSelect(true);
                level2Adapter.notifyDataSetChanged();
                selectedLevel2 = pos;
                prevLevel1 = selectedLevel1;
                prevLevel2 = selectedLevel2;
                // For level-2 position 0, the tab shows the level-1 entry's name instead of the
                // child's name.
                if (pos != 0) {
                    cateName = object.getCategoryName();
                } else {
                    if (selectedLevel1 >= 0 && selectedLevel1 < categoryList.size()) {
                        cateName = categoryList.get(selectedLevel1).getCategoryName();
                    }
                }
                cateText.setText(cateName + "");
                // Takes the category and product type from the chosen child. Resetting
                // selectedPdtTypeId to -1 and clearing attributes and the price bounds makes the
                // next filter popup load attributes for the new type. The three toggles are kept.
                categoryId = object.getCategoryId();
                pdtTypeId = object.getPdtTypeId();
                selectedPdtTypeId = -1;
                minPrice = "";
                maxPrice = "";
                if (attributes != null) {
                    attributes.clear();
                }
                refreshProducts();
            }
        });
        level2View.setLayoutManager(new LinearLayoutManager(context));
        level2View.setAdapter(level2Adapter);

        // Opens with the first level-1 entry selected and its children listed, matching
        // selectedLevel1's default of 0.
        level1Adapter.selectPosition(0);
        level2Adapter.prependAll(categoryList.get(0).getChildren());

        maskView.setVisibility(View.VISIBLE);

        cateWindow.showAsDropDown(cateLayout, location[0], 0);

        cateText.setSelected(true);

    }

    /**
     * Fetches every shop and shows the shop popup on success. A refused reply shows the server's
     * message, and an empty list shows a toast instead of the popup.
     */
    private void loadShops() {
        LoadingHelper.show(context);
        Request request = new StringRequest("https://api.mall.example/api/product/getshoplistforall", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logNoOp(">>>成功...."+response);
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)){
                    ResultData resultData=JsonUtils.fromJson(response,ResultData.class);
                    if (resultData.isSuccess()) {
                        shops = JsonUtils.convertShops(resultData.getData());
                        if (shops != null && shops.size() > 0) {
                            showShopPopup();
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
            public void onErrorResponse(VolleyError volleyError) {
               LoadingHelper.dismiss();
               // The failure toast always appears. A 401 also starts the static token refresh,
               // without retrying the fetch.
               AppUtils.showToast("获取商家失败");
                if (null!=volleyError && null != volleyError.networkResponse) {
                     if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                         TokenRefresher.refreshToken(context);
                     }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());

                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Builds the shop popup once. A nameless Shop is inserted at index 0 of the fetched list as
     * the "all shops" row, so list positions map directly to shops indices.
     */
    private void showShopPopup() {


        if (shopWindow != null) {
            return;
        }
        View shopView = AppUtils.inflateViewIn(context, R.layout.pop_price);

        if (shopWindow == null) {
            shopWindow = new PopupWindow(shopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) shopView.findViewById(R.id.listView);
        shopAdapter = new SelectedShopAdapter(context);
        Shop shop = new Shop();
        shop.setShopName("全部商家");
        shops.add(0, shop);
        shopAdapter.setSelectedPosition(0);
        shopAdapter.setShops(shops);
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(shopItemListener);
        // More than 9 rows, counting the added one, gets a fixed height; shorter lists wrap their
        // content.
        if (shops.size() > 9) {
            shopWindow.setHeight(ScreenConstants.screenWidth);
        }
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

    @Override
    public void onClick(View view) {
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        location = new int[2];
        view.getLocationOnScreen(location);
        switch (view.getId()) {
            case R.id.llCate:
                // On the first tap, the popup appears from the fetch's response, since cateWindow
                // is still null and the branch below does nothing. Later taps show the existing
                // window again.
                if (categoryList == null) {
                    loadCategories();
                }
                if (cateWindow != null) {
                    maskView.setVisibility(View.VISIBLE);
                    cateWindow.showAsDropDown(cateLayout, location[0], 0);
                    cateText.setSelected(true);
                }

                break;
            case R.id.llShuaixuan:

                showFilterPopup();

                break;
            case R.id.llShop:
                // Same pattern for shops, except it returns right after starting the fetch.
                if (shops == null) {
                    loadShops();
                    return;
                }
                if (shopWindow != null) {
                    maskView.setVisibility(View.VISIBLE);
                    shopWindow.showAsDropDown(shopLayout, location[0], 0);
                    shopText.setSelected(true);
                }
                break;

            case R.id.llOrderby:

                // The sort popup normally exists already from loadData; it is built here only if
                // it does not.
                if (orderByWindow == null) {
                    initOrderByPopup();
                }
                maskView.setVisibility(View.VISIBLE);
                orderByWindow.showAsDropDown(orderByLayout, location[0], 0);
                orderByText.setSelected(true);

                break;
            case R.id.llPrice:
                if (goldOnly == 0) {
                    priceText.setSelected(true);
                    goldOnly = 1;
                } else {
                    priceText.setSelected(false);
                    goldOnly = 0;
                }
                refreshProducts();

                break;
        }
    }

    /**
     * Index of the selected sort row; the default 0 matches the default sort.
     */
    private int orderByIndex;

    /**
     * Always closes the popup. Picking the current row again does not reload. Row 0 clears both
     * sort values, so the request sends no sort keys.
     */
    private AdapterView.OnItemClickListener orderByItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (orderByWindow.isShowing()) {
                orderByWindow.dismiss();
            }
            if (orderByIndex == i) {
                return;
            }
            orderByIndex = i;
            orderByAdapter.setSelectedPosition(orderByIndex);
            switch (i){
                case 0:
                    orderByText.setText("排序");
                    sortOrder = "";
                    sortField = "";
                    break;
                case 1:
                    orderByText.setText("最新优先");
                    sortOrder = ORDER_DESC;
                    sortField = SORT_TIME;
                    break;
                case 2:
                    orderByText.setText("价格升序");
                    sortField = SORT_PRICE;
                    sortOrder = ORDER_ASC;
                    break;
                case 3:
                    orderByText.setText("价格降序");
                    sortField = SORT_PRICE;
                    sortOrder = ORDER_DESC;
                    break;
                case 4:
                    orderByText.setText("上架时间 ↑");
                    sortOrder = ORDER_ASC;
                    sortField = SORT_TIME;
                    break;
            }
            refreshProducts();
        }
    };

    /**
     * Row 0 sets shopId to 0, which leaves it out of the request; any other row uses that shop's
     * id. Changing shops also clears every filter when the filter popup exists, then reloads page
     * 1.
     */
    private AdapterView.OnItemClickListener shopItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (shopWindow.isShowing()) {
                shopWindow.dismiss();
            }
            if (selectedShopIndex == i) {
                return;
            }
            selectedShopIndex = i;
            shopAdapter.setSelectedPosition(selectedShopIndex);
            if (selectedShopIndex == 0) {
                shopText.setText("选择商家");
                shopId = 0;
            } else {
                shopText.setText(shops.get(selectedShopIndex).getShopName() + "");
                shopId = shops.get(selectedShopIndex).getShopId();
            }
            if (filterWindow != null) {
                resetFilters();
            }
            refreshProducts();
        }
    };

    /**
     * Fills the edit boxes from the committed bounds, so prices typed without pressing OK are
     * dropped when the popup reopens. It rebinds the attributes and shows the popup. It then
     * records the type as selectedPdtTypeId, or -1 for type 0, so type 0 never takes the reuse
     * path in showFilterPopup.
     */
    private void showFilterWindow() {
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
        tempAttributes.clear();

        attributeAdapter.setAttributes(attributes);

        maskView.setVisibility(View.VISIBLE);
        filterText.setSelected(true);
        filterWindow.showAsDropDown(filterLayout, location[0], 0);
        if (pdtTypeId == 0) {
            selectedPdtTypeId = -1;
        } else {
            selectedPdtTypeId = pdtTypeId;
        }
    }

    /**
     * selectedLevel1 and selectedLevel2 are the positions currently chosen in the category popup.
     * prevLevel1 and prevLevel2 point to the last applied child, and are -1 before any choice.
     */
    private int selectedLevel1 = 0, selectedLevel2 = -1, prevLevel1 = -1, prevLevel2 = -1;

    /**
     * Label shown on the category tab.
     */
    private String cateName = "分类";

    /**
     * Position of the chosen shop, counting the added "all shops" row at 0.
     */
    private int selectedShopIndex;

    /**
     * Sends the tab taps to onClick, which dispatches on the view id.
     */
    protected void bindClicks() {
        cateLayout.setOnClickListener(this);
        orderByLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }

    /**
     * Fetches the category tree. The popup is shown from the success response, and an empty result
     * shows a toast instead.
     */
    private void loadCategories() {
        LoadingHelper.show(context);
        Request request = new StringRequest("https://api.mall.example/api/product/getnewcatelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                AppUtils.logNoOp(">>>成功...."+result);
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                    if (resultData.isSuccess()) {
                        categoryList = JsonUtils.parseCategories(resultData.getData());

                        if (categoryList != null && categoryList.size() > 0) {
                            showCategoryPopup();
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
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取分类失败");

                if (null!=volleyError && null != volleyError.networkResponse) {
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());

                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * The popups are built first because handlers that run after the first load use their views.
     */
    private void initPopupsAndLoad() {
        initOrderByPopup();
        initFilterPopup();
        refreshProducts();
    }

    private String searchKeyword;

    @Override
    public void showMessage(String keyword) {
        searchKeyword = keyword;
    }

    @Override
    public void dismissDialog() {
        refreshProducts();
    }

    @Override
    public void onTokenRefreshed(boolean isReloadData) {
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        prevPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = REFRESH_MODE;
        swipeLayout.setRefreshing(true);
        requestProductList();
    }

}
