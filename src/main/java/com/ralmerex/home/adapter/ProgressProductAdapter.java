/*
 * Binds tiered group-purchase products into rows with image, source badge, name, three stacked
 * progress bars for the tier thresholds, tier counts and prices, and the supporter count. The bars
 * fill in order, so a later bar only moves once the earlier ones are full, and every bar is
 * written on each bind.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralmerex.model.ActivityProduct;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

/**
 * 集团采商品列表
 * 
 *
 */
public class ProgressProductAdapter extends ItemClickAdapter<ActivityProduct> {
    private Context context;
    public ProgressProductAdapter(Context context, List<ActivityProduct> mList, boolean isOpenLoadMore) {
        super(context, mList, isOpenLoadMore);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ActivityProduct item, int position) {

        ImageLoader.load(context, item.getImgDefault(), (ImageView) holder.findView(R.id.ivPic));
        if(item.getIsplatSelf()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        }else if(item.getIsUnion()==1){
            holder.findView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        }else{
            holder.findView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }
        holder.setText(R.id.tvProductName,item.getProductName());
        /**进度条*/
        float salenum=item.getSalenum();
        float secondNum=item.getSecondNum();
        float thirdNum=item.getThirdNum();
        ProgressBar pbJtc0 = (ProgressBar) holder.findView(R.id.pbJtc0);
        // Computed in float so fractions survive; in integer arithmetic (20-10)/(30-10) would be
        // 0. Above the third tier all three bars are full.
        if (salenum>thirdNum){ /**大于第三阶数量*/
            ProgressBar pbJtc2 = (ProgressBar) holder.findView(R.id.pbJtc2);
            pbJtc2.setProgress(100);
            ProgressBar pbJtc1 = (ProgressBar) holder.findView(R.id.pbJtc1);
            pbJtc1.setProgress(100);
            pbJtc0.setProgress(100);
        }else if (salenum>secondNum){/**大于第二阶数量*/
            ProgressBar pbJtc1 = (ProgressBar) holder.findView(R.id.pbJtc1);
            // The second bar fills between the tiers. For example, secondNum 10, thirdNum 30 and
            // salenum 20 give (20-10)/(30-10)*100 = 50, with the first bar full and the third
            // empty. A salenum equal to thirdNum lands here at 100.
            pbJtc1.setProgress((int)((salenum-secondNum)/(thirdNum-secondNum) *100));
            pbJtc0.setProgress(100);
            ((ProgressBar) holder.findView(R.id.pbJtc2)).setProgress(0);
        }else {/**不大于第二阶数量*/
            // The first bar shows sales as a share of secondNum, so 5 of 10 gives 50. The later
            // bars are reset to 0 because rows are recycled.
            pbJtc0.setProgress((int)(salenum/secondNum *100));
            ((ProgressBar) holder.findView(R.id.pbJtc1)).setProgress(0);
            ((ProgressBar) holder.findView(R.id.pbJtc2)).setProgress(0);
        }
        holder.setText(R.id.tvSecondNum,item.getSecondNum()+"笔");
        holder.setText(R.id.tvThirdNum,item.getThirdNum()+"笔");

        holder.setText(R.id.tvBasePrice,"￥"+AppUtils.formatNumber(item.getBasePrice()));
        holder.setText(R.id.tvSencondPrice,"￥"+AppUtils.formatNumber(item.getSecondPrice()));
        holder.setText(R.id.tvThirdPrice,"￥"+AppUtils.formatNumber(item.getThirdPrice()));

        // The supporter count is the same sales number that drives the bars.
        holder.setText(R.id.tvSale,item.getSalenum()+"人支持");
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_jtc_product;
    }
}
