/*
 * Supplies menu rows of category names, marking as selected the row whose category id equals the
 * id passed along with the list. setCategories sets both at once and redraws, so selection is
 * decided by id rather than position and follows the category if the list order changes.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.Category;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

/**
 * @description 菜单类别adapter
 */
public class MenuCategoryAdapter extends BaseAdapter {

    private Context context;
    private List<Category> categories;
    /**
     * Compared with each row's category id in getView; an id that matches no category leaves every
     * row unselected.
     */
    private int selectedId;

    public void setCategories(List<Category> categories, int selectedId) {
        // Both fields are set before the redraw, so no row is drawn with the new list and the old
        // id.
        this.selectedId = selectedId;
        this.categories = categories;
        notifyDataSetChanged();
    }

    public MenuCategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MenuCategoryHolder holder = null;
        if (convertView == null) {
            holder = new MenuCategoryHolder();
            view = AppUtils.inflateView(R.layout.menu_item_c);
            holder.nameView = (TextView) view.findViewById(R.id.tvModel);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuCategoryHolder) view.getTag();
        }
        holder.nameView.setText(categories.get(position).getCategoryName());

        // Selection is recomputed on every bind, so a recycled row never keeps a stale selected
        // state.
        if (selectedId == categories.get(position).getCategoryId()) {
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setSelected(false);
        }

        return view;
    }

    class MenuCategoryHolder {
        TextView nameView;
    }
}
