/*
 * Exercises the RYLivePusher component through a UniAppPage.Page under Robolectric, calling
 * methods by name with JSON strings and checking the answers collected by each Callback. init must
 * succeed first, with a licence object and a docPath, because it builds the TXLivePusher plus the
 * beauty and audio effect managers that later calls act on. Zoom, flash and snapshot need
 * startPreview to have opened the camera, while recording and messaging are refused without an
 * active push. State is verified by reading component, pusher and manager fields by name, and
 * captured SDK listeners are called directly to simulate events.
 */
package com.garviren.tencentlive;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.ugc.TXRecordCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import zallalin.com.UniAppPage;
import zallalin.com.UniAppPage.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zallalin.com.UniAppPage.field;

@RunWith(RobolectricTestRunner.class)
public class RYLivePusherTest {
    /**
     * A JSON member carrying the licence URL and key; init stores the key on the TXLiveBase
     * singleton.
     */
    private static final String LICENCE = "\"licence\":{\"url\":\"https://licence.example.com/a.licence\",\"key\":\"k\"}";
    /**
     * Unlike the player test, this is a complete JSON object and is passed as the whole argument.
     */
    private static final String RECT = "{\"rect\":{\"x\":0,\"y\":0,\"w\":100,\"h\":80}}";

    private UniAppPage.Page page;
    private String docPath;

    @Before
    public void setUp() throws Exception {
        page = new UniAppPage.Page();
        // docPath sits under the activity cache directory, and the music test writes its WAV file
        // there.
        docPath = new File(page.activity.getCacheDir(), "doc").getPath();
    }

    private Callback call(String method, String json) throws Exception {
        return page.call("RYLivePusher", method, json);
    }

    private void init() throws Exception {
        assertEquals(true, call("init", "{" + LICENCE + ",\"docPath\":\"" + docPath + "\"}").first().get("status"));
    }

    /**
     * Reads a named field of the component, such as the pusher, its config, the managers or the
     * isAuth flag.
     */
    private Object pusherField(String name) throws Exception {
        return field(page.component("RYLivePusher"), name);
    }

    private TXLivePusher pusher() throws Exception {
        return (TXLivePusher) pusherField("mLivePusher");
    }

    @Test
    public void initNeedsALicenceAndDocPathAndSkipsAuthorisedOptions() throws Exception {
        // A missing licence is checked first and reported by message. A missing docPath gives 110,
        // yet the licence key is already stored on TXLiveBase and no pusher has been created.
        assertEquals("licence参数为必填", call("init", "{\"docPath\":\"" + docPath + "\"}").first().get("msg"));
        assertEquals(110, call("init", "{" + LICENCE + "}").first().get("code"));
        assertEquals("k", field(TXLiveBase.getInstance(), "mLicenceKey"));
        assertNull(pusherField("mLivePusher"));
        // isServerAuth without a key fails with 110.
        assertEquals(110, call("init", "{" + LICENCE + ",\"docPath\":\"" + docPath + "\",\"isServerAuth\":true}").first().get("code"));

        // With isServerAuth and a key, init succeeds but isAuth stays false. mirrorType 2 and
        // pause fps 9 arrive unchanged, while homeOrientation, isFocus, pause flag, video fps and
        // connRetryCount end up as 0, true, 2, 20 and 3 instead of the 1, false, 1, 30 and 9 that
        // were sent.
        JSONObject answer = call("init", "{" + LICENCE + ",\"docPath\":\"" + docPath + "\",\"isServerAuth\":true,\"key\":\"p\","
                + "\"homeOrientation\":1,\"mirrorType\":2,\"isFocus\":false,\"pause\":{\"fps\":9,\"time\":60,\"flag\":1},"
                + "\"video\":{\"fps\":30},\"connRetryCount\":9}").first();
        assertEquals(true, answer.get("status"));
        assertEquals(false, pusherField("isAuth"));
        Object config = pusherField("mLivePushConfig");
        assertEquals(0, field(config, "mHomeOrientation"));
        assertEquals(2, field(config, "mLocalVideoMirrorType"));
        assertEquals(true, field(config, "mTouchFocus"));
        assertEquals(9, field(config, "mPauseFps"));
        assertEquals(2, field(config, "mPauseFlag"));
        assertEquals(20, field(config, "mVideoFPS"));
        assertEquals(3, field(config, "mConnectRetryCount"));
        // The pusher's mConfig equals the component's config, and both managers exist after init.
        assertEquals(config, field(pusher(), "mConfig"));
        assertNotNull(pusherField("mBeautyManager"));
        assertNotNull(pusherField("mAudioEffectManager"));
    }

