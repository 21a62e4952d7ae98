/*
 * Shows a paged, sortable and filterable product list for one category inside a lazily loaded
 * fragment. newInstance stores the category and product-type ids, onActivityCreated reads them
 * back, createSuccessView builds and wires the views, and loadData builds the filter popup and
 * asks for page 1. Every sort, flag, price or attribute change goes through refreshProducts, and
 * the scroll-to-end listener goes through requestProducts in load-more mode. requestProducts
 * builds a JSON body from the shared filter fields and posts it; its response handler replaces or
 * appends rows depending on loadMode. Attribute definitions for the popup come from a preferences
 * cache keyed by type id, or else from a GET request.
 */
package com.ralmerex.home.goods;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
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

public class ProductListFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
    private RecyclerView recyclerView;
    private ProductAdapter adapter;

    /**
     * One-based page number that the next request asks for; previousPageIndex keeps the page
     * before the last change so a failed or empty load can roll back. Example: on page 3 a
     * load-more sets previous to 3 and pageIndex to 4, and an empty reply restores 3.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int previousPageIndex = 1;
    private int cateId;
    private List<Product> products;
    /**
     * Sentinel values for loadMode, set by each caller just before requestProducts; the response
     * handler replaces the list in refresh mode and appends in load-more mode.
     */
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    private int loadMode;
    /**
     * Bumped once per request actually sent; each callback captures its own number and returns at
     * once if a newer request exists, so a slow reply to an old sort or filter cannot overwrite
     * the newer list.
     */
    private int requestSeq;
    private int itemCount;
    private VpSwipeRefreshLayout swipeLayout;
    private View emptyView;
    private LinearLayout searchLayout;
    private LinearLayout topLayout;
    private TextView searchView;
    private TextView orderByView;
    private TextView salesView;
    private TextView priceView;
    private TextView filterView;
    private ImageView priceArrow;
    private ImageView saleArrow;
    private LinearLayout priceLayout;
    private LinearLayout filterLayout;
    private LinearLayout saleLayout;

    /**
     * Created once in initFilterPopup, the first time it runs while this is null; later calls
     * reuse the same window.
     */
    private PopupWindow filterPopup;
    /**
     * Filled in onClick with the clicked view's screen position before any popup is shown;
     * showFilter and fillFilterPopup read element 0 as the horizontal offset, so they rely on
     * onClick having run first.
     */
    private int[] anchorLocation;
    private AttributeFilterAdapter2 attributeAdapter;
    private int productTypeId;
    private View footerView;

    /**
     * Attribute definitions for the current product type; the selection state lives in each
     * AttributeValue's select flag, is changed in place by the popup listener and resetFilters,
     * and is read back when requestProducts builds the attrs array.
     */
    private List<Attribute> attributes = new ArrayList<Attribute>();
    private List<Attribute> selectedAttributes = new ArrayList<Attribute>();
    private boolean needLoad = true;
    /**
     * Sort keys and directions sent as sortField and orderMethod; the price and sales headers
     * compare against these to decide whether a tap flips the direction or switches field.
     */
    private final String saleSortField = "salenum";
    private final String priceSortField = "cprice";
    private final String ascOrder = "asc";
    private final String descOrder = "desc";
    /**
     * Empty or null means default order; requestProducts then leaves out both sort keys.
     */
    private String sortField;
    private String sortOrder;
    private String keyword;
    private View bgView;
    /**
     * The three flags hold 0 or 1 and are toggled by the popup header views; isSelf is always
     * sent, while isGold and isUnion are sent only when nonzero.
     */
    private int isSelf;
    private int isGold;
    private int isUnion;
    TextView parkView,goldView,unionView;
    /**
     * Copied from the edit boxes only when the OK button is pressed; an empty value is left out of
     * the request body.
     */
    String priceMin,priceMax;
    EditText maxPriceEdit,minPriceEdit;


    /**
     * Bundle.getInt returns 0 for a missing key, so a fragment made without newInstance keeps
     * cateId at 0, which makes requestProducts keep rescheduling itself.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            cateId = args.getInt("cateId");
            productTypeId = args.getInt("pdtTypeId");
        }
        AppUtils.logNoOp("onActivityCreatedflag>>>" + productTypeId);
        AppUtils.logNoOp("onActivityCreatedflag>>>" + cateId);
    }

    @Override
    protected View createSuccessView() {
        // Inflates the list layout and wires it; the returned view is what the lazy-load base
        // class shows as its success page.
        View view = AppUtils.inflateView(R.layout.fragment_cate);
        initViews(view);
        return view;

    }


    /**
     * 初始化各个控件
     */
    private void initViews(View view) {
        bgView = view.findViewById(R.id.bgView);
        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        searchView = (TextView) view.findViewById(R.id.tvSearch);
        orderByView = (TextView) view.findViewById(R.id.tvOrderby);
        // Starts with the default-order tab highlighted, matching the empty sortField.
        orderByView.setSelected(true);
        saleLayout = (LinearLayout) view.findViewById(R.id.llSale);
        saleArrow = (ImageView) view.findViewById(R.id.ivSale);
        salesView = (TextView) view.findViewById(R.id.tvSales);
        priceView = (TextView) view.findViewById(R.id.tvPrice);
        priceLayout = (LinearLayout) view.findViewById(R.id.llPrice);
        priceArrow = (ImageView) view.findViewById(R.id.ivPrice);
        filterLayout = (LinearLayout) view.findViewById(R.id.llShuaixuan);
        filterView = (TextView) view.findViewById(R.id.tvShuaixuan);
        topLayout = (LinearLayout) view.findViewById(R.id.llTop);
        topLayout.setVisibility(View.VISIBLE);
        //初始化SwipeRefresh
        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        //初始化列表
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(divider);
        recyclerView.scrollToPosition(0);

        // Inflated against the list's parent for layout params but not attached; the response
        // handler hands it to the adapter whenever a reply has no rows.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, (ViewGroup) recyclerView.getParent(), false);
        // Starts with no data; the first rows arrive through replaceAll after the initial refresh.
        adapter = new ProductAdapter(context, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setErrorView(R.layout.load_failed_layout);
        adapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // 设置RecyclerView 布局
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Called by the adapter when the list scrolls to its end; isReload is not consulted.
        // Without a network connection it shows the adapter's error footer and keeps the page
        // number unchanged.
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    adapter.showErrorView();
                    return;
                }
                // Saved before advancing so an empty page or an error can restore the last good
                // page.
                previousPageIndex = pageIndex;
                pageIndex++;
                loadMode = loadMoreMode;
                requestProducts();
            }
        });
        recyclerView.setAdapter(adapter);

        bindClicks();
    }

    @Override
    protected void loadData() {
        // The success page is shown first so the views built in createSuccessView exist before the
        // network check may switch to the error page.
        showSuccessPage();

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        // Runs only with a network connection, so the filter popup and its adapter are not built
        // when loadData stops at the error page.
        setupFilter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The argument keys must match the ones read in onActivityCreated.
     */
    public static ProductListFragment newInstance(int cateId, int pdtTypeId) {
        Bundle args = new Bundle();
        args.putInt("cateId", cateId);
        args.putInt("pdtTypeId", pdtTypeId);
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * swiperefreshlayout的下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // The pull gesture has already shown the spinner, so this path only stops it when offline;
        // otherwise it resets to page 1 in refresh mode like refreshProducts, without setting the
        // spinner again.
        AppUtils.logNoOp(">>>onRefresh");
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        requestProducts();
    }


    /**
     * With no attributes in memory, it first tries the preferences cache for this type id and
     * opens the popup from it; with no cached string it calls loadAttributes, which opens the
     * popup itself on success. If the cached list parses to nothing, attributes stays empty and
     * the next tap tries the cache again. Once attributes are loaded, later taps only show the
     * popup, without rewriting the price boxes.
     */
    private void showFilter() {
        if (attributes == null || attributes.size() == 0) {
            if (TextUtils.isEmpty(PrefsStore.loadString("udpdtTypeId_" + productTypeId))) {
                loadAttributes(productTypeId);
                return;
            }
            List<Attribute> list = JsonUtils.parseAttributes(PrefsStore.loadString("udpdtTypeId_" + productTypeId));
            if (list!=null&&list.size()>0) {
                attributes.addAll(list);
            }
            attributeAdapter.setAttributes(attributes);
            fillFilterPopup();
            return;
        }

        bgView.setVisibility(View.VISIBLE);
        filterPopup.showAsDropDown(filterLayout, anchorLocation[0], 0);

    }

    /**
     * Shared path for every sort or filter change; it shows the spinner itself because no pull
     * gesture started it.
     */
    private void refreshProducts() {
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        swipeLayout.setRefreshing(true);
        requestProducts();
    }

    /**
     * 请求商品列表
     */
    private void requestProducts() {
        // The body is rebuilt from the current fields on every call, so a load-more request
        // carries the same sort, price and attribute filters as the refresh before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("categoryId", cateId);
            if (!TextUtils.isEmpty(priceMin)) {
                jsonObject.put("PriceMin",priceMin);
            }
            if (!TextUtils.isEmpty(priceMax)) {
                jsonObject.put("PriceMax",priceMax);
            }
            // orderMethod is sent only together with sortField.
            if (!TextUtils.isEmpty(sortField)) {
                jsonObject.put("sortField",sortField);
                jsonObject.put("orderMethod",sortOrder);
            }

            AppUtils.logNoOp("cateId>>>"+cateId);
            // the category id may not be set yet, retry shortly
            if (cateId==0){
                // The retry runs the whole method again on the current thread's looper every 100
                // ms while cateId is 0; no request is queued and requestSeq is not advanced until
                // a nonzero id lets it through.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        requestProducts();
                    }
                }, 100);
                return;
            }

            // Each attribute with values adds one entry listing only its selected values (id and
            // text), and only when at least one is selected. An attribute whose inputtype is 0
            // with cmin or cmax above 0 adds a separate range entry. An attribute with no values
            // is skipped before the range check, so its range is never sent. Example: values A
            // selected and B not gives one entry with attributevalueEntitys holding only A.
            JSONArray tempAttributeArrays = new JSONArray();
            try {
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> attributeValues = attributes.get(i).getAttributevalueEntitys();
                    if (attributeValues==null||attributeValues.size() == 0) {
                        continue;
                    }
                    JSONArray tempAttributeValueArrays = new JSONArray();
                    //重新创建一个list,把每个属性选中的属性值放到这个数组之中
                    boolean hasSelected = false;
                    for (int j = 0; j < attributeValues.size(); j++) {
                        if (attributeValues.get(j).isSelect()) {
                            JSONObject tempAttributeValueObj = new JSONObject();
                            tempAttributeValueObj.put("attrvalueId",attributeValues.get(j).getAttrvalueId());
                            tempAttributeValueObj.put("attrvalue",attributeValues.get(j).getAttrvalue());
                            tempAttributeValueArrays.put(tempAttributeValueObj);
                            hasSelected = true;
                        }
                    }
                    if (hasSelected){
                        JSONObject tempAttributeObj = new JSONObject();
                        tempAttributeObj.put("attributeId",attributes.get(i).getAttributeId());
                        tempAttributeObj.put("inputtype",attributes.get(i).getInputtype());
                        tempAttributeObj.put("attributevalueEntitys",tempAttributeValueArrays);
                        tempAttributeArrays.put(tempAttributeObj);
                    }

                    if (attributes.get(i).getInputtype()==0&&(attributes.get(i).getCmin()>0||attributes.get(i).getCmax()>0)){
                        JSONObject tempAttributeObj = new JSONObject();
                        tempAttributeObj.put("attributeId",attributes.get(i).getAttributeId());
                        tempAttributeObj.put("inputtype",attributes.get(i).getInputtype());
                        tempAttributeObj.put("cmin",attributes.get(i).getCmin());
                        tempAttributeObj.put("cmax",attributes.get(i).getCmax());
                        tempAttributeArrays.put(tempAttributeObj);
                    }
                }
            } catch (JSONException e) {
                // The inner catch lets the entries built so far still be put under attrs.
                e.printStackTrace();
            }
            jsonObject.put("attrs",tempAttributeArrays);

            jsonObject.put("isSelf",isSelf);
            if (isGold!=0){
                jsonObject.put("isGold",isGold);
            }
            if (isUnion!=0){
                jsonObject.put("isUnion",isUnion);
            }
            AppUtils.logNoOp(">>>"+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.shop.example/api/product/GetList";
        // A POST, carrying the JSON body built above.
        final int seq = ++requestSeq;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jsonObject) {
                        if (seq != requestSeq) {
                            return;
                        }
                        AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                        // Leaves the error page, if one was shown, and stops the pull or
                        // refreshProducts spinner before the rows are handled.
                        showLoadedPage();
                        swipeLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(jsonObject.toString())) {
                            if (products!=null){
                                products.clear();
                                adapter.replaceAll(products);
                            }
                            adapter.setEmptyView(emptyView);
                            return;
                        }
                        // A reply that parses but reports failure clears the current rows and
                        // shows the empty view.
                        ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                        if (!data.isSuccess()) {
                            if (products!=null){
                                products.clear();
                                adapter.replaceAll(products);
                            }
                            adapter.setEmptyView(emptyView);
                            return;
                        }
                        final ProductData productData = JsonUtils.fromJson(data.getData(),
                                ProductData.class);
                        // A data field that does not parse leaves the current product list in the
                        // adapter and adds the empty view.
                        if (productData==null){
                            adapter.replaceAll(products);
                            adapter.setEmptyView(emptyView);
                            return;
                        }

                        final List<Product> rows = productData.getRows();
                        // Load-more branch. An empty page marks the end: the no-more footer shows
                        // and pageIndex rolls back, so a later scroll asks for the same page
                        // again. A short page, for example 7 rows with pageSize 20, is appended
                        // and also marks the end.
                        if (loadMode == loadMoreMode) {
                            if (rows == null || rows.size() == 0) {
                                adapter.showNoMoreView();
                                pageIndex = previousPageIndex;
                                AppUtils.showToast("已经加载完全部商品");
                                return;
                            }
                            adapter.addAll(rows);
                            if (rows.size()<pageSize){
                                AppUtils.showToast("已经加载完全部商品");
                                adapter.showNoMoreView();
                            }
                            return;
                        } else {
                            // Refresh branch: the new page replaces the list entirely. It scrolls
                            // to the top first so a new sort starts at the first row, and a first
                            // page shorter than pageSize means there is nothing more to load.
                            products = rows;
                            if (products==null||products.size()==0){
                                adapter.replaceAll(products);
                                adapter.setEmptyView(emptyView);
                                return;
                            }
                            recyclerView.scrollToPosition(0);
                            adapter.replaceAll(products);
                            if (products.size()<pageSize){
                                adapter.showNoMoreView();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors for superseded requests are ignored like their responses. Otherwise the
                // error page shows, the page number rolls back, and load-more failures show the
                // retry footer while refreshes only stop the spinner. A 401 starts a token refresh
                // without a toast; no network response gives the offline toast.
                if (seq != requestSeq) {
                    return;
                }
                showErrorPage();
                pageIndex = previousPageIndex;
                if (loadMode==loadMoreMode){
                    adapter.showErrorView();
                }else {
                    swipeLayout.setRefreshing(false);
                }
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
            public Map<String, String> getHeaders() throws
                    AuthFailureError {
                // The token is read when Volley asks for headers, so a token refreshed after a 401
                // is used by the next request sent.
                HashMap headers = new HashMap();
                String token = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        // Queued on the application-wide Volley queue; both callbacks run later, after this method
        // has returned.
        MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 访问网络,加载商品属性
     */
    private void loadAttributes(int productTypeId) {
        // Returns silently when offline or when the type id is 0, so the tap that called
        // showFilter then opens nothing.
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }

        if (productTypeId == 0) {
            return;
        }
        // The loading dialog is dismissed in both callbacks; a nonempty reply that is not a
        // success only dismisses it.
        LoadingHelper.show(context);
        final String strUrl = "https://api.shop.example/api/product/getattribute?pdttypeid=" + productTypeId;
        AppUtils.logNoOp("strUrl>>>" + strUrl);
        // A GET; the type id goes in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingHelper.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.logNoOp("返回结果：" + response);
                            ResultData data = JsonUtils.fromJson(response, ResultData.class);
                            List<Attribute> list = null;
                            if (data.isSuccess()) {
                                list = JsonUtils.parseAttributes(data.getData());
                                // The raw data string is cached under the key that showFilter
                                // reads, so later opens for this type skip the network. It is
                                // saved even when the parsed list is empty.
                                PrefsStore.saveString("udpdtTypeId_"+productTypeId,data.getData());
                                Calendar calendar = Calendar.getInstance();
                                // The list is replaced only when the reply has attributes; the
                                // popup opens in either case.
                                if (list!=null&&list.size()>0) {
                                    attributes.clear();
                                    attributes.addAll(list);
                                    attributeAdapter.setAttributes(attributes);
                                    AppUtils.logNoOp(">>>>"+attributes.size());
                                }
                                fillFilterPopup();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingHelper.dismiss();
                        if ((error != null) && (error.networkResponse != null)) {
                            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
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
            public Map<String, String> getHeaders() throws
                    AuthFailureError {
                HashMap headers = new HashMap();
                String token = PrefsStore.getAccessToken();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the popup content and wires its buttons. Each call inflates new content and header
     * views, but an existing PopupWindow keeps its first content, so the edit boxes and toggles
     * bound here may belong to views that are not displayed. The header holding the price boxes
     * and the three toggles becomes the list's header row.
     */
    private void initFilterPopup() {
        View view = AppUtils.inflateViewIn(context, R.layout.shaixuan_popwin);

        View headerView = AppUtils.inflateViewIn(context, R.layout.shaixuan_head);
        if (filterPopup == null) {
            filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
        }
        // The popup's height is set to the screen width value from ScreenConstants.
        filterPopup.setHeight(ScreenConstants.screenWidth);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color
                .transparent));
        filterPopup.setBackgroundDrawable(colorDrawable);
        // bgView is made visible whenever the popup is shown, so hiding it on dismiss covers taps
        // outside, the toggles and OK alike.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgView.setVisibility(View.GONE);
            }
        });

        minPriceEdit = (EditText) headerView.findViewById(R.id.etMinPrice);
        maxPriceEdit = (EditText) headerView.findViewById(R.id.etMaxPrice);
        parkView = (TextView) headerView.findViewById(R.id.tvPark);
        // The three toggles work alike: each closes the popup, flips its selected state and its
        // 0/1 flag, and reloads page 1 at once.
        parkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isSelf = 0;
                }else {
                    v.setSelected(true);
                    isSelf = 1;
                }
               refreshProducts();
            }
        });
        goldView = (TextView) headerView.findViewById(R.id.tvGold);
        goldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isGold = 0;
                }else {
                    v.setSelected(true);
                    isGold = 1;
                }
                refreshProducts();
            }
        });
        unionView = (TextView) headerView.findViewById(R.id.tvUnion);
        unionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                if (v.isSelected()) {
                    v.setSelected(false);
                    isUnion = 0;
                }else {
                    v.setSelected(true);
                    isUnion = 1;
                }
                refreshProducts();
            }
        });

        // Clears every filter, leaves the sort as it is, reloads page 1, and keeps the popup open.
        view.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
                refreshProducts();

            }
        });
        // The price boxes are committed only here; fillFilterPopup later rewrites the boxes from
        // priceMin and priceMax, so text typed without OK is replaced when the popup is next
        // opened.
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceMin = minPriceEdit.getText().toString();
                priceMax = maxPriceEdit.getText().toString();
                filterPopup.dismiss();
                refreshProducts();
            }
        });
        ListView mListView = (ListView) view.findViewById(R.id.listView);
        mListView.addHeaderView(headerView);
        // Toggles one value's select flag in place, rebinds the list so it redraws, and reloads
        // page 1 while the popup stays open. The guard returns when position is past the end or
        // the attribute has no values.
        attributeAdapter = new AttributeFilterAdapter2(context, new AttributeFilterAdapter.OnAttributeClickListener() {
            @Override
            public void onAttributeClick(int position, int valuePosition) {
                if (attributes.size()<=position||(attributes.size()==0)||attributes.get(position).getAttributevalueEntitys().size()==0){
                    return;
                }
                if (attributes.get(position).getAttributevalueEntitys().get(valuePosition).isSelect()) {
                    attributes.get(position).getAttributevalueEntitys().get(valuePosition).setSelect(false);
                }else {
                    attributes.get(position).getAttributevalueEntitys().get(valuePosition).setSelect(true);
                }



                attributeAdapter.setAttributes(attributes);
                refreshProducts();
            }
        });
        attributeAdapter.setAttributes(attributes);
        mListView.setAdapter(attributeAdapter);

    }

    /**
     * Clears the three flags, both price fields, every attribute range and every value selection,
     * then rebinds the list; it does not reload, so callers follow it with refreshProducts.
     */
    private void resetFilters() {
        goldView.setSelected(false);
        parkView.setSelected(false);
        unionView.setSelected(false);
        isGold=0;
        isSelf=0;
        isUnion=0;
        minPriceEdit.setText("");
        maxPriceEdit.setText("");
        priceMin="";
        priceMax="";

        for (int i = 0; i < attributes.size(); i++) {
            attributes.get(i).setCmax(0);
            attributes.get(i).setCmin(0);
            if (attributes.get(i).getAttributevalueEntitys()==null){
                continue;
            }
            for (int j = 0; j <attributes.get(i).getAttributevalueEntitys().size() ; j++) {
                attributes.get(i).getAttributevalueEntitys().get(j).setSelect(false);
            }
        }

        attributeAdapter.setAttributes(attributes);
    }



    @Override
    public void onClick(View v) {
        // Every header tap checks the network first, so an offline tap changes neither sort nor
        // filters.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        anchorLocation = new int[2];
        // Records the tapped view's screen position; only the x value is used, as the popup's
        // horizontal offset from filterLayout.
        v.getLocationOnScreen(anchorLocation);
        switch (v.getId()) {
            case R.id.llShuaixuan:
                showFilter();
                break;
            case R.id.tvOrderby:
                orderByView.setSelected(true);
                salesView.setSelected(false);
                priceView.setSelected(false);
                saleArrow.setImageResource(R.drawable.icon_jtsx);
                priceArrow.setImageResource(R.drawable.icon_jtsx);
                // Clearing the sort makes requestProducts leave out both sort keys, so the
                // server's default order applies.
                sortField = "";
                sortOrder = "";
                refreshProducts();
                break;
            case R.id.llPrice:
                swipeLayout.setRefreshing(true);
                // First tap on price selects price ascending; each further tap flips the
                // direction, so taps go asc, desc, asc. The sales arrow is reset to neutral when
                // price takes over.
                if (!TextUtils.isEmpty(sortField) && sortField.equals(priceSortField)) {
                    if (descOrder.equals(sortOrder)) {
                        sortOrder = ascOrder;
                        priceArrow.setImageResource(R.drawable.icon_jts);
                    } else {
                        sortOrder = descOrder;
                        priceArrow.setImageResource(R.drawable.icon_jtx);
                    }
                } else {
                    orderByView.setSelected(false);
                    salesView.setSelected(false);
                    priceView.setSelected(true);
                    sortField = priceSortField;
                    sortOrder = ascOrder;
                    saleArrow.setImageResource(R.drawable.icon_jtsx);
                    priceArrow.setImageResource(R.drawable.icon_jts);
                }
                refreshProducts();
                break;
            case R.id.llSale:
                // Sales starts descending on its first tap and then flips on each tap, the reverse
                // of price.
                if (!TextUtils.isEmpty(sortField) && sortField.equals(saleSortField)) {
                    if (descOrder.equals(sortOrder)) {
                        sortOrder = ascOrder;
                        saleArrow.setImageResource(R.drawable.icon_jts);
                        //升序
                    } else {
                        sortOrder = descOrder;
                        saleArrow.setImageResource(R.drawable.icon_jtx);
                    }
                } else {
                    sortField = saleSortField;
                    sortOrder = descOrder;
                    orderByView.setSelected(false);
                    salesView.setSelected(true);
                    priceView.setSelected(false);
                    saleArrow.setImageResource(R.drawable.icon_jtx);
                    priceArrow.setImageResource(R.drawable.icon_jtsx);
                }
                AppUtils.logNoOp(">>>销量");
                refreshProducts();
                break;


        }
    }


    /**
     * Restores the price boxes from the committed values, or empties them, rebinds the attribute
     * list, then shows the dimmer and the popup at the offset recorded in onClick.
     */
    private void fillFilterPopup() {
        if (!TextUtils.isEmpty(priceMin)) {
            minPriceEdit.setText(priceMin);
        }else {
            minPriceEdit.setText("");
        }
        if (!TextUtils.isEmpty(priceMax)) {
            maxPriceEdit.setText(priceMax);
        }else {
            maxPriceEdit.setText("");
        }
        selectedAttributes.clear();
        attributeAdapter.setAttributes(attributes);
        bgView.setVisibility(View.VISIBLE);
        filterPopup.showAsDropDown(filterLayout, anchorLocation[0], 0);
    }

    /**
     * The four header views all go to onClick, which tells them apart by id.
     */
    protected void bindClicks() {
        orderByView.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }



    /**
     * The popup is built before the first load so attributeAdapter and the price boxes exist
     * before showFilter, fillFilterPopup or resetFilters can use them.
     */
    private void setupFilter() {
        initFilterPopup();
        refreshProducts();
    }
}
