/*
 * Exercises the job-finding screens end to end under ServerTestRunner. Each test opens an activity
 * through Screens and drives it with Ui clicks, typing and looper settling. It then checks the
 * lists, toasts and started activities against what the backend returns when the test queries it
 * directly with Ui.data or writes to it with Ui.post. The private helpers at the bottom read names
 * out of list adapters, wait for an exact row count, tap rows or dialog chips, and list a member's
 * applications. Members come from Accounts.genA, whose returned key is passed as memberAccountKey
 * in those queries. Every asynchronous outcome is awaited with Ui.waitFor before it is asserted.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.fenvonix.gelinparttime.entity.ComponyComment;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.fragment.ClassifyFragment2;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.SelClassifyListActivity;
import com.fenvonix.gelinparttime.ui.account.LoginActivity;
import com.fenvonix.gelinparttime.ui.buddy.ResumeDetailActivity;
import com.fenvonix.gelinparttime.ui.classify.ComplaintActivity;
import com.fenvonix.gelinparttime.ui.classify.PartTimeDetailActivity;
import com.fenvonix.gelinparttime.ui.home.ComponyCommentActivity;
import com.fenvonix.gelinparttime.ui.home.ComponyDetailActivity;
import com.fenvonix.gelinparttime.ui.home.MapActivity;
import com.fenvonix.gelinparttime.ui.home.PartTimeActivity;
import com.fenvonix.gelinparttime.ui.person.ShareActivity;
import com.fenvonix.gelinparttime.util.SPUtil;
import com.fenvonix.gelinparttime.view.MultiDialog;
import com.fenvonix.gelinparttime.view.MultiDialog.SelectedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding, viewing and applying for jobs (Gen A): Home and Classify tabs, job lists, job detail, companies. */
@RunWith(ServerTestRunner.class)
public class JobsTest {
    /**
     * Backend path used for direct posts and queries that have their own actions:
     * BulkInsertApplyJobs, CompanyInfo and CompanyEvaluation.
     */
    private static final String DYN = "/DynamicDataHandler.ashx";

    /**
     * Each of the ten Home category buttons, and the type search dialog, must open
     * PartTimeActivity labelled and filtered by the matching category.
     */
    @Test
    public void homeCategoryButtonsAndTypeSearchOpenTheJobsOfThatType() throws Exception {
        MainActivity main = Screens.launch(MainActivity.class);
        // The category list is fetched from the backend so that each button's parttime_id extra
        // can be mapped back to a category name and compared with the button's label.
        JSONArray types = Ui.data("/ImmutableDatasetHandler.ashx", "action", "PositionCategory");
        for (int b : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
                R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10}) {
            Ui.click(main, b);
            // getNextStartedActivity consumes the recorded intent, so each pass of the loop sees
            // only the intent its own button started.
            Intent i = shadowOf(main).getNextStartedActivity();
            String label = Ui.text(main, b);
            assertEquals(PartTimeActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(label, i.getStringExtra("parttime_name"));
            // type stays null when no category ID equals the extra, so a wrong id fails the
            // assertion that follows instead of being silently skipped.
            String type = null;
            for (int t = 0; t < types.length(); t++) {
                if (types.getJSONObject(t).getString("ID").equals(i.getStringExtra("parttime_id"))) {
                    type = types.getJSONObject(t).getString("Name");
                }
            }
            assertEquals(label, type);
        }
        // Clicks the last button again, this time to reach the opened activity itself through
        // Screens.started() and check its title and list.
        Ui.click(main, R.id.button10);
        PartTimeActivity tutors = (PartTimeActivity) Screens.started().get(0);
        assertEquals("家教", Ui.text(tutors, R.id.navibarback_tv_title));
        assertEquals(List.of("初中数学家教", "高中英语家教"), shown(list(tutors, R.id.hot_listview), 2));

        Ui.click(main, R.id.home_search);
        // The search button opens a MultiDialog, not a new activity, so the test waits for the
        // dialog that holds multi_flow.
        Dialog dialog = multiDialog();
        ViewGroup flow = (ViewGroup) dialog.findViewById(R.id.multi_flow);
        // One chip is offered per backend category.
        assertEquals(types.length(), flow.getChildCount());
        for (int i = 0; i < flow.getChildCount(); i++) { // wrapped into rows inside the dialog
            // Every chip is laid out with a nonzero width and ends inside the flow's width.
            // Together with the next check, this shows that chips wrap instead of overflowing.
            assertTrue(flow.getChildAt(i).getWidth() > 0 && flow.getChildAt(i).getRight() <= flow.getWidth());
        }
        // The last chip sits lower than the first, so the chips span at least two rows.
        assertTrue(flow.getChildAt(flow.getChildCount() - 1).getTop() > flow.getChildAt(0).getTop());
        tapText(dialog, "客服");
        // Confirming closes the dialog and opens the list for the single type that was tapped.
        click(dialog, R.id.multi_sure);
        assertFalse(dialog.isShowing());
        PartTimeActivity service = (PartTimeActivity) Screens.started().get(0);
        assertEquals("客服", Ui.text(service, R.id.navibarback_tv_title));
        assertEquals(List.of("电商客服（夜班）", "电话回访客服"), shown(list(service, R.id.hot_listview), 2));
    }

