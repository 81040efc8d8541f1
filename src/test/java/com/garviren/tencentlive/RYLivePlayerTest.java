/*
 * Drives the RYLivePlayer component through a UniAppPage.Page under Robolectric. Each call sends a
 * method name with a JSON argument string and checks the JSON answers gathered by the returned
 * Callback. Most tests call init first, because the component needs a docPath. start then puts a
 * view into the component's container and begins playback, which later calls such as switchStream,
 * startRecord, snapshot and prepareLiveSeek depend on. Internal state is checked by reading
 * component and TXLivePlayer fields by name, and listener objects fetched that way are invoked
 * directly to stand in for player callbacks.
 */
package com.garviren.tencentlive;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import zallalin.com.UniAppPage;
import zallalin.com.UniAppPage.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zallalin.com.UniAppPage.field;

@RunWith(RobolectricTestRunner.class)
public class RYLivePlayerTest {
    /**
     * A JSON member rather than a whole object, so each test splices it inside its own braces next
     * to the URL or flag it sends.
     */
    private static final String RECT = "\"rect\":{\"x\":0,\"y\":0,\"w\":100,\"h\":80}";
    private static final String FLV = "https://live.example.com/live/a.flv";

    private UniAppPage.Page page;
    private String docPath;

    @Before
    public void setUp() throws Exception {
        page = new UniAppPage.Page();
        // docPath sits under the activity's cache directory, and init is expected to create it
        // (see the isDirectory check in the first test).
        docPath = new File(page.activity.getCacheDir(), "doc").getPath();
    }

    /**
     * Every call targets the component registered as RYLivePlayer. The returned Callback keeps
     * every answer the call produces, including later listener events.
     */
    private Callback call(String method, String json) throws Exception {
        return page.call("RYLivePlayer", method, json);
    }

    /**
     * Shared precondition for most tests: a successful init answers status true as its first
     * answer.
     */
    private void init() throws Exception {
        assertEquals(true, call("init", "{\"docPath\":\"" + docPath + "\"}").first().get("status"));
    }

    /**
     * Reads the player the component holds so TXLivePlayer state can be asserted directly; the
     * field is null after destroy.
     */
    private TXLivePlayer player() throws Exception {
        return (TXLivePlayer) field(page.component("RYLivePlayer"), "mLivePlayer");
    }

    private ViewGroup container() throws Exception {
        return (ViewGroup) field(page.component("RYLivePlayer"), "mContainer");
    }

    @Test
    public void initAppliesPresetThenCacheAndOptionsAndNeedsDocPath() throws Exception {
        // Without docPath, init answers with code 110 instead of a status.
        assertEquals(110, call("init", "{}").first().get("code"));
        // With mode 1, the config ends with a minimum of 1 while the cache block sets the maximum
        // to 3 and the cache time to 2. isMsg true wins over enableMessage false, so
        // mEnableMessage ends up true.
        call("init", "{\"docPath\":\"" + docPath + "\",\"mode\":1,\"cache\":{\"max\":3,\"time\":2},\"threshold\":700,"
                + "\"connRetryCount\":4,\"connRetryInterval\":6,\"enableMessage\":false,\"isMsg\":true,\"isAEC\":true,"
                + "\"isMetaData\":true,\"flvSessionKey\":\"X-Key\"}");
        Object config = field(page.component("RYLivePlayer"), "mLivePlayConfig");
        assertEquals(1f, field(config, "mMinAutoAdjustCacheTime"));
        assertEquals(3f, field(config, "mMaxAutoAdjustCacheTime"));
        assertEquals(2f, field(config, "mCacheTime"));
        assertEquals(700, field(config, "mVideoBlockThreshold"));
        assertEquals(4, field(config, "mConnectRetryCount"));
        assertEquals(6, field(config, "mConnectRetryInterval"));
        assertEquals(true, field(config, "mEnableMessage"));
        assertEquals(true, field(config, "mEnableAec"));
        assertEquals(true, field(config, "mEnableMetaData"));
        assertEquals("X-Key", field(config, "mFlvSessionKey"));
        // init also creates the docPath directory on disk.
        assertTrue(new File(docPath).isDirectory());

        // A second init with mode 2 turns automatic cache adjustment off and raises the minimum to
        // 5. The config field is read again after the re-init.
        call("init", "{\"docPath\":\"" + docPath + "\",\"mode\":2}");
        config = field(page.component("RYLivePlayer"), "mLivePlayConfig");
        assertEquals(false, field(config, "mAutoAdjustCacheTime"));
        assertEquals(5f, field(config, "mMinAutoAdjustCacheTime"));
    }