    @Test
    public void previewOpensTheCameraInTheContainerWithTheScreenKeptOn() throws Exception {
        init();
        Callback events = call("setPusherEventListener", "{}");
        // startPreview places one view in the container, sends onOpenCameraSuccEvt to the event
        // listener and sets FLAG_KEEP_SCREEN_ON on the activity window.
        call("startPreview", RECT);
        ViewGroup container = (ViewGroup) pusherField("mContainer");
        assertEquals(1, container.getChildCount());
        assertEquals("onOpenCameraSuccEvt", events.last().get("eventType"));
        int flags = page.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // updatePusherView without a rect answers 110.
        assertEquals(110, call("updatePusherView", "{\"isFront\":true}").first().get("code"));

        // stopPreview removes the view and clears the keep-screen-on flag. startPreview without a
        // rect answers 911.
        call("stopPreview", "{}");
        assertEquals(0, container.getChildCount());
        flags = page.activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(911, call("startPreview", "{}").first().get("code"));
    }

    @Test
    public void startIsRefusedByTheLicenceCheckAndNeedsAnUrlWithoutAuth() throws Exception {
        init();
        // A well-formed rtmp URL padded with spaces is still refused with -5 and the start-failed
        // message. A non-rtmp scheme gives -1, and no URL at all reports the rtmpUrl-required
        // message.
        JSONObject refused = call("start", "{\"rtmpUrl\":\" rtmp://push.example.com/live/a \"}").first();
        assertEquals(-5, refused.get("code"));
        assertEquals("启动失败", refused.get("msg"));
        assertEquals(-1, call("start", "{\"rtmpUrl\":\"https://push.example.com/a\"}").first().get("code"));
        assertEquals("rtmpUrl参数为必填", call("start", "{}").first().get("msg"));
        // pause, resume and stop are all accepted even though nothing is pushing.
        call("pause", "{}");
        call("resume", "{}");
        assertEquals(true, call("stop", "{}").first().get("status"));
        assertEquals(false, call("isPushing", "{}").first().get("isPushing"));
    }

    @Test
    public void pushEventsAreForwardedUntilTheListenerIsRemoved() throws Exception {
        init();
        Callback events = call("setPusherEventListener", "{}");
        // The listener set on the pusher is fired directly: 1101 maps to onNetBusyWarn, and the
        // bundle's EVT_MSG is copied into param.
        ITXLivePushListener listener = (ITXLivePushListener) field(pusher(), "mPushListener");
        Bundle param = new Bundle();
        param.putString("EVT_MSG", "busy");
        listener.onPushEvent(1101, param);
        assertEquals("onNetBusyWarn", events.last().get("eventType"));
        assertEquals("busy", events.last().getJSONObject("param").get("EVT_MSG"));
        // Code 1234 is not mapped, so the count stays at 2: the setPusherEventListener
        // acknowledgement plus the 1101 event.
        listener.onPushEvent(1234, param);
        assertEquals(2, events.answers.size());
        call("removePusherEventListener", "{}");
        assertNull(field(pusher(), "mPushListener"));
        // After removal the pusher's listener is null, and the old object forwards nothing.
        listener.onPushEvent(1001, param);
        assertEquals(2, events.answers.size());
    }

