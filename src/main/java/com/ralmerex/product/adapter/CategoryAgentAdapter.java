/*
 * Binds subscribed categories into rows, each showing the category name and marking it as agented
 * only when getIsAgented() equals exactly 1; any other value unselects the name and hides the
 * check mark.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.ralmerex.model.Subscribe;
import com.ralmerex.util.AppUtils;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class CategoryAgentAdapter extends ItemClickAdapter<Subscribe> {

    private Context context;
    private List<Subscribe> subscribes;

    public CategoryAgentAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_cate_agent;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Subscribe subscribe,
                           int position) {
        AppUtils.logNoOp("cate>>>" + subscribe.getCategoryName());
        holder.setText(R.id.tvCateName, subscribe.getCategoryName());

        // Both branches set selection and visibility explicitly, so a reused row never keeps the
        // state of the category it showed before.
        if (subscribe.getIsAgented() == 1) {
            holder.findView(R.id.tvCateName).setSelected(true);
            holder.findView(R.id.ivCheck).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tvCateName).setSelected(false);
            holder.findView(R.id.ivCheck).setVisibility(View.GONE);
        }
    }
}
