/*
 * Launches one of two splash screens under ServerTestRunner, then follows the screens it opens.
 * For each screen reached, it prints the class name and the texts that Ui.texts finds on it, so a
 * run shows where the app lands.
 */
package com.fenvonix.gelinparttime;

import android.app.Activity;

import com.fenvonix.gelinparttime.support.Screens;
import com.fenvonix.gelinparttime.support.ServerTestRunner;
import com.fenvonix.gelinparttime.support.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (see README): launches the app's launcher, ui.SplashActivity, or with
 * -Dstart=tab the earlier version's tab.SplashActivity, under Robolectric against the server
 * stand-in, follows the screens it opens, and prints what the screen reached shows.
 */
@RunWith(ServerTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Only the exact value "tab" of the start system property picks the tab package's splash.
        // Any other value, or none, picks ui.SplashActivity.
        Class<? extends Activity> launcher = "tab".equals(System.getProperty("start"))
                ? com.fenvonix.gelinparttime.tab.SplashActivity.class
                : com.fenvonix.gelinparttime.ui.SplashActivity.class;
        Activity top = Screens.launch(launcher);
        System.out.println("== " + launcher.getName() + ": " + Ui.texts(top));
        // The splash is printed before following, because Screens.follow returns only the
        // activities started after it and not the one already launched.
        List<Activity> started = Screens.follow(4000);
        for (Activity a : started) {
            System.out.println("== " + a.getClass().getName() + ": " + Ui.texts(a));
        }
    }
}
