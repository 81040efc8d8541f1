/*
 * Stand-in for the LiteAV SDK's beauty filters, which run in its native libraries: it keeps what
 * it is given and filters nothing.
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public class TXBeautyManagerImpl implements TXBeautyManager {
    int mBeautyStyle;
    float mBeautyLevel;
    float mWhitenessLevel;
    float mRuddyLevel;
    boolean mSharpness;
    Bitmap mFilter;
    float mFilterStrength = 0.5f;

    @Override
    public void setBeautyStyle(int style) {
        mBeautyStyle = style;
    }

    @Override
    public void setBeautyLevel(float level) {
        mBeautyLevel = level;
    }

    @Override
    public void setWhitenessLevel(float level) {
        mWhitenessLevel = level;
    }

    @Override
    public void enableSharpnessEnhancement(boolean enable) {
        mSharpness = enable;
    }

    @Override
    public void setRuddyLevel(float level) {
        mRuddyLevel = level;
    }

    @Override
    public void setFilter(Bitmap image) {
        mFilter = image;
    }

    @Override
    public void setFilterStrength(float strength) {
        mFilterStrength = strength;
    }
}