    @Test
    public void serverAuthIsRefusedSoUpdatePlayerViewIs() throws Exception {
        // isServerAuth without a key is rejected with 110.
        assertEquals(110, call("init", "{\"docPath\":\"" + docPath + "\",\"isServerAuth\":true}").first().get("code"));
        init();
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        // Re-init with isServerAuth and a key while a stream is playing; after that,
        // updatePlayerView answers 110.
        call("init", "{\"docPath\":\"" + docPath + "\",\"isServerAuth\":true,\"key\":\"k\"}");
        Callback update = call("updatePlayerView", "{" + RECT + ",\"isFront\":true}");
        assertEquals(110, update.first().get("code"));
    }

    @Test
    public void startPlaysEachKindOfUrlInTheContainerAndReportsBadOnes() throws Exception {
        init();
        assertEquals(true, call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}").first().get("status"));
        // An FLV start adds exactly one child to the container. Later starts with RTMP and HLS
        // URLs also succeed and leave the player playing.
        assertEquals(1, container().getChildCount());
        assertEquals(true, call("start", "{" + RECT + ",\"rtmpUrl\":\"rtmp://live.example.com/live/a\"}").first().get("status"));
        assertEquals(true, call("start", "{" + RECT + ",\"hlsUrl\":\"https://live.example.com/live/a.m3u8\"}").first().get("status"));
        assertTrue(player().isPlaying());

        // Error codes by case: an empty URL gives -1, a wrong scheme (ftp) gives -2 with the
        // illegal-playUrl message, an FLV address sent as hlsUrl gives -3, and no rect or URL at
        // all gives 911.
        assertEquals(-1, call("start", "{" + RECT + ",\"flvUrl\":\"\"}").first().get("code"));
        JSONObject bad = call("start", "{" + RECT + ",\"flvUrl\":\"ftp://live.example.com/a.flv\"}").first();
        assertEquals(-2, bad.get("code"));
        assertEquals("失败, playUrl非法", bad.get("msg"));
        assertEquals(-3, call("start", "{" + RECT + ",\"hlsUrl\":\"" + FLV + "\"}").first().get("code"));
        assertEquals(911, call("start", "{}").first().get("code"));
    }

