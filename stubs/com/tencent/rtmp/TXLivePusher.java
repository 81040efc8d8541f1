/*
 * Stand-in for the LiteAV SDK's live pusher, whose camera, encoders and network are native
 * libraries for Android on ARM that cannot load here. The SDK only pushes with a licence that
 * Tencent's licence server has verified; that server cannot be had, so like every licence-server
 * stand-in the check always fails: startPusher answers -5 (licence check failed, the SDK's own
 * code) for any good address and pushing never starts. The stand-in camera opens into the preview
 * view; there is no volume or network status to measure, so no such event is sent. Events reach
 * the listeners on the main looper, as the SDK's do.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.audio.TXAudioEffectManagerImpl;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.beauty.TXBeautyManagerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

public class TXLivePusher {
    /** The largest zoom of the stand-in camera. */
    private static final int MAX_ZOOM = 5;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManagerImpl();
    private final TXAudioEffectManager mAudioEffectManager = new TXAudioEffectManagerImpl();
    private TXLivePushConfig mConfig = new TXLivePushConfig();
    private ITXLivePushListener mPushListener;
    private ITXAudioVolumeEvaluationListener mVolumeListener;
    private TXRecordCommon.ITXVideoRecordListener mRecordListener;
    private TXCloudVideoView mPreviewView;
    private boolean mFrontCamera = true;
    private boolean mFlashLight;
    private int mZoom = 1;
    private float mFocusX;
    private float mFocusY;
    private float mExposure;
    private boolean mMirror;
    private boolean mMute;
    private int mRenderRotation;
    private int mVideoQuality;
    private int mVolumeInterval;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        mConfig = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        mPushListener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        mPreviewView = view;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPushListener != null) {
                    Bundle param = new Bundle();
                    param.putString("EVT_MSG", "Open camera success");
                    mPushListener.onPushEvent(1003, param);
                }
            }
        });
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        mPreviewView = null;
        mFlashLight = false;
        mZoom = 1;
    }

    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        return -5;
    }

    public void stopPusher() {
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    /** Never true: without a verified licence no push starts. */
    public boolean isPushing() {
        return false;
    }

    /**
     * adjustBitrate and adjustResolution are ignored, as nothing is encoded here; in the SDK they
     * let the encoder change its bitrate and resolution with the network.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        mVideoQuality = quality;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
        mFlashLight = false;
    }

    public boolean setMirror(boolean enable) {
        mMirror = enable;
        return true;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    public boolean turnOnFlashLight(boolean enable) {
        if (mPreviewView == null || mFrontCamera) {
            return false;
        }
        mFlashLight = enable;
        return true;
    }

    /**
     * A fixed value in this stub, while the SDK reports the largest zoom of the camera in use,
     * which differs from device to device.
     */
    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    public boolean setZoom(int value) {
        if (mPreviewView == null || value < 1 || value > MAX_ZOOM) {
            return false;
        }
        mZoom = value;
        return true;
    }

    public void setFocusPosition(float x, float y) {
        mFocusX = x;
        mFocusY = y;
    }

    public void setExposureCompensation(float value) {
        mExposure = value;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
        mVolumeListener = listener;
    }

    public void enableAudioVolumeEvaluation(int interval) {
        mVolumeInterval = interval;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mRecordListener = listener;
    }

    /** -1 for an empty path, -3 while not pushing; a recording never runs, so -2 never comes. */
    public int startRecord(String videoFilePath) {
        if (videoFilePath == null || videoFilePath.isEmpty()) {
            return -1;
        }
        return -3;
    }

    public void stopRecord() {
    }

    /** Hands the listener a blank frame the size of the preview view. */
    public void snapshot(final ITXSnapshotListener listener) {
        if (mPreviewView == null || listener == null) {
            return;
        }
        final Bitmap frame = Bitmap.createBitmap(Math.max(1, mPreviewView.getWidth()), Math.max(1, mPreviewView.getHeight()), Bitmap.Config.ARGB_8888);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshot(frame);
            }
        });
    }

    /** False while not pushing, which is always. */
    public boolean sendMessageEx(byte[] message) {
        return false;
    }
}
