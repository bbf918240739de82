/*
 * Tests registration through the shared app test base and its fake server. The full path runs from
 * the login screen through the code request and the code button's countdown. It continues through
 * the protocol screen and the agree checkbox to the success screen. The second test covers the
 * form's local checks and the server's refusal of a registered number and of a wrong code. The
 * code typed in is read from the fake server's record for the number, so the code request must
 * succeed first.
 */
package com.soltaVia.cebActivity.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.AppTest;

/** J2: register from the login screen; the register form's rules and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends AppTest {

    @Test
    public void registerWithCodeAndProtocolShowsSuccess() {
        Activity payment = home().getLocalActivityManager().getCurrentActivity();
        payment.findViewById(R.id.title_bar_btn_left).performClick();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.l_btn_register).performClick();
        // Builds the register screen from the intent the login screen started. The controller is
        // kept so the screen can be paused and resumed around the protocol screen.
        ActivityController<RegisterActivity> shown = Robolectric.buildActivity(RegisterActivity.class, nextStarted(RegisterActivity.class)).setup();
        RegisterActivity register = shown.get();
        type(register, R.id.lor_et_phone_num, "13700137000");
        Button getCode = register.findViewById(R.id.lor_btn_get_verify_code);
        getCode.performClick();
        waitFor(() -> dialogTexts().contains("发送成功"));
        // The button's label turns into a countdown in seconds, and the button stays disabled
        // while it runs.
        waitFor(() -> getCode.getText().toString().endsWith("S后重新获取"));
        assertFalse(getCode.isEnabled());
        clickInDialog("好的");
        register.findViewById(R.id.register_tv_promotion).performClick();
        // Pausing puts the register screen in the background while the protocol screen is on top.
        shown.pause();
        RegisterProtocolActivity protocol = open(RegisterProtocolActivity.class);
        assertTrue(texts(protocol).contains("注册协议"));
        protocol.findViewById(R.id.title_bar_btn_left).performClick();
        assertTrue(protocol.isFinishing());
        shown.resume();
        type(register, R.id.lor_et_verify_code, server.verifyCode("13700137000"));
        type(register, R.id.lor_et_password, "abc123");
        type(register, R.id.lor_et_password_again, "abc123");
        // Unchecking agreement disables the register button, and the second click checks it again
        // before registering.
        register.findViewById(R.id.register_cb_agree_treaty).performClick();
        assertFalse(register.findViewById(R.id.lor_btn_register).isEnabled());
        register.findViewById(R.id.register_cb_agree_treaty).performClick();
        register.findViewById(R.id.lor_btn_register).performClick();
        Activity success = open(RegisterSuccessActivity.class);
        waitFor(() -> texts(success).contains("恭喜您注册成功！"));
        assertTrue(texts(success).contains("注册结果"));
    }

    @Test
    public void registerFormRulesAndServerRefusals() {
        home();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds the phone, code, password, confirmation and expected dialog text, with
        // one field wrong per row.
        String[][] cases = {
            {"", "123456", "abc123", "abc123", "未输入手机号！"},
            {"13700137000", "", "abc123", "abc123", "未输入验证码！\n亲，验证码不能为空哦，请您输入。"},
            {"13700137000", "12345", "abc123", "abc123", "验证码错了！\n亲，验证码长度只能是6位哦，请检查后重新输入。"},
            {"13700137000", "123456", "abc", "abc123", "密码输错了！"},
            {"13700137000", "123456", "abc123", "", "未输入确认密码！\n亲，确认密码不能为空哦，请您输入。"},
            {"13700137000", "123456", "abc123", "abc12", "确认密码输错了!\n亲，确认密码只能是6--20位数字、字母或是二者的组合，请您重新输入。"},
            {"13700137000", "123456", "abc123", "abc124", "登录密码不一致！\n亲，您两次输入的登录密码不一致哦，请您重新输入！"},
        };
        for (String[] c : cases) {
            type(register, R.id.lor_et_phone_num, c[0]);
            type(register, R.id.lor_et_verify_code, c[1]);
            type(register, R.id.lor_et_password, c[2]);
            type(register, R.id.lor_et_password_again, c[3]);
            register.findViewById(R.id.lor_btn_register).performClick();
            // Asserted right after the click with no wait, so these checks must stay synchronous.
            assertTrue(c[4], dialogTexts().contains(c[4]));
            clickInDialog("好的");
        }

        // A number that is already registered is refused at the code request.
        type(register, R.id.lor_et_phone_num, "13800138000");
        register.findViewById(R.id.lor_btn_get_verify_code).performClick();
        waitFor(() -> dialogTexts().contains("已注册！\n亲，这个手机号已经注册过了，请直接登录吧。"));
        clickInDialog("好的");
        type(register, R.id.lor_et_phone_num, "13700137000");
        register.findViewById(R.id.lor_btn_get_verify_code).performClick();
        waitFor(() -> dialogTexts().contains("发送成功"));
        clickInDialog("好的");
        // Picks six digits that differ from the real code, so the server refuses them. The
        // confirmation is retyped because the last case left it differing from the password.
        type(register, R.id.lor_et_verify_code, server.verifyCode("13700137000").equals("000000") ? "111111" : "000000");
        type(register, R.id.lor_et_password_again, "abc123");
        register.findViewById(R.id.lor_btn_register).performClick();
        waitFor(() -> dialogTexts().contains("验证码错了！\n亲，验证码不对或已过期，请重新获取。"));
        // A server refusal of the code moves focus to the code field.
        assertTrue(register.findViewById(R.id.lor_et_verify_code).isFocused());
    }
}
