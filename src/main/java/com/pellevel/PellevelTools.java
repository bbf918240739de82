/*
 * Static helpers shared by the framework. initData must run first: it stores the application
 * context used by resource lookup and the data path, and fills StaticFeild with the screen size.
 * The other helpers turn JSON into beans with Gson, beans into maps for PellevelAdapter, write
 * files and load images through PellevelCache.
 */
package com.pellevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 框架的共通工具类：日志、初始化、按名称查找资源、json与bean的转换、文件和图片。
 */
public class PellevelTools {

	private static final String TAG = "pellevel";

	/**应用的Context，由initData保存，按名称查找资源和存放文件时使用*/
	private static Context appContext;

	/**
	 * 打印调试日志，msg可以为null。
	 */
	public static void writeLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * 打印异常日志。
	 */
	public static void writeLog(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * 初始化共通数据：屏幕宽高和应用的Context。可以在onCreate之前多次调用。
	 */
	public static void initData(Context context) {
		// When called from attachBaseContext the application context can still be null, so the
		// passed context is kept instead.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		StaticFeild.width = dm.widthPixels;
		StaticFeild.height = dm.heightPixels;
	}

	/**
	 * 根据类型和名称，反射应用的R类（包名.R$类型）取得资源id。
	 * @param type 资源类型，如layout、drawable
	 * @param name 资源名称
	 * @return 资源id，找不到时抛出RuntimeException
	 */
	public static int getFieldValue(String type, String name) {
		try {
			// Type layout and name main read the static field main of the package's R$layout
			// class; without initData the null context fails inside the try and surfaces as the
			// same RuntimeException.
			return Class.forName(appContext.getPackageName() + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			throw new RuntimeException("no resource " + type + "/" + name, e);
		}
	}

	/**
	 * 根据名称取得应用的drawable资源id。
	 */
	public static int getDrawable(String name) {
		return getFieldValue("drawable", name);
	}

	/**
	 * 首字母小写，如"UserInfo"为"userInfo"。
	 */
	public static String tofirstLowerCase(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toLowerCase() + s.substring(1);
	}

	/**
	 * json字符串转换成bean，日期格式为yyyy-MM-dd HH:mm:ss。json为null时返回null。
	 */
	public static <T> T getJsonDataToBean(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		// A new Gson is built on each call, with the date pattern applied to every Date field of
		// cls.
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, cls);
	}

	/**
	 * bean列表转换成map列表，key为字段名，value为字段的原值（值为null时也放入key）。beans为null时返回空列表。
	 */
	public static List<HashMap<String, Object>> beanListToListmap(List<?> beans) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (beans == null) {
			return list;
		}
		for (Object bean : beans) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Walks from the bean's own class up to, but not including, Object, so inherited
			// fields are included; elements of beans must be non-null.
			for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					// Subclass fields are visited first, so the containsKey check keeps a subclass
					// field over a superclass field of the same name.
					if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
						continue;
					}
					try {
						field.setAccessible(true);
						map.put(field.getName(), field.get(bean));
					} catch (IllegalAccessException e) {
						writeLog(e);
					}
				}
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 数据文件的目录，以"/"结尾，不存在时创建。
	 */
	public static String getDataPath() {
		// Without initData this falls back to a directory on external storage.
		File dir = appContext != null ? appContext.getFilesDir() : new File(Environment.getExternalStorageDirectory(), "pellevel");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 写文件，覆盖原内容。
	 */
	public static void writeFile(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
		} catch (IOException e) {
			// Errors are only logged, so a caller can't tell from the return that the write
			// failed.
			writeLog(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					writeLog(e);
				}
			}
		}
	}

	/**
	 * 先显示默认图片，再在后台按内存、本地文件、网络的顺序取得url的图片并显示。
	 * 下载的图片以url为key存入PellevelCache的本地缓存。
	 */
	public static void setImageView(final String url, final ImageView iv, int defaultResId) {
		// Setting the default first replaces any image left from an earlier use of this view.
		iv.setImageResource(defaultResId);
		Bitmap bitmap = PellevelCache.getBitmapFromMemory(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		final Context context = iv.getContext();
		// THREAD_POOL_EXECUTOR lets several images load in parallel rather than queueing on the
		// serial default executor.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					return PellevelCache.getBitmap(context, url);
				} catch (Exception e) {
					// Any failure, including no network, is logged and leaves the default image in
					// place.
					writeLog(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					iv.setImageBitmap(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
