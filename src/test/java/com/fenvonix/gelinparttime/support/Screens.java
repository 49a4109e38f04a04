package com.fenvonix.gelinparttime.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs screens as Android would: their timers and animations, and each activity they start. */
public final class Screens {
    private Screens() {
    }

    /** Creates, starts and resumes the activity. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches every activity the app asked to start since the last call, in the order asked. */
    public static List<Activity> started() {
        List<Intent> intents = new ArrayList<>();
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
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Ui.settleBriefly();
            started.addAll(started());
        }
        return started;
    }
}
