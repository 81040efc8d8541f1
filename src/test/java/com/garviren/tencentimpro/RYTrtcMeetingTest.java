/*
 * Drives the meeting plugin through two components on one Robolectric page: RYTrtcMeeting acting
 * as the user alice and Peer as the user bob. Each call passes JSON in and reads the component's
 * answers and events back. setUp initialises the main component with a document directory and a
 * fresh room id and starts collecting its events, and tearDown destroys it. Most tests use meetBob
 * to put both users in one room, then check what one side sees after the other acts. Others read
 * private fields of the shared TRTCCloud and of the view container to confirm that settings
 * arrived.
 */
package com.garviren.tencentimpro;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import zallalin.com.UniAppPage;
import zallalin.com.UniAppPage.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static zallalin.com.UniAppPage.field;

@RunWith(RobolectricTestRunner.class)
public class RYTrtcMeetingTest {
    /**
     * Position and size for the view that view-showing calls need; without it they answer 110, as
     * the camera preview test shows.
     */
    private static final String RECT = "\"rect\":{\"x\":0,\"y\":0,\"w\":90,\"h\":160}";
    /**
     * Incremented in setUp, so each test enters a room that no earlier test used.
     */
    private static int nextRoom = 2000;

    private UniAppPage.Page page;
    private String docPath;
    private int room;
    private Callback events;

    @Before
    public void setUp() throws Exception {
        page = new UniAppPage.Page();
        // Lies under the page activity's cache directory; init creates it, and file dumping writes
        // beneath it.
        docPath = new File(page.activity.getCacheDir(), "doc").getPath();
        room = ++nextRoom;
        assertEquals(true, call("init", "{\"docPath\":\"" + docPath + "\"}").first().get("status"));
        // Collects the main component's answers to events, read later through answers, first and
        // last.
        events = call("setMeetingListener", "{}");
    }

    @After
    public void tearDown() throws Exception {
        call("destroy", "{}");
    }

    private Callback call(String method, String json) throws Exception {
        return page.call("RYTrtcMeeting", method, json);
    }

    private Callback peer(String method, String json) throws Exception {
        return page.call("Peer", method, json);
    }

    /**
     * Both users get the same sdkAppId and sig, so they meet in the rooms of one application.
     */
    private void login(String component, String userId) throws Exception {
        page.call(component, "login", "{\"sdkAppId\":1400000001,\"userId\":\"" + userId + "\",\"userSig\":\"sig\"}");
    }

    /** Alice creates the meeting; Bob, the peer, named and with camera and microphone on, enters. */
    private Callback meetBob() throws Exception {
        // Alice sets her profile before creating the meeting, so Bob learns it when he enters; Bob
        // starts his camera and microphone before entering, so Alice sees both as available.
        login("RYTrtcMeeting", "alice");
        call("setSelfProfile", "{\"userName\":\"Alice\",\"avatarUrl\":\"a.png\"}");
        assertEquals(true, call("createMeeting", "{\"roomId\":" + room + "}").first().get("status"));
        // The peer gets its own document directory below the main one.
        peer("init", "{\"docPath\":\"" + docPath + "/peer\"}");
        Callback bob = peer("setMeetingListener", "{}");
        login("Peer", "bob");
        peer("setSelfProfile", "{\"userName\":\"Bob\"}");
        peer("startCameraPreview", "{\"isFront\":true," + RECT + "}");
        peer("startMicrophone", "{}");
        assertEquals(true, peer("enterMeeting", "{\"roomId\":" + room + "}").first().get("status"));
        return bob;
    }

    private TRTCCloud cloud() {
        return TRTCCloud.sharedInstance(page.activity);
    }

    private ViewGroup container() throws Exception {
        // Reads the main component's view container reflectively; tests empty it first so that
        // child counts reflect only the call under test.
        return (ViewGroup) field(page.component("RYTrtcMeeting"), "mContainer");
    }

