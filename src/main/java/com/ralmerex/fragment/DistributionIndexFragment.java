/*
 * Builds a distributor home screen that fetches one index payload over HTTP and spreads it across
 * a shop header, a banner carousel, a module-category list and a two-column grid of recommended
 * products. createSuccessView inflates the layout, and bindViews wires the views, hides menu
 * entries according to stored privileges and registers listeners. loadData or a pull-to-refresh
 * then calls loadIndexData, whose Volley response is parsed into distributionIndex and handed to
 * bindData. A 401 reply starts a token refresh whose callback either reloads the page or logs the
 * user out. The scroll position, compared with the measured shop-header height, toggles a pinned
 * search bar.
 */
package com.ralmerex.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.ralmerex.adapter.ModuleCategoryAdapter;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.Banner;
import com.ralmerex.model.DistributionIndex;
import com.ralmerex.model.ModuleCategory;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.VshopModel;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.product.ProductListActivity;
import com.ralmerex.supplier.InventorySystemActivity;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.zxing.MipcaActivityCapture;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh, click, token-refresh and scroll listener, so the callbacks below are
 * entered from four sources: the swipe layout, any view given setOnClickListener(this),
 * TokenRefresher, and ListeningScrollView.
 */
public class DistributionIndexFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        TokenRefresher.RefreshCallback, ListeningScrollView.ScrollYListener {
    private VpSwipeRefreshLayout refreshLayout;

    private DistributionIndex distributionIndex;
    private VshopModel vshopModel;
    private List<Banner> banners;
    private List<ModuleCategory> moduleCategories;
    private List<Product> recommendProducts;
    private LinearLayout searchLayout;
    private RelativeLayout vshopLayout;
    /**
     * Measured height of the shop header in pixels, captured once after the first layout pass. It
     * stays 0 until then, so before measurement every scrollY >= 0 counts as past the header.
     */
    private int vshopHeight;
    private RelativeLayout searchTopLayout;
    private LinearLayout searchBar;
    private ListeningScrollView scrollView;
    private LinearLayout inventoryLayout;
    private LinearLayout addProductLayout;
    private LinearLayout shopProductLayout;
    private LinearLayout myOrdersLayout;
    private LinearLayout dataCenterLayout;
    private ImageButton scanButton;
    private ImageButton scanButton1;
    private LinearLayout agentLayout;

    /**
     * Role data read from PrefsStore in bindViews. isPartner == 1 together with partnerLevel == 2
     * hides the shop header, the scan area and the pinned search bar; privileges stays null unless
     * staffId is positive.
     */
    private int isPartner;
    private int partnerLevel;
    private int staffId;
    private String[] privileges;

    // 店铺信息
    private TextView mobileText;
    private TextView addressText;
    private RelativeLayout scanLayout;

    private RecyclerView moduleCategoryRecycler;
    private ModuleCategoryAdapter moduleCategoryAdapter;

    private RelativeLayout recommendLayout;
    private LinearLayout recommendContainer;
    private RecyclerView recommendRecycler;
    private ProductAdapter recommendAdapter;

    // 全部菜单
    private ImageView showDataIcon;
    private LinearLayout typeLayout;
    private View bgView;

    // 广告
    private LinearLayout adLayout;
    private MyImgScroll adScroll;
    private LinearLayout dotLayout;
    private List<View> adViews;
    /**
     * Reused across loads; bindAds clears it before refilling so it holds exactly the current
     * banners.
     */
    private ArrayList<AdverImage> adverImages = new ArrayList<>();
    private ImageView shopLogo;
    private TextView shopNameText;

    /**
     * Every branch in onClick that changes the visibility of typeLayout and bgView also updates
     * this flag, so the two views and the flag stay in step.
     */
    private boolean menuOpen = false;// 是否展开全部菜单

