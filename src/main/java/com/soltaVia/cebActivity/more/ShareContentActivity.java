/*
 * Lets the user edit text and post it to Sina Weibo, Tencent Weibo or WeChat, chosen by the
 * SHARE_TYPE_TAG extra read in onCreate. A Sina post goes through SSO authorization, then
 * WbAuthListener sends the status update and doInUI turns the reply into G.shareStatus; the other
 * two types are handed to share helpers. Once the status reads success or fail the activity
 * finishes, leaving the status for MoreItemFragment.onResume to report and reset.
 */
package com.soltaVia.cebActivity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebUtils.AccessTokenKeeper;
import com.soltaVia.cebUtils.G;
import com.soltaVia.cebUtils.share.ShareToTencentWeibo;
import com.soltaVia.cebUtils.share.ShareToWeixin;
import com.pellevel.PellevelTools;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     分享内容Activity
 * </pre>
 */
public class ShareContentActivity extends CebRootActivity implements View.OnClickListener {

	private String shareContent;
	private EditText shareContentEditText;
	private Button shareButton;
	private Weibo weibo;
	
	private SsoHandler mSsoHandler;
	/**
	 * Marks that a Sina authorization was started, so onActivityResult forwards only that result
	 * to the SDK.
	 */
	boolean is_sina_authorize = false;
	
	/**
	 * 分享类型值
	 * 1.新浪微博
	 * 2.腾讯微博
	 * 3.微信
	 */
	public final static  int SHARE_TYPE_SINA = 1;
	public final static  int SHARE_TYPE_TENCENT_WEIBO = 2;
	public final static  int SHARE_TYPE_WEIXIN = 3;
	
	/**
	 * 分享方式Tag
	 */
	public final static String SHARE_TYPE_TAG = "SHARE_TYPE_TAG";
	
	/**
	 * 分享类型
	 */
	private int shareType;

