/*
 * Serves as a base activity that hosts a back stack of fragments, runs network requests through
 * PellevelLoad, turns request failures into dialogs or toasts, validates form fields, and logs the
 * user out after a long time in the background. Fragments are added with their simple class name
 * as both tag and back-stack name, which lets getTopFragment find the top one again. A request is
 * a Bundle: getBundle fills "my_path" and "method", doInBackground fetches into "responseData" or
 * sets an error flag, and doInUI checks the flags and then reflectively calls the named handler on
 * the subclass. onPause schedules a logout timer that onResume cancels through the shared
 * CEBApplication.timer field.
 */
package com.soltaVia.cebActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.soltaVia.cebActivity.payment.PaymentIndexFragment;
import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.ActivityManagerTool;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebFormValidator;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;
import com.pellevel.PellevelCache;
import com.pellevel.PellevelLoad;
import com.pellevel.PellevelTools;
import com.pellevel.PellevelUrlConnection;
import com.pellevel.excption.HttpServiceErrorException;
import com.pellevel.excption.NoNetworkActivityException;
import com.pellevel.listener.PellevelLoadListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <code>BaseFragmentActivity</code>
 * <p>
 * 用于子类继承的通用方法抽取，是绝大多数activity的根Activity
 * 
 */

public class BaseFragmentActivity extends FragmentActivity implements PellevelLoadListener {

	/**
	 * Set in onCreate; every stack method below reads it, so none of them may run before onCreate.
	 */
	protected FragmentManager mFragmentManager;

	protected SharedPreferences sp;

	/**
	 * Most recent logout timer from onPause; the same object is published as CEBApplication.timer,
	 * which is the reference onResume cancels.
	 */
	private Timer timer;

