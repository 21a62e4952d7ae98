/*
 * Shows the member's wallet balance and links to related web pages, hiding some entries for staff
 * accounts that lack a privilege. initViews reads staffId and the privileges, styles the title bar
 * and registers a broadcast receiver. initContentView then wires up the rows and applies the
 * privilege checks. reloadData checks the network and calls loadBalance, which fetches the balance
 * with the stored bearer token and displays it; the receiver calls loadBalance again whenever its
 * action is broadcast. An empty, unsuccessful or failed response closes the screen, and onDestroy
 * unregisters the receiver.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Member;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.WaitNum;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAssetsActivity extends BaseActivity2 implements View.OnClickListener
{

    private RelativeLayout bankLayout;
    private RelativeLayout redEnvelopesLayout;
    private RelativeLayout shoppingVoucherLayout;
    private RelativeLayout couponLayout;
    private RelativeLayout withdrawalsLayout;//提现
    private RelativeLayout txjlLayout;//提现记录
    private TextView balanceText;
    /**
     * Pixel text size as inflated, captured in initContentView so each balance display can first
     * undo the enlargement applied to large values.
     */
    private float balanceTextSize;
    private int flag = 1;
    /**
     * Last balance parsed from the server response.
     */
    private double balance;
    /**
     * Read from preferences with a default of 0; a value above 0 marks a staff account whose
     * privileges limit which actions are shown.
     */
    private int staffId;
    /**
     * This is filled only in initViews, before the content is built, when staffId > 0, and
     * initContentView reads it only under that same condition.
     */
    private String[] privileges;

    /**
     * Only onFailed has an effect, switching to the error view; the member and wait-number results
     * are ignored.
     */
    private MemberImageHelper.MemberCallback memberCallback = new MemberImageHelper.MemberCallback()
    {
        @Override
        public void onFailed()
        {
            showErrorState();
        }
        @Override
        public void onWaitNumsLoaded(List<WaitNum> list)
        {
        }

        @Override
        public void onMemberLoaded(Member member)
        {
        }
    };

    @Override
    public void onClick(View v)
    {
        // Each asset row, and the button whose id is btnSave, opens its own web page through
        // AppUtils.openWebGoods; any other id does nothing.
        switch (v.getId())
        {
            case R.id.rlBank:
                AppUtils.openWebGoods(context, "https://h5.app.example/My/BankList");
                break;
            case R.id.rlRedEnvelopes:
                 AppUtils.openWebGoods(context, "https://h5.app.example/My/RedPackList");
                break;
            case R.id.rlShoppingVoucher:
                AppUtils.openWebGoods(context, "https://h5.app.example/My/BuycpnList");
                break;
            case R.id.rlCoupon:
                AppUtils.openWebGoods(context, "https://h5.app.example/My/CouponList");
                break;
            case R.id.rlWithdrawals:
                AppUtils.openWebGoods(context, "https://h5.app.example/My/Withdraw");
                break;
            case R.id.rlTxjl:
                AppUtils.openWebGoods(context, "https://h5.app.example/My/WithdrawDetail");
                break;
            case R.id.btnSave:// 保存（明细）
                AppUtils.openWebGoods(context, "https://h5.app.example/My/FundsDetail");
                break;
            default:

                break;

        }
    }



    @Override
    protected void initViews()
    {
        staffId = PrefsStore.loadInt("staffId", 0);
        if (staffId>0)
        {
            // The stored list is comma separated, so a value like "a,b" yields two entries, later
            // matched exactly, case included.
            String privString = PrefsStore.loadString("pprivilegelist");
            privileges = privString.split(",");
        }
        try
        {
            // The status bar colour can only be set from Lollipop onward; any exception here is
            // logged and the rest of the setup still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                //修改顶部状态栏
                window.setStatusBarColor(getResources().getColor(R.color.bg_red));
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Registered here and unregistered in onDestroy, so broadcasts reload the balance for as
        // long as the screen exists.
        registerAssetsReceiver();
        titleLayout.setBackgroundResource(R.color.bg_red);
        titleView.setText("钱包/账单");
        titleView.setTextColor(getResources().getColor(R.color.white));
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.bg_red_selector);
        backButton.setImageResource(R.drawable.icon_back_white);
        // Shown for every account here; for staff accounts initContentView hides it again unless
        // the matching privilege is present.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("明细");
        saveButton.setTextColor(getResources().getColor(R.color.white));
        saveButton.setBackgroundResource(R.drawable.bg_red_selector);
        saveButton.setOnClickListener(this);
        rightView.setVisibility(View.GONE);

    }

    @Override
    protected View createContentView()
    {
        View rootView = AppUtils.inflateView(R.layout.aty_my_assets);
        initContentView(rootView);
        return rootView;
    }

    @Override
    protected View createEmptyView()
    {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }


    @Override
    protected void initContentView(View rootView)
    {
        balanceText = (TextView) rootView.findViewById(R.id.tvAssets);
        // getTextSize returns pixels, which is why loadBalance restores this value with
        // COMPLEX_UNIT_PX.
        balanceTextSize = balanceText.getTextSize();

        shoppingVoucherLayout = (RelativeLayout) rootView.findViewById(R.id.rlShoppingVoucher);
        shoppingVoucherLayout.setOnClickListener(this);

        withdrawalsLayout = (RelativeLayout) rootView.findViewById(R.id.rlWithdrawals);
        withdrawalsLayout.setOnClickListener(this);

        txjlLayout = (RelativeLayout) rootView.findViewById(R.id.rlTxjl);
        txjlLayout.setOnClickListener(this);

        redEnvelopesLayout = (RelativeLayout) rootView.findViewById(R.id.rlRedEnvelopes);
        redEnvelopesLayout.setOnClickListener(this);

        couponLayout = (RelativeLayout) rootView.findViewById(R.id.rlCoupon);
        couponLayout.setOnClickListener(this);

        bankLayout = (RelativeLayout) rootView.findViewById(R.id.rlBank);
        bankLayout.setOnClickListener(this);


        // For non-staff accounts (staffId 0) nothing is hidden; for staff, each of the three
        // entries stays visible only if its privilege name appears in the list.
        if (staffId>0)
        {
            if (Arrays.asList(privileges).contains("catptaillist"))
            {
                saveButton.setVisibility(View.VISIBLE);
            } else
            {
                saveButton.setVisibility(View.GONE);
            }
            if (Arrays.asList(privileges).contains("Withdraw"))
            {
                withdrawalsLayout.setVisibility(View.VISIBLE);
            } else
            {
                withdrawalsLayout.setVisibility(View.GONE);
            }
            if (Arrays.asList(privileges).contains("Platcapital01"))
            {
                txjlLayout.setVisibility(View.VISIBLE);
            } else
            {
                txjlLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void reloadData()
    {
        showLoadingState();
        if (!AppUtils.isNetworkAvailable())
        {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        // Reached only after the network check passes; the loading view stays up until a callback
        // replaces it.
        loadBalance();
    }

    private void loadBalance()
    {
        // Also called from the broadcast receiver without the loading view, so a broadcast reload
        // just updates the balance text in place.
        StringRequest request = new StringRequest("https://api.app.example/api/member/getmoney", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The content view is shown before any check, so even a rejected response leaves
                // the content view up as the screen closes.
                showContentState();
                if (TextUtils.isEmpty(response))
                {
                    AppUtils.showToast("数据异常");
                    finish();
                    return;
                }
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData.isSuccess())
                {
                    AppUtils.logNoOp("response>>>" + response);
                    // The data field is parsed as a double, so "1234.5" gives 1234.5.
                    balance = Double.parseDouble(resultData.getData().toString());
                    balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, balanceTextSize);
                    if (balance > 0)
                    {
                        balanceText.setText("" + AppUtils.formatPrice(balance));
                        // Above 100000 the text size becomes 58. The inflated size is restored
                        // above before each balance is shown.
                        if (balance > 100000)
                        {
                            balanceText.setTextSize(58);
                        }
                    } else
                    {
                        // A zero or negative balance skips formatPrice and shows Java's default
                        // double text, for example 0.0.
                        balanceText.setText("" + balance);
                    }

                } else
                {
                    // When the server reports failure, the screen closes and shows the server's
                    // message.
                    finish();
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // On a network or HTTP error the screen closes with a toast, and a 401 status also
                // triggers a token refresh.
                showErrorState();
                finish();
                AppUtils.showToastResource(R.string.data_fail);
                if (volleyError != null && volleyError.networkResponse != null
                        && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    TokenRefresher.refreshToken(context);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // The token is read each time the request's headers are built, so a refreshed
                // token is used by later calls.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    public void registerAssetsReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("czy.ACTION_ASSETS");
        registerReceiver(assetsReceiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is caught, and the field is cleared so unregistering is not
        // attempted twice.
        if (assetsReceiver != null)
        {
            try
            {
                unregisterReceiver(assetsReceiver);
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }

            assetsReceiver = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver assetsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the action registered in registerAssetsReceiver triggers a balance reload.
            if (intent.getAction().equals("czy.ACTION_ASSETS"))
            {
                loadBalance();
            }
        }
    };
}
