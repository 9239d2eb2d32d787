/*
 * Drives the account screens end to end under Robolectric by clicking real views and checking
 * toasts, the UserInfo of the application and StubServer's records. Each test starts from home()
 * and reaches the other screens through the menu dialog that menu() returns; follow() hands over
 * the activity a click started, and clickFor() ties each check to the toast it must produce.
 * StubServer supplies users, SMS codes and sessions, so tests read the expected code from it at
 * run time instead of writing one in. The login state the assertions read lives in the UserInfo
 * returned for the application, which every screen of a test shares.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalia.cuotibang.activity.FindPasswordActivity;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.activity.LoginActivity;
import com.brilalia.cuotibang.activity.ModifyPasswordActivity;
import com.brilalia.cuotibang.activity.ModifyUserInfoActivity;
import com.brilalia.cuotibang.activity.RegistActivity;
import com.brilalia.cuotibang.activity.ResetPasswordActivity;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens as a user meets them from the home menu: register with the SMS code, log out
 * and in, edit the profile, change and reset the password; and a lost session (401).
 */
public class AccountTest extends AppTest {

    /**
     * One phone number for every test: registerLogOutAndLogIn registers it, and the other tests
     * add it to StubServer first with password abc123.
     */
    private static final String PHONE = "13800138000";

