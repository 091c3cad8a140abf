/*
 * Screen that drives a floating magnifier run by FloatService. It shows whether overlay permission
 * is granted, starts or stops the service, and tunes lens size and zoom with two seek bars. The
 * bars write straight into the static PathView.RADIUS and PathView.factor. While the service is
 * flagged running, releasing either bar calls startService again. Starting needs overlay
 * permission first, then a screen-capture grant, whose MediaProjection onActivityResult stores in
 * Myapp before the service is started.
 */
package com.telvilor.telescope.ui;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.Myapp;
import com.telvilor.telescope.R;
import com.telvilor.telescope.screenpick.FloatService;
import com.telvilor.telescope.screenpick.PathView;
import com.telvilor.telescope.util.AccessibilityUtil;
import com.telvilor.telescope.util.UiUtil;

import java.text.DecimalFormat;

public class LoupeScreenActivity extends BaseActivity implements View.OnClickListener {

	TextView xuanfu_open;
	TextView open;
	TextView seek_zoom_size;
	TextView seek_zoom_rate;
	TextView capture_open;

	SeekBar sizeSeekbar;
	SeekBar rateSeekbar;
	/**
	 * Request code for the screen-capture prompt; onActivityResult acts only on a result carrying
	 * it.
	 */
	private static final int REQUEST_MEDIA_PROJECTION = 1;
	private MediaProjectionManager mMediaProjectionManager;

	DecimalFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_layout);
		// The "0.0" pattern shows the zoom factor with one decimal, e.g. 1.5.
		format=new DecimalFormat("0.0");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.top_title)).setText(R.string.screen_telescope);

		View xuanfu_layout = findViewById(R.id.xuanfu_layout);
		xuanfu_layout.setOnClickListener(this);
		xuanfu_open = (TextView) xuanfu_layout.findViewById(R.id.xuanfu_open);

		open = (TextView) findViewById(R.id.open);
		open.setOnClickListener(this);
		// FloatService.isStart is a static flag, so the label shows the service state at creation;
		// startLoupe and the stop branch of onClick keep it in step afterwards.
		if (FloatService.isStart) {
			open.setText(R.string.close_btn_str);
		} else {
			open.setText(R.string.open_btn_str);
		}


		sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
		// Size progress is the radius in dp minus 50, the inverse of the listener below; a radius
		// of 100 dp gives progress 50.
		sizeSeekbar.setProgress(UiUtil.px2dp(Myapp.mContext, PathView.RADIUS) - 50);
		seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
		// The label shows the diameter in pixels, twice RADIUS.
		seek_zoom_size.setText("" + (PathView.RADIUS * 2));

		rateSeekbar = (SeekBar) findViewById(R.id.set_seekbar_rate);
		// The bar's progress is (factor - 0.5) * 10, the inverse of the rate listener. For
		// example, a factor of 2.0 gives progress 15. Rounding keeps float error, as in 0.7f, from
		// dropping a step.
		rateSeekbar.setProgress(Math.round((PathView.factor - 0.5f) * 10));
		seek_zoom_rate = (TextView) findViewById(R.id.seek_zoom_rate);
		seek_zoom_rate.setText(format.format(PathView.factor));

		sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The service is restarted only while flagged running, so releasing a bar while
				// the loupe is off does not start it.
				if (FloatService.isStart) {
					startService(new Intent(LoupeScreenActivity.this, FloatService.class));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 maps to a 50 dp radius, stored in pixels; the label is updated on
				// every step, not just on release.
				PathView.RADIUS = UiUtil.dp2px(Myapp.mContext, progress + 50);
				seek_zoom_size.setText("" + (PathView.RADIUS * 2));
			}
		});

		rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (FloatService.isStart) {
					startService(new Intent(LoupeScreenActivity.this, FloatService.class));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step adds 0.1 to a base of 0.5: progress 0 gives 0.5, progress 15 gives
				// 2.0.
				PathView.factor = 0.5f + progress * 1.0f / 10;
				seek_zoom_rate.setText(format.format(PathView.factor));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		setXuanfuOpen();
	}

	private void setXuanfuOpen() {
		// The permission check runs 800 ms after each resume, so the label is refreshed whenever
		// the user comes back to this screen, including from the overlay settings.
		xuanfu_open.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
					xuanfu_open.setText(R.string.open_str);
					xuanfu_open.setTextColor(getResources().getColor(R.color.color_0aa1ed));
				} else {
					xuanfu_open.setText(R.string.close_str);
					xuanfu_open.setTextColor(getResources().getColor(R.color.color_777));
				}
			}
		}, 800);
	}

	private void startLoupe() {
		startService(new Intent(LoupeScreenActivity.this, FloatService.class));
		open.setText(R.string.close_btn_str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanfu_layout:
			// Taps request overlay permission only when it is missing; otherwise a toast says it
			// is already on.
			if (!AccessibilityUtil.checkOverlaysPermission(this)) { // 如果没开启
				AccessibilityUtil.applyOverlays(this);
			} else {
				Toast.makeText(LoupeScreenActivity.this, R.string.have_xuanfu, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.open:
			// Both starting and stopping need overlay permission; without it only a toast is
			// shown.
			if (!AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
				Toast.makeText(LoupeScreenActivity.this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
			} else {
				if (!FloatService.isStart) { // 当前未开启
					// The label is not changed here; it switches to the close text only after the
					// capture grant reaches onActivityResult.
					mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
				} else {
					stopService(new Intent(LoupeScreenActivity.this, FloatService.class));
					open.setText(R.string.open_btn_str);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MEDIA_PROJECTION) {
			// If the user denies capture, nothing is stored and the service is not started.
			if (resultCode == RESULT_OK) {
				// The projection is stored before startLoupe, so it is already set when the
				// service is started. The manager is fetched again, as a recreated screen lacks it.
				mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				Myapp.mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
				startLoupe();
			}
		}
	}

	private void jumpHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

}
