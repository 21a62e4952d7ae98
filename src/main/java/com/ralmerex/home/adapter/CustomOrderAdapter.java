/*
 * Lists custom orders with their state, creation time, serial number, introduction and a nested
 * image grid, plus order and cancel buttons. Both button listeners are attached once per inflated
 * row and read the order from the button's tag, which each bind resets, so a recycled row reports
 * the order it currently shows. setOrders stores the list and redraws. The context must implement
 * OnOrderActionListener, since the constructor casts it.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.model.Custom;
import com.ralmerex.model.CustomImage;
import com.ralmerex.myview.DragGrid;
import com.ralmerex.util.AppUtils;
import com.example.online.R;

import java.util.List;

public class CustomOrderAdapter extends BaseAdapter
{

	/**
	 * Callbacks for the row buttons, each receiving the Custom bound to that row.
	 */
	public interface OnOrderActionListener
	{
		public void onToOrder(Custom custom);
		public void onCancel(Custom custom);
	}
	
	class ViewHolder
	{
		TextView state;
		TextView time;
		TextView serialNumber;
		TextView intro;
		TextView orderButton;
		TextView cancelButton;
		DragGrid gallery;
		RelativeLayout container;
	}

	private Context context;
	private List<Custom> orders;

	
	private OnOrderActionListener listener;
	
	public CustomOrderAdapter(Context context)
	{
		super();
		this.context = context;
		this.listener = (OnOrderActionListener) context;
	}

	public void setOrders(List<Custom> orders)
	{
		this.orders = orders;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position)
	{
		return orders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Custom custom = orders.get(position);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = AppUtils.inflateView(R.layout.custom_order_item);
			holder.state = (TextView) convertView.findViewById(R.id.tvState);
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.serialNumber = (TextView) convertView.findViewById(R.id.tvCustomSN);
			holder.intro = (TextView) convertView.findViewById(R.id.tvIntro);
			holder.orderButton = (TextView) convertView.findViewById(R.id.tvToOrder);
			holder.cancelButton = (TextView) convertView.findViewById(R.id.tvCancel);
			holder.orderButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads the order from the tag at click time rather than capturing it, because
					// this listener outlives the first item bound to the row.
					Custom order = (Custom) v.getTag();
					listener.onToOrder(order);
				}
			});
			holder.cancelButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Custom order = (Custom) v.getTag();
					listener.onCancel(order);
				}
			});
			 holder.gallery = (DragGrid) convertView.findViewById(R.id.gridGallery);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// These tags must be set on every bind, before any click, for the listeners to see the
		// current order.
		holder.orderButton.setTag(custom);
		holder.cancelButton.setTag(custom);
		holder.time.setText(custom.getCreate_time() + "");
		holder.serialNumber.setText("编码：" + custom.getCustomize_sn());
		holder.intro.setText(custom.getIntro() + "");
		holder.state.setText(custom.getCstate_name() + "");
		// An order id of 0 hides the go-to-order button; any other id shows it again, which also
		// resets recycled rows.
		if (custom.getOrder_id() == 0)
		{
			holder.orderButton.setVisibility(View.GONE);
		}
		else
		{
			holder.orderButton.setVisibility(View.VISIBLE);
		}

		// findViewById returns null when the layout has no such view, hence the check; a new
		// CustomImageAdapter is created on every bind, so scrolling rebuilds the nested grid.
		if (holder.gallery!=null)
		 {
	         	List<CustomImage> images=  orders.get(position).getImg_files();
	 	        CustomImageAdapter adapter = new CustomImageAdapter(context);
	 	        adapter.setImages(images);
	 	        holder.gallery.setAdapter(adapter);
		 }

		return convertView;
	}

}