    private static UserInfo user() {
        return UserInfo.getUserInfo(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast (the checks' own, or the server's message). */
    private static void clickFor(Activity a, int id, String toast) {
        // Clearing the recorded toasts first stops a toast with the same text from an earlier
        // click from ending the wait at once; the two 验证码发送成功 checks, for example, come from
        // separate clicks.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String otherThan(String code) {
        // Gives a six-digit code that always differs from the given one: 123456 yields 000000, and
        // 000000 itself yields 111111, so a wrong-code check can never submit the right code by
        // chance.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static Dialog menu(Home2Activity home) {
        // The home screen's top-left button opens the menu dialog. After the short pass,
        // getLatestDialog returns the dialog shown most recently, which would be an older one if
        // this click showed none.
        home.findViewById(R.id.mian_ib_back).performClick();
        pass(100);
        return ShadowDialog.getLatestDialog();
    }

    private static LoginActivity openLogin(Home2Activity home) {
        // The login screen is started from home, so follow reads it from home.
        menu(home).findViewById(R.id.iv_phone_login).performClick();
        return follow(home, LoginActivity.class);
    }

    /** Settings (from the menu), log out, confirm. */
    private static void logout(Home2Activity home) {
        menu(home).findViewById(R.id.home_ll_setting).performClick();
        pass(100);
        // The settings controls are looked up in home itself, not in a new activity; the confirm
        // button belongs to the dialog this click shows.
        home.findViewById(R.id.setting_bt_exitcount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        pass(100);
    }

    private static int listed(Home2Activity home) {
        // Counts adapter items rather than laid-out rows, so a question counts before the list has
        // drawn it.
        return ((RecyclerView) home.findViewById(R.id.rv_no_adept)).getAdapter().getItemCount();
    }

    @Test
    public void registerLogOutAndLogIn() {
        Home2Activity home = home();
        LoginActivity login = openLogin(home);
        shot(login, "8-login");
        // QQ sign-in ends in the stand-in's refusal: nobody is logged in.
        login.findViewById(R.id.login_bt_qqLogin).performClick();
        pass(100);
        // Both must be false: there is no session and the login screen is still open.
        assertFalse(user().isLogin || login.isFinishing());
        login.findViewById(R.id.bt_right).performClick();
        RegistActivity regist = follow(login, RegistActivity.class);
        type(regist, R.id.regist_et_phone, "12800138000");
        // This number is refused before any code is sent; PHONE then receives one.
        clickFor(regist, R.id.regist_bt_getID, "请输入正确的手机号码");
        type(regist, R.id.regist_et_phone, PHONE);
        clickFor(regist, R.id.regist_bt_getID, "验证码发送成功,请注意接收");
        type(regist, R.id.regist_et_password, "abc12");
        // The checks run in order: a five-character password fails before the empty code field is
        // looked at, and the code is compared only after both pass.
        clickFor(regist, R.id.regist_bt_submit, "密码支持6到16位字符");
        type(regist, R.id.regist_et_password, "abc123");
        clickFor(regist, R.id.regist_bt_submit, "请输入6位验证码");
        // The code StubServer holds for PHONE is read at run time, so the wrong code is derived
        // from it.
        type(regist, R.id.regist_et_checkCode, otherThan(StubServer.smsCode(PHONE)));
        type(regist, R.id.regist_et_nickname, "小明");
        clickFor(regist, R.id.regist_bt_submit, "验证码错误");
        type(regist, R.id.regist_et_checkCode, StubServer.smsCode(PHONE));
        shot(regist, "8-regist");
        regist.findViewById(R.id.regist_bt_submit).performClick();
        // Registering closes the form and logs in as the new account, with the user id StubServer
        // gave it.
        waitFor("the registration", regist::isFinishing);
        assertTrue(user().isLogin);
        assertEquals(StubServer.userId(PHONE), user().userId);
        // The login screen stayed open under the form; its back button closes it.
        login.findViewById(R.id.ib_back).performClick();

        // Log out: the session goes; as a guest again, add a question.
        logout(home);
        // Logging out returns to the guest: the user id becomes the visitor id and the cookie is
        // emptied.
        assertFalse(user().isLogin);
        assertEquals(user().visitorId, user().userId);
        assertEquals("", user().Cookie);
        WrongTopicInfo2 question = new WrongTopicInfo2();
        question.setWrongTopicId("q1");
        question.setUserId(user().userId);
        question.setSubjectId("g7_math");
        question.setSubjectName("数学");
        question.setCreatedTime(System.currentTimeMillis());
        // The question is written straight to the database under the guest id and announced by
        // broadcast. The list is then opened from the menu and must come to hold it.
        new WrongTopicInfo2DAO(home).save(question);
        home.sendBroadcast(new Intent("com.brilalia.cuotibang.ADD_WRONGTOPIC"));
        menu(home).findViewById(R.id.lm_rl_mineWB).performClick();
        waitFor("the guest's question", () -> listed(home) == 1);

        // A wrong password, then the right one.
        login = openLogin(home);
        clickFor(login, R.id.login_bt_submit, "请输入手机号码");
        type(login, R.id.login_et_username, PHONE);
        type(login, R.id.login_et_password, "abc124");
        // abc124 differs from the registered abc123 by one character; the refusal keeps the screen
        // open.
        clickFor(login, R.id.login_bt_submit, "密码错误");
        assertFalse(login.isFinishing());
        login.findViewById(R.id.ib_back).performClick();
        // The helper logs in with the right password; the welcome toast carries the nickname given
        // at registration.
        login(home, PHONE, "abc123");
        assertTrue(ShadowToast.showedToast("小明:欢迎回来"));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("小明", text(menu, R.id.left_username));
        waitFor("the question after login", () -> listed(home) == 1);
        // Logging in keeps the guest's question and moves it to the account: its stored user id
        // now matches the logged-in one.
        assertEquals(user().userId, new WrongTopicInfo2DAO(home).find("q1").getUserId());

        // Edit the profile from the menu header.
        menu.findViewById(R.id.home_ll_userinfo).performClick();
        ModifyUserInfoActivity modify = follow(home, ModifyUserInfoActivity.class);
        assertEquals(PHONE, ((TextView) modify.findViewById(R.id.userinfo_et_phonenum)).getText().toString());
        type(modify, R.id.userinfo_et_nickname, "明");
        // A one-character nickname fails the 2 to 12 rule before anything is sent.
        clickFor(modify, R.id.userinfo_bt_submit, "昵称支持2-12位字符");
        type(modify, R.id.userinfo_et_nickname, "小明明");
        // The fourth grade button; the menu later shows this grade as 初二, with no questions
        // mastered.
        modify.findViewById(R.id.bt_choose_4).performClick();
        shot(modify, "8-userinfo");
        modify.findViewById(R.id.userinfo_bt_submit).performClick();
        waitFor("the profile saved", modify::isFinishing);
        // A fresh menu is opened so that its header shows the saved profile.
        menu = menu(home);
        shot(menu.getWindow().getDecorView(), "8-menu-user");
        assertEquals("小明明", text(menu, R.id.left_username));
        assertEquals("初二  已经掌握0道题", text(menu, R.id.home_tv_user_wronginfo));
    }

    @Test
    public void changeAndResetPassword() {
        // The account is added to StubServer directly, with no registration.
        StubServer.addUser(PHONE, "abc123", "小红", "g7");
        Home2Activity home = home();
        login(home, PHONE, "abc123");

        // Change it in the settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.home_ll_setting).performClick();
        pass(100);
        home.findViewById(R.id.setting_rl_revise_password).performClick();
        ModifyPasswordActivity modify = follow(home, ModifyPasswordActivity.class);
        // With every field empty, the old password is the first thing asked for.
        clickFor(modify, R.id.modify_bt_submit, "请输入旧密码");
        type(modify, R.id.modify_et_oldpw, "abc999");
        type(modify, R.id.modify_et_newpw, "new_pw!");
        // The _ and ! in the new password break the letters-and-digits rule, which is caught
        // before the server compares the old password. Only with newpw1 does abc999 reach the
        // server and fail.
        clickFor(modify, R.id.modify_bt_submit, "密码仅支持字母和数字");
        type(modify, R.id.modify_et_newpw, "newpw1");
        clickFor(modify, R.id.modify_bt_submit, "原密码错误");
        type(modify, R.id.modify_et_oldpw, "abc123");
        shot(modify, "8-modifypw");
        clickFor(modify, R.id.modify_bt_submit, "密码修改成功");
        assertTrue(modify.isFinishing());
        logout(home);
        // Logging in with the new password shows that the change reached the server.
        login(home, PHONE, "newpw1");
        logout(home);

        // Forgotten: a code to the phone, then a new password.
        LoginActivity login = openLogin(home);
        login.findViewById(R.id.login_tv_findpw).performClick();
        FindPasswordActivity find = follow(login, FindPasswordActivity.class);
        type(find, R.id.find_et_phone, PHONE);
        // Submitting before any code has been requested stops at the empty code field.
        clickFor(find, R.id.find_bt_submit, "请输入验证码");
        clickFor(find, R.id.find_bt_getID, "验证码发送成功,请注意接收");
        // Once a code has been sent, the button to send another is disabled.
        assertFalse(find.findViewById(R.id.find_bt_getID).isEnabled());
        String code = StubServer.smsCode(PHONE);
        type(find, R.id.find_et_idcode, otherThan(code));
        clickFor(find, R.id.find_bt_submit, "验证码错误");
        type(find, R.id.find_et_idcode, code);
        shot(find, "8-findpw");
        find.findViewById(R.id.find_bt_submit).performClick();
        // The right code opens the reset screen; the wait ends once an activity start is recorded.
        waitFor("the reset screen", () -> shadowOf(find).peekNextStartedActivity() != null);
        ResetPasswordActivity reset = follow(find, ResetPasswordActivity.class);
        type(reset, R.id.resetpw_et_password, "reset1");
        type(reset, R.id.resetpw_et_comfirmPassword, "reset2");
        clickFor(reset, R.id.resetpw_bt_submit, "两次新密码输入不一致");
        type(reset, R.id.resetpw_et_comfirmPassword, "reset1");
        shot(reset, "8-resetpw");
        clickFor(reset, R.id.resetpw_bt_submit, "密码修改成功");
        // Success closes both the reset screen and the find screen, leaving login for the next
        // attempt.
        assertTrue(reset.isFinishing() && find.isFinishing());
        assertFalse(login.isFinishing());
        type(login, R.id.login_et_username, PHONE);
        type(login, R.id.login_et_password, "newpw1");
        // The password set in the settings no longer works; only the reset one logs in.
        clickFor(login, R.id.login_bt_submit, "密码错误");
        type(login, R.id.login_et_password, "reset1");
        login.findViewById(R.id.login_bt_submit).performClick();
        waitFor("the login", login::isFinishing);
        assertTrue(user().isLogin);
    }

    @Test
    public void lostSessionLogsOutAndOpensLogin() {
        StubServer.addUser(PHONE, "abc123", "小红", "g7");
        Home2Activity home = home();
        login(home, PHONE, "abc123");
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.home_ll_userinfo).performClick();
        ModifyUserInfoActivity modify = follow(home, ModifyUserInfoActivity.class);

        // Dropping every session in StubServer makes the next request from the still-logged-in app
        // fail as a lost session.
        StubServer.dropSessions();
        clickFor(modify, R.id.userinfo_bt_submit, "请重新登录");
        // The app falls back to the guest as it does on log-out, opens login from the profile
        // screen and leaves that screen open.
        assertFalse(user().isLogin);
        assertEquals(user().visitorId, user().userId);
        assertEquals("", user().Cookie);
        follow(modify, LoginActivity.class);
        assertFalse(modify.isFinishing());
        // The menu that was opened before the session was lost now shows its not-logged-in part.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.home_rl_notLogin).getVisibility());
    }

    @Test
    public void profileWithAGradeNameTheGradeTableLacksSavesUnderTheStoredGrade() {
        StubServer.addUser(PHONE, "abc123", "小红", "g7");
        Home2Activity home = home();
        login(home, PHONE, "abc123");
        // Set in memory only, after login; the save must still go through.
        user().grade = "JUNIOR_1"; // a grade name the local grade table has not
        ShadowDialog.getLatestDialog().findViewById(R.id.home_ll_userinfo).performClick();
        ModifyUserInfoActivity modify = follow(home, ModifyUserInfoActivity.class);
        modify.findViewById(R.id.userinfo_bt_submit).performClick();
        waitFor("the profile saved", modify::isFinishing);
        // The grade comes back as 初一 rather than the unknown name.
        assertEquals("初一", user().grade);
    }
}
