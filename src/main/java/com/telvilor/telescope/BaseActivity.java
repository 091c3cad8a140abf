/*
 * Gives every activity that extends it a working back button: after a layout is inflated, any
 * top_return view in it finishes the activity when tapped.
 */
package com.telvilor.telescope;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 标题栏返回键,默认隐藏,需要的界面自己显示
		View back = findViewById(R.id.top_return);
		// Layouts without a top_return view skip this step, so the listener is attached only where
		// the view exists.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
