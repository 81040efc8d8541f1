/*
 * Wraps the TXLivePusher live-streaming library as a Weex component, so JavaScript can configure a
 * push session, preview the camera, stream, record, snapshot, apply beauty and audio effects, and
 * play background music. init must run first. It sets the licence, builds a TXLivePushConfig from
 * the JS options and creates the pusher with its beauty and audio-effect managers. Most other
 * methods dereference those without checks. Each JS method answers through its callback with a
 * small JSON object. Listener methods keep their callback alive in a field so SDK events can be
 * forwarded to JS later. Native views are added to and removed from one container inflated when
 * the component is created.
 */
package com.garviren.tencentlive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Replies to JS use one of two shapes. Success is {status}. Errors are {code, msg} with no status
 * key, using code 110 from callbackParam or 911 from callbackFail unless the caller gives a code.
 */
public class RYLivePusher extends WXComponent {

    /**
     * Parent for the TXCloudVideoView that startPreview adds; updatePusherView positions and
     * reorders children inside it.
     */
    private RelativeLayout mContainer;
    /**
     * Root view returned to Weex as the component's host view; it is inflated once in
     * initComponentHostView.
     */
    private View mLivePusherLayout;
    /**
     * Created only by a successful init and cleared by destroy; almost every JS method
     * dereferences it directly.
     */
    private TXLivePusher mLivePusher;
    /**
     * Filled in by init from the JS options and handed to the pusher with setConfig before init
     * reports success.
     */
    private TXLivePushConfig mLivePushConfig;
    /**
     * The preview surface; startPreview creates it and stopPreview removes it and sets it to null.
     */
    private TXCloudVideoView mPusherView;
    /**
     * Taken from the pusher at the end of init; the beauty and filter methods use it.
     */
    private TXBeautyManager mBeautyManager;
    /**
     * Taken from the pusher at the end of init; the voice, ear-monitor and music methods use it.
     */
    private TXAudioEffectManager mAudioEffectManager;

    /**
     * Singleton from RYLivePusherDataModel. The hy* methods turn JS option numbers into the values
     * the SDK setters receive, and jsRecrodResult turns a record result into JSON.
     */
    private RYLivePusherDataModel dataModel;
    /**
     * Boxed, and assigned only when init sees a licence. It gates the advanced config blocks in
     * init, updatePusherView, and the signed-URL branch of start.
     */
    private Boolean isAuth;
    /**
     * Read by the push listener on every event, so clearing it in removePusherEventListener stops
     * forwarding even if an event is already being delivered.
     */
    private JSCallback pusherEventListenCallback;
    /**
     * Directory that init creates when missing. startRecord and snapshot join it with a relative
     * path from JS.
     */
    private String docPath;
    /**
     * The callback from the latest setMusicListener call, used only for that call's
     * acknowledgement; the per-id observers answer on their own captured callbacks.
     */
    private JSCallback musicListenCallback;
    /**
     * Read by the volume listener on each notification; null means notifications are dropped.
     */
    private JSCallback audioVolumeEvaluationCallback;
    /**
     * Read by the record listener on every event; null means record events are dropped.
     */
    private JSCallback recordListenCallback;