    @Override
    protected View createSuccessView() {
        // Inflated with a null parent, so this call does not apply the root's layout_* attributes;
        // the caller attaches the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_main_fxs, null);
        bindViews(view);
        return view;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        scrollView = (ListeningScrollView) view.findViewById(R.id.scrollView);
        scrollView.setScrollYViewListener(this);

        vshopLayout = (RelativeLayout) view.findViewById(R.id.rlVshop);
        shopLogo = (ImageView) view.findViewById(R.id.ivShopLogo);
        shopNameText = (TextView) view.findViewById(R.id.tvShopName);
        mobileText = (TextView) view.findViewById(R.id.tvMobile);
        addressText = (TextView) view.findViewById(R.id.tvAddress);

        adLayout = (LinearLayout) view.findViewById(R.id.llvp);
        adScroll = (MyImgScroll) view.findViewById(R.id.ad);
        // Width matches the parent; the WRAP_CONTENT height is replaced below by a value scaled
        // from the screen width.
        RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // When getActivity() returns null, every activity is finished and binding stops here,
        // before the listeners in setListeners are set.
        if (getActivity() == null) {
            ActivityStackManager.getInstance().finishAllActivities();
            return;
        }
        // 广告高度按屏幕宽度 375:175 缩放
        imgLP.height = (int) (ScreenConstants.screenWidth / 375f * 175f);
        adScroll.setLayoutParams(imgLP);
        adScroll.setOnBannerClickListener(new MyImgScroll.OnBannerClickListener() {
            @Override
            public void onBannerClick(int viewIndex) {
                // viewIndex indexes the banners list set by the latest bindAds; a null or empty
                // target URL makes the tap do nothing.
                String url = banners.get(viewIndex).getTargetUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                AppUtils.openWebGoods(context, url);
            }
        });
        dotLayout = (LinearLayout) view.findViewById(R.id.vb);
        scanLayout = (RelativeLayout) view.findViewById(R.id.rlSaom);

        moduleCategoryRecycler = (RecyclerView) view.findViewById(R.id.moduleCategoryRecyclerView);
        // Nested scrolling is off and focus is refused, so the outer ListeningScrollView does all
        // the scrolling and this list does not take focus.
        moduleCategoryRecycler.setNestedScrollingEnabled(false);
        moduleCategoryRecycler.setFocusable(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        moduleCategoryRecycler.setLayoutManager(linearLayoutManager);

        // Starts without data; bindModuleCategories fills it through replaceAll after each load.
        moduleCategoryAdapter = new ModuleCategoryAdapter(context, null, false);
        moduleCategoryRecycler.setAdapter(moduleCategoryAdapter);

        recommendContainer = (LinearLayout) view.findViewById(R.id.llRecommendProduct);
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rlRecommendProduct);
        recommendRecycler = (RecyclerView) view.findViewById(R.id.recommendRecyclerview);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setFocusable(false);
        // The margin_3 dimension is converted to pixels and used as the gap between grid cells.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_3);
        recommendRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        // Two columns, so recommended products fill the grid row by row, two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recommendRecycler.setLayoutManager(gridLayoutManager);

        recommendAdapter = new ProductAdapter(context, null, false);
        recommendRecycler.setAdapter(recommendAdapter);

        showDataIcon = (ImageView) view.findViewById(R.id.ivShowData);
        typeLayout = (LinearLayout) view.findViewById(R.id.llType);
        bgView = view.findViewById(R.id.bgView);

        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        searchBar = (LinearLayout) view.findViewById(R.id.llSearch1);
        searchTopLayout = (RelativeLayout) view.findViewById(R.id.rlSearchTop);

        scanButton = (ImageButton) view.findViewById(R.id.ibSaom);
        scanButton1 = (ImageButton) view.findViewById(R.id.ibSaom1);

        addProductLayout = (LinearLayout) view.findViewById(R.id.llFbsp);
        inventoryLayout = (LinearLayout) view.findViewById(R.id.llKcgl);
        shopProductLayout = (LinearLayout) view.findViewById(R.id.llDpsp);
        myOrdersLayout = (LinearLayout) view.findViewById(R.id.llWddp);
        dataCenterLayout = (LinearLayout) view.findViewById(R.id.llSjzx);
        agentLayout = (LinearLayout) view.findViewById(R.id.llDl);
        // staffId defaults to 0 when nothing is stored. Only a positive id runs the privilege
        // checks; otherwise the five entries keep the visibility given in the layout file.
        staffId = PrefsStore.loadInt("staffId", 0);

        if (staffId > 0) {
            // The stored list is comma-separated, and matching is exact and case-sensitive through
            // List.contains. Example: "CreateProduct,datacenter" shows the add-product and
            // data-center entries and hides the inventory, shop-product and agent entries.
            privileges = PrefsStore.loadString("pprivilegelist").split(",");
            if (Arrays.asList(privileges).contains("CreateProduct")) {
                addProductLayout.setVisibility(View.VISIBLE);
            } else {
                addProductLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("MyProductList")) {
                inventoryLayout.setVisibility(View.VISIBLE);
            } else {
                inventoryLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("productagent")) {
                shopProductLayout.setVisibility(View.VISIBLE);
            } else {
                shopProductLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("datacenter")) {
                dataCenterLayout.setVisibility(View.VISIBLE);
            } else {
                dataCenterLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("categoryagent")) {
                agentLayout.setVisibility(View.VISIBLE);
            } else {
                agentLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are registered only after the visibility decisions, and are never registered
        // if the early return above was taken.
        setListeners();

        isPartner = PrefsStore.loadInt("ispartner", 0);
        // partnerLevel is parsed only when a level string is stored; otherwise it keeps its
        // previous value, which is 0 on first creation. A non-empty level must be a decimal
        // integer for parseInt.
        if (!TextUtils.isEmpty(PrefsStore.getLevel())) {
            partnerLevel = Integer.parseInt(PrefsStore.getLevel());
        }

        // Level-2 partners lose the shop header and scan area here; onScrollChanged applies the
        // same test to the pinned search bar.
        if (isPartner == 1 && partnerLevel == 2) {
            vshopLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        // Waits for the first layout pass so getMeasuredHeight returns a real size. The listener
        // removes itself on its first call, so later relayouts never update vshopHeight.
        vshopLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vshopLayout.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);

                vshopHeight=vshopLayout.getMeasuredHeight();

                AppUtils.logNoOp(">>>"+vshopLayout.getMeasuredHeight()+","+vshopLayout.getMeasuredWidth());
            }
        });

