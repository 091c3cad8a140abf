/*
 * Feedback screen. The send button trims the typed text and shows a toast if nothing remains.
 * Otherwise it offers the text as plain text, through a chooser, to any app that handles
 * ACTION_SEND.
 */
package com.telvilor.telescope.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilor.telescope.BaseActivity;
import com.telvilor.telescope.R;

/**
 * 意见反馈:内容通过 ACTION_SEND 发出
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_title)).setText(R.string.str_feedback);
		final EditText editText = (EditText) findViewById(R.id.feedback_edit);
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString().trim();
				// Because of the trim, whitespace-only input counts as empty.
				if (text.length() == 0) {
					Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				// createChooser shows the app picker every time instead of a remembered default,
				// titled with the feedback string.
				startActivity(Intent.createChooser(intent, getString(R.string.str_feedback)));
			}
		});
	}
}
