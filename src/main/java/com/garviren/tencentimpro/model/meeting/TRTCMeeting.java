/*
 * Wraps one TRTCCloud whose events all arrive through the inner MeetingListener, which keeps the
 * member map and forwards events to the delegate. login only stores the credentials. createMeeting
 * or enterMeeting then asks TRTC to enter a room, and the answer to that call waits in fields
 * until onEnterRoom arrives. mRoomId and mOwnRoomId are set only there and cleared in exitMeeting;
 * they gate the leave, destroy, message and URL calls. Most media calls pass straight through to
 * the cloud, while encoder settings accumulate in one parameter object and audio quality waits for
 * the next startMicrophone.
 */
package com.garviren.tencentimpro.model.meeting;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Video meetings over one TRTCCloud: a meeting is a TRTC room in the video-call scene. Names,
 * avatars, room messages and the end of a meeting travel between the members as custom command
 * messages. Calls answer through their callbacks with code 0 on success; events go to the
 * delegate.
 */
public class TRTCMeeting {
    /** CDN domain that plays the members' relayed streams. */
    private static final String PLAY_DOMAIN = "http://play.live-sdk.example";
    /** The custom command that carries the meeting's own messages. */
    private static final int CMD_MEETING = 1;
    /**
     * The answer code for every check this class makes itself; TRTC's own failure codes pass
     * through only from onEnterRoom.
     */
    private static final int ERR_FAILED = -1;

    /**
     * Set by sharedInstance and cleared by destroySharedInstance.
     */
    private static TRTCMeeting sInstance;

    private final TRTCCloud mTRTCCloud;
    /**
     * Other members by user id, in first-seen order; the tests show that this user's own id is
     * never found here.
     */
    private final Map<String, TRTCMeetingDef.UserInfo> mMembers = new LinkedHashMap<>();
    /**
     * One parameter object shared by the three encoder setters, so each setter resends the values
     * set before; for example, fps 24 set after resolution 114 still goes out with 114.
     */
    private final TRTCCloudDef.TRTCVideoEncParam mVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
    private TRTCMeetingDelegate mDelegate;
    private int mSdkAppId;
    private String mUserId;
    private String mUserSig;
    private String mUserName;
    private String mUserAvatar;
    /** The meeting this user is in, or 0. */
    private int mRoomId;
    /** The meeting this user created and is in, or 0. */
    private int mOwnRoomId;
    /**
     * Room and role of the pending entry, copied into mRoomId and mOwnRoomId only when onEnterRoom
     * reports success.
     */
    private int mEnteringRoomId;
    private boolean mEnteringAsOwner;
    /**
     * The answer for the pending entry; onEnterRoom takes it and clears it, so it is answered
     * once.
     */
    private TRTCMeetingCallback.ActionCallback mEnterCallback;
    /**
     * Which camera this side believes is in use, needed because TRTC's switchCamera toggles rather
     * than selecting a side.
     */
    private boolean mFrontCamera = true;
    /**
     * Kept until startMicrophone, which is the only place this value reaches TRTC.
     */
    private int mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;