    public RYLivePusher(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Only inflates the layout and keeps the container. No pusher exists yet, so the video view is
     * added later, by startPreview.
     */
    @Override
    protected View initComponentHostView(Context context) {
        mLivePusherLayout = View.inflate(getContext(), R.layout.live_pusher, null);
        mContainer = (RelativeLayout) mLivePusherLayout.findViewById(R.id.container);

        return mLivePusherLayout;
    }

    /**
     * Runs off the UI thread. The order is licence, optional server auth, config from options, the
     * required docPath, then pusher creation. An early return on any error leaves mLivePusher as
     * it was, so it stays null on a first call.
     */
    @JSMethod(uiThread = false)
    public void init(JSONObject contextParam, JSCallback callback) {

        // The return value is not read. Permission requests are asynchronous, so init carries on
        // before the user answers.
        checkPermission();

        if (contextParam.containsKey("licence")) {
            JSONObject licence = contextParam.getJSONObject("licence");
            // The licence is applied before any later check, so it stays set even when init then
            // fails on a missing key or docPath.
            this.setLicenceUrl(licence.getString("url"), licence.getString("key"));

            // Defaults to false when absent, which makes isAuth false and skips every isAuth-gated
            // option below.
            Boolean isServerAuth = false;
            if (contextParam.containsKey("isServerAuth")) {
                isServerAuth = contextParam.getBooleanValue("isServerAuth");
            }

            if (isServerAuth) {

                // With server auth on, key is required; without it, init answers with code 110
                // before building any config.
                if (!contextParam.containsKey("key")) {
                    this.callbackParam(callback, "启用isServerAuth时key参数为必填");
                    return;
                }

                String pushKey = contextParam.getString("key");
                String packageName = getContext().getPackageName();

                // Body sent to the auth check: the JS key, this app's package name and the module
                // "live".
                JSONObject params = new JSONObject();
                params.put("pushKey", pushKey);
                params.put("packageName", packageName);
                params.put("module", "live");

                // The default auth path can be replaced by the authPath option.
                String authPath = "/app/live/auth";
                if (contextParam.containsKey("authPath")) {
                    authPath = contextParam.getString("authPath");
                }
                // The result of this check decides whether the video, bitrate, audio and other
                // gated options below are applied at all.
                isAuth = RYUtils.getInstance().checkAuth(authPath, params);
            } else {
                isAuth = false;
            }

            dataModel = RYLivePusherDataModel.getInstance();
            // A fresh config on every init; it reaches the SDK only through setConfig once the
            // docPath check passes.
            mLivePushConfig = new TXLivePushConfig();

            // 推流方向
            if (contextParam.containsKey("homeOrientation")) {
                int type = contextParam.getIntValue("homeOrientation");
                // The JS number is mapped by dataModel before it reaches setHomeOrientation; the
                // same pattern applies to every hy* call below.
                int orientation = dataModel.hyHomeOrientation(type);

                mLivePushConfig.setHomeOrientation(orientation);
            }

            // 自动对焦
            if (contextParam.containsKey("isFocus")) {
                boolean isFocus = contextParam.getBooleanValue("isFocus");
                // Only true is written. false or a missing value leaves the config's touch-focus
                // setting as it was.
                if (isFocus) {
                    mLivePushConfig.setTouchFocus(isFocus);
                }
            }

            // 焦距
            if (contextParam.containsKey("isZoom")) {
                boolean isZoom = contextParam.getBooleanValue("isZoom");
                // As with isFocus, only true is passed on.
                if (isZoom) {
                    mLivePushConfig.setEnableZoom(isZoom);
                }
            }

            // 水印
            if (contextParam.containsKey("watermark")) {
                JSONObject watermark = contextParam.getJSONObject("watermark");

                if (watermark.containsKey("img")) {
                    // BitmapFactory.decodeFile returns null for a missing or undecodable file. A
                    // missing x or y reads as 0 through getIntValue.
                    Bitmap watermarkBmp = BitmapFactory.decodeFile(watermark.getString("img"));
                    int x = watermark.getIntValue("x");
                    int y = watermark.getIntValue("y");

                    // When "w" is present the four-argument overload is used; otherwise the
                    // three-argument one.
                    if (watermark.containsKey("w")) {
                        int screenWidth = watermark.getIntValue("w");
                        mLivePushConfig.setWatermark(watermarkBmp, x, y, screenWidth);
                    } else {
                        mLivePushConfig.setWatermark(watermarkBmp, x, y);
                    }
                }
            }

            // 镜像
            if (contextParam.containsKey("mirrorType")) {
                int type = contextParam.getIntValue("mirrorType");
                int mirrorType = dataModel.hyMirrorType(type);
                mLivePushConfig.setLocalVideoMirrorType(mirrorType);
            }

            // 后台推流
            if (contextParam.containsKey("pause")) {
                JSONObject pauseParams = contextParam.getJSONObject("pause");
                // 暂停时推送的图片
                if (pauseParams.containsKey("img")) {
                    // Sets the still image pushed while paused. The time/fps overload below is a
                    // separate setting, so both can apply.
                    Bitmap bmp = BitmapFactory.decodeFile(pauseParams.getString("img"));
                    mLivePushConfig.setPauseImg(bmp);
                }
                // 动态循环
                if (pauseParams.containsKey("fps") && pauseParams.containsKey("time")) {
                    int fps = pauseParams.getIntValue("fps");
                    int time = pauseParams.getIntValue("time");
                    mLivePushConfig.setPauseImg(time, fps);
                }

                // 后台推流的模式
                if (pauseParams.containsKey("flag")) {
                    int type = pauseParams.getIntValue("flag");
                    int flag = dataModel.hyPauseFlag(type);
                    mLivePushConfig.setPauseFlag(flag);
                }

            }

            // From here on, each block needs isAuth as well as its key, so without server auth
            // these options are silently ignored.
            if (isAuth && contextParam.containsKey("video")) {
                JSONObject videoParams = contextParam.getJSONObject("video");
                // 分辨率大小
                if (videoParams.containsKey("resolution")) {
                    int type = videoParams.getIntValue("resolution");
                    int res = dataModel.hyVideoResolution(type);
                    mLivePushConfig.setVideoResolution(res);
                }

                // 帧数
                if (videoParams.containsKey("fps")) {
                    int fps = videoParams.getIntValue("fps");
                    mLivePushConfig.setVideoFPS(fps);
                }

                // 关键帧间隔
                if (videoParams.containsKey("encodeGop")) {
                    int encodeGop = videoParams.getIntValue("encodeGop");
                    mLivePushConfig.setVideoEncodeGop(encodeGop);
                }
            }

            if (isAuth && contextParam.containsKey("videoBitrate")) {
                JSONObject videoBitrateParams = contextParam.getJSONObject("videoBitrate");
                // 开启自动调节
                if (videoBitrateParams.containsKey("isAuto")) {
                    boolean isAutoBitrateAdjust = videoBitrateParams.getBooleanValue("isAuto");
                    // Only an explicit false is passed on; true leaves auto adjustment as
                    // configured.
                    if (!isAutoBitrateAdjust) {
                        mLivePushConfig.setAutoAdjustBitrate(isAutoBitrateAdjust);
                    }
                }
                // 最大码率
                if (videoBitrateParams.containsKey("max")) {
                    int max = videoBitrateParams.getIntValue("max");
                    // A max of exactly 1000 is not written and leaves the config's own value. Any
                    // other value, for example 1500, goes to setMaxVideoBitrate.
                    if (max != 1000) {
                        mLivePushConfig.setMaxVideoBitrate(max);
                    }
                }
                // 最小码率
                if (videoBitrateParams.containsKey("min")) {
                    int min = videoBitrateParams.getIntValue("min");
                    // The same skip rule as max, for the value 400. For example, 300 is written
                    // and 400 is not.
                    if (min != 400) {
                        mLivePushConfig.setMinVideoBitrate(min);
                    }
                }
                // 平均码率
                if (videoBitrateParams.containsKey("avg")) {
                    int avg = videoBitrateParams.getIntValue("avg");
                    // The same skip rule, for the value 12000.
                    if (avg != 12000) {
                        mLivePushConfig.setVideoBitrate(avg);
                    }
                }
                // 调节策略
                if (videoBitrateParams.containsKey("strategy")) {
                    int strategy = videoBitrateParams.getIntValue("strategy");
                    int hyStrategy = dataModel.hyAutoAdjustBitrateStrategy(strategy);
                    mLivePushConfig.setAutoAdjustStrategy(hyStrategy);
                }
            }

            if (isAuth && contextParam.containsKey("audio")) {
                JSONObject audioParams = contextParam.getJSONObject("audio");
                // 采样率
                if (audioParams.containsKey("sampleRate")) {
                    int type = audioParams.getIntValue("sampleRate");
                    int sampleRate = dataModel.hyAudioSampleRate(type);
                    mLivePushConfig.setAudioSampleRate(sampleRate);
                }
                // 声道
                if (audioParams.containsKey("channels")) {
                    int channels = audioParams.getIntValue("channels");
                    // A value of 1 is skipped; for example, 2 is written through setAudioChannels.
                    if (channels != 1) {
                        mLivePushConfig.setAudioChannels(channels);
                    }
                }
                // 音频采集预览
                if (audioParams.containsKey("isPreview")) {
                    // Applied for both true and false, unlike the true-only flags nearby.
                    Boolean preview = audioParams.getBooleanValue("isPreview");
                    mLivePushConfig.enableAudioEarMonitoring(preview);
                }
                // 纯音频推流
                if (audioParams.containsKey("isPure")) {
                    boolean pure = audioParams.getBooleanValue("isPure");
                    // Only true is passed to enablePureAudioPush.
                    if (pure) {
                        mLivePushConfig.enablePureAudioPush(pure);
                    }
                }
            }

            // 屏幕方向自适应
            if (isAuth && contextParam.containsKey("isScreenCaptureAuto")) {
                boolean isScreenCaptureAuto = contextParam.getBooleanValue("isScreenCaptureAuto");
                mLivePushConfig.enableScreenCaptureAutoRotate(isScreenCaptureAuto);
            }

            // 高分辨率采集
            if (isAuth && contextParam.containsKey("isHighResolution")) {
                boolean isHighResolution = contextParam.getBooleanValue("isHighResolution");
                // Only false is passed on; true leaves the config's capture mode unchanged.
                if (!isHighResolution) {
                    mLivePushConfig.enableHighResolutionCaptureMode(isHighResolution);
                }
            }

            // Xmirror
            if (isAuth && contextParam.containsKey("isXMirror")) {
                boolean isXMirror = contextParam.getBooleanValue("isXMirror");
                mLivePushConfig.setVideoEncoderXMirror(isXMirror);
            }

            // 断线重连次数
            if (isAuth && contextParam.containsKey("connRetryCount")) {
                int connRetryCount = contextParam.getIntValue("connRetryCount");
                mLivePushConfig.setConnectRetryCount(connRetryCount);
            }

            // 断线重连时间
            if (isAuth && contextParam.containsKey("connRetryInterval")) {
                int connRetryInterval = contextParam.getIntValue("connRetryInterval");
                mLivePushConfig.setConnectRetryInterval(connRetryInterval);
            }

            // 自定义采集
            if (isAuth && contextParam.containsKey("customMode")) {
                int type = contextParam.getIntValue("customMode");
                int customMode = dataModel.hyCustomMode(type);
                mLivePushConfig.setCustomModeType(customMode);
            }

            // 噪音抑制
            if (isAuth && contextParam.containsKey("isANS")) {
                boolean isANS = contextParam.getBooleanValue("isANS");
                // As with the other noise, echo and gain flags, only true reaches the config.
                if (isANS) {
                    mLivePushConfig.enableANS(isANS);
                }
            }

            // 回音消除
            if (isAuth && contextParam.containsKey("isAEC")) {
                boolean isAEC = contextParam.getBooleanValue("isAEC");
                if (isAEC) {
                    mLivePushConfig.enableAEC(isAEC);
                }
            }

            // 增益控制
            if (isAuth && contextParam.containsKey("isAGC")) {
                boolean isAGC = contextParam.getBooleanValue("isAGC");
                if (isAGC) {
                    mLivePushConfig.enableAGC(isAGC);
                }
            }

            // 音量类型
            if (isAuth && contextParam.containsKey("volumeType")) {
                int type = contextParam.getIntValue("volumeType");
                int volumeType = dataModel.hyAudioVolueType(type);
                mLivePushConfig.setVolumeType(volumeType);

            }

            // 硬件加速, 关闭时映射为 1
            if (isAuth && contextParam.containsKey("isHWAcc")) {
                boolean isHWAcc = contextParam.getBooleanValue("isHWAcc");
                // Inverted before mapping: isHWAcc true gives 0 and false gives 1, and hyEncodeOpt
                // receives that number.
                int isHWAccInt = 0;
                if (!isHWAcc) {
                    isHWAccInt = 1;
                }
                int hwAcc = dataModel.hyEncodeOpt(isHWAccInt);
                mLivePushConfig.setHardwareAcceleration(hwAcc);
            }

            if (isAuth && contextParam.containsKey("isMainProfile")) {
                boolean isMainProfile = contextParam.getBooleanValue("isMainProfile");
                // Only false is passed to enableVideoHardEncoderMainProfile.
                if (!isMainProfile) {
                    mLivePushConfig.enableVideoHardEncoderMainProfile(isMainProfile);
                }
            }

            if (isAuth && contextParam.containsKey("metaData")) {
                // The nested object goes through JSON text and back so that it can be read as a
                // HashMap<String, String> for setMetaData.
                String jsonStr = contextParam.getJSONObject("metaData").toJSONString();

                HashMap<String, String> map = JSONObject.parseObject(jsonStr, new TypeReference<HashMap<String, String>>(){});
                mLivePushConfig.setMetaData(map);
            }

            // 录制路径
            if (contextParam.containsKey("docPath")) {
                // The path is used as given and created, with parents, when it does not exist.
                // startRecord and snapshot build on it.
                docPath = contextParam.getString("docPath");
                File dirFile = new File(docPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            } else {
                // Ends init before a pusher is created, even though the licence and config have
                // already been prepared.
                this.callbackParam(callback, "docPath参数为必填, 且值必须为plus.io.convertLocalFileSystemURL('_doc')");
                return;
            }

            mLivePusher = new TXLivePusher(getContext());
            // The config is attached here, so options parsed above take effect only if init
            // reaches this point.
            mLivePusher.setConfig(mLivePushConfig);

            // Both managers come from this pusher instance. If destroy is followed by a new init,
            // they are replaced here.
            mBeautyManager = mLivePusher.getBeautyManager();
            mAudioEffectManager = mLivePusher.getAudioEffectManager();

            this.callbackSucc(callback);
            return;
        }

        // Reached only when the licence option is absent; nothing else in init has run.
        this.callbackParam(callback, "licence参数为必填");
    }

    /**
     * Replaces any earlier push listener. The callback is stored in a field and kept alive, so the
     * same JS function receives the acknowledgement and every later event.
     */
    @JSMethod(uiThread = false)
    public void setPusherEventListener(JSONObject contextParam, JSCallback callback) {
        this.pusherEventListenCallback = callback;
        mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int eventCode, Bundle bundle) {
                JSONObject param = new JSONObject();
                // Each bundle entry is copied under its own key, so JS receives the SDK's event
                // fields as they are.
                for (String key : bundle.keySet()) {
                    param.put(key, bundle.get(key));
                }

                JSONObject resultParam = new JSONObject();
                // Only six event codes are forwarded, each renamed, for example -1307 to
                // onNetDisconnectErr and 1002 to onPushBeginEvt. Any other code builds nothing and
                // is dropped.
                switch (eventCode) {
                    case -1307:
                        // Returning here drops the event when removePusherEventListener has
                        // cleared the field.
                        if (pusherEventListenCallback == null) {
                            return;
                        }
                        resultParam.put("eventType", "onNetDisconnectErr");
                        resultParam.put("param", param);
                        pusherEventListenCallback.invokeAndKeepAlive(resultParam);
                        break;
                    case 1101:
                        if (pusherEventListenCallback == null) {
                            return;
                        }
                        resultParam.put("eventType", "onNetBusyWarn");
                        resultParam.put("param", param);
                        pusherEventListenCallback.invokeAndKeepAlive(resultParam);
                        break;
                    case 3004:
                        if (pusherEventListenCallback == null) {
                            return;
                        }
                        resultParam.put("eventType", "onServerDisconnectWarn");
                        resultParam.put("param", param);
                        pusherEventListenCallback.invokeAndKeepAlive(resultParam);
                        break;
                    case 1001:
                        if (pusherEventListenCallback == null) {
                            return;
                        }
                        resultParam.put("eventType", "onConnectSuccEvt");
                        resultParam.put("param", param);
                        pusherEventListenCallback.invokeAndKeepAlive(resultParam);
                        break;
                    case 1002:
                        if (pusherEventListenCallback == null) {
                            return;
                        }
                        resultParam.put("eventType", "onPushBeginEvt");
                        resultParam.put("param", param);
                        pusherEventListenCallback.invokeAndKeepAlive(resultParam);
                        break;
                    case 1003:
                        if (pusherEventListenCallback == null) {
                            return;
                        }
                        resultParam.put("eventType", "onOpenCameraSuccEvt");
                        resultParam.put("param", param);
                        pusherEventListenCallback.invokeAndKeepAlive(resultParam);
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                if (pusherEventListenCallback == null) {
                    return;
                }
            }
        });

        // The acknowledgement uses invokeAndKeepAlive, not invoke, so the callback stays usable
        // for the events that follow.
        JSONObject param = new JSONObject();
        param.put("status", true);
        pusherEventListenCallback.invokeAndKeepAlive(param);
    }

