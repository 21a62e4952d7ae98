/*
 * Builds a tabbed group-buy goods list from the CateModel list passed in the "pintuanCates" extra.
 * initData calls loadCategories, which copies each entry into the parallel titles and cateIds
 * lists and into Category objects. It then creates one GoodsListFragment per title and joins them
 * to the ViewPager through TabFragmentAdapter and ViewPagerIndicator. A popup grid of the same
 * categories also moves between tabs. Popup picks and tab clicks both write selectedIndex and the
 * grid adapter's selected position, so the two controls stay in step.
 */
package com.ralmerex.home;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralmerex.home.adapter.CategoryAdapter2;
import com.ralmerex.home.tabs.GoodsListFragment;
import com.ralmerex.home.tabs.TabFragmentAdapter;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.ViewPagerIndicator;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Function: 拼团活动
 * </p>
 */
public class PintuanActivity extends BaseFragmentActivity implements View.OnClickListener,
        ViewPagerIndicator.OnTabClickListener {

    private ViewPagerIndicator tabIndicator;
    private ViewPager viewPager;
    private ImageView selectImage;
    private RelativeLayout categoryLayout;

    /**
     * titles, cateIds and categories are filled in the same loop, so index i refers to the same
     * category in all three lists.
     */
    private List<String> titles = new ArrayList<String>();
    private List<Integer> cateIds = new ArrayList<Integer>();

    private List<Category> categories;
    private List<GoodsListFragment> fragments = new ArrayList<GoodsListFragment>();

    private int categoryId;
    private int selectedIndex;

    private List<CateModel> cateModels;

    @Override
    protected void initViews() {

        // Uses the aty_coupon_center layout. initData looks up its rlCategory, ivSelect,
        // horizontal_scrollview and pager views.
        setContentView(R.layout.aty_coupon_center);
    }

    @Override
    protected void initData() {

        titleView.setText("拼团活动");
        backButton.setVisibility(View.VISIBLE);

        categoryLayout = (RelativeLayout) findViewById(R.id.rlCategory);
        selectImage = (ImageView) findViewById(R.id.ivSelect);
        selectImage.setOnClickListener(this);

        tabIndicator = (ViewPagerIndicator) findViewById(R.id.horizontal_scrollview);

        // Must run before the fragment loop because titles is empty until then. With no extra, no
        // fragments or tabs are created.
        loadCategories();

        for (int i = 0; i < titles.size(); i++) {

            GoodsListFragment fragment = new GoodsListFragment();
            // Each fragment gets the full id list plus its own position.
            fragment = GoodsListFragment.newInstance(cateIds, i);
            fragments.add(fragment);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The cast succeeds because fragments is created as an ArrayList.
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), (ArrayList<GoodsListFragment>) fragments));

        tabIndicator.setupWithViewPager(50, 50, titles, viewPager, true);

    }

    private void loadCategories() {

        // Null when the extra is absent. categories then stays empty, but the popup is still
        // built.
        cateModels = getIntent().getParcelableArrayListExtra("pintuanCates");
        categories = new ArrayList<Category>();
        if (cateModels!=null){
            for (int i = 0; i < cateModels.size(); i++) {
                titles.add(cateModels.get(i).getCateName());
                cateIds.add(cateModels.get(i).getCateId());
                Category category = new Category();
                category.setCategoryId(cateModels.get(i).getCateId());
                category.setCategoryName(cateModels.get(i).getCateName());
                categories.add(category);
            }
            // One category or fewer hides the category bar. Six titles or fewer hide the picker
            // icon, so the popup is reached only for longer lists.
            if (cateModels.size()<=1){
                categoryLayout.setVisibility(View.GONE);
            }
            if (titles.size()<=6){
                selectImage.setVisibility(View.GONE);
            }
        }

        initCategoryPopup();
    }

    private CategoryAdapter2 categoryAdapter;
    private PopupWindow categoryPopup;

    private void initCategoryPopup() {

        // Built at most once. Later calls return here and keep the first grid adapter.
        if (categoryPopup != null)
            return;
        View view = AppUtils.inflateViewIn(context, R.layout.pop_coupon_cate);
        if (categoryPopup == null) {
            categoryPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        categoryPopup.setAnimationStyle(R.style.menuAnimBottom);

        MyGridView gridView = (MyGridView) view.findViewById(R.id.gridView);
        categoryAdapter = new CategoryAdapter2(context);
        categoryAdapter.setCategories(categories);
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(itemClickListener);

        // Focusable and outside-touchable with a transparent background, so a tap outside the
        // window closes it.
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        categoryPopup.setBackgroundDrawable(dw);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The popup closes first. Re-picking the current index, or a position past the end of
            // categories, changes nothing else.
            if (categoryPopup.isShowing())
                categoryPopup.dismiss();
            if (selectedIndex == position) {
                return;
            }
            if (categories.size() <= position) {
                return;
            }
            selectedIndex = position;
            categoryId = categories.get(position).getCategoryId();
            categoryAdapter.setSelectedPosition(position);
            // Moves the tab indicator to the picked position so the pager follows the grid.
            tabIndicator.setTabClick(position);
        }
    };

    @Override
    protected void onDestroy() {

        // Cancels every request in the shared queue when this screen is destroyed.
        MyApplication.getSharedInstance().cancelAllRequests();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ivSelect) {
            // location[0] is the icon's screen x. Passing -location[0] as the offset shifts the
            // popup left to the screen edge: an icon at x=600 gives an offset of -600, so the
            // popup starts at x=0.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (categoryPopup == null)
                initCategoryPopup();
            if (categoryPopup != null && !categoryPopup.isShowing()) {
                categoryPopup.showAsDropDown(selectImage, -location[0], 0);
            }
        }
    }

    @Override
    public void onTabClick(int position) {

        // Keeps the grid's highlight on the same category as the tab that was clicked. categoryId
        // is left unchanged.
        selectedIndex = position;
        categoryAdapter.setSelectedPosition(position);
    }
}
