/*
 * Supplies article rows to a list view: setArticles stores the list and asks the view to redraw,
 * getCount reports zero while no list is set, and getView binds each row's title and creation
 * time. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmerex.model.ArticleInfo;
import com.example.online.R;

import java.util.List;

public class ArticleAdapter extends BaseAdapter
{

	/**
	 * Caches the two text views found when a row is first inflated, so later binds skip
	 * findViewById.
	 */
	class ViewHolder
	{
		TextView title;
		TextView date;
	}

	private Context context;

	private List<ArticleInfo> articles;

	public ArticleAdapter(Context context)
	{
		super();
		this.context = context;
	}

	public void setArticles(List<ArticleInfo> articles)
	{
		this.articles = articles;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return articles == null ? 0 : articles.size();
	}

	@Override
	public Object getItem(int position)
	{
		return articles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A null convertView means no recycled row is available; the new holder is then stored as
		// the tag that the else branch reads back.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article, null);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(articles.get(position).getCtitle());
		holder.date.setText(articles.get(position).getCreate_time());
		return convertView;
	}

}
