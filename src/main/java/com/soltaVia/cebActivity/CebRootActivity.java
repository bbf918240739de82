/*
 * Base screen for the app's activities: onCreate builds a shared layout, finds the title bar and
 * bottom menu, then calls the three abstract hooks in a fixed order so subclasses can use those
 * views. Network work passes through a Bundle: doInBackground reads "my_path" and "cacheMode" and
 * stores either "responseData" or one error flag. The handleRequestErro variants read those keys,
 * tip the user, and unwrap the JSON envelope into RESP_CODE_TAG, RESP_MSG_TAG and a model node.
 * validateInputParamters shows a dialog and marks the failing field through showErrorEditText,
 * while onPause and onResume share CEBApplication.timer to log the user out after a stretch in the
 * background.
 */
package com.soltaVia.cebActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.soltaVia.cebDialog.CebDialog;
import com.soltaVia.cebUtils.AlertTools;
import com.soltaVia.cebUtils.CebFormValidator;
import com.soltaVia.cebUtils.CebTools;
import com.soltaVia.cebUtils.TipType;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.ClearableEditText;
import com.soltaVia.cebView.MenuView;
import com.soltaVia.cebView.TitleBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pellevel.BaseActivity;
import com.pellevel.PellevelCache;
import com.pellevel.PellevelTools;
import com.pellevel.PellevelUrlConnection;
import com.pellevel.excption.HttpServiceErrorException;
import com.pellevel.excption.NoNetworkActivityException;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类<br>
 * 封装了一些通用的操作，包括初始化界面、请求数据及输入参数校验等.<br>
 * 注：子类须实现抽象方法 initTitleBar、initBottomMenuView、initWidgetReference.<br>
 * @see com.soltaVia.cebActivity.CebRootActivity#initTitleBar()
 * @see com.soltaVia.cebActivity.CebRootActivity#initBottomMenuView()
 * @see com.soltaVia.cebActivity.CebRootActivity#initWidgetReference()
 * @see com.soltaVia.cebActivity.CebRootActivity#validateInputParamters(Context, Map)
 */
public abstract class CebRootActivity extends BaseActivity
{

	/**
	 * 根view
	 */
	protected ViewGroup rootView;

	/**
	 * 标题栏view
	 */
	protected TitleBarView titleBarView;

	/**
	 * 底部菜单栏view
	 */
	protected MenuView mvBottomMenu;

	/**
	 * The layout must be set before any findViewById, and the hooks run only after titleBarView
	 * and mvBottomMenu are assigned, so initTitleBar and initBottomMenuView can use them;
	 * initWidgetReference runs last, after addViewToRoot has placed the subclass views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 初始化共通数据
		PellevelTools.initData(this);

		super.onCreate(savedInstanceState);

		// 根视图
		this.setContentView(R.layout.ceb_root);

		// 作为根view
		this.rootView = (ViewGroup) this.findViewById(R.id.base_content);

		// 将扩展类的view添加到根视图中
		this.addViewToRoot(this.rootView);

		// 获取titlebar view
		this.titleBarView = (TitleBarView) this.findViewById(R.id.tbv_title_bar);

		// 获取底部菜单栏view
		this.mvBottomMenu = (MenuView) this.findViewById(R.id.mv_bottom_menu);

		// 初始化titlebar
		this.initTitleBar();

		// 初始化底部菜单栏view
		this.initBottomMenuView();

		// 为组件提供引用
		this.initWidgetReference();
	}

	/**
	 * 获取实际内容view
	 * @return
	 */
	protected View getContentView()
	{
		// Returns the base_content container that subclass views were added to, not the whole
		// ceb_root layout.
		return this.rootView;
	}

	/**
	 * 隐藏标题bar
	 */
	protected void hideTitlebar()
	{
		this.titleBarView.setVisibility(View.GONE);
		
	}

