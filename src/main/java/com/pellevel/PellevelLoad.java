/*
 * Runs data loads on AsyncTasks: a listener's background method runs off the UI thread and its UI
 * method runs on completion, optionally behind a loading dialog. getInstance keeps one
 * process-wide instance and replaces its listener on every call, while getAloneInstance builds a
 * private one. The Bundle and URL overloads all end in load(Context, boolean, Bundle). The
 * deprecated tag overload starts one task per tag and closes its dialog after the last one. The
 * static dialog message and style settings apply to every instance.
 */
package com.pellevel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pellevel.listener.PellevelLoadListener;
import com.pellevel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @describtion 该为一个用于加载数据的工具类，通过异步加载数据，并可以加载栏显示加载状态
 * <br/>该类加载数据会调用加载数据监听MagusLoadListener的doInBackground(Bundle)中的方法，一般可通过bundle中的url加载数据，加载完成后，再调用doInUI(Bundle)中的方法，进行处理。
 * <br/>也可直接调用doInBackground(int asynTag) 方法时传入asynTag加载数据，加载完数据后，调用doInUI(Object data,int asynTag)处理加载到的数据。
 * 推荐的方法：通过bundle来加载数据，不仅可以通过自定义key-value自定义一些属性传递（如利用一个int类型标记点击过多少次等），可以减少多一些回调方法。
 */
public class PellevelLoad{
	/**
	 * Read when each task runs and finishes, not captured at load time, so changing it mid-request
	 * redirects the results.
	 */
	private PellevelLoadListener listener;
	/**正在加载的Dialog的显示style，xml中为drawble*/
	public static int defaultLoadStyle = -1;
	/**正在加载的Dialog的显示布局，默认留空即可*/
	public static int defaultLoadResource = -1;
	/**加载时dialog上的提示文字*/
	private static String dialogMessage = "努力加载中,稍等哈...";
	/**唯一实例对象*/
	private static PellevelLoad load;
	/**是否显示生活提示框*/
	private boolean isShowLifeTip;
	/**生活提示的文字*/
	private String lifeTipContent;
	
	private PellevelLoad(){};
	
	/**获取唯一实例对象
	 * @param listener
	 * @return PellevelLoad*/
	protected static synchronized PellevelLoad getInstance(PellevelLoadListener listener){
		if(load == null){
			load = new PellevelLoad();
		}
		// Overwrites the listener even when the instance already exists.
		load.listener = listener;
		return load;
	}
	
	/**
	 * 设置加载栏文字
	 * @param message
	 */
	public static void setDialogMessage(String message){
		dialogMessage = message;
	}
	
	/**获取的单独的MagusLoad
	 * @param listener
	 * @return PellevelLoad*/
	public static PellevelLoad getAloneInstance(PellevelLoadListener listener){
		PellevelLoad load = new PellevelLoad();
		load.listener = listener;
		return load;
	}
	
