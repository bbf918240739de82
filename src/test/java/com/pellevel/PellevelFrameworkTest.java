/*
 * Robolectric tests of framework rules: a CebRootActivity subclass either finds its layout by
 * class name or shows a toast, and loadData reaches a local HttpServer on the port of the server
 * property in R.raw.properties. Request failures become Bundle flags and toasts, and PellevelTools
 * converts between JSON, models and maps. The server stores each method and URI in received and
 * replies with status after delay; tests change those fields to provoke errors.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.evdetec.lifepayment.client.jsonmodels.OrderModel;
import com.soltaVia.cebActivity.CebRootActivity;
import com.soltaVia.cebActivity.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * 框架的规则：按类名找布局、请求发往设置的服务器、网络错误到标识和提示的对应、json到模型。
 */
@RunWith(RobolectricTestRunner.class)
public class PellevelFrameworkTest {

	/** 类名对应布局register_protocol */
	public static class RegisterProtocolActivity extends CebRootActivity {
		/**
		 * The init hooks are emptied so only the base layout lookup runs. onData is the method
		 * named in getBundle, and it keeps the result for the polling loop.
		 */
		Bundle data;
		@Override protected void initTitleBar() {}
		@Override protected void initBottomMenuView() {}
		@Override protected void initWidgetReference() {}
		void onData(Bundle bundle) { data = bundle; }
	}

	/** 类名对应的布局no_layout不存在 */
	public static class NoLayoutActivity extends RegisterProtocolActivity {}

	private HttpServer server;
	/** 服务器收到的方法、路径和参数 */
	private volatile String received;
	/**
	 * Volatile because the server's pool threads and the test thread share these fields. JUnit
	 * makes a new instance per test, so the defaults return each time.
	 */
	private volatile int status = 200;
	private volatile int delay;

	@Before
	public void startServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Properties properties = new Properties();
		InputStream in = context.getResources().openRawResource(R.raw.properties);
		properties.load(in);
		in.close();
		int port = URI.create(properties.getProperty("server")).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				received = exchange.getRequestMethod() + " " + exchange.getRequestURI();
				try {
					// The delay comes before any reply, so a shorter client timeout sees nothing;
					// an interrupt ends the exchange without an answer.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					return;
				}
				byte[] body = "{\"respCode\":\"1000\",\"respMsg\":\"成功\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);// 已停止时无作用
		// The timeout is static, so the short value one test sets is restored here.
		PellevelUrlConnection.timeout = 20 * 1000;
	}

	@Test
	public void layoutIsFoundByClassName() {
		RegisterProtocolActivity activity = Robolectric.buildActivity(RegisterProtocolActivity.class).setup().get();
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.base_content)).getChildCount() > 0);
		assertNull(ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(NoLayoutActivity.class).setup();
		assertEquals("没有找到匹配的资源文件。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadSendsPathAndQueryToTheSettingServer() throws Exception {
		RegisterProtocolActivity activity = Robolectric.buildActivity(RegisterProtocolActivity.class).setup().get();
		// The URL names another host, yet the request arrives with only its path and query, the
		// space and non-ASCII characters percent-encoded as UTF-8.
		activity.loadData(activity.getBundle("https://lifepay.example/LifePayment/user/login.json?mobile=138&name=水 费", "onData"));
		// Up to 200 rounds of 20 ms, idling the main looper so the result posted back reaches
		// onData.
		for (int i = 0; i < 200 && activity.data == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("GET /LifePayment/user/login.json?mobile=138&name=%E6%B0%B4%20%E8%B4%B9", received);
		assertEquals("{\"respCode\":\"1000\",\"respMsg\":\"成功\"}", activity.data.getString("responseData"));
	}

	@Test
	public void requestErrorsBecomeFlagsAndToasts() throws Exception {
		RegisterProtocolActivity activity = Robolectric.buildActivity(RegisterProtocolActivity.class).setup().get();

		// The cases share one activity and run in order; the stopped server and the missing
		// network are not undone within the test.
		status = 500;
		assertError(activity, "service_erro_tag", "服务器不可用，请稍后再试！");

		status = 200;
		delay = 1000;
		// A 1000 ms delay against a 200 ms timeout gives the timeout flag.
		PellevelUrlConnection.timeout = 200;
		assertError(activity, "time_out_erro_tag", "连接网络超时，请稍后再试！");
		delay = 0;

		server.stop(0);
		assertError(activity, "exception_tag", "获取数据失败，请稍后再试！");

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertError(activity, "no_network_tag", "没有可用的网络连接，请进行网络设置！");
	}

	/**
	 * Runs doInBackground on the test thread, then expects the named flag, no responseData, and
	 * handleRequestErro returning true with the given toast.
	 */
	private void assertError(BaseActivity activity, String flag, String toast) {
		Bundle bundle = new Bundle();
		bundle.putString("my_path", "http://api.example/LifePayment/category/list.json?page=1");
		activity.doInBackground(bundle);
		assertTrue(flag, bundle.getBoolean(flag));
		assertNull(bundle.getString("responseData"));
		assertTrue(activity.handleRequestErro(bundle));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jsonBecomesModelAndMap() {
		OrderModel order = PellevelTools.getJsonDataToBean(
				"{\"status\":2,\"billAmount\":1250,\"paymentItemName\":\"水费\",\"updatedAt\":\"2013-05-06 07:08:09\"}", OrderModel.class);
		assertEquals("水费", order.getPaymentItemName());
		assertTrue(order.getUpdatedAt() instanceof Date);
		assertNull(PellevelTools.getJsonDataToBean(null, OrderModel.class));

		// Each model field gets a key, null ones included, but the static serialVersionUID does
		// not; a null list gives an empty one.
		List<HashMap<String, Object>> maps = PellevelTools.beanListToListmap(Arrays.asList(order));
		HashMap<String, Object> map = maps.get(0);
		assertEquals(Integer.valueOf(2), map.get("status"));
		assertEquals(Integer.valueOf(1250), map.get("billAmount"));
		assertTrue(map.get("updatedAt") instanceof Date);
		assertTrue(map.containsKey("couponAmount"));
		assertNull(map.get("couponAmount"));
		assertFalse(map.containsKey("serialVersionUID"));
		assertTrue(PellevelTools.beanListToListmap(null).isEmpty());
	}
}