    @JSMethod(uiThread = false)
    public void removePusherEventListener(JSONObject contextParam, JSCallback callback) {
        // The SDK listener is detached and the field is cleared, so no event can reach the old
        // callback.
        mLivePusher.setPushListener(null);
        if (pusherEventListenCallback != null) {
            pusherEventListenCallback = null;
        }

        this.callbackSucc(callback);
    }

    /**
     * Runs on the UI thread because it touches the window flags.
     */
    @JSMethod(uiThread = true)
    public void destroy(JSONObject contextParam, JSCallback callback) {
        // Push and camera preview are stopped and keep-screen-on is cleared before the reference is
        // dropped. Later calls other than init find no pusher.
        if (mLivePusher != null) {
            mLivePusher.stopPusher();
            mLivePusher.stopCameraPreview(true);
            mLivePusher = null;
        }
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.callbackSucc(callback);
    }

    /**
     * Runs on the UI thread because it adds a view. Each call creates a new video view, and rect
     * values are scaled by pixToDip before use.
     */
    @JSMethod(uiThread = true)
    public void startPreview(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("rect")) {
            // A missing rect answers with code 911 through callbackFail, not 110.
            this.callbackFail(callback, "rect参数为必填");
            return;
        }

        JSONObject rect = contextParam.getJSONObject("rect");
        int x = this.pixToDip(rect.getIntValue("x"));
        int y = this.pixToDip(rect.getIntValue("y"));
        int w = this.pixToDip(rect.getIntValue("w"));
        int h = this.pixToDip(rect.getIntValue("h"));

