/*
 * Shows a centred dialog with the TranslucentDialog style, built from the loading_dialog layout.
 * The inflated view is kept in contentView, so setMessage and showLifeTips can later change its
 * message text and reveal its tip section.
 */
package com.pellevel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevel.R;

/**
 * 自定义LoadingDialog
 *
 */
public class LoadingDialog extends Dialog {

	private View contentView;

	public LoadingDialog(Context context) {
		super(context,R.style.TranslucentDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.loading_dialog, null);
		this.setContentView(contentView);
		// Gravity is set on the window's layout params so the dialog sits in the middle of the
		// screen.
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(layoutParams);
	}

	public void setMessage(String message) {
		TextView loadingMessage = (TextView) contentView.findViewById(R.id.loading_message);
		loadingMessage.setText(message);
	}
	
	public void showLifeTips(String lifeTipContent) {
		// A null or empty tip leaves the tip section as the layout defines it; once shown, the
		// section stays visible after later calls.
		if (lifeTipContent != null && lifeTipContent.length() > 0) {
			LinearLayout lifeTipLayout = (LinearLayout) contentView.findViewById(R.id.life_tip_layout);
			lifeTipLayout.setVisibility(View.VISIBLE);
			TextView tipContent = (TextView) contentView.findViewById(R.id.life_tip_content);
			tipContent.setText(lifeTipContent);
		}
	}
	
}
