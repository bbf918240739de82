/*
 * Sends requests to the server named in the raw properties resource, keeping only the path and
 * query of the given url. getConnectionBytes checks connectivity, percent-encodes, connects with
 * the shared timeout and returns the whole body, which getConnectionStr decodes as UTF-8.
 */
package com.pellevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellevel.excption.HttpServiceErrorException;
import com.pellevel.excption.NoNetworkActivityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;

/**
 * 访问服务器的唯一入口。请求的路径和参数发往res/raw/properties中server设置的服务器。
 */
public class PellevelUrlConnection {

	/**连接和读取的超时时间（毫秒）*/
	static int timeout = 20 * 1000;

	/**res/raw/properties中设置的服务器地址，如http://127.0.0.1:18765*/
	private static String server;

	/**
	 * 以GET方式请求url，返回UTF-8的文本。
	 * @throws NoNetworkActivityException 没有可用的网络连接
	 * @throws SocketTimeoutException 连接或读取超时
	 * @throws HttpServiceErrorException 响应码不是200
	 */
	public static String getConnectionStr(Context context, String url) throws NoNetworkActivityException, SocketTimeoutException, HttpServiceErrorException, IOException {
		return new String(getConnectionBytes(context, url, "GET"), "UTF-8");
	}

	static byte[] getConnectionBytes(Context context, String url, String method) throws NoNetworkActivityException, SocketTimeoutException, HttpServiceErrorException, IOException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new NoNetworkActivityException("no active network: " + url);
		}
		// 路径和参数中的空格及非ASCII字符按UTF-8编码
		StringBuilder target = new StringBuilder(getServer(context));
		// getFile() yields path plus query, so the url's own host is dropped; each UTF-8 byte at
		// or below 0x20 or at or above 0x7F becomes %XX, e.g. a space becomes %20, while an
		// existing % is copied as is.
		for (byte b : new URL(url).getFile().getBytes("UTF-8")) {
			int c = b & 0xFF;
			target.append(c <= 0x20 || c >= 0x7F ? String.format("%%%02X", c) : String.valueOf((char) c));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			int code = conn.getResponseCode();
			// Any other code, including other 2xx codes, throws.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpServiceErrorException("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs whether reading succeeds or throws.
			conn.disconnect();
		}
	}

	/**
	 * Synchronized so concurrent first requests load the properties once; a non-null value stays
	 * cached for the process.
	 */
	private static synchronized String getServer(Context context) throws IOException {
		if (server == null) {
			Properties properties = new Properties();
			InputStream in = context.getResources().openRawResource(R.raw.properties);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			server = properties.getProperty("server");
		}
		return server;
	}
}