    @Test
    public void initNeedsDocPathAndRefusedAuthLeavesUserSigRequired() throws Exception {
        // A missing docPath answers 110; after the refused server authorisation below, the
        // directory still exists and userSig is still required.
        assertEquals(110, call("init", "{}").first().get("code"));
        call("init", "{\"docPath\":\"" + docPath + "\",\"isServerAuth\":true,\"sdkAppId\":1400000001}");
        List<String> asked = UniAppPage.AUTH_SERVER.refused();
        // The last request made to the auth server carries the sdkAppId and the test application's
        // package name.
        assertEquals("/app/impro/auth?sdkAppId=1400000001&packageName=zallalin.com&module=impro", asked.get(asked.size() - 1));
        assertTrue(new File(docPath).isDirectory());
        assertEquals("userSig参数为必填", call("login", "{\"sdkAppId\":1,\"userId\":\"alice\"}").first().get("msg"));
        assertEquals(110, call("updateLocalView", "{}").first().get("code"));
        assertEquals(110, call("updateRemoteView", "{\"userId\":\"bob\"}").first().get("code"));
    }

    @Test
    public void loginNeedsUserIdAndSigAndLogoutLeavesTheMeeting() throws Exception {
        // A missing sdkAppId is stopped by the component with 110, an empty userSig by
        // TRTCMeeting.login with -1, and entering before login with -1.
        assertEquals(110, call("login", "{\"userId\":\"alice\"}").first().get("code"));
        assertEquals(-1, call("login", "{\"sdkAppId\":1,\"userId\":\"alice\",\"userSig\":\"\"}").first().get("code"));
        assertEquals(-1, call("enterMeeting", "{\"roomId\":" + room + "}").first().get("code"));
        Callback bob = meetBob();
        assertEquals(true, call("logout", "{}").first().get("status"));
        // Logout leaves the meeting, so Bob's last event is Alice leaving, and creating a meeting
        // afterwards fails for want of a user id.
        assertEquals("alice", bob.last().get("userId"));
        assertEquals("onUserLeaveRoom", bob.last().get("eventType"));
        assertEquals(-1, call("createMeeting", "{\"roomId\":" + room + "}").first().get("code"));
    }

    @Test
    public void membersSeeEachOtherEnterWithProfilesAndAvailability() throws Exception {
        Callback bob = meetBob();
        // The second answer recorded on the main side is Bob's entry.
        assertEquals("onUserEnterRoom", events.answers.get(1).get("eventType"));
        JSONObject alice = peer("getUserInfo", "{\"userId\":\"alice\"}").first().getJSONArray("userInfoList").getJSONObject(0);
        assertEquals("Alice", alice.get("userName"));
        assertEquals("a.png", alice.get("userAvatar"));
        // Alice's list holds only Bob, because a member map holds only the other users.
        JSONObject bobInfo = call("getUserInfoList", "{}").first().getJSONArray("userInfoList").getJSONObject(0);
        assertEquals("bob", bobInfo.get("userId"));
        assertEquals("Bob", bobInfo.get("userName"));
        assertEquals(true, bobInfo.get("isVideoAvailable"));
        assertEquals(true, bobInfo.get("isAudioAvailable"));
        assertEquals(-1, call("getUserInfo", "{\"userId\":\"carol\"}").first().get("code"));
        // Alice's own id is not a member of her meeting, so it answers -1 just like the unknown
        // carol.
        assertEquals(-1, call("getUserInfo", "{\"userId\":\"alice\"}").first().get("code"));

        // Muting on Bob's side reaches Alice as his audio becoming unavailable.
        peer("muteLocalAudio", "{\"isMute\":true}");
        assertEquals(false, events.last().get("available"));
        // Only the name is given, so the avatar set earlier stays and reaches Bob unchanged.
        call("setSelfProfile", "{\"userName\":\"Alice B\"}");
        alice = peer("getUserInfoList", "{}").first().getJSONArray("userInfoList").getJSONObject(0);
        assertEquals("Alice B", alice.get("userName"));
        assertEquals("a.png", alice.get("userAvatar"));
        // An empty profile is refused by the component with 110.
        assertEquals(110, call("setSelfProfile", "{}").first().get("code"));
    }

