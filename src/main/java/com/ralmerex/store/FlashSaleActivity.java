/*
 * Shows the list of flash-sale activities fetched from one endpoint and opens the detail screen
 * for a tapped entry. initData sets up the list and calls loadFlashSales. That method shows a
 * loading dialog, sends an authorized GET and fills the adapter from the parsed reply. The parsed
 * list is kept in flashSales so that item clicks can pass the matching entry on.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.model.FlashSale;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.store.adapter.FlashSaleAdapter;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashSaleActivity extends BaseFragmentActivity {
    private ListView listView;
    private FlashSaleAdapter flashSaleAdapter;

    /**
     * Set by the last reply. Item clicks index into it by row position.
     */
    private List<FlashSale> flashSales;

    @Override
    protected void initViews() {
        setContentView(R.layout.aty_flash_sale);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("限时抢购");
        listView = (ListView) findViewById(R.id.listView);
        flashSaleAdapter = new FlashSaleAdapter(this);
        listView.setAdapter(flashSaleAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        loadFlashSales();
    }

    private void loadFlashSales() {
        LoadingHelper.show(context);
        final StringRequest flashSaleRequest = new StringRequest("https://api.shop.example/api/Activity/GetTimeBuyList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LoadingHelper.dismiss();
                        // An empty body, like any request error, shows a toast and closes the
                        // screen.
                        if (TextUtils.isEmpty(s)) {
                            AppUtils.showToast("数据异常");
                            finish();
                            return;
                        }
                        flashSales = JsonUtils.parseFlashSales(s);
                        // An empty parsed list leaves the adapter unchanged, and the screen stays
                        // open.
                        if (flashSales.size() > 0) {
                            flashSaleAdapter.setSales(flashSales);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingHelper.dismiss();
                AppUtils.showToast("数据异常");
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(flashSaleRequest);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When offline, a tap only shows a toast. Otherwise the tapped entry is passed to the
            // detail screen as a Parcelable under "flashSale".
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastResource(R.string.not_network);
                return;
            }
            Intent intent = new Intent(FlashSaleActivity.this.context, FlashSaleDetailedActivity.class);
            intent.putExtra("flashSale", (Parcelable) flashSales.get(position));
            FlashSaleActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and asks the application to cancel queued requests before
        // the base teardown.
        Glide.get(context).clearMemory();
        MyApplication.getSharedInstance().cancelAllRequests();
        super.onDestroy();
    }
}
