/*
 * Runs the account screens end to end. Each test drives real activities through the Screens and Ui
 * helpers and checks the toasts and texts they show. It then confirms the outcome against the
 * server by posting requests through Ui.post. Helpers create accounts directly on the server, log
 * in through the login screen, open the person tab, restart the app from its splash screen and
 * operate list and tree pickers. Every test takes a fresh number from Accounts.newPhone so tests
 * never share an account, and login state is read from GeLinApp.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.SelListActivity;
import com.fenvonix.gelinparttime.ui.SplashActivity;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.ui.account.RegisterActivity;
import com.fenvonix.gelinparttime.ui.account.ResetPasswordActivity;
import com.fenvonix.gelinparttime.ui.job.CityListActivity;
import com.fenvonix.gelinparttime.ui.person.MyValidateActivity;
import com.fenvonix.gelinparttime.ui.person.SettingActivity;
import com.fenvonix.gelinparttime.util.SPUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Account jobs of the app (Gen A), from its own screens against the server stand-in. */
@RunWith(ServerTestRunner.class)
public class AccountTest {

    // ---- helpers

    /** The stand-in's login key for this user and password, or null if the login fails. */
    private static String loginKey(String user, String password) throws Exception {
        // Logs in over HTTP without the app, so tests can check which password the server now
        // accepts. A false ResultCode means the login was refused.
        JSONObject r = new JSONObject(Ui.post(Accounts.AUTH, "action", "login", "username", user,
                "userPassword", password));
        // The ID of the first Data entry is the key the app keeps as its login ID, which tests
        // compare with loginID().
        return r.getBoolean("ResultCode") ? r.getJSONArray("Data").getJSONObject(0).getString("ID") : null;
    }

    /**
     * Creates the account without the register screen. The university and major ids and zero
     * coordinates are the same for every account made this way.
     */
    private static void registerOnServer(String user, String password) {
        Ui.post(Accounts.AUTH, "action", "registration", "userName", user, "userPassword", password,
                "universityID", "1", "collegeMajorsID", "111", "longitude", "0.00", "latitude", "0.00");
    }

    private static String loginID() {
        return GeLinApp.getInstance().getLoginID();
    }

    private static void clickRow(ListView list, int row) {
        // Header rows come before the data rows, so the data index is shifted to the adapter
        // position ListView expects.
        int pos = row + list.getHeaderViewsCount();
        // A fresh row view is built from the adapter, so the row does not need to be on screen.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    private static String nameOf(Object entity) {
        // Picker entries are either DataEntity objects, compared by Name, or other values,
        // compared by their string form.
        return entity instanceof DataEntity ? ((DataEntity) entity).Name : String.valueOf(entity);
    }

