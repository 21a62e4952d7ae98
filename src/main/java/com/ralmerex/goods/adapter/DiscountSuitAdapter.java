/*
 * Drives an expandable list of discount suits. Each group row shows the suit's name, price and
 * savings, plus a horizontal strip of its product pictures that is visible only while the group is
 * collapsed. Expanding the group hides the strip and lists the products as child rows, followed by
 * one footer child. A tap on the strip reports the group position to the context through
 * SuitItemClickListener, reading it back from a tag set on the strip.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.DiscountSuit;
import com.ralmerex.model.ProductModel;
import com.ralmerex.myview.HorizontalListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class DiscountSuitAdapter extends BaseExpandableListAdapter {


    private Context context;
    private List<DiscountSuit> suits;

    private SuitItemClickListener listener;

    public DiscountSuitAdapter(Context context) {
        this.context = context;
        // The context must implement SuitItemClickListener, or this cast throws
        // ClassCastException.
        listener = (SuitItemClickListener) context;
    }

    public void setSuits(List<DiscountSuit> suits) {
        // Only stores the list; the caller must notify the list view to redraw. A null list gives
        // zero groups.
        this.suits = suits;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Valid only for product children. The footer index equals the list size and would be out
        // of range, which is why getChildView does not call this for the footer.
        return suits.get(groupPosition).getGoodsList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {

        // Children run from index 0 to size, one more than the goods: index size is the footer
        // (type 0) and the rest are products (type 1). With 3 goods, children 0 to 2 are products
        // and child 3 is the footer.
        if (childPosition == suits.get(groupPosition).getGoodsList().size()) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public int getChildTypeCount() {
        // Two child types keep footer and product views in separate recycle pools, so the holder
        // casts in getChildView match the view they are given.
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // The footer is inflated and its holder cached, but no data is bound to it; its content
        // comes from the layout alone.
        if (getChildType(groupPosition, childPosition) == 0) {

            SuitViewHolder holder = null;

            if (convertView == null) {

                holder = new SuitViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_discount_suit_goods_2, null);

                holder.suitText = (TextView) convertView.findViewById(R.id.tvSuit);

                convertView.setTag(holder);

            } else {
                holder = (SuitViewHolder) convertView.getTag();
            }

        } else {

            final ProductModel goods = (ProductModel) getChild(groupPosition, childPosition);

            SuitGoodsViewHolder holder = null;

            if (convertView == null) {

                holder = new SuitGoodsViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_discount_suit_goods, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.picture = (ImageView) convertView.findViewById(R.id.ivPic);
                holder.numberText = (TextView) convertView.findViewById(R.id.tvNumber);

                convertView.setTag(holder);

            } else {
                holder = (SuitGoodsViewHolder) convertView.getTag();
            }

            // An empty or null name is shown as empty text. Setting it explicitly clears a name
            // left on a recycled row.
            if (!TextUtils.isEmpty(goods.getGoods_name())) {
                holder.nameText.setText("" + goods.getGoods_name());
            } else {
                holder.nameText.setText("");
            }

            // For example, activityNums 2 shows "X2".
            holder.numberText.setText("X" + goods.getActivityNums());
            if (!TextUtils.isEmpty(goods.getImg_default())) {
                ImageLoader.load(context, goods.getImg_default(), holder.picture);
            } else {
                // A missing image shows a placeholder drawable instead of leaving the recycled
                // view's old picture.
                holder.picture.setImageResource(R.drawable.icon_tpjzsb_s);
            }

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null goods list gives no children at all, not even the footer. Otherwise the count is
        // the goods plus one footer, so 3 goods give 4 children.
        return suits.get(groupPosition).getGoodsList() == null ? 0 : suits.get(groupPosition).getGoodsList().size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return suits.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return suits == null ? 0 : suits.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final DiscountSuit group = (DiscountSuit) getGroup(groupPosition);

        SuitGroupViewHolder holder = null;

        if (convertView == null) {

            holder = new SuitGroupViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_discount_suit, null);

            holder.upDownIcon = (ImageView) convertView.findViewById(R.id.ivUpDown);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvSuitName);
            holder.priceText = (TextView) convertView.findViewById(R.id.tvSuitPrice);
            holder.discountText = (TextView) convertView.findViewById(R.id.tvDiscountPrice);
            holder.goodsList = (HorizontalListView) convertView.findViewById(R.id.hListView);

            convertView.setTag(holder);

        } else {
            holder = (SuitGroupViewHolder) convertView.getTag();
        }

        holder.nameText.setText(group.getActivityName());  //优惠套餐名称
        holder.priceText.setText("￥" + AppUtils.formatPrice(group.getTzPrice()));   //价格
        holder.discountText.setText("立省￥" + AppUtils.formatPrice(group.getSavePrice()));   //立省

        // The group position is stored on the strip so the click listener reads the position of
        // the group now shown, not one captured when the view was created.
        holder.goodsList.setTag(groupPosition);

        // A new DiscountGoodsAdapter is built on every bind, so a recycled group view shows this
        // suit's goods.
        DiscountGoodsAdapter adapter = new DiscountGoodsAdapter(context);
        adapter.setGoods(group.getGoodsList());
        holder.goodsList.setAdapter(adapter);

        holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int groupPosition = (Integer) parent.getTag();
                listener.onSuitItemClick(groupPosition);
            }
        });

        // The strip is shown only when the group is collapsed, because the expanded group lists
        // the same goods as child rows. The arrow icon flips to match.
        if (isExpanded) {
            holder.upDownIcon.setImageResource(R.drawable.icon_up_b);
            holder.goodsList.setVisibility(View.GONE);
        } else {
            holder.upDownIcon.setImageResource(R.drawable.icon_down_b);
            holder.goodsList.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay stable when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class SuitViewHolder {
        TextView suitText;
    }

    private class SuitGroupViewHolder {
        ImageView upDownIcon;   //上下箭头图标
        TextView nameText;   //套餐名称
        TextView priceText;   //套餐现价
        TextView discountText;   //立省
        HorizontalListView goodsList;   //展示商品
    }

    private class SuitGoodsViewHolder {
        ImageView picture;   //商品图片
        TextView nameText;   //商品名称
        TextView numberText;   //套餐数量
    }

    /**
     * Callback the hosting context implements; it receives the group position of the suit whose
     * picture strip was tapped.
     */
    public interface SuitItemClickListener {
        void onSuitItemClick(int position);
    }


}
