/*
 * Order confirmation list with one card per shop: shop name, item count, a nested list of that
 * shop's products, promotion rows and a remark field. For each shop, convert sums the red packet,
 * shopping ticket and coupon lists and subtracts each sum from the product amount. The result is
 * shown floored at zero. Promotion clicks and remark edits find their shop through tags set on the
 * views during each bind, so reused views act on the shop currently shown. The constructing
 * context must implement ShopActionListener, and the user level read once from preferences decides
 * whether promotion rows appear.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralmerex.model.Shop;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.MoneyUtil;
import com.ralmerex.util.PrefsStore;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

/**
 * @desc 订单中的每个店铺
 */
public class ShopOrderAdapter extends ItemClickAdapter<Shop> {
    private Context context;
    /**
     * Receives promotion row clicks with a type code: 0 for red packet, 1 for shopping ticket, 2
     * for coupon.
     */
    private ShopActionListener listener;//优惠券监听器

    /**
     * Stays 0 when the "level" preference is empty, which keeps the promotion rows visible.
     */
    private int userLevel;//用户级别

    public ShopOrderAdapter(Context context) {
        //适配器初始化
        super(context,null,false);
        this.context = context;
        // Throws ClassCastException if the context does not implement ShopActionListener.
        listener = (ShopActionListener) context;

        if(!TextUtils.isEmpty(PrefsStore.loadString("level"))){
            // A non-numeric stored level makes parseInt throw NumberFormatException.
            userLevel = Integer.parseInt(PrefsStore.loadString("level"));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Shop item, int position) {
        //店铺名字
        holder.setText(R.id.tvShopName,item.getShopName());
        holder.setText(R.id.tvGoodsNums,""+item.getTotalBuyNum());

        double productAmount = item.getProductAmount();

        //级别大于1时隐藏优惠券
        if (userLevel > 1){
            holder.findView(R.id.llShop).setVisibility(View.GONE);
            holder.findView(R.id.rlRedpacket).setVisibility(View.GONE);
            holder.findView(R.id.rlShoppingTicket).setVisibility(View.GONE);
            holder.findView(R.id.rlCoupon).setVisibility(View.GONE);

        }else{
            holder.findView(R.id.llShop).setVisibility(View.VISIBLE);
            holder.findView(R.id.rlRedpacket).setVisibility(View.VISIBLE);
            holder.findView(R.id.rlShoppingTicket).setVisibility(View.VISIBLE);
            holder.findView(R.id.rlCoupon).setVisibility(View.VISIBLE);
        }

        RecyclerView mRecyclerView = (RecyclerView) holder.findView(R.id.mRecyclerView);
        // Nested scrolling is turned off so the product list does not scroll on its own inside the
        // outer list.
        mRecyclerView.setNestedScrollingEnabled(false);//禁用嵌套滑动
        //recycleView设置管理
        LinearLayoutManager mLineaLayoutManager = new LinearLayoutManager(context);
        mLineaLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLineaLayoutManager);
        //子商品适配器
        OrderProductAdapter productAdapter = new OrderProductAdapter(context,item.getProductList());
        mRecyclerView.setAdapter(productAdapter);

        //红包
        holder.findView(R.id.rlRedpacket).setTag(item);
        holder.setOnClickListener(R.id.rlRedpacket, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shop shop = (Shop) v.getTag();
                listener.onPromotionClick(0,shop);
            }
        });
        //购物券
        holder.findView(R.id.rlShoppingTicket).setTag(item);
        holder.setOnClickListener(R.id.rlShoppingTicket, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shop shop = (Shop) v.getTag();
                listener.onPromotionClick(1,shop);
            }
        });
        //优惠券
        holder.findView(R.id.rlCoupon).setTag(item);
        holder.setOnClickListener(R.id.rlCoupon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shop shop = (Shop) v.getTag();
                listener.onPromotionClick(2,shop);
            }
        });

        //备注
        holder.findView(R.id.etOrderRemark).setTag(item);
        EditText etOrderRemark = (EditText) holder.findView(R.id.etOrderRemark);
        // The watcher is stored under the keyed tag R.id.etOrderRemark as a marker, so each
        // EditText gets a single watcher; adding one per bind would stack watchers that all fire
        // on every keystroke.
        if (etOrderRemark.getTag(R.id.etOrderRemark) == null) {
            RemarkTextWatcher remarkWatcher = new RemarkTextWatcher(holder);
            etOrderRemark.addTextChangedListener(remarkWatcher);
            etOrderRemark.setTag(R.id.etOrderRemark, remarkWatcher);
        }
        holder.findView(R.id.etOrderRemark).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.logNoOp(">>>触摸了");
                // Returning false leaves the touch unconsumed, so focus and text editing proceed
                // normally.
                return false;
            }
        });

        //红包
        if ( item.getAredPackList()  != null ){
            // Sums the red packet prices through MoneyUtil; for example, an amount of 100 with
            // packets of 5 and 3 deducts 8 and leaves 92. A null list hides the label and deducts
            // nothing, while an empty list shows the label with a zero sum.
            double redPrice = 0;
            for (int i = 0;i<item.getAredPackList().size();i++){
                redPrice = MoneyUtil.add(redPrice,item.getAredPackList().get(i).getPrice());
            }
            holder.findView(R.id.tvRedPrice).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvRedPrice,"-￥"+AppUtils.formatNumber(redPrice));
            productAmount = MoneyUtil.subtract(productAmount,redPrice);
        }else {
            holder.findView(R.id.tvRedPrice).setVisibility(View.GONE);
        }

        //购物券
        if ( item.getAbuyCpnList() != null ){
            // Same summing and deduction for shopping tickets, applied to the amount already
            // reduced by red packets.
            double buyPrice = 0;
            for(int j = 0; j < item.getAbuyCpnList().size(); j++){
                buyPrice = MoneyUtil.add(buyPrice,item.getAbuyCpnList().get(j).getPrice());
            }
            holder.findView(R.id.tvShopTicPrice).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvShopTicPrice,"-￥"+AppUtils.formatNumber(buyPrice));
            productAmount = MoneyUtil.subtract(productAmount,buyPrice);
        }else{
            holder.findView(R.id.tvShopTicPrice).setVisibility(View.GONE);
        }

        //优惠券
        if ( item.getAcouponList() != null ){
            // Coupons are deducted last, after red packets and shopping tickets.
            double cpnPrice = 0;
            for(int k = 0; k < item.getAcouponList().size(); k++){
                cpnPrice = MoneyUtil.add(cpnPrice,item.getAcouponList().get(k).getPrice());
            }
            holder.findView(R.id.tvCouponPrice).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvCouponPrice,"-￥"+AppUtils.formatNumber(cpnPrice));
            productAmount = MoneyUtil.subtract(productAmount,cpnPrice);
        }else {
            holder.findView(R.id.tvCouponPrice).setVisibility(View.GONE);
        }

        //金额不低于0
        holder.setText(R.id.tvGoodsPrice,""+AppUtils.formatNumber(productAmount < 0.00?0.00:productAmount));

        // Only the value 1 shows the verification label.
        if (item.getIsSupportVerify() == 1){//1：支持核销
            holder.findView(R.id.tvSupportVerify).setVisibility(View.VISIBLE);
        }else {
            holder.findView(R.id.tvSupportVerify).setVisibility(View.GONE);
        }

    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_order_shop;
    }

    /**
     * @desc 备注
     */
    class RemarkTextWatcher implements TextWatcher {

        /**
         * Holder of the card whose remark field this watcher is attached to; its current tag
         * decides which shop receives the text.
         */
        private BaseViewHolder holder;

        public RemarkTextWatcher(BaseViewHolder holder) {
            this.holder = holder;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is stored too, so clearing the field clears the remark on the Shop.
            if(s!=null){
                ( (Shop) holder.findView(R.id.etOrderRemark).getTag() ).setOrderRemark(s.toString());
            }
        }
    }

    /**
     * 优惠券事件监听器
     */
    public interface ShopActionListener {
        //优惠券
        void onPromotionClick(int type, Shop shop);

    }

}
