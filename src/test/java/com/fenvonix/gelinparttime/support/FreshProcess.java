/*
 * Puts static state back to what a new process would hold, so that tests run one after another in
 * the same JVM see none of each other's users, flags, activities or singletons. reset clears the
 * user and session and calls the sharing libraries' reset methods. It then overwrites private
 * static fields through set, empties the activity stack and stops the previous request queue.
 * Last, it restores the uncaught-exception handler that was in place before the crash handler.
 */
package com.fenvonix.gelinparttime.support;

import cn.sharesdk.framework.ShareSDK;
import com.android.volley.RequestQueue;
import com.fenvonix.gelinparttime.Hepler.ICECrashHandler;
import com.fenvonix.gelinparttime.Hepler.SimpleHttpRequest;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.fenvonix.gelinparttime.tab.GeensTabActivity;
import com.fenvonix.gelinparttime.tab.HomeFragment;
import com.fenvonix.gelinparttime.ui.LoginActivity;
import com.fenvonix.gelinparttime.util.ActivityStack;
import com.fenvonix.util.ImageLoaderUtil;
import com.umeng.socialize.UMSocial;

import java.lang.reflect.Field;

/** Static state that a real app process starts without; every test starts as a new process would. */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() throws ReflectiveOperationException {
        CurrentUser.clear();
        CurrentUser.setSID(null);
        ShareSDK.reset();
        UMSocial.reset();
        set(HomeFragment.class, "curCityIDh", "0");
        set(HomeFragment.class, "isExit", false);
        set(GeensTabActivity.class, "isExit", false);
        set(LoginActivity.class, "isExit", false);
        ActivityStack.getInstance().getActivityStack().clear();
        // set returns the old queue, so it can still be stopped after the field no longer refers
        // to it.
        RequestQueue queue = (RequestQueue) set(SimpleHttpRequest.class, "requestQueue", null);
        if (queue != null) {
            queue.stop();
        }
        set(ImageLoaderUtil.class, "instance", null);
        // The crash handler's init took over the default handler; a new process has the one before it.
        Object crashHandler = set(ICECrashHandler.class, "instance", null);
        if (crashHandler != null) {
            // The earlier handler is read from the old instance. The handler is restored only when
            // an instance existed.
            Field fallback = ICECrashHandler.class.getDeclaredField("mDefaultHandler");
            fallback.setAccessible(true);
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) fallback.get(crashHandler));
        }
    }

    /** Sets a static field and returns the value it had. */
    public static Object set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The old value is read before the write so that callers can clean up what they replaced.
        // The target is null because the fields are static.
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }
}
