/*
 * Tests password recovery through the shared app test base and its fake server. From the login
 * screen's retrieve link, the phone is verified with a sent code and the modify screen sets a new
 * password. Back at login, only the new password is accepted. The second test drives the retrieve
 * screen's server refusals and the modify screen's checks directly. It builds the modify screen
 * with the phone and code extras that the retrieve screen passes on.
 */
package com.soltaVia.cebActivity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppTest;

/** J3: reset a forgotten password from the login screen, then log in with it; the rules and refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest extends AppTest {

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        Activity payment = home().getLocalActivityManager().getCurrentActivity();
        payment.findViewById(R.id.title_bar_btn_left).performClick();
        open(LoginActivity.class).findViewById(R.id.login_tv_retrive_password).performClick();
        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class);
        assertTrue(texts(retrieve).contains("验证注册手机"));
        type(retrieve, R.id.rp_et_phone_num, "13800138000");
        retrieve.findViewById(R.id.rp_btn_get_verify_code).performClick();
        waitFor(() -> dialogTexts().contains("发送成功！\n亲，验证码已经发送到您的手机上啦，请注意查收！"));
        clickInDialog("好的");
        // The code is read from the fake server's record, which exists only after the request
        // above.
        type(retrieve, R.id.rp_et_verify_code, server.verifyCode("13800138000"));
        retrieve.findViewById(R.id.btn_next_step).performClick();
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        assertTrue(texts(modify).contains("找回登录密码"));
        type(modify, R.id.mp_et_pwd, "abc123");
        type(modify, R.id.mp_et_confirm_pwd, "abc123");
        modify.findViewById(R.id.mp_btn_submit).performClick();
        waitFor(() -> dialogTexts().contains("密码重置成功！\n亲，您的登录密码已重置！请牢记哦！"));
        clickInDialog("好的");

        LoginActivity login = open(LoginActivity.class);
        // After the reset, the login screen shows again with the phone already filled in.
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.login_et_phone_num)).getText().toString());
        // The old password is now refused.
        type(login, R.id.login_et_pwd, "123456");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(() -> dialogTexts().contains("亲，登录密码不对，请重新输入。"));
        clickInDialog("好的");
        type(login, R.id.login_et_pwd, "abc123");
        login.findViewById(R.id.l_btn_login).performClick();
        CebHomeTabActivity home = open(CebHomeTabActivity.class);
        waitFor(() -> texts(home).contains("138****8000"));
    }

    @Test
    public void retrieveAndModifyRulesAndServerRefusals() {
        home();
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        EditText phone = retrieve.findViewById(R.id.rp_et_phone_num);
        EditText code = retrieve.findViewById(R.id.rp_et_verify_code);
        // An unregistered number is refused at the code request, and focus goes to the phone
        // field.
        type(retrieve, R.id.rp_et_phone_num, "13900139000");
        retrieve.findViewById(R.id.rp_btn_get_verify_code).performClick();
        waitFor(() -> dialogTexts().contains("未注册！\n亲，这个手机号还没有注册哦。"));
        assertTrue(phone.isFocused());
        clickInDialog("好的");
        // Next step with the same number is refused again with the longer text, and focus returns
        // to the phone.
        type(retrieve, R.id.rp_et_verify_code, "123456");
        retrieve.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> dialogTexts().contains("未注册！\n亲，这个手机号还没有注册哦，请先注册。"));
        assertTrue(phone.isFocused());
        clickInDialog("好的");
        // A registered number with a code that was never sent is refused, and focus moves to the
        // code field.
        type(retrieve, R.id.rp_et_phone_num, "13800138000");
        retrieve.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> dialogTexts().contains("验证码错了！\n亲，验证码不对或已过期，请重新获取。"));
        assertTrue(code.isFocused());
        clickInDialog("好的");

        // Built directly with extras. Its code was never issued by the server, so a form that
        // passes the local checks ends in the server's code refusal, which is the last case.
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()
                .putExtra(ModifyPasswordActivity.PHONE_NUM_TAG, "13800138000").putExtra(ModifyPasswordActivity.VERIFY_CODE_TAG, "123456"))
                .setup().get();
        // Each row holds the new password, the confirmation and the expected text. A space makes
        // the first password invalid.
        String[][] cases = {
            {"", "abc123", "未输入新的登录密码！\n亲，新登录密码不能为空哦，请您输入。"},
            {"abc 1", "abc123", "密码输错了！"},
            {"abc123", "abc124", "登录密码不一致！"},
            {"abc123", "abc123", "验证码错了！\n亲，验证码不对或已过期，请重新获取。"},
        };
        for (String[] c : cases) {
            type(modify, R.id.mp_et_pwd, c[0]);
            type(modify, R.id.mp_et_confirm_pwd, c[1]);
            modify.findViewById(R.id.mp_btn_submit).performClick();
            // Unlike the login and register checks, each case waits, because the last answer comes
            // from the server.
            waitFor(() -> dialogTexts().contains(c[2]));
            clickInDialog("好的");
        }
    }
}
