/*
 * Exercises the earlier (Gen B) app as a user would, starting from the tabs that SplashActivity
 * leads to. It covers the home job list and its paging, the category and search lists, the
 * pickers, job detail actions, the side-menu screens, the second tab, the crash handler and the
 * update download. Tests launch screens with Screens and act through clicks and synthetic touch
 * drags. They compare what a list shows (rows) with what the server returns for the same query
 * (jobs, ranked, Accounts). network() swaps SimpleHttpRequest's request queue for one whose
 * executor consults the shared FAILING and HELD sets, so a test can make chosen actions fail or
 * hold them until letGo. Every list check waits through Ui.waitFor, since replies arrive on other
 * threads.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.adapter.ParentAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.support.*;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.fenvonix.gelinparttime.ui.*;
import com.fenvonix.gelinparttime.ui.home.MapActivity;
import com.fenvonix.gelinparttime.ui.job.*;
import com.fenvonix.gelinparttime.ui.user.*;
import com.fenvonix.gelinparttime.util.NetWorkAvailable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.UMSocial;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.*;

/** The earlier version (Gen B): the tabs tab.SplashActivity opens, and what they reach, against the stand-in. */
@RunWith(ServerTestRunner.class)
public class EarlierVersionTest {
    /**
     * City ID sent with the home and category queries. The home list, located at the coordinates
     * set in tabs(), must match queries using this City.
     */
    private static final String WUHAN = "170";
    /** Actions whose requests fail as with no connection, or wait until letGo (see network). */
    private static final Set<String> FAILING = ConcurrentHashMap.newKeySet(), HELD = ConcurrentHashMap.newKeySet();
    /**
     * Starts with no permits, so every request whose action is in HELD blocks in the executor
     * until letGo releases it.
     */
    private static final Semaphore HOLD = new Semaphore(0);

    // 1. home tab

    @Test
    public void homeListsTheLocatedCitysJobsPagesUpAndDownAndTurnsTheBanner() throws Exception {
        member();
        GeensTabActivity tabs = tabs();
        assertEquals("武汉市", tabs.application.getGeocoderEntity().getName());
        assertEquals(17, tabs.application.getGeocoderEntity().getParentID());
        PullToRefreshListView list = tabs.findViewById(R.id.pullToRefresh);
        // Wuhan's jobs span three pages of 10, 10 and 4, as the size checks below expect.
        List<String> all = jobs("City", WUHAN, "PageIndex", "0");
        all.addAll(jobs("City", WUHAN, "PageIndex", "1"));
        all.addAll(jobs("City", WUHAN, "PageIndex", "2"));
        assertEquals(24, all.size());
        assertEquals(all.subList(0, 10), rows(list));
        // Pulling up from the end appends the next page, so the rows grow from 10 to 20 and then
        // to 24.
        pull(list, true);
        Ui.waitFor("page 2", () -> rows(list).size() == 20);
        pull(list, true);
        Ui.waitFor("page 3", () -> rows(list).size() == 24);
        assertEquals(all, rows(list));
        // Pulling down from the top reloads the first page instead of appending, which leaves only
        // its 10 rows.
        pull(list, false);
        Ui.waitFor("page 1 again", () -> rows(list).equals(all.subList(0, 10)));

        // The banner is the list's first child, ahead of the job rows.
        ViewPager banner = (ViewPager) list.getRefreshableView().getChildAt(0);
        int shown = banner.getCurrentItem();
        // Idling the main looper a little over four seconds must turn the banner by one page. The
        // (shown + 1) % 2 check means there are two pages, so page 1 wraps to 0.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        assertEquals((shown + 1) % 2, banner.getCurrentItem());
    }

    @Test
    public void homeNextPageIsAskedForOnceWhenTheScrollAndThePullUpBothAsk() throws Exception {
        member();
        // network() is needed so that HELD can stop GetJobs.
        network();
        GeensTabActivity tabs = tabs();
        PullToRefreshListView list = tabs.findViewById(R.id.pullToRefresh);
        ListView lv = list.getRefreshableView();
        // The expected list is the rows now shown plus exactly one more page. A duplicate page
        // request would make the final rows differ from it.
        List<String> all = rows(list);
        all.addAll(jobs("City", WUHAN, "PageIndex", "1"));
        // Holding GetJobs keeps page 2 from arriving, so both the scroll and the pull-up ask while
        // the first request is still out.
        HELD.add("GetJobs");
        // Selecting a row three from the end and then dragging a little brings the list to its
        // end, as a finger would.
        lv.setSelection(lv.getCount() - 3);
        Ui.settle();
        drag(lv, 300, -20); // the finger scrolls to the end, where the list asks for page 2
        Ui.settle();
        pull(list, true); // and pulls on before page 2 comes
        Ui.settle();
        letGo();
        Ui.waitFor("page 2", () -> rows(list).size() >= 20);
        Ui.settle();
        assertEquals(all, rows(list));
    }

