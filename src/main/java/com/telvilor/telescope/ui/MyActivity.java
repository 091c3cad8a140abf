/*
 * "My" screen that fills four rows with an icon and label, hides the recommend row and two divider
 * lines, and routes row taps. The protocol and secret rows open SimpleWebView with a page address
 * in the "url" extra; feedback and recommend open their own activities.
 */
package com.telvilor.telescope.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.R;

public class MyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_title)).setText(R.string.str_my);

		setImageText(R.id.protoco_layout, R.drawable.icon_protoco, R.string.str_protoco);
		setImageText(R.id.secret_layout, R.drawable.icon_secret, R.string.str_secret);
		setImageText(R.id.recommend_layout, R.drawable.icon_recommmend, R.string.str_recommend);
		setImageText(R.id.feedback_layout, R.drawable.icon_feedback, R.string.str_feedback);
		
		// 不显示部分按钮
		findViewById(R.id.recommend_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.line7).setVisibility(View.INVISIBLE);
		findViewById(R.id.line8).setVisibility(View.INVISIBLE);
	}

	/**
	 * Each row layout must contain R.id.image and R.id.text children. The row itself is the click
	 * target, so onClick matches on the row id.
	 */
	private void setImageText(int fatherId, int imgId, int strId) {
		View father = findViewById(fatherId);
		father.setOnClickListener(this);
		((ImageView) father.findViewById(R.id.image)).setImageResource(imgId);
		((TextView) father.findViewById(R.id.text)).setText(strId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protoco_layout:
			// This intent variable is declared in the first case and reused by the next, since all
			// cases share one scope.
			Intent intent = new Intent(MyActivity.this, SimpleWebView.class);
			intent.putExtra("url", "http://app.example/ql/telescope_user.html");
			startActivity(intent);
			break;
		case R.id.secret_layout:
			intent = new Intent(MyActivity.this, SimpleWebView.class);
			intent.putExtra("url", "http://app.example/ql/telescope_secret.html");
			startActivity(intent);
			break;
		case R.id.feedback_layout:
			startActivity(new Intent(MyActivity.this, FeedbackActivity.class));
			break;
		case R.id.recommend_layout:
			startActivity(new Intent(MyActivity.this, AppRecommend.class));
			break;
		default:
			break;
		}
	}
}
