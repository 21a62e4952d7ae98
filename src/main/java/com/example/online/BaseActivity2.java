package com.example.online;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.myview.StatusPageView;
import com.ralmerex.util.ActivityStackManager;

/**
 * Screen with the shared title bar over a status page. onCreate calls initViews() for the title,
 * builds the page from createContentView() (the screen's content) and createEmptyView(), then calls
 * reloadData(). A tap on the error page calls reloadData() again.
 */
public abstract class BaseActivity2 extends Activity {

    protected Context       context;
    protected Window        window;
    protected View          titleLayout;
    protected TextView      titleView;
    protected ImageView     backButton;
    protected Button        saveButton;
    protected ImageView     addButton;
    protected View          searchButton;
    protected View          shopButton;
    protected View          rightView;
    protected EditText      searchEditText;
    protected FrameLayout   contentLayout;
    protected StatusPageView pageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        context = this;
        // Screens that close others by class (the pickers, payment) find them here.
        ActivityStackManager.getInstance().pushActivity(this);
        window = getWindow();
        titleLayout = findViewById(R.id.rlTitleBar);
        titleView = (TextView) findViewById(R.id.tvBarTitle);
        backButton = (ImageView) findViewById(R.id.ibBack);
        saveButton = (Button) findViewById(R.id.btnSave);
        addButton = (ImageView) findViewById(R.id.ibAdd);
        searchButton = findViewById(R.id.ibSearch);
        shopButton = findViewById(R.id.ibShop);
        rightView = findViewById(R.id.vRight);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        contentLayout = (FrameLayout) findViewById(R.id.flContent);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        pageView = createPageView();
        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        contentLayout.addView(pageView);
        reloadData();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected StatusPageView createPageView() {
        return new StatusPageView(this, R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {
            @Override
            protected View createSuccessView() {
                return createContentView();
            }

            @Override
            public View createEmptyView() {
                return BaseActivity2.this.createEmptyView();
            }
        };
    }

    /** Shows the loading page; subclasses call it when a load starts. */
    protected void showLoadingState() {
        pageView.showLoading();
    }

    /** Shows the view built by createContentView; subclasses call it when the reply has come. */
    protected void showContentState() {
        pageView.showContent();
    }

    /** Shows the error page, whose tap loads again; subclasses call it when the load failed. */
    protected void showErrorState() {
        pageView.showError();
    }

    protected void showEmptyState() {
        pageView.showEmpty();
    }

    /** Sets the title bar. */
    protected abstract void initViews();

    /** Builds the screen's content view. */
    protected abstract View createContentView();

    protected abstract View createEmptyView();

    /** Binds the content view's widgets; subclasses call it from createContentView. */
    protected abstract void initContentView(View view);

    /** Loads the screen's data. */
    protected abstract void reloadData();
}
