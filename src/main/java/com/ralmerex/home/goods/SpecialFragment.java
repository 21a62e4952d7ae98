/*
 * Shows a paged, filterable product list loaded from a POST list endpoint, with a toolbar of
 * drop-down panels for category, sort order, shop and attribute filters. Each filter control
 * writes its choice into fields and calls reloadFirstPage, and every list request goes through
 * loadProducts, which builds its JSON body from those shared fields. Paging uses pageIndex
 * together with lastPageIndex, so a failed or empty page can roll the index back. Each request
 * carries a sequence number, and only the newest one may change the screen. Categories, shops and
 * per-type attributes are fetched when their panel is first opened; attributes are also cached in
 * PrefsStore under a key built from the product type id.
 */
package com.ralmerex.home.goods;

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
 * The lifecycle base class calls createSuccessView and loadData; onRefresh handles the pull-down
 * gesture and onClick serves the five toolbar tabs wired in bindClicks.
 */
public class SpecialFragment extends LazyLoadFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * The response and error callbacks read loadMode when they run: LOAD_MORE_MODE appends rows
     * and drives the footer views, and any other value, including the 0 set by loadData, replaces
     * the whole list.
     */
    private static final int REFRESH_MODE = -1;
    private static final int LOAD_MORE_MODE = -2;
    private int loadMode;

    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout swipeLayout;
    private View emptyView;
    /**
     * One-based page number sent as pageIndex; each caller copies the old value into lastPageIndex
     * before changing it, so the callbacks can put it back.
     */
    private int pageIndex = 1;
    /**
     * A page that returns fewer rows than this is treated as the last one, so the no-more footer
     * is shown.
     */
    private int pageSize = 20;

    private ProductAdapter productAdapter;
    private List<Product> products;

    private LinearLayout cateLayout;
    private LinearLayout orderLayout;
    private LinearLayout priceLayout;
    private LinearLayout filterLayout;
    private TextView cateText;
    private TextView orderText;
    private TextView priceText;
    private TextView filterText;
    private LinearLayout topLayout;
    private TextView shopText;
    private LinearLayout shopLayout;

    private View bgView;

    private PopupWindow orderPopup;
    private PopupWindow filterPopup;
    private PopupWindow cateLevel1Popup;
    private PopupWindow shopPopup;

    private SelectableItemAdapter orderAdapter;
    private CategoryLevel1Adapter cateLevel1Adapter;
    private CategoryTextAdapter cateLevel2Adapter;

    private List<Category> categories;

    private List<Shop> shops;

    /**
     * Filter values sent by loadProducts: shopId 0 means all shops and leaves the key out, isGold
     * and isUnion are sent only when they equal 1, and isSelf is sent with every request.
     */
    private int categoryId;
    private int pdtTypeId;
    private int shopId;
    private int isGold;
    private int isSelf;
    private int isUnion;

    private AttributeFilterAdapter2 attributeAdapter;

    /**
     * Attribute groups for the current product type; the select flags on their values and their
     * cmin/cmax ranges make up the attribute filter that loadProducts serialises into "attrs".
     */
    private List<Attribute> attributes = new ArrayList<>();
    private List<Attribute> selectedAttributes = new ArrayList<>();

    /**
     * Edit boxes in the filter header; their text becomes minPrice and maxPrice only when OK is
     * pressed.
     */
    EditText minPriceEdit;
    EditText maxPriceEdit;

    private String sortField;
    private String sortOrder;
    /**
     * Committed price bounds; an empty or null string means that bound is not sent.
     */
    String minPrice;
    String maxPrice;
    private String spareText;
    private View spareView;
    private int spareInt;
    private boolean initialLoad = true;
    /**
     * Values sent as sortField and orderMethod; the sort listener pairs them, for example cprice
     * with asc for the ascending price option.
     */
    private final String SORT_SALE = "salenum";
    private final String SORT_PRICE = "cprice";
    private final String SORT_TIME = "ontime";
    private final String ORDER_ASC = "asc";
    private final String ORDER_DESC = "desc";

    private SelectedShopAdapter shopAdapter;

    /**
     * Sent as isBest on every list request; no shown code assigns it after this start value.
     */
    private int isBest = 1;

    /**
     * Product type whose attributes the filter panel currently holds, or -1 for none. For example,
     * choosing a category of type 7 sets this to -1, so the next filter open goes through the
     * cache or network path. showFilterPanel then sets it to 7, and later opens just show the
     * popup.
     */
    private int lastPdtTypeId = -1;

    /**
     * Row currently selected in the sort and shop lists; tapping the same row again only closes
     * the popup. Both start at 0, matching the preselected first row.
     */
    private int orderPosition;
    private int shopPosition;

    private String cateName = "分类";

    /**
     * Screen position of the toolbar tab tapped last, filled in onClick; popups use its x value as
     * their horizontal offset, so they can only be shown after a tab has been clicked.
     */
    private int[] location;

    /**
     * Rows selected in the category popup: level 1 starts on its first row, and level 2 is -1
     * until a child is picked. It goes back to -1 whenever a different level-1 row is chosen.
     */
    private int cate1Position = 0;
    private int cate2Position = -1;

    /**
     * The level-1/level-2 pair that was last committed, used to clear the select flag on the
     * previously chosen child.
     */
    private int lastCate1Position = -1;
    private int lastCate2Position = -1;

    /**
     * Page to restore when a request fails or returns nothing.
     */
    private int lastPageIndex = 1;

    /**
     * Incremented for each list request; a callback whose captured number no longer matches
     * returns at once. For example, if the sort changes twice quickly, requests 5 and 6 are sent,
     * and a late answer to 5 is ignored.
     */
    private int requestSeq;

    @Override
    protected View createSuccessView() {
        View contentView = AppUtils.inflateView(R.layout.fragment_goods);
        initViews(contentView);
        return contentView;
    }

    /**
     * Looks up the toolbar and list views, sets up the RecyclerView and its footer-state adapter,
     * then builds the eager popups. If loadData also runs, its request gets a higher sequence
     * number, so only its response is applied.
     */
    private void initViews(View contentView) {
        bgView = contentView.findViewById(R.id.bgView);
        orderLayout = (LinearLayout) contentView.findViewById(R.id.llOrderby);
        cateLayout = (LinearLayout) contentView.findViewById(R.id.llCate);
        cateText = (TextView) contentView.findViewById(R.id.tvCate);
        priceLayout = (LinearLayout) contentView.findViewById(R.id.llPrice);
        // The price tab is hidden, though bindClicks still gives it a click listener.
        priceLayout.setVisibility(View.GONE);
        orderText = (TextView) contentView.findViewById(R.id.tvOrderby);
        priceText = (TextView) contentView.findViewById(R.id.tvPrice);
        filterLayout = (LinearLayout) contentView.findViewById(R.id.llShuaixuan);
        filterText = (TextView) contentView.findViewById(R.id.tvShuaixuan);
        topLayout = (LinearLayout) contentView.findViewById(R.id.llTop);
        shopText = (TextView) contentView.findViewById(R.id.tvShop);
        shopLayout = (LinearLayout) contentView.findViewById(R.id.llShop);
        swipeLayout = (VpSwipeRefreshLayout) contentView.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        DividerItemDecoration decoration =
                new DividerItemDecoration(context,
                        LinearLayoutManager.VERTICAL,
                        R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.scrollToPosition(0);
        // Inflated against the list's parent without being attached, so its layout params fit that
        // parent while the adapter decides when to show it.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty,
                (ViewGroup) recyclerView.getParent(), false);

        // Starts with no data; the three layouts are the footer shown while loading, after a
        // failure and after the last page.
        productAdapter = new ProductAdapter(context, null, true);
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setErrorView(R.layout.load_failed_layout);
        productAdapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Saves the current page before stepping forward, so a failure can roll back. For example,
        // on page 3 lastPageIndex becomes 3 and page 4 is requested; if page 4 comes back empty,
        // pageIndex returns to 3.
        productAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                // No request is sent offline; the error footer is shown instead.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    productAdapter.showErrorView();
                    return;
                }
                lastPageIndex = pageIndex;
                pageIndex = pageIndex + 1;
                loadMode = LOAD_MORE_MODE;
                loadProducts();
            }
        });
        recyclerView.setAdapter(productAdapter);
        initPopups();
        bindClicks();
    }

    /**
     * 初始化加载数据
     */
    @Override
    protected void loadData() {
        // Shows the content page first, then swaps to the error page if there is no network,
        // because no request would be able to change the page state.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        // The whole page starts again at page 1, whichever request failed before it.
        lastPageIndex = 1;
        pageIndex = 1;
        // Zero is neither mode constant, so the response replaces the list the way a refresh does.
        loadMode = 0;
        loadProducts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again at page 1 but keeps the old page in lastPageIndex, so a
        // failed refresh lets later load-more calls go on from where the list was.
        AppUtils.logNoOp(">>>onRefresh");
        if (!AppUtils.isNetworkAvailable()){
            AppUtils.showToastResource(R.string.not_network);
            // The spinner was started by the gesture and no request will stop it, so it is stopped
            // here.
            swipeLayout.setRefreshing(false);
            return;
        }
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = REFRESH_MODE;
        loadProducts();
    }

    // 打开筛选面板
    private void openFilter() {
        // Picks one of three ways to open the filter: if the panel already holds this product type
        // it is just shown again; type 0 goes straight to showFilterPanel; any other type takes
        // its attributes from the PrefsStore cache, or calls loadAttributes when nothing is
        // cached.
        AppUtils.logNoOp("mPdtTypeId>>>" + lastPdtTypeId);
        AppUtils.logNoOp("pdtTypeId>>>" + pdtTypeId);
        if (lastPdtTypeId == pdtTypeId) {
            bgView.setVisibility(View.VISIBLE);
            filterText.setSelected(true);
            filterPopup.showAsDropDown(filterLayout, location[0], 0);
        } else {
            if (pdtTypeId == 0) {
                showFilterPanel();
            } else {
                // loadAttributes shows the panel itself once its request succeeds, so this path
                // returns without showing anything.
                if (TextUtils.isEmpty(PrefsStore.loadString("udpdtTypeId_" + pdtTypeId))) {
                    loadAttributes(pdtTypeId);
                    return;
                } else {
                    AppUtils.logNoOp(">>>" + PrefsStore.loadString("udpdtTypeId_" + pdtTypeId));
                    List<Attribute> attributelist = JsonUtils.parseAttributes(PrefsStore.loadString("udpdtTypeId_" + pdtTypeId));
                    // A cached string that parses to no attributes still opens the panel, with
                    // only the price and flag header.
                    if (attributelist == null || attributelist.size() <= 0) {
                        showFilterPanel();
                        return;
                    } else {
                        AppUtils.logNoOp(">>>" + attributelist.size());
                        attributes.addAll(attributelist);
                        showFilterPanel();
                    }
                }
            }

        }

    }

    // 显示筛选面板,清空属性选项
    private void showFilterPanel(){
        // Refills the price boxes from the committed values, which throws away anything typed
        // without pressing OK, then hands the attribute list to the adapter and shows the panel.
        // Type 0 is recorded as -1, so it never counts as already loaded and each open rebuilds
        // the panel.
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
        selectedAttributes.clear();
        attributeAdapter.setAttributes(attributes);
        filterText.setSelected(true);
        bgView.setVisibility(View.VISIBLE);
        filterPopup.showAsDropDown(filterLayout, location[0], 0);
        if (pdtTypeId == 0) {
            lastPdtTypeId = -1;
        } else {
            lastPdtTypeId = pdtTypeId;
        }
    }

    // 排序、筛选后要重新加载数据
    private void reloadFirstPage(){
        // Used after every sort or filter change: it goes back to page 1 in refresh mode and turns
        // on the spinner itself, since no pull gesture started it.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = REFRESH_MODE;
        swipeLayout.setRefreshing(true);
        loadProducts();
    }

    // 加载商品列表
    private void loadProducts() {
        // Builds the request body from the fields, leaving out optional keys that have no value,
        // sends it with a sequence number, and on the response either replaces or appends rows
        // depending on loadMode. A JSONException skips the rest of the body, but the request is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("categoryId", categoryId);
            jsonObject.put("isBest", isBest);
            if (shopId != 0) {
                jsonObject.put("shopId", shopId);
            }
            if (isGold == 1)
                jsonObject.put("isGold", isGold);
            if (isUnion == 1)
                jsonObject.put("isUnion", isUnion);
            if (!TextUtils.isEmpty(minPrice)) {
                jsonObject.put("PriceMin", minPrice);
            }
            if (!TextUtils.isEmpty(maxPrice)) {
                jsonObject.put("PriceMax", maxPrice);
            }
            // The default sort stores empty strings, so neither sortField nor orderMethod is sent
            // and the server order applies.
            if (!TextUtils.isEmpty(sortField)) {
                jsonObject.put("sortField", sortField);
                jsonObject.put("orderMethod", sortOrder);
            }
            JSONArray jsonArray = new JSONArray();
            try {
                // Each attribute with values adds up to two entries to attrs: one listing its
                // selected values, and, for input type 0 with a positive cmin or cmax, one holding
                // the range. For example, attribute 12 with value A selected and B not selected
                // gives one entry whose attributevalueEntitys holds only A. Attributes with no
                // value list are skipped, ranges included.
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> valuelist = attributes.get(i).getAttributevalueEntitys();
                    if (valuelist == null || valuelist.size() == 0) {
                        continue;
                    } else {
                        JSONArray jsonArray2 = new JSONArray();
                        boolean hasSelected = false;
                        for (int h = 0; h < valuelist.size(); h++) {
                            if (valuelist.get(h).isSelect()) {
                                hasSelected = true;
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("attrvalueId", valuelist.get(h).getAttrvalueId());
                                jsonObject2.put("attrvalue", valuelist.get(h).getAttrvalue());
                                jsonArray2.put(jsonObject2);
                            }
                        }
                        if (hasSelected){
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put("attributeId", attributes.get(i).getAttributeId());
                            jsonObject3.put("inputtype", attributes.get(i).getInputtype());
                            jsonObject3.put("attributevalueEntitys", jsonArray2);
                            jsonArray.put(jsonObject3);
                        }
                        if (attributes.get(i).getInputtype() == 0 && (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0)) { // 输入类型
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("attributeId", attributes.get(i).getAttributeId());
                            jsonObject2.put("inputtype", attributes.get(i).getInputtype());
                            jsonObject2.put("cmin", attributes.get(i).getCmin());
                            jsonObject2.put("cmax", attributes.get(i).getCmax());
                            jsonArray.put(jsonObject2);
                        }
                    }
                }
            } catch (JSONException e) {
                // A failure here is only logged; the entries built so far are still put into
                // attrs.
                e.printStackTrace();
            }

            jsonObject.put("attrs", jsonArray);
            jsonObject.put("isSelf", isSelf);

            AppUtils.logNoOp(">>>"+jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Captured by both callbacks so they can tell whether a newer list request has been sent
        // since.
        final int seq = ++requestSeq;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example/api/product/GetList", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                        if (seq != requestSeq) {
                            return;
                        }
                        // Turns the lazy page into its loaded state and stops the spinner for
                        // every response that is still current.
                        showLoadedPage();
                        swipeLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(jsonObject.toString())) {
                            productAdapter.showErrorView();
                            return;
                        }
                        ResultData resultData = JsonUtils.fromJson(jsonObject.toString(),
                                ResultData.class);
                        // ResultData wraps the payload: its data string is parsed a second time
                        // into ProductData, whose rows become the page.
                        if (resultData.isSuccess()) {
                            ProductData productData = JsonUtils.fromJson(resultData.getData(),
                                    ProductData.class);
                            if (productData == null) {
                                productAdapter.replaceAll(products);
                                productAdapter.setEmptyView(emptyView);
                                return;
                            }
                            List<Product> rows = productData.getRows();
                            // An empty further page keeps the rows already shown, puts up the
                            // no-more footer and rolls pageIndex back. A short page, such as 13
                            // rows when pageSize is 20, is appended and then also marks the end.
                            if (loadMode == LOAD_MORE_MODE) {
                                if (rows == null || rows.size() == 0) {
                                    productAdapter.showNoMoreView();
                                    pageIndex = lastPageIndex;
                                    AppUtils.showToast("已经加载完全部商品");
                                    return;
                                }
                                productAdapter.addAll(rows);
                                if (rows.size() < pageSize) {
                                    AppUtils.showToast("已经加载完全部商品");
                                    productAdapter.showNoMoreView();
                                }
                            } else {
                                // Refresh and initial loads replace the list and scroll to the
                                // top, so a new sort or filter starts at the first row; an empty
                                // result shows the empty view instead.
                                products = rows;
                                if (products == null || products.size() == 0) {
                                    productAdapter.replaceAll(products);
                                    productAdapter.setEmptyView(emptyView);
                                    return;
                                }
                                recyclerView.scrollToPosition(0);
                                productAdapter.replaceAll(products);
                                if (products.size() < pageSize) {
                                    productAdapter.showNoMoreView();
                                }
                            }
                        } else {
                            // When the server reports failure, only load-more changes the screen,
                            // by showing the retry footer; a refresh leaves the current rows, and
                            // the spinner was already stopped above.
                            if (loadMode == LOAD_MORE_MODE) {
                                // The footer's retry asks for the same page again.
                                pageIndex = lastPageIndex;
                                productAdapter.showErrorView();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (seq != requestSeq) {
                    return;
                }
                // Any transport error switches the fragment to its error page and rolls pageIndex
                // back, for refreshes as well as load-more. For example, a failed refresh while on
                // page 3 leaves pageIndex at 3.
                showErrorPage();
                pageIndex = lastPageIndex;
                if (loadMode == LOAD_MORE_MODE) {
                    productAdapter.showErrorView();
                } else {
                    swipeLayout.setRefreshing(false);
                }
                if (volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                // With no HTTP response at all, for example a timeout or a dropped connection, the
                // network message is shown.
                if (volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                // A 401 hands off to TokenRefresher; this request is not sent again here.
                if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String>map = new HashMap<String,String>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        // The shared Volley queue delivers both callbacks on the main thread, which is what lets
        // them touch views.
        MyApplication.getSharedInstance().addToRequestQueue(request);

    }

    // 加载商品条件筛选项
    private void loadAttributes(int id) {
        // Fetches the attribute groups for a product type and opens the filter panel once they
        // arrive. Id 0 needs no request: the list is cleared and the panel shown. Offline the
        // method returns with no message.
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }

        if (id == 0) {
            if (attributes != null)
                attributes.clear();
            showFilterPanel();
            return;
        }
        LoadingHelper.show(context);
        String strUrl = "https://api.mall.example/api/product/getattribute?pdttypeid=" + id;
        AppUtils.logNoOp("strUrl>>>" + strUrl);
        StringRequest request = new StringRequest(Request.Method.GET,
                strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData resultData = JsonUtils.fromJson(response,
                            ResultData.class);
                    if (resultData.isSuccess()) {
                        List<Attribute> attrs = JsonUtils.parseAttributes(resultData.getData());
                        // The raw data string is cached even when it parses to nothing, so
                        // openFilter's cache path later parses the same text.
                        PrefsStore.saveString("udpdtTypeId_" + id, resultData.getData());

                        Calendar c = Calendar.getInstance();
                        // An empty result leaves attributes as they are; the panel still opens.
                        if (attrs != null && attrs.size() > 0) {
                            attributes.clear();
                            attributes.addAll(attrs);
                            AppUtils.logNoOp(">>>>" + attributes.size());
                        }

                        showFilterPanel();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                if (error == null || error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String>map = new HashMap<String,String>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    // 加载商品分类
    private void loadCategories() {
        // Fetches the category tree and builds the category popup from it. A failed request leaves
        // categories null, so the next tap on the category tab asks again.
        LoadingHelper.show(context);
        // This constructor sends a GET request.
        StringRequest request = new StringRequest("https://api.mall.example/api/product/getnewcatelist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        LoadingHelper.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        ResultData resultData = JsonUtils.fromJson(response,
                                ResultData.class);
                        // An empty category list shows a message and builds no popup.
                        if (resultData.isSuccess()) {
                            categories = JsonUtils.parseCategories(resultData.getData());
                            if (categories == null || categories.size() <= 0) {
                                AppUtils.showToast("暂无分类");
                                return;
                            }
                            showCategoryPopup();
                        } else {
                            AppUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取分类失败");
                if (volleyError != null && volleyError.networkResponse != null){
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String>map = new HashMap<String,String>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    // 商品排序
    private void initOrderPopup(){

        // Builds the sort popup once, with four labels whose positions the sort listener maps to
        // sort fields; later calls return at once.
        if (orderPopup != null) {
            return;
        }
        // 加载布局
        View orderView = AppUtils.inflateViewIn(context, R.layout.pop_price);

        // PopupWindow浮动下拉框布局
        if (orderPopup == null) {
            orderPopup = new PopupWindow(orderView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) orderView
                .findViewById(R.id.listView);

        orderAdapter = new SelectableItemAdapter(context);
        String[] strArr = {"默认排序", "最新优先","价格升序", "价格降序"};
        orderAdapter.setSelectedPosition(0);
        orderAdapter.setItems(strArr);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(orderItemListener);

        // Focusable and outside-touchable, with a background drawable set, so a tap outside closes
        // the popup; the dismiss listener then hides the dimming view and clears the tab's
        // selected state.
        orderPopup.setFocusable(true);
        orderPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        orderPopup.setBackgroundDrawable(dw);
        orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                orderText.setSelected(false);
            }
        });
    }

    // 查询条件：商品排序
    private AdapterView.OnItemClickListener orderItemListener = new AdapterView.OnItemClickListener() {
        // Closes the popup first, so even a repeat tap on the current row closes it without
        // reloading. For example, position 2 sets sortField to cprice and sortOrder to asc;
        // position 0 clears both.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
            if (orderPopup.isShowing()){
                orderPopup.dismiss();
            }
            if (orderPosition == position)
                return;
            orderPosition = position;
            orderAdapter.setSelectedPosition(orderPosition);
            switch (orderPosition) {
                case 0: // 默认排序
                    orderText.setText("排序");
                    sortOrder = "";
                    sortField = "";
                    break;
                case 1: // 最新优先
                    orderText.setText("最新优先");
                    sortOrder = ORDER_DESC;
                    sortField = SORT_TIME;
                    break;
                case 2: // 价格升序
                    orderText.setText("价格升序");
                    sortField = SORT_PRICE;
                    sortOrder = ORDER_ASC;
                    break;
                case 3: // 价格降序
                    orderText.setText("价格降序");
                    sortField = SORT_PRICE;
                    sortOrder = ORDER_DESC;
                    break;
                case 4: // 上架时间
                    orderText.setText("上架时间 ↑");
                    sortOrder = ORDER_ASC;
                    sortField = SORT_TIME;
                    break;
                default:
                    break;
            }
            reloadFirstPage();
        }
    };

    /**
     * Builds the shop popup once from the loaded shops and shows it right away under the shop tab,
     * using the position saved by onClick.
     */
    private void showShopPopup(){
        if (shopPopup != null) {
            return;
        }
        // 加载布局
        View shopView = AppUtils.inflateViewIn(context, R.layout.pop_price);

        // PopupWindow浮动下拉框布局
        if (shopPopup == null) {
            shopPopup = new PopupWindow(shopView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) shopView.findViewById(R.id.listView);

        shopAdapter = new SelectedShopAdapter(context);
        Shop s = new Shop();
        s.setShopName("全部商家");
        // Putting the all-shops entry at index 0 shifts the server's shops by one, so a list
        // position is also the index into shops. The popup is built only once, so the entry is
        // inserted once.
        shops.add(0, s);

        shopAdapter.setSelectedPosition(0);
        shopAdapter.setShops(shops);
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(shopItemListener);

        // Past nine entries the height is fixed to the screen-width value so the list scrolls
        // inside the popup.
        if (shops.size() > 9) { // 超过九个选项
            shopPopup.setHeight(ScreenConstants.screenWidth);
        }
        shopPopup.setFocusable(true);
        shopPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        shopPopup.setBackgroundDrawable(dw);
        shopPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                shopText.setSelected(false);
            }
        });
        bgView.setVisibility(View.VISIBLE);
        shopPopup.showAsDropDown(shopLayout, location[0], 0);
        shopText.setSelected(true);
    }

    // 查询条件:商家筛选
    private AdapterView.OnItemClickListener shopItemListener = new AdapterView.OnItemClickListener() {
        // Position 0 sets shopId to 0, which loadProducts leaves out. For example, with shops
        // [all, A with id 31, B], tapping row 1 sets shopId to 31 and reloads page 1.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
            if (shopPopup.isShowing()){
                shopPopup.dismiss();
            }
            if (shopPosition == position)
                return;
            shopPosition = position;
            shopAdapter.setSelectedPosition(shopPosition);

            if (shopPosition == 0) {
                shopText.setText("选择商家");
                shopId = 0;
            } else {
                shopText.setText(shops.get(shopPosition)
                        .getShopName() + "");
                shopId = shops.get(shopPosition).getShopId();
            }

            reloadFirstPage();
        }
    };

    // 加载店铺列表
    private void loadShops(){
        // Fetches the shop list, then builds and shows the shop popup; a failure leaves shops
        // null, so the next tap on the shop tab tries again.
        LoadingHelper.show(context);
        StringRequest request = new StringRequest("https://api.mall.example/api/product/getshoplistforbest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        LoadingHelper.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        ResultData resultData = JsonUtils.fromJson(response,
                                ResultData.class);
                        if (resultData.isSuccess()) {
                            shops = JsonUtils.convertShops(resultData.getData());
                            if (shops == null || shops.size() <= 0) {
                                AppUtils.showToast("暂无商家信息");
                                return;
                            }
                            showShopPopup();
                        } else {
                            AppUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取商家失败");
                if (volleyError != null && volleyError.networkResponse != null){
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String>map = new HashMap<String,String>();
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Checks the network before opening any panel, then records the tapped tab's screen position
     * for the popup offset and sends the click to that tab's panel.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        location = new int[2];
        v.getLocationOnScreen(location);
        switch (v.getId()){
            case R.id.llCate: // 加载分类数据
                // While categories are missing the request goes out, and its response builds and
                // shows the popup later; this click shows only a popup that already exists.
                if (categories == null) {
                    loadCategories();
                }
                if (cateLevel1Popup != null){
                    bgView.setVisibility(View.VISIBLE);
                    cateText.setSelected(true);
                    cateLevel1Popup.showAsDropDown(cateText, location[0], 0);
                }
                break;
            case R.id.llShuaixuan: // 加载筛选项
                openFilter();
                break;
            case R.id.llPrice:
                reloadFirstPage();
                break;
            case R.id.llShop: // 商家选择
                // The first tap only loads; loadShops shows the popup when its data arrives.
                if (shops == null) {
                    loadShops();
                    return;
                }
                if (shopPopup != null){
                    shopText.setSelected(true);
                    bgView.setVisibility(View.VISIBLE);
                    shopPopup.showAsDropDown(shopLayout, location[0], 0);
                }
                break;
            case R.id.llOrderby: // 显示商品排序
                // initPopups already built the sort popup, so this creation only runs if it was
                // never built.
                if (orderPopup == null){
                    initOrderPopup();
                }
                bgView.setVisibility(View.VISIBLE);
                orderPopup.showAsDropDown(orderLayout, location[0], 0);
                orderText.setSelected(true);
                break;
        }
    }

    /**
     * Sends all five toolbar tabs to onClick, which tells them apart by view id.
     */
    protected void bindClicks() {
        cateLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }

    /**
     * 初始化弹出框
     */
    private void initPopups() {
        // The sort and filter popups need no server data, so they are built now; the category and
        // shop popups wait for their lists. The final call sends the first product request and
        // shows the spinner.
        initOrderPopup();
        initFilterPopup();
        reloadFirstPage();
    }

    // 商品属性筛选
    private void initFilterPopup(){
        // Builds the filter panel: a list of attribute groups whose header holds the price boxes
        // and three toggle chips. Chips and attribute taps apply at once and reload, prices apply
        // only on OK, and reset clears every filter before one reload.
        View popView = AppUtils.inflateViewIn(context,R.layout.shaixuan_popwin);
        View headView = AppUtils.inflateViewIn(context,R.layout.shaixuan_head);

        if (filterPopup == null) {
            filterPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The popup height is fixed to the screen-width value from ScreenConstants, so a long
        // attribute list scrolls inside it.
        filterPopup.setHeight(ScreenConstants.screenWidth);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        filterPopup.setBackgroundDrawable(dw);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                filterText.setSelected(false);
            }
        });

        // 价格筛选
        minPriceEdit = (EditText) headView.findViewById(R.id.etMinPrice);
        maxPriceEdit = (EditText) headView.findViewById(R.id.etMaxPrice);
        // 货源
        final TextView _parkView = (TextView) headView.findViewById(R.id.tvPark);
        _parkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle closes the panel, flips its own selected state and the matching 0/1
                // flag, then reloads page 1.
                filterPopup.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isSelf = 0;
                } else {
                    v.setSelected(true);
                    isSelf = 1;
                }
                reloadFirstPage();
            }
        });
        // 商品品质
        final TextView _goldView = (TextView) headView.findViewById(R.id.tvGold);
        _goldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isGold = 0;
                } else {
                    v.setSelected(true);
                    isGold = 1;
                }
                reloadFirstPage();
            }
        });
        // 优质联盟
        final TextView _unionView = (TextView) headView.findViewById(R.id.tvUnion);
        _unionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isUnion = 0;
                } else {
                    v.setSelected(true);
                    isUnion = 1;
                }
                reloadFirstPage();
            }
        });
        // 重置
        popView.findViewById(R.id.btnReset).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _goldView.setSelected(false);
                        _parkView.setSelected(false);
                        _unionView.setSelected(false);
                        isGold = 0;
                        isSelf = 0;
                        isUnion = 0;
                        // Clearing the ranges to 0 also drops the range entries from the request,
                        // because loadProducts sends them only when cmin or cmax is positive.
                        minPriceEdit.setText("");
                        maxPriceEdit.setText("");
                        minPrice = "";
                        maxPrice = "";
                        for (int i = 0; i < attributes.size(); i++) {
                            attributes.get(i).setCmax(0);
                            attributes.get(i).setCmin(0);
                            if (attributes.get(i).getAttributevalueEntitys() == null)
                                continue;
                            for (int j = 0; j < attributes.get(i).getAttributevalueEntitys().size(); j++) {
                                attributes.get(i).getAttributevalueEntitys().get(j)
                                        .setSelect(false);
                            }
                        }
                        attributeAdapter.setAttributes(attributes);
                        // 重新加载数据
                        reloadFirstPage();
                    }
                });
        // 确定
        popView.findViewById(R.id.btnOk).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw text is stored without a numeric check; an empty box means that
                        // bound is left out of the request.
                        minPrice = minPriceEdit.getText().toString();
                        maxPrice = maxPriceEdit.getText().toString();
                        filterPopup.dismiss();
                        reloadFirstPage();
                    }
                });

        ListView listView = (ListView) popView.findViewById(R.id.listView);
        // The header is added before the adapter is set, which older ListView versions require.
        listView.addHeaderView(headView);
        attributeAdapter = new AttributeFilterAdapter2(context, new AttributeFilterAdapter.OnAttributeClickListener() {
            @Override
            public void onAttributeClick(int groupPosition, int childPosition) {
                // Ignores taps whose group index is outside the current list or whose group has no
                // values.
                if (attributes.size() <= groupPosition || attributes.size() == 0 ||
                        attributes.get(groupPosition).getAttributevalueEntitys().size() == 0)
                    return;

                // Flips the tapped value's select flag, which loadProducts reads for the next
                // request; the panel stays open while the list reloads.
                if (attributes.get(groupPosition).getAttributevalueEntitys()
                        .get(childPosition).isSelect()) {
                    attributes.get(groupPosition).getAttributevalueEntitys()
                            .get(childPosition).setSelect(false);
                } else {
                    attributes.get(groupPosition).getAttributevalueEntitys()
                            .get(childPosition).setSelect(true);
                }
                attributeAdapter.setAttributes(attributes);
                // 重新加载数据
                reloadFirstPage();
            }
        });
        attributeAdapter.setAttributes(attributes);
        listView.setAdapter(attributeAdapter);
    }


    // 显示分类列表
    private void showCategoryPopup() {
        // Builds the two-pane category popup: level-1 categories on the left and the children of
        // the selected one on the right, with the first level-1 row selected at the start. The
        // PopupWindow object is created only once.
        View view = AppUtils.inflateViewIn(context, R.layout.pop_cate_1);
        if (cateLevel1Popup == null) {
            cateLevel1Popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cateLevel1Popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                cateText.setSelected(false);
            }
        });
        cateLevel1Popup.setHeight(ScreenConstants.screenWidth);
        cateLevel1Popup.setFocusable(true);
        cateLevel1Popup.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        cateLevel1Popup.setBackgroundDrawable(dw);

        RecyclerView cateLevel1 = (RecyclerView) view.findViewById(R.id.cateLevel1);
        DividerItemDecoration decoration =
                new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        cateLevel1.addItemDecoration(decoration);
        cateLevel1.setLayoutManager(new LinearLayoutManager(context));
        cateLevel1Adapter = new CategoryLevel1Adapter(context, categories, 0,0);
        cateLevel1Adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Category category, int adapterPosition) {
                // Tapping the current level-1 row does nothing. A new row resets cate2Position to
                // -1 and refills the right pane, so the same child index under another group is
                // not taken for a repeat tap.
                if (adapterPosition == cate1Position) {
                    return;
                }
                cate1Position = adapterPosition;
                cate2Position = -1;
                cateLevel1Adapter.selectPosition(adapterPosition);
                cateLevel2Adapter.clearAll();
                cateLevel2Adapter.prependAll(categories.get(adapterPosition).getChildren());
            }
        });
        cateLevel1.setAdapter(cateLevel1Adapter);

        RecyclerView cateLevel2 = (RecyclerView) view.findViewById(R.id.cateLevel2);
        DividerItemDecoration decoration2 =
                new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0);
        cateLevel2.addItemDecoration(decoration2);
        cateLevel2Adapter = new CategoryTextAdapter(context);
        cateLevel2Adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Category category, int adapterPosition) {
                // Closes the popup first, so a repeat tap on the chosen child just closes it.
                cateLevel1Popup.dismiss();
                if (adapterPosition == cate2Position) {
                    return;
                }
                // Clears the select flag on the child committed last, found by the saved pair of
                // positions, before the new child is marked.
                if (lastCate1Position >= 0 && lastCate1Position < categories.size() &&
                        categories.get(lastCate1Position).getChildren() != null &&
                        categories.get(lastCate1Position).getChildren().size() > 0) {
                    categories.get(lastCate1Position).getChildren().get(lastCate2Position).setSelect(false);
                }
                category.setSelect(true);
                cateLevel2Adapter.notifyDataSetChanged();
                cate2Position = adapterPosition;

                lastCate1Position = cate1Position;
                lastCate2Position = cate2Position;

                // 选择的二级分类名称，第一项则用一级分类名称
                if (adapterPosition != 0) {
                    cateName = category.getCategoryName();
                } else {
                    if (cate1Position >= 0 && cate1Position < categories.size()) {
                        cateName = categories.get(cate1Position).getCategoryName();
                    }
                }
                cateText.setText("" + cateName);

                // The new category takes its product type from the chosen child. lastPdtTypeId
                // goes to -1 and the attributes are cleared, so the next filter open loads that
                // type's attributes. Committed prices are cleared too, and showFilterPanel then
                // empties the boxes.
                categoryId = category.getCategoryId();
                pdtTypeId = category.getPdtTypeId();
                lastPdtTypeId = -1;
                minPrice = "";
                maxPrice = "";
                if (attributes != null)
                    attributes.clear();
                reloadFirstPage();
            }
        });

        cateLevel2.setLayoutManager(new LinearLayoutManager(context));
        cateLevel2.setAdapter(cateLevel2Adapter);
        // Needs categories to hold at least one entry; loadCategories checks this before calling
        // here.
        cateLevel1Adapter.selectPosition(0);
        cateLevel2Adapter.prependAll(categories.get(0).getChildren());

        bgView.setVisibility(View.VISIBLE);
        cateText.setSelected(true);
        // Shown under the category tab using the position saved by onClick.
        cateLevel1Popup.showAsDropDown(cateLayout, location[0], 0);
    }
}
