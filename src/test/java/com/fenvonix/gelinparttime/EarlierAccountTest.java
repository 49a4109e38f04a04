/*
 * Drives the earlier (Gen B) login, guest, social sign-in, registration, password recovery, mobile
 * change and logout screens, and checks both what the screens show and what the server and the
 * saved member file hold afterwards. Each test starts a screen through Screens, types and clicks
 * through Ui, and reads results from toasts, from CurrentUser's static state, or from the server
 * directly through Accounts. The member file at GeLinApp's application path links the tests to
 * restart(). restart() clears CurrentUser and relaunches SplashActivity, so that file alone
 * decides whether the launcher ends on the tabs or on the login screen.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenvonix.gelinparttime.Hepler.dbHelper;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.fenvonix.gelinparttime.tab.SplashActivity;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.fenvonix.gelinparttime.ui.RegisterActivity;
import com.fenvonix.gelinparttime.ui.ResetPasswordActivity;
import com.fenvonix.gelinparttime.ui.user.AppSettingActivity;
import com.fenvonix.gelinparttime.ui.zhaohui_ui;
import com.umeng.socialize.UMSocial;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs of the earlier version (Gen B), from its own screens against the server stand-in. */
@RunWith(ServerTestRunner.class)
public class EarlierAccountTest {

    // ---- helpers

    /** Asks for a code on the screen and returns the one the stand-in sent. */
    private static String askCode(Activity a, int button, String phone) {
        // Fails the test unless the click shows the sent-code toast, so a request that was never
        // made fails here rather than at a later code check.
        assertEquals("验证码已发送", Ui.clickToast(a, button));
        return Ui.sentCode(phone);
    }

    /**
     * The member JSON lives at the app's application path. Tests read it after login, write it in
     * savedMember, and check that guest entry and logout delete it.
     */
    private static File memberFile() {
        return new File(GeLinApp.getInstance().getApplicationPath());
    }

    /**
     * Calls the server's Login action directly, without going through the screens, and returns its
     * ResultCode flag. This proves that a password set through the UI really took effect.
     */
    private static boolean passwordWorks(String account, String password) throws Exception {
        return Accounts.genBReply("action", "Login", "Account", account, "Password", password).getBoolean("ResultCode");
    }

    /**
     * Looks the member up on the server by phone, so a test can compare the ID the app holds with
     * the server's record for that phone.
     */
    private static int memberByPhone(String phone) throws Exception {
        return Accounts.genBMember(phone).getInt("MemberID");
    }

    /** A member signed in and saved as the app saves it (Accounts.genB, without reading the log). */
    private static int savedMember() throws Exception {
        // Signs in through CurrentUser and then writes the same JSON to the member file, so the
        // in-memory session and the file a restart reads agree on one member.
        JSONObject member = Accounts.genBMember(Accounts.newPhone());
        CurrentUser.login(member);
        dbHelper.writeFile(memberFile().getPath(), member.toString());
        return member.getInt("MemberID");
    }

    /** Starts the earlier version's launcher as a new process would and returns its last screen. */
    private static Activity restart() {
        // The member and the SID are both cleared first. Otherwise the splash screen could find a
        // session still in memory, and the result would not show what the saved file alone does.
        CurrentUser.clear();
        CurrentUser.setSID(null);
        Screens.launch(SplashActivity.class);
        // The last activity Screens.follow reports is where the launcher chain stopped: for
        // example, the tabs when a member file exists, or LoginActivity when none does.
        List<Activity> started = Screens.follow(2500);
        return started.get(started.size() - 1);
    }

    // ---- phone + code login, guest

