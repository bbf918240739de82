package com.soltaVia.cebActivity;

import android.content.Intent;

/**
 * Callback receiving a pay plugin's result code, a switch code and the result Intent.
 */
public interface OnPayPluginResultListener {

	void onPayPluginResult(int resultCode,int switchCode,Intent data);
	
}
