/*
 * Shows the discount suits passed in through the intent as groups of an expandable list, one group
 * per suit with its goods as children. Tapping the extra child row after a suit's goods does one
 * of two things. When no user id is stored, it opens LoginActivity. Otherwise it opens
 * OrderSubmitActivity with the suit's price, activity id and one unit of each goods. The
 * group-expand listener and onSuitItemClick together keep a single group open.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.ralmerex.goods.adapter.DiscountSuitAdapter;
import com.ralmerex.goods.adapter.DiscountSuitAdapter.SuitItemClickListener;
import com.ralmerex.model.DiscountSuit;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.Sku;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.PrefsStore;
import com.example.online.BaseFragmentActivity;
import com.example.online.LoginActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐详情
 */
public class DiscountSuitActivity extends BaseFragmentActivity implements OnChildClickListener,
		SuitItemClickListener {

	private ExpandableListView suitList;
	private DiscountSuitAdapter adapter;
	private List<DiscountSuit> suits;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_discount_suit);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("优惠套装");
		
		// The same list feeds the adapter and the child-click lookup, so a group position is also
		// an index into suits.
		suits = getIntent().getExtras().getParcelableArrayList("discountSuits");

		suitList = (ExpandableListView) findViewById(R.id.elvDiscountSuit);
		suitList.setGroupIndicator(null);

		adapter = new DiscountSuitAdapter(context);
		adapter.setSuits(suits);
		suitList.setAdapter(adapter);
		// The first suit starts open.
		suitList.expandGroup(0);
		suitList.setOnChildClickListener(this);

		// 只保留一个展开的分组
		suitList.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Counts groups from the adapter actually attached to the list, then collapses
				// each group other than the one just expanded.
				int groupCount = suitList.getExpandableListAdapter()
						.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					if (groupPosition != i) {
						suitList.collapseGroup(i);
					}
				}
			}
		});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Without network the click is not consumed and nothing opens.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			return false;
		}

		DiscountSuit discountSuit = suits.get(groupPosition);
		// 最后一项
		if (discountSuit.getGoodsList().size() == childPosition) {
			if (TextUtils.isEmpty(PrefsStore.getUserId())) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, OrderSubmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("source", 2);

				bundle.putDouble("amount", suits.get(groupPosition).getTzPrice());
				bundle.putInt("activeId", suits.get(groupPosition).getActivityId());
				bundle.putInt("activeType", 2);
				// OrderSubmitActivity orders SKUs: a goods' product_id is its SKU, one of each.
				ArrayList<Sku> skuList = new ArrayList<Sku>();
				for (ProductModel goods : suits.get(groupPosition).getGoodsList()) {
					Sku sku = new Sku();
					sku.setSkuId(goods.getProduct_id());
					sku.setNum(1);
					skuList.add(sku);
				}
				bundle.putParcelableArrayList("skuList", skuList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			return true;
		}
		// Clicks on goods rows are consumed without any action.
		return true;
	}

	@Override
	public void onSuitItemClick(int groupPosition) {
		// Expanding fires the group-expand listener, which collapses the other groups.
		suitList.expandGroup(groupPosition);
	}

}
