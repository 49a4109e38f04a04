/*
 * Robolectric tests for the personal-centre tab of MainActivity and the screens it opens: the
 * resume editor, member info, applications, collections, topics, team invitations, sharing,
 * settings and suggestions. Each test makes a fresh account through Accounts and seeds data with
 * Ui.post to the DYN or AUTH handler. It drives the screens with clicks, typing, list dialogs and
 * pickers, then checks both the widgets and what Ui.data reads back. The helpers share one
 * convention: an XListView adapter has a header at position 0 and a footer after the last row, so
 * row i sits at adapter position i + 1.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.ui.account.ResetPasswordActivity;
import com.fenvonix.gelinparttime.ui.classify.ComplaintActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.ui.person.*;
import com.fenvonix.gelinparttime.util.SPUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal centre (Gen A, fragment/PersonFragment and the screens it opens), against the server stand-in. */
@RunWith(ServerTestRunner.class)
public class PersonTest {
    /**
     * Handler path that most seeding and read-back calls in these tests post their action to;
     * account-level actions such as login, memberResume and PositionsByMember go to AUTH.
     */
    private static final String DYN = "/DynamicDataHandler.ashx";
    private static final String AUTH = Accounts.AUTH;

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        // The toast record is cleared before the click, so a later getTextOfLatestToast can only
        // see a toast raised by this click and not one left from an earlier step.
        ShadowToast.reset();
        // Ui.settle runs after the click so that callers inspect the screen only once that call
        // has returned.
        v.performClick();
        Ui.settle();
    }

    private static void assertOpened(Class<?> type) {
        // Screens.nextIntent takes the next started intent in order, so consecutive assertOpened
        // calls must match the order in which the screens were started.
        assertEquals(type.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    /** Waits for a list dialog, picks the item and returns its text. */
    private static String choose(int which) {
        // The helper waits for a dialog that is both present and showing, because the dialog may
        // appear only after work triggered by the preceding click.
        Ui.waitFor("list dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The item text is read before the click, so callers get the label that was chosen and can
        // compare it with what the server later reports.
        String item = String.valueOf(d.getListView().getAdapter().getItem(which));
        shadowOf(d).clickOnItem(which);
        // The reset makes the next choose wait for a newly shown dialog instead of picking again
        // from this one, which has already been answered.
        ShadowAlertDialog.reset();
        return item;
    }

    /** Rows of an XListView, without its header and footer. */
    private static int rows(ListView lv) {
        // The header and footer take two adapter slots. For example, an adapter count of 22 means
        // 20 job rows, and an empty list gives 0.
        return lv.getAdapter().getCount() - 2;
    }

    private static View row(ListView lv, int i) {
        // Row i is built fresh at adapter position i + 1, which skips the header. Because no
        // convertView is passed, each call returns a new view bound to that row's data.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private static void clickRow(ListView lv, int i) {
        // performItemClick is given the adapter position and id (i + 1), which matches what a real
        // tap on row i reports to the listener.
        lv.performItemClick(row(lv, i), i + 1, lv.getAdapter().getItemId(i + 1));
        Ui.settle();
    }

    private static List<String> jobIds(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            // Adapter items at positions 1..rows are Job objects, so the ID list is in on-screen
            // order and can be compared directly with the server's ordering.
            out.add(((Job) lv.getAdapter().getItem(i + 1)).ID);
        }
        return out;
    }

    private static List<String> ids(JSONArray items) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            out.add(items.getJSONObject(i).getString("ID"));
        }
        return out;
    }

    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The helper encodes a blank RGB image of w by h pixels as JPEG, so a test can later
        // recognise the decoded picture by its width alone.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Opens the picker the screen started, lets it pick, and hands its result back to the screen. */
    private static void pick(Activity a, int button, Consumer<Activity> choice) {
        // The button click starts the picker, and the intent it asked for is kept so the same
        // request can be answered.
        a.findViewById(button).performClick();
        Intent asked = Screens.nextIntent();
        Activity picker = Screens.launch(asked);
        choice.accept(picker);
        // The picker must finish itself once the choice is made; its result code and intent are
        // read only after that, so the choice callback has to leave them set.
        assertTrue(picker.isFinishing());
        // Handing the picker's result to the calling screen through receiveResult completes the
        // startActivityForResult round trip that Robolectric does not run on its own.
        shadowOf(a).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void pickRow(Activity a, int button, int i) {
        // Single-list pickers all show their entries in sel_pullview, so picking row i is one
        // clickRow inside the picker.
        pick(a, button, p -> clickRow(p.findViewById(R.id.sel_pullview), i));
    }

    @Test
    public void headerShowsTheLoggedInUserEachButtonOpensItsScreenAndLogoutClearsIt() throws Exception {
        String phone = Accounts.newPhone();
        String key = Accounts.genA(phone, "abc123");
        // Clearing the login ID makes the tab start logged out, even though Accounts.genA has just
        // created the account.
        GeLinApp.getInstance().setLoginID("");
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, and negative bytes are formatted as
        // unsigned. For example, (byte) -1 becomes "ff" and 0x0A becomes "0a", so a 40x30 JPEG is
        // posted as hex text in Image.
        for (byte b : jpeg(40, 30)) {
            hex.append(String.format("%02x", b));
        }
        Ui.post(Accounts.GEN_B, "action", "Virtual", "MemberAccountID", key, "NickName", "小明", "Image", hex.toString());

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                Screens.intent(MainActivity.class)).setup();
        MainActivity main = c.get();
        // Selecting this radio button shows the tab whose views carry the person_ ids checked
        // below.
        click(main, R.id.main_select_rb_04);
        assertEquals("您还没有登录，请先登录！", Ui.text(main, R.id.person_tv_username));
        assertEquals(View.GONE, main.findViewById(R.id.person_btn_logout).getVisibility());
        // While logged out, the resume entry starts LoginActivity, which the next line takes as
        // the first started screen.
        click(main, R.id.person_ll_editresume);
        LoginActivity login = (LoginActivity) Screens.started().get(0);
        Ui.type(login, R.id.login_edit_name, phone);
        Ui.type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.login_btn_login);
        Ui.waitFor("login", login::isFinishing);
        // The activity is cycled through pause, stop, restart and resume so that the tab re-reads
        // the login state that the finished login screen stored.
        c.pause().stop().restart().resume();
        assertEquals("您好，小明\n马上去完善简历吧", Ui.text(main, R.id.person_tv_username));
        ImageView avatar = main.findViewById(R.id.person_iv_logo);
        // The wait polls until the avatar is a decoded bitmap 40 pixels wide, which is the width
        // of the JPEG posted above, so an earlier placeholder drawable does not pass.
        Ui.waitFor("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);

        Object[][] buttons = {{R.id.person_ll_editresume, ResumeEditActivity.class},
                {R.id.person_btn_vip, VipInfoActivity.class}, {R.id.person_btn_apply, MyApplyActivity.class},
                {R.id.person_btn_collect, MyCollectActivity.class}, {R.id.person_btn_validate, MyValidateActivity.class},
                {R.id.person_btn_send, MyHobbyActivity.class}, {R.id.person_btn_invite, InviteActivity.class},
                {R.id.person_btn_advice, ComplaintActivity.class}, {R.id.person_btn_promotion, ShareActivity.class},
                {R.id.person_btn_more, SettingActivity.class}};
        // performClick is used here without click's settle, and each button's intent is taken at
        // once. Every button must start exactly one screen, or the pairing with assertOpened
        // shifts.
        for (Object[] b : buttons) {
            main.findViewById((Integer) b[0]).performClick();
            assertOpened((Class<?>) b[1]);
        }
        click(main, R.id.person_btn_service);
        // The service button starts no screen and only raises a not-implemented toast.
        assertEquals("暂未实现此功能！", ShadowToast.getTextOfLatestToast());

        click(main, R.id.person_btn_logout);
        assertEquals("您还没有登录，请先登录！", Ui.text(main, R.id.person_tv_username));
        assertEquals("", GeLinApp.getInstance().getLoginID());
        // Passing "x" as the default means an absent key would return "x", so reading "" proves
        // logout wrote an empty stored password rather than leaving it unset.
        assertEquals("", SPUtil.getData(main, "SP_PASS", "x"));
        click(main, R.id.person_ll_editresume);
        // After logout, the resume entry again routes to LoginActivity, just as it did before
        // login.
        assertOpened(LoginActivity.class);
    }

    @Test
    public void resumeEditFillsEveryFieldUploadsThePhotoSavesAndLoadsBack() throws Exception {
        String key = Accounts.logIn(Accounts.newPhone(), "abc123");
        // The test waits until GeLinApp holds the address list before the editor is launched.
        Ui.waitFor("address list", () -> GeLinApp.getInstance().getAddressList() != null);
        ResumeEditActivity r = Screens.launch(ResumeEditActivity.class);
        // The sex button showing "男" is used as the sign that the editor has finished loading the
        // resume.
        Ui.waitFor("resume", () -> "男".equals(Ui.text(r, R.id.resumeedit_btn_sex)));
        // A photo is picked first because submitting without one stops at the upload-picture
        // check.
        Screens.pickPhoto(r, R.id.resumeedit_btn_icon);
        Object[][] typed = {{R.id.resumeedit_edit_name, "张三"}, {R.id.resumeedit_edit_height, "172"},
                {R.id.resumeedit_edit_idcard, "420106199505060011"}, {R.id.resumeedit_edit_detailaddress, "珞喻路1号"},
                {R.id.resumeedit_edit_postcode, "430070"}, {R.id.resumeedit_edit_email, "zs@example.com"},
                {R.id.resumeedit_edit_qq, "123456"}, {R.id.resumeedit_edit_phone, "13912345678"},
                {R.id.resumeedit_edit_wechat, "zs_wx"}, {R.id.resumeedit_edit_messagemark, "周末有空"},
                {R.id.resumeedit_edit_jobintension, "家教"}, {R.id.resumeedit_edit_introduce, "认真负责的学生"},
                {R.id.resumeedit_edit_workexception, "做过两年家教"}, {R.id.resumeedit_edit_remark, "无"}};
        for (Object[] t : typed) {
            Ui.type(r, (Integer) t[0], (String) t[1]);
        }
        click(r, R.id.resumeedit_btn_sex);
        choose(1);
        click(r, R.id.resumeedit_btn_birth);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) date.findViewById(R.id.new_act_date_picker)).updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        click(r, R.id.resumeedit_btn_nation);
        choose(2);
        click(r, R.id.resumeedit_btn_education);
        choose(3);
        click(r, R.id.resumeedit_btn_politics);
        choose(2);
        // Province, city and district are picked in order, since each later picker follows the
        // earlier choice.
        pickRow(r, R.id.resumeedit_btn_province, 2);
        pickRow(r, R.id.resumeedit_btn_city, 0);
        pickRow(r, R.id.resumeedit_btn_district, 1);
        pick(r, R.id.resumeedit_btn_school, p -> {
            ListView lv = p.findViewById(R.id.sel_pullview);
            Ui.waitFor("schools", () -> rows(lv) > 10);
            // The right navigation button in the school picker opens a city picker, whose result
            // replaces the school list with that city's schools.
            pick(p, R.id.navibarback_tv_right, city -> { // the schools of another city
                ExpandableListView g = city.findViewById(R.id.sel_address_exlist);
                Ui.waitFor("cities", () -> g.getExpandableListAdapter() != null);
                g.expandGroup(0);
                // With group 0 expanded, flat position 0 is the group header and 1 is its first
                // child, so this picks the first city of the first group.
                g.performItemClick(null, 1, 0);
            });
            Ui.waitFor("schools of 北京市", () -> rows(lv) == 3);
            // Row 1 of the three schools listed for the newly chosen city is picked.
            clickRow(lv, 1);
        });
        pick(r, R.id.resumeedit_btn_major, p -> {
            ExpandableListView groups = p.findViewById(R.id.sel_address_exlist);
            Ui.waitFor("majors", () -> groups.getExpandableListAdapter() != null);
            groups.expandGroup(0);
            // Majors are two-level: each child view of the outer list is itself an
            // ExpandableListView, so the inner list is built from the adapter and expanded
            // separately.
            ExpandableListView inner = (ExpandableListView) groups.getExpandableListAdapter()
                    .getChildView(0, 0, true, null, groups);
            inner.expandGroup(0);
            // In the expanded inner group 0, position 0 is its header and 2 is its second child,
            // so the second major of the first inner group is picked.
            inner.performItemClick(null, 2, 0);
        });
        int[] picked = {R.id.resumeedit_btn_sex, R.id.resumeedit_btn_birth, R.id.resumeedit_btn_nation,
                R.id.resumeedit_btn_education, R.id.resumeedit_btn_politics, R.id.resumeedit_btn_province,
                R.id.resumeedit_btn_city, R.id.resumeedit_btn_district, R.id.resumeedit_btn_school,
                R.id.resumeedit_btn_major};
        List<String> chosen = new ArrayList<>();
        for (int id : picked) {
            chosen.add(Ui.text(r, id));
        }
        // Only sex and birthday are checked against literal text. The other eight choices depend
        // on list contents and are compared with the server's names below.
        assertEquals(Arrays.asList("女", "1995年5月6日"), chosen.subList(0, 2));
        click(r, R.id.resumeedit_btn_submit);
        Ui.waitForToast("简历保存成功");

        JSONObject saved = Ui.data(DYN, "action", "GetMemberDetails", "memberKey", key).getJSONObject(0);
        // The saved Image must be a server upload path of 32 word characters ending in .jpg, which
        // shows the photo was uploaded rather than stored as a local path.
        assertTrue(saved.getString("Image"), saved.getString("Image").matches("http://.*/Uploads/\\w{32}\\.jpg"));
        assertEquals("1995/05/06 00:00:00", saved.getString("Birthday"));
        // Choosing item 1 of the sex list is saved as Sex false.
        assertFalse(saved.getBoolean("Sex"));
        String[] names = {"NationName", "EducationName", "PoliticalStatusName", "ProvinceName", "CityName",
                "DistrictName", "UniversityName", "CollegeMajorsName"};
        for (int i = 0; i < names.length; i++) {
            // chosen has sex and birthday at indexes 0 and 1, so names[i] lines up with chosen[i +
            // 2]. For example, NationName (i = 0) is compared with the nation button's text at
            // index 2.
            assertEquals(names[i], chosen.get(i + 2), saved.getString(names[i]));
        }

        ResumeEditActivity again = Screens.launch(ResumeEditActivity.class);
        // A fresh editor is waited on until the saved name appears, and only then are all typed
        // and picked fields compared with what was entered.
        Ui.waitFor("saved resume", () -> "张三".equals(Ui.text(again, R.id.resumeedit_edit_name)));
        for (Object[] t : typed) {
            assertEquals(t[1], Ui.text(again, (Integer) t[0]));
        }
        for (int i = 0; i < picked.length; i++) {
            assertEquals(chosen.get(i), Ui.text(again, picked[i]));
        }
        // a list choice changed on the loaded resume is the one saved
        click(again, R.id.resumeedit_btn_nation);
        String other = choose(0);
        click(again, R.id.resumeedit_btn_submit);
        Ui.waitForToast("简历保存成功");
        assertEquals(other, Ui.data(DYN, "action", "GetMemberDetails", "memberKey", key).getJSONObject(0)
                .getString("NationName"));
    }

    @Test
    public void resumeEditChecksItsFields() throws Exception {
        String key = Accounts.logIn(Accounts.newPhone(), "abc123");
        ResumeEditActivity bare = Screens.launch(ResumeEditActivity.class);
        Ui.waitFor("resume", () -> "男".equals(Ui.text(bare, R.id.resumeedit_btn_sex)));
        // A newly made account has no photo, so the photo check is the first to fail on submit.
        click(bare, R.id.resumeedit_btn_submit);
        assertEquals("请选择上传图片！", ShadowToast.getTextOfLatestToast());

        // A complete resume with an image path is posted directly, so the editor loads valid
        // values and each fault case below fails only on its own field.
        Ui.post(AUTH, "action", "memberResume", "dataKey", key, "image", "/Uploads/none.jpg", "name", "李四",
                "identity", "420106199001010022", "sex", "true", "birthday", "1990-1-1", "nationID", "1",
                "politicalStatusID", "4", "educationID", "4", "universityID", "2", "collegeMajorsID", "112",
                "email", "ls@example.com", "mobile", "13712345678", "height", "180", "qq", "654321", "weChat", "ls",
                "postCode", "430074", "provinceID", "17", "cityID", "170", "districtID", "1593", "address", "光谷",
                "memberRemark", "晚上有空", "job", "销售", "assessment", "吃苦耐劳的人", "workExperience", "做过促销员",
                "remark", "无");
        ResumeEditActivity r = Screens.launch(ResumeEditActivity.class);
        Ui.waitFor("resume", () -> "李四".equals(Ui.text(r, R.id.resumeedit_edit_name)));
        // Each case holds a field, a bad value and the expected toast. The blank-space ID number
        // shows that whitespace alone counts as empty, and the too-short introduction is below the
        // five-character minimum.
        Object[][] faults = {{R.id.resumeedit_edit_name, "", "请输入真实名字"},
                {R.id.resumeedit_edit_idcard, " ", "请输入身份证号"},
                {R.id.resumeedit_edit_email, "ls@example", "请输入正确的邮箱!"},
                {R.id.resumeedit_edit_phone, "12712345678", "请输入正确的手机号"},
                {R.id.resumeedit_edit_introduce, "吃苦", "自我介绍不能少于5个字数"}};
        for (Object[] f : faults) {
            int id = (Integer) f[0];
            String good = Ui.text(r, id);
            Ui.type(r, id, (String) f[1]);
            click(r, R.id.resumeedit_btn_submit);
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            // The field's good value is restored after each case, so the next case's submit
            // reports its own field rather than the previous one.
            Ui.type(r, id, good);
        }
        // TrueName is still the posted name, which shows that none of the rejected submits reached
        // the server.
        assertEquals("李四", Ui.data(DYN, "action", "GetMemberDetails", "memberKey", key).getJSONObject(0)
                .getString("TrueName"));
    }

    @Test
    public void personScreensAskToLogInWhenLoggedOut() {
        Class<?>[] screens = {ResumeEditActivity.class, MyApplyActivity.class, MyCollectActivity.class,
                MyHobbyActivity.class, InviteActivity.class};
        for (Class<?> type : screens) {
            // The dialog record is cleared per screen, so the title read next belongs to the
            // dialog that this screen raised.
            ShadowAlertDialog.reset();
            Screens.launch(type.asSubclass(Activity.class));
            assertEquals(type.getName(), "请登录",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // The positive button of the last screen's dialog is used to check that the prompt leads
        // to LoginActivity.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertOpened(LoginActivity.class);
    }

    @Test
    public void vipInfoUploadsTheAvatarThenSetsTheNickname() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.logIn(phone, "abc123");
        VipInfoActivity v = Screens.launch(VipInfoActivity.class);
        click(v, R.id.vipinfo_btn_icon); // a crop screen that hands back no picture
        // Item 1 of the picture-source dialog is chosen, and then both the pick and crop steps are
        // answered by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(v).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///a.jpg")));
        shadowOf(v).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().putExtra("output", "a.jpg"));
        Ui.type(v, R.id.vipinfo_edit_nick, "阿飞");
        click(v, R.id.vipinfo_btn_submit);
        // With no usable picture, the photo check fires before the nickname check even though a
        // nickname was typed.
        assertEquals("请选择上传图片！", ShadowToast.getTextOfLatestToast());
        Screens.pickPhoto(v, R.id.vipinfo_btn_icon);
        Ui.type(v, R.id.vipinfo_edit_nick, "");
        click(v, R.id.vipinfo_btn_submit);
        // An empty nickname is rejected once a photo is present, which shows the photo check runs
        // first.
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        Ui.type(v, R.id.vipinfo_edit_nick, "阿飞");
        click(v, R.id.vipinfo_btn_submit);
        Ui.waitForToast("修改成功");
        // The stored nickname and image are read back through the login response, not through the
        // screen.
        JSONObject user = Ui.data(AUTH, "action", "login", "username", phone, "userPassword", "abc123")
                .getJSONObject(0);
        assertEquals("阿飞", user.getString("NickName"));
        assertTrue(user.getString("Image"), user.getString("Image").matches("http://.*/Uploads/\\w{32}\\.jpg"));
    }

    @Test
    public void myApplicationsArePagedOpenAndDeleted() throws Exception {
        String key = Accounts.logIn(Accounts.newPhone(), "abc123");
        StringBuilder jobs = new StringBuilder("1");
        // The job list is "1,2,...,21", so the account applies to 21 jobs. That is one more than a
        // page, which forces a second page.
        for (int i = 2; i <= 21; i++) {
            jobs.append(',').append(i);
        }
        Ui.post(DYN, "action", "BulkInsertApplyJobs", "memberAccountKey", key, "jobKeys", jobs.toString());
        // A page size of 30 covers all 21 applications in one request, giving the full server
        // order to compare with the list.
        String[] mine = {"action", "PositionsByMember", "memberAccountKey", key, "pageIndex", "0", "pageSize", "30"};
        List<String> applied = ids(Ui.data(AUTH, mine));
        MyApplyActivity a = Screens.launch(MyApplyActivity.class);
        ListView lv = a.findViewById(R.id.myapply_listview);
        Ui.waitFor("first page", () -> rows(lv) == 20);
        ((ViewGroup) lv.getAdapter().getView(21, null, lv)).getChildAt(0).performClick(); // "load more"
        Ui.waitFor("second page", () -> rows(lv) == 21);
        assertEquals(applied, jobIds(lv));

        clickRow(lv, 3);
        Intent detail = Screens.nextIntent();
        assertEquals(PartTimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening a row passes that job's ID to PartTimeDetailActivity in intent_data.
        assertEquals(applied.get(3), detail.getStringExtra("intent_data"));

        // Ticking a row's checkbox is what makes the delete button visible.
        click(row(lv, 3).findViewById(R.id.applyitem_ck));
        assertEquals(View.VISIBLE, a.findViewById(R.id.myapply_btn_del).getVisibility());
        click(a, R.id.myapply_btn_del);
        // The wait checks both the count and the missing ID, because the count alone could match
        // before the list reloads.
        Ui.waitFor("list again", () -> rows(lv) == 20 && !jobIds(lv).contains(applied.get(3)));
        List<String> left = ids(Ui.data(AUTH, mine));
        assertEquals(20, left.size());
        assertFalse(left.contains(applied.get(3)));

        // Check-all followed by delete removes all remaining 20 applications, on screen and on the
        // server.
        click(a, R.id.myapply_ll_checkall);
        click(a, R.id.myapply_btn_del);
        Ui.waitFor("emptied", () -> rows(lv) == 0);
        assertEquals(0, Ui.data(AUTH, mine).length());
    }

    @Test
    public void myCollectionsOpenAndDeleteOne() throws Exception {
        String key = Accounts.logIn(Accounts.newPhone(), "abc123");
        // Jobs 5 and 9 are collected, and the list order is read from the screen rather than
        // assumed.
        for (String job : new String[] {"5", "9"}) {
            Ui.post(DYN, "action", "MemberCollectionJob", "memberAccountKey", key, "jobKey", job);
        }
        MyCollectActivity a = Screens.launch(MyCollectActivity.class);
        ListView lv = a.findViewById(R.id.setting_listview);
        Ui.waitFor("collections", () -> rows(lv) == 2);
        List<String> shown = jobIds(lv);
        clickRow(lv, 1);
        assertEquals(shown.get(1), Screens.nextIntent().getStringExtra("intent_data"));
        // Deleting row 0 from its own button must leave exactly shown[1], both in the list and in
        // MemberJobCollection.
        click(row(lv, 0).findViewById(R.id.mycollect_btn_del));
        Ui.waitFor("deleted", () -> rows(lv) == 1);
        assertEquals(shown.subList(1, 2), jobIds(lv));
        assertEquals(shown.subList(1, 2), ids(Ui.data(AUTH, "action", "MemberJobCollection", "memberAccountKey", key)));
    }

    @Test
    public void myTopicsListWhatIPublishFromThere() throws Exception {
        String key = Accounts.logIn(Accounts.newPhone(), "abc123");
        // A controller is kept so the activity can later be cycled to reload its list after the
        // topic is published.
        ActivityController<MyHobbyActivity> c = Robolectric.buildActivity(MyHobbyActivity.class,
                Screens.intent(MyHobbyActivity.class)).setup();
        ListView lv = c.get().findViewById(R.id.myhobby_listview);
        Ui.settle();
        assertEquals(0, rows(lv));
        click(c.get(), R.id.navibarback_tv_right);
        Intent asked = Screens.nextIntent();
        // The screen asks CreateTopicActivity for type 1, the same hotMessageCategoryID that is
        // queried at the end.
        assertEquals(1, asked.getIntExtra("intent_data", 0));
        CreateTopicActivity t = (CreateTopicActivity) Screens.launch(asked);
        click(t, R.id.createtopic_btn_submit);
        // An empty form fails on the title first.
        assertEquals("请输入话题的标题！", ShadowToast.getTextOfLatestToast());
        Ui.type(t, R.id.createtopic_edit_title, "周末兼职");
        click(t, R.id.createtopic_btn_attr);
        // Attribute item 3 is expected to be saved with the property name "精品".
        choose(3);
        Ui.type(t, R.id.createtopic_edit_content, "有人一起去发传单吗");
        click(t, R.id.createtopic_btn_submit);
        Ui.waitForToast("发布成功");
        assertTrue(t.isFinishing());
        // The list is only expected to show the new topic after the activity is cycled.
        c.pause().stop().restart().resume();
        Ui.waitFor("my topic", () -> rows(lv) == 1);
        assertTrue(Ui.texts(c.get()).contains("有人一起去发传单吗"));
        assertEquals("精品", Ui.data(DYN, "action", "GetHotMessagesByPublisher", "publisher", key,
                "hotMessageCategoryID", "1").getJSONObject(0).getString("HotMessagePropertyName"));
    }

    @Test
    public void teamInvitationsAreAgreedOrRefused() throws Exception {
        String[] teams = new String[2];
        for (int i = 0; i < 2; i++) {
            String leader = Accounts.genA(Accounts.newPhone(), "abc123");
            // Each team has its own new leader, and the name adds System.nanoTime so names stay
            // unique across runs while keeping the "队i" prefix used below.
            Ui.post(DYN, "action", "CreateTeam", "teamKey", "0", "memberAccountKey", leader, "teamName",
                    "队" + i + "-" + System.nanoTime(), "teamCategoryKey", "1", "peopleNumber", "10", "teamSlogan", "一起干");
            teams[i] = Ui.data(DYN, "action", "MyTeam", "memberAccountKey", leader).getJSONObject(0).getString("ID");
        }
        String me = Accounts.logIn(Accounts.newPhone(), "abc123");
        for (String team : teams) {
            Ui.post(DYN, "action", "InviteJoinTeam", "teamKey", team, "memberAccountKeys", me);
        }
        InviteActivity a = Screens.launch(InviteActivity.class);
        ListView lv = a.findViewById(R.id.setting_listview);
        Ui.waitFor("invitations", () -> rows(lv) == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) row(lv, i).findViewById(R.id.inviteitem_tv_name)).getText().toString());
        }
        // The list order is not fixed, so the row for team 0 is found by its name prefix. It is
        // agreed to, and the other row is refused.
        int first = names.get(0).startsWith("队0") ? 0 : 1;
        click(row(lv, first).findViewById(R.id.inviteitem_btn_agree));
        Ui.waitForToast("您已加入" + names.get(first));
        click(row(lv, 1 - first).findViewById(R.id.inviteitem_btn_refuse));
        Ui.waitForToast("已拒绝邀请");
        // Only team 0 appears as joined, and no invitations are left after one agree and one
        // refuse.
        assertEquals(teams[0], Ui.data(DYN, "action", "MyJoinedTeams", "memberAccountKey", me).getJSONObject(0)
                .getString("ID"));
        assertEquals(0, Ui.data(DYN, "action", "GetTeamInvitation", "memberAccountKey", me).length());
    }

    @Test
    public void teamInvitationsLoadTheNextPage() throws Exception {
        List<String> teams = new ArrayList<>();
        // Twenty-one teams give 21 invitations, one more than the first page of 20.
        for (int i = 0; i < 21; i++) {
            String leader = Accounts.genA(Accounts.newPhone(), "abc123");
            Ui.post(DYN, "action", "CreateTeam", "teamKey", "0", "memberAccountKey", leader, "teamName",
                    "页" + i + "-" + System.nanoTime(), "teamCategoryKey", "1");
            teams.add(Ui.data(DYN, "action", "MyTeam", "memberAccountKey", leader).getJSONObject(0).getString("ID"));
        }
        String me = Accounts.logIn(Accounts.newPhone(), "abc123");
        for (String team : teams) {
            Ui.post(DYN, "action", "InviteJoinTeam", "teamKey", team, "memberAccountKeys", me);
        }
        ListView lv = Screens.launch(InviteActivity.class).findViewById(R.id.setting_listview);
        Ui.waitFor("first page", () -> rows(lv) == 20);
        // Ui.tapLoadMore fetches the next page, which adds the single remaining invitation.
        Ui.tapLoadMore(lv);
        Ui.waitFor("second page", () -> rows(lv) == 21);
    }

    @Test
    public void shareSendsTheTextOrTheAppAndThePromotionLinkIsCopied() {
        // ACTION_SHARE_DATA supplies the text to share, and the screen keeps its plain share
        // title.
        Intent i = Screens.intent(ShareActivity.class).putExtra("ACTION_SHARE_DATA", "发传单，日结80元");
        ShareActivity s = Screens.launch(ShareActivity.class, i);
        assertEquals("分享", Ui.text(s, R.id.navibarback_tv_title));
        click(s, R.id.share_tv_wx);
        assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
        assertEquals("发传单，日结80元", ShareSDK.getLastShare().getText());
        // Alongside the text, the share carries a site URL pointing to the app's apk.
        assertTrue(ShareSDK.getLastShare().getSiteUrl().endsWith("/GeLinPartTime_v1.0.apk"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        click(Screens.launch(ShareActivity.class), R.id.share_tv_qq);
        // Without ACTION_SHARE_DATA, the app's own name is shared as the text.
        assertEquals("格林兼职", ShareSDK.getLastShare().getText());

        // intent_data "link" switches the screen to promotion-link mode, which hides the share row
        // and shows a copyable URL.
        s = Screens.launch(ShareActivity.class, Screens.intent(ShareActivity.class).putExtra("intent_data", "link"));
        assertEquals("推广链接", Ui.text(s, R.id.navibarback_tv_title));
        assertEquals(View.GONE, s.findViewById(R.id.share_rl).getVisibility());
        click(s, R.id.link_btn_copy);
        ClipboardManager clip = (ClipboardManager) Screens.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the URL text trimmed of surrounding whitespace.
        assertEquals(Ui.text(s, R.id.link_tv_url).trim(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangeThePasswordShowAboutAndClearTheCache() throws Exception {
        String phone = Accounts.newPhone();
        Accounts.logIn(phone, "abc123");
        SettingActivity s = Screens.launch(SettingActivity.class);
        // All five settings entries, including the up-to-date version text, are shown as rows of
        // the settings list.
        assertTrue(Ui.texts(s).containsAll(Arrays.asList("修改密码", "新版本检测", "当前已是最新版本", "关于格林兼职", "清理缓存")));
        ListView lv = s.findViewById(R.id.setting_listview);

        clickRow(lv, 0);
        Intent asked = Screens.nextIntent();
        // Row 0 opens the reset-password screen with findpwd true, which is the old-password mode
        // used here.
        assertTrue(asked.getBooleanExtra("findpwd", false));
        ResetPasswordActivity p = (ResetPasswordActivity) Screens.launch(asked);
        Ui.type(p, R.id.resetpass_edit_oldpwd, "abc123");
        Ui.type(p, R.id.resetpass_edit_pwd, "new456");
        Ui.type(p, R.id.resetpass_edit_sure_pwd, "new456");
        click(p, R.id.resetpass_btn_submit);
        Ui.waitForToast("密码修改成功");
        // A login with the new password returns one record, which shows the change reached the
        // server.
        assertEquals(1, Ui.data(AUTH, "action", "login", "username", phone, "userPassword", "new456").length());

        clickRow(lv, 1);
        // The version-check row starts no screen.
        assertNull(Screens.nextIntent());
        clickRow(lv, 2);
        AboutActivity about = (AboutActivity) Screens.launch(Screens.nextIntent());
        assertTrue(Ui.text(about, R.id.about_tv_version).startsWith("版本 "));

        // The storage state is set to mounted so that getExternalCacheDir returns a directory and
        // the cache-clearing row has files to remove.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File junk = new File(Screens.app().getExternalCacheDir(), "junk.tmp");
        assertTrue(junk.createNewFile());
        clickRow(lv, 3);
        assertFalse(junk.exists());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestionNeedsTitleCategoryAndContent() {
        Accounts.logIn(Accounts.newPhone(), "abc123");
        // complaint_title true gives the suggestion form, with its own title and category list.
        Intent i = Screens.intent(ComplaintActivity.class).putExtra("complaint_title", true);
        ComplaintActivity c = Screens.launch(ComplaintActivity.class, i);
        assertEquals("投诉建议", Ui.text(c, R.id.navibarback_tv_title));
        // Submit checks the title, then the category, then the content. Each step fills one more
        // field and expects the next toast.
        click(c, R.id.complaint_btn_submit);
        assertEquals("请输入投诉名称", ShadowToast.getTextOfLatestToast());
        Ui.type(c, R.id.complaint_et_title, "希望增加夜班");
        click(c, R.id.complaint_btn_submit);
        assertEquals("请选择投诉类别", ShadowToast.getTextOfLatestToast());
        click(c, R.id.complaint_btn_type);
        assertEquals("内容建议", choose(2)); // a suggestion category, not a complaint one
        click(c, R.id.complaint_btn_submit);
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        Ui.type(c, R.id.complaint_et_content, "晚上也想兼职");
        click(c, R.id.complaint_btn_submit);
        Ui.waitForToast("感谢您的建议");
        // A successful submit thanks the user and finishes the screen.
        assertTrue(c.isFinishing());
    }
}
