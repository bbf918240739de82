/*
 * Stores a weibo OAuth2 token string and its expiry time in a private preferences file of its own.
 */
package com.soltaVia.cebUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存新浪微博授权token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo_access_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so both values are stored when the method returns.
		editor.commit();
	}
}