    @Test
    public void phoneCodeLoginSavesMemberAndNextStartGoesStraightIn() throws Exception {
        // Full login by phone and SMS code. The typed code is the one the server sent to this
        // fresh phone.
        String phone = Accounts.newPhone();
        LoginActivity login = Screens.launch(LoginActivity.class);
        Ui.type(login, R.id.dl_name, phone);
        Ui.type(login, R.id.dl_pwd, askCode(login, R.id.validateBtn, phone));
        login.findViewById(R.id.denglu).performClick();
        Ui.waitFor("login closes", login::isFinishing);
        Screens.next(GeensTabActivity.class);
        int id = CurrentUser.getMemberID();
        assertTrue(id > 0);
        // The member file must hold the same MemberID as the session; it is read back as UTF-8
        // JSON.
        assertEquals(id, new JSONObject(new String(java.nio.file.Files.readAllBytes(memberFile().toPath()),
                "UTF-8")).getInt("MemberID"));

        // After a restart the saved member comes back without logging in again, and the server
        // maps the phone to that same ID.
        assertTrue(restart() instanceof GeensTabActivity);
        assertEquals(id, CurrentUser.getMemberID());
        assertEquals(id, memberByPhone(phone));
    }

    @Test
    public void phoneLoginChecksPhoneAndCode() {
        LoginActivity login = Screens.launch(LoginActivity.class);
        // The checks run in order. An empty phone is caught first, then a bad format is caught on
        // both the login and the code button, so nothing is sent for "12345".
        assertEquals("手机号为空", Ui.clickToast(login, R.id.denglu));
        Ui.type(login, R.id.dl_name, "12345");
        assertEquals("手机号格式不正确", Ui.clickToast(login, R.id.denglu));
        assertEquals("手机号格式不正确", Ui.clickToast(login, R.id.validateBtn));
        String phone = Accounts.newPhone();
        Ui.type(login, R.id.dl_name, phone);
        Ui.type(login, R.id.dl_pwd, "654321");
        // A code typed before any code was asked for, whether 654321 or 123456, gets the same
        // fetch-failure toast.
        assertEquals("验证码获取失败", Ui.clickToast(login, R.id.denglu));
        Ui.type(login, R.id.dl_pwd, "123456");
        assertEquals("验证码获取失败", Ui.clickToast(login, R.id.denglu));
        Ui.type(login, R.id.dl_pwd, Ui.wrongCode(askCode(login, R.id.validateBtn, phone)));
        // The expected text keeps its trailing space. A wrong code leaves the screen open with
        // nobody signed in.
        assertEquals("验证码错误 ", Ui.clickToast(login, R.id.denglu));
        assertFalse(login.isFinishing());
        assertEquals(0, CurrentUser.getMemberID());
    }

    @Test
    public void guestEntryForgetsTheSavedMember() throws Exception {
        // A member is saved first, so the test can see the guest button discard both the session
        // and the file.
        savedMember();
        LoginActivity login = Screens.launch(LoginActivity.class);
        login.findViewById(R.id.youke).performClick();
        assertTrue(login.isFinishing());
        Screens.next(GeensTabActivity.class);
        assertEquals(0, CurrentUser.getMemberID());
        assertFalse(memberFile().exists());
        assertTrue(restart() instanceof LoginActivity);
        dbHelper.saveData(memberFile().getPath()); // as a guest's job settings are saved: no SID
        // Even with a file present again, written the way a guest's settings are saved, the
        // launcher still stops at login. A file without an SID is therefore not taken as a
        // signed-in member.
        assertTrue(restart() instanceof LoginActivity);
    }

    // ---- QQ / WeChat / Renren

