/*
 * Builds the account screen of a shopping app from the fragment_main_my layout, shows the member's
 * name and avatar, and routes taps on its many rows to order, goods, store, asset and settings
 * screens. Loading starts in loadData, which creates the MemberImageHelper whose callback fills
 * member, and which also requests user details into userInfo for the shop settings row. Most rows
 * check the login first; if there is none, they open LoginActivity for a result, and
 * onActivityResult uses the request code to resume the original action. Pull to refresh and a shop
 * edit broadcast both reload the member. Scrolling fades the title bar in.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.home.AddGoodsActivity;
import com.ralmerex.home.CustomOrderActivity;
import com.ralmerex.home.GoodsAdminActivity;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.home.ReturnedOrderActivity;
import com.ralmerex.model.IndexInfo;
import com.ralmerex.model.Member;
import com.ralmerex.model.Report;
import com.ralmerex.model.WaitNum;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.ralmerex.set.SetActivity;
import com.ralmerex.store.EmployeesAdminActivity;
import com.ralmerex.store.FlashSaleActivity;
import com.ralmerex.store.MyPayActivity;
import com.ralmerex.store.MyPromotionActivity;
import com.ralmerex.store.MyRechargeActivity;
import com.ralmerex.store.MyTeamActivity;
import com.ralmerex.store.PromotionActivity;
import com.ralmerex.store.StoreSetActivity;
import com.example.online.LazyLoadFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh, click and scroll listener, so each of the three callbacks below is
 * wired with this in createSuccessView and bindViews.
 */
public class MyFragment2 extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ListeningScrollView.ScrollYListener {
    /**
     * Inflated layout returned by createSuccessView; bindViews looks up every view through it, so
     * it must be set before bindViews runs.
     */
    private View rootView;

    private TextView pendingPayText, pendingShipText, pendingReceiveText, pendingCommentText,
            returnText, userNameText, balanceText;

    private Report report;

    /**
     * Filled by loadUserInfo; only the shop settings click reads it, to pass the shop name and
     * logo on.
     */
    private Member userInfo;

    private RelativeLayout orderLayout, shopSetLayout;

    private LinearLayout sellerLayout, buyerLayout;

    private Button switchButton, settingsButton;

    private RelativeLayout loginLayout;
    private RelativeLayout buyOrderLayout,  myAssetsLayout, myPayLayout, rechargeLayout,
    storePreviewLayout,  collectionLayout, inviteCodeLayout,
            distroLayout, goodsAddLayout;

    private LinearLayout dfhLayout, dfkLayout, dshLayout, ywcLayout, allOrdersLayout,
            customLayout, goodsAdminLayout, productLayout, yqmLayout, distroEntryLayout,
            employeeLayout, departmentLayout;

    private LinearLayout goodsAddEntryLayout, rechargeEntryLayout, storePreviewEntryLayout,
            sysLayout, flashLayout, generalizeLayout;

    private ImageView logoBackgroundImage;
    private RelativeLayout  buyOrder;
    private RelativeLayout titleLayout;
    private ListeningScrollView scrollView;

    private ImageView bgLogoImage, bgHeadImage;
    private TextView moneyText,  remarkText,hintText;
    private ImageView logoImage,backgroundImage, bannerImage;

    /**
     * Scroll distance in pixels over which the title background goes from clear to opaque;
     * bindViews sets it and onScrollChanged divides by it.
     */
    private int titleHeight;

    private VpSwipeRefreshLayout refreshLayout;

    /**
     * Member from MemberImageHelper that updateUserView shows; null shows the login prompt
     * instead.
     */
    private Member member;

    /**
     * Created in loadData; onRefresh, the switch button and the shop edit receiver call it, so
     * they depend on loadData having run first.
     */
    private MemberImageHelper memberLoader;

    private IndexInfo indexInfo;

    private DeleteDialogBuilder deleteDialog = null;

    /**
     * 1 shows the buyer section, 0 the seller section.
     */
    private int orderMode = 1;

    /**
     * Request codes for startActivityForResult on LoginActivity; each login-gated row passes its
     * own, and onActivityResult matches it to reopen that row's screen. requestLoginDefault has
     * the same value as requestPromotion, so a result with that code resumes the promotion action.
     */
    private final int requestPromotion = 1, requestCustomOrder = 2, requestOrder = 3,
            requestAllOrders = 4, requestPendingPay = 5, requestPendingShip = 6, requestPendingReceive = 7,
            requestReturned = 8, requestAssets = 9, requestGoodsAdd = 10, requestCollection = 11,
            requestGoodsAdmin = 12, requestDepartment = 13, requestStorePromotion = 14,
            requestRecharge = 15, requestGift = 16, requestLoginDefault = 1;