    @Test
    public void enteringWithBadParametersAnswersTrtcsCode() throws Exception {
        call("login", "{\"sdkAppId\":0,\"userId\":\"alice\",\"userSig\":\"sig\"}");
        // sdkAppId 0 passes login; the failure comes from TRTC on entering, and its negative code
        // becomes the answer.
        assertEquals(-3317, call("enterMeeting", "{\"roomId\":" + room + "}").first().get("code"));
        login("RYTrtcMeeting", "alice");
        // Room 0 also fails inside TRTC, while a missing roomId is stopped earlier with 110.
        assertEquals(-3318, call("enterMeeting", "{\"roomId\":0}").first().get("code"));
        assertEquals(110, call("enterMeeting", "{}").first().get("code"));
    }

    @Test
    public void onlyTheCreatorDestroysAMeetingAndTheOthersAreTold() throws Exception {
        Callback bob = meetBob();
        // Bob did not create the room, and Alice names a room she did not create, so both calls
        // answer -1.
        assertEquals(-1, peer("destroyMeeting", "{\"roomId\":" + room + "}").first().get("code"));
        assertEquals(-1, call("destroyMeeting", "{\"roomId\":" + (room + 1) + "}").first().get("code"));
        assertEquals(true, call("destroyMeeting", "{\"roomId\":" + room + "}").first().get("status"));
        // destroyMeeting sends the destroy message before leaving, so Bob's second-to-last event
        // is onRoomDestroy, carrying the room id as a string, followed by Alice leaving.
        assertEquals("onRoomDestroy", bob.answers.get(bob.answers.size() - 2).get("eventType"));
        assertEquals(String.valueOf(room), bob.answers.get(bob.answers.size() - 2).get("roomId"));
        // Destroying already left the meeting, so leaving again answers -1; Bob is still in the
        // room and leaves on his own.
        assertEquals(-1, call("leaveMeeting", "{}").first().get("code"));
        assertEquals(true, peer("leaveMeeting", "{}").first().get("status"));
    }

    @Test
    public void enteredMeetingsAreLeftAndLeavingIsSeen() throws Exception {
        Callback bob = meetBob();
        assertEquals(true, call("leaveMeeting", "{}").first().get("status"));
        assertEquals("onUserLeaveRoom", bob.last().get("eventType"));
        // Bob's member map drops Alice when she leaves.
        assertEquals(0, peer("getUserInfoList", "{}").first().getJSONArray("userInfoList").size());
        // Bob sees Alice entering the same room again, this time as a plain member, as a new
        // entry.
        assertEquals(true, call("enterMeeting", "{\"roomId\":" + room + "}").first().get("status"));
        assertEquals("onUserEnterRoom", bob.last().get("eventType"));
        peer("leaveMeeting", "{}");
    }

    @Test
    public void enteringAnotherMeetingForgetsTheEarlierMembers() throws Exception {
        Callback bob = meetBob();
        // Alice moves to another room without leaving first: Bob sees her leave, and her member
        // list starts empty.
        assertEquals(true, call("enterMeeting", "{\"roomId\":" + (room + 1000) + "}").first().get("status"));
        assertEquals("onUserLeaveRoom", bob.last().get("eventType"));
        assertEquals(0, call("getUserInfoList", "{}").first().getJSONArray("userInfoList").size());
        // Bob is no longer a member, so his view can't be started.
        assertEquals(-1, call("startRemoteView", "{\"userId\":\"bob\"," + RECT + "}").first().get("code"));
        peer("leaveMeeting", "{}");
    }

