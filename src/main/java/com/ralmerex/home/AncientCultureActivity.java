/*
 * Shows a horizontal strip of three fixed categories and marks the one the user taps. The
 * categories are built in code with ids 1 to 3 and handed to CategoryAdapter, and the click
 * listener only passes the tapped position to the adapter as the selection.
 */
package com.ralmerex.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ralmerex.home.adapter.CategoryAdapter;
import com.ralmerex.model.Category;
import com.ralmerex.myview.HorizontalListView;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 古城文化
 *
 */
public class AncientCultureActivity extends BaseFragmentActivity {
	private HorizontalListView cateListView;
	private CategoryAdapter categoryAdapter;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_ancient_culture);
	}

	@Override
	protected void initData() {
		cateListView = (HorizontalListView) findViewById(R.id.cateListView);

		categoryAdapter = new CategoryAdapter(context);
		cateListView.setAdapter(categoryAdapter);
		cateListView.setOnItemClickListener(itemClickListener);

		// The list is built in code, not loaded: ids 1, 2 and 3 go with the three names in the
		// order added.
		List<Category> categories = new ArrayList<Category>();
		Category category = new Category();
		category.setCategoryName("特价商品");
		category.setCategoryId(1);
		categories.add(category);

		category = new Category();
		category.setCategoryName("跨境商品");
		category.setCategoryId(2);
		categories.add(category);

		category = new Category();
		category.setCategoryName("精品巴花");
		category.setCategoryId(3);
		categories.add(category);

		categoryAdapter.setCategories(categories);
	}

	/**
	 * A tap only updates the adapter's selected position; no navigation or data load follows here.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			categoryAdapter.setSelectedPosition(position);
		}
	};
}
