/*
 * Screen that inflates only the top-bar layout, shows its back button and sets the recommend
 * title. setContentView runs first so BaseActivity wires the back button.
 */
package com.telvilor.telescope.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.R;

/**
 * 应用推荐,入口在“我的”页中隐藏
 */
public class AppRecommend extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_layout);
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_title)).setText(R.string.str_recommend);
	}
}