    @Test
    public void cityPickedOnAnyTabIsSavedAndTheListsFollowIt() {
        MainActivity main = Screens.launch(MainActivity.class);
        assertEquals("武汉市", Ui.text(main, R.id.navibar_tv_right)); // the city the lists load before one is picked
        tab(main, R.id.main_select_rb_02);
        // The classify tab is loaded once before any city is picked. The same ListView reference
        // is reused afterwards, so later city picks must refresh this list in place.
        ListView classify = list(main, R.id.classify_listview);
        shown(classify, 20);
        tab(main, R.id.main_select_rb_01);
        Screens.pickCity(main, "广东省", "广州市");
        assertEquals("广州市", Ui.text(main, R.id.navibar_tv_right));
        // Picking a city also persists its id through SPUtil under SP_CITYID, which is why the
        // choice survives switching tabs.
        assertEquals("190", SPUtil.getData(Screens.app(), "SP_CITYID", ""));
        tab(main, R.id.main_select_rb_02);
        assertEquals("广州市", Ui.text(main, R.id.navibar_tv_right));
        assertEquals(List.of("商场快闪模特"), shown(classify, 1));

        // A city picked on the classify tab reloads that tab's list directly.
        Screens.pickCity(main, "北京市", "北京市");
        assertEquals(List.of("中关村展会派单", "留学机构英语翻译"), shown(classify, 2));
        // The third tab shows whatever city was last picked on any tab.
        tab(main, R.id.main_select_rb_03);
        assertEquals("北京市", Ui.text(main, R.id.navibar_tv_right));
        // Picking a city on the third tab carries over to both the Home and classify tabs.
        Screens.pickCity(main, "上海市", "上海市");
        assertEquals("上海市", Ui.text(main, R.id.navibar_tv_right));
        tab(main, R.id.main_select_rb_01);
        assertEquals("上海市", Ui.text(main, R.id.navibar_tv_right));
        tab(main, R.id.main_select_rb_02);
        assertEquals(List.of("快递分拣临时工"), shown(classify, 1));
    }

    @Test
    public void partTimeTabsListNewestRecommendedAndNearAndFollowSearchAndCity() {
        // The device stands at the maths tutoring job; the city centre is nearer the English one.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates stand at the maths job, per the comment above, so the near tab can
        // rank it ahead of the English one.
        here.setLatitude(30.53);
        here.setLongitude(114.36);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is fed to the shadow LocationManager before the activity starts, so
        // the near tab has a position when it first loads.
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        PartTimeActivity pt = partTime("家教", "9");
        ListView newest = list(pt, R.id.hot_listview);
        // The newest tab lists both tutoring jobs in this order.
        assertEquals(List.of("初中数学家教", "高中英语家教"), shown(newest, 2));
        // The category holds only two jobs, so loading more appends nothing and the count stays at
        // 2.
        Ui.tapLoadMore(newest);
        Ui.settle();
        assertEquals(2, jobs(newest).size());
        // The hot_rb_team tab shows only one of the two jobs.
        tab(pt, R.id.hot_rb_team);
        assertEquals(List.of("初中数学家教"), shown(visibleList(pt), 1));
        tab(pt, R.id.hot_rb_compony);
        ListView near = visibleList(pt);
        // The maths job comes first here, which shows the near tab ranks by the simulated device
        // position rather than by the city centre.
        assertEquals(List.of("初中数学家教", "高中英语家教"), shown(near, 2));

        // The keyword filters the tab currently shown and is echoed on the search button.
        Screens.search(pt, R.id.hot_search, "英语");
        Ui.settle();
        assertEquals("英语", Ui.text(pt, R.id.layout_btn_search));
        assertEquals(List.of("高中英语家教"), shown(near, 1));
        tab(pt, R.id.hot_rb_person); // a tab shown again reloads with the keyword
        assertEquals(List.of("高中英语家教"), shown(newest, 1));
        // Picking a city from this screen updates its own right-hand label, not MainActivity's.
        Screens.pickCity(pt, "湖北省", "宜昌市");
        assertEquals("宜昌市", Ui.text(pt, R.id.navibarback_tv_right));
        // No job in this city belongs to the category, so the test waits for the list to empty
        // rather than for a row count.
        Ui.waitFor("宜昌 list", () -> jobs(newest).isEmpty());
    }

