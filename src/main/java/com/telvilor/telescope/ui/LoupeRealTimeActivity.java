/*
 * Live rear-camera preview with a zoom slider, plus a freeze-frame mode. onCreate wires the views
 * and asks for camera permission, and onResume opens the camera once permission exists. A preview
 * callback keeps the newest NV21 frame. startPreview needs both the camera and the surface holder,
 * so it is called from openCamera and from surfaceCreated, whichever comes second succeeds.
 * Capture converts the kept frame to a rotated bitmap, saves it and shows it in a DrawView for
 * zoom and colour picking. onPause releases the camera.
 */
package com.telvilor.telescope.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.R;
import com.telvilor.telescope.plugin.PickColorPlugin;
import com.telvilor.telescope.util.BitmapUtil;
import com.telvilor.telescope.util.UiUtil;
import com.telvilor.telescope.view.DrawView;

import java.io.IOException;

/**
 * 望远镜:后置摄像头实时预览,可变焦、拍照定格,定格图可缩放、取色
 */
public class LoupeRealTimeActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		PickColorPlugin.PickColorCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private SeekBar zoomSeekbar;
	private DrawView drawView;
	private TextView colorText;
	/**
	 * Newest preview frame in NV21 layout. Each callback replaces it, and it stays null until the
	 * first frame arrives.
	 */
	private byte[] frame;
	/**
	 * Preview size read in openCamera. nv21ToBitmap assumes frame has exactly these dimensions.
	 */
	private int frameWidth, frameHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loupe_realtime_layout);
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_title)).setText(R.string.telescope_str);
		((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
		drawView = (DrawView) findViewById(R.id.draw_view);
		colorText = (TextView) findViewById(R.id.color_text);
		findViewById(R.id.capture_btn).setOnClickListener(this);
		findViewById(R.id.pick_color_btn).setOnClickListener(this);
		findViewById(R.id.screen_btn).setOnClickListener(this);
		zoomSeekbar = (SeekBar) findViewById(R.id.zoom_seekbar);
		zoomSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Slider changes are ignored while the camera is closed, for example between
				// onPause and onResume.
				if (camera != null) {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setZoom(progress);
					camera.setParameters(parameters);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// 授权后回到界面时 onResume 打开相机
		UiUtil.checkAndRequestPermission(this, new String[] { Manifest.permission.CAMERA });
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UiUtil.havePermission(this, Manifest.permission.CAMERA)) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so no frame reaches a released camera. camera
			// is set to null so later zoom and capture checks skip it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		// Camera.open() opens the first back-facing camera and returns null when the device has
		// none.
		camera = Camera.open();
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// The slider range 0..getMaxZoom lets progress be used directly as a zoom index. A max of
		// 0 leaves only one position when zoom is unsupported.
		zoomSeekbar.setMax(parameters.isZoomSupported() ? parameters.getMaxZoom() : 0);
		frameWidth = parameters.getPreviewSize().width;
		frameHeight = parameters.getPreviewSize().height;
		// This turns only the on-screen preview for portrait use. The frame bytes keep the sensor
		// orientation, which is why nv21ToBitmap rotates them itself.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				frame = data;
			}
		});
		// Starts only if the surface already exists; otherwise surfaceCreated starts it later.
		startPreview();
	}

	private void startPreview() {
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// A failed setPreviewDisplay is only logged, and startPreview still runs.
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so startPreview never binds a destroyed surface.
		this.holder = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.capture_btn:
			// DrawView visibility doubles as the frozen/live state: visible means a captured frame
			// is on screen.
			if (drawView.getVisibility() == View.VISIBLE) {
				// 再按一次回到实时预览
				drawView.setVisibility(View.INVISIBLE);
				colorText.setVisibility(View.GONE);
				startPreview();
			} else if (frame != null) {
				capture();
			}
			break;
		case R.id.pick_color_btn:
			// Colour picking works only on a frozen image. Each press builds a new plugin with the
			// view's current size.
			if (drawView.getVisibility() == View.VISIBLE) {
				PickColorPlugin plugin = new PickColorPlugin(this, this, drawView, drawView.getWidth(),
						drawView.getHeight());
				drawView.setPickColorPlugin(plugin);
				plugin.startPickColor();
			}
			break;
		case R.id.screen_btn:
			startActivity(new Intent(this, LoupeScreenActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 定格当前帧,保存到 telescope/pic/ 并显示
	 */
	private void capture() {
		if (camera != null) {
			// The live preview halts while the captured frame is on show; the capture button
			// restarts it.
			camera.stopPreview();
		}
		Bitmap bitmap = nv21ToBitmap(frame, frameWidth, frameHeight);
		// Saved as a JPEG at quality 100, named by the current time. recycle is false because the
		// same bitmap is displayed next.
		BitmapUtil.saveBitmap(this, bitmap, UiUtil.getSdPath(this) + "/telescope/pic/",
				System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG, 100, false);
		drawView.setVisibility(View.VISIBLE);
		drawView.setBitmap(bitmap);
	}

	/**
	 * 预览帧(NV21)转为 Bitmap,同时顺时针转 90° 与竖屏预览一致
	 */
	private static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
		int[] argb = new int[width * height];
		for (int j = 0; j < height; j++) {
			// NV21 stores width*height luma bytes, followed by interleaved V,U pairs at half
			// resolution. uvp is the start of the chroma row shared by pixel rows j and j+1, i.e.
			// width*height + (j/2)*width.
			int uvp = width * height + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = Math.max(0, (0xff & data[j * width + i]) - 16) * 1192;
				// i & ~1 rounds down to an even column, so each V,U pair serves two neighbouring
				// pixels.
				int v = (0xff & data[uvp + (i & ~1)]) - 128;
				int u = (0xff & data[uvp + (i & ~1) + 1]) - 128;
				// Fixed-point values carry 10 fractional bits. Each channel is clamped to
				// 0..262143 (18 bits), and the shifts below keep the top 8 bits: r<<6 moves bits
				// 10-17 to 16-23, g>>2 moves them to 8-15, and b>>10 to 0-7.
				int r = Math.min(262143, Math.max(0, y + 1634 * v));
				int g = Math.min(262143, Math.max(0, y - 833 * v - 400 * u));
				int b = Math.min(262143, Math.max(0, y + 2066 * u));
				// Pixel (i, j) goes to row i, column height-1-j of an image height pixels wide, a
				// 90° clockwise turn. Example: width 4, height 3: source (0,0) lands at index 2,
				// the top-right corner.
				argb[i * height + height - 1 - j] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
			}
		}
		// Width and height are swapped to match the rotated image.
		return Bitmap.createBitmap(argb, height, width, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void pickColor(int color) {
		colorText.setVisibility(View.VISIBLE);
		// %08X prints all four ARGB bytes, so opaque red appears as #FFFF0000.
		colorText.setText(String.format("#%08X", color));
	}
}
