/*
 * Fills item_designer rows with a designer's photo, name, style, cases and introduction, and
 * forwards taps on the mobile field to the hosting context as OnMobileClickListener, passing that
 * designer's mobile string. The constructor casts the context, so it must implement the interface.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.Designer;
import com.ralmerex.util.ImageLoader;
import com.syrerix.adapter.ItemClickAdapter;
import com.syrerix.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class DesignerAdapter extends ItemClickAdapter<Designer>
{

	public interface OnMobileClickListener
	{
		public void onMobileClick(String mobile);
	}

	private OnMobileClickListener listener;
	private Context context;

	public DesignerAdapter(Context context, List<Designer> data, boolean isOpenLoadMore)
	{
		super(context, data, isOpenLoadMore);
		this.context = context;
		this.listener = (OnMobileClickListener) context;
	}

	@Override
	protected void convert(BaseViewHolder holder, final Designer designer, int position)
    {
    	ImageLoader.load(context, designer.getPhoto(), ((ImageView) holder.findView(R.id.ivPhoto)));
        holder.setText(R.id.tvRealName, designer.getRealname());
        holder.setText(R.id.tvStyle, "设计风格：" + designer.getStyle());
        holder.setText(R.id.tvCases, "设计作品：" + designer.getCases());
        holder.setText(R.id.tvIntro, designer.getIntro());
        // A new listener is set each time a row is bound, capturing the final designer parameter
        // so that a reused row reports its current designer.
        holder.setOnClickListener(R.id.tvMobile, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onMobileClick(designer.getMobile());
			}
		});
    }

	@Override
	protected int getItemLayoutId()
	{
		return R.layout.item_designer;
	}

}
