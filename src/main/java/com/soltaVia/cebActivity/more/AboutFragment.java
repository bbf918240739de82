/*
 * Shows the about screen: it fills in the app's version name and the customer service number, and
 * sends taps on the protocol, microblog and learn-more rows to another screen or to the browser.
 * The phone number comes from the csMobile preference that MoreItemFragment stores after its
 * settings request, so the default shows until that request has succeeded once.
 */
package com.soltaVia.cebActivity.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltaVia.cebActivity.CebBaseFragment;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.user.RegisterProtocolActivity;

/**
 * <pre>
 *      关于摇摇缴费Fragment
 * </pre>
 */
public class AboutFragment extends CebBaseFragment {

	@Override
	protected void initWidgetReference(View view) {
		// 用户协议 
		TextView tvPortocal = (TextView)view.findViewById(R.id.tv_protocal);
		tvPortocal.setOnClickListener(this);
		// 新浪微博
		TextView tvOfficialWeibo = (TextView)view.findViewById(R.id.tv_official_weibo);
		tvOfficialWeibo.setOnClickListener(this);
		//摇摇缴费-了解更多
		TextView knowMore = (TextView)view.findViewById(R.id.know_more);
		knowMore.setOnClickListener(this);
		// 版本号
		TextView appVersionCode = (TextView)view.findViewById(R.id.app_version_code);
		// If the package lookup fails, getVersionName returns its fallback and this reads 摇摇缴费
		// V1.1.0.
		appVersionCode.setText("摇摇缴费 V"+getVersionName());
		// 客服电话
		TextView tvMobile = (TextView)view.findViewById(R.id.tv_official_mobile);
		String mobile = sp.getString("csMobile", "010-00000000");
		tvMobile.setText(mobile);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected void initTitleBar() {
		showTitlebar();
		getTitleBar().setTitle(R.string.title_label_gybyy);
		// The left button is given this fragment as its listener, and onClick's title_bar_btn_left
		// case then pops this fragment off the host activity's stack.
		getTitleBar().setLeftButtonBackLooks(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_official_weibo:
			intent = new Intent(Intent.ACTION_VIEW);  
			intent.setData(Uri.parse("http://weibo.cn/sampleaccount"));
			startActivity(intent);
			break;
		case R.id.tv_protocal:
			// The protocol screen is started as a plain activity from the host, so nothing is
			// expected back.
			baseFragmentActivity.startActivity(new Intent(baseFragmentActivity, RegisterProtocolActivity.class)); 					
			break;
		case R.id.know_more:// 摇摇缴费-了解更多
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://lifepay.example/LifePayment/wap/IntroApp.html"));
			startActivity(intent);
			break;
		case R.id.title_bar_btn_left:
			baseFragmentActivity.popTopFragment();
			break;
		}
	}
	
	/**
	 * 获取应用版本名
	 * 
	 * @return
	 */
	private String getVersionName() {
		// Looks up versionName for this app's own package; on NameNotFoundException the preset
		// 1.1.0 is kept and returned.
		PackageManager packageManager = getActivity().getPackageManager();
		String version = "1.1.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
