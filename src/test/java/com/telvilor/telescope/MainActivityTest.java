/*
 * Robolectric tests that launch the home activity and check its two-page pager against the bottom
 * navigation, the share image copied to external storage, the storage-permission request, removal
 * of the picture folder on destroy, and when an ad field gets filled. Each launch runs the full
 * setup and then moves the main looper 2.1 seconds forward, so work posted with a shorter delay
 * has run before any assertion. Stored settings such as copy_time and first_time, and files under
 * the SD path, outlive each launch within a test, so the order of launches and backdating steps
 * matters.
 */
package com.telvilor.telescope;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvilor.telescope.fragment.LoupeFragment;
import com.telvilor.telescope.fragment.MyFragment;
import com.telvilor.telescope.ui.MainActivity;
import com.telvilor.telescope.util.UiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds; the long literal on the last factor makes that final multiplication
     * long, and 3 * DAY is 259,200,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Where start-up is expected to place the share image; whether this file exists is the only
     * sign the copy ran.
     */
    private File shareImg() {
        return new File(UiUtil.getSdPath(RuntimeEnvironment.getApplication()) + "/telescope/share/shareimg");
    }

    /**
     * Each call builds a new activity and drives it to resumed, then advances the clock 2100 ms so
     * delayed start-up work fires; settings and files persist across calls.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(2100));
        return controller;
    }

    @Test
    public void homeShowsToolsAndMyPagesFollowingTheBottomNavigation() {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Two pages are expected, with the tools fragment first.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0) instanceof LoupeFragment);
        // The telescope tile is half the stored screen width and keeps a 486:640 ratio with
        // integer division, e.g. width 540 gives 540 * 640 / 486 = 711.
        int width = Myapp.getmSWidth() / 2;
        View telescope = activity.findViewById(R.id.telescope_root);
        assertEquals(width, telescope.getLayoutParams().width);
        assertEquals(width * 640 / 486, telescope.getLayoutParams().height);
        assertNotNull(activity.findViewById(R.id.compass_root));
        assertNotNull(activity.findViewById(R.id.shuipin_root));

        // Tapping the My item must move the pager to page 1 and check that item.
        activity.findViewById(R.id.item_my).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(navigation.getMenu().findItem(R.id.item_my).isChecked());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(1) instanceof MyFragment);

        // Setting the pager directly must update the checked item, so the sync runs in both
        // directions.
        pager.setCurrentItem(0);
        assertTrue(navigation.getMenu().findItem(R.id.item_telescope).isChecked());
        assertFalse(navigation.getMenu().findItem(R.id.item_my).isChecked());
    }

    @Test
    public void shareImageIsWrittenAfterStartAndAgainWhenOlderThanTwoDays() {
        // Granting before launch lets start-up copy the image without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        launch();
        assertTrue(shareImg().exists());
        long copied = Myapp.mSettings.getLong("copy_time", 0);
        assertTrue(copied > 0);

        // A fresh copy is kept.
        launch();
        // Exact equality shows the second launch did not rewrite the stored time.
        assertEquals(copied, Myapp.mSettings.getLong("copy_time", 0));

        // Backdating by three days puts the copy past the two-day limit; commit writes at once, so
        // the next launch reads the new value.
        Myapp.mSettings.edit().putLong("copy_time", System.currentTimeMillis() - 3 * DAY).commit();
        launch();
        // The time must fall within the last day, so it was freshly set and is not the backdated
        // value.
        assertTrue(Myapp.mSettings.getLong("copy_time", 0) > System.currentTimeMillis() - DAY);
    }

    @Test
    public void grantingTheAskedPermissionRunsTheStartUp() {
        // With no permission granted, launch asks for it with code 1024 and copies nothing.
        MainActivity activity = launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        assertFalse(shareImg().exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The user's answer is delivered by calling the callback directly with the same code, then
        // the looper is idled again so the start-up work that follows can run.
        activity.onRequestPermissionsResult(1024, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(shareImg().exists());
    }

    @Test
    public void vivoChannelAsksForPermissionOnTheFirstLaunchOnly() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The channel value is written into the package info Robolectric serves before the first
        // launch reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "vivo");
        assertNotNull(shadowOf(launch().get()).getLastRequestedPermission());

        // A second launch in the same test requests nothing, and the share image is present
        // afterwards.
        assertNull(shadowOf(launch().get()).getLastRequestedPermission());
        assertTrue(shareImg().exists());
    }

    @Test
    public void destroyDeletesThePictureFolder() throws Exception {
        File pic = new File(UiUtil.getSdPath(RuntimeEnvironment.getApplication()) + "/telescope/pic/");
        ActivityController<MainActivity> controller = launch();
        // The folder and a file are made after launch, so destroy must remove a non-empty folder,
        // not just its contents.
        pic.mkdirs();
        assertTrue(new File(pic, "1.jpg").createNewFile());
        // Lifecycle steps run in the order a real activity goes through them.
        controller.pause().stop().destroy();
        assertFalse(pic.exists());
    }

    @Test
    public void interstitialAdLoadsOnlyAfterTwoDaysFromFirstLaunch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // On a first launch the ad field, read by reflection, stays null.
        assertNull(ReflectionHelpers.getField(launch().get(), "dyInteractionAd"));

        // Backdating first_time by three days makes the next launch fill the field.
        Myapp.mSettings.edit().putLong("first_time", System.currentTimeMillis() - 3 * DAY).commit();
        assertNotNull(ReflectionHelpers.getField(launch().get(), "dyInteractionAd"));
    }
}
