/*
 * Lists the goods that can be added to a flash-sale activity, page by page, and lets the user
 * search them and tick several. The ticked ids are then posted to the server. initData reads
 * activity_id from the intent and calls loadGoods. onLoadMore and the search result handled in
 * onActivityResult call loadGoods again after changing pageIndex, searchKeyword and loadMode. The
 * response handler reads loadMode to decide between appending a page and replacing the whole list.
 * The confirm button runs saveSelectedGoods, which hands the saved goods back to the caller with
 * result code 1 and closes the screen.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.store.adapter.FlashGoodsAddAdapter;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashAddActivity extends BaseFragmentActivity implements View.OnClickListener,
        PullableListView.OnLoadListener {

    private PullableListView listView;
    private FlashGoodsAddAdapter goodsAdapter;
    private Button confirmButton;

    private List<FlashGoods> goodsList;
    /**
     * The 1-based page number is sent as page_index. A page shorter than pageSize (15) is taken to
     * be the last one.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * A value of 0, the default and also set after a search, means a full load: it shows the
     * loading dialog and replaces goodsList. modeLoadMore appends the page instead.
     */
    private int loadMode;
    private final int modeLoadMore = -2;
    private final int modeFirstLoad = 1;
    /**
     * Holds the page number from before the last onLoadMore increment. It is restored when that
     * new page comes back empty.
     */
    private int previousPageIndex;
    /**
     * Holds the text returned by SearchActivity. When it is null or empty, no searchContent filter
     * is sent.
     */
    private String searchKeyword;
    private int activityId;
    private List<FlashGoods> selectedGoods;
    /**
     * Comma-separated goods ids, built by saveSelectedGoods and sent as goodIds.
     */
    private String goodsIds;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_flash_add);
    }

    @Override
    protected void initData() {
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("限时抢购");
        confirmButton = (Button) findViewById(R.id.btnOK);
        confirmButton.setOnClickListener(this);
        listView = (PullableListView) findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        // Load-more stays off until the first reply shows a full page.
        listView.setHasMoreData(false);
        goodsAdapter = new FlashGoodsAddAdapter(this);
        listView.setAdapter(goodsAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Defaults to 0 when the caller passes no activity_id. The value is sent with both the
        // list request and the save request.
        activityId = getIntent().getIntExtra("activity_id", 0);
        loadGoods();
    }

    private void loadGoods() {
        String params = "?page_index=" + pageIndex + "&page_size=" + pageSize
                + "&activity_id=" + activityId;
        // Uri.encode keeps spaces and non-ASCII search text inside a single query parameter.
        if (!TextUtils.isEmpty(searchKeyword)) {
            params += "&searchContent=" + Uri.encode(searchKeyword);
        }
        // Only full loads show the dialog. A load-more is ended through listView instead.
        if (loadMode == 0) {
            LoadingHelper.show(context);
        }
        final StringRequest goodsRequest = new StringRequest("https://api.shop.example/api/Activity/GetTimeBuyGoodsSel" +
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (loadMode == 0) {
                    LoadingHelper.dismiss();
                }
                // An empty body shows a toast, leaves the list unchanged and is never parsed.
                if (TextUtils.isEmpty(s)) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp(">>>" + s);
                List<FlashGoods> gList = JsonUtils.parseFlashGoods(s);
                // Appends a page. With pageSize 15, a 15-item page keeps load-more on, while a
                // 9-item page turns it off and sets the no-more text. An empty page also turns it
                // off and moves pageIndex back, for example from 4 to 3, so pageIndex stays on the
                // last page that had data.
                if (loadMode == modeLoadMore) {
                    if (gList != null && gList.size() > 0) {
                        goodsList.addAll(gList);
                        if (gList.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            AppUtils.showToast("已加载全部数据");
                            listView.setHasMoreData(false);
                            listView.setMore("没有更多了");
                        }
                        goodsAdapter.setGoods(goodsList);
                    } else {
                        listView.setHasMoreData(false);
                        listView.setMore("没有更多了");
                        pageIndex = previousPageIndex;
                        AppUtils.showToast("已加载全部数据");
                    }
                } else {
                    // A full load replaces goodsList rather than appending to it, so a search or
                    // first load shows only its own page 1.
                    if (gList != null && gList.size() > 0) {
                        if (gList.size() >= pageSize) {
                            listView.setHasMoreData(true);
                        } else {
                            listView.setHasMoreData(false);
                        }
                        goodsList = gList;
                        goodsAdapter.setGoods(goodsList);
                    } else {
                        // With no goods and no keyword, a dialog with only an OK button closes the
                        // screen. With a keyword, only a toast is shown, so the user can search
                        // again.
                        if (!TextUtils.isEmpty(searchKeyword)) {
                            AppUtils.showToast("没有搜索到相关商品");
                        } else {
                            new DeleteDialogBuilder(context).build()
                                    .setTitle("暂无商品可添加!")
                                    .hideCancel()
                                    .setOkListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Ends whichever indicator the request started: the dialog for a full load, or the
                // list's loading state otherwise.
                if (loadMode == 0) {
                    LoadingHelper.dismiss();
                } else {
                    listView.finishLoading();
                }
                AppUtils.showToast("数据异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(goodsRequest);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the search button. A non-null result restarts paging at page 1
        // as a full load with the new keyword, which getStringExtra returns as null if the extra
        // is absent.
        if (requestCode == 1 && data != null) {//接收搜索结果
            AppUtils.logNoOp(">>>收到le");
            searchKeyword = data.getStringExtra("strSearch");
            pageIndex = 1;
            loadMode = 0;
            loadGoods();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory image cache and cancels queued requests before the base
        // teardown.
        Glide.get(context).clearMemory();
        MyApplication.getSharedInstance().cancelAllRequests();
        super.onDestroy();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // When offline, the load-more state is ended and pageIndex is left unchanged.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            listView.finishLoading();
            return;
        }
        // previousPageIndex lets the response handler undo this increment if the next page comes
        // back empty.
        previousPageIndex = pageIndex;
        pageIndex++;
        loadMode = modeLoadMore;
        loadGoods();
    }

    private void saveSelectedGoods() {
        goodsIds = "";
        // Joins the ids with commas, so ids 7, 12 and 30 give "7,12,30". The empty check decides
        // whether a separator is prepended.
        for (int i = 0; i < selectedGoods.size(); i++) {
            if (TextUtils.isEmpty(goodsIds)) {
                goodsIds += selectedGoods.get(i).getGoods_id();
            } else {
                goodsIds += "," + selectedGoods.get(i).getGoods_id();
            }
        }
        String params = "?activity_id=" + activityId
                + "&goodIds=" + goodsIds;
        // The activity id and goods ids travel in the query string of this POST.
        LoadingHelper.show(context);
        final StringRequest saveRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Activity/SaveTimeBuyItems" +
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(s)) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp(">>>" + s);
                ResultData result = JsonUtils.fromJson(s, ResultData.class);
                // On success the returned goods are handed back under "list" with result code 1,
                // and the screen finishes. The server message is shown as a toast in either case.
                if (result.isSuccess()) {
                    List<FlashGoods> flashGoods = JsonUtils.parseFlashGoods(result.getData());
                    setResult(1, new Intent().putParcelableArrayListExtra("list",
                            (ArrayList<? extends Parcelable>) flashGoods));
                    finish();
                }
                AppUtils.showToast(result.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                // loadMode still holds the mode of the last list load, so after a load-more the
                // list's loading state is ended as well.
                if (loadMode != 0) {
                    listView.finishLoading();
                }
                AppUtils.showToast("数据异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(saveRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibSearch:
                // Passes flag 1 to SearchActivity. Its reply arrives in onActivityResult under
                // request code 1.
                startActivityForResult(new Intent(context, SearchActivity.class).putExtra("flag", 1),
                        1);
                break;
            case R.id.btnOK:
                // The checked goods come from the adapter. Nothing is sent when none are ticked.
                selectedGoods = goodsAdapter.getCheckedGoods();
                if (selectedGoods.size() > 0) {
                    saveSelectedGoods();
                } else {
                    AppUtils.showToast("请选择添加商品");
                }
                break;
        }
    }
}