    @Test
    public void lostConnectionIsShownAndEndsEachSpinnerAndTheHomeListStillComes() throws Exception {
        // Collecting job 1 first gives the collections tab one row to show before its request is
        // made to fail.
        String id = "" + member().getInt("MemberID");
        Accounts.genBReply("action", "CollectJob", "MemberID", id, "JobID", "1");
        network();
        // FAILING takes effect only through the queue network() just installed. With the geocoder
        // failing, the city stays unknown.
        FAILING.addAll(List.of("geocoder", "GetJobDetail"));
        GeensTabActivity tabs = tabs(); // waits for the first page, asked for though the city is unknown
        Screens.launch(XiangActivity.class, Screens.intent(XiangActivity.class).putExtra("ID", 1));
        Ui.waitFor("no details", () -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the detail screen's progress dialog must be closed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tabs.findViewById(R.id.options_1).performClick();
        PullToRefreshListView category = Screens.started().get(0).findViewById(R.id.pullToRefresh);
        Ui.waitFor("category list", () -> !rows(category).isEmpty());
        pull(category, false); // the first pull after opening only closes its spinner
        Ui.waitFor("closed", () -> !category.isRefreshing());
        // From here on the category request fails. pullFails checks the error toast and that the
        // spinner stops.
        FAILING.add("GetJobsByCategory");
        pullFails(category, false);
        tabs.findViewById(R.id.jobApplyBtn).performClick();
        // The side menu's job-apply entry opens the member's lists. tab1Btn switches to
        // collections, whose list sits inside frame_container.
        Activity mine = Screens.started().get(0);
        mine.findViewById(R.id.tab1Btn).performClick();
        Ui.settle();
        PullToRefreshListView collected = mine.findViewById(R.id.frame_container).findViewById(R.id.pullToRefresh);
        Ui.waitFor("collections", () -> rows(collected).size() == 1);
        // Both the home list and collections now fail on their next pull.
        FAILING.addAll(List.of("GetJobs", "MemberCollection"));
        pullFails(tabs.findViewById(R.id.pullToRefresh), false);
        pullFails(collected, false);
    }

    @Test
    public void homeCategoryHeaderOpensEachCategorysListAndItsNextPage() throws Exception {
        member();
        GeensTabActivity tabs = tabs();
        // The three options map, in order, to category codes 2, 0 and 1 and to the label shown by
        // each option's first child.
        String[] category = {"2", "0", "1"};
        String[] label = {"高薪兼职", "最新兼职", "热门兼职"};
        int[] option = {R.id.options_1, R.id.options_2, R.id.options_3};
        for (int i = 0; i < 3; i++) {
            assertEquals(label[i], ((TextView) ((ViewGroup) tabs.findViewById(option[i])).getChildAt(0)).getText().toString());
            tabs.findViewById(option[i]).performClick();
            PullToRefreshListView p = Screens.started().get(0).findViewById(R.id.pullToRefresh);
            List<String> page = jobs("action", "GetJobsByCategory", "Category", category[i], "CityID", WUHAN, "PageIndex", "0");
            Ui.waitFor("category list", () -> rows(p).equals(page));
            // Only the first category is also paged: its second page must follow its first.
            if (i == 0) {
                page.addAll(jobs("action", "GetJobsByCategory", "Category", "2", "CityID", WUHAN, "PageIndex", "1"));
                pull(p, true);
                Ui.waitFor("next page", () -> rows(p).equals(page));
            }
        }
        // The fourth option only shows a toast.
        tabs.findViewById(R.id.options_4).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndInstallsTheDownloadedApk() throws Exception {
        // A guest launch is enough here, because ready() has already waited for the update dialog
        // to show.
        GeensTabActivity tabs = tabs();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(update).getTitle());
        assertEquals("最新版本：1.1\n新增结伴兼职\n优化职位搜索\n修复若干问题\n", shadowOf(update).getMessage());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The install intent appears only after the download ends, so the test waits for it.
        Ui.waitFor("installer", () -> (install[0] = Screens.nextIntent()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals(new File(tabs.getExternalFilesDir(null), "GreensJobApk.apk"), apk); // the app's own folder
        // The downloaded file must match the served apk byte for byte. gelin.server is the base
        // URL passed as a system property.
        try (InputStream served = new URL(System.getProperty("gelin.server") + "/GeLinPartTime_v1.0.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The progress dialog's last message reads 100 %, and the tabs close for the installer.
        assertEquals("请稍等，已下载 100 %", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(tabs.isFinishing());
    }

    // 2. pickers

    @Test
    public void cityPickerChangesTheHomeCityAndBackingOutKeepsIt() throws Exception {
        member();
        GeensTabActivity tabs = tabs();
        PullToRefreshListView list = tabs.findViewById(R.id.pullToRefresh);
        List<String> wuhan = rows(list);
        // The picker is first opened and left without a choice. It shows the current city, and the
        // home rows stay as they were.
        tabs.findViewById(R.id.lb_cheng).performClick();
        Activity picker = Screens.started().get(0);
        assertEquals("武汉市", Ui.text(picker, R.id.cityName));
        picker.finish();
        Screens.returnResultAndSettle(tabs, picker);
        assertEquals(wuhan, rows(list));

        tabs.findViewById(R.id.lb_cheng).performClick();
        picker = Screens.started().get(0);
        pickCity(picker, "湖北省", 1); // 宜昌市
        Screens.returnResultAndSettle(tabs, picker);
        // Querying with province 17 (the parent ID asserted for Wuhan) and city 171 gives one job,
        // and the home list must show exactly that job.
        List<String> yichang = jobs("Province", "17", "City", "171");
        assertEquals(1, yichang.size());
        Ui.waitFor("Yichang's jobs", () -> rows(list).equals(yichang));
        assertEquals("宜昌市", tabs.application.getGeocoderEntity().getName());
    }

    @Test
    public void resumeKeepsItsSavedCountyWhenTheSchoolIsPickedInAnotherCity() throws Exception {
        JSONObject me = member();
        // The resume is seeded on the server with county 1593 and school 1. The reply becomes the
        // session, so the screen starts from the saved values.
        JSONObject seeded = Accounts.genBReply("action", "UptMember", "MemberID", "" + me.getInt("MemberID"),
                "Name", "李四", "Height", "170", "Weight", "55", "CountyID", "1593", "UniversityID", "1", "Sex", "1")
                .getJSONArray("Data").getJSONObject(0);
        CurrentUser.login(seeded);
        ResumeActivtiy resume = Screens.launch(ResumeActivtiy.class);
        assertEquals("武汉大学", Ui.text(resume, R.id.jl_UniversityID));
        resume.findViewById(R.id.jl_UniversityID).performClick();
        Activity schools = Screens.started().get(0);
        ListView sl = schools.findViewById(R.id.sel_pullview);
        Ui.waitFor("schools", () -> sl.getAdapter().getCount() > 2);
        // The school list's right-hand title button opens the city picker. Picking Shanghai's
        // first city reloads the list with that city's schools.
        schools.findViewById(R.id.navibarback_tv_right).performClick();
        Activity picker = Screens.started().get(0);
        pickCity(picker, "上海市", 0);
        Screens.returnResultAndSettle(schools, picker);
        Ui.waitFor("Shanghai's schools", () -> sl.getAdapter().getCount() == 4); // header, two schools, footer
        assertEquals("上海市", Ui.text(schools, R.id.navibarback_tv_right));
        // Position 2 is the second school, since position 0 holds the header row.
        sl.performItemClick(null, 2, sl.getItemIdAtPosition(2));
        Screens.returnResultAndSettle(resume, schools);
        assertEquals("同济大学", Ui.text(resume, R.id.jl_UniversityID));
        resume.findViewById(R.id.jl_bc).performClick();
        Ui.waitFor("saved", resume::isFinishing);
        JSONObject saved = Accounts.genBMember(me.getString("Account")).getJSONArray("Resume").getJSONObject(0);
        assertEquals("同济大学", saved.getString("UniversityName"));
        // Picking a school in another city must not change the saved county.
        assertEquals("洪山区", saved.getString("CountyName"));
        assertEquals("1", saved.getString("Sex")); // the saved 男 stays
    }

    // 3. search

    @Test
    public void searchOpensTheResultsAndTheirFurtherPages() throws Exception {
        member();
        SearchActivity search = Screens.launch(SearchActivity.class);
        // chip(row, option) taps a filter chip. The sou button then starts the results screen.
        chip(search, 0, 0); // 职位类型: 兼职
        chip(search, 3, 0); // 结算方式: 日结
        search.findViewById(R.id.sou).performClick();
        PullToRefreshListView p = results();
        // The results must match GetJobs with JobProperty 1 and PayCategory 1, which spans more
        // than one page of 10.
        List<String> all = jobs("JobProperty", "1", "PayCategory", "1", "PageIndex", "0");
        all.addAll(jobs("JobProperty", "1", "PayCategory", "1", "PageIndex", "1"));
        assertTrue(all.size() > 10);
        assertEquals(all.subList(0, 10), rows(p));
        pull(p, true);
        Ui.waitFor("page 2", () -> rows(p).equals(all));

        ((EditText) search.findViewById(R.id.zhiwei)).setText("布展");
        // The keyword plus a category chip on the same search screen must narrow the results to
        // one job.
        chip(search, 1, 1); // 职位分类: 会展
        search.findViewById(R.id.sou).performClick();
        assertEquals(List.of("人才招聘会布展"), rows(results()));
    }

    // 4. job detail

    @Test
    public void jobDetailAppliesCollectsCallsSharesAndShowsTheMap() throws Exception {
        String id = "" + member().getInt("MemberID");
        GeensTabActivity tabs = tabs();
        PullToRefreshListView list = tabs.findViewById(R.id.pullToRefresh);
        // Position 5 of the home list opens the first job row, as the name check below shows, so
        // header views fill positions 0 to 4.
        list.getRefreshableView().performItemClick(null, 5, 0);
        XiangActivity detail = (XiangActivity) Screens.started().get(0);
        // The job is fetched from the server by the ID the detail screen was started with. It
        // supplies the content, phone, share and map fields compared below.
        JSONObject job = Accounts.genBReply("action", "GetJobDetail", "JobID",
                "" + detail.getIntent().getIntExtra("ID", 0)).getJSONArray("Data").getJSONObject(0);
        String name = rows(list).get(0);
        Ui.waitFor("details", () -> Ui.text(detail, R.id.xiang_name).equals(name));
        // Content stores line breaks as [n], and the screen shows them as real newlines.
        assertEquals(job.getString("Content").replace("[n]", "\n"), Ui.text(detail, R.id.xiang_Content));

        detail.findViewById(R.id.baoming).performClick();
        Ui.waitFor("applied", () -> jobs("action", "MemberApplication", "MemberID", id).equals(List.of(name)));
        // A second apply tap is refused with a toast rather than sending another application.
        detail.findViewById(R.id.baoming).performClick();
        assertEquals("正在报名，请不要重复点击", ShadowToast.getTextOfLatestToast());
        // The fenxiang button collects the job, and the server's collection list then holds just
        // this one.
        detail.findViewById(R.id.fenxiang).performClick();
        Ui.waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(name), jobs("action", "MemberCollection", "MemberID", id));

        // The zixun button dials the job's phone, and tousu opens the feedback screen.
        detail.findViewById(R.id.zixun).performClick();
        assertEquals(Uri.parse("tel:" + job.getString("Phone")), Screens.nextIntent().getData());
        detail.findViewById(R.id.tousu).performClick();
        assertTrue(Screens.started().get(0) instanceof FeedbackActivity);
        // Sharing through dialog item 0 hands UMSocial the job's ShareTitle and ShareUrl.
        detail.findViewById(R.id.share_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Ui.settle();
        assertEquals(job.getString("ShareTitle"), UMSocial.getLastShare().title);
        assertEquals(job.getString("ShareUrl"), UMSocial.getLastShare().url);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The map screen gets the job's coordinates as extras and shows its address.
        detail.findViewById(R.id.jobMapBtn).performClick();
        MapActivity map = (MapActivity) Screens.started().get(0);
        assertEquals(job.getDouble("Latitude"), map.getIntent().getDoubleExtra("Latitude", 0), 0);
        assertEquals(job.getDouble("Longitude"), map.getIntent().getDoubleExtra("Longitude", 0), 0);
        assertEquals(job.getString("Address"), Ui.text(map, R.id.map_tv_address));
    }

    @Test
    public void guestsAreAskedToLogInAndCannotActOnJobs() throws Exception {
        GeensTabActivity tabs = tabs();
        ((PullToRefreshListView) tabs.findViewById(R.id.pullToRefresh)).getRefreshableView().performItemClick(null, 5, 0);
        AlertDialog login = Ui.loginAsked();
        tap(login, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.started().get(0) instanceof LoginActivity);
        // A guest's resume tap is refused with a toast, and the job-apply entry starts nothing.
        tabs.findViewById(R.id.jianli).performClick();
        assertEquals("请用会员登录", ShadowToast.getTextOfLatestToast());
        tabs.findViewById(R.id.jobApplyBtn).performClick();
        assertTrue(Screens.started().isEmpty());

        XiangActivity detail = Screens.launch(XiangActivity.class,
                Screens.intent(XiangActivity.class).putExtra("ID", 1));
        Ui.waitFor("details", () -> Ui.text(detail, R.id.xiang_name).length() > 0);
        // On a detail opened directly, a guest's apply, collect, call and complaint buttons start
        // nothing; only the map opens.
        for (int b : new int[] {R.id.baoming, R.id.fenxiang, R.id.zixun, R.id.tousu}) {
            detail.findViewById(b).performClick();
        }
        assertTrue(Screens.started().isEmpty());
        detail.findViewById(R.id.jobMapBtn).performClick();
        assertTrue(Screens.started().get(0) instanceof MapActivity);
        // An ID with no job behind it shows a toast.
        Screens.launch(XiangActivity.class, Screens.intent(XiangActivity.class).putExtra("ID", 99999));
        Ui.waitFor("no such job", () -> "该职位不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // 5. side menu

    @Test
    public void resumeSavesPhotoFieldsCountyAndSchool() throws Exception {
        JSONObject me = member();
        GeensTabActivity tabs = tabs();
        tabs.findViewById(R.id.jianli).performClick();
        ResumeActivtiy resume = (ResumeActivtiy) Screens.started().get(0);
        resume.findViewById(R.id.jl_bc).performClick();
        // Saving checks the name first, then the height (where 0 counts as missing), then the
        // region.
        assertEquals("请填入姓名", ShadowToast.getTextOfLatestToast());
        Ui.type(resume, R.id.jl_Name, "张三");
        Ui.type(resume, R.id.jl_Height, "0");
        resume.findViewById(R.id.jl_bc).performClick();
        assertEquals("请填入身高", ShadowToast.getTextOfLatestToast());
        Ui.type(resume, R.id.jl_Height, "172");
        Ui.type(resume, R.id.jl_Weight, "60");
        Ui.type(resume, R.id.jl_Address, "武昌区");
        ((RadioGroup) resume.findViewById(R.id.radioGroup)).check(R.id.radioFemale);
        resume.findViewById(R.id.jl_bc).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

        // A photo is attached before the county is picked.
        photo(resume, R.id.jl_Image);
        resume.findViewById(R.id.jl_CountyID).performClick();
        Activity county = Screens.started().get(0);
        ExpandableListView tree = county.findViewById(R.id.sel_address_exlist);
        // Each province's child view is itself an ExpandableListView, whose groups are expanded to
        // reach the districts.
        ExpandableListView districts = (ExpandableListView) ((ParentAdapter) tree.getExpandableListAdapter())
                .getChildView(group(tree, "湖北省"), 0, false, null, tree);
        districts.expandGroup(0);
        DataEntity province = new DataEntity("1", "省"); // whose one city has no Child list
        // Building and expanding such a province must not throw; the view is then discarded.
        province.Child = new ArrayList<>(List.of(new DataEntity("2", "市")));
        ((ExpandableListView) new ParentAdapter(county, new ArrayList<>(List.of(province)))
                .getChildView(0, 0, false, null, tree)).expandGroup(0);
        // District (0, 0) of the first city is picked. The packed position is converted to the
        // flat position that performItemClick needs.
        districts.performItemClick(null, districts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Screens.returnResultAndSettle(resume, county);
        assertEquals("洪山区", Ui.text(resume, R.id.jl_CountyID));
        resume.findViewById(R.id.jl_UniversityID).performClick();
        Activity schools = Screens.started().get(0);
        ListView sl = schools.findViewById(R.id.sel_pullview);
        Ui.waitFor("schools", () -> sl.getAdapter().getCount() > 2);
        // Position 2 is again the second school in the list.
        sl.performItemClick(null, 2, sl.getItemIdAtPosition(2));
        Screens.returnResultAndSettle(resume, schools);
        resume.findViewById(R.id.jl_bc).performClick();
        Ui.waitFor("saved", resume::isFinishing);
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());

        JSONObject saved = Accounts.genBMember(me.getString("Account")).getJSONArray("Resume").getJSONObject(0);
        // Sex reads 0 for the female radio button, and the saved county and school are the ones
        // picked.
        assertEquals("张三 172 60 0 洪山区 华中科技大学", saved.getString("Name") + " " + saved.getString("Height") + " "
                + saved.getString("Weight") + " " + saved.getString("Sex") + " " + saved.getString("CountyName") + " "
                + saved.getString("UniversityName"));
        // The image URL stored on the server is the one the session holds, and it serves real
        // bytes.
        assertEquals(saved.getString("Image"), CurrentUser.getJl_Image());
        assertTrue(new URL(saved.getString("Image")).openStream().readAllBytes().length > 100);
    }

    @Test
    public void jobSettingsFilterTheHomeListUntilLogOut() throws Exception {
        JSONObject me = member();
        network();
        GeensTabActivity tabs = tabs();
        tabs.findViewById(R.id.jobSettingBtn).performClick();
        Activity setting = Screens.started().get(0);
        // Options 1 and 2 of the property and pay dialogs are picked.
        choose(setting, R.id.jobPropertyBtn, 1); // 兼职
        choose(setting, R.id.payCategoryBtn, 2); // 周结
        assertEquals("周结", Ui.text(setting, R.id.payCategoryBtn));
        // GetJobs is held before saving, so the home reload stays outstanding while the list is
        // dragged.
        HELD.add("GetJobs");
        setting.findViewById(R.id.submitBtn).performClick();
        Ui.waitFor("saved", setting::isFinishing);
        ListView lv = ((PullToRefreshListView) tabs.findViewById(R.id.pullToRefresh)).getRefreshableView();
        drag(lv, 300, -30); // the list is scrolled while its new first page is on its way
        Ui.settle();
        // The list must still have rows on screen while the reload is pending.
        assertNotEquals("a blank list", 0, lv.getChildCount());
        letGo();
        List<String> filtered = jobs("City", WUHAN, "JobProperty", "1", "PayCategory", "2");
        // Five Wuhan jobs match JobProperty 1 and PayCategory 2, and the home list must show
        // exactly those.
        assertEquals(5, filtered.size());
        Ui.waitFor("filtered home list", () -> rows(tabs.findViewById(R.id.pullToRefresh)).equals(filtered));
        JSONObject saved = Accounts.genBMember(me.getString("Account"));
        // The choice is stored on the member as JJobPropertyID and JPayCategoryID.
        assertEquals("1 2", saved.getInt("JJobPropertyID") + " " + saved.getInt("JPayCategoryID"));
        assertEquals("周结", Ui.text(Screens.launch(JobSettingActivity.class), R.id.payCategoryBtn));

        // logging out leaves a guest, whose home list has no member's settings
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Accepting the logout confirm clears the session and the member file and closes the tabs.
        tabs.findViewById(R.id.ch_tuichu).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录", shadowOf(confirm).getMessage());
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, CurrentUser.getMemberID());
        assertFalse(new File(GeLinApp.getInstance().getApplicationPath()).exists());
        assertTrue(tabs.isFinishing());
        // After entering as a guest from the login screen, the list returns to all Wuhan jobs,
        // without the member's filter.
        Screens.started().get(0).findViewById(R.id.youke).performClick();
        GeensTabActivity guest = ready((GeensTabActivity) Screens.started().get(0));
        assertEquals(jobs("City", WUHAN), rows(guest.findViewById(R.id.pullToRefresh)));
    }

    @Test
    public void myApplicationsAndCollectionsPageThroughTheMembersJobs() throws Exception {
        String id = "" + member().getInt("MemberID");
        // Twelve collections make two pages (10 and 2), and one application goes to job 3.
        for (int job = 1; job <= 12; job++) {
            Accounts.genBReply("action", "CollectJob", "MemberID", id, "JobID", "" + job);
        }
        Accounts.genBReply("action", "ApplyJob", "MemberID", id, "JobID", "3");
        GeensTabActivity tabs = tabs();
        tabs.findViewById(R.id.jobApplyBtn).performClick();
        Activity mine = Screens.started().get(0);
        PullToRefreshListView applied = mine.findViewById(R.id.pullToRefresh);
        Ui.waitFor("applications", () -> rows(applied).equals(jobs("action", "MemberApplication", "MemberID", id)));

        mine.findViewById(R.id.tab1Btn).performClick();
        Ui.settle();
        PullToRefreshListView collected = mine.findViewById(R.id.frame_container).findViewById(R.id.pullToRefresh);
        // The expected collections are pages 0 and 1 in order.
        List<String> all = jobs("action", "MemberCollection", "MemberID", id, "PageIndex", "0");
        all.addAll(jobs("action", "MemberCollection", "MemberID", id, "PageIndex", "1"));
        Ui.waitFor("collections", () -> rows(collected).size() == 10);
        pull(collected, true);
        Ui.waitFor("more collections", () -> rows(collected).size() > 10);
        // Settling after the count passes 10 lets any further append land before the exact
        // comparison.
        Ui.settle();
        assertEquals(all, rows(collected));
        // Position 1 opens the first collection, since one header row comes before it.
        collected.getRefreshableView().performItemClick(null, 1, 0);
        Activity detail = Screens.started().get(0);
        Ui.waitFor("details", () -> Ui.text(detail, R.id.xiang_name).equals(all.get(0)));
    }

    @Test
    public void menuOpensMoreAndSendsFeedback() throws Exception {
        JSONObject me = member();
        GeensTabActivity tabs = tabs();
        // The more-entry opens a screen titled with the more label.
        tabs.findViewById(R.id.ch_gengduo).performClick();
        assertEquals("更多", Ui.text(Screens.started().get(0), R.id.titleName));
        tabs.findViewById(R.id.ch_tousu).performClick();
        Activity feedback = Screens.started().get(0);
        Ui.type(feedback, R.id.kes, "希望多些周末兼职");
        feedback.findViewById(R.id.tijiao).performClick();
        Ui.waitFor("thanks", () -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // The feedback earns the member a Reward of 2 in the ranking.
        assertEquals("2", ranked(me.getInt("MemberID")).getString("Reward"));
    }

    // 6. second tab, 8. release (nothing starts it)

    @Test
    public void postedJobShowsInMyPostedJobsAndTheRankingCountsIt() throws Exception {
        JSONObject me = member();
        // Three tries in order: all fields empty, a five-digit phone, and a valid phone with a
        // photo. Only the last one is posted.
        String[][] tries = {{"", "", ""}, {"周末发传单", "李先生", "12345"}, {"周末发传单", "李先生", "13912345678"}};
        for (String[] t : tries) {
            ReleaseActivity release = Screens.launch(ReleaseActivity.class);
            Ui.type(release, R.id.Name, t[0]);
            Ui.type(release, R.id.Contact, t[1]);
            Ui.type(release, R.id.Phone, t[2]);
            if (t == tries[2]) {
                photo(release, R.id.Image);
            }
            release.findViewById(R.id.fabu_tj).performClick();
        }
        // Only after the last try's success toast are both earlier refusals checked as shown.
        Ui.waitFor("posted", () -> "发布成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("职位名称不能为空！") && ShadowToast.showedToast("电话格式不规范！"));

        GeensTabActivity tabs = tabs();
        // The second tab shows the ranking list.
        show(tabs);
        ListView ranking = tabs.findViewById(R.id.listview_pai);
        Ui.waitFor("ranking", () -> ranking.getAdapter().getCount() > 0);
        JSONObject mine = ranked(me.getInt("MemberID"));
        assertEquals("10", mine.getString("Reward"));
        // Row No - 1 of the ranking adapter is this member's row, showing the nickname and a
        // Reward of 10.
        View row = ranking.getAdapter().getView(mine.getInt("No") - 1, null, ranking);
        assertEquals(me.getString("NickName") + " 10", Ui.text(row, R.id.NickName) + " " + Ui.text(row, R.id.Reward));
        int ranked = ranking.getAdapter().getCount();
        // Dragging to the end loads again but must add no rows.
        loadMore(ranking);
        assertEquals(ranked, ranking.getAdapter().getCount());

        // tab1Btn switches to the member's posted jobs, where the single post shows as pending
        // review.
        tabs.findViewById(R.id.tab1Btn).performClick();
        Ui.settle();
        ListView posted = tabs.findViewById(R.id.listview_xiu);
        Ui.waitFor("my posted jobs", () -> posted.getAdapter().getCount() == 1);
        View job = posted.getAdapter().getView(0, null, posted);
        assertEquals("周末发传单 待审核", Ui.text(job, R.id.Title) + " " + Ui.text(job, R.id.Reply));
        loadMore(posted);
        assertEquals(1, posted.getAdapter().getCount());
    }

    // 7. crash handler

    @Test
    public void crashIsReportedAndTheTabsRestart() throws Exception {
        member();
        GeensTabActivity tabs = tabs();
        show(tabs);
        // The jia button on the second tab throws a NullPointerException. The test catches it and
        // hands it to the default handler, as an uncaught crash would be.
        NullPointerException crash = assertThrows(NullPointerException.class, () -> tabs.findViewById(R.id.jia).performClick());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.interrupted(); // the handler interrupts the crashed thread, here the test's
        // The handler submits a crash log, closes the tabs, starts GeensTabActivity again and
        // kills the process.
        Ui.waitFor("crash log sent", () -> "错误日志已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tabs.isFinishing());
        assertEquals(GeensTabActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void crashBeforeAnyScreenOfThisVersionIsLeftToTheDefaultHandler() {
        // With no screen of this version started, the handler neither restarts the tabs nor kills
        // the process.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertNull(Screens.nextIntent());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void networkCheckWorksWithoutAMobileRadio() {
        Context app = GeLinApp.getInstance();
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet on Wi-Fi
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With no mobile NetworkInfo, isMobileNetwork answers false, and Wi-Fi still counts as
        // available.
        assertFalse(NetWorkAvailable.getInstance().isMobileNetwork(app));
        assertTrue(NetWorkAvailable.getInstance().isNetworkAvailable(app));
    }

    // 8. screens nothing starts

    @Test
    public void nicknameAndAvatarAreSaved() throws Exception {
        JSONObject me = member();
        UserNameActivity name = Screens.launch(UserNameActivity.class);
        assertEquals(me.getString("NickName"), Ui.text(name, R.id.NickName));
        Ui.type(name, R.id.NickName, "");
        // An empty nickname is refused with a toast.
        name.findViewById(R.id.geren_bc).performClick();
        assertEquals("昵称名称不能为空！", ShadowToast.getTextOfLatestToast());
        // A new screen is used for the valid save, with a nickname and a photo.
        UserNameActivity again = Screens.launch(UserNameActivity.class);
        Ui.type(again, R.id.NickName, "小兼");
        photo(again, R.id.jl_Image);
        again.findViewById(R.id.geren_bc).performClick();
        Ui.waitFor("saved", again::isFinishing);
        JSONObject mine = Accounts.genBMember(me.getString("Account"));
        assertEquals("小兼", mine.getString("NickName"));
        assertEquals(mine.getString("VirtualImage"), CurrentUser.getVirtualImage());
        // The session's avatar matches the server's VirtualImage, which points under /Uploads/.
        assertTrue(CurrentUser.getVirtualImage().contains("/Uploads/"));
    }

    @Test
    public void appSettingsOpenPasswordAndLogOutAndCommunityShows() throws Exception {
        member();
        AppSettingActivity settings = Screens.launch(AppSettingActivity.class);
        settings.findViewById(R.id.passwordBtn).performClick();
        assertTrue(Screens.started().get(0) instanceof ResetPasswordActivity);
        settings.findViewById(R.id.logoutBtn).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(Screens.started().get(0) instanceof LoginActivity);
        // The community screen shows no text at all.
        assertEquals(List.of(), Ui.texts(Screens.launch(ShequActivity.class)));
    }

    // helpers

    /** A signed-in member. */
    private static JSONObject member() {
        return Accounts.genB(Accounts.newPhone());
    }

    private static JSONObject ranked(int memberId) throws Exception {
        // Reads the full ranking from the server's Ranking reply.
        JSONArray rows = Accounts.genBReply("action", "Ranking").getJSONArray("Data").getJSONObject(0)
                .getJSONArray("Ranking");
        // The loop has no upper bound. If the member is absent, getJSONObject throws JSONException
        // past the end, and the test fails there.
        for (int i = 0; ; i++) {
            if (rows.getJSONObject(i).getString("MemberID").equals("" + memberId)) {
                return rows.getJSONObject(i);
            }
        }
    }

    /** Job names of a Gen B job list reply (GetJobs unless an action is given). */
    private static List<String> jobs(String... kv) {
        // If the first key is "action", the caller supplies it; otherwise action GetJobs is put in
        // front. For example, jobs("City", "170") sends action GetJobs, City 170.
        List<String> args = new ArrayList<>(kv[0].equals("action") ? List.of() : List.of("action", "GetJobs"));
        args.addAll(List.of(kv));
        try {
            JSONArray data = Accounts.genBReply(args.toArray(new String[0])).getJSONArray("Data");
            List<String> out = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                out.add(data.getJSONObject(i).getString("Name"));
            }
            return out;
        } catch (Exception e) {
            // Checked exceptions become AssertionError, so jobs can be called inside Ui.waitFor
            // lambdas.
            throw new AssertionError(e);
        }
    }

    /** The job names the list's rows show. */
    private static List<String> rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // Unwraps the HeaderViewListAdapter so header and footer views are skipped. Each row is
        // built fresh with getView and read through its Name view.
        Adapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(Ui.text(a.getView(i, null, lv), R.id.Name));
        }
        return out;
    }

    /** The tabs, the device located in Wuhan; waits for the home jobs and the update offer. */
    private static GeensTabActivity tabs() {
        // Simulating a GPS fix near Wuhan before launch lets the home screen locate the city.
        // Idling the looper delivers the fix first.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.593);
        here.setLongitude(114.305);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        return ready(Screens.launch(GeensTabActivity.class));
    }

    private static GeensTabActivity ready(GeensTabActivity tabs) {
        PullToRefreshListView list = tabs.findViewById(R.id.pullToRefresh);
        // Waits for the first home rows and for the update dialog that every launch shows, so
        // later dialog checks start from a settled screen.
        Ui.waitFor("home jobs", () -> !rows(list).isEmpty());
        Ui.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return tabs;
    }

    private static void show(GeensTabActivity tabs) {
        ((ViewGroup) tabs.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        Ui.settle();
    }

    private static PullToRefreshListView results() {
        // Waits until the search screen has started its results screen, then returns that screen's
        // list.
        Ui.waitFor("results", () -> shadowOf(Screens.app()).peekNextStartedActivity() != null);
        return Screens.started().get(0).findViewById(R.id.pullToRefresh);
    }

    /** Pulls the list down from its top or up from its end, as a finger does. */
    private static void pull(PullToRefreshListView p, boolean up) {
        ListView lv = p.getRefreshableView();
        // Selecting the last row (pulling up) or the first row (pulling down), then idling, puts
        // the list at the edge where a drag triggers the pull. The drag moves 60 px per step.
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        ShadowLooper.idleMainLooper();
        drag(p, 300, up ? -60 : 60);
    }

    /** Pulls the list while its request fails: the failure is shown and the spinner stops. */
    private static void pullFails(PullToRefreshListView p, boolean up) {
        // Counting toasts first lets the wait tell a new toast from an old one with the same text.
        int shown = ShadowToast.shownToastCount();
        pull(p, up);
        // The spinner must be running right after the pull. Then a new toast must appear with the
        // server-fault text, and the spinner must have stopped.
        assertTrue(p.isRefreshing());
        Ui.waitFor("the failure", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("服务器故障，请稍后...", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isRefreshing());
    }

    /** The app's requests from now on go through a network where FAILING and HELD apply. */
    private static void network() throws Exception {
        // Requests that are neither held nor failing still go to the real server through a
        // HurlStack network.
        BasicNetwork real = new BasicNetwork(new HurlStack());
        // The second argument is the Network the queue calls for every request, so the HELD and
        // FAILING checks run on the queue's network threads, not the main thread.
        RequestQueue queue = new RequestQueue(new NoCache(), r -> {
            // Pulls the action value out of the form body. For example, "a=1&action=GetJobs&b=2"
            // gives "GetJobs". A body without action stays whole and matches nothing.
            String action = new String(r.getBody(), StandardCharsets.UTF_8).replaceAll("(^|.*&)action=([^&]*).*", "$2");
            if (HELD.contains(action)) {
                // Blocks on HOLD before the FAILING check, so a held request can also fail once it
                // is let go.
                HOLD.acquireUninterruptibly();
            }
            if (FAILING.contains(action)) {
                // NoConnectionError reaches the app the way a dropped connection would.
                throw new NoConnectionError();
            }
            return real.performRequest(r);
        });
        // The new queue is started and put in SimpleHttpRequest's requestQueue field, and the
        // RequestQueue that FreshProcess.set returns is stopped.
        queue.start();
        ((RequestQueue) FreshProcess.set(SimpleHttpRequest.class, "requestQueue", queue)).stop();
        // Both sets are static and kept across tests, so they are emptied each time a new queue
        // goes in.
        FAILING.clear();
        HELD.clear();
    }

    /** Lets the held requests go on. */
    private static void letGo() {
        // HELD is cleared before the release, so requests arriving afterwards no longer block on
        // HOLD.
        HELD.clear();
        // Releases one permit for each thread waiting on HOLD.
        HOLD.release(HOLD.getQueueLength());
    }

    /** Drags a LoadListView to its end and lets its delayed load and the reply come. */
    private static void loadMore(ListView list) {
        // A drag from y 20 upward by 60 px a step reaches the list's end. The footer appearing and
        // then vanishing marks the start and the end of the load.
        drag(list, 20, -60);
        Ui.waitFor("the load to start", () -> list.getFooterViewsCount() > 0);
        Ui.waitFor("the load", () -> list.getFooterViewsCount() == 0);
    }

    /**
     * Sends a down event, eight moves 10 ms apart and an up event, all at x 100. For example, y
     * 300 with step -60 moves to 240, 180 and so on down to -180, and lifts there.
     */
    private static void drag(View v, float y, float step) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + step * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + step * 8, 0));
    }

    /** Taps option `option` of row `row` of the search screen's filter chips. */
    private static void chip(SearchActivity search, int row, int option) {
        ListView list = search.findViewById(R.id.list);
        // Scrolls the filter row into view and idles the looper to lay it out. The child index is
        // the row minus the first visible position, because a ListView only keeps visible rows as
        // children.
        list.setSelection(row);
        ShadowLooper.idleMainLooper();
        GridView grid = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.pGridView);
        grid.getChildAt(option).findViewById(R.id.ss_leirong).performClick();
    }

    /** Opens a job setting's choice dialog and taps an option. */
    private static void choose(Activity setting, int button, int option) {
        setting.findViewById(button).performClick();
        // Picks the option from the dialog's list, and the dialog must close on that pick.
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.listView)).performItemClick(null, option, option);
        assertFalse(d.isShowing());
    }

    /** In the city picker (mode 1), taps city `city` of the named province. */
    private static void pickCity(Activity picker, String province, int city) {
        ExpandableListView tree = picker.findViewById(R.id.sel_address_exlist);
        int g = group(tree, province);
        // The province group is expanded first, so its cities have flat positions to click. The
        // picker must close once a city is chosen.
        tree.expandGroup(g);
        tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, city)), 0);
        assertTrue(picker.isFinishing());
    }

    private static int group(ExpandableListView tree, String name) {
        // Searches the groups by DataEntity Name with no upper bound, returning the first match.
        for (int g = 0; ; g++) {
            if (name.equals(((DataEntity) tree.getExpandableListAdapter().getGroup(g)).Name)) {
                return g;
            }
        }
    }

    /** Taps the picture button and answers the gallery with a picture. */
    private static void photo(Activity a, int button) {
        // The button must open the gallery with ACTION_GET_CONTENT.
        a.findViewById(button).performClick();
        Intent gallery = Screens.nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 600 by 600 solid picture is compressed to JPEG and registered at a content URI in the
        // shadow resolver, so the app can read its bytes.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://gallery.test/picture/7");
        shadowOf(Screens.app().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // The URI is delivered to the screen as a RESULT_OK gallery result.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void tap(AlertDialog dialog, int button) {
        // Idles the looper after the click, so the dialog's handler runs before the next check.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
