/*
 * Stand-in for the LiteAV SDK's player settings: it keeps what it is given.
 */
package com.tencent.rtmp;

public class TXLivePlayConfig {
    float mCacheTime = 5;
    float mMaxAutoAdjustCacheTime = 5;
    float mMinAutoAdjustCacheTime = 1;
    int mVideoBlockThreshold = 800;
    int mConnectRetryCount = 3;
    int mConnectRetryInterval = 3;
    boolean mAutoAdjustCacheTime = true;
    boolean mEnableAec;
    boolean mEnableMessage;
    boolean mEnableMetaData;
    String mFlvSessionKey = "";

    public void setAutoAdjustCacheTime(boolean enable) {
        mAutoAdjustCacheTime = enable;
    }

    public void setCacheTime(float time) {
        mCacheTime = time;
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        mMaxAutoAdjustCacheTime = time;
    }

    public void setMinAutoAdjustCacheTime(float time) {
        mMinAutoAdjustCacheTime = time;
    }

    public void setVideoBlockThreshold(int threshold) {
        mVideoBlockThreshold = threshold;
    }

    public void setConnectRetryCount(int count) {
        mConnectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        mConnectRetryInterval = interval;
    }

    public void setEnableMessage(boolean enable) {
        mEnableMessage = enable;
    }

    public void enableAEC(boolean enable) {
        mEnableAec = enable;
    }

    public void setEnableMetaData(boolean enable) {
        mEnableMetaData = enable;
    }

    public void setFlvSessionKey(String key) {
        mFlvSessionKey = key;
    }
}
