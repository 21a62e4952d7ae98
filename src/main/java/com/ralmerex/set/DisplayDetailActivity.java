/*
 * Shows the detail page of one showcase item, fetched by the id passed in the launching intent,
 * and lets the user share or save its photos. reloadData starts the fetch, and requestDetail
 * parses the reply into xspace. bindData then fills the text views and the goods grid, and
 * initAdImages builds the photo banner and list from the same photo list. The vote and download
 * buttons read photoList and content from that binding. Each first requires a logged-in user, via
 * LoginActivity for a result, and on Android M and later the storage permission. The login and
 * permission callbacks resume the same action by matching request codes. recordDownload posts the
 * download record after a share completes or when the registered broadcast arrives.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.RecommendGoodsAdapter;
import com.ralmerex.util.ImageShare;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.AppUtils;
import com.ralmerex.goods.PictureViewActivity;
import com.ralmerex.goods.SelectPictureActivity;
import com.ralmerex.goods.adapter.AdverImageAdapter;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.Goods;
import com.ralmerex.model.PhotoXpace;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Xspace;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.myview.ShareDialog;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayDetailActivity extends BaseActivity2 implements View.OnClickListener {
    /*网格布局代码*/
    private MyGridView bestGridView;
    /*最佳搭配*/
    private RecommendGoodsAdapter bestAdapter;
    /*最佳搭配*/
    private List<Goods> goodsList;
    /*橱窗ID*/
    private int xspaceId;
    /*橱窗*/
    private Xspace xspace;
    /**
     * List of the showcase photos; its adapter receives the same AdverImage list that feeds the
     * banner.
     */
    private NoScrollListView productListView;
    private AdverImageAdapter listAdapter;
    /*广告滚动图*/
    private MyImgScroll adScroll;
    /*图片数据*/
    private List<PhotoXpace> photoList;
    /*广告图片资源*/
    private ArrayList<AdverImage> adverImages = new ArrayList<>();
    /*广告图片链接*/
    private String[] picUrls;
    /*保存图片链接*/
    private String[] selectedPicUrls;
    /*小圆点*/
    private LinearLayout dotLayout;
    /*添加到的容器*/
    private List<View> imageViews = new ArrayList<>();
    /*时间*/
    private TextView timeText;
    /*手机号*/
    private TextView mobileText;
    /*点赞数*/
    private int voteCount;
    /*点赞*/
    private LinearLayout voteLayout;
    /*下载*/
    private LinearLayout downloadLayout;
    /*点赞图标*/
    private ImageView likeIcon;
    /*点赞数量*/
    private TextView likeCountText;
    /*说明*/
    private TextView contentText;

    /*说明*/
    private String content;

    /**
     * These two codes are passed both to startActivityForResult for login and to
     * requestPermissions. onActivityResult and onRequestPermissionsResult can therefore resume the
     * interrupted action with one switch. As final fields with constant initializers they are
     * constant expressions, which the switch case labels need.
     */
    private final int requestCodeVote = 1;
    private final int requestCodeDownload = 2;

    private final int requestCodeStorage = 1;

    /**
     * Runs from createContentView on the freshly inflated detail layout, so every widget field
     * here refers to that layout. It also creates the list and grid adapters before any data
     * arrives.
     */
    @Override
    protected void initContentView(View view) {
        //下载布局
        // 点赞布局
        downloadLayout = (LinearLayout) view.findViewById(R.id.llDownLoad);
        voteLayout = (LinearLayout) view.findViewById(R.id.llVote);
        likeIcon = (ImageView) view.findViewById(R.id.ivDianzan);
        likeCountText = (TextView) view.findViewById(R.id.tvZanNum);
        timeText = (TextView) view.findViewById(R.id.tvTime);
        mobileText = (TextView) view.findViewById(R.id.tvMobile);
        contentText = (TextView) view.findViewById(R.id.tvContent);

        //初始化listview
        productListView = (NoScrollListView) view.findViewById(R.id.listView);
        listAdapter = new AdverImageAdapter(this);
        productListView.setAdapter(listAdapter);

        // 中间广告图片
        adScroll = (MyImgScroll) view.findViewById(R.id.ad);
        // 图片点击事件
        adScroll.setOnBannerClickListener(new MyImgScroll.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // picUrls stays null until initAdImages runs, so banner taps before the photos are
                // bound are ignored.
                if (picUrls == null) {
                    return;
                }

                // The viewer gets the tapped index and the whole URL array, so it can open at that
                // photo and page through the rest.
                Intent intent = new Intent(context, PictureViewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("pics", picUrls);
                startActivity(intent);
            }
        });

        // 广告小圆点
        dotLayout = (LinearLayout) view.findViewById(R.id.vb);

        // 获取Gridview控件
        bestGridView = (MyGridView) view.findViewById(R.id.bestGridView);
        // 实例化GridViewAdapter适配器
        bestAdapter = new RecommendGoodsAdapter(context);
        bestGridView.setAdapter(bestAdapter);
        // Grid taps go to the shared listener field declared further down.
        bestGridView.setOnItemClickListener(bestItemClickListener);
    }

    /*
    数据绑定
     */
    private void bindData() {
        //判断数据为空
        if (xspace == null) return;
        // Copies the vote count so the vote handlers can show one more than the loaded value
        // without changing this field.
        voteCount = xspace.getVoteCount();
        //获取橱窗图片列表
        photoList = xspace.getModelphotoList();
        goodsList = xspace.getGoodsList();

        //手机号
        if (!TextUtils.isEmpty(xspace.getMobile())) {
            mobileText.setText(xspace.getMobile());
        }
        //时间
        if (!TextUtils.isEmpty(xspace.getCreateTime())) {
            timeText.setText(xspace.getCreateTime());
        }

        //说明
        content = xspace.getContent();
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        // The click listeners are attached only here, after a successful load, so the vote and
        // download handlers never run before photoList and content are set. The count is
        // concatenated with an empty string because TextView.setText(int) would treat the number
        // as a string resource id.
        downloadLayout.setOnClickListener(this);
        //点赞布局
        voteLayout.setOnClickListener(this);
        //点赞数
        likeCountText.setText(voteCount + "");

        //合辑 商品列表
        if (goodsList != null) {
            // The adapter is given a fresh product list built from this loop; the grid shows
            // exactly what this list holds.
            ArrayList<Product> products = new ArrayList<>();
            for (int i = 0; i < goodsList.size(); i++) {
            }
            bestAdapter.setProducts(products);
        }
        //判断无图片的隐藏滚动图
        if (photoList == null || photoList.size() == 0) {
            // With no photos the banner is hidden, and initAdImages is skipped, so picUrls keeps
            // whatever value it had.
            adScroll.setVisibility(View.GONE);
        } else {
            initAdImages();
        }
    }

    /*初始化滚动图*/
    private void initAdImages() {
        // Builds three parallel collections from the photo list, index for index: picUrls for the
        // full-screen viewer, adverImages for the banner and list adapters, and one centre-cropped
        // ImageView per photo for the banner pages. The two lists are appended to, not replaced.
        picUrls = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            AppUtils.logNoOp("photoList>>" + photoList.get(i).getPhotoMobile());
            picUrls[i] = photoList.get(i).getPhotoMobile();
            AdverImage advert = new AdverImage();
            advert.setImg(photoList.get(i).getPhotoMobile());
            adverImages.add(advert);

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }

        // Gives the banner a 5:3 width-to-height ratio from the screen width. With integer
        // arithmetic, a 1080 px wide screen gives 1080 * 3 / 5 = 648 px, and 1081 px also gives
        // 3243 / 5 = 648.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        ScreenMetrics metrics = new ScreenMetrics(this);
        params.height = metrics.getScreenWidth() * 3 / 5;
        adScroll.setLayoutParams(params);
        // Starts the banner on the first image with the prepared views, the dot container, the dot
        // item layout and the focused and normal dot drawables.
        adScroll.start(this, imageViews, 0, dotLayout, R.layout.item_ad_bottom, R.id.ad_item_v, R.drawable.dot_focused,
            R.drawable.dot_normal,
            adverImages);
        // With a single image there is nothing to page between, so the dot row is hidden.
        if(adverImages.size() == 1){
            dotLayout.setVisibility(View.GONE);
        }
        listAdapter.setAdverts(adverImages);

    }

    /** 最佳搭配条目的点击监听器 */
    private AdapterView.OnItemClickListener bestItemClickListener = new AdapterView.OnItemClickListener() {

        // Grid item taps reach this listener, which takes no action.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /*
    橱窗详情
     */
    private void requestDetail() {
        // The showcase id from the intent is sent as a query parameter. With no extra in the
        // intent it is 0.
        String query = "?xspaceId=" + xspaceId;
        //创建请求
        Request<String> request = new StringRequest("https://api.showroom.example/api/xspace/xspace" + query, new Listener<String>() {
            @Override
            public void onResponse(String data) {
                // Every response first calls showContentState, whose view createContentView builds
                // from the detail layout. An empty body switches to showErrorState and stops.
                showContentState();
                // An empty body leaves the page in the error state, so the user can retry through
                // the error view.
                if (TextUtils.isEmpty(data)) {
                    AppUtils.showToast("\u6570\u636e\u5f02\u5e38");
                    showErrorState();
                    return;
                }
                AppUtils.logNoOp(">>>" + data);

                // The reply is an envelope whose data member is itself parsed as JSON into the
                // showcase model. The widgets are filled only when the envelope reports success;
                // otherwise its message is toasted and the page keeps its unbound content.
                ResultData result = JsonUtils.fromJson(data, ResultData.class);
                if (result.isSuccess()) {
                    xspace = JsonUtils.fromJson(result.getData(), Xspace.class);
                    bindData();
                } else {
                    AppUtils.showToast(result.getMessage());
                }
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The three request methods share one error policy. HTTP 401 asks TokenRefresher
                // to renew the token. Any other status, or an error with no network response such
                // as a timeout or no connection, shows the generic failure toast.
                showErrorState();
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
        }) {
            // Volley calls getHeaders when the request is sent, so the access token is read from
            // PrefsStore at that moment and sent as a Bearer Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /*
  点赞
  */
    private void voteLike() {
        // Posts a vote for this showcase; like requestDetail, it moves the page between content
        // and error states.
        String query = "?xspaceId=" + xspaceId;
        //创建请求
        Request<String> request = new StringRequest(Request.Method.POST, "https://api.showroom.example/api/xspace/votecount" + query,
            new Listener<String>() {
                @Override
                public void onResponse(String data) {
                    showContentState();
                    if (TextUtils.isEmpty(data)) {
                        AppUtils.showToast("\u6570\u636e\u5f02\u5e38");
                        showErrorState();
                        return;
                    }

                    AppUtils.logNoOp(">>>" + data);

                    ResultData result = JsonUtils.fromJson(data, ResultData.class);
                    // A successful vote swaps in the voted icon, shows the loaded count plus one
                    // and disables the vote row so this page cannot send another vote. The server
                    // message is toasted whether or not the vote succeeded.
                    if (result.isSuccess()) {
                        // 点赞
                        likeIcon.setImageResource(R.drawable.icon_dianzan);
                        // 点赞数
                        likeCountText.setText((voteCount + 1) + "");
                        voteLayout.setEnabled(false);
                    }
                    AppUtils.showToast(result.getMessage());
                }

            }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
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
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /*
    记录下载
    */
    private void recordDownload() {
        // Posts the download record for this showcase. Unlike the other two requests it never
        // touches the page state, so a failure only shows a toast.
        String query = "?xspaceId=" + xspaceId;
        //创建请求
        Request<String> request = new StringRequest(Request.Method.POST, "https://api.showroom.example/api/xspace/downdetail" + query,
            new Listener<String>() {
                @Override
                public void onResponse(String data) {

                    if (TextUtils.isEmpty(data)) {
                        AppUtils.showToastResource(R.string.data_fail);
                        return;
                    }

                    AppUtils.logNoOp(">>>" + data);

                    ResultData result = JsonUtils.fromJson(data, ResultData.class);
                    // On success the count label is set to the loaded vote count plus one and the
                    // server message is toasted; on failure nothing is shown.
                    if (result.isSuccess()) {
                        // 点赞数
                        likeCountText.setText((voteCount + 1) + "");
                        AppUtils.showToast(result.getMessage());
                    }
                }

            }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    @Override
    protected void initViews() {
        // The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
        // for the whole life of the activity.
        registerRefreshReceiver();
        titleView.setText("\u79c0\u5355\u8be6\u60c5");
        backButton.setVisibility(View.VISIBLE);
        // The id is read before any fetch, because requestDetail and the vote and download
        // requests all build their query from this field.
        xspaceId = getIntent().getIntExtra("xspaceId", 0);
    }

    @Override
    protected View createContentView() {
        // This inflated detail layout is the only place initContentView binds the widgets, so it
        // must be built before bindData runs.
        View errView = AppUtils.inflateView(R.layout.aty_display_detail);
        initContentView(errView);
        return errView;
    }

    @Override
    protected View createEmptyView() {
        // Tapping the empty-state text runs reloadData again as a manual retry.
        View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView contentView = (TextView) emptyView.findViewById(R.id.tvEmpty);
        contentView.setText("\u6682\u65e0\u6652\u56fe~");
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        return emptyView;
    }

    @Override
    protected void reloadData() {
        // Without a network connection no request is made: a toast is shown and the page goes
        // to the error state.
        showLoadingState();
        // 判断网络状态
        boolean isNetConnect = AppUtils.isNetworkAvailable();
        // showLoadingState runs before the network check, so an offline start goes loading then
        // error without any request.
        if (!isNetConnect) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        //请求数据
        requestDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 is taken as a finished login. The user id is checked again before
        // resuming, so returning from LoginActivity without logging in does nothing. Each case
        // repeats the permission check that onClick would have done.
        super.onActivityResult(requestCode, resultCode, data);
        //成功登陆
        if (1 == resultCode) {
            //判断是否登陆
            if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                return;
            }

            switch (requestCode) {
                //点赞
                case requestCodeVote:
                    //权限判定
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCodeVote);
                        } else {
                            shareWithImages();
                        }
                    } else {
                        shareWithImages();
                    }
                    break;
                // 下载
                case requestCodeDownload:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCodeDownload);
                        } else {
                            chooseSaveSource();
                        }
                    } else {
                        chooseSaveSource();
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both buttons follow the same gate order. First there must be photos, then a logged-in
        // user, otherwise LoginActivity opens with the matching request code. Then the storage
        // permission must be granted on M and later, otherwise it is requested with that code.
        // Only then does the action run.
        switch (v.getId()) {
            //下载图片
            case R.id.llDownLoad: {
                if (photoList == null || photoList.size() == 0) {
                    AppUtils.showToast("\u6ca1\u6709\u56fe\u7247");
                    return;
                }

                //判断用户是否登录
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    // The request code tells onActivityResult which action to resume after login.
                    Intent login = new Intent(context, LoginActivity.class);
                    startActivityForResult(login, requestCodeDownload);
                    return;
                }

                //判断权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below Android M the permission is granted at install, so the runtime check
                    // is skipped.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                        //没有权限申请权限
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCodeDownload);
                    } else {
                        //有权限执行下一步
                        chooseSaveSource();
                    }
                } else {//低版本,执行下一步
                    chooseSaveSource();
                }
                break;
            }
            //点赞
            case R.id.llVote: {
                if (photoList == null || photoList.size() == 0) {
                    AppUtils.showToast("\u6ca1\u6709\u53ef\u4e0b\u8f7d\u56fe\u7247");
                    return;
                }

                //判断用户是否登录
                if (TextUtils.isEmpty(PrefsStore.getUserId())) {
                    // The vote row leads to the share flow, not to voteLike.
                    Intent login = new Intent(context, LoginActivity.class);
                    startActivityForResult(login, requestCodeVote);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCodeVote);
                    } else {
                        shareWithImages();
                    }
                } else {
                    shareWithImages();
                }
                break;
            }

        }
    }

    /*
    分享图片
     */
    private void shareWithImages() {
        //复制说明文字
        if (!TextUtils.isEmpty(content)) {
            // The description goes to the clipboard before sharing, so the user can paste it next
            // to the shared images.
            copyToClipboard(content);
        }

        //图片组
        String[] imgurls = new String[photoList.size()];
        // URLs come from each photo's source field, not the mobile field used by the banner. A
        // photo with an empty source leaves null at its index, so three photos with the second
        // empty give [a, null, c].
        for (int i = 0; i < photoList.size(); i++) {
            if (!TextUtils.isEmpty(photoList.get(i).getPhotoSrc())) {
                imgurls[i] = photoList.get(i).getPhotoSrc();
            }
        }

        // The completion callback calls recordDownload, so a finished share is what records the
        // download.
        ImageShare share = new ImageShare(this);
        share.setDescription(content);
        //执行分享操作
        share.downloadAndShare(imgurls, 0);

        //成功后的回调
        share.setListener(new ImageShare.ShareCallback() {
            @Override
            public void onComplete() {
                //保存用户分享行为
                recordDownload();
            }
        });
    }

    /*
     选择分享源
     */
    private void chooseSaveSource() {
        //图片组
        selectedPicUrls = new String[photoList.size()];
        // The URLs are kept in a field because the dialog listener reads them later, when the user
        // picks a source. Empty sources leave nulls here as well.
        for (int i = 0; i < photoList.size(); i++) {
            if (!TextUtils.isEmpty(photoList.get(i).getPhotoSrc())) {
                selectedPicUrls[i] = photoList.get(i).getPhotoSrc();
            }
        }

        //选择分享源dialog
        new ShareDialog(context).build().setCancelable(true).setCanceledOnTouchOutside(true).setListener(
            new ShareDialog.ShareChoiceListener() {
            @Override
            public void onClick(int i) {
                // The index of the chosen dialog option is passed as source, together with the
                // URLs and the description, to SelectPictureActivity.
                Intent intent = new Intent(context, SelectPictureActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("pics", selectedPicUrls);
                bundle.putInt("source", i);
                bundle.putString("description", content);
                intent.putExtras(bundle);
                startActivity(intent);
            }


        }).show();

    }

    /*
    申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logNoOp(">>>\u6743\u9650\u56de\u8c03");
        switch (requestCode) {
            // 点赞
            case requestCodeVote: {
                // An empty grantResults array counts as a denial, so the share runs only when the
                // permission is actually granted. A denied share shows a toast, while a denied
                // download shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareWithImages();
                } else {
                    AppUtils.showToast("\u4e0b\u8f7d\u56fe\u7247\u5931\u8d25\uff0c\u8bf7\u5728\u4e0b\u6b21\u4e00\u6b21\u64cd\u4f5c\u4e2d\u5141\u8bb8\u8be5\u6743\u9650\uff01");
                }
                break;
            }

            // 下载
            case requestCodeDownload: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseSaveSource();// 执行下一步
                }
                break;
            }
        }

        // The superclass callback runs after the local handling for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*复制图片说明到剪切板*/
    private void copyToClipboard(String str) {
        // The plain-text clip replaces whatever is on the system clipboard.
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("url", str);
        manager.setPrimaryClip(data);
        AppUtils.showToast("\u5546\u54c1\u4fe1\u606f\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f\uff01");
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // A broadcast with this action records a download for the currently shown showcase id.
            String action = paramIntent.getAction();
            // The action string must match the one registered in registerRefreshReceiver. The broadcast
            // records a download the same way the ShareCallback does.
            if (action.equals("czy.ACTION_DISPLAY_DETAIL")) {
                //保存用户分享行为
                recordDownload();
            }
        }
    };

    public void registerRefreshReceiver() {
        // 注册广播
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("czy.ACTION_DISPLAY_DETAIL");
        // The filter holds only one action, so onReceive sees no other broadcasts.
        registerReceiver(refreshReceiver, localIntentFilter);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is caught, and the field is cleared so a second onDestroy
        // skips unregistering.
        if (refreshReceiver != null) {
            try {
                unregisterReceiver(refreshReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            refreshReceiver = null;
        }
        super.onDestroy();
    }
}
