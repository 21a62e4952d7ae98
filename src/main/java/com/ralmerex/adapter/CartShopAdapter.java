/*
 * Binds each Shop as one cart group: a header with a select-all icon, over a nested vertical list
 * of the shop's ShopCart rows. Each bind gives the nested list a new CartItemAdapter that shares
 * this adapter's CartChangeListener, so row clicks and header clicks report to the same place.
 * Toggling the header sets every item's selection to match the shop, then calls onTotalChanged. A
 * click on a whole row opens ProductInfoActivity with the product id.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.Cart;
import com.ralmerex.model.Shop;
import com.ralmerex.model.ShopCart;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.listener.OnItemClickListener;

import java.util.List;

public class CartShopAdapter extends ItemClickAdapter<Shop> {

    private Context context;
    List<Cart> carts;

    private CartItemAdapter.CartChangeListener listener;
    /**
     * Read once in the constructor from the "level" preference; it stays 0 when the preference is
     * empty, and a non-numeric value makes parseInt throw there.
     */
    private int level;

    public CartShopAdapter(Context context, CartItemAdapter.CartChangeListener mListener) {
        // No list is passed to the base adapter when it is constructed.
        super(context, null, false);
        this.context = context;
        listener = mListener;
        if (!TextUtils.isEmpty(PrefsStore.loadString("level"))) {
            level = Integer.parseInt(PrefsStore.loadString("level"));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_cart;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Shop shop, final int position) {
        // Above level 1, the header shows "全选" in place of the shop name.
        if (level > 1) {
            holder.setText(R.id.tvShopName, "全选");
        } else
            holder.setText(R.id.tvShopName, shop.getShopName() + "");
        holder.findView(R.id.ivAllShop).setTag(shop);
        if (shop.isSelect()) {
            ((ImageView) holder.findView(R.id.ivAllShop)).setImageResource(R.drawable.icon_xzsa);
        } else {
            ((ImageView) holder.findView(R.id.ivAllShop)).setImageResource(R.drawable.icon_xzs);
        }
        holder.setOnClickListener(R.id.ivAllShop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the parameter; the shop comes from the tag set during
                // binding.
                Shop shop = (Shop) v.getTag();
                if (shop.isSelect()) {
                    shop.setSelect(false);
                } else {
                    shop.setSelect(true);
                }
                // Items follow the shop's new state in both directions: turning the shop off
                // clears every item, and turning it on selects them all. A shop with a null list
                // still toggles itself.
                if (shop.getShoppingCartList() != null)
                    for (int j = 0; j < shop.getShoppingCartList().size(); j++) {
                        if (shop.isSelect()) {
                            shop.getShoppingCartList().get(j).setSelect(true);
                        } else {
                            shop.getShoppingCartList().get(j).setSelect(false);
                        }
                    }
                listener.onTotalChanged();

            }
        });

        // For a shop with a null list the nested view is not touched, so a recycled row keeps
        // whatever adapter it last had.
        if (shop.getShoppingCartList() != null) {
            AppUtils.logNoOp("position>>>" + position + "");
            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.cateRecyclerView);
            // The tag holds the shop bound before; a divider is added only on the list's first
            // bind, so a recycled list keeps the single divider it already has.
            Shop boundShop = (Shop) recyclerView.getTag();
            if (boundShop == null)
                recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 30, 0));
            recyclerView.setTag(shop);
            // Nested scrolling is off so that the outer list handles scrolling.
            recyclerView.setNestedScrollingEnabled(false);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // A new adapter is built on every bind and works on the shop's own list, so changes
            // made in the rows land directly in the Shop objects.
            CartItemAdapter cartItemAdapter = new CartItemAdapter(context, shop.getShoppingCartList(), listener);
            cartItemAdapter.setOnItemClickListener(new OnItemClickListener<ShopCart>() {
                @Override
                public void onItemClick(BaseViewHolder holder, ShopCart item, int itemLayoutPosition) {
                    context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", item.getProductId()));
                }
            });
            recyclerView.setAdapter(cartItemAdapter);

        } else {
            AppUtils.logNoOp(">>>" + shop.getShopName() + "");
        }
    }

}
