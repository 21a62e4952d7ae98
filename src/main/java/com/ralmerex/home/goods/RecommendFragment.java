/*
 * Builds and runs the home recommendation screen, which shows a banner carousel, a scrolling
 * article line, two countdown sale sections and a series of product, coupon, group-buy, shop and
 * clearance grids. createSuccessView inflates the layout and initView finds every view, gives each
 * list a layout manager and an empty adapter, and then calls initListener to attach click
 * handlers. loadData and onRefresh fetch the index payload with a bearer-token GET request. On
 * success it is parsed into the shared recommend field, and bindIndexData pushes each part into
 * its adapter and hides the parts the payload leaves null or empty. A 401 from either request
 * starts a TokenRefresher, whose onTokenRefreshed callback either reloads the page or clears the
 * session and returns to login. Several pieces of state live across binds and are cancelled before
 * they are replaced and again in onDestroy: the banner scroller, the article Timer and the two
 * CountDownTimers.
 */
package com.ralmerex.home.goods;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.home.LimitTimeActivity;
import com.ralmerex.home.adapter.CouponAdapter;
import com.ralmerex.home.adapter.FlashProductAdapter;
import com.ralmerex.home.adapter.GroupNoticeProductAdapter;
import com.ralmerex.home.adapter.GroupProductAdapter;
import com.ralmerex.home.adapter.LimitSubAdapter;
import com.ralmerex.home.adapter.ProgressProductAdapter;
import com.ralmerex.home.adapter.BannerAdapter2;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.home.adapter.ShopAdapter;
import com.ralmerex.home.adapter.ActivityProductAdapter2;
import com.ralmerex.model.ActivityLimitTime;
import com.ralmerex.model.ActivityProduct;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.AgroupBuy;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Aseckill;
import com.ralmerex.model.Banner;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.ProcessProduct;
import com.ralmerex.model.Product;
import com.ralmerex.model.Recommend;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.model.ShopData;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.SpaceItemDecoration;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.product.BuyCouponActivity;
import com.ralmerex.product.ClearanceProductsActivity;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.supplier.InventorySystemActivity;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.BaseViewHolder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The home recommend tab. It loads the index payload, binds each section and hides the ones the
 * payload leaves out. It also runs the staff shortcut menu and handles token expiry through
 * onTokenRefreshed.
 */
public class RecommendFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnClickListener, TokenRefresher.RefreshCallback{
    /**
     * Set on each successful index response and read by bindIndexData, bindBanners, bindFlashSale
     * and bindAseckill. None of those methods checks it for null, so they may only run after it
     * has been assigned, which loadIndexInfo guarantees by calling bindIndexData only after a
     * non-null parse.
     */
    private Recommend recommend;

    /**
     * Its spinner is cleared in both callbacks of loadIndexInfo and in the offline branch of
     * onRefresh, so every refresh path ends with setRefreshing(false).
     */
    private VpSwipeRefreshLayout swipeRefreshLayout;
    // banner
    private MyImgScroll bannerView;// 图片对象
    /**
     * Dot indicator container passed to bannerView.start along with the dot drawables.
     */
    private LinearLayout bannerLayout;// 点面板
    /**
     * Replaced on every bind. The carousel click listener looks up banners.get(which) by the index
     * the scroller reports, so this list, bannerViews and adImages must stay in the same order.
     */
    private List<Banner> banners;
    /**
     * One ImageView per banner. It is created on the first bind and cleared and refilled on later
     * binds, with the same list object handed to the scroller each time.
     */
    private List<View> bannerViews;// 图片数据
    /**
     * Holds an image file and target URL for each banner, parallel to bannerViews. It is cleared
     * only when a new non-empty banner list arrives.
     */
    private ArrayList<AdverImage> adImages = new ArrayList<>();

    // 限时购
    private LinearLayout flashLayout;
    // 一级别
    private RecyclerView flashSaleRecycler, previewRecycler;
    /**
     * Both adapters are LimitSubAdapter. A click on any item in the first opens the limit-time
     * screen on its default tab, and a click in the second opens it on tab 1, whichever item was
     * tapped.
     */
    private LimitSubAdapter flashSaleAdapter, previewAdapter;
    /**
     * Row containers that bindFlashSale shows or hides independently, depending on whether each
     * list has products.
     */
    private LinearLayout flashSaleLayout, previewLayout;
    /**
     * Written once a second by FlashSaleCountDown with zero-padded values, e.g. "02", "05", "09".
     */
    private TextView flashHourText, flashMinText, flashSecondText;// 小时分秒
    /**
     * Comma-split privilege names, filled only when staffId is positive. It is matched with exact,
     * case-sensitive List.contains checks in initView.
     */
    private String[] privileges;
    // 二级别
    private LinearLayout aseckillLayout;
    /**
     * Container for the products currently on sale in the aseckill section. It is hidden when the
     * payload has no such products.
     */
    private LinearLayout processLayout;
    private RecyclerView processRecycler;
    /**
     * Items open flashUrl, which is captured in bindAseckill. A click does nothing while that URL
     * is empty.
     */
    private FlashProductAdapter processAdapter;
    /**
     * Written once a second by AseckillCountDown.
     */
    private TextView aseckillHourText, aseckillMinText, aseckillSecondText;
    private LinearLayout aseckillPreviewLayout;
    private RecyclerView aseckillPreviewRecycler;
    /**
     * Items open trailUrl, which is also captured in bindAseckill.
     */
    private FlashProductAdapter aseckillPreviewAdapter;
    /**
     * Replaced on each bind after the previous instance is cancelled, and cancelled again in
     * onDestroy, so at most one instance updates the aseckill labels.
     */
    private AseckillCountDown aseckillCountDown;
    /**
     * dividerView separates the two flash-sale rows and aseckillView the two aseckill rows. Each
     * is hidden whenever either row in its section is hidden.
     */
    private View dividerView, aseckillView;
    /**
     * beginTimeText shows the flash-sale trail begin time and trailBeginTimeText the aseckill one.
     * Both keep their previous text when the payload gives an empty time.
     */
    private TextView beginTimeText, trailBeginTimeText;

    // 超级购
    private LinearLayout asuperBuyLayout;
    /**
     * Header row whose click opens superBuyUrl, read at click time.
     */
    private RelativeLayout asuperBuyRelative;
    /**
     * Shows the first entry of the super-buy ad list, and its click handler is rebuilt on each
     * bind.
     */
    private ImageView asuperBuyImage;
    private RecyclerView superBuyRecycler;
    /**
     * Three-column grid whose item clicks all open superBuyUrl.
     */
    private ActivityProductAdapter2 superBuyAdapter;

    // 九宫格
    private RecyclerView adRecycler;
    /**
     * Three-column grid of Banner items. Clicks are dispatched on target type in the same way as
     * the top carousel.
     */
    private BannerAdapter2 nineSquareAdapter;

    // 中部的文章滚动
    private LinearLayout articleLayout;
    /**
     * Receives each new title when the out-animation ends, in step with the in-animation.
     */
    private TextView articleText;
    /**
     * Created anew on every bind that has articles, and cancelled before replacement, on a bind
     * with no articles and in onDestroy.
     */
    private Timer articleTimer;
    /**
     * Advanced on the Timer thread and read when the out-animation ends. It is reset to 0 when a
     * new list is bound.
     */
    private int articleIndex;
    /**
     * Read both on the Timer thread, for the wrap-around check, and on the handler thread, for the
     * title. It can be set to null by a bind with no articles, which the handler checks for.
     */
    private List<ArticleInfo> articleList;
    /**
     * Taken from the first article only and not changed as the ticker rotates, so a tap on the
     * article row opens that first URL.
     */
    private String articleUrl;
    /**
     * Loaded once in initView and reused for every swap, so the listener set on textOutAnim
     * replaces the previous one each time.
     */
    private Animation textInAnim, textOutAnim;

    /**
     * Both are assigned only in bindAseckill, from the aseckill process and trail entries. They
     * stay null until a payload provides them.
     */
    private String flashUrl, trailUrl;
    /**
     * Link URLs captured during bind so that listeners attached once in initListener or onClick
     * read the latest value at click time.
     */
    private String superBuyUrl, presaleUrl, couponUrl;

