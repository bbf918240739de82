/*
 * Drives the change-password form, reached from the More tab, against the test server.
 * changePasswordScreen logs in, opens More and its change-password item, and waits for the form.
 * The success test submits the form, follows the logout to the login screen, and shows that the
 * old password is refused and the new one accepted. The rules test runs six rows of old, new and
 * confirm values through the same form; each row expects its own dialog text, and that dialog must
 * be dismissed before the next row.
 */
package com.soltaVia.cebActivity.more;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.soltaVia.cebActivity.CebHomeTabActivity;
import com.soltaVia.cebActivity.R;
import com.soltaVia.cebActivity.user.LoginActivity;
import com.soltaVia.cebUtils.UserHelper;
import com.soltaVia.cebView.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppTest;

/** J4: change the password from More when logged in; its form rules and the server's refusal of a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest extends AppTest {

    @Test
    public void changePasswordLogsOutAndOpensLogin() {
        MoreActivity more = changePasswordScreen();
        type(more, R.id.et_old_pwd, "123456");
        type(more, R.id.et_new_pwd, "abc123");
        type(more, R.id.et_confirm_pwd, "abc123");
        more.findViewById(R.id.btn_submit).performClick();
        // The change is confirmed only through this dialog, and its button must be pressed before
        // the page closes.
        waitFor(() -> dialogTexts().contains("密码重置成功！\n亲，您的登录密码已重置！请牢记哦！"));
        clickInDialog("好的");
        // The form's field disappearing marks the page closing after the logout.
        waitFor(() -> more.findViewById(R.id.et_old_pwd) == null);
        assertFalse(UserHelper.isAlreadyLogin(context()));
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_pwd, "123456");
        login.findViewById(R.id.l_btn_login).performClick();
        // The old password now fails, which shows the server kept the change.
        waitFor(() -> dialogTexts().contains("亲，登录密码不对，请重新输入。"));
        clickInDialog("好的");
        type(login, R.id.login_et_pwd, "abc123");
        login.findViewById(R.id.l_btn_login).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void changePasswordRulesAndWrongOldPassword() {
        MoreActivity more = changePasswordScreen();
        // Each row holds old, new, confirm and the expected dialog text: empty old, empty new, a
        // new password that is too long, empty confirm, a mismatch, and last a wrong old password
        // that the server refuses.
        String[][] cases = {
            {"", "abc123", "abc123", "未输入登录密码！\n亲，登录密码不能为空哦，请您输入。"},
            {"123456", "", "abc123", "未输入新的登录密码！\n亲，新登录密码不能为空哦，请您输入。"},
            {"123456", "abc12345678901234567890", "abc123", "密码输错了！"},
            {"123456", "abc123", "", "未输入确认密码！"},
            {"123456", "abc123", "abc124", "登录密码不一致！\n亲，您两次输入的登录密码不一致哦，请您重新输入！"},
            {"654321", "abc123", "abc123", "原密码输错了！\n亲，原登录密码不对，请重新输入。"},
        };
        for (String[] c : cases) {
            type(more, R.id.et_old_pwd, c[0]);
            type(more, R.id.et_new_pwd, c[1]);
            type(more, R.id.et_confirm_pwd, c[2]);
            more.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> dialogTexts().contains(c[3]));
            clickInDialog("好的");
        }
        // After the server's refusal in the last row, focus is back on the old-password field.
        assertTrue(more.findViewById(R.id.et_old_pwd).isFocused());
    }

    /** Home, log in, the More tab, its 修改登录密码 item. */
    private static MoreActivity changePasswordScreen() {
        CebHomeTabActivity home = home();
        login("13800138000", "123456");
        ((MenuView) home.findViewById(R.id.mv_bottom_menu)).getItemView(3).performClick();
        waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        MoreActivity more = (MoreActivity) home.getLocalActivityManager().getCurrentActivity();
        more.findViewById(R.id.more_item_modify_passowrd).performClick();
        // The form opens in the same activity, so the presence of its field shows the page is up.
        waitFor(() -> more.findViewById(R.id.et_old_pwd) != null);
        assertTrue(texts(more).contains("修改登录密码"));
        return more;
    }
}
