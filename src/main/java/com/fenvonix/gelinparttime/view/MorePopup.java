/*
 * Popup menu with three choices. The constructor inflates the layout, registers the popup as click
 * handler on each choice and lets outside touches dismiss it. show drops it under an anchor, and
 * onClick turns the tapped view id into a position for the listener. The popup does not dismiss
 * itself when a choice is made.
 */
package com.fenvonix.gelinparttime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.fenvonix.gelinparttime.R;

/**
 * "More" popup shown under a row's more icon, with three choices handed to the listener by
 * position: 0 open, 1 hide, 2 copy.
 */
public class MorePopup extends PopupWindow implements View.OnClickListener {

	private OnMorePopClickListener mListener;

	public MorePopup(Context context) {
		// The final true makes the popup focusable, so it takes key events such as back.
		super(View.inflate(context, R.layout.popup_more, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.popupmore_tv_open).setOnClickListener(this);
		getContentView().findViewById(R.id.popupmore_tv_hide).setOnClickListener(this);
		getContentView().findViewById(R.id.popupmore_tv_copy).setOnClickListener(this);
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void setMorePopClickListener(OnMorePopClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps do nothing and the popup stays open.
		if (mListener == null) {
			return;
		}
		// Views with any other id fall through with no callback.
		switch (v.getId()) {
		case R.id.popupmore_tv_open:
			mListener.onMorePopClick(this, 0);
			break;
		case R.id.popupmore_tv_hide:
			mListener.onMorePopClick(this, 1);
			break;
		case R.id.popupmore_tv_copy:
			mListener.onMorePopClick(this, 2);
			break;
		}
	}

	public interface OnMorePopClickListener {
		public void onMorePopClick(MorePopup morePopup, int pos);
	}
}
