/*
 * Builds and drives the account tab screen. It reads the stored role, shop level, parent id, staff
 * id and staff privilege list from PrefsStore, and from them decides which order tabs, shop tool
 * entries, wallet entries and general tools appear. createSuccessView inflates the layout and
 * wires every section through initViews. loadData then creates the MemberImageHelper, whose
 * callback fills the header through showMember and the order badges through updateWaitCounts. Pull
 * to refresh and the account broadcast receiver repeat that load. Scrolling fades the title bar
 * in, and the customer service entry places a phone call after a confirmation dialog and, where
 * needed, a runtime permission request.
 */
package com.ralmerex.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.ralmerex.adapter.HomeCateAdapter2;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.AppUtils;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.model.HomeCate;
import com.ralmerex.model.Member;
import com.ralmerex.model.WaitNum;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.set.AddressAdminActivity;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.set.SetActivity;
import com.ralmerex.set.UserInfoActivity;
import com.ralmerex.store.PromotionActivity;
import com.ralmerex.supplier.InventorySystemActivity;
import com.ralmerex.supplier.SupplierOrderActivity;
import com.example.online.LazyLoadFragment;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：我的
 */
public class MyFragment extends LazyLoadFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ListeningScrollView.ScrollYListener {
    /**
     * The spinner is started by loadData or by the pull gesture. It is stopped only by
     * memberCallback or by the early exits in onRefresh; the wait count load never stops it.
     */
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView toolRecycler;
    private HomeCateAdapter2 toolAdapter;

    private RelativeLayout titleLayout;
    private TextView titleText;

    private ListeningScrollView scrollView;

    /**
     * Read from "mRole" with a default of 0. Value 1 selects the supplier tool grid and the
     * 241,41,56 title colour, and any other value selects the agent grid. Role 0 also drops the
     * distribution tab at shop level 3 and above.
     */
    private int role;
    private List<WaitNum> waitNums;
    private TextView myWaitPayText;
    private TextView supplierWaitPayText;
    private TextView vshopWaitPayText;
    private TextView myWaitSendText;
    private TextView supplierWaitSendText;
    private TextView vshopWaitSendText;
    private TextView myWaitReceiveText;
    private TextView supplierWaitReceiveText;
    private TextView vshopWaitReceiveText;
    private TextView fxsPaidText;
    private TextView fxsSettlementText;
    private TextView fxsCancelText;
    /**
     * 0 shows the three voucher wallet entries and the follow tool for non-staff accounts; any
     * other value hides them.
     */
    private int parentId;
    /**
     * Below 3, the distribution tab for role 0 and the promotion entry in the agent grid are
     * shown. With no stored level this stays 0, which counts as below 3.
     */
    private int shopLevel;

    /**
     * A value above 0 switches the order tabs and all three grids into privilege-filtered mode.
     */
    private int staffId;
    /**
     * Assigned only when staffId is above 0 and null otherwise, so each Arrays.asList(privileges)
     * lookup sits behind a staffId check. Every lookup is an exact, case-sensitive match against
     * one comma-separated name.
     */
    private String[] privileges;

    private LinearLayout orderLayout;
    private ViewPager orderPager;
    private TabLayout orderTabs;
    /**
     * Parallel to orderPages: index i of both lists is one tab. OrderPagerAdapter takes its count
     * from this list and its views from the other.
     */
    private List<String> tabTitles;

    private RecyclerView xcxRecycler;
    private HomeCateAdapter2 xcxAdapter;

    private RecyclerView walletRecycler;
    private HomeCateAdapter2 walletAdapter;

    /**
     * These four section containers are set to GONE when filtering leaves their section empty.
     */
    private RelativeLayout userInfoLayout;
    private LinearLayout xcxLayout;
    private LinearLayout walletLayout;
    private LinearLayout toolLayout;

    private ImageView userLogo;
    private TextView userNameText;
    private TextView mobileText;

    private ImageView setButton;

    private Member member;

    private MemberImageHelper memberManager;
    /**
     * Holds 0 or 1. initViews sets it from role (role 0 gives 1), and the switch broadcast flips
     * it.
     */
    private int switchMode = 1;
    private final String hotlinePhone = "10000000000";

    private List<View> orderPages = new ArrayList<>();
    /**
     * Entry lists for the three grids. Each HomeCate carries a type key that its grid's click
     * switch dispatches on, so the list order sets only the display order.
     */
    private List<HomeCate> xcxCates = new ArrayList<>();
    private List<HomeCate> walletCates = new ArrayList<>();
    private List<HomeCate> toolCates = new ArrayList<>();

    /**
     * The scroll distance over which the title bar fades from transparent to opaque; see
     * onScrollChanged.
     */
    private int titleThreshold = 132;

    /**
     * Receives results from memberManager. A loaded member and a failure both end the refresh
     * spinner. Wait counts arrive through their own method and leave the spinner alone.
     */
    private MemberImageHelper.MemberCallback memberCallback = new MemberImageHelper.MemberCallback() {
        @Override
        public void onMemberLoaded(Member m) {
            refreshLayout.setRefreshing(false);
            // Stored before showMember runs, because showMember reads the field rather than a
            // parameter.
            member = m;
            showMember();
        }

        @Override
        public void onFailed() {
            // A failed load keeps whatever header was shown before; only the spinner is reset.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onWaitNumsLoaded(List<WaitNum> list) {
            updateWaitCounts(list);
        }
    };

