/*
 * Adds, edits or deletes an employee account, with the mode chosen by the intent's flag extra. A
 * flag of -1 means edit and expects an Employee parcel; any other value, including a missing
 * extra, means add. In add mode the bottom button validates the input and posts a new account. In
 * edit mode the password row is hidden, the bottom button deletes the employee after a
 * confirmation dialog, and the title-bar save button posts the changes. All three requests are
 * authorized POSTs sent through the app's request queue. On success they broadcast
 * czy.ACTION_EMPLOYEE, and add and delete also close the screen. A 401 error starts a token
 * refresh.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Employee;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.util.ValidateUtils;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class EmployeeEditActivity extends BaseActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button submitButton;
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText mobileInput;
    private EditText realNameInput;
    /**
     * Starts at 0, so a new employee whose toggle is never touched is sent with allowProduct 0.
     */
    private int allowProduct;//是否有权限0--无 1有
    private LinearLayout passwordLayout;
    private ToggleButton allowProductToggle;
    private Employee employee;

    /**
     * Compared with the flag extra. The default of 0 for a missing extra never equals -1, so it
     * selects add mode.
     */
    private final int editFlag=-1;//编辑入口
    private int flag;//添加or编辑

    @Override
    protected void initViews() {
        // initContentView reads flag and employee, so this must run before createContentView
        // builds the form.
        flag = getIntent().getIntExtra("flag", 0);
        if (flag==editFlag){
            employee = getIntent().getParcelableExtra("employee");
            // The save button is shown and wired only in edit mode, so R.id.btnSave clicks reach
            // onClick only there.
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(this);
            titleView.setText("编辑员工");
        }else  titleView.setText("添加员工");
    }
    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_employee_info);
        initContentView(view);
        return view;
    }

    @Override
    protected void initContentView(View contentView) {
        userNameInput = (EditText) contentView.findViewById(R.id.etUserName);
        realNameInput = (EditText) contentView.findViewById(R.id.etRealName);
        mobileInput = (EditText) contentView.findViewById(R.id.etMobile);
        passwordInput = (EditText) contentView.findViewById(R.id.etPassword);

        passwordLayout = (LinearLayout) contentView.findViewById(R.id.llPassword);

        submitButton = (Button) contentView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        // The add-mode label ("confirm add"). Edit mode replaces it below with "delete now", and
        // onClick uses the same flag to choose between adding and deleting.
        submitButton.setText("确认添加");

        allowProductToggle = (ToggleButton) contentView.findViewById(R.id.tBtnAllowProduct);
        allowProductToggle.setOnCheckedChangeListener(this);

        // On API 19 and below, the toggle gets new RelativeLayout params with a fixed left margin,
        // which replace the params from the layout file.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(420,0,0,0);
            allowProductToggle.setLayoutParams(params);
        }

        // The form is prefilled only when edit mode also received a non-null employee.
        if (flag==editFlag&&employee!=null){
            userNameInput.setText(employee.getUserName());
            realNameInput.setText(employee.getRealName());
            mobileInput.setText(employee.getMobile());

            passwordLayout.setVisibility(View.GONE);
            submitButton.setText("立即删除");
            // allowProduct is set before setChecked(true). That call fires onCheckedChanged, which
            // sets 1 again, so the two stay consistent. When the value is 0 the toggle stays
            // unchecked and the listener does not fire.
            allowProduct = employee.getAllowProduct();
            if (allowProduct==1){
                allowProductToggle.setChecked(true);
            }
        }

    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    protected void reloadData() {
        // This only restores the content state and warns when offline. It does not resend any
        // request.
        showContentState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToast("网络异常，请检查设置");
            return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
             case R.id.btnSubmit:
                   // In edit mode, deleteEmployee runs only from the dialog's OK listener, so
                   // cancelling sends nothing.
                   if (flag==editFlag){//删除员工
                       new DeleteDialogBuilder(context).build().setTitle("确定删除该地址？").setOkListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               deleteEmployee();
                           }
                       }).show();
                   }else addEmployee();

                   break;
            case R.id.btnSave:
                editEmployee();
                 break;
          }
    }

    private void deleteEmployee() {
        LoadingHelper.show(context);
        // The user id goes in the query string of the POST. No body parameters are sent.
        String params = "?userId="+employee.getUserId();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.store.example/api/Users/delemployee"+params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                    return;
                }
                AppUtils.logNoOp(">>>"+response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData == null) {
                    AppUtils.showToast("数据异常");
                    return;
                }

                // On success the screen closes and the broadcast tells listeners to refresh. The
                // server message below is shown whether the request succeeded or not.
                if (resultData.isSuccess()){
                    finish();
                    sendBroadcast(new Intent("czy.ACTION_EMPLOYEE"));
                }
                AppUtils.showToast(resultData.getMessage());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToastResource(R.string.data_fail);
                // Only HTTP 401 starts a token refresh. The delete is not retried automatically.
                if (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                    TokenRefresher.refreshToken(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization","Bearer " +PrefsStore.getAccessToken());

                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    private void addEmployee() {

        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        // The checks run in order: network, account, real name, mobile, password. The first
        // failure shows a toast and returns before any request is built.
        if (TextUtils.isEmpty(userNameInput.getText().toString())){
            AppUtils.showToast("账号不能为空");
            return;
        }
         if (TextUtils.isEmpty(realNameInput.getText().toString())){
            AppUtils.showToast("姓名不能为空");
            return;
        }
        // Mobile number format is left to ValidateUtils.isValidMobile.
        if (!ValidateUtils.isValidMobile(mobileInput.getText().toString())){
            AppUtils.showToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())){
            AppUtils.showToast("密码不能为空");
            return;
        }
        LoadingHelper.show(context);
        // Like the delete request, this one calls finish and broadcasts on success, and shows the
        // server message either way.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.store.example/api/Users/AddEmployee", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(response)) {
                   AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>"+response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }

                if (resultData.isSuccess()){
                    finish();
                    sendBroadcast(new Intent("czy.ACTION_EMPLOYEE"));
                }
                AppUtils.showToast(resultData.getMessage());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToastResource(R.string.data_fail);
                if (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                    TokenRefresher.refreshToken(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization","Bearer " +PrefsStore.getAccessToken());

                return map;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the form-encoded body. The field values
                // are read at that point, not when the button was clicked.
                Map<String, String> map = new HashMap<>();
                map.put("userName",userNameInput.getText().toString());
                map.put("userPwd",""+passwordInput.getText().toString());
                map.put("mobile",""+mobileInput.getText().toString());
                map.put("realName",""+realNameInput.getText().toString());
                // The int is concatenated to a string, giving "0" or "1".
                map.put("allowProduct",""+allowProduct);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);

    }
    /**
     * 提交员工信息修改
     */
    public void editEmployee() {

        // The same checks as addEmployee except the password. Edit mode hides the password row and
        // sends no userPwd.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        if (TextUtils.isEmpty(userNameInput.getText().toString())){
            AppUtils.showToast("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(realNameInput.getText().toString())){
            AppUtils.showToast("姓名不能为空");
            return;
        }
        if (!ValidateUtils.isValidMobile(mobileInput.getText().toString())){
            AppUtils.showToast("请输入正确的手机号码");
            return;
        }

        LoadingHelper.show(context);

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.store.example/api/Users/EditEmployee", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                AppUtils.logNoOp(">>>"+response);

                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                    return;
                }
                // Unlike add and delete, success only broadcasts. The screen stays open for
                // further edits.
                if (resultData.isSuccess()){
                    sendBroadcast(new Intent("czy.ACTION_EMPLOYEE"));
                }
                AppUtils.showToast(resultData.getMessage());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToastResource(R.string.data_fail);
                if (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                    TokenRefresher.refreshToken(context);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization","Bearer " +PrefsStore.getAccessToken());

                return map;
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // userId tells the server which record to change. It comes from the employee
                // parcel, so it depends on edit mode having received one.
                map.put("userId",""+employee.getUserId());
                map.put("userName",userNameInput.getText().toString());

                map.put("mobile",""+mobileInput.getText().toString());
                map.put("realName",""+realNameInput.getText().toString());
                map.put("allowProduct",""+allowProduct);
                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(request);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turns the toggle state into the 1/0 value sent as allowProduct by both addEmployee and
        // editEmployee.
        if (isChecked){
            allowProduct = 1;
        }else allowProduct =0;
    }
}
