/*
 * Stand-in for the LiteAV SDK's global settings. It records the licence it is given; the SDK
 * checks a licence with Tencent's licence server, which cannot be had here, so every check that
 * needs one fails (see TXLivePusher.startPusher).
 */
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase sInstance = new TXLiveBase();
    static String sAppId;

    String mLicenceUrl;
    String mLicenceKey;

    public static TXLiveBase getInstance() {
        return sInstance;
    }

    /**
     * The context is ignored and nothing is checked, whereas the SDK uses the context for its
     * licence check.
     */
    public void setLicence(Context context, String url, String key) {
        mLicenceUrl = url;
        mLicenceKey = key;
    }

    public static void setAppID(String appId) {
        sAppId = appId;
    }
}
