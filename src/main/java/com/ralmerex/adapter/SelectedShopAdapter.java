/*
 * Lists shops, showing each one's name, a gold badge loaded from a fixed image address when isGold
 * is 1, and a union icon when isUnion is 1. The row at selectedPosition also shows the dgImage
 * marker and a selected name. setShops and setSelectedPosition only store their values; rows
 * reflect them the next time getView runs. Views are reused through a holder kept in each view's
 * tag.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Shop;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class SelectedShopAdapter extends BaseAdapter {
    private Context context;
    private List<Shop> shops;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Badge image loaded into every gold shop's row.
     */
    private String goldImageUrl = "http://imgcdn.example/static/service_goldsupplier.png";

    public SelectedShopAdapter(Context context) {
        this.context = context;
    }

    public void setShops(List<Shop> shops) {
        this.shops = shops;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return shops == null ? 0 : shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The shop is fetched before the recycle check; getItem reads the list set by setShops.
        Shop shop = (Shop) getItem(position);
        ShopViewHolder holder;
        if (convertView == null) {
            holder = new ShopViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_selected_shop, null);
            holder.dgImage = (ImageView) convertView.findViewById(R.id.ivDg);
            holder.goldImage = (ImageView) convertView.findViewById(R.id.ivGold);
            holder.unionImage = (ImageView) convertView.findViewById(R.id.ivPool);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvShopName);

            convertView.setTag(holder);
        } else {

            holder = (ShopViewHolder) convertView.getTag();
        }

        // Only the value 1 counts as gold; the image is loaded again on each bind of a gold row,
        // while other rows only hide the view.
        if (shop.getIsGold() == 1) {
            ImageLoader.load(context, goldImageUrl, holder.goldImage);
            holder.goldImage.setVisibility(View.VISIBLE);
        } else {
            holder.goldImage.setVisibility(View.GONE);
        }
        // Only the value 1 shows the union icon.
        if (shop.getIsUnion() == 1) {
            holder.unionImage.setVisibility(View.VISIBLE);
        } else {
            holder.unionImage.setVisibility(View.GONE);
        }
        holder.nameText.setText(shop.getShopName() + "");

        // Only the selected row shows the marker and the selected name; both branches set both
        // views, so recycled rows don't keep them.
        if (position == selectedPosition) {
            holder.nameText.setSelected(true);
            holder.dgImage.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setSelected(false);
            holder.dgImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ShopViewHolder {
        ImageView dgImage;
        ImageView goldImage;
        ImageView unionImage;
        TextView nameText;
    }
}
