/*
 * Lays out second-level categories as a mixed list of title rows, mini web-view rows, banner rows
 * and a placeholder for anything else. getItemType picks the view type from the category's type
 * flags, newViewHolder builds the matching holder, and bindItemView hands the category to
 * whichever holder type it received. findPositionByCategoryId maps a category id back to its list
 * index.
 */
package com.ralmerex.adapter;

import android.view.ViewGroup;

import com.ralmerex.adapter2.BaseItemViewHolder;
import com.ralmerex.adapter2.MultiTypeListAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.ScreenConstants;
import com.ralmerex.vh.DiscoverIndexLevel2BannerViewHolder;
import com.ralmerex.vh.DiscoverIndexLevel2MiniViewHolder;
import com.ralmerex.vh.DiscoverIndexLevel2TitleViewHolder;
import com.ralmerex.vh.PlaceholderViewHolder;

public class DiscoverLevel2Adapter extends MultiTypeListAdapter {

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_MINI = 1;
	public static final int TYPE_BANNER = 2;
	private static final int TYPE_DEFAULT = 3;

	/**
	 * Linear scan returning the first index whose id matches, or -1 for no data or no match; every
	 * item is cast to Category, so the data must hold only categories.
	 */
	public int findPositionByCategoryId(int categoryId) {
		if(getData() == null || getData().size() == 0){
			return -1;
        }

		int pos = -1;
		for(int i = 0; i < getData().size(); i++){
			if(((Category)getData().get(i)).getCategoryId() == categoryId){
				pos = i;
				break;
            }
        }

        return pos;
    }

	@Override
	public int getItemType(int position) {
		Object data = getItem(position);
		// The checks run in order, so a category flagged as both web view and banner becomes
		// TYPE_MINI; non-category items and categories with none of the flags fall to
		// TYPE_DEFAULT.
		if(data instanceof Category){
			Category category = (Category) data;
			if(category.isTypeWebView()){
				return TYPE_MINI;
			}else if(category.isTypeBanner()){
				return TYPE_BANNER;
			}else if(category.isTypeTitle()){
				return TYPE_TITLE;
            }
        }

		return TYPE_DEFAULT;
    }

	@Override
	public BaseItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
		switch (viewType){
			case TYPE_TITLE:
				return new DiscoverIndexLevel2TitleViewHolder(parent);
			case TYPE_MINI:
				return new DiscoverIndexLevel2MiniViewHolder(parent);
			case TYPE_BANNER:
				// Three quarters of ScreenConstants.screenWidth minus what ScreenMetrics.dpToPx
				// returns for 20; with a width of 1080 and a result of 60 this gives 810 - 60 =
				// 750.
				int bannerWidth = (int) (ScreenConstants.screenWidth * 0.75f) - ScreenMetrics.dpToPx(parent.getContext(), 20f);
				return new DiscoverIndexLevel2BannerViewHolder(parent, bannerWidth);

			default:
				return PlaceholderViewHolder.createAlternate(parent);

        }
    }

	@Override
	public void bindItemView(BaseItemViewHolder holder, int position) {
		// Placeholder holders match no branch and are left unbound.
		if(holder instanceof DiscoverIndexLevel2TitleViewHolder){
			((DiscoverIndexLevel2TitleViewHolder)holder).bindCategory((Category) getItem(position));
		}else if(holder instanceof DiscoverIndexLevel2MiniViewHolder){
			((DiscoverIndexLevel2MiniViewHolder)holder).bindCategory((Category) getItem(position));
		}else if(holder instanceof DiscoverIndexLevel2BannerViewHolder){
			((DiscoverIndexLevel2BannerViewHolder)holder).bindCategory((Category) getItem(position));
		}
    }
}
