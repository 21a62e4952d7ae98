package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.util.ActivityStackManager;

/**
 * Screen whose layout includes the shared title bar (layout/title_bar). onCreate calls
 * initViews(), which sets the content view, then initTitleBar(), initData() and afterCreate().
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected Context   context;
    protected Window    window;
    protected TextView  titleView;
    protected ImageView backButton;
    protected Button    saveButton;
    protected ImageView addButton;
    protected View      searchButton;
    protected View      cartButton;
    protected EditText  searchEditText;
    protected View      searchConfirmButton;
    protected TextView  searchTextView;
    protected View      orderLayout;
    protected TextView  orderTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Screens that close others by class (the pickers, payment) find them here.
        ActivityStackManager.getInstance().pushActivity(this);
        window = getWindow();
        initViews();
        initTitleBar();
        initData();
        afterCreate();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Finds the title bar views; the back button closes the screen. */
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tvBarTitle);
        backButton = (ImageView) findViewById(R.id.ibBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        addButton = (ImageView) findViewById(R.id.ibAdd);
        searchButton = findViewById(R.id.ibSearch);
        cartButton = findViewById(R.id.ibCart);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchConfirmButton = findViewById(R.id.btnSearchConfirm);
        searchTextView = (TextView) findViewById(R.id.tvSearch);
        orderLayout = findViewById(R.id.llOrder);
        orderTextView = (TextView) findViewById(R.id.tvOrder);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** Sets the content view and finds its views. */
    protected abstract void initViews();

    protected abstract void initData();

    protected void afterCreate() {
    }
}
