/*
 * Stand-in for uni-app's (Weex) component base class, which no registry serves: the members the
 * plug-in components call, and createView, with which the runtime makes a component's host view
 * from its instance's context.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent {
    private final WXSDKInstance mInstance;
    private View mHost;

    /**
     * Keeps only the instance and drops the parent and the component data, where Weex's base class
     * keeps both.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    protected abstract View initComponentHostView(Context context);

    public View createView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }
}
