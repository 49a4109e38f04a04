/*
 * Shows a full-width input popup anchored to the bottom of a window and hands non-blank text to
 * one listener. show() clears the field before opening. The popup never dismisses itself on send,
 * so the listener decides when it closes.
 */
package com.fenvonix.gelinparttime.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenvonix.gelinparttime.R;

/**
 * Comment input popup: an EditText and a send button along the bottom of the window. Send hands
 * the typed text to the listener, which posts it and dismisses the popup when the post succeeds.
 */
public class DialogPopup extends PopupWindow {

	private EditText mEdit;
	/**
	 * Null until set; sends made before then are ignored.
	 */
	private OnDialogPopListener mListener;

	public DialogPopup(Context context) {
		// The last argument makes the popup focusable, so the EditText can take the keyboard.
		super(View.inflate(context, R.layout.popup_dialog, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mEdit = (EditText) getContentView().findViewById(R.id.popupdialog_edit);
		getContentView().findViewById(R.id.popupdialog_btn_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = mEdit.getText().toString();
						// Whitespace-only text is ignored, but accepted text is passed untrimmed,
						// e.g. " hi " stays " hi ".
						if (mListener != null && !TextUtils.isEmpty(text.trim())) {
							mListener.onDialogPop(DialogPopup.this, text);
						}
					}
				});
		// A background lets a touch outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// ADJUST_RESIZE lets the window shrink above the keyboard, so the input stays visible.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void setOnDialogPopListener(OnDialogPopListener listener) {
		mListener = listener;
	}

	/**
	 * Opens the popup empty at the bottom of the anchor's window.
	 */
	public void show(View anchor) {
		mEdit.setText("");
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public interface OnDialogPopListener {
		public void onDialogPop(DialogPopup popup, String s);
	}
}
