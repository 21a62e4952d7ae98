/*
 * Binds inventory products to item_inventory_product rows and routes each row's buttons. convert
 * picks a type badge from productBelong and a button set from saleState. Shelf, off-shelf, sold
 * and delete clicks go to a ProductOperateListener, while edit and the row body start activities
 * directly. One of the two listener setters has to run before a listener button is tapped, because
 * the click handlers call listener directly.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.Product;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.LazyLoadFragment;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class ProductInventoryAdapter extends ItemClickAdapter<Product> {
    private Context context;
    /**
     * Stays null until setListenerFragment or setListenerContext runs; a later call replaces the
     * earlier listener.
     */
    private ProductOperateListener listener;

    public ProductInventoryAdapter(Context context, List<Product> data, boolean optionMoreLayout) {
        super(context, data, optionMoreLayout);
        this.context=context;
    }

    /**
     * The cast throws ClassCastException unless the fragment implements ProductOperateListener;
     * ProductInventoryFragment passes itself here.
     */
    public void setListenerFragment(LazyLoadFragment fragment){
        listener=(ProductOperateListener) fragment;
    }
    /**
     * Same cast for a Context host, such as an Activity that implements ProductOperateListener.
     */
    public void setListenerContext(Context context){
        listener= (ProductOperateListener) context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_inventory_product;
    }


    @Override
    protected void convert(BaseViewHolder holder, final Product product, final int position) {
        // productBelong 1 and 2 pick the two badge drawables. Any other value sets a transparent
        // background, so a reused row does not keep an earlier product's badge.
        if(product.getProductBelong()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        }else if(product.getProductBelong()==2){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        }else{
            holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }
        ImageLoader.load(context, product.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        holder.setText(R.id.tvGoodsName, "" + product.getProductName());
        holder.setText(R.id.tvGoodsSn, "编码：" + product.getProductSn());
        holder.setText(R.id.tvCPrice, "￥" + AppUtils.formatPrice(product.getCprice()));
        // saleState 1 shows edit, off-shelf and sold. 0 shows edit and on-shelf. 3 shows edit,
        // on-shelf and delete. Each branch sets every button, because rows are reused.
        if(product.getSaleState()==1){
            //上架
            holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnEdit).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnOff).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnShelf).setVisibility(View.GONE);
            holder.findView(R.id.btnSold).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnDelete).setVisibility(View.GONE);
        }else if(product.getSaleState()==0){
            //下架
            holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnEdit).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnOff).setVisibility(View.GONE);
            holder.findView(R.id.btnShelf).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnSold).setVisibility(View.GONE);
            holder.findView(R.id.btnDelete).setVisibility(View.GONE);
        }else if(product.getSaleState()==3){
            //售罄
            holder.findView(R.id.llBottom).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnEdit).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnOff).setVisibility(View.GONE);
            holder.findView(R.id.btnShelf).setVisibility(View.VISIBLE);
            holder.findView(R.id.btnSold).setVisibility(View.GONE);
            holder.findView(R.id.btnDelete).setVisibility(View.VISIBLE);
        }else{
            // For any other saleState, only the bar is hidden. The buttons keep their last
            // visibility, but none of them can be seen while the bar is gone.
            holder.findView(R.id.llBottom).setVisibility(View.GONE);
        }
        // Each handler captures the position and product of this bind and is set again on every
        // convert.
        holder.setOnClickListener(R.id.btnOff, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logNoOp(">>>点击了" + position);
                listener.offShelf(position,product);
            }
        });
        holder.setOnClickListener(R.id.btnEdit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logNoOp(">>>点击了" + position);
                // Edit skips the listener and opens AddProductActivity with the productId extra.
                context.startActivity(new Intent(context, AddProductActivity.class).putExtra("productId",product.getProductId()));
            }
        });
        holder.setOnClickListener(R.id.btnShelf, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logNoOp(">>>点击了" + position);
                listener.onShelf(position,product);
            }
        });
        holder.setOnClickListener(R.id.btnSold, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logNoOp(">>>点击了" + position);
                listener.markSold(position,product);
            }
        });
        holder.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logNoOp(">>>点击了" + position);
                // Delete asks first; deleteProduct on the listener runs only from the dialog's OK
                // button.
                new DeleteDialogBuilder(context).build().setTitle("确定删除该商品？").setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.deleteProduct(position,product);
                    }
                }).show();
            }
        });
        // The product is stored as the row's tag, and the click handler reads it back from the
        // clicked view.
        holder.findView(R.id.rlProduct).setTag(product);
        holder.setOnClickListener(R.id.rlProduct, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network it shows a toast and does not open the detail screen.
                if (!AppUtils.isNetworkAvailable()) {
                    AppUtils.showToastResource(R.string.not_network);
                    return;
                }
                Product p = (Product) view.getTag();
                context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", p.getProductId()));
            }
        });
    }

    /**
     * Each callback receives the adapter position along with the product, so the host can remove
     * that row after changing the product on the server.
     */
    public interface ProductOperateListener{
        void onShelf(int position,Product product);
        void offShelf(int position,Product product);
        void markSold(int position,Product product);
        void deleteProduct(int position,Product product);
    }


}
