/*
 * Shows the current user's employees in a pull-to-refresh list, and opens the employee editor to
 * add one or edit one. The base class drives the flow: createContentView builds the list and
 * button through initContentView, initViews registers a broadcast receiver, and reloadData checks
 * the network before loadEmployees sends an authorized GET. The response handlers read the shared
 * loadMode field to tell a first load (0, the int default) from a pull refresh (modeRefresh) or
 * any other call (modeDefault). The receiver is unregistered in onDestroy.
 */
package com.ralmerex.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Employee;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.store.adapter.EmployeeAdapter;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeesAdminActivity extends BaseActivity2 implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private EmployeeAdapter employeeAdapter;
    private Button submitButton;

    /**
     * Holds the list parsed from the last successful reply, which is also handed to the adapter.
     * Item clicks read from it by row position.
     */
    private List<Employee> employees;
    /**
     * Starts at 0, which both handlers treat as the first load. After a first-load or refresh
     * reply they set it to modeDefault, so later calls, such as one from the broadcast, fall
     * through to the default branches.
     */
    private int loadMode;
    /**
     * Set by onRefresh. The handlers end the pull animation only while loadMode equals this value.
     */
    private final int modeRefresh = -1;
    private final int modeError = -1;
    /**
     * This value is neither 0 nor -1. Once loadMode holds it, a failed request shows only a toast,
     * not the error page or a refresh result.
     */
    private final int modeDefault = -99;


    @Override
    protected View createContentView() {
        // The inflated layout is wired up by initContentView before it is returned to the base
        // class as the content view.
        View errorView = AppUtils.inflateView(R.layout.aty_employees_admin);
        initContentView(errorView);
        return errorView;
    }

    @Override
    protected void initViews() {
        // A matching broadcast reloads the list. The receiver is unregistered in onDestroy.
        registerEmployeeReceiver();
        titleView.setText("员工管理");
    }

    @Override
    protected void reloadData() {
        // The loading state is shown first. With no network it is replaced at once by the error
        // state, and no request is sent.
        showLoadingState();

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
            return;
        }
        loadEmployees();
    }

    @Override
    protected void initContentView(View contentView) {
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) contentView.findViewById(R.id.content_view);
        // Load-more stays hidden because the request carries no paging parameters. Only
        // pull-to-refresh reloads the list.
        listView.setLoadmoreVisible(false);
        employeeAdapter = new EmployeeAdapter(context);
        listView.setAdapter(employeeAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        submitButton = (Button) contentView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
    }

    private void loadEmployees() {
        // The stored user id selects whose employees are returned. The same PrefsStore supplies
        // the bearer token in getHeaders.
        String params = "?user_id=" + PrefsStore.getUserId();
        final StringRequest employeeListRequest = new StringRequest("https://api.shop.example/api/Users/GetEmployees" +
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Any reply, even one that fails to parse, switches to the content state. During a
                // refresh it also ends the pull with showResult(0).
                showContentState();
                if (loadMode == 0) {//加载
                    loadMode = modeDefault;
                } else if (loadMode == modeRefresh) {//刷新
                    refreshLayout.showResult(0);
                    loadMode = modeDefault;
                }

                // A null result means the body did not parse as ResultData. A toast is shown and
                // the adapter is not touched.
                ResultData result = JsonUtils.fromJson(s, ResultData.class);
                if (result == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>" + s);
                if (result.isSuccess()) {
                    AppUtils.logNoOp(">>>" + result.getData().toString());
                    employees = JsonUtils.parseEmployees(result.getData());
                    // A missing or empty list shows the empty view, whose text opens the editor.
                    if (employees == null || employees.size() == 0) {
                        showEmptyState();
                    } else {
                        employeeAdapter.setEmployees(employees);
                    }
                } else {
                    AppUtils.showToast(result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure shows the error page on the first load. During a pull refresh,
                // showResult(1) ends the animation instead. Otherwise only a toast appears.
                if (loadMode == 0) {
                    showErrorState();
                    loadMode = modeDefault;
                } else if (loadMode == modeRefresh) {//刷新
                    refreshLayout.showResult(1);
                    loadMode = modeDefault;
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                }
                // An HTTP 401 reply asks TokenRefresher to renew the token. This request is not
                // resent here.
                if (volleyError != null && volleyError.networkResponse != null
                        && volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    TokenRefresher.refreshToken(context);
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
        MyApplication.getSharedInstance().addToRequestQueue(employeeListRequest);
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.tvEmpty);
        emptyText.setText("暂未添加员工,点击前往添加~");
        emptyText.setOnClickListener(this);
        return emptyView;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // When offline, the pull is ended with the failed result (1) and loadMode is left
        // unchanged.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            pullToRefreshLayout.showResult(1);
            return;
        }
        loadMode = modeRefresh;
        loadEmployees();
    }

    @Override
    public void onClick(View v) {
        // Both the bottom button and the empty-view text open the editor with no extras, which is
        // the add case.
        switch (v.getId()) {
            case R.id.btnSubmit://添加员工
                startActivity(new Intent(context, EmployeeEditActivity.class));
                break;
            case R.id.tvEmpty://添加员工
                startActivity(new Intent(context, EmployeeEditActivity.class));
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Flag -1 together with the tapped Employee, cast to Parcelable, opens the editor on
            // an existing record.
            startActivity(new Intent(context, EmployeeEditActivity.class)
                    .putExtra("flag", -1)
                    .putExtra("employee", (Parcelable) employees.get(position)));
        }
    };

    private BroadcastReceiver employeeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers a reload. loadMode is left as it is, so after the first
            // load a failure here shows only a toast.
            if (intent.getAction().equals("czy.ACTION_EMPLOYEE")) {
                loadEmployees();
            }
        }
    };

    public void registerEmployeeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_EMPLOYEE");
        registerReceiver(employeeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is caught so that super.onDestroy still runs, and nulling the field stops
        // a second attempt.
        if (employeeReceiver != null) {
            try {
                unregisterReceiver(employeeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            employeeReceiver = null;
        }
        super.onDestroy();
    }
}
