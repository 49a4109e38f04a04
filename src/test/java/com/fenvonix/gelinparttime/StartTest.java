/*
 * Checks how the app starts from its two splash screens, using the manifest, Application and
 * activities under ServerTestRunner. Each test launches a splash and collects the screens it
 * starts with Screens.follow. It then checks their classes, the views they hold (through lacks)
 * and what the screens do: tab switching, address loading or the sliding menu. The third test
 * saves a member with Accounts.genB before launching, so the same splash takes another path.
 */
package com.fenvonix.gelinparttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.fenvonix.gelinparttime.application.GeLinApp;
import com.fenvonix.gelinparttime.fragment.FragmentTableBar;
import com.fenvonix.gelinparttime.support.Accounts;
import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.fenvonix.gelinparttime.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Both starts of the app, through the real manifest, Application and activities. */
@RunWith(ServerTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnFiveTabsWithLoginOnTopAndLoadsTheAddressList() {
        Activity splash = Screens.launch(com.fenvonix.gelinparttime.ui.SplashActivity.class);
        List<Activity> started = Screens.follow(3500);
        // Started activities are counted after the splash, so it must be finishing rather than
        // listed among them.
        assertTrue(splash.isFinishing());
        assertEquals(2, started.size());
        MainActivity main = (MainActivity) started.get(0);
        // Order matters: MainActivity starts first and the account login screen is opened on top
        // of it, which makes exactly two started screens.
        assertTrue(started.get(1) instanceof com.fenvonix.gelinparttime.ui.account.LoginActivity);
        // Neither screen holds the earlier version's tab bar or phone + code form.
        lacks(main, R.id.radioGroup, R.id.netLayout, R.id.frame_container);
        lacks(started.get(1), R.id.dl_name, R.id.validateBtn, R.id.denglu, R.id.youke, R.id.qqBtn);

        // tabs and tags are parallel arrays. The button at index i must show the fragment tagged
        // tags[i].
        int[] tabs = {R.id.main_select_rb_01, R.id.main_select_rb_02, R.id.main_select_rb_03,
                R.id.main_select_rb_04, R.id.main_select_rb_05};
        String[] tags = {FragmentTableBar.FIRST_FRAGMENT_TAG, FragmentTableBar.SECOND_FRAGMENT_TAG,
                FragmentTableBar.THIRD_FRAGMENT_TAG, FragmentTableBar.FOUR_FRAGMENT_TAG,
                FragmentTableBar.FIVE_FRAGMENT_TAG};
        // Going from the fifth tab back to the first makes every click a real switch, the first
        // tab's included. Each visibility check then follows a change of fragment rather than the
        // screen's opening state.
        for (int i = tabs.length - 1; i >= 0; i--) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            Ui.settle();
            // findFragmentByTag returns null for a fragment that was never added, so a missing tab
            // fails here with a NullPointerException instead of the assertion message.
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }
        // The Application's start asked the server for the address tree.
        Ui.waitFor("address list", () -> GeLinApp.getInstance().getAddressList() != null);
        assertFalse(GeLinApp.getInstance().getAddressList().isEmpty());
    }

    @Test
    public void earlierVersionStartsOnItsLoginWithoutSavedMember() {
        Screens.launch(com.fenvonix.gelinparttime.tab.SplashActivity.class);
        List<Activity> started = Screens.follow(2500);
        // With no saved member the tab splash starts just one screen, the ui.LoginActivity
        // imported above.
        assertEquals(1, started.size());
        assertTrue(started.get(0) instanceof LoginActivity);
        lacks(started.get(0), R.id.login_edit_name, R.id.login_btn_login, R.id.login_tv_sb, R.id.login_iv_qq);
    }

    @Test
    public void earlierVersionGoesStraightToItsTabsWithSavedMember() {
        // Saving a member with Accounts.genB before the splash runs is what sends it past the
        // login to GeensTabActivity.
        Accounts.genB(Accounts.newPhone());
        Screens.launch(com.fenvonix.gelinparttime.tab.SplashActivity.class);
        List<Activity> started = Screens.follow(2500);
        // The tab screen is the last one started, so any screens opened before it do not matter to
        // this test.
        GeensTabActivity tabs = (GeensTabActivity) started.get(started.size() - 1);
        assertNotNull(tabs.findViewById(R.id.menu_frame));
        lacks(tabs, R.id.main_select_rg, R.id.main_content_frag);
        // The menu must start closed, so that the toggle below shows it really opens.
        assertTrue(tabs.getSlidingMenu().isMenuShowing() == false);
        tabs.getSlidingMenu().toggle();
        assertTrue(tabs.getSlidingMenu().isMenuShowing());
    }

    /** The screen holds none of these views. */
    private static void lacks(Activity screen, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the failure message, so a failing check names the
            // view that was found.
            assertNull(screen.getResources().getResourceEntryName(id), screen.findViewById(id));
        }
    }
}
