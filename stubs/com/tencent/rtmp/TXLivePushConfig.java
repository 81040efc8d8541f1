/*
 * Stand-in for the LiteAV SDK's pusher settings: it keeps what it is given.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

import java.util.HashMap;

public class TXLivePushConfig {
    int mHomeOrientation = 1;
    boolean mTouchFocus = true;
    boolean mEnableZoom;
    Bitmap mWatermark;
    float mWatermarkX;
    float mWatermarkY;
    float mWatermarkWidth = -1;
    int mLocalVideoMirrorType;
    Bitmap mPauseImg;
    int mPauseTime = 300;
    int mPauseFps = 5;
    int mPauseFlag = 1;
    int mVideoResolution = 1;
    int mVideoFPS = 20;
    int mVideoEncodeGop = 3;
    int mVideoBitrate = 1200;
    int mMaxVideoBitrate = 1500;
    int mMinVideoBitrate = 800;
    boolean mAutoAdjustBitrate;
    int mAutoAdjustStrategy;
    int mAudioSampleRate = 48000;
    int mAudioChannels = 1;
    boolean mEnablePureAudioPush;
    boolean mEnableScreenCaptureAutoRotate;
    boolean mEnableHighResolutionCapture = true;
    boolean mVideoEncoderXMirror;
    boolean mEnableAudioPreview;
    int mConnectRetryCount = 3;
    int mConnectRetryInterval = 3;
    int mCustomModeType;
    boolean mEnableAec;
    boolean mEnableAgc;
    boolean mEnableAns;
    int mVolumeType;
    int mHardwareAccel = 2;
    boolean mEnableVideoHardEncoderMainProfile = true;
    HashMap<String, String> mMetaData;

    public void setHomeOrientation(int orientation) {
        mHomeOrientation = orientation;
    }

    public void setTouchFocus(boolean enable) {
        mTouchFocus = enable;
    }

    public void setEnableZoom(boolean enable) {
        mEnableZoom = enable;
    }

    public void setWatermark(Bitmap watermark, int x, int y) {
        mWatermark = watermark;
        mWatermarkX = x;
        mWatermarkY = y;
    }

    /**
     * x and y pass through the int overload, so a fraction such as 0.5 is stored as 0 and only
     * width keeps its fraction; in the SDK this overload places and sizes the watermark by
     * fractions of the view.
     */
    public void setWatermark(Bitmap watermark, float x, float y, float width) {
        setWatermark(watermark, (int) x, (int) y);
        mWatermarkWidth = width;
    }

    public void setLocalVideoMirrorType(int type) {
        mLocalVideoMirrorType = type;
    }

    public void setPauseImg(Bitmap img) {
        mPauseImg = img;
    }

    public void setPauseImg(int time, int fps) {
        mPauseTime = time;
        mPauseFps = fps;
    }

    public void setPauseFlag(int flag) {
        mPauseFlag = flag;
    }

    public void setVideoResolution(int resolution) {
        mVideoResolution = resolution;
    }

    public void setVideoFPS(int fps) {
        mVideoFPS = fps;
    }

    public void setVideoEncodeGop(int gop) {
        mVideoEncodeGop = gop;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setMaxVideoBitrate(int bitrate) {
        mMaxVideoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        mMinVideoBitrate = bitrate;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        mAutoAdjustBitrate = enable;
    }

    public void setAutoAdjustStrategy(int strategy) {
        mAutoAdjustStrategy = strategy;
    }

    public void setAudioSampleRate(int sampleRate) {
        mAudioSampleRate = sampleRate;
    }

    public void setAudioChannels(int channels) {
        mAudioChannels = channels;
    }

    public void enablePureAudioPush(boolean enable) {
        mEnablePureAudioPush = enable;
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        mEnableScreenCaptureAutoRotate = enable;
    }

    public void enableHighResolutionCaptureMode(boolean enable) {
        mEnableHighResolutionCapture = enable;
    }

    public void setVideoEncoderXMirror(boolean mirror) {
        mVideoEncoderXMirror = mirror;
    }

    public void enableAudioEarMonitoring(boolean enable) {
        mEnableAudioPreview = enable;
    }

    public void setConnectRetryCount(int count) {
        mConnectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        mConnectRetryInterval = interval;
    }

    public void setCustomModeType(int type) {
        mCustomModeType = type;
    }

    public void enableAEC(boolean enable) {
        mEnableAec = enable;
    }

    public void enableAGC(boolean enable) {
        mEnableAgc = enable;
    }

    public void enableANS(boolean enable) {
        mEnableAns = enable;
    }

    public void setVolumeType(int type) {
        mVolumeType = type;
    }

    public void setHardwareAcceleration(int accel) {
        mHardwareAccel = accel;
    }

    public void enableVideoHardEncoderMainProfile(boolean enable) {
        mEnableVideoHardEncoderMainProfile = enable;
    }

    public void setMetaData(HashMap<String, String> metaData) {
        mMetaData = metaData;
    }
}