    @Test
    public void videoQualityRotationAndMirrorGoThroughTheDataModel() throws Exception {
        init();
        call("setVideoQuality", "{\"quality\":3}");
        call("setRenderRotation", "{\"rotation\":1}");
        call("setMirror", "{\"isMirror\":true}");
        // Values are translated on the way in: quality 3 becomes 4 on the pusher, and rotation
        // index 1 becomes 90 degrees.
        assertEquals(4, field(pusher(), "mVideoQuality"));
        assertEquals(90, field(pusher(), "mRenderRotation"));
        assertEquals(true, field(pusher(), "mMirror"));
        // setVideoQuality without a quality answers 110.
        assertEquals(110, call("setVideoQuality", "{}").first().get("code"));
    }

    @Test
    public void beautySettingsReachTheBeautyManager() throws Exception {
        init();
        call("setBeautyStyle", "{\"mode\":2}");
        call("setBeautyLevel", "{\"level\":5}");
        call("setWhitenessLevel", "{\"level\":4}");
        call("setRuddyLevel", "{\"level\":3}");
        call("setFilterStrength", "{\"strength\":0.25}");
        Object beauty = pusherField("mBeautyManager");
        // Style 2 is stored as 3, and the integer levels become floats on the beauty manager.
        assertEquals(3, field(beauty, "mBeautyStyle"));
        assertEquals(5f, field(beauty, "mBeautyLevel"));
        assertEquals(4f, field(beauty, "mWhitenessLevel"));
        assertEquals(3f, field(beauty, "mRuddyLevel"));
        assertEquals(0.25f, field(beauty, "mFilterStrength"));
        // setFilter succeeds even when the image file does not exist; only a missing img argument
        // gives 110.
        assertEquals(true, call("setFilter", "{\"img\":\"missing.png\"}").first().get("status"));
        assertEquals(110, call("setFilter", "{}").first().get("code"));
    }

    @Test
    public void cameraControlsActOnTheOpenCamera() throws Exception {
        init();
        // With no open camera, setZoom answers false. After preview the maximum zoom is 5, so 2 is
        // accepted and 6 is refused.
        assertEquals(false, call("setZoom", "{\"value\":2}").first().get("status"));
        call("startPreview", RECT);
        assertEquals(5, call("getMaxZoom", "{}").first().get("maxZoom"));
        assertEquals(true, call("setZoom", "{\"value\":2}").first().get("status"));
        assertEquals(false, call("setZoom", "{\"value\":6}").first().get("status"));
        call("turnOnFlashLight", "{\"enable\":true}");
        // The flashlight request has no effect until switchCamera has been called once.
        assertEquals(false, field(pusher(), "mFlashLight"));
        call("switchCamera", "{}");
        call("turnOnFlashLight", "{\"enable\":true}");
        assertEquals(true, field(pusher(), "mFlashLight"));
        call("setFocusPosition", "{\"x\":0.5,\"y\":0.25}");
        call("setExposureCompensation", "{\"value\":0.5}");
        call("setMute", "{\"isMute\":true}");
        // Focus, exposure and mute go straight to pusher fields.
        assertEquals(0.25f, field(pusher(), "mFocusY"));
        assertEquals(0.5f, field(pusher(), "mExposure"));
        assertEquals(true, field(pusher(), "mMute"));
        // setFocusPosition needs both coordinates; x alone gives 110.
        assertEquals(110, call("setFocusPosition", "{\"x\":1}").first().get("code"));
    }

    @Test
    public void voiceEffectsReachTheAudioEffectManager() throws Exception {
        init();
        call("enableVoiceEarMonitor", "{\"enable\":true}");
        call("setVoiceEarMonitorVolume", "{\"volume\":70}");
        call("setVoiceReverbType", "{\"mode\":2}");
        call("setVoiceChangerType", "{\"mode\":11}");
        call("setVoiceCaptureVolume", "{\"volume\":60}");
        Object effects = pusherField("mAudioEffectManager");
        assertEquals(true, field(effects, "mEarMonitor"));
        assertEquals(70, field(effects, "mEarMonitorVolume"));
        // The reverb and changer modes are stored as values whose names end in the mode number
        // that was sent.
        assertEquals("TXLiveVoiceReverbType_2", field(effects, "mReverbType").toString());
        assertEquals("TXLiveVoiceChangerType_11", field(effects, "mChangerType").toString());
        assertEquals(60, field(effects, "mCaptureVolume"));
    }