    @Test
    public void partTimeAppliesForTheCheckedJobsInOneGo() {
        String me = Accounts.genA(Accounts.newPhone(), "abc123");
        PartTimeActivity pt = partTime("客服", "12");
        ListView list = list(pt, R.id.hot_listview);
        shown(list, 2);
        // Applying with no row checked must send nothing.
        Ui.click(pt, R.id.hot_btn_apply); // nothing checked: nothing is sent
        Ui.settle();
        // Not even a toast appears, and the member's application list stays empty.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(applied(me).isEmpty());

        // getChildAt indexes only laid-out children, so the child index is the header count plus
        // the wanted row, minus the first visible position. For example, one header, the second
        // job and a first visible position of 0 give child 2.
        View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.parttimeitem_ck).performClick();
        // The apply button is visible once at least one row is checked.
        assertEquals(View.VISIBLE, pt.findViewById(R.id.hot_btn_apply).getVisibility());
        Ui.click(pt, R.id.hot_btn_apply);
        Ui.waitFor("apply", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the checked row's job was applied for.
        assertEquals(List.of("电话回访客服"), applied(me));

        // Check-all then apply sends both jobs. The one already applied for appears only once, so
        // exactly two applications result.
        Ui.click(pt, R.id.hot_ll_checkall);
        Ui.click(pt, R.id.hot_btn_apply);
        Ui.waitFor("apply all", () -> applied(me).size() == 2);
        // Compared as sets because the backend's order need not match the list's order.
        assertEquals(Set.copyOf(jobs(list)), Set.copyOf(applied(me)));
    }

    @Test
    public void classifyTabFiltersByTypeAndArea() {
        MainActivity main = Screens.launch(MainActivity.class);
        tab(main, R.id.main_select_rb_02);
        ListView list = list(main, R.id.classify_listview);
        shown(list, 20);
        Ui.click(main, R.id.classify_btn_area);
        // The area filter refuses with a toast until a city has been picked.
        assertEquals("请先选择城市！", ShadowToast.getTextOfLatestToast());

        Ui.click(main, R.id.classify_btn_type);
        // peekNextStartedActivity does not consume the intent, so choose can still find the
        // SelClassifyListActivity afterwards through Screens.started().
        Ui.waitFor("type list", () -> shadowOf(main).peekNextStartedActivity() != null);
        // choose taps the entry and returns its result to MainActivity, which reloads the list and
        // relabels the type button.
        choose(main, "客服");
        assertEquals(List.of("电商客服（夜班）", "电话回访客服"), shown(list, 2));
        assertEquals("客服", Ui.text(main, R.id.classify_btn_type));

        // Picking a city is what unlocks the area filter.
        Screens.pickCity(main, "湖北省", "武汉市");
        Ui.click(main, R.id.classify_btn_area);
        // The area filter narrows the already type-filtered list from two jobs to one.
        choose(main, "武昌区");
        assertEquals(List.of("电话回访客服"), shown(list, 1));
        assertEquals("武昌区", Ui.text(main, R.id.classify_btn_area));
    }

    @Test
    public void classifyTabPagesFiltersByDistanceAndKeywordAndAppliesForAllShown() {
        String me = Accounts.genA(Accounts.newPhone(), "abc123");
        MainActivity main = Screens.launch(MainActivity.class);
        tab(main, R.id.main_select_rb_02);
        ListView list = list(main, R.id.classify_listview);
        shown(list, 20);
        Ui.tapLoadMore(list);
        // One load-more call appends the second page: 20 rows plus 4 more give 24.
        shown(list, 24);

        Ui.click(main, R.id.classify_btn_distance);
        // The distance filter needs the location the app has; it narrows the list to three jobs.
        choose(main, "2km以内");
        assertEquals(List.of("餐厅周末服务员", "马拉松赛事志愿者", "商场夜间安保"), shown(list, 3));
        // The keyword combines with the active distance filter rather than replacing it.
        Screens.search(main, R.id.classify_ll_search, "商场");
        Ui.settle();
        assertEquals(List.of("商场夜间安保"), shown(list, 1));

        // Check-all covers only the rows currently shown, so only the single filtered job is
        // applied for.
        Ui.click(main, R.id.classify_ll_checkall);
        Ui.click(main, R.id.classify_btn_apply);
        Ui.waitFor("apply", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("商场夜间安保"), applied(me));
    }