        searchLayout.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        scanButton1.setOnClickListener(this);

        recommendAdapter.setOnItemClickListener(new OnItemClickListener<Product>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Product product, int position) {
                // Taps on recommended products check connectivity first; without a network only a
                // toast is shown.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }

                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", product.getProductId()));
            }
        });

        showDataIcon.setOnClickListener(this);
        bgView.setOnClickListener(this);
        addProductLayout.setOnClickListener(this);
        inventoryLayout.setOnClickListener(this);
        shopProductLayout.setOnClickListener(this);
        myOrdersLayout.setOnClickListener(this);
        dataCenterLayout.setOnClickListener(this);
        agentLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Switches to the success page first. Without a network, the error page replaces it and no
        // request is sent.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }

        loadIndexData();
    }

    /**
     * 获取首页的业务数据
     */
    private void loadIndexData() {
        final String indexUrl = "https://api.shop.example/api/Index/getdistributionindex";

        StringRequest request = new StringRequest(indexUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs on every reply before the body is inspected, so the refresh spinner
                        // stops even for empty or failed payloads.
                        showLoadedPage();
                        refreshLayout.setRefreshing(false);

                        AppUtils.logNoOp("返回结果：" + response);
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastResource(R.string.data_fail);
                            showErrorPage();
                            return;
                        }

                        // Two-stage parse: first the ResultData envelope, then its data field
                        // parsed again into DistributionIndex. A missing envelope, a false success
                        // flag or an unparsable data field each end on the error page.
                        ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                        if ((resultData != null) && resultData.isSuccess()) {
                            distributionIndex = JsonUtils.fromJson(resultData.getData(), DistributionIndex.class);
                            if (distributionIndex != null) {
                                bindData();
                            } else {
                                showErrorPage();
                                AppUtils.logNoOp(">>>> 获取首页数据失败");
                            }
                        } else {
                            if (resultData != null) {
                                // The server message is toasted only when the envelope parsed; an
                                // unparsable body shows the error page with no toast.
                                AppUtils.showToast(resultData.getMessage());
                            }
                            showErrorPage();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.setRefreshing(false);
                // Errors without an HTTP response, such as timeouts or no connection, go straight
                // to showErrorPage().
                if (volleyError == null || volleyError.networkResponse == null) {
                    showErrorPage();
                } else {
                    AppUtils.logNoOp("code>>>" + volleyError.networkResponse.statusCode);
                    // A 401 reply hands this fragment to TokenRefresher as the callback, and
                    // onTokenRefreshed then reloads or logs out. Every other status code shows the
                    // error page.
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher refresher = new TokenRefresher(DistributionIndexFragment.this);
                        refresher.refreshTokenWithFallback(context);
                    } else {
                        showErrorPage();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // 30-second timeout, zero retries and a 1.0 backoff multiplier: a timed-out request fails
        // once and reaches the error listener without a networkResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 绑定首页获取到的数据
     */
    private void bindData() {
        // Each step reads its own part of distributionIndex, which must already be non-null;
        // loadIndexData guarantees that before calling.
        bindShopInfo();
        bindAds();
        bindModuleCategories();
        bindRecommendProducts();
    }

    /**
     * 绑定店铺信息
     */
    private void bindShopInfo() {
        // A null shop model leaves the header views exactly as they were before this load.
        vshopModel = distributionIndex.getVshopModel();
        if (vshopModel != null) {
            ImageLoader.load(context, vshopModel.getLogo(), shopLogo);
            if (!TextUtils.isEmpty(vshopModel.getShopName())) {
                // Names longer than 13 characters drop to text size 13, which setTextSize(float)
                // interprets as sp. A 14-character name, for example, is shown at 13sp.
                if (vshopModel.getShopName().length() > 13) {
                    float txt1_size = getResources().getDimension(R.dimen.txt_title_size);
                    shopNameText.setTextSize(13);
                }

                shopNameText.setText(vshopModel.getShopName() + "");
            } else {
                // Fallback text shown when the name is null or empty (reads "shop name not set").
                shopNameText.setText("未设置店铺名称");
            }

            // An empty mobile or address leaves the view's previous text in place, so stale values
            // from an earlier load can remain.
            if (!TextUtils.isEmpty(vshopModel.getMobile())) {
                mobileText.setText("电话：" + vshopModel.getMobile());
            }

            if (!TextUtils.isEmpty(vshopModel.getAddress())) {
                addressText.setText("地址：" + vshopModel.getAddress());
            }
        }
    }

    private void bindAds() {
        // The first call creates the list. Later calls stop the running carousel and drop its old
        // views, so a refresh rebuilds the banners from scratch instead of appending to them.
        if (adViews == null) {
            adViews = new ArrayList<>();
        } else {
            adScroll.stop();
            adViews.clear();
        }

        banners = distributionIndex.getVslideadsModelList();
        if (banners != null && banners.size() > 0) {
            adLayout.setVisibility(View.VISIBLE);
            adverImages.clear();
            ImageView imageView;
            // Builds adViews and adverImages in step, one entry per banner, so index i in each
            // matches banners.get(i) and the click index above.
            for (int i = 0; i < banners.size(); i++) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                adViews.add(imageView);

                adverImages.add(new AdverImage(banners.get(i).getImageFile(),
                        banners.get(i).getTargetUrl()));
            }

            // Passes the views, the dot container, the dot item layout and id, the focused and
            // normal dot drawables, and the image/URL pairs to the carousel.
            adScroll.start(getActivity(), adViews, 4000, dotLayout,
                    R.layout.item_ad_bottom, R.id.ad_item_v,
                    R.drawable.dot_focused, R.drawable.dot_normal, adverImages);
        } else {
            // A null or empty banner list hides the whole ad area.
            adLayout.setVisibility(View.GONE);
        }
    }

    private void bindModuleCategories() {
        moduleCategories = distributionIndex.getModuleCategoryList();
        moduleCategoryAdapter.replaceAll(moduleCategories);
    }

    /**
     * 绑定推荐的产品
     */
    private void bindRecommendProducts() {
        recommendProducts = distributionIndex.getRecommendProductList();
        // A null or empty list hides the section, but replaceAll below still receives the same
        // value.
        if (recommendProducts == null || recommendProducts.size() == 0) {
            recommendContainer.setVisibility(View.GONE);
        } else {
            recommendContainer.setVisibility(View.VISIBLE);
        }
        recommendAdapter.replaceAll(recommendProducts);
    }

    @Override
    public void onTokenRefreshed(boolean success) {
        if (success) {
            // loadData runs the network check and the index request again, now with the refreshed
            // token.
            loadData();
        } else {
            // 刷新失败
            String loginName = PrefsStore.getMemberName();
            String mobile = PrefsStore.getMobile();
            PrefsStore.clearAll();
            PrefsStore.setMemberName(loginName);
            PrefsStore.setMobile(mobile);

            AppUtils.showToast("登录超时，已退出登录");
            // Taken from the context field before the activities are finished. The logout then
            // finishes every activity, logs out of JMessageClient, cancels every notification,
            // marks the session logged out and opens LoginActivity.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            ActivityStackManager.getInstance().finishAllActivities();
            JMessageClient.logout();
            notificationManager.cancelAll();
            PrefsStore.setLogin(false);
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    public void onRefresh() {
        // Unlike loadData, this does not switch pages. Without a network it only stops the
        // spinner, leaving the current content on screen.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }

        loadIndexData();
    }

    @Override
    public void onClick(View v) {
        // Each of the two search views opens SearchActivity, and each of the two scan buttons
        // opens the capture screen.
        switch (v.getId()) {
            case R.id.llSearch://搜索
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.bgView://背景空白处
                // Tapping the dimmed background only closes the menu, and only when it is open.
                if (menuOpen) {
                    typeLayout.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    menuOpen = false;
                }

                break;
            case R.id.llFbsp://发布商品
                // Menu entries close the overlay and reset menuOpen before navigating, so the menu
                // is closed when the user returns.
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                menuOpen = false;
                startActivity(new Intent(context, AddProductActivity.class).putExtra("saveProduct",
                        "https://api.shop.example/api/product/saveproduct"));
                break;
            case R.id.llKcgl:// 库存管理
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                menuOpen = false;
                startActivity(new Intent(context, InventorySystemActivity.class));
                break;
            case R.id.llWddp:
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                menuOpen = false;
                AppUtils.openWebGoods(context, "https://h5.shop.example/Shop/VShopPreview");
                break;
            case R.id.llDpsp:// 店铺商品
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                menuOpen = false;
                AppUtils.openWebGoods(context, "https://h5.shop.example/VShop/VproductagentList");
                break;
            case R.id.llSjzx:// 数据中心
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                menuOpen = false;
                AppUtils.openWebGoods(context, "https://h5.shop.example/My/datacenter");
                break;
            case R.id.ivShowData:
                // Toggles typeLayout and bgView together; the bgView branch above gives a second
                // way to close the menu.
                if (menuOpen) {
                    typeLayout.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    menuOpen = false;
                } else {
                    typeLayout.setVisibility(View.VISIBLE);
                    bgView.setVisibility(View.VISIBLE);
                    menuOpen = true;
                }

                break;
            case R.id.ibSaom:
                startActivity(new Intent(context, MipcaActivityCapture.class));
                break;
            case R.id.ibSaom1:
                startActivity(new Intent(context, MipcaActivityCapture.class));
                break;
            case R.id.rlRecommendProduct://推荐产品
                startActivity(new Intent(context, ProductListActivity.class));
                break;
            // The agent entry opens its page without touching the menu state.
            case R.id.llDl://分类代理
                AppUtils.openWebGoods(context, "https://h5.shop.example/VShop/VcategoryagentEdit");
                break;
            case R.id.llSearch1://搜索
                startActivity(new Intent(context, SearchActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void onScrollChanged(int scrollY) {
        // Example: with a 300-px header, scrollY 299 hides the pinned bar and 300 shows it, except
        // for level-2 partners, who never see it.
        if (scrollY >= vshopHeight) {
            if (isPartner == 1 && partnerLevel == 2) {
                searchTopLayout.setVisibility(View.GONE);
            } else {
                searchTopLayout.setVisibility(View.VISIBLE);
            }
        }else{
            searchTopLayout.setVisibility(View.GONE);
        }
    }
}
