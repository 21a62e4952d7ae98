/*
 * Shows a paged, pull-to-refresh list of the current user's unused invite codes, fetched with
 * Volley (query is_used=0) using a bearer token from PrefsStore. loadData registers a receiver for
 * the "czy.ACTION_InviteCode" broadcast and issues the first request. onRefresh and onLoadMore
 * save pageIndex into lastPage, change the page and set loadMode before calling
 * requestInviteCodes. Its callbacks read loadMode to pick which indicator to close and whether to
 * replace or append the list. Tapping a row opens InviteCodeEditActivity with that code's id and
 * code, the adapter's copy button puts the code on the clipboard, and onDestroy unregisters the
 * receiver.
 */
package com.ralmerex.set.invite;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.model.InviteCode;
import com.ralmerex.set.InviteCodeEditActivity;
import com.ralmerex.set.adapter.InviteCodeAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.umeng.socialize.UMShareAPI;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未使用的邀请码
 *
 */
public class UnusedInviteCodeFragment extends LazyLoadFragment implements
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, InviteCodeAdapter.InviteCodeCopyListener {
    /**
     * Set by onCopy to the share prefix followed by the tapped code.
     */
    String shareText;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * Replaced as a whole by a first load or refresh and extended by load-more; the item click
     * listener indexes it by list position, so it must hold the same rows the adapter shows.
     */
    private List<InviteCode> inviteCodes;
    private InviteCodeAdapter adapter;
    /**
     * Tells the requestInviteCodes callbacks which indicator to close. It is REFRESH_MODE,
     * LOAD_MORE_MODE, or anything else (0 by default and after the broadcast) for a first load.
     */
    private int loadMode;
    /**
     * Written by onRefresh and onLoadMore just before they change pageIndex.
     */
    private int lastPage;// 请求前的页码，失败时恢复
    /**
     * pageIndex is 1-based; pageSize also decides whether more pages exist, since a page with
     * fewer than 15 rows ends the list.
     */
    private int pageIndex = 1, pageSize = 15;
    /**
     * The two modes are negative so they never match the 0 a new fragment or the invite broadcast
     * leaves in loadMode.
     */
    private final int REFRESH_MODE = -1;
    private final int LOAD_MORE_MODE = -2;
    /**
     * Checks connectivity first and shows a toast instead of opening the edit screen when offline.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            Intent it = new Intent(getActivity(), InviteCodeEditActivity.class);
            it.putExtra("invite_id", inviteCodes.get(position).getInvite_id());
            it.putExtra("invite_code", inviteCodes.get(position).getInvite_code());
            startActivity(it);
        }
    };

    /**
     * On the broadcast, resets loadMode to 0 so the reload is handled as a first load: the
     * response replaces the list and shows the loaded or empty page instead of closing a pull
     * indicator.
     */
    private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so this check simply confirms it before
            // reloading.
            if (intent.getAction().equals("czy.ACTION_InviteCode")) {
                loadMode = 0;
                showSuccessPage();
                requestInviteCodes();
            }
        }
    };

    @Override
    protected View createSuccessView() {

        // The layout must contain refresh_view and content_view, which are cast to the
        // pull-to-refresh classes below.
        View view = AppUtils.inflateView(R.layout.fragment_invite_code);
        refreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        listView = (PullableListView) view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        // The adapter gets this fragment as its InviteCodeCopyListener, so its copy buttons call
        // onCopy.
        adapter = new InviteCodeAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    protected void loadData() {

        // Registered before the network check, so even when the first load fails offline, a later
        // invite broadcast still triggers a reload.
        registerInviteReceiver();// 注册邀请码的改变状态
        // Switches to the success page first; when offline the error page replaces it.
        showSuccessPage();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
            return;
        }
        requestInviteCodes();
    }

    private void requestInviteCodes() {
        // is_used=0 selects unused codes; for example pageIndex 2 with pageSize 15 adds
        // "&pageIndex=2&pageSize=15" after the user id.
        String params = "?user_id=" + PrefsStore.getUserId() + "&is_used=0"+"&pageIndex="+pageIndex+"&pageSize="+pageSize;
        String url = "https://api.merchant.example/api/Invitecode/GetList" + params;
        StringRequest request = new StringRequest(
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The matching indicator or page is closed before the body is examined, so it
                // closes even when the body is empty.
                if (loadMode == REFRESH_MODE) {
                    refreshLayout.showResult(0); // 刷新成功
                } else if (loadMode == LOAD_MORE_MODE) {
                    listView.finishLoading();
                } else {
                    showLoadedPage();
                }
                // An empty body only shows the data_fail toast and leaves the list and pageIndex
                // unchanged.
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.logNoOp(">>>" + response);

                    // Load-more appends: 15 rows keep more data on, 7 rows turn it off with a
                    // toast, and null or no rows also turn it off and restore pageIndex to
                    // lastPage, so the next load-more asks for the same page again.
                    if (loadMode == LOAD_MORE_MODE) {
                        List<InviteCode> pageCodes = JsonUtils.parseInviteCodes(response);
                        if (pageCodes != null && pageCodes.size() > 0) {
                            inviteCodes.addAll(pageCodes);
                            if (pageCodes.size() >= pageSize) {
                                listView.setHasMoreData(true);
                            } else {
                                listView.setHasMoreData(false);
                                AppUtils.showToast("已加载完全部邀请码");
                            }
                            adapter.setInviteCodes(inviteCodes);
                        } else {
                            listView.setHasMoreData(false);
                            AppUtils.showToast("已加载完全部邀请码");
                            pageIndex = lastPage;
                        }
                    } else {
                        // First load, broadcast reload and refresh replace the list; 15 rows mean
                        // more may follow, 14 or fewer do not, and null or no rows show the empty
                        // page.
                        inviteCodes = JsonUtils.parseInviteCodes(response);
                        if (inviteCodes != null && inviteCodes.size() > 0) {
                            if (inviteCodes.size() < pageSize) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }
                            adapter.setInviteCodes(inviteCodes);
                            AppUtils.logNoOp("返回：" + inviteCodes.size());
                        } else {
                            showEmptyPage();
                        }
                    }
                }
                else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh or load-more puts pageIndex back, for example a load-more from
                // page 2 to 3 returns to 2; a first load leaves pageIndex as it is.
                if (loadMode == REFRESH_MODE || loadMode == LOAD_MORE_MODE) {
                    pageIndex = lastPage;
                }
                if (loadMode == REFRESH_MODE) {
                    refreshLayout.showResult(1); // 刷新失败
                } else if (loadMode == LOAD_MORE_MODE) {
                    listView.finishLoading();
                } else {
                    showErrorPage();
                }
                // A 401 starts a token refresh without a toast; any other status, or no network
                // response at all, shows data_fail.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }

        };
        // Queued on the application's shared queue; Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * 注册邀请码变更的广播
     */
    public void registerInviteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_InviteCode");
        // Registered on the host activity, which is why onDestroy must unregister it from the same
        // activity.
        getActivity().registerReceiver(inviteReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The field is nulled after unregistering, so a repeated onDestroy skips this block; the
        // IllegalArgumentException Android throws for an unregistered receiver is caught and
        // printed.
        if (inviteReceiver != null) {
            try {
                getActivity().unregisterReceiver(inviteReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            inviteReceiver = null;
        }
        super.onDestroy();
    }

    // 复制到剪切板
    private void copyToClipboard(String text) {
        // Versions above HONEYCOMB use the content ClipboardManager with a plain-text clip
        // labelled "url"; HONEYCOMB and earlier use the older text ClipboardManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("url", text));

        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
        AppUtils.showToast("邀请码已复制到剪贴板！");
    }

    /**
     * 返回分享时调用
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the share SDK first so it can finish its share callback.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCopy(InviteCode inviteCode) {
        // The clipboard gets only the raw code; the prefixed text is kept in shareText.
        shareText = "商家注册邀请码：" + inviteCode.getInvite_code();
        copyToClipboard(inviteCode.getInvite_code());
    }

    @Override
    protected View createEmptyView() {
        // Used when a first load or refresh returns no codes.
        View view = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView tvHint = (TextView) view.findViewById(R.id.tvEmpty);
        tvHint.setText("暂无相关邀请码~");
        return view;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout_view) {

        // Offline refresh closes the pull indicator with the failure result 1 and leaves pageIndex
        // and loadMode untouched.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            pullToRefreshLayout_view.showResult(1);
            return;
        }
        // Saves the current page so a failed refresh can return to it, then restarts at page 1.
        lastPage = pageIndex;

        pageIndex = 1;
        loadMode = REFRESH_MODE;
        requestInviteCodes();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView_view) {

        // Offline load-more just closes the footer; no page counter changes.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // For example pageIndex 2 becomes lastPage 2 and the request asks for page 3.
        lastPage = pageIndex;

        pageIndex++;
        loadMode = LOAD_MORE_MODE;
        requestInviteCodes();
    }
}