    @Test
    public void aRowOfEitherClassifyListOpensThatJob() {
        // The activity is built through a controller so that its lifecycle can be driven later in
        // the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tab(main, R.id.main_select_rb_02);
        ListView list = list(main, R.id.classify_listview);
        shown(list, 20);
        // tapRow opens the detail for the fourth job, and the detail must show the same name the
        // list holds.
        assertEquals(jobs(list).get(3), tapRow(list, 3));
        // A city is picked here so that the second fragment's area dialog has areas to offer.
        Screens.pickCity(main, "湖北省", "武汉市");

        // Nothing shows ClassifyFragment2; created in the same place, it works the same.
        ClassifyFragment2 second = new ClassifyFragment2();
        // ClassifyFragment2 is added into the same container MainActivity uses for its tabs.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frag, second).commit();
        Ui.settle();
        View root = second.getView();
        // Views are looked up under the fragment's own root because the first classify fragment
        // has views with the same ids.
        ListView list2 = (ListView) root.findViewById(R.id.classify_listview);
        shown(list2, 20);
        assertEquals(jobs(list2).get(5), tapRow(list2, 5));
        root.findViewById(R.id.classify_btn_type).performClick();
        // In this fragment the type button opens a MultiDialog, unlike the first fragment, which
        // starts SelClassifyListActivity.
        Dialog dialog = multiDialog();
        tapText(dialog, "家教");
        tapText(dialog, "客服");
        click(dialog, R.id.multi_sure);
        // Two picked types give the union of their jobs. They are compared as a set because the
        // order is not fixed.
        assertEquals(Set.of("初中数学家教", "高中英语家教", "电商客服（夜班）", "电话回访客服"), Set.copyOf(shown(list2, 4)));
        // The button label joins the picked names in tap order with no separator.
        assertEquals("家教客服", ((TextView) root.findViewById(R.id.classify_btn_type)).getText().toString());

        // Areas picked stay picked when the screen comes back from a job's detail.
        root.findViewById(R.id.classify_btn_area).performClick();
        Dialog areas = multiDialog();
        tapText(areas, "武昌区");
        click(areas, R.id.multi_sure);
        assertEquals(Set.of("高中英语家教", "电话回访客服"), Set.copyOf(shown(list2, 2)));
        // Pause, stop and restart stand for leaving to a job's detail and coming back. The picked
        // area label must survive this.
        controller.pause().stop().restart().start().resume();
        Ui.settle();
        assertEquals("武昌区", ((TextView) root.findViewById(R.id.classify_btn_area)).getText().toString());
    }

