/*
 * Tests the login screen against the fake server through the shared app test base. It covers login
 * from the payment index's title button and what the save-password toggle leaves in default shared
 * preferences. It also covers the form's local checks, the server's refusals, and a failed network
 * that is then retried. Each test either builds its login screen with Robolectric or takes the one
 * the app started, and asserts on the dialog texts the base collects.
 */
package com.soltaVia.cebActivity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppTest;

/** J1: log in from the payment index's title button; the login form's rules, the server's refusals, no network. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppTest {

    @Test
    public void loginFromTitleButtonShowsMaskedNumberAndRemembersPassword() {
        Activity payment = home().getLocalActivityManager().getCurrentActivity();
        // Before login, the title bar's left button leads to the login screen, which open returns.
        payment.findViewById(R.id.title_bar_btn_left).performClick();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_phone_num, "13800138000");
        type(login, R.id.login_et_pwd, "123456");
        // Turned on here, so the password is stored for the second screen built below.
        login.findViewById(R.id.is_save_password_toggle).performClick();
        login.findViewById(R.id.l_btn_login).performClick();
        CebHomeTabActivity home = open(CebHomeTabActivity.class);
        // The home tab shows the number masked, with the middle four digits hidden.
        waitFor(() -> texts(home).contains("当前用户    \n138****8000"));
        assertTrue(texts(home).contains("摇摇优惠\n2\n"));

        // A fresh login screen refills both fields from what the toggle saved.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800138000", text(again, R.id.login_et_phone_num));
        assertEquals("123456", text(again, R.id.login_et_pwd));
    }

    @Test
    public void passwordIsKeptOnlyWhileTheToggleIsOn() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context());
        login("13800138000", "123456");// the toggle left off
        assertFalse(sp.contains("PREF_TAG_PWD"));
        // With the finish-now extra, a successful login finishes the screen, and the loop waits on
        // that.
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("PREF_TAG_IS_FINISH_NOW", true);
        for (boolean keep : new boolean[] {true, false}) {// kept once, then switched off again
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
            // Only the password is typed, and the login still succeeds, so the screen fills the
            // phone number itself.
            type(login, R.id.login_et_pwd, "123456");
            // The toggle starts as the previous pass left it: off at first, then on once a
            // password is saved. So the same click keeps the password in the first pass and drops
            // it in the second.
            login.findViewById(R.id.is_save_password_toggle).performClick();
            login.findViewById(R.id.l_btn_login).performClick();
            waitFor(login::isFinishing);
            assertEquals(keep, sp.contains("PREF_TAG_PWD"));
        }
    }

    @Test
    public void loginFormRulesShowTheirDialogs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the phone, the password and the expected dialog text. A ten-digit phone,
        // a five-character password and a password with a symbol are all refused.
        String[][] cases = {
            {"", "123456", "未输入手机号！\n亲，手机号不能为空哦，请您输入。"},
            {"1380013800", "123456", "手机号输错了！\n亲，请核对后重新输入！"},
            {"13800138000", "", "未输入登录密码！\n亲，登录密码不能为空哦，请您输入。"},
            {"13800138000", "12345", "密码输错了！\n亲，登录密码只能是6--20位数字、字母或是二者的组合，请您重新输入。"},
            {"13800138000", "abc!123", "密码输错了！"},
        };
        for (String[] c : cases) {
            type(login, R.id.login_et_phone_num, c[0]);
            type(login, R.id.login_et_pwd, c[1]);
            login.findViewById(R.id.l_btn_login).performClick();
            // Asserts right after the click with no wait, so these checks must stay synchronous.
            assertTrue(c[2], dialogTexts().contains(c[2]));
            clickInDialog("好的");
        }
    }

    @Test
    public void serverRefusalsAndNoNetworkShowTheirDialogs() {
        home();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context(), LoginActivity.class).putExtra("PREF_TAG_IS_FINISH_NOW", true)).setup().get();
        EditText phone = login.findViewById(R.id.login_et_phone_num);
        EditText pwd = login.findViewById(R.id.login_et_pwd);
        type(login, R.id.login_et_phone_num, "13800138000");
        // A wrong password is refused by the server and focus moves to the password field.
        type(login, R.id.login_et_pwd, "654321");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(() -> dialogTexts().contains("密码输错了！\n亲，登录密码不对，请重新输入。"));
        assertTrue(pwd.isFocused());
        clickInDialog("好的");
        // Only the phone changes here, so the wrong password is still typed. An unknown number
        // moves focus to the phone field.
        type(login, R.id.login_et_phone_num, "13900139000");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(() -> dialogTexts().contains("未注册！\n亲，这个手机号还没有注册哦，请先注册。"));
        assertTrue(phone.isFocused());
        clickInDialog("好的");

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.login_et_phone_num, "13800138000");
        type(login, R.id.login_et_pwd, "123456");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(() -> dialogTexts().contains("网络不给力啊亲！\n联网失败，建议您检查网络后再试试！"));
        // Restored before the retry button is pressed, so the retried login succeeds and the
        // screen finishes with the success result code.
        shadowOf(cm).setActiveNetworkInfo(network);
        clickInDialog("再试一次");
        waitFor(login::isFinishing);
        assertEquals(LoginActivity.LOGIN_SUCESS, shadowOf(login).getResultCode());
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
