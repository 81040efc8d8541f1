/*
 * Stand-in for the LiteAV SDK's TRTCCloud. TRTC's cloud, renderer and user-sig sign-in cannot be
 * had here, so rooms are kept in this process: members of one roomId see each other enter and
 * leave, each other's camera and microphone as video and audio availability, and each other's
 * custom command messages. Any non-empty userSig signs in. createSubCloud gives a second member in
 * the same process, standing in for another device. Other calls keep what they are given; there
 * is no volume or network quality to measure, so no such event is sent. Events reach the
 * listeners on the main looper, as the SDK's do.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.beauty.TXBeautyManagerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class TRTCCloud {
    private static final Map<Integer, List<TRTCCloud>> sRooms = new HashMap<>();
    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManagerImpl();
    private TRTCCloudListener mListener;
    private String mUserId;
    private int mRoomId;
    private boolean mInRoom;
    private boolean mVideoOn;
    private boolean mAudioOn;
    private boolean mAudioMuted;
    private boolean mFrontCamera = true;
    private TXCloudVideoView mLocalView;
    private int mAudioQuality;
    private int mScreenCapture;
    private int mSeq;
    private String mRecordingPath;
    private TRTCCloudDef.TRTCVideoEncParam mVideoEncParam;
    private TRTCCloudDef.TRTCVideoEncParam mScreenEncParam;
    private int mLocalViewMirror;
    private int mAudioRoute;
    private int mAudioCaptureVolume = 100;
    private int mAudioPlayoutVolume = 100;
    private int mVolumeEvaluationInterval;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private final Map<String, Integer> mRemoteFillModes = new HashMap<>();
    private final Map<String, Integer> mRemoteRotations = new HashMap<>();
    private final Set<String> mMutedRemoteAudio = new HashSet<>();
    private final Set<String> mMutedRemoteVideo = new HashSet<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.exitRoom();
            sInstance.mListener = null;
            sInstance = null;
        }
    }

    public TRTCCloud createSubCloud() {
        return new TRTCCloud();
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    /**
     * Answers onEnterRoom with the time it took, at least 1 ms, or with TRTC's negative code for a
     * missing sdkAppId, roomId, userId or userSig.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        // scene is ignored, so every room here behaves alike; the SDK uses it to choose between
        // its call, live and voice-room modes.
        long start = SystemClock.elapsedRealtime();
        int error = 0;
        if (params == null) {
            error = -3316;
        } else if (params.sdkAppId == 0) {
            error = -3317;
        } else if (params.roomId == 0) {
            error = -3318;
        } else if (params.userId == null || params.userId.isEmpty()) {
            error = -3319;
        } else if (params.userSig == null || params.userSig.isEmpty()) {
            error = -3320;
        }
        if (error != 0) {
            final long result = error;
            post(this, listener -> listener.onEnterRoom(result));
            return;
        }
        exitRoom();
        mUserId = params.userId;
        mRoomId = params.roomId;
        mInRoom = true;
        final long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
        post(this, listener -> listener.onEnterRoom(elapsed));
        List<TRTCCloud> members = sRooms.computeIfAbsent(mRoomId, id -> new ArrayList<>());
        for (TRTCCloud other : members) {
            other.announce(this);
            announce(other);
        }
        members.add(this);
    }

    public void exitRoom() {
        if (!mInRoom) {
            return;
        }
        mInRoom = false;
        List<TRTCCloud> members = sRooms.get(mRoomId);
        members.remove(this);
        final String userId = mUserId;
        for (TRTCCloud other : members) {
            post(other, listener -> listener.onRemoteUserLeaveRoom(userId, 0));
        }
        post(this, listener -> listener.onExitRoom(0));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mLocalView = view;
        mVideoOn = true;
        tellVideo();
    }

    public void stopLocalPreview() {
        mLocalView = null;
        mVideoOn = false;
        tellVideo();
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public void startLocalAudio(int quality) {
        mAudioQuality = quality;
        mAudioOn = true;
        tellAudio();
    }

    public void stopLocalAudio() {
        mAudioOn = false;
        tellAudio();
    }

    public void muteLocalAudio(boolean mute) {
        mAudioMuted = mute;
        tellAudio();
    }

    /**
     * cmdID and the size of data go unchecked, and reliable and ordered are ignored: every message
     * reaches each other member once and in send order. The SDK accepts only cmdIDs from 1 to 10
     * and messages of at most 1 KB.
     */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        if (!mInRoom) {
            return false;
        }
        final String userId = mUserId;
        final int seq = ++mSeq;
        for (TRTCCloud other : sRooms.get(mRoomId)) {
            if (other != this) {
                post(other, listener -> listener.onRecvCustomCmdMsg(userId, cmdID, seq, data));
            }
        }
        return true;
    }

    /**
     * Nothing is captured and no consent is asked, so onScreenCaptureStarted is posted at once; on
     * Android the SDK must first get the user's consent through MediaProjection. shareParams is
     * ignored.
     */
    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mScreenCapture = 1;
        mScreenEncParam = encParams;
        post(this, TRTCCloudListener::onScreenCaptureStarted);
    }

    public void pauseScreenCapture() {
        if (mScreenCapture == 1) {
            mScreenCapture = 2;
            post(this, TRTCCloudListener::onScreenCapturePaused);
        }
    }

    public void resumeScreenCapture() {
        if (mScreenCapture == 2) {
            mScreenCapture = 1;
            post(this, TRTCCloudListener::onScreenCaptureResumed);
        }
    }

    public void stopScreenCapture() {
        if (mScreenCapture != 0) {
            mScreenCapture = 0;
            post(this, listener -> listener.onScreenCaptureStopped(0));
        }
    }

    /** Makes the file at filePath: 0, or -1 while recording and -2 when it cannot be made. */
    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        // Only an empty file is made, and no audio is ever written to it, unlike the SDK, which
        // records the room's audio into the file until stopAudioRecording.
        if (mRecordingPath != null) {
            return -1;
        }
        try {
            File file = new File(params.filePath);
            if (!file.exists() && !file.createNewFile()) {
                return -2;
            }
        } catch (IOException e) {
            return -2;
        }
        mRecordingPath = params.filePath;
        return 0;
    }

    public void stopAudioRecording() {
        mRecordingPath = null;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        mRemoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        mRemoteViews.remove(userId);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        mRemoteFillModes.put(userId, mode);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        mRemoteRotations.put(userId, rotation);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mMutedRemoteAudio.add(userId);
        } else {
            mMutedRemoteAudio.remove(userId);
        }
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        if (mute) {
            mMutedRemoteVideo.add(userId);
        } else {
            mMutedRemoteVideo.remove(userId);
        }
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mVideoEncParam = param;
    }

    public void setLocalViewMirror(int mirrorType) {
        mLocalViewMirror = mirrorType;
    }

    public void setAudioRoute(int route) {
        mAudioRoute = route;
    }

    public void setAudioCaptureVolume(int volume) {
        mAudioCaptureVolume = volume;
    }

    public void setAudioPlayoutVolume(int volume) {
        mAudioPlayoutVolume = volume;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        mVolumeEvaluationInterval = intervalMs;
    }

    /** Tells this member that another is in the room, with its camera and microphone. */
    private void announce(TRTCCloud other) {
        final String userId = other.mUserId;
        final boolean video = other.mVideoOn;
        final boolean audio = other.mAudioOn && !other.mAudioMuted;
        post(this, listener -> listener.onRemoteUserEnterRoom(userId));
        if (video) {
            post(this, listener -> listener.onUserVideoAvailable(userId, true));
        }
        if (audio) {
            post(this, listener -> listener.onUserAudioAvailable(userId, true));
        }
    }

    private void tellVideo() {
        final String userId = mUserId;
        final boolean video = mVideoOn;
        tellOthers(listener -> listener.onUserVideoAvailable(userId, video));
    }

    private void tellAudio() {
        final String userId = mUserId;
        final boolean audio = mAudioOn && !mAudioMuted;
        tellOthers(listener -> listener.onUserAudioAvailable(userId, audio));
    }

    private void tellOthers(Consumer<TRTCCloudListener> event) {
        if (!mInRoom) {
            return;
        }
        for (TRTCCloud other : sRooms.get(mRoomId)) {
            if (other != this) {
                post(other, event);
            }
        }
    }

    private void post(final TRTCCloud to, final Consumer<TRTCCloudListener> event) {
        mHandler.post(() -> {
            if (to.mListener != null) {
                event.accept(to.mListener);
            }
        });
    }
}
