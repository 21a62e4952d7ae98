/*
 * Binds each Address to a list row showing the recipient, the phone number, a combined address
 * line and a default marker. A tap on the edit icon goes back to the hosting context through
 * EditAddress. The constructor's context is used both as the adapter's context and as that edit
 * callback.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.model.Address;
import com.ralmerex.model.EditAddress;
import com.example.online.R;
import com.syrerix.BaseViewHolder;
import com.syrerix.adapter.ItemClickAdapter;

import java.util.List;

public class AddressAdapter extends ItemClickAdapter<Address> {

    private Context context;
    private EditAddress editor;

    public AddressAdapter(Context context, List<Address> items, boolean showItemAnim) {
        super(context, items, showItemAnim);
        this.context = context;
        // The context must implement EditAddress, or this cast throws ClassCastException when the
        // adapter is built.
        this.editor = (EditAddress) context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Address address, int position) {

        holder.setText(R.id.tvRealName, address.getShipName());   //收货人姓名
        holder.setText(R.id.tvMobile, address.getMobile());  //手机号
        // Non-empty parts are joined in the order province, city, region, street, with no
        // separator. For example, province "P", an empty city, region "R" and address "12 Lane"
        // give "PR12 Lane"; if every part is empty the result is "".
        String addressDetail = "";
        if (!TextUtils.isEmpty(address.getProvinceName())) {
            addressDetail = addressDetail + address.getProvinceName();
        }
        if (!TextUtils.isEmpty(address.getCityName())) {
            addressDetail = addressDetail + address.getCityName();
        }
        if (!TextUtils.isEmpty(address.getRegionName())) {
            addressDetail = addressDetail + address.getRegionName();
        }
        if (!TextUtils.isEmpty(address.getAddress())) {
            addressDetail = addressDetail + address.getAddress();
        }
        holder.setText(R.id.tvAddress, addressDetail);
        // Only isDefault 0 hides the default tag; any other value shows it. Both branches set
        // visibility so a reused row never keeps the previous item's state.
        if (address.getIsDefault() == 0) {
            holder.findView(R.id.tvDefault).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.tvDefault).setVisibility(View.VISIBLE);
        }

        // The listener is set again on each bind and captures this bind's address, so the edit
        // callback always receives the address the row currently shows.
        holder.setOnClickListener(R.id.ivEdit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.edit(address);
            }
        });

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.aty_address_select;
    }
}