    @Test
    public void remoteViewsOfMembersAreShownSetAndMuted() throws Exception {
        meetBob();
        assertEquals(-1, call("startRemoteView", "{\"userId\":\"carol\"," + RECT + "}").first().get("code"));
        container().removeAllViews();
        assertEquals(true, call("startRemoteView", "{\"userId\":\"bob\"," + RECT + "}").first().get("status"));
        assertEquals(1, container().getChildCount());
        // The view added to the container is the same one the cloud holds for bob.
        assertEquals(container().getChildAt(0), ((Map<?, ?>) field(cloud(), "mRemoteViews")).get("bob"));
        call("setRemoteViewFillMode", "{\"userId\":\"bob\",\"mode\":1}");
        call("setRemoteViewRotation", "{\"userId\":\"bob\",\"rotation\":3}");
        // Fill mode and rotation are kept per user id.
        assertEquals("{bob=1}", field(cloud(), "mRemoteFillModes").toString());
        assertEquals("{bob=3}", field(cloud(), "mRemoteRotations").toString());
        call("muteRemoteAudio", "{\"userId\":\"bob\",\"isMute\":true}");
        call("muteRemoteVideoStream", "{\"userId\":\"bob\",\"isMute\":true}");
        // TRTCMeeting records both mutes on Bob's member record, so getUserInfo reports them.
        JSONObject bobInfo = call("getUserInfo", "{\"userId\":\"bob\"}").first().getJSONArray("userInfoList").getJSONObject(0);
        assertEquals(true, bobInfo.get("isMuteAudio"));
        assertEquals(true, bobInfo.get("isMuteVideo"));
        assertEquals("[bob]", field(cloud(), "mMutedRemoteAudio").toString());
        // With isMute absent the video is unmuted, which empties the cloud's muted set.
        call("muteRemoteVideoStream", "{\"userId\":\"bob\"}");
        assertEquals("[]", field(cloud(), "mMutedRemoteVideo").toString());

        // Stopping removes the view; an id that is not a member answers -1.
        assertEquals(true, call("stopRemoteView", "{\"userId\":\"bob\"}").first().get("status"));
        assertEquals(0, container().getChildCount());
        assertEquals(-1, call("stopRemoteView", "{\"userId\":\"bob2\"}").first().get("code"));
        peer("leaveMeeting", "{}");
    }

    @Test
    public void cameraPreviewIsSeenByMembersAndEncoderSettingsAreKeptTogether() throws Exception {
        Callback bob = meetBob();
        container().removeAllViews();
        call("startCameraPreview", "{\"isFront\":true," + RECT + "}");
        assertEquals(1, container().getChildCount());
        // Bob sees Alice's video become available once her preview starts.
        assertEquals(true, bob.last().get("available"));
        assertEquals("onUserVideoAvailable", bob.last().get("eventType"));
        // Asking for the back camera twice leaves it on the back, because the second call makes no
        // switch.
        call("switchCamera", "{\"isFront\":false}");
        assertEquals(false, field(cloud(), "mFrontCamera"));
        call("switchCamera", "{\"isFront\":false}");
        assertEquals(false, field(cloud(), "mFrontCamera"));
        // Resolution index 3 maps to 114 through the data model, and the fps and bitrate set after
        // it are kept in the same parameter object.
        call("setVideoResolution", "{\"resolution\":3}");
        call("setVideoFps", "{\"fps\":24}");
        call("setVideoBitrate", "{\"bitrate\":1500}");
        call("setLocalViewMirror", "{\"type\":2}");
        TRTCCloudDef.TRTCVideoEncParam param = (TRTCCloudDef.TRTCVideoEncParam) field(cloud(), "mVideoEncParam");
        assertEquals(114, param.videoResolution);
        assertEquals(24, param.videoFps);
        assertEquals(1500, param.videoBitrate);
        assertEquals(2, field(cloud(), "mLocalViewMirror"));
        // Without RECT the preview is refused with 110.
        assertEquals(110, call("startCameraPreview", "{\"isFront\":true}").first().get("code"));

        call("stopCameraPreview", "{}");
        assertEquals(0, container().getChildCount());
        // Stopping the preview removes the view, and Bob sees the video go unavailable.
        assertEquals(false, bob.last().get("available"));
        peer("leaveMeeting", "{}");
    }

