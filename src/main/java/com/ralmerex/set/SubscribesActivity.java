/*
 * Lets the user choose which product categories a shop acts as agent for, and saves that choice to
 * the server. reloadData fetches the category groups for the shopId passed in the intent.
 * showSubscribes hands those groups to the expandable adapter, sets the select-all icon and
 * collects every child flagged isAgented == 1 into selectedItems. Taps on the select-all row and
 * adapter callbacks through onAgentChanged keep the group and child flags, the select-all state
 * and selectedItems in step, and the save button posts selectedItems as categoryList. Both
 * requests carry the stored access token as a bearer header and ask for a token refresh on HTTP
 * 401.
 */
package com.ralmerex.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.set.adapter.SubscribeExpandableAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribesActivity extends BaseActivity2 implements ExpandableListView.OnChildClickListener, SubscribeExpandableAdapter.OnSubscribeChangedListener {
    private TextView shopNameView;
    private String shopName;
    private ExpandableListView expandableList;
    private SubscribeExpandableAdapter adapter;
    /**
     * Category groups from the last successful fetch; each group carries an isAgented flag and may
     * have a null children list. This field stays null until requestCategories succeeds.
     */
    private List<Subscribe> subscribes;
    /**
     * Read from the intent extra, or 0 when the extra is absent; it is sent as the query parameter
     * of the fetch and as agentShopId on save.
     */
    private int shopId;
    /**
     * Holds the children whose isAgented is 1, and is rebuilt by showSubscribes, by the select-all
     * tap and by onAgentChanged. saveSettings posts exactly these, so only children, not groups,
     * are sent.
     */
    private List<Subscribe> selectedItems = new ArrayList<Subscribe>();// 已选中的item
    private ImageView allCheckIcon;// 分类列表全选按钮
    private LinearLayout allCheckLayout;// 分类全选
    private LinearLayout shopLayout;// 店铺名
    /**
     * 1 when no group has isAgented 0, otherwise 0. It picks the icon (icon_xzsa for 1, icon_xzs
     * for 0) and decides which way the next select-all tap flips every flag.
     */
    private int allCheckState = 1;// 全选的状态 1为全选状态

    /**
     * Reads shopId and shopName from the launching intent and wires the title-bar save button to
     * saveSettings.
     */
    @Override
    protected void initViews() {
        shopId = getIntent().getIntExtra("shopId", 0);
        shopName = getIntent().getStringExtra("shopName");
        titleView.setText("商品代理");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_subscribes);
        initContentView(view);
        return view;
    }

    /**
     * Binds the header views and attaches the adapter with the current subscribes field;
     * showSubscribes later passes the fetched groups in through setGroups.
     */
    @Override
    protected void initContentView(View view) {
        shopNameView = (TextView) view.findViewById(R.id.tvShopName);
        shopNameView.setText("" + shopName);
        expandableList = (ExpandableListView) view.findViewById(R.id.expanListview);
        expandableList.setGroupIndicator(null);
        adapter = new SubscribeExpandableAdapter(this, subscribes);
        expandableList.setAdapter(adapter);
        allCheckLayout = (LinearLayout) view.findViewById(R.id.llAllCheck);
        allCheckIcon = (ImageView) view.findViewById(R.id.ivAllCheck);
        shopLayout = (LinearLayout) view.findViewById(R.id.llShop);
        // The shop row is hidden when the stored level parses to a number above 1; an empty or
        // missing level keeps it visible.
        if (!TextUtils.isEmpty(PrefsStore.loadString("level")) && Integer.parseInt(PrefsStore.loadString("level")) > 1) {
            shopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading state and starts the category fetch. Without a network it first toasts and
     * switches to the error state, then still calls requestCategories.
     */
    @Override
    protected void reloadData() {
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
        }
        requestCategories();
    }

    /**
     * Does nothing for a null or empty list, so the previous content and click handler stay.
     * Otherwise it redraws the groups, opens the first one, derives allCheckState from the group
     * flags alone and rebuilds selectedItems from the children.
     */
    private void showSubscribes() {
        if (subscribes != null && subscribes.size() > 0) {
            adapter.setGroups(subscribes);
            expandableList.expandGroup(0);

            // 全选的判定
            allCheckState = 1;
            // Example: group flags [1, 0, 1] stop the loop at index 1 with allCheckState 0, so the
            // unselected icon shows and the next tap selects all.
            for (int i = 0; i < subscribes.size(); i++) {
                if (subscribes.get(i).getIsAgented() == 0) {
                    allCheckState = 0;
                    break;
                }
            }
            if (allCheckState == 0) {
                allCheckIcon.setImageResource(R.drawable.icon_xzs);
            } else {
                allCheckIcon.setImageResource(R.drawable.icon_xzsa);
            }

            // Cleared first so that repeated loads do not add the same child twice.
            selectedItems.clear();
            for (int i = 0; i < subscribes.size(); i++) {
                if (subscribes.get(i).getChildren() != null) {
                    for (int j = 0; j < subscribes.get(i).getChildren().size(); j++) {
                        if (subscribes.get(i).getChildren().get(j).getIsAgented() == 1) {
                            selectedItems.add(subscribes.get(i).getChildren().get(j));
                        }
                    }
                }
            }

            // A new listener is set on each successful load and replaces the earlier one.
            allCheckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedItems.clear();
                    // Flips from the current state. From 0, every group and child is set to 1 and
                    // every child is collected. From 1, all flags go to 0 and selectedItems stays
                    // empty after the clear above.
                    if (allCheckState == 0) {
                        allCheckState = 1;
                        allCheckIcon.setImageResource(R.drawable.icon_xzsa);
                        for (int i = 0; i < subscribes.size(); i++) {
                            subscribes.get(i).setIsAgented(1);
                            if (subscribes.get(i).getChildren() != null) {
                                for (int j = 0; j < subscribes.get(i).getChildren().size(); j++) {
                                    subscribes.get(i).getChildren().get(j).setIsAgented(1);
                                    selectedItems.add(subscribes.get(i).getChildren().get(j));
                                }
                            }
                        }
                    } else {
                        allCheckState = 0;
                        allCheckIcon.setImageResource(R.drawable.icon_xzs);
                        for (int i = 0; i < subscribes.size(); i++) {
                            subscribes.get(i).setIsAgented(0);
                            if (subscribes.get(i).getChildren() != null) {
                                for (int j = 0; j < subscribes.get(i).getChildren().size(); j++) {
                                    subscribes.get(i).getChildren().get(j).setIsAgented(0);
                                }
                            }
                        }
                    }
                    // Hands the changed flags back to the adapter so the checkboxes redraw.
                    adapter.setGroups(subscribes);
                }
            });
        }
    }

    /**
     * 类目列表
     */
    private void requestCategories() {
        // Volley's StringRequest without a method argument sends a GET, and shopId travels in the
        // query string.
        final String url = "https://api.shopagent.example/api/product/getcanagentcatelist?shopId=" + shopId;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.logNoOp(">>>" + response);
                        showContentState();
                        // The body is parsed into ResultData. Only a success result is converted
                        // into groups; anything else shows the error state.
                        ResultData result = JsonUtils.fromJson(response, ResultData.class);
                        if (result.isSuccess()) {
                            // The data payload replaces the previous group list before
                            // showSubscribes draws it.
                            subscribes = JsonUtils.convertSubscribes(result.getData());
                            showSubscribes();
                        } else {
                            showErrorState();
                        }
                    }
                }, new Response.ErrorListener() {
            // Always switches to the error state. A null error gives the data-failure toast, and
            // no response at all is treated as a network failure. An HTTP status gives the
            // data-failure toast, and a 401 also asks TokenRefresher for a new token.
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                if (error == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else if (error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.not_network);
                } else {
                    AppUtils.showToastResource(R.string.data_fail);
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                        return;
                    }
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
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Posts the current selection. When offline it only toasts and returns, so no loading dialog
     * appears.
     */
    private void saveSettings() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            return;
        }
        final String url = "https://api.shopagent.example/api/product/categoryagentsave";
        // Body shape: {agentShopId, categoryList: [{categoryId, parentId}, ...]}. With two
        // selected children the array holds two objects; with none it is an empty array, and the
        // request is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("agentShopId", shopId);
            JSONArray array = new JSONArray();
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("categoryId", selectedItems.get(i).getCategoryId());
                jsonObject.put("parentId", selectedItems.get(i).getParentId());
                array.put(jsonObject);
            }
            object.put("categoryList", array);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppUtils.logNoOp("" + object.toString());

        // The loading dialog is shown before the request is queued, and each listener dismisses it
        // first.
        LoadingHelper.show(context);
        // With a non-null body, Volley's JsonObjectRequest sends it as a POST.
        JsonObjectRequest request = new JsonObjectRequest(url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LoadingHelper.dismiss();
                        if (response != null) {
                            AppUtils.logNoOp("返回结果：" + response.toString());
                            ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
                            // On success the user is offered to go on to price settings; otherwise
                            // the server's message is toasted. A null response only closes the
                            // loading dialog.
                            if (result.isSuccess()) {
                                showSuccessDialog();
                            } else {
                                AppUtils.showToast(result.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.dismiss();
                // Unlike the fetch, a missing response here gives the data-failure toast rather
                // than the no-network one. A 401 triggers a token refresh with no toast.
                if (error == null || error.networkResponse == null) {
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    // 刷新token
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                        return;
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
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
        MyApplication.getSharedInstance().addToRequestQueue(request);
    }

    /**
     * Only logs, and returns true so the list treats the child click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppUtils.logNoOp(">>>>sonChildClick：");
        return true;
    }

    /**
     * 成功后选择立即设置加价或稍后再去
     */
    private void showSuccessDialog() {
        // Only the OK button gets a listener here; it opens the price-setting web page through
        // AppUtils.openWebGoods.
        final DeleteDialogBuilder builder = new DeleteDialogBuilder(context).build();
        builder.setTitle("商品代理成功，是否马上设置加价？").setOkText("立即前往").setCancelText("稍后再去").setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebGoods(context, "https://h5.shopagent.example/VShop/VproductpriceList");
            }
        }).show();
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    /**
     * Called by the adapter after it changes flags. It recomputes the select-all state and icon
     * the same way showSubscribes does and rebuilds selectedItems, but does not redraw the list.
     * It reads subscribes directly, so it relies on the groups having been loaded.
     */
    @Override
    public void onAgentChanged() {
        selectedItems.clear();
        allCheckState = 1;
        for (int i = 0; i < subscribes.size(); i++) {
            if (subscribes.get(i).getIsAgented() == 0) {
                allCheckState = 0;
                break;
            }
        }
        if (allCheckState == 1) {
            allCheckIcon.setImageResource(R.drawable.icon_xzsa);
        } else {
            allCheckIcon.setImageResource(R.drawable.icon_xzs);
        }

        for (int i = 0; i < subscribes.size(); i++) {
            if (subscribes.get(i).getChildren() != null) {
                for (int j = 0; j < subscribes.get(i).getChildren().size(); j++) {
                    if (subscribes.get(i).getChildren().get(j).getIsAgented() == 1) {
                        selectedItems.add(subscribes.get(i).getChildren().get(j));
                    }
                }
            }
        }
    }

}
