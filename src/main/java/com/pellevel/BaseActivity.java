/*
 * Gives each screen a shared setup and a Bundle-based request pipeline. onCreate loads the default
 * preferences and derives a layout name from the class name, and addViewToRoot inflates that
 * layout and makes this activity the click listener of every Button in the window. Requests built
 * with getBundle go through loadData to the shared PellevelLoad, which calls doInBackground off
 * the UI thread and then doInUI on it. doInBackground fetches "my_path" and stores either
 * "responseData" or an error flag. doInUI lets handleRequestErro report failures, then calls by
 * reflection the subclass method named under "method".
 */
package com.pellevel;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.pellevel.bean.BaseBean;
import com.pellevel.excption.HttpServiceErrorException;
import com.pellevel.excption.NoNetworkActivityException;
import com.pellevel.listener.PellevelDialogListener;
import com.pellevel.listener.PellevelLoadListener;

import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @describtion Activity基类。<br/>
 * 为异步中的方法回调封装了两个回调方法，方便使用。
 */
@SuppressLint("Override")
public class BaseActivity extends ActivityGroup implements OnClickListener,PellevelLoadListener,PellevelDialogListener{
	
	/**用于本地数据存储的共享文件对象*/
	protected SharedPreferences sp;
	/**
	 * getInstance returns one instance shared by every activity and points its listener at this
	 * one, so callbacks go to whichever activity last called getInstance or setListener.
	 */
	protected final PellevelLoad pellevelLoad = PellevelLoad.getInstance(this);
	/**根据类名匹配的资源名称*/
	protected String resourceName;
	/**手动设置的布局文件资源*/
	private int resourceID = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// getClass() gives the runtime subclass here, so the name comes from the concrete
		// activity, not from BaseActivity.
		this.resourceName = getMatcherResource();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared loader reads its listener when a task runs and when it finishes, so whichever
		// activity resumed last receives the results.
		pellevelLoad.setListener(this);
	}
	
	/**
	 * 直接设置布局资源id
	 * @param resourceID
	 */
	protected void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}
	
	/**
	 * 隐藏系统标题
	 */
	protected void hideSystemTitle(){
		// Android requires window features to be requested before content is set, so this must run
		// before addViewToRoot(null).
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 设置全屏
	 */
	protected void fullScreen(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * 把子类的布局添加到Activity的主布局中。子类布局文件通过获取，根据类名换成的id。例：className = "MainActivity",用小写，下划线之后包含的字母，则转变为id=main
	 * <br/>如果view不为空，则把布局添加到view中。
	 */
	@SuppressLint("Override")
	protected void addViewToRoot(ViewGroup view) {
		try {
			// Example: with no resourceID set, a subclass whose resourceName is "user_info"
			// resolves getFieldValue("layout", "user_info").
			int layoutID = resourceID != -1 ? resourceID : getFieldValue("layout", resourceName);
			if(view == null){				
				setContentView(layoutID);
			}else{
				LayoutInflater inflater = getLayoutInflater();
				inflater.inflate(layoutID, view);
			}
			// The walk starts at the decor view, so every Button in the window gets this listener,
			// not only those in the new layout; if the lookup or inflate throws, this is skipped
			// and a toast is shown.
			setOnclickListener(getWindow().getDecorView());
		} catch (Exception e) {
			Toast.makeText(this, "没有找到匹配的资源文件。", Toast.LENGTH_LONG).show();
			PellevelTools.writeLog(e);
		}
	}
	
	/**
	 * 设置所有button控件的点击监听事件为这个Activity。
	 */
	private void setOnclickListener(View root){
		try {
			// Depth-first walk: groups are searched child by child, and only leaf views that are
			// Buttons get the listener.
			if(root instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) root;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View view = vg.getChildAt(i);
					setOnclickListener(view);
				}
			}else{
				if(root instanceof Button)
					root.setOnClickListener(this);
			}
		} catch (Exception e) {
			PellevelTools.writeLog(e);
		}
	}
	
	/**
	 * 根据子类的类名获取与其匹配资源名称
	 * @return
	 */
	private String getMatcherResource(){
		String className = getClass().getSimpleName();
		if(className.contains("Activity")){
			// Everything from the first "Activity" onward is cut, so "DetailActivity" becomes
			// "Detail"; a name without "Activity" is kept whole.
			className = className.substring(0, className.indexOf("Activity"));
		}
		className = PellevelTools.tofirstLowerCase(className);
		
		String pattern = "\\p{Upper}";
		Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(className);
        // The matcher scans the string as it was before the loop, and replace changes every copy
        // of that letter at once, so a repeated capital only changes text on its first match; e.g.
        // "userInfo" becomes "user_info".
        while(m.find()){  
            String letter = m.group();
            className = className.replace(letter, "_"+letter.toLowerCase());
        }
		return className;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 根据指定的类型和名称，获取指定layout或id的资源值。
	 * @param type 指定类型（layout或id）
	 * @param resourceName 指定资源的名称
	 * @return 返回指定资源的id
	 */
	protected int getFieldValue(String type,String resourceName){
		return PellevelTools.getFieldValue(type, resourceName);
	}
	
	@Deprecated
	@Override
	public Object doInBackground(int asyncTag) {
		return null;
	}

	@Deprecated
	@Override
	public void doInUI(Object object,int asyncTag) {
		
	}
	
	@Override
	public Bundle doInBackground(Bundle bundle) {
		String my_path = bundle.getString("my_path");
		// With no "my_path" the bundle comes back without "responseData", so handleRequestErro
		// later shows the fetch-failure toast and the "method" handler is not called.
		if(my_path != null)
			try {
				String responseData = null;
				// cacheMode 0 reads the cache and falls back on a miss, 1 uses
				// getStrDataFromInternet, and anything else, including a missing key, connects
				// directly.
				int cache_mode=bundle.getInt("cacheMode", -1);
				if(cache_mode==0){ //检测缓存
					responseData = PellevelCache.getStrDataFromCaches(my_path);
					if(responseData==null){ //无法从缓存中读取数据
						 responseData =  PellevelCache.getStrDataFromSDOrInternet(this, my_path, "POST");
					}
				}else if(cache_mode==1){
					responseData =  PellevelCache.getStrDataFromInternet(this, my_path , "POST");
				}else{ //默认不是用缓存机制
					responseData = PellevelUrlConnection.getConnectionStr(this, my_path);
				}
				// Cache lookups can return null, which handleRequestErro also treats as a failed
				// fetch.
				bundle.putString("responseData", responseData);
			} catch (NoNetworkActivityException noNet) {
				bundle.putBoolean("no_network_tag", true);
				PellevelTools.writeLog(noNet);
			}catch (SocketTimeoutException erro) {
				bundle.putBoolean("time_out_erro_tag", true);
				PellevelTools.writeLog(erro);
			}catch (HttpServiceErrorException httpErro) {
				bundle.putBoolean("service_erro_tag", true);
				PellevelTools.writeLog(httpErro);
			} catch (Exception e) {
				bundle.putBoolean("exception_tag", true);
				PellevelTools.writeLog(e);
			}
		return bundle;
	}

	@Override
	public void doInUI(Bundle bundle) {
		// The handler named under "method" runs only when handleRequestErro returns false, i.e.
		// the data arrived with no error flag.
		if(!handleRequestErro(bundle)){
			String method = bundle.getString("method");
			if(method != null){
				try {
					// getDeclaredMethod finds only methods declared on the runtime class itself
					// with one Bundle parameter, not inherited ones; setAccessible lets a private
					// handler be used, and a missing method or an exception inside it ends in the
					// toast below.
					Method execMethod = getClass().getDeclaredMethod(method,Bundle.class);
					execMethod.setAccessible(true);
					execMethod.invoke(this, bundle);
				} catch (Exception e) {
					showToast("处理数据出错了！");
					PellevelTools.writeLog(e);
				}
			}
		}
	}
	
	/**
	 * 处理接口请求时发生的一些错误，请求超时，无网络，服务错误等。
	 * @param bundle 加载完成后的数据
	 * @return true:对错误进行处理，无该接口错误返回false.
	 */
	protected boolean handleRequestErro(Bundle bundle){
		// Starts as handled, so every error branch returns true; only a non-null response with no
		// flags falls through to false.
		boolean isHandle = true;
		if(bundle == null){
			showToast("Bundle数据为空！");
		}else if(bundle.getBoolean("time_out_erro_tag")){
			showToast("连接网络超时，请稍后再试！");
		}else if(bundle.getBoolean("no_network_tag")){
			showToast("没有可用的网络连接，请进行网络设置！");
		}else if(bundle.getBoolean("service_erro_tag")){
			showToast("服务器不可用，请稍后再试！");
		}else{
			String responseData = bundle.getString("responseData");
			PellevelTools.writeLog("接口返回的数据:"+responseData);
			boolean exception_tag = bundle.getBoolean("exception_tag");
			if(exception_tag || responseData == null){
				showToast("获取数据失败，请稍后再试！");
			}else{
				isHandle = false;
			}
		}
		return isHandle;
	}

	@Override
	public void OnDialog_ok(int dialog_tag) {
	}

	@Override
	public void OnDialog_cancel(int dialog_tag) {
	}
	
	public void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 返回一个可直接传入load(Bundle)中用的Bundle。
	 * @param url 数据加载的url
	 * @param async_Tag 该加载数据请求的标签
	 * @return Bundle 
	 */
	protected Bundle getBundle(String url,int async_Tag){
		Bundle b = new Bundle();
		b.putString("my_path", url);
		// Stores the URL under the key doInBackground reads and the tag under "asyncTag".
		b.putInt("asyncTag", async_Tag);
		return b;
	}
	
	/**
	 * 返回一个可直接传入load(Bundle)中用的Bundle。
	 * @param url 数据加载的url
	 * @param doMethodName 在doInUI方法中处理的method。
	 * @return Bundle 
	 */
	protected Bundle getBundle(String url,String doMethodName){
		Bundle b = new Bundle();
		b.putString("my_path", url);
		// "method" is the key doInUI uses to pick the subclass handler.
		b.putString("method", doMethodName);
		return b;
	}
	
	/**
	 * 返回一个可直接传入load(Bundle)中用的Bundle。
	 * @param async_Tag 该加载数据请求的标签
	 * @return Bundle 
	 */
	protected Bundle getBundle(int async_Tag){
		Bundle b = new Bundle();
		b.putInt("asyncTag", async_Tag);
		return b;
	}
	
	/**
	 * 返回一个可直接传入load(Bundle)中用的Bundle。
	 * @param doMethodName 在doInUI方法中处理的method。
	 * @return Bundle 
	 */
	protected Bundle getBundle(String doMethodName){
		Bundle b = new Bundle();
		b.putString("method", doMethodName);
		return b;
	}
	
	/**
	 * 加载数据。
	 * @param bundle bundle需要一个URL，要有一个doInUI要处理的方法名"method";
	 */
	protected void loadData(Bundle bundle){
		// Goes through load(Context, Bundle), which always shows the loading dialog.
		pellevelLoad.load(this, bundle);
	}
	
	protected boolean checkStatus(BaseBean baseBean){
		boolean result = false;
		if(baseBean != null && baseBean.getStatus() != null){
			// Success only when the response code equals "0000"; any other code shows the server's
			// message in a dialog, and a null bean or status returns false with no message.
			if("0000".equals(baseBean.getStatus().getRespCode())){
				result = true;
			}else{
				PellevelDialog.show(this, baseBean.getStatus().getRespMsg());
			}
		}
		return result;
	}
	
	/**
	 * 根据加载回来的Bundle中的数据和指定的类型，解析返回该类的对象。
	 */
	protected <T> T getBeanData(Bundle bundle,Class<T> data_class){
		T t = null;
		if(bundle != null){
			// Parses the raw response stored by doInBackground into the given class; a null bundle
			// gives null without parsing.
			String responseData = bundle.getString("responseData");
			t = PellevelTools.getJsonDataToBean(responseData, data_class);
		}
		return t;
	}
}
