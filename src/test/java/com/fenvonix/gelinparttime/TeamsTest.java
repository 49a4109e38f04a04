/*
 * Tests teams, buddy part-time jobs and topics end to end. Data is seeded by posting actions
 * straight to the server, the real screens are driven under Robolectric, and the outcome is then
 * checked by querying the server again. q is the single path to the DynamicDataHandler actions,
 * and member, topic, byPublisher, comment and team are built on it. The screen helpers advance the
 * main looper and read list rows with their header offsets, popups and choice dialogs.
 * Accounts.logIn signs the app in as a member, while member only registers one. This lets a test
 * act as one account on screen while owning data as another. Seeding happens before a screen is
 * launched, because screens load their lists when they open.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import com.fenvonix.gelinparttime.adapter.TopicCommentAdapter;
import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.entity.Buddy;
import com.fenvonix.gelinparttime.entity.Dialogue;
import com.fenvonix.gelinparttime.entity.Job;
import com.fenvonix.gelinparttime.entity.ResumeMember;
import com.fenvonix.gelinparttime.entity.Team;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.ui.MainActivity;
import com.fenvonix.gelinparttime.ui.buddy.*;
import com.fenvonix.gelinparttime.ui.job.CityListActivity;
import com.fenvonix.gelinparttime.ui.home.PartTimeActivity;
import com.fenvonix.gelinparttime.ui.person.CreateTopicActivity;
import com.fenvonix.gelinparttime.ui.person.DialogueActivity;
import com.fenvonix.gelinparttime.ui.person.InviteActivity;
import com.fenvonix.gelinparttime.ui.person.ShareActivity;
import com.fenvonix.gelinparttime.util.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Teams, buddy part-time and topics (Gen A Buddy and Hot tabs), through the real screens and the stand-in. */
@RunWith(ServerTestRunner.class)
public class TeamsTest {

    // ---------------------------------------------------------------- the stand-in

    /** Posts an action to /DynamicDataHandler.ashx (lists default to page 0 of 20) and returns its Data. */
    private static JSONArray q(String action, String... keyValues) throws Exception {
        // "action" and its name go first, followed by the caller's pairs in order. For example,
        // q("MyTeam", "memberAccountKey", k) posts action=MyTeam, memberAccountKey=k.
        String[] kv = new String[keyValues.length + 2];
        kv[0] = "action";
        kv[1] = action;
        System.arraycopy(keyValues, 0, kv, 2, keyValues.length);
        JSONObject reply = new JSONObject(Ui.post("/DynamicDataHandler.ashx", kv));
        // A null Data becomes an empty array, so callers can check length() == 0 or call has
        // without a null check.
        return reply.isNull("Data") ? new JSONArray() : reply.getJSONArray("Data");
    }

