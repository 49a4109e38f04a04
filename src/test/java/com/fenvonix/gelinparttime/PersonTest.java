package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.SelListActivity;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.ui.account.ResetPasswordActivity;
import com.fenvonix.gelinparttime.ui.classify.ComplaintActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.ui.person.AboutActivity;
import com.fenvonix.gelinparttime.ui.person.CreateTopicActivity;
import com.fenvonix.gelinparttime.ui.person.InviteActivity;
import com.fenvonix.gelinparttime.ui.person.MyApplyActivity;
import com.fenvonix.gelinparttime.ui.person.MyCollectActivity;
import com.fenvonix.gelinparttime.ui.person.MyHobbyActivity;
import com.fenvonix.gelinparttime.ui.person.MyValidateActivity;
import com.fenvonix.gelinparttime.ui.person.ResumeEditActivity;
import com.fenvonix.gelinparttime.ui.person.SettingActivity;
import com.fenvonix.gelinparttime.ui.person.ShareActivity;
import com.fenvonix.gelinparttime.ui.person.VipInfoActivity;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.util.SPUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre (Gen A): header, resume, VIP info, applications, collections, topics, invitations, share, settings, suggestion. */
@RunWith(ServerTestRunner.class)
public class PersonTest {
    private static final String DYN = "/DynamicDataHandler.ashx";

