/*
 * Feeds RequestErrUtil.handleRequestErro Bundles shaped like request replies, with the JSON under
 * responseData; false means success. On code 1000, getBeanData afterwards parses the node named by
 * the third argument. Other codes and non-JSON bodies return true, keeping code and message in the
 * Bundle. A Bundle flagged exception_tag shows a dialog only for TipType.DIALOG.
 */
package com.soltaVia.cebUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.evdetec.lifepayment.client.jsonmodels.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 请求结果：1000为成功并取出模型节点，其他码为错误，无数据时弹框提示
 */
@RunWith(RobolectricTestRunner.class)
public class RequestErrUtilTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own host activity
	 * for dialogs.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Bundle reply(String json) {
		Bundle bundle = new Bundle();
		bundle.putString("responseData", json);
		return bundle;
	}

	@Test
	public void successExtractsModelNode() {
		Bundle bundle = reply("{\"respCode\":\"1000\",\"respMsg\":\"ok\","
				+ "\"userModel\":{\"couponObtainCount\":3,\"warmMessage\":\"hi\"}}");
		assertFalse(RequestErrUtil.handleRequestErro(activity, bundle, "userModel", TipType.DIALOG));
		// The code is written back into the same Bundle that was passed in.
		assertEquals("1000", bundle.getString("RESP_CODE_TAG"));
		UserModel userModel = RequestErrUtil.getBeanData(bundle, UserModel.class);
		assertEquals(3, userModel.getCouponObtainCount().intValue());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void otherCodeIsErrorWithCodeAndMessageKept() {
		Bundle bundle = reply("{\"respCode\":\"2002\",\"respMsg\":\"1|未登录|请登录\"}");
		assertTrue(RequestErrUtil.handleRequestErro(activity, bundle, "userModel", TipType.DIALOG));
		assertEquals("2002", bundle.getString("RESP_CODE_TAG"));
		assertEquals("1|未登录|请登录", bundle.getString("RESP_MSG_TAG"));
		// After an error code, getBeanData gives null even when the model class is supplied.
		assertNull(RequestErrUtil.getBeanData(bundle, UserModel.class));
		// A body that is not JSON, such as a server page, must count as an error rather than
		// throw.
		assertTrue(RequestErrUtil.handleRequestErro(activity, reply("<html>系统维护中</html>"), "userModel", TipType.DIALOG));
	}

	@Test
	public void missingDataIsErrorAndDialogOnlyForDialogTip() {
		Bundle failed = new Bundle();
		failed.putBoolean("exception_tag", true);
		assertTrue(RequestErrUtil.handleRequestErro(activity, failed, "userModel", TipType.NO_TIP));
		// NO_TIP reports the error silently: no dialog has been shown in this test yet.
		assertNull(ShadowDialog.getLatestDialog());

		assertTrue(RequestErrUtil.handleRequestErro(activity, failed, "userModel", TipType.DIALOG));
		// The same failed Bundle with DIALOG must put up a visible dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
