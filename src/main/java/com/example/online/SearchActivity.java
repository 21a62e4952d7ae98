/*
 * Lets the user type a search keyword, then either hands it back to the calling screen or opens
 * ProductListActivity with it. initData reads the launch extras and prefills the box. It wires the
 * keyboard search action and the confirm button to the same steps: reject an empty keyword,
 * require network, deliver the keyword, then finish.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.AppUtils;
import com.ralmerex.model.Category;
import com.ralmerex.product.ProductListActivity;

import java.util.List;

public class SearchActivity extends BaseFragmentActivity {
    private List<Category> categories;
    private int parentId;
    private int listPosition;
    /**
     * returnForResult holds the "flag" extra; when it equals returnFlag the keyword goes back with
     * setResult instead of opening a product list.
     */
    private int returnForResult, categoryId, productTypeId;
    private final int returnFlag = 1;
    private String searchKeyword;


    @Override
    protected void initViews() {
        setContentView(R.layout.aty_search);
    }

    @Override
    protected void initData() {
        returnForResult = getIntent().getIntExtra("flag", 0);
        searchKeyword = getIntent().getStringExtra("strSearch");
        categoryId = getIntent().getIntExtra("categoryId", 0);
        productTypeId = getIntent().getIntExtra("pdtTypeId", 0);
        searchConfirmButton.setVisibility(View.VISIBLE);
        searchEditText.setVisibility(View.VISIBLE);
        // parentId stays 0 when no parent id is stored, and the stored text must be a decimal
        // integer or parseInt throws. Only a positive id sets the search hint.
        if (!TextUtils.isEmpty(PrefsStore.getParentId())) {
            parentId = Integer.parseInt(PrefsStore.getParentId());
        }
        if (parentId > 0) {
            SpannableString spannableString = new SpannableString(AppUtils.getString(R.string.txt_search_hint));
            searchEditText.setHint(spannableString);
        }
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden on every editor action, before the action type is
                // checked.
                InputMethodManager imm = (InputMethodManager) searchEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                AppUtils.logNoOp( ">>>actionId" + actionId);
                // Accepts either the IME search action or an Enter key event; event is null for
                // plain IME actions, hence the null check.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    AppUtils.logNoOp( ">>>搜索");
                    searchKeyword = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        AppUtils.showToast("请输入搜索内容");
                        return true;
                    }
                    if (!AppUtils.isNetworkAvailable()) {
                        AppUtils.showToastResource(R.string.not_network);
                        return true;
                    }
                    // Example: launched with flag 1, typing shoes returns result code 1 with
                    // "strSearch" set to shoes; launched without the extra, flag is 0 and the
                    // product list opens instead.
                    if (returnForResult == returnFlag) {
                        setResult(returnFlag, new Intent().putExtra("strSearch", searchKeyword));
                    } else {
                        startActivity(new Intent(context, ProductListActivity.class).putExtra("strSearch", searchKeyword));
                    }
                    finish();
                    return true;
                }
                // Returning false leaves other editor actions to default handling, while the true
                // returns above mark the action consumed even when the keyword was rejected.
                return false;
            }
        });

        // A keyword passed in is shown again with the cursor at its end.
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchEditText.setText(searchKeyword);
            searchEditText.setSelection(searchKeyword.length());
        }
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        // Repeats the keyboard path step for step; a change to one path needs the same change here
        // to keep them matching.
        searchConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchKeyword = searchEditText.getText().toString();
                if (TextUtils.isEmpty(searchKeyword)) {
                    AppUtils.showToast("请输入搜索内容");
                    return;
                }
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                if (returnForResult == returnFlag) {
                    setResult(returnFlag, new Intent().putExtra("strSearch", searchKeyword));
                } else {
                    startActivity(new Intent(context, ProductListActivity.class).putExtra("strSearch", searchKeyword));
                }
                finish();
            }
        });

    }

}
