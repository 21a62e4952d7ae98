/*
 * onCreate registers the activity with ActivityStackManager, builds the views, and sends one
 * Volley string request for the ad list, tagged "welcome" so that onDestroy can cancel it. The
 * response callback fills banners and picks a layout: one banner goes into a single ImageView with
 * a 4-second count, while several go into a PicGallery with one indicator dot each and three
 * seconds per banner. A java.util.Timer ticks once a second, and each tick moves to the UI thread,
 * where countdown and the skip label change. Every start of MainActivity goes through openMain.
 */
package com.example.online;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.BannerAdapter;
import com.ralmerex.model.Banner;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen: fetches the ad list, shows one image or a gallery, counts down, then hands on to
 * the main tabs (MainActivity). A null result, a failed call or an empty list hands on at once.
 */
public class WelcomeActivity extends Activity {

    private ImageView              welcomeImage;

    private Context                context;

    /** 取当前pager线性布局 */
    private LinearLayout           indicatorLayout;

    /** Carousel views component */
    private PicGallery             gallery;

    private BannerAdapter          bannerAdapter;

    /** 当前底部指示器 */
    private int                    currentIndex;

    /**
     * 底部轮播图片数量
     */
    private int                    adCount;

    /**
     * 倒计时
     */
    private int                    countdown;

    /** 是否取消或跳转 */
    private boolean                shouldShow     = true;

    /**
     * Set only by the ad-list response. The click handlers index into it, so they rely on a
     * response with at least one banner having arrived.
     */
    private List<Banner>           banners;

    private Button                 skipButton;

    /**
     * onDestroy and the final countdown tick cancel this timer and set it to null, and the null
     * check before scheduling depends on that.
     */
    private Timer                  timer          = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.logNoOp(">>>oncreate...");

        context = this;

        // Registers this activity with the shared ActivityStackManager stack.
        ActivityStackManager.getInstance().pushActivity(this);

        initialize();

