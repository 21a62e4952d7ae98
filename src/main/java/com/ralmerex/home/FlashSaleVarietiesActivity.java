/*
 * Fetches the list of flash-sale activities with a token-authenticated Volley request and shows
 * each one as a row with a live countdown. reloadData checks the network and then calls
 * loadFlashSales, whose callback stores the parsed list in flashSales and hands that same list
 * object to the adapter. The first time getView binds a position with a valid over_time, it starts
 * a SaleCountDownTimer and records it in countDownTimers under that position. Each tick writes the
 * remaining time back into the FlashSale as h:mm:ss. When a sale ends, every timer is cancelled
 * and forgotten, the sale is removed and the rows are rebound, so the rows that remain restart
 * their timers from the stored values.
 */
package com.ralmerex.home;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.Transaction;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明: 限时抢购页面
 */
public class FlashSaleVarietiesActivity extends BaseActivity2 {

    private ListView listView;
    private FlashSaleAdapter adapter;
    /**
     * Latest parsed activities. The same list object is given to the adapter, so a removal in a
     * timer's onFinish is seen by both.
     */
    private List<FlashSale> flashSales;
    /**
     * One countdown per list position, keyed by row index. An entry here stops getView from
     * starting a second timer for that position. The map is emptied whenever a sale ends and in
     * onDestroy.
     */
    private Map<Integer, FlashSaleAdapter.SaleCountDownTimer> countDownTimers = new HashMap<>();

    @Override
    protected void initViews() {
        titleView.setText("限时抢购");
    }

    @Override
    protected View createContentView() {
        // This builds the list layout and binds listView and adapter to it through initContentView.
        // The request and timer callbacks use both fields.
        View view = AppUtils.inflateView(R.layout.aty_falsh_sale_varieties);
        initContentView(view);
        return view;
    }