    private static boolean has(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            // optString returns an empty string for a missing key, so an item without the key
            // matches only when value is empty.
            if (value.equals(items.getJSONObject(i).optString(key))) {
                return true;
            }
        }
        return false;
    }

    /** Registers an account without logging the app in; returns its key. */
    private static String member(String user) throws Exception {
        // The registration reply is ignored. The login that follows must succeed for the key to be
        // read, so a failed registration surfaces there as a JSON error.
        Ui.post(Accounts.AUTH, "action", "registration", "userName", user, "userPassword", "pw1234");
        return new JSONObject(Ui.post(Accounts.AUTH, "action", "login", "username", user, "userPassword", "pw1234"))
                .getJSONArray("Data").getJSONObject(0).getString("ID");
    }

    private static String unique(String prefix) {
        // The suffix is nanoTime modulo 10^8 written in base 36, at most six characters. For
        // example, 12345678 gives "7clzi". This keeps names and remarks distinct between runs, so
        // searches and find match only this test's data.
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** Publishes a topic (as CreateTopicActivity sends it) and returns its key. */
    private static String topic(String publisher, String category, String remark, String jobKeys) throws Exception {
        // The topic is published through q, so it carries the same fields the screen sends.
        // jobKeys is a comma-separated list of job IDs, or empty for no jobs.
        q("ReleaseHotMessage", "nSign", "1", "messageTitle", "题", "messageCategoryKey", category,
                "messagePropertyKey", "1", "messageRemark", remark, "publisher", publisher, "jobKeys", jobKeys);
        // The key is the first entry of the publisher's list in that category. If one publisher
        // has several topics there, it is whichever one that listing puts first.
        return byPublisher(publisher, category).getJSONObject(0).getString("ID");
    }

    private static JSONArray byPublisher(String publisher, String category) throws Exception {
        return q("GetHotMessagesByPublisher", "publisher", publisher, "hotMessageCategoryID", category);
    }

    private static void comment(String member, String topic, String text) throws Exception {
        q("CommentHotMessage", "memberAccountKey", member, "hotMessageKey", topic, "discussParentID", "0",
                "discussName", "热点评论", "discussRemark", text);
    }

    /** Creates a team (as CreateTeamActivity sends it) and returns its key. */
    private static String team(String leader, String name) throws Exception {
        // teamKey "0" asks for a new team. The slogan is built from the name, which the join test
        // relies on when it looks for the slogan on the detail screen.
        q("CreateTeam", "teamKey", "0", "memberAccountKey", leader, "teamImage", "", "teamName", name,
                "teamCategoryKey", "1", "provinceKey", "17", "cityKey", "170", "districtKey", "0",
                "peopleNumber", "10", "teamSlogan", "口号" + name, "teamRemark", "介绍");
        // MyTeam is read for the leader's first team, so each test gives its leader a fresh
        // account with one team.
        return q("MyTeam", "memberAccountKey", leader).getJSONObject(0).getString("ID");
    }

    // ---------------------------------------------------------------- the screens

    private static void frames() {
        // Five idle steps of 50 ms move the main looper on 250 ms in total. This is enough for
        // posted layout and adapter work to run before views are read.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean shows(Activity a, String text) {
        frames();
        // The match is by substring, so a remark such as a name plus a suffix is found inside
        // longer row text.
        return Ui.texts(a).stream().anyMatch(t -> t.contains(text));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and waits for the toast the reply brings. */
    private static void tap(View v, String toast) {
        // The toast record is cleared first, so the wait cannot be satisfied by a toast left over
        // from an earlier step.
        ShadowToast.reset();
        v.performClick();
        Ui.waitForToast(toast);
    }

    private static ListView list(Activity a, int id) {
        frames();
        return a.findViewById(id);
    }

    private static int rows(ListView list) {
        // Rows are the adapter count without headers or footers. For example, a count of 22 with
        // one header and one load-more footer gives 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Object item(ListView list, int index) {
        // Indexes are row numbers as counted by rows, so they are shifted past the headers to
        // reach the adapter position.
        return list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    /** The shown row of the item at index (scrolled to). */
    private static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // Selecting the position scrolls it into the window. Without this, getChildAt could not
        // reach a row below the visible part.
        list.setSelection(position);
        frames();
        // Children hold only the visible rows, so the position is made relative to the first
        // visible one. For example, position 5 with position 3 at the top gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // The click goes through performItemClick with the row's adapter position and item ID, as
        // a tap on the list would.
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
    }

    /** Index of the first loaded item that matches, loading further pages until it shows. */
    @SuppressWarnings("unchecked")
    private static <T> int find(ListView list, Predicate<T> p) {
        // Nothing is searched until a first page has shown, so an empty list means still loading
        // rather than not found.
        Ui.waitFor("a first page", () -> rows(list) > 0);
        // before is the row count seen before the last load-more. The loop ends only when a
        // load-more plus settle adds no rows. For example, 20 rows without a match load to 21; if
        // the next load-more still leaves 21, the item is reported missing.
        for (int before = -1; before != rows(list); Ui.settle()) {
            for (int i = 0; i < rows(list); i++) {
                // The cast is unchecked. The predicate's type must match what the list's adapter
                // holds, or the test fails with a ClassCastException.
                if (p.test((T) item(list, i))) {
                    return i;
                }
            }
            before = rows(list);
            Ui.tapLoadMore(list);
        }
        throw new AssertionError("not in the list");
    }

    /** The view last put on screen outside the activity's window (a popup). */
    private static View popup(Activity a) {
        // Popups are added through the window manager as separate views, and the newest is last.
        // So this must be called right after the tap that opens the popup.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /** Stores Shenzhen as the city picker (SelExListActivity) does. */
    private static void storeShenzhen() {
        android.content.Context app = Screens.app();
        SPUtil.saveData(app, "SP_PROVINCEID", "19");
        SPUtil.saveData(app, "SP_CITYID", "191");
        SPUtil.saveData(app, "SP_PROVINCE_NAME", "广东省");
        SPUtil.saveData(app, "SP_CITY_NAME", "深圳市");
    }

    /** Picks Shenzhen, Nanshan in the three-level city picker the address button opens, and returns to the caller. */
    private static void pickPlace(CreateTeamActivity a) {
        Ui.click(a, R.id.createteam_btn_address);
        // The address button only starts an intent, so the picker is launched from that intent by
        // hand, and its result is handed back below.
        CityListActivity picker = (CityListActivity) Screens.launch(Screens.nextIntent());
        ExpandableListView list = picker.findViewById(R.id.sel_address_exlist);
        Ui.waitFor("the areas", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter areas = list.getExpandableListAdapter();
        // Every province is searched for the city by its child name, and onClickPosition is called
        // with child index c and district index 0.
        for (int p = 0; p < areas.getGroupCount(); p++) {
            DataEntity province = (DataEntity) areas.getGroup(p);
            for (int c = 0; c < province.Child.size(); c++) {
                if (province.Child.get(c).Name.equals("深圳市")) {
                    picker.onClickPosition(p, c, 0); // 南山区
                }
            }
        }
        // Returning the picker's result is what lets CreateTeamActivity take the place. The stored
        // district key is then checked against the value this pick must leave.
        Screens.returnResult(a, picker);
        assertEquals("1911", SPUtil.getData(a, "SP_DISID", ""));
    }

    private static void pickItem(Activity a, int buttonId, int index) {
        // The latest dialog from before the click is remembered, so the wait passes only for a new
        // dialog whose list has been built.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Ui.click(a, buttonId);
        Ui.waitFor("a choice dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Clicking the item through the shadow runs the dialog's own choice listener, which sets
        // the button text that the tests read back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Lets the screen draw, checks that it asks to log in (Ui.loginAsked) and forgets the dialog. */
    private static void asksToLogIn() {
        frames();
        // The dialog record is reset afterwards, so the next asksToLogIn checks a dialog raised by
        // its own step and not this one.
        Ui.loginAsked();
        ShadowAlertDialog.reset();
    }

    // ---------------------------------------------------------------- Buddy tab

    @Test
    public void buddyTabListsBuddyTopicsPagesOpensATopicAndTheTeamCentre() throws Exception {
        // Twenty-one topics in category "4" fill one page of 20 and spill one onto a second, so
        // the load-more is tested against real data.
        String me = Accounts.logIn(Accounts.newPhone(), "pw1234");
        String tag = unique("结伴");
        for (int i = 0; i < 21; i++) {
            topic(me, "4", tag + "#" + i, "");
        }
        MainActivity main = Screens.launch(MainActivity.class);
        Ui.click(main, R.id.main_select_rb_03);
        ListView list = list(main, R.id.buddy_listview);
        // The test waits for exactly 20 rows, so the first page is complete before load-more is
        // tapped.
        Ui.waitFor("first page", () -> rows(list) == 20);
        Ui.tapLoadMore(list);
        Ui.waitFor("second page", () -> rows(list) > 20);
        // The "#0" topic is searched for across pages with find, since its page depends on the
        // list order.
        int first = find(list, (Buddy b) -> b.Remark.equals(tag + "#0"));
        clickRow(list, first);
        // Screens.next takes the activity that the row click started, here the topic screen opened
        // with that topic.
        TopicCommentActivity topic = Screens.next(TopicCommentActivity.class);
        Ui.waitFor("the topic", () -> shows(topic, tag + "#0"));

        // A city picked on the tab (no district stored) shows that city's teams in the centre.
        String team = unique("广州队");
        // The team is created with its own province, city and district keys. The city picked on
        // the tab next must match them for the team centre to list this team.
        q("CreateTeam", "teamKey", "0", "memberAccountKey", me, "teamImage", "", "teamName", team,
                "teamCategoryKey", "1", "provinceKey", "19", "cityKey", "190", "districtKey", "1901",
                "peopleNumber", "10", "teamSlogan", "口号", "teamRemark", "介绍");
        Screens.pickCity(main, "广东省", "广州市");
        Ui.click(main, R.id.buddy_btn_team_center);
        // The team centre is found through the button's intent, so it shows the city picked on the
        // tab.
        find(list(Screens.next(TeamCenterActivity.class), R.id.teamcenter_listview), (Team t) -> t.Name.equals(team));
    }

    // ---------------------------------------------------------------- teams

    @Test
    public void createTeamWithPickedLogoShowsInMyTeamAndTheStoredPlacesTeamCentre() throws Exception {
        String user = Accounts.newPhone();
        String me = Accounts.logIn(user, "pw1234");
        MyTeamActivity myTeam = Screens.launch(MyTeamActivity.class);
        Ui.settle();
        // With no team yet, the join button answers with a toast only, and no screen is started.
        Ui.click(myTeam, R.id.myteam_btn_join);
        assertEquals("您还没有创建团队,请先创建团队！", toast());
        Ui.click(myTeam, R.id.myteam_btn_edit);
        CreateTeamActivity create = Screens.next(CreateTeamActivity.class);

        // Each press of the confirm button comes before the field it complains about is filled.
        // The expected toasts therefore follow the order in which the create screen checks its
        // fields: image, name, place, then attribute.
        Ui.click(create, R.id.createteam_btn_sure);
        assertEquals("请选择上传图片！", toast());
        Screens.pickPhoto(create, R.id.createteam_rl_editresume);
        Ui.click(create, R.id.createteam_btn_sure);
        assertEquals("请输入团队名称", toast());
        String name = unique("深圳队");
        Ui.type(create, R.id.createteam_edit_name, name);
        Ui.click(create, R.id.createteam_btn_sure);
        assertEquals("请选择团队位置", toast());
        pickPlace(create);
        Ui.type(create, R.id.createteam_edit_num, "8");
        Ui.type(create, R.id.createteam_edit_slogan, "一起干");
        Ui.type(create, R.id.createteam_edit_introduce, "周末兼职");
        Ui.click(create, R.id.createteam_btn_sure);
        assertEquals("请选择团队属性", toast());
        // Choice index 2 must turn into the button text checked next, and into the
        // TeamCategoryName the server returns for the saved team.
        pickItem(create, R.id.createteam_btn_attribute, 2);
        assertEquals("学习小组", Ui.text(create, R.id.createteam_btn_attribute));
        tap(create.findViewById(R.id.createteam_btn_sure), "团队创建成功");

        JSONObject team = q("MyTeam", "memberAccountKey", me).getJSONObject(0);
        // The saved team is checked in a single string, so one failure message shows name, city,
        // category and size together.
        assertEquals(name + " 深圳市 学习小组 8", team.getString("Name") + " " + team.getString("CityName") + " "
                + team.getString("TeamCategoryName") + " " + team.getString("PeopleNumber"));
        // The logo is checked only by its prefix: the gelin.server address followed by /Uploads/,
        // the folder where the picked photo was stored.
        assertTrue(team.getString("Image").startsWith(System.getProperty("gelin.server") + "/Uploads/"));

        MyTeamActivity again = Screens.launch(MyTeamActivity.class);
        // A new MyTeam screen must show the team name, the leader's phone and the edit label,
        // since the account now owns a team.
        Ui.waitFor("my team", () -> shows(again, name) && shows(again, user) && shows(again, "团队修改"));
        find(list(Screens.launch(TeamCenterActivity.class), R.id.teamcenter_listview), (Team t) -> t.Name.equals(name));
    }

    @Test
    public void myTeamShowsMemberNamesAndEditsTheTeamWhoseKeyTheInviteButtonHandsOn() throws Exception {
        String leader = Accounts.newPhone();
        String member = Accounts.newPhone();
        // member only registers the second account, so the app stays logged in as the leader
        // below.
        String memberKey = member(member);
        String name = unique("编辑队");
        String teamKey = team(Accounts.logIn(leader, "pw1234"), name);
        // The member joins through the server directly, so the team has two members before the
        // screen loads.
        q("MemberJoinTeam", "memberAccountKey", memberKey, "teamKey", teamKey);

        MyTeamActivity myTeam = Screens.launch(MyTeamActivity.class);
        // Member names are expected as the leader's phone, a comma, then the member's phone.
        Ui.waitFor("members", () -> shows(myTeam, leader + "," + member));
        Ui.click(myTeam, R.id.myteam_btn_edit);
        CreateTeamActivity edit = Screens.next(CreateTeamActivity.class);
        assertTrue(shows(edit, "团队修改") && shows(edit, name));
        Ui.click(edit, R.id.createteam_btn_invite);
        // The invite button on the edit screen must pass the team key on to ResumeActivity as
        // intent_data.
        assertEquals(teamKey, Screens.next(ResumeActivity.class).getIntent().getStringExtra("intent_data"));

        Screens.pickPhoto(edit, R.id.createteam_rl_editresume);
        pickPlace(edit);
        Ui.type(edit, R.id.createteam_edit_num, "12");
        Ui.type(edit, R.id.createteam_edit_slogan, "新口号");
        pickItem(edit, R.id.createteam_btn_attribute, 0);
        tap(edit.findViewById(R.id.createteam_btn_sure), "团队修改成功");
        JSONObject team = q("TeamDetail", "teamKey", teamKey).getJSONObject(0);
        // Only the slogan and the people count are checked on the server, which is enough to show
        // the edit was saved over the same team key.
        assertEquals("新口号 12", team.getString("Slogan") + " " + team.getString("PeopleNumber"));
    }

    @Test
    public void joinATeamFoundByCitySearchAndSeeItAmongJoinedTeams() throws Exception {
        String name = unique("同城队");
        // The team belongs to an account that is never logged in, so the logged-in account starts
        // with no joined teams.
        String teamKey = team(member(Accounts.newPhone()), name);
        String me = Accounts.logIn(Accounts.newPhone(), "pw1234");

        JoinTeamActivity joined = Screens.launch(JoinTeamActivity.class);
        Ui.settle();
        // Before applying, the joined-teams list must be empty.
        assertEquals(0, rows(list(joined, R.id.jointeam_listview)));
        Ui.click(joined, R.id.jointeam_btn_join);
        TeamCityActivity city = Screens.next(TeamCityActivity.class);
        Screens.search(city, R.id.layout_ll_search, name);
        ListView teams = list(city, R.id.teamcenter_listview);
        // The unique name makes the search return exactly one team.
        Ui.waitFor("search result", () -> rows(teams) == 1 && ((Team) item(teams, 0)).Name.equals(name));
        clickRow(teams, 0);
        ApplyJoinTeamActivity apply = Screens.next(ApplyJoinTeamActivity.class);
        // The detail must show the slogan and the 10 people that team() sent, and the label for
        // its category key "1".
        Ui.waitFor("team detail", () -> shows(apply, "口号" + name) && shows(apply, "10人") && shows(apply, "兼职团队"));
        tap(apply.findViewById(R.id.applyteam_btn_apply), "申请成功，您已加入" + name);
        assertTrue(has(q("MyJoinedTeams", "memberAccountKey", me), "ID", teamKey));

        JoinTeamActivity again = Screens.launch(JoinTeamActivity.class);
        ListView list = list(again, R.id.jointeam_listview);
        // The team just joined must now be the only row of the joined list.
        Ui.waitFor("joined team", () -> rows(list) == 1 && shows(again, name));
        clickRow(list, 0);
        // A joined team opens the team home screen with its key as the teamkey extra.
        assertEquals(teamKey, Screens.next(TeamActivity.class).getIntent().getStringExtra("teamkey"));
    }

    @Test
    public void teamHomeShowsTeamTopicsAndTheBuddyTopicWithItsJobsRepliesAndDialogue() throws Exception {
        String me = Accounts.logIn(Accounts.newPhone(), "pw1234");
        String name = unique("主页队");
        String teamKey = team(me, name);
        // The team key is used as the publisher, which makes these the team's topics: category "2"
        // for the team topic and "4" for the buddy topic.
        topic(teamKey, "2", "团队热点" + name, "");
        // The buddy topic carries jobs 1 and 6, whose titles the part-time tab must show next to
        // its single reply.
        String buddy = topic(teamKey, "4", "团队结伴", "1,6");
        comment(me, buddy, "我报名");

        // The team home is opened with the extras its caller would pass: intent_data, teamname and
        // teamkey.
        TeamActivity home = Screens.launch(TeamActivity.class, Screens.intent(TeamActivity.class)
                .putExtra("intent_data", 1).putExtra("teamname", name).putExtra("teamkey", teamKey));
        Ui.waitFor("team topic", () -> shows(home, "团队热点" + name));
        Ui.click(home, R.id.team_rb_parttime);
        ListView replies = list(home, R.id.team_buddy_listview);
        Ui.waitFor("buddy topic", () -> shows(home, "超市周末促销员") && shows(home, "地铁口派发传单")
                && rows(replies) == 1);
        View reply = row(replies, 0);
        assertEquals("我报名", Ui.text(reply, R.id.teamreply_tv_content));
        reply.findViewById(R.id.teamreply_btn_look).performClick();
        // The look button on a reply opens the dialogue of the buddy topic the reply belongs to.
        assertEquals(buddy, Screens.next(DialogueActivity.class).getIntent().getStringExtra("hotMessageKey"));

        Ui.click(home, R.id.team_btn_createtopic);
        CreateTopicActivity create = Screens.next(CreateTopicActivity.class);
        assertTrue(shows(create, "发布团队话题"));
        Ui.type(create, R.id.createtopic_edit_title, "集合");
        Ui.type(create, R.id.createtopic_edit_content, "周六集合");
        tap(create.findViewById(R.id.createtopic_btn_submit), "发布成功");
        // A topic created from the team home is saved with the team as publisher, in category "2".
        assertTrue(has(byPublisher(teamKey, "2"), "Remark", "周六集合"));

        // Nothing starts the team comment screen; it is started as its code expects, with no extras.
        assertTrue(shows(Screens.launch(TeamCommentActivity.class), "评论"));
    }

    @Test
    public void leaderRemovesAMemberBySwipingItsRow() throws Exception {
        String member = Accounts.newPhone();
        String memberKey = member(member);
        String teamKey = team(Accounts.logIn(Accounts.newPhone(), "pw1234"), unique("成员队"));
        q("MemberJoinTeam", "memberAccountKey", memberKey, "teamKey", teamKey);

        // Only the team key is needed to list members, so any name serves as teamname here.
        TeamActivity home = Screens.launch(TeamActivity.class, Screens.intent(TeamActivity.class)
                .putExtra("intent_data", 1).putExtra("teamname", "x").putExtra("teamkey", teamKey));
        Ui.click(home, R.id.navibarback_tv_right);
        MemberActivity members = Screens.next(MemberActivity.class);
        ListView list = list(members, R.id.member_listview);
        // Two rows are expected: the leader and the one member who joined.
        Ui.waitFor("members", () -> rows(list) == 2);
        assertTrue(shows(members, "队长") && shows(members, "队员") && shows(members, member));

        // Row 1 is the one swiped and removed.
        ViewGroup row = (ViewGroup) row(list, 1);
        // All touch events run along the row's vertical middle, in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts 10 px from the right edge, moves to the middle and then to 10 px from
        // the left, and lifts there. The four events are 50 ms apart, from down through two moves
        // to up.
        float[] xs = {list.getWidth() - 10, list.getWidth() / 2f, 10, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], xs[i], y, 0));
        }
        frames();
        // The swipe must make the row's first child visible, a menu whose first item is the delete
        // label.
        ViewGroup menu = (ViewGroup) row.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        tap(menu.getChildAt(0), "已移除该成员");
        // The removal is checked twice: on screen, where one row remains, and on the server, where
        // TeamMembers returns one entry.
        Ui.waitFor("one member left", () -> rows(list) == 1);
        assertEquals(1, q("TeamMembers", "teamKey", teamKey).length());
    }

    @Test
    public void inviteMembersFromResumesByCheckingThemOrFromOneResume() throws Exception {
        String first = member(Accounts.newPhone());
        String second = member(Accounts.newPhone());
        // A third member is registered without a resume name, so the name search below has another
        // account to leave out.
        member(Accounts.newPhone()); // one the search below leaves out
        String li = unique("李四");
        // Only the second member gets a resume with the unique name, so searching that name finds
        // just that member.
        Ui.post(Accounts.AUTH, "action", "memberResume", "dataKey", second, "name", li, "sex", "true");
        String name = unique("邀请队");
        String teamKey = team(Accounts.logIn(Accounts.newPhone(), "pw1234"), name);

        ResumeActivity resumes = Screens.launch(ResumeActivity.class,
                Screens.intent(ResumeActivity.class).putExtra("intent_data", teamKey));
        ListView list = list(resumes, R.id.resume_listview);
        // The first member is found by ID, and may be on any page.
        int i = find(list, (ResumeMember m) -> m.ID.equals(first));
        // Checking the row's box and then inviting must send exactly one invitation.
        row(list, i).findViewById(R.id.resumeitem_ck).performClick();
        tap(resumes.findViewById(R.id.resume_btn_invite), "已发出1份邀请");

        Screens.search(resumes, R.id.resume_ll_search, li);
        Ui.waitFor("the one found", () -> rows(list) == 1 && ((ResumeMember) item(list, 0)).ID.equals(second));
        clickRow(list, find(list, (ResumeMember m) -> m.ID.equals(second)));
        ResumeDetailActivity detail = Screens.next(ResumeDetailActivity.class);
        Ui.waitFor("resume", () -> shows(detail, "姓名：李四") && shows(detail, "性别：男"));
        // The right navigation button on the resume detail sends an invitation for the resume
        // shown.
        tap(detail.findViewById(R.id.navibarback_tv_right), "已发出1份邀请");
        // After both invitations, listing this city's uninvited resumes must come back empty.
        Screens.pickCity(resumes, "广东省", "深圳市"); // where no one of that name is left to invite
        Ui.waitFor("an emptied list", () -> rows(list) == 0);
        for (String invited : new String[] {first, second}) {
            assertTrue(has(q("GetTeamInvitation", "memberAccountKey", invited), "ID", teamKey));
            // A page size of 100000 fetches the whole uninvited list in one call, so has sees
            // every entry.
            assertFalse(has(q("UnInvitedMembers", "teamKey", teamKey, "pageSize", "100000"), "ID", invited));
        }
        // Setting the app's login ID to the first member switches the account, so the invitations
        // screen lists that member's invitations.
        GeLinApp.getInstance().setLoginID(first);
        InviteActivity invitations = Screens.launch(InviteActivity.class);
        Ui.waitFor("the invitation", () -> shows(invitations, name));
    }

    // ---------------------------------------------------------------- buddy part-time

    /** The category button of the buddy part-time grid whose text starts with the name. */
    private static View category(BuddyPartTimeActivity buddy, String text) {
        ViewGroup grid = buddy.findViewById(R.id.buddy_parttime_gridview);
        // This waits until the text shows anywhere on screen. The grid is then scanned for the
        // first child whose text starts with it.
        Ui.waitFor("categories", () -> shows(buddy, text));
        // The loop has no bound and returns the first button that matches, so the text must belong
        // to a button already laid out in the grid.
        for (int i = 0; ; i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().startsWith(text)) {
                return grid.getChildAt(i);
            }
        }
    }

    @Test
    public void buddyPartTimePublishesATopicWithPickedJobsAndTheChainClosesBack() throws Exception {
        String teamKey = team(Accounts.logIn(Accounts.newPhone(), "pw1234"), unique("结伴队"));
        MyTeamActivity myTeam = Screens.launch(MyTeamActivity.class);
        // The apply button is used only after MyTeam has listed the team, so the screen knows
        // which team it acts for.
        Ui.waitFor("my team", () -> rows(list(myTeam, R.id.myteam_listview)) == 1);
        Ui.click(myTeam, R.id.myteam_btn_apply);
        BuddyPartTimeActivity buddy = Screens.next(BuddyPartTimeActivity.class);
        category(buddy, "客服(").performClick();
        PartTimeActivity jobs = Screens.next(PartTimeActivity.class);
        assertTrue(shows(jobs, "客服"));
        ListView list = list(jobs, R.id.hot_listview);
        Ui.waitFor("buddy jobs", () -> rows(list) >= 2);
        // The first two job rows are checked, and their IDs are read below in that same order.
        row(list, 0).findViewById(R.id.parttimeitem_ck).performClick();
        row(list, 1).findViewById(R.id.parttimeitem_ck).performClick();
        Ui.click(jobs, R.id.hot_btn_apply);
        CreateTopicActivity create = Screens.next(CreateTopicActivity.class);
        String[] ids = {((Job) item(list, 0)).ID, ((Job) item(list, 1)).ID};
        // The picked job IDs must reach CreateTopicActivity as the jobkeys extra, joined by a
        // comma in row order.
        assertEquals(ids[0] + "," + ids[1], create.getIntent().getStringExtra("jobkeys"));
        assertTrue(shows(create, "发布兼职话题"));
        String remark = unique("一起做客服");
        Ui.type(create, R.id.createtopic_edit_title, "结伴");
        Ui.type(create, R.id.createtopic_edit_content, remark);
        tap(create.findViewById(R.id.createtopic_btn_submit), "发布成功");

        // Results are handed back in reverse order of opening, topic screen first and then the job
        // list. After that the buddy part-time screen is expected to be finishing.
        Screens.returnResult(jobs, create);
        Screens.returnResult(buddy, jobs);
        assertTrue(buddy.isFinishing());
        // The buddy topic is stored with the team key as publisher in category "4".
        JSONObject topic = byPublisher(teamKey, "4").getJSONObject(0);
        assertEquals(remark, topic.getString("Remark"));
        JSONArray picked = q("GetTeamJobHotMessage", "hotMessageKey", topic.getString("ID"));
        // The length check makes the match exact, so exactly the two picked jobs are linked to the
        // topic.
        assertTrue(has(picked, "ID", ids[0]) && has(picked, "ID", ids[1]) && picked.length() == 2);
    }

    @Test
    public void buddyModeTakesAtMostThreeJobs() throws Exception {
        Accounts.logIn(Accounts.newPhone(), "pw1234");
        storeShenzhen(); // whose four 推广 jobs each take five people or more
        category(Screens.launch(BuddyPartTimeActivity.class), "推广(4)").performClick();
        PartTimeActivity jobs = Screens.next(PartTimeActivity.class);
        ListView list = list(jobs, R.id.hot_listview);
        Ui.waitFor("buddy jobs", () -> rows(list) == 4);
        // Check-all selects the four jobs, one more than the apply button takes.
        Ui.click(jobs, R.id.hot_ll_checkall);
        Ui.click(jobs, R.id.hot_btn_apply);
        assertEquals("最多只能选三个", toast());
        // When there are too many picks the apply answers with a toast only, and no activity is
        // started.
        assertNull(Screens.nextIntent());
        // Unchecking row 3 leaves three picks, the most accepted, so the next apply must carry
        // three keys.
        row(list, 3).findViewById(R.id.parttimeitem_ck).performClick();
        Ui.click(jobs, R.id.hot_btn_apply);
        assertEquals(3, Screens.next(CreateTopicActivity.class).getIntent().getStringExtra("jobkeys")
                .split(",").length);
    }

    // ---------------------------------------------------------------- topics

    @Test
    public void topicRowPraisesSharesCommentsAndOpensHidesOrCopiesThroughMore() throws Exception {
        String remark = unique("话题");
        // The topic is owned by an account that is not logged in, so the praise, comment and hide
        // below act as the logged-in member.
        String key = topic(member(Accounts.newPhone()), "1", remark, "");
        String me = Accounts.logIn(Accounts.newPhone(), "pw1234");
        TopicCommentActivity screen = Screens.launch(TopicCommentActivity.class,
                Screens.intent(TopicCommentActivity.class).putExtra("intent_data", key));
        ListView head = list(screen, R.id.topiccomment_listview_head);
        Ui.waitFor("topic", () -> rows(head) == 1 && shows(screen, remark));

        tap(row(head, 0).findViewById(R.id.buddyitem_tv_praise), "点赞成功");
        assertEquals("1", Ui.text(row(head, 0), R.id.buddyitem_tv_praise));
        // The count must rise from 0 to 1 on the server as well, not only in the row's text.
        assertEquals("1", q("GetHotMessage", "hotMessageKey", key).getJSONObject(0).getString("Praise"));

        row(head, 0).findViewById(R.id.buddyitem_iv_forward).performClick();
        Ui.click(Screens.next(ShareActivity.class), R.id.share_tv_wx);
        // The text shared is the topic's remark, read back from ShareSDK's last share.
        assertEquals(remark, ShareSDK.getLastShare().getText());

        row(head, 0).findViewById(R.id.buddyitem_iv_comment).performClick();
        // The comment box is a popup window, so it is read from the window manager and not from
        // the activity's views.
        View dialog = popup(screen);
        ((TextView) dialog.findViewById(R.id.popupdialog_edit)).setText("说得好");
        tap(dialog.findViewById(R.id.popupdialog_btn_send), "评论成功");
        assertTrue(has(q("GetCommentHotMessage", "hotMessageKey", key, "discussParentID", "0"), "Remark", "说得好"));

        row(head, 0).findViewById(R.id.buddyitem_iv_more).performClick();
        // The more popup is fetched again each time, because each tap on the more icon adds a new
        // one.
        popup(screen).findViewById(R.id.popupmore_tv_open).performClick();
        assertEquals(key, Screens.next(TopicCommentActivity.class).getIntent().getStringExtra("intent_data"));
        row(head, 0).findViewById(R.id.buddyitem_iv_more).performClick();
        tap(popup(screen).findViewById(R.id.popupmore_tv_copy), "已复制");
        assertEquals(remark, ((ClipboardManager) screen.getSystemService("clipboard")).getText().toString());
        row(head, 0).findViewById(R.id.buddyitem_iv_more).performClick();
        tap(popup(screen).findViewById(R.id.popupmore_tv_hide), "已屏蔽该话题");
        // Hiding works per member: a search for the remark made as the logged-in member must come
        // back empty.
        assertEquals(0, q("GetHotMessages", "memberAccountKey", me, "searchKeyword", remark,
                "hotMessageCategoryID", "1").length());
    }

    @Test
    public void aRecycledTopicRowShowsNoTextOrPraiseOfTheEarlierPost() {
        Buddy full = new Buddy();
        full.Remark = "有内容";
        full.Praise = "3";
        TopicCommentAdapter adapter = new TopicCommentAdapter(Screens.launch(ShareActivity.class),
                new ArrayList<>(Arrays.asList(full, new Buddy())));
        // Position 0's view is passed as the recycled view for position 1. An empty Buddy then
        // must not keep the remark or praise count set for the first one.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("", Ui.text(row, R.id.buddyitem_tv_content) + Ui.text(row, R.id.buddyitem_tv_praise));
        // The praise field of an empty row must have no click listener left from the recycled row.
        assertFalse(row.findViewById(R.id.buddyitem_tv_praise).hasOnClickListeners());
    }

    @Test
    public void topicShowsItsRepliesTakesAReplyToACommentAndShowsTheDialogueUnderIt() throws Exception {
        String author = Accounts.newPhone();
        String authorKey = member(author);
        // The topic's author is registered but not logged in, so the author's comment and the
        // logged-in member's reply have different owners.
        String key = topic(authorKey, "1", unique("讨论"), "");
        comment(authorKey, key, "第一条评论");
        String me = Accounts.logIn(Accounts.newPhone(), "pw1234");
        TopicCommentActivity screen = Screens.launch(TopicCommentActivity.class,
                Screens.intent(TopicCommentActivity.class).putExtra("intent_data", key));
        ListView replies = list(screen, R.id.topiccomment_listview);
        Ui.waitFor("replies", () -> rows(replies) == 1);
        View reply = row(replies, 0);
        assertEquals("第一条评论 " + author, Ui.text(reply, R.id.teamreply_tv_content) + " "
                + Ui.text(reply, R.id.teamreplyitem_tv_name));

        reply.findViewById(R.id.teamreply_iv_comment).performClick();
        View dialog = popup(screen);
        ((TextView) dialog.findViewById(R.id.popupdialog_edit)).setText("回复一下");
        tap(dialog.findViewById(R.id.popupdialog_btn_send), "回复成功");
        // After one comment and one reply, the topic's comment count must be 2.
        assertEquals("2", q("GetHotMessage", "hotMessageKey", key).getJSONObject(0).getString("CommentTimes"));

        row(replies, 0).findViewById(R.id.teamreply_btn_look).performClick();
        DialogueActivity dialogue = Screens.next(DialogueActivity.class);
        assertEquals(key, dialogue.getIntent().getStringExtra("hotMessageKey"));
        Ui.waitFor("dialogue", () -> shows(dialogue, "第一条评论") && shows(dialogue, "回复一下"));
        // The reply is saved as mine, the comment stays its author's.
        ListView talk = list(dialogue, R.id.myhobby_listview);
        for (int i = 0; i < rows(talk); i++) {
            Dialogue said = (Dialogue) item(talk, i);
            // Each dialogue line's member ID is checked by its text: the reply must carry the
            // logged-in member's key, the comment the author's key.
            assertEquals(said.Remark, said.Remark.equals("回复一下") ? me : authorKey, said.MemberAccountID);
        }
    }

    @Test
    public void publishATopicOnlyWhenLoggedInWithTitleAndContent() throws Exception {
        // intent_data 1 opens the personal topic form. The same intent is used before and after
        // logging in.
        Intent open = Screens.intent(CreateTopicActivity.class).putExtra("intent_data", 1);
        Ui.click(Screens.launch(CreateTopicActivity.class, open), R.id.createtopic_btn_submit);
        assertEquals("请先登录！", toast());
        asksToLogIn();

        String user = Accounts.newPhone();
        Accounts.logIn(user, "pw1234");
        CreateTopicActivity create = Screens.launch(CreateTopicActivity.class, open);
        assertTrue(shows(create, "发布个人话题") && shows(create, user));
        Ui.click(create, R.id.createtopic_btn_submit);
        assertEquals("请输入话题的标题！", toast());
        Ui.type(create, R.id.createtopic_edit_title, "周末");
        Ui.click(create, R.id.createtopic_btn_submit);
        assertEquals("请输入内容！", toast());
        String remark = unique("周末去哪");
        Ui.type(create, R.id.createtopic_edit_content, remark);
        pickItem(create, R.id.createtopic_btn_attr, 2);
        tap(create.findViewById(R.id.createtopic_btn_submit), "发布成功");
        // A successful publish must close the form.
        assertTrue(create.isFinishing());
        JSONObject topic = q("GetHotMessages", "searchKeyword", remark, "hotMessageCategoryID", "1").getJSONObject(0);
        // The topic is saved under the member's phone as its name, with the property name that
        // choice 2 stands for.
        assertEquals(user + " 置顶", topic.getString("Name") + " " + topic.getString("HotMessagePropertyName"));
    }

    // ---------------------------------------------------------------- Hot tab

    @Test
    public void hotTabShowsPersonTeamAndCompanyTopicsWithKeywordSearchAndPaging() throws Exception {
        String me = Accounts.logIn(Accounts.newPhone(), "pw1234");
        String tag = unique("热门");
        for (int i = 0; i < 21; i++) {
            // Twenty-one person topics in category "1" make a full first page plus one, so paging
            // is tested on the person tab.
            topic(me, "1", tag + "#" + i, "");
        }
        // The team topic is published with the new team's key as publisher, so it appears only
        // under the team filter.
        topic(team(me, unique("热队")), "2", tag + "团队", "");
        MainActivity main = Screens.launch(MainActivity.class);
        Ui.click(main, R.id.main_select_rb_05);
        ListView list = list(main, R.id.hot_listview);
        Ui.waitFor("person topics", () -> rows(list) > 0);

        Ui.click(main, R.id.hot_rb_compony);
        // A company topic the server already holds is looked up across pages, since no test
        // creates company topics.
        find(list, (Buddy b) -> b.Remark.startsWith("江城教育暑期招募"));
        Screens.search(main, R.id.hot_search, tag);
        // The unique tag matches none of the company topics, so searching it must empty the
        // company list.
        Ui.waitFor("no company topic has the word", () -> rows(list) == 0);

        Ui.click(main, R.id.hot_rb_person);
        // Newest first: the last topic published, "#20", heads the first page of 20.
        Ui.waitFor("first page", () -> rows(list) == 20 && ((Buddy) item(list, 0)).Remark.equals(tag + "#20"));
        Ui.tapLoadMore(list);
        // The second page adds only the oldest topic, "#0", as the 21st row.
        Ui.waitFor("second page", () -> rows(list) == 21 && ((Buddy) item(list, 20)).Remark.equals(tag + "#0"));

        Ui.click(main, R.id.hot_rb_team);
        Ui.waitFor("team topic", () -> rows(list) == 1 && ((Buddy) item(list, 0)).Remark.equals(tag + "团队"));
    }

    // ---------------------------------------------------------------- not logged in

    @Test
    public void teamAndTopicScreensAskToLogInWhenNotLoggedIn() throws Exception {
        // Both the team and the topic are owned by accounts that are only registered, so the app
        // is never logged in during this test.
        String teamKey = team(member(Accounts.newPhone()), unique("未登录队"));
        String key = topic(member(Accounts.newPhone()), "1", unique("未登录"), "");
        MainActivity main = Screens.launch(MainActivity.class);
        Ui.click(main, R.id.main_select_rb_03);
        asksToLogIn();
        Ui.click(main, R.id.main_select_rb_05);
        asksToLogIn();
        Screens.launch(MyTeamActivity.class);
        asksToLogIn();
        Screens.launch(JoinTeamActivity.class);
        asksToLogIn();

        ApplyJoinTeamActivity apply = Screens.launch(ApplyJoinTeamActivity.class,
                Screens.intent(ApplyJoinTeamActivity.class).putExtra("intent_data", teamKey));
        // Even when not logged in, the detail screen loads, and its text includes the team key it
        // was opened with.
        Ui.waitFor("team detail", () -> shows(apply, teamKey));
        Ui.click(apply, R.id.applyteam_btn_apply);
        asksToLogIn();

        TopicCommentActivity topic = Screens.launch(TopicCommentActivity.class,
                Screens.intent(TopicCommentActivity.class).putExtra("intent_data", key));
        ListView head = list(topic, R.id.topiccomment_listview_head);
        Ui.waitFor("topic", () -> rows(head) == 1);
        row(head, 0).findViewById(R.id.buddyitem_tv_praise).performClick();
        asksToLogIn();
        // Once the server has had time to answer, the declined actions must have changed nothing:
        // the team still has one member and the praise is still "0".
        Ui.settle();
        assertEquals(1, q("TeamMembers", "teamKey", teamKey).length());
        assertEquals("0", q("GetHotMessage", "hotMessageKey", key).getJSONObject(0).getString("Praise"));
    }
}