    @Test
    public void socialLoginIsCancelledWithoutAccountAndSignsInWithOne() throws Exception {
        LoginActivity login = Screens.launch(LoginActivity.class);
        // With no test account set for QQ, the sign-in is cancelled and the login screen stays
        // open.
        assertEquals("取消授权", Ui.clickToast(login, R.id.qqBtn));
        assertFalse(login.isFinishing());

        // Each row holds the platform, its button, the user-info key for the account code, and the
        // key for the nickname. QQ and WeChat give the code as openid and Renren as uid; WeChat's
        // nickname key is nickname, the others' is screen_name.
        Object[][] platforms = { { SHARE_MEDIA.QQ, R.id.qqBtn, "openid", "screen_name" },
                { SHARE_MEDIA.WEIXIN, R.id.weixinBtn, "openid", "nickname" },
                { SHARE_MEDIA.RENREN, R.id.renrenBtn, "uid", "screen_name" } };
        for (Object[] p : platforms) {
            // Prefixing a fresh phone with the platform name makes the code unique per platform
            // and per run, for example QQ followed by the new number.
            String code = p[0] + Accounts.newPhone();
            Map<String, Object> info = new HashMap<>();
            info.put((String) p[2], code);
            info.put((String) p[3], "昵称" + p[0]);
            UMSocial.setTestAccount((SHARE_MEDIA) p[0], info);
            LoginActivity screen = Screens.launch(LoginActivity.class);
            screen.findViewById((Integer) p[1]).performClick();
            Ui.waitFor(p[0] + " sign-in", screen::isFinishing);
            Screens.next(GeensTabActivity.class);
            assertEquals("昵称" + p[0], CurrentUser.getNickName());
            // Asking OtherRegister again with the same code must return the member the app is now
            // signed in as. The app's session therefore belongs to the server's member for that
            // code.
            int again = Accounts.genBReply("action", "OtherRegister", "Code", code).getJSONArray("Data")
                    .getJSONObject(0).getInt("MemberID");
            assertEquals(again, CurrentUser.getMemberID());
        }
    }

    // ---- register, recover password, change mobile

    @Test
    public void registerFromLoginThenPasswordWorks() throws Exception {
        // Registration from the login screen. The user name is "u" plus the phone, so it stays
        // unique.
        String phone = Accounts.newPhone();
        String name = "u" + phone;
        LoginActivity login = Screens.launch(LoginActivity.class);
        login.findViewById(R.id.zhuce).performClick();
        RegisterActivity reg = Screens.next(RegisterActivity.class);
        Ui.type(reg, R.id.Email, phone);
        // Submitting before asking for a code is refused before anything else is checked.
        assertEquals("请先获取验证码！", Ui.clickToast(reg, R.id.zhuce));
        String code = askCode(reg, R.id.zc_yanzheng, phone);
        Ui.type(reg, R.id.zc_name, name);
        Ui.type(reg, R.id.CAPTCHA, Ui.wrongCode(code));
        assertEquals("验证码不正确！", Ui.clickToast(reg, R.id.zhuce));
        Ui.type(reg, R.id.CAPTCHA, code);
        Ui.type(reg, R.id.zc_pwd, "pass1234");
        Ui.type(reg, R.id.zc_pwd1, "pass12345");
        assertEquals("密码不一致！", Ui.clickToast(reg, R.id.zhuce));
        // The passwords still differ here, yet the bad name is what gets reported. The name is
        // therefore checked before the passwords.
        Ui.type(reg, R.id.zc_name, "a b");
        assertEquals("请用英文字母或数字！", Ui.clickToast(reg, R.id.zhuce));
        Ui.type(reg, R.id.zc_name, name);
        Ui.type(reg, R.id.zc_pwd1, "pass1234");
        assertEquals("注册成功", Ui.clickToast(reg, R.id.zhuce));
        assertTrue(reg.isFinishing());
        Screens.next(LoginActivity.class);
        // Both the chosen name and the phone then work as the account for the new password.
        assertTrue(passwordWorks(name, "pass1234"));
        assertTrue(passwordWorks(phone, "pass1234"));
    }

