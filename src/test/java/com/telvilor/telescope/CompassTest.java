/*
 * Robolectric tests covering the compass screen, the compass and level views, coordinate
 * formatting and the pressure formula. Before each test, accelerometer and magnetic sensors are
 * added to the shadow SensorManager, and sense() injects one reading of each. The tests check the
 * heading from sensor input, the first-visit dialog and permission flow, how location fixes are
 * shown, the level's whole-degree text, its drawing by sampling rendered pixels, and
 * degree-minute-second truncation.
 */
package com.telvilor.telescope;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.telvilor.telescope.ui.compass.CompassActivity;
import com.telvilor.telescope.ui.compass.CompassView;
import com.telvilor.telescope.ui.gradienter.GradienterActivity;
import com.telvilor.telescope.ui.gradienter.GradienterView;
import com.telvilor.telescope.util.UiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    /**
     * Fine-location permission, which the tests grant and name in permission results.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private Sensor accelerometer, magnetic;

    @Before
    public void addSensors() {
        // Both sensors are added before each test so the screens find them during setup.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors().addSensor(accelerometer);
        sensors().addSensor(magnetic);
    }

    private ShadowSensorManager sensors() {
        // Shadow of the application's SensorManager. It delivers injected events to registered
        // listeners.
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Gravity and a magnetic field along the device's axes, magnetic first as the screens expect. */
    private void sense(float[] gravity, float[] field) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, field).build());
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
    }

    private static float[] tiltedAboutX(double degrees) {
        double radians = Math.toRadians(degrees);
        // 9.81 split between the y and z axes: 30.5° gives y ≈ 4.98 and z ≈ 8.45.
        return new float[] {0, (float) (9.81 * Math.sin(radians)), (float) (9.81 * Math.cos(radians))};
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CompassActivity openCompass() {
        return Robolectric.setupActivity(CompassActivity.class);
    }

    private static AMapLocation fix(double longitude, double latitude, double altitude, String address) {
        // Builds a location carrying only the four fields the screen shows.
        AMapLocation location = new AMapLocation("gps");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAltitude(altitude);
        location.setAddress(address);
        return location;
    }

    @Test
    public void sensorsTurnTheDialAndTappingMarksTheHeading() {
        CompassActivity activity = openCompass();
        CompassView compass = activity.findViewById(R.id.activity_compass_compassview);
        // Flat, magnetic north along the device's left edge: the top points east.
        sense(new float[] {0, 0, 9.81f}, new float[] {-30, 0, -40});
        assertEquals(90, compass.getVal(), 0.5);
        assertEquals("E", CompassView.getDirection(compass.getVal()));
        // Tipping the top up by 30.5° with the horizontal field along +y brings the heading back
        // to north, and the view's yVal to about -30.5.
        sense(tiltedAboutX(30.5), new float[] {0, 30, -40});
        assertEquals(0, compass.getVal(), 0.5);
        assertEquals(-30.5, (float) ReflectionHelpers.getField(compass, "yVal"), 0.5);

        // Back to east, then a tap stores the current heading as the mark, and a second tap clears
        // it to 0, the view's no-mark value.
        sense(new float[] {0, 0, 9.81f}, new float[] {-30, 0, -40});
        compass.performClick();
        assertEquals(compass.getVal(), compass.getSaveVal(), 0);
        compass.performClick();
        assertEquals(0, compass.getSaveVal(), 0);
    }

    @Test
    public void firstVisitShowsTheTipAndThePermissionDialogsOnce() {
        CompassActivity activity = openCompass();
        // The tip dialog is shown first and the permission dialog last, so the two lookups must
        // give different dialogs.
        Dialog tip = ShadowDialog.getShownDialogs().get(0);
        Dialog protoco = ShadowDialog.getLatestDialog();
        assertNotSame(tip, protoco);
        // The permission dialog cannot be cancelled and hides its cancel button, leaving confirm
        // as the only way forward.
        assertFalse(shadowOf(protoco).isCancelable());
        assertEquals(View.GONE, protoco.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(activity.getString(R.string.get_permission_title),
                ((TextView) protoco.findViewById(R.id.protoco_title)).getText().toString());

        tip.findViewById(R.id.btn).performClick();
        // Runs pending main-looper work before the stored flag is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(Myapp.mSettings.getBoolean("haveshowdialog", false));
        protoco.findViewById(R.id.confirm_button).performClick();
        assertFalse(protoco.isShowing());
        // Confirming requests permissions with UiUtil's code 1024. No location client exists until
        // the result arrives.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.mLocationClient);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // A granted result for fine location creates the location client.
        activity.onRequestPermissionsResult(1024, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.mLocationClient);

        // After the dialog record is cleared, a second launch with the permission granted must
        // create the client without showing any dialog.
        ShadowDialog.reset();
        assertNotNull(openCompass().mLocationClient);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void secondVisitWithoutPermissionToastsAndStillLocates() {
        // Marks the request as already made, so the screen toasts instead of asking again but
        // still starts locating.
        Myapp.mSettings.edit().putBoolean("have_request_permission1", true).commit();
        CompassActivity activity = openCompass();
        assertEquals(activity.getString(R.string.permission_no1), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.mLocationClient);
    }

    @Test
    public void locationFixesShowPositionAltitudeAndPressure() {
        CompassActivity activity = openCompass();
        // 116.5 shows as east 116°30′0″, and -33.25 as south 33°15′0″ without a sign. Altitude
        // 1000 gives 899hPa, the same value getAtmos returns.
        activity.mLocationListener.onLocationChanged(fix(116.5, -33.25, 1000, "Main Street 1"));
        assertEquals(activity.getString(R.string.dongjing), text(activity, R.id.jingdu_str));
        assertEquals(activity.getString(R.string.nanwei), text(activity, R.id.weidu_str));
        assertEquals("116°30′0″", text(activity, R.id.jingdu));
        assertEquals("33°15′0″", text(activity, R.id.weidu));
        assertEquals("1000.0", text(activity, R.id.haiba));
        assertEquals("899hPa", text(activity, R.id.atmos));
        // The address is shown with a leading space.
        assertEquals(" Main Street 1", text(activity, R.id.position));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.position).getVisibility());

        // Altitude 0 falls back to the stored one; no address keeps the last.
        activity.mLocationListener.onLocationChanged(fix(-10.5, 20.5, 0, null));
        // -10.5 gives west, shown as 10°30′0″.
        assertEquals(activity.getString(R.string.xijing), text(activity, R.id.jingdu_str));
        assertEquals("10°30′0″", text(activity, R.id.jingdu));
        assertEquals("1000.0", text(activity, R.id.haiba));
        assertEquals(" Main Street 1", text(activity, R.id.position));

        AMapLocation error = fix(1, 1, 5, "Elsewhere");
        // A fix with an error code leaves every shown value unchanged.
        error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        activity.mLocationListener.onLocationChanged(error);
        assertEquals("10°30′0″", text(activity, R.id.jingdu));
        assertEquals(" Main Street 1", text(activity, R.id.position));
    }

    @Test
    public void levelShowsBothTiltsInWholeDegrees() {
        GradienterActivity activity = Robolectric.setupActivity(GradienterActivity.class);
        sense(tiltedAboutX(30.5), new float[] {0, 30, -40});
        // A pitch of 30.5° is shown truncated to 30°, while the level view receives -30.
        assertEquals("30°", text(activity, R.id.horizal_degree));
        assertEquals("0°", text(activity, R.id.vertical_degree));
        GradienterView level = activity.findViewById(R.id.gradienter_view);
        assertEquals(-30, level.getyVal());
        assertEquals(0, level.getzVal());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelDegreeTextIsDrawnUnturned() {
        GradienterView view = new GradienterView(RuntimeEnvironment.getApplication());
        // Laid out without measuring; only the text drawing is checked.
        view.layout(0, 0, 300, 400);
        view.setyVal(60);
        boolean[] turned = {true};
        // Canvas that records whether drawText ran under a non-identity matrix. With yVal 60 set,
        // the degree text must still be drawn with the matrix reset.
        view.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only the state at the last drawText call is kept.
                turned[0] = !getMatrix().isIdentity();
                super.drawText(text, x, y, paint);
            }
        });
        assertFalse(turned[0]);
    }

    @Test
    public void degreesMinutesSecondsTruncateEachPart() {
        assertEquals("30°15′0″", CompassActivity.dblToLocation(30.25));
        // Each part is truncated, not rounded. 0.99999° is 59.9994′, which gives 59′; the
        // remaining 0.9994′ is 59.964″, which gives 59″. Rounding would instead give 1°.
        assertEquals("0°59′59″", CompassActivity.dblToLocation(0.99999));
    }

    @Test
    public void standardAtmospherePressureFallsWithAltitude() {
        assertEquals("1013hPa", UiUtil.getAtmos(0));
        assertEquals("899hPa", UiUtil.getAtmos(1000));
    }

    /** Whether the level's half-disc covers the point 85% of the radius away in direction (dx, dy). */
    private static boolean filled(int zVal, int yVal, double dx, double dy) {
        GradienterView view = new GradienterView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        view.setzVal(zVal);
        view.setyVal(yVal);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Expected disc geometry for a 300×400 view: radius 100 and centre y0 = 200 - 133*189/448
        // = 200 - 56 = 144 in integer arithmetic.
        int radius = 100, y0 = 200 - 133 * 189 / 448;
        // A sample counts as covered when fully opaque. It lies 85 px from the centre; for example
        // dx 0, dy 1 samples (150, 229).
        return Color.alpha(bitmap.getPixel((int) (150 + dx * radius * 0.85), (int) (y0 + dy * radius * 0.85))) == 255;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelHalfDiscTurnsTowardsTheTilt() {
        // d = √0.5 keeps the diagonal samples 85% of the radius away as well.
        double d = Math.sqrt(0.5);
        // Negative yVal fills the lower half and positive yVal the upper half. Positive zVal fills
        // the left and negative zVal the right. Combined tilts fill the matching diagonal, e.g.
        // (60, 60) fills the upper left.
        assertTrue(filled(0, -60, 0, 1) && !filled(0, -60, 0, -1));
        assertTrue(filled(0, 60, 0, -1) && !filled(0, 60, 0, 1));
        assertTrue(filled(60, 0, -1, 0) && !filled(60, 0, 1, 0));
        assertTrue(filled(-60, 0, 1, 0) && !filled(-60, 0, -1, 0));
        assertTrue(filled(60, 60, -d, -d) && !filled(60, 60, d, d));
        assertTrue(filled(-60, 60, d, -d) && !filled(-60, 60, -d, d));
        assertTrue(filled(60, -60, -d, d) && !filled(60, -60, d, -d));
    }
}
