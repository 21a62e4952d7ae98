/*
 * Shows a paged, pull-to-refresh product list for a category or a search keyword, with drop-down
 * popups for sorting, category choice, attribute, price and length filtering, and a
 * customer-service menu. initViews reads the intent extras and prepares the category tabs, then
 * createContentView and initContentView build the list and the popups. Every sort, filter, tab or
 * category change resets pageIndex, lastPageIndex and loadMode and then calls requestGoodsList,
 * which builds the query from the shared fields. pCateId == -1 selects navigation mode: the
 * GetNavigateList endpoint, the "cate" parameter and "sortfield", with no attribute filter; any
 * other value selects the product list. loadCateAttrs fills allAttrs from a cached JSON string or
 * from loadSearchAttrs. The filter popup edits copies (selectedAttrs, pendingAttrValues), and only
 * its OK button commits them back to allAttrs, confirmedAttrValues and attrsParam.
 */
package com.ralmerex.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.AttributeFilterAdapter;
import com.ralmerex.adapter.AttributeFilterAdapter2;
import com.ralmerex.adapter.CategoryMenuAdapter;
import com.ralmerex.adapter.CommodityAdapter;
import com.ralmerex.adapter.SelectableItemAdapter;
import com.ralmerex.home.adapter.CategoryAdapter;
import com.ralmerex.model.Attr;
import com.ralmerex.model.AttrValue;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.model.Starlev;
import com.ralmerex.myview.DeleteDialogBuilder;
import com.ralmerex.myview.DesignerDialog;
import com.ralmerex.myview.HorizontalListView;
import com.ralmerex.myview.LoadingHelper;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.set.CartActivity;
import com.ralmerex.util.ActivityStackManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.PrefsStore;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.ScreenMetrics;
import com.ralmerex.util.TokenRefresher;
import com.example.online.BaseActivity2;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsActivity extends BaseActivity2 implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	// 排序、筛选、分类
	private LinearLayout orderByLayout, filterLayout, cateLayout;

	/**
	 * Header row holding the length range inputs; made visible only when the filter popup opens, a
	 * length attribute exists and "clayer" is "1".
	 */
	LinearLayout lengthLayout;

	// 二级分类
	private LinearLayout topCateLayout;

	/**
	 * Read only when the filter popup's OK button is pressed; until then their text does not
	 * affect any request.
	 */
	EditText minLengthInput, maxLengthInput;

	/**
	 * Each label's selected state marks its popup as open; every popup's dismiss listener clears
	 * it again.
	 */
	private TextView orderByText, filterText, cateText;

	/**
	 * Committed length range as typed. requestGoodsList turns it into a "lengthAttrId-0-min-max"
	 * segment and writes 0 for an empty side.
	 */
	String minLength, maxLength;


	/**
	 * Created by initMenus only in product-list mode, otherwise lazily on the first filter click.
	 */
	private PopupWindow filterPopup;

	// 加载模式
	private int loadMode, pageIndex = 1, pageSize = 15, lastPageIndex = 1;

	// 商品列表
	private CommodityAdapter productAdapter;

	// 综合价格排序
	private PopupWindow priceSortPopup;

	// 二级分类选择
	private PopupWindow cateSelectPopup;

	// 客服弹出框
	private PopupWindow servicePopup;

	// 分类菜单
	private ListView parentCateList, cateChildList, extraList;

	// 根分类（只能选择一级分类）
	private CategoryMenuAdapter parentCateAdapter;

	//分类ID与分类数据
	private int cateId, selectedParentIndex;

	//二级分类列表以及所选的分类位置
	private List<Category> categories;

	/**
	 * cateIndex and sortIndex are the highlighted rows of the category and sort menus, and a
	 * repeated click on the same row is ignored. onlyOwnSelf, onlyNotReserved and isBest are the
	 * committed 0/1 flags that go into the request. The three *Filter fields are the popup's
	 * uncommitted toggles: OK copies them into the committed flags, and opening the popup reloads
	 * them from those flags.
	 */
	private int cateIndex, sortIndex, onlyOwnSelf, onlyNotReserved, isBest,
			yanxuanFilter, determinedFilter, parkFilter;

	/**
	 * attr_id of the first attribute whose name contains "长", found when the filter popup opens;
	 * it stays 0 if none is found.
	 */
	int lengthAttrId;

	// 筛选开关
	TextView yanxuanText, determinedText, parkText;

	// 属性筛选菜单
	private AttributeFilterAdapter2 filterAdapter;

	EditText minPriceInput, maxPriceInput;

	/**
	 * Its pull gesture drives onRefresh, and showResult(0 or 1) ends the refresh after the
	 * response.
	 */
	private PullToRefreshLayout refreshLayout;
	private PullableListView contentList;
	/**
	 * Negative so they never clash with loadMode 0 (a first or filtered load with the loading
	 * dialog) or 1 (reloadData, no dialog).
	 */
	private final int refreshMode = -1, loadMoreMode = -2;

	/**
	 * Floating buttons; bindClickListeners routes their clicks to onClick.
	 */
	private ImageView designerIcon, customIcon;

	// 选择器
	private SelectableItemAdapter cateAdapter, sortAdapter;

	/**
	 * Committed price bounds, sent as PriceMin/PriceMax only when non-empty; a category change
	 * sets both to null.
	 */
	String minPrice, maxPrice;

	/**
	 * -1 means navigation mode. It chooses the endpoint and parameters, the sort item set and
	 * listener, and whether attribute filtering exists; tab clicks switch it between -1 and
	 * rootCateId.
	 */
	private int pCateId;

	/**
	 * sortField ("price" or "time") is sent only in navigation mode, with priceOrder giving the
	 * direction. timeOrder and starlevOrder are sent only in product-list mode, and lfPriceOrder
	 * whenever it is set. An empty or null value leaves the parameter out. attrsParam is the
	 * comma-joined list of committed "attrId-valueId" pairs.
	 */
	private String sortField, priceOrder, searchKeyword,
			timeOrder, starlevOrder, lfPriceOrder, attrsParam = "";

	// 全部属性与筛选中的属性副本
	private List<Attr> allAttrs = new ArrayList<Attr>(), selectedAttrs = new ArrayList<Attr>();

	private List<Starlev> starlevs;

	/**
	 * Index into categories of the active tab; 0 is the "全部" tab added in initViews.
	 */
	private int selectedTabIndex;

	/**
	 * Both hold "attrId-valueId" strings. When the popup opens, pending is refilled from
	 * confirmed; OK replaces confirmed with pending, so cancelling by dismissing the popup loses
	 * only the pending edits.
	 */
	private List<String> confirmedAttrValues = new ArrayList<String>(), pendingAttrValues = new ArrayList<String>();

	/**
	 * Backs productAdapter. A first or refresh load replaces it, and a load-more appends to it; it
	 * is null until the first parsed response.
	 */
	private List<Product> products;

	private View rootView;

	// 标记是否需要重新加载属性数据，与所选分类有关
	private boolean needReload = false;

	// 入口分类
	private int rootCateId;

	/**
	 * Makes initContentView load attributes once even while needReload is still false.
	 */
	private boolean firstLoad = true;

	// 特殊分类
	private final int noCateId = -1, specialCateId10 = 10, specialCateId8 = 8,
			specialCateId9 = 9, specialCateId15 = 15;

	/**
	 * The request codes passed to startActivityForResult for the login screen, and the result
	 * code checked in onActivityResult.
	 */
	private final int requestLoginCustom = 1, requestLoginCart = 2, resultLogined = 1;

	// 分类选项卡
	private HorizontalListView cateTabList;

	// 分类选项卡适配器
	private CategoryAdapter cateTabAdapter;

	// 屏幕帮助类
	private ScreenMetrics screenHelper;

	private DesignerDialog designerDialog;

	// 悬浮按钮
	private ImageView topImage, shopCartIcon, serviceIcon;

	/**
	 * Natural height of the service popup, measured once, so the popup can be shown just above the
	 * icon that opened it.
	 */
	private int serviceMenuHeight;

	/**
	 * Read from the "phone" preference when the phone entry is tapped; the confirm dialog and the
	 * permission callback both dial this number.
	 */
	private String phoneNumber;

	/**
	 * Reads the launch extras: "strSearch" keyword, "cate_id", "is_best", "position", "children"
	 * and "pCateId".
	 */
	@Override
	protected void initViews() {
		screenHelper = new ScreenMetrics(this);
		searchKeyword = getIntent().getStringExtra("strSearch");

		cateId = getIntent().getIntExtra("cate_id", 0);
		isBest = getIntent().getIntExtra("is_best", 0);

		// rootCateId is the entry category used by tab 0 and by the special-category checks.
		// Entering with is_best == 1 forces it to 8, so requestGoodsList then always sends
		// is_best=1.
		rootCateId = cateId;
		if (isBest == 1) {
			rootCateId = specialCateId8;
		}

		// The search field works as a button: it is not focusable, and a tap opens SearchActivity
		// with the current keyword.
		searchButton.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.setFocusable(false);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		shopButton.setVisibility(View.VISIBLE);

		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsActivity.this,
						SearchActivity.class);
				intent.putExtra("strSearch", searchKeyword);
				startActivity(intent);
			}
		});

		orderByLayout = (LinearLayout) findViewById(R.id.llOrderby);
		orderByText = (TextView) findViewById(R.id.tvOrderby);
		filterLayout = (LinearLayout) findViewById(R.id.llShuaixuan);
		filterText = (TextView) findViewById(R.id.tvShuaixuan);
		cateLayout = (LinearLayout) findViewById(R.id.llCate);
		cateText = (TextView) findViewById(R.id.tvCate);
		topCateLayout = (LinearLayout) findViewById(R.id.llTop);
		topCateLayout.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		shopButton.setOnClickListener(this);

		// Shows the keyword that produced this list in the toolbar field.
		if (!TextUtils.isEmpty(searchKeyword)) {
			searchEditText.setText(searchKeyword);
		}

		orderByLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		cateLayout.setOnClickListener(this);

		// Missing extras give cateIndex -1 and a null categories list; both are normalised further
		// down.
		cateIndex = getIntent().getIntExtra("position", -1);
		categories = getIntent().getParcelableArrayListExtra("children");

		// No "pCateId" extra means the screen was entered from a first-level menu, which starts in
		// navigation mode.
		pCateId = getIntent().getIntExtra("pCateId", -1);

		AppUtils.logNoOp("pCateId>>>" + pCateId);

		// 一级菜单进入
		if (pCateId == -1) {

			// Only categories 9, 8 and 15 get the horizontal tab bar. Other first-level entries
			// hide the filter button, because navigation mode has no attribute filter.
			if (cateId == specialCateId9 || cateId == specialCateId8 || cateId == specialCateId15) {

				if (categories != null && categories.size() > 0) {
					cateTabList = (HorizontalListView) findViewById(R.id.cateListView);
					cateTabList.setVisibility(View.VISIBLE);
					cateTabAdapter = new CategoryAdapter(context);
					cateTabList.setAdapter(cateTabAdapter);
					cateTabList.setOnItemClickListener(cateTabClickListener);

					// 全部分类
					Category allCate = new Category();
					// The "全部" tab carries id -1 here; the tab listener does not read it and uses
					// rootCateId for tab 0 instead.
					allCate.setCategoryId(pCateId);
					allCate.setCategoryName("全部");
					categories.add(0, allCate);

					// Every tab gets a first child "全部分类" with the tab's own id, so choosing that
					// child queries the whole tab. Example: [全部, A with children c1, c2] becomes
					// A.children = [全部分类(A), c1, c2], and 全部 gets the single child [全部分类(-1)].
					for (int i = 0; i < categories.size(); i++) {
						Category all = new Category();
						all.setCategoryId(categories.get(i).getCategoryId());
						all.setCategoryName("全部分类");

						if (categories.get(i).getChildren() != null
								&& categories.get(i).getChildren().size() > 0) {
							categories.get(i).getChildren().add(0, all);
						} else {
							List<Category> child = new ArrayList<Category>();
							child.add(all);
							categories.get(i).setChildren(child);
						}
					}

					cateTabAdapter.setCategories(categories);
				}
				// Tab 0 is navigation mode, so the second-level category bar starts hidden.
				topCateLayout.setVisibility(View.GONE);
			} else {
				filterLayout.setVisibility(View.GONE);
			}
		}

		// Later code indexes and sizes categories without null checks.
		if (categories == null) {
			categories = new ArrayList<Category>();
		}


		// With a parent category, a "全部分类" item carrying pCateId goes first, and cateIndex shifts
		// by one to keep pointing at the same row. Example: position 2 becomes 3, and a missing
		// position (-1) becomes 0, the "全部分类" row.
		if (pCateId != -1) {
			// 全部分类选项
			Category allCate = new Category();
			allCate.setCategoryId(pCateId);
			allCate.setCategoryName("全部分类");
			categories.add(0, allCate);

			cateIndex += 1;
		}
		// Guards against indexing with -1 when no position was passed in navigation mode.
		if (cateIndex < 0)
			cateIndex = 0;
		AppUtils.logNoOp("catePosition>>>" + cateIndex);

		// A single entry makes 0 the only valid index, whatever position was passed.
		if (categories.size() == 1)
			cateIndex = 0;

		// Skipped on an empty list so that get(cateIndex) cannot throw.
		if (categories.size() > 0)
			cateText.setText(categories.get(cateIndex).getCategoryName());
	}

	@Override
	public View createContentView() {
		// Inflates the content layout and wires it up in one step, then hands the root view back
		// to the base activity.
		rootView = AppUtils
				.inflateViewIn(context, R.layout.aty_goods);

		initContentView(rootView);

		return rootView;
	}

	@Override
	protected void initContentView(View rootView) {
		topImage = (ImageView) rootView.findViewById(R.id.ivTop);

		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		contentList = (PullableListView) rootView
				.findViewById(R.id.content_view);
		contentList.setOnLoadListener(this);

		// products is null before the first response, so load-more starts disabled; a full page of
		// 15 re-enables it.
		if (products == null || products.size() < pageSize) {
			contentList.setHasMoreData(false);
		} else {
			contentList.setHasMoreData(true);
		}

		shopCartIcon = (ImageView) rootView.findViewById(R.id.ivShopCart);

		serviceIcon = (ImageView) rootView.findViewById(R.id.ivService);
		customIcon = (ImageView) rootView.findViewById(R.id.ivCustom);
		designerIcon = (ImageView) rootView.findViewById(R.id.ivDesigner);

		// The service icon stays visible only when "clayer" is "1" or "allow_kfdistro" is "true".
		if ("1".equals(PrefsStore.loadString("clayer"))
				|| "true".equals(PrefsStore
				.loadString("allow_kfdistro"))) {

		} else {
			serviceIcon.setVisibility(View.GONE);
		}

		// Shares the same products reference; later loads call setProducts again and then
		// notifyDataSetChanged.
		productAdapter = new CommodityAdapter(this);
		productAdapter.setProducts(products);
		contentList.setAdapter(productAdapter);
		contentList.setOnItemClickListener(productItemClickListener);


		bindClickListeners();
		initMenus();

		// Attributes exist only in product-list mode. needReload is still false on the first pass,
		// so loadCateAttrs only fills allAttrs here and does not request the list.
		if ((needReload || firstLoad) && pCateId != -1) {
			loadCateAttrs();
			firstLoad = false;
		}
	}

	/**
	 * 检查该分类是否已在本地存在
	 */
	private void loadCateAttrs() {

		// A stored "cateId_<id>" JSON string means cached attributes for this category; without it
		// they are fetched.
		if (TextUtils.isEmpty(PrefsStore.loadString("cateId_" + cateId))) {

			this.loadSearchAttrs(cateId);
		} else {

			// Calendar.MONTH is 0-based, and the stored month is compared in the same form.
			Calendar calendar = Calendar.getInstance();
			int month = calendar.get(Calendar.MONTH);
			int date = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			// 将日、时、分转换为分钟
			int currentTime = date * 24 * 60 + hour * 60 + minute;
			// 缓存的月份，避免跨月
			int cachedMonth = PrefsStore.loadInt("month", 0);
			// Cache lifetime in minutes; with the default 0 the cache counts only within the same
			// minute.
			int cacheMinutes = PrefsStore
					.loadInt("catecacheexpired", 0);

			// The cache is used only in the same month and within cacheMinutes of the stored time,
			// counted as minutes from the start of the month. Example: day 5 at 10:30 gives
			// 5*1440+630 = 7830; with a stored 7800 and a lifetime of 60, 30 ≤ 60 and the cache is
			// used.
			if (month == cachedMonth && (currentTime - PrefsStore
					.loadInt("currenttime", 0)) <= cacheMinutes) {

				String json = PrefsStore.loadString("cateId_" + cateId);
				List<Attr> result = JsonUtils.parseAttrs(json);

				// Appends rather than replaces; the category-change paths clear allAttrs before
				// calling here.
				if (result != null && result.size() > 0) {

					allAttrs.addAll(result);

				}

				// Set only after a tab or category change, so the list reloads once the new
				// category's attributes are in place.
				if (needReload) {
					requestGoodsList();
				}

			} else {
				this.loadSearchAttrs(cateId);
			}
		}
	}

	@Override
	public void reloadData() {
		AppUtils.logNoOp("LoadResult>>>>load");
		if (!AppUtils.isNetworkAvailable()) {// 无网络
			AppUtils.showToastResource(R.string.not_network);
			showErrorState();
			return;
		}
		// Mode 1 shows no loading dialog and none of the refresh or load-more result handling
		// runs.
		loadMode = 1;
		requestGoodsList();
	}

	/**
	 * 加载商品列表
	 */
	private void requestGoodsList() {

		// Query parameters are built from the current field values on every call, so callers set
		// those fields and reset paging before calling.
		RequestParams params = new RequestParams();
		// user_id is sent only in product-list mode; a guest sends "0".
		if (pCateId != -1) {
			if (TextUtils.isEmpty(PrefsStore.getUserId())) {
				params.put("user_id", "0");
			} else {
				params.put("user_id", "" + PrefsStore.getUserId());
			}
		}

		params.put("page_index", "" + pageIndex);
		params.put("page_size", "" + pageSize);

		// The category goes under "cate_id" in product-list mode and under "cate" in navigation
		// mode.
		if (pCateId != -1) {
			params.put("cate_id", "" + cateId);
		} else {
			params.put("cate", "" + cateId);
		}

		if (!TextUtils.isEmpty(searchKeyword)) {
			params.put("goods_name", searchKeyword);
		}

		if (!TextUtils.isEmpty(priceOrder)) {
			params.put("orderby", priceOrder);
		}

		// priceOrder is sent as "orderby" in both modes; in navigation mode "sortfield" says
		// whether that direction applies to price or to time.
		if (!TextUtils.isEmpty(sortField) && pCateId == -1) {
			params.put("sortfield", sortField);
		}

		// Shelf-time ordering has its own parameter only in product-list mode.
		if (!TextUtils.isEmpty(timeOrder) && pCateId != -1) {
			params.put("ctime_orderby", timeOrder);
		}

		if (!TextUtils.isEmpty(starlevOrder)) {
			params.put("starlev_orderby", "" + starlevOrder);
		}

		if (!TextUtils.isEmpty(lfPriceOrder)) {
			params.put("lfprice_orderby", "" + lfPriceOrder);
		}

		// Committed attribute pairs first, then the length segment. Example: attrsParam
		// "12-40,12-41", lengthAttrId 7, min "100", max empty gives "12-40,12-41,7-0-100-0".
		if (!TextUtils.isEmpty(attrsParam) && pCateId != -1) {
			String attrs = attrsParam;

			// 若长度类型属性已选择

			if (!TextUtils.isEmpty(minLength)
					&& !TextUtils.isEmpty(maxLength)) {
				attrs += ("," + lengthAttrId + "-0-" + minLength + "-" + maxLength);
			} else if (!TextUtils.isEmpty(minLength)) {
				attrs += ("," + lengthAttrId + "-0-" + minLength + "-0");

			} else if (!TextUtils.isEmpty(maxLength)) {
				attrs += ("," + lengthAttrId + "-0-0-" + maxLength);
			}

			params.put("attrs", attrs);
		} else {
			// Without selected attribute values only the length segment is sent, e.g. an empty min
			// and max "300" with lengthAttrId 7 gives "7-0-0-300"; in navigation mode nothing is
			// sent.
			String attrs;

			// 若长度类型属性已选择

			if (!TextUtils.isEmpty(minLength)
					&& !TextUtils.isEmpty(maxLength)) {
				attrs = lengthAttrId + "-0-" + minLength + "-" + maxLength;
			} else if (!TextUtils.isEmpty(minLength)) {
				attrs = lengthAttrId + "-0-" + minLength + "-0";
			} else if (!TextUtils.isEmpty(maxLength)) {
				attrs = lengthAttrId + "-0-0-" + maxLength;
			} else {
				attrs = "";
			}

			if (!TextUtils.isEmpty(attrs) && pCateId != -1)
				params.put("attrs", attrs);
		}

		// The two 0/1 flags are sent only when set, so 0 leaves the parameter out.
		if (this.onlyOwnSelf == 1) {
			params.put("only_pltself", "" + onlyOwnSelf);
		}

		if (this.onlyNotReserved == 1) {
			params.put("only_notreserved", "" + onlyNotReserved);
		}

		if (!TextUtils.isEmpty(minPrice)) {

			params.put("PriceMin", minPrice);
		}

		if (!TextUtils.isEmpty(maxPrice)) {
			params.put("PriceMax", maxPrice);
		}

		// 若以精选分类进入
		if (rootCateId == specialCateId8) {
			// Entry through is_best overrides the popup's toggle, so this list always asks for
			// is_best=1.
			params.put("is_best", "1");
		} else {
			params.put("is_best", "" + isBest);
		}

		// Product-list endpoint; navigation mode switches to GetNavigateList just below.
		String url = "https://api.shop.example/api/product/GetList";

		if (pCateId == -1) {
			url = "https://api.shop.example/api/Goods/GetNavigateList";
		}

		// Root category 15 always uses the navigation endpoint with cate "15". In product-list
		// mode the chosen category is also sent as "cateId".
		if (rootCateId == specialCateId15) {
			if (pCateId != -1) {
				params.put("cateId", "" + cateId);
			}

			params.put("cate", "15");
			url = "https://api.shop.example/api/Goods/GetNavigateList";

		}

		AppUtils.logNoOp(">>>" + params.toString());

		AppUtils.logNoOp("pCateId>>>" + pCateId);
		// The blocking loading dialog appears only for loadMode 0; refresh and load-more show
		// their own indicators.
		if (loadMode == 0)
			LoadingHelper.show(this);
		// A GET with the parameters appended as the query string; the response is handled as a raw
		// string.
		StringRequest request = new StringRequest(Request.Method.GET, url + "?"
				+ params.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Switches the base view back to content, also after an earlier empty or error
				// state.
				showContentState();
				if (loadMode == 0)
					LoadingHelper.dismiss();

				// 0 ends the pull-to-refresh as a success; the error path passes 1.
				if (loadMode == refreshMode)
					refreshLayout.showResult(0);

				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);
					if (loadMode == loadMoreMode) {
						// The next page is appended 1.5 s after the response arrives. Until then
						// contentList stays in its loading state, and finishLoading is called
						// inside the delayed message.
						new Handler() {

							@Override
							public void handleMessage(Message msg) {
								contentList.finishLoading();

								List<Product> newProducts = null;

								newProducts = JsonUtils.parseProducts(response);

								// An empty page ends paging and rolls pageIndex back, so that page
								// is asked for again by a later pull.
								if (newProducts == null
										|| newProducts.size() == 0) {
									contentList.setHasMoreData(false);

									pageIndex = lastPageIndex;
									AppUtils.showToast("已经加载完全部商品");
								} else {

									products.addAll(newProducts);

									// A short page is the last one: for example, 9 items against
									// pageSize 15 switches load-more off.
									if (newProducts.size() < pageSize) {
										AppUtils.showToast("已经加载完全部商品");
										contentList.setHasMoreData(false);
									} else {
										contentList.setHasMoreData(true);
									}

									productAdapter.setProducts(products);
									productAdapter.notifyDataSetChanged();
								}
							}

						}.sendEmptyMessageDelayed(0, 1500);

					} else {
						// 首次加载或者筛选过刷新
						products = JsonUtils.parseProducts(response);

						// An empty or unparsable result shows the empty view. The adapter still
						// receives the value, so old rows do not stay on screen.
						if (products == null || products.size() == 0) {
							showEmptyState();
						} else {
							if (products.size() < pageSize) {
								contentList.setHasMoreData(false);
							} else {
								contentList.setHasMoreData(true);
							}
							AppUtils.logNoOp("返回：" + products.size());
						}

						if (productAdapter != null) {
							productAdapter.setProducts(products);
							productAdapter.notifyDataSetChanged();
						}

						// A new first page starts at the top of the list.
						if (contentList != null) {
							contentList.setSelection(0);
						}
					}

				} else {
					// An empty response body changes neither paging nor the list.
					AppUtils.showToast("数据加载失败！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows the error view for every failure, including a failed load-more.
				showErrorState();
				// Every failure restores pageIndex. After a sort, filter or category change
				// lastPageIndex is 1, so this leaves page 1.
				pageIndex = lastPageIndex;
				if (loadMode == 0)
					LoadingHelper.dismiss();

				// Ends whichever indicator started this request: a failed refresh, or a load-more
				// still spinning.
				if (loadMode == refreshMode)
					refreshLayout.showResult(1);

				if (loadMode == loadMoreMode)
					contentList.finishLoading();

				if (error != null && error.networkResponse != null) {

					// HTTP 401 starts a token refresh; this request is not re-sent here, so the
					// user must reload.
					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						// 重新刷新token
						TokenRefresher.refreshToken(context);
					} else {
						AppUtils.showToast("数据异常");
					}
				} else {
					AppUtils.showToast("数据异常");
				}
			}
		}) {

			// The bearer token is read from PrefsStore when Volley sends the request, so a
			// refreshed token takes effect on the next request.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};
		// Volley delivers both listeners on the main thread, so they may touch views directly.
		MyApplication.getSharedInstance().addToRequestQueue(request);

	}

	/**
	 * 获取当前分类下的所有属性
	 */
	private void loadSearchAttrs(int cateId) {
		// Offline, the attributes are skipped but a pending list reload still runs.
		if (!AppUtils.isNetworkAvailable()) {
			if (needReload) {
				requestGoodsList();
			}
			return;
		}
		StringRequest request = new StringRequest(Request.Method.GET,
				"https://api.shop.example/api/Goods/GetSearchAttrs?cate_id=" + cateId, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingHelper.dismiss();
				if (!TextUtils.isEmpty(response)) {
					AppUtils.logNoOp("返回结果：" + response);

					// The raw response is cached under the activity's current cateId. Every call
					// here passes that same value, so the cache key matches the query.
					List<Attr> result = JsonUtils.parseAttrs(response);

					PrefsStore.saveString("cateId_" + GoodsActivity.this.cateId, response);

					Calendar calendar = Calendar.getInstance();
					int date = calendar.get(Calendar.DATE);

					// Saves the day of month under "cateId_<id>_time".
					PrefsStore.saveInt("cateId_" + GoodsActivity.this.cateId
							+ "_time", date);

					if (result != null && result.size() > 0) {
						allAttrs.addAll(result);
						AppUtils.logNoOp(">>>>" + allAttrs.size());
					}
				}

				// The list reload waits for the attributes, so the filter menu and the list match
				// the same category.
				if (needReload) {
					requestGoodsList();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				LoadingHelper.dismiss();
				// A failed attribute request still reloads the list; the filter popup then shows
				// no attribute rows.
				if (needReload) {
					requestGoodsList();
				}
				if (error != null && error.networkResponse != null) {

					if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						// 重新刷新token
						TokenRefresher.refreshToken(context);
					} else {
						AppUtils.showToast("数据异常");
					}
				} else {
					AppUtils.showToast("数据异常");
				}

			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken());
				return headers;
			}
		};

		MyApplication.getSharedInstance().addToRequestQueue(request);
	}

	/**
	 * 二级分类选择菜单
	 */
	private void initCateMenu() {
		// Built once. The popup, its adapter and the list view are then updated in place by the
		// tab and parent-category listeners.
		if (cateSelectPopup != null)
			return;

		View menuView = null;

		// 搜索时显示两级分类菜单
		if (!TextUtils.isEmpty(searchKeyword)) {
			// Search results use the two-column parent/child layout; otherwise a single list
			// reuses the sort popup's layout.
			menuView = AppUtils.inflateViewIn(context, R.layout.double_list);
		} else {
			menuView = AppUtils.inflateViewIn(context, R.layout.pop_price);
		}

		if (cateSelectPopup == null)
			cateSelectPopup = new PopupWindow(menuView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		cateSelectPopup.setAnimationStyle(R.style.menuAnimBottom);

		// In search mode categories holds first-level parents, shown in the left column.
		if (!TextUtils.isEmpty(searchKeyword)) {
			parentCateList = (ListView) menuView.findViewById(R.id.parentList);
			cateChildList = (ListView) menuView.findViewById(R.id.childrenList);

			// 一级分类菜单
			parentCateAdapter = new CategoryMenuAdapter(this);
			parentCateAdapter.setCategories(categories, 0);
			parentCateList.setAdapter(parentCateAdapter);
			parentCateList.setOnItemClickListener(parentCateClickListener);

			// Each parent gets a copy of itself as its first child, so picking the first child
			// searches the whole parent. This changes the shared categories list.
			for (int i = 0; i < categories.size(); i++) {
				Category cate = new Category();
				cate.setCategoryId(categories.get(i).getCategoryId());
				cate.setCategoryName("" + categories.get(i).getCategoryName());

				if (categories.get(i).getChildren() != null)
					categories.get(i).getChildren().add(0, cate);
				else {
					List<Category> children = new ArrayList<Category>();
					children.add(0, cate);
					categories.get(i).setChildren(children);
				}
			}
		} else {
			cateChildList = (ListView) menuView.findViewById(R.id.listView);
		}

		cateAdapter = new SelectableItemAdapter(this);

		String[] items = new String[categories.size()];

		// In search mode the right column first shows just the first parent's self-copy;
		// parentCateClickListener fills it properly.
		if (!TextUtils.isEmpty(searchKeyword)) {
			items = new String[1];

			items[0] = categories.get(0).getChildren().get(0).getCategoryName();
		} else {
			for (int i = 0; i < items.length; i++) {
				items[i] = categories.get(i).getCategoryName();

				AppUtils.logNoOp(">>>" + categories.get(i).getCategoryName());
			}
		}

		cateAdapter.setItems(items);
		// Highlights the row chosen at launch, as adjusted in initViews.
		cateAdapter.setSelectedPosition(cateIndex);
		cateChildList.setAdapter(cateAdapter);

		// The popup is capped at half the screen height; the two-column search menu always uses
		// exactly half.
		if (screenHelper.getScreenHeight() / 2 < measureListHeight(cateChildList)) {
			cateSelectPopup.setHeight(screenHelper.getScreenHeight() / 2);
		}

		if (!TextUtils.isEmpty(searchKeyword)) {
			cateSelectPopup.setHeight(screenHelper.getScreenHeight() / 2);
		}

		cateChildList.setOnItemClickListener(cateChildClickListener);

		cateSelectPopup.setFocusable(true);
		cateSelectPopup.setOutsideTouchable(true);

		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it on older platform versions.
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.transparent));
		cateSelectPopup.setBackgroundDrawable(cd);

		// Each popup clears its own label's highlight when it closes, however it was closed.
		cateSelectPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						cateText.setSelected(false);
					}
				});

	}

	/**
	 * 分类选项卡点击事件
	 */
	private AdapterView.OnItemClickListener cateTabClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			// A repeated tap on the current tab, or a position with no category, does nothing.
			if (selectedTabIndex == position) {
				return;
			}

			if (categories.size() <= position) {
				return;
			}

			cateTabList.setSelection(position);
			selectedTabIndex = position;
			cateTabAdapter.setSelectedPosition(position);

			// Records the mode before the switch to detect a change between navigation and
			// product-list mode.
			boolean wasNavigate = pCateId == -1;

			// Tab 0 lists the whole root category in navigation mode; any other tab uses
			// product-list mode with pCateId set to rootCateId.
			if (position == 0) {
				pCateId = -1;
				topCateLayout.setVisibility(View.GONE);
			} else {
				pCateId = rootCateId;

				topCateLayout.setVisibility(View.VISIBLE);
			}

			// 列表类型变化时按新类型重建排序菜单
			if (wasNavigate != (pCateId == -1)) {
				// Nulling the popup makes initSortMenu build the item set and listener for the new
				// mode, and all order fields reset to "综合排序".
				priceSortPopup = null;
				initSortMenu();
				sortIndex = 0;
				orderByText.setText("综合排序");
				priceOrder = "";
				sortField = "";
				timeOrder = "";
				starlevOrder = "";
				lfPriceOrder = "";
			}

			// Every tab change starts again from page 1 with the loading dialog.
			loadMode = 0;
			pageIndex = 1;
			lastPageIndex = 1;

			// Navigation mode queries the root category and has no attributes to load.
			if (pCateId == -1) {
				cateId = rootCateId;

				requestGoodsList();
			} else {

				// The first child is the "全部分类" entry added in initViews, which carries the tab's
				// own id.
				cateIndex = 0;
				cateText.setText(categories.get(position).getChildren().get(0).getCategoryName());

				String[] items = new String[categories.get(position).getChildren().size()];

				for (int i = 0; i < items.length; i++) {
					items[i] = categories.get(position).getChildren().get(i)
							.getCategoryName();

					AppUtils.logNoOp(">>>"
							+ categories.get(position).getChildren().get(i)
							.getCategoryName());

				}

				// Without a category menu there is nowhere to show the tab's children, so no
				// request is made.
				if (cateAdapter == null) {
					return;
				}

				cateAdapter.setItems(items);
				cateAdapter.setSelectedPosition(0);
				cateAdapter.notifyDataSetChanged();

				// Resizes the shared category popup to the new child list, up to half the screen.
				if (screenHelper.getScreenHeight() / 2 < measureListHeight(cateChildList)) {
					cateSelectPopup.setHeight(screenHelper.getScreenHeight() / 2);
				} else {
					cateSelectPopup.setHeight(measureListHeight(cateChildList));
				}

				cateId = categories.get(position).getChildren().get(0).getCategoryId();

				// 更新商品列表

				needReload = true;
				// A new category drops every committed and pending filter, because attribute ids
				// belong to the old category.
				minPrice = null;
				maxPrice = null;
				minLength = null;
				maxLength = null;

				yanxuanFilter = 0;
				determinedFilter = 0;
				parkFilter = 0;

				pendingAttrValues.clear();
				confirmedAttrValues.clear();
				// The committed flags take the freshly zeroed toggle values, so both sides are 0.
				onlyNotReserved = determinedFilter;
				onlyOwnSelf = parkFilter;
				isBest = yanxuanFilter;
				attrsParam = "";

				// allAttrs is cleared because loadCateAttrs appends to it.
				allAttrs.clear();
				selectedAttrs.clear();

				// A tab whose only child is "全部分类" hides the category bar and loads the list
				// without attributes.
				if (categories.get(position).getChildren().size() == 1) {
					topCateLayout.setVisibility(View.GONE);
					requestGoodsList();
				} else {
					loadCateAttrs();
				}

			}
		}
	};

	/**
	 * 商品项点击
	 */
	private AdapterView.OnItemClickListener productItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Offline taps are ignored instead of opening a detail page that cannot load.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastResource(R.string.not_network);
				return;
			}
			// position indexes products directly, because contentList has no header rows.
			startActivity(new Intent(context, ProductInfoActivity.class)
					.putExtra("productId", products.get(position).getProductId()));
		}
	};

	public void initMenus() {
		// Category, sort and service popups always exist after this; the filter popup exists only
		// in product-list mode.
		initCateMenu();
		initSortMenu();

		if (pCateId != -1)
			initFilterMenu();

		initServiceMenu();
	}

	/**
	 * 列表排序菜单
	 */
	private void initSortMenu() {
		// Built once per mode; the tab listener nulls priceSortPopup to force a rebuild.
		if (priceSortPopup != null)
			return;

		View menuView = AppUtils
				.inflateViewIn(context, R.layout.pop_price);

		if (priceSortPopup == null)
			priceSortPopup = new PopupWindow(menuView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		priceSortPopup.setAnimationStyle(R.style.menuAnimBottom);

		ListView listView = (ListView) menuView.findViewById(R.id.listView);
		sortAdapter = new SelectableItemAdapter(this);

		// Three item sets whose indexes match the switch cases of the listeners: 6 items by
		// default, 8 for parent category 10 (adds 立方价), and 5 for navigation mode (no 星级).
		String[] items = {"综合排序", "星级排序", "价格从高到低", "价格从低到高",
				"上架时间 ↓", "上架时间 ↑"};

		String [] sellorderItem={"综合排序", "星级排序", "价格从高到低","价格从低到高", "上架时间 ↓",
				"上架时间 ↑", "立方价↓", "立方价↑"};

		String [] navItem={"综合排序", "价格从高到低","价格从低到高", "上架时间 ↓", "上架时间 ↑"};

		sortAdapter.setSelectedPosition(0);

		if (pCateId == -1)
			sortAdapter.setItems(navItem);
		else if (pCateId == specialCateId10) {
			sortAdapter.setItems(sellorderItem);
		} else {
			sortAdapter.setItems(items);
		}

		listView.setAdapter(sortAdapter);

		// Navigation mode needs the listener that maps rows to sortfield plus direction.
		if (pCateId == -1)
			listView.setOnItemClickListener(navSortClickListener);
		else
			listView.setOnItemClickListener(sortClickListener);

		priceSortPopup.setFocusable(true);
		priceSortPopup.setOutsideTouchable(true);

		// Same transparent background as the other popups, so outside taps close it.
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.transparent));
		priceSortPopup.setBackgroundDrawable(cd);
		priceSortPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						orderByText.setSelected(false);
					}
				});
	}

	/**
	 * 商品属性筛选菜单
	 */
	private void initFilterMenu() {
		if (filterPopup != null)
			return;

		// The header with toggles and price and length inputs is added above the attribute rows of
		// the same list.
		View menuView = AppUtils.inflateViewIn(context,
				R.layout.popwin_home);

		View filterHeader = AppUtils.inflateViewIn(context,
				R.layout.shaixuan_head);

		// Full-screen popup; the soft-input mode resizes it so the number inputs stay visible
		// above the keyboard.
		if (filterPopup == null)
			filterPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

		filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		yanxuanText = (TextView) filterHeader.findViewById(R.id.tvYanxuan);
		determinedText = (TextView) filterHeader
				.findViewById(R.id.tvDetermined);
		parkText = (TextView) filterHeader.findViewById(R.id.tvPark);
		LinearLayout priceLayout = (LinearLayout) filterHeader
				.findViewById(R.id.llPrice);

		String clayer = PrefsStore.loadString("clayer");
		// The price range inputs are shown only when "clayer" is "1".
		if (!clayer.equals("1")) {
			priceLayout.setVisibility(View.GONE);
		}

		minPriceInput = (EditText) filterHeader.findViewById(R.id.etMinPrice);
		maxPriceInput = (EditText) filterHeader.findViewById(R.id.etMaxPrice);

		// The toggles change only the uncommitted *Filter fields; nothing is sent until OK.
		yanxuanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					yanxuanFilter = 0;
					v.setSelected(false);
				} else {
					v.setSelected(true);
					yanxuanFilter = 1;
				}
			}
		});

		determinedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					determinedFilter = 0;
					v.setSelected(false);
				} else {
					v.setSelected(true);
					determinedFilter = 1;
				}
			}
		});

		parkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					parkFilter = 0;
					v.setSelected(false);
				} else {
					v.setSelected(true);
					parkFilter = 1;
				}
			}
		});

		lengthLayout = (LinearLayout) filterHeader
				.findViewById(R.id.llLength);
		minLengthInput = (EditText) filterHeader
				.findViewById(R.id.etMinLength);
		maxLengthInput = (EditText) filterHeader
				.findViewById(R.id.etMaxLength);

		View resetBtn = menuView.findViewById(R.id.btnReset);

		// Reset clears only the popup's working state; the committed filters and the list stay as
		// they are until OK.
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yanxuanFilter = 0;
				determinedFilter = 0;
				parkFilter = 0;

				yanxuanText.setSelected(false);
				determinedText.setSelected(false);
				parkText.setSelected(false);

				minPriceInput.setText("");
				maxPriceInput.setText("");

				minLengthInput.setText("");
				maxLengthInput.setText("");

				// 重置所选的属性值
				for (int a = 0; a < selectedAttrs.size(); a++) {
					if (selectedAttrs.get(a).getAttrValues() != null)
						for (int b = 0; b < selectedAttrs.get(a).getAttrValues()
								.size(); b++) {
							selectedAttrs.get(a).getAttrValues().get(b)
									.setSelect(false);
						}
				}

				// With pending emptied and every copy unselected, the next OK commits no attribute
				// values.
				pendingAttrValues.clear();
				filterAdapter.setAttributes(toAttributes(selectedAttrs));
			}
		});

		View okBtn = menuView.findViewById(R.id.btnOk);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty inputs become "", which requestGoodsList treats as unset.
				minLength = minLengthInput.getText().toString();
				maxLength = maxLengthInput.getText().toString();

				minPrice = minPriceInput.getText().toString();
				maxPrice = maxPriceInput.getText().toString();

				// The edited pending list becomes the committed list; an empty pending list clears
				// it.
				if (pendingAttrValues.size() > 0) {
					confirmedAttrValues.clear();
					for (int i = 0; i < pendingAttrValues.size(); i++) {
						confirmedAttrValues.add(pendingAttrValues.get(i));
					}
				} else {
					confirmedAttrValues.clear();
				}

				// 更新主属性的所选值
				for (int m = 0; m < allAttrs.size(); m++) {
					if (allAttrs.get(m).getAttrValues() != null) {
						for (int n = 0; n < allAttrs.get(m).getAttrValues()
								.size(); n++) {
							if (selectedAttrs.size() > m) {
								allAttrs.get(m)
										.getAttrValues()
										.get(n)
										.setSelect(
												selectedAttrs.get(m)
														.getAttrValues().get(n)
														.isSelect());
							}
						}
					}
				}

				// Commits the three toggles as the request flags.
				isBest = yanxuanFilter;
				onlyNotReserved = determinedFilter;
				onlyOwnSelf = parkFilter;

				AppUtils.logNoOp("only_notreserved>>>>" + onlyNotReserved);
				// Joins the committed pairs, e.g. ["12-40", "15-3"] gives "12-40,15-3".
				attrsParam = "";
				for (int j = 0; j < confirmedAttrValues.size(); j++) {

					if (j == 0) {
						attrsParam = confirmedAttrValues.get(j);
					} else {
						attrsParam += ("," + confirmedAttrValues.get(j));
					}
				}

				// A new filter always starts from page 1 with the loading dialog.
				loadMode = 0;
				pageIndex = 1;
				lastPageIndex = 1;

				filterPopup.dismiss();

				requestGoodsList();
			}
		});

		ListView filterListView = (ListView) menuView
				.findViewById(R.id.listView);

		filterListView.addHeaderView(filterHeader);

		// A tap toggles one value's select flag and its "attrId-valueId" entry in
		// pendingAttrValues: attr 12 value 40 adds "12-40", and a second tap removes it.
		filterAdapter = new AttributeFilterAdapter2(this,
				new AttributeFilterAdapter.OnAttributeClickListener() {
					@Override
					public void onAttributeClick(int group, int child) {
						// 判断信息是否存在
						if (selectedAttrs.size() <= group
								|| selectedAttrs.size() == 0
								|| selectedAttrs.get(group).getAttrValues()
								.size() == 0) {
							return;
						}
						if (selectedAttrs.get(group).getAttrValues()
								.get(child).isSelect()) {
							selectedAttrs.get(group).getAttrValues().get(child)
									.setSelect(false);
						} else {
							selectedAttrs.get(group).getAttrValues().get(child)
									.setSelect(true);
						}

						// The key format matches what attrsParam joins and the server expects in
						// "attrs".
						String attrValueAndId = selectedAttrs.get(group)
								.getAttr_id()
								+ "-"
								+ selectedAttrs.get(group).getAttrValues()
								.get(child).getAttrval_id();

						if (pendingAttrValues.contains(attrValueAndId)) {
							pendingAttrValues.remove(attrValueAndId);
						} else {
							pendingAttrValues.add(attrValueAndId);
						}
						filterAdapter.setAttributes(toAttributes(selectedAttrs));
					}
				});

		filterListView.setAdapter(filterAdapter);

		filterPopup.setFocusable(true);
		filterPopup.setOutsideTouchable(true);

		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.transparent));
		filterPopup.setBackgroundDrawable(cd);

		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				filterText.setSelected(false);
			}
		});
	}

	/**
	 * The filter list's rows for these attributes, with their values and select flags. Input type
	 * 1 keeps the rows' own length fields hidden: the length range is typed in the header.
	 */
	private List<Attribute> toAttributes(List<Attr> attrs) {
		// Builds new row objects on each call, so the adapter never holds the Attr models
		// themselves.
		List<Attribute> attributes = new ArrayList<Attribute>();
		for (Attr attr : attrs) {
			Attribute attribute = new Attribute();
			attribute.setAttributeName(attr.getAttr_name());
			attribute.setInputtype(1);
			List<AttributeValue> values = new ArrayList<AttributeValue>();
			if (attr.getAttrValues() != null) {
				for (AttrValue attrValue : attr.getAttrValues()) {
					AttributeValue value = new AttributeValue();
					value.setAttrvalueId(attrValue.getAttrval_id());
					value.setAttrvalue(attrValue.getAttr_value());
					value.setSelect(attrValue.isSelect());
					values.add(value);
				}
			}
			attribute.setAttributevalueEntitys(values);
			attributes.add(attribute);
		}
		return attributes;
	}

	/**
	 * 客服信息弹框
	 */
	private void initServiceMenu() {
		if (servicePopup != null)
			return;

		// The phone, pre-sales, after-sales and complaint entries all route their clicks through
		// this activity's onClick.
		View menuView = AppUtils.inflateViewIn(context, R.layout.pop_service);

		// 控件
		TextView tvPhone = (TextView) menuView.findViewById(R.id.tvPhone);

		// 售前，售后，投诉的客服
		TextView tvSq = (TextView) menuView.findViewById(R.id.tvSq);
		TextView tvSh = (TextView) menuView.findViewById(R.id.tvSh);
		TextView tvTs = (TextView) menuView.findViewById(R.id.tvTs);


		// 事件
		tvPhone.setOnClickListener(this);
		tvSq.setOnClickListener(this);
		tvSh.setOnClickListener(this);
		tvTs.setOnClickListener(this);

		if (servicePopup == null)
			servicePopup = new PopupWindow(menuView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		servicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		servicePopup.setFocusable(true);
		servicePopup.setOutsideTouchable(true);

		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.transparent));

		// Measures with unspecified specs before the popup is ever shown, so its height is known
		// for positioning it above the icon.
		servicePopup.getContentView().measure(0, 0);
		serviceMenuHeight=servicePopup.getContentView().getMeasuredHeight();

		AppUtils.logNoOp("height>>>>"+serviceMenuHeight);

		servicePopup.setBackgroundDrawable(cd);
	}

	@Override
	public void onClick(View v) {
		// Offline, every click handled here is ignored, including the cart and the service
		// entries.
		if (!AppUtils.isNetworkAvailable()) {// 无网络
			AppUtils.showToastResource(R.string.not_network);
			return;
		}

		// The tapped view's screen position: x is the drop-down offset, and y is used to place the
		// service popup above the icon.
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);

		switch (v.getId()) {
			case R.id.llOrderby:
				orderByText.setSelected(true);
				if (priceSortPopup == null)
					initSortMenu();
				// showAsDropDown anchors each popup below its own bar.
				priceSortPopup.showAsDropDown(orderByLayout, loc[0], 0);
				break;
			case R.id.llShuaixuan:
				if(allAttrs==null){
					return;
				}
				filterText.setSelected(true);
				if (filterPopup == null)
					initFilterMenu();
				// 给筛选按钮赋值
				yanxuanFilter = isBest;
				parkFilter = onlyOwnSelf;
				determinedFilter = onlyNotReserved;

				// Syncs the toggle views with the committed flags, so edits left uncommitted last
				// time are not shown.
				if (yanxuanFilter == 1) {
					yanxuanText.setSelected(true);
				} else {
					yanxuanText.setSelected(false);
				}

				if (determinedFilter == 1) {
					determinedText.setSelected(true);
				} else {
					determinedText.setSelected(false);
				}

				if (parkFilter == 1) {
					parkText.setSelected(true);
				} else {
					parkText.setSelected(false);
				}

				// Inputs are refilled from the committed values for the same reason.
				if (!TextUtils.isEmpty(minPrice)) {
					minPriceInput.setText(minPrice);
				} else {
					minPriceInput.setText("");
				}

				if (!TextUtils.isEmpty(maxPrice)) {
					maxPriceInput.setText(maxPrice);
				} else {
					maxPriceInput.setText("");
				}

				if (!TextUtils.isEmpty(minLength)) {
					minLengthInput.setText(minLength);
				} else {
					minLengthInput.setText("");
				}

				if (!TextUtils.isEmpty(maxLength)) {
					maxLengthInput.setText(maxLength);
				} else {
					maxLengthInput.setText("");
				}

				// Rebuilds the working copies: pending from confirmed, and selectedAttrs as a deep
				// copy of allAttrs.
				selectedAttrs.clear();
				pendingAttrValues.clear();

				// 把所选的属性赋值
				for (int i = 0; i < confirmedAttrValues.size(); i++) {
					pendingAttrValues.add(confirmedAttrValues.get(i));
				}

				// The first attribute whose name contains "长" supplies lengthAttrId and shows the
				// length inputs, but only when "clayer" is "1".
				for (int i = 0; i < allAttrs.size(); i++) {
					if (!TextUtils.isEmpty(allAttrs.get(i).getAttr_name())) {
						if (allAttrs.get(i).getAttr_name().contains("长")) {

							String clayer = PrefsStore.loadString("clayer");

							if (clayer.equals("1")) {
								lengthAttrId = allAttrs.get(i).getAttr_id();
								lengthLayout.setVisibility(View.VISIBLE);
								break;
							}

						}
					}
				}

				// A field-by-field copy, so toggling values in the popup leaves allAttrs unchanged
				// until OK.
				for (int i = 0; i < allAttrs.size(); i++) {
					Attr attr = new Attr();
					attr.setAlias(allAttrs.get(i).getAlias());
					attr.setAttr_id(allAttrs.get(i).getAttr_id());
					attr.setAttr_name(allAttrs.get(i).getAttr_name());
					attr.setAttr_type(allAttrs.get(i).getAttr_type());
					attr.setCtype(allAttrs.get(i).getCtype());
					attr.setInput_type(allAttrs.get(i).getInput_type());
					attr.setIntro(allAttrs.get(i).getIntro());
					attr.setIs_delete(allAttrs.get(i).getIs_delete());
					attr.setLast_modify(allAttrs.get(i).getLast_modify());
					attr.setSort_order(allAttrs.get(i).getSort_order());

					if (allAttrs.get(i).getAttrValues() != null) {
						List<AttrValue> attrValues = new ArrayList<AttrValue>();

						for (int j = 0; j < allAttrs.get(i).getAttrValues()
								.size(); j++) {

							AttrValue attrValue = new AttrValue();
							attrValue.setAttr_id(allAttrs.get(i).getAttrValues()
									.get(j).getAttr_id());
							attrValue.setAttr_image(allAttrs.get(i)
									.getAttrValues().get(j).getAttr_image());
							attrValue.setAttrSortOrder(allAttrs.get(i)
									.getAttrValues().get(j)
									.getAttrSortOrder());
							attrValue.setAlias(allAttrs.get(i).getAttrValues()
									.get(j).getAlias());
							attrValue.setAttr_alias(allAttrs.get(i)
									.getAttrValues().get(j).getAttr_alias());
							attrValue.setAttr_value(allAttrs.get(i)
									.getAttrValues().get(j).getAttr_value());
							attrValue.setAttrval_id(allAttrs.get(i)
									.getAttrValues().get(j).getAttrval_id());
							attrValue.setAttr_name(allAttrs.get(i)
									.getAttrValues().get(j).getAttr_name());
							attrValue.setSort_order(allAttrs.get(i)
									.getAttrValues().get(j).getSort_order());
							attrValue.setSelect(allAttrs.get(i).getAttrValues()
									.get(j).isSelect());

							attrValues.add(attrValue);
						}

						attr.setAttrValues(attrValues);
					}

					selectedAttrs.add(attr);
				}
				filterAdapter.setAttributes(toAttributes(selectedAttrs));

				// The popup shows the copy just built, with the committed selections marked.
				filterPopup.showAsDropDown(filterLayout, loc[0], 0);
				break;
			case R.id.llCate:
				cateText.setSelected(true);
				if (cateSelectPopup == null)
					initCateMenu();
				cateSelectPopup.showAsDropDown(cateLayout, loc[0], 0);
				break;
			case R.id.ibShop:
			case R.id.ivShopCart:
				// A guest goes to login with requestLoginCart; onActivityResult then opens the
				// cart after a successful login.
				if (TextUtils.isEmpty(PrefsStore.getUserId())) {
					startActivityForResult(new Intent(GoodsActivity.this,
							LoginActivity.class), requestLoginCart);
				} else {
					startActivity(new Intent(GoodsActivity.this,
							CartActivity.class));
				}
				break;
			case R.id.ivDesigner:
				startActivity(new Intent(context, DesignerActivity.class));
				break;
			case R.id.ivCustom:
				// Same pattern as the cart, with requestLoginCustom leading on to
				// MyCustomActivity.
				if (TextUtils.isEmpty(PrefsStore.getUserId())) {
					startActivityForResult(new Intent(GoodsActivity.this,
							LoginActivity.class), requestLoginCustom);
				} else {

					startActivity(new Intent(this, MyCustomActivity.class));

				}
				break;

			case R.id.ivTop:
				// Scrolls the product list back to the first item.
				contentList.setSelection(0);
				break;

			case R.id.ivService:
				// A guest is sent to login without a result code, so nothing opens afterwards.
				if (TextUtils.isEmpty(PrefsStore.getUserId())) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					if (servicePopup == null) {
						initServiceMenu();
					}

					// Placed at the icon's x, with its bottom at the icon's top, using the
					// measured height.
					servicePopup.showAtLocation(v, Gravity.TOP, loc[0], loc[1]-serviceMenuHeight);

				}
				break;

			// 电话
			case R.id.tvPhone:
				// No stored number means nothing to dial; the popup is closed either way.
				phoneNumber = PrefsStore.loadString("phone");
				if (TextUtils.isEmpty(phoneNumber)) {
					AppUtils.showToast("电话获取异常，无法拨号");
					servicePopup.dismiss();
					return;
				}
				showCallConfirm();
				servicePopup.dismiss();
				break;

			// 售前咨询客服
			case R.id.tvSq:
				// Each service entry needs its stored id; without one a toast is shown and the
				// popup closes.
				if (TextUtils.isEmpty(PrefsStore
						.loadString("prekfId"))) {
					AppUtils.showToast("获取客服异常");
					servicePopup.dismiss();
					return;
				}

				AppUtils.clearNotifications(
						PrefsStore.loadString("prekfId"), context);
				servicePopup.dismiss();
				break;

			// 售后客服
			case R.id.tvSh:
				if (TextUtils.isEmpty(PrefsStore
						.loadString("kfId"))) {
					AppUtils.showToast("获取客服异常");
					servicePopup.dismiss();
					return;
				}
				AppUtils.clearNotifications(
						PrefsStore.loadString("kfId"), context);
				servicePopup.dismiss();
				break;

			// 投诉客服
			case R.id.tvTs:
				AppUtils.clearNotifications("53069", context);
				servicePopup.dismiss();
				startActivity(new Intent(context, DesignerActivity.class));
				break;
		}
	}

	private void bindClickListeners() {
		// The floating buttons share onClick with the bars and the popup entries, so one switch
		// covers every click.
		shopCartIcon.setOnClickListener(this);

		serviceIcon.setOnClickListener(this);
		customIcon.setOnClickListener(this);
		topImage.setOnClickListener(this);

		designerIcon.setOnClickListener(this);
	}

	/**
	 * 一级分类菜单点击事件
	 */
	private AdapterView.OnItemClickListener parentCateClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// 判断是否已经是当前项
			if (selectedParentIndex != position) {
				// Used only in search mode: picking a parent marks it in the left column and loads
				// its children on the right.
				parentCateAdapter.setCategories(categories,
						categories.get(position).getCategoryId());


				String[] items = new String[categories.get(position)
						.getChildren().size()];

				for (int i = 0; i < items.length; i++) {
					items[i] = categories.get(position).getChildren().get(i)
							.getCategoryName();

					AppUtils.logNoOp(">>>"
							+ categories.get(position).getChildren().get(i)
							.getCategoryName());
				}

				// No child is highlighted after switching parents, because the old index points
				// into a different list.
				cateAdapter.setSelectedPosition(-1);
				selectedParentIndex = position;

				cateAdapter.setItems(items);
				cateAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 二级分类项点击事件
	 */
	private AdapterView.OnItemClickListener cateChildClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The popup closes first, even when the tap changes nothing.
			if (cateSelectPopup.isShowing()) {
				cateSelectPopup.dismiss();
			}

			// A repeated tap is ignored except in search mode, where the same index can belong to
			// another parent.
			if (TextUtils.isEmpty(searchKeyword)
					&& cateIndex == position) {
				return;
			}

			cateIndex = position;
			cateAdapter.setSelectedPosition(position);

			// Tab mode (pCateId is one of 9, 8, 15) reads the active tab's children, search mode
			// reads the selected parent's children, and otherwise the flat list is used.
			if (pCateId == specialCateId9 || pCateId == specialCateId8 || pCateId == specialCateId15) {
				cateText.setText(categories.get(selectedTabIndex)
						.getChildren().get(position).getCategoryName());

				cateId = categories.get(selectedTabIndex).getChildren().get(position).getCategoryId();
			} else if (!TextUtils.isEmpty(searchKeyword)) {
				cateText.setText(categories.get(selectedParentIndex)
						.getChildren().get(position).getCategoryName());

				cateId = categories.get(selectedParentIndex).getChildren()
						.get(position).getCategoryId();
			} else {
				cateText.setText(categories.get(position).getCategoryName());
				cateId = categories.get(position).getCategoryId();
			}

			// Any category change starts again from page 1 with the loading dialog.
			loadMode = 0;
			pageIndex = 1;
			lastPageIndex = 1;

			//全局分类不进行属性加载
			if (pCateId == -1) {
				requestGoodsList();
				return;
			}

			// 更新商品列表
			needReload = true;

			// A new category drops all filters, as in the tab listener, because attribute ids
			// belong to the old category.
			minPrice = null;
			maxPrice = null;
			minLength = null;
			maxLength = null;
			yanxuanFilter = 0;
			determinedFilter = 0;
			parkFilter = 0;

			pendingAttrValues.clear();
			confirmedAttrValues.clear();
			onlyNotReserved = determinedFilter;
			onlyOwnSelf = parkFilter;
			isBest = yanxuanFilter;
			attrsParam = "";

			allAttrs.clear();
			selectedAttrs.clear();

			loadCateAttrs();
		}
	};

	/**
	 * 综合排序项点击事件
	 */
	private AdapterView.OnItemClickListener navSortClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Navigation rows map to a sortfield and direction pair, e.g. row 3 gives sortfield
			// "time" with orderby "desc".
			if (priceSortPopup.isShowing()) {
				priceSortPopup.dismiss();
			}

			// A repeated tap on the current sort makes no request.
			if (sortIndex == position) {
				return;
			}

			sortIndex = position;
			sortAdapter.setSelectedPosition(position);

			switch (position) {
				case 0:
					orderByText.setText("综合排序");
					priceOrder = "";
					sortField = "";
					break;
				// 降序
				case 1:
					orderByText.setText("价格从高到低");
					priceOrder = "desc";
					sortField = "price";
					break;
				// 升序
				case 2:
					orderByText.setText("价格从低到高");
					priceOrder = "asc";
					sortField = "price";
					break;

				// 上架时间↓
				case 3:
					orderByText.setText("上架时间 ↓");
					priceOrder = "desc";
					sortField = "time";
					break;
				// 上架时间↑
				case 4:
					orderByText.setText("上架时间 ↑");
					priceOrder = "asc";
					sortField = "time";
					break;
			}

			loadMode = 0;
			pageIndex = 1;
			lastPageIndex = 1;

			requestGoodsList();
		}
	};
	/**
	 * 排序项点击事件
	 */
	private AdapterView.OnItemClickListener sortClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Each case sets one order field and clears the others, so only one ordering is sent.
			// Rows 6 and 7 come only from the 8-item menu of category 10.
			if (priceSortPopup.isShowing()) {
				priceSortPopup.dismiss();
			}

			if (sortIndex == position) {
				return;
			}

			sortIndex = position;
			sortAdapter.setSelectedPosition(position);

			switch (position) {
				case 0:
					orderByText.setText("综合排序");
					priceOrder = "";
					timeOrder = "";
					starlevOrder = "";
					lfPriceOrder = "";
					break;
				case 1:
					orderByText.setText("星级排序");
					starlevOrder = "desc";
					priceOrder = "";
					timeOrder = "";
					lfPriceOrder = "";
					break;
				// 降序
				case 2:
					orderByText.setText("价格从高到低");
					priceOrder = "desc";
					timeOrder = "";
					starlevOrder = "";
					lfPriceOrder = "";
					break;
				// 升序
				case 3:
					orderByText.setText("价格从低到高");
					priceOrder = "asc";
					timeOrder = "";
					starlevOrder = "";
					lfPriceOrder = "";
					break;
				// 上架时间↓
				case 4:
					orderByText.setText("上架时间 ↓");
					timeOrder = "desc";
					priceOrder = "";
					starlevOrder = "";
					lfPriceOrder = "";
					break;

				// 上架时间↑
				case 5:
					orderByText.setText("上架时间 ↑");
					timeOrder = "asc";
					priceOrder = "";
					starlevOrder = "";
					lfPriceOrder = "";
					break;

				// 立方价↓
				case 6:
					orderByText.setText("立方价↓");
					lfPriceOrder = "desc";
					priceOrder = "";
					timeOrder = "";
					starlevOrder = "";
					break;
				// 立方价↑
				case 7:
					orderByText.setText("立方价↑");
					lfPriceOrder = "asc";
					priceOrder = "";
					timeOrder = "";
					starlevOrder = "";
					break;
			}

			// A new order always starts from page 1 with the loading dialog.
			loadMode = 0;
			pageIndex = 1;
			lastPageIndex = 1;

			requestGoodsList();
		}
	};

	/**
	 * 测量需要显示的列表高度
	 */
	public int measureListHeight(ListView listView) {
		// Measures every row with unspecified specs and adds the dividers between rows.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}

		// Example: 4 rows of 120 px with a 2-px divider give 480 + 2 * 3 = 486.
		totalHeight += listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		return totalHeight;
	}

	@Override
	protected View createEmptyView() {
		// Shown by showEmptyState when a first or refresh load returns no products.
		View emptyView = AppUtils.inflateViewIn(context,
				R.layout.loadpage_empty);

		TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
		tvEmpty.setText("暂无相关商品~");

		return emptyView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through back(), so the slide-out animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	/**
	 * Finishes through ActivityStackManager so the stack it keeps stays in step with the screen.
	 */
	private void back() {
		ActivityStackManager.getInstance().finishActivity(this);
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		// Offline, the loading footer is ended at once and the page number stays as it was.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			contentList.finishLoading();
			return;
		}

		// Remembers the current page so that a failed or empty load-more can roll back. For
		// example, on page 3 this sets lastPageIndex 3 and asks for page 4. On failure or an empty
		// page, pageIndex returns to 3 and the next pull asks for 4 again.
		lastPageIndex = pageIndex;
		pageIndex = pageIndex + 1;
		loadMode = loadMoreMode;

		requestGoodsList();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Offline, the pull is ended as a failure without changing pages.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastResource(R.string.not_network);
			pullToRefreshLayout.showResult(1);
			return;
		}

		// A refresh always asks for page 1. It keeps the old page in lastPageIndex, which the
		// error handler restores.
		lastPageIndex = pageIndex;
		pageIndex = 1;

		loadMode = refreshMode;
		requestGoodsList();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Request code 3 is the one showCallConfirm uses. After a grant the call is placed at
		// once, with a re-check on API 23 and above.
		if (requestCode == 3) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						String[] perms = {Manifest.permission.CALL_PHONE};

						requestPermissions(perms, 3);
					} else {
						Intent call = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phoneNumber));
						call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(call);
					}
				} else {
					Intent call = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phoneNumber));
					call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(call);
				}
			} else {
				AppUtils.showToastResource(R.string.not_call_phone);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 from the login screen means success; the request code picks the screen the
		// user was trying to open.
		if (resultLogined == resultCode) { // 判断是否登陆了
			switch (requestCode) {
				case requestLoginCustom:
					startActivity(new Intent(this, MyCustomActivity.class));
					break;

				case requestLoginCart:
					startActivity(new Intent(this, CartActivity.class));
					break;
			}
		}

	}

	private void showCallConfirm() {

		// The confirm dialog shows the number. Dialing uses ACTION_CALL, which needs CALL_PHONE,
		// requested at runtime on API 23 and above.
		new DeleteDialogBuilder(context).build().setTitle("温馨提示")
				.setContent("是否拨打该联系人电话" + phoneNumber).setOkText("拨打")
				.setOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Without the permission, dialing resumes in onRequestPermissionsResult
						// under request code 3.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								String[] perms = {Manifest.permission.CALL_PHONE};

								requestPermissions(perms, 3);
							} else {
								Intent call = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phoneNumber));
								call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(call);
							}
						} else {
							Intent call = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + phoneNumber));
							call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(call);
						}

					}
				}).show();
	}
}
