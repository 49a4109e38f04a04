/*
 * Drives activities under Robolectric the way the system would. Start requests are taken from the
 * application shadow and launched through buildActivity(...).setup(). The results of finished
 * activities are handed back to their callers with receiveResult. follow advances the main looper
 * in 100 ms steps and launches whatever was started meanwhile, which lets callers reach screens
 * that open after animations. search, pickPhoto and pickCity each script a whole user flow and
 * assert every step, so a screen that behaves differently fails at that step.
 */
package com.fenvonix.gelinparttime.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.fenvonix.gelinparttime.R;
import com.fenvonix.gelinparttime.http.entity.DataEntity;
import com.fenvonix.gelinparttime.ui.SelExListActivity;
import com.fenvonix.gelinparttime.ui.classify.SearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs screens as Android would: their timers and animations, and each activity they start. */
public final class Screens {
    private Screens() {
    }

    /** The application under test. */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A plain intent for the activity. */
    public static Intent intent(Class<?> type) {
        return new Intent(app(), type);
    }

    /** Creates, starts and resumes the activity. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible in that order, so the returned
        // activity is on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates, starts and resumes the activity, started with a plain intent. */
    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, intent(type));
    }

    /** Launches the one activity the app started since the last look; fails unless it is exactly one of this type. */
    public static <T extends Activity> T next(Class<T> type) {
        List<Activity> started = started();
        // started() drains the queue, so an extra start request fails here and not in a later
        // step.
        assertEquals(1, started.size());
        assertEquals(type, started.get(0).getClass());
        return type.cast(started.get(0));
    }

    /** The intent of the next activity the app asked to start (not launched), or null. */
    public static Intent nextIntent() {
        // This takes the intent off the queue, so a later started() no longer sees it.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Hands the caller the result that the activity it started for a result finished with. */
    public static void returnResult(Activity caller, Activity finished) {
        // A screen that has not called finish() fails here, before any result is passed.
        assertTrue(finished.isFinishing());
        // receiveResult matches the finished activity's intent to the caller's start request to
        // find the request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** As returnResult, then lets the caller's reaction (and the replies it asks for) come (Ui.settle). */
    public static void returnResultAndSettle(Activity caller, Activity finished) {
        returnResult(caller, finished);
        Ui.settle();
    }

    /**
     * Taps the caller's search bar, types the text into the search screen it opens (once the bar has slid
     * aside) and hands the text back to the caller.
     */
    public static void search(Activity caller, int searchBar, String text) {
        Ui.click(caller, searchBar);
        // follow(700) lets 700 ms pass. The search screen is taken as the last activity started in
        // that time, so the cast fails if another screen came last.
        List<Activity> started = follow(700);
        SearchActivity search = (SearchActivity) started.get(started.size() - 1);
        // The field has the focus (Robolectric keeps an activity's focus apart from its views').
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_edit));
        Ui.type(search, R.id.search_edit, text);
        // returnResult then checks that this tap finished the search screen.
        Ui.click(search, R.id.search_btn_cancel);
        returnResult(caller, search);
    }

    /**
     * Picks a photo as the user does: the button's dialog offers the gallery (item 1), the gallery hands
     * back a file Uri, the crop screen the picture.
     */
    public static void pickPhoto(Activity a, int button) {
        a.findViewById(button).performClick();
        Ui.settle();
        Ui.waitFor("list dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the gallery entry. The reset clears the shadow's record, so a later waitFor
        // sees only new dialogs.
        shadowOf(choice).clickOnItem(1);
        ShadowAlertDialog.reset();
        // A 48x48 bitmap written as a JPEG at quality 80 to a temp file gives the gallery result a
        // real file to point at.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        File picture;
        try {
            picture = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Intent gallery = nextIntent();
        // The gallery request must be ACTION_GET_CONTENT. The file Uri goes back as the data of
        // its result.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextIntent();
        // The crop request must carry the picked Uri. The crop result returns the bitmap under the
        // extra key data.
        assertEquals(Uri.fromFile(picture), crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    /** Launches every activity the app asked to start since the last call, in the order asked. */
    public static List<Activity> started() {
        List<Intent> intents = new ArrayList<>();
        // Each intent taken off the queue goes to the front of the list, which reverses the order
        // in which they were taken.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        List<Activity> out = new ArrayList<>();
        for (Intent i : intents) {
            out.add(launch(i));
        }
        return out;
    }

    /** Launches the activity the intent names. */
    public static Activity launch(Intent intent) {
        try {
            // The component's class name decides the type. An intent without a component throws
            // NullPointerException here, and a class that is not an Activity throws
            // ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the given time pass on the main looper (and replies of the server arrive), then launches
     * every activity started meanwhile, in order; returns them (the last one is on top).
     */
    public static List<Activity> follow(long millis) {
        List<Activity> started = new ArrayList<>();
        // follow(700) runs seven steps and collects starts after each one, while follow(250) runs
        // three steps, or 300 ms. An activity launched in one step can start others that the next
        // step launches.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Ui.settleBriefly();
            started.addAll(started());
        }
        return started;
    }

    /** Taps the screen's city text, picks the city in SelExListActivity (type 1) and hands the choice back. */
    public static void pickCity(Activity caller, String province, String city) {
        View cityText = caller.findViewById(R.id.navibar_tv_right);
        (cityText != null ? cityText : caller.findViewById(R.id.navibarback_tv_right)).performClick();
        // Only the first started activity is used, so the picker must be the first one started.
        SelExListActivity sel = (SelExListActivity) started().get(0);
        ExpandableListView exList = (ExpandableListView) sel.findViewById(R.id.sel_address_exlist);
        Ui.waitFor("cities", () -> exList.getExpandableListAdapter() != null);
        ExpandableListAdapter cities = exList.getExpandableListAdapter();
        for (int g = 0; g < cities.getGroupCount(); g++) {
            DataEntity p = (DataEntity) cities.getGroup(g);
            // The province test sits in the inner loop's condition, so groups of other provinces
            // run no inner steps.
            for (int c = 0; p.Name.equals(province) && c < p.Child.size(); c++) {
                if (p.Child.get(c).Name.equals(city)) {
                    exList.expandGroup(g);
                    // The packed child position is turned into a flat list position, which needs
                    // the group expanded first. The child index is passed as the id.
                    exList.performItemClick(null, exList.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(g, c)), c);
                    returnResultAndSettle(caller, sel);
                    return;
                }
            }
        }
        // This is reached when no group with that province name holds the city, including when no
        // group has that province name at all.
        throw new AssertionError(city + " not offered");
    }
}