	@Override
	protected void initWidgetReference() {
		LinearLayout shareContentLayout = (LinearLayout)findViewById(R.id.share_content_layout);
		shareContentLayout.setFocusable(true);
		shareContentLayout.setFocusableInTouchMode(true);
		// Touching empty space moves focus to the layout and off the edit text; returning false
		// lets the touch carry on as normal.
		shareContentLayout.setOnTouchListener(new View.OnTouchListener() {  
		         @Override
		        public boolean onTouch(View view, MotionEvent event) {  
		            //请求焦点  
					shareContentLayout.requestFocus();  
		             return false;  
		         }
		    });
		shareButton = (Button) findViewById(R.id.btn_share);
		// Only WeChat gets the extra moments button.
		if(shareType == SHARE_TYPE_WEIXIN) {
			// 如果是微信分享
			shareButton.setText("分享给好友");
			Button shareToFriendQuan = (Button)findViewById(R.id.share_friend_quan);
			shareToFriendQuan.setVisibility(View.VISIBLE);
			shareToFriendQuan.setOnClickListener(this);
		}
		shareButton.setOnClickListener(this);
		shareContentEditText = (EditText) findViewById(R.id.et_share_content);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// shareType is read before super.onCreate because initWidgetReference and the title both
		// use it. A missing extra gives 0, which matches no type: the plain 分享 title, no extra
		// button, and a share button that does nothing.
		shareType = getIntent().getIntExtra(SHARE_TYPE_TAG, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
        // SHARE_SUCCESS or SHARE_FAIL means a share has finished, so this screen closes; the
        // status is left as it is for the More screen to show.
        if (G.shareStatus.equals(G.ShareStatus.SHARE_SUCCESS) || G.shareStatus.equals(G.ShareStatus.SHARE_FAIL)) {
        	finish();
        }
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		// The text is read on every click, so the edits made before a tap are the ones posted.
		shareContent = shareContentEditText.getText().toString();
		if (view.getId() == R.id.btn_share) {
			switch (shareType) {
				case SHARE_TYPE_SINA: // 新浪
					// authorize is given WbAuthListener; the SSO result arrives through
					// onActivityResult, which forwards it to mSsoHandler.
					weibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.sina.com", null);
					mSsoHandler = new SsoHandler(this, weibo);
					mSsoHandler.authorize(new WbAuthListener(), null);
					is_sina_authorize = true;// 记录点击了新浪微博分享按钮
					break;
				case SHARE_TYPE_TENCENT_WEIBO: // 腾讯微博
					ShareToTencentWeibo tencentWeibo = new ShareToTencentWeibo();
					tencentWeibo.setCurrentActivity(this);
					tencentWeibo.authChecked(shareContent);
					break;
				case SHARE_TYPE_WEIXIN: // 微信
					//分享给微信好友
					ShareToWeixin.getInstance(this).shareSomeToWeiXin(ShareToWeixin.AppName.weiXin,shareContent);
					break;
			}
		} else if (view.getId() == R.id.title_bar_btn_left) {
			finish();
		}else if (view.getId() == R.id.share_friend_quan) {
			//微信分享朋友圈
			 ShareToWeixin.getInstance(this).shareSomeToWeiXin(ShareToWeixin.AppName.PYQ,shareContent);
		}
	}

	/**
	 * 响应SSO授权登录的Activity回调函数，当使用SSO授权登录时需要重载该方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flag is cleared after one forward, so later results from other requests are not
		// passed to the SDK.
		if (mSsoHandler != null && is_sina_authorize) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			is_sina_authorize = false;
		} else if (weibo!=null && is_sina_authorize){
			weibo.anthorize(ShareContentActivity.this, new WbAuthListener());
			is_sina_authorize = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 根据分享方式，改变TitleName
	 * @return
	 */
	private  String getTitleByShareType() {
		String title;
		switch (shareType) {
		case SHARE_TYPE_SINA:
			title = "新浪微博分享";
			break;
		case SHARE_TYPE_TENCENT_WEIBO:
			title = "腾讯微博分享";
			break;
		case SHARE_TYPE_WEIXIN:
			title = "微信分享";
			break;
		default:
			title = "分享";
			break;
		}
		return title;
	}
	
	/**
	 * 新浪微博返回信息
	 */
	@Override
	public void doInUI(Bundle bundle) {
		try {
			String sinaResponse = bundle.getString("responseData");
			// A null or empty reply counts as a failure. Otherwise the post counts as published
			// only if the JSON has a nonzero id: {"id":42} succeeds and sets G.activityType to
			// "11", a reply without id gives optLong 0 and fails, and unparsable text fails
			// through JSONException.
			if (sinaResponse == null || sinaResponse.equals("")) {
				G.shareStatus = G.ShareStatus.SHARE_FAIL;
				finish();
			} else {
				JSONObject json = new JSONObject(sinaResponse);
				// 检查是否发布成功了
				long statusId = json.optLong("id");
				if (statusId != 0) {
					G.shareStatus = G.ShareStatus.SHARE_SUCCESS;
					G.activityType = "11";
					finish();
				} else {
					G.shareStatus = G.ShareStatus.SHARE_FAIL;
					finish();
				}
			}
		} catch (JSONException e) {
			G.shareStatus = G.ShareStatus.SHARE_FAIL;
			finish();
			PellevelTools.writeLog(e);
		}
	}

	/**
	 * 新浪微博分享
	 */
	class WbAuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			G.shareStatus = G.ShareStatus.SHARE_FAIL;
			finish();
		}

		@Override
		public void onComplete(Bundle values) {
			String accessToken = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken weiboToken = new Oauth2AccessToken(accessToken, expires_in);
			// Only a valid token leads on; with empty text no post request is made, but the token
			// is still saved through AccessTokenKeeper.
			if (weiboToken.isSessionValid()) { // 判断token是否有效
				if (!TextUtils.isEmpty(shareContent)) { // 判断内容是否为空
					String url = "https://api.weibo.com/2/statuses/update.json?access_token=" 
									+ accessToken + "&status=" + URLEncoder.encode(shareContent);
					pellevelLoad.load(ShareContentActivity.this, url);
				}
				AccessTokenKeeper.keepAccessToken(getApplicationContext(), weiboToken);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * 初始标题显示
	 */
	@Override
	protected void initTitleBar() {
		showTitlebar();
		titleBarView.setTitle(getTitleByShareType());
		titleBarView.setLeftButtonBackLooks(this);
	}
	
	/**
	 * 初始化底部菜单显示
	 */
	@Override
	protected void initBottomMenuView() {
		hideBottomMenuView();
	}
}
