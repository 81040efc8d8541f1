/*
 * Stand-in for uni-app's WeChat callback activity, which no registry serves. The real one hands
 * WeChat's answer on to the page; with no WeChat here, it closes itself once started.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes in onCreate without reading the launching intent, so no WeChat response is ever
 * handled.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
