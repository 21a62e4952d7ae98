/*
 * Shows the order-submission screen. createContentView inflates the order layout and looks up its
 * list view, while loadState reports success at once, so no fetch stands between opening the
 * screen and its content.
 */
package com.ralmerex.goods;

import android.view.View;
import android.widget.ListView;

import com.ralmerex.goods.adapter.OrderProductAdapter;
import com.ralmerex.model.ProductModel;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交订单
 */
public class OrderGoodsActivity extends BaseActivity {
	private ListView listView;
	private OrderProductAdapter orderAdapter;
	private List<ProductModel> productList = new ArrayList<ProductModel>();

	@Override
	protected void initTitleBar() {
		titleView.setText("提交订单");
	}

	@Override
	protected View createContentView() {
		// The order layout is returned as the content view and wired straight away.
		View view = AppUtils.inflateView(R.layout.aty_order_goods);
		initContentView(view);
		return view;
	}

	@Override
	protected void initContentView(View contentView) {
		listView = (ListView)contentView.findViewById(R.id.listView) ;
	}

	@Override
	protected LoadPageView.LoadState loadState() {
		// Returns SUCCESS unconditionally, since nothing is fetched for this screen.
		return LoadPageView.LoadState.SUCCESS;
	}

	@Override
	protected View createEmptyView() {
		// The empty page keeps the layout's own text and, unlike the bargain list, has no
		// click-to-reload.
		return AppUtils.inflateView(R.layout.loadpage_empty);
	}
}
