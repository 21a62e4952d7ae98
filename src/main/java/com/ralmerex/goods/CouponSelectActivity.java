/*
 * Lets the user mark one coupon from the list passed in as the "coupons" parcelable extra, then
 * hands the whole list with its select flags to OrderSubmitActivity. The click listener toggles
 * flags on the shared coupon objects, refuses any coupon whose price exceeds the "item_amount"
 * extra, and refreshes the adapter.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmerex.goods.adapter.SelectCouponAdapter;
import com.ralmerex.model.CouponModel;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择使用的优惠券
 *
 */
public class CouponSelectActivity extends BaseActivity {
    private ListView couponListView;
    private List<CouponModel> coupons;
    private List<CouponModel> selectedCoupons;
    private SelectCouponAdapter couponAdapter;
    /**
     * Index of the marked coupon. It stays 0 when nothing was marked on entry, so the first pick
     * clears coupon 0's flag, which was already unset.
     */
    private int selectedIndex;
    private double couponPrice;
    private double itemAmount;

    @Override
    protected void initTitleBar() {
        titleView.setText("可用优惠券");
    }

    @Override
    protected void initContentView(View detailLayout) {
        couponListView = (ListView)detailLayout.findViewById(R.id.lvCoupon);
        couponAdapter = new SelectCouponAdapter(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.coupons = bundle.getParcelableArrayList("coupons");
        }
        itemAmount = getIntent().getDoubleExtra("item_amount",0.0);
        couponAdapter.setCoupons(coupons);

        couponListView.setAdapter(couponAdapter);
        couponListView.setOnItemClickListener(itemClickListener);

        detailLayout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list, whose select flags record the choice, and then closes
                // this screen.
                Intent intent = new Intent(CouponSelectActivity.this,OrderSubmitActivity.class);
                Bundle extras = new Bundle();
                extras.putParcelableArrayList("coupons",(ArrayList)coupons);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
        });

        selectedCoupons = new ArrayList<CouponModel>();
        // Only the first coupon marked on entry is recorded as selected.
        for(int i=0;i<coupons.size();i++) {
            if(coupons.get(i).isSelect()){
                selectedCoupons.add(coupons.get(i));
                selectedIndex = i;
                break;
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the marked coupon unmarks it, and tapping another coupon moves the mark to
            // it.
            if(coupons.get(position).isSelect()){
                coupons.get(position).setSelect(false);
                selectedCoupons.remove(coupons.get(position));
            }else{
                couponPrice = coupons.get(position).getPrice();
                // A coupon worth 50 on items worth 30 is refused with a toast and nothing changes;
                // a coupon worth 30 is accepted.
                if(couponPrice > itemAmount) {
                    AppUtils.showToast("优惠金额不能大于商品金额");
                    return;
                }
                coupons.get(selectedIndex).setSelect(false);
                selectedIndex = position;
                coupons.get(position).setSelect(true);
                selectedCoupons.add(coupons.get(position));
            }
            couponAdapter.setCoupons(coupons);
            couponAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected View createEmptyView() {
        View view = AppUtils.inflateView(R.layout.loadpage_empty);
        TextView textView = (TextView)view.findViewById(R.id.tvEmpty);
        textView.setText("您没有符合条件的优惠券~");
        return view;
    }

    @Override
    protected View createContentView() {
        View view = AppUtils.inflateView(R.layout.aty_select_coupon);
        initContentView(view);
        return view;
    }

    @Override
    protected LoadPageView.LoadState loadState() {
        // Always reports success, so the content view is shown directly without a loading step.
        return LoadPageView.LoadState.SUCCESS;
    }
}