    // 限时购倒计时
    private FlashSaleCountDown flashCountDown;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. The article Timer sends it message 0 so that the animations and
     * setText run there and not on the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only code handled. Other codes are ignored.
            switch (msg.what) {
                case 0:
                    // A message queued before a later bind set articleList to null can still
                    // arrive, and returning here keeps the listener from indexing a null list.
                    if (articleList == null) {
                        return;
                    }
                    // The title is not changed here. It is changed when the out-animation
                    // finishes, so the old title slides out and the new one comes in with
                    // textInAnim.
                    textOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            articleText.startAnimation(textInAnim);
                            // Uses articleIndex as it is when the animation ends. The Timer thread
                            // advances it, wrapping to 0 past the last article.
                            articleText.setText(articleList.get(articleIndex).getCtitle());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The listener above is installed before this start call so that it sees this
                    // animation's end.
                    articleText.startAnimation(textOutAnim);
                    break;
            }
        }
    };

    // 即将开抢
    private LinearLayout apresaleLayout;
    private RelativeLayout jtcRelative;
    private RecyclerView jtcRecycler;
    private ProgressProductAdapter presaleAdapter;
    private ImageView jtcBannerImage;

    // 超值优惠
    private com.ralmerex.home.adapter.CouponAdapter couponAdapter;
    private LinearLayout couponLayout;
    private RelativeLayout couponRelative;
    private ImageView couponBannerImage;
    private RecyclerView couponRecycler;

    // 精选团购
    private LinearLayout groupLayout;
    private ImageView groupBannerImage;
    private RelativeLayout groupRelative;
    private RecyclerView groupRecycler;
    private GroupProductAdapter groupBuyAdapter;
    private RecyclerView groupNoticeRecycler;
    private GroupNoticeProductAdapter groupNoticeAdapter;

    // 本店精选
    private LinearLayout selfLayout;
    private RelativeLayout selfRelative;
    private ImageView selfBannerImage;
    private RecyclerView selfRecycler;
    private ActivityProductAdapter2 selfAdapter;

    // 推荐店铺
    private LinearLayout shopLayout;
    private ImageView shopBannerImage;
    private RecyclerView shopRecycler;
    private ShopAdapter shopAdapter;

    // 为你推荐
    private LinearLayout recommendLayout;
    private RecyclerView recommendRecycler;
    private ProductAdapter recommendAdapter;

    //清仓
    private LinearLayout clearanceLayout;
    private RelativeLayout clearanceRelative;
    private ImageView clearanceImage;
    private RecyclerView clearanceRecycler;
    private ProductAdapter clearanceAdapter;


    private LinearLayout flashTypeLayout, superTypeLayout, jtcTypeLayout, groupTypeLayout, clearanceTypeLayout;
    private ImageView showDataImage;
    private LinearLayout typeLayout;
    private View backgroundView;
    private LinearLayout kcglLayout, fbspLayout, dpspLayout, wddpLayout, sjzxLayout;
    private boolean typeExpanded = false;
    private int staffId;

    /**
     * Inflates recommend_fragment and runs initView on it before returning, so the view fields
     * used by the bind methods are set before any data can arrive.
     */
    @Override
    protected View createSuccessView() {
        View contentView = AppUtils.inflateView(R.layout.recommend_fragment);
        initView(contentView);
        return contentView;
    }

    /**
     * Finds every view, sizes the banner, gives each RecyclerView a layout manager, decoration and
     * empty adapter, applies staff privileges, and finally calls initListener. The order matters
     * because initListener dereferences the fields assigned here.
     */
    private void initView(View rootView) {
        swipeRefreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // 顶部轮播图
        bannerView = (MyImgScroll) rootView.findViewById(R.id.ad);
        // The height is overwritten just below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // When getActivity() returns null, every activity is finished and initView returns early.
        // All view fields after this point stay null and initListener is never called.
        if (getActivity() == null) {
            ActivityStackManager.getInstance().finishAllActivities();
            return;
        }
        // Scales a 750×300 design ratio to the screen width. For example, 1080 / 750 × 300 = 432
        // px, and the float result is truncated to int.
        int bannerHeight = (int) (ScreenConstants.screenWidth / 750.0F * 300.0F);
        params.height = bannerHeight;
        bannerView.setLayoutParams(params);
        // Dispatches on the banner's target type: 0 opens its URL in the web view unless the URL
        // is empty, 1 loads the limit-time list, and 2 opens product detail. Any other type does
        // nothing.
        bannerView.setOnBannerClickListener(new MyImgScroll.OnBannerClickListener() {
            @Override
            public void onBannerClick(int which) {
                switch (banners.get(which).getTargetType()) {
                    case 0:// 广告 URL
                        String targetUrl = banners.get(which).getTargetUrl();
                        if (TextUtils.isEmpty(targetUrl)) {
                            return;
                        }
                        AppUtils.openWebGoods(context, targetUrl);
                        break;

                    case 1:// 活动
                        requestTimeLimit(0);
                        break;

                    case 2:// 商品多规格
                        Intent intent = new Intent(context, ProductInfoActivity.class);
                        // The target URL is read as a product id. Integer.valueOf throws
                        // NumberFormatException when it is not a decimal integer, and null reaches
                        // Integer.valueOf(String) and throws as well.
                        intent.putExtra("productId", Integer.valueOf(banners.get(which).getTargetUrl()));
                        startActivity(intent);
                        break;
                }
            }
        });

        // Must be assigned before bindBanners passes it to bannerView.start.
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.vb);

        // Top shortcut entries. Each one is handled in onClick by view id.
        flashTypeLayout = (LinearLayout) rootView.findViewById(R.id.llFlashType);
        superTypeLayout = (LinearLayout) rootView.findViewById(R.id.llSuperType);
        jtcTypeLayout = (LinearLayout) rootView.findViewById(R.id.llJtcType);
        groupTypeLayout = (LinearLayout) rootView.findViewById(R.id.llGroupType);
        clearanceTypeLayout = (LinearLayout) rootView.findViewById(R.id.llClearanceType);

        // The article ticker view. Its title is first set in bindIndexData and then swapped by the
        // handler.
        articleText = (TextView) rootView.findViewById(R.id.tvArticle);
        articleLayout = (LinearLayout) rootView.findViewById(R.id.llArticle);
        // Loaded against the hosting activity, which the null check above has already confirmed.
        textInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_in);
        textOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_out);

        flashHourText = (TextView) rootView.findViewById(R.id.tvHour);
        flashMinText = (TextView) rootView.findViewById(R.id.tvMin);
        flashSecondText = (TextView) rootView.findViewById(R.id.tvSecond);

        flashSaleLayout = (LinearLayout) rootView.findViewById(R.id.llFlashSale);
        previewLayout = (LinearLayout) rootView.findViewById(R.id.llPreview);
        flashSaleRecycler = (RecyclerView) rootView.findViewById(R.id.rlFlashSale);
        previewRecycler = (RecyclerView) rootView.findViewById(R.id.rlPreview);
        // This decoration is added to both flashSaleRecycler and processRecycler, and decoration2
        // below to both previewRecycler and aseckillPreviewRecycler. A change to either therefore
        // affects two lists.
        DividerItemDecoration decoration = new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 30, 0);
        flashSaleRecycler.addItemDecoration(decoration);
        // The same pair of calls is made on every list in this method. Nested scrolling is turned
        // off so the list does not run its own nested scroll with its parents, and focus is turned
        // off so the list does not take focus when it is laid out.
        flashSaleRecycler.setNestedScrollingEnabled(false);
        flashSaleRecycler.setFocusable(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        flashSaleRecycler.setLayoutManager(manager);
        // Every adapter starts with null data and is filled later through replaceAll in the bind
        // methods.
        flashSaleAdapter = new LimitSubAdapter(context, null, false);
        flashSaleRecycler.setAdapter(flashSaleAdapter);

        previewRecycler.setNestedScrollingEnabled(false);
        previewRecycler.setFocusable(false);
        LinearLayoutManager previewManager = new LinearLayoutManager(context);
        previewManager.setOrientation(LinearLayoutManager.VERTICAL);
        previewRecycler.setLayoutManager(previewManager);
        DividerItemDecoration decoration2 = new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 30);
        previewRecycler.addItemDecoration(decoration2);
        // A separate LimitSubAdapter so that preview items carry their own click listener, which
        // opens tab 1.
        previewAdapter = new LimitSubAdapter(context, null, false);
        previewRecycler.setAdapter(previewAdapter);

        // 二级别
        dividerView = rootView.findViewById(R.id.fgxView);
        beginTimeText = (TextView) rootView.findViewById(R.id.tvBeginTime);
        flashLayout = (LinearLayout) rootView.findViewById(R.id.llFlash);
        aseckillLayout = (LinearLayout) rootView.findViewById(R.id.llAseckill);
        processLayout = (LinearLayout) rootView.findViewById(R.id.llProcessProduct);
        aseckillHourText = (TextView) rootView.findViewById(R.id.tvAHour);
        aseckillMinText = (TextView) rootView.findViewById(R.id.tvAMin);
        aseckillSecondText = (TextView) rootView.findViewById(R.id.tvASecond);
        processRecycler = (RecyclerView) rootView.findViewById(R.id.processRecyclerView);
        processRecycler.setNestedScrollingEnabled(false);
        processRecycler.setFocusable(false);
        LinearLayoutManager processManager = new LinearLayoutManager(context);
        processManager.setOrientation(LinearLayoutManager.VERTICAL);
        processRecycler.setLayoutManager(processManager);
        processRecycler.addItemDecoration(decoration);
        // Same adapter type as aseckillPreviewAdapter. The two differ only in which URL field
        // their click listeners read.
        processAdapter = new FlashProductAdapter(context, null, false);
        processRecycler.setAdapter(processAdapter);
        aseckillPreviewLayout = (LinearLayout) rootView.findViewById(R.id.llAseckillPreview);
        aseckillPreviewRecycler = (RecyclerView) rootView.findViewById(R.id.previewRecyclerView);
        aseckillPreviewRecycler.setNestedScrollingEnabled(false);
        aseckillPreviewRecycler.setFocusable(false);
        LinearLayoutManager aseckillPreviewManager = new LinearLayoutManager(context);
        aseckillPreviewManager.setOrientation(LinearLayoutManager.VERTICAL);
        aseckillPreviewRecycler.setLayoutManager(aseckillPreviewManager);
        aseckillPreviewRecycler.addItemDecoration(decoration2);
        aseckillPreviewAdapter = new FlashProductAdapter(context, null, false);
        aseckillPreviewRecycler.setAdapter(aseckillPreviewAdapter);


        // 超级购
        aseckillView = rootView.findViewById(R.id.aseckillView);
        trailBeginTimeText = (TextView) rootView.findViewById(R.id.tvTrailBeginTime);
        asuperBuyLayout = (LinearLayout) rootView.findViewById(R.id.llAsuperBuy);
        asuperBuyRelative = (RelativeLayout) rootView.findViewById(R.id.rlAsuperBuy);
        asuperBuyImage = (ImageView) rootView.findViewById(R.id.ivAsuperBuy);
        superBuyRecycler = (RecyclerView) rootView.findViewById(R.id.rlSuperBuy);
        superBuyRecycler.setNestedScrollingEnabled(false);
        superBuyRecycler.setFocusable(false);
        // One spacing value, read from the margin_3 dimension, is shared by the
        // SpaceItemDecoration of each grid below.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.margin_3);
        superBuyRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        // Three columns, so for example seven products lay out as rows of 3, 3 and 1.
        GridLayoutManager gridManager = new GridLayoutManager(context, 3);
        gridManager.setOrientation(GridLayoutManager.VERTICAL);
        superBuyRecycler.setLayoutManager(gridManager);
        superBuyAdapter = new ActivityProductAdapter2(context, null, false);
        superBuyRecycler.setAdapter(superBuyAdapter);

        // 即将开抢
        apresaleLayout = (LinearLayout) rootView.findViewById(R.id.llJtc);
        jtcRelative = (RelativeLayout) rootView.findViewById(R.id.rlJtc);
        jtcRecycler = (RecyclerView) rootView.findViewById(R.id.jtcRecyclerview);
        jtcRecycler.setNestedScrollingEnabled(false);
        jtcRecycler.setFocusable(false);
        // A one-span grid, which lays items out as a single vertical column.
        GridLayoutManager jtcGridManager = new GridLayoutManager(context, 1);
        jtcGridManager.setOrientation(GridLayoutManager.VERTICAL);
        jtcRecycler.setLayoutManager(jtcGridManager);
        presaleAdapter = new ProgressProductAdapter(context, null, false);
        jtcRecycler.setAdapter(presaleAdapter);
        jtcBannerImage = (ImageView) rootView.findViewById(R.id.ivJtcBanner);

        // 超值优惠券
        couponLayout = (LinearLayout) rootView.findViewById(R.id.llCoupon);
        couponRelative = (RelativeLayout) rootView.findViewById(R.id.rlCoupon);
        couponBannerImage = (ImageView) rootView.findViewById(R.id.ivCouponBanner);
        couponRecycler = (RecyclerView) rootView.findViewById(R.id.couponRecyclerview);
        couponRecycler.setNestedScrollingEnabled(false);
        couponRecycler.setFocusable(false);
        couponRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        // Two columns for coupon cards.
        GridLayoutManager couponGridManager = new GridLayoutManager(context, 2);
        couponGridManager.setOrientation(GridLayoutManager.VERTICAL);
        couponRecycler.setLayoutManager(couponGridManager);
        couponAdapter = new CouponAdapter(context, null, false);
        couponRecycler.setAdapter(couponAdapter);

        // 精选团购
        groupLayout = (LinearLayout) rootView.findViewById(R.id.llGroup);
        groupBannerImage = (ImageView) rootView.findViewById(R.id.ivGroup);
        groupRelative = (RelativeLayout) rootView.findViewById(R.id.rlGroup);
        groupRecycler = (RecyclerView) rootView.findViewById(R.id.groupRecyclerview);
        groupRecycler.setNestedScrollingEnabled(false);
        groupRecycler.setFocusable(false);
        groupRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager groupGridManager = new GridLayoutManager(context, 3);
        groupGridManager.setOrientation(GridLayoutManager.VERTICAL);
        groupRecycler.setLayoutManager(groupGridManager);
        groupBuyAdapter = new GroupProductAdapter(context, null, false);
        groupRecycler.setAdapter(groupBuyAdapter);
        groupNoticeRecycler = (RecyclerView) rootView.findViewById(R.id.groupNoticeRecyclerview);
        groupNoticeRecycler.setNestedScrollingEnabled(false);
        groupNoticeRecycler.setFocusable(false);
        groupNoticeRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager groupNoticeGridManager = new GridLayoutManager(context, 3);
        groupNoticeGridManager.setOrientation(GridLayoutManager.VERTICAL);
        groupNoticeRecycler.setLayoutManager(groupNoticeGridManager);
        // A second three-column grid in the same section, filled from the group-buy trail
        // products.
        groupNoticeAdapter = new GroupNoticeProductAdapter(context,null, false);
        groupNoticeRecycler.setAdapter(groupNoticeAdapter);

        // 本店精选
        selfLayout = (LinearLayout) rootView.findViewById(R.id.llSelf);
        selfRelative = (RelativeLayout) rootView.findViewById(R.id.rlSelf);
        selfBannerImage = (ImageView) rootView.findViewById(R.id.ivSelfBanner);
        selfRecycler = (RecyclerView) rootView.findViewById(R.id.selfRecyclerview);
        selfRecycler.setNestedScrollingEnabled(false);
        selfRecycler.setFocusable(false);
        selfRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager selfGridManager = new GridLayoutManager(context, 3);
        selfGridManager.setOrientation(GridLayoutManager.VERTICAL);
        selfRecycler.setLayoutManager(selfGridManager);
        // Uses the same adapter type as the super-buy grid, but its item clicks have no listener
        // attached in initListener.
        selfAdapter = new ActivityProductAdapter2(context, null, false);
        selfRecycler.setAdapter(selfAdapter);

        // 推荐店铺
        shopLayout = (LinearLayout) rootView.findViewById(R.id.llShop);
        shopBannerImage = (ImageView) rootView.findViewById(R.id.ivShopBanner);
        shopRecycler = (RecyclerView) rootView.findViewById(R.id.shopRecyclerview);
        shopRecycler.setNestedScrollingEnabled(false);
        shopRecycler.setFocusable(false);
        shopRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager shopGridManager = new GridLayoutManager(context, 3);
        shopGridManager.setOrientation(GridLayoutManager.VERTICAL);
        shopRecycler.setLayoutManager(shopGridManager);
        // Its item clicks open the shop's own URL with the shop id as a parameter.
        shopAdapter = new ShopAdapter(context, null, false);
        shopRecycler.setAdapter(shopAdapter);

        // 为你推荐
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.llRecommend);
        recommendRecycler = (RecyclerView) rootView.findViewById(R.id.recommendRecyclerview);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setFocusable(false);
        recommendRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager recommendGridManager = new GridLayoutManager(context, 2);
        recommendGridManager.setOrientation(GridLayoutManager.VERTICAL);
        recommendRecycler.setLayoutManager(recommendGridManager);
        // Two-column product grid whose clicks open product detail by id after a network check.
        recommendAdapter = new ProductAdapter(context, null, false);
        recommendRecycler.setAdapter(recommendAdapter);

        //清仓
        clearanceLayout = (LinearLayout) rootView.findViewById(R.id.llClearance);
        clearanceRelative = (RelativeLayout) rootView.findViewById(R.id.rlClearance);
        clearanceImage = (ImageView) rootView.findViewById(R.id.ivClearance);
        clearanceRecycler = (RecyclerView) rootView.findViewById(R.id.clearanceRecyclerview);
        clearanceRecycler.setNestedScrollingEnabled(false);
        clearanceRecycler.setFocusable(false);
        clearanceRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager clearanceGridManager = new GridLayoutManager(context, 2);
        clearanceGridManager.setOrientation(GridLayoutManager.VERTICAL);
        clearanceRecycler.setLayoutManager(clearanceGridManager);
        // Same adapter type and click handling as the recommend grid.
        clearanceAdapter = new ProductAdapter(context, null, false);
        clearanceRecycler.setAdapter(clearanceAdapter);

        showDataImage = (ImageView) rootView.findViewById(R.id.ivShowData);
        // typeLayout is the shortcut menu and backgroundView the overlay behind it. Both are
        // toggled together and tracked by typeExpanded.
        typeLayout = (LinearLayout) rootView.findViewById(R.id.llType);
        backgroundView = rootView.findViewById(R.id.bgView);
        fbspLayout = (LinearLayout) rootView.findViewById(R.id.llFbsp);
        kcglLayout = (LinearLayout) rootView.findViewById(R.id.llKcgl);
        dpspLayout = (LinearLayout) rootView.findViewById(R.id.llDpsp);
        wddpLayout = (LinearLayout) rootView.findViewById(R.id.llWddp);
        sjzxLayout = (LinearLayout) rootView.findViewById(R.id.llSjzx);
        // 员工根据权限决定是否显示
        staffId = PrefsStore.loadInt("staffId", 0);
        if (staffId > 0) {
            // Each comma-separated token must match exactly. For example,
            // "CreateProduct,datacenter" shows the publish and data-centre entries and hides the
            // inventory and review entries.
            privileges = PrefsStore.loadString("pprivilegelist").split(",");
            if (Arrays.asList(privileges).contains("CreateProduct")) {
                fbspLayout.setVisibility(View.VISIBLE);
            } else {
                fbspLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("MyProductList")) {
                kcglLayout.setVisibility(View.VISIBLE);
            } else {
                kcglLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("productagent")) {
                dpspLayout.setVisibility(View.VISIBLE);
            } else {
                dpspLayout.setVisibility(View.GONE);
            }

            if (Arrays.asList(privileges).contains("datacenter")) {
                sjzxLayout.setVisibility(View.VISIBLE);
            } else {
                sjzxLayout.setVisibility(View.GONE);
            }
        }


        // The nine-square grid. Its visibility is set on each bind from the nineSquared list.
        adRecycler = (RecyclerView) rootView.findViewById(R.id.adRecyclerview);
        adRecycler.setNestedScrollingEnabled(false);
        adRecycler.setFocusable(false);
        adRecycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        GridLayoutManager gridBannerManager = new GridLayoutManager(context, 3);
        gridBannerManager.setOrientation(GridLayoutManager.VERTICAL);
        adRecycler.setLayoutManager(gridBannerManager);
        nineSquareAdapter = new BannerAdapter2(context);
        adRecycler.setAdapter(nineSquareAdapter);

        // Called last because every listener below dereferences a field assigned earlier in
        // initView.
        initListener();
    }

    /**
     * 事件的监听
     */
    private void initListener() {
        // These views route to onClick, which tells them apart by view id.
        flashTypeLayout.setOnClickListener(this);
        superTypeLayout.setOnClickListener(this);
        jtcTypeLayout.setOnClickListener(this);
        groupTypeLayout.setOnClickListener(this);
        clearanceTypeLayout.setOnClickListener(this);
        clearanceRelative.setOnClickListener(this);

        jtcRelative.setOnClickListener(this);
        couponRelative.setOnClickListener(this);
        articleLayout.setOnClickListener(this);

        // 推荐店铺
        shopAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<Shop>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Shop item, int position) {
                // Shops without a URL are not clickable. Otherwise the id is sent as a string,
                // e.g. shopId 12 becomes "12".
                if (TextUtils.isEmpty(item.getUrl())) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("shopId", "" + item.getShopId());
                AppUtils.openWebGoodsWithParams(context, item.getUrl(), params);
            }
        });

        // 限时购抢购
        flashSaleAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                // Opens the limit-time list on its default tab. The tapped item and position are
                // not used.
                requestTimeLimit(0);
            }
        });
        // 限时购预览
        previewAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                // Passes 1 so the limit-time screen opens on the preview tab.
                requestTimeLimit(1);
            }
        });


        // 特卖--抢购
        processAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                // Empty until a bind with aseckill process products has supplied a URL.
                if (TextUtils.isEmpty(flashUrl)) {
                    return;
                }
                AppUtils.logNoOp("flashUrl>>>" + flashUrl);
                AppUtils.openWebGoods(context, flashUrl);
            }
        });
        // 特卖--预抢到
        aseckillPreviewAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                // Same guard for the aseckill preview URL.
                if (TextUtils.isEmpty(trailUrl)) {
                    return;
                }
                AppUtils.logNoOp("trailUrl>>>" + trailUrl);
                AppUtils.openWebGoods(context, trailUrl);
            }
        });

        // Both group-buy grids open the same fixed group-buy list page, whichever item is tapped.
        groupBuyAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                AppUtils.openWebGoods(context, "https://h5.mall.example/activity/GroupBuyProductList");
            }
        });

        groupNoticeAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                AppUtils.openWebGoods(context, "https://h5.mall.example/activity/GroupBuyProductList");
            }
        });

        presaleAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                // Opens the presale link captured during the last bind, without an emptiness
                // check.
                AppUtils.openWebGoods(context, presaleUrl);
            }
        });

        couponAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<Coupon>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Coupon item, int position) {
                // Every coupon card opens the coupon-buying screen. The tapped coupon is not
                // passed on.
                startActivity(new Intent(context, BuyCouponActivity.class));
            }
        });

        // 为你推荐
        recommendAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Product item, int position) {
                // Checks connectivity first so that an offline tap shows a toast instead of
                // opening a detail screen that cannot load.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", item.getProductId()));
            }
        });
        //清仓
        clearanceAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Product item, int position) {
                // Same offline guard as the recommend grid.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", item.getProductId()));
            }
        });

        superBuyAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ActivityProduct item, int position) {
                // Ignored until a bind with super-buy data has set the URL.
                if (TextUtils.isEmpty(superBuyUrl)) {
                    return;
                }
                AppUtils.openWebGoods(context, superBuyUrl);
            }
        });

        // 九宫格部分
        nineSquareAdapter.setOnItemClickListener(new com.syrerix.listener.OnItemClickListener<Banner>() {
            @Override
            public void onItemClick(BaseViewHolder holder, Banner item, int position) {
                // The same three-way target-type dispatch as the top carousel, including the
                // numeric parse for type 2.
                switch (item.getTargetType()) {
                    case 0:// 广告 URL
                        String targetUrl = item.getTargetUrl();
                        if (TextUtils.isEmpty(targetUrl)) {
                            return;
                        }
                        AppUtils.openWebGoods(context, targetUrl);
                        break;

                    case 1:// 活动
                        requestTimeLimit(0);
                        break;

                    case 2:// 商品多规格
                        Intent intent = new Intent(context, ProductInfoActivity.class);
                        intent.putExtra("productId", Integer.valueOf(item.getTargetUrl()));
                        startActivity(intent);
                        break;
                }
            }
        });

        // The menu toggle, the overlay and the five staff entries are all handled in onClick.
        showDataImage.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        fbspLayout.setOnClickListener(this);
        kcglLayout.setOnClickListener(this);
        dpspLayout.setOnClickListener(this);
        wddpLayout.setOnClickListener(this);
        sjzxLayout.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        // The content page is shown before the connectivity check, so the offline path moves from
        // it to the error page.
        showSuccessPage();
        // 进入首页，判断网络，无网络时显示重新加载
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
        } else {
            // Loading continues in loadIndexInfo's callbacks, which bind the data or show the
            // error page.
            loadIndexInfo();
        }
    }

    /**
     * 获取抢购数据
     *
     * @param position 0为正在抢购，1为预抢到
     */
    private void requestTimeLimit(final int position) {
        // When offline, the method only shows a toast. No loading dialog is shown and no request
        // is queued.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }

        // The dialog is dismissed first thing in both Volley callbacks, so every response or error
        // closes it.
        LoadingHelper.show(context);
        // The URL-only StringRequest constructor issues a GET.
        StringRequest request = new StringRequest("https://api.mall.example/api/product/getatimebuytimes",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        LoadingHelper.dismiss();
                        // An empty body ends silently. The dialog is already gone and no toast is
                        // shown.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        AppUtils.logNoOp("返回结果：" + result);
                        // A body that does not parse into the envelope shows the data-failure
                        // toast.
                        ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                        if (resultData == null) {
                            AppUtils.showToastResource(R.string.data_fail);
                            return;
                        }
                        if (!resultData.isSuccess()) {
                            // A well-formed envelope with success false shows the server's own
                            // message.
                            AppUtils.showToast(resultData.getMessage());
                            return;
                        }
                        // A null or empty list means no timed sale is running, and the user gets a
                        // toast instead of the screen.
                        List<ActivityLimitTime> limitTimeList = JsonUtils.convertActivityLimitTimes(resultData.getData());
                        if (limitTimeList == null || limitTimeList.size() <= 0) {
                            AppUtils.showToast("活动尚未开始~");
                            return;
                        }
                        Intent intent = new Intent(context, LimitTimeActivity.class);
                        // 预抢到列表时传入位置
                        if (position == 1) {
                            // The position extra is sent only for the preview tab. For position 0
                            // the receiving activity uses its own default.
                            intent.putExtra("position", position);
                        }
                        // The cast requires convertActivityLimitTimes to return an ArrayList. Any
                        // other List implementation would throw ClassCastException here.
                        intent.putParcelableArrayListExtra("activityLimitTimes",
                                (ArrayList<? extends Parcelable>) limitTimeList);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // A null networkResponse means no HTTP response arrived, for example after a
                // timeout or with no connection.
                if (error != null && error.networkResponse != null) {
                    // A 401 starts a token refresh, whose result comes back through onTokenRefreshed. The
                    // failure toast is shown for every error response, 401 included.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        new TokenRefresher(RecommendFragment.this).refreshTokenWithFallback(context);
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            // Headers are built when Volley sends the request, so the access token is read at that
            // moment and a token saved by a refresh is used by the next request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Queued on the app-wide Volley queue, whose default delivery calls the listeners above on
        // the main thread.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 获取首页数据
     */
    private void loadIndexInfo() {
        // Called from loadData and onRefresh. It shows no dialog. Progress is the pull-to-refresh
        // spinner, which both callbacks stop.
        StringRequest request = new StringRequest("https://api.mall.example/api/index/getIndexInfo",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        // 加载完毕
                        swipeRefreshLayout.setRefreshing(false);
                        // Switches to the loaded page before the body is checked, so a response
                        // that fails to parse still ends the loading state and leaves the previous
                        // bind on screen.
                        showLoadedPage();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        AppUtils.logNoOp("返回结果：" + result);
                        ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                        if (resultData == null) {
                            return;
                        }
                        if (!resultData.isSuccess()) {
                            return;
                        }

                        // The data field is parsed a second time, into the Recommend model. A null
                        // result leaves the earlier recommend value replaced by null, and the
                        // method returns before binding.
                        recommend = JsonUtils.fromJson(resultData.getData(), Recommend.class);
                        if (recommend == null) {
                            AppUtils.logNoOp(">>>> 获取首页数据失败");
                            return;
                        }

                        // Reached only with a non-null recommend, which the bind methods rely on.
                        bindIndexData();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 加载完毕
                swipeRefreshLayout.setRefreshing(false);
                if (error != null && error.networkResponse != null) {
                    // On 401 the page does not switch to reload; onTokenRefreshed reloads after a
                    // successful refresh and logs out otherwise. Any other status, or no response
                    // at all, such as a timeout or no connection, shows the reload state.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        new TokenRefresher(RecommendFragment.this).refreshTokenWithFallback(context);
                    } else {
                        showErrorPage();
                    }
                } else {
                    showErrorPage();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // Only one index request is queued per call. Overlapping refreshes each bind their own
        // response in the order they arrive.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 加载数据后绑定数据
     */
    private void bindIndexData() {
        // 广告轮播图
        bindBanners();

        // 九宫格部分
        List<Banner> nineSquaredList = recommend.getNineSquaredList();
        // An empty or missing list hides the grid. Otherwise replaceAll swaps out the previous
        // items.
        if (nineSquaredList == null || nineSquaredList.size() <= 0) {
            adRecycler.setVisibility(View.GONE);
        } else {
            adRecycler.setVisibility(View.VISIBLE);
            nineSquareAdapter.replaceAll(nineSquaredList);
        }

        // 中部绑定文章滚动
        articleList = recommend.getArticleList();
        if (articleList != null && articleList.size() > 0) {
            articleLayout.setVisibility(View.VISIBLE);
            // Shows the first title at once, and the Timer takes over from the second title on.
            articleUrl = articleList.get(0).getUrl();
            articleText.setText(articleList.get(0).getCtitle());
            // Cancels any ticker from an earlier bind so that only one Timer posts messages.
            if (articleTimer != null) {
                articleTimer.cancel();
            }
            // Reset before the new Timer starts so the rotation begins after the first title.
            articleIndex = 0;
            articleTimer = new Timer();
            // The first swap comes after 3 s, then every 3 s, until the timer is cancelled on the
            // next bind or in onDestroy().
            articleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Wraps around the list. With 3 articles the index goes 1, 2, 0, 1, and so on,
                    // and each step asks the handler to animate the swap.
                    articleIndex++;
                    if (articleIndex >= articleList.size()) {
                        articleIndex = 0;
                    }
                    handler.sendEmptyMessage(0);
                }
            }, 3000, 3000);
        } else {
            // With no articles the row is hidden and any running ticker is stopped, but
            // articleList is now null, which the handler guards against.
            articleLayout.setVisibility(View.GONE);
            if (articleTimer != null) {
                articleTimer.cancel();
            }
        }

        // The two countdown sections are bound by their own methods. bindAseckill also captures
        // flashUrl and trailUrl for the aseckill list clicks.
        bindAseckill();
        bindFlashSale();

        // 超级购
        final AgroupBuy<ActivityProduct> asuperBuy = recommend.getAsuperBuy();
        // A null super-buy block hides the whole section.
        if (asuperBuy == null) {
            asuperBuyLayout.setVisibility(View.GONE);
        } else {
            final List<Banner> adList = asuperBuy.getAdList();
            if (adList == null || adList.size() == 0) {
                asuperBuyImage.setVisibility(View.GONE);
            } else {
                asuperBuyImage.setVisibility(View.VISIBLE);
                // Both sizes scale a 750-wide design to the screen. At 1080 px this gives 1080 /
                // 750 × 702 = 1010 px wide and 1080 / 750 × 180 = 259 px high, after truncation.
                int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight, asuperBuyImage);
                // Only the first ad is shown and clickable, and the listener captures this bind's
                // adList.
                asuperBuyImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (adList.get(0).getTargetType()) {
                            case 0:// 广告 URL
                                String targetUrl = adList.get(0).getTargetUrl();
                                if (TextUtils.isEmpty(targetUrl)) {
                                    return;
                                }
                                AppUtils.openWebGoods(context, targetUrl);
                                break;

                            case 1:// 活动
                                requestTimeLimit(0);
                                break;

                            case 2:// 商品多规格
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }

            // 活动跳转
            superBuyUrl = asuperBuy.getUrl();
            asuperBuyRelative.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(superBuyUrl)) {
                        return;
                    }
                    AppUtils.openWebGoods(context, superBuyUrl);
                }
            });

            // Shown first, then hidden again when the product list is empty. In that case the
            // adapter keeps whatever items it held before.
            asuperBuyLayout.setVisibility(View.VISIBLE);
            List<ActivityProduct> productList = asuperBuy.getProduct();
            if (productList == null || productList.size() == 0) {
                asuperBuyLayout.setVisibility(View.GONE);
            } else {
                superBuyAdapter.replaceAll(productList);
            }
        }

        // 即将开抢
        final AgroupBuy<ActivityProduct> apresale = recommend.getApresale();
        // A null presale block hides the section. A present block with no products leaves the
        // section visible and the adapter keeps its earlier items.
        if (apresale == null) {
            apresaleLayout.setVisibility(View.GONE);
        } else {
            final List<Banner> adList = apresale.getAdList();
            if (adList == null || adList.size() == 0) {
                jtcBannerImage.setVisibility(View.GONE);
            } else {
                jtcBannerImage.setVisibility(View.VISIBLE);
                int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight,jtcBannerImage);
                jtcBannerImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (adList.get(0).getTargetType()) {
                            case 0:// 广告 URL
                                String targetUrl = adList.get(0).getTargetUrl();
                                if (TextUtils.isEmpty(targetUrl)) {
                                    return;
                                }
                                AppUtils.openWebGoods(context, targetUrl);
                                break;

                            case 1:// 活动
                                requestTimeLimit(0);
                                break;

                            case 2:// 商品多规格
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }

            // 活动跳转
            presaleUrl = apresale.getUrl();
            apresaleLayout.setVisibility(View.VISIBLE);
            List<ActivityProduct> jtcProductList = apresale.getProduct();
            if (jtcProductList == null || jtcProductList.size() == 0) {
            } else {
                presaleAdapter.replaceAll(jtcProductList);
            }
        }

        // 超值优惠
        AgroupBuy<Coupon> acouponSeckill = recommend.getAcouponSeckill();
        // Shown whenever the coupon block is present, even with an empty coupon list, in which
        // case the adapter keeps its previous coupons.
        if (acouponSeckill == null) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            final List<Banner> adList = acouponSeckill.getAdList();
            if (adList == null || adList.size() == 0) {
                couponBannerImage.setVisibility(View.GONE);
            } else {
                couponBannerImage.setVisibility(View.VISIBLE);
                int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight,couponBannerImage);
                couponBannerImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (adList.get(0).getTargetType()) {
                            case 0:// 广告 URL
                                String targetUrl = adList.get(0).getTargetUrl();
                                if (TextUtils.isEmpty(targetUrl)) {
                                    return;
                                }
                                AppUtils.openWebGoods(context, targetUrl);
                                break;

                            case 1:// 活动
                                requestTimeLimit(0);
                                break;

                            case 2:// 商品多规格
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }

            // 活动跳转
            couponUrl = acouponSeckill.getUrl();

            List<Coupon> couponList = acouponSeckill.getProduct();
            if (couponList == null || couponList.size() == 0) {
            } else {
                couponAdapter.replaceAll(couponList);
            }
        }

        // 精选团购
        AgroupBuy agroupBuy = recommend.getAgroupBuy();
        // The group-buy block is read as a raw AgroupBuy, so its lists are used unchecked. The
        // process list fills the main grid and the trail list fills the notice grid.
        if (agroupBuy == null) {
            groupLayout.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            final List<Banner> adList = agroupBuy.getAdList();
            if (adList == null || adList.size() == 0) {
                groupBannerImage.setVisibility(View.GONE);
            } else {
                groupBannerImage.setVisibility(View.VISIBLE);
                int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight,groupBannerImage);
                groupBannerImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (adList.get(0).getTargetType()) {
                            case 0:// 广告 URL
                                String targetUrl = adList.get(0).getTargetUrl();
                                if (TextUtils.isEmpty(targetUrl)) {
                                    return;
                                }
                                AppUtils.openWebGoods(context, targetUrl);
                                break;

                            case 1:// 活动
                                requestTimeLimit(0);
                                break;

                            case 2:// 商品多规格
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }

            // 活动跳转
            final String groupUrl = agroupBuy.getUrl();
            groupRelative.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.openWebGoods(context, groupUrl);
                }
            });

            // An empty process list leaves the grid with its previous contents. The same applies
            // to the notice list below.
            List<ActivityProduct> groupList = agroupBuy.getProcessProduct();
            if (groupList == null || groupList.size() == 0) {

            } else {
                groupBuyAdapter.replaceAll(groupList);
            }

            List<ActivityProduct> groupNoticeList = agroupBuy.getTrailProduct();
            if (groupNoticeList == null || groupNoticeList.size() == 0) {

            } else {
                groupNoticeAdapter.replaceAll(groupNoticeList);
            }
        }

        // 本店精选
        AgroupBuy<ActivityProduct> self = recommend.getSelf();
        // A null block hides the section, and so does a block whose ad list and product list are
        // both empty. Otherwise the banner row is shown or hidden on its own.
        if (self == null) {
            selfLayout.setVisibility(View.GONE);
        } else {
            selfLayout.setVisibility(View.VISIBLE);
            final List<Banner> adList = self.getAdList();
            List<ActivityProduct> producList = self.getProduct();

            if ((adList == null || adList.size() == 0) && (producList == null || producList.size() == 0)) {
                selfLayout.setVisibility(View.GONE);
            } else {
                if (adList == null || adList.size() == 0) {
                    // Both the banner container and the image are hidden, unlike other sections,
                    // which hide only the image.
                    selfRelative.setVisibility(View.GONE);
                    selfBannerImage.setVisibility(View.GONE);
                } else {
                    selfRelative.setVisibility(View.VISIBLE);
                    selfBannerImage.setVisibility(View.VISIBLE);
                    int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                    int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                    ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight, selfBannerImage);
                    selfBannerImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (adList.get(0).getTargetType()) {
                                case 0:// 广告 URL
                                    String targetUrl = adList.get(0).getTargetUrl();
                                    if (TextUtils.isEmpty(targetUrl)) {
                                        return;
                                    }
                                    AppUtils.openWebGoods(context, targetUrl);
                                    break;

                                case 1:// 活动
                                    requestTimeLimit(0);
                                    break;

                                case 2:// 商品多规格
                                    Intent intent = new Intent(context, ProductInfoActivity.class);
                                    intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                    startActivity(intent);
                                    break;
                            }
                        }
                    });
                }

                if (producList == null || producList.size() == 0) {

                } else {
                    selfAdapter.replaceAll(producList);
                }
            }
        }

        // 推荐店铺
        ShopData shop = recommend.getShop();
        // Shown whenever the shop block exists. An empty shop list leaves the grid's earlier shops
        // in place.
        if (shop == null) {
            shopLayout.setVisibility(View.GONE);
        } else {
            shopLayout.setVisibility(View.VISIBLE);
            final List<Banner> adList = shop.getAdList();
            List<Shop> shopList = shop.getShopList();
            if (adList == null || adList.size() == 0) {
                shopBannerImage.setVisibility(View.GONE);
            } else {
                shopBannerImage.setVisibility(View.VISIBLE);
                int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight,shopBannerImage);
                shopBannerImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (adList.get(0).getTargetType()) {
                            case 0:// 广告 URL
                                String targetUrl = adList.get(0).getTargetUrl();
                                if (TextUtils.isEmpty(targetUrl)) {
                                    return;
                                }
                                AppUtils.openWebGoods(context, targetUrl);
                                break;

                            case 1:// 活动
                                requestTimeLimit(0);
                                break;

                            case 2:// 商品多规格
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }

            if (shopList == null || shopList.size() == 0) {

            } else {
                shopAdapter.replaceAll(shopList);
            }
        }

        // 为你推荐
        List<Product> productList = recommend.getRecommendProductList();
        // Hides the recommend grid when there are no products. Otherwise it replaces the items.
        if (productList == null || productList.size() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendAdapter.replaceAll(productList);
        }

        //清仓
        final AgroupBuy<Product> aclearProduct = recommend.getAclear();
        // The clearance block is hidden only when it is null. Products replace the grid only when
        // non-empty.
        if (aclearProduct == null) {
            clearanceLayout.setVisibility(View.GONE);
        } else {
            clearanceLayout.setVisibility(View.VISIBLE);
            final List<Banner> adList = aclearProduct.getAdList();
            if (adList == null || adList.size() == 0) {
                clearanceImage.setVisibility(View.GONE);
            } else {
                clearanceImage.setVisibility(View.VISIBLE);
                int imageWidth = (int) (ScreenConstants.screenWidth / 750.0f * 702.0f);
                int imageHeight = (int) (ScreenConstants.screenWidth / 750.0f * 180.0f);
                ImageLoader.load(adList.get(0).getImageFile(), imageWidth, imageHeight,clearanceImage);
                clearanceImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (adList.get(0).getTargetType()) {
                            case 0:// 广告 URL
                                String targetUrl = adList.get(0).getTargetUrl();
                                if (TextUtils.isEmpty(targetUrl)) {
                                    return;
                                }
                                AppUtils.openWebGoods(context, targetUrl);
                                break;

                            case 1:// 活动
                                requestTimeLimit(0);
                                break;

                            case 2:// 商品多规格
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("productId", Integer.valueOf(adList.get(0).getTargetUrl()));
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }
            List<Product> aclearList = aclearProduct.getProduct();
            // With an empty list the section stays visible and keeps the grid's previous products.
            if (aclearList != null && aclearList.size() > 0) {
                clearanceAdapter.replaceAll(aclearList);
            }

        }


    }

    /**
     * 轮播图
     */
    private void bindBanners() {
        // The first call creates the list. Later calls stop the scroller before clearing the views
        // it was cycling through.
        if (bannerViews == null) {
            bannerViews = new ArrayList<View>();
        } else {
            bannerView.stop();
            bannerViews.clear();
        }
        // Stored in the field so that the carousel click listener resolves indexes against the
        // current list.
        banners = recommend.getBannerList();
        // With no banners, the scroller stays stopped, start is not called again, and adImages
        // keeps its previous entries.
        if (banners == null || banners.size() <= 0) {
        } else {
            // Cleared only here, so adImages is rebuilt whenever there are new banners to show.
            adImages.clear();
            for (int i = 0; i < banners.size(); i++) {
                // The ImageViews are created against the hosting activity, and the image itself is
                // loaded by the scroller from adImages.
                ImageView view = new ImageView(getActivity());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                bannerViews.add(view);
                adImages.add(new AdverImage(banners.get(i).getImageFile(), banners.get(i).getTargetUrl()));
            }

            // 自定义bottom布局
            bannerView.start(getActivity(), bannerViews, 4000, bannerLayout,
                    R.layout.item_ad_bottom, R.id.ad_item_v,
                    R.drawable.dot_focused, R.drawable.dot_normal, adImages);
        }
    }

    /**
     * 限时购
     */
    private void bindFlashSale() {
        // A null timed-buy block hides the whole flash section. Otherwise getProductList() must be
        // non-null because it is dereferenced for both rows.
        final Aseckill atimedbuy = recommend.getAtimedbuy();
        if (atimedbuy == null) {
            flashLayout.setVisibility(View.GONE);
            return;
        }

        flashLayout.setVisibility(View.VISIBLE);
        // 正在特卖
        final ProcessProduct processProduct = atimedbuy.getProductList().getProcessProduct();
        // A missing process entry hides the on-sale row and the divider, and no countdown is
        // started.
        if (processProduct == null) {
            flashSaleLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            flashSaleLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);

            //直接获取停止时间
            String endTime = processProduct.getEndTime();

            // The value is split as H:M:S and used as the length of the countdown, so it is
            // treated as time remaining. For example, "02:30:15" becomes 7,200,000 + 1,800,000 +
            // 15,000 = 9,015,000 ms.
            String[] time = null;
            if (!TextUtils.isEmpty(endTime)) {
                time = endTime.split(":");
            }

            // Anything other than exactly three parts skips the restart, so any countdown from an
            // earlier bind keeps running. Long.valueOf throws NumberFormatException on non-numeric
            // parts.
            if (time != null && time.length == 3) {
                final long hourMillis = Long.valueOf(time[0]) * 1000 * 3600;
                final long minuteMillis = Long.valueOf(time[1]) * 1000 * 60;
                final long secondMillis = Long.valueOf(time[2]) * 1000;

                // This runs inside a Volley callback already on the main thread, so the block runs
                // straight away. Cancelling first ensures only one countdown writes the labels.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (flashCountDown != null) {
                            flashCountDown.cancel();
                        }

                        flashCountDown = new FlashSaleCountDown(hourMillis + minuteMillis + secondMillis, 1000);
                        flashCountDown.start();
                    }
                });

            }
            // An empty product list hides the row and divider even though the countdown has
            // already been restarted.
            List<ActivityProduct> productList = processProduct.getProduct();
            if (productList == null || productList.size() == 0) {
                flashSaleLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                flashSaleAdapter.replaceAll(productList);
            }
        }

        // 预抢到
        ProcessProduct trailProduct = atimedbuy.getProductList().getTrailProduct();
        // A missing trail entry hides the preview row and the divider, but the section itself
        // stays visible.
        if (trailProduct == null) {
            previewLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);
            String beginTime = trailProduct.getBeginTime();
            // An empty begin time keeps the text from the previous bind.
            if (!TextUtils.isEmpty(beginTime)) {
                beginTimeText.setText(beginTime);
            }
            List<ActivityProduct> productList = trailProduct.getProduct();
            if (productList == null || productList.size() == 0) {
                previewLayout.setVisibility(View.GONE);
                // When the on-sale row is also hidden, the whole section goes. When the on-sale
                // row is showing, only the divider goes, so one visible row never shows a divider
                // beneath it.
                if (flashSaleLayout.getVisibility() == View.GONE) {
                    flashLayout.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
            } else {
                previewAdapter.replaceAll(productList);
            }
        }
    }

    /**
     * 特卖
     */
    private void bindAseckill() {
        // The same structure as bindFlashSale, for the aseckill block and its own views and
        // countdown.
        Aseckill aseckill = recommend.getAseckill();
        if (aseckill == null) {
            aseckillLayout.setVisibility(View.GONE);
            return;
        }

        aseckillLayout.setVisibility(View.VISIBLE);
        // 正在特卖
        ProcessProduct processProduct = aseckill.getProductList().getProcessProduct();
        if (processProduct == null) {
            processLayout.setVisibility(View.GONE);
            aseckillView.setVisibility(View.GONE);
        } else {
            processLayout.setVisibility(View.VISIBLE);
            aseckillView.setVisibility(View.VISIBLE);

            //直接获取停止时间
            String endTime = processProduct.getEndTime();
            // Captured even when the product list turns out to be empty, so the field always
            // reflects the latest process entry.
            flashUrl = processProduct.getUrl();
            String[] time = null;
            if (!TextUtils.isEmpty(endTime)) {
                time = endTime.split(":");
            }

            // "00:45:30", for example, starts a 2,730,000 ms countdown. A malformed value leaves
            // any earlier countdown running.
            if (time != null && time.length == 3) {
                final long hourMillis = Long.valueOf(time[0]) * 1000 * 3600;
                final long minuteMillis = Long.valueOf(time[1]) * 1000 * 60;
                final long secondMillis = Long.valueOf(time[2]) * 1000;

                // Already on the main thread here, because Volley delivers there, so the old
                // countdown is cancelled and the new one starts at once.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (aseckillCountDown != null) {
                            aseckillCountDown.cancel();
                        }

                        aseckillCountDown = new AseckillCountDown(hourMillis + minuteMillis + secondMillis, 1000);
                        aseckillCountDown.start();
                    }
                });

            }
            List<ActivityProduct> productList = processProduct.getProduct();
            if (productList == null || productList.size() == 0) {
                processLayout.setVisibility(View.GONE);
                aseckillView.setVisibility(View.GONE);
            } else {
                processAdapter.replaceAll(productList);
            }
        }

        // 预抢到
        ProcessProduct trailProduct = aseckill.getProductList().getTrailProduct();
        // No trail entry hides the preview row and its divider. trailUrl then keeps its value from
        // an earlier bind.
        if (trailProduct == null) {
            aseckillPreviewLayout.setVisibility(View.GONE);
            aseckillView.setVisibility(View.GONE);
        } else {
            aseckillPreviewLayout.setVisibility(View.VISIBLE);
            String beginTime = trailProduct.getBeginTime();
            // Captured before the product check, so it is updated even when the preview row ends
            // up hidden.
            trailUrl = trailProduct.getUrl();
            if (!TextUtils.isEmpty(beginTime)) {
                trailBeginTimeText.setText(beginTime);
            }
            List<ActivityProduct> productList = trailProduct.getProduct();
            if (productList == null || productList.size() == 0) {
                aseckillPreviewLayout.setVisibility(View.GONE);
                // Hides the whole aseckill section only when neither row has anything to show.
                if (processLayout.getVisibility() == View.GONE) {
                    aseckillLayout.setVisibility(View.GONE);
                } else {
                    aseckillView.setVisibility(View.GONE);
                }
            } else {
                aseckillPreviewAdapter.replaceAll(productList);
            }
        }
    }

    @Override
    public void onTokenRefreshed(boolean isSuccess) {
        // On success the page reloads through loadData, which repeats the network check, and the
        // category-refresh action is broadcast so the category tab reloads as well.
        if (isSuccess) {
            loadData();
            // 刷新分类
            context.sendBroadcast(new Intent("czy.ACTION_HOME_CATE"));
        } else {
            // The member name and mobile are read before clearAll and written back afterwards, so
            // those two values outlive the wipe of all other stored preferences.
            String staffName = PrefsStore.getMemberName();
            String staffPhone = PrefsStore.getMobile();
            PrefsStore.clearAll();
            PrefsStore.setMemberName(staffName);
            PrefsStore.setMobile(staffPhone);
            AppUtils.showToast("登录超时，已退出登录");
            // Obtained before the activities are finished, then used to cancel every notification
            // this app has posted.
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ActivityStackManager.getInstance().finishAllActivities();
            // Ends the JMessage IM session alongside the local logout.
            JMessageClient.logout();
            notifyManager.cancelAll();
            // The login flag is set false after the clear and restore, then the login screen is
            // started.
            PrefsStore.setLogin(false);
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @Override
    public void onRefresh() {
        // When offline, a toast is shown and the spinner is stopped straight away, because no
        // request callback will run to stop it.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            // The spinner is stopped here because loadIndexInfo, whose callbacks normally clear it,
            // is not called.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // 刷新分类
        context.sendBroadcast(new Intent("czy.ACTION_HOME_CATE"));
        // Unlike loadData, this does not switch page states first. The current content stays in
        // place until the response is bound.
        loadIndexInfo();
    }

    @Override
    public void onClick(View v) {
        // A single handler for every view registered in initListener, told apart by view id.
        // Unknown ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.llFlashType://抢购
                // Opens the limit-time list on its default tab, the same as a flash-sale item tap.
                requestTimeLimit(0);
                break;

            case R.id.llSuperType://超级购
                AppUtils.openWebGoods(context, "https://h5.mall.example/activity/SuperBuyProductList");
                break;

            case R.id.llJtcType://即将开抢
                AppUtils.openWebGoods(context, "https://h5.mall.example/activity/PresaleproductList");
                break;

            case R.id.llGroupType://团购
                AppUtils.openWebGoods(context, "https://h5.mall.example/activity/GroupBuyProductList");
                break;

            // The clearance header and the clearance shortcut both open the clearance product
            // screen.
            case R.id.rlClearance://进入清仓
                startActivity(new Intent(context, ClearanceProductsActivity.class));
                break;

            case R.id.llClearanceType://进入清仓
                startActivity(new Intent(context, ClearanceProductsActivity.class));
                break;

            case R.id.llArticle://点击资讯跳转
                // 跳转文章详情页
                if (TextUtils.isEmpty(articleUrl)) {
                    return;
                }
                AppUtils.openWebGoods(context, articleUrl);
                break;

            case R.id.rlJtc://进入商品列表
                // Uses the presale URL from the latest bind, the same value the presale items
                // open.
                AppUtils.openWebGoods(context, presaleUrl);
                break;

            case R.id.rlCoupon://进入购券中心
                startActivity(new Intent(context, BuyCouponActivity.class));
                break;

            case R.id.ivShowData:
                // Toggles the menu and its overlay together and keeps typeExpanded in step, so the
                // next tap does the opposite.
                if (typeExpanded) {
                    typeLayout.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    typeExpanded = false;
                } else {
                    typeLayout.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                    typeExpanded = true;
                }
                break;

            case R.id.bgView:
                // 点击背景收起菜单
                if (typeExpanded) {
                    typeLayout.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    typeExpanded = false;
                }
                break;

            // Each staff entry first collapses the menu and overlay and resets typeExpanded, so
            // the menu is closed on return.
            case R.id.llFbsp://发布商品
                typeLayout.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                typeExpanded = false;
                // The save endpoint is passed to the add-product screen as the saveProduct extra.
                startActivity(new Intent(context, AddProductActivity.class)
                        .putExtra("saveProduct", "https://api.mall.example/api/product/saveproduct"));
                break;

            case R.id.llKcgl:// 库存管理
                typeLayout.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                typeExpanded = false;
                // Opens the native inventory screen. The other entries open web pages.
                startActivity(new Intent(context, InventorySystemActivity.class));
                break;

            case R.id.llDpsp://点评商品
                typeLayout.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                typeExpanded = false;
                // This entry and the two below open fixed web pages through the shared web-goods
                // helper.
                AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductagentList");
                break;

            case R.id.llWddp://我的店铺
                typeLayout.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                typeExpanded = false;
                AppUtils.openWebGoods(context, "https://h5.mall.example/Shop/VShopPreview");
                break;

            case R.id.llSjzx://数据中心
                typeLayout.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                typeExpanded = false;
                AppUtils.openWebGoods(context, "https://h5.mall.example/My/datacenter");
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the carousel, both countdowns and the article Timer before super.onDestroy, so
        // none of them fires into views being torn down.
        if (bannerView != null) {
            bannerView.stop();
        }
        if (flashCountDown != null) {
            flashCountDown.cancel();
        }
        if (aseckillCountDown != null) {
            aseckillCountDown.cancel();
        }
        if (articleTimer != null) {
            articleTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Formats the remaining time once a second into two-digit hour, minute and second strings for
     * the aseckill labels.
     */
    class AseckillCountDown extends CountDownTimer {
        /**
         * Written in onTick and read by the Runnable it posts.
         */
        private String hour, minute, second;

        public AseckillCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Only logs. The labels keep the last values onTick wrote.
            AppUtils.logNoOp(">>>活动已经结束");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Breaks the remaining milliseconds into parts. For 9,015,000 ms: hours = 9,015,000 /
            // 1000 / 3600 = 2, minutes = 1,815,000 / 1000 / 60 = 30, seconds = 15,000 / 1000 = 15.
            long hours = millisUntilFinished / 1000 / 3600;
            long minutes = (millisUntilFinished - hours * 3600 * 1000) / 1000 / 60;
            long seconds = (millisUntilFinished - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
            hour = hours + "";
            minute = minutes + "";
            second = seconds + "";
            // Single digits get a leading zero, so 2 becomes "02". Values of 100 hours or more
            // stay three digits or more.
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            if (second.length() == 1) {
                second = "0" + second;
            }

            // CountDownTimer calls onTick on the thread that created it, which is the main thread
            // here, so the posted block runs straight away.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    aseckillHourText.setText("" + hour);
                    aseckillMinText.setText("" + minute);
                    aseckillSecondText.setText("" + second);

                }
            });
        }
    }


    /**
     * Same arithmetic and padding as AseckillCountDown, but it writes the flash-sale labels.
     */
    class FlashSaleCountDown extends CountDownTimer {
        private String hour, minute, second;

        public FlashSaleCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppUtils.logNoOp(">>>活动已经结束");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For 3,725,000 ms this gives 1 hour, 2 minutes and 5 seconds, shown as "01", "02" and
            // "05".
            long hours = millisUntilFinished / 1000 / 3600;
            long minutes = (millisUntilFinished - hours * 3600 * 1000) / 1000 / 60;
            long seconds = (millisUntilFinished - hours * 3600 * 1000 - minutes * 60 * 1000) / 1000;
            hour = hours + "";
            minute = minutes + "";
            second = seconds + "";

            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            if (second.length() == 1) {
                second = "0" + second;
            }

            // Posts the label update like AseckillCountDown does, and runs at once on the main
            // thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    flashHourText.setText("" + hour);
                    flashMinText.setText("" + minute);
                    flashSecondText.setText("" + second);

                }
            });
        }
    }
}
