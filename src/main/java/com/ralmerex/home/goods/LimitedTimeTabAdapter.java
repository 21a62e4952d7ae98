/*
 * Feeds a ViewPager with three fixed pages followed by a replaceable list of ProductListFragment
 * pages, and builds the matching tab views. The titles list sets the page count, so it must cover
 * the three fixed pages plus every list fragment. updateFragments removes the old list fragments
 * from the FragmentManager before swapping in the new list. getItemPosition returns POSITION_NONE,
 * so the pager rebuilds each page on the refresh that follows.
 */
package com.ralmerex.home.goods;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class LimitedTimeTabAdapter extends FragmentPagerAdapter {
	private ArrayList<ProductListFragment> fragments;
	private Context context;
	private List<String> titles;

	private Fragment firstFragment;
	private Fragment secondFragment;
	private Fragment thirdFragment;
	private FragmentManager fragmentManager;
	/**
	 * The three fixed fragments and the FragmentManager are kept for the adapter's lifetime; only
	 * the fragment list is replaced later.
	 */
	public LimitedTimeTabAdapter(Context context,FragmentManager fm,
								 List<String> titles, ArrayList<ProductListFragment> fragments,
								 RecommendFragment recommendFragment, SpecialFragment specialFragment,
								 GoodsFragment goodsFragment) {
		super(fm);
		this.context = context;
		this.fragmentManager = fm;
		this.fragments = fragments;
		this.firstFragment = recommendFragment;
		this.secondFragment = specialFragment;
		this.thirdFragment = goodsFragment;
		this.titles = titles;
	}

	// 告诉TabLayout如何显示每一个Tab
	public View getTabView(int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.customtablayout, null);
		TextView textView = (TextView) view.findViewById(R.id.tv);
		// Tabs 1 and 2 get the selector background with white text; every other tab gets a plain
		// white background and the layout's text color.
		if (position == 1 || position == 2) {
			textView.setBackgroundResource(R.drawable.bg_yuanxuan_selector);
			textView.setTextColor(Color.WHITE);
		} else {
			textView.setBackgroundColor(Color.WHITE);
		}
		String title = titles.get(position);
		textView.setText(title);
		return view;
	}

	/**
	 * 移除旧的页面并替换为新的页面列表
	 * 
	 * @param fragments 新的页面列表
	 */
	public void updateFragments(ArrayList<ProductListFragment> fragments) {
		if (this.fragments != null) {
			// The old fragments are removed in one transaction that is executed at once, so they
			// are gone before notifyDataSetChanged makes the pager ask for items again. The three
			// fixed pages are not touched.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fragmentManager.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	// 显示相应的页面
	@Override
	public Fragment getItem(int position) {
		if(position==0) {
			return firstFragment;
		} else if(position==1) {
			return secondFragment;
		} else if(position==2) {
			return thirdFragment;
		}  else {
			// Positions from 3 on map into the list offset by three; for example, position 4
			// returns fragments.get(1).
			return fragments.get(position-3);
		}
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	// POSITION_NONE，刷新时重建所有页面
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
