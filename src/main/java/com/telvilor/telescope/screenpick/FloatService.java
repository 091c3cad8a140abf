/*
 * Runs a draggable round overlay window holding a PathView. If a MediaProjection grant is stored
 * in Myapp, it also mirrors the screen through a VirtualDisplay into an ImageReader. Each frame is
 * copied into a bitmap and handed to the view, which magnifies the area beneath it. A repeated
 * start only resizes the window from PathView.RADIUS. onDestroy tears down the window, display and
 * reader, stops the projection and clears the stored grant, so every new session needs a fresh
 * grant.
 */
package com.telvilor.telescope.screenpick;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telvilor.telescope.Myapp;

/**
 * 屏幕放大镜:悬浮的 PathView,图像来自录屏的 VirtualDisplay
 */
public class FloatService extends Service {
    /**
     * Becomes true once the first start has shown the window and returns to false in onDestroy.
     * Other classes can read it to tell whether the magnifier is running.
     */
    public static boolean isStart = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private PathView pathView;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Reused across frames. It is rebuilt only when the padded row width changes.
     */
    private Bitmap screenBitmap;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // pathView is null only before the first start, so the window and the capture are set up
        // once per service instance.
        if (pathView == null) {
            showWindow();
            startCapture();
            isStart = true;
        } else {
            // 运行中再次启动:应用新的大小和倍数
            params.width = params.height = PathView.RADIUS * 2;
            windowManager.updateViewLayout(pathView, params);
            pathView.invalidate();
        }
        return START_NOT_STICKY;
    }

    private void showWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE leaves key input with the app underneath. NO_LIMITS lets the window be
        // dragged partly off screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With LEFT|TOP gravity, params.x and params.y are the window's top-left offset in screen
        // pixels, which is what the drag handler adds to.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = params.height = PathView.RADIUS * 2;
        pathView = new PathView(this);
        // 拖动悬浮窗
        pathView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous touch event. Raw values are used because the
            // view itself moves while it is being dragged.
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only MOVE shifts the window, but every event, DOWN included, updates lastX and
                // lastY, so the first move is measured from the touch-down point. Example: DOWN at
                // rawX 100, then MOVE at rawX 130, adds 30 to params.x.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    params.x += (int) (event.getRawX() - lastX);
                    params.y += (int) (event.getRawY() - lastY);
                    windowManager.updateViewLayout(pathView, params);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
        windowManager.addView(pathView, params);
    }

    private void startCapture() {
        // Without a stored grant the window still appears, but no frames arrive, so PathView draws
        // only its ring.
        if (Myapp.mMediaProjection == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Capture runs at full display size so that bitmap pixels line up with the screen
        // coordinates PathView uses. Two buffers let one frame be read while the next is filled.
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage discards older queued frames and may return null when no
                // frame is ready.
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                // 每行可能有补齐的像素
                int width = plane.getRowStride() / plane.getPixelStride();
                if (screenBitmap == null || screenBitmap.getWidth() != width) {
                    screenBitmap = Bitmap.createBitmap(width, image.getHeight(), Bitmap.Config.ARGB_8888);
                }
                screenBitmap.copyPixelsFromBuffer(plane.getBuffer());
                // The image is closed right after copying. Otherwise the reader's two buffers stay
                // held and no further frames are delivered.
                image.close();
                // The handler passed below is null, so this listener runs on the looper of the
                // thread that registered it, the service's main thread, where touching the view is
                // allowed.
                pathView.setBitmap(screenBitmap);
            }
        }, null);
        // 系统结束录屏时关闭放大镜
        Myapp.mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);
        // AUTO_MIRROR makes the virtual display show the default display's content, so each image
        // the reader receives is a copy of the screen.
        virtualDisplay = Myapp.mMediaProjection.createVirtualDisplay("screen_pick", metrics.widthPixels,
                metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each resource is checked separately because startCapture may return early without
        // creating the display or the reader.
        if (pathView != null) {
            windowManager.removeView(pathView);
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (Myapp.mMediaProjection != null) {
            // After the grant is stopped and cleared, the next start has no projection until the
            // grant is stored again.
            Myapp.mMediaProjection.stop();
            Myapp.mMediaProjection = null;
        }
        isStart = false;
    }
}