    @Test
    public void multiDialogShowsCheckedItemsAndKeepsTheListItIsUpdatedWith() {
        MainActivity a = Screens.launch(MainActivity.class); // the Home tab uses the dialog
        // A mutable list is used so that an entry can be added after the dialog is built.
        List<SelectedItem> items = new ArrayList<>(List.of(new SelectedItem("家教", true), new SelectedItem("客服", false)));
        MultiDialog dialog = new MultiDialog(a, items);
        items.add(new SelectedItem("设计", false));
        // After update with the grown list, three chips show, so the dialog draws from the list it
        // was last updated with.
        dialog.update(items);
        dialog.show();
        ViewGroup flow = (ViewGroup) multiDialog().findViewById(R.id.multi_flow);
        assertEquals(3, flow.getChildCount());
        // A checked item's text is drawn in text_red and an unchecked one in text_light_gray.
        assertEquals(a.getResources().getColor(R.color.text_red), ((TextView) flow.getChildAt(0)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.text_light_gray), ((TextView) flow.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void jobDetailShowsTheJobAndAppliesLikesAndCollects() {
        String me = Accounts.genA(Accounts.newPhone(), "abc123");
        PartTimeDetailActivity detail = detail("3");
        List<String> texts = Ui.texts(detail);
        assertTrue(texts.containsAll(List.of("车展礼仪接待", "湖北省 武汉市 江汉区       2015-06-11", "兼职类型:  礼仪")));
        // The applicant count is read first because other runs may already have applied for this
        // job.
        int before = applicants(detail);

        Ui.click(detail, R.id.parttimedetail_ll_apply);
        // Applying first asks for confirmation in an AlertDialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要申请该职位吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor("applicants", () -> applicants(detail) == before + 1);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("车展礼仪接待"), applied(me));
        ViewGroup avatars = (ViewGroup) detail.findViewById(R.id.parttimedetail_ll_people);
        // The avatar row is capped at five. For example, 2 earlier applicants give 3 avatars after
        // applying, while 7 give 5.
        assertEquals(Math.min(before + 1, 5), avatars.getChildCount());
        // Applying again is refused with a toast instead of adding a second application.
        Ui.click(detail, R.id.parttimedetail_ll_apply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor("second apply refused", () -> "您已申请过该职位".equals(ShadowToast.getTextOfLatestToast()));

        // Non-digits are stripped from the like label, so a label of 赞【12】 yields 12.
        int likes = Integer.parseInt(Ui.text(detail, R.id.parttimedetail_btn_praise).replaceAll("\\D", ""));
        Ui.click(detail, R.id.parttimedetail_btn_praise);
        Ui.waitFor("like", () -> Ui.text(detail, R.id.parttimedetail_btn_praise)
                .equals("赞【" + (likes + 1) + "】"));
        Ui.click(detail, R.id.parttimedetail_btn_praise);
        // A second like from the same member is refused.
        Ui.waitFor("second like refused", () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

        // The right-hand navigation button collects the job, which then appears in
        // MemberJobCollection.
        Ui.click(detail, R.id.navibarback_tv_right);
        Ui.waitFor("collect", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("车展礼仪接待"), names(Accounts.AUTH, "action", "MemberJobCollection",
                "memberAccountKey", me, "longitude", "0.00", "latitude", "0.00", "pageIndex", "0", "pageSize", "20"));
    }

    @Test
    public void aLikeSentBeforeTheJobHasLoadedIsTaken() {
        Accounts.genA(Accounts.newPhone(), "abc123");
        // Only create is run, so the loading dialog is still up and the job has not been shown
        // yet.
        PartTimeDetailActivity detail = Robolectric.buildActivity(PartTimeDetailActivity.class,
                Screens.intent(PartTimeDetailActivity.class).putExtra("intent_data", "7")).create().get();
        Dialog loading = ShadowDialog.getLatestDialog(); // the user backs out of it before the job arrives
        // The cancel listener is called directly, as when the user backs out of the loading
        // dialog.
        shadowOf(loading).getOnCancelListener().onCancel(loading);
        // The like must still go through, using the job id taken from the intent.
        Ui.click(detail, R.id.parttimedetail_btn_praise);
        Ui.waitForToast("点赞成功");
    }

    @Test
    public void jobDetailSharesDialsShowsTheMapAndTheApplicants() {
        String other = Accounts.genA(Accounts.newPhone(), "abc123");
        // Posted directly so that the other member has a resume name and is already an applicant
        // of job 5 before the detail loads.
        Ui.post(Accounts.AUTH, "action", "memberResume", "dataKey", other, "name", "张小文", "sex", "false");
        Ui.post(DYN, "action", "BulkInsertApplyJobs", "memberAccountKey", other, "jobKeys", "5");
        PartTimeDetailActivity detail = detail("5");

        Ui.click(detail, R.id.parttimedetail_ll_share);
        ShareActivity share = (ShareActivity) Screens.started().get(0);
        Ui.click(share, R.id.share_tv_wx);
        Ui.settle();
        // ShareSDK records the last platform and share, which lets the test see what was sent to
        // WeChat.
        assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
        assertEquals(Ui.text(detail, R.id.parttimedetail_tv_yq),
                ShareSDK.getLastShare().getText().replace("；", "\n"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Ui.click(detail, R.id.parttimedetail_ll_service);
        // The contact button starts an ACTION_DIAL intent instead of calling.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number in the dial URI must equal the contact label after its prefix.
        assertEquals("联系电话:  " + dial.getData().getSchemeSpecificPart(),
                Ui.text(detail, R.id.parttimedetail_tv_contact_num));

        Ui.click(detail, R.id.parttimedetail_iv_map);
        MapActivity map = (MapActivity) Screens.started().get(0);
        // The map screen shows the detail's address without the prefix, along with the job's
        // latitude and longitude.
        assertEquals(Ui.text(detail, R.id.parttimedetail_tv_company_address),
                "详细地址:  " + Ui.text(map, R.id.map_tv_address));
        assertEquals("纬度:  30.605\n经度:  114.275", Ui.text(map, R.id.map_tv_location));

        // The newest applicant's avatar, and the "more" grid, open the resume in company mode.
        ((ViewGroup) detail.findViewById(R.id.parttimedetail_ll_people)).getChildAt(0).performClick();
        ResumeDetailActivity resume = (ResumeDetailActivity) Screens.started().get(0);
        Ui.waitFor("resume", () -> Ui.texts(resume).contains("张小文"));
        // The resume opens without the invite entry.
        assertFalse(Ui.texts(resume).contains("邀请加入"));
        Ui.click(detail, R.id.parttimedetail_tv_more);
        GridView grid = (GridView) Screens.started().get(0).findViewById(R.id.moregrid_gridview);
        // The more grid holds one cell per applicant, matching the detail's count.
        assertEquals(applicants(detail), grid.getAdapter().getCount());
        // A fresh cell view is built from the adapter and clicked, since the grid may not have
        // laid one out.
        grid.getAdapter().getView(0, null, grid).performClick();
        ResumeDetailActivity again = (ResumeDetailActivity) Screens.started().get(0);
        Ui.waitFor("resume", () -> Ui.texts(again).contains("张小文"));
    }

    @Test
    public void complaintChecksItsFieldsThenIsFiledAgainstTheJob() {
        Accounts.genA(Accounts.newPhone(), "abc123");
        PartTimeDetailActivity detail = detail("6");
        Ui.click(detail, R.id.parttimedetail_ll_complaint);
        ComplaintActivity complaint = (ComplaintActivity) Screens.started().get(0);
        assertEquals("投诉", Ui.text(complaint, R.id.navibarback_tv_title));
        // Submitting checks the fields in a fixed order: title, then category, then content. Each
        // missing field stops the submit with its own toast.
        Ui.click(complaint, R.id.complaint_btn_submit);
        assertEquals("请输入投诉名称", ShadowToast.getTextOfLatestToast());
        Ui.type(complaint, R.id.complaint_et_title, "押金");
        Ui.click(complaint, R.id.complaint_btn_submit);
        assertEquals("请选择投诉类别", ShadowToast.getTextOfLatestToast());
        Ui.click(complaint, R.id.complaint_btn_type);
        // The category list is loaded before its dialog is shown, so the test waits for a dialog
        // with the expected title.
        Ui.waitFor("categories", () -> "请选择".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("收取押金或费用", kinds.getListView().getAdapter().getItem(1));
        // Clicking an item copies its text onto the category button.
        shadowOf(kinds).clickOnItem(1);
        assertEquals("收取押金或费用", Ui.text(complaint, R.id.complaint_btn_type));
        Ui.click(complaint, R.id.complaint_btn_submit);
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        Ui.type(complaint, R.id.complaint_et_content, "面试要交200元押金");
        Ui.click(complaint, R.id.complaint_btn_submit);
        // A successful submit finishes the complaint screen.
        Ui.waitFor("filed", complaint::isFinishing);
        assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyShowsItsDetailsTakesARatingAndPagesItsComments() throws Exception {
        Accounts.genA(Accounts.newPhone(), "abc123");
        PartTimeDetailActivity detail = detail("24"); // company 8
        Ui.click(detail, R.id.parttimedetail_iv_componydetail);
        ComponyDetailActivity company = (ComponyDetailActivity) Screens.started().get(0);
        // The company's details are fetched directly so the screen can be checked against them.
        JSONObject info = Ui.data(DYN, "action", "CompanyInfo", "companyKey", "8").getJSONObject(0);
        Ui.waitFor("company", () -> Ui.text(company, R.id.componydetail_tv_name).equals(info.optString("Name")));
        assertTrue(Ui.text(company, R.id.componydetail_tv_contact).endsWith(info.getString("Telphone")));
        assertTrue(Ui.text(company, R.id.componydetail_tv_size).endsWith(info.getString("CompanyScaleName")));

        Button rate = (Button) company.findViewById(R.id.componydetail_btn_rating);
        // The first click reveals the rating form and turns the button into the submit button.
        rate.performClick();
        assertEquals("提交", rate.getText().toString());
        // Submitting with empty content is refused before anything is sent.
        rate.performClick();
        assertEquals("评价内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((RatingBar) company.findViewById(R.id.componydetail_rating)).setRating(4);
        Ui.type(company, R.id.componydetail_edit_rating, "结算及时");
        rate.performClick();
        // After a successful rating the button reverts and the form is hidden.
        Ui.waitFor("rated", () -> "评论".equals(rate.getText().toString()));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, company.findViewById(R.id.componydetail_rl_rating).getVisibility());

        // Twenty newer comments push this one to the second page.
        String other = Accounts.genA(Accounts.newPhone(), "abc123");
        // Twenty newer comments fill the first page, so the comment just written moves to the
        // second.
        for (int i = 0; i < 20; i++) {
            Ui.post(DYN, "action", "CompanyEvaluation", "memberAccountKey", other, "companyKey", "8",
                    "evaluationName", "公司评价", "evaluationScore", "5", "evaluationRemark", "好评" + i);
        }
        Ui.click(company, R.id.navibarback_tv_right);
        // The comment list is read with the jobs helper, which also collects ComponyComment
        // remarks.
        ListView list = list((ComponyCommentActivity) Screens.started().get(0), R.id.setting_listview);
        // The first page holds exactly twenty comments.
        Ui.waitFor("first page", () -> jobs(list).size() == 20);
        assertFalse(jobs(list).contains("结算及时"));
        Ui.tapLoadMore(list);
        Ui.waitFor("second page", () -> jobs(list).contains("结算及时"));
    }

    @Test
    public void loggedOutUserIsAskedToLogInAndCanApplyAfterwards() throws Exception {
        // This phone number is registered but never logged in.
        String user = Accounts.newPhone();
        Ui.post(Accounts.AUTH, "action", "registration", "userName", user, "userPassword", "abc123",
                "universityID", "1", "collegeMajorsID", "1", "longitude", "0.00", "latitude", "0.00");
        PartTimeActivity pt = partTime("设计", "28");
        shown(list(pt, R.id.hot_listview), 1);
        Ui.click(pt, R.id.hot_ll_checkall);
        Ui.click(pt, R.id.hot_btn_apply);
        // Each protected action shows the login prompt; dismissing it leaves the user on the same
        // screen.
        Ui.loginAsked().dismiss();

        PartTimeDetailActivity detail = detail("22");
        // Applying, liking and collecting on the detail each require login.
        for (int id : new int[] {R.id.parttimedetail_ll_apply, R.id.parttimedetail_btn_praise,
                R.id.navibarback_tv_right}) {
            Ui.click(detail, id);
            Ui.loginAsked().dismiss();
        }
        Ui.click(detail, R.id.parttimedetail_iv_componydetail);
        ComponyDetailActivity company = (ComponyDetailActivity) Screens.started().get(0);
        Ui.click(company, R.id.componydetail_btn_rating);
        Ui.type(company, R.id.componydetail_edit_rating, "不错");
        Ui.click(company, R.id.componydetail_btn_rating);
        // The prompt's positive button leads to LoginActivity.
        Ui.loginAsked().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = (LoginActivity) Screens.follow(100).get(0);
        Ui.type(login, R.id.login_edit_name, user);
        Ui.type(login, R.id.login_edit_password, "abc123");
        Ui.click(login, R.id.login_btn_login);
        Ui.waitFor("logged in", login::isFinishing);

        // After login the same detail screen applies without asking again.
        Ui.click(detail, R.id.parttimedetail_ll_apply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor("apply", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The member's key is read from a direct login call so that the applications can be
        // queried.
        String key = Ui.data(Accounts.AUTH, "action", "login", "username", user, "userPassword", "abc123")
                .getJSONObject(0).getString("ID");
        assertEquals(List.of("海报设计"), applied(key));
    }

    // ------------------------------------------------------------------ helpers

    /** PartTimeActivity as HomeFragment opens it. */
    private PartTimeActivity partTime(String name, String id) {
        // These are the same two extras the Home buttons put on the intent.
        Intent intent = Screens.intent(PartTimeActivity.class);
        intent.putExtra("parttime_name", name);
        intent.putExtra("parttime_id", id);
        return Screens.launch(PartTimeActivity.class, intent);
    }

    /** The job detail as the lists open it, once the job and its applicants are shown. */
    private PartTimeDetailActivity detail(String jobId) {
        PartTimeDetailActivity detail = Screens.launch(PartTimeDetailActivity.class,
                Screens.intent(PartTimeDetailActivity.class).putExtra("intent_data", jobId));
        // The applicant label gains its suffix only once the job and its applicants are shown.
        Ui.waitFor("job detail", () -> Ui.text(detail, R.id.parttimedetail_tv_applynum).contains("人申请该职位"));
        return detail;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Switches a tab; the fragments change on the next turns of the main looper. */
    private static void tab(Activity a, int radio) {
        // Settling lets the pending fragment change finish before the test looks anything up.
        Ui.click(a, radio);
        Ui.settle();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * The tab fragments share hot_content_frag and the hidden ones stay attached, so the list is
     * taken from the only visible child. It throws if none is visible.
     */
    private static ListView visibleList(PartTimeActivity pt) {
        ViewGroup frame = (ViewGroup) pt.findViewById(R.id.hot_content_frag);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ListView) frame.getChildAt(i).findViewById(R.id.hot_listview);
            }
        }
        throw new AssertionError("no list shown");
    }

    /**
     * Collects a Job's Name or a ComponyComment's Remark. Header, footer and other items are
     * skipped.
     */
    private static List<String> jobs(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Job || item instanceof ComponyComment) {
                out.add(item instanceof Job ? ((Job) item).Name : ((ComponyComment) item).Remark);
            }
        }
        return out;
    }

    /** Waits until the list shows this many jobs and returns their names. */
    private static List<String> shown(ListView list, int count) {
        // Waits for the exact count, not a minimum, then settles so the rows are drawn before they
        // are read.
        Ui.waitFor(count + " jobs", () -> jobs(list).size() == count);
        Ui.settle();
        return jobs(list);
    }

    /** Taps the job row as a finger does (below the list's header row); returns the name the opened detail shows. */
    private static String tapRow(ListView list, int index) {
        // The header count is added to the job index. For example, index 3 with one header gives
        // position 4.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        PartTimeDetailActivity detail = (PartTimeDetailActivity) Screens.started().get(0);
        // Waits until the opened detail shows a name, since the job loads asynchronously.
        Ui.waitFor("detail", () -> !Ui.text(detail, R.id.parttimedetail_tv_name).isEmpty());
        return Ui.text(detail, R.id.parttimedetail_tv_name);
    }

    /** The view.MultiDialog (its choices in a view.FlowLayout) once it is shown. */
    private static Dialog multiDialog() {
        // Other dialogs, such as a loading dialog, can be the latest one, so the test waits for
        // one that holds multi_flow.
        Ui.waitFor("type dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.multi_flow) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tapText(Dialog dialog, String text) {
        ViewGroup flow = (ViewGroup) dialog.findViewById(R.id.multi_flow);
        // The first chip whose text matches is tapped. It throws if no chip matches.
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (text.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
                flow.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** In the SelClassifyListActivity the caller started (first entry "全部"), taps the entry named. */
    private static void choose(Activity caller, String name) {
        SelClassifyListActivity sel = (SelClassifyListActivity) Screens.started().get(0);
        ListView list = list(sel, R.id.sel_pullview);
        // The entry right after the headers must be the catch-all entry.
        assertEquals("全部", ((DataEntity) list.getItemAtPosition(list.getHeaderViewsCount())).Name);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Null items, meaning headers and footers, are skipped.
            if (item != null && name.equals(((DataEntity) item).Name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                // The picked result is handed back to the caller, and the looper is settled so the
                // caller reloads.
                Screens.returnResultAndSettle(caller, sel);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static int applicants(PartTimeDetailActivity detail) {
        // Strips non-digits from the applicant label to get the count.
        return Integer.parseInt(Ui.text(detail, R.id.parttimedetail_tv_applynum).replaceAll("\\D", ""));
    }

    /** "My applications" as the stand-in lists them. */
    private static List<String> applied(String member) {
        // Only the first page of up to twenty applications is read.
        return names(Accounts.AUTH, "action", "PositionsByMember", "memberAccountKey", member,
                "longitude", "0.00", "latitude", "0.00", "pageIndex", "0", "pageSize", "20");
    }

    /** The names of the Data items of the stand-in's reply to the action. */
    private static List<String> names(String path, String... keyValues) {
        JSONArray a = Ui.data(path, keyValues);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // optString yields an empty string for an item without a Name.
            out.add(a.optJSONObject(i).optString("Name"));
        }
        return out;
    }
}
