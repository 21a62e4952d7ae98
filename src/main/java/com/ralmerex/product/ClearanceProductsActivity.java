/*
 * Shows a paged list of clearance products fetched by POST, with four bars above it that open
 * popups for sort order, a two-level category picker, a shop picker and an attribute, price and
 * flag filter. Every filter change ends in refreshProducts, which resets to page 1 and calls
 * requestProductList; scrolling to the end raises pageIndex instead, and the shared response
 * handler reads refreshMode to decide whether to replace or append rows. On an empty or failed
 * page the handler rolls pageIndex back to lastPageIndex. Categories and shops load on the first
 * tap of their bar, and attribute sets are cached in PrefsStore per product type. requestSeq makes
 * sure only the newest product request changes the screen.
 */
package com.ralmerex.product;

import android.content.Intent;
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
import com.ralmerex.adapter.CategoryAdapter;
import com.ralmerex.adapter.CategoryLevel1Adapter;
import com.ralmerex.adapter.CategoryTextAdapter;
import com.ralmerex.adapter.SelectableItemAdapter;
import com.ralmerex.adapter.SelectedShopAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.TokenRefresher;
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
import com.ralmerex.product.adapter.ClearanceProductAdapter;
import com.ralmerex.set.CartActivity;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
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

public class ClearanceProductsActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private LinearLayout orderbyLayout;
    private TextView orderbyText;
    private LinearLayout cateLayout;
    private TextView cateText;
    private TextView shopText;
    private LinearLayout shopLayout;
    private LinearLayout filterLayout;
    private TextView filterText;
    private VpSwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView productRecyclerView;

    private ClearanceProductAdapter productAdapter;
    private View emptyView;
    private View headerView;
    /**
     * One-based page number sent to the server. pageSize is also the end-of-list test: a page
     * holding fewer than 20 rows is treated as the last one.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Page number before the current request, kept so a failed or empty page can be undone.
     * Example: at page 3, load-more sets this to 3 and pageIndex to 4; if page 4 comes back empty,
     * pageIndex returns to 3, so the next load-more asks for page 4 again.
     */
    private int lastPageIndex;
    private List<Product> products;
    private PopupWindow orderPopup;
    private SelectableItemAdapter sortAdapter;
    private View backgroundView;
    private PopupWindow filterPopup;
    private PopupWindow catePopup;
    private List<Category> categories;
    private CategoryAdapter categoryAdapter;
    /**
     * Either refreshReset or loadMoreFlag. Every caller sets it just before requestProductList,
     * and only the newest response is used, so when the handler reads it, it matches the request
     * being answered.
     */
    private int refreshMode;
    /**
     * Incremented for every product list request; only the response of the latest one is used.
     */
    private int requestSeq;
    /**
     * Attribute groups for the current product type. Selection lives on each AttributeValue's
     * select flag and on the group's cmin/cmax, and the filter adapter and the request builder
     * read the same list objects.
     */
    private List<Attribute> attributes = new ArrayList<>();
    private List<Attribute> selectedAttributes = new ArrayList<>();
    /**
     * Sent on every request; it is 0 when the intent carries no category and is replaced whenever
     * a level-two category is picked.
     */
    private int categoryId;
    /**
     * An empty sortField means server-side default order; sortOrder is only sent together with a
     * non-empty sortField.
     */
    private String sortField;
    private String sortOrder;
    private AttributeFilterAdapter2 attributeAdapter;
    private CategoryLevel1Adapter categoryLevel1Adapter;
    private CategoryTextAdapter categoryLevel2Adapter;
    private ScreenMetrics screenMetrics;

    /**
     * Each of these is 0 or 1 and is flipped by a toggle in the filter header. isSelf is sent even
     * when 0, while isGold and isUnion are only sent when set.
     */
    private int isSelf;
    private int isGold;
    private int isUnion;

    /**
     * Committed price bounds, copied from the edit boxes only when the filter's confirm button is
     * pressed, and sent only when non-empty.
     */
    String minPrice;
    String maxPrice;
    private String extraText;

    /**
     * Position chosen in the sort popup. It starts at 0 to match the popup's default selection, so
     * tapping the default entry again does nothing.
     */
    private int sortIndex;
    private PopupWindow shopPopup;
    private List<Shop> shops;
    private SelectedShopAdapter shopAdapter;
    /**
     * Position in shops. Index 0 is the all-shops entry that showShopPopup inserts.
     */
    private int shopIndex;
    /**
     * Level-one row whose children the category popup is currently showing, together with the
     * chosen child row within it (-1 when none is chosen under this parent).
     */
    private int selectedCategoryIndex = 0;
    private int selectedChildIndex = -1;
    /**
     * Parent and child index of the child whose select flag is currently set, used to clear that
     * flag when another child is picked, even under a different parent.
     */
    private int lastCategoryIndex = -1;
    private int lastChildIndex = -1;
    private String cateName = "分类";
    TextView parkText;
    TextView goldText;
    TextView unionText;
    EditText minPriceEdit;
    EditText maxPriceEdit;
    private String searchKeyword;
    /**
     * 0 means no shop filter, and the shopId key is then left out of the request.
     */
    private int shopId;
    /**
     * Product type of the current category. It keys the cached attribute set, and 0 means the
     * category has no attributes.
     */
    private int productTypeId;
    /**
     * Values for refreshMode: a full reload from page 1, or an append of the next page.
     */
    private final int refreshReset = -1;
    private final int loadMoreFlag = -2;
    /**
     * Screen position of the bar just tapped, filled in onClick. Every popup uses its x value as
     * the drop-down offset, so each show must follow an onClick. The direct and async show paths
     * both start there.
     */
    private int[] anchorLocation;
    private boolean initialized = true;
    /**
     * Sort field and order values sent to the server, chosen in sortItemListener.
     */
    private final String modeSalesKey = "salenum";
    private final String modeTimeKey = "ontime";
    private final String modePriceKey = "miniPrice";
    private final String orderAscKey = "asc";
    private final String orderDescKey = "desc";

    public ClearanceProductsActivity() {
    }

    /**
     * Only sets the layout. All view lookups happen in initData.
     */
    @Override
    protected void initViews() {
        this.setContentView(R.layout.aty_clearance_product);
    }

    /**
     * Binds the bar and list views, sets up the product adapter and its load-more hook, and then
     * calls initFromIntent, which needs those views to be bound.
     */
    @Override
    protected void initData() {
        this.backgroundView = findViewById(R.id.bgView);
        this.orderbyLayout = (LinearLayout) this.findViewById(R.id.llOrderby);
        this.orderbyText = (TextView) this.findViewById(R.id.tvOrderby);
        this.cateLayout = (LinearLayout) this.findViewById(R.id.llCate);
        this.cateText = (TextView) this.findViewById(R.id.tvCate);
        this.shopText = (TextView) this.findViewById(R.id.tvShop);
        this.shopLayout = (LinearLayout) this.findViewById(R.id.llShop);
        this.filterLayout = (LinearLayout) this.findViewById(R.id.llShuaixuan);
        this.filterText = (TextView) this.findViewById(R.id.tvShuaixuan);
        // cartButton comes from the base activity; tapping it opens the cart screen.
        this.cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearanceProductsActivity.this.startActivity(new Intent(ClearanceProductsActivity.this.context, CartActivity.class));
            }
        });
        // Pull-to-refresh calls onRefresh on this activity.
        this.swipeRefreshLayout = (VpSwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.productRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        this.productRecyclerView.addItemDecoration(divider);
        this.productRecyclerView.scrollToPosition(0);
        // Inflated against the list's parent without being attached, so it gets parent layout
        // params; the adapter shows it when a refresh yields no rows.
        this.emptyView = LayoutInflater.from(this.context).inflate(R.layout.goods_empty, (ViewGroup) this.productRecyclerView.getParent(), false);
        // The adapter starts with no list; the first refresh response fills it through
        // replaceAll.
        this.productAdapter = new ClearanceProductAdapter(this.context, null, true);
        // The adapter's footer switches between these three layouts: loading, failed
        // (showErrorView) and no-more (showNoMoreView).
        this.productAdapter.setLoadingView(R.layout.load_loading_layout);
        this.productAdapter.setErrorView(R.layout.load_failed_layout);
        this.productAdapter.setNoMoreView(R.layout.load_end_layout);
        this.productRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        // Called by the adapter when the list reaches its end. It advances one page while
        // remembering the old one in lastPageIndex for rollback.
        this.productAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean userRetry) {
                AppUtils.logNoOp(">>>加载更多");
                // With no network no request is made and pageIndex stays put, so a later load-more
                // asks for the same page.
                if(!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    ClearanceProductsActivity.this.productAdapter.showErrorView();
                } else {
                    ClearanceProductsActivity.this.lastPageIndex = ClearanceProductsActivity.this.pageIndex;
                    ++ClearanceProductsActivity.this.pageIndex;
                    ClearanceProductsActivity.this.refreshMode = ClearanceProductsActivity.this.loadMoreFlag;
                    ClearanceProductsActivity.this.requestProductList();
                }
            }
        });
        this.productRecyclerView.setAdapter(this.productAdapter);
        this.initFromIntent();
    }

    /**
     * Reads the search text, category label, category id and product type from the launching
     * intent, builds the sort and filter popups, and starts the first load. The filter popup must
     * exist before resetFilter, showFilterPanel or a shop pick touch its header views, and
     * creating it here guarantees that.
     */
    private void initFromIntent() {
        this.searchKeyword = this.getIntent().getStringExtra("strSearch");
        if(!TextUtils.isEmpty(this.searchKeyword)) {
            this.searchTextView.setText(this.searchKeyword);
        }

        String title = this.getIntent().getStringExtra("categoryName");
        if(!TextUtils.isEmpty(title)) {
            this.cateText.setText(title);
        }

        // Both ids default to 0 when the extra is absent. 0 means no category, and no product
        // type, so no attribute fetch.
        this.categoryId = this.getIntent().getIntExtra("categoryId", 0);
        this.productTypeId = this.getIntent().getIntExtra("pdtTypeId", 0);
        this.screenMetrics = new ScreenMetrics(this);
        this.initOrderPopup();
        this.initFilterPopup();
        this.refreshProducts();
    }

    /**
     * Pull-to-refresh path. It matches refreshProducts, except that the gesture has already
     * started the spinner, so it only has to be stopped when there is no network.
     */
    @Override
    public void onRefresh() {
        AppUtils.logNoOp(">>>onRefresh");
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            this.swipeRefreshLayout.setRefreshing(false);
        } else {
            this.lastPageIndex = this.pageIndex;
            this.pageIndex = 1;
            this.refreshMode = this.refreshReset;
            this.requestProductList();
        }
    }

    /**
     * Decides how to open the filter. If lastProductTypeId equals productTypeId, the existing
     * popup is reopened as is, keeping any uncommitted price text. If productTypeId is 0, the
     * panel opens with whatever attributes are held. If no cached JSON exists, loadAttributes
     * fetches the set and opens the panel itself. Otherwise the cached set is parsed and used.
     * Example: on first open with productTypeId 5 and no cache, lastProductTypeId is -1, so
     * loadAttributes(5) runs.
     */
    private void toggleFilter() {
        int mPdtTypeId = this.lastProductTypeId;
        AppUtils.logNoOp("mPdtTypeId>>>" + mPdtTypeId);
        AppUtils.logNoOp("pdtTypeId>>>" + this.productTypeId);
        // This shortcut skips showFilterPanel, so lastProductTypeId and the edit boxes are left
        // unchanged.
        if(mPdtTypeId == this.productTypeId) {
            this.filterText.setSelected(true);
            this.backgroundView.setVisibility(View.VISIBLE);
            this.filterPopup.showAsDropDown(this.filterLayout, this.anchorLocation[0], 0);
        } else if(this.productTypeId == 0) {
            this.showFilterPanel();
        } else if(TextUtils.isEmpty(PrefsStore.loadString("udpdtTypeId_" + this.productTypeId))) {
            this.loadAttributes(this.productTypeId);
        } else {
            AppUtils.logNoOp(">>>" + PrefsStore.loadString("udpdtTypeId_" + this.productTypeId));
            List items = JsonUtils.parseAttributes(PrefsStore.loadString("udpdtTypeId_" + this.productTypeId));
            if(items != null && items.size() > 0) {
                AppUtils.logNoOp(">>>" + items.size());
                this.attributes.addAll(items);
            }

            this.showFilterPanel();
        }

    }

    /**
     * Entry point for every filter, sort, shop, category and search change: back to page 1 in
     * reset mode, with the spinner shown while the request runs.
     */
    private void refreshProducts() {
        this.lastPageIndex = this.pageIndex;
        this.pageIndex = 1;
        this.refreshMode = this.refreshReset;
        this.swipeRefreshLayout.setRefreshing(true);
        this.requestProductList();
    }

    /**
     * Builds the JSON body from every filter field and POSTs it. Only the response to the newest
     * call is applied; its success, failure and network-error branches each handle reset mode and
     * load-more mode differently.
     */
    private void requestProductList() {
        JSONObject obj = new JSONObject();

        // If a put here throws, the outer catch only logs it, and whatever part of obj was built
        // is still sent.
        try {
            obj.put("pageIndex", this.pageIndex);
            obj.put("pageSize", this.pageSize);
            obj.put("categoryId", this.categoryId);
            if(this.shopId != 0) {
                obj.put("shopId", this.shopId);
            }

            if(this.isGold != 0) {
                obj.put("isGold", this.isGold);
            }

            if(this.isUnion != 0) {
                obj.put("isUnion", this.isUnion);
            }

            if(!TextUtils.isEmpty(this.minPrice)) {
                obj.put("PriceMin", this.minPrice);
            }

            if(!TextUtils.isEmpty(this.maxPrice)) {
                obj.put("PriceMax", this.maxPrice);
            }

            if(!TextUtils.isEmpty(this.sortField)) {
                obj.put("sortField", this.sortField);
                obj.put("orderMethod", this.sortOrder);
            }

            if(!TextUtils.isEmpty(this.searchKeyword)) {
                obj.put("searchContent", this.searchKeyword);
            }

            // Each attribute with at least one selected value becomes one entry listing those
            // values. An attribute whose inputtype is 0 and whose cmin or cmax is positive also
            // adds a separate range entry. Example: attribute 7 with values A and C selected
            // yields {attributeId 7, inputtype, attributevalueEntitys [A, C]}; if it also has
            // inputtype 0 and cmin 10, a second entry {attributeId 7, inputtype 0, cmin 10, cmax
            // 0} follows. Attributes with no values are skipped entirely, range included.
            JSONArray attrs = new JSONArray();

            // This inner catch stops a failure inside the attribute loop from also dropping the
            // attrs and isSelf keys below.
            try {
                for(int i = 0; i < this.attributes.size(); ++i) {
                    List attributeValueEntitys = this.attributes.get(i).getAttributevalueEntitys();
                    if(attributeValueEntitys != null && attributeValueEntitys.size() != 0) {
                        JSONArray array = new JSONArray();
                        boolean containSeleted = false;

                        int j;
                        JSONObject attributeJsonObject1;
                        for(j = 0; j < attributeValueEntitys.size(); ++j) {
                            if(((AttributeValue)attributeValueEntitys.get(j)).isSelect()) {
                                attributeJsonObject1 = new JSONObject();
                                attributeJsonObject1.put("attrvalueId", ((AttributeValue)attributeValueEntitys.get(j)).getAttrvalueId());
                                attributeJsonObject1.put("attrvalue", ((AttributeValue)attributeValueEntitys.get(j)).getAttrvalue());
                                array.put(attributeJsonObject1);
                                containSeleted = true;
                            }
                        }

                        if(containSeleted) {
                            attributeJsonObject1 = new JSONObject();
                            attributeJsonObject1.put("attributeId", this.attributes.get(i).getAttributeId());
                            attributeJsonObject1.put("inputtype", this.attributes.get(i).getInputtype());
                            attributeJsonObject1.put("attributevalueEntitys", array);
                            attrs.put(attributeJsonObject1);
                        }

                        if(this.attributes.get(i).getInputtype() == 0 && (this.attributes.get(i).getCmin() > 0 || this.attributes.get(i).getCmax() > 0)) {
                            JSONObject rangeJsonObject = new JSONObject();
                            rangeJsonObject.put("attributeId", this.attributes.get(i).getAttributeId());
                            rangeJsonObject.put("inputtype", this.attributes.get(i).getInputtype());
                            rangeJsonObject.put("cmin", this.attributes.get(i).getCmin());
                            rangeJsonObject.put("cmax", this.attributes.get(i).getCmax());
                            attrs.put(rangeJsonObject);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // attrs is sent on every request, as an empty array when nothing is selected.
            obj.put("attrs", attrs);
            obj.put("isSelf", this.isSelf);
            AppUtils.logNoOp(">>>" + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The number is raised before the request is queued, so any response still in flight from
        // an earlier call now fails the comparison in both listeners.
        final int seq = ++this.requestSeq;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/product/getclearproducts", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                AppUtils.logNoOp("jsonObject>>>" + jsonObject.toString());
                // A stale response returns before touching the spinner, pageIndex or the adapter,
                // because a newer request now owns those.
                if(seq != ClearanceProductsActivity.this.requestSeq) {
                    return;
                }
                // The spinner is stopped on every current response, whatever its content.
                ClearanceProductsActivity.this.swipeRefreshLayout.setRefreshing(false);
                if(!TextUtils.isEmpty(jsonObject.toString())) {
                    ResultData result = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                    if(result.isSuccess()) {
                        ProductData productData = JsonUtils.fromJson(result.getData(), ProductData.class);
                        // A successful result with no data object ends the list when loading more
                        // (pageIndex rolled back), and empties the screen when refreshing.
                        if(productData == null) {
                            if(ClearanceProductsActivity.this.refreshMode == ClearanceProductsActivity.this.loadMoreFlag) {
                                ClearanceProductsActivity.this.productAdapter.showNoMoreView();
                                ClearanceProductsActivity.this.pageIndex = ClearanceProductsActivity.this.lastPageIndex;
                                return;
                            }
                            if(ClearanceProductsActivity.this.products != null) {
                                ClearanceProductsActivity.this.products.clear();
                            }

                            ClearanceProductsActivity.this.productAdapter.setEmptyView(ClearanceProductsActivity.this.emptyView);
                            AppUtils.showToast("没有相关商品");
                            return;
                        }

                        List rows = productData.getRows();
                        // Load-more appends. Example with pageSize 20: 13 rows are appended and
                        // the no-more footer appears; 0 rows show the footer and undo the page
                        // increment, so the same page is asked for next time.
                        if(ClearanceProductsActivity.this.refreshMode == ClearanceProductsActivity.this.loadMoreFlag) {
                            if(rows != null && rows.size() != 0) {
                                ClearanceProductsActivity.this.productAdapter.addAll(rows);
                                if(rows.size() < ClearanceProductsActivity.this.pageSize) {
                                    AppUtils.showToast("已经加载完全部商品");
                                    ClearanceProductsActivity.this.productAdapter.showNoMoreView();
                                }
                            } else {
                                ClearanceProductsActivity.this.productAdapter.showNoMoreView();
                                ClearanceProductsActivity.this.pageIndex = ClearanceProductsActivity.this.lastPageIndex;
                                AppUtils.showToast("已经加载完全部商品");
                            }
                        } else {
                            // Reset mode replaces the whole adapter list and scrolls to the top,
                            // and products keeps a reference to the returned rows list. A full
                            // first page of 20 leaves load-more active.
                            ClearanceProductsActivity.this.products = rows;
                            if(ClearanceProductsActivity.this.products != null && ClearanceProductsActivity.this.products.size() != 0) {
                                ClearanceProductsActivity.this.productRecyclerView.scrollToPosition(0);
                                ClearanceProductsActivity.this.productAdapter.replaceAll(ClearanceProductsActivity.this.products);
                                if(ClearanceProductsActivity.this.products.size() < ClearanceProductsActivity.this.pageSize) {
                                    ClearanceProductsActivity.this.productAdapter.showNoMoreView();
                                }
                            } else {
                                ClearanceProductsActivity.this.productAdapter.clearAll();

                                ClearanceProductsActivity.this.productAdapter.setEmptyView(ClearanceProductsActivity.this.emptyView);
                                AppUtils.showToast("没有相关商品");
                            }
                        }
                    } else {
                        if(ClearanceProductsActivity.this.refreshMode == ClearanceProductsActivity.this.loadMoreFlag) {
                            ClearanceProductsActivity.this.pageIndex = ClearanceProductsActivity.this.lastPageIndex;
                            ClearanceProductsActivity.this.productAdapter.showErrorView();
                            return;
                        }
                        if(ClearanceProductsActivity.this.products != null) {
                            ClearanceProductsActivity.this.products.clear();
                            ClearanceProductsActivity.this.productAdapter.replaceAll(ClearanceProductsActivity.this.products);
                        }

                        ClearanceProductsActivity.this.productAdapter.setEmptyView(ClearanceProductsActivity.this.emptyView);
                    }
                } else {
                    if(ClearanceProductsActivity.this.products != null) {
                        ClearanceProductsActivity.this.products.clear();
                        ClearanceProductsActivity.this.productAdapter.replaceAll(ClearanceProductsActivity.this.products);
                    }

                    ClearanceProductsActivity.this.productAdapter.setEmptyView(ClearanceProductsActivity.this.emptyView);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(seq != ClearanceProductsActivity.this.requestSeq) {
                    return;
                }
                ClearanceProductsActivity.this.pageIndex = ClearanceProductsActivity.this.lastPageIndex;
                if(ClearanceProductsActivity.this.refreshMode == ClearanceProductsActivity.this.loadMoreFlag) {
                    ClearanceProductsActivity.this.productAdapter.showErrorView();
                } else {
                    ClearanceProductsActivity.this.swipeRefreshLayout.setRefreshing(false);
                }

                // No networkResponse means the request never got an HTTP answer, so the no-network
                // message is shown. A 401 triggers a token refresh instead of a toast, and other
                // statuses get the generic failure message.
                if(volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if(volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else if(volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(ClearanceProductsActivity.this.context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }

            }
        }) {
            // The token is read from PrefsStore when Volley sends the request, so a token
            // refreshed between enqueue and send is still picked up.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Goes onto the app-wide Volley queue; Volley delivers both listeners on the main thread,
        // which is why they can touch views directly.
        MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the attribute groups for a product type and then opens the filter panel. Without
     * network it returns silently and no panel appears. Type 0 skips the request, clears the held
     * attributes and opens the panel directly. A non-success result leaves the popup closed.
     */
    private void loadAttributes(final int pdtTypeId) {
        if(!AppUtils.isNetworkAvailable()) {
            return;
        }

        if (pdtTypeId == 0) {
            if(this.attributes != null) {
                this.attributes.clear();
            }
            showFilterPanel();
            return;
        }

        // The loading dialog is dismissed at the top of both the success and the error listener.
        LoadingHelper.show(this.context);
        String strUrl = "https://api.shop.example/api/product/getattribute?pdttypeid=" + pdtTypeId;
        AppUtils.logNoOp("strUrl>>>" + strUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String strJson) {
                LoadingHelper.dismiss();
                if(!TextUtils.isEmpty(strJson)) {
                    AppUtils.logNoOp("返回结果：" + strJson);
                    ResultData result = JsonUtils.fromJson(strJson, ResultData.class);
                    if(result.isSuccess()) {
                        List data = JsonUtils.parseAttributes(result.getData());
                        // The raw data string is cached even when it parses to an empty list, so
                        // the next toggleFilter for this type takes the cached branch instead of
                        // fetching again.
                        PrefsStore.saveString("udpdtTypeId_" + pdtTypeId, result.getData());
                        Calendar.getInstance();
                        // The held list is only replaced when the fetch produced at least one
                        // group; otherwise the previous contents stay.
                        if(data != null && data.size() > 0) {
                            ClearanceProductsActivity.this.attributes.clear();
                            ClearanceProductsActivity.this.attributes.addAll(data);
                            AppUtils.logNoOp(">>>>" + ClearanceProductsActivity.this.attributes.size());
                        }

                        ClearanceProductsActivity.this.showFilterPanel();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                // With no HTTP response, or a non-401 status, the generic failure toast is shown;
                // a 401 only refreshes the token.
                if(volleyError != null && volleyError.networkResponse != null) {
                    if(volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(ClearanceProductsActivity.this.context);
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
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the sort popup once; the early return makes repeated calls harmless. Dismissing it
     * hides the dim background and clears the bar's selected state.
     */
    private void initOrderPopup() {
        if (this.orderPopup != null) {
            return;
        }
        View contentView = AppUtils.inflateViewIn(this.context, R.layout.pop_price);
        if(this.orderPopup == null) {
            this.orderPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ListView listView = (ListView)contentView.findViewById(R.id.listView);
        this.sortAdapter = new SelectableItemAdapter(this.context);
        // The order of these entries must match cases 0 to 3 in sortItemListener, which turn a
        // position into a sort field and order.
        String[] orders = new String[]{"默认排序", "最新优先", "价格升序", "价格降序"};
        this.sortAdapter.setSelectedPosition(0);
        this.sortAdapter.setItems(orders);
        listView.setAdapter(this.sortAdapter);
        listView.setOnItemClickListener(this.sortItemListener);
        // Focusable, outside-touchable and given a background drawable, the popup closes when the
        // user taps outside it, and the dismiss listener then resets the bar.
        this.orderPopup.setFocusable(true);
        this.orderPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.transparent));
        this.orderPopup.setBackgroundDrawable(dw);
        this.orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ClearanceProductsActivity.this.backgroundView.setVisibility(View.GONE);
                ClearanceProductsActivity.this.orderbyText.setSelected(false);
            }
        });
    }

    /**
     * Builds and shows the shop popup the first time shops arrive; later taps reopen it from
     * onClick. An all-shops entry is inserted at index 0 of shops itself, so list positions and
     * shops indices line up and index 0 means no shop filter.
     */
    private void showShopPopup() {
        if(this.shopPopup != null) {
            return;
        }

        View contentView = AppUtils.inflateViewIn(this.context, R.layout.pop_price);
        if(this.shopPopup == null) {
            this.shopPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ListView listView = (ListView)contentView.findViewById(R.id.listView);
        this.shopAdapter = new SelectedShopAdapter(this.context);
        Shop shop = new Shop();
        shop.setShopName("全部商家");
        this.shops.add(0, shop);
        this.shopAdapter.setSelectedPosition(0);
        this.shopAdapter.setShops(this.shops);
        listView.setAdapter(this.shopAdapter);
        listView.setOnItemClickListener(this.shopItemListener);
        // Example: 12 shops plus the all-shops entry make 13 rows, more than 9, so the height is
        // capped at the screen-width value instead of wrapping content.
        if(this.shops.size() > 9) {
            this.shopPopup.setHeight(ScreenConstants.screenWidth);
        }

        this.shopPopup.setFocusable(true);
        this.shopPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.transparent));
        this.shopPopup.setBackgroundDrawable(dw);
        this.shopPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ClearanceProductsActivity.this.backgroundView.setVisibility(View.GONE);
                ClearanceProductsActivity.this.shopText.setSelected(false);
            }
        });
        // Unlike the other builders, this shows the popup immediately, because it is reached from
        // the tap that triggered loadShops.
        this.backgroundView.setVisibility(View.VISIBLE);
        this.shopPopup.showAsDropDown(this.shopLayout, this.anchorLocation[0], 0);
        this.shopText.setSelected(true);
    }

    /**
     * Builds the filter popup: a header with price boxes and three flag toggles above an attribute
     * list. Each toggle closes the popup, flips its selected state and its 0/1 field, and reloads
     * at once. Reset clears everything and reloads, and OK commits the price text and reloads.
     * Attribute taps toggle the shared attribute's select flag and reload without closing the
     * popup.
     */
    private void initFilterPopup() {
        View contentView = AppUtils.inflateViewIn(this.context, R.layout.shaixuan_popwin);
        View headerView = AppUtils.inflateViewIn(this.context, R.layout.shaixuan_head);
        if(this.filterPopup == null) {
            this.filterPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The popup height is fixed to the screen-width value instead of wrapping its content.
        this.filterPopup.setHeight(ScreenConstants.screenWidth);
        this.filterPopup.setFocusable(true);
        this.filterPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.transparent));
        this.filterPopup.setBackgroundDrawable(dw);
        this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ClearanceProductsActivity.this.backgroundView.setVisibility(View.GONE);
                ClearanceProductsActivity.this.filterText.setSelected(false);
            }
        });
        this.minPriceEdit = (EditText)headerView.findViewById(R.id.etMinPrice);
        this.maxPriceEdit = (EditText)headerView.findViewById(R.id.etMaxPrice);
        this.parkText = (TextView)headerView.findViewById(R.id.tvPark);
        this.parkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearanceProductsActivity.this.filterPopup.dismiss();
                if(v.isSelected()) {
                    v.setSelected(false);
                    ClearanceProductsActivity.this.isSelf = 0;
                } else {
                    v.setSelected(true);
                    ClearanceProductsActivity.this.isSelf = 1;
                }

                ClearanceProductsActivity.this.refreshProducts();
            }
        });
        this.goldText = (TextView)headerView.findViewById(R.id.tvGold);
        this.goldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearanceProductsActivity.this.filterPopup.dismiss();
                if(v.isSelected()) {
                    v.setSelected(false);
                    ClearanceProductsActivity.this.isGold = 0;
                } else {
                    v.setSelected(true);
                    ClearanceProductsActivity.this.isGold = 1;
                }

                ClearanceProductsActivity.this.refreshProducts();
            }
        });
        this.unionText = (TextView)headerView.findViewById(R.id.tvUnion);
        this.unionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearanceProductsActivity.this.filterPopup.dismiss();
                if(v.isSelected()) {
                    v.setSelected(false);
                    ClearanceProductsActivity.this.isUnion = 0;
                } else {
                    v.setSelected(true);
                    ClearanceProductsActivity.this.isUnion = 1;
                }

                ClearanceProductsActivity.this.refreshProducts();
            }
        });
        contentView.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearanceProductsActivity.this.resetFilter();
                ClearanceProductsActivity.this.refreshProducts();
            }
        });
        contentView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prices are only committed here; text typed and left unconfirmed is overwritten
                // from minPrice and maxPrice the next time showFilterPanel runs.
                ClearanceProductsActivity.this.minPrice = ClearanceProductsActivity.this.minPriceEdit.getText().toString();
                ClearanceProductsActivity.this.maxPrice = ClearanceProductsActivity.this.maxPriceEdit.getText().toString();
                ClearanceProductsActivity.this.filterPopup.dismiss();
                ClearanceProductsActivity.this.refreshProducts();
            }
        });
        ListView listView = (ListView)contentView.findViewById(R.id.listView);
        // The header is added before setAdapter, as ListView requires on older platform versions.
        listView.addHeaderView(headerView);
        this.attributeAdapter = new AttributeFilterAdapter2(this.context, new AttributeFilterAdapter.OnAttributeClickListener() {
            @Override
            public void onAttributeClick(int groupIndex, int childIndex) {
                // Ignores taps for a group index beyond the held list or a group with no values,
                // which can happen after the list is cleared by a category change.
                if(ClearanceProductsActivity.this.attributes.size() > groupIndex && ClearanceProductsActivity.this.attributes.size() != 0 && ClearanceProductsActivity.this.attributes.get(groupIndex).getAttributevalueEntitys().size() != 0) {
                    if(ClearanceProductsActivity.this.attributes.get(groupIndex).getAttributevalueEntitys().get(childIndex).isSelect()) {
                        ClearanceProductsActivity.this.attributes.get(groupIndex).getAttributevalueEntitys().get(childIndex).setSelect(false);
                    } else {
                        ClearanceProductsActivity.this.attributes.get(groupIndex).getAttributevalueEntitys().get(childIndex).setSelect(true);
                    }

                    // The same list is passed back so the adapter redraws the flipped selection
                    // before the reload starts.
                    ClearanceProductsActivity.this.attributeAdapter.setAttributes(ClearanceProductsActivity.this.attributes);
                    ClearanceProductsActivity.this.refreshProducts();
                }
            }
        });
        this.attributeAdapter.setAttributes(this.attributes);
        listView.setAdapter(this.attributeAdapter);
    }

    /**
     * Clears the three flags, both prices (fields and edit boxes), every attribute range and every
     * value selection, but keeps the attribute groups so the popup still lists them. It does not
     * reload; callers call refreshProducts afterwards. It needs initFilterPopup to have run, since
     * it uses the header views.
     */
    private void resetFilter() {
        this.goldText.setSelected(false);
        this.parkText.setSelected(false);
        this.unionText.setSelected(false);
        this.isGold = 0;
        this.isSelf = 0;
        this.isUnion = 0;
        this.minPriceEdit.setText("");
        this.maxPriceEdit.setText("");
        this.minPrice = "";
        this.maxPrice = "";

        for(int i = 0; i < this.attributes.size(); ++i) {
            this.attributes.get(i).setCmax(0);
            this.attributes.get(i).setCmin(0);
            if(this.attributes.get(i).getAttributevalueEntitys() != null) {
                for(int j = 0; j < this.attributes.get(i).getAttributevalueEntitys().size(); ++j) {
                    this.attributes.get(i).getAttributevalueEntitys().get(j).setSelect(false);
                }
            }
        }

        this.attributeAdapter.setAttributes(this.attributes);
    }

    /**
     * Builds the two-level category popup from categories and shows it; it is reached only after a
     * successful category load. A level-one tap swaps the level-two list, and a level-two tap
     * picks the category, clears prices and attributes, and reloads.
     */
    private void showCatePopup() {
        View contentView = AppUtils.inflateViewIn(this.context, R.layout.pop_cate_1);
        if(this.catePopup == null) {
            this.catePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        this.catePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ClearanceProductsActivity.this.backgroundView.setVisibility(View.GONE);
                ClearanceProductsActivity.this.cateText.setSelected(false);
            }
        });
        this.catePopup.setHeight(ScreenConstants.screenWidth);
        this.catePopup.setFocusable(true);
        this.catePopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.transparent));
        this.catePopup.setBackgroundDrawable(dw);
        RecyclerView level1Recycler = (RecyclerView)contentView.findViewById(R.id.cateLevel1);
        level1Recycler.addItemDecoration(new DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0));
        level1Recycler.setLayoutManager(new LinearLayoutManager(this.context));
        this.categoryLevel1Adapter = new CategoryLevel1Adapter(this.context, this.categories, 0, 0);
        this.categoryLevel1Adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Category item, int position) {
                // Tapping the already shown parent does nothing. A new parent resets
                // selectedChildIndex to -1, so any child under it counts as a new pick.
                if(position != ClearanceProductsActivity.this.selectedCategoryIndex) {
                    ClearanceProductsActivity.this.selectedCategoryIndex = position;
                    ClearanceProductsActivity.this.selectedChildIndex = -1;
                    ClearanceProductsActivity.this.categoryLevel1Adapter.selectPosition(position);
                    ClearanceProductsActivity.this.categoryLevel2Adapter.clearAll();
                    // The level-two adapter is emptied first, so prependAll leaves exactly the new
                    // parent's children.
                    ClearanceProductsActivity.this.categoryLevel2Adapter.prependAll(ClearanceProductsActivity.this.categories.get(position).getChildren());
                }

            }
        });
        level1Recycler.setAdapter(this.categoryLevel1Adapter);
        RecyclerView level2Recycler = (RecyclerView)contentView.findViewById(R.id.cateLevel2);
        level2Recycler.addItemDecoration(new DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0));
        this.categoryLevel2Adapter = new CategoryTextAdapter(this.context);
        this.categoryLevel2Adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Category item, int position) {
                ClearanceProductsActivity.this.catePopup.dismiss();
                // Tapping the child already chosen under the shown parent does nothing, though the
                // popup is still dismissed.
                if(position != ClearanceProductsActivity.this.selectedChildIndex) {
                    // Clears the flag on the previously picked child in its own parent's list,
                    // located through lastCategoryIndex and lastChildIndex, which may differ from
                    // the parent shown now.
                    if(ClearanceProductsActivity.this.lastCategoryIndex >= 0 && ClearanceProductsActivity.this.lastCategoryIndex < ClearanceProductsActivity.this.categories.size() && ClearanceProductsActivity.this.categories.get(ClearanceProductsActivity.this.lastCategoryIndex).getChildren() != null && ClearanceProductsActivity.this.categories.get(ClearanceProductsActivity.this.lastCategoryIndex).getChildren().size() > 0) {
                        ClearanceProductsActivity.this.categories.get(ClearanceProductsActivity.this.lastCategoryIndex).getChildren().get(ClearanceProductsActivity.this.lastChildIndex).setSelect(false);
                    }

                    item.setSelect(true);
                    ClearanceProductsActivity.this.categoryLevel2Adapter.notifyDataSetChanged();
                    ClearanceProductsActivity.this.selectedChildIndex = position;
                    ClearanceProductsActivity.this.lastCategoryIndex = ClearanceProductsActivity.this.selectedCategoryIndex;
                    ClearanceProductsActivity.this.lastChildIndex = ClearanceProductsActivity.this.selectedChildIndex;
                    // Child position 0 labels the bar with the parent's name, and other positions
                    // use the child's own name.
                    if (position != 0) {
                        ClearanceProductsActivity.this.cateName = item.getCategoryName();
                    } else if (ClearanceProductsActivity.this.selectedCategoryIndex >= 0 && ClearanceProductsActivity.this.selectedCategoryIndex < ClearanceProductsActivity.this.categories.size()) {
                        ClearanceProductsActivity.this.cateName = ClearanceProductsActivity.this.categories.get(ClearanceProductsActivity.this.selectedCategoryIndex).getCategoryName();
                    }
                    ClearanceProductsActivity.this.cateText.setText("" + ClearanceProductsActivity.this.cateName);
                    // Switching category also switches the product type. Setting lastProductTypeId
                    // to -1 stops toggleFilter from reopening the old attribute popup, and the
                    // attributes and prices are cleared; the three flags and the sort order are
                    // kept.
                    ClearanceProductsActivity.this.categoryId = item.getCategoryId();
                    ClearanceProductsActivity.this.productTypeId = item.getPdtTypeId();
                    ClearanceProductsActivity.this.lastProductTypeId = -1;
                    ClearanceProductsActivity.this.minPrice = "";
                    ClearanceProductsActivity.this.maxPrice = "";
                    if (ClearanceProductsActivity.this.attributes != null) {
                        ClearanceProductsActivity.this.attributes.clear();
                    }
                    ClearanceProductsActivity.this.refreshProducts();
                }
            }
        });
        level2Recycler.setLayoutManager(new LinearLayoutManager(this.context));
        level2Recycler.setAdapter(this.categoryLevel2Adapter);
        // Opens on the first parent and its children, matching the initial selectedCategoryIndex
        // of 0.
        this.categoryLevel1Adapter.selectPosition(0);
        this.categoryLevel2Adapter.prependAll(this.categories.get(0).getChildren());
        this.cateText.setSelected(true);
        this.backgroundView.setVisibility(View.VISIBLE);
        this.catePopup.showAsDropDown(this.cateLayout, this.anchorLocation[0], 0);
    }

    /**
     * Handles taps on the four bars, which require network. The tapped bar's screen position is
     * recorded first because every popup show uses it. Categories and shops are loaded on the
     * first tap; later taps reopen the popups already built.
     */
    @Override
    public void onClick(View v) {
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
        } else {
            this.anchorLocation = new int[2];
            v.getLocationOnScreen(this.anchorLocation);
            switch(v.getId()) {
                case R.id.llCate:
                    if(this.categories == null) {
                        this.loadCategories();
                    } else if(this.catePopup != null) {
                        this.cateText.setSelected(true);
                        this.backgroundView.setVisibility(View.VISIBLE);
                        this.catePopup.showAsDropDown(this.cateLayout, this.anchorLocation[0], 0);
                    }
                    break;
                case R.id.llOrderby:
                    this.orderbyText.setSelected(true);
                    if(this.orderPopup == null) {
                        this.initOrderPopup();
                    }

                    this.backgroundView.setVisibility(View.VISIBLE);
                    this.orderPopup.showAsDropDown(this.orderbyLayout, this.anchorLocation[0], 0);
                    break;
                case R.id.llShop:
                    if(this.shops == null) {
                        this.loadShops();
                        return;
                    } else if(this.shopPopup != null) {
                        this.backgroundView.setVisibility(View.VISIBLE);
                        this.shopPopup.showAsDropDown(this.shopLayout, this.anchorLocation[0], 0);
                        this.shopText.setSelected(true);
                    }
                    break;
                case R.id.llShuaixuan:
                    // This loop only logs range-bearing attributes; the filter itself is opened by
                    // toggleFilter.
                    for(int i = 0; i < this.attributes.size(); ++i) {
                        List attributeValueEntitys = this.attributes.get(i).getAttributevalueEntitys();
                        if(attributeValueEntitys != null && attributeValueEntitys.size() != 0 && this.attributes.get(i).getInputtype() == 0 && (this.attributes.get(i).getCmin() > 0 || this.attributes.get(i).getCmax() > 0)) {
                            AppUtils.logNoOp(">>>attributeId" + this.attributes.get(i).getAttributeId());
                            AppUtils.logNoOp(">>>cmin" + this.attributes.get(i).getCmin());
                        }
                    }

                    this.toggleFilter();
            }
        }

    }

    /**
     * Opens the filter panel. The edit boxes are reset from the committed prices, the attribute
     * list is pushed to the adapter, and the product type shown is recorded. Type 0 is recorded as
     * -1, so a type-0 category never takes toggleFilter's reopen shortcut.
     */
    private void showFilterPanel() {
        if(!TextUtils.isEmpty(this.minPrice)) {
            this.minPriceEdit.setText(this.minPrice);
        } else {
            this.minPriceEdit.setText("");
        }

        if(!TextUtils.isEmpty(this.maxPrice)) {
            this.maxPriceEdit.setText(this.maxPrice);
        } else {
            this.maxPriceEdit.setText("");
        }

        this.selectedAttributes.clear();
        this.attributeAdapter.setAttributes(this.attributes);
        this.backgroundView.setVisibility(View.VISIBLE);
        this.filterText.setSelected(true);
        this.filterPopup.showAsDropDown(this.filterLayout, this.anchorLocation[0], 0);
        if(this.productTypeId == 0) {
            this.lastProductTypeId = -1;
        } else {
            this.lastProductTypeId = this.productTypeId;
        }

    }

    /**
     * Sends taps on the four bars to onClick.
     */
    @Override
    protected void afterCreate() {
        this.cateLayout.setOnClickListener(this);
        this.orderbyLayout.setOnClickListener(this);
        this.filterLayout.setOnClickListener(this);
        this.shopLayout.setOnClickListener(this);
    }

    /**
     * GETs the shop list. On success with at least one shop it builds and shows the shop popup; an
     * empty list shows a toast and leaves shops set, so later taps neither fetch nor show
     * anything. Failures toast, and a 401 also refreshes the token.
     */
    private void loadShops() {
        LoadingHelper.show(this.context);
        String strUrl = "https://api.shop.example/api/product/getclearproductshoplist";
        StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String strJson) {
                AppUtils.logNoOp(">>>成功...." + strJson);
                LoadingHelper.dismiss();
                if(!TextUtils.isEmpty(strJson)) {
                    ResultData result = JsonUtils.fromJson(strJson, ResultData.class);
                    if(result.isSuccess()) {
                        ClearanceProductsActivity.this.shops = JsonUtils.convertShops(result.getData());
                        if (ClearanceProductsActivity.this.shops != null && ClearanceProductsActivity.this.shops.size() > 0) {
                            ClearanceProductsActivity.this.showShopPopup();
                        } else {
                            AppUtils.showToast("暂无商家信息");
                        }
                    } else {
                        AppUtils.showToast(result.getMessage());
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                AppUtils.showToast("获取商家失败");
                if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(ClearanceProductsActivity.this.context);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * GETs the category tree. On success with at least one entry it shows the category popup and
     * caches the tree as JSON in PrefsStore, along with the day of the month it was fetched.
     */
    private void loadCategories() {
        LoadingHelper.show(this.context);
        String strUrl = "https://api.shop.example/api/product/getnewcatelist";
        StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String strJson) {
                AppUtils.logNoOp(">>>成功...." + strJson);
                LoadingHelper.dismiss();
                if(!TextUtils.isEmpty(strJson)) {
                    ResultData result = JsonUtils.fromJson(strJson, ResultData.class);
                    if(result.isSuccess()) {
                        Gson gson = new Gson();
                        ClearanceProductsActivity.this.categories = JsonUtils.parseCategories(result.getData());
                        if(ClearanceProductsActivity.this.categories != null && ClearanceProductsActivity.this.categories.size() > 0) {
                            ClearanceProductsActivity.this.showCatePopup();
                            PrefsStore.saveString("categories", gson.toJson(ClearanceProductsActivity.this.categories));
                            AppUtils.logNoOp(">>>" + gson.toJson(ClearanceProductsActivity.this.categories));
                            // Only the day of the month (1 to 31) is stored, not a full date.
                            PrefsStore.saveInt("categories_time", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        } else {
                            AppUtils.showToast("暂无分类");
                        }
                    } else {
                        AppUtils.showToast(result.getMessage());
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
                if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(ClearanceProductsActivity.this.context);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }

    /**
     * A result with both request code and result code 1 carries a new search text. The list
     * reloads even when that text is empty; searchKeyword is then empty or null, so the
     * searchContent key is left out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(1 == resultCode && requestCode == 1) {
            this.searchKeyword = data.getStringExtra("strSearch");
            if(!TextUtils.isEmpty(this.searchKeyword)) {
                this.searchTextView.setText(this.searchKeyword);
            }

            this.refreshProducts();
        }

    }

    private final int firstType = 1;
    private final int secondType = 2;
    private final int defaultType = 1;
    /**
     * Product type whose attributes the filter popup currently shows. -1 means none, which makes
     * toggleFilter rebuild the panel instead of just reopening it.
     */
    private int lastProductTypeId = -1;
    /**
     * Maps a sort popup position to a sort field and order and reloads. Example: position 3 sets
     * the price field with descending order; position 0 clears both, so the request omits them.
     * The popup is dismissed even when the same position is tapped again, in which case nothing
     * reloads.
     */
    private AdapterView.OnItemClickListener sortItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (ClearanceProductsActivity.this.orderPopup.isShowing()) {
                ClearanceProductsActivity.this.orderPopup.dismiss();
            }
            if (ClearanceProductsActivity.this.sortIndex == position) {
                return;
            }
            ClearanceProductsActivity.this.sortIndex = position;
            ClearanceProductsActivity.this.sortAdapter.setSelectedPosition(position);
            switch (position) {
                case 0:
                    ClearanceProductsActivity.this.orderbyText.setText("排序");
                    ClearanceProductsActivity.this.sortOrder = "";
                    ClearanceProductsActivity.this.sortField = "";
                    break;
                case 1:
                    ClearanceProductsActivity.this.orderbyText.setText("最新优先");
                    ClearanceProductsActivity.this.sortOrder = ClearanceProductsActivity.this.orderDescKey;
                    ClearanceProductsActivity.this.sortField = ClearanceProductsActivity.this.modeTimeKey;
                    break;
                case 2:
                    ClearanceProductsActivity.this.orderbyText.setText("价格升序");
                    ClearanceProductsActivity.this.sortField = ClearanceProductsActivity.this.modePriceKey;
                    ClearanceProductsActivity.this.sortOrder = ClearanceProductsActivity.this.orderAscKey;
                    break;
                case 3:
                    ClearanceProductsActivity.this.orderbyText.setText("价格降序");
                    ClearanceProductsActivity.this.sortField = ClearanceProductsActivity.this.modePriceKey;
                    ClearanceProductsActivity.this.sortOrder = ClearanceProductsActivity.this.orderDescKey;
                    break;
            }
            ClearanceProductsActivity.this.refreshProducts();
        }
    };
    /**
     * Applies a shop pick. Position 0, the all-shops entry, clears shopId so the key is left out;
     * any other position takes that shop's id and name. A new shop also clears every filter before
     * reloading, and a repeat tap only closes the popup.
     */
    private AdapterView.OnItemClickListener shopItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (ClearanceProductsActivity.this.shopPopup.isShowing()) {
                ClearanceProductsActivity.this.shopPopup.dismiss();
            }
            if (ClearanceProductsActivity.this.shopIndex == position) {
                return;
            }
            ClearanceProductsActivity.this.shopIndex = position;
            ClearanceProductsActivity.this.shopAdapter.setSelectedPosition(ClearanceProductsActivity.this.shopIndex);
            if (ClearanceProductsActivity.this.shopIndex == 0) {
                ClearanceProductsActivity.this.shopText.setText("选择商家");
                ClearanceProductsActivity.this.shopId = 0;
            } else {
                ClearanceProductsActivity.this.shopText.setText("" + ClearanceProductsActivity.this.shops.get(ClearanceProductsActivity.this.shopIndex).getShopName());
                ClearanceProductsActivity.this.shopId = ClearanceProductsActivity.this.shops.get(ClearanceProductsActivity.this.shopIndex).getShopId();
            }
            if (ClearanceProductsActivity.this.filterPopup != null) {
                ClearanceProductsActivity.this.resetFilter();
            }
            ClearanceProductsActivity.this.refreshProducts();
        }
    };
}