	/**
	 * Obtained via getAloneInstance in onCreate; loadData hands every request to it.
	 */
	protected PellevelLoad pellevelLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fragment_root);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		pellevelLoad = PellevelLoad.getAloneInstance(this);
		mFragmentManager = getSupportFragmentManager();
	}

	/**
	 * 向需要压入一个新的Fragment到返回栈中
	 * <p>
	 * 本方法中没有做切换动画控制，需要动画控制请重写此方法
	 * 
	 */
	public void addFragmentToStack(Fragment newFragment) {
		// Tag and back-stack name are both the simple class name, which getTopFragment relies on
		// to map the top entry back to its fragment.
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();

		fragmentTransaction.add(R.id.simple_fragment, newFragment,
				newFragment.getClass().getSimpleName());

		fragmentTransaction.addToBackStack(newFragment.getClass()
				.getSimpleName());

		// commitAllowingStateLoss lets the commit go through even after the activity's state has
		// been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	public void addAnimFragmentToStack(Fragment newFragment) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		// Arguments are enter, exit, pop-enter and pop-exit, so the new fragment slides in on push
		// and the reverse pair plays when it is popped.
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_right_enter,
							     R.anim.fragment_slide_left_exit, 
							     R.anim.fragment_slide_left_enter,
							     R.anim.fragment_slide_right_exit);
		fragmentTransaction.add(R.id.simple_fragment, newFragment,
				newFragment.getClass().getSimpleName());

		fragmentTransaction.addToBackStack(newFragment.getClass()
				.getSimpleName());

		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 向需要压入一个新的Fragment到返回栈中
	 * <p>
	 * 本方法中没有做切换动画控制，需要动画控制请重写此方法
	 * 
	 */
	public void addFragmentToStack(int newFragmentID, Fragment newFragment) {

		// Same as the one-argument form, but the fragment goes into the given container view id
		// instead of simple_fragment.
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();

		fragmentTransaction.add(newFragmentID, newFragment,
				newFragment.getClass().getSimpleName());

		fragmentTransaction.addToBackStack(newFragment.getClass()
				.getSimpleName());

		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 弹出最顶部的Fragment，剩下栈中下一顶部Fragment被显示出来
	 * <p>
	 * 本方法中没有做切换动画控制，需要动画控制请重写此方法
	 * 
	 */
	public void popTopFragment() {
		
		//返回上级页面时，系统自动隐藏软键盘
		hideSoftInput();
		
		onStart();
		try {
			// Pops only while more than one entry exists, so the root fragment stays; with one or
			// zero entries nothing happens.
			if (mFragmentManager.getBackStackEntryCount() > 1) {
				// The immediate pop makes the next fragment the top before getTopFragment runs, so
				// the marquee refresh reaches the fragment now shown.
				mFragmentManager.popBackStackImmediate();
				Fragment topFragment=getTopFragment();
				if(topFragment instanceof PaymentIndexFragment){
					((PaymentIndexFragment)topFragment).fillMarqueeInfo();
				}
			}
		} catch (IllegalStateException e) {
			// popBackStackImmediate方法，当FragmentManager接被销毁或Activity被销毁，并试图使用这个方法操作FragmentManager时
			// 会抛出java.lang.IllegalStateException异常
			// 捕获这个异常，然后重启CebHomeTabActivity
			CebHomeTabActivity.cebHomeTabActivity.finish();
			// Uses the static CebHomeTabActivity.cebHomeTabActivity reference as the context to
			// start a fresh home tab activity.
			CebHomeTabActivity.cebHomeTabActivity.startActivity(new Intent(
					CebHomeTabActivity.cebHomeTabActivity,
					CebHomeTabActivity.class));
		}
	}

	/**
	 * 
	 * 弹出返回栈中的Fragment，直到栈中只剩下一个Fragment
	 */

	public void remainOnlyOneFrament() {
		// Example: with 4 entries this pops three times and leaves the first; with 0 or 1 entries
		// it does nothing.
		while (mFragmentManager.getBackStackEntryCount() > 1) {
			mFragmentManager.popBackStackImmediate();
		}
	}

	/**
	 * 返回栈中最顶部的Fragment，返回栈为空时返回null
	 * 
	 */
	public Fragment getTopFragment() {
		Fragment fragment = null;
		int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
		if (backStackEntryCount > 0) {
			// Reads the newest entry's name and looks it up as a tag; this finds the fragment only
			// when its tag equals its back-stack name, as the add methods here ensure, and gives
			// null otherwise.
			FragmentManager.BackStackEntry backStackEntryAt = mFragmentManager
					.getBackStackEntryAt(backStackEntryCount - 1);
			String backStackEntryName = backStackEntryAt.getName();
			fragment = mFragmentManager.findFragmentByTag(backStackEntryName);

		}

		return fragment;
	}

	/**
	 * 
	 * 根据tag查找Fragment
	 */
	public Fragment getFragmentByTag(String tag) {
		Fragment fragment = null;
		fragment = mFragmentManager.findFragmentByTag(tag);
		return fragment;
	}

	/*
	 * @see android.app.Activity#onResume()
	 */

	@Override
	protected void onResume() {
		// Cancels the timer the last onPause scheduled, so returning before the delay runs out
		// keeps the user logged in.
		if (CEBApplication.timer != null) {
			CEBApplication.timer.cancel();
			CEBApplication.timer = null;
		}
		super.onResume();
	}

	/**
	 * 活跃度检测，当Activity退到后台超过半小时后自动注销
	 */
	@Override
	protected void onPause() {
		// The task logs the user out from the timer's background thread, not from the UI thread.
		TimerTask timeoutTask = new TimerTask() {
			// 要执行的任务
			@Override
			public void run() {// 超过系统设定时间清除用户登录信息,时间一到立刻注销
				UserHelper.userLogout(BaseFragmentActivity.this);
			}
		};
		// Timer(true) runs on a daemon thread. A new timer is made on every pause, and onResume
		// cancels whichever one CEBApplication.timer holds.
		timer = new Timer(true);
		// 将活跃度检测任务记录的timer赋值给CEBApplication中的timer，能在全局中获取此任务
		CEBApplication.timer = timer;
		// 时间单位为毫秒
		long delay = 1800000;// 半小时后执行此任务
		// 1800000 ms is 30 minutes: the first logout fires 30 minutes after pausing and then
		// repeats every 30 minutes until the timer is cancelled.
		long intevalPeriod = 1800000;
		// 开始执行任务,在后台半小时后自动注销
		timer.schedule(timeoutTask, delay, intevalPeriod);
		super.onPause();
	};

	/**
	 * 监听返回按钮，当返回按钮被点击时，调用此方法
	 */
	@Override
	public void onBackPressed() {
		// Prints the back-stack size to standard output before deciding.
		System.out.println("NUM = " + mFragmentManager.getBackStackEntryCount());

		// With more than one entry this goes back a level; at the root the exit confirmation
		// dialog is shown instead.
		if (mFragmentManager.getBackStackEntryCount() > 1) {
			popTopFragment();
		} else {
			exitSystem();
		}
	}

	/**
	 * <p>
	 * 退出系统
	 * </p>
	 */
	protected void exitSystem() {
		// The title is null, so only the icon and the prompt text make up the dialog.
		final CebDialog exitDialog = new CebDialog(
				this,
				R.drawable.dialog_view_icon_tips,
				null,
				"您确定要退出客户端？");
		exitDialog.addWhiteButton("取消",
				exitDialog.getJustCancelDialogClickListener());
		// Exit logs the user out, asks ActivityManagerTool to exit, finishes this activity and
		// then dismisses the dialog.
		exitDialog.addPurpleButton("退出", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UserHelper.userLogout(BaseFragmentActivity.this);
				ActivityManagerTool.getInstance().exitSystem();
				BaseFragmentActivity.this.finish();
				exitDialog.cancel();
			}

		});
		exitDialog.show();
	}

	/**
	 * 
	 * 提高获取FragmentManager的可见性
	 * 
	 */

	public FragmentManager getmFragmentManager() {
		return mFragmentManager;
	}

	/**
	 * Because the superclass method is skipped, the fragment manager's state is never written to
	 * outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不调用父类方法，不保存状态
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The int-code listener methods are stubs; requests go through the Bundle overloads below.
	 */
	@Override
	@Deprecated
	public Object doInBackground(int loadCode) {
		return null;
	}

	@Override
	@Deprecated
	public void doInUI(Object result, int loadCode) {
	}

	@Override
	public Bundle doInBackground(Bundle data) {
		// A bundle without "my_path" is returned untouched, which the handleRequestErro methods
		// then treat as a missing body.
		String path = data.getString("my_path");
		if (path != null) {

			try {

				// "cacheMode" defaults to -1 when absent. 0 reads the cache first and falls back
				// to PellevelCache's SD/network fetch, 1 goes through PellevelCache's network fetch, and
				// any other value uses a plain PellevelUrlConnection request.
				int cache_mode = data.getInt("cacheMode", -1);
				String responseData = null;
				if (cache_mode == 0) {
					responseData = PellevelCache.getStrDataFromCaches(path);
					if (responseData == null) {
						responseData = PellevelCache.getStrDataFromSDOrInternet(
								this, path, "POST");
					}

				} else if (cache_mode == 1) {
					responseData = PellevelCache.getStrDataFromInternet(this, path,
							"POST");
				} else {
					responseData = PellevelUrlConnection.getConnectionStr(this,
							path);
				}

				// Reached only when no exception was thrown; responseData can still be null if the
				// fetch itself returned null.
				data.putString("responseData", responseData);

			} catch (SocketTimeoutException e) {
				data.putBoolean("time_out_erro_tag", true);
				PellevelTools.writeLog(e);
			} catch (NoNetworkActivityException e) {
				data.putBoolean("no_network_tag", true);
				PellevelTools.writeLog(e);
			} catch (HttpServiceErrorException e) {
				data.putBoolean("service_erro_tag", true);
				PellevelTools.writeLog(e);
			} catch (Exception e) {
				data.putBoolean("exception_tag", true);
				PellevelTools.writeLog(e);
			}
		}
		return data;
	}

	@Override
	public void doInUI(Bundle data) {
		// handleRequestErro returns false only when no error flag is set and the body is non-null;
		// in every other case it has already shown a dialog and no handler runs.
		if (!handleRequestErro(data)) {
			String methodName = data.getString("method");
			if (methodName != null) {
				// 执行方法
				try {
					// getDeclaredMethod searches only the runtime class itself, so the handler
					// must be declared in the concrete subclass with a single Bundle parameter; an
					// inherited method is not found.
					Method m = this.getClass().getDeclaredMethod(methodName,
							Bundle.class);
					m.setAccessible(true);// 使private,protected权限可见

					m.invoke(this, data);
				} catch (Exception e) {
					// A missing method, an access failure or an exception thrown inside the
					// handler all end here with the same toast.
					showToast("处理数据出错了！");
					PellevelTools.writeLog(e);
				}
			}

		}

	}
	
	@Deprecated
	protected boolean handleRequestErro(Bundle data,String modelName) { 
		boolean flag = false;
		try {
			// This result is overwritten by the respCode test whenever the body parses, so a
			// parsed body alone decides the outcome.
			flag = handleRequestErro(data);
			String result = data.getString("responseData");
			JSONObject jsonObject = new JSONObject(result);
			String respCode = jsonObject.optString("respCode","");
			String respMsg = jsonObject.optString("respMsg","");
			String modelJsonStr = null;
			if (modelName != null) {
				modelJsonStr = jsonObject.optString(modelName,null);
			}
			
			data.putString("RESP_CODE_TAG", respCode);
			data.putString("RESP_MSG_TAG", respMsg);
			data.putString("responseData", modelJsonStr);
			// Example: {"respCode":"1000","respMsg":"ok","user":{...}} with modelName "user"
			// returns false and leaves the user object's JSON in responseData; any other code
			// returns true.
			flag = !"1000".equals(respCode);
			
		} catch (JSONException e) {
			PellevelTools.writeLog(e);
			flag = true;
		} catch (Exception ex) {
			// Other exceptions are only logged, and the flag keeps its value from the plain check.
			PellevelTools.writeLog(ex);
		}
		return flag;
	} 
	
	/**
	 * Starts as failed. When "responseData" is non-null, the result depends only on respCode being
	 * "1000", whatever the flag check returned; a body that is not JSON is a failure. "responseData"
	 * is then replaced by the modelName member, or null when modelName is null or the member is absent.
	 */
	protected boolean handleRequestErro(Bundle data,String modelName,TipType tipType) { 
		boolean flag = true;
		try {
			// Shows any network or missing-data message first; when the body is null this result
			// stands, and in that case it is always true.
			flag = handleRequestErro(data,tipType);
			String result = data.getString("responseData");
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				String respCode = jsonObject.optString("respCode","");
				String respMsg = jsonObject.optString("respMsg","");
				String modelJsonStr = null;
				if (modelName != null) {
					// optString with a null fallback gives null for an absent member, and that
					// null then replaces responseData.
					modelJsonStr = jsonObject.optString(modelName,null);
				}
				
				data.putString("RESP_CODE_TAG", respCode);
				data.putString("RESP_MSG_TAG", respMsg);
				data.putString("responseData", modelJsonStr);
				flag = !"1000".equals(respCode);
			}
			
			
		} catch (JSONException e) {
			PellevelTools.writeLog(e);
			flag = true;
		} catch (Exception ex) {
			// Other exceptions are only logged, and the flag keeps its value from the tip-type
			// check.
			PellevelTools.writeLog(ex);
		}
		return flag;
	} 
	
	protected boolean handleRequestErro(Bundle data,TipType tipType) {
		// Starts as failed; only the last branch, with no error flag and a non-null body, sets it
		// to false. A null bundle is also a failure, shown without any message.
		boolean flag = true;
		if (data != null) {
			// Flags are checked in priority order, so only the first one set produces a message.
			if (data.getBoolean("no_network_tag")) {
				// NO_TIP suppresses the message but not the failure result; a tipType other than
				// DIALOG or TOAST also shows nothing.
				if (!TipType.NO_TIP.equals(tipType)) {
					if (TipType.DIALOG.equals(tipType)) {
						AlertTools
								.showErrorMsgDialog(this,
										R.drawable.dialog_view_icon_tips,
										"网络不给力啊亲！", "联网失败,建议您检查网络之后再试试！");
					} else if (TipType.TOAST.equals(tipType)) {
						showToast("没有可用的网络连接，请进行网络设置！");
					}
				}
				
			} else if (data.getBoolean("time_out_erro_tag")) {
				if (!TipType.NO_TIP.equals(tipType)) {
					if (TipType.DIALOG.equals(tipType)) {
						AlertTools
								.showErrorMsgDialog(this,
										R.drawable.dialog_view_icon_tips,
										"网络不给力啊亲！", "联网失败,建议您检查网络之后再试试！");
					} else if (TipType.TOAST.equals(tipType)) {
						showToast("连接网络超时，请稍后再试！");
					}
				}

			} else if (data.getBoolean("service_erro_tag")) {
				if (!TipType.NO_TIP.equals(tipType)) {
					if (TipType.DIALOG.equals(tipType)) {
						AlertTools.showErrorMsgDialog(this,
								R.drawable.dialog_view_icon_cry, "系统正忙！",
								"请稍后再试试吧亲！");
					} else if (TipType.TOAST.equals(tipType)) {
						showToast("服务器不可用，请稍后再试！");
					}
				}

			} else {
				String responseData = data.getString("responseData");
				// exception_tag, or a body that is null because no path was given or the fetch
				// returned null, counts as a data failure.
				if (data.getBoolean("exception_tag") || responseData == null) {
					if (!TipType.NO_TIP.equals(tipType)) {
						if (TipType.DIALOG.equals(tipType)) {
							AlertTools.showErrorMsgDialog(this,
									R.drawable.dialog_view_icon_tips, "数据异常！",
									"获取数据失败，请稍后再试！");
						} else if (TipType.TOAST.equals(tipType)) {
							showToast("获取数据失败，请稍后再试！");
						}
					}
				} else {
					// Logs the raw body before reporting success.
					PellevelTools.writeLog("接口返回的数据:" + responseData);
					flag = false;
				}

			}
		}

		return flag;
	}

	@Deprecated
	protected boolean handleRequestErro(Bundle data) {
		// Same checks and order as the TipType version, always reported as a dialog.
		boolean flag = true;
		if (data != null) {
			if (data.getBoolean("no_network_tag")) {
				AlertTools
						.showErrorMsgDialog(this, R.drawable.dialog_view_icon_tips,
								"网络不给力啊亲！", "联网失败,建议您检查网络之后再试试！");
			} else if (data.getBoolean("time_out_erro_tag")) {
				AlertTools
						.showErrorMsgDialog(this, R.drawable.dialog_view_icon_tips,
								"网络不给力啊亲！", "联网失败,建议您检查网络之后再试试！");
			} else if (data.getBoolean("service_erro_tag")) {
				AlertTools.showErrorMsgDialog(this,
						R.drawable.dialog_view_icon_cry, "系统正忙！",
						"请稍后再试试吧亲！");
			} else {
				String responseData = data.getString("responseData");
				if (data.getBoolean("exception_tag") || responseData == null) {
					AlertTools.showErrorMsgDialog(this,
							R.drawable.dialog_view_icon_tips, "数据异常！",
							"获取数据失败，请稍后再试！");
				} else {
					PellevelTools.writeLog("接口返回的数据:" + responseData);
					flag = false;
				}

			}
		}

		return flag;

	}

	/**
	 * "my_path" is what doInBackground fetches; "asyncTag" is stored alongside it.
	 */
	protected Bundle getBundle(String path, int async_Tag) {
		Bundle b = new Bundle();
		b.putString("my_path", path);
		b.putInt("asyncTag", async_Tag);
		return b;

	}

	/**
	 * Pairs the path with the name of the handler that doInUI invokes reflectively after a
	 * successful fetch.
	 */
	protected Bundle getBundle(String path, String methodName) {
		Bundle b = new Bundle();
		b.putString("my_path", path);
		b.putString("method", methodName);
		return b;
	}

	protected Bundle getBundle(int async_Tag) {
		Bundle b = new Bundle();
		b.putInt("asyncTag", async_Tag);
		return b;

	}

	/**
	 * Without "my_path", doInBackground fetches nothing, so doInUI finds no body, shows the
	 * data-failure dialog and does not invoke the method.
	 */
	protected Bundle getBundle(String methodName) {
		Bundle b = new Bundle();
		b.putString("method", methodName);
		return b;
	}

	protected void loadData(Bundle data) {
		// Passes this activity, which implements PellevelLoadListener, together with the request
		// bundle.
		pellevelLoad.load(this, data);
	}

	/**
	 * Returns null for a null bundle. Otherwise it hands "responseData" to PellevelTools for
	 * conversion into the given class.
	 */
	protected <T> T getBeanData(Bundle data, Class<T> className) {
		if (data == null) {
			return null;
		} else {
			String responseData = data.getString("responseData");
			return PellevelTools.getJsonDataToBean(responseData, className);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The top fragment gets first claim: if it implements OnPayPluginResultListener, the
		// result goes only to it and the superclass handler is skipped.
		Fragment fragment = getTopFragment();
		if (fragment instanceof OnPayPluginResultListener) {
			((OnPayPluginResultListener) fragment).onPayPluginResult(
					requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 输入校验
	 * @param context
	 * @param targetMap (key:可以自己任意定义;value:EditText 控件)
	 * @return
	 */
	public boolean validateInputParamters(Context context,Map<String, EditText> targetMap){
		// Entries are checked in the map's iteration order and the loop stops at the first error,
		// so at most one dialog appears; true means every entry passed.
		boolean istrue = true;
		Integer iconID = null;
		String title = null;
		String errMsg = null;
		String pwd = null;
		String confirmPwd = null;
		for (Map.Entry<String, EditText> keyAndValue: targetMap.entrySet()) {
			String key = keyAndValue.getKey();
			EditText editText = keyAndValue.getValue();
			String value = CebTools.getStringFromText(keyAndValue.getValue());
			if ("mobile".equals(key)) {
				// Empty input uses the tips icon; a format failure leaves iconID null, so it later
				// gets the cry icon.
				if ("".equals(value)) {
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入手机号！";
					errMsg = "亲，手机号不能为空哦，请您输入。";
				} else if(!CebFormValidator.isEditTextValidPhoneNum(editText)) {
					title = "手机号输错了！";
					errMsg = "亲，请核对后重新输入！";
				} else {
					showNormalEditText(editText);
				}
			} else if ("pwd".equals(key)) {
				if ("".equals(value)) {
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入登录密码！";
					errMsg = "亲，登录密码不能为空哦，请您输入。";
				} else if(!CebFormValidator.isEditTextValidPwd(editText)) {
					title = "密码输错了！";
					errMsg = "亲，登录密码只能是6--20位数字、字母或是二者的组合，请您重新输入。";
				} else {
					showNormalEditText(editText);
				}
				// Stored even when invalid, because the match check below runs only while title is
				// still null.
				pwd = value;
			} else if ("newPwd".equals(key)) {
				if ("".equals(value)) {
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入新的登录密码！";
					errMsg = "亲，新登录密码不能为空哦，请您输入。";
				} else if(!CebFormValidator.isEditTextValidPwd(editText)) {
					title = "密码输错了！";
					errMsg = "亲，登录密码只能是6--20位数字、字母或是二者的组合，请您重新输入。";
				} else {
					showNormalEditText(editText);
				}
				pwd = value;
			} else if ("confirmPwd".equals(key)) {
				if ("".equals(value)) {
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入确认密码！";
					errMsg = "亲，确认密码不能为空哦，请您输入。";
				} else if(!CebFormValidator.isEditTextValidPwd(editText)) {
					title = "确认密码输错了!";
					errMsg = "亲，确认密码只能是6--20位数字、字母或是二者的组合，请您重新输入。";
				} else {
					showNormalEditText(editText);
				}
				confirmPwd = value;
			} else if ("verifyCode".equals(key)) {
				if ("".equals(value)) {
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入验证码！";
					errMsg = "亲，验证码不能为空哦，请您输入。";
				} else if(!CebFormValidator.isVerifyCode(editText)) {
					title = "验证码错了！";
					errMsg = "亲，验证码长度只能是6位哦，请检查后重新输入。";
				} else {
					showNormalEditText(editText);
				}
			}
			
			// Runs after every entry, so a mismatch is caught as soon as both passwords are
			// non-empty. Example: pwd "abc123" then confirmPwd "abc124", both valid, fails at the
			// confirmPwd entry, and that field is highlighted.
			if (title == null && pwd != null && !pwd.equals("") && confirmPwd != null && !confirmPwd.equals("")) {
				if (!pwd.equals(confirmPwd)) {
					title = "登录密码不一致！";
					errMsg = "亲，您两次输入的登录密码不一致哦，请您重新输入！";
				}
			}
			
			// title and errMsg are always set together, so a non-null errMsg alone signals an
			// error.
			if (errMsg != null) {
				if (iconID == null) {
					iconID = R.drawable.dialog_view_icon_cry;
				}
				final CebDialog validateDialog = new CebDialog(context,
						iconID, title, errMsg);
				validateDialog.addPurpleButton("好的", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						validateDialog.cancel();
					}

				});
				validateDialog.show();
				istrue = false;
				// All fields are reset to the normal background before the failing one is marked
				// red and focused.
				showAllNormal(targetMap);
				showErrorEditText(context,editText);
				break;
			}
		}
		return istrue;
	}
	/**
	 * 将输入异常的EditText显示为红色背景
	 * @param errorText
	 */
	public void showErrorEditText(Context context,EditText errorText) {
		// Fields declared on the runtime class are read from context, so the reset reaches them
		// only when context is this activity; any read that fails is logged and skipped. Only
		// fields whose class is exactly ClearableEditText are reset, not subclasses.
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object object = field.get(context);
				if (object == null) {
					continue;
				}
				if (object.getClass() == ClearableEditText.class) {
					ClearableEditText editText = (ClearableEditText) object;
					editText.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
				}
			} catch (Exception e) {
				PellevelTools.writeLog(e);
			}
		}
		if (errorText != null) {
			errorText.setBackgroundResource(R.drawable.form_edit_text_bg_error);
			
			//获取焦点
			errorText.setFocusable(true);
			errorText.setFocusableInTouchMode(true);
			errorText.requestFocus();
			// Opens the soft keyboard on the error field once it has taken focus.
			InputMethodManager inputManager = (InputMethodManager) errorText.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(errorText, 0);
			
			
		}
	}
	
	/**
	 * 将EditText显示为普通背景
	 * @param editText
	 */
	public void showNormalEditText(EditText editText) {
		if (editText != null) {
			editText.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
		}
	}
	
	/**
	 * 全部EditText显示为普通背景
	 * @param targetMap (key:可以自己任意定义;value:EditText 控件)
	 */
	public void showAllNormal(Map<String, EditText> targetMap) {
		// Null values in the map are skipped.
		for (Map.Entry<String, EditText> keyAndValue: targetMap.entrySet()) {
			EditText editText = keyAndValue.getValue();
			if (editText != null) {
				editText.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
			}
		}
	}
	
	/**
	 * 隐藏系统自带的软键盘
	 */
	private void hideSoftInput() {
		// 隐藏软键盘
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
