/*
 * Option-picker dialog that lists the given strings through JobSettingAdapter. Tapping row n
 * reports n to the JobSettingOptionInterface, together with the OptionType given at construction,
 * and then closes the dialog. Views are built in onCreate, so the list and buttons exist only once
 * the dialog is first shown. Touches outside do nothing, and the cancel button closes the dialog.
 */
package com.fenvonix.gelinparttime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.RegExp.JobSettingOptionInterface;
import com.fenvonix.gelinparttime.adapter.JobSettingAdapter;
import com.fenvonix.util.KeyUtil;

public class JobSettingDialog extends Dialog {

	private JobSettingOptionInterface mInterface;
	/**
	 * Passed back unchanged with every pick, so one listener can tell which of several dialogs
	 * answered.
	 */
	private KeyUtil.OptionType type;
	private String[] datas;

	public JobSettingDialog(Context context,
			JobSettingOptionInterface mInterface, KeyUtil.OptionType type, String[] datas) {
		super(context, R.style.MyAlertDialog);
		this.mInterface = mInterface;
		this.type = type;
		this.datas = datas;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.jobsetting_dialog);
		ListView lv = (ListView) findViewById(R.id.listView);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				JobSettingDialog.this.dismiss();
				// Returning false leaves the touch event unconsumed, so the button still gets its
				// normal touch handling.
				return false;
			}
		});

		JobSettingAdapter adapter = new JobSettingAdapter(getContext(), datas);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(mOnItemClickListener);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes datas directly; tapping the third row passes 2.
			mInterface.optionAction(type, position);
			JobSettingDialog.this.dismiss();
		}
	};
}
