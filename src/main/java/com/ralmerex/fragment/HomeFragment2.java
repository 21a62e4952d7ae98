/*
 * Drives a shop home screen. Lazy loading or a pull-to-refresh fetches one home payload. Its
 * sections go into fields, and renderHome then shows or hides each section, fills the adapters,
 * and starts the banner carousel, the flash-sale countdown and a rotating article headline. The
 * menu grid is built locally, with entries that depend on the stored "isdistro" flag. One of two
 * click listeners maps each grid position to a destination, so the order in initHomeCates must
 * match that listener's switch cases. Recommended products are paged locally out of the list
 * already downloaded. A broadcast receiver registered in onActivityCreated triggers reloads and is
 * unregistered in onDestroy.
 */
package com.ralmerex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.HomeCateAdapter;
import com.ralmerex.adapter.ProductListAdapter;
import com.ralmerex.adapter.RecommendGoodsAdapter;
import com.ralmerex.home.ArticleListActivity;
import com.ralmerex.home.CategoryacActivity;
import com.ralmerex.home.CouponCenterActivity;
import com.ralmerex.home.DesignerActivity;
import com.ralmerex.home.FlashSaleVarietiesActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.PintuanActivity;
import com.ralmerex.home.ServiceCenterActivity;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.Advertisement;
import com.ralmerex.model.Alert;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.HomeCate;
import com.ralmerex.model.HomeData;
import com.ralmerex.model.OrderTip;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.PullableLinearLayout;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.set.DisplayPictureActivity;
import com.ralmerex.store.StorePreviewActivity;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.TokenRefresher;
import com.example.online.AlertadActivity;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;
import com.google.gson.Gson;
import com.zxing.MipcaActivityCapture;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for pull-to-refresh, clicks, token-refresh results, footer load-more
 * and scroll position; each interface is answered by a method of the same role further down.
 */