    @Test
    public void pauseResumeAndStopFollowedByIsPlaying() throws Exception {
        init();
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        assertEquals(true, call("isPlaying", "{}").first().get("isPlaying"));
        call("pause", "{}");
        assertEquals(false, call("isPlaying", "{}").first().get("isPlaying"));
        call("resume", "{}");
        assertEquals(true, call("isPlaying", "{}").first().get("isPlaying"));
        assertEquals(true, call("stop", "{}").first().get("status"));
        assertEquals(false, call("isPlaying", "{}").first().get("isPlaying"));
        // After stop, isPlaying is false and the video view has been removed from the container.
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void playerEventsAreForwardedUntilTheListenerIsRemoved() throws Exception {
        init();
        Callback events = call("setPlayerEventListener", "{}");
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        // Index 0 holds the acknowledgement of setPlayerEventListener, so start's connect and
        // play-begin events land at indexes 1 and 2, with the event bundle copied into param.
        assertEquals("onConnectSuccessEvt", events.answers.get(1).get("eventType"));
        assertEquals("onPlayBeginEvt", events.answers.get(2).get("eventType"));
        assertEquals("Play begin", events.answers.get(2).getJSONObject("param").get("EVT_MSG"));

        // The listener the component installed on the player is pulled out and called directly to
        // simulate SDK events.
        ITXLivePlayListener listener = (ITXLivePlayListener) field(player(), "mPlayListener");
        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", 1280);
        size.putInt("EVT_PARAM2", 720);
        // For 2009 the two int params are joined as width x height, so 1280 and 720 give
        // "1280x720".
        listener.onPlayEvent(2009, size);
        assertEquals("1280x720", events.last().get("msg"));
        Bundle message = new Bundle();
        message.putByteArray("EVT_GET_MSG", "你好".getBytes(StandardCharsets.UTF_8));
        // For 2012 the message bytes come back as text in msg; UTF-8 bytes of "你好" read back
        // unchanged.
        listener.onPlayEvent(2012, message);
        assertEquals("onGetMessageEvt", events.last().get("eventType"));
        assertEquals("你好", events.last().get("msg"));
        int count = events.answers.size();
        // An unmapped event code adds no answer at all.
        listener.onPlayEvent(9999, new Bundle());
        assertEquals(count, events.answers.size());

        assertEquals(true, call("removePlayerEventListener", "{}").first().get("status"));
        assertNull(field(player(), "mPlayListener"));
        // After removal the player's listener field is null, and the old listener object no longer
        // forwards anything either.
        listener.onPlayEvent(2004, new Bundle());
        assertEquals(count, events.answers.size());
    }

    @Test
    public void muteVolumeRouteRenderAndDecodeReachThePlayerThroughTheDataModel() throws Exception {
        init();
        call("setMute", "{\"isMute\":true}");
        call("setVolume", "{\"volume\":40}");
        call("setAudioRoute", "{\"mode\":1}");
        call("setRenderMode", "{\"mode\":0}");
        call("setRenderRotation", "{\"rotation\":1}");
        call("setHwAcc", "{\"isHwAcc\":true}");
        // Each setter must reach the player's own fields, not only the component.
        assertEquals(true, field(player(), "mMute"));
        assertEquals(40, field(player(), "mVolume"));
        assertEquals(1, field(player(), "mAudioRoute"));
        assertEquals(0, field(player(), "mRenderMode"));
        // Rotation is sent as an index: 1 ends up as 270 degrees on the player.
        assertEquals(270, field(player(), "mRenderRotation"));
        assertEquals(true, field(player(), "mHardwareDecode"));
        // setVolume without a volume answers 110.
        assertEquals(110, call("setVolume", "{}").first().get("code"));
        // An out-of-range audio route mode such as 7 is stored as -1.
        call("setAudioRoute", "{\"mode\":7}");
        assertEquals(-1, field(player(), "mAudioRoute"));
    }

    @Test
    public void volumeEvaluationIsForwardedAndRemovalTurnsItOff() throws Exception {
        init();
        Callback volumes = call("setVolumeEvaluationListener", "{}");
        assertEquals(true, volumes.first().get("status"));
        // The interval lands on the player. The captured SDK volume listener is then fired with 42
        // to check that it is forwarded as volume.
        call("enableVolumeEvaluation", "{\"interval\":300}");
        assertEquals(300, field(player(), "mVolumeInterval"));
        ((TXLivePlayer.ITXAudioVolumeEvaluationListener) field(player(), "mVolumeListener")).onAudioVolumeEvaluationNotify(42);
        assertEquals(42, volumes.last().get("volume"));
        call("removeVolumeEvaluationListener", "{}");
        // Removing the listener also switches evaluation off by resetting the interval to 0.
        assertEquals(0, field(player(), "mVolumeInterval"));
    }

    @Test
    public void switchStreamNeedsAPlayingStream() throws Exception {
        init();
        // Before any start, switchStream fails with the switch-failed message. After an FLV start,
        // a different FLV URL is accepted.
        assertEquals("清晰度切换失败", call("switchStream", "{\"url\":\"" + FLV + "\"}").first().get("msg"));
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        assertEquals(true, call("switchStream", "{\"url\":\"https://live.example.com/live/b.flv\"}").first().get("status"));
    }

    @Test
    public void recordingCompletesWithTheRecordedFiles() throws Exception {
        init();
        Callback records = call("setRecordListener", "{}");
        // startRecord is refused until a stream is playing.
        JSONObject refused = call("startRecord", "{\"type\":0}").first();
        assertEquals("开始录制失败", refused.get("msg"));
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        assertEquals(true, call("startRecord", "{\"type\":0}").first().get("status"));
        // stopRecord pushes onComplete to the record Callback. Its result carries retCode 0 and a
        // video file and cover image that exist on disk.
        assertEquals(true, call("stopRecord", "{}").first().get("status"));
        JSONObject result = records.last().getJSONObject("result");
        assertEquals("onComplete", records.last().get("eventType"));
        assertEquals(0, result.get("retCode"));
        assertTrue(new File(result.getString("videoPath")).exists());
        assertTrue(new File(result.getString("coverImage")).exists());
        // A second stopRecord with nothing being recorded fails.
        assertEquals("停止录制失败", call("stopRecord", "{}").first().get("msg"));

        call("removeRecordListener", "{}");
        // Removal clears the player's record listener.
        assertNull(field(player(), "mRecordListener"));
    }

    @Test
    public void snapshotWritesTheImageUnderDocPath() throws Exception {
        init();
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        JSONObject answer = call("snapshot", "{\"path\":\"shots/a.jpeg\"}").first();
        // The relative path is written under docPath, and the answer reports it with the _doc/
        // prefix rather than the real directory.
        assertEquals("_doc/shots/a.jpeg", answer.get("path"));
        byte[] jpeg = Files.readAllBytes(Paths.get(docPath, "shots", "a.jpeg"));
        // The first two bytes are the JPEG start-of-image marker, so both .jpeg and .jpg produce
        // JPEG data.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals("_doc/shots/b.jpg", call("snapshot", "{\"path\":\"shots/b.jpg\"}").first().get("path"));
        assertEquals((byte) 0xFF, Files.readAllBytes(Paths.get(docPath, "shots", "b.jpg"))[0]);
        // An unsupported extension such as .bmp yields an empty JSON answer with neither path nor
        // code. A missing path yields 110.
        assertEquals("{}", call("snapshot", "{\"path\":\"shots/c.bmp\"}").first().toString());
        assertEquals(110, call("snapshot", "{}").first().get("code"));
    }

    @Test
    public void liveSeekNeedsAnAppIdAndALiveStream() throws Exception {
        init();
        // domain and bizid stay fixed; only appId varies through the format placeholder.
        String prepare = "{\"appId\":\"%s\",\"domain\":\"live.example.com\",\"bizid\":8888}";
        // An empty appId gives -2. A valid appId with no live stream gives the no-live-address
        // message.
        assertEquals(-2, call("prepareLiveSeek", String.format(prepare, "")).first().get("code"));
        assertEquals("无直播地址", call("prepareLiveSeek", String.format(prepare, "125")).first().get("msg"));
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        assertEquals(true, call("prepareLiveSeek", String.format(prepare, "125")).first().get("status"));
        // resumeLive fails until a liveSeek has been issued on the playing stream.
        assertEquals("恢复直播失败", call("resumeLive", "{}").first().get("msg"));
        call("liveSeek", "{\"second\":30}");
        assertEquals(true, call("resumeLive", "{}").first().get("status"));
    }

    @Test
    public void destroyStopsAndDropsThePlayer() throws Exception {
        init();
        call("start", "{" + RECT + ",\"flvUrl\":\"" + FLV + "\"}");
        TXLivePlayer player = player();
        assertEquals(true, call("destroy", "{}").first().get("status"));
        // destroy nulls the component's player reference, and the held reference shows that the
        // old player was stopped.
        assertNull(field(page.component("RYLivePlayer"), "mLivePlayer"));
        assertFalse(player.isPlaying());
        // destroy also clears the keep-screen-on flag on the activity window.
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
