package com.soltaVia.cebActivity;

import android.content.Intent;

/**
 * Callback receiving a pay plugin's request code, result code and result Intent.
 */
public interface OnPayPluginResultListener {

	void onPayPluginResult(int requestCode,int resultCode,Intent data);
	
}
