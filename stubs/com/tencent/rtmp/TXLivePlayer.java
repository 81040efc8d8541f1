/*
 * Stand-in for the LiteAV SDK's live player, whose decoders are native libraries for Android on
 * ARM that cannot load here. It checks addresses and play types as the SDK does, keeps its
 * settings, and plays nothing: a started stream is reported connected and begun, and there is no
 * volume or network status to measure, so no such event is sent. Events reach the listeners on
 * the main looper, as the SDK's do.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.IOException;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig mConfig;
    private ITXLivePlayListener mPlayListener;
    private ITXAudioVolumeEvaluationListener mVolumeListener;
    private TXRecordCommon.ITXVideoRecordListener mRecordListener;
    private TXCloudVideoView mView;
    private String mUrl;
    private int mPlayType;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mRecording;
    private boolean mSeekPrepared;
    private boolean mTimeShifted;
    private boolean mMute;
    private boolean mHardwareDecode;
    private int mVolume = 100;
    private int mAudioRoute;
    private int mRenderMode;
    private int mRenderRotation;
    private int mVolumeInterval;

    public TXLivePlayer(Context context) {
        mContext = context;
    }

    public void setConfig(TXLivePlayConfig config) {
        mConfig = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mPlayListener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        mView = view;
    }

    public int startPlay(String url, int type) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        if (!url.startsWith("rtmp://") && !url.startsWith("http://") && !url.startsWith("https://")) {
            return -2;
        }
        String path = url.split("\\?", 2)[0];
        boolean fits;
        switch (type) {
            case PLAY_TYPE_LIVE_FLV:
                fits = path.endsWith(".flv");
                break;
            case PLAY_TYPE_VOD_HLS:
                fits = path.endsWith(".m3u8");
                break;
            case PLAY_TYPE_LIVE_RTMP:
            case PLAY_TYPE_LIVE_RTMP_ACC:
                fits = url.startsWith("rtmp://");
                break;
            default:
                fits = false;
        }
        if (!fits) {
            return -3;
        }
        mUrl = url;
        mPlayType = type;
        mStarted = true;
        mPaused = false;
        mSeekPrepared = false;
        mTimeShifted = false;
        sendPlayEvent(2001, "Already connected to server");
        sendPlayEvent(2004, "Play begin");
        return 0;
    }

    /**
     * clearLastFrame is ignored because nothing is ever rendered; the SDK clears the view's last
     * frame when it is true.
     */
    public int stopPlay(boolean clearLastFrame) {
        if (mRecording) {
            stopRecord();
        }
        mStarted = false;
        mPaused = false;
        mSeekPrepared = false;
        mTimeShifted = false;
        return 0;
    }

    public boolean isPlaying() {
        return mStarted && !mPaused;
    }

    public void pause() {
        mPaused = mStarted;
    }

    public void resume() {
        mPaused = false;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    public boolean enableHardwareDecode(boolean enable) {
        mHardwareDecode = enable;
        // Always reports success here, whereas the SDK returns false when the device cannot decode
        // in hardware.
        return true;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public void setAudioRoute(int route) {
        mAudioRoute = route;
    }

    public int switchStream(String url) {
        if (!mStarted || url == null || url.isEmpty()) {
            return -1;
        }
        mUrl = url;
        sendPlayEvent(2015, "Switch stream success");
        return 0;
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

    /**
     * recordType is ignored and recording is only flagged; nothing is captured, unlike the SDK.
     */
    public int startRecord(int recordType) {
        if (!mStarted) {
            return -1;
        }
        mRecording = true;
        return 0;
    }

    /**
     * Ends a recording: the video and its cover are written under the app's cache folder, and
     * the record listener is told where.
     */
    public int stopRecord() {
        if (!mRecording) {
            return -1;
        }
        mRecording = false;
        final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        long stamp = System.currentTimeMillis();
        File video = new File(mContext.getCacheDir(), "record_" + stamp + ".mp4");
        File cover = new File(mContext.getCacheDir(), "record_" + stamp + ".jpg");
        try {
            // Both files are created empty, whereas the SDK writes the recorded video and a cover
            // image.
            video.createNewFile();
            cover.createNewFile();
            result.retCode = 0;
            result.descMsg = "record success";
            result.videoPath = video.getAbsolutePath();
            result.coverPath = cover.getAbsolutePath();
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordListener != null) {
                    mRecordListener.onRecordComplete(result);
                }
            }
        });
        return 0;
    }

    /**
     * Hands the listener a blank frame the size of the player view.
     */
    public void snapshot(final ITXSnapshotListener listener) {
        if (mView == null || listener == null) {
            return;
        }
        final Bitmap frame = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshot(frame);
            }
        });
    }

    /**
     * domain and bizid are ignored; only the app ID, the started state and a play type other than
     * HLS are checked, whereas the SDK uses domain and bizid for time shifting.
     */
    public int prepareLiveSeek(String domain, int bizid) {
        if (TXLiveBase.sAppId == null || TXLiveBase.sAppId.isEmpty()) {
            return -2;
        }
        if (!mStarted || mPlayType == PLAY_TYPE_VOD_HLS) {
            return -1;
        }
        mSeekPrepared = true;
        return 0;
    }

    /**
     * The second is ignored: a prepared player only marks itself time-shifted, whereas the SDK
     * moves playback to that point.
     */
    public void seek(int second) {
        if (mSeekPrepared) {
            mTimeShifted = true;
        }
    }

    public int resumeLive() {
        if (!mTimeShifted) {
            return -1;
        }
        mTimeShifted = false;
        return 0;
    }

    private void sendPlayEvent(final int event, String msg) {
        final Bundle param = new Bundle();
        param.putString("EVT_MSG", msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayListener != null) {
                    mPlayListener.onPlayEvent(event, param);
                }
            }
        });
    }
}
