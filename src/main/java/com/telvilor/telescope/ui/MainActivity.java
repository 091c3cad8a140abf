/*
 * Home screen holding a ViewPager kept in step with a bottom navigation bar, plus startup work
 * gated on storage permission. onCreate builds the views, then asks for write permission on API 23
 * and above. Once allowed, initData copies a share image to external storage after 2 seconds,
 * starts three ad-switch downloads and loads the interaction ad. When permission is refused, only
 * the ad is loaded. onDestroy deletes the telescope/pic folder and releases the ad.
 */
package com.telvilor.telescope.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.Myapp;
import com.telvilor.telescope.R;
import com.telvilor.telescope.ad.AdChangeFileUtil;
import com.telvilor.telescope.ad.AdControlFileUtil;
import com.telvilor.telescope.ad.AdShowFileUtil;
import com.telvilor.telescope.ad.DYInteractionAd;
import com.telvilor.telescope.adapter.HomeBottomAdapter;
import com.telvilor.telescope.util.BitmapUtil;
import com.telvilor.telescope.util.FileUtil;
import com.telvilor.telescope.util.UiUtil;

import java.io.File;

public class MainActivity extends BaseActivity {

	private DYInteractionAd dyInteractionAd;
	private ViewPager viewPager;
	private BottomNavigationView bottomNavigationView;
	private MenuItem menuItem;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pic folder is cleared every time this activity is destroyed.
		FileUtil.deleteFolder(UiUtil.getSdPath(this) + "/telescope/pic/");
		if (dyInteractionAd != null) {
			dyInteractionAd.destroyAd();
		}
	}

	private void initAd() {
		// The ad is created only when UiUtil.isMoreTwoDay holds; otherwise dyInteractionAd stays
		// null, which onDestroy checks.
		if (UiUtil.isMoreTwoDay()) {
			dyInteractionAd = new DYInteractionAd();
			dyInteractionAd.loadAd(MainActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		initView();
		initPermission();
	}

	private void initPermission() {
		// The channel name picks between the two permission flows.
		if ("vivo".equals(UiUtil.getChannelName(MainActivity.this))) {
			initPermission_vivo();
		} else {
			initPermission_other();
		}

	}

	private void initPermission_vivo() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The flag defaults to true and is committed as false before asking, so this channel
			// is asked at most once. Later launches call initData without checking the permission.
			if (Myapp.mSettings.getBoolean("write_permission", true)) {
				Myapp.mSettings.edit().putBoolean("write_permission", false).commit();
				// When this returns false, initData is left to onRequestPermissionsResult.
				boolean havePermission = UiUtil.checkAndRequestPermission(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE });
				if (havePermission) {
					initData();
				}
			} else {
				initData();
			}
		} else {
			initData();
		}
	}

	private void initPermission_other() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean havePermission = UiUtil.checkAndRequestPermission(this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE });
			if (havePermission) {
				initData();
			}
		} else {
			initData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only UiUtil.PERMISSION_REQUEST_CODE (the code UiUtil asks with) with every permission granted runs
		// initData. Any other result still loads the ad, but skips the file copy and the switch downloads.
		if (requestCode == UiUtil.PERMISSION_REQUEST_CODE && UiUtil.hasAllPermissionsGranted(grantResults)) {
			initData();
		} else {
			initAd();
		}
	}

	private void initData() {
		// The ViewPager serves only as a handler to run the copy 2000 ms later on the UI thread.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				copyFile(R.drawable.share_img, "shareimg");
			}
		}, 2000);
		AdChangeFileUtil.downladActionSwitch();
		AdControlFileUtil.downladActionSwitch();
		AdShowFileUtil.downladActionSwitch();
		initAd();
	}

	private void copyFile(int resid, String fileName) {
		String sharePath = UiUtil.getSdPath(MainActivity.this) + "/telescope/share/";
		File file = new File(sharePath, fileName);
		// The image is written again when the file is missing or the last copy is over two days
		// old: 24*60*60*1000*2 = 172,800,000 ms, which still fits in an int.
		if (!file.exists() || System.currentTimeMillis() - Myapp.mSettings.getLong("copy_time", 0) > 24 * 60 * 60
				* 1000 * 2) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
			BitmapUtil.saveBitmap(MainActivity.this, bitmap, sharePath, fileName, Bitmap.CompressFormat.PNG, 100, true);
			// The stored time starts the next two-day window.
			Myapp.mSettings.edit().putLong("copy_time", System.currentTimeMillis()).commit();
		}
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
				case R.id.item_telescope:
					viewPager.setCurrentItem(0);
					break;
				case R.id.item_my:
					viewPager.setCurrentItem(1);
					break;
				}
				// Returning false leaves checking the item to onPageSelected, which runs when
				// setCurrentItem changes the page.
				return false;
			}
		});
		// With a limit of 3, pages next to the current one are kept alive rather than rebuilt on
		// swipe.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// menuItem is null before the first page change, so item 0, the one checked at
				// start, is unchecked instead.
				if (menuItem != null) {
					menuItem.setChecked(false);
				} else {
					bottomNavigationView.getMenu().getItem(0).setChecked(false);
				}
				menuItem = bottomNavigationView.getMenu().getItem(position);
				menuItem.setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		setupViewPager(viewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		HomeBottomAdapter adapter = new HomeBottomAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

}
