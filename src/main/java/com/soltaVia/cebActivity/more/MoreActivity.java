/*
 * Hosts the More section: on creation it publishes itself in the static moreActivity field and
 * pushes MoreItemFragment as the first fragment, and it turns the hardware menu key into a menu
 * dialog.
 */
package com.soltaVia.cebActivity.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.soltaVia.cebActivity.BaseFragmentActivity;
import com.soltaVia.cebDialog.CebMenuDialog;

/**
 * <pre>
 *     更多Activity
 * </pre>
 */
public class MoreActivity extends BaseFragmentActivity {
	
	public static MoreActivity moreActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreActivity = this;
		Fragment fragment = new MoreItemFragment();
		addFragmentToStack(fragment);
	}
	
	/**
	 * 菜单键功能
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result =false;
		// The menu key is consumed here by returning true; every other key goes to the base class.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			new CebMenuDialog(this).show();
			result = true;
		}else {
			result =super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
