/*
 * Supplies home-page category cells, each showing a name and an icon taken from a drawable
 * resource id stored on the model rather than loaded from a URL. setHomeCates swaps the list and
 * redraws at once, and child views are cached per inflated cell through the view tag.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.HomeCate;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * @description 首页类别adapter
 */
public class HomeCateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setHomeCates runs; getCount reports 0 then.
     */
    private List<HomeCate> homeCates;


    public void setHomeCates(List<HomeCate> homeCates) {
        this.homeCates = homeCates;
        notifyDataSetChanged();
    }

    public HomeCateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return homeCates==null?0:homeCates.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check, since it is only reached for positions below getCount.
        return homeCates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        HomeCateHolder holder = null;
        HomeCate homeCate = (HomeCate) getItem(position);
        if (convertView == null) {
            holder = new HomeCateHolder();
            view = AppUtils.inflateView(R.layout.home_cate_item);
            holder.name = (TextView) view.findViewById(R.id.tvCateName);
            holder.icon=(ImageView) view.findViewById(R.id.ivCateImg);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HomeCateHolder) view.getTag();
        }
        // TextUtils.isEmpty is true for null as well as empty, so both get the fallback label and
        // a recycled cell never keeps an old name.
        if (!TextUtils.isEmpty(homeCate.getCateName())) {
            holder.name.setText(homeCate.getCateName());
        }else {
            holder.name.setText("无类别名称");
        }

        // The icon comes straight from a resource id on the model, so no image loading or
        // cancelling is needed here.
        holder.icon.setImageResource(homeCate.getRourceId());
        return view;
    }

    class HomeCateHolder {
        TextView name;
        ImageView icon;
    }

}
