/*
 * Sets up process-wide statics in onCreate: the application context, the private "settings"
 * preferences and a screen-capture grant slot. Other classes read these fields directly, so they
 * stay null until onCreate has run.
 */
package com.telvilor.telescope;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.projection.MediaProjection;

public class Myapp extends Application {
	public static Context mContext;
	public static SharedPreferences mSettings;
	/**
	 * 录屏授权,LoupeScreenActivity 存入,FloatService 使用
	 */
	public static MediaProjection mMediaProjection;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		// 记录首次启动时间,UiUtil.isMoreTwoDay 用
		if (mSettings.getLong("first_time", 0) == 0) {
			// commit writes synchronously, so later reads see the stored value. A stored 0 counts
			// as "not yet recorded".
			mSettings.edit().putLong("first_time", System.currentTimeMillis()).commit();
		}
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getmSWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}
}
