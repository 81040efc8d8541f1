/*
 * Holds UserInfo, the member record that TRTCMeeting keeps per user id, updates from TRTC events
 * and returns from its member queries.
 */
package com.garviren.tencentimpro.model.meeting;

public class TRTCMeetingDef {
    /**
     * Another member of the meeting: the name and avatar it set, whether its audio and video are
     * on, and whether this side muted them.
     */
    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
        public boolean isAudioAvailable;
        public boolean isVideoAvailable;
        public boolean isMuteAudio;
        public boolean isMuteVideo;
    }
}
