package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.syrerix.adapter.b_2;
import com.syrerix.d_2;
import com.example.online.R;

import java.util.List;

/**
 * 秒杀商品的列表适配器
 */
public class FlashProductAdapter extends b_2<ActivityProduct>
{
	
	private Context context;
	
	public FlashProductAdapter(Context context, List<ActivityProduct> data, boolean b)
	{
		super(context, data, b);
		this.context = context;
	}

	@Override
	protected void a(d_2 holder, ActivityProduct t, int position)
	{
		ImageLoader.displayImage(context, t.getImgDefault(), (ImageView) holder.c(R.id.ivPic));
		
		// A value of 1 from getIsplatSelf takes priority over getIsUnion. When neither is 1, the
		// badge is set to transparent so a recycled row drops its old badge.
		if (t.getIsplatSelf()==1) 
		{
			 holder.c(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
		}
		else
		{
			if(t.getIsUnion ()==1)
			{
				 holder.c(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
			}
			else
			{
				holder.c(R.id.ivProducType).setBackgroundResource(R.color.transparent);
			}
		}
		
		holder.a(R.id.tvProductName, t.getProductName());
		holder.a(R.id.tvMinPrice, "￥" + AppUtils.formatNumber(t.getMinPrice()));
	}

	@Override
	protected int b()
	{
		return R.layout.item_flash_product;
	}
}