        // The view is sized w by h and placed by its left and top margins; right and bottom
        // margins are 0.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);

        mPusherView = new TXCloudVideoView(getContext());
        mContainer.addView(mPusherView, layoutParams);

        Activity ac = (Activity) getContext();
        // Keeps the screen awake while previewing; stopPreview and destroy clear the flag.
        ac.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The camera renders into the view just added, so the container must already hold it.
        mLivePusher.startCameraPreview(mPusherView);

        this.callbackSucc(callback);
    }

    /**
     * Needs isAuth from init, and needs the view from startPreview, because both rect and isFront
     * act on mPusherView.
     */
    @JSMethod(uiThread = true)
    public void updatePusherView(JSONObject contextParam, JSCallback callback) {
        if (!isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (contextParam.containsKey("rect")) {
            JSONObject rect = contextParam.getJSONObject("rect");
            int x = this.pixToDip(rect.getIntValue("x"));
            int y = this.pixToDip(rect.getIntValue("y"));
            int w = this.pixToDip(rect.getIntValue("w"));
            int h = this.pixToDip(rect.getIntValue("h"));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            // Only replaces the layout params, so this works only while the view is still inside
            // mContainer.
            mPusherView.setLayoutParams(layoutParams);
        }


        Boolean isFront = false;
        if (contextParam.containsKey("isFront")) {
            isFront = contextParam.getBooleanValue("isFront");
        }

        // bringToFront reorders the container's children. The requestLayout and invalidate calls
        // make the container lay out and redraw in the new order.
        if (isFront) {
            // 置于最上层
            mPusherView.bringToFront();

            mContainer.requestLayout();
            mContainer.invalidate();
        }

        this.callbackSucc(callback);
    }


    /**
     * The URL comes from JS when given. Otherwise, only with isAuth, it is fetched from the server
     * with optional streamName and time.
     */
    @JSMethod(uiThread = false)
    public void start(JSONObject contextParam, JSCallback callback) {
        String rtmpUrl = null;
        if (contextParam.containsKey("rtmpUrl")) {
            rtmpUrl = contextParam.getString("rtmpUrl");
        } else {
            // Without isAuth there is no way to get a URL, so rtmpUrl becomes required.
            if (!isAuth) {
                this.callbackParam(callback, "rtmpUrl参数为必填");
                return;
            }

            JSONObject params = new JSONObject();
            if (contextParam.containsKey("streamName")) {
                params.put("streamName", contextParam.getString("streamName"));
            }
            if (contextParam.containsKey("time")) {
                params.put("time", contextParam.getIntValue("time"));
            }

            String signPath = "/app/live/getpushurl";
            // Returns the push URL built by the server from the given params.
            rtmpUrl = RYUtils.getInstance().getPushUrlWithParam(signPath, params);
        }

        // Whitespace around the URL is trimmed. A return of 0 means started; any other code is
        // passed back to JS as the error code.
        int code = mLivePusher.startPusher(rtmpUrl.trim());
        if (code == 0) {
            this.callbackSucc(callback);
        } else {
            this.callbackFail(callback, code, "启动失败");
        }
    }

    /**
     * pause, resume and stop do nothing but forward to the pusher and reply with status true.
     */
    @JSMethod(uiThread = false)
    public void pause(JSONObject contextParam, JSCallback callback) {
        mLivePusher.pausePusher();

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void resume(JSONObject contextParam, JSCallback callback) {
        mLivePusher.resumePusher();

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void stop(JSONObject contextParam, JSCallback callback) {

        mLivePusher.stopPusher();

        this.callbackSucc(callback);
    }

    /**
     * Runs on the UI thread because it removes the preview view.
     */
    @JSMethod(uiThread = true)
    public void stopPreview(JSONObject contextParam, JSCallback callback) {
        // Defaults to true when isClear is absent and is passed to stopCameraPreview as its
        // argument.
        Boolean isClearLog = true;
        if (contextParam.containsKey("isClear")) {
            isClearLog = contextParam.getBooleanValue("isClear");
        }

        Activity ac = (Activity) getContext();
        ac.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLivePusher.stopCameraPreview(isClearLog);
        // Removing the view and nulling the field means a later updatePusherView has no view until
        // startPreview runs again.
        mContainer.removeView(mPusherView);

        mPusherView = null;

        this.callbackSucc(callback);
    }

    /**
     * Replies with status true together with the SDK's isPushing flag.
     */
    @JSMethod(uiThread = false)
    public void isPushing(JSONObject contextParam, JSCallback callback) {
        boolean isPushing = mLivePusher.isPushing();

        JSONObject params = new JSONObject();
        params.put("status", true);
        params.put("isPushing", isPushing);

        callback.invoke(params);
    }

    @JSMethod(uiThread = false)
    public void setVideoQuality(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("quality")) {
            this.callbackParam(callback, "quality参数为必填");
            return;
        }

        // A missing adjustBitrate reads as false. The third setVideoQuality argument is always
        // false.
        boolean isAuto = contextParam.getBooleanValue("adjustBitrate");
        int quality = contextParam.getIntValue("quality");
        int hyQuality = dataModel.hyVideoQuality(quality);
        mLivePusher.setVideoQuality(hyQuality, isAuto, false);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setRenderRotation(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("rotation")) {
            this.callbackParam(callback, "rotation参数为必填");
            return;
        }

        int rotation = contextParam.getIntValue("rotation");
        int hyRotation = dataModel.hyRenderRotation(rotation);
        mLivePusher.setRenderRotation(hyRotation);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMirror(JSONObject contextParam, JSCallback callback) {
        // A missing isMirror reads as false, so the mirror is turned off.
        boolean isMirror  = contextParam.getBooleanValue("isMirror");
        mLivePusher.setMirror(isMirror);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = contextParam.getIntValue("mode");
        // The mode number is mapped by dataModel before it reaches the beauty manager.
        int hyMode = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(hyMode);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("level")) {
            this.callbackParam(callback, "level参数为必填");
            return;
        }

        int level = contextParam.getIntValue("level");
        // The level is passed through unchecked; the same holds for whiteness and ruddy below.
        mBeautyManager.setBeautyLevel(level);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("level")) {
            this.callbackParam(callback, "level参数为必填");
            return;
        }

        int level = contextParam.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("level")) {
            this.callbackParam(callback, "level参数为必填");
            return;
        }

        int level = contextParam.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setFilter(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("img")) {
            this.callbackParam(callback, "img参数为必填");
            return;
        }

        // The image is decoded from a file path; for an unreadable file decodeFile yields null,
        // which is what setFilter receives.
        Bitmap bmp = BitmapFactory.decodeFile(contextParam.getString("img"));
        mBeautyManager.setFilter(bmp);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setFilterStrength(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("strength")) {
            this.callbackParam(callback, "strength参数为必填");
            return;
        }

        // Read as a double and narrowed to float.
        float strength = (float) contextParam.getDoubleValue("strength");
        mBeautyManager.setFilterStrength(strength);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void switchCamera(JSONObject contextParam, JSCallback callback) {
        mLivePusher.switchCamera();

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void turnOnFlashLight(JSONObject contextParam, JSCallback callback) {
        // A missing enable reads as false, which turns the flash off.
        boolean enable = contextParam.getBooleanValue("enable");
        mLivePusher.turnOnFlashLight(enable);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void getMaxZoom(JSONObject contextParam, JSCallback callback) {
        // Replies with status true and the SDK's maxZoom value.
        int maxZoom = mLivePusher.getMaxZoom();

        JSONObject param = new JSONObject();
        param.put("status", true);
        param.put("maxZoom", maxZoom);

        callback.invoke(param);
    }

    @JSMethod(uiThread = false)
    public void setZoom(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("value")) {
            this.callbackParam(callback, "value参数为必填");
            return;
        }

        int distance = contextParam.getIntValue("value");
        // The SDK's boolean result becomes the reply's status, so a rejected zoom replies status
        // false.
        Boolean status = mLivePusher.setZoom(distance);

        this.callbackSucc(callback, status);
    }

    @JSMethod(uiThread = false)
    public void setFocusPosition(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("x") || !contextParam.containsKey("y")) {
            this.callbackParam(callback, "x和y参数为必填");
            return;
        }

        // Both coordinates are read as doubles and narrowed to float.
        float x = (float) contextParam.getDoubleValue("x");
        float y = (float) contextParam.getDoubleValue("y");
        mLivePusher.setFocusPosition(x, y);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setExposureCompensation(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("value")) {
            this.callbackParam(callback, "value参数为必填");
            return;
        }

        float value = contextParam.getFloatValue("value");
        mLivePusher.setExposureCompensation(value);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMute(JSONObject contextParam, JSCallback callback) {
        // A missing isMute reads as false, which unmutes.
        boolean isMute = contextParam.getBooleanValue("isMute");
        mLivePusher.setMute(isMute);

        this.callbackSucc(callback);
    }

    // 音效接口
    @JSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject contextParam, JSCallback callback) {
        // A missing enable reads as false and turns ear monitoring off.
        boolean enable = contextParam.getBooleanValue("enable");
        mAudioEffectManager.enableVoiceEarMonitor(enable);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("volume")) {
            this.callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = contextParam.getIntValue("volume");
        mAudioEffectManager.setVoiceEarMonitorVolume(volume);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = contextParam.getIntValue("mode");
        // The mode maps to an enum constant, not to an int as in the other hy* calls.
        TXAudioEffectManager.TXVoiceReverbType type = dataModel.hyVoiceReverbType(mode);
        mAudioEffectManager.setVoiceReverbType(type);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("mode")) {
            this.callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = contextParam.getIntValue("mode");
        // Mapped the same way as the reverb type, here into TXVoiceChangerType.
        TXAudioEffectManager.TXVoiceChangerType type = dataModel.hyVoiceChangeType(mode);
        mAudioEffectManager.setVoiceChangerType(type);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setVoiceCaptureVolume(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("volume")) {
            this.callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = contextParam.getIntValue("volume");
        mAudioEffectManager.setVoiceCaptureVolume(volume);

        this.callbackSucc(callback);
    }

    /**
     * Each music id's events go to the callback registered for it. Payloads carry no id, so JS
     * tells the tracks apart by their callbacks.
     */
    @JSMethod(uiThread = false)
    public void setMusicListener(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id")) {
            this.callbackParam(callback, "id参数为必填");
            return;
        }
        // The field holds only the latest callback, while each observer below keeps the callback
        // from its own call.
        this.musicListenCallback = callback;

        int musicId = contextParam.getIntValue("id");
        // The observer answers on the callback passed to this call, so each id keeps its own
        // listener.
        mAudioEffectManager.setMusicObserver(musicId, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int code) {
                JSONObject param = new JSONObject();
                param.put("eventType", "onStart");
                param.put("errCode", code);

                callback.invokeAndKeepAlive(param);
            }

            @Override
            public void onPlayProgress(int id, long curTS, long duration) {
                JSONObject param = new JSONObject();
                param.put("eventType", "onProgress");
                param.put("progressMs", curTS);
                param.put("durationMs", duration);

                callback.invokeAndKeepAlive(param);
            }

            @Override
            public void onComplete(int id, int code) {
                JSONObject param = new JSONObject();
                param.put("eventType", "onComplete");
                param.put("errCode", code);

                callback.invokeAndKeepAlive(param);
            }
        });

        JSONObject param = new JSONObject();
        param.put("status", true);

        // The field equals this call's callback at this point, so the acknowledgement reaches the
        // same JS function that will receive the track's events.
        musicListenCallback.invokeAndKeepAlive(param);
    }

    @JSMethod(uiThread = false)
    public void removeMusicListener(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id")) {
            this.callbackParam(callback, "id参数为必填");
            return;
        }

        // Only this id's observer is removed; other ids keep answering on their own callbacks.
        int musicId = contextParam.getIntValue("id");

        // Clearing the field does not affect any observer, since observers never read it; the
        // observer for this id is detached in the next step.
        if (musicListenCallback != null) {
            musicListenCallback = null;
        }
        mAudioEffectManager.setMusicObserver(musicId, null);

        this.callbackSucc(callback);
    }

    /**
     * Requires id and path. The same id is then used by the stop, pause, resume, volume, pitch,
     * speed and position methods.
     */
    @JSMethod(uiThread = false)
    public void startPlayMusic(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id") || !contextParam.containsKey("path")) {
            this.callbackParam(callback, "id和path参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        String path = contextParam.getString("path");

        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
        // publish and isShortFile read as false when absent.
        audioMusicParam.publish = contextParam.getBooleanValue("publish");
        audioMusicParam.isShortFile = contextParam.getBooleanValue("isShortFile");

        // loopCount and the start and end times are set only when given, so otherwise
        // AudioMusicParam keeps its own values.
        if (contextParam.containsKey("loopCount")) {
            audioMusicParam.loopCount = contextParam.getIntValue("loopCount");
        }
        if (contextParam.containsKey("startTimeMS")) {
            audioMusicParam.startTimeMS = contextParam.getLongValue("startTimeMS");
        }
        if (contextParam.containsKey("endTimeMS")) {
            audioMusicParam.endTimeMS = contextParam.getLongValue("endTimeMS");
        }

        // The SDK's boolean result becomes the reply's status.
        boolean ret = mAudioEffectManager.startPlayMusic(audioMusicParam);

        this.callbackSucc(callback, ret);
    }

    @JSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id")) {
            this.callbackParam(callback, "id参数为必填");
            return;
        }

        int musicId = contextParam.getIntValue("id");
        mAudioEffectManager.stopPlayMusic(musicId);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id")) {
            this.callbackParam(callback, "id参数为必填");
            return;
        }

        int musicId = contextParam.getIntValue("id");
        mAudioEffectManager.pausePlayMusic(musicId);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id")) {
            this.callbackParam(callback, "id参数为必填");
            return;
        }

        int musicId = contextParam.getIntValue("id");
        mAudioEffectManager.resumePlayMusic(musicId);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id") || !contextParam.containsKey("volume")) {
            this.callbackParam(callback, "id和volume参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        int volume = contextParam.getIntValue("volume");
        // Sets the volume for the given music id through setMusicPublishVolume;
        // setMusicPlayoutVolume below is a separate setting.
        mAudioEffectManager.setMusicPublishVolume(id, volume);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id") || !contextParam.containsKey("volume")) {
            this.callbackParam(callback, "id和volume参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        int volume = contextParam.getIntValue("volume");
        mAudioEffectManager.setMusicPlayoutVolume(id, volume);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("volume")) {
            this.callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = contextParam.getIntValue("volume");
        // Applies one volume to all music through the audio effect manager.
        mAudioEffectManager.setAllMusicVolume(volume);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMusicPitch(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id") || !contextParam.containsKey("pitch")) {
            this.callbackParam(callback, "id和pitch参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        // Both pitch and speedRate are read as floats.
        float pitch = contextParam.getFloatValue("pitch");
        mAudioEffectManager.setMusicPitch(id, pitch);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id") || !contextParam.containsKey("speedRate")) {
            this.callbackParam(callback, "id和speedRate参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        float speedRate = contextParam.getFloatValue("speedRate");
        mAudioEffectManager.setMusicSpeedRate(id, speedRate);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id")) {
            this.callbackParam(callback, "id参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        // The SDK returns -1 on failure, and this reply is code 911 with a message. Otherwise it
        // replies status true and pos.
        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);
        if (pos == -1) {
            this.callbackFail(callback, "获取失败");
            return;
        }

        JSONObject param = new JSONObject();
        param.put("status", true);
        param.put("pos", pos);

        callback.invoke(param);
    }

    @JSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("id") || !contextParam.containsKey("pts")) {
            this.callbackParam(callback, "id和pts参数为必填");
            return;
        }

        int id = contextParam.getIntValue("id");
        // The position is read as an int even though the position getter above returns a long.
        int pts = contextParam.getIntValue("pts");
        mAudioEffectManager.seekMusicToPosInMS(id, pts);

        this.callbackSucc(callback);
    }

    @JSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("path")) {
            this.callbackParam(callback, "path参数为必填");
            return;
        }

        String path = contextParam.getString("path");
        // Takes a file path, not a music id. -1 is treated as failure, as in the position getter.
        long duration = mAudioEffectManager.getMusicDurationInMS(path);
        if (duration == -1) {
            this.callbackFail(callback, "获取失败");
            return;
        }

        JSONObject param = new JSONObject();
        param.put("status", true);
        param.put("duration", duration);

        callback.invoke(param);
    }

    /**
     * Same pattern as the push listener: a stored callback, an SDK listener that reads the field,
     * and a keep-alive acknowledgement.
     */
    @JSMethod(uiThread = false)
    public void setVolumeEvaluationListener(JSONObject contextParam, JSCallback callback) {
        this.audioVolumeEvaluationCallback = callback;

        mLivePusher.setAudioVolumeEvaluationListener(new TXLivePusher.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                // Returning here drops notifications once removeVolumeEvaluationListener has
                // cleared the field.
                if (audioVolumeEvaluationCallback == null) {
                    return;
                }

                JSONObject param = new JSONObject();
                param.put("eventType", "onAudioVolumeEvaluationNotify");
                param.put("volume", volume);

                audioVolumeEvaluationCallback.invokeAndKeepAlive(param);
            }
        });

        JSONObject param = new JSONObject();
        param.put("status", true);

        audioVolumeEvaluationCallback.invokeAndKeepAlive(param);
    }

    /**
     * Clears the field and detaches the SDK listener.
     */
    @JSMethod(uiThread = false)
    public void removeVolumeEvaluationListener(JSONObject contextParam, JSCallback callback) {
        if (audioVolumeEvaluationCallback != null) {
            audioVolumeEvaluationCallback = null;
        }

        mLivePusher.setAudioVolumeEvaluationListener(null);

        this.callbackSucc(callback);
    }

    /**
     * Notifications arrive only after enableAudioVolumeEvaluation is given an interval. A missing
     * interval answers with code 911.
     */
    @JSMethod(uiThread = false)
    public void enableVolumeEvaluation(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("interval")) {
            this.callbackFail(callback, "interval参数为必填");
            return;
        }

        int interval = contextParam.getIntValue("interval");
        mLivePusher.enableAudioVolumeEvaluation(interval);

        this.callbackSucc(callback);
    }

    /**
     * A second call replaces the field, and the new listener reads the field at event time, so
     * events go to the newest callback.
     */
    @JSMethod(uiThread = false)
    public void setRecordListener(JSONObject contextParam, JSCallback callback) {
        this.recordListenCallback = callback;

        mLivePusher.setVideoRecordListener(getPusherVideoRecordListener());

        JSONObject param = new JSONObject();
        param.put("status", true);

        // Acknowledged with keep-alive so record events can follow on the same callback.
        callback.invokeAndKeepAlive(param);
    }

    /**
     * Builds a new listener on each call. Every method checks recordListenCallback at call time,
     * so removing the callback silences the listener.
     */
    private TXRecordCommon.ITXVideoRecordListener getPusherVideoRecordListener() {
        return new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle param) {
                if (recordListenCallback == null) {
                    return;
                }

                JSONObject paramMap = new JSONObject();
                // Each bundle entry is copied under its own key into the event object.
                for (String key : param.keySet()) {
                    paramMap.put(key, param.get(key));
                }

                JSONObject resultParams = new JSONObject();
                resultParams.put("eventType", "onRecordEvent");
                resultParams.put("event", paramMap);

                recordListenCallback.invokeAndKeepAlive(resultParams);
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                if (recordListenCallback == null) {
                    return;
                }

                JSONObject param = new JSONObject();
                param.put("eventType", "onRecordProgress");
                param.put("progress", milliSecond);

                recordListenCallback.invokeAndKeepAlive(param);
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
                if (recordListenCallback == null) {
                    return;
                }

                // The record result becomes JSON through dataModel.
                JSONObject resultParam = dataModel.jsRecrodResult(result);

                JSONObject param = new JSONObject();
                param.put("eventType", "onRecordComplete");
                param.put("result", resultParam);

                recordListenCallback.invokeAndKeepAlive(param);
            }
        };
    }

    /**
     * Clears the field and detaches the SDK listener.
     */
    @JSMethod(uiThread = false)
    public void removeRecordListener(JSONObject contextParam, JSCallback callback) {
        if (recordListenCallback != null) {
            recordListenCallback = null;
        }

        mLivePusher.setVideoRecordListener(null);

        this.callbackSucc(callback);
    }

    /**
     * The path is relative to the docPath from init. The SDK result codes are turned into
     * messages.
     */
    @JSMethod(uiThread = false)
    public void startRecord(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("path")) {
            this.callbackParam(callback, "path参数为必填");
            return;
        }

        String recordPath = contextParam.getString("path");
        // Joined with a slash. For example, docPath "/d" and path "a.mp4" give "/d/a.mp4".
        recordPath = this.docPath + "/" + recordPath;

        int code = mLivePusher.startRecord(recordPath);
        if (code == 0) {
            this.callbackSucc(callback);
            return;
        }

        // This generic message covers any non-zero code other than -1, -2 and -3; the code itself
        // is still returned.
        String msg = "开始录制失败";

        if (code == -2) {
            msg = "上次录制尚未结束，请先调用 stopRecord";
        } else if (code == -3) {
            msg = "推流尚未开始";
        } else if (code == -1) {
            msg = "path值为空";
        }

        this.callbackFail(callback, code, msg);
    }

    /**
     * Replies with status true whatever stopRecord does.
     */
    @JSMethod(uiThread = false)
    public void stopRecord(JSONObject contextParam, JSCallback callback) {
        mLivePusher.stopRecord();

        this.callbackSucc(callback);
    }

    /**
     * The callback is answered only when the SDK delivers the bitmap, not when this method
     * returns.
     */
    @JSMethod(uiThread = false)
    public void snapshot(final JSONObject contextParam, final JSCallback callback) {
        mLivePusher.snapshot(new TXLivePusher.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                String path = contextParam.getString("path");
                // Resolved against docPath in the same way startRecord resolves its path.
                String savePath = docPath + "/" + path;

                File file = new File(savePath);

                File parent = file.getParentFile();

                // Missing parent directories are created so that nested paths such as
                // "shots/a.png" can be written.
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // An existing file is deleted first, so the snapshot replaces it.
                if (file.exists()) {
                    file.delete();
                }

                // The stream is closed by try-with-resources on both the success and the exception
                // path.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.CompressFormat compressFormat = null;
                    // The format comes from the text after the last dot. Only "jpeg", "jpg" and
                    // "png" are matched, case-insensitively; for example "a.PNG" gives "PNG". Any
                    // other fails the snapshot with status false.
                    String type = path.substring(path.lastIndexOf(".") + 1);

                    // A path with no dot gives lastIndexOf -1, so the whole path is taken as the
                    // type; for example "shot" matches nothing.
                    if (type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("jpg")) {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    } else if (type.equalsIgnoreCase("png")) {
                        compressFormat = Bitmap.CompressFormat.PNG;
                    }

                    // Quality 100 is the maximum for JPEG; for PNG the value has no effect on
                    // output.
                    bitmap.compress(compressFormat, 100, out);

                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while writing replies with status false and no path.
                    callbackSucc(callback, false);
                    return;
                }

                JSONObject param = new JSONObject();
                // The returned path is relative to "_doc", not the absolute save path.
                String pathResult = "_doc/" + path;
                param.put("status", true);
                param.put("path", pathResult);

                callback.invoke(param);
            }
        });
    }

    /**
     * The message text is sent as UTF-8 bytes. The SDK's boolean result becomes the reply's
     * status.
     */
    @JSMethod(uiThread = false)
    public void sendMessageEx(JSONObject contextParam, JSCallback callback) {
        if (!contextParam.containsKey("msg")) {
            this.callbackParam(callback, "msg参数为必填");
            return;
        }

        String msg = contextParam.getString("msg");
        boolean ret = false;
        try {
            // UTF-8 is a standard charset on every Java platform, so ret keeps the SDK's answer.
            ret = mLivePusher.sendMessageEx(msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.callbackSucc(callback, ret);
    }

    private void setLicenceUrl(String url, String key) {
        // Applies the licence URL and key for the whole SDK via the TXLiveBase singleton.
        TXLiveBase.getInstance().setLicence(getContext(), url, key);
    }

    /**
     * Checks storage, camera, microphone and phone-state permissions on Android 6.0 and later. It
     * returns true when nothing is missing or on older versions.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // All missing permissions are requested in one dialog with request code 100. The
            // method returns false because the answer comes back later.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        permissions.toArray(new String[0]),
                        100);
                return false;
            }
        }
        return true;
    }

    /**
     * Scales a value by densityDpi / DENSITY_DEFAULT (160). For example, at 480 dpi an input of
     * 100 becomes 300. startPreview and updatePusherView use it for the rect.
     */
    public int pixToDip(int pixValue) {
        int dipValue;

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Truncated toward zero by the int cast. For example, 101 at 240 dpi gives 151.5, which
        // becomes 151.
        dipValue = (int) (pixValue * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));

        return dipValue;
    }

    /**
     * Same {code, msg} shape as callbackFail. Only the default code of the overload below differs.
     */
    private void callbackParam(JSCallback callback, int code, String msg) {
        JSONObject params = new JSONObject();
        params.put("code", code);
        params.put("msg", msg);

        callback.invoke(params);
    }

    private void callbackParam(JSCallback callback, String msg) {
        // Default code 110, used for missing or invalid parameters throughout.
        this.callbackParam(callback, 110, msg);
    }

    private void callbackSucc(JSCallback callback, Boolean status) {
        JSONObject params = new JSONObject();
        params.put("status", status);

        // invoke, not invokeAndKeepAlive, so this reply ends the callback's use; listener
        // callbacks get their acknowledgements elsewhere.
        callback.invoke(params);
    }

    private void callbackSucc(JSCallback callback) {
        this.callbackSucc(callback, true);
    }

    private void callbackFail(JSCallback callback, int code, String msg) {
        JSONObject params = new JSONObject();
        params.put("code", code);
        params.put("msg", msg);

        callback.invoke(params);
    }

    private void callbackFail(JSCallback callback, String msg) {
        // Default code 911, used where no SDK code is available.
        this.callbackFail(callback, 911, msg);
    }
}
