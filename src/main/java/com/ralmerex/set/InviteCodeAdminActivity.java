/*
 * Shows invite codes on two swipeable pages, used and unused, each supplied by
 * InviteCodeTabFactory, with two buttons acting as tabs. Tapping a button moves the ViewPager, and
 * each page change sets both buttons' selected states, so either input keeps them in step. The
 * save button instead opens InviteCodeEditActivity to generate codes.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralmerex.set.invite.InviteCodeTabFactory;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class InviteCodeAdminActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * The button last marked selected by onClick; it starts as the used button to match page 0.
	 */
	private View selectedTab;
	private ViewPager viewPager;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private InviteCodeTabFactory tabFragmentFactory;
	private Button usedButton;
	private Button unusedButton;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_invite_code_admin);
	}

	@Override
	protected void initData() {
		usedButton = (Button) findViewById(R.id.btnUsed);
		unusedButton = (Button) findViewById(R.id.btnUnUsed);
		selectedTab = findViewById(R.id.btnUsed);
		selectedTab.setSelected(true);
		titleView.setText("邀请码管理");
		backButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("生成");
		tabFragmentFactory = new InviteCodeTabFactory();
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				tabFragmentFactory.getTab(position);
				
				if (position == 0) {
					usedButton.setSelected(true);
					unusedButton.setSelected(false);
				} else {
					usedButton.setSelected(false);
					unusedButton.setSelected(true);
				}
			}

		});
	}

	@Override
	protected void afterCreate() {
		saveButton.setOnClickListener(this);
		usedButton.setOnClickListener(this);
		unusedButton.setOnClickListener(this);
		super.afterCreate();
	}

	@Override
	public void onClick(View v) {
		// The save button is excluded so that tapping it does not move the tab highlight.
		if (v.getId() != R.id.btnSave) {
			selectedTab.setSelected(false);
			selectedTab = v;
			selectedTab.setSelected(true);
		}
		switch (v.getId()) {
		case R.id.btnSave:
			startActivity(new Intent(this, InviteCodeEditActivity.class));
			break;
		case R.id.btnUsed:
			viewPager.setCurrentItem(0);

			break;
		case R.id.btnUnUsed:
			viewPager.setCurrentItem(1);
			break;

		}
	}

	/**
	 * As a FragmentStatePagerAdapter it can drop fragments that are off screen, and getItem then
	 * asks the factory again when a page is recreated.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return tabFragmentFactory.getTab(position);
		}

		@Override
		public int getCount() {
			// Fixed at two pages: position 0 matches btnUsed and position 1 matches btnUnUsed.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

	}
}
