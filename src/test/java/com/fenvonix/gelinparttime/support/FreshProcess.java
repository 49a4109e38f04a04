package com.fenvonix.gelinparttime.support;

import cn.sharesdk.framework.ShareSDK;
import com.fenvonix.gelinparttime.http.entity.CurrentUser;
import com.umeng.socialize.UMSocial;

/** Static state that a real app process starts without; every test starts as a new process would. */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() {
        CurrentUser.clear();
        CurrentUser.setSID(null);
        ShareSDK.reset();
        UMSocial.reset();
    }
}