	/**
	 * 加载数据
	 * @param context 由于需要加载dialog，所以需要传入一个Context对象。
	 * @param hasLoding false:加载时不显示进度条：true：加载时显示进度条。
	 * @param asynTags 加载数据的标签，可多传，每传入一个标签都开启一个异步加载数据。全部加载完才结束进度条
	 * <br/>加载完数据后调用doInUI(Object data,int asynTag)方法<br/>其中的data是加载到的数据。asynTag根据传入的标签判断加载的是哪一个数据。尽量保证加载数据为单线程；
	 */
	@Deprecated
	public void load(Context context,boolean hasLoding,final Integer... asynTags){
		final ProgressDialog dialog = new ProgressDialog(context);
		if(hasLoding){
			dialog.setMessage(dialogMessage);
			if(defaultLoadResource != -1)
				dialog.setContentView(defaultLoadResource);
			if(defaultLoadStyle != -1)
				dialog.setIndeterminateDrawable(context.getResources().getDrawable(defaultLoadStyle));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		// The list only counts down: each finished task removes one element, so with tags 1, 2 and
		// 3 the dialog closes after the third completion.
		final ArrayList<Integer> list = new ArrayList<Integer>(Arrays.asList(asynTags));
		for (final int asynTag : asynTags) {
			new AsyncTask<String, Integer, Object>(){
				@Override
				protected Object doInBackground(String... params) {
					return listener != null ? listener.doInBackground(asynTag) : null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					if(hasLoding){
						// Once the user has cancelled the dialog, later tasks return here before
						// doInUI, so their results are not delivered.
						if(!dialog.isShowing())
							return;
						list.remove(0);
						if(list.size() == 0){
							dialog.dismiss();
						}
					}
					if(listener != null){
						listener.doInUI(result, asynTag);
					}
				}
			}.execute("");
		}
	}
	
	/**
	 * 加载数据
	 * @param context 由于需要加载dialog，所以需要传入一个Context对象。
	 * @param hasLoading false:加载时不显示进度条：true：加载时显示进度条。
	 * @param bundle 一个包含了加载数据的URL，以及需要处理加载数据的方法,会在doInUI中回调
	 */
	public void load(Context context,boolean hasLoading,Bundle bundle){
		if(bundle == null){
			// A null bundle is replaced so doInBackground always gets a non-null bundle.
			bundle = new Bundle();
		}
		final LoadingDialog dialog = new LoadingDialog(context);
		if(hasLoading){
			dialog.setMessage(dialogMessage);
			// The life-tip settings stay on this instance and apply to every later load until
			// showDialogLifeTip changes them.
			if(this.isShowLifeTip)
				dialog.showLifeTips(this.lifeTipContent);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		@SuppressWarnings("unchecked")
		AsyncTask<Bundle, Integer, Bundle> task = new AsyncTask<Bundle, Integer, Bundle>(){
			@Override
			protected Bundle doInBackground(Bundle... params) {
				return listener != null ? listener.doInBackground(params[0]) : null;
			}
			
			@Override
			protected void onPostExecute(Bundle result) {
				// The dialog is dismissed before doInUI, whether or not it was shown.
				if(dialog != null)
					dialog.dismiss();
				if(listener != null){
					listener.doInUI(result);
				}
			}
		};
		task.execute(bundle);
	}

	/**
	 * <b>设置加载框里面的友情提示</b>
	 * @param isShowLifeTip 是否显示生活提示
	 * @param lifeTipContent 	生活提示文字
	 */
	public void showDialogLifeTip(boolean isShowLifeTip,String lifeTipContent){
		this.isShowLifeTip = isShowLifeTip;
		this.lifeTipContent = lifeTipContent;
	}
	
	/**
	 * 加载数据
	 * @param context 由于需要加载dialog，所以需要传入一个Context对象。
	 * @param hasLoading false:加载时不显示进度条：true：加载时显示进度条。
	 * @param url 加载数据的url
	 * <br/>加载完数据后调用doInUI(Bundle data)方法。尽量保证加载数据为单线程；
	 */
	public void load(Context context,boolean hasLoading,String url){
		Bundle bundle = new Bundle();
		// Uses the "my_path" key that BaseActivity.doInBackground reads.
		bundle.putString("my_path", url);
		load(context,hasLoading,bundle);
	}
	
	/**
	 * 加载数据，默认加载时显示进度。
	 * @param context 由于需要加载dialog，所以需要传入一个Context对象。
	 * @param url 加载数据的url
	 * <br/>加载完数据后调用doInUI(Bundle data)方法。尽量保证加载数据为单线程；
	 */
	public void load(Context context,String url){
		Bundle bundle = new Bundle();
		bundle.putString("my_path", url);
		load(context,bundle);
	}
	
	/**
	 * 加载数据，默认加载时显示进度。
	 * @param context 由于需要加载dialog，所以需要传入一个Context对象。
	 * @param bundle 一个包含了加载数据的URL，以及需要处理加载数据的方法
	 * <br/>加载完数据后调用doInUI(Bundle data)方法。尽量保证加载数据为单线程；
	 */
	public void load(Context context,Bundle bundle){
		// Shows the loading dialog by default.
		load(context,true,bundle);
	}
	
	public void setListener(PellevelLoadListener listener){
		this.listener = listener;
	}
}
