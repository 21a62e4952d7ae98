/*
 * Shows the products of one limited-time sale as a paged list, with a countdown header above it.
 * newInstance puts the sale into the arguments, and onActivityCreated reads its activeId. loadData
 * starts loadProducts, which POSTs pageIndex, pageSize and activeId, then either replaces the list
 * or appends to it depending on loadMode. The adapter's load-more callback advances pageIndex and
 * sets loadMode before calling loadProducts, and previousPage lets failed or empty page requests
 * roll back. A non-empty replacement result adds the header and starts a LimitedTimeCountDown,
 * which onDestroyView cancels.
 */
package com.ralmerex.home.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmerex.adapter.AttributeFilterAdapter2;
import com.ralmerex.home.adapter.ActivityProductAdapter;
import com.ralmerex.model.ActivityLimitTime;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.LazyLoadFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.syrerix.listener.OnLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitedTimeFragment extends LazyLoadFragment {


    private View rootView;
    private List<Product> products;
    private AttributeFilterAdapter2 requestHelper;
    /**
     * Page number sent to the server, starting at 1. It moves forward before a load-more request
     * and is restored from previousPage when that request yields nothing.
     */
    private int pageIndex=1;
    /**
     * Sent in each request and also used as the end threshold: a page with fewer rows than this
     * shows the no-more footer.
     */
    private int pageSize=20;
    private int totalRecord;
    private RecyclerView recyclerView;
    private ActivityProductAdapter productAdapter;
    /**
     * Page number in effect before the last load-more increment, used to roll pageIndex back.
     */
    private int previousPage = 1;
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;
    /**
     * Starts at 0, which matches neither constant, so a load not triggered by the footer is
     * handled as a full replacement of the list.
     */
    private int loadMode;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView dayView;
    private int activeId;
    /**
     * Remaining time copied from activityLimitTime when the header is built. restDay is also
     * decremented in place by the countdown as each day runs out.
     */
    private int restDay;
    private int restHour;
    private int restMinute;
    private int restSecond;
    private LimitedTimeCountDown countDownTimer;
    /**
     * Sale read from the arguments; it supplies activeId and the remaining time shown in the
     * header.
     */
    private ActivityLimitTime activityLimitTime;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments!=null) {
            // Without arguments activeId stays 0, and loadProducts keeps rescheduling itself.
            activityLimitTime = arguments.getParcelable("activityLimitTime");//获取限时抢购信息

            activeId = activityLimitTime.getActiveId();

        }
        AppUtils.logNoOp("onActivityCreatedflag>>>"+activeId);
    }

    @Override
    protected View createSuccessView() {
        // initView wires recyclerView and productAdapter, which every later load and the countdown
        // header use.
        View view = AppUtils.inflateView(R.layout.fragment_limited_time);
        initView(view);
        return view;
    }

    private void initView(View view) {
        AppUtils.logNoOp(">>>initView");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(
                context,  LinearLayoutManager.VERTICAL,R.drawable.custom_divider,30,0);
        recyclerView.addItemDecoration(divider);
        recyclerView.scrollToPosition(0);
        // The adapter starts with no data; rows arrive through replaceAll or addAll in the
        // response handler.
        productAdapter = new ActivityProductAdapter(context,null, true);
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setErrorView(R.layout.load_failed_layout);
        productAdapter.setNoMoreView(R.layout.load_end_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Footer-triggered paging. Without a network the footer shows its error view and pageIndex
        // is left unchanged. Otherwise the current page is saved to previousPage before
        // incrementing, e.g. from 2 to 3, so a failure can roll back to 2.
        productAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.logNoOp(">>>加载更多");
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    productAdapter.showErrorView();
                } else {
                    previousPage = pageIndex;
                    pageIndex++;
                    loadMode = modeLoadMore;
                    loadProducts();
                }
            }
        });
        productAdapter.setOnItemClickListener(new OnItemClickListener<Product>() {
            @Override
            public void onItemClick(BaseViewHolder vh, Product product, int position) {
                // Opens the product detail screen with the clicked product's id, but only when a
                // network is available.
                if(AppUtils.isNetworkAvailable()) {
                    Intent intent =new Intent(context, ProductInfoActivity.class);
                    intent.putExtra("productId", product.getProductId());
                    LimitedTimeFragment.this.startActivity(intent);
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        });
        recyclerView.setAdapter(productAdapter);
    }


    @Override
    protected void loadData() {
        // The success page is shown first and then switched to the error page if there is no
        // network. Otherwise the current pageIndex is requested in the current loadMode.
        showSuccessPage();
        if(!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorPage();
        } else {
            loadProducts();
        }
    }

    /**
     * Stored under the same key that onActivityCreated() reads back.
     */
    public static LimitedTimeFragment newInstance(ActivityLimitTime activityLimitTime) {
        Bundle args = new Bundle();
        args.putParcelable("activityLimitTime",activityLimitTime);
        LimitedTimeFragment fragment = new LimitedTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void loadProducts() {
        // 活动ID尚未获取时稍后重试
        if(activeId==0) {
            // Polls every 100 ms on the current thread's looper until activeId is nonzero;
            // activeId is only set in onActivityCreated.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProducts();
                }
            },100);
            return;
        }

        // A JSONException from put is only printed, and the request is still sent with whatever
        // fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("activeId", activeId);
            AppUtils.logNoOp(">>>" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request a JSON object response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.shop.example/api/product/getatimebuyproducts", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.logNoOp("jsonObject>>>"+jsonObject.toString());
                        // The loaded state is shown before any parsing, so every successful HTTP
                        // response leaves the loading page, even one that turns out empty or
                        // refused.
                        showLoadedPage();

                        if (!TextUtils.isEmpty(jsonObject.toString())) {

                            // The envelope's success flag chooses between the data path and the
                            // refused path; its data is then parsed again into ProductData.
                            ResultData resultData = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                            if (resultData.isSuccess()) {
                                ProductData productData = JsonUtils.fromJson(resultData.getData(), ProductData.class);

                                // A missing ProductData is treated as an empty sale whatever the
                                // loadMode.
                                if (productData==null) {

                                    if (products != null) {
                                        products.clear();

                                    }
                                        showEmptyPage();
                                        AppUtils.showToast("没有相关商品");


                                } else {
                                    List<Product> rows = productData.getRows();
                                    // Appending: an empty page means the previous page was the
                                    // last, so pageIndex returns to previousPage and the no-more
                                    // footer is shown. Example with pageSize 20 and 40 products:
                                    // page 3 comes back empty and pageIndex goes back to 2.
                                    if (loadMode == modeLoadMore) {
                                        if (rows == null || rows.size() == 0) {

                                            productAdapter.showNoMoreView();
                                            pageIndex = previousPage;
                                            AppUtils.showToast("已经加载完全部商品");
                                            return;
                                        }
                                        productAdapter.addAll(rows);
                                        // A short page is the last one. With 45 products, page 3
                                        // returns 5 rows, which are appended, and the no-more
                                        // footer follows.
                                        if (rows.size() < pageSize) {

                                            AppUtils.showToast("已经加载完全部商品");
                                            productAdapter.showNoMoreView();
                                        }
                                    } else {
                                        // Replacing: the new rows become both products and the
                                        // adapter's contents. An empty result clears the adapter
                                        // and shows the empty page instead.
                                        products = rows;
                                        if (products == null || products.size() == 0) {
                                            if (products != null) {
                                                productAdapter.clearAll();
                                            }
                                                showEmptyPage();
                                                AppUtils.showToast("没有相关商品");


                                        } else {
                                            // The countdown header is added only when the
                                            // replacing page has rows.
                                            showCountDown();//倒计时
                                            recyclerView.scrollToPosition(0);
                                            productAdapter.replaceAll(products);
                                            if (products.size() < pageSize) {

                                                productAdapter.showNoMoreView();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A refused next page keeps the rows shown and offers the
                                // footer's retry of the same page.
                                if (loadMode == modeLoadMore) {
                                    pageIndex = previousPage;
                                    productAdapter.showErrorView();
                                    return;
                                }
                                // On a refused replacement, the cached rows are cleared and the
                                // emptied list is pushed to the adapter before the empty page is
                                // shown.
                                if (products != null) {
                                    products.clear();
                                    productAdapter.replaceAll(products);
                                }
                                    showEmptyPage();

                            }
                        } else {
                            // Same clearing as a refused replacement, for a response whose text is
                            // empty.
                            if (products != null) {
                                products.clear();
                                productAdapter.replaceAll(products);
                            }
                                showEmptyPage();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Restores the page number saved before the last load-more increment, so the
                // footer's retry asks for the same page again.
                pageIndex = previousPage;
                if (loadMode == modeLoadMore) {
                    productAdapter.showErrorView();
                } else {
                    showErrorPage();
                }
                // Toast choice: no error object or a non-401 status gives the generic failure
                // text, and no network response gives the no-network text. A 401 passes the
                // context to TokenRefresher and shows no toast.
                if (volleyError == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if (volleyError.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }


        };

        // Add the request to the RequestQueue.
        MyApplication.getSharedInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 倒计时
     */

    private void showCountDown() {
        if(activityLimitTime!=null) {
            if (activityLimitTime.getIsPreview()==0) {//非预告时显示倒计时

                View headView = LayoutInflater.from(context).inflate(R.layout.limited_time_head, null);
                restDay = activityLimitTime.getRestDay();
                restHour = activityLimitTime.getRestHour();
                restMinute = activityLimitTime.getRestMinute();
                restSecond = activityLimitTime.getRestSecond();

                dayView =(TextView) headView.findViewById(R.id.tvDay);
                // The day label is made visible only when at least one whole day remains;
                // otherwise its visibility is whatever the layout sets.
                if(restDay>0) {
                    dayView.setVisibility(View.VISIBLE);
                    dayView.setText(restDay+"天");
                }

                hourView = (TextView) headView.findViewById(R.id.tvHour);
                // Each field is zero-padded to two digits, e.g. 7 becomes 07, matching the format
                // onTick writes.
                if (restHour>=10) {
                    hourView.setText(""+restHour);
                } else {
                    hourView.setText("0"+ restHour);
                }

                minuteView = (TextView) headView.findViewById(R.id.tvMin);
                if (restMinute>=10) {
                    minuteView.setText(""+restMinute);
                } else {
                    minuteView.setText("0"+ restMinute);
                }

                secondView = (TextView) headView.findViewById(R.id.tvSecond);
                if (restSecond>=10) {
                    secondView.setText(""+restSecond);
                } else {
                    secondView.setText("0"+ restSecond);
                }


                // Each call adds a new header view. The view fields now point at it, so the timer
                // updates the latest one.
                productAdapter.addHeader(headView);
                // Days are left out of the first timer, and onFinish covers them with whole-day
                // timers. Example: 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
                long rest = (long) (restHour * 1000 * 60 * 60) + restMinute * 1000 * 60 + restSecond * 1000;

                countDownTimer = new LimitedTimeCountDown(rest, 1000);
                countDownTimer.start();
            }
        }


    }

    /**
     * Updates the header from the enclosing fragment's rest fields and view references, ticking
     * once per second.
     */
    class LimitedTimeCountDown extends CountDownTimer {


        public LimitedTimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 当天倒计时结束后，若还有剩余天数则开始新一天的倒计时
        @Override
        public void onFinish() {
            // When a day remains, it is consumed and a fresh 86,400,000 ms (24 h) timer replaces
            // countDownTimer, so the cancel in onDestroyView targets the running one. Example with
            // restDay 2: the first finish shows 1天 and starts 24 h. The second sets 0, hides the
            // label and starts a final 24 h, and the third does nothing.
            if(restDay>0) {
                restDay--;
                dayView.setText(restDay+"天");
                hourView.setText("24");
                minuteView.setText("00");
                secondView.setText("00");
                countDownTimer = new LimitedTimeCountDown(86400000, 1000);
                countDownTimer.start();
                if(restDay==0) {
                    dayView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into whole hours, minutes and seconds by
            // truncating division. For example, 3,723,500 ms gives 1, 2 and 3, shown as 01, 02 and
            // 03.
            long hour = millisUntilFinished / 1000 / 3600;
            long min = (millisUntilFinished - hour * 1000 * 3600) / 1000 / 60;
            long second = (millisUntilFinished - hour * 1000 * 3600 - min * 1000 * 60) / 1000;
            String hourStr = String.valueOf(hour);
            String minStr = String.valueOf(min);
            String secondStr = String.valueOf(second);
            // Padding by string length adds a leading zero only to single-digit values.
            if (hourStr.length() == 1) {
                hourStr = "0" + hourStr;
            }
            if (minStr.length() == 1) {
                minStr = "0" + minStr;
            }

            if (secondStr.length() == 1) {
                secondStr = "0" + secondStr;
            }

            hourView.setText("" + hourStr);
            minuteView.setText("" + minStr);
            secondView.setText("" + secondStr);

        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels whichever timer is current, including one created in onFinish, so it stops
        // writing to the destroyed views.
        if(countDownTimer!=null) countDownTimer.cancel();
    }
}
