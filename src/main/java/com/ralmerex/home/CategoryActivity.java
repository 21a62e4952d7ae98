/*
 * Presents a two-level category picker and returns the chosen child category to the screen that
 * launched it. The left list holds the top-level categories and the right list holds the children
 * of the selected one. reloadData either reuses category JSON cached in PrefsStore, if it was
 * saved on the current day, or fetches the list with an authorised Volley request. Both paths end
 * in showCategories, which builds both adapters and finds the preselected parent. The cate_id and
 * parentcateid extras read in initContentView mark the first selection, and selectedParentIndex
 * links the parent click handler to the child click handler.
 */
package com.ralmerex.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.CategoryMenuAdapter;
import com.ralmerex.adapter.MenuCategoryAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DateUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.TokenRefresher;
import com.ralmerex.model.Category;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BaseActivity2 {
    private List<Category> categories;
    private ListView parentListView;
    private ListView childListView;
    private CategoryMenuAdapter parentAdapter;
    private MenuCategoryAdapter childAdapter;
    /**
     * Child and parent category ids taken from the launching intent; 0 when the extra is absent.
     * showCategories uses them to highlight the incoming selection.
     */
    private int cateId, parentCateId;


    private int maxVisibleItems = 54;
    private String flag;
    /**
     * Index into categories of the parent whose children are listed. It is set by parent clicks
     * and by showCategories, and the child click handler reads it to know which children list its
     * position refers to.
     */
    private int selectedParentIndex;

    private AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The clicked parent is passed by id to re-highlight it, and the children get 0 as
            // their selected id, so no child is marked right after a switch.
            selectedParentIndex = position;
            parentAdapter.setCategories(categories, categories.get(position).getCategoryId());
            childAdapter.setCategories(categories.get(position).getChildren(), 0);
        }


    };

    private AdapterView.OnItemClickListener childItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The result reports both levels under the same keys the caller sent in (cate_id,
            // parentcateid), plus both names. RESULT_OK and finish() hand it back immediately.
            Intent intent = new Intent();
            intent.putExtra("parent_cate_name", categories.get(selectedParentIndex).getCategoryName());
            intent.putExtra("cate_name", categories.get(selectedParentIndex).getChildren().get(position).getCategoryName());
            intent.putExtra("cate_id", categories.get(selectedParentIndex).getChildren().get(position).getCategoryId());
            intent.putExtra("parentcateid", categories.get(selectedParentIndex).getCategoryId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected View createContentView() {
        // The views are looked up right after inflation, so the list fields are set whenever the
        // content view exists.
        View view = AppUtils.inflateView(R.layout.double_list);
        initContentView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(R.layout.loadpage_empty);
    }

    @Override
    protected void initViews() {
        titleView.setText("商品分类");

    }

    @Override
    protected void initContentView(View parent) {
        // With the defaults of 0, the parent lookup in showCategories matches only a category
        // whose id is 0; otherwise selectedParentIndex keeps its current value.
        cateId = getIntent().getIntExtra("cate_id", 0);
        parentCateId = getIntent().getIntExtra("parentcateid", 0);
        flag = getIntent().getStringExtra("flag");
        //显示分类数据
        parentListView = (ListView) parent.findViewById(R.id.parentList);
        childListView = (ListView) parent.findViewById(R.id.childrenList);

    }

    private void showCategories() {
        parentAdapter = new CategoryMenuAdapter(this);
        // The parent id from the intent is the highlighted parent.
        parentAdapter.setCategories(categories, parentCateId);

        //设置一级菜单
        parentListView.setAdapter(parentAdapter);
        parentListView.setOnItemClickListener(parentItemClickListener);

        //设置二级菜单
        childAdapter = new MenuCategoryAdapter(this);

        AppUtils.logNoOp("cate_id>>>" + cateId);
        AppUtils.logNoOp("parentcateid>>>>" + parentCateId);
        // Linear scan by id. With duplicate ids the last match wins. With no match the index is
        // left unchanged, which is 0 on a first load.
        for (int i = 0; i < categories.size(); i++) {
            if (parentCateId == categories.get(i).getCategoryId())
                selectedParentIndex = i;
        }
        // Children are set only for a non-empty list, with cateId as the highlighted child.
        if (categories != null && categories.size() > 0) {
            childAdapter.setCategories(categories.get(selectedParentIndex).getChildren(), cateId);
        }
        childListView.setOnItemClickListener(childItemClickListener);
        childListView.setAdapter(childAdapter);
    }

    @Override
    protected void reloadData() {
        // The network is checked before the cache, so offline the cached categories are not shown
        // either. Cached data is used only when the stored day equals DateUtils.currentDay(). For
        // example, a list saved the previous day fails the comparison and is fetched again. A
        // missing day reads as 0.
        showLoadingState();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastResource(R.string.not_network);
            showErrorState();
        } else {
            if (TextUtils.isEmpty(PrefsStore.loadString("categories_goods"))) {
                requestCategories();
            } else {
                int currentDay = DateUtils.currentDay();
                int day = PrefsStore.loadInt("categories_goods__time", 0);
                if (day == currentDay) {
                    categories = JsonUtils.parseCategories(PrefsStore.loadString("categories_goods"));
                    showCategories();
                    showContentState();
                } else {
                    requestCategories();
                }
            }
        }
    }

    private void requestCategories() {
        final String url = "https://api.store.example/api/product/getnewcatelist";
        // The isShow=1 query parameter is appended to the base URL.
        StringRequest stringRequest = new StringRequest(url + "?isShow=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Content state is set first; the branches below may replace it with the error or
                // empty state.
                showContentState();
                if (TextUtils.isEmpty(response)) {
                    showErrorState();
                    AppUtils.showToastResource(R.string.data_fail);
                } else {
                    AppUtils.logNoOp("返回结果：" + response);
                    categories = JsonUtils.parseCategories(response);
                    if (categories != null) {
                        // The first parsed element is removed before caching. A reply of [A, B, C]
                        // is stored and shown as [B, C], and the cached path does not remove again
                        // because the stored list already lacks it.
                        if (categories.size() > 0)
                            categories.remove(0);
                        // The JSON and the day are written together; reloadData needs both keys to
                        // reuse the cache.
                        PrefsStore.saveString("categories_goods", new Gson().toJson(categories));
                        PrefsStore.saveInt("categories_goods__time", DateUtils.currentDay());
                        AppUtils.logNoOp("返回：" + categories.size());
                        showCategories();
                    } else {
                        showEmptyState();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorState();
                // A 401 starts a token refresh with no toast, other HTTP statuses show the
                // data-failure toast, and errors without a network response show the no-network
                // toast.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        TokenRefresher.refreshToken(context);
                    } else {
                        AppUtils.showToastResource(R.string.data_fail);
                    }
                } else {
                    AppUtils.showToastResource(R.string.not_network);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The access token is read when Volley asks for headers, so a refreshed token is
                // picked up by later requests.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
                return headers;
            }
        };
        MyApplication.getSharedInstance().addToRequestQueue(stringRequest);
    }
}