    @Test
    public void microphoneUsesTheQualityAndAudioSettingsReachTrtc() throws Exception {
        Callback bob = meetBob();
        // Quality index 2 maps to 3, and it only reaches the cloud when the microphone starts.
        call("setAudioQuality", "{\"quality\":2}");
        call("startMicrophone", "{}");
        assertEquals(3, field(cloud(), "mAudioQuality"));
        assertEquals("onUserAudioAvailable", bob.last().get("eventType"));
        assertEquals(true, bob.last().get("available"));
        // Muting the microphone and stopping it both reach Bob as audio becoming unavailable.
        call("muteLocalAudio", "{\"isMute\":true}");
        assertEquals(false, bob.last().get("available"));
        call("muteLocalAudio", "{\"isMute\":false}");
        call("stopMicrophone", "{}");
        assertEquals(false, bob.last().get("available"));
        // isUseSpeaker false routes audio to the earpiece.
        call("setSpeaker", "{\"isUseSpeaker\":false}");
        call("setAudioCaptureVolume", "{\"volume\":80}");
        call("setAudioPlayoutVolume", "{\"volume\":70}");
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, field(cloud(), "mAudioRoute"));
        assertEquals(80, field(cloud(), "mAudioCaptureVolume"));
        assertEquals(70, field(cloud(), "mAudioPlayoutVolume"));
        // A mute call without isMute is refused with 110.
        assertEquals(110, call("muteLocalAudio", "{}").first().get("code"));
        peer("leaveMeeting", "{}");
    }

    @Test
    public void fileDumpingWritesUnderDocPath() throws Exception {
        // The file path is taken relative to docPath, so /rec/a.aac lands at docPath/rec/a.aac.
        call("startFileDumping", "{\"filePath\":\"/rec/a.aac\"}");
        assertTrue(new File(docPath + "/rec/a.aac").exists());
        call("stopFileDumping", "{}");
        // Stopping clears the cloud's recording path.
        assertEquals(null, field(cloud(), "mRecordingPath"));
    }

    @Test
    public void audioEvaluationIsSwitchedAndVolumesForwarded() throws Exception {
        call("enableAudioEvaluation", "{\"enable\":true}");
        // Enabling sets the 300 ms interval, and disabling sets it back to 0.
        assertEquals(300, field(cloud(), "mVolumeEvaluationInterval"));
        TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
        info.userId = "bob";
        info.volume = 55;
        ((TRTCCloudListener) field(cloud(), "mListener")).onUserVoiceVolume(new ArrayList<>(Collections.singletonList(info)), 55);
        assertEquals("onUserVolumeUpdate", events.last().get("eventType"));
        assertEquals(55, events.last().get("volume"));
        call("enableAudioEvaluation", "{\"enable\":false}");
        assertEquals(0, field(cloud(), "mVolumeEvaluationInterval"));
    }

    @Test
    public void screenCaptureEventsFollowStartPauseResumeAndStop() throws Exception {
        container().removeAllViews();
        // Without videoEncParam the capture is refused with 110.
        assertEquals(110, call("startScreenCapture", "{" + RECT + "}").first().get("code"));
        call("startScreenCapture", "{\"videoEncParam\":{\"resolution\":1,\"fps\":10,\"resMode\":0}," + RECT + "}");
        assertEquals("onScreenCaptureStarted", events.last().get("eventType"));
        assertEquals(1, container().getChildCount());
        TRTCCloudDef.TRTCVideoEncParam param = (TRTCCloudDef.TRTCVideoEncParam) field(cloud(), "mScreenEncParam");
        // Here 110 is the resolution code for index 1, not an answer code; bitrate was not given,
        // and the test expects 550 for it.
        assertEquals(110, param.videoResolution);
        assertEquals(10, param.videoFps);
        assertEquals(0, param.videoResolutionMode);
        assertEquals(550, param.videoBitrate);
        call("pauseScreenCapture", "{}");
        assertEquals("onScreenCapturePaused", events.last().get("eventType"));
        call("resumeScreenCapture", "{}");
        assertEquals("onScreenCaptureResumed", events.last().get("eventType"));
        call("stopScreenCapture", "{}");
        assertEquals("onScreenCaptureStopped", events.last().get("eventType"));
        // Stopping through the call reports reason 0 and removes the capture's view.
        assertEquals(0, events.last().get("reason"));
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void liveBroadcastingUrlNamesThisUsersStreamInTheMeeting() throws Exception {
        // Outside a meeting the URL is empty.
        assertEquals("", call("getLiveBroadcastingURL", "{}").first().get("url"));
        login("RYTrtcMeeting", "alice");
        call("createMeeting", "{\"roomId\":" + room + "}");
        String url = call("getLiveBroadcastingURL", "{}").first().getString("url");
        // The URL ends with the sdkAppId, the room and the user id joined by underscores.
        assertTrue(url, url.endsWith("/1400000001_" + room + "_alice_main.flv"));
    }

    @Test
    public void beautySettingsReachTrtcsBeautyManager() throws Exception {
        // Mode 2 maps to style 3 through the data model.
        call("setBeautyStyle", "{\"mode\":2}");
        call("setBeautyLevel", "{\"level\":6}");
        call("setWhitenessLevel", "{\"level\":5}");
        call("setRuddyLevel", "{\"level\":4}");
        call("enableSharpnessEnhancement", "{\"enable\":true}");
        call("setFilterStrength", "{\"strength\":0.75}");
        // A filter image that does not exist still answers status true.
        assertEquals(true, call("setFilter", "{\"img\":\"missing.png\"}").first().get("status"));
        Object beauty = cloud().getBeautyManager();
        assertEquals(3, field(beauty, "mBeautyStyle"));
        assertEquals(6f, field(beauty, "mBeautyLevel"));
        assertEquals(5f, field(beauty, "mWhitenessLevel"));
        assertEquals(4f, field(beauty, "mRuddyLevel"));
        assertEquals(true, field(beauty, "mSharpness"));
        assertEquals(0.75f, field(beauty, "mFilterStrength"));
    }

    @Test
    public void roomMessagesReachTheOtherMembersWithTheSender() throws Exception {
        // Before any meeting, sending answers -1.
        assertEquals(-1, call("sendRoomTextMsg", "{\"msg\":\"x\"}").first().get("code"));
        Callback bob = meetBob();
        call("sendRoomTextMsg", "{\"msg\":\"hello\"}");
        assertEquals("onRecvRoomTextMsg", bob.last().get("eventType"));
        assertEquals("hello", bob.last().get("message"));
        // The sender's name comes from the message itself, so Bob sees the profile name Alice set.
        assertEquals("Alice", bob.last().getJSONObject("userInfo").get("userName"));
        peer("sendRoomCustomMsg", "{\"cmd\":\"hand\",\"msg\":\"up\"}");
        // Messages go both ways: Bob's custom command reaches Alice with his user id.
        assertEquals("onRecvRoomCustomMsg", events.last().get("eventType"));
        assertEquals("hand", events.last().get("cmd"));
        assertEquals("up", events.last().get("message"));
        assertEquals("bob", events.last().getJSONObject("userInfo").get("userId"));
        // A custom message without cmd is refused with 110.
        assertEquals(110, call("sendRoomCustomMsg", "{\"msg\":\"up\"}").first().get("code"));
        peer("leaveMeeting", "{}");
    }

    @Test
    public void removingTheListenerStopsEvents() throws Exception {
        assertEquals(true, call("removeMeetingListener", "{}").first().get("status"));
        int count = events.answers.size();
        call("startScreenCapture", "{\"videoEncParam\":{}," + RECT + "}");
        // After removal, the capture's start event is no longer recorded, so the count stays the
        // same.
        assertEquals(count, events.answers.size());
    }

    @Test
    public void destroyEndsTheSharedMeeting() throws Exception {
        Object meeting = field(page.component("RYTrtcMeeting"), "mMeeting");
        TRTCCloud before = cloud();
        // destroy drops both the shared meeting and the shared cloud, so the next init builds new
        // ones.
        call("destroy", "{}");
        call("init", "{\"docPath\":\"" + docPath + "\"}");
        assertNotEquals(meeting, field(page.component("RYTrtcMeeting"), "mMeeting"));
        assertNotEquals(before, cloud());
    }
}