    // ------------------------------------------------------------------ helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Screens.launch(type, new Intent(app(), type));
    }

    /** A new account, logged in as the login screen leaves the app (key and name); returns the key. */
    private static String logIn(String phone) {
        String key = Accounts.genA(phone, "abc123");
        GeLinApp.getInstance().setUsername(phone);
        return key;
    }

    private static JSONArray data(String path, String... kv) throws Exception {
        return new JSONObject(Ui.post(path, kv)).getJSONArray("Data");
    }

    private static void toast(String text) {
        Ui.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        Ui.settle();
    }

    /** The next screen the app asked for. */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a list dialog and picks the item; returns its text. */
    private static String choose(int which) {
        Ui.waitFor("list dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String item = String.valueOf(d.getListView().getAdapter().getItem(which));
        shadowOf(d).clickOnItem(which);
        ShadowAlertDialog.reset();
        return item;
    }

    /** Data rows of an XListView (no header/footer). */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static void clickRow(ListView lv, int i) {
        int p = i + lv.getHeaderViewsCount();
        lv.performItemClick(row(lv, i), p, lv.getAdapter().getItemId(p));
        Ui.settle();
    }

    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Picks a photo from the gallery as the user would: the gallery hands back a file Uri, the crop screen the picture. */
    private static void pickPhoto(Activity a, int iconId) throws Exception {
        click(a, iconId);
        choose(1);
        Intent gallery = next();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), jpeg(64, 64));
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent crop = next();
        assertEquals(Uri.fromFile(f), crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Opens the picker the screen started, lets it pick, and hands its result back to the screen. */
    private static Activity pick(Activity a, java.util.function.Consumer<Activity> choice) {
        Intent asked = next();
        Activity picker = Screens.launch(asked);
        choice.accept(picker);
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static void pickRow(Activity a, int button, int i) {
        a.findViewById(button).performClick();
        pick(a, p -> clickRow((ListView) p.findViewById(R.id.sel_pullview), i));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void headerShowsTheLoggedInUserWithAvatarEveryButtonOpensItsScreenAndLogoutClearsIt() throws Exception {
        String phone = Accounts.newPhone();
        String key = Accounts.genA(phone, "abc123");
        GeLinApp.getInstance().setLoginID("");
        StringBuilder hex = new StringBuilder();
        for (byte b : jpeg(40, 30)) {
            hex.append(String.format("%02x", b));
        }
        Ui.post(Accounts.GEN_B, "action", "Virtual", "MemberAccountID", key, "NickName", "小明", "Image", hex.toString());

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        MainActivity main = c.get();
        ((RadioButton) main.findViewById(R.id.main_select_rb_04)).performClick();
        Ui.settle();
        assertEquals("您还没有登录，请先登录！", text(main, R.id.person_tv_username));
        assertEquals(View.GONE, main.findViewById(R.id.person_btn_logout).getVisibility());

        click(main, R.id.person_ll_editresume);
        LoginActivity login = (LoginActivity) Screens.started().get(0);
        type(login, R.id.login_edit_name, phone);
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.login_btn_login);
        Ui.waitFor("login", login::isFinishing);
        c.pause().stop().restart().start().resume();
        assertEquals("您好，小明\n马上去完善简历吧", text(main, R.id.person_tv_username));
        ImageView avatar = main.findViewById(R.id.person_iv_logo);
        Ui.waitFor("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);

        Object[][] buttons = {{R.id.person_ll_editresume, ResumeEditActivity.class},
                {R.id.person_btn_vip, VipInfoActivity.class}, {R.id.person_btn_apply, MyApplyActivity.class},
                {R.id.person_btn_collect, MyCollectActivity.class}, {R.id.person_btn_validate, MyValidateActivity.class},
                {R.id.person_btn_send, MyHobbyActivity.class}, {R.id.person_btn_invite, InviteActivity.class},
                {R.id.person_btn_advice, ComplaintActivity.class}, {R.id.person_btn_promotion, ShareActivity.class},
                {R.id.person_btn_more, SettingActivity.class}};
        for (Object[] b : buttons) {
            main.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), next().getComponent().getClassName());
        }
        click(main, R.id.person_btn_service);
        assertEquals("暂未实现此功能！", ShadowToast.getTextOfLatestToast());

        click(main, R.id.person_btn_logout);
        assertEquals("您还没有登录，请先登录！", text(main, R.id.person_tv_username));
        assertEquals("", GeLinApp.getInstance().getLoginID());
        assertEquals("", SPUtil.getData(main, "SP_PASS", "x"));
        click(main, R.id.person_ll_editresume);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void resumeEditFillsEveryFieldUploadsThePhotoSavesAndLoadsBack() throws Exception {
        String key = logIn(Accounts.newPhone());
        Ui.waitFor("address list", () -> GeLinApp.getInstance().getAddressList() != null);
        ResumeEditActivity r = open(ResumeEditActivity.class);
        Ui.waitFor("resume", () -> "男".equals(text(r, R.id.resumeedit_btn_sex)));
        pickPhoto(r, R.id.resumeedit_btn_icon);

        type(r, R.id.resumeedit_edit_name, "张三");
        click(r, R.id.resumeedit_btn_sex);
        choose(1);
        type(r, R.id.resumeedit_edit_height, "172");
        click(r, R.id.resumeedit_btn_birth);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) date.findViewById(R.id.new_act_date_picker)).updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        click(r, R.id.resumeedit_btn_nation);
        String nation = choose(2);
        click(r, R.id.resumeedit_btn_education);
        String education = choose(3);
        click(r, R.id.resumeedit_btn_politics);
        String politics = choose(2);
        type(r, R.id.resumeedit_edit_idcard, "420106199505060011");
        pickRow(r, R.id.resumeedit_btn_province, 2);
        pickRow(r, R.id.resumeedit_btn_city, 0);
        pickRow(r, R.id.resumeedit_btn_district, 1);
        String[] place = {text(r, R.id.resumeedit_btn_province), text(r, R.id.resumeedit_btn_city),
                text(r, R.id.resumeedit_btn_district)};
        type(r, R.id.resumeedit_edit_detailaddress, "珞喻路1号");
        type(r, R.id.resumeedit_edit_postcode, "430070");
        r.findViewById(R.id.resumeedit_btn_school).performClick();
        pick(r, p -> {
            ListView lv = p.findViewById(R.id.sel_pullview);
            Ui.waitFor("schools", () -> rows(lv) > 1);
            clickRow(lv, 1);
        });
        String school = text(r, R.id.resumeedit_btn_school);
        r.findViewById(R.id.resumeedit_btn_major).performClick();
        pick(r, p -> {
            ExpandableListView groups = p.findViewById(R.id.sel_address_exlist);
            Ui.waitFor("majors", () -> groups.getExpandableListAdapter() != null);
            groups.expandGroup(0);
            ExpandableListView inner = (ExpandableListView) groups.getExpandableListAdapter()
                    .getChildView(0, 0, true, null, groups);
            inner.expandGroup(0);
            inner.performItemClick(null, 2, 0);
        });
        String major = text(r, R.id.resumeedit_btn_major);
        type(r, R.id.resumeedit_edit_email, "zs@example.com");
        type(r, R.id.resumeedit_edit_qq, "123456");
        type(r, R.id.resumeedit_edit_phone, "13912345678");
        type(r, R.id.resumeedit_edit_wechat, "zs_wx");
        type(r, R.id.resumeedit_edit_messagemark, "周末有空");
        type(r, R.id.resumeedit_edit_jobintension, "家教");
        type(r, R.id.resumeedit_edit_introduce, "认真负责的学生");
        type(r, R.id.resumeedit_edit_workexception, "做过两年家教");
        type(r, R.id.resumeedit_edit_remark, "无");
        click(r, R.id.resumeedit_btn_submit);
        toast("简历保存成功");

        JSONObject saved = data(DYN, "action", "GetMemberDetails", "memberKey", key).getJSONObject(0);
        assertTrue(saved.getString("Image"), saved.getString("Image").contains("/Uploads/"));
        assertEquals("1995/05/06 00:00:00", saved.getString("Birthday"));
        assertFalse(saved.getBoolean("Sex"));
        assertEquals(nation, saved.getString("NationName"));
        assertEquals(place[2], saved.getString("DistrictName"));
        assertEquals(school, saved.getString("UniversityName"));
        assertEquals(major, saved.getString("CollegeMajorsName"));

        ResumeEditActivity again = open(ResumeEditActivity.class);
        Ui.waitFor("saved resume", () -> "张三".equals(text(again, R.id.resumeedit_edit_name)));
        List<String> shown = Ui.texts(again);
        for (String s : new String[] {"女", "172", "1995年5月6日", nation, education, politics, "420106199505060011",
                place[0], place[1], place[2], "珞喻路1号", "430070", school, major, "zs@example.com", "123456",
                "13912345678", "zs_wx", "周末有空", "家教", "认真负责的学生", "做过两年家教", "无"}) {
            assertTrue(s, shown.contains(s));
        }
        // a list choice changed on the loaded resume is what gets saved
        click(again, R.id.resumeedit_btn_nation);
        String other = choose(0);
        click(again, R.id.resumeedit_btn_submit);
        toast("简历保存成功");
        assertEquals(other, data(DYN, "action", "GetMemberDetails", "memberKey", key).getJSONObject(0)
                .getString("NationName"));
    }
}
