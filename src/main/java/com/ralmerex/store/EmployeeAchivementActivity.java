/*
 * Lists employee performance for a date range. Building the content view sets both ends of the
 * range to today and sends the first request. Each date picker then updates its own fields and
 * button label, and the search button resends the request with the current range. The response is
 * parsed into ResultData, and its data into a list for AchievementAdapter. A 401 error starts a
 * token refresh.
 */
package com.ralmerex.store;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.EmployeeAchivement;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.store.adapter.AchievementAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeAchivementActivity extends BaseActivity2 implements View.OnClickListener {

    private Button startButton;
    private Button endButton;
    private Button searchButton2;
    private ListView listView;

    /**
     * These strings are sent as the from and to query values. They use year-month-day with the
     * month converted from 0-based to 1-based and no zero padding, so they contain only digits and
     * hyphens.
     */
    private String startDate;
    private String endDate;

    /**
     * The separate year, month and day values reopen each picker at the last chosen date. The
     * month stays 0-based, as Calendar and DatePicker use it.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    private int endYear;
    private int endMonth;
    private int endDay;
    private AchievementAdapter adapter;
    private List<EmployeeAchivement> achievements;

    @Override
    protected void initViews() {
        titleView.setText("员工业绩");

    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_employee_achievement);
        initContentView(view);
        return view;
    }

    @Override
    protected void initContentView(View contentView) {
        startButton = (Button) contentView.findViewById(R.id.btnStartTime);
        endButton = (Button) contentView.findViewById(R.id.btnEndTime);
        searchButton2 = (Button) contentView.findViewById(R.id.btnSearch);

        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        searchButton2.setOnClickListener(this);

        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new AchievementAdapter();
        listView.setAdapter(adapter);

        // This sends the first request while the view is still being built. It needs the buttons
        // and adapter assigned above, so it must stay last.
        loadTodayAchievements();
    }

    private void loadTodayAchievements() {
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        endYear = startYear;
        endMonth = startMonth;
        endDay = startDay;

        // Calendar.MONTH is 0-based, so January (0) is written as 1 in the string.
        startDate = startYear + "-" + (startMonth + 1) + "-" + startDay;
        endDate = startDate;
        startButton.setText(startDate);
        endButton.setText(startDate);
        loadAchievements();

    }

    @Override
    protected View createEmptyView() {
        // Returning null means this screen has no separate empty view.
        return null;
    }

    @Override
    protected void reloadData() {
        // This only switches back to the content state. It does not send a new request.
        showContentState();

    }


    private void loadAchievements() {
        // The offline check returns before the loading dialog opens, so no dialog is left showing.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        LoadingHelper.show(context);
        // The dates are added without encoding, which works because they contain only digits and
        // hyphens.
        String params = "?from=" + startDate + "&to=" + endDate;
        // Volley's two-argument StringRequest constructor sends a GET request.
        StringRequest stringRequest = new StringRequest("https://api.store.example/api/Users/getemployeesachieve" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both callbacks dismiss the loading dialog first, so it closes on every outcome.
                LoadingHelper.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToastResource(R.string.data_fail);

                    return;
                }
                AppUtils.logNoOp(">>>" + response);
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData==null){
                    AppUtils.showToastResource(R.string.data_fail);

                    return;
                }

                if (resultData.isSuccess()) {

                    AppUtils.logNoOp(">>>"+resultData.getData());
                    achievements =JsonUtils.parseEmployeeAchivements(resultData.getData());
                    // The adapter is updated only when the list is non-empty. With null or empty
                    // results, the rows already shown stay, and a "no employee achievements yet"
                    // toast appears.
                    if (achievements!=null&&achievements.size()>0) {
                        adapter.setAchievements(achievements);
                    }else  AppUtils.showToast("暂无员工业绩");
                } else {
                    // When the server reports failure, its own message is shown.
                    AppUtils.showToast(resultData.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                AppUtils.showToastResource(R.string.data_fail);
                if (error != null && error.networkResponse != null
                        && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Only HTTP 401 starts a token refresh. The request is not resent, so the user
                    // must search again.
                    TokenRefresher.refreshToken(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The header is built when Volley sends the request, so it carries the access
                // token stored at that moment.
                map.put("Authorization", "Bearer " + PrefsStore.getAccessToken());

                return map;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnStartTime:
                // Each dialog opens at the stored date for its end of the range, so a later pick
                // starts from the previous one.
                new DatePickerDialog(context,
                        R.style.MyDatePickerDialog, startDateListener, startYear, startMonth, startDay)
                        .show();
                break;
            case R.id.btnEndTime:
                new DatePickerDialog(context,
                        R.style.MyDatePickerDialog, endDateListener, endYear, endMonth, endDay)
                        .show();
                break;
            case R.id.btnSearch:

                // Search sends startDate and endDate exactly as they stand after the pickers.
                loadAchievements();
                break;
        }

    }

    private DatePickerDialog.OnDateSetListener startDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    startYear = year;
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;

                    // Picking a date only updates the stored date and button label. No request
                    // goes out until Search is pressed.
                    startDate = startYear + "-" + (startMonth + 1) + "-" + startDay;
                    startButton.setText(startDate);
                }
            };

    private DatePickerDialog.OnDateSetListener endDateListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;

                    // The same format as the start date: the 0-based month plus one, with no zero
                    // padding.
                    endDate = endYear + "-" + (endMonth + 1) + "-" + endDay;
                    endButton.setText(endDate);
                }
            };


}
