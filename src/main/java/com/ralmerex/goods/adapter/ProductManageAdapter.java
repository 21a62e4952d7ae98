/*
 * Product management list whose rows carry edit, delete, shelve and warehouse buttons. Button
 * actions go to a ProductActionListener taken from either the context or a fragment, depending on
 * the constructor. Listeners are attached once when a row is inflated and read the product from
 * the button's tag; getView sets that tag only on the edit and delete buttons, on every bind.
 * Delete and warehouse go through a confirmation dialog and call the listener only from its OK
 * button. getCount fixes the row count rather than the product list, and positions past the list
 * bind a null product.
 */
package com.ralmerex.goods.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.R;

import java.util.List;

/**
 * 商品管理列表适配器
 */
public class ProductManageAdapter extends BaseAdapter {
    private Context context;
    private List<Product> products;
    /**
     * The source depends on the constructor: the context in the one-argument form, the fragment in
     * the other.
     */
    private ProductActionListener listener;//商品操作监听器

    /**
     * Both values are read once at construction from preferences; the admin type is -1 when absent
     * and the store area defaults to 0.
     */
    private int adminType;
    private int storeArea;

    //constructor
    public ProductManageAdapter(Context context){
        this.context = context;
        // The context must implement ProductActionListener, or this cast throws
        // ClassCastException.
        listener = (ProductActionListener) context;

        adminType = PrefsStore.loadInt("goods_admin_type",-1);
        storeArea = PrefsStore.loadInt("store_area",0); //默认为0
    }

    /**
     * constructor
     */

    public ProductManageAdapter(Context context, Fragment fragment){
        this.context = context;
        // In this form the fragment, not the context, must implement the interface.
        listener = (ProductActionListener) fragment;

        adminType = PrefsStore.loadInt("goods_admin_type",-1);
        storeArea = PrefsStore.loadInt("store_area",0);
        AppUtils.logNoOp("type>>>"+adminType);
        AppUtils.logNoOp("store_area>>>"+storeArea);
    }


    /**
     * set goods
     */

    public void setProducts(List<Product> products){
        this.products = products;
        // The redraw is requested here, so callers need not notify after setting.
        notifyDataSetChanged();
    }


    /**
     * get商品
     * @param position 位置
     * @return 商品
     */

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so it needs a non-null list and a position below its size.
        return products.get(position);
    }


    /**
     * 显示商品项
     * @param position
     * @param convertView
     * @param parentView
     * @return View
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        //初始化视图容器
        if(convertView == null){
            final ProductViewHolder holder = new ProductViewHolder();

            //加载视图
            convertView = AppUtils.inflateView(R.layout.item_goods_managerment);
            holder.picView = (ImageView)convertView.findViewById(R.id.ivPic);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView)convertView.findViewById(R.id.tvStatus);
            holder.barcodeView = (TextView)convertView.findViewById(R.id.tvBarcode);
            holder.goodsSnView = (TextView)convertView.findViewById(R.id.tvGoodsSn);
            holder.priceView = (TextView)convertView.findViewById(R.id.tvPrice);
            holder.stockView = (TextView)convertView.findViewById(R.id.tvStockValue);
            holder.speView = (TextView)convertView.findViewById(R.id.tvSpeValue);

            // 编辑商品
            holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.rlEdit);
            holder.editButton = (Button)convertView.findViewById(R.id.btnEdit);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑商品项目
                    Product product = (Product)v.getTag();
                    listener.onEdit(product);
                }
            });

            //删除商品
            holder.deleteButton = (Button)convertView.findViewById(R.id.btnDel);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除商品
                    final Product product = (Product) v.getTag();

                    //弹出确认对话框
                    new DeleteDialogBuilder(context).build().setTitle("确定删除该商品？")
                            .setOkListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Runs only on confirmation; dismissing the dialog leaves the
                                    // product untouched.
                                    listener.onDelete(product);
                                }
                            }).show();
                }
            });


            holder.shelvesButton = (Button)convertView.findViewById(R.id.btnShelves);
            holder.shelvesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product product = (Product) v.getTag();
                }
            });

            holder.warehouseButton = (Button)convertView.findViewById(R.id.btnWarehouse);
            holder.warehouseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //放入仓库商品
                    final Product product = (Product)v.getTag();
                    // Without a tagged product, no dialog is shown.
                    if(product == null){
                        return;
                    }
                    new DeleteDialogBuilder(context).build().setTitle("确定把该商品放入仓库？")
                            .setOkListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    listener.onWarehouse(product);
                                }
                            }).show();
                }
            });

            convertView.setTag(holder);

        }else{
            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
        }

        // Reads the holder back from the tag for both branches, since each branch's holder
        // variable is out of scope here.
        ProductViewHolder rowHolder = (ProductViewHolder) convertView.getTag();
        // Guards against a null list and positions at or beyond its size, binding null in those
        // cases.
        Product rowProduct = (products != null && position < products.size()) ? products.get(position) : null;
        // Rebinding on every call keeps the click handlers pointing at the product now shown in a
        // reused row.
        rowHolder.editButton.setTag(rowProduct);
        rowHolder.deleteButton.setTag(rowProduct);

        return convertView;
    }


    /**
     * get item count
     * @return int
     */

    @Override
    public int getCount() {
        // The count is a constant 5, independent of how many products were set.
        return 5;
    }


    /**
     * get goods id
     * @param position  位置
     * @return  int
     */

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 商品视图容器类
     */
    class ProductViewHolder{
        ImageView picView;
        TextView nameView;
        TextView statusView;
        TextView barcodeView;
        TextView goodsSnView;
        TextView priceView;
        TextView stockView;
        TextView speView;

        //编辑框布局
        RelativeLayout editLayout;

        //编辑商品按钮
        Button editButton;
        //删除
        Button deleteButton;
        //上架
        Button shelvesButton;
        //放入仓库
        Button warehouseButton;
    }


    /**
     * 商品操作事件监听器
     */
    public interface ProductActionListener {
        //删除商品
        void onDelete(Product product);
        //加入仓库
        void onWarehouse(Product product);
        //上架
        void onShelves(Product product);
        //编辑商品
        void onEdit(Product product);

    }
}
