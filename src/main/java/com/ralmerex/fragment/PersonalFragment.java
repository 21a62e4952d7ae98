/*
 * Drives the personal screen: member details, order-count badges, and rows that open activities,
 * web pages or a phone call. loadData creates the MemberImageHelper and attaches memberCallback.
 * When the user is logged in and online, it requests the member and the wait counts, and the
 * callback then fills the header and badges. Pull-to-refresh and the member broadcast repeat the
 * same two requests, or clear the header when the user is logged out. A second broadcast toggles
 * between the buyer and seller panels, whose starting state comes from the stored role. The
 * receiver is registered in onActivityCreated and removed in onDestroy.
 */
package com.ralmerex.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.model.IndexInfo;
import com.ralmerex.model.Member;
import com.ralmerex.model.WaitNum;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.AddressAdminActivity;
import com.ralmerex.set.UserInfoActivity;
import com.ralmerex.supplier.InventorySystemActivity;
import com.ralmerex.supplier.SupplierOrderActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.util.PrefsStore;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the refresh listener for the swipe layout and as the single click listener for every
 * clickable row, dispatching on the view id.
 */
public class PersonalFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RelativeLayout userInfoLayout;
    private ImageView avatarImage;
    private RelativeLayout addressLayout;
    /**
     * Badge labels, written only by showIndexInfo.
     */
    private TextView waitCountText, sendCountText, refundCountText, reservedCountText;
    private RelativeLayout needsLayout;
    private RelativeLayout favoritesLayout;
    private TextView userNameText, loginText;
    private TextView mobileText;
    private RelativeLayout takeIndexLayout;
    private RelativeLayout takeOrderLayout;
    private RelativeLayout erpLayout;
    private RelativeLayout phoneLayout; //客服热线
    private TextView phoneText;
    /**
     * Shown in the hotline row, the confirmation dialog and the tel: URI, so changing it here
     * changes all three.
     */
    private final String servicePhone = "18900000000"; //热线电话
    /**
     * Callbacks from MemberImageHelper. onMemberLoaded and onFailed both stop the refresh spinner,
     * so either outcome of loadMember ends a pull-to-refresh; the wait-count result does not touch
     * the spinner.
     */
    private MemberImageHelper.MemberCallback memberCallback = new MemberImageHelper.MemberCallback() {
        @Override
        public void onMemberLoaded(Member mMember) {
            refreshLayout.setRefreshing(false);
            // The loaded member is kept in the field so that showMember and the logged-out paths
            // work on the same reference.
            member = mMember;
            showMember();
        }

        @Override
        public void onFailed() {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onWaitNumsLoaded(List<WaitNum> waitNums) {
            // A null list leaves the badges unchanged. If several entries have type 1, each one
            // overwrites the badges and the last one wins.
            if (waitNums != null) {
                for (WaitNum waitNum : waitNums) {
                    // Order type 1 counts the member's own purchases, as MyFragment reads the list.
                    if (waitNum.getOrderType() == 1) {
                        IndexInfo info = new IndexInfo();
                        info.setOrderCount(waitNum.getWaitPayNum());
                        info.setSendCount(waitNum.getWaitSendNum());
                        // The waiting-to-receive count goes into the reserved field, which
                        // showIndexInfo writes to reservedCountText.
                        info.setReservedCount(waitNum.getWaitReceiveNum());
                        showIndexInfo(info);
                    }
                }
            }
        }
    };
    /**
     * Handles two actions. A member change reloads or clears the header depending on login state,
     * and a switch toggles the two role panels.
     */
    private BroadcastReceiver memberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("czy.ACTION_MEMBER")) {
                if (PrefsStore.getLogin()) {
                    // Same pair of requests as loadData and onRefresh. The spinner is not turned
                    // on here, and memberCallback only turns it off.
                    memberPresenter.loadMember();
                    memberPresenter.loadWaitCounts();
                } else {
                    member = null;
                    showMember();
                }
            } else if (action.equals("czy.ACTION_SWITCH")) {
                // currentMode 0 means the seller panel is showing and 1 means the buyer panel.
                // Each switch broadcast flips both the panels and the flag, so two broadcasts
                // return to the starting state.
                if (currentMode == 0) {
                    buyerLayout.setVisibility(View.VISIBLE);
                    sellerLayout.setVisibility(View.GONE);
                    currentMode = 1;
                } else {
                    buyerLayout.setVisibility(View.GONE);
                    sellerLayout.setVisibility(View.VISIBLE);
                    currentMode = 0;
                }
            }
        }
    };
    private LinearLayout afterOrderLayout;
    private MemberImageHelper memberPresenter;
    private Member member;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * 1 means the buyer panel is visible and 0 the seller panel. initViews resets it from the
     * stored role each time the view is created.
     */
    private int currentMode = 1;
    private RelativeLayout supplierOrderLayout;
    private RelativeLayout supplierReturnLayout;
    private LinearLayout sellerLayout;
    private LinearLayout buyerLayout;
    private RelativeLayout myAssetsLayout, inventoryLayout;
    private RelativeLayout assetsSellLayout;
    private RelativeLayout unusedLayout, spareLayout;
    private RelativeLayout orderLayout, serviceLayout, aboutLayout;
    private LinearLayout waitPayLayout, sendOrderLayout, receiveOrderLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the host activity once it exists. onDestroy unregisters it from the same
        // activity.
        registerMemberReceiver();
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.fragment_main_personal);
        initViews(view);
        return view;
    }

    /**
     * Caches the views, makes this fragment the click listener for each tappable row, and picks
     * the starting panel from the stored role.
     */
    private void initViews(View view) {
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        userInfoLayout = (RelativeLayout) view.findViewById(R.id.rlUserInfo);
        // The user-info row and the login link are separate targets: the row opens user info and
        // the link opens login.
        userInfoLayout.setOnClickListener(this);
        avatarImage = (ImageView) view.findViewById(R.id.ivUserLogo);
        userNameText = (TextView) view.findViewById(R.id.tvUserName);
        loginText = (TextView) view.findViewById(R.id.tvLogin);
        loginText.setOnClickListener(this);
        mobileText = (TextView) view.findViewById(R.id.tvMobile);
        addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddressAdmin);
        addressLayout.setOnClickListener(this);
        buyerLayout = (LinearLayout) view.findViewById(R.id.llBuyer);
        sellerLayout = (LinearLayout) view.findViewById(R.id.llSeller);
        myAssetsLayout = (RelativeLayout) view.findViewById(R.id.rlMyAssets);
        myAssetsLayout.setOnClickListener(this);

        //买家购物
        orderLayout = (RelativeLayout) view.findViewById(R.id.rlOrder);
        orderLayout.setOnClickListener(this);
        waitPayLayout = (LinearLayout) view.findViewById(R.id.llWaitPay);
        waitPayLayout.setOnClickListener(this);
        sendOrderLayout = (LinearLayout) view.findViewById(R.id.llDfhOrder);
        sendOrderLayout.setOnClickListener(this);
        receiveOrderLayout = (LinearLayout) view.findViewById(R.id.llDshOrder);
        receiveOrderLayout.setOnClickListener(this);
        afterOrderLayout = (LinearLayout) view.findViewById(R.id.llAfterOrder);
        afterOrderLayout.setOnClickListener(this);
        //卖家履约接单
        inventoryLayout = (RelativeLayout) view.findViewById(R.id.rlInventory);
        inventoryLayout.setOnClickListener(this);
        supplierOrderLayout = (RelativeLayout) view.findViewById(R.id.rlSupplierOrder);
        supplierOrderLayout.setOnClickListener(this); //卖家订单
        supplierReturnLayout = (RelativeLayout) view.findViewById(R.id.rlSupplierReturnOrder);
        supplierReturnLayout.setOnClickListener(this);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.rlService);
        serviceLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.rlAbout);
        aboutLayout.setOnClickListener(this);

        needsLayout = (RelativeLayout) view.findViewById(R.id.rlNeeds);
        needsLayout.setOnClickListener(this);
        favoritesLayout = (RelativeLayout) view.findViewById(R.id.rlMyFavorites);
        favoritesLayout.setOnClickListener(this);

        assetsSellLayout = (RelativeLayout) view.findViewById(R.id.rlMyAssetsSell);
        assetsSellLayout.setOnClickListener(this);
        waitCountText = (TextView) view.findViewById(R.id.tvWaitCount);
        sendCountText = (TextView) view.findViewById(R.id.tvSendCount);
        refundCountText = (TextView) view.findViewById(R.id.tvRefundCount);
        reservedCountText = (TextView) view.findViewById(R.id.tvReservedCount);
        takeIndexLayout = (RelativeLayout) view.findViewById(R.id.rlMyTakeIndex);
        takeIndexLayout.setOnClickListener(this);
        takeOrderLayout = (RelativeLayout) view.findViewById(R.id.rlMyTakeOrder);
        takeOrderLayout.setOnClickListener(this);
        erpLayout = (RelativeLayout) view.findViewById(R.id.rlERP);
        erpLayout.setOnClickListener(this);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.rlPhone);
        phoneLayout.setOnClickListener(this);
        phoneText = (TextView) view.findViewById(R.id.tvPhone);
        // The hotline text is set from the constant, not from the layout, so it matches the number
        // that is dialled.
        phoneText.setText(servicePhone);

        // A stored role of 0, which is also the default when nothing is saved, shows the buyer
        // panel; any other value shows the seller panel. Example: a role of 2 gives the seller
        // panel and currentMode 0.
        int mRole = PrefsStore.loadInt("mRole", 0); //采购商
        if (mRole == 0) {
            buyerLayout.setVisibility(View.VISIBLE);
            sellerLayout.setVisibility(View.GONE);
            currentMode = 1; //采购商模式
        } else {
            buyerLayout.setVisibility(View.GONE);
            sellerLayout.setVisibility(View.VISIBLE);
            currentMode = 0; //卖家模式
        }
    }

    /**
     * Renders the member state. A null member resets the header to the default avatar, a blank
     * name and mobile, and a visible login link.
     */
    private void showMember() {
        if (member != null) {
            loginText.setVisibility(View.GONE);
            mobileText.setText(member.getMobile());
            // An empty or null company name shows a fixed placeholder text instead.
            if (!TextUtils.isEmpty(member.getCompanyName())) {
                userNameText.setText(member.getCompanyName());
            } else {
                userNameText.setText("暂未设置公司名称");
            }
            if (!TextUtils.isEmpty(member.getAvatar())) {
                ImageLoader.load(context, member.getAvatar(), avatarImage);
                //修改用户头像
                JMessageClient.updateUserAvatar(new File(member.getAvatar()), new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        AppUtils.logNoOp("i>>>" + i + "sss>>>" + s);
                    }
                });
            }
            // Saved each time a member loads, so the stored flag follows the latest member
            // response. It is left as it is when member is null.
            PrefsStore.saveInt("isSupportVerify", member.getIsSupportVerify());
        } else {
            AppUtils.logNoOp(">>>null");
            avatarImage.setImageResource(R.drawable.icon_2);
            userNameText.setText("");
            mobileText.setText("");
            loginText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }
        if (PrefsStore.getLogin()) {
            memberPresenter.loadMember();
            memberPresenter.loadWaitCounts();
        } else {
            member = null;
            showMember();
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.tvLogin:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.rlUserInfo: //用户信息
                startActivity(new Intent(context, UserInfoActivity.class));
                break;
            case R.id.rlAddressAdmin: // 收货地址
                startActivity(new Intent(context, AddressAdminActivity.class));
                break;
            case R.id.rlMyAssets: //我的资产
                startActivity(new Intent(context, MyAssetsActivity.class));
                break;
            case R.id.rlOrder:
                // The four order rows open the same order-list page and differ only in orderState:
                // -1 for the general order row, 0 for awaiting payment, 1 for awaiting shipment
                // and 2 for awaiting receipt.
                Map<String, String> orderParams = new HashMap<>();
                orderParams.put("orderState", "-1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/My/OrderList", orderParams);
                break;
            //待支付
            case R.id.llWaitPay:
                Map<String, String> waitParams = new HashMap<>();
                waitParams.put("orderState", "0");
                AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/My/OrderList", waitParams);
                break;
            //待发货
            case R.id.llDfhOrder:
                Map<String, String> sendParams = new HashMap<>();
                sendParams.put("orderState", "1");
                AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/My/OrderList", sendParams);
                break;
            //待收货 2
            case R.id.llDshOrder:
                Map<String, String> receiveParams = new HashMap<>();
                receiveParams.put("orderState", "2");
                AppUtils.openWebGoodsWithParams(context, "https://h5.shop.example/My/OrderList", receiveParams);
                break;
            case R.id.llAfterOrder:
                AppUtils.openWebGoods(context, "https://h5.shop.example/My/RefundList");
                break;
            //->卖家订单列表
            case R.id.rlSupplierOrder:
                // Seller rows open either native activities or web pages. Only the network check
                // above applies; there is no login check.
                startActivity(new Intent(context, SupplierOrderActivity.class));
                break;
            //->退货退款订单
            case R.id.rlSupplierReturnOrder:
                AppUtils.openWebGoods(context, "https://h5.shop.example/Seller/SellerOrder/ReturnIndex");
                break;
            //->自营接单
            case R.id.rlMyTakeIndex:
                AppUtils.openWebGoods(context, "https://h5.shop.example/Seller/Takeorder/Index");
                break;
            //->自营接单记录
            case R.id.rlMyTakeOrder:
                AppUtils.openWebGoods(context, "https://h5.shop.example/Seller/Takeorder/MyTakeList");
                break;
            case R.id.rlNeeds:
                AppUtils.openWebGoods(context, "https://h5.shop.example/Needs/Index");
                break;
            case R.id.rlMyFavorites: //我的关注
                AppUtils.openWebGoods(context, "https://h5.shop.example/My/Myfavorites");
                break;
            //->挂货资产
            case R.id.rlMyAssetsSell:
                // The asset-sell row opens the same activity as the My Assets row.
                startActivity(new Intent(context, MyAssetsActivity.class));
                break;
            case R.id.rlERP:
                AppUtils.openWebGoods(context, "https://h5.shop.example/VShop/VshopManage");
                break;
            //->库存系统
            case R.id.rlInventory:
                startActivity(new Intent(context, InventorySystemActivity.class));
                break;
            case R.id.rlService: //->客户服务
                AppUtils.openWebGoods(context, "https://h5.shop.example/My/ServiceList");
                break;
            case R.id.rlPhone:
                DeleteDialogBuilder deleteDialog = new DeleteDialogBuilder(context);
                // The call starts only from the dialog's OK button. On API 23 and above without
                // CALL_PHONE, it requests the permission with code 3, and
                // onRequestPermissionsResult places the call once the permission is granted.
                deleteDialog.build().setTitle("温馨提示").setContent("是否拨打该热线电话" + servicePhone).setOkText("拨打")
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        && context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
                                    requestPermissions(mPermissionList, 3);
                                } else {
                                    // ACTION_CALL dials right away, without the dialer's
                                    // confirmation step. Any exception from startActivity becomes
                                    // the not_call_phone toast.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                                + servicePhone));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        AppUtils.showToastResource(R.string.not_call_phone);
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.rlAbout: //关于
                AppUtils.openWebGoods(context, "https://h5.shop.example/My/About");
                break;
            default:
                break;
        }
    }


    @Override
    protected void loadData() {
        // The loaded page and the helper are set up before the network check, so memberPresenter
        // exists for onRefresh and the receiver even when the first load ran offline.
        showLoadedPage();
        memberPresenter = new MemberImageHelper(context);
        memberPresenter.setCallback(memberCallback);
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        if (PrefsStore.getLogin()) {
            // The spinner is turned on by hand for the first load, and memberCallback turns it
            // off. When logged out, nothing is requested and the spinner stays off.
            refreshLayout.setRefreshing(true);
            memberPresenter.loadMember();
            memberPresenter.loadWaitCounts();
        }
    }

    /**
     * Counts are shown as plain decimal strings. A null info leaves all four labels unchanged.
     */
    private void showIndexInfo(IndexInfo info) {
        if (info != null) {
            waitCountText.setText(info.getOrderCount() + "");
            refundCountText.setText(info.getRefundCount() + "");
            reservedCountText.setText(info.getReservedCount() + "");
            sendCountText.setText(info.getSendCount() + "");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logNoOp(">>>权限服务");
        if (requestCode == 3) {
            // An empty grantResults, which the platform returns when the request is interrupted,
            // counts as denied and shows the not_call_phone toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked again before calling. When it is granted, the call
                // uses the same tel: URI and flag as the dialog path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
                    requestPermissions(mPermissionList, 3);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + servicePhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                AppUtils.showToastResource(R.string.not_call_phone);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void registerMemberReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("czy.ACTION_MEMBER");
        mFilter.addAction("czy.ACTION_SWITCH");
        // Uses getActivity, so this must run while the fragment is attached; onActivityCreated
        // satisfies that.
        getActivity().registerReceiver(memberReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        AppUtils.logNoOp(">>>广播注销");
        // The field is nulled after unregistering, so a repeated onDestroy does nothing. An
        // IllegalArgumentException from a receiver that was not registered is caught and printed.
        if (memberReceiver != null) {
            try {
                getActivity().unregisterReceiver(memberReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            memberReceiver = null;
        }
        super.onDestroy();
    }
}
