/*
 * Overlay-permission helpers. The check passes below API 23 and asks Settings.canDrawOverlays
 * otherwise. The second helper opens the system settings page for granting the permission to this
 * package.
 */
package com.telvilor.telescope.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class AccessibilityUtil {
    /**
     * 是否有悬浮窗权限,6.0 以下安装即有
     */
    public static boolean checkOverlaysPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 打开系统的悬浮窗授权界面
     */
    public static void applyOverlays(Activity activity) {
        // The package: URI opens this app's entry directly. The user's choice is not returned, so
        // callers have to check again when they resume.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