    @Test
    public void musicPlaysAReadableFileWithPositionsAndDuration() throws Exception {
        init();
        File wav = new File(docPath, "a.wav");
        // A minimal PCM WAV: a 44-byte header followed by 16000 data bytes, mono, 8000 Hz, 16-bit.
        // That is 16000 bytes per second, so the duration is exactly 1000 ms.
        ByteBuffer header = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(16000);
        Files.write(wav.toPath(), header.array());

        // Music listeners are keyed by id; this Callback receives events for id 1 only.
        Callback music = call("setMusicListener", "{\"id\":1}");
        assertEquals(true, call("startPlayMusic", "{\"id\":1,\"path\":\"" + wav + "\"}").first().get("status"));
        // A successful start reports errCode 0 to that id's listener.
        assertEquals(0, music.last().get("errCode"));
        assertEquals(1000L, call("getMusicDurationInMS", "{\"path\":\"" + wav + "\"}").first().getLongValue("duration"));
        call("seekMusicToPosInMS", "{\"id\":1,\"pts\":400}");
        // After seeking to 400 ms, the current position reads back as 400.
        assertEquals(400L, call("getMusicCurrentPosInMS", "{\"id\":1}").first().getLongValue("pos"));
        call("pausePlayMusic", "{\"id\":1}");
        call("resumePlayMusic", "{\"id\":1}");
        call("setMusicPublishVolume", "{\"id\":1,\"volume\":30}");
        call("setMusicPlayoutVolume", "{\"id\":1,\"volume\":40}");
        call("setAllMusicVolume", "{\"volume\":50}");
        call("setMusicPitch", "{\"id\":1,\"pitch\":0.5}");
        call("setMusicSpeedRate", "{\"id\":1,\"speedRate\":1.5}");
        Object effects = pusherField("mAudioEffectManager");
        // Per-id settings are kept in maps keyed by music id, while the all-music volume is a
        // single value.
        assertEquals("{1=30}", field(effects, "mPublishVolumes").toString());
        assertEquals("{1=40}", field(effects, "mPlayoutVolumes").toString());
        assertEquals(50, field(effects, "mAllMusicVolume"));
        assertEquals("{1=0.5}", field(effects, "mPitches").toString());
        assertEquals("{1=1.5}", field(effects, "mSpeedRates").toString());
        call("stopPlayMusic", "{\"id\":1}");
        // After stopPlayMusic, the position query fails with the fetch-failed message.
        assertEquals("获取失败", call("getMusicCurrentPosInMS", "{\"id\":1}").first().get("msg"));

        // A missing file makes startPlayMusic answer false and sends a negative errCode to the
        // listener; its duration query answers 911.
        assertEquals(false, call("startPlayMusic", "{\"id\":1,\"path\":\"missing.wav\"}").first().get("status"));
        assertTrue(music.last().getIntValue("errCode") < 0);
        assertEquals(911, call("getMusicDurationInMS", "{\"path\":\"missing.wav\"}").first().get("code"));
        // Removing id 1's listener leaves id 2 working, so it still gets onStart. Removing both
        // leaves the observer map empty.
        Callback other = call("setMusicListener", "{\"id\":2}");
        call("removeMusicListener", "{\"id\":1}");
        call("startPlayMusic", "{\"id\":2,\"path\":\"" + wav + "\"}");
        assertEquals("onStart", other.last().get("eventType"));
        call("removeMusicListener", "{\"id\":2}");
        assertEquals("{}", field(effects, "mObservers").toString());
    }

