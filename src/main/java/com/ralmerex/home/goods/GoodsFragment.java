/*
 * Shows a paged, pull-to-refresh product list that can be narrowed by category, shop, sort order,
 * price range, two on/off flags and per-type attribute values, each picked in a dropdown popup
 * under the filter bar. Each selection writes fields such as categoryId, shopId, sortField,
 * priceMin or the isSelect flags inside attributes, then calls reloadProducts. reloadProducts
 * resets to page 1 and calls requestProducts, which builds one JSON POST body from all of those
 * fields. The response replaces or extends the list depending on loadMode, and requestSeq discards
 * answers to requests that have been superseded. Categories, shops and attribute definitions are
 * fetched only on first demand, and the raw attribute JSON is cached in PrefsStore under
 * "udpdtTypeId_" plus the type id.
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
 * Overrides createSuccessView and loadData from LazyLoadFragment. The fragment is its own
 * swipe-refresh listener and its own click listener, so onRefresh gets the pull gesture and
 * onClick gets taps on the five filter-bar items registered in bindClicks.
 */
public class GoodsFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Stays null until loadCategories succeeds and showCategoryPopup builds it; onClick tests for
     * null before reshowing it.
     */
    private PopupWindow categoryPopup;//分类 选择值
    /**
     * The loadMode value for a request whose response replaces the whole list rather than
     * appending to it.
     */
    private final int MODE_REFRESH = -1;
    /**
     * Null until loadCategories gets a successful response; onClick treats null as "not fetched
     * yet".
     */
    private List<Category> categories;

    private LinearLayout orderbyLayout;//排序
    /**
     * Both popups are built once in setupPopups during view creation, so they exist before any tap
     * can reach them.
     */
    private PopupWindow orderbyPopup, filterPopup;
    private LinearLayout cateLayout, priceLayout, filterLayout;//分类 价格 筛选
    private TextView cateText, priceText, orderbyText, filterText;
    private LinearLayout topLayout, shopLayout;
    private RecyclerView recyclerView;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * emptyView is handed to the adapter when a refresh returns no rows; footerView is never
     * assigned here.
     */
    private View emptyView, footerView;
    /**
     * A dim overlay that is made visible whenever a popup opens and hidden again by each popup's
     * dismiss listener.
     */
    private View bgView;
    private TextView shopText;
    private ProductAdapter productAdapter;
    private AttributeFilterAdapter2 attributeAdapter;
    private SelectableItemAdapter orderbyAdapter;
    private CategoryLevel1Adapter categoryAdapter;
    private CategoryTextAdapter subCategoryAdapter;
    private SelectedShopAdapter shopAdapter;

    /**
     * categoryId and pdtTypeId come from the picked sub-category. shopId 0 means no shop filter
     * and leaves the key out of the request. lastPdtTypeId is the type whose attributes the filter
     * popup shows now, and -1 forces openFilter to resolve them again. isSelf and isGold are 0/1
     * toggles. isUnion is never reassigned, so every request sends 1.
     */
    private int categoryId, pdtTypeId, shopId, lastPdtTypeId = -1, isSelf, isUnion = 1, isGold;
    /**
     * These remember the selected popup row, so a tap on the row that is already selected closes
     * the popup without reloading.
     */
    private int orderbyIndex, shopIndex;

    /**
     * An empty or null sortField means neither sortField nor orderMethod is sent, which leaves the
     * server's default order.
     */
    private String sortField, sortOrder;
    /**
     * pageIndex is 1-based. previousPageIndex is saved before every change so that a failed or
     * empty page can restore the old value.
     */
    private int pageIndex = 1, pageSize = 20, previousPageIndex = 1;
    /**
     * The committed price bounds as typed, copied from the inputs only when OK is pressed. An
     * empty value is left out of the request.
     */
    String priceMin, priceMax;
    LinearLayout containerLayout;
    int pendingState;
    /**
     * Screen coordinates of the filter-bar item tapped last, filled in onClick. Only the x value
     * is used, as the horizontal offset for showAsDropDown.
     */
    private int[] popupLocation;
    private int pendingIndex;
    /**
     * Rows of the last refresh response. Load-more pages are appended to the adapter, not to this
     * list.
     */
    private List<Product> products;
    /**
     * Null until loadShops succeeds. Once the shop popup is built, index 0 holds the inserted
     * all-shops entry, so list index and popup row position match.
     */
    private List<Shop> shops;//店铺列表
    /**
     * MODE_REFRESH or MODE_LOAD_MORE, set just before each request. The response and error
     * handlers read it to choose between replacing and appending.
     */
    private int loadMode;
    /**
     * Incremented for every product request. Each callback compares the value it captured with
     * this field, so only the newest request's answer touches the UI.
     */
    private int requestSeq;
    private final int MODE_LOAD_MORE = -2;
    /**
     * Attribute definitions for the current pdtTypeId. The user's choices live inside them, as
     * AttributeValue.isSelect and the cmin/cmax range. The filter adapter and requestProducts
     * share this list, so toggling a value changes the next request directly.
     */
    private List<Attribute> attributes = new ArrayList<>();
    private List<Attribute> selectedAttributes = new ArrayList<>();
    /**
     * Both inputs sit in the header of the filter popup's list and are created in initFilterPopup.
     * That method must run before showFilterPopup writes into them.
     */
    EditText minPriceInput, maxPriceInput;

    @Override
    protected View createSuccessView() {
        View contentView = AppUtils.inflateView(R.layout.fragment_goods);
        initViews(contentView);
        return contentView;
    }

    /**
     * Order matters: refreshLayout and productAdapter must exist before setupPopups runs, because
     * setupPopups calls reloadProducts, which uses both.
     */
    private void initViews(View root) {
        bgView = root.findViewById(R.id.bgView);

        orderbyLayout = (LinearLayout) root.findViewById(R.id.llOrderby);
        cateLayout = (LinearLayout) root.findViewById(R.id.llCate);
        cateText = (TextView) root.findViewById(R.id.tvCate);
        priceLayout = (LinearLayout) root.findViewById(R.id.llPrice);

        // The price bar item is hidden; price bounds are entered in the filter popup's header
        // instead.
        priceLayout.setVisibility(View.GONE);
        orderbyText = (TextView) root.findViewById(R.id.tvOrderby);
        priceText = (TextView) root.findViewById(R.id.tvPrice);
        filterLayout = (LinearLayout) root.findViewById(R.id.llShuaixuan);
        filterText = (TextView) root.findViewById(R.id.tvShuaixuan);
        topLayout = (LinearLayout) root.findViewById(R.id.llTop);
        shopText = (TextView) root.findViewById(R.id.tvShop);
        shopLayout = (LinearLayout) root.findViewById(R.id.llShop);

        refreshLayout = (VpSwipeRefreshLayout) root.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(divider);
        recyclerView.scrollToPosition(0);
        // Inflated against the list's parent for layout params but not attached (attachToRoot
        // false). The adapter decides when to show it.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, ((ViewGroup) recyclerView.getParent()), false);
        // Starts with no rows; the first response fills it through replaceAll.
        productAdapter = new ProductAdapter(context, null, true);
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setErrorView(R.layout.load_failed_layout);
        productAdapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // When offline, pageIndex is left unchanged and the error footer is shown, so a retry asks
        // for the same page again.
        productAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    productAdapter.showErrorView();
                    return;
                }
                // Saving first allows a rollback. For example, with pageIndex 3 a load-more asks
                // for page 4, and an empty or failed answer sets pageIndex back to 3.
                previousPageIndex = pageIndex;
                pageIndex += 1;
                loadMode = MODE_LOAD_MORE;
                requestProducts();
            }
        });
        recyclerView.setAdapter(productAdapter);
        // setupPopups builds the sort and filter popups and then starts the initial load;
        // bindClicks makes the filter bar react only after the popups exist.
        setupPopups();
        bindClicks();
    }

    @Override
    protected void loadData() {
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        // Sends with whatever pageIndex and loadMode hold now. Any loadMode other than
        // MODE_LOAD_MORE makes the response replace the list.
        requestProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        AppUtils.logNoOp(">>>onRefresh");
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        requestProducts();
    }

    /**
     * Chooses how to fill the filter popup. If the type matches the one shown last, the popup is
     * reopened as it is, keeping typed text and selections. Type 0 opens it with the current list.
     * Any other type uses the cached JSON from PrefsStore, or fetches it through loadAttributes
     * when the cache entry is empty.
     */
    private void openFilter() {
        AppUtils.logNoOp("mPdtTypeId>>>" + lastPdtTypeId);
        AppUtils.logNoOp("pdtTypeId>>>" + pdtTypeId);
        if (lastPdtTypeId == pdtTypeId) {//两次分类id一样
            bgView.setVisibility(View.VISIBLE);
            filterText.setSelected(true);
            filterPopup.showAsDropDown(filterLayout, popupLocation[0], 0);
        } else {
            if (pdtTypeId == 0) {
                showFilterPopup();
            } else {
                // No cache entry for this type yet: loadAttributes fetches the definitions, caches
                // them, then opens the popup itself.
                if (TextUtils.isEmpty(PrefsStore.loadString("udpdtTypeId_" + pdtTypeId))) {
                    loadAttributes(pdtTypeId);
                } else {
                    //读取缓存
                    AppUtils.logNoOp(">>>" + PrefsStore.loadString("udpdtTypeId_" + pdtTypeId));
                    List<Attribute> cachedAttributes = JsonUtils.parseAttributes(PrefsStore.loadString("udpdtTypeId_" + pdtTypeId));
                    if (cachedAttributes != null && cachedAttributes.size() > 0) {
                        AppUtils.logNoOp(">>>" + cachedAttributes.size());
                        // Appends to attributes. A category change clears the list first, so
                        // normally only this type's definitions end up in it.
                        attributes.addAll(cachedAttributes);
                    }
                    showFilterPopup();
                }
            }
        }
    }

    /**
     * Copies the committed prices back into the inputs, which throws away text typed earlier
     * without pressing OK. It then binds the current attributes, shows the popup and records which
     * type it now shows.
     */
    private void showFilterPopup() {

        if (!TextUtils.isEmpty(priceMin)) {
            minPriceInput.setText(priceMin);
        } else {
            minPriceInput.setText("");
        }
        if (!TextUtils.isEmpty(priceMax)) {
            maxPriceInput.setText(priceMax);
        } else {
            maxPriceInput.setText("");
        }

        selectedAttributes.clear();
        attributeAdapter.setAttributes(attributes);
        filterText.setSelected(true);
        bgView.setVisibility(View.VISIBLE);
        filterPopup.showAsDropDown(filterLayout, popupLocation[0], 0);
        // Type 0 is stored as -1 so that it never matches in openFilter. That way every open
        // with type 0 comes back through here and resets the price fields.
        if (pdtTypeId == 0) {
            lastPdtTypeId = -1;
        } else {
            lastPdtTypeId = pdtTypeId;
        }
    }

    /**
     * The common path after any filter change: back to page 1 in replace mode, with the refresh
     * spinner shown until the response or error handler stops it.
     */
    private void reloadProducts() {

        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = MODE_REFRESH;
        refreshLayout.setRefreshing(true);
        requestProducts();
    }

    /**
     * Builds the request body from every filter field and POSTs it. The body always has pageIndex,
     * pageSize, categoryId, isUnion, attrs and isSelf. shopId, isGold, the price bounds and the
     * sort keys are sent only when set.
     */
    private void requestProducts() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("categoryId", categoryId);
            jsonObject.put("isUnion", isUnion);
            if (shopId != 0) {
                jsonObject.put("shopId", shopId);
            }
            if (isGold == 1) {
                jsonObject.put("isGold", isGold);
            }
            // Prices are sent as the raw strings typed by the user, with no numeric parsing.
            if (!TextUtils.isEmpty(priceMin)) {
                jsonObject.put("PriceMin", priceMin);
            }
            if (!TextUtils.isEmpty(priceMax)) {
                jsonObject.put("PriceMax", priceMax);
            }
            if (!TextUtils.isEmpty(sortField)) {
                jsonObject.put("sortField", sortField);
                jsonObject.put("orderMethod", sortOrder);
            }
            // attrs gets at most two entries per attribute. One lists the selected values and
            // appears only if at least one is selected. The other holds a cmin/cmax range and
            // appears only for inputtype 0 when a bound is positive. For example, attribute 7 with
            // value A selected and B not yields {attributeId:7, inputtype,
            // attributevalueEntitys:[A]}. An inputtype-0 attribute with cmin 10, cmax 0 yields
            // {attributeId, inputtype:0, cmin:10, cmax:0}.
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> attributeValues = attributes.get(i).getAttributevalueEntitys();
                    // An attribute with no values is skipped completely, including any range it
                    // carries.
                    if (attributeValues == null || attributeValues.size() == 0) {
                        continue;
                    }
                    JSONArray jsonArray2 = new JSONArray();
                    boolean selected = false;
                    for (int j = 0; j < attributeValues.size(); j++) {
                        if (attributeValues.get(j).isSelect()) {
                            selected = true;
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put("attrvalueId", attributeValues.get(j).getAttrvalueId());
                            jsonObject3.put("attrvalue", attributeValues.get(j).getAttrvalue());
                            jsonArray2.put(jsonObject3);
                        }
                    }
                    if (selected) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("attributeId", attributes.get(i).getAttributeId());
                        jsonObject2.put("inputtype", attributes.get(i).getInputtype());
                        jsonObject2.put("attributevalueEntitys", jsonArray2);
                        jsonArray.put(jsonObject2);
                    }
                    if (attributes.get(i).getInputtype() == 0) {
                        // 0 stands for an unset bound, so one positive bound is enough to send the
                        // range.
                        if (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0) {
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.put("attributeId", attributes.get(i).getAttributeId());
                            jsonObject3.put("inputtype", attributes.get(i).getInputtype());
                            jsonObject3.put("cmin", attributes.get(i).getCmin());
                            jsonObject3.put("cmax", attributes.get(i).getCmax());
                            jsonArray.put(jsonObject3);
                        }
                    }
                }
            } catch (JSONException e) {
                // A failure here ends the attribute loop early, but the partly filled array is
                // still put into the body below.
                e.printStackTrace();
            }
            jsonObject.put("attrs", jsonArray);
            jsonObject.put("isSelf", isSelf);
            AppUtils.logNoOp(">>>" + jsonObject.toString());
        } catch (JSONException e) {
            // The request is still sent with whatever keys were added before the exception.
            e.printStackTrace();
        }

        // Captured per request. For example, two quick filter taps send seq 5 and then 6. When
        // reply 5 arrives, requestSeq is already 6, so it is ignored.
        final int seq = ++requestSeq;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.mall.example/api/product/GetList", jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (seq != requestSeq) {
                            return;
                        }
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                        showLoadedPage();
                        refreshLayout.setRefreshing(false);
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                            if (resultData.isSuccess()) {
                                ProductData productData = JsonUtils.fromJson(resultData.getData(), ProductData.class);
                                // When the data part is missing, the adapter gets the rows of the
                                // last refresh again and the empty view is set.
                                if (productData == null) {
                                    productAdapter.replaceAll(products);
                                    productAdapter.setEmptyView(emptyView);
                                    return;
                                }
                                List<Product> list = productData.getRows();
                                // Load-more: an empty page shows the no-more footer and restores
                                // pageIndex. A short page, say 7 rows with pageSize 20, is
                                // appended and also marks the end.
                                if (loadMode == MODE_LOAD_MORE) {
                                    if (list == null || list.size() == 0) {
                                        productAdapter.showNoMoreView();
                                        pageIndex = previousPageIndex;
                                        AppUtils.showToast("已经加载完全部商品");
                                    } else {
                                        productAdapter.addAll(list);
                                        if (list.size() < pageSize) {
                                            AppUtils.showToast("已经加载完全部商品");
                                            productAdapter.showNoMoreView();
                                        }
                                    }
                                } else {
                                    // Refresh: the list is replaced and scrolled to the top. Fewer
                                    // rows than pageSize means this single page is everything, so
                                    // the no-more footer is shown at once.
                                    products = list;
                                    if (products != null && products.size() != 0) {
                                        recyclerView.scrollToPosition(0);
                                        productAdapter.replaceAll(products);
                                        if (products.size() < pageSize) {
                                            productAdapter.showNoMoreView();
                                        }
                                    } else {
                                        productAdapter.replaceAll(products);
                                        productAdapter.setEmptyView(emptyView);
                                    }

                                }
                            } else {
                                // A reply flagged unsuccessful shows the error footer only during
                                // load-more. A refresh keeps the current rows, and the spinner was
                                // already stopped above.
                                if (loadMode == MODE_LOAD_MORE) {
                                    productAdapter.showErrorView();
                                }
                            }
                        } else {
                            productAdapter.showErrorView();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Answers to superseded requests are dropped here too, so a stale error cannot
                // roll back pageIndex.
                if (seq != requestSeq) {
                    return;
                }
                showErrorPage();
                // Undoes the page step made before the request, for refresh and load-more alike.
                pageIndex = previousPageIndex;
                if (loadMode == MODE_LOAD_MORE) {
                    productAdapter.showErrorView();
                } else {
                    refreshLayout.setRefreshing(false);
                }
                // A null error gives the generic toast. No networkResponse (no reply at all) gives
                // the network toast. 401 hands off to TokenRefresher. Any other status gives the
                // generic toast. The request is not retried here.
                if (volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if (volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // token过期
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
        MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * When offline it returns silently and no popup opens. Type 0 has nothing to fetch, so it
     * clears the list and opens the popup at once. Any other type shows a progress dialog and GETs
     * the definitions by type id.
     */
    private void loadAttributes(final int pdtTypeId) {
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        if (pdtTypeId == 0) {
            if (attributes != null) {
                attributes.clear();
            }
            showFilterPopup();
            return;
        }
        LoadingHelper.show(context);
        String strUrl = "https://api.mall.example/api/product/getattribute?pdttypeid=" + pdtTypeId;
        AppUtils.logNoOp("strUrl>>>" + strUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            // Only a successful reply opens the popup. An empty body or an
                            // unsuccessful result just closes the progress dialog, with no
                            // message.
                            if (resultData.isSuccess()) {
                                List<Attribute> attributeEntities = JsonUtils.parseAttributes(resultData.getData());
                                //保存缓存
                                // The raw data is cached even when the parsed list is empty.
                                // openFilter will then read this entry instead of asking the
                                // server again for this type.
                                PrefsStore.saveString("udpdtTypeId_" + pdtTypeId, resultData.getData());
                                Calendar.getInstance();

                                // When parsing yields nothing, attributes keeps its current
                                // contents, which after a category change is the cleared, empty
                                // list.
                                if (attributeEntities != null && attributeEntities.size() > 0) {
                                    attributes.clear();
                                    attributes.addAll(attributeEntities);
                                    AppUtils.logNoOp(">>>>" + attributes.size());
                                }
                                showFilterPopup();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                if (volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if (volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) { // token过期
                    TokenRefresher.refreshToken(context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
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

        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the category tree. On success showCategoryPopup builds the popup; otherwise a toast
     * is shown, and a 401 also starts a token refresh.
     */
    private void loadCategories() {

        LoadingHelper.show(context);
        StringRequest stringRequest = new StringRequest("https://api.mall.example/api/product/getnewcatelist",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {

                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // Assigned before the size check, so from now on onClick sees a
                                // non-null list and does not fetch again.
                                categories = JsonUtils.parseCategories(resultData.getData());
                                if (categories != null && categories.size() > 0) {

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
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取分类失败");
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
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

        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the sort popup only once, and every later call returns at the guard, so the adapter's
     * selected row survives between openings.
     */
    private void initOrderbyPopup() {

        if (orderbyPopup != null) {
            return;
        }
        View popView = AppUtils.inflateViewIn(context, R.layout.pop_price);
        if (orderbyPopup == null) {
            orderbyPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) popView.findViewById(R.id.listView);
        orderbyAdapter = new SelectableItemAdapter(context);
        // Positions 0 to 3 of these labels map to cases 0 to 3 in orderbyItemListener.
        String[] strArr = {"默认排序", "最新优先", "价格升序", "价格降序"};
        // Row 0 starts selected, matching orderbyIndex's initial 0 and the empty sortField.
        orderbyAdapter.setSelectedPosition(0);
        orderbyAdapter.setItems(strArr);
        listView.setAdapter(orderbyAdapter);
        listView.setOnItemClickListener(orderbyItemListener);
        // Focusable and outside-touchable together with a background drawable let a tap outside
        // close the popup, and closing fires the dismiss listener that hides bgView.
        orderbyPopup.setFocusable(true);
        orderbyPopup.setOutsideTouchable(true);
        final ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        orderbyPopup.setBackgroundDrawable(dw);
        orderbyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                orderbyText.setSelected(false);
            }
        });
    }

    /**
     * Closes the popup first, so even a repeated tap closes it. A different row sets the sort pair
     * and reloads from page 1.
     */
    private AdapterView.OnItemClickListener orderbyItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (orderbyPopup.isShowing()) {
                orderbyPopup.dismiss();
            }
            if (orderbyIndex == position) {
                return;
            }
            orderbyIndex = position;
            orderbyAdapter.setSelectedPosition(position);
            // Row 1 sends ontime/desc, row 2 cprice/asc, row 3 cprice/desc. Row 0 empties both
            // strings, so requestProducts sends no sort keys.
            switch (position) {
                case 0:
                    orderbyText.setText("排序");
                    sortOrder = "";
                    sortField = "";
                    break;
                case 1:
                    orderbyText.setText("最新优先");
                    sortOrder = descOrder;
                    sortField = timeSortField;
                    break;
                case 2:
                    orderbyText.setText("价格升序");
                    sortField = priceSortField;
                    sortOrder = ascOrder;
                    break;
                case 3:
                    orderbyText.setText("价格降序");
                    sortField = priceSortField;
                    sortOrder = descOrder;
                    break;
                case 4:
                    orderbyText.setText("上架时间 ↑");
                    sortOrder = ascOrder;
                    sortField = timeSortField;
                    break;

                default:
                    break;
            }
            reloadProducts();
        }
    };
    private final String salesSortField = "salenum";
    /**
     * These strings are sent as-is as the sortField and orderMethod values.
     */
    private final String priceSortField = "cprice";
    private final String timeSortField = "ontime";
    private final String ascOrder = "asc";
    private final String descOrder = "desc";

    /**
     * Builds the shop popup from shops on the first successful load, then shows it. Reopening goes
     * through onClick, which reshows the existing popup.
     */
    private void showShopPopup() {
        if (shopPopup != null) {
            return;
        }
        View popView = AppUtils.inflateViewIn(context, R.layout.pop_price);
        if (shopPopup == null) {
            shopPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) popView.findViewById(R.id.listView);
        shopAdapter = new SelectedShopAdapter(context);

        Shop shop = new Shop();
        shop.setShopName("全部商家");
        // Inserting at index 0 shifts every real shop down one place, so adapter position equals
        // list index and shopItemListener can call shops.get(position) directly.
        shops.add(0, shop);

        shopAdapter.setSelectedPosition(0);
        shopAdapter.setShops(shops);
        listView.setAdapter(shopAdapter);
        listView.setOnItemClickListener(shopItemListener);
        // Ten or more rows, the inserted entry included, fix the height to
        // ScreenConstants.screenWidth pixels so the list scrolls; shorter lists wrap their
        // content.
        if (shops.size() > 9) {
            shopPopup.setHeight(ScreenConstants.screenWidth);
        }
        shopPopup.setFocusable(true);
        shopPopup.setOutsideTouchable(true);
        final ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        shopPopup.setBackgroundDrawable(dw);
        shopPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                shopText.setSelected(false);
            }
        });
        bgView.setVisibility(View.VISIBLE);
        shopPopup.showAsDropDown(shopLayout, popupLocation[0], 0);
        shopText.setSelected(true);
    }

    /**
     * Fetches the shop list; on success showShopPopup builds and shows the popup.
     */
    private void loadShops() {
        LoadingHelper.show(context);
        StringRequest stringRequest = new StringRequest("https://api.mall.example/api/product/getshoplistforunion",
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>成功...." + response);
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {

                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                // Assigned before the size check, so afterwards onClick sees a
                                // non-null list and stops fetching.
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
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取商家失败");
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    }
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

        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Null until the first successful shop load; onClick tests it before reshowing.
     */
    private PopupWindow shopPopup;
    /**
     * Row 0 is the inserted entry and maps to shopId 0, which leaves shopId out of the request;
     * other rows take that shop's id and name.
     */
    private AdapterView.OnItemClickListener shopItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (shopPopup.isShowing()) {
                shopPopup.dismiss();
            }
            if (shopIndex == position) {
                return;
            }
            shopIndex = position;
            shopAdapter.setSelectedPosition(position);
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
    //分类的索引
    private int cateLevel1Index = 0, cateLevel2Index = -1;
    /**
     * cateLevel1Index is the level-1 row being browsed, and cateLevel2Index is the picked child
     * within it (-1 = none yet). The last pair records the committed pick, whose child has
     * isSelect set, so the next pick can clear that mark.
     */
    private int lastCateLevel1Index = -1, lastCateLevel2Index = -1;
    /**
     * Text shown on the category bar item once a sub-category is picked.
     */
    private String cateName = "分类";

    /**
     * Every filter-bar tap needs a network connection. The tapped view's screen position is stored
     * first, because the popup code uses it as the dropdown x offset.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        popupLocation = new int[2];
        v.getLocationOnScreen(popupLocation);
        switch (v.getId()) {
            case R.id.llCate:
                // The first tap only starts the fetch, and the load callback shows the popup;
                // categoryPopup is still null here, so the block below does nothing until then.
                if (categories == null) {
                    loadCategories();
                }
                if (categoryPopup != null) {
                    bgView.setVisibility(View.VISIBLE);
                    cateText.setSelected(true);
                    categoryPopup.showAsDropDown(cateText, popupLocation[0], 0);
                }
                break;
            case R.id.llOrderby://排序弹框
                // Already built by setupPopups, so this is only a guard; the sort popup is shown
                // right away.
                if (orderbyPopup == null) {
                    initOrderbyPopup();
                }
                bgView.setVisibility(View.VISIBLE);
                orderbyPopup.showAsDropDown(orderbyLayout, popupLocation[0], 0);
                orderbyText.setSelected(true);
                break;
            case R.id.llPrice:
                reloadProducts();
                break;
            case R.id.llShuaixuan:

                openFilter();
                break;
            case R.id.llShop:
                // The first tap fetches shops, and the callback builds and shows the popup; later
                // taps reshow it.
                if (shops == null) {
                    loadShops();
                } else {
                    if (shopPopup != null) {
                        shopText.setSelected(true);
                        bgView.setVisibility(View.VISIBLE);
                        shopPopup.showAsDropDown(shopLayout, popupLocation[0], 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes taps on all five filter-bar items to onClick.
     */
    protected void bindClicks() {
        cateLayout.setOnClickListener(this);
        orderbyLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }

    /**
     * Only the sort and filter popups are built up front; the category and shop popups wait for
     * their server lists. The first product request starts here.
     */
    private void setupPopups() {
        initOrderbyPopup();
        initFilterPopup();
        reloadProducts();
    }

    /**
     * The filter popup is a list of attribute rows with a header that holds the price inputs and
     * the self and gold toggles. Toggles and attribute taps reload at once. Price text only takes
     * effect on OK.
     */
    private void initFilterPopup() {
        View popView = AppUtils.inflateViewIn(context, R.layout.shaixuan_popwin);
        View headView = AppUtils.inflateViewIn(context, R.layout.shaixuan_head);
        if (filterPopup == null) {
            filterPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The height is fixed to screenWidth pixels so that a long attribute list scrolls inside
        // the popup.
        filterPopup.setHeight(ScreenConstants.screenWidth);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        final ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        filterPopup.setBackgroundDrawable(dw);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                filterText.setSelected(false);
            }
        });
        minPriceInput = (EditText) headView.findViewById(R.id.etMinPrice);
        maxPriceInput = (EditText) headView.findViewById(R.id.etMaxPrice);

        final TextView tv_park = (TextView) headView.findViewById(R.id.tvPark);
        // Toggles isSelf between 0 and 1 from the view's selected state, closes the popup and
        // reloads.
        tv_park.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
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
        final TextView tv_gold = (TextView) headView.findViewById(R.id.tvGold);
        tv_gold.setOnClickListener(new View.OnClickListener() {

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
                reloadProducts();
            }
        });
        // The union toggle is hidden, so isUnion keeps its initial 1.
        headView.findViewById(R.id.tvUnion).setVisibility(View.GONE);
        // Clears both toggles, both price fields, each attribute's range and each value's
        // selection, then reloads. The popup stays open.
        popView.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_gold.setSelected(false);
                tv_park.setSelected(false);
                isGold = 0;
                isSelf = 0;
                minPriceInput.setText("");
                maxPriceInput.setText("");
                priceMin = "";
                priceMax = "";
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

                reloadProducts();
            }
        });
        // Commits the typed bounds. Attribute taps have already reloaded by themselves, so only
        // the prices are new here.
        popView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                priceMin = minPriceInput.getText().toString();
                priceMax = maxPriceInput.getText().toString();
                filterPopup.dismiss();
                reloadProducts();
            }
        });
        ListView listView = (ListView) popView.findViewById(R.id.listView);

        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        listView.addHeaderView(headView);
        attributeAdapter = new AttributeFilterAdapter2(context, new AttributeFilterAdapter.OnAttributeClickListener() {

            @Override
            public void onAttributeClick(int index, int valueIndex) {
                if (attributes.size() > index && attributes.size() != 0 && attributes.get(index).getAttributevalueEntitys().size() != 0) {
                    if (attributes.get(index).getAttributevalueEntitys().get(valueIndex).isSelect()) {
                        attributes.get(index).getAttributevalueEntitys().get(valueIndex).setSelect(false);
                    } else {
                        attributes.get(index).getAttributevalueEntitys().get(valueIndex).setSelect(true);
                    }
                    attributeAdapter.setAttributes(attributes);
                    reloadProducts();
                }
            }
        });
        attributeAdapter.setAttributes(attributes);
        listView.setAdapter(attributeAdapter);
    }

    /**
     * Builds a two-column popup: level-1 categories on the left and the children of the browsed
     * one on the right. Browsing on the left commits nothing. A tap on the right sets the
     * category, resets the type-specific filters and reloads.
     */
    private void showCategoryPopup() {
        View popView = AppUtils.inflateViewIn(context, R.layout.pop_cate_1);
        if (categoryPopup == null) {
            categoryPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
                cateText.setSelected(false);
            }
        });

        categoryPopup.setHeight(ScreenConstants.screenWidth);
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        final ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        categoryPopup.setBackgroundDrawable(dw);

        RecyclerView level1RecyclerView = (RecyclerView) popView.findViewById(R.id.cateLevel1);
        // Setup level 1 category list.
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        level1RecyclerView.addItemDecoration(divider);
        level1RecyclerView.setLayoutManager(new LinearLayoutManager(context));
        categoryAdapter = new CategoryLevel1Adapter(context, categories, 0, 0);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {

            @Override
            public void onItemClick(BaseViewHolder viewHolder, Category category, int index) {
                // Tapping the browsed row again does nothing. Any other row swaps the right column
                // to its children and clears cateLevel2Index, so the first child of the new group
                // no longer counts as the current pick.
                if (index == cateLevel1Index) {
                    return;
                }
                cateLevel1Index = index;
                cateLevel2Index = -1;
                categoryAdapter.selectPosition(index);
                // User select the primary category. Update the secondary category list accordingly.
                subCategoryAdapter.clearAll();
                subCategoryAdapter.prependAll(categories.get(index).getChildren());

            }
        });
        level1RecyclerView.setAdapter(categoryAdapter);

        // Setup level 2 category list.
        RecyclerView level2RecyclerView = (RecyclerView) popView.findViewById(R.id.cateLevel2);
        divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0);
        level2RecyclerView.addItemDecoration(divider);
        subCategoryAdapter = new CategoryTextAdapter(context);
        subCategoryAdapter.setOnItemClickListener(new OnItemClickListener<Category>() {

            @Override
            public void onItemClick(BaseViewHolder viewHolder, Category category, int index) {
                categoryPopup.dismiss();
                // The popup closes before the check, so even a repeated tap on the current pick
                // closes it.
                if (index == cateLevel2Index) {
                    return;
                }
                // Clears the mark on the previously committed child, after checking that its
                // level-1 index is in range and that group has children.
                if (lastCateLevel1Index >= 0 && lastCateLevel1Index < categories.size() && categories.get(lastCateLevel1Index).getChildren() != null && categories.get(lastCateLevel1Index).getChildren().size() > 0) {
                    categories.get(lastCateLevel1Index).getChildren().get(lastCateLevel2Index).setSelect(false);
                }
                category.setSelect(true);
                subCategoryAdapter.notifyDataSetChanged();
                cateLevel2Index = index;

                lastCateLevel1Index = cateLevel1Index;
                lastCateLevel2Index = cateLevel2Index;
                // Row 0 labels the bar with the parent's name instead. For example, picking row 0
                // under level-1 "X" shows "X", while row 2 shows that child's own name.
                if (index != 0) {
                    cateName = category.getCategoryName();
                } else if (cateLevel1Index >= 0 && cateLevel1Index < categories.size()) {
                    cateName = categories.get(cateLevel1Index).getCategoryName();
                }
                cateText.setText("" + cateName);
                categoryId = category.getCategoryId();
                // A new pdtTypeId makes the attribute definitions in attributes stale, hence the
                // resets below.
                pdtTypeId = category.getPdtTypeId();
                // Changing the category invalidates the attribute filters. lastPdtTypeId -1 forces
                // openFilter to load attributes for the new type, and prices and attributes are
                // cleared. isSelf, isGold, the shop and the sort order are kept.
                lastPdtTypeId = -1;
                priceMin = "";
                priceMax = "";

                if (attributes != null) {
                    attributes.clear();
                }
                reloadProducts();
            }
        });
        level2RecyclerView.setLayoutManager(new LinearLayoutManager(context));
        level2RecyclerView.setAdapter(subCategoryAdapter);
        // The popup opens with the first level-1 row selected and its children listed, matching
        // cateLevel1Index's initial 0.
        categoryAdapter.selectPosition(0);
        subCategoryAdapter.prependAll(categories.get(0).getChildren());

        bgView.setVisibility(View.VISIBLE);
        cateText.setSelected(true);
        categoryPopup.showAsDropDown(cateLayout, popupLocation[0], 0);
    }

}
