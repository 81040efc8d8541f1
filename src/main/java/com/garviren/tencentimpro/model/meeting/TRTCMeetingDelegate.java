/*
 * Events that TRTCMeeting's listener passes on: the end of a room, errors, network and volume
 * reports, members entering, leaving and turning media on or off, room messages with their
 * sender's record, and the screen-capture lifecycle. Every call is skipped while no delegate is
 * set.
 */
package com.garviren.tencentimpro.model.meeting;

import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * What happens in a meeting, as TRTCMeeting tells it.
 */
public interface TRTCMeetingDelegate {
    void onError(int errCode, String errMsg);

    void onRoomDestroy(String roomId);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, List<TRTCCloudDef.TRTCQuality> remoteQuality);

    void onUserVolumeUpdate(String userId, int volume);

    void onUserEnterRoom(String userId);

    void onUserLeaveRoom(String userId);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onRecvRoomTextMsg(String message, TRTCMeetingDef.UserInfo userInfo);

    void onRecvRoomCustomMsg(String cmd, String message, TRTCMeetingDef.UserInfo userInfo);

    void onScreenCaptureStarted();

    void onScreenCapturePaused();

    void onScreenCaptureResumed();

    void onScreenCaptureStopped(int reason);
}