    /**
     * Empty-state view. showEmptyState uses it when the response holds no activities and again
     * when finished timers have removed every sale.
     */
    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView textView = (TextView) view.findViewById(R.id.tvEmpty);
        textView.setText("暂无相关活动~");
        return view;
    }

    @Override
    protected void initContentView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new FlashSaleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void reloadData() {
        // With no network, no request is sent. The toast and showErrorState are the only
        // outcome.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        loadFlashSales();
    }

    /**
     * Sends a GET, which is StringRequest's default method, to the activity list endpoint. Volley
     * delivers the listener and error callbacks on the main thread, so both may touch views.
     */
    private void loadFlashSales() {
        StringRequest request = new StringRequest("https://api.store.example/api/Activity/List", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // showContentState runs before the body is checked. It is followed by the empty
                // state, a filled adapter, or showErrorState for an empty body.
                showContentState();
                if (!TextUtils.isEmpty(s)) {
                    Transaction transaction = JsonUtils.fromJson(s, Transaction.class);
                    // flashSales is replaced as a whole by the newly parsed list. A null or empty
                    // result shows the empty view and leaves the adapter's previous list alone.
                    flashSales = JsonUtils.parseFlashSales(s);
                    if (null == flashSales || 0 == flashSales.size()) {
                        showEmptyState();
                    } else {
                        adapter.setFlashSales(flashSales);
                    }
                } else {
                    showErrorState();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                // A 401 status starts a token refresh, but this request is not resent here. The
                // error state and the data_fail toast appear in every failure case.
                if (null != error && null != error.networkResponse
                        && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
                }
                AppUtils.showToastResource(R.string.data_fail);
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };

        // The request goes onto the app-wide queue kept by MyApplication. It runs asynchronously,
        // and this method returns at once.
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * A tap only runs the network check. Without a connection it shows the not_network toast and
     * returns.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
        }
    };

    /**
     * Binds FlashSale rows to flash_sale_item views using the ViewHolder pattern. It reads and
     * writes the activity's countDownTimers map, and it declares the timer type.
     */
    class FlashSaleAdapter extends BaseAdapter {

        /**
         * Set by setFlashSales. While it is still null, getCount reports 0, so the ListView asks
         * for no rows.
         */
        private List<FlashSale> flashSales;


        /**
         * Cached child views of an inflated row, stored as the row's tag so that findViewById runs
         * once per inflated view rather than on every bind.
         */
        class ViewHolder {
            ImageView picture;
            TextView discount;
            TextView discountName;
            TextView overTime;
        }

        @Override
        public int getCount() {
            return null == flashSales ? 0 : flashSales.size();
        }

        /**
         * Swaps in the backing list and asks the ListView to rebind. Passing the same list again
         * after changing it also works, because notifyDataSetChanged forces a redraw.
         */
        public void setFlashSales(List<FlashSale> f) {
            flashSales = f;
            this.notifyDataSetChanged();
        }


        @Override
        public Object getItem(int i) {
            return flashSales.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            FlashSale sale = (FlashSale) getItem(i);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.flash_sale_item, null);
                holder.picture = (ImageView) view.findViewById(R.id.ivPic);
                holder.discount = (TextView) view.findViewById(R.id.tvDiscount);
                holder.discountName = (TextView) view.findViewById(R.id.tvDiscountName);
                holder.overTime = (TextView) view.findViewById(R.id.tvOverTime);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // discount_start is shown with the 折起 suffix, so a value of 8 reads 8折起.
            holder.discount.setText(sale.getDiscount_start() + "折起");
            // An empty activity name leaves whatever text the recycled view showed last.
            if (!TextUtils.isEmpty(sale.getActivity_name())) {
                holder.discountName.setText(sale.getActivity_name());
            }
            // The tag records which position this TextView shows now. Timers compare it with their
            // own position before writing, because recycled views move between rows.
            holder.overTime.setTag(i);
            // If this position already has a timer, it is pointed at the TextView now bound to the
            // row, so its ticks reach the visible view.
            if (countDownTimers.containsKey(i)) {
                countDownTimers.get(i).timeView = holder.overTime;
            }
            String[] str = null;
            // over_time must be hours:minutes:seconds. A value without exactly three parts starts
            // no timer. A part that is not a number makes Long.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(sale.getOver_time())) {
                str = sale.getOver_time().split(":");
            }
            if (null != str && str.length == 3) {
                //时分秒
                long hours = Long.valueOf(str[0]);
                long minute = Long.valueOf(str[1]);
                long second = Long.valueOf(str[2]);
                //格式化剩余时间
                long remainingMillis = hours * 1000 * 60 * 60 + minute * 1000 * 60 + second * 1000;
                // A timer starts only on the first bind of a position, and later binds reuse it.
                // The hours check passes for any hours value of zero or more.
                if (!countDownTimers.containsKey(i) && hours * 1000 * 60 * 60 >= 0) {
                    AppUtils.logNoOp("position>>>" + i);
                    // The timer ticks every 1000 ms. The position argument is the tag set above,
                    // which equals i.
                    SaleCountDownTimer timer = new SaleCountDownTimer(remainingMillis, 1000, (int) holder.overTime.getTag(), holder.overTime);
                    timer.start();
                    countDownTimers.put(i, timer);
                }
            }

            if (!TextUtils.isEmpty(sale.getActivity_imgapp())) {
                ImageLoader.load(context.getApplicationContext(), sale.getActivity_imgapp(), holder.picture);
            }
            return view;
        }

        /**
         * Counts down one row's remaining time. position is fixed when the timer is created, while
         * getView replaces timeView whenever the row is rebound.
         */
        class SaleCountDownTimer extends CountDownTimer {

            int position;
            TextView timeView;

            public SaleCountDownTimer(long millisInFuture, long countDownInterval, int position, TextView timeView) {
                super(millisInFuture, countDownInterval);
                this.position = position;
                this.timeView = timeView;

            }

            /**
             * Shows the ended text when position is at or below the first visible row. It then
             * cancels every timer, removes the finished sale and rebinds, and the rebinding
             * restarts timers for the remaining rows from their last stored over_time.
             */
            @Override
            public void onFinish() {
                //listView可视范围内的第一个position
                int firstPosition = listView.getFirstVisiblePosition();
                if (position - firstPosition >= 0) {
                    timeView.setText("活动已经结束");
                }
                // Skips the removal when an earlier removal has already shrunk the list to this
                // position or below.
                if (FlashSaleVarietiesActivity.this.flashSales.size() > position) {
                    for (int i = 0; i < FlashSaleVarietiesActivity.this.flashSales.size(); i++) {
                        if (countDownTimers.get(i) != null) {
                            countDownTimers.get(i).cancel();
                        }
                    }
                    // All timers are dropped, because removing one item shifts every later
                    // position down by one and the keys would no longer match their rows.
                    countDownTimers.clear();
                    FlashSaleVarietiesActivity.this.flashSales.remove(FlashSaleVarietiesActivity.this.flashSales.get(position));
                    adapter.setFlashSales(FlashSaleVarietiesActivity.this.flashSales);
                    if (FlashSaleVarietiesActivity.this.flashSales.size() == 0) {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int firstPosition = listView.getFirstVisiblePosition();

                int p = position;
                long day = 0, hour = 0, minute = 0, second = 0;
                //获取每个计时器的相差时间
                hour = millisUntilFinished / 1000 / 3600;
                millisUntilFinished -= hour * 1000 * 3600;
                minute = millisUntilFinished / 1000 / 60;
                millisUntilFinished -= minute * 1000 * 60;
                second = millisUntilFinished / 1000;
                String strMinute = String.valueOf(minute);
                String strSecond = String.valueOf(second);
                // Minutes and seconds are padded to two digits and hours are not, so 5 h 7 min 9 s
                // is stored as 5:07:09.
                if (strMinute.length() == 1) {
                    strMinute = "0" + minute;
                }
                if (strSecond.length() == 1) {
                    strSecond = "0" + second;
                }
                String strTime = null;
                //TextView的Tag值与倒计时的position对应，防止listView复用TextView导致显示错乱
                int position = (int) timeView.getTag();
                if (p == position) {
                    // Writing the remaining time back into the model lets a rebind after onFinish
                    // restart this row from its current value rather than the original one.
                    if (FlashSaleVarietiesActivity.this.flashSales.size() > p) {
                        strTime = hour + ":" + strMinute + ":" + strSecond;
                        FlashSaleVarietiesActivity.this.flashSales.get(p).setOver_time(strTime);
                    }
                    //格式化时间
                    if (hour >= 24) {
                        day = hour / 24;
                        hour = hour - day * 24;
                    }
                    String formatTime = day + "天" + hour + "时" + strMinute + "分" + strSecond + "秒";
                    timeView.setText(formatTime);
                } else {
                    AppUtils.logNoOp("strTime>>>" + strTime);
                    AppUtils.logNoOp(">>>不匹配");
                    if (FlashSaleVarietiesActivity.this.flashSales != null
                            && FlashSaleVarietiesActivity.this.flashSales.size() > p) {
                        strTime = hour + ":" + strMinute + ":" + strSecond;
                        FlashSaleVarietiesActivity.this.flashSales.get(p).setOver_time(strTime);
                    }
                }

            }
        }

    }

    /**
     * Cancels the timers stored under indices 0 to size−1 of flashSales so their callbacks stop
     * updating views, empties both collections, and then frees Glide's memory cache.
     */
    @Override
    public void onDestroy() {
        if (null != flashSales) {
            for (int i = 0; i < flashSales.size(); i++) {
                if (null != countDownTimers.get(i)) {
                    countDownTimers.get(i).cancel();
                }
            }
            countDownTimers.clear();
            flashSales.clear();
        }
        Glide.get(this).clearMemory();
        super.onDestroy();
    }
}
