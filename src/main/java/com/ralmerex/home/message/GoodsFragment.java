/*
 * Shows a fixed layout as its success view, while loadData always reports EMPTY without fetching
 * anything, so the base class can only ever reach the empty state.
 */
package com.ralmerex.home.message;

import android.view.View;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseLoadFragment;
import com.example.online.R;

/**
 * 商品推送
 */
public class GoodsFragment extends BaseLoadFragment {

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.fragment_goods_scpt);

        return view;
    }

    @Override
    protected LoadPageView.LoadState loadData() {
        return LoadPageView.LoadState.EMPTY;
    }
}
