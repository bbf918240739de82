/*
 * Two-level cache keyed by request url, in static memory maps and in files under the data path's
 * cache directory. Text fetched from the network goes to both levels, text read from a file only
 * to memory. Bitmaps are looked up in memory, then file, and only getBitmap goes to the network.
 */
package com.pellevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.pellevel.excption.HttpServiceErrorException;
import com.pellevel.excption.NoNetworkActivityException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口数据和图片的缓存：内存中一份，本地文件（PellevelTools.getDataPath()下，以url为key）一份。
 */
public class PellevelCache {

	/**接口数据的内存缓存*/
	private static final Map<String, String> strCaches = new ConcurrentHashMap<String, String>();

	/**图片的内存缓存，按字节数计算大小*/
	private static final LruCache<String, Bitmap> bitmapCaches = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		// sizeOf returns bytes, so it matches the limit, an eighth of the heap limit in bytes; a
		// 64 MB heap limit allows 8 MB of bitmaps.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * 从内存缓存中读取接口数据，没有时返回null。
	 */
	public static String getStrDataFromCaches(String url) {
		return strCaches.get(url);
	}

	/**
	 * 先从本地文件读取接口数据，没有时请求网络，并存入缓存。
	 */
	public static String getStrDataFromSDOrInternet(Context context, String url, String method) throws SocketTimeoutException, NoNetworkActivityException, HttpServiceErrorException, IOException {
		File file = getCacheFile(url);
		// An existing file takes precedence over the network, so the stored response is returned
		// until the file is removed; this method fills the memory map but never reads it.
		if (file.exists()) {
			String data = new String(readFile(file), "UTF-8");
			strCaches.put(url, data);
			return data;
		}
		return getStrDataFromInternet(context, url, method);
	}

	/**
	 * 请求网络取得接口数据，并刷新缓存。
	 */
	public static String getStrDataFromInternet(Context context, String url, String method) throws SocketTimeoutException, NoNetworkActivityException, HttpServiceErrorException, IOException {
		byte[] data = PellevelUrlConnection.getConnectionBytes(context, url, method);
		// writeFile logs failures instead of throwing, so a failed disk write still returns the
		// downloaded text.
		PellevelTools.writeFile(getCacheFile(url).getPath(), data);
		String str = new String(data, "UTF-8");
		strCaches.put(url, str);
		return str;
	}

	/**
	 * 从内存或本地文件中取得url对应的图片，不请求网络（在UI线程中调用）。url为null或没有缓存时返回null。
	 */
	public static Bitmap getBitmapFromSDOrInternet(Context context, String url, String method) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = bitmapCaches.get(url);
		if (bitmap == null) {
			// decodeFile gives null when the file is missing or not an image, leaving the result
			// null.
			bitmap = BitmapFactory.decodeFile(getCacheFile(url).getPath());
			if (bitmap != null) {
				bitmapCaches.put(url, bitmap);
			}
		}
		return bitmap;
	}

	static Bitmap getBitmapFromMemory(String url) {
		return url == null ? null : bitmapCaches.get(url);
	}

	/**
	 * 按内存、本地文件、网络的顺序取得图片，下载的图片存入本地文件。在后台线程中调用。
	 */
	static Bitmap getBitmap(Context context, String url) throws SocketTimeoutException, NoNetworkActivityException, HttpServiceErrorException, IOException {
		Bitmap bitmap = getBitmapFromSDOrInternet(context, url, "GET");
		// A null url skips the network; bytes that don't decode to a bitmap are neither written to
		// disk nor kept in memory.
		if (bitmap == null && url != null) {
			byte[] data = PellevelUrlConnection.getConnectionBytes(context, url, "GET");
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				PellevelTools.writeFile(getCacheFile(url).getPath(), data);
				bitmapCaches.put(url, bitmap);
			}
		}
		return bitmap;
	}

	private static File getCacheFile(String url) {
		File dir = new File(PellevelTools.getDataPath(), "cache");
		dir.mkdirs();
		// Text and bitmap entries share this directory and naming: the file name is the hex form
		// of url.hashCode().
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			// read may return fewer bytes than asked, so it loops until the array is full or the
			// stream ends.
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
