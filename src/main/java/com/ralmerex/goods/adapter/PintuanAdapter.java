/*
 * Group-buy product list where each row shows name, current price, struck-through market price and
 * image. Each row also has a button that hands its product to a PintuanClickListener. The click
 * handler is attached once when a row is inflated and finds its product through the button's tag.
 * getView resets that tag on every bind, so a recycled row always reports the product it currently
 * shows. setProducts does not refresh the list, so callers notify after setting it.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.List;

public class PintuanAdapter extends BaseAdapter{
    private Context context;
    /**
     * Set through setListener; a button click before that dereferences null.
     */
    private PintuanClickListener listener;
    private List<Product> products;

    public PintuanAdapter(Context context) {
        this.context = context;
    }

    public void setListener(PintuanClickListener pintuanListener) {
        this.listener = pintuanListener;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return products == null ? 0:products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product item = (Product)getItem(position);
        PintuanViewHolder holder;

        if(convertView == null){
            holder = new PintuanViewHolder();

            //加载视图
            convertView = AppUtils.inflateView(R.layout.item_pintuan);

            //get
            holder.picView = (ImageView)convertView.findViewById(R.id.ivPic);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
            holder.pintuanNumView = (TextView)convertView.findViewById(R.id.tvPintuanNum);
            holder.oldPriceView = (TextView)convertView.findViewById(R.id.tvOldPrice);
            // setFlags replaces the whole flag set, so anti-aliasing is turned back on in the next
            // line.
            holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPriceView.getPaint().setAntiAlias(true);//抗锯齿

            holder.priceView = (TextView)convertView.findViewById(R.id.tvPrice);
            // The bold sans-serif face is built here so it is applied once per inflated row.
            Typeface typeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            holder.priceView.setTypeface(typeFace);

            holder.pintuanButton = (Button)convertView.findViewById(R.id.btnPintuan);
            // Final copy so the anonymous listener can reach this row's button.
            final PintuanViewHolder clickHolder = holder;
            holder.pintuanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag at click time rather than capturing the item, because the row
                    // may have been rebound since it was inflated.
                    final Product product = (Product) clickHolder.pintuanButton.getTag();
                    listener.onGroupClick(product);
                }
            });

            convertView.setTag(holder);
        }else {
            holder = (PintuanViewHolder) convertView.getTag();
        }

        // Must run on every bind, reused rows included, to keep the click tied to the displayed
        // product.
        holder.pintuanButton.setTag(item);
        holder.nameView.setText(item.getProductName());
        holder.priceView.setText("￥" + AppUtils.formatPrice(item.getCprice()));
        // The market price is the struck-through value; both prices get a yuan sign prefix.
        holder.oldPriceView.setText("￥" + AppUtils.formatPrice(item.getMktprice()));
        ImageLoader.load(context, item.getImgDefault(), holder.picView);
        return convertView;
    }

    /**
     * 监听器
     */
    public interface PintuanClickListener{
        void onGroupClick(Product product);
    }

    /**
     * 容器
     */
    class PintuanViewHolder{
        ImageView picView;
        TextView nameView;
        TextView pintuanNumView;
        TextView oldPriceView;
        TextView priceView;
        Button pintuanButton;
    }
}