	/**
	 * 显示标题bar
	 */
	protected void showTitlebar()
	{
		this.titleBarView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume()
	{
		// Cancelling the timer started by the last onPause drops its pending logout task, so
		// returning within the delay prevents that logout.
		if(CEBApplication.timer != null)
		{
			CEBApplication.timer.cancel();
		}
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 界面退出后，启动计时任务，半小时后清空用户登录信息
	 * @see com.pellevel.BaseActivity#onPause()
	 */
	@Override
	protected void onPause()
	{
		TimerTask event = new TimerTask()
		{

			@Override
			public void run()
			{
				UserHelper.userLogout(CebRootActivity.this);
			}

		};

		// A daemon timer, so its thread does not keep the process alive; it is stored in
		// CEBApplication.timer so the next onResume of any subclass can cancel it.
		timer = new Timer(true);
		CEBApplication.timer = timer;
		// 30 * 60 * 1000 = 1,800,000 ms: the first logout runs after thirty minutes, then again
		// every thirty minutes until cancelled.
		timer.schedule(event, 30 * 60 * 1000L, 30 * 60 * 1000L);

		super.onPause();
	}

	private Timer timer;

	/**
	 * 初始化TitleBar
	 */
	protected abstract void initTitleBar();

	/**
	 * 自定义的获取titlebar的方法
	 * @return
	 */
	protected TitleBarView getTitleBar()
	{
		return this.titleBarView;
	}

	/**
	 * 初始化底部菜单栏view
	 */
	protected abstract void initBottomMenuView();

	/**
	 * 自定义的获取bottomMenuView的方法
	 * @return
	 */
	protected MenuView getBottomMenuView()
	{
		return this.mvBottomMenu;
	}

	/**
	 * 显示底部菜单栏view
	 */
	public void showBottomMenuView()
	{
		this.mvBottomMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏底部菜单栏view
	 */
	public void hideBottomMenuView()
	{
		this.mvBottomMenu.setVisibility(View.GONE);
	}

	/**
	 * 显示提示信息（Android自带提示）
	 * @param resId
	 */
	protected void showToast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 后台执行任务<br>
	 * 注：使用时，传进bundle中的参数名（统一）必须是：my_path:接口请求路径，cacheMode:数据缓存模式(默认为-1)，responseData:接口返回数据，
	 * time_out_erro_tag:连接网络超时错误标识，no_network_tag:没有可用网络连接标识，service_erro_tag:服务器错误标识，
	 * exception_tag:其他未知异常标识，
	 * 获取responseData中的数据在handler里进行。
	 * @param data 传入参数数据（以键值对的形式传入）
	 * @return
	 */
	@Override
	public Bundle doInBackground(Bundle data)
	{
		// Without "my_path" the bundle comes back unchanged, with no responseData and no flag.
		String path = data.getString("my_path");

		if(path != null)
		{
			try
			{
				String responseData;

				// cacheMode 0 reads the in-memory cache and falls back to
				// getStrDataFromSDOrInternet; 1 always refetches through the cache layer; the
				// default -1 or any other value goes straight to the connection.
				int cache_mode = data.getInt("cacheMode", -1);

				if(cache_mode == 0)// 缓存模式
				{
					responseData = PellevelCache.getStrDataFromCaches(path);

					if(responseData == null)// 缓存中没有数据，请求接口获取数据
					{
						responseData = PellevelCache.getStrDataFromSDOrInternet(this, path, "POST");
					}

				}
				else if(cache_mode == 1)// 重新请求接口数据
				{
					responseData = PellevelCache.getStrDataFromInternet(this, path, "POST");
				}
				else
				// 实时数据（不使用缓存）
				{
					responseData = PellevelUrlConnection.getConnectionStr(this, path);
				}

				// 将数据存入bundle中传递出去
				data.putString("responseData", responseData);
			}
			catch(SocketTimeoutException e)
			{
				// On any failure responseData is never written, so handlers can treat a null
				// responseData as failure. The specific catches must come before catch(Exception),
				// or Java rejects them as unreachable.
				data.putBoolean("time_out_erro_tag", true);
				PellevelTools.writeLog(e);

			}
			catch(NoNetworkActivityException e)
			{
				data.putBoolean("no_network_tag", true);
				PellevelTools.writeLog(e);

			}
			catch(HttpServiceErrorException e)
			{
				data.putBoolean("service_erro_tag", true);
				PellevelTools.writeLog(e);

			}
			catch(Exception e)
			{
				data.putBoolean("exception_tag", true);
				PellevelTools.writeLog(e);
			}
		}

		return data;
	}

	/**
	 * 是否检查到网络<br>
	 * 注：bundle不为空且没有无网络标识时才返回true
	 * @param bundle
	 * @return
	 */
	protected boolean isHasNet(Bundle bundle)
	{
		// A null bundle counts as no network; other flags are ignored, so a timed-out request
		// still returns true.
		if(bundle == null || bundle.getBoolean("no_network_tag"))
		{
			return false;
		}

		return true;
	}

	/**
	 * 解析请求数据返回承载数据<br>
	 * 注：解析后bundle中RESP_CODE_TAG为响应码，RESP_MSG_TAG为响应信息，<br>
	 * responseData为modelName对应节点的json报文
	 * @param bundle 传入的bundle数据
	 * @param modelName 子节点名
	 * @return true 请求过程发生异常（包括网络问题和respCode非1000时），false 请求数据成功
	 * @deprecated 请用
	 * @see com.soltaVia.cebActivity.CebRootActivity#handleRequestErro(Bundle, String,TipType).
	 */
	@Deprecated
	protected boolean handleRequestErro(Bundle bundle, String modelName)
	{
		// Returns true when responseData is null or empty, is not valid JSON, or has a respCode
		// other than "1000".
		boolean isError = true;

		// The toast is shown here first; a body that is not JSON is an error whatever it found.
		this.handleRequestErro(bundle);

		try
		{
			String result = bundle.getString("responseData");

			if(result == null || "".equals(result))
			{
				return isError;
			}

			// Example: {"respCode":"1000","respMsg":"ok","user":{"id":1}} with modelName "user"
			// stores "1000" and "ok" under the tags, replaces responseData with the text {"id":1},
			// and returns false.
			JSONObject resultJsonObj = new JSONObject(result);
			String respCode = resultJsonObj.optString("respCode", "");
			String respMsg = resultJsonObj.optString("respMsg", "");

			String modelJsonStr = null;

			if(modelName != null)
			{
				modelJsonStr = resultJsonObj.optString(modelName, null);
			}

			bundle.putString("RESP_CODE_TAG", respCode);
			bundle.putString("RESP_MSG_TAG", respMsg);
			// responseData now holds only the model node, or null when modelName is null or the
			// node is missing, so the envelope fields must be read from the tags afterwards.
			bundle.putString("responseData", modelJsonStr);

			if("1000".equals(respCode))
			{
				isError = false;
			}
		}
		catch(JSONException e)
		{
			PellevelTools.writeLog(e);
			isError = true;
		}

		return isError;
	}

	/**
	 * 解析请求数据返回承载数据<br>
	 * 注：解析后bundle中RESP_CODE_TAG为响应码，RESP_MSG_TAG为响应信息，<br>
	 * responseData为modelName对应节点的json报文
	 * @param bundle 传入的bundle数据
	 * @param modelName 子节点名
	 * @param tipType 请求错误时采用的提示类型（TipType.TOAST和TipType.DIALOG）
	 * @return true 请求过程发生异常（包括网络问题和respCode非1000时），false 请求数据成功
	 */
	protected boolean handleRequestErro(Bundle bundle, String modelName, TipType tipType)
	{
		// Parses exactly like the two-argument form; only the way the transport error is tipped
		// differs.
		boolean isError = true;

		// With a null or any other tipType no tip is shown.
		if(TipType.DIALOG.equals(tipType))
		{
			this.handleHasNetErro(bundle);
		}
		else if(TipType.TOAST.equals(tipType))
		{
			this.handleRequestErro(bundle);
		}

		try
		{
			String result = bundle.getString("responseData");

			if(result == null || "".equals(result))
			{
				return isError;
			}

			JSONObject resultJsonObj = new JSONObject(result);
			String respCode = resultJsonObj.optString("respCode", "");
			String respMsg = resultJsonObj.optString("respMsg", "");

			String modelJsonStr = null;

			if(modelName != null)
			{
				modelJsonStr = resultJsonObj.optString(modelName, null);
			}

			bundle.putString("RESP_CODE_TAG", respCode);
			bundle.putString("RESP_MSG_TAG", respMsg);
			bundle.putString("responseData", modelJsonStr);

			if("1000".equals(respCode))
			{
				isError = false;
			}
		}
		catch(JSONException e)
		{
			PellevelTools.writeLog(e);
			// A body that is not JSON is an error too, whatever the transport check found.
			isError = true;
		}

		return isError;
	}

	/**
	 * 处理数据请求后的错误信息，若为真，说明请求过程错误<br>
	 * 1. 当Bundle为空时，提示Bundle数据为空<br>
	 * 2. 当手机没有可用网络时，提示用户进行网络设置<br>
	 * 3. 当连接超时时，提示连接网络超时<br>
	 * 4. 当服务器错误时，提示服务器不可用<br>
	 * 5. 当其他异常或数据为null时，提示获取数据失败
	 * @param data 传入的bundle数据（包括responseData）
	 * @return true 请求过程发生异常，false 请求成功，数据存在
	 */
	@Override
	protected boolean handleRequestErro(Bundle data)
	{
		// Flags are checked in a fixed order and only the first one found is toasted; a bundle
		// with both time_out_erro_tag and service_erro_tag shows only the timeout message.
		boolean isError = true;

		if(data == null)
		{
			this.showToast("Bundle数据为空！");
		}
		else if(data.getBoolean("no_network_tag"))
		{
			this.showToast("没有可用的网络连接，请进行网络设置！");
		}
		else if(data.getBoolean("time_out_erro_tag"))
		{
			this.showToast("连接网络超时，请稍后再试！");
		}
		else if(data.getBoolean("service_erro_tag"))
		{
			this.showToast("服务器不可用，请稍后再试！");
		}
		else
		{
			String responseData = data.getString("responseData");

			// Success needs no exception_tag and a non-null responseData; an empty string still
			// passes here and is logged.
			if(data.getBoolean("exception_tag") || responseData == null)
			{
				this.showToast("获取数据失败，请稍后再试！");
			}
			else
			{
				isError = false;
				// 请求数据成功
				PellevelTools.writeLog("接口返回的数据:" + responseData);
			}
		}

		return isError;
	}

	/**
	 * 处理请求数据的错误，以弹框提示<br>
	 * 注：不处理无网络标识
	 * @param data
	 * @return true 请求过程发生异常，false 请求数据成功
	 */
	protected boolean handleHasNetErro(Bundle data)
	{
		// The bundle must not be null, since its flags are read without a check. With only
		// no_network_tag set, responseData is absent, so the data-error dialog is shown.
		boolean isError = true;

		// Timeout and server error show the same title and text and differ only in the icon.
		if(data.getBoolean("time_out_erro_tag"))
		{
			AlertTools.showErrorMsgDialog(this, R.drawable.dialog_view_icon_tips, "系统正忙！", "请稍后再试试吧亲！");
		}
		else if(data.getBoolean("service_erro_tag"))
		{
			AlertTools.showErrorMsgDialog(this, R.drawable.dialog_view_icon_cry, "系统正忙！", "请稍后再试试吧亲！");
		}
		else
		{
			String responseData = data.getString("responseData");

			if(data.getBoolean("exception_tag") || responseData == null)
			{
				AlertTools.showErrorMsgDialog(this, R.drawable.dialog_view_icon_tips, "数据异常！", "获取数据失败，请稍后再试！");
			}
			else
			{
				isError = false;
				// 请求数据成功
				PellevelTools.writeLog("接口返回的数据:" + responseData);
			}
		}

		return isError;
	}

	/**
	 * 通用的处理响应码非1000时的错误
	 * @param msgExtra 额外的拓展信息(①toast内容=msgExtra+","+respMsg;②如果msgExtra为空，此时的toast内容=仅respMsg信息）
	 * @param data 传入的bundle数据（包括RESP_MSG_TAG）。
	 * @see com.soltaVia.cebActivity.CebRootActivity#handleRequestErro(Bundle, String)<br>
	 */
	protected void commonHandleRespMsgNon1000Erro(String msgExtra, Bundle data)
	{
		// Nothing is shown when RESP_MSG_TAG is absent, for example when handleRequestErro
		// returned before parsing.
		String respMsg = data.getString("RESP_MSG_TAG");

		if(respMsg != null)
		{
			String toastMsg = "";

			// Example: msgExtra "Login failed" and respMsg "wrong password" give "Login
			// failed,wrong password"; only a null msgExtra drops the prefix, so an empty one still
			// leaves a leading comma.
			if(msgExtra != null)
			{
				toastMsg += msgExtra;
				toastMsg += ",";
			}

			toastMsg += respMsg;

			this.showToast(toastMsg);
		}

	}

	/**
	 * 获取对应的bean<br>
	 * 注：日期按yyyy-MM-dd HH:mm:ss格式解析
	 * @param data 传入的bundle数据
	 * @param className 返回的bean的类名
	 * @return 返回值为相应的实体bean（bundle为空或无数据时返回null）
	 */
	@Override
	protected <T> T getBeanData(Bundle data, Class<T> className)
	{
		// Deserializes responseData, which after handleRequestErro holds the model node rather
		// than the whole envelope.
		T bean = null;

		if(data == null)
		{
			return null;
		}
		else
		{
			String responseData = data.getString("responseData");

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

			// When responseData is null Gson returns null; malformed JSON makes Gson throw
			// instead.
			bean = gson.fromJson(responseData, className);
		}

		return bean;
	}

	/**
	 * 为组件提供引用<br>
	 * 注：在这个方法里实现组件的findById<br>
	 * @see com.soltaVia.cebActivity.CebRootActivity#onCreate(Bundle)
	 */
	protected abstract void initWidgetReference();

	/**
	 * 显示错误EditText<br>
	 * 注：先将所有ClearableEditText字段恢复为正常背景，再将错误输入栏设为错误背景并获取焦点<br>
	 * @param cebRootActivity 当前对象的this
	 * @param errorEditText 错误输入栏对象
	 * @see com.soltaVia.cebActivity.CebRootActivity#validateInputParamters(Context, Map)
	 */
	protected void showErrorEditText(Context cebRootActivity, EditText errorEditText)
	{
		// getDeclaredFields covers only fields declared by the concrete subclass, not those of
		// this class or other superclasses, so only those fields are reset.
		Field[] fields = this.getClass().getDeclaredFields();

		for(Field field : fields)
		{
			try
			{
				// 防止没有Accessible时，无法访问
				field.setAccessible(true);
				// The field is read from the passed context; if that is not this activity
				// instance, get throws and the field is logged and skipped.
				Object object = field.get(cebRootActivity);

				if(object != null)
				{
					// The exact-class test skips plain EditText fields and any subclass of
					// ClearableEditText.
					if(object.getClass() == ClearableEditText.class)// 所属类型如果是ClearableEditText
					{
						ClearableEditText cleEdit = (ClearableEditText) object;

						cleEdit.setBackgroundResource(R.drawable.form_edit_text_bg_normal);
					}
				}
			}
			catch(Exception e)
			{
				PellevelTools.writeLog(e);
			}
		}

		// With a null errorEditText the method only resets backgrounds, clearing earlier error
		// marks.
		if(errorEditText != null)
		{
			// 设置异常输入栏背景
			errorEditText.setBackgroundResource(R.drawable.form_edit_text_bg_error);
			// 设置异常输入栏为光标焦点
			errorEditText.setFocusable(true);
			errorEditText.setFocusableInTouchMode(true);
			// 申请光标焦点
			errorEditText.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) errorEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(errorEditText, 0);
		}
	}

	/**
	 * 验证输入参数<br>
	 * 注：验证失败时内部弹框提示并标出错误输入栏<br>
	 * @param cebRootActivity 当前对象的this
	 * @param paramsMap 输入参数名与输入栏的映射
	 * @return true：合法输入参数, false：输入参数为空或其他错误
	 */
	protected boolean validateInputParamters(final Context cebRootActivity, final Map<String, EditText> paramsMap)
	{
		// These values persist across loop iterations: newPWD and confirmPWD collect passwords
		// from earlier entries so the match check can fire once both are seen.
		String title = null;
		String errMsg = null;
		String newPWD = null;
		String confirmPWD = null;
		Integer iconID = null;

		// 遍历map
		for(Map.Entry<String, EditText> entry : paramsMap.entrySet())
		{
			// Entries are checked in the map's own iteration order and the first failing entry
			// ends the method, so at most one dialog appears; keys other than the five handled
			// ones are ignored.
			String key = entry.getKey();
			EditText currInputParam = entry.getValue();

			// 获取输入参数
			String inputParamValue = CebTools.getStringFromText(entry.getValue());

			// An empty value uses the tips icon; a format failure leaves iconID null so the cry
			// icon is chosen below.
			if("mobile".equals(key))
			{

				if("".equals(inputParamValue))// 手机号
				{
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入手机号！";
					errMsg = "亲，手机号不能为空哦，请您输入。";
				}
				else if(!CebFormValidator.isEditTextValidPhoneNum(currInputParam))
				{
					title = "手机号输错了！";
					errMsg = "亲，请核对后重新输入！";
				}
			}
			else if("pwd".equals(key))// 登录密码
			{

				if("".equals(inputParamValue))
				{
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入登录密码！";
					errMsg = "亲，登录密码不能为空哦，请您输入。";
				}
				else if(!CebFormValidator.isEditTextValidPwd(currInputParam))
				{
					title = "密码输错了！";
					errMsg = "亲，登录密码只能是6--20位数字、字母或是二者的组合，请您重新输入。";
				}

				// Both "pwd" and "newPwd" feed newPWD, so the confirmation is compared with
				// whichever of them was read last.
				newPWD = inputParamValue;
			}
			else if("newPwd".equals(key))// 新登录密码
			{

				if("".equals(inputParamValue))
				{
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入新的登录密码！";
					errMsg = "亲，新登录密码不能为空哦，请您输入。";
				}
				else if(!CebFormValidator.isEditTextValidPwd(currInputParam))
				{
					title = "密码输错了！";
					errMsg = "亲，登录密码只能是6--20位数字、字母或是二者的组合，请您重新输入。";
				}

				newPWD = inputParamValue;
			}
			else if("confirmPwd".equals(key))// 确认密码
			{

				if("".equals(inputParamValue))
				{
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入确认密码！";
					errMsg = "亲，确认密码不能为空哦，请您输入。";
				}
				else if(!CebFormValidator.isEditTextValidPwd(currInputParam))
				{
					title = "确认密码输错了!";
					errMsg = "亲，确认密码只能是6--20位数字、字母或是二者的组合，请您重新输入。";
				}

				confirmPWD = inputParamValue;
			}
			else if("verifyCode".equals(key))// 验证码
			{

				if("".equals(inputParamValue))
				{
					iconID = R.drawable.dialog_view_icon_tips;
					title = "未输入验证码！";
					errMsg = "亲，验证码不能为空哦，请您输入。";
				}
				else if(!CebFormValidator.isVerifyCode(currInputParam))
				{
					title = "验证码错了！";
					errMsg = "亲，验证码长度只能是6位哦，请检查后重新输入。";
				}
			}

			// Example: newPwd "abc123" then confirmPwd "abc124"; once the second entry is read
			// both are non-empty and differ, so the mismatch dialog shows and the confirmPwd
			// field, the current entry, is marked.
			if(title == null && newPWD != null && !newPWD.equals("") && confirmPWD != null && !confirmPWD.equals(""))
			{

				if(!newPWD.equals(confirmPWD))
				{
					title = "登录密码不一致！";
					errMsg = "亲，您两次输入的登录密码不一致哦，请您重新输入！";
				}
			}

			// 表明输入参数输错了，页面适当弹框提示用户
			if(errMsg != null)
			{
				if(iconID == null)
				{
					iconID = R.drawable.dialog_view_icon_cry;
				}

				// The dialog's single button only dismisses it; the method has already returned
				// false by the time it is tapped.
				final CebDialog validateDialog = new CebDialog(cebRootActivity, iconID, title, errMsg);
				validateDialog.addPurpleButton("好的", new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						validateDialog.cancel();

					}

				});
				validateDialog.show();

				// 显示异常栏
				this.showErrorEditText(cebRootActivity, currInputParam);

				return false;
			}
		}

		// Reached only when no entry failed, including for an empty map.
		return true;
	}
}
