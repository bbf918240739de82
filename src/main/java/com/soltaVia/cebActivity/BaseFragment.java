/*
 * Base fragment that wires layout loading and network requests for its subclasses. onAttach caches
 * an inflater and the default SharedPreferences, and onCreateView turns the class name into
 * resourceName, which addViewToRoot uses to find a layout. A request is a Bundle built by a
 * getBundle overload and passed to loadData; doInBackground(Bundle) fills it with responseData or
 * an error flag. doInUI(Bundle) then shows a toast for any error, or calls by reflection the
 * subclass method named under "method", which can turn the JSON into a bean with getBeanData.
 */
package com.soltaVia.cebActivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.pellevel.PellevelCache;
import com.pellevel.PellevelLoad;
import com.pellevel.PellevelTools;
import com.pellevel.PellevelUrlConnection;
import com.pellevel.excption.HttpServiceErrorException;
import com.pellevel.excption.NoNetworkActivityException;
import com.pellevel.listener.PellevelLoadListener;

import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * fragment的基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener, PellevelLoadListener {
	protected LayoutInflater layoutInflater;
	/**
	 * Built when the fragment object is constructed, before onAttach, with this fragment passed to
	 * getAloneInstance.
	 */
	protected final PellevelLoad pellevelLoad = PellevelLoad.getAloneInstance(this);
	protected SharedPreferences sp;
	protected String resourceName;
	/**
	 * 布局资源ID
	 */
	private int resourceID = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		layoutInflater = LayoutInflater.from(activity);
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recomputed on every onCreateView; addViewToRoot depends on it, so calling that method
		// earlier leaves resourceName null and the lookup fails.
		resourceName = getMatcherResource();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 获取具有标识性的类名
	 */
	private String getMatcherResource() {
		String className = this.getClass().getSimpleName();
		if (className.contains("Fragment")) {
			// Cuts at the first "Fragment", so PayBillFragment gives PayBill, and a name starting
			// with Fragment gives an empty string.
			className = className.substring(0, className.indexOf("Fragment"));
		}
		className = PellevelTools.tofirstLowerCase(className);
		Pattern p = Pattern.compile("\\p{Upper}");
		Matcher m = p.matcher(className);
		// Each uppercase letter becomes "_" plus its lowercase form; if the previous call yields
		// payBill, the B becomes _b and the result is pay_bill. The matcher scans the unchanged
		// string, so a repeated letter is only replaced again with no effect.
		while (m.find()) {
			String letter = m.group();
			className = className.replace(letter, "_" + letter.toLowerCase());
		}
		return className;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 显示提示信息
	 *
	 * @param content 提示内容
	 */
	public void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void doInUI(Object result, int loadCode) {

	}

	@Override
	public Object doInBackground(int loadCode) {
		return null;
	}

	/**
	 * 添加View控件到指定容器中
	 *
	 * @param rootView 容器根节点
	 */
	protected void addViewToRoot(ViewGroup rootView) {
		try {
			// A failed lookup or inflate shows a long toast and is logged rather than thrown; a
			// null rootView skips inflating without any message.
			int resourceId = resourceID != -1 ? resourceID : getFieldValue("layout", resourceName);
			if (rootView != null)
				layoutInflater.inflate(resourceId, rootView);
		} catch (Exception e) {
			Toast.makeText(getActivity(), "没有找到匹配的资源文件。", Toast.LENGTH_LONG).show();
			PellevelTools.writeLog(e);
		}
	}

	/**
	 * 通过反射获取指定类中的某些值
	 *
	 * @param typeName  类型名称
	 * @param fieldName 字段名称
	 * @return
	 */
	protected int getFieldValue(String typeName, String fieldName) {
		return PellevelTools.getFieldValue(typeName, fieldName);
	}

	/**
	 * 对某些控件进行点击事件处理
	 *
	 * @param view view
	 */
	@SuppressWarnings("all")
	private void setOnclickListener(View view) {
		try {
			// A ViewGroup is only recursed into, and returns before the Button check, so only leaf
			// Buttons get this fragment as their listener, which does nothing unless onClick is
			// overridden.
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					setOnclickListener(group.getChildAt(i));
				}
				return;
			}
			if (view instanceof Button) {
				view.setOnClickListener(this);
			}
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
	}

	@Override
	public Bundle doInBackground(Bundle data) {
		String path = data.getString("my_path");
		// Without "my_path" the Bundle comes back unchanged, so handleRequestErro later sees no
		// responseData and reports a failed fetch.
		if (path != null) {
			try {
				String responseData = null;
				int cache_mode = data.getInt("cacheMode", -1);
				// Mode 0 tries getStrDataFromCaches, then getStrDataFromSDOrInternet when that
				// gives null. Mode 1 uses getStrDataFromInternet, and an absent (-1) or other value
				// uses a direct connection.
				if (cache_mode == 0) {
					responseData = PellevelCache.getStrDataFromCaches(path);
					if (responseData == null) {
						responseData = PellevelCache.getStrDataFromSDOrInternet(getActivity(), path, "POST");
					}
				} else if (cache_mode == 1) {
					responseData = PellevelCache.getStrDataFromInternet(getActivity(), path, "POST");
				} else {
					responseData = PellevelUrlConnection.getConnectionStr(getActivity(), path);
				}
				// Stored even when null; handleRequestErro counts a null response as a failure.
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

	/**
	 * 调用反射机制
	 */
	@Override
	public void doInUI(Bundle data) {
		// Any error has already shown its toast, so the named callback is not called.
		if (handleRequestErro(data))
			return;
		String methodName = data.getString("method");
		if (methodName != null) {
			try {
				// getDeclaredMethod searches only the runtime subclass, so a callback inherited
				// from a parent class is not found. A missing method, and any exception thrown
				// inside the callback, land in the catch below.
				Method method = getClass().getDeclaredMethod(methodName, Bundle.class);
				method.setAccessible(true);
				method.invoke(this, data);
			} catch (Exception e) {
				showToast("处理数据出错了！");
				PellevelTools.writeLog(e);
			}
		}
	}

	/**
	 * 检测数据请求是否有异常
	 *
	 * @param data 数据容器
	 * @return 是否有异常
	 */
	protected boolean handleRequestErro(Bundle data) {
		boolean isErro = false;
		if (null == data) {
			showToast("Bundle数据为空！");
			isErro = true;
		} else {
			String responseData = data.getString("responseData");
			// Logs the response before any flag is checked, including a null one.
			PellevelTools.writeLog("接口返回的数据:" + responseData);
			if (data.getBoolean("time_out_erro_tag")) {
				showToast("连接网络超时，请稍后再试！");
				isErro = true;
			} else if (data.getBoolean("no_network_tag")) {
				showToast("没有可用的网络连接，请进行网络设置！");
				isErro = true;
			} else if (data.getBoolean("service_erro_tag")) {
				showToast("服务器不可用，请稍后再试！");
				isErro = true;
			} else if (data.getBoolean("exception_tag") || responseData == null) {
				showToast("获取数据失败，请稍后再试！");
				isErro = true;
			}
		}
		return isErro;
	}

	/**
	 * 接口请求参数容器(请求后结果回调到doInUI(int asyncTag))
	 *
	 * @param path     请求地址
	 * @param async_Tag 数据标记
	 * @return
	 */
	protected Bundle getBundle(String path, int async_Tag) {
		Bundle b = new Bundle();
		b.putString("my_path", path);
		// Stores "asyncTag" and no "method", so this class's doInUI(Bundle) does nothing beyond
		// the error check for such a Bundle.
		b.putInt("asyncTag", async_Tag);
		return b;
	}

	/**
	 * 接口请求参数容器(请求后结果回调到doInUI(Bundle data))
	 *
	 * @param path       请求地址
	 * @param methodName 回调方法名（methodName必须在本类中实现，且参数为Bundle）
	 * @return
	 */
	protected Bundle getBundle(String path, String methodName) {
		Bundle b = new Bundle();
		b.putString("my_path", path);
		b.putString("method", methodName);
		return b;
	}

	/**
	 * 数据容器(请求后结果回调到doInUI(int asyncTag))
	 *
	 * @param async_Tag 数据标记
	 * @return
	 */
	protected Bundle getBundle(int async_Tag) {
		// Has no "my_path", so unless a subclass adds responseData or overrides the handlers,
		// handleRequestErro treats the result as a failed fetch.
		Bundle b = new Bundle();
		b.putInt("asyncTag", async_Tag);
		return b;
	}

	/**
	 * 数据容器(请求后结果回调到doInUI(Bundle data))
	 *
	 * @param methodName 回调方法名（methodName必须在本类中实现，且参数为Bundle）
	 * @return
	 */
	protected Bundle getBundle(String methodName) {
		// Same case as above: no path is stored, so a response must come from somewhere other than
		// this class's doInBackground.
		Bundle b = new Bundle();
		b.putString("method", methodName);
		return b;
	}

	protected void loadData(Bundle data) {
		// getActivity() returns null while the fragment is detached, and that null is passed to
		// load as is.
		pellevelLoad.load(getActivity(), data);
	}

	/**
	 * 把返回的json字符串数据转化成对应的bean数据
	 *
	 * @param data      返回的数据
	 * @param className bean或map的class
	 * @return
	 */
	protected <T> T getBeanData(Bundle data, Class<T> className) {
		// A null Bundle gives null, and Gson also returns null for a missing responseData;
		// malformed JSON throws a Gson parse exception that is not caught here. Date fields must
		// match yyyy-MM-dd HH:mm:ss, such as 2000-01-31 08:05:00.
		return data == null ? null : new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(data.getString("responseData"), className);
	}
}
