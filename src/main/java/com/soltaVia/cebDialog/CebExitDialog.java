/*
 * An exit confirmation dialog. Its close icon cancels it. Its exit button logs the user out,
 * closes the dialog, and restarts CebHomeTabActivity through the static instance that class holds.
 */
package com.soltaVia.cebDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.UserHelper;

public class CebExitDialog extends Dialog{

	private View dialogView;
	private Button btnExit;

	private Activity activity;
	
	public CebExitDialog(Activity context) {
		super(context,R.style.CebDialog);
		activity=context;
		dialogView=LayoutInflater.from(context).inflate(R.layout.exit_dialog_view, null);
		WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, params);
		
		ImageView iv_cancel=(ImageView)dialogView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		btnExit=(Button)dialogView.findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: log out first, then cancel this dialog, then finish the current
				// home activity and start a new one from it. The new activity is launched from the
				// instance being finished.
				UserHelper.userLogout(activity);
				cancel();
				CebHomeTabActivity.cebHomeTabActivity.finish();
				CebHomeTabActivity.cebHomeTabActivity.startActivity(new Intent(CebHomeTabActivity.cebHomeTabActivity , CebHomeTabActivity.class));
			}
		});
	}
	
}
