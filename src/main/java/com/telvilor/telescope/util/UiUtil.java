/*
 * Static helpers for unit conversion, runtime permissions, first-launch age, manifest meta-data,
 * blank-string tests and a pressure-from-altitude estimate. isMoreTwoDay reads Myapp.mSettings, so
 * it needs Myapp.onCreate to have run. Every permission request here uses request code 1024.
 */
package com.telvilor.telescope.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.telvilor.telescope.Myapp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UiUtil {
    /**
     * 权限申请的请求码,onRequestPermissionsResult 里按它判断
     */
    public static final int PERMISSION_REQUEST_CODE = 1024;
    /**
     * Two days in milliseconds: 172,800,000.
     */
    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

    /**
     * SD 卡根目录
     */
    public static String getSdPath(Context context) {
        // The context argument is not used; the path comes from Environment alone.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 首次启动(Myapp 记录)到现在是否已超过两天
     */
    public static boolean isMoreTwoDay() {
        // If first_time is missing, the default is the current time, so the difference is about
        // zero and the result is false.
        long firstTime = Myapp.mSettings.getLong("first_time", System.currentTimeMillis());
        return System.currentTimeMillis() - firstTime > TWO_DAYS;
    }

    /**
     * 渠道名,取 manifest 里的 UMENG_CHANNEL
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Null when the key is absent from the meta-data.
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also null when the package lookup fails or the manifest has no meta-data.
        return null;
    }

    /**
     * 全部已授权返回 true,否则申请缺少的权限(请求码 1024)并返回 false
     */
    public static boolean checkAndRequestPermission(Activity activity, String[] permissions) {
        // Only missing permissions are requested, so the system dialog does not ask again for ones
        // already granted.
        List<String> lackedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!havePermission(activity, permission)) {
                lackedPermissions.add(permission);
            }
        }
        if (lackedPermissions.isEmpty()) {
            return true;
        }
        // The request runs asynchronously. false only means it was started; the answer arrives
        // later through the activity's result callback.
        ActivityCompat.requestPermissions(activity, lackedPermissions.toArray(new String[0]),
                PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean havePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 100 dp at density 2.625 gives 262.5 +
        // 0.5, which becomes 263.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, unlike density.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static boolean isStringNull(String str) {
        // Whitespace-only strings count as empty too.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 标准大气压公式:海拔(米)对应的气压,单位 hPa
     */
    public static String getAtmos(double altitude) {
        // Example: altitude 1000 gives 1013.25 × (1 - 0.0225577)^5.25588 ≈ 898.7, printed as
        // 899hPa; altitude 0 gives 1013hPa. Locale.US keeps the digits in ASCII whatever the
        // device language.
        double pressure = 1013.25 * Math.pow(1 - 2.25577e-5 * altitude, 5.25588);
        return String.format(Locale.US, "%.0fhPa", pressure);
    }
}
