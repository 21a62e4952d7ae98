/*
 * Binds saved delivery addresses into address_item rows: recipient name, a masked mobile number,
 * the address parts joined in order, and a default label that shows only for default entries.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;
import com.ralmerex.model.Address;
import com.example.online.R;

import java.util.List;

public class AddressAdapter extends ItemClickAdapter<Address> {
    private Context context;

    public AddressAdapter(Context context, List<Address> data, boolean isLoad) {
        super(context, data, isLoad);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Address item, int position) {
        holder.setText(R.id.tvRealName, item.getShipName());
        // 手机号中间部分****
        String mobileText = item.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        // The mobile is masked by replacing a run of eleven digits with its first three, four
        // asterisks and its last four; for example, 12345678901 becomes 123****8901.
        holder.setText(R.id.tvMobile, mobileText);
        // Province, city, region and street are appended with no separator, and empty parts are
        // skipped.
        String addressText = "";
        if (!TextUtils.isEmpty(item.getProvinceName())) {
            addressText = item.getProvinceName();
        }
        if (!TextUtils.isEmpty(item.getCityName())) {
            addressText += item.getCityName();
        }
        if (!TextUtils.isEmpty(item.getRegionName())) {
            addressText += item.getRegionName();
        }
        if (!TextUtils.isEmpty(item.getAddress())) {
            addressText += item.getAddress();
        }
        holder.setText(R.id.tvAddress, addressText);

        // 默认地址判定
        if (item.getIsDefault() == 0) {
            // isDefault 0 hides the label; any other value shows it.
            holder.findView(R.id.tvDefault).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.tvDefault).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.address_item;
    }

}
