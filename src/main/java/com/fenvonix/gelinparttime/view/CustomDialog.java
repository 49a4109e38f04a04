/*
 * Dialog themed with R.style.MyAlertDialog that, each time a view is set as its content, stretches
 * its window to the full screen width, sizes the height to the content and turns off cancelling by
 * touching outside.
 */
package com.fenvonix.gelinparttime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.util.DensityUtil;

public class CustomDialog extends Dialog {

	private Context context;

	public CustomDialog(Context context) {
		super(context, R.style.MyAlertDialog);
		this.context = context;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setAttribute();
	}

	private void setAttribute() {
		Window window = getWindow();
		android.view.WindowManager.LayoutParams layoutParams = window
				.getAttributes();
		DensityUtil.getDisplayMetrics(context);
		// FILL_PARENT has the same value as MATCH_PARENT, so the window spans its container's
		// width while the height follows the content view.
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		setCanceledOnTouchOutside(false);
	}
}
