/*
 * Fills item_flash_product rows with a product's image, a type badge, its name and its minimum
 * price with a currency sign.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.BaseViewHolder;
import com.example.online.R;

import java.util.List;

/**
 * 秒杀商品的列表适配器
 */
public class FlashProductAdapter extends ItemClickAdapter<ActivityProduct>
{
	
	private Context context;
	
	public FlashProductAdapter(Context context, List<ActivityProduct> data, boolean isOpenLoadMore)
	{
		super(context, data, isOpenLoadMore);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder holder, ActivityProduct product, int position)
	{
		ImageLoader.load(context, product.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
		
		// The self flag wins: a value of 1 shows icon_zy whatever the union flag is. Otherwise a
		// union flag of 1 shows icon_ly, and anything else sets a transparent background so a
		// reused row drops its old badge. Example: flags 0 and 1 show icon_ly.
		if (product.getIsplatSelf()==1) 
		{
			 holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
		}
		else
		{
			if(product.getIsUnion ()==1)
			{
				 holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
			}
			else
			{
				holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
			}
		}
		
		holder.setText(R.id.tvProductName, product.getProductName());
		holder.setText(R.id.tvMinPrice, "￥" + AppUtils.formatNumber(product.getMinPrice()));
	}

	@Override
	protected int getItemLayoutId()
	{
		return R.layout.item_flash_product;
	}
}