    @Test
    public void recoverPasswordReplacesTheOldOne() throws Exception {
        // The member is registered straight through the server with an old password, using the
        // code the server hands back for this phone.
        String phone = Accounts.newPhone();
        String sent = Accounts.genBReply("action", "GetVerifyCode", "MoblieOrEmail", phone).getJSONArray("Data")
                .getJSONObject(0).getString("Code");
        Accounts.genBReply("action", "Register", "Category", "1", "Account", "r" + phone, "Password", "oldpass1",
                "MoblieOrEmail", phone, "Code", sent, "Latitude", "0", "Longitude", "0");
        LoginActivity login = Screens.launch(LoginActivity.class);
        login.findViewById(R.id.zhaohui).performClick();
        zhaohui_ui recover = Screens.next(zhaohui_ui.class);
        Ui.type(recover, R.id.zh_Email, phone);
        String code = askCode(recover, R.id.yanzheng, phone);
        Ui.type(recover, R.id.zh_CAPTCHA, Ui.wrongCode(code));
        assertEquals("验证码不正确！", Ui.clickToast(recover, R.id.tijiao));
        Ui.type(recover, R.id.zh_CAPTCHA, code);
        Ui.type(recover, R.id.zh_pwd, "newpass1");
        Ui.type(recover, R.id.zh_pwd1, "newpass2");
        assertEquals("密码不一致！", Ui.clickToast(recover, R.id.tijiao));
        Ui.type(recover, R.id.zh_pwd1, "newpass1");
        assertEquals("修改密码成功", Ui.clickToast(recover, R.id.tijiao));
        assertTrue(recover.isFinishing());
        Screens.next(LoginActivity.class);
        // Recovery must replace the password: with the phone as the account, the old one stops
        // working and the new one works.
        assertFalse(passwordWorks(phone, "oldpass1"));
        assertTrue(passwordWorks(phone, "newpass1"));
    }

    @Test
    public void changeMobileFromSettings() throws Exception {
        // A saved member changes its mobile from settings. The new phone is fresh, so no other
        // member already has it.
        int id = savedMember();
        String phone = Accounts.newPhone();
        AppSettingActivity settings = Screens.launch(AppSettingActivity.class);
        settings.findViewById(R.id.passwordBtn).performClick();
        ResetPasswordActivity change = Screens.next(ResetPasswordActivity.class);
        Ui.type(change, R.id.zh_Email, phone);
        change.findViewById(R.id.yanzheng).performClick();
        change.findViewById(R.id.submitBtn).performClick(); // before the code has come
        // Submitting while the code request is still on its way gives the wrong-code toast. It is
        // read straight from ShadowToast because the sent toast has not come yet.
        assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
        Ui.waitForToast("验证码已发送");
        String code = Ui.sentCode(phone);
        Ui.type(change, R.id.zh_CAPTCHA, Ui.wrongCode(code));
        assertEquals("验证码不正确！", Ui.clickToast(change, R.id.submitBtn));
        Ui.type(change, R.id.zh_CAPTCHA, code);
        assertEquals("手机号码修改成功", Ui.clickToast(change, R.id.submitBtn));
        // The server now finds the same member by the new phone.
        assertEquals(id, memberByPhone(phone));
    }

    // ---- log out

    @Test
    public void logoutFromSideMenuForgetsTheMember() throws Exception {
        // Logs out from the side menu inside the menu_frame fragment, then confirms the dialog it
        // shows.
        savedMember();
        GeensTabActivity tabs = Screens.launch(GeensTabActivity.class);
        tabs.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
                .findViewById(R.id.ch_tuichu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work behind the confirm run before the checks.
        Ui.settle();
        assertTrue(tabs.isFinishing());
        // Login is the first screen started after logout. The session is zero, the file is gone,
        // and a restart stops at login.
        assertTrue(Screens.started().get(0) instanceof LoginActivity);
        assertEquals(0, CurrentUser.getMemberID());
        assertFalse(memberFile().exists());
        assertTrue(restart() instanceof LoginActivity);
    }

    @Test
    public void logoutFromSettingsForgetsTheMember() throws Exception {
        // The same logout, this time from settings. It closes settings and opens login with no
        // confirm dialog.
        savedMember();
        AppSettingActivity settings = Screens.launch(AppSettingActivity.class);
        settings.findViewById(R.id.logoutBtn).performClick();
        assertTrue(settings.isFinishing());
        Screens.next(LoginActivity.class);
        assertEquals(0, CurrentUser.getMemberID());
        assertTrue(restart() instanceof LoginActivity);
    }
}