    /** Clicks the named child of the named group of a tree picker. */
    private static void pick(ExpandableListView list, String group, String child) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (!group.equals(nameOf(a.getGroup(g)))) {
                continue;
            }
            // Expanding puts the group's children into the flattened list, so the flat position
            // computed below is valid.
            list.expandGroup(g);
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (child.equals(nameOf(a.getChild(g, c)))) {
                    // performItemClick on an ExpandableListView takes a flat position; the child
                    // index is passed as the id.
                    int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(new View(list.getContext()), pos, c);
                    return;
                }
            }
        }
        // Fails the test when the names are not found, rather than clicking nothing.
        throw new AssertionError(group + " / " + child + " not in the picker");
    }

    private static ExpandableListView tree(Activity a) {
        ExpandableListView list = a.findViewById(R.id.sel_address_exlist);
        // The picker's adapter is set only after its data loads, so the list cannot be used before
        // then.
        Ui.waitFor("picker data", () -> list.getExpandableListAdapter() != null);
        return list;
    }

    private static void logIn(String user, String password, boolean remember) {
        LoginActivity login = Screens.launch(LoginActivity.class);
        Ui.type(login, R.id.login_edit_name, user);
        Ui.type(login, R.id.login_edit_password, password);
        ((CheckBox) login.findViewById(R.id.login_cb_remind)).setChecked(remember);
        Ui.click(login, R.id.login_btn_login);
        // The login screen finishes only after a successful login, so waiting for that is how the
        // helper knows the login went through.
        Ui.waitFor("login closes", login::isFinishing);
    }

    /** Starts the app's launcher and returns the screens it opens. */
    private static List<Activity> startApp() {
        Screens.launch(SplashActivity.class);
        // Collects the screens opened within 3500 ms of launch; tests read from this list which
        // screens the splash chose.
        return Screens.follow(3500);
    }

    private static MainActivity personTab() {
        MainActivity main = Screens.launch(MainActivity.class);
        // The fourth tab button opens the person tab, and settle lets it finish drawing before
        // tests use it.
        Ui.click(main, R.id.main_select_rb_04);
        Ui.settle();
        return main;
    }

    // ---- log in

    @Test
    public void loginWithRememberedPasswordLogsInByItselfAtNextStart() throws Exception {
        String phone = Accounts.newPhone();
        registerOnServer(phone, "secret1");
        logIn(phone, "secret1", true);
        String key = loginKey(phone, "secret1");
        assertEquals(key, loginID());
        assertEquals(phone, GeLinApp.getInstance().getUsername());

        GeLinApp.getInstance().setLoginID(""); // the next start knows only the saved login
        // With a saved login, the splash opens MainActivity alone.
        List<Activity> started = startApp();
        assertEquals(1, started.size());
        assertTrue(started.get(0) instanceof MainActivity);
        // The login completes after MainActivity opens, so it is awaited rather than asserted at
        // once.
        Ui.waitFor("automatic login", () -> key.equals(loginID()));
    }

    @Test
    public void loginChecksFieldsAndPasswordAndWithoutRememberAsksAgainAtNextStart() {
        String phone = Accounts.newPhone();
        registerOnServer(phone, "secret1");
        LoginActivity login = Screens.launch(LoginActivity.class);
        // The checks run in field order: an empty account first, then an empty password, then the
        // server's refusal.
        assertEquals("请输入账号！", Ui.clickToast(login, R.id.login_btn_login));
        Ui.type(login, R.id.login_edit_name, phone);
        assertEquals("请输入密码！", Ui.clickToast(login, R.id.login_btn_login));
        Ui.type(login, R.id.login_edit_password, "wrong1");
        assertEquals("用户名或密码错误", Ui.clickToast(login, R.id.login_btn_login));
        assertFalse(login.isFinishing());
        assertTrue(loginID().isEmpty());

        logIn(phone, "secret1", false);
        assertFalse(loginID().isEmpty());
        List<Activity> started = startApp();
        // Without remember, the splash opens MainActivity and then the login screen, which is
        // prefilled with the last account name.
        assertEquals(2, started.size());
        assertEquals(phone, Ui.text(started.get(1), R.id.login_edit_name));
    }

    // ---- register

    @Test
    public void registerWithCodeSchoolAndMajorThenLogIn() throws Exception {
        String phone = Accounts.newPhone();
        Ui.click(Screens.launch(LoginActivity.class), R.id.login_tv_regist);
        RegisterActivity reg = Screens.next(RegisterActivity.class);
        Ui.type(reg, R.id.register_edit_account, phone);
        Ui.click(reg, R.id.register_btn_getValidatecode);
        // sentCode returns the code the server sent to this phone, which the test types later.
        String code = Ui.sentCode(phone);

        // school: first its city, then a school of that city
        Ui.click(reg, R.id.register_btn_school);
        SelListActivity schools = Screens.next(SelListActivity.class);
        ListView list = schools.findViewById(R.id.sel_pullview);
        // The right title button opens the city picker; the chosen city comes back to the school
        // list and is shown on that button.
        Ui.click(schools, R.id.navibarback_tv_right);
        CityListActivity cities = Screens.next(CityListActivity.class);
        pick(tree(cities), "湖北省", "宜昌市");
        Screens.returnResult(schools, cities);
        assertEquals("宜昌市", Ui.text(schools, R.id.navibarback_tv_right));
        // The school list reloads for the chosen city, and its first data row must be the expected
        // school before it is clicked.
        Ui.waitFor("schools of 宜昌", () -> "三峡大学".equals(list.getAdapter().getItem(list.getHeaderViewsCount())));
        clickRow(list, 0);
        Screens.returnResult(reg, schools);
        assertEquals("三峡大学", Ui.text(reg, R.id.register_btn_school));

        Ui.click(reg, R.id.register_btn_major);
        SelExListActivity majors = Screens.next(SelExListActivity.class);
        ExpandableListView outer = tree(majors);
        // The major picker nests a tree inside each outer child row, so the inner tree is taken
        // from the outer adapter's first child view.
        pick((ExpandableListView) outer.getExpandableListAdapter().getChildView(0, 0, false, null, outer),
                "计算机类", "软件工程"); // under 工学
        Screens.returnResult(reg, majors);
        assertEquals("软件工程", Ui.text(reg, R.id.register_btn_major));

        Ui.type(reg, R.id.register_edit_pwd, "newpass1");
        Ui.type(reg, R.id.register_edit_sure_pwd, "newpass1");
        ((CheckBox) reg.findViewById(R.id.register_cb_protocol)).setChecked(true);
        // A wrong code is tried first; the refused login right after checks that the failed
        // attempt created no account.
        Ui.type(reg, R.id.register_edit_validatecode, Ui.wrongCode(code));
        assertEquals("验证码错误或已过期", Ui.clickToast(reg, R.id.register_btn_reg));
        assertNull(loginKey(phone, "newpass1"));
        Ui.type(reg, R.id.register_edit_validatecode, code);
        assertEquals("注册成功", Ui.clickToast(reg, R.id.register_btn_reg));
        // A successful registration closes the register screen.
        assertTrue(reg.isFinishing());

        // The member details confirm that the school and major chosen in the pickers were saved
        // with the account.
        JSONObject detail = new JSONObject(Ui.post("/DynamicDataHandler.ashx", "action", "GetMemberDetails",
                "memberKey", loginKey(phone, "newpass1"))).getJSONArray("Data").getJSONObject(0);
        assertEquals("三峡大学", detail.getString("UniversityName"));
        assertEquals("软件工程", detail.getString("CollegeMajorsName"));
    }

    @Test
    public void registerChecksAccountTermsCodeAndPasswords() {
        // Each toast shows the first failing check, in order: account format, terms, account
        // again, code not fetched, password mismatch and then missing school.
        RegisterActivity reg = Screens.launch(RegisterActivity.class);
        Ui.type(reg, R.id.register_edit_account, "12345");
        assertEquals("请输入正确的手机号或邮箱!", Ui.clickToast(reg, R.id.register_btn_getValidatecode));
        assertEquals("请阅读并并同意格林兼职用户协议", Ui.clickToast(reg, R.id.register_btn_reg));
        ((CheckBox) reg.findViewById(R.id.register_cb_protocol)).setChecked(true);
        assertEquals("请输入正确的手机号或邮箱!", Ui.clickToast(reg, R.id.register_btn_reg));
        // An email address is accepted as the account as well as a phone number.
        Ui.type(reg, R.id.register_edit_account, "r" + Accounts.newPhone() + "@example.com");
        assertEquals("请先获取验证码！", Ui.clickToast(reg, R.id.register_btn_reg));
        Ui.type(reg, R.id.register_edit_validatecode, "123456");
        Ui.type(reg, R.id.register_edit_pwd, "newpass1");
        Ui.type(reg, R.id.register_edit_sure_pwd, "newpass2");
        assertEquals("两次密码输入不一致！", Ui.clickToast(reg, R.id.register_btn_reg));
        Ui.type(reg, R.id.register_edit_sure_pwd, "newpass1");
        assertEquals("请选择学校！", Ui.clickToast(reg, R.id.register_btn_reg));
    }

    // ---- forgot password, change password, verify

    @Test
    public void forgotPasswordResetsItAndClosesBothScreens() throws Exception {
        String phone = Accounts.newPhone();
        registerOnServer(phone, "oldpass1");
        LoginActivity login = Screens.launch(LoginActivity.class);
        Ui.click(login, R.id.login_tv_forget);
        MyValidateActivity validate = Screens.next(MyValidateActivity.class);
        assertEquals("找回密码", Ui.text(validate, R.id.navibarback_tv_title));
        // A four-digit number is refused before any code is requested.
        Ui.type(validate, R.id.myvalidate_edit_number, "1234");
        assertEquals("请输入正确的手机号!", Ui.clickToast(validate, R.id.myvalidate_btn_getValidatecode));
        Ui.type(validate, R.id.myvalidate_edit_number, phone);
        assertEquals("请先获取验证码！", Ui.clickToast(validate, R.id.myvalidate_btn_sure));
        Ui.click(validate, R.id.myvalidate_btn_getValidatecode);
        String code = Ui.sentCode(phone);

        // a wrong code is refused by the reset and the password stays
        Ui.type(validate, R.id.myvalidate_edit_validatecode, Ui.wrongCode(code));
        Ui.click(validate, R.id.myvalidate_btn_sure);
        // The validate screen opens the reset screen without checking the code; the server refuses
        // the code only when the new password is submitted.
        ResetPasswordActivity wrong = Screens.next(ResetPasswordActivity.class);
        Ui.type(wrong, R.id.resetpass_edit_pwd, "newpass1");
        Ui.type(wrong, R.id.resetpass_edit_sure_pwd, "newpass1");
        assertEquals("验证码错误或已过期", Ui.clickToast(wrong, R.id.resetpass_btn_submit));
        assertFalse(wrong.isFinishing());
        // Closed by hand, because a refused reset keeps the screen open.
        wrong.finish();

        Ui.type(validate, R.id.myvalidate_edit_validatecode, code);
        Ui.click(validate, R.id.myvalidate_btn_sure);
        ResetPasswordActivity reset = Screens.next(ResetPasswordActivity.class);
        // The reset screen shows the account it resets.
        assertEquals(phone, Ui.text(reset, R.id.resetpwd_btn_mobile));
        Ui.type(reset, R.id.resetpass_edit_pwd, "newpass1");
        Ui.type(reset, R.id.resetpass_edit_sure_pwd, "newpass2");
        assertEquals("两次密码输入不一致！", Ui.clickToast(reset, R.id.resetpass_btn_submit));
        Ui.type(reset, R.id.resetpass_edit_sure_pwd, "newpass1");
        assertEquals("密码重置成功", Ui.clickToast(reset, R.id.resetpass_btn_submit));
        // Returning the reset result makes the validate screen close too, so both screens are gone
        // after a reset.
        Screens.returnResult(validate, reset);
        assertTrue(validate.isFinishing());

        // The old password no longer works, and the new one does.
        assertNull(loginKey(phone, "oldpass1"));
        assertTrue(loginKey(phone, "newpass1") != null);
    }

    @Test
    public void changePasswordFromPersonSettings() throws Exception {
        String phone = Accounts.newPhone();
        // The test opens the person tab without logging in through the screen, and loginID is
        // later compared with the server key, so Accounts.genA must leave the app logged in as
        // this user.
        Accounts.genA(phone, "oldpass1");
        MainActivity main = personTab();
        Ui.click(main, R.id.person_btn_more);
        SettingActivity settings = Screens.next(SettingActivity.class);
        // The first settings row opens password change, which reuses the reset screen with an
        // old-password field.
        clickRow(settings.findViewById(R.id.setting_listview), 0);
        ResetPasswordActivity change = Screens.next(ResetPasswordActivity.class);
        assertEquals("修改密码", Ui.text(change, R.id.navibarback_tv_title));

        assertEquals("请输入原密码！", Ui.clickToast(change, R.id.resetpass_btn_submit));
        Ui.type(change, R.id.resetpass_edit_oldpwd, "wrong11");
        Ui.type(change, R.id.resetpass_edit_pwd, "newpass1");
        Ui.type(change, R.id.resetpass_edit_sure_pwd, "newpass1");
        // All new-password fields are already valid here, so the refusal comes from the old
        // password alone.
        assertEquals("原密码错误", Ui.clickToast(change, R.id.resetpass_btn_submit));
        Ui.type(change, R.id.resetpass_edit_oldpwd, "oldpass1");
        assertEquals("密码修改成功", Ui.clickToast(change, R.id.resetpass_btn_submit));

        assertNull(loginKey(phone, "oldpass1"));
        // The app stays logged in with the same key after the change.
        assertEquals(loginID(), loginKey(phone, "newpass1"));
    }

    @Test
    public void verifyEmailFromPersonTab() throws Exception {
        String phone = Accounts.newPhone();
        String mail = "v" + phone + "@example.com";
        Accounts.genA(phone, "secret1");
        MainActivity main = personTab();
        Ui.click(main, R.id.person_btn_validate);
        MyValidateActivity validate = Screens.next(MyValidateActivity.class);
        assertEquals("我的验证", Ui.text(validate, R.id.navibarback_tv_title));
        // Choosing email makes the number field be checked as an email address.
        Ui.click(validate, R.id.myvalidate_rb_email);
        Ui.type(validate, R.id.myvalidate_edit_number, "not-a-mail");
        assertEquals("请输入正确的邮箱!", Ui.clickToast(validate, R.id.myvalidate_btn_getValidatecode));
        Ui.type(validate, R.id.myvalidate_edit_number, mail);
        Ui.click(validate, R.id.myvalidate_btn_getValidatecode);
        String code = Ui.sentCode(mail);
        Ui.type(validate, R.id.myvalidate_edit_validatecode, Ui.wrongCode(code));
        assertEquals("验证码错误或已过期", Ui.clickToast(validate, R.id.myvalidate_btn_sure));
        // The address is not linked yet, so logging in with it fails.
        assertNull(loginKey(mail, "secret1"));

        Ui.type(validate, R.id.myvalidate_edit_validatecode, code);
        Ui.click(validate, R.id.myvalidate_btn_sure);
        TextView result = validate.findViewById(R.id.myvalidate_tv_result);
        // Success shows the result panel instead of a toast, so the test waits for it to become
        // visible.
        Ui.waitFor("verified", () -> validate.findViewById(R.id.myvalidate_ll_result).getVisibility() == View.VISIBLE);
        assertEquals("通过验证邮箱号码：" + mail, result.getText().toString());
        // the address now belongs to the account: it logs in with it
        assertEquals(loginID(), loginKey(mail, "secret1"));
    }

    // ---- platform login, skip, log out

    @Test
    public void platformLoginIsCancelledWithoutAccountAndLogsInWithOne() throws Exception {
        LoginActivity login = Screens.launch(LoginActivity.class);
        // With no test account set for the platform, authorization is cancelled and the app stays
        // logged out.
        assertEquals("取消授权！", Ui.clickToast(login, R.id.login_iv_qq));
        assertFalse(login.isFinishing());
        assertTrue(loginID().isEmpty());

        String[][] platforms = { { QQ.NAME, "" + R.id.login_iv_qq }, { Renren.NAME, "" + R.id.login_iv_renren },
                { SinaWeibo.NAME, "" + R.id.login_iv_sina } };
        for (String[] p : platforms) {
            String uid = p[0] + Accounts.newPhone();
            // setTestAccount makes the platform report this uid and nickname, so a click on its
            // icon completes the login.
            ShareSDK.setTestAccount(p[0], uid, "昵称");
            LoginActivity screen = Screens.launch(LoginActivity.class);
            Ui.click(screen, Integer.parseInt(p[1]));
            Ui.waitFor(p[0] + " login", screen::isFinishing);
            // Authorizing again with the same uid returns the account the app's platform login
            // created; its ID must match the app's login ID, and p[0] names the platform in a
            // failure message.
            JSONObject again = new JSONObject(Ui.post(Accounts.AUTH, "action", "Authorize", "code", uid,
                    "platform", p[0], "longitude", "0.00", "latitude", "0.00"));
            assertEquals(p[0], again.getJSONArray("Data").getJSONObject(0).getString("ID"), loginID());
        }
    }

    @Test
    public void skipLoginLeavesTheAppLoggedOut() {
        List<Activity> started = startApp();
        // On a start with no saved login, the second screen opened is the login screen.
        LoginActivity login = (LoginActivity) started.get(1);
        // The skip button finishes the login screen without logging in.
        Ui.click(login, R.id.login_tv_sb);
        assertTrue(login.isFinishing());
        assertTrue(loginID().isEmpty());
    }

    @Test
    public void logoutFromPersonTabForgetsTheLogin() {
        String phone = Accounts.newPhone();
        registerOnServer(phone, "secret1");
        logIn(phone, "secret1", true);
        MainActivity main = personTab();
        TextView hello = main.findViewById(R.id.person_tv_username);
        assertEquals("您好，" + phone + "\n马上去完善简历吧", hello.getText().toString());
        Ui.click(main, R.id.person_btn_logout);
        assertEquals("您还没有登录，请先登录！", hello.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.person_btn_logout).getVisibility());
        assertTrue(loginID().isEmpty());
        // Logout also clears the saved password. The default "x" would come back if the key were
        // missing, so an empty string shows it was written empty.
        assertEquals("", SPUtil.getData(main, "SP_PASS", "x"));

        List<Activity> started = startApp();
        // After logout, the app starts on the login screen again.
        assertTrue(started.get(started.size() - 1) instanceof LoginActivity);
    }
}
