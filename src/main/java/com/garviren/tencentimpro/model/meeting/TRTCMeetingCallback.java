/*
 * Two answer shapes for TRTCMeeting: ActionCallback for calls with no result, and UserListCallback
 * for member queries.
 */
package com.garviren.tencentimpro.model.meeting;

import java.util.List;

/**
 * Answers of TRTCMeeting's calls: code 0 is success, any other code comes with its message.
 */
public interface TRTCMeetingCallback {
    interface ActionCallback {
        void onCallback(int code, String msg);
    }

    interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list);
    }
}