        loadAdList();

    }

    protected void initialize() {

        /**
         * 已被带到前台时直接结束
         */
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            AppUtils.logNoOp("WelcomeActivity>>>finish");
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought forward, so the
            // splash closes instead of showing again. The content view is then never set.
            finish();
            shouldShow = false;
            return;
        }
        setContentView(R.layout.aty_welcome);
        /** 初始化界面资源 */
        initViews();

    }

    /**
     * 显示网络错误的提示框
     */
    private void showNetworkErrorDialog() {

        final View view = AppUtils.inflateViewIn(this, R.layout.subscri_prompt_dialog);

        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        TextView content = (TextView) view.findViewById(R.id.tvContent);

        title.setTextSize(16);
        title.setText("网络错误");

        content.setTextSize(16);
        content.setText(R.string.not_network);

        Button btnSettings = (Button) view.findViewById(R.id.btnOk);
        btnSettings.setText("去设置网络");

        Button btnQuit = (Button) view.findViewById(R.id.btnCanl);
        btnQuit.setText("退出");
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Not cancelable, so only the two buttons close it, and both also finish the activity.
        dialog.setCancelable(false);
        dialog.show();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Example: a display 1080 px wide gives a dialog 918 px wide.
        layoutParams.width = (int) (d.getWidth() * 0.85); // 设置dialog的宽度
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(view);

        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Opens the system settings screen and closes the splash.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);

                finish();

            }
        });

        view.findViewById(R.id.btnCanl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // requestPermissions exists only from API 23, so older devices skip the request; the
        // request code is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        }
    }

    /**
     * 初始化界面资源
     */
    protected void initViews() {

        welcomeImage = (ImageView) findViewById(R.id.ivWelcome);
        skipButton = (Button) findViewById(R.id.btnClose);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openMain();
            }
        });

        welcomeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hand on to the main tabs first; a banner with no target URL opens nothing more.
                openMain();
                // Index 0 matches the image loaded into welcomeImage from banners.get(0) in the
                // response handler.
                String url = banners.get(0).getTargetUrl();

                if (TextUtils.isEmpty(url)) {
                    return;
                }
                AppUtils.openWebGoods(context, url);

            }
        });
    }

    /**
     * 初始化广告
     */
    private void initGallery() {
        /** 取当前pager线性布局 */
        indicatorLayout = (android.widget.LinearLayout) findViewById(R.id.vb);

        /** Carousel views component */
        gallery = (PicGallery) findViewById(R.id.pic_gallery);
        // Turns off the fade shading at the gallery's edges.
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        // 初始化适配器
        bannerAdapter = new BannerAdapter(context);
        // The adapter stays empty until setBanners below, once the listeners are set.
        gallery.setAdapter(bannerAdapter);
        // 设置Gallery的item点击事件
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                openMain();
                // position indexes the same list that was given to the adapter, so a tap on a
                // gallery item opens that item's banner.
                String url = banners.get(position).getTargetUrl();

                if (TextUtils.isEmpty(url)) {
                    return;
                }
                AppUtils.openWebGoods(context, url);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Clears the old dot and then highlights the new one. Example: moving from item 0
                // to item 2 resets child 0, focuses child 2 and stores 2. currentIndex starts at
                // 0.
                indicatorLayout.getChildAt(currentIndex).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_normal);
                indicatorLayout.getChildAt(position).findViewById(R.id.ad_item_v).setBackgroundResource(R.drawable.dot_focused);
                currentIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 添加图片到Adapter
        bannerAdapter.setBanners(banners);
        bannerAdapter.notifyDataSetChanged();

        indicatorLayout.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.VISIBLE);

        // Dots are added after the gallery is filled, one per ad, so child i of indicatorLayout
        // belongs to gallery position i.
        addDots(indicatorLayout,
            R.layout.item_ad_bottom,
            R.id.ad_item_v,
            R.drawable.dot_focused,
            R.drawable.dot_normal);

    }

    /**
     * 添加底部Dot点view
     *
     * @param layout 添加view的layout
     */
    private void addDots(LinearLayout layout, int itemLayoutId, int viewId, int focusId, int normalId) {

        if (layout != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // adCount is set before initGallery runs, so exactly one item view is inflated per
            // banner.
            for (int i = 0; i < adCount; i++) {
                // 取得item view
                View view = inflater.inflate(itemLayoutId, null);
                layout.addView(view);
            }
        }
    }

    /**
     * 初始化广告
     */
    private void loadAdList() {

        StringRequest request = new StringRequest("https://api.shop.example/api/Index/AdList",
            new Response.Listener<String>() {

                @Override
                public void onResponse(String str) {

                    AppUtils.logNoOp(">>>成功...." + str);

                    // A null parse result goes straight to the main tabs.
                    ResultData result = JsonUtils.fromJson(str, ResultData.class);

                    if (result == null) {
                        openMain();
                        return;
                    }

                    if (result.isSuccess()) {
                        banners = JsonUtils.convertBanners(result.getData());
                        // A null or empty list leaves nothing to show, so hand on at once.
                        if (banners == null || banners.size() <= 0) {
                            openMain();
                            return;
                        }

                        // The first banner's image is loaded for both layouts, and the skip button
                        // is shown.
                        ImageLoader.load(context, banners.get(0).getImageFile(), welcomeImage);
                        skipButton.setVisibility(View.VISIBLE);

                        // Example: 3 banners give a 9-second count; a single banner is fixed at 4.
                        adCount = banners.size();
                        // 取倒计时
                        countdown = adCount * 3;
                        // 当广告数量为1时
                        if (adCount == 1) {
                            countdown = 4;
                            welcomeImage.setVisibility(View.VISIBLE);
                        } else {
                            initGallery();
                        }

                        // The label shows the starting number before the first tick, which comes
                        // after one second.
                        skipButton.setText(countdown + "跳过");
                        if (timer != null) {
                            try {
                                // Timer.schedule throws IllegalStateException if the timer is
                                // already cancelled or the task is already scheduled; such an
                                // exception is caught and dropped here.
                                timer.schedule(countdownTask, 1000, 1000);
                            } catch (Exception e) {

                            }
                        }

                    } else {
                        // A reply that reports no success is treated like a failure.
                        openMain();
                    }

                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Any network or server error hands on to the main tabs.
                    openMain();

                }
            })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // The stored access token is read each time Volley builds the request headers.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        // The "welcome" tag pairs this request with the cancelPendingRequests call in onDestroy.
        MyApplication.getSharedInstance().addToRequestQueue(request, "welcome");

    }

    /**
     * 关闭欢迎页，进入主页面
     */
    private void openMain() {

        // Starting MainActivity and then finishing keeps the splash out of the back stack.
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks and drops any reply still pending, so no callback touches the views
        // after destruction.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        MyApplication.getSharedInstance().cancelPendingRequests("welcome");
        super.onDestroy();

    }

    /**
     * Runs on the Timer's own thread, so all work on the views and on countdown is posted to the
     * UI thread.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Example: with 2 banners the count starts at 6, and the labels go 5, 4, 3, 2,
                    // 1. At 0 the bare label shows and openMain follows about 500 ms later,
                    // roughly 6.5 seconds after the reply.
                    countdown--;
                    // At zero, stop the timer and show the bare label. Hand on after 500 ms so the
                    // last label is visible. Handler() binds to the main looper here.
                    if (countdown <= 0) {
                        skipButton.setText("跳过");
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        new Handler().postDelayed(new Runnable() {

                            public void run() {

                                openMain();
                            }

                        }, 500);
                    } else
                        skipButton.setText(countdown + "跳过");

                }
            });
        }
    };

}