    @Test
    public void volumeEvaluationIsForwardedUntilRemoved() throws Exception {
        init();
        Callback volumes = call("setVolumeEvaluationListener", "{}");
        // enableVolumeEvaluation without an interval gives 911 here, not 110.
        assertEquals(911, call("enableVolumeEvaluation", "{}").first().get("code"));
        call("enableVolumeEvaluation", "{\"interval\":200}");
        assertEquals(200, field(pusher(), "mVolumeInterval"));
        TXLivePusher.ITXAudioVolumeEvaluationListener listener =
                (TXLivePusher.ITXAudioVolumeEvaluationListener) field(pusher(), "mVolumeListener");
        // The captured listener forwards 33. After removal the same object is called with 44, and
        // no new answer appears.
        listener.onAudioVolumeEvaluationNotify(33);
        assertEquals(33, volumes.last().get("volume"));
        call("removeVolumeEvaluationListener", "{}");
        listener.onAudioVolumeEvaluationNotify(44);
        assertEquals(33, volumes.last().get("volume"));
    }

    @Test
    public void recordListenerKeepsGettingEventsAfterProgress() throws Exception {
        init();
        Callback records = call("setRecordListener", "{}");
        assertEquals(true, records.first().get("status"));
        // Recording before pushing is refused with -3 and the not-yet-pushing message, but
        // stopRecord still reports true.
        JSONObject refused = call("startRecord", "{\"path\":\"a.mp4\"}").first();
        assertEquals(-3, refused.get("code"));
        assertEquals("推流尚未开始", refused.get("msg"));
        assertEquals(true, call("stopRecord", "{}").first().get("status"));

        // The pusher's record listener is fired directly. Progress 1500 lands at index 1, after
        // the acknowledgement, and completion still arrives afterwards carrying the result's
        // videoPath.
        TXRecordCommon.ITXVideoRecordListener listener = (TXRecordCommon.ITXVideoRecordListener) field(pusher(), "mRecordListener");
        listener.onRecordProgress(1500);
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = "a.mp4";
        listener.onRecordComplete(result);
        assertEquals(1500L, records.answers.get(1).getLongValue("progress"));
        assertEquals("onRecordComplete", records.last().get("eventType"));
        assertEquals("a.mp4", records.last().getJSONObject("result").get("videoPath"));
        call("removeRecordListener", "{}");
        assertNull(field(pusher(), "mRecordListener"));
    }

    @Test
    public void snapshotWritesThePreviewUnderDocPath() throws Exception {
        init();
        call("startPreview", RECT);
        // The returned path uses the _doc/ prefix, and byte 1 of the file is the 'P' of the PNG
        // signature.
        assertEquals("_doc/shots/p.png", call("snapshot", "{\"path\":\"shots/p.png\"}").first().get("path"));
        byte[] png = Files.readAllBytes(new File(docPath, "shots/p.png").toPath());
        assertEquals('P', png[1]);
        assertEquals("_doc/shots/p.jpg", call("snapshot", "{\"path\":\"shots/p.jpg\"}").first().get("path"));
        // A .jpg path gives JPEG data starting with 0xFF, while .bmp is refused with status false.
        assertEquals((byte) 0xFF, Files.readAllBytes(new File(docPath, "shots/p.jpg").toPath())[0]);
        assertEquals(false, call("snapshot", "{\"path\":\"shots/p.bmp\"}").first().get("status"));
    }

    @Test
    public void messagesAreNotSentWhileNotPushing() throws Exception {
        init();
        // With no push in progress, sendMessageEx answers false; a missing msg gives 110.
        assertEquals(false, call("sendMessageEx", "{\"msg\":\"hi\"}").first().get("status"));
        assertEquals(110, call("sendMessageEx", "{}").first().get("code"));
    }

    @Test
    public void destroyClosesTheCameraAndDropsThePusher() throws Exception {
        init();
        call("startPreview", RECT);
        TXLivePusher pusher = pusher();
        // destroy nulls the component's pusher, clears the old pusher's preview view and clears
        // the keep-screen-on flag.
        call("destroy", "{}");
        assertNull(pusherField("mLivePusher"));
        assertNull(field(pusher, "mPreviewView"));
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
