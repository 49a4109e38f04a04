/*
 * Helpers for Robolectric tests that run against the server process started by ServerTestRunner.
 * The timed waits alternate real sleeps, which give network replies on other threads time to
 * arrive, with runs of the main looper, where the app posts its results. Verification codes are
 * read only from the log file named by gelin.server.log, while post and data speak HTTP straight
 * to the address in gelin.server. The remaining helpers find views, click them, and read toasts,
 * dialogs and texts. All of it needs both system properties set by the runner first.
 */
package com.fenvonix.gelinparttime.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: wait for replies of the server stand-in, read its log, call it directly, read and
 * work screens.
 */
public final class Ui {
    private Ui() {
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s;
     * its clock goes on as the time passes, so delayed work runs too.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not looper time. The looper is idled before each
        // check so that results already posted count, and the condition is always checked at least
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            tick();
        }
        // fail throws AssertionError, so a timeout ends the test.
        fail("timed out waiting for " + what);
    }

    /** Lets pending replies arrive for a while, for checks that something does not happen. */
    public static void settle() {
        // This never fails; it runs at most 35 ticks of 20 ms, so the looper clock moves on by up
        // to 700 ms.
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            tick();
        }
    }

    /** Sleeps 20 ms, then moves the main looper's clock on by as much and runs what is due. */
    private static void tick() {
        try {
            // Sleeping gives other threads' replies time to arrive. Moving the looper clock by the
            // same 20 ms keeps delayed posts roughly in step with real time.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Gives other threads a moment, then runs what they posted to the main looper. */
    static void settleBriefly() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Unlike tick, this does not move the looper clock, so delayed messages stay pending.
        ShadowLooper.idleMainLooper();
    }

    /** The last verification code the server stand-in logged as sent to this phone or e-mail (waits for the log line). */
    public static String codeSentTo(String account) {
        // The log is checked before each pause. If no matching line appears within 5 s of real
        // time, this returns null rather than failing.
        long end = System.currentTimeMillis() + 5000;
        String code;
        while ((code = loggedCode(account)) == null && System.currentTimeMillis() < end) {
            settleBriefly();
        }
        return code;
    }

    /** Waits (as waitFor) for the code the server stand-in sent to this phone or e-mail and returns it. */
    public static String sentCode(String account) {
        // Each check in waitFor may itself wait up to 5 s in codeSentTo. The final call reads the
        // log again, so it returns the latest code even if another one arrived in between.
        waitFor("code to " + account, () -> codeSentTo(account) != null);
        return codeSentTo(account);
    }

    /** A code of the same length that is not this one. */
    public static String wrongCode(String code) {
        // Picks between two fixed six-digit strings: "123456" gives "000000", and "000000" gives
        // "111111".
        return code.equals("000000") ? "111111" : "000000";
    }

    private static String loggedCode(String account) {
        String code = null;
        try {
            // The whole log is reread on every call and the last match is kept, so a code sent
            // again later replaces the earlier one.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("gelin.server.log")),
                    StandardCharsets.UTF_8)) {
                // Only lines of exactly three space-separated parts count, in the form CODE, the
                // account, then the code; all other server output is skipped.
                String[] p = line.split(" ");
                if (p.length == 3 && p[0].equals("CODE") && p[1].equals(account)) {
                    code = p[2];
                }
            }
        } catch (Exception e) {
            // Any failure, including an unset gelin.server.log, fails the test as an
            // AssertionError instead of being declared.
            throw new AssertionError(e);
        }
        return code;
    }

    /** Posts one action to the server stand-in, as the app does, and returns the reply body. */
    public static String post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // keyValues is read in pairs. For ("phone", "138 0", "type", "1") the body is
            // phone=138+0&type=1. An odd count runs past the array on the last key and ends as an
            // AssertionError.
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            // path is joined to gelin.server by plain concatenation; no slash is added.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("gelin.server") + path)
                    .openConnection();
            // With setDoOutput, HttpURLConnection sends a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for a status of 400 or above, so such a reply fails the test
            // here.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts one action to the server stand-in and returns the Data array of its reply. */
    public static JSONArray data(String path, String... keyValues) {
        String reply = post(path, keyValues);
        try {
            // This throws if the reply is not JSON or has no Data array; the reply text becomes
            // the assertion message.
            return new JSONObject(reply).getJSONArray("Data");
        } catch (JSONException e) {
            throw new AssertionError(reply, e);
        }
    }

    /** Clicks the view of the activity. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and returns the toast the click (or the reply it waits for) shows. */
    public static String clickToast(Activity a, int id) {
        // Counting toasts before the click separates a new toast from one shown earlier, even one
        // with the same text.
        int before = ShadowToast.shownToastCount();
        click(a, id);
        waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits (as waitFor) until the latest toast shows the text. */
    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast shown after the wanted one hides it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sets the text of the activity's EditText. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the activity's TextView. */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the TextView under the view. */
    public static String text(View v, int id) {
        // This throws NullPointerException if no view has the id, and ClassCastException if the
        // view is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the "加载更多" footer of an XListView. */
    public static void tapLoadMore(ListView list) {
        // The view at the adapter's last position is built fresh with a null convertView rather
        // than taken from the list, and its first child is clicked. An empty adapter gives
        // position -1.
        int n = list.getAdapter().getCount();
        ((ViewGroup) list.getAdapter().getView(n - 1, null, list)).getChildAt(0).performClick();
    }

    /** The dialog BaseActivity.createLoginAlertDialog shows (the latest one, shown, titled "请登录"). */
    public static AlertDialog loginAsked() {
        // Fails the test unless a dialog was shown, is still showing and has this title.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", d);
        assertTrue(d.isShowing());
        assertEquals("请登录", shadowOf(d).getTitle().toString());
        return d;
    }

    /** The texts of the shown TextViews (buttons included) under the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with all of its children, because the return
        // comes before the walk over the ViewGroup.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected, while empty texts are left out.
        // The order is depth-first, each parent before its children, with children in index order.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
