/*
 * Robolectric tests for the live telescope screen opened from the tools page: camera preview and
 * zoom, capturing a frame into the draw view, two-finger zoom and pan, colour picking, the jump to
 * the screen magnifier, and the scale plugin's limits. The @Before step sets the shadow camera's
 * zoom parameters, opens the screen with the intent the home page starts, and calls surfaceCreated
 * itself so the preview begins. Tests then reach the activity's camera and the draw view's bitmap
 * and matrix by reflection, and feed hand-built touch events.
 */
package com.telvilor.telescope;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvilor.telescope.plugin.ScalePlugin;
import com.telvilor.telescope.ui.LoupeRealTimeActivity;
import com.telvilor.telescope.ui.LoupeScreenActivity;
import com.telvilor.telescope.ui.MainActivity;
import com.telvilor.telescope.util.UiUtil;
import com.telvilor.telescope.view.BaseDrawView;
import com.telvilor.telescope.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelescopeTest {
    private ActivityController<LoupeRealTimeActivity> controller;
    private LoupeRealTimeActivity activity;

    @Before
    public void openFromToolsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Parameters set on this camera reach the one the activity opens later; the zoom bar's
        // maximum of 30 depends on that.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        camera.release();

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.telescope_root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoupeRealTimeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoupeRealTimeActivity.class, intent).setup();
        activity = controller.get();
        // Calling surfaceCreated by hand is what starts the preview the tests check.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surface_view)).getHolder());
    }

    private ShadowCamera camera() {
        // The activity's camera field is read by reflection, then wrapped in its shadow to drive
        // preview calls.
        return shadowOf((Camera) ReflectionHelpers.getField(activity, "camera"));
    }

    private DrawView capture() {
        // A 640 by 480 frame at 1.5 bytes per pixel, 460,800 bytes, is delivered before the
        // capture tap so the capture has a frame.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        camera().invokePreviewCallback(frame);
        activity.findViewById(R.id.capture_btn).performClick();
        return activity.findViewById(R.id.draw_view);
    }

    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x,y pair with ids 0, 1, ...; integer division drops an odd trailing
        // value, e.g. four values give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Pointer-down with index 1 in the index bits, i.e. a second finger landing.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private static float scaleOf(Matrix matrix) {
        // mapRadius(1) gives the mean radius of a unit circle after mapping, which equals the
        // scale factor for a uniform scale without rotation.
        return matrix.mapRadius(1);
    }

    @Test
    public void livePreviewZoomsAndReleasesTheCameraOnPause() {
        ShadowCamera camera = camera();
        assertTrue(camera.isPreviewing());
        SeekBar zoom = activity.findViewById(R.id.zoom_seekbar);
        assertEquals(30, zoom.getMax());
        // Bar progress goes straight to the camera's zoom value.
        zoom.setProgress(12);
        assertEquals(12, ((Camera) ReflectionHelpers.getField(activity, "camera")).getParameters().getZoom());

        // Pausing must release the camera.
        controller.pause();
        assertTrue(camera.isReleased());
    }

    @Test
    public void captureFreezesSavesAndShowsTheFrame() {
        DrawView drawView = capture();
        assertFalse(camera().isPreviewing());
        assertEquals(View.VISIBLE, drawView.getVisibility());
        Bitmap shown = ReflectionHelpers.getField(drawView, "mDrawBitmap");
        // Width and height are swapped relative to the 640 by 480 frame.
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
        // One capture leaves exactly one file; if the folder were missing, list() would return
        // null and the check would throw.
        String[] saved = new File(UiUtil.getSdPath(activity) + "/telescope/pic/").list();
        assertEquals(1, saved.length);
    }

    @Test
    public void twoFingersZoomAndPanThePicture() {
        DrawView drawView = capture();
        Matrix matrix = ReflectionHelpers.getField(drawView, "matrix");
        float before = scaleOf(matrix);
        // The fingers start 100 px apart; moving to 50 and 250 puts them 200 apart, doubling the
        // scale.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        drawView.dispatchTouchEvent(touch(POINTER_DOWN, 100, 100, 200, 100));
        assertTrue(drawView.isRateMode);
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        assertEquals(before * 2, scaleOf(matrix), 0.01);

        float[] origin = {0, 0};
        matrix.mapPoints(origin);
        // Both fingers then move down 30 at the same spread, and the mapped origin must move down
        // 30 px.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 130, 250, 130));
        float[] moved = {0, 0};
        matrix.mapPoints(moved);
        assertEquals(origin[1] + 30, moved[1], 0.01);
    }

    @Test
    public void pickColourReadsThePixelUnderTheFingerUntilLifted() {
        DrawView drawView = capture();
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A green picture with red at (1, 1) and blue at (9, 9).
        picture.eraseColor(Color.GREEN);
        picture.setPixel(1, 1, Color.RED);
        picture.setPixel(9, 9, Color.BLUE);
        drawView.setBitmap(picture);
        activity.findViewById(R.id.pick_color_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        TextView colorText = activity.findViewById(R.id.color_text);
        // The picture's edges clamp to 1 and size - 1.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // A touch at (0, 0) reads red at (1, 1), the lower clamp.
        assertEquals("#FFFF0000", colorText.getText().toString());
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, drawView.getWidth() / 2f, drawView.getHeight() / 2f));
        assertEquals("#FF00FF00", colorText.getText().toString());
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, drawView.getWidth() - 1, drawView.getHeight() - 1));
        // The far corner reads blue at index 9, size - 1, and the popup stays open while the
        // finger moves.
        assertEquals("#FF0000FF", colorText.getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Lifting the finger closes the popup.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void screenButtonOpensTheScreenMagnifier() {
        activity.findViewById(R.id.screen_btn).performClick();
        assertEquals(LoupeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scalePluginIgnoresJitterAndKeepsZoomWithinBounds() {
        Matrix matrix = new Matrix();
        // The plugin gets its own identity matrix, so the asserted scale comes from these events
        // alone.
        ScalePlugin plugin = new ScalePlugin(new BaseDrawView(activity, null), matrix);
        plugin.scaleMode(touch(POINTER_DOWN, 100, 100, 200, 100));
        // Spreading from 100 to 104 px is treated as jitter, leaving both the plugin's scale and
        // the matrix at 1.
        plugin.scaleMode(touch(MotionEvent.ACTION_MOVE, 98, 100, 202, 100));
        assertEquals(1, plugin.scale, 0);
        assertEquals(1, scaleOf(matrix), 0.001);
        // The jitter left the starting spread in place: 120 / 100.
        plugin.scaleMode(touch(MotionEvent.ACTION_MOVE, 90, 100, 210, 100));
        assertEquals(1.2, plugin.scale, 0.001);

        // At 800 a further widening leaves the matrix at 800, and at 0.05 another move leaves it
        // at 0.05, so the plugin holds the matrix at these limits.
        matrix.setScale(800, 800);
        plugin.scaleMode(touch(MotionEvent.ACTION_MOVE, 80, 100, 220, 100));
        assertEquals(800, scaleOf(matrix), 0.01);
        matrix.setScale(0.05f, 0.05f);
        plugin.scaleMode(touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(0.05, scaleOf(matrix), 0.001);
    }
}