public class HomeFragment2 extends LazyLoadFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TokenRefresher.RefreshCallback,
        PullableLinearLayout.OnLoadListener, ListeningScrollView.ScrollYListener {

    /**
     * 视图及按钮
     */
    private View rootView;
    /**
     * Pull-to-refresh wrapper. When refreshing is true, loadHomeData's callbacks stop its spinner
     * instead of switching pages.
     */
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Footer loader that calls onLoad. Load state 2 is set on it once the local recommended list
     * has no further page to reveal.
     */
    private PullableLinearLayout loadLayout;
    /**
     * Reports each vertical offset to onScrollChanged for bottom detection, and is scrolled back
     * to the top after every render.
     */
    private ListeningScrollView scrollView;
    /**
     * Banner carousel, restarted by initAdBanner on each render. Its click index is used to look
     * up the matching entry in ads.
     */
    private MyImgScroll adView;
    /**
     * Container that receives the banner's indicator dots, handed to adView.start together with
     * the focused and normal dot drawables.
     */
    private LinearLayout dotLayout;
    /**
     * Shortcut menu grid. Its item listener is menuDistroListener or menuListener, chosen in
     * initHomeCates by the "isdistro" preference.
     */
    private MyGridView menuGrid;
    private LinearLayout flashLayout;
    private LinearLayout fightgroupLayout;
    private LinearLayout jxypLayout;
    private LinearLayout jxsTypeLayout;
    private MyGridView topGrid;
    private MyGridView bestGrid;
    /**
     * Target of OverTimeCounter's remaining-time text; it also shows the finished message when the
     * countdown ends.
     */
    private TextView overTimeView;
    private TextView articleView;
    /**
     * Order-tip strip, shown only when loadOrderTips gets a non-empty tip list and hidden by the
     * close icon or an empty result.
     */
    private RelativeLayout orderTipLayout;
    private ImageView closeView;
    private TextView orderTipView;

    /**
     * 列表和适配器
     */
    private List<View> adViews;
    /**
     * Banner entries from the home payload. initAdBanner builds one image view per entry in the
     * same order, so a banner click index looks up the right entry here.
     */
    private List<Advertisement> ads;
    private List<Category> categories;
    private List<Category> jxsCategories;
    private List<Category> jpCategories;
    private List<ArticleInfo> articles;
    private List<Product> bestProducts;
    /**
     * Full recommended-product list from the payload. The top grid only ever gets a prefix of it,
     * and onLoad widens that prefix page by page.
     */
    private List<Product> topProducts;
    private List<Product> activityProducts;
    private List<Product> distroProducts;
    private List<Product> fightgroupProducts;
    /**
     * Menu entries built by initHomeCates. The list position of each entry is the switch value the
     * active menu listener reacts to.
     */
    private List<HomeCate> homeCates;
    /**
     * Tips parsed from the order-tip response; they are joined into one line for the strip.
     */
    private List<OrderTip> orderTips;

    /**
     * Both recommended adapters are created in initViews but attached to their grids only when
     * renderHome runs.
     */
    private RecommendGoodsAdapter bestAdapter;
    private RecommendGoodsAdapter topAdapter;

    /**
     * Horizontal product strips for the distributor, flash-sale and group-buy sections, created
     * empty and filled with replaceAll during rendering.
     */
    private ProductListAdapter jxsAdapter, xsAdapter, fgAdapter;
    private RecyclerView jxsRecycler, xsRecycler, fgRecycler;

    private HomeCateAdapter menuAdapter;

    private int selectedIndex = -1;

    /**
     * 数据
     */
    private ArrayList<AdverImage> adverImages = new ArrayList<AdverImage>();
    /**
     * Headline position. The Timer thread advances and wraps it, while articleHandler reads it on
     * the main thread to pick the title shown.
     */
    private int articleIndex;
    private Animation inAnim;
    private Animation outAnim;
    /**
     * Live countdown. It is cancelled before each render and in onDestroy, so repeated loads do
     * not leave two timers writing the same view.
     */
    private OverTimeCounter overTimer;
    /**
     * Flash-sale end as an "H:M:S" string of remaining time, or null when the payload has no
     * activity block.
     */
    private String overTime;
    /**
     * Background timer that ticks the headline rotation. It is replaced on each render that has
     * articles and cancelled in onDestroy.
     */
    private Timer articleTimer;
    /**
     * Gates automatic load-more in onScrollChanged. It is true only while the local recommended
     * list still has unrevealed items.
     */
    private boolean hasMoreData = false;
    /**
     * Size of topProducts captured at render time; onLoad compares it with pageNo * pageSize to
     * decide whether another page exists.
     */
    private int topCount;

    /**
     * Countdown that formats the remaining time into the given view each tick and hides the
     * flash-sale section when it reaches zero.
     */
    class OverTimeCounter extends CountDownTimer {

        TextView timeView;
        String timeText;

        /**
         * countDownInterval is the tick spacing in milliseconds; renderHome passes 1000, so the
         * text changes once per second.
         */
        public OverTimeCounter(long millisInFuture, long countDownInterval,
                               TextView view) {
            super(millisInFuture, countDownInterval);
            this.timeView = view;
        }

        @Override
        public void onFinish() {
            // At zero the whole flash-sale block is hidden, not only the countdown text.
            timeView.setText("活动已经结束");
            flashLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long hour = 0;
            long minute = 0;
            long second = 0;
            String minStr = "0";
            String secStr = "0";
            // Splits the remaining time into whole hours, minutes and seconds. For example,
            // 90061000 ms gives 25 hours, 1 minute and 1 second; minutes and seconds are then
            // padded to two digits.
            hour = millisUntilFinished / 1000 / 3600;
            minute = (millisUntilFinished - hour * 1000 * 3600) / 1000 / 60;
            second =
                    (millisUntilFinished - hour * 1000 * 3600 - minute * 1000 * 60) / 1000;
            minStr = String.valueOf(minute);
            secStr = String.valueOf(second);
            if (minStr.length() == 1) {
                minStr = "0" + minStr;
            }
            if (secStr.length() == 1) {
                secStr = "0" + secStr;
            }
            // Days appear only when hours exceed 24. The 25-hour example becomes 1天1时01分01秒, while
            // exactly 24 hours still shows as 24时. Hours are never padded.
            if (hour > 24) {// 显示天数
                long d = hour / 24;
                long h = hour % 24;
                timeText = d + "天" + h + "时" + minStr + "分" + secStr + "秒";
            } else {
                timeText = hour + "时" + minStr + "分" + secStr + "秒";
            }
            // The text is built into the timeText field so the posted Runnable reads the latest
            // value when it runs on the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (timeText != null) {
                        timeView.setText(timeText);
                    }
                }
            });
        }
    }

    /**
     * 是否正在下拉刷新，默认为false
     */
    private boolean refreshing = false;

    /**
     * Group-buy categories from the last successful loadPintuanCategories; they are handed to
     * PintuanActivity as a parcelable list.
     */
    private List<CateModel> pintuanCates;
    private List<CateModel> couponCates;

    /**
     * 分类Id,页码，分页大小
     */
    private final int jxsCateId = 15;
    /**
     * Sent as cate_id when opening the 严选产品 goods page, with the cached or freshly loaded
     * jpCategories as children.
     */
    private final int jpCateId = 8;
    private final int serviceCateId = 9;//客服中心

    private final int couponCateId = 11;// 我要领券

    private final int fightgroupCateId = 2;// 拼团购
    /**
     * specialCateId and brandCateId are the ids of the two fixed child categories built by the
     * menu listeners for 特价区 and 招商专区.
     */
    private final int specialCateId = 1;// 特价区
    private final int mallCateId = 13;// 商城购
    private final int brandCateId = 16;// 招商专区

    /**
     * Passed as pCateId on every goods-page intent from this screen; nothing shown here changes it
     * from -1.
     */
    private int parentCateId = -1;
    /**
     * One-based count of recommended pages revealed. onRefresh resets it to 1 and onLoad advances
     * it.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    public HomeFragment2() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here with the host activity, so it must be unregistered in onDestroy, as that
        // method does.
        registerHomeReceiver();
    }

    @Override
    public View createSuccessView() {
        // Inflates the content layout and wires every view before returning it, so later rendering
        // can assume the view fields are set.
        rootView = AppUtils.inflateView(R.layout.fragment_main_home);
        initViews();
        return rootView;
    }

    /**
     * Binds views and listeners and creates the adapters. No network data is touched here;
     * renderHome fills everything later.
     */
    private void initViews() {
        orderTipLayout = (RelativeLayout) rootView.findViewById(R.id.rlOrderTip);
        closeView = (ImageView) rootView.findViewById(R.id.ivClose);
        closeView.setOnClickListener(this);
        rootView.findViewById(R.id.llGoodsAdd).setOnClickListener(this);
        orderTipView = (TextView) rootView.findViewById(R.id.htvInfo);
        // A TextView runs its marquee only while selected, so the joined order tips can scroll as
        // one line.
        orderTipView.setSelected(true);
        refreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // The pull distance, in pixels, needed before a release starts a refresh.
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);

        loadLayout = (PullableLinearLayout) rootView
                .findViewById(R.id.linearLayout);
        loadLayout.setOnLoadListener(this);
        scrollView = (ListeningScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setScrollYViewListener(this);
        // Starts the screen at the top even if the scroll view restored an offset.
        scrollView.smoothScrollTo(0, 0);
        adView = (MyImgScroll) rootView.findViewById(R.id.ad);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Without a host activity the screen size cannot be measured. All activities are finished
        // and the rest of the setup is skipped, leaving the later view fields null.
        if (getActivity() == null) {
            ActivityStackManager.getInstance().finishAllActivities();
            return;
        }
        int screenWidth = new ScreenMetrics(getActivity()).getScreenWidth();
        // Sizes the banner to a 1080:540 ratio of the screen width. For example, a 720-pixel-wide
        // screen gives a 360-pixel banner.
        int height = (int) (screenWidth / 1080f * 540);
        params.height = height;
        adView.setLayoutParams(params);
        adView.setOnBannerClickListener(new MyImgScroll.OnBannerClickListener() {

            @Override
            public void onBannerClick(int index) {
                AppUtils.logNoOp(">>>跳转了");
                // The ad's target_type chooses the destination. Types not listed, such as 2 or 3,
                // fall to the default case and the click does nothing.
                switch (ads.get(index).getTarget_type()) {
                    case 0:// 网页
                        startActivity(new Intent(getActivity(), StorePreviewActivity.class).putExtra("urlStr", ads.get(index).getTarget()));
                        break;
                    case 1:// 商品分类
                        // For category ads the target string is parsed as an integer category id.
                        // A non-numeric target throws NumberFormatException here.
                        startActivity(new Intent(getActivity(), GoodsActivity.class).putExtra("pCateId", 0).putExtra("cate_id", Integer.valueOf(ads.get(index).getTarget())));
                        break;
                    case 4:// 图片展示
                        startActivity(new Intent(getActivity(), DisplayPictureActivity.class));
                        break;
                    case 5:// 拼团购
                        // Group-buy banners first fetch their categories; the activity opens from
                        // that request's success callback, not from here.
                        loadPintuanCategories();
                        break;
                    case 6:// 限时购
                        startActivity(new Intent(getActivity(), FlashSaleVarietiesActivity.class));
                        break;
                    case 7:// 设计师
                        startActivity(new Intent(getActivity(), DesignerActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
        dotLayout = (LinearLayout) rootView.findViewById(R.id.vb);
        menuGrid = (MyGridView) rootView.findViewById(R.id.gridView);
        // The menu adapter starts empty. initHomeCates gives it entries when loadData runs.
        menuAdapter = new HomeCateAdapter(context);
        menuGrid.setAdapter(menuAdapter);
        flashLayout = (LinearLayout) rootView.findViewById(R.id.llFlase);
        fightgroupLayout = (LinearLayout) rootView.findViewById(R.id.llFightgroup);
        jxypLayout = (LinearLayout) rootView.findViewById(R.id.llJxyp);
        bestGrid = (MyGridView) rootView.findViewById(R.id.bestGridView);
        bestGrid.setFocusable(false);
        topGrid = (MyGridView) rootView.findViewById(R.id.topGridView);
        topGrid.setFocusable(false);
        // The adapter is not attached yet; renderHome does setAdapter before the first
        // setProducts.
        bestAdapter = new RecommendGoodsAdapter(context);
        bestGrid.setOnItemClickListener(bestItemListener);

        topAdapter = new RecommendGoodsAdapter(context);
        topGrid.setOnItemClickListener(topItemListener);

        overTimeView = (TextView) rootView.findViewById(R.id.tvOverTime);
        articleView = (TextView) rootView.findViewById(R.id.tvArticle);
        articleView.setOnClickListener(this);
        inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_in);
        outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_out);

        // 经销商
        jxsTypeLayout = (LinearLayout) rootView.findViewById(R.id.llJxsType);
        jxsRecycler = (RecyclerView) rootView.findViewById(R.id.jxsRecyclerview);
        LinearLayoutManager jxsLayoutManager = new LinearLayoutManager(context);
        jxsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//滚动的方向设置为水平
        jxsRecycler.setLayoutManager(jxsLayoutManager);
        // Null initial data. renderHome supplies the list with replaceAll once the payload
        // arrives.
        jxsAdapter = new ProductListAdapter(context, null, false);
        jxsRecycler.setAdapter(jxsAdapter);
        // Routes recycler clicks to onClick's jxsRecyclerview case, which opens the distributor
        // goods page.
        jxsRecycler.setOnClickListener(this);
        jxsAdapter.setOnProductClickListener(jxsItemListener);

        // 秒杀
        xsRecycler = (RecyclerView) rootView.findViewById(R.id.xsRecyclerview);
        LinearLayoutManager xsLayoutManager = new LinearLayoutManager(context);
        xsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//滚动的方向设置为水平
        xsRecycler.setLayoutManager(xsLayoutManager);

        // 拼团购
        fgRecycler = (RecyclerView) rootView.findViewById(R.id.fgRecyclerview);
        LinearLayoutManager fgLayoutManager = new LinearLayoutManager(context);
        fgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//滚动的方向设置为水平
        fgRecycler.setLayoutManager(fgLayoutManager);

        xsAdapter = new ProductListAdapter(context, null, false);
        xsRecycler.setAdapter(xsAdapter);

        fgAdapter = new ProductListAdapter(context, null, false);
        fgRecycler.setAdapter(fgAdapter);
        fgAdapter.setOnProductClickListener(fgItemListener);
        xsAdapter.setOnProductClickListener(xsItemListener);

    }

    /**
     * Pushes the fields filled by loadHomeData into the views. Each optional section is hidden
     * when its list is null or empty, and the timers and carousel are restarted from the new data.
     */
    private void renderHome() {
        //初始化订单提醒
        loadOrderTips();
        // 推荐商品分页
        if (topProducts != null) {
            // Sets up local paging. For example, 45 recommended items exceed the 20-item page, so
            // hasMoreData is true. With 15 items the footer goes to load state 2 and auto-load
            // stays off.
            topCount = topProducts.size();
            loadLayout.setHasMoreData(true);
            if (topProducts.size() > pageSize) {
                hasMoreData = true;
            } else {
                loadLayout.setLoadState(2);
                hasMoreData = false;
            }
        }
        AppUtils.logNoOp("topSize>>>" + topCount);

        //经销商
        if (distroProducts == null || distroProducts.size() == 0) {
            // 当前没有经销商数据
            jxsTypeLayout.setVisibility(View.GONE);
        } else {
            // 当前有经销商数据
            jxsTypeLayout.setVisibility(View.VISIBLE);
            // Each horizontal strip gets its list replaced wholesale, so a refresh never appends
            // to earlier data.
            jxsAdapter.replaceAll(distroProducts);

        }
        //秒杀
        if (activityProducts == null || activityProducts.size() == 0) {
            // 当前没有活动数据
            flashLayout.setVisibility(View.GONE);
        } else {
            // 当前有活动数据
            flashLayout.setVisibility(View.VISIBLE);
            xsAdapter.replaceAll(activityProducts);
        }
        //拼团购
        if (fightgroupProducts == null || fightgroupProducts.size() == 0) {
            fightgroupLayout.setVisibility(View.GONE);
        } else {
            fgAdapter.replaceAll(fightgroupProducts);
            fightgroupLayout.setVisibility(View.VISIBLE);
        }

        //精选优品
        if (bestProducts == null || bestProducts.size() == 0) {
            jxypLayout.setVisibility(View.GONE);
        } else {
            jxypLayout.setVisibility(View.VISIBLE);
        }

        if (refreshing) {
            bestAdapter.setProducts(bestProducts);
            if (topProducts != null && topCount > pageSize) {
                topAdapter.setProducts(topProducts.subList(0, pageSize));
            } else {
                topAdapter.setProducts(topProducts);
            }
        } else {
            // Attaches each grid's adapter before giving it data, so the grid draws the products
            // set right after.
            bestGrid.setAdapter(bestAdapter);
            bestAdapter.setProducts(bestProducts);

            topGrid.setAdapter(topAdapter);
            // Only the first page is handed to the grid when more than pageSize items exist. For
            // example, 45 items show as positions 0 through 19.
            if (topProducts != null && topCount > pageSize) {
                topAdapter.setProducts(topProducts.subList(0, pageSize));
            } else {
                topAdapter.setProducts(topProducts);
            }
        }
        //排除重复数据
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (overTimer != null) {
                    overTimer.cancel();
                }
            }
        });

        //秒杀及分割出来的时间、分、秒
        String[] timeSplits = null;
        // Splits the remaining time string, for example 20:25:03, into its hour, minute and second
        // parts.
        if (!TextUtils.isEmpty(overTime)) {
            // 20:25:03
            timeSplits = overTime.split(":");
        }
        // A countdown starts only for exactly three parts. Non-numeric parts throw
        // NumberFormatException, which loadHomeData's try block catches as a data failure.
        if (timeSplits != null && timeSplits.length == 3) {
            // For example, 20:25:03 gives 72000000 + 1500000 + 3000 = 73503000 ms of remaining
            // time.
            final long hours = Long.valueOf(timeSplits[0]) * 1000 * 3600;
            final long minutes = Long.valueOf(timeSplits[1]) * 1000 * 60;
            final long seconds = Long.valueOf(timeSplits[2]) * 1000;

            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    // The timer is created on the UI thread, so its callbacks run on the main
                    // looper.
                    overTimer = new OverTimeCounter(hours + minutes + seconds,
                            1000, overTimeView);
                    overTimer.start();
                }
            });
        }
        // Shows the first headline at once, then replaces any earlier rotation timer so only one
        // keeps ticking.
        if (articles != null && articles.size() > 0) {
            articleView.setText(articles.get(0).getCtitle());
            if (articleTimer != null) {
                articleTimer.cancel();
            }
            articleIndex = 0;
            articleTimer = new Timer();
            // The first switch comes 3 seconds after rendering and repeats every 3 seconds. The
            // index wraps to 0 after the last article.
            articleTimer.schedule(new TimerTask() {

                public void run() {
                    articleIndex++;
                    if (articleIndex >= articles.size()) {
                        articleIndex = 0;
                    }
                    articleHandler.sendEmptyMessage(0);
                }
            }, 3000, 3000);
        }
        // The carousel is rebuilt after the other sections so it reads the ads list assigned by
        // this load.
        initAdBanner();
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Runs headline switches on the thread that created the fragment. The Timer thread cannot
     * touch views, so it only posts message 0 here.
     */
    @SuppressLint("HandlerLeak")
    private Handler articleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The listener is set again on every message. The text changes only when the
                // fade-out ends, and then the fade-in starts.
                outAnim.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        int index = articleIndex;
                        // Clamps the index a second time, because articles may have been replaced
                        // by a shorter list between the tick and the end of the animation.
                        if (index >= articles.size()) {
                            index = 0;
                        }
                        articleView.setText(articles.get(index).getCtitle());
                        articleView.startAnimation(inAnim);
                    }
                });
                articleView.startAnimation(outAnim);
            }
        }
    };

    @Override
    public void loadData() {
        // Shows the content page first, then swaps in the error page when there is no network. In
        // that case neither the menu nor the home request is started.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        // The menu is built before the request, so it shows while the payload is still loading.
        initHomeCates();
        loadHomeData();
    }

    /**
     *  初始化订单提醒
     */
    private void loadOrderTips() {
        // Fetches order tips without an auth header. Network errors are ignored, and an
        // unsuccessful result leaves the strip as it was.
        StringRequest request = new StringRequest("https://api.mall.example/api/Index/getordertip", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.logNoOp(">>>成功...." + response);

                ResultData res = JsonUtils.fromJson(response, ResultData.class);
                if (res == null) {
                    return;
                }
                if (res.isSuccess()) {
                    String text = res.getData();

                    orderTips = JsonUtils.parseOrderTips(text);
                    if (orderTips != null && orderTips.size() > 0) {
                        orderTipLayout.setVisibility(View.VISIBLE);
                        String tip = "";
                        // Joins the tips with a full-width semicolon and two spaces. For example,
                        // tips A and B become "A；  B".
                        for (int i = 0; i < orderTips.size(); i++) {
                            if (i == 0) {
                                tip = orderTips.get(i).getContent();
                            } else {
                                tip = tip + "；  " + orderTips.get(i).getContent();
                            }
                        }
                        orderTipView.setText(tip);
                    } else {
                        orderTipLayout.setVisibility(View.GONE);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 首页数据
     */
    private void loadHomeData() {
        // Requests the whole home payload with the stored bearer token. On success it assigns
        // every section field and calls renderHome; a 401 starts a token refresh whose result
        // comes back through onTokenRefreshed.
        StringRequest request = new StringRequest("https://api.mall.example/api/Index/GetIndex", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // refreshing tells a pull-to-refresh, whose spinner is stopped, from a first load,
                // which swaps the loading page for content. It is cleared before rendering.
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                } else {
                    showLoadedPage();
                }
                refreshing = false;
                AppUtils.logNoOp("返回结果：" + response);
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                // Parsing and rendering share one try block, so a null payload or a bad countdown
                // string ends in a data-failure toast.
                try {
                    HomeData homeData = JsonUtils.fromJson(response, HomeData.class);
                    ads = homeData.getAd();
                    articles = homeData.getArticle();
                    bestProducts = homeData.getBest();
                    topProducts = homeData.getTop();

                    fightgroupProducts = homeData.getFightgroup();

                    distroProducts = homeData.getDistro();
                    // Without an activity block both the end time and the flash list are cleared.
                    // renderHome then hides the section and starts no new countdown.
                    if (homeData.getActivity() != null) {
                        overTime = homeData.getActivity().getOver_time();
                        activityProducts = homeData.getActivity().getList();
                    } else {
                        overTime = null;
                        activityProducts = null;
                    }
                    renderHome();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    AppUtils.showToast("刷新失败");
                }
                refreshing = false;
                if (volleyError != null && volleyError.networkResponse != null) {
                    AppUtils.logNoOp("code>>>" + volleyError.networkResponse.statusCode);
                    // Only a 401 starts a token refresh, with this fragment as the callback. Other
                    // HTTP errors only end the refresh spinner.
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        new TokenRefresher(HomeFragment2.this).refreshTokenWithFallback(context);
                    }
                } else {
                    // A failure with no HTTP response, such as a timeout or no connection, shows
                    // the error page.
                    showErrorPage();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                // The token is read from preferences each time headers are built, so a request
                // sent after a refresh carries the new token.
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        // 30-second timeout with no retries, so a failed load reports at once instead of resending
        // the request.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 经销商分类
     */
    private void loadJxsCategories() {
        // Fetches the distributor child categories behind a loading dialog that cannot be
        // cancelled. Both callbacks dismiss it. On success it caches the list and opens the goods
        // page on the first child.
        LoadingHelper.show(context);
        LoadingHelper.setCancelable(false);
        StringRequest request = new StringRequest("https://api.mall.example/api/Category/GetIsdistroList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                AppUtils.logNoOp("返回结果：" + response);
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }

                // Caches the list as JSON together with today's day stamp. The click handlers
                // reuse the cache only while the stored stamp equals DateUtils.currentDay().
                jxsCategories = JsonUtils.parseCategories(response);
                PrefsStore.saveString("jxsCategories", new Gson().toJson(jxsCategories));
                PrefsStore.saveInt("jxsCategories_time", DateUtils.currentDay());//年份*1000+当年的某天

                Intent intent = new Intent(HomeFragment2.this.getActivity(), GoodsActivity.class);
                intent.putExtra("pCateId", parentCateId);
                Bundle bundle = new Bundle();
                intent.putExtra("cate_id", jxsCateId);
                intent.putExtra("position", 0);
                bundle.putParcelableArrayList("children", (ArrayList)jxsCategories);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    AppUtils.logNoOp("code>>>" + volleyError.networkResponse.statusCode);
                    // A 401 starts a token refresh that reports to no callback. The data-failure
                    // toast is still shown.
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(getActivity());
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        // 20-second timeout with up to 3 retries, unlike the single-shot home request.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1f));
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 精品
     */
    private void loadJpCategories() {
        // Same flow as loadJxsCategories for the 严选产品 categories, with their own cache keys and
        // jpCateId as the opened category.
        LoadingHelper.show(context);
        LoadingHelper.setCancelable(false);
        StringRequest request = new StringRequest("https://api.mall.example/api/Category/GetIsBestList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                AppUtils.logNoOp("返回结果：" + response);
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }

                jpCategories = JsonUtils.parseCategories(response);
                PrefsStore.saveString("jpCategories", new Gson().toJson(jpCategories));
                PrefsStore.saveInt("jpCategories_time", DateUtils.currentDay());//年份*1000+当年的某天

                Intent intent = new Intent(HomeFragment2.this.getActivity(), GoodsActivity.class);
                intent.putExtra("pCateId", parentCateId);
                Bundle bundle = new Bundle();
                intent.putExtra("cate_id", jpCateId);
                intent.putExtra("position", 0);
                bundle.putParcelableArrayList("children", (ArrayList)jpCategories);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    AppUtils.logNoOp("code>>>" + volleyError.networkResponse.statusCode);
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(getActivity());
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1f));
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 拼拼购
     */
    private void loadPintuanCategories() {
        // Fetches group-buy categories and opens PintuanActivity with them. The activity opens
        // even if the parsed list is empty. A non-success result shows the server message instead.
        LoadingHelper.show(getActivity());
        LoadingHelper.setCancelable(false);
        StringRequest request = new StringRequest("https://api.mall.example/api/Activity/GetFighActivityCategorys", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();

                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                } else {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData res = JsonUtils.fromJson(response, ResultData.class);
                    if (res == null) {
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }

                    if (res.isSuccess() && res.getData() != null) {
                        AppUtils.logNoOp(">>>" + res.getData().toString());
                        String text = res.getData();
                        pintuanCates = JsonUtils.parseCateModels(text);
                        Intent intent = new Intent(getActivity(), PintuanActivity.class);
                        intent.putParcelableArrayListExtra("pintuanCates", (ArrayList) pintuanCates);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast("" + res.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();

                if (volleyError != null && volleyError.networkResponse != null) {
                    AppUtils.logNoOp("code>>>" + volleyError.networkResponse.statusCode);
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(getActivity());
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        // No retry policy is set here, so the request queue's default policy applies.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 领优惠券
     */
    private void loadCouponCategories() {
        // Fetches coupon categories from a wrapped result and opens the coupon centre with them.
        LoadingHelper.show(getActivity());
        LoadingHelper.setCancelable(false);
        StringRequest request = new StringRequest("https://api.mall.example/api/Acoupon/GetAcouponCateList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();

                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                } else {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData res = JsonUtils.fromJson(response, ResultData.class);
                    if (res == null) {
                        // 友好提示
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }

                    if (res.isSuccess() && res.getData() != null) {
                        AppUtils.logNoOp(">>>" + res.getData().toString());
                        String text = res.getData();
                        couponCates = JsonUtils.parseCateModels(text);

                        // The coupon centre opens only for a non-empty list; an empty successful
                        // result does nothing visible.
                        if (couponCates != null && couponCates.size() > 0) {
                            Intent intent = new Intent(getActivity(), CouponCenterActivity.class);
                            intent.putParcelableArrayListExtra("couponCates", (ArrayList) couponCates);
                            startActivity(intent);
                        }

                    } else {
                        AppUtils.showToast("" + res.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                if (volleyError != null && volleyError.networkResponse != null) {
                    AppUtils.logNoOp("code>>>" + volleyError.networkResponse.statusCode);
                    if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(getActivity());
                    }
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 数据项
     */
    private void initHomeCates() {
        // Builds the ten menu entries. With "isdistro" set to "true" the list starts with 经销商区 and
        // has no 我要领券; otherwise 我要领券 sits at index 4. Either way there are ten entries, matching
        // cases 0 to 9 of the chosen listener.
        homeCates = new ArrayList<HomeCate>();
        if ("true".equals(PrefsStore.loadString("isdistro"))) {
            homeCates.add(new HomeCate(1, R.drawable.icon_jingxiaoshangs, "经销商区"));
        }
        homeCates.add(new HomeCate(1, R.drawable.icon_pintuan, "拼团购"));
        homeCates.add(new HomeCate(1, R.drawable.icon_tejia, "特价区"));
        homeCates.add(new HomeCate(1, R.drawable.icon_zhaoshang, "招商专区"));
        homeCates.add(new HomeCate(1, R.drawable.icon_bahua, "严选产品"));
        if (!"true".equals(PrefsStore.loadString("isdistro"))) {
            homeCates.add(new HomeCate(1, R.drawable.icon_youhuiquan, "我要领券"));
        }
        homeCates.add(new HomeCate(1, R.drawable.icon_xianshi, "限时购"));
        homeCates.add(new HomeCate(1, R.drawable.icon_guwenhua, "文化产品"));
        homeCates.add(new HomeCate(1, R.drawable.icon_xiudan, "我秀我单"));
        homeCates.add(new HomeCate(1, R.drawable.icon_sj, "设计师"));
        // 客服中心
        HomeCate service = new HomeCate(1, R.drawable.icon_kefu, "客服中心");
        homeCates.add(service);

        menuAdapter.setHomeCates(homeCates);

        // The listener must match the list built above, because both switches map positions to
        // these exact entries.
        if ("true".equals(PrefsStore.loadString("isdistro"))) {
            menuGrid.setOnItemClickListener(menuDistroListener);
        } else {
            menuGrid.setOnItemClickListener(menuListener);
        }
    }

    /**
     * 初始化滚动条
     */
    private void initAdBanner() {
        // The first call creates the view list. Later calls stop the running carousel and clear
        // it, so old banners never mix with new ones.
        if (adViews == null) {
            adViews = new ArrayList<View>();
        } else {
            adView.stop();
            adViews.clear();
        }
        if (ads != null && ads.size() > 0) {
            ImageView imageView = null;
            adverImages.clear();
            for (int i = 0; i < ads.size(); i++) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                adViews.add(imageView);
                // Pairs each banner's content with its target in the same order as the image
                // views, for the carousel to load and bind.
                adverImages.add(new AdverImage(ads.get(i).getAd_content(), ads.get(i).getTarget()));
            }
            // Starts rotation every 4000 ms and draws one indicator dot per banner. When ads is
            // empty the carousel stays stopped.
            adView.start(getActivity(), adViews, 4000, dotLayout,
                    R.layout.item_ad_bottom, R.id.ad_item_v,
                    R.drawable.dot_focused, R.drawable.dot_normal, adverImages);
        }
    }

    /**
     * 登录后调用
     */
    @Override
    public void onTokenRefreshed(boolean isSuccess) {
        // Called by TokenRefresher after a 401 on the home request. Success reloads the screen,
        // and the two broadcasts are sent only when no user id is stored.
        if (isSuccess) {
            loadData();
            if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                //清除店铺信息
                context.sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
                // 设置极光推送
                context.sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
            }
        } else {
            // On failure the logout toast appears only if a user was signed in. All preferences
            // are then wiped and the app restarts at the welcome screen with every other activity
            // finished.
            if (!TextUtils.isEmpty(PrefsStore.getUserId())) {
                AppUtils.showToast("登录超时，已退出登录");
            }
            PrefsStore.clearAll();
            context.startActivity(new Intent(context, WelcomeActivity.class));
            ActivityStackManager.getInstance().finishAllActivities();
        }
    }

    /**
     * 顶部刷新
     */
    @Override
    public void onRefresh() {
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            // With no network the spinner must be stopped here, because no request will arrive to
            // stop it.
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        //清除图片内存缓存
        com.bumptech.glide.Glide.get(context).clearMemory();

        // Resets local paging and marks the load as a refresh, so loadHomeData ends the spinner
        // rather than switching pages.
        pageNo = 1;
        refreshing = true;
        loadHomeData();
    }

    /**
     * 限时购点击事件
     */
    private ProductListAdapter.OnProductClickListener xsItemListener = new ProductListAdapter.OnProductClickListener() {

        // Any flash-sale item opens the flash-sale list; the clicked position is not used.
        @Override
        public void onProductClick(View v, int position) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            startActivity(new Intent(getActivity(), FlashSaleVarietiesActivity.class));
        }
    };

    @Override
    public void onClick(View view) {
        // Handles the tip close icon, the headline, the add-goods scan entry and the distributor
        // strip by view id.
        switch (view.getId()) {
            case R.id.ivClose:
                orderTipLayout.setVisibility(View.GONE);
                break;
            case R.id.tvArticle:
                startActivity(new Intent(getActivity(), ArticleListActivity.class));
                break;
            case R.id.llGoodsAdd:
                startActivity(new Intent(getActivity(), MipcaActivityCapture.class));
                break;
            case R.id.llMyAssets:
                startActivity(new Intent(getActivity(), MyAssetsActivity.class));
                break;
            case R.id.jxsRecyclerview:
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                // Uses the cached distributor categories when they were saved today and are not
                // empty; otherwise it fetches them, which opens the same goods page on success.
                if (DateUtils.currentDay() == PrefsStore.loadInt("jxsCategories_time", 0)
                        && !TextUtils.isEmpty(PrefsStore.loadString("jxsCategories"))) {
                    jxsCategories = JsonUtils.parseCategories(PrefsStore.loadString("jxsCategories"));
                    Intent intent = new Intent(getActivity(), GoodsActivity.class);
                    intent.putExtra("pCateId", parentCateId);
                    Bundle bundle = new Bundle();
                    intent.putExtra("cate_id", jxsCateId);
                    intent.putExtra("position", 0);
                    bundle.putParcelableArrayList("children", (ArrayList)jxsCategories);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    loadJxsCategories();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 底部加载更多
     */
    @Override
    public void onLoad() {
        //判断网络
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            loadLayout.finishLoad();
            return;
        }
        // Clears the in-memory image cache before the grid rebinds a larger list.
        com.bumptech.glide.Glide.get(getActivity().getApplicationContext()).clearMemory();

        // Advances only while more items exist beyond the revealed pages. Otherwise the footer
        // goes to load state 2 and auto-load stops.
        if (topCount > pageNo * pageSize) {
            pageNo++;
        } else {
            loadLayout.setLoadState(2);
            hasMoreData = false;
        }

        // Caps the prefix at topCount. For example, page 3 of 20 against 45 items gives min(60,
        // 45) = 45.
        int shownCount = pageNo * pageSize >= topCount ? topCount : pageNo * pageSize;
        List<Product> list = topProducts.subList(0, shownCount);
        topAdapter.setProducts(list);
        topAdapter.notifyDataSetChanged();
    }

    /**
     * 滑动到底部时自动上拉加载
     */
    @Override
    public void onScrollChanged(int scrollY) {
        // Checks whether the visible bottom has reached the content's end. For example, content
        // 3000 high in a 1800 viewport scrolled to 1200 gives 3000 <= 3000, which starts a load.
        if (scrollY > 0) {
            if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollY + scrollView.getHeight()) {
                if (hasMoreData) {
                    loadLayout.startLoad();
                    AppUtils.logNoOp(">>>滑动到底部");
                }
            }
        }
    }

    /**
     * 推荐商品点击事件
     */
    private AdapterView.OnItemClickListener topItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The grid shows a prefix of topProducts, so a click position maps directly onto the
            // full list.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            startActivity(new Intent(context, ProductInfoActivity.class)
                    .putExtra("productId", topProducts.get(position).getProductId()));
        }
    };

    /**
     * 精选优品点击事件
     */
    private AdapterView.OnItemClickListener bestItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            // bestProducts is shown whole, so the position indexes it directly.
            startActivity(new Intent(context, ProductInfoActivity.class)
                    .putExtra("productId", bestProducts.get(position).getProductId()));
        }
    };
    /**
     * 拼团购
     */
    private ProductListAdapter.OnProductClickListener fgItemListener = new ProductListAdapter.OnProductClickListener() {

        @Override
        public void onProductClick(View v, int position) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }

            // Any group-buy item opens the group-buy categories; the clicked position is not used.
            loadPintuanCategories();
        }
    };

    /**
     * 经销商
     */
    private ProductListAdapter.OnProductClickListener jxsItemListener = new ProductListAdapter.OnProductClickListener() {

        @Override
        public void onProductClick(View v, int position) {
            // Same cache-or-fetch path as the distributor strip's click in onClick.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }

            if (DateUtils.currentDay() == PrefsStore.loadInt("jxsCategories_time", 0)
                    && !TextUtils.isEmpty(PrefsStore.loadString("jxsCategories"))) {
                jxsCategories = JsonUtils.parseCategories(PrefsStore.loadString("jxsCategories"));
                Intent intent = new Intent(getActivity(), GoodsActivity.class);
                intent.putExtra("pCateId", parentCateId);
                Bundle bundle = new Bundle();
                intent.putExtra("cate_id", jxsCateId);
                intent.putExtra("position", 0);
                bundle.putParcelableArrayList("children", (ArrayList)jxsCategories);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                loadJxsCategories();
            }
        }
    };

    /**
     * 经销商点击事件
     */
    private AdapterView.OnItemClickListener menuDistroListener = new AdapterView.OnItemClickListener() {
        // Menu for the "isdistro" user, whose ten positions follow the distributor order built in
        // initHomeCates.
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("pCateId", parentCateId);
            Bundle bundle = new Bundle();
            // Two fixed child categories. 特价区 and 招商专区 open the same goods page with position 0 or
            // 1 selecting which child is active.
            List<Category> children = new ArrayList<Category>();
            Category category = new Category();
            category.setCategoryName("特价区");
            category.setCategoryId(specialCateId);
            children.add(category);

            Category category2 = new Category();
            category2.setCategoryName("招商专区");
            category2.setCategoryId(brandCateId);
            children.add(category2);

            int currentDate = DateUtils.currentDay();

            switch (position) {
                case 0:// 经销商区
                    // Reuses today's cached distributor categories only when they parse to a
                    // non-empty list; otherwise it fetches them.
                    if (currentDate == PrefsStore.loadInt("jxsCategories_time", 0) && !TextUtils.isEmpty(PrefsStore.loadString("jxsCategories"))) {
                        jxsCategories = JsonUtils.parseCategories(PrefsStore.loadString("jxsCategories"));
                        if (jxsCategories != null && jxsCategories.size() > 0) {

                            intent.putExtra("cate_id", jxsCateId);
                            intent.putExtra("position", 0);
                            bundle.putParcelableArrayList("children", (ArrayList)jxsCategories);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            loadJxsCategories();
                        }
                    } else {
                        loadJxsCategories();
                    }
                    break;
                case 1:// 拼团购
                    loadPintuanCategories();
                    break;
                case 2:// 特价区
                    // Overrides the default position extra, which held the grid position, with the
                    // child index for 特价区.
                    intent.putExtra("position", 0);
                    intent.putExtra("cate_id", specialCateId);
                    bundle.putParcelableArrayList("children", (ArrayList) children);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 3:// 招商专区
                    intent.putExtra("position", 1);
                    intent.putExtra("cate_id", brandCateId);
                    bundle.putParcelableArrayList("children", (ArrayList)children);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 4: // 严选产品
                    if (currentDate == PrefsStore.loadInt("jpCategories_time", 0) && !TextUtils.isEmpty(PrefsStore.loadString("jpCategories"))) {
                        jpCategories = JsonUtils.parseCategories(PrefsStore.loadString("jpCategories"));
                        if (jpCategories != null && jpCategories.size() > 0) {
                            intent.putExtra("cate_id", jpCateId);
                            intent.putExtra("position", 0);
                            bundle.putParcelableArrayList("children", (ArrayList)jpCategories);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            loadJpCategories();
                        }
                    } else {
                        loadJpCategories();
                    }
                    break;
                case 5:// 限时购
                    startActivity(new Intent(getActivity(),
                            FlashSaleVarietiesActivity.class));
                    break;
                case 6:// 文化产品
                    startActivity(new Intent(getActivity(),
                            CategoryacActivity.class));
                    break;
                case 7:// 我秀我单
                    startActivity(new Intent(getActivity(),
                            DisplayPictureActivity.class));
                    break;
                case 8:// 设计师
                    startActivity(new Intent(getActivity(),
                            DesignerActivity.class));
                    break;
                case 9:// 客服中心
                    // Without a stored user id the login screen opens and nothing else happens.
                    if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                        AppUtils.showToast("请先登录");
                        Intent lg = new Intent(context, LoginActivity.class);
                        startActivity(lg);
                        return;
                    }
                    // Access is allowed when "clayer" is "1" or "allow_kfdistro" is "true"; any
                    // other user gets a permission toast.
                    if ("1".equals(PrefsStore.loadString("clayer")) || "true".equals(PrefsStore.loadString("allow_kfdistro"))) {

                        startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
                    } else {
                        AppUtils.showToast("您没有此权限");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 自营点击事件
     */
    private AdapterView.OnItemClickListener menuListener = new AdapterView.OnItemClickListener() {
        // Menu for the non-distributor user. Position 4 is 我要领券 and there is no distributor entry,
        // so every position is one lower up to index 4.
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("pCateId", parentCateId);
            Bundle bundle = new Bundle();
            List<Category> children = new ArrayList<Category>();
            Category category = new Category();
            category.setCategoryName("特价区");
            category.setCategoryId(specialCateId);
            children.add(category);

            Category category2 = new Category();
            category2.setCategoryName("招商专区");
            category2.setCategoryId(brandCateId);
            children.add(category2);

            int currentDate = DateUtils.currentDay();

            switch (position) {
                case 0://拼拼购
                    loadPintuanCategories();
                    break;
                // Position 1 is 特价区, opened with the fixed child list and child index 0.
                case 1:
                    intent.putExtra("position", 0);
                    intent.putExtra("cate_id", specialCateId);   //特价区ID:1
                    bundle.putParcelableArrayList("children", (ArrayList) children);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 2: //招商专区
                    intent.putExtra("position", 1);
                    intent.putExtra("cate_id", brandCateId);
                    bundle.putParcelableArrayList("children", (ArrayList) children);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                //严选产品
                case 3:
                    if (currentDate == PrefsStore.loadInt("jpCategories_time", 0) && !TextUtils.isEmpty(PrefsStore.loadString("jpCategories"))) {
                        jpCategories = JsonUtils.parseCategories(PrefsStore.loadString("jpCategories"));
                        if (jpCategories != null && jpCategories.size() > 0) {

                            intent.putExtra("cate_id", jpCateId);
                            intent.putExtra("position", 0);
                            bundle.putParcelableArrayList("children", (ArrayList)jpCategories);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            loadJpCategories();
                        }
                    } else {
                        loadJpCategories();
                    }
                    break;
                // Coupons open only after loadCouponCategories gets a non-empty list.
                case 4://我要领券
                    loadCouponCategories();
                    break;

                case 5://限时抢购
                    startActivity(new Intent(getActivity(),
                            FlashSaleVarietiesActivity.class));
                    break;

                case 6://文化产品
                    startActivity(new Intent(getActivity(),
                            CategoryacActivity.class));
                    break;

                case 7://我秀我单
                    startActivity(new Intent(getActivity(),
                            DisplayPictureActivity.class));
                    break;
                case 8://设计师
                    startActivity(new Intent(getActivity(),
                            DesignerActivity.class));
                    break;
                case 9:// 客服中心
                    if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                        AppUtils.showToast("请先登录");
                        Intent lg = new Intent(context, LoginActivity.class);
                        startActivity(lg);
                        return;
                    }
                    if ("1".equals(PrefsStore.loadString("clayer")) || "true".equals(PrefsStore.loadString("allow_kfdistro"))) {

                        startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
                    } else {
                        AppUtils.showToast("您没有此权限");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the carousel, the countdown and the headline timer so none of them keeps running
        // after the fragment is gone.
        if (adView != null) {// 停止广告轮播
            adView.stop();
        }
        if (overTimer != null) {
            overTimer.cancel();
        }
        if (articleTimer != null) {
            articleTimer.cancel();
        }
        AppUtils.logNoOp(">>>关闭广播注销l");
        if (homeReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged here instead of failing teardown.
            try {
                getActivity().unregisterReceiver(homeReceiver);
            } catch (java.lang.IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the field ensures a second pass through onDestroy skips unregistering.
            homeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 弹窗广告
     */
    private void showAlertAd() {
        StringRequest request = new StringRequest("https://api.mall.example/api/alert/alertad", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                } else {
                    AppUtils.logNoOp("返回结果：" + response);
                    ResultData res = JsonUtils.fromJson(response, ResultData.class);
                    if (res != null && res.isSuccess()) {
                        // The data string is parsed a second time into the alert model; a null
                        // result means no pop-up.
                        Alert alert = JsonUtils.fromJson(res.getData(), Alert.class);
                        if (alert != null) {
                            startActivity(new Intent(context, AlertadActivity.class)
                                    .putExtra("imgUrl", alert.getImgUrl())
                                    .putExtra("topicUrl", alert.getTopicUrl()));
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (volleyError != null && volleyError.networkResponse != null) {
                    int code = volleyError.networkResponse.statusCode;
                    switch (code) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            break;
                        default:
                            break;
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return header;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 需注册广播类
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        // Reacts only to the home action, reloading the screen and then checking for a pop-up ad.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("czy.ACTION_HOME")) {
                loadData();
                showAlertAd();
            }

        }
    };

    /**
     * 需在销毁时注销
     */
    public void registerHomeReceiver() {
        // Filters for the home action alone, matching the check in homeReceiver.
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("czy.ACTION_HOME");
        getActivity().registerReceiver(homeReceiver, homeFilter);
    }

}
