/*
 * Collects a search term and returns it to the calling screen. Text from the "SSEARCH_CONTENT"
 * extra is pre-filled, and the button reads "取消" while the box is empty and "搜索" otherwise. The
 * button, the outer layout and the keyboard's search action all end in resultFinish, which hides
 * the keyboard and returns the trimmed text under "intent_data" with result code 2. Cancel and
 * search differ only in whether that text is empty.
 */
package com.fenvonix.gelinparttime.ui.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.ui.BaseActivity;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mSearchRl;
	private EditText mSearchEdit;
	private Button mSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach);
		initView();
	}

	private void initView() {
		mSearchRl = (RelativeLayout) findViewById(R.id.serach_rl);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchBtn = (Button) findViewById(R.id.search_btn_cancel);
		// When the extra is true, the inner layout gets a white background.
		boolean isClassify = this.getIntent().getBooleanExtra(
				"intent_data", false);
		if (isClassify)// 分类搜索
			findViewById(R.id.serach_ll).setBackgroundResource(R.color.white);
		String content = this.getIntent()
				.getStringExtra("SSEARCH_CONTENT");
		mSearchEdit.requestFocus();
		if (!TextUtils.isEmpty(content)) {
			mSearchEdit.setText(content);
			// Moves the cursor to the end of the pre-filled text.
			mSearchEdit.setSelection(content.length());
			// Set directly because the text watcher is attached only later, so it does not see
			// this setText.
			mSearchBtn.setText("搜索");
		}
		mSearchRl.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					resultFinish();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}

		});

		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					mSearchBtn.setText("取消");
				} else {
					mSearchBtn.setText("搜索");
				}
			}
		});
	}

	/**
	 * Both clickable views share this handler, so tapping either one ends the screen with the
	 * current text.
	 */
	@Override
	public void onClick(View v) {
		// 取消
		resultFinish();
	}

	private void resultFinish() {
		// 隐藏软键盘
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		Intent intent = new Intent();
		intent.putExtra("intent_data", mSearchEdit.getText().toString()
				.trim());
		// Returns result code 2 and the trimmed text, which is an empty string when the box is
		// blank.
		setResult(2, intent);
		finish();
	}

}
