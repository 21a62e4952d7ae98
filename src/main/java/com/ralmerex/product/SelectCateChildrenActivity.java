/*
 * Shows the sub-categories passed in by the previous screen and forwards the tapped one to the
 * next screen. reloadData reads the intent extras "flag", "cateName" and "children" and fills the
 * list. The click handler later uses flag to pick the target screen. It passes the category name
 * and the tapped Category to that screen. Then it closes any open SelectCateActivity instances and
 * this screen, so the picker does not stay on the back stack.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmerex.home.BankEditActivity;
import com.ralmerex.model.Category;
import com.ralmerex.product.adapter.RegionAdapter;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.syrerix.BaseViewHolder;
import com.syrerix.listener.OnItemClickListener;
import com.example.online.BaseActivity2;

import java.util.List;

public class SelectCateChildrenActivity extends BaseActivity2 {

    private RegionAdapter adapter;
    private List<Category> children;
    private String cateName;
    // flag：选择后跳转到BankEditActivity
    private final int bankEditFlag = -111;
    // flag：选择后跳转到WantBuyActivity
    private final int wantBuyFlag = -222;
    /**
     * Read from the "flag" extra in reloadData. It defaults to 0 when absent, and any value other
     * than bankEditFlag or wantBuyFlag opens AddProductActivity.
     */
    private int flag;

    @Override
    protected void initViews() {
        titleView.setText("选择分类");
    }

    @Override
    protected View createContentView() {
        View rootview = AppUtils.inflateView(com.example.online.R.layout.aty_select_region);
        initContentView(rootview);
        return rootview;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateView(com.example.online.R.layout.loadpage_empty);
    }

    @Override
    protected void initContentView(View rootview) {
        RecyclerView recyclerview = (RecyclerView) rootview.findViewById(com.example.online.R.id.recyclerview);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context,
                com.example.online.R.drawable.custom_divider));
        recyclerview.addItemDecoration(dividerItemDecoration);

        // The adapter starts with no data and is filled later by reloadData. The click listener is
        // attached here, so it reads flag and cateName at click time, after reloadData has set
        // them.
        adapter = new RegionAdapter(context, null, false);
        adapter.setOnItemClickListener(new OnItemClickListener<Category>() {

            @Override
            public void onItemClick(BaseViewHolder viewHolder, Category item,
                                    int position) {
                // 默认跳转到新建商品AddProductActivity，同时自己退出
                Intent intent = new Intent(context, AddProductActivity.class);

                // 根据flag改为跳转到BankEditActivity或WantBuyActivity
                if (flag == bankEditFlag) {
                    // For example, a caller that sent flag -111 lands on BankEditActivity instead
                    // of the default product screen.
                    intent = new Intent(context, BankEditActivity.class);
                } else if (flag == wantBuyFlag) {
                    intent = new Intent(context, WantBuyActivity.class);
                }
                // cateName is passed through unchanged from this screen's own intent, so the
                // receiver gets both the parent name and the chosen child under "cate".
                intent.putExtra("cateName", cateName);
                Bundle b = new Bundle();
                b.putParcelable("cate", item);
                intent.putExtras(b);
                startActivity(intent);
                // The parent category screen is closed first and then this one, so pressing back
                // on the new screen skips both pickers.
                ActivityStackManager.getInstance().finishActivitiesOf(SelectCateActivity.class);
                finish();

            }

        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void reloadData() {
        showContentState();
        // Flag and cateName are stored in fields because the click handler needs them after this
        // method returns.
        flag = getIntent().getIntExtra("flag", 0);
        cateName = getIntent().getStringExtra("cateName");
        children = getIntent().getParcelableArrayListExtra("children");
        // A null or empty list adds nothing, and the content state stays shown with an empty list
        // rather than the empty view.
        if (children != null && children.size() > 0) {
            adapter.prependAll(children);
        }
    }
}
