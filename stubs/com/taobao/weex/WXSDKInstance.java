/*
 * Stand-in for uni-app's (Weex) page instance, which no registry serves: it only hands its
 * components the Activity they live on.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
