/*
 * A menu dialog with three entries. Share, customer service and exit each open their own dialog
 * over the given activity. Pressing the menu key while it is showing closes it.
 */
package com.soltaVia.cebDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltaVia.cebActivity.R;

public class CebMenuDialog extends Dialog implements View.OnClickListener{

	private Activity activity;
	
	public CebMenuDialog(Activity activity) {
		super(activity, R.style.CebDialog);
		this.activity = activity;
		View menuView = LayoutInflater.from(activity).inflate(R.layout.menu_dialog, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(menuView,params);
		// findViewById on the dialog works here because setContentView has already run.
		TextView tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		TextView tv_service = (TextView) findViewById(R.id.tv_service);
		tv_service.setOnClickListener(this);
		TextView tv_exit = (TextView) findViewById(R.id.tv_exit);
		tv_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A new dialog is built on every tap, and this menu stays open behind it.
		switch (view.getId()) {
		case R.id.tv_share:
			// 弹出分享框
			CebShareDialog cebShareDialog = new CebShareDialog(activity, true);
			cebShareDialog.show();
			break;
		case R.id.tv_service:
			// 弹出客服框
			CebCallDialog cebCallDialog=new CebCallDialog(activity, true);
			cebCallDialog.show();
			break;
		case R.id.tv_exit:
			// 弹出退出框
			CebExitDialog cebExitDialog = new CebExitDialog(activity);
			// The exit dialog gets the window animation here. It does not set one itself.
			cebExitDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			cebExitDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the dialog and reports the event as handled. Other keys go to the
		// normal Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