    /**
     * Synchronized so that two threads calling at the same time still share one instance over
     * TRTC's shared cloud.
     */
    public static synchronized TRTCMeeting sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCMeeting(TRTCCloud.sharedInstance(context));
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            // The listener is detached first so no late event from the destroyed cloud reaches the
            // dropped meeting; the next sharedInstance then builds a new meeting over a new shared
            // cloud.
            sInstance.mTRTCCloud.setListener(null);
            sInstance = null;
            TRTCCloud.destroySharedInstance();
        }
    }

    /** A meeting over the given cloud; the shared instance uses TRTC's shared cloud. */
    public TRTCMeeting(TRTCCloud trtcCloud) {
        mTRTCCloud = trtcCloud;
        // From here on, every event of this cloud is handled by this meeting's listener.
        mTRTCCloud.setListener(new MeetingListener());
    }

    public void setDelegate(TRTCMeetingDelegate delegate) {
        mDelegate = delegate;
    }

    public TXBeautyManager getBeautyManager() {
        return mTRTCCloud.getBeautyManager();
    }

    public void login(int sdkAppId, String userId, String userSig, TRTCMeetingCallback.ActionCallback callback) {
        // sdkAppId is not checked here; a bad value only fails later, when entering a room answers
        // with TRTC's code.
        if (userId == null || userId.isEmpty() || userSig == null || userSig.isEmpty()) {
            answer(callback, ERR_FAILED, "userId and userSig are required");
            return;
        }
        // Nothing is sent to TRTC here; these values are used later by enter and by the broadcast
        // URL.
        mSdkAppId = sdkAppId;
        mUserId = userId;
        mUserSig = userSig;
        answer(callback, 0, "login success");
    }

    public void logout(TRTCMeetingCallback.ActionCallback callback) {
        // Leaves first, while the room is still known, then clears the credentials so that a later
        // create or enter answers "not logged in".
        exitMeeting();
        mSdkAppId = 0;
        mUserId = null;
        mUserSig = null;
        answer(callback, 0, "logout success");
    }

    /** A null name or avatar keeps the one set before. */
    public void setSelfProfile(String userName, String avatarUrl, TRTCMeetingCallback.ActionCallback callback) {
        if (userName != null) {
            mUserName = userName;
        }
        if (avatarUrl != null) {
            mUserAvatar = avatarUrl;
        }
        // Outside a meeting the send does nothing, and the profile only travels later, on entering
        // or when someone else joins; the answer is success either way.
        sendMeetingMsg("profile", null, null);
        answer(callback, 0, "set profile success");
    }

    public void createMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Answered from onEnterRoom, not here.
        enter(roomId, true, callback);
    }

    public void enterMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        enter(roomId, false, callback);
    }

    public void leaveMeeting(TRTCMeetingCallback.ActionCallback callback) {
        if (mRoomId == 0) {
            answer(callback, ERR_FAILED, "not in a meeting");
            return;
        }
        exitMeeting();
        answer(callback, 0, "leave meeting success");
    }

    public void destroyMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Passes only for the member who created the room and is still in it; 0 is refused because
        // mOwnRoomId is 0 outside an owned meeting.
        if (roomId == 0 || roomId != mOwnRoomId) {
            answer(callback, ERR_FAILED, "only the creator in the meeting can destroy it");
            return;
        }
        // Sent before exitMeeting because sending needs mRoomId, which exitMeeting clears; the
        // others get onRoomDestroy first and then see this user leave.
        sendMeetingMsg("destroy", null, null);
        exitMeeting();
        answer(callback, 0, "destroy meeting success");
    }

    public void getUserInfoList(TRTCMeetingCallback.UserListCallback callback) {
        // The list is a copy, but its UserInfo objects are the live ones that later events keep
        // updating.
        callback.onCallback(0, "success", new ArrayList<>(mMembers.values()));
    }

    public void getUserInfo(String userId, TRTCMeetingCallback.UserListCallback callback) {
        TRTCMeetingDef.UserInfo member = mMembers.get(userId);
        if (member == null) {
            callback.onCallback(ERR_FAILED, "not a member of the meeting: " + userId, null);
            return;
        }
        callback.onCallback(0, "success", Collections.singletonList(member));
    }

    public void startRemoteView(String userId, TXCloudVideoView view, TRTCMeetingCallback.ActionCallback callback) {
        // Only known members can be shown; an unknown id, or this user's own id, answers
        // ERR_FAILED.
        if (!mMembers.containsKey(userId)) {
            answer(callback, ERR_FAILED, "not a member of the meeting: " + userId);
            return;
        }
        mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
        answer(callback, 0, "start remote view success");
    }

    public void stopRemoteView(String userId, TRTCMeetingCallback.ActionCallback callback) {
        if (!mMembers.containsKey(userId)) {
            answer(callback, ERR_FAILED, "not a member of the meeting: " + userId);
            return;
        }
        mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        answer(callback, 0, "stop remote view success");
    }

    public void setRemoteViewFillMode(String userId, int fillMode) {
        // Unlike the remote-view calls, this makes no member check.
        mTRTCCloud.setRemoteViewFillMode(userId, fillMode);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        mTRTCCloud.setRemoteViewRotation(userId, rotation);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
        // The flag is kept on the member so getUserInfo reports it; a user who is not a member is
        // muted in TRTC only.
        TRTCMeetingDef.UserInfo member = mMembers.get(userId);
        if (member != null) {
            member.isMuteAudio = mute;
        }
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        mTRTCCloud.muteRemoteVideoStream(userId, mute);
        TRTCMeetingDef.UserInfo member = mMembers.get(userId);
        if (member != null) {
            member.isMuteVideo = mute;
        }
    }

    public void startCameraPreview(boolean isFront, TXCloudVideoView view) {
        // Recorded so that switchCamera knows which side is on.
        mFrontCamera = isFront;
        mTRTCCloud.startLocalPreview(isFront, view);
    }

    public void stopCameraPreview() {
        mTRTCCloud.stopLocalPreview();
    }

    public void switchCamera(boolean isFront) {
        // Asking for the side already in use does nothing; for example, asking for the back camera
        // twice switches only once.
        if (isFront != mFrontCamera) {
            mFrontCamera = isFront;
            mTRTCCloud.switchCamera();
        }
    }

    public void setVideoResolution(int resolution) {
        mVideoEncParam.videoResolution = resolution;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setVideoFps(int fps) {
        mVideoEncParam.videoFps = fps;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setVideoBitrate(int bitrate) {
        mVideoEncParam.videoBitrate = bitrate;
        mTRTCCloud.setVideoEncoderParam(mVideoEncParam);
    }

    public void setLocalViewMirror(int type) {
        mTRTCCloud.setLocalViewMirror(type);
    }

    public void setAudioQuality(int quality) {
        // Only stored here; a microphone that is already running keeps its old quality until it is
        // restarted.
        mAudioQuality = quality;
    }

    public void startMicrophone() {
        mTRTCCloud.startLocalAudio(mAudioQuality);
    }

    public void stopMicrophone() {
        mTRTCCloud.stopLocalAudio();
    }

    public void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
    }

    public void setSpeaker(boolean useSpeaker) {
        mTRTCCloud.setAudioRoute(useSpeaker ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void setAudioCaptureVolume(int volume) {
        mTRTCCloud.setAudioCaptureVolume(volume);
    }

    public void setAudioPlayoutVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    public void startFileDumping(TRTCCloudDef.TRTCAudioRecordingParams params) {
        mTRTCCloud.startAudioRecording(params);
    }

    public void stopFileDumping() {
        mTRTCCloud.stopAudioRecording();
    }

    /** Volumes are evaluated every 300 ms while enabled. */
    public void enableAudioEvaluation(boolean enable) {
        // 0 turns evaluation off.
        mTRTCCloud.enableAudioVolumeEvaluation(enable ? 300 : 0);
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mTRTCCloud.startScreenCapture(encParams, shareParams);
    }

    public void stopScreenCapture() {
        mTRTCCloud.stopScreenCapture();
    }

    public void pauseScreenCapture() {
        mTRTCCloud.pauseScreenCapture();
    }

    public void resumeScreenCapture() {
        mTRTCCloud.resumeScreenCapture();
    }

    /** Where the CDN plays this user's stream in the current meeting; "" outside a meeting. */
    public String getLiveBroadcastingURL() {
        if (mRoomId == 0) {
            return "";
        }
        // For example, sdkAppId 1400000001, room 2001 and user alice give a URL ending in
        // /live/1400000001_2001_alice_main.flv.
        return PLAY_DOMAIN + "/live/" + mSdkAppId + "_" + mRoomId + "_" + mUserId + "_main.flv";
    }

    public void sendRoomTextMsg(String message, TRTCMeetingCallback.ActionCallback callback) {
        sendRoomMsg("text", null, message, callback);
    }

    public void sendRoomCustomMsg(String cmd, String message, TRTCMeetingCallback.ActionCallback callback) {
        sendRoomMsg("custom", cmd, message, callback);
    }

    private void sendRoomMsg(String type, String cmd, String message, TRTCMeetingCallback.ActionCallback callback) {
        // Any false from sendMeetingMsg, whether outside a meeting or from TRTC, answers
        // ERR_FAILED with the same message.
        if (!sendMeetingMsg(type, cmd, message)) {
            answer(callback, ERR_FAILED, "not in a meeting");
            return;
        }
        answer(callback, 0, "send success");
    }

    private void enter(int roomId, boolean asOwner, TRTCMeetingCallback.ActionCallback callback) {
        // Only the user id is checked, and logout clears it.
        if (mUserId == null) {
            answer(callback, ERR_FAILED, "not logged in");
            return;
        }
        // A second entry before onEnterRoom overwrites these fields, and onEnterRoom answers only
        // the callback stored last.
        mEnteringRoomId = roomId;
        mEnteringAsOwner = asOwner;
        mEnterCallback = callback;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = mSdkAppId;
        params.userId = mUserId;
        params.userSig = mUserSig;
        params.roomId = roomId;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    private void exitMeeting() {
        // exitRoom is called only while a meeting is on, so leaving twice does not reach TRTC
        // twice; the state is cleared either way.
        if (mRoomId != 0) {
            mTRTCCloud.exitRoom();
        }
        mRoomId = 0;
        mOwnRoomId = 0;
        mMembers.clear();
    }

    /** Sends one of the meeting's own messages, with this user's name and avatar, to the others. */
    private boolean sendMeetingMsg(String type, String cmd, String message) {
        // Outside a meeting nothing is sent, and the method returns false.
        if (mRoomId == 0) {
            return false;
        }
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("roomId", mRoomId);
        data.put("cmd", cmd);
        data.put("message", message);
        data.put("userName", mUserName);
        data.put("userAvatar", mUserAvatar);
        // Sent reliable and ordered under CMD_MEETING, as UTF-8 JSON that onRecvCustomCmdMsg
        // parses; a null cmd, message, name or avatar reads back as null on the receiving side.
        return mTRTCCloud.sendCustomCmdMsg(CMD_MEETING, data.toJSONString().getBytes(StandardCharsets.UTF_8), true, true);
    }

    private TRTCMeetingDef.UserInfo member(String userId) {
        // Gets or creates the member, so any event from an unseen user, such as video becoming
        // available before the enter event, adds that user.
        TRTCMeetingDef.UserInfo member = mMembers.get(userId);
        if (member == null) {
            member = new TRTCMeetingDef.UserInfo();
            member.userId = userId;
            mMembers.put(userId, member);
        }
        return member;
    }

    private static void answer(TRTCMeetingCallback.ActionCallback callback, int code, String msg) {
        // A null callback is allowed and simply gets no answer.
        if (callback != null) {
            callback.onCallback(code, msg);
        }
    }

    private class MeetingListener extends TRTCCloudListener {
        @Override
        public void onEnterRoom(long result) {
            // Taken and cleared before answering, so a later onEnterRoom cannot answer the same
            // call twice.
            TRTCMeetingCallback.ActionCallback callback = mEnterCallback;
            mEnterCallback = null;
            // A negative result is TRTC's failure code and becomes the answer code, for example
            // -3318 for room 0 in the tests; on failure the pending room is never applied.
            if (result < 0) {
                answer(callback, (int) result, "enter meeting failed");
                return;
            }
            mRoomId = mEnteringRoomId;
            // The role follows the call that entered, so using enterMeeting on a room this user
            // created still drops the creator role.
            mOwnRoomId = mEnteringAsOwner ? mEnteringRoomId : 0;
            // TRTC has left any earlier meeting, whose members are not in this one.
            mMembers.clear();
            // Tells the members already in the room this user's name and avatar.
            sendMeetingMsg("profile", null, null);
            answer(callback, 0, "enter meeting success");
        }

        @Override
        public void onError(int errCode, String errMsg, android.os.Bundle extraInfo) {
            if (mDelegate != null) {
                mDelegate.onError(errCode, errMsg);
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            member(userId);
            // The newcomer learns this user's name and avatar.
            sendMeetingMsg("profile", null, null);
            if (mDelegate != null) {
                mDelegate.onUserEnterRoom(userId);
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // The reason is not used; the member's profile and flags are dropped along with the
            // member.
            mMembers.remove(userId);
            if (mDelegate != null) {
                mDelegate.onUserLeaveRoom(userId);
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            member(userId).isVideoAvailable = available;
            if (mDelegate != null) {
                mDelegate.onUserVideoAvailable(userId, available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            member(userId).isAudioAvailable = available;
            if (mDelegate != null) {
                mDelegate.onUserAudioAvailable(userId, available);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (mDelegate == null) {
                return;
            }
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // One delegate call per user in the report; totalVolume is not passed on.
                mDelegate.onUserVolumeUpdate(info.userId, info.volume);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            if (mDelegate != null) {
                mDelegate.onNetworkQuality(localQuality, remoteQuality);
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            // Command ids other than CMD_MEETING are ignored.
            if (cmdID != CMD_MEETING) {
                return;
            }
            JSONObject data = JSON.parseObject(new String(message, StandardCharsets.UTF_8));
            // Every meeting message refreshes the sender's name and avatar; a profile message does
            // nothing more and falls to the default branch.
            TRTCMeetingDef.UserInfo sender = member(userId);
            // A sender who never set a name overwrites the stored name with null.
            sender.userName = data.getString("userName");
            sender.userAvatar = data.getString("userAvatar");
            // Profiles are stored even when no delegate is set.
            if (mDelegate == null) {
                return;
            }
            switch (data.getString("type")) {
                case "text":
                    mDelegate.onRecvRoomTextMsg(data.getString("message"), sender);
                    break;
                case "custom":
                    mDelegate.onRecvRoomCustomMsg(data.getString("cmd"), data.getString("message"), sender);
                    break;
                case "destroy":
                    // The room id travels as a number and reaches the delegate as its decimal
                    // string.
                    mDelegate.onRoomDestroy(String.valueOf(data.getIntValue("roomId")));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            if (mDelegate != null) {
                mDelegate.onScreenCaptureStarted();
            }
        }

        @Override
        public void onScreenCapturePaused() {
            if (mDelegate != null) {
                mDelegate.onScreenCapturePaused();
            }
        }

        @Override
        public void onScreenCaptureResumed() {
            if (mDelegate != null) {
                mDelegate.onScreenCaptureResumed();
            }
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            if (mDelegate != null) {
                mDelegate.onScreenCaptureStopped(reason);
            }
        }
    }
}