    /**
     * Registers the broadcast receiver through registerAccountReceiver when this is called. The
     * receiver is unregistered in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        registerAccountReceiver();
    }

    /**
     * Inflates fragment_main_my_1 without a parent and wires it through initViews. Every view
     * field used by the other methods is assigned on this path, so they depend on it having run.
     */
    @Override
    protected View createSuccessView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_main_my_1, null);
        initViews(view);
        return view;
    }

    /**
     * Reads the stored account settings before building any section, because initOrderTabs and the
     * grid builders read role, shopLevel, parentId, staffId and privileges. Staff accounts get the
     * privilege-filtered tool grid. Otherwise role 1 gets the supplier grid and any other role
     * gets the agent grid. The wallet and general tool grids are built for every account and
     * filter themselves when staffId is above 0.
     */
    private void initViews(View view) {
        titleLayout = (RelativeLayout) view.findViewById(R.id.rlTitle);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        scrollView = (ListeningScrollView) view.findViewById(R.id.scrollView);
        // The fragment is its own scroll and refresh listener, so these two views drive
        // onScrollChanged and onRefresh below.
        scrollView.setScrollYViewListener(this);
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        userInfoLayout = (RelativeLayout) view.findViewById(R.id.rlUserInfo);
        userInfoLayout.setOnClickListener(this);
        userLogo = (ImageView) view.findViewById(R.id.ivUserLogo);
        userNameText = (TextView) view.findViewById(R.id.tvUserName);
        mobileText = (TextView) view.findViewById(R.id.tvMobile);
        setButton = (ImageView) view.findViewById(R.id.ivSet);
        setButton.setOnClickListener(this);

        orderLayout = (LinearLayout) view.findViewById(R.id.llMyOrder);
        xcxLayout = (LinearLayout) view.findViewById(R.id.llXcx);
        walletLayout = (LinearLayout) view.findViewById(R.id.llWallet);
        toolLayout = (LinearLayout) view.findViewById(R.id.llTool);

        // An empty parent id leaves parentId at 0.
        if (!TextUtils.isEmpty(PrefsStore.getParentId())) {
            // A non-numeric stored value makes Integer.parseInt throw NumberFormatException out of
            // initViews; the same holds for the level below.
            parentId = Integer.parseInt(PrefsStore.getParentId());
        }
        if (!TextUtils.isEmpty(PrefsStore.loadString("level"))) {
            shopLevel = Integer.parseInt(PrefsStore.loadString("level"));
        }

        // With a default of 0, an account with no stored role behaves as role 0.
        role = PrefsStore.loadInt("mRole", 0);

        if (role == 0) {
            switchMode = 1;
        } else {
            switchMode = 0;
        }

        // The default of 0 means a regular, non-staff account.
        staffId = PrefsStore.loadInt("staffId", 0);
        if (staffId > 0) {
            // The stored list is split on plain commas, so "a,b" yields the two names a and b. The
            // later contains checks compare against these pieces exactly.
            privileges = PrefsStore.loadString("pprivilegelist").split(",");
        }

        // Runs before the grids; for non-zero roles it also recolours the user info header.
        initOrderTabs(view);

        if (staffId > 0) {
            initStaffTools(view);
        } else {
            if (role == 1) {
                initSupplierTools(view);
            } else {
                initAgentTools(view);
            }
        }
        initWalletGrid(view);
        initToolGrid(view);
    }

    /**
     * Builds the order pager. All four order pages are inflated every time, so the badge fields
     * used by updateWaitCounts are always assigned, and only the pages whose titles are listed go
     * to the adapter. Non-staff role 0 at shop level 3 or above gets three tabs; every other
     * non-staff account gets four. Staff get one tab per matching privilege, in the fixed order
     * bought, sold, distribution, mini program. When no privilege matches, the whole order section
     * is hidden.
     */
    private void initOrderTabs(View view) {
        tabTitles = new ArrayList<>();
        if (role == 0) {
            tabTitles.add("我买的");
            tabTitles.add("我卖的");
            if (shopLevel < 3) {
                tabTitles.add("分销的");
            }
            tabTitles.add("小程序");
        } else {
            // Non-zero roles get the bg_red header background; role 0 keeps the layout's own.
            userInfoLayout.setBackgroundResource(R.color.bg_red);
            tabTitles.add("我买的");
            tabTitles.add("我卖的");
            tabTitles.add("分销的");
            tabTitles.add("小程序");
        }

        // Inflated without a parent; the pager attaches these views later, in instantiateItem.
        View myOrderView = getLayoutInflater().inflate(R.layout.order_type, null);
        myWaitPayText = (TextView) myOrderView.findViewById(R.id.tvWaitPayNum);
        myWaitSendText = (TextView) myOrderView.findViewById(R.id.tvWaitSendNum);
        myWaitReceiveText = (TextView) myOrderView.findViewById(R.id.tvWaitReceiveNum);

        View supplierOrderView = getLayoutInflater().inflate(R.layout.order_type, null);
        supplierWaitPayText = (TextView) supplierOrderView.findViewById(R.id.tvWaitPayNum);
        supplierWaitSendText = (TextView) supplierOrderView.findViewById(R.id.tvWaitSendNum);
        supplierWaitReceiveText = (TextView) supplierOrderView.findViewById(R.id.tvWaitReceiveNum);

        View fxsOrderView = getLayoutInflater().inflate(R.layout.order_fxs, null);
        fxsPaidText = (TextView) fxsOrderView.findViewById(R.id.tvPaiedNum);
        fxsSettlementText = (TextView) fxsOrderView.findViewById(R.id.tvSettlementNum);
        fxsCancelText = (TextView) fxsOrderView.findViewById(R.id.tvCancelNum);

        View vshopOrderView = getLayoutInflater().inflate(R.layout.order_type, null);
        vshopWaitPayText = (TextView) vshopOrderView.findViewById(R.id.tvWaitPayNum);
        vshopWaitSendText = (TextView) vshopOrderView.findViewById(R.id.tvWaitSendNum);
        vshopWaitReceiveText = (TextView) vshopOrderView.findViewById(R.id.tvWaitReceiveNum);

        // The default page order is bought, sold, distribution, mini program, the same as the
        // titles above.
        orderPages.add(myOrderView);
        orderPages.add(supplierOrderView);
        // Drops the distribution page only where the role 0 branch drops its title, which keeps
        // the two lists aligned.
        if (role != 0 || shopLevel < 3) {
            orderPages.add(fxsOrderView);
        }
        orderPages.add(vshopOrderView);

        orderTabs = (TabLayout) view.findViewById(R.id.tl);

        // Staff rebuild both lists from scratch with the same view instances. Each title and its
        // page are added together, so the two lists stay aligned.
        if (staffId > 0) {
            tabTitles.clear();
            orderPages.clear();
            if (Arrays.asList(privileges).contains("BuyerOrderList")) {
                tabTitles.add("我买的");
                orderPages.add(myOrderView);
            }
            if (Arrays.asList(privileges).contains("SellerOrder")) {
                tabTitles.add("我卖的");
                orderPages.add(supplierOrderView);
            }
            if (Arrays.asList(privileges).contains("distributionorder")) {
                tabTitles.add("分销的");
                orderPages.add(fxsOrderView);
            }
            if (Arrays.asList(privileges).contains("smallprogramorder")) {
                tabTitles.add("小程序");
                orderPages.add(vshopOrderView);
            }

            if (tabTitles.size() > 0) {
                orderPager = (ViewPager) view.findViewById(R.id.vpPurchar);
                orderPager.setAdapter(new OrderPagerAdapter());
                orderPager.setCurrentItem(0);
            } else {
                // With no order tab at all, the whole order block is removed from the layout
                // instead of showing an empty pager.
                orderLayout.setVisibility(View.GONE);
            }
        } else {
            orderPager = (ViewPager) view.findViewById(R.id.vpPurchar);
            orderPager.setAdapter(new OrderPagerAdapter());
            orderPager.setCurrentItem(0);
        }
        // Tab labels come from getPageTitle, so the strings in tabTitles are what the user sees.
        // adjustTabWidth then resizes the tabs once they are laid out.
        orderTabs.setupWithViewPager(orderPager);
        adjustTabWidth(orderTabs);

        // All four pages reuse the same item ids. On the bought page these open the web order list
        // with an orderState filter: -1 for all, then 0, 1 and 2 for the next three entries.
        // Refunds open a separate list with no parameters.
        myOrderView.findViewById(R.id.llAllOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "-1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", map);
            }
        });
        myOrderView.findViewById(R.id.llPayOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "0");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", map);
            }
        });
        myOrderView.findViewById(R.id.llDeliverOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", map);
            }
        });
        myOrderView.findViewById(R.id.llReceivedOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "2");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", map);
            }
        });
        myOrderView.findViewById(R.id.llRefundOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebGoods(context, "https://h5.mall.example/My/RefundList");
            }
        });

        // The sold page opens the native seller order screen instead. It passes the tapped entry
        // as position 0 to 3, in the same order as the layout items.
        supplierOrderView.findViewById(R.id.llAllOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SupplierOrderActivity.class).putExtra("position", 0));
            }
        });
        supplierOrderView.findViewById(R.id.llPayOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SupplierOrderActivity.class).putExtra("position", 1));
            }
        });
        supplierOrderView.findViewById(R.id.llDeliverOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SupplierOrderActivity.class).putExtra("position", 2));
            }
        });
        supplierOrderView.findViewById(R.id.llReceivedOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SupplierOrderActivity.class).putExtra("position", 3));
            }
        });
        supplierOrderView.findViewById(R.id.llRefundOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebGoods(context, "https://h5.mall.example/Seller/SellerOrder/ReturnIndex");
            }
        });

        // Only four ids are wired on the distribution page. All orders sends orderState -1, and
        // the three filtered entries send 1, 3 and 4.
        fxsOrderView.findViewById(R.id.llAllOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "-1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/ProxyOrderList", map);
            }
        });
        fxsOrderView.findViewById(R.id.llPayOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/ProxyOrderList", map);
            }
        });
        fxsOrderView.findViewById(R.id.llReceivedOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "3");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/ProxyOrderList", map);
            }
        });
        fxsOrderView.findViewById(R.id.llRefundOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "4");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/ProxyOrderList", map);
            }
        });

        // The mini program page uses the same states as the bought page (-1, 0, 1, 2) against its
        // own order list.
        vshopOrderView.findViewById(R.id.llAllOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "-1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/VShop/VorderList", map);
            }
        });
        vshopOrderView.findViewById(R.id.llPayOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "0");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/VShop/VorderList", map);
            }
        });
        vshopOrderView.findViewById(R.id.llDeliverOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/VShop/VorderList", map);
            }
        });
        vshopOrderView.findViewById(R.id.llReceivedOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("orderState", "2");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/VShop/VorderList", map);
            }
        });
        vshopOrderView.findViewById(R.id.llRefundOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VreturnList");
            }
        });
    }

    /**
     * Agent grid of up to ten entries. Clicks dispatch on the HomeCate type key, not on the
     * position, so dropping the promotion entry (key 1) at shop level 3 and above does not shift
     * any other target. Example: at level 3 the second cell holds key 2 and still opens the member
     * list. Keys here map to different screens than in the supplier and staff grids, so a key must
     * be changed in both the list and the switch of the same method.
     */
    private void initAgentTools(View view) {
        xcxRecycler = (RecyclerView) view.findViewById(R.id.xcxRecyclerView);
        // Nested scrolling is off so the grid does not scroll on its own inside the outer
        // ListeningScrollView.
        xcxRecycler.setNestedScrollingEnabled(false);
        xcxRecycler.setFocusable(false);
        // Five columns, so ten entries fill two rows and nine leave the second row one short.
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        xcxRecycler.setLayoutManager(manager);

        xcxCates.add(new HomeCate(0, R.drawable.icon_sjzx, "数据中心"));
        if (shopLevel < 3) {
            xcxCates.add(new HomeCate(1, R.drawable.icon_wytg, "我要推广"));
        }
        xcxCates.add(new HomeCate(2, R.drawable.icon_wdkh, "我的客户"));
        xcxCates.add(new HomeCate(8, R.drawable.icon_fbsp, "发布商品"));
        xcxCates.add(new HomeCate(3, R.drawable.icon_kcgl, "库存管理"));
        xcxCates.add(new HomeCate(4, R.drawable.icon_dpsp, "店铺商品"));
        xcxCates.add(new HomeCate(5, R.drawable.icon_jjsz, "加价设置"));
        xcxCates.add(new HomeCate(6, R.drawable.icon_flsz, "分类设置"));
        xcxCates.add(new HomeCate(7, R.drawable.icon_dpsz, "店铺设置"));
        xcxCates.add(new HomeCate(9, R.drawable.icon_dpfl, "店铺分类"));

        xcxAdapter = new HomeCateAdapter2(context, xcxCates);
        xcxRecycler.setAdapter(xcxAdapter);
        xcxAdapter.setOnItemClickListener(new OnItemClickListener<HomeCate>() {
            @Override
            public void onItemClick(BaseViewHolder holder, HomeCate cate, int position) {
                // Every grid tap checks connectivity first. When offline it shows a toast and
                // opens nothing, even for native screens.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                switch (cate.getType()) {
                    case 0:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/datacenter");
                        break;
                    case 1:
                        startActivity(new Intent(context, PromotionActivity.class));
                        break;
                    case 2:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyMemberList");
                        break;
                    case 3:
                        startActivity(new Intent(context, InventorySystemActivity.class));
                        break;
                    case 4:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductagentList");
                        break;
                    case 5:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductpriceList");
                        break;
                    case 6:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyCategory");
                        break;
                    case 7:
                        startActivity(new Intent(context, UserInfoActivity.class));
                        break;
                    case 8:
                        // The add product screen receives the save endpoint as an extra named
                        // saveProduct.
                        startActivity(new Intent(context, AddProductActivity.class).putExtra("saveProduct", "https://api.mall.example/api/product/saveproduct"));
                        break;
                    case 9:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/my/vshopcatelist/");
                        break;
                }
            }
        });
    }

    /**
     * Supplier grid: the same ten entries as the agent grid, always all shown, but in a different
     * order and with renumbered keys. For example, key 0 is product publishing here but the data
     * centre in the agent grid. The promotion entry keeps key 8 but is placed fourth, between data
     * centre and customers.
     */
    private void initSupplierTools(View view) {
        xcxRecycler = (RecyclerView) view.findViewById(R.id.xcxRecyclerView);
        xcxRecycler.setNestedScrollingEnabled(false);
        xcxRecycler.setFocusable(false);
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        xcxRecycler.setLayoutManager(manager);

        xcxCates.add(new HomeCate(0, R.drawable.icon_fbsp, "发布商品"));
        xcxCates.add(new HomeCate(1, R.drawable.icon_kcgl, "库存管理"));
        xcxCates.add(new HomeCate(2, R.drawable.icon_sjzx, "数据中心"));
        xcxCates.add(new HomeCate(8, R.drawable.icon_wytg, "我要推广"));
        xcxCates.add(new HomeCate(3, R.drawable.icon_wdkh, "我的客户"));
        xcxCates.add(new HomeCate(4, R.drawable.icon_dpsp, "店铺商品"));
        xcxCates.add(new HomeCate(5, R.drawable.icon_jjsz, "加价设置"));
        xcxCates.add(new HomeCate(6, R.drawable.icon_flsz, "分类设置"));
        xcxCates.add(new HomeCate(7, R.drawable.icon_dpsz, "店铺设置"));
        xcxCates.add(new HomeCate(9, R.drawable.icon_dpfl, "店铺分类"));

        xcxAdapter = new HomeCateAdapter2(context, xcxCates);
        xcxRecycler.setAdapter(xcxAdapter);
        xcxAdapter.setOnItemClickListener(new OnItemClickListener<HomeCate>() {
            @Override
            public void onItemClick(BaseViewHolder holder, HomeCate cate, int position) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                switch (cate.getType()) {
                    case 0:
                        startActivity(new Intent(context, AddProductActivity.class).putExtra("saveProduct", "https://api.mall.example/api/product/saveproduct"));
                        break;
                    case 1:
                        startActivity(new Intent(context, InventorySystemActivity.class));
                        break;
                    case 2:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/datacenter");
                        break;
                    case 3:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyMemberList");
                        break;
                    case 4:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductagentList");
                        break;
                    case 5:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductpriceList");
                        break;
                    case 6:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyCategory");
                        break;
                    case 7:
                        startActivity(new Intent(context, UserInfoActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(context, PromotionActivity.class));
                        break;
                    case 9:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/my/vshopcatelist/");
                        break;
                }
            }
        });
    }

    /**
     * Staff grid: each entry appears only when its privilege name is in privileges, in the
     * supplier grid's order and with its keys. The shop category entry (key 9) is never offered
     * and the switch has no case for it. When nothing matches, the section is hidden, but the
     * adapter is still attached with the empty list.
     */
    private void initStaffTools(View view) {
        xcxRecycler = (RecyclerView) view.findViewById(R.id.xcxRecyclerView);
        xcxRecycler.setNestedScrollingEnabled(false);
        xcxRecycler.setFocusable(false);
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        xcxRecycler.setLayoutManager(manager);

        if (Arrays.asList(privileges).contains("CreateProduct")) {
            xcxCates.add(new HomeCate(0, R.drawable.icon_fbsp, "发布商品"));
        }
        if (Arrays.asList(privileges).contains("MyProductList")) {
            xcxCates.add(new HomeCate(1, R.drawable.icon_kcgl, "库存管理"));
        }
        if (Arrays.asList(privileges).contains("datacenter")) {
            xcxCates.add(new HomeCate(2, R.drawable.icon_sjzx, "数据中心"));
        }
        if (Arrays.asList(privileges).contains("generalize")) {
            xcxCates.add(new HomeCate(8, R.drawable.icon_wytg, "我要推广"));
        }
        if (Arrays.asList(privileges).contains("mycustomer")) {
            xcxCates.add(new HomeCate(3, R.drawable.icon_wdkh, "我的客户"));
        }
        if (Arrays.asList(privileges).contains("productagent")) {
            xcxCates.add(new HomeCate(4, R.drawable.icon_dpsp, "店铺商品"));
        }
        if (Arrays.asList(privileges).contains("productpriceset")) {
            xcxCates.add(new HomeCate(5, R.drawable.icon_jjsz, "加价设置"));
        }
        if (Arrays.asList(privileges).contains("categoryset")) {
            xcxCates.add(new HomeCate(6, R.drawable.icon_flsz, "分类设置"));
        }
        if (Arrays.asList(privileges).contains("shopset")) {
            xcxCates.add(new HomeCate(7, R.drawable.icon_dpsz, "店铺设置"));
        }

        if (xcxCates.size() == 0) {
            xcxLayout.setVisibility(View.GONE);
        }

        xcxAdapter = new HomeCateAdapter2(context, xcxCates);
        xcxRecycler.setAdapter(xcxAdapter);
        xcxAdapter.setOnItemClickListener(new OnItemClickListener<HomeCate>() {
            @Override
            public void onItemClick(BaseViewHolder holder, HomeCate cate, int position) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                switch (cate.getType()) {
                    case 0:
                        startActivity(new Intent(context, AddProductActivity.class).putExtra("saveProduct", "https://api.mall.example/api/product/saveproduct"));
                        break;
                    case 1:
                        startActivity(new Intent(context, InventorySystemActivity.class));
                        break;
                    case 2:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/datacenter");
                        break;
                    case 3:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyMemberList");
                        break;
                    case 4:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductagentList");
                        break;
                    case 5:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/VShop/VproductpriceList");
                        break;
                    case 6:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyCategory");
                        break;
                    case 7:
                        startActivity(new Intent(context, UserInfoActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(context, PromotionActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Wallet grid. For non-staff accounts the voucher entries (keys 2 to 4) depend on parentId
     * being 0.
     */
    private void initWalletGrid(View view) {
        walletRecycler = (RecyclerView) view.findViewById(R.id.walletRecyclerView);
        walletRecycler.setNestedScrollingEnabled(false);
        walletRecycler.setFocusable(false);
        // Five columns as in the other grids, so the seven non-staff entries give one full row and
        // two on the second.
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        walletRecycler.setLayoutManager(manager);

        // Non-staff example: with parentId 5 the grid shows wallet, bill, bank card and payment
        // password, keys 0, 1, 5 and 6.
        walletCates.add(new HomeCate(0, R.drawable.icon_qb, "钱包"));
        walletCates.add(new HomeCate(1, R.drawable.icon_zhangdan, "账单"));
        if (parentId == 0) {
            walletCates.add(new HomeCate(2, R.drawable.icon_hb, "红包"));
            walletCates.add(new HomeCate(3, R.drawable.icon_yhq, "优惠券"));
            walletCates.add(new HomeCate(4, R.drawable.icon_gwc, "购物券"));
        }
        walletCates.add(new HomeCate(5, R.drawable.icon_yhk, "银行卡"));
        walletCates.add(new HomeCate(6, R.drawable.icon_zfmm, "支付密码"));

        // Staff ignore parentId. A single "redpacket" privilege adds all three voucher entries
        // together.
        if (staffId > 0) {
            // The default list is discarded and rebuilt in the same key order, so the keys in the
            // click switch keep their meaning.
            walletCates.clear();
            if (Arrays.asList(privileges).contains("moneymanage")) {
                walletCates.add(new HomeCate(0, R.drawable.icon_qb, "钱包"));
            }
            if (Arrays.asList(privileges).contains("catptaillist")) {
                walletCates.add(new HomeCate(1, R.drawable.icon_zhangdan, "账单"));
            }
            if (Arrays.asList(privileges).contains("redpacket")) {
                walletCates.add(new HomeCate(2, R.drawable.icon_hb, "红包"));
                walletCates.add(new HomeCate(3, R.drawable.icon_yhq, "优惠券"));
                walletCates.add(new HomeCate(4, R.drawable.icon_gwc, "购物券"));
            }
            if (Arrays.asList(privileges).contains("BankList01")) {
                walletCates.add(new HomeCate(5, R.drawable.icon_yhk, "银行卡"));
            }
            if (Arrays.asList(privileges).contains("paypwd")) {
                walletCates.add(new HomeCate(6, R.drawable.icon_zfmm, "支付密码"));
            }
            if (walletCates.size() == 0) {
                walletLayout.setVisibility(View.GONE);
            }
        }

        walletAdapter = new HomeCateAdapter2(context, walletCates);
        walletRecycler.setAdapter(walletAdapter);
        walletAdapter.setOnItemClickListener(new OnItemClickListener<HomeCate>() {
            @Override
            public void onItemClick(BaseViewHolder holder, HomeCate cate, int position) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                // Keys 0 and 6 open native screens; the other keys open web pages.
                switch (cate.getType()) {
                    case 0:
                        startActivity(new Intent(context, MyAssetsActivity.class));
                        break;
                    case 1:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/FundsDetail");
                        break;
                    case 2:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/RedPackList");
                        break;
                    case 3:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/CouponList");
                        break;
                    case 4:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/BuycpnList");
                        break;
                    case 5:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/BankList");
                        break;
                    case 6:
                        startActivity(new Intent(context, PaymentPwdActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * General tools: eight entries with keys 0 to 7, with the follow entry (key 6) shown to
     * non-staff only when parentId is 0. Staff get one entry per matching privilege instead, and
     * the section is hidden when none match. Key 7 does not navigate; it opens the hotline
     * confirmation through callHotline.
     */
    private void initToolGrid(View view) {
        toolRecycler = (RecyclerView) view.findViewById(R.id.toolRecyclerView);
        toolRecycler.setNestedScrollingEnabled(false);
        toolRecycler.setFocusable(false);
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        toolRecycler.setLayoutManager(manager);

        toolCates.add(new HomeCate(0, R.drawable.icon_fwzx, "开通小程序"));
        toolCates.add(new HomeCate(1, R.drawable.icon_yggl, "员工管理"));
        toolCates.add(new HomeCate(2, R.drawable.icon_shdz, "收货地址"));
        toolCates.add(new HomeCate(3, R.drawable.icon_wdsc, "我的收藏"));
        toolCates.add(new HomeCate(4, R.drawable.icon_wdzj, "我的足迹"));
        toolCates.add(new HomeCate(5, R.drawable.icon_wdfx, "我的分享"));
        if (parentId == 0) {
            toolCates.add(new HomeCate(6, R.drawable.icon_wdgz, "我的关注"));
        }
        toolCates.add(new HomeCate(7, R.drawable.icon_lxkf, "联系客服"));

        // For staff, the follow entry depends only on the "follow" privilege, not on parentId.
        if (staffId > 0) {
            toolCates.clear();
            if (Arrays.asList(privileges).contains("create")) {
                toolCates.add(new HomeCate(0, R.drawable.icon_fwzx, "开通小程序"));
            }
            if (Arrays.asList(privileges).contains("Staffmanage")) {
                toolCates.add(new HomeCate(1, R.drawable.icon_yggl, "员工管理"));
            }
            if (Arrays.asList(privileges).contains("shopaddress")) {
                toolCates.add(new HomeCate(2, R.drawable.icon_shdz, "收货地址"));
            }
            if (Arrays.asList(privileges).contains("FavoritesList")) {
                toolCates.add(new HomeCate(3, R.drawable.icon_wdsc, "我的收藏"));
            }
            if (Arrays.asList(privileges).contains("mytrack")) {
                toolCates.add(new HomeCate(4, R.drawable.icon_wdzj, "我的足迹"));
            }
            if (Arrays.asList(privileges).contains("share")) {
                toolCates.add(new HomeCate(5, R.drawable.icon_wdfx, "我的分享"));
            }
            if (Arrays.asList(privileges).contains("follow")) {
                toolCates.add(new HomeCate(6, R.drawable.icon_wdgz, "我的关注"));
            }
            if (Arrays.asList(privileges).contains("contactManage")) {
                toolCates.add(new HomeCate(7, R.drawable.icon_lxkf, "联系客服"));
            }
            if (toolCates.size() == 0) {
                toolLayout.setVisibility(View.GONE);
            }
        }

        toolAdapter = new HomeCateAdapter2(context, toolCates);
        toolRecycler.setAdapter(toolAdapter);
        toolAdapter.setOnItemClickListener(new OnItemClickListener<HomeCate>() {
            @Override
            public void onItemClick(BaseViewHolder holder, HomeCate cate, int position) {
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                switch (cate.getType()) {
                    case 0:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/AsOrder/Platservice?id=1");
                        break;
                    case 1:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyStaff");
                        break;
                    case 2:
                        startActivity(new Intent(context, AddressAdminActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(context, CollectionActivity.class));
                        break;
                    case 4:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/Browsehistory");
                        break;
                    case 5:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyShare");
                        break;
                    case 6:
                        AppUtils.openWebGoods(context, "https://h5.mall.example/My/MyFollow");
                        break;
                    case 7:
                        callHotline();
                        break;
                }
            }
        });
    }

    /**
     * Renders the header from member, or clears it when member is null. It is the single place
     * that refreshes the user info area.
     */
    private void showMember() {
        // The mobile number comes from PrefsStore, not from member, so it shows whatever the login
        // step stored.
        if (member != null) {
            mobileText.setText("" + PrefsStore.getMobile());
            // With a shop name, the JMessage nickname is set to it when a local IM user exists,
            // and the update result is ignored. The title bar text changes only on this branch, so
            // a member without a shop name leaves the previous title in place.
            if (!TextUtils.isEmpty(member.getShopName())) {
                UserInfo info = JMessageClient.getMyInfo();
                if (info != null) {
                    info.setNickname(member.getShopName());
                    JMessageClient.updateMyInfo(UserInfo.Field.all, info, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {

                        }
                    });
                }
                userNameText.setText(member.getShopName());
                titleText.setText(member.getShopName());
            } else {
                userNameText.setText("暂未设置店铺名称");
            }
            // The logo string goes to ImageLoader for display and, wrapped in a File, to
            // JMessageClient.updateUserAvatar. That callback only logs the result code and
            // message.
            if (!TextUtils.isEmpty(member.getShopLogo())) {
                ImageLoader.load(context, member.getShopLogo(), userLogo);
                JMessageClient.updateUserAvatar(new File(member.getShopLogo()), new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        AppUtils.logNoOp("i>>>" + i + "sss>>>" + s);
                    }
                });
            }
            // Both member flags are written to PrefsStore on each successful render.
            PrefsStore.saveInt("isSupportVerify", member.getIsSupportVerify());
            PrefsStore.saveString("isShowBuyerInfo", member.getIsShowBuyerInfo());
        } else {
            // Logged-out state: the header is reset to the default icon and blank texts. The title
            // text and the persisted flags keep their last values.
            AppUtils.logNoOp(">>>null");
            userLogo.setImageResource(R.drawable.icon_2);
            userNameText.setText("");
            mobileText.setText("");
        }
    }

    /**
     * Pull-to-refresh handler. The gesture has already started the spinner, so each early exit
     * must stop it. When logged in, it requests the member and the wait counts, and the spinner
     * stops in memberCallback once the member load succeeds or fails. It uses memberManager, so it
     * relies on loadData having run.
     */
    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        if (PrefsStore.getLogin()) {
            memberManager.loadMember();
            memberManager.loadWaitCounts();
        } else {
            member = null;
            showMember();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Handles taps on the views registered with this listener; in initViews those are the user
     * info block and the settings icon. The connectivity check runs before the id is examined, so
     * offline even the settings screen does not open. Staff open the shop info screen only with
     * the shopset privilege; without it their tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.rlMyAssets:
                startActivity(new Intent(context, MyAssetsActivity.class));
                break;
            case R.id.rlOrder:
                Map<String, String> orderParams = new HashMap<>();
                orderParams.put("orderState", "-1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", orderParams);
                break;
            case R.id.rlUserInfo:
                if (staffId > 0) {
                    if (Arrays.asList(privileges).contains("shopset")) {
                        startActivity(new Intent(context, UserInfoActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, UserInfoActivity.class));
                }
                break;
            case R.id.ivSet:
                startActivity(new Intent(context, SetActivity.class));
                break;
            case R.id.llWaitPay:
                Map<String, String> waitParams = new HashMap<>();
                waitParams.put("orderState", "0");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", waitParams);
                break;
            case R.id.llDfhOrder:
                Map<String, String> sendParams = new HashMap<>();
                sendParams.put("orderState", "1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", sendParams);
                break;
            case R.id.llDshOrder:
                Map<String, String> receiveParams = new HashMap<>();
                receiveParams.put("orderState", "2");
                AppUtils.openWebGoodsWithParams(context, "https://h5.mall.example/My/OrderList", receiveParams);
                break;
            case R.id.llAfterOrder:
                AppUtils.openWebGoods(context, "https://h5.mall.example/My/RefundList");
                break;
            case R.id.rlAddressAdmin:
                startActivity(new Intent(context, AddressAdminActivity.class));
                break;
            case R.id.rlMyFavorites:
                AppUtils.openWebGoods(context, "https://h5.mall.example/My/Myfavorites");
                break;
            case R.id.rlNeeds:
                AppUtils.openWebGoods(context, "https://h5.mall.example/Needs/Index");
                break;
            case R.id.rlService:
                AppUtils.openWebGoods(context, "https://h5.mall.example/My/ServiceList");
                break;
            case R.id.rlAbout:
                AppUtils.openWebGoods(context, "https://h5.mall.example/My/About");
                break;
            case R.id.rlInventory:
                startActivity(new Intent(context, InventorySystemActivity.class));
                break;
            case R.id.rlSupplierOrder:
                startActivity(new Intent(context, SupplierOrderActivity.class));
                break;
            case R.id.rlSupplierReturnOrder:
                AppUtils.openWebGoods(context, "https://h5.mall.example/Seller/SellerOrder/ReturnIndex");
                break;
            case R.id.rlMyAssetsSell:
                startActivity(new Intent(context, MyAssetsActivity.class));
                break;
            case R.id.rlMyTakeIndex:
                AppUtils.openWebGoods(context, "https://h5.mall.example/Seller/Takeorder/Index");
                break;
        }
    }

    /**
     * Shows the content page and creates memberManager before the connectivity check, so onRefresh
     * and the receiver have a helper even when the first load was skipped offline. For a
     * logged-out user nothing is requested and showMember is not called, so the header keeps its
     * layout defaults.
     */
    @Override
    protected void loadData() {
        showLoadedPage();
        memberManager = new MemberImageHelper(context);
        memberManager.setCallback(memberCallback);
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        if (PrefsStore.getLogin()) {
            // The spinner is shown by hand here because no pull gesture started it; memberCallback
            // turns it off.
            refreshLayout.setRefreshing(true);
            memberManager.loadMember();
            memberManager.loadWaitCounts();
        }
    }

    /**
     * Maps each WaitNum to one order page by its order type: 1 the bought page, 2 the sold page, 3
     * the distribution page, 4 the mini program page; other types are skipped. Each count above 0
     * shows its badge, a count above 99 shows 99+, and 0 or less hides the badge. Example:
     * waitPayNum 150 on type 1 first sets "150" and then "99+". A null list leaves every badge as
     * it was. Badges update even when their page is not among the tabs.
     */
    private void updateWaitCounts(List<WaitNum> list) {
        if (list != null) {
            int n = 0;
            for (int i = 0; i < list.size(); i++) {
                WaitNum waitNum = list.get(i);
                switch (waitNum.getOrderType()) {
                    case 1:
                        n = waitNum.getWaitPayNum();
                        if (n > 0) {
                            myWaitPayText.setVisibility(View.VISIBLE);
                            myWaitPayText.setText("" + n);
                            if (n > 99) {
                                myWaitPayText.setText("99+");
                            }
                        } else {
                            myWaitPayText.setVisibility(View.GONE);
                        }
                        if (waitNum.getWaitSendNum() > 0) {
                            myWaitSendText.setVisibility(View.VISIBLE);
                            myWaitSendText.setText("" + waitNum.getWaitSendNum());
                            if (waitNum.getWaitSendNum() > 99) {
                                myWaitSendText.setText("99+");
                            }
                        } else {
                            myWaitSendText.setVisibility(View.GONE);
                        }
                        if (waitNum.getWaitReceiveNum() > 0) {
                            myWaitReceiveText.setVisibility(View.VISIBLE);
                            myWaitReceiveText.setText("" + waitNum.getWaitReceiveNum());
                            if (waitNum.getWaitReceiveNum() > 99) {
                                myWaitReceiveText.setText("99+");
                            }
                        } else {
                            myWaitReceiveText.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (waitNum.getWaitPayNum() > 0) {
                            supplierWaitPayText.setVisibility(View.VISIBLE);
                            supplierWaitPayText.setText("" + waitNum.getWaitPayNum());
                            if (waitNum.getWaitPayNum() > 99) {
                                supplierWaitPayText.setText("99+");
                            }
                        } else {
                            supplierWaitPayText.setVisibility(View.GONE);
                        }
                        if (waitNum.getWaitSendNum() > 0) {
                            AppUtils.logNoOp("num>>>" + waitNum.getWaitSendNum());
                            supplierWaitSendText.setVisibility(View.VISIBLE);
                            supplierWaitSendText.setText("" + waitNum.getWaitSendNum());
                            if (waitNum.getWaitSendNum() > 99) {
                                supplierWaitSendText.setText("99+");
                            }
                        } else {
                            supplierWaitSendText.setVisibility(View.GONE);
                        }
                        if (waitNum.getWaitReceiveNum() > 0) {
                            supplierWaitReceiveText.setVisibility(View.VISIBLE);
                            supplierWaitReceiveText.setText("" + waitNum.getWaitReceiveNum());
                            if (waitNum.getWaitReceiveNum() > 99) {
                                supplierWaitReceiveText.setText("99+");
                            }
                        } else {
                            supplierWaitReceiveText.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // The distribution page uses waitSendNum for its paid badge; its other two
                        // badges come from endNum and cancelNum.
                        if (waitNum.getWaitSendNum() > 0) {
                            fxsPaidText.setVisibility(View.VISIBLE);
                            fxsPaidText.setText("" + waitNum.getWaitSendNum());
                            if (waitNum.getWaitSendNum() > 99) {
                                fxsPaidText.setText("99+");
                            }
                        } else {
                            fxsPaidText.setVisibility(View.GONE);
                        }
                        if (waitNum.getEndNum() > 0) {
                            AppUtils.logNoOp("num>>>" + waitNum.getEndNum());
                            fxsSettlementText.setVisibility(View.VISIBLE);
                            fxsSettlementText.setText("" + waitNum.getEndNum());
                            if (waitNum.getEndNum() > 99) {
                                fxsSettlementText.setText("99+");
                            }
                        } else {
                            fxsSettlementText.setVisibility(View.GONE);
                        }
                        if (waitNum.getCancelNum() > 0) {
                            fxsCancelText.setVisibility(View.VISIBLE);
                            fxsCancelText.setText("" + waitNum.getCancelNum());
                            if (waitNum.getCancelNum() > 99) {
                                fxsCancelText.setText("99+");
                            }
                        } else {
                            fxsCancelText.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (waitNum.getWaitPayNum() > 0) {
                            vshopWaitPayText.setVisibility(View.VISIBLE);
                            vshopWaitPayText.setText("" + waitNum.getWaitPayNum());
                            if (waitNum.getWaitPayNum() > 99) {
                                vshopWaitPayText.setText("99+");
                            }
                        } else {
                            vshopWaitPayText.setVisibility(View.GONE);
                        }
                        if (waitNum.getWaitSendNum() > 0) {
                            vshopWaitSendText.setVisibility(View.VISIBLE);
                            vshopWaitSendText.setText("" + waitNum.getWaitSendNum());
                            if (waitNum.getWaitSendNum() > 99) {
                                vshopWaitSendText.setText("99+");
                            }
                        } else {
                            vshopWaitSendText.setVisibility(View.GONE);
                        }
                        if (waitNum.getWaitReceiveNum() > 0) {
                            vshopWaitReceiveText.setVisibility(View.VISIBLE);
                            vshopWaitReceiveText.setText("" + waitNum.getWaitReceiveNum());
                            if (waitNum.getWaitReceiveNum() > 99) {
                                vshopWaitReceiveText.setText("99+");
                            }
                        } else {
                            vshopWaitReceiveText.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Serves the prebuilt order views instead of creating new ones. instantiateItem adds the view
     * at the position and returns it as the key object, destroyItem removes that same view, and
     * isViewFromObject compares by identity. getCount reads tabTitles while the views come from
     * orderPages, so the two lists must have the same length.
     */
    private class OrderPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(orderPages.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = orderPages.get(position);
            // Each page is a single shared instance. destroyItem must have removed it before it is
            // added again, because a view that already has a parent cannot be added to another.
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Confirms with a dialog before calling the hotline. On API 23 and above without CALL_PHONE,
     * the OK button only requests the permission with request code 3, and the call is placed from
     * onRequestPermissionsResult. Otherwise it starts ACTION_CALL directly. Any exception from
     * starting the call shows the not_call_phone toast.
     */
    private void callHotline() {
        DeleteDialogBuilder builder =
                new DeleteDialogBuilder(context);
        builder.build().setTitle("温馨提示")
                .setContent("是否拨打该热线电话" + hotlinePhone).setOkText("拨打")
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.
                                checkSelfPermission(Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
                            // Code 3 ties this request to the matching case in
                            // onRequestPermissionsResult.
                            requestPermissions(permissions, 3);
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + hotlinePhone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                AppUtils.showToastResource(R.string.not_call_phone);
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }

    /**
     * Narrows each tab to the width of its label, with a 20dp margin on each side, in place of the
     * TabLayout's default tab width. The work is posted so it runs after the tabs have been laid
     * out, when getWidth returns real values. Example: a 120px label on a screen where 20dp is
     * 60px gives a 120px tab with 60px on each side, 240px in all.
     */
    public void adjustTabWidth(TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Sizes each tab to its text via the tab view's private textView field
                try {
                    // The first child of the TabLayout is taken to be the LinearLayout strip that
                    // holds the tab views; the cast relies on that internal structure.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int dp20 = com.ralmerex.util.ScreenMetrics.dpToPx(tabLayout.getContext(), 20.0F);
                    AppUtils.logNoOp("getChildCount>>>" + tabStrip.getChildCount());
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // If the tab class has no textView field, NoSuchFieldException ends the
                        // loop and the remaining tabs keep their default width.
                        Field textViewField = tabView.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        // Padding is zeroed so the width set below covers the label alone.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A label not yet laid out reports 0, so it is measured with unspecified
                        // specs (0, 0) to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            String string = mTextView.getText().toString();
                            width = mTextView.getMeasuredWidth();
                        }
                        AppUtils.logNoOp(">>>>" + mTextView.getText().toString().length());
                        AppUtils.logNoOp("width =>>>>" + width);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.leftMargin = dp20;
                        layoutParams.rightMargin = dp20;
                        tabView.setLayoutParams(layoutParams);
                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fades the title bar in as the page scrolls. At y of 0 or less the bar is fully transparent
     * and the title hidden. Up to titleThreshold the alpha grows linearly from 0 to 255 while the
     * title stays hidden. Beyond it the bar is opaque and the title shows. Example: y 66 gives
     * scale 0.5 and alpha 127.5, cast to 127.
     */
    @Override
    public void onScrollChanged(int y) {
        AppUtils.logNoOp("y>>>" + y);
        if (y <= 0) {
            titleText.setVisibility(View.GONE);
            // The transparent case always uses the role 1 colour, which cannot be seen at alpha 0.
            titleLayout.setBackgroundColor(Color.argb(0, 241, 41, 56));
        } else if (y > 0 && y <= titleThreshold) {
            float scale = (float) y / titleThreshold;
            float alpha = 255 * scale;
            // Role 1 uses RGB 241,41,56 and every other role 243,88,25, both here and in the
            // opaque branch below.
            if (role == 1) {
                titleLayout.setBackgroundColor(Color.argb((int) alpha, 241, 41, 56));
            } else {
                titleLayout.setBackgroundColor(Color.argb((int) alpha, 243, 88, 25));
            }
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            if (role == 1) {
                titleLayout.setBackgroundColor(Color.argb(255, 241, 41, 56));
            } else {
                titleLayout.setBackgroundColor(Color.argb(255, 243, 88, 25));
            }
        }
    }

    /**
     * Completes the hotline call started by callHotline; request code 3 must match the one used
     * there. An empty grantResults or a denial shows the not_call_phone toast. Other request codes
     * go only to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logNoOp(">>>权限服务");
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked again before ACTION_CALL; if it is still missing,
                    // the request is repeated instead of calling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.
                            checkSelfPermission(Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotlinePhone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_call_phone);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Listens for two app broadcasts on the host activity. The member action reloads the member
     * and the wait counts when logged in, or clears the header when not. Unlike onRefresh, it does
     * no connectivity check and does not touch the spinner. The switch action only flips
     * switchMode between 0 and 1. It uses memberManager, which exists only after loadData.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter in registerAccountReceiver lets through only these two actions, so every
            // delivered intent matches one of the branches.
            if (action.equals("czy.ACTION_MEMBER")) {
                if (PrefsStore.getLogin()) {
                    memberManager.loadMember();
                    memberManager.loadWaitCounts();
                } else {
                    member = null;
                    showMember();
                }
            } else if (action.equals("czy.ACTION_SWITCH")) {
                if (switchMode == 0) {
                    switchMode = 1;
                } else {
                    switchMode = 0;
                }
            }
        }
    };

    /**
     * Registers on the host activity, so getActivity must be non-null when this runs;
     * onActivityCreated is the caller. Each registration must be matched by the unregister in
     * onDestroy.
     */
    public void registerAccountReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_MEMBER");
        filter.addAction("czy.ACTION_SWITCH");
        getActivity().registerReceiver(accountReceiver,filter);
    }
    /**
     * Unregisters accountReceiver and then nulls it, so a second pass skips the block. An
     * IllegalArgumentException, which is thrown when the receiver is not registered with that
     * activity, is caught and printed.
     */
    @Override
    public void onDestroy() {
        AppUtils.logNoOp(">>>广播注销");
        if (accountReceiver != null) {
            try {
                getActivity().unregisterReceiver(accountReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            accountReceiver = null;
        }
        super.onDestroy();
    }

}
