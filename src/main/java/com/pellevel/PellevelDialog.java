/*
 * Message dialog created only through show, which builds and displays it. A click dismisses it
 * first and then, if the hosting context implements the listener, reports ok or cancel.
 */
package com.pellevel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pellevel.listener.PellevelDialogListener;

/**
 * 提示信息对话框（布局mgs_dialog）。Context实现了PellevelDialogListener时，按钮以dialog_tag 0回调OnDialog_ok/OnDialog_cancel。
 */
public class PellevelDialog extends Dialog implements View.OnClickListener {

	private PellevelDialogListener listener;

	private PellevelDialog(Context context, String message) {
		super(context, R.style.mgs_dlg_sty);
		setContentView(R.layout.mgs_dialog);
		((TextView) findViewById(R.id.mgs_dlg_content)).setText(message);
		findViewById(R.id.mgs_dlg_ok_btn).setOnClickListener(this);
		findViewById(R.id.mgs_dlg_cancel_btn).setOnClickListener(this);
		// With any other context, both buttons only dismiss the dialog.
		if (context instanceof PellevelDialogListener) {
			listener = (PellevelDialogListener) context;
		}
	}

	/**
	 * 显示提示信息。
	 */
	public static PellevelDialog show(Context context, String message) {
		PellevelDialog dialog = new PellevelDialog(context, message);
		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener != null) {
			if (v.getId() == R.id.mgs_dlg_ok_btn) {
				listener.OnDialog_ok(0);
			} else {
				listener.OnDialog_cancel(0);
			}
		}
	}
}