    /**
     * Receives results from memberLoader; a loaded member replaces the field and redraws the
     * header, which also stops the refresh spinner.
     */
    private MemberImageHelper.MemberCallback memberListener = new MemberImageHelper.MemberCallback() {
        @Override
        public void onMemberLoaded(Member entity) {

            member = entity;
            updateUserView();
        }

        // Wait counts are delivered here but not shown, so the pending-order labels are not
        // updated from this callback.
        @Override
        public void onWaitNumsLoaded(List<WaitNum> data) {

        }

        @Override
        public void onFailed() {
            // Stops the spinner when the loader reports a failure.
            refreshLayout.setRefreshing( false);
        }
    };

    /**
     * The receiver is registered on the host activity, so the fragment must be attached when this
     * runs; onDestroy removes it from the same activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the shop edit receiver through registerShopEditReceiver.
        super.onActivityCreated(savedInstanceState);
        registerShopEditReceiver();
    }

    /**
     * Inflates the page once loading succeeds, configures the swipe refresh spinner, and then
     * binds the child views.
     */
    @Override
    public View createSuccessView() {
        rootView = AppUtils.inflateView(R.layout.fragment_main_my);
        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        // The spinner cycles through these four colors while a refresh is running.
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);

        refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this);
        // Runs after refreshLayout is set, because every lookup in bindViews goes through
        // rootView.
        bindViews();
        return rootView;
    }

    /**
     * Binds the views and sets their click listeners.
     */
    private void bindViews() {
        // The title bar is kept in a field because onScrollChanged recolors its background.
        titleLayout = rootView.findViewById(R.id.rlTitle);
        titleHeight = titleLayout.getHeight();
        AppUtils.logNoOp( "height>>>" + titleHeight);
        // The measured height is only logged; the fixed value 132 is what onScrollChanged uses as
        // the fade distance.
        titleHeight = 132;

        scrollView = rootView.findViewById(R.id.scrollView);
        // Scroll positions from this view drive the title fade and header image swap in
        // onScrollChanged.
        scrollView.setScrollYViewListener(this);
        loginLayout = rootView.findViewById(R.id.rlLogin);
        loginLayout.setOnClickListener(this);

        buyerLayout = rootView.findViewById(R.id.llBuyer);
        sellerLayout = rootView.findViewById(R.id.llSeller);

        switchButton = rootView.findViewById(R.id.btnQiehuan);
        switchButton.setOnClickListener(this);

        settingsButton = rootView.findViewById(R.id.btnSet);
        settingsButton.setOnClickListener(this);

        userNameText = rootView.findViewById(R.id.tvUserName);

        logoImage = rootView.findViewById(R.id.ivLogo);
        bgLogoImage = rootView.findViewById(R.id.ivBgLogo);
        bgHeadImage = rootView.findViewById(R.id.ivBgHead);

        buyOrderLayout = rootView.findViewById(R.id.rlBuyOrder);
        buyOrderLayout.setOnClickListener(this);

        myAssetsLayout = rootView.findViewById(R.id.rlMyAssets);
        myAssetsLayout.setOnClickListener(this);

        myPayLayout = rootView.findViewById(R.id.rlMyPay);
        myPayLayout.setOnClickListener(this);
        rechargeLayout = rootView.findViewById(R.id.rlRecharge);
        rechargeLayout.setOnClickListener(this);
        storePreviewLayout = rootView.findViewById(R.id.rlStorePreview);
        storePreviewLayout.setOnClickListener(this);

        collectionLayout = rootView.findViewById(R.id.rlCollection);
        collectionLayout.setOnClickListener(this);

        inviteCodeLayout = rootView.findViewById(R.id.rlYqm);
        inviteCodeLayout.setOnClickListener(this);

        distroLayout = rootView.findViewById(R.id.rlDistro);
        distroLayout.setOnClickListener(this);

        goodsAddLayout = rootView.findViewById(R.id.llGoodsAdd);
        goodsAddLayout.setOnClickListener(this);
        // These rows are not kept in fields; their clicks are told apart only by view id in
        // onClick.
        rootView.findViewById(R.id.llProduct).setOnClickListener(this);
        rootView.findViewById(R.id.rlOrder).setOnClickListener(this);
        rootView.findViewById(R.id.llAll).setOnClickListener(this);
        rootView.findViewById(R.id.llDfk).setOnClickListener(this);
        rootView.findViewById(R.id.llDfh).setOnClickListener(this);
        rootView.findViewById(R.id.llDsh).setOnClickListener(this);
        rootView.findViewById(R.id.llYwc).setOnClickListener(this);
        rootView.findViewById(R.id.rlCustom).setOnClickListener(this);

        rootView.findViewById(R.id.llGeneralize).setOnClickListener(this);
        rootView.findViewById(R.id.llMyEmployee).setOnClickListener(this);
        rootView.findViewById(R.id.rlShopSet).setOnClickListener(this);
        rootView.findViewById(R.id.llFlash).setOnClickListener(this);
        rootView.findViewById(R.id.llSys).setOnClickListener(this);

        moneyText = rootView.findViewById(R.id.tvMoney);

    }

    /**
     * Redraws the header from member and always stops the refresh spinner first, so every load
     * path that ends here also ends the spinner.
     */
    private void updateUserView() {
        refreshLayout.setRefreshing(false);

        if (member != null) {
           userNameText.setText(member.getMemberName());
            // The avatar is loaded only when its URL is non-empty and the fragment context is set;
            // otherwise the previous image stays.
            if (!TextUtils.isEmpty(member.getAvatar()) && context != null) {
                ImageLoader.load(AppUtils.getContext(), member.getAvatar(), logoImage);
            }
        } else {
            // With no member, the name line becomes the login prompt text, and tapping the login
            // row opens LoginActivity.
            userNameText.setText("点击登录");
        }
    }

    /**
     * Lazy-load entry point; it creates a new loader and attaches the callback on every call, so
     * later refreshes use the newest loader.
     */
    @Override
    public void loadData() {
        memberLoader = new MemberImageHelper(context);
        memberLoader.setCallback(memberListener);

        // Offline, this returns before any data is requested.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // The loaded page is shown whether or not a user is logged in; without a login the header
        // keeps its default content.
        showLoadedPage();

        // Three requests start in parallel: the member, the wait counts, and the user details for
        // the shop settings row.
        if (PrefsStore.getLogin()) {
            memberLoader.loadMember();
            memberLoader.loadWaitCounts();
            loadUserInfo();
        }
    }

    /**
     * Fetches the current user's details with a Volley GET and a bearer token; a success stores
     * them in userInfo and redraws the header.
     */
    private void loadUserInfo() {
        // The user id from PrefsStore is appended as a query parameter without encoding.
        String query = "?UserId=" + PrefsStore.getUserId();
        StringRequest request = new StringRequest("https://api.shop.example/api/Users/GetUserInfo" + query,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body shows an error toast and returns, so userInfo keeps its previous
                // value and the spinner is not stopped here.
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                    return;
                }

                // The response is parsed into userInfo, not member, so the header name and avatar
                // still come from the member loader.
                userInfo = JsonUtils.fromJson(response, Member.class);
                updateUserView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                if (error != null && error.networkResponse != null) {
                    // A 401 asks TokenRefresher to renew the token; any other status, or an error
                    // with no network response, only shows the error toast.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToast("数据异常");
                    }
                } else {
                    AppUtils.showToast("数据异常");
                }
            }
        }) {
            // Headers are built when Volley sends the request, so the token read here is the one
            // stored at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headerMap;
            }
        };
        // The request is queued on the application-wide Volley queue and runs asynchronously; the
        // listeners run later on the main thread.
        MyApplication.getSharedInstance().addToRequestQueue(request);

    }

    /**
     * Dispatches taps by view id to the matching screen; rows that need an account first send the
     * user to login with a request code so onActivityResult can resume.
     */
    @Override
    public void onClick(View view) {
        // Every row, settings included, is blocked while offline.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        switch (view.getId()) {
            case R.id.btnSet:
                startActivity(new Intent(context, SetActivity.class));
                break;
            case R.id.rlLogin:
                if (!PrefsStore.getLogin()) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            // Toggles between the buyer and seller sections: from 0 it shows the buyer section and
            // sets 1, otherwise it shows the seller section and sets 0, and swaps the button
            // label.
            case R.id.btnQiehuan:
                if (orderMode == 0) {
                    buyerLayout.setVisibility(View.VISIBLE);
                    sellerLayout.setVisibility(View.GONE);

                    orderMode = 1;
                    switchButton.setText("切换为卖家");
                } else {
                    buyerLayout.setVisibility(View.GONE);
                    sellerLayout.setVisibility(View.VISIBLE);

                    orderMode = 0;
                    switchButton.setText("切换为买家");
                }
                // After a switch the wait counts are reloaded when logged in; memberLoader must
                // already exist here.
                if (PrefsStore.getLogin()) {
                    memberLoader.loadWaitCounts();
                }

                break;
            // This row checks the login flag rather than the stored user id; it writes type 0 when
            // logged in, but after login it resumes through requestAllOrders, which writes -4.
            case R.id.rlBuyOrder:
                if (!PrefsStore.getLogin()) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestAllOrders);
                } else {
                    // The type value is written before the order screen starts, so it is already
                    // stored when that activity is created.
                    PrefsStore.saveInt( "type", 0);
                    startActivity(new Intent(context, PlateformOrderActivity.class));
                }
                break;
            // The order rows share one pattern: an empty user id sends the user to login with that
            // row's code and returns; otherwise a row-specific type is saved and the order screen
            // opens.
            case R.id.llDfk:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestPendingPay);
                    return;
                }
                PrefsStore.saveInt( "type", -5);
                startActivity(new Intent(context, PlateformOrderActivity.class));
                break;
            case R.id.llDfh:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestPendingShip);
                    return;
                }
                PrefsStore.saveInt( "type", -3);
                startActivity(new Intent(context, PlateformOrderActivity.class));
                break;
            case R.id.llDsh:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class),
                            requestPendingReceive);
                    return;
                }
                PrefsStore.saveInt(  "type", -2);
                startActivity(new Intent(context, PlateformOrderActivity.class));
                break;
            // This row opens the returned-order screen and writes no type value.
            case R.id.llYwc:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestReturned);
                    return;
                }
                startActivity(new Intent(context, ReturnedOrderActivity.class));
                break;
            case R.id.rlOrder:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestOrder);
                    return;
                }
                PrefsStore.saveInt("type", -1);
                startActivity(new Intent(context, PlateformOrderActivity.class));
                break;
            case R.id.llAll:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestAllOrders);
                    return;
                }
                PrefsStore.saveInt("type", -4);
                startActivity(new Intent(context, PlateformOrderActivity.class));
                break;
            case R.id.rlCustom:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCustomOrder);
                       return;
                }
                startActivity(new Intent(context, CustomOrderActivity.class));
                break;
            case R.id.rlStorePreview:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestStorePromotion);
                    return;
                }
                startActivity(new Intent(context, MyPromotionActivity.class));
                break;

            // Assets and collection gate on the login flag instead of the user id, so the two
            // checks can disagree if the preferences are out of step.
            case R.id.rlMyAssets:
                if (!PrefsStore.getLogin()) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestAssets);
                } else {
                    startActivity(new Intent(context, MyAssetsActivity.class));
                }
                break;


            case R.id.llGoodsAdd:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestGoodsAdd);
                    return;
                }
                // Access is refused only when allow_product is not "1" and ctype equals 3; for
                // example, allow_product "0" with ctype 2 still opens the screen.
                if (!"1".equals(PrefsStore.loadString("allow_product"))
                        && PrefsStore.loadInt("ctype", 0) == 3) {
                    AppUtils.showToast("您没有此权限");
                    return;
                }
                startActivity(new Intent(context, AddGoodsActivity.class));
                break;
            case R.id.rlCollection:
                if (!PrefsStore.getLogin()) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestCollection);
                } else {
                    startActivity(new Intent(context, CollectionActivity.class));
                }
                break;
            case R.id.llProduct:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestGoodsAdmin);
                    return;
                }
                if (!"1".equals(PrefsStore.loadString("allow_product"))
                        && PrefsStore.loadInt("ctype", 0) == 3) {
                    AppUtils.showToast("您没有此权限");
                    return;
                }
                startActivity(new Intent(context, GoodsAdminActivity.class));
                break;
            case R.id.rlYqm:
                // Any clayer other than "3", including a missing one, opens the screen; these rows
                // have no login check.
                if ("3".equals(PrefsStore.loadString("clayer"))) {
                    AppUtils.showToast("您没有此权限");
                    return;
                }
                startActivity(new Intent(this.getActivity(), InviteCodeAdminActivity.class));
                break;
            case R.id.rlDistro:
                if ("3".equals(PrefsStore.loadString("clayer"))) {
                    AppUtils.showToast("您没有此权限");
                    return;
                }
                startActivity(new Intent(this.getActivity(), DistrosActivity.class));
                break;
            // Employees and flash sale open with no login or permission check.
            case R.id.llMyEmployee:
                startActivity(new Intent(this.getActivity(), EmployeesAdminActivity.class));
                break;
            case R.id.rlMyPay:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestDepartment);
                    return;
                }
                startActivity(new Intent(context, MyPayActivity.class));
                break;
            // A missing user id opens login with plain startActivity, so nothing resumes
            // automatically after logging in.
            case R.id.rlShopSet:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Before loadUserInfo has produced a result, the store settings screen opens
                // without the shop name and logo extras.
                if (userInfo == null) {
                    startActivity(new Intent(getActivity(), StoreSetActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), StoreSetActivity.class)
                        .putExtra("shop_name", userInfo.getShopName()).putExtra("logo", userInfo.getShopLogo()));
                break;
            case R.id.rlRecharge:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestRecharge);
                    return;
                }
                startActivity(new Intent(context, MyRechargeActivity.class));
                break;
            // The team preference must be exactly "true" to open the team screen; any other value,
            // including a missing one, opens the promotion screen.
            case R.id.llGeneralize:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestPromotion);
                    return;
                }
                if (!"true".equals(PrefsStore.loadString("team"))) {
                    startActivity(new Intent(context, PromotionActivity.class));
                } else {
                    startActivity(new Intent(context, MyTeamActivity.class));
                }
                break;

            case R.id.llSys:
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    startActivityForResult(new Intent(context, LoginActivity.class), requestGift);
                    return;
                }
                // The gift page opens in the in-app web screen, with the URL passed in the urlStr
                // extra.
                Intent intent = new Intent(context, WebGoodsActivity.class);
                intent.putExtra("urlStr", "http://m.shop.example/Home/Gift?isFromApp=1");
                startActivity(intent);
                break;
            case R.id.llFlash:
                startActivity(new Intent(this.getActivity(), FlashSaleActivity.class));
                break;

        }
    }

    /**
     * Registered from onActivityCreated; getActivity() must be non-null at this point.
     */
    public void registerShopEditReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_SHOP_EDIT");

        // The receiver listens only for the shop edit action. onDestroy() undoes this registration.
        this.getActivity().registerReceiver(shopEditReceiver, intentFilter);
    }

    /**
     * Unregisters the shop edit receiver before the fragment goes away, so later broadcasts no
     * longer touch this fragment's views.
     */
    @Override
    public void onDestroy() {
        AppUtils.logNoOp( ">>>广播注销l");
        if (shopEditReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is logged and teardown continues.
            try {
                this.getActivity().unregisterReceiver(shopEditReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the field makes a second onDestroy skip unregistering.
            shopEditReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Created when the fragment is constructed, so it is non-null by the time onActivityCreated
     * registers it.
     */
    private BroadcastReceiver shopEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logged in, it reloads the member and wait counts; logged out, it clears member so
            // the header falls back to the login prompt.
            if (intent.getAction().equals("czy.ACTION_SHOP_EDIT")) {
                if (PrefsStore.getLogin()) {
                    memberLoader.loadMember();
                    memberLoader.loadWaitCounts();
                } else {
                    member = null;
                    updateUserView();
                }
            }
        }
    };

    /**
     * Resumes the row that sent the user to login, matching the request code set in onClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1 continues a click that needed login. Even then nothing opens unless a
        // user id is now stored.
        if (1 == resultCode) {
            if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                return;
            }
            // Each case repeats the successful branch of the matching onClick row, including its
            // type value or permission test.
            switch (requestCode) {
                case requestOrder:
                    PrefsStore.saveInt( "type", -1);
                    startActivity(new Intent(context, PlateformOrderActivity.class));
                    break;
                case requestCustomOrder:
                    startActivity(new Intent(context, CustomOrderActivity.class));
                    break;
                case requestPromotion:
                    if (!"true".equals(PrefsStore.loadString("team"))) {
                        startActivity(new Intent(context, PromotionActivity.class));
                    } else {
                        startActivity(new Intent(context, MyTeamActivity.class));
                    }
                    break;
                // Both rlBuyOrder and llAll reach this case, and both resume with type -4.
                case requestAllOrders:
                    PrefsStore.saveInt( "type", -4);
                    startActivity(new Intent(context, PlateformOrderActivity.class));
                    break;
                case requestPendingPay:
                    PrefsStore.saveInt(  "type", -5);
                    startActivity(new Intent(context, PlateformOrderActivity.class));
                    break;
                case requestPendingShip:
                    PrefsStore.saveInt( "type", -3);
                    startActivity(new Intent(context, PlateformOrderActivity.class));
                    break;
                case requestPendingReceive:
                    PrefsStore.saveInt( "type", -2);
                    startActivity(new Intent(context, PlateformOrderActivity.class));
                    break;
                case requestStorePromotion:
                    startActivity(new Intent(context, MyPromotionActivity.class));
                    break;
                case requestReturned:
                    startActivity(new Intent(context, ReturnedOrderActivity.class));
                    break;
                case requestAssets:
                    startActivity(new Intent(context, MyAssetsActivity.class));
                    break;
                case requestGoodsAdd:
                    // On return from login, the same allow_product and ctype test used in onClick
                    // decides whether the screen opens.
                    if (!"1".equals(PrefsStore.loadString("allow_product"))
                            && PrefsStore.loadInt("ctype", 0) == 3) {
                        AppUtils.showToast("您没有此权限");
                        return;
                    }
                    startActivity(new Intent(context, AddGoodsActivity.class));
                    break;

                // Collection needs no extra check once a user id exists.
                case requestCollection:

                    startActivity(new Intent(context, CollectionActivity.class));
                    break;
                case requestGoodsAdmin:
                    if (!"1".equals(PrefsStore.loadString("allow_product"))
                            && PrefsStore.loadInt("ctype", 0) == 3) {
                        AppUtils.showToast("您没有此权限");
                        return;
                    }
                    startActivity(new Intent(context, GoodsAdminActivity.class));
                    break;
                case requestDepartment:
                    startActivity(new Intent(context, MyPayActivity.class));
                    break;
                case requestRecharge:
                    startActivity(new Intent(context, MyRechargeActivity.class));

                    break;
                case requestGift:
                    Intent giftIntent = new Intent(context, WebGoodsActivity.class);
                    giftIntent.putExtra("urlStr", "http://m.shop.example/Home/Gift?isFromApp=1");
                    startActivity(giftIntent);
                    break;
            }

        }
    }

    /**
     * On scroll changed. 页面滑动
     *
     * @param y the y
     */
    @Override
    public void onScrollChanged(int y) {
       // Scroll offset y drives two effects: which header image is visible and how opaque the
       // title bar is.
       AppUtils.logNoOp( "y>>>>"+y);
        // A negative offset shows the head image and hides the logo image; zero or more does the
        // reverse.
        if (y < 0) {
            bgHeadImage.setVisibility(View.VISIBLE);
            bgLogoImage.setVisibility(View.INVISIBLE);
        } else {
            bgHeadImage.setVisibility(View.INVISIBLE);
            bgLogoImage.setVisibility(View.VISIBLE);
        }

        // Alpha rises linearly from 0 to 255 over titleHeight pixels; with titleHeight 132 and y
        // 66, scale is 0.5 and alpha becomes 127 after the cast, and any y above 132 is clamped to
        // 255.
        if (y <= 0) {
            titleLayout.setBackgroundColor(Color.argb(0, 241, 41, 56));
        } else if (y > 0 && y <= titleHeight) {
            float scale = (float) y / titleHeight;
            float alpha = (255 * scale);

            titleLayout.setBackgroundColor(Color.argb((int) alpha, 241, 41, 56));
        } else {
            titleLayout.setBackgroundColor(Color.argb(255, 241, 41, 56));
        }

    }

    /**
     * Pull to refresh reloads through memberLoader when logged in, and the callback stops the
     * spinner; logged out, it clears member, and updateUserView stops the spinner at once.
     */
    @Override
    public void onRefresh() {
        if (PrefsStore.getLogin()) {
            memberLoader.loadMember();
            memberLoader.loadWaitCounts();
        } else {
            member = null;
            updateUserView();
        }
    }
}
