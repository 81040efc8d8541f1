/*
 * Stand-in for the LiteAV SDK's video view, whose renderer needs the SDK's native libraries: a
 * plain FrameLayout that the players, pushers and rooms draw nothing into.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
