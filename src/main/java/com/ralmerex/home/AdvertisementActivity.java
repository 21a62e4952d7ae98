/*
 * Runs a timed splash of advertisements passed in the intent and closes itself when a countdown
 * ends or the skip button is pressed. initData builds one dot per ad and a gallery of ad pictures,
 * then starts a one-second timer whose task lowers the countdown on the UI thread and updates the
 * skip label. Tapping an ad closes the screen and opens a destination chosen by the ad's target
 * type, while selecting a gallery item moves the highlighted dot. The timer is cancelled when the
 * countdown ends and again in onDestroy.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralmerex.home.adapter.BannerAdapter;
import com.ralmerex.model.Advertisement1;
import com.ralmerex.model.Banner;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.set.DisplayPictureActivity;
import com.ralmerex.store.StorePreviewActivity;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertisementActivity extends BaseFragmentActivity {
	private List<Advertisement1> advertisements;
	private LinearLayout dotContainer;
	private Button skipButton;
	private PicGallery gallery;
	private BannerAdapter adapter;

	private int adCount;
	private int countdown;
	private int currentIndex;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_advertisement);
	}

	@Override
	protected void initData() {
		// getExtras() must be non-null here; a missing list closes the activity before any view is
		// touched.
		advertisements = getIntent().getExtras().getParcelableArrayList(
				"advertisements");
		if (advertisements == null) {
			finish();
			AppUtils.logNoOp("》》》没有广告");
			return;
		}

		adCount = advertisements.size();
		// Three seconds per ad, e.g. 2 ads give a countdown of 6, shown as "6跳过".
		countdown = adCount * 3;

		dotContainer = (LinearLayout) findViewById(R.id.vb);
		// With a single ad the dot indicator is hidden.
		if (advertisements.size() == 1)
			dotContainer.setVisibility(View.GONE);
		addDots(dotContainer, R.layout.item_ad_bottom, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal);

		skipButton = (Button) findViewById(R.id.btnClose);
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		});
		skipButton.setText(countdown + "跳过");
		// The first tick comes after one second and then one each second, so with a countdown of 6
		// the label goes 5, 4 … 0 and the screen closes at 0.
		timer.schedule(timerTask, 1000, 1000);

		gallery = (PicGallery) findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// The gallery shows each ad's picture (adContent).
		List<Banner> banners = new ArrayList<Banner>();
		for (Advertisement1 advertisement : advertisements) {
			Banner banner = new Banner();
			banner.setImageFile(advertisement.getAdContent());
			banners.add(banner);
		}
		adapter = new BannerAdapter(banners, context);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finish();

				AppUtils.logNoOp(">>>跳转了");

				// targetType picks the destination: 0 opens a store preview with TarGet as the URL
				// extra, 1 opens GoodsActivity with TarGet parsed as the category id (it must be a
				// decimal integer or Integer.valueOf throws), 3 only logs, 4 and 6 open screens
				// with no extras, and any other value just closes.
				switch (advertisements.get(position).getTargetType()) {
				case 0:
					startActivity(new Intent(context, StorePreviewActivity.class)
							.putExtra("urlStr", advertisements.get(position)
									.getTarGet()));
					break;
				case 1:
					startActivity(new Intent(context, GoodsActivity.class)
							.putExtra("pCateId", 0)
							.putExtra(
									"cate_id",
									Integer.valueOf(advertisements.get(
											position).getTarGet())));
					break;
				case 3:
					AppUtils.logNoOp(">>>" + advertisements.get(position).getTarGet());
					break;
				case 4:
					startActivity(new Intent(context, DisplayPictureActivity.class));
					break;
				case 6:// 特卖专题
					startActivity(new Intent(context,
							FlashSaleVarietiesActivity.class));
					break;
				default:
					break;
				}

			}
		});
		
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the dot at the previous index and highlights the new one; currentIndex
				// starts at 0, and dots and gallery items both come from the same ad list, so
				// positions match.
				dotContainer.getChildAt(currentIndex)
						.findViewById(R.id.ad_item_v)
						.setBackgroundResource(R.drawable.dot_normal);
				dotContainer.getChildAt(position).findViewById(R.id.ad_item_v)
						.setBackgroundResource(R.drawable.dot_focused);
				currentIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	Timer timer = new Timer();
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			// TimerTask runs on the timer's background thread, so the countdown and the button are
			// changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countdown--;
					skipButton.setText(countdown + "跳过");
					if (countdown <= 0) {
						timer.cancel();
						finish();
						overridePendingTransition(0, R.anim.base_slide_right_out);
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the timer so no tick runs after the activity is gone, including when it closed
		// through the skip button or an ad tap.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Inflates one dot item per ad into the container; their backgrounds are set later by the
	 * gallery's selection listener.
	 */
	private void addDots(LinearLayout vg, int dotItemId, int dotImageViewId,
			int coverId, int normalId) {
		if (vg != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < adCount; i++)
				vg.addView(inflater.inflate(dotItemId, null));
		}
	}
}
