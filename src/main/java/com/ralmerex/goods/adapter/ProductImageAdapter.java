/*
 * Displays one image per product model, loading each item's default image URL or a placeholder
 * drawable when it is empty. Rows are inflated once, and their ImageView is cached in a holder on
 * the row tag.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmerex.model.ProductModel;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class ProductImageAdapter extends BaseAdapter {
    private Context context;
    private List<ProductModel> productImages;

    public ProductImageAdapter(Context context){
        this.context = context;
    }

    /**
     * 赋值
     * @param productImages
     */
    public void setProducts(List<ProductModel> productImages){
        // Does not call notifyDataSetChanged, so the caller refreshes the list after setting it.
        this.productImages = productImages;
    }

    /**
     * 总数
     * @return
     */
    @Override
    public int getCount() {
        // A null list counts as empty.
        return  productImages == null ? 0:productImages.size();
    }

    /**
     * item
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return productImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 初始化每个item
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductImageViewHolder holder;
        if (convertView == null){
            holder = new ProductImageViewHolder();
            // Inflated with no parent, so layout parameters declared on the layout's root element
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.img_order_item,null);
            //get
            holder.picView = (ImageView)convertView.findViewById(R.id.ivPic);
            convertView.setTag(holder);
        }else{
            holder = (ProductImageViewHolder) convertView.getTag();
        }

        //显示图片
        if (!TextUtils.isEmpty(productImages.get(position).getImg_default())) {
            ImageLoader.load(context,productImages.get(position).getImg_default(),holder.picView);
        } else {
            holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
        }

        return convertView;
    }


    /**
     * 图片容器类
     *
     */
    class  ProductImageViewHolder{
        ImageView  picView;
    }
}
