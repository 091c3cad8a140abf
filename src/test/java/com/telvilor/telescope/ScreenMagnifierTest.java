/*
 * Robolectric tests for the screen magnifier: the settings screen's overlay-permission row, the
 * open button that asks for capture consent and starts or stops the floating service, the size and
 * zoom seek bars, and how the floating PathView draws. State passes through static fields
 * (Myapp.mMediaProjection, FloatService.isStart, PathView.RADIUS and PathView.factor) and through
 * views the service adds to the window manager, and the tests check those directly. Overlay
 * permission is switched with ShadowSettings before the screen opens or resumes, since the row's
 * text follows it on resume. Services are built and driven by hand, because Robolectric only
 * records startService calls without running the service.
 */
package com.telvilor.telescope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvilor.telescope.screenpick.FloatService;
import com.telvilor.telescope.screenpick.PathView;
import com.telvilor.telescope.ui.LoupeScreenActivity;
import com.telvilor.telescope.util.UiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenMagnifierTest {

    /**
     * Runs setup and then moves the clock 900 ms, so work posted with a shorter delay has run
     * before the checks.
     */
    private LoupeScreenActivity open(ActivityController<LoupeScreenActivity> controller) {
        controller.setup();
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(900));
        return controller.get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans the views Robolectric records as added to the window manager and returns the first
     * PathView, or null when none is showing; this is how the tests see whether the floating
     * magnifier is on screen.
     */
    private PathView floatingView() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof PathView) {
                return (PathView) view;
            }
        }
        return null;
    }

    /** The user's consent to screen capture, as the system's dialog hands it back. */
    private Intent captureConsent() {
        // A proxy implements the projection interface: its boolean methods return true and all
        // other calls return null, enough for the result handling to build a projection.
        IInterface projection = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? (Object) true : null);
        // Attaching the proxy as the binder's local interface under the interface name makes a
        // local lookup on the binder return the proxy itself instead of a remote wrapper.
        Binder binder = new Binder();
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The binder goes under the extra key that the projection manager reads from a consent
        // result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void overlayRowShowsThePermissionAndOpensItsSystemScreen() {
        // Without overlay permission the row shows close_str and a tap opens the system overlay
        // settings.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<LoupeScreenActivity> controller = Robolectric.buildActivity(LoupeScreenActivity.class);
        LoupeScreenActivity activity = open(controller);
        assertEquals(activity.getString(R.string.close_str), text(activity, R.id.xuanfu_open));
        activity.findViewById(R.id.xuanfu_layout).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // After granting and resuming, the row shows open_str and a tap only shows a toast.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(activity.getString(R.string.open_str), text(activity, R.id.xuanfu_open));
        activity.findViewById(R.id.xuanfu_layout).performClick();
        assertEquals(activity.getString(R.string.have_xuanfu), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openStartsTheFloatingMagnifierAfterConsentAndClosesIt() {
        ShadowSettings.setCanDrawOverlays(false);
        LoupeScreenActivity activity = open(Robolectric.buildActivity(LoupeScreenActivity.class));
        // Without overlay permission, open shows a toast and asks nothing for a result.
        activity.findViewById(R.id.open).performClick();
        assertEquals(activity.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.open).performClick();
        // The consent request is answered with RESULT_OK; handling it must set the shared
        // projection, start FloatService and switch the button label to close.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, captureConsent());
        assertNotNull(Myapp.mMediaProjection);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(FloatService.class.getName(), start.getComponent().getClassName());
        assertEquals(activity.getString(R.string.close_btn_str), text(activity, R.id.open));

        // startCommand(0, 1) passes flags 0 and start id 1; the service then marks itself started
        // and adds the floating view.
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, start).create().startCommand(0, 1);
        assertTrue(FloatService.isStart);
        assertNotNull(floatingView());

        // A second tap stops the service and restores the label; destroying the service clears
        // isStart, removes the view and nulls the projection.
        activity.findViewById(R.id.open).performClick();
        assertEquals(FloatService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.open_btn_str), text(activity, R.id.open));
        service.destroy();
        assertFalse(FloatService.isStart);
        assertNull(floatingView());
        assertNull(Myapp.mMediaProjection);
    }

    @Test
    public void consentGivenAfterTheScreenIsRecreatedStillStartsTheMagnifier() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LoupeScreenActivity> controller = Robolectric.buildActivity(LoupeScreenActivity.class);
        // The request is made on the first instance and answered on the recreated one, so result
        // handling must work on the new instance.
        open(controller).findViewById(R.id.open).performClick();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.recreate();
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, captureConsent());
        assertNotNull(Myapp.mMediaProjection);
        assertEquals(FloatService.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void seekBarsSetSizeAndZoomAndTheRunningMagnifierTakesThem() {
        ShadowSettings.setCanDrawOverlays(true);
        LoupeScreenActivity activity = open(Robolectric.buildActivity(LoupeScreenActivity.class));
        SeekBar size = activity.findViewById(R.id.set_seekbar_size);
        SeekBar rate = activity.findViewById(R.id.set_seekbar_rate);
        // Progress 0 is the minimum: radius dp2px(50), with the label showing the diameter, e.g.
        // "100" at density 1.
        size.setProgress(0);
        assertEquals(UiUtil.dp2px(activity, 50), PathView.RADIUS);
        assertEquals("" + PathView.RADIUS * 2, text(activity, R.id.seek_zoom_size));
        // Zoom progress 0 gives factor 0.5.
        rate.setProgress(0);
        assertEquals(0.5f, PathView.factor, 0.001);
        assertEquals("0.5", text(activity, R.id.seek_zoom_rate));

        // With the service running, rate 25 gives 3.0, i.e. 0.5 + 25 * 0.1, and size 30 gives 50 +
        // 30 = 80 dp.
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        size.setProgress(30);
        rate.setProgress(25);
        assertEquals(3.0f, PathView.factor, 0.001);
        // Releasing the size bar sends the service a start command; delivering it with start id 2
        // lets the view take the new size, width twice the 80 dp radius.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertNotNull(shadowOf(activity).getNextStartedService());
        service.startCommand(0, 2);
        PathView view = floatingView();
        assertEquals(UiUtil.dp2px(activity, 80) * 2, view.getLayoutParams().width);
        service.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pathViewMagnifiesTheScreenUnderItsCentreByFactor() {
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Red equals x and green equals y, so each drawn pixel's colour names the source point it
        // shows.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                screen.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        // Radius 50 in a 100 by 100 layout puts the circle's centre at (50, 50).
        PathView.RADIUS = 50;
        PathView.factor = 2.5f;
        PathView view = new PathView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.setBitmap(screen);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));

        // The centre shows the source centre unchanged.
        assertEquals(Color.rgb(50, 50, 0), shown.getPixel(50, 50));
        // 40 px from the centre shows what lies 40 / 2.5 = 16 px from it.
        assertEquals(Color.rgb(66, 50, 0), shown.getPixel(90, 50));
        // The same rule upward: 40 px above the centre shows y = 50 - 16 = 34.
        assertEquals(Color.rgb(50, 34, 0), shown.getPixel(50, 10));
        // Outside the circle nothing is drawn.
        assertEquals(0, shown.getPixel(2, 2));
    }
}
