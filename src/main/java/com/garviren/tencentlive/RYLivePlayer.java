/*
 * Exposes a live stream player to Weex scripts as a native component: the host view holds a
 * container, and start places a video view in it at coordinates the script gives. init must run
 * first; it asks for runtime permissions, optionally runs a server auth check, builds the player
 * and its play config from params, and requires docPath, under which snapshots are later written.
 * Most other methods are JS-callable wrappers that forward to the player and answer through shared
 * helpers, {status:true} on success or {code,msg} on failure. Event, volume and record listeners
 * keep their callbacks in fields and push each SDK event to script with invokeAndKeepAlive. When
 * auth passed and an address is empty, start fetches one from the server; the flv case does this
 * on a worker thread that hands the address back through the static url and isPlayUrl fields.
 */
package com.garviren.tencentlive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods that touch the player use mLivePlayer, mLivePlayConfig and dataModel as built by init,
 * and destroy sets mLivePlayer back to null, so init must run again before the player is used
 * after a destroy.
 */
public class RYLivePlayer extends WXComponent {
    /**
     * Root view returned as the component host; it is inflated once in initComponentHostView.
     */
    private View mLivePlayerLayout;
    /**
     * Container inside the host layout; start adds each video view here and stop removes it again.
     */
    private RelativeLayout mContainer;

    /**
     * Created by init and cleared by destroy.
     */
    private TXLivePlayer mLivePlayer;
    /**
     * Video surface made by start for the current play; stop detaches it from the player and
     * removes it from mContainer.
     */
    private TXCloudVideoView mLivePlayerView;
    /**
     * Built in init from the script params but only handed to the player in start, so config
     * changes need a new init before the next start.
     */
    private TXLivePlayConfig mLivePlayConfig;

    /**
     * Shared singleton that maps script values to SDK constants and turns record results into
     * JSON.
     */
    private RYLivePlayerDataModel dataModel; //数据转换对象

    /**
     * Kept alive across events and replaced on each setPlayerEventListener call; every case in the
     * play listener returns early when it is null.
     */
    JSCallback playerEventListenCallback; //事件回调
    JSCallback audioVolumeEvaluationListenCallback; //音量大小回调
    /**
     * Set by setRecordListener; onRecordEvent and onRecordProgress skip sending when it is null.
     */
    JSCallback recordListenCallback; //录制监听

    /**
     * True only when init ran with isServerAuth and checkAuth returned true; it gates the server
     * address fetch in start and the whole of updatePlayerView.
     */
    private Boolean isAuth;
    /**
     * Static and volatile, so one flag is shared by every instance and a write on the fetch thread
     * is seen by start's waiting loop; stop resets it so the next fetch waits again.
     */
    private static volatile Boolean isPlayUrl = false;

    /**
     * Base folder for snapshots; init requires it and creates it when absent.
     */
    private String docPath;
    /**
     * Keeps the activity only through a weak reference; start's flv fetch thread calls its
     * handleMessage directly.
     */
    private UtilHandler handler = new UtilHandler((Activity)this.getContext());
    /**
     * Static, so shared by all instances; holds the address last passed to startPlay, including
     * the one UtilHandler writes for the flv fetch.
     */
    public static String url = "";

    /**
     * Nothing is set up here; the view comes from initComponentHostView and the player from init.
     */
    public RYLivePlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

    }


    @Override
    protected View initComponentHostView(Context context) {
        //添加播放器组件，直接将布局加入initComponentHostView中
        mLivePlayerLayout = View.inflate(getContext(), R.layout.live_player, null);
        // The inflated layout must contain a RelativeLayout with id container; start positions
        // video views inside it by margins.
        mContainer = (RelativeLayout) mLivePlayerLayout.findViewById(R.id.container);
        return mLivePlayerLayout;
    }


    /**
     * 初始化直播组件
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void init(JSONObject params, JSCallback jsCallback){
        //动态申请权限
        checkPermission();


        // isServerAuth defaults to false when absent. Example: {isServerAuth:true} with no key
        // answers code 110 and returns before the player is built.
        boolean isServerAuth = params.containsKey("isServerAuth") ? params.getBooleanValue("isServerAuth") : false;
        if (isServerAuth) {
            if (!params.containsKey("key")) {
                this.callbackParam(jsCallback, "启用isServerAuth设置时key参数为必填");
                return;
            }
            String key = params.getString("key");
            String packageName = this.getContext().getPackageName();
            JSONObject param_data = new JSONObject();
            param_data.put("pullKey", key);
            param_data.put("packageName", packageName);
            param_data.put("module", "live");

            // authPath falls back to /app/live/auth; the request body carries pullKey, packageName
            // and module set to live.
            String authUrl = params.containsKey("authPath") ? params.getString("authPath") : "/app/live/auth";

            // checkAuth returns its result directly, so init continues only after the auth answer
            // arrives.
            this.isAuth = RYUtils.getInstance().checkAuth(authUrl, param_data);
        } else {
            this.isAuth = false;
        }

        //初始化播放器
        mLivePlayer = new TXLivePlayer(getContext());

        // Singleton instance, used later by setRenderMode, setRenderRotation, setAudioRoute and
        // the record complete callback.
        dataModel = RYLivePlayerDataModel.getInstance();

        mLivePlayConfig = new TXLivePlayConfig();

        if(params.containsKey("enableMessage")){
            Boolean enableMessage = params.getBooleanValue("enableMessage");
            mLivePlayConfig.setEnableMessage(enableMessage);
        }
        // mode presets the auto-adjust cache range: 0 gives min 1 and max 5, 1 gives min 1 and max
        // 1, 2 turns auto-adjust off with min and max 5; any other value leaves the SDK defaults.
        if (params.containsKey("mode")){
            int mode = params.getIntValue("mode");
            switch (mode){
                case 0:
                    //流畅直播模式
                    mLivePlayConfig.setAutoAdjustCacheTime(true);//设置自动调整缓冲的时间
                    mLivePlayConfig.setMinAutoAdjustCacheTime(1);//设置最小的缓冲时间
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(5);//设置最大的缓冲时间
                    break;
                case 1:
                    //超低延迟直播
                    mLivePlayConfig.setAutoAdjustCacheTime(true);//设置自动调整缓冲的时间
                    mLivePlayConfig.setMinAutoAdjustCacheTime(1);//设置最小的缓冲时间
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(1);//设置最大的缓冲时间

                    break;
                case 2:
                    //不自动调整缓冲直播
                    mLivePlayConfig.setAutoAdjustCacheTime(false);//设置自动调整缓冲的时间
                    mLivePlayConfig.setMinAutoAdjustCacheTime(5);//设置最小的缓冲时间
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(5);//设置最大的缓冲时间
                    break;
                default:
                    //不设置，使用默认
                    break;
            }
        }

        // Applied after mode, so any cache key overrides the preset. Example: mode 0 with cache
        // {max:3} ends with auto-adjust on, min 1 and max 3. Each key is set only when present and
        // non-null.
        if(params.containsKey("cache")){
            JSONObject cacheObj = params.getJSONObject("cache");
            //"cache": {"isAuto": true,"time": 5,"max": 5,"min": 1},

            if(cacheObj != null){
                if(cacheObj.get("isAuto") != null){
                    boolean isAuto = cacheObj.getBooleanValue("isAuto");
                    mLivePlayConfig.setAutoAdjustCacheTime(isAuto);
                }
                if(cacheObj.get("time") != null){
                    int time = cacheObj.getIntValue("time");
                    mLivePlayConfig.setCacheTime(time);
                }
                if(cacheObj.get("max") != null){
                    int max = cacheObj.getIntValue("max");
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(max);
                }
                if(cacheObj.get("min") != null){
                    int min = cacheObj.getIntValue("min");
                    mLivePlayConfig.setMinAutoAdjustCacheTime(min);
                }
            }
        }

        // threshold, connRetryCount and connRetryInterval go to the config unchanged and only when
        // present.
        if(params.containsKey("threshold")){
            int threshold = params.getIntValue("threshold");
            mLivePlayConfig.setVideoBlockThreshold(threshold);
        }

        if(params.containsKey("connRetryCount")){
            int connRetryCount = params.getIntValue("connRetryCount");
            mLivePlayConfig.setConnectRetryCount(connRetryCount);
        }

        if(params.containsKey("connRetryInterval")){
            int connRetryInterval = params.getIntValue("connRetryInterval");
            mLivePlayConfig.setConnectRetryInterval(connRetryInterval);
        }

        // isMsg sets the same flag as enableMessage and runs later, so its value wins when both
        // keys are given.
        if(params.containsKey("isMsg")){
            boolean isMsg = params.getBooleanValue("isMsg");
            mLivePlayConfig.setEnableMessage(isMsg);
        }

        //消除回声
        if(params.containsKey("isAEC")){
            boolean isAEC = params.getBooleanValue("isAEC");
            mLivePlayConfig.enableAEC(isAEC);
        }
        //flv metaData
        if(params.containsKey("isMetaData")){
            boolean isMetaData = params.getBooleanValue("isMetaData");
            mLivePlayConfig.setEnableMetaData(isMetaData);
        }

        // The session key string goes to the config as given; its use is left to the player.
        if(params.containsKey("flvSessionKey")){
            String sessionKey = params.getString("flvSessionKey");
            mLivePlayConfig.setFlvSessionKey(sessionKey);
        }

        //创建缓存路径
        if(params.containsKey("docPath")){
            // mkdirs also creates any missing parent folders of docPath.
            this.docPath = params.getString("docPath");
            File dir = new File(this.docPath);
            if(!dir.exists()){
                dir.mkdirs();
            }
        }else{
            // Reported with code 110 after the player and config are already built; docPath stays
            // unset in that case.
            this.callbackParam(jsCallback, "docPath参数为必填参数, 值必须为plus.io.convertLocalFileSystemURL('_doc')");
            return;
        }

        // Success reaches script only when docPath was present.
        this.callbackSucc(jsCallback);
    }

    /**
    * 设置播放事件监听
    * */
    @JSMethod(uiThread = false)
    public void setPlayerEventListener(JSONObject params, JSCallback jsCallback){
        // Replaces any earlier callback; the play listener reads this field on each event, so the
        // newest callback receives all later events.
        playerEventListenCallback = jsCallback;
        mLivePlayer.setPlayListener(getLivePlayListener());
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        // Sends {status:true} with invokeAndKeepAlive so the same callback can still receive the
        // play events that follow.
        playerEventListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * Maps the player's numeric event codes to named script events; codes not listed in the switch
     * are dropped without a message.
     */
    private ITXLivePlayListener getLivePlayListener(){
        return new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                // Every bundle entry is copied into param as is, so each script event carries the
                // player's raw fields under their original keys.
                JSONObject param = new JSONObject();
                for(String key: bundle.keySet()){
                    param.put(key, bundle.get(key));
                }

                JSONObject data = new JSONObject();
                switch (event){
                    case 2001:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onConnectSuccessEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2002:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onRtmpStreamBeginEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2003:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onRcvFirstIFrameEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2004:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onPlayBeginEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2006:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onPlayEndEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2007:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onPlayLoadingEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2008:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onStartVideoDecoderEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2015:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onStreamSwitchSuccEvt");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2009:
                        if(playerEventListenCallback == null) return;
                        // Example: EVT_PARAM1 1280 and EVT_PARAM2 720 give msg "1280x720", sent
                        // alongside the full param copy.
                        int width = bundle.getInt("EVT_PARAM1");
                        int height = bundle.getInt("EVT_PARAM2");
                        String resolution = width+"x"+height;
                        data.put("eventType", "onChangeResolutionEvt");
                        data.put("msg", resolution);
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2012:
                        if(playerEventListenCallback == null) return;
                        String jsMsg = "";
                        data.put("eventType", "onGetMessageEvt");
                        // The message bytes are decoded as UTF-8; a missing or empty array leaves
                        // msg as the empty string. UTF-8 is a charset every Java runtime supports,
                        // so the catch is not reached in practice.
                        byte[] byteArrray = bundle.getByteArray("EVT_GET_MSG");
                        if(byteArrray != null && byteArrray.length > 0){
                            try{
                                jsMsg = new String(byteArrray, "utf-8");
                            }catch (UnsupportedEncodingException e){
                                e.printStackTrace();
                            }
                        }
                        data.put("msg", jsMsg);
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case -2301:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onNetDisconnectErr");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                    case 2103:
                        if(playerEventListenCallback == null) return;
                        data.put("eventType", "onReconnectWarn");
                        data.put("param", param);
                        playerEventListenCallback.invokeAndKeepAlive(data);
                        break;
                }

            }

            // Network status reports are received but not forwarded to script.
            @Override
            public void onNetStatus(Bundle bundle) {

            }
        };

    }

    /**
     * 删除事件监听
     */

    @JSMethod(uiThread = false)
    public void removePlayerEventListener(JSONObject params ,JSCallback jsCallback){
        // Clearing the field also silences events already in flight, because each case in the play
        // listener returns on null.
        if(playerEventListenCallback != null){
            playerEventListenCallback = null;
        }

        // Unhooks the listener from the player so it stops being called.
        mLivePlayer.setPlayListener(null);
        this.callbackSucc(jsCallback);
    }

    /**
     * Stops play, clears keep-screen-on and drops the reference. Any later call that uses
     * mLivePlayer needs init to run again first.
     */
    @JSMethod(uiThread = true)
    public void destroy(JSONObject params ,JSCallback jsCallback){
        // The null check lets destroy be called when the player is already gone; the
        // keep-screen-on flag is cleared either way.
        if(mLivePlayer != null){
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }
        ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.callbackSucc(jsCallback);
    }
    /**
     * 开始播放
     */
    @JSMethod(uiThread = true)
    public void start(JSONObject params, JSCallback jsCallback){

        // A missing rect goes back through callbackFail, so its code is 911, not the 110 used by
        // callbackParam.
        if (!params.containsKey("rect")) {
            this.callbackFail(jsCallback, "rect参数为必填");
            return;
        }
        JSONObject Rectobj = params.getJSONObject("rect");
        // Each rect value is scaled by pixToDip, which multiplies by densityDpi over 160. Example:
        // x 100 at densityDpi 320 becomes 200.
        int x = this.pixToDip(Rectobj.getIntValue("x"));
        int y = this.pixToDip(Rectobj.getIntValue("y"));
        int w = this.pixToDip(Rectobj.getIntValue("w"));
        int h = this.pixToDip(Rectobj.getIntValue("h"));

        // w and h size the view; x and y become its left and top margins inside the
        // RelativeLayout.
        RelativeLayout.LayoutParams playerParam = new RelativeLayout.LayoutParams(w, h);
        playerParam.setMargins(x, y, 0, 0);

        //初始化原生PlayView
        mLivePlayerView = new TXCloudVideoView(getContext());

        // The view must be in the container and attached to the player before startPlay so
        // playback has a surface to draw on.
        mContainer.addView( mLivePlayerView, playerParam);
        mLivePlayer.setPlayerView(mLivePlayerView);

        //设置配置文件
        mLivePlayer.setConfig(mLivePlayConfig);

        //页面背景常亮
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //默认为播放地址为空的错误码
        int result = -1;

        // result stays -1 when no address key is present, or when the address is empty and isAuth
        // is false, which maps to the empty-address message. flvUrl, rtmpUrl and hlsUrl are
        // checked in that order and each present one calls startPlay, so with several keys result
        // holds the last call's code.
        if(params.containsKey("flvUrl")){
            url = params.getString("flvUrl");
            if(url.length() > 0){
                result =  mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            }else{
                // An empty address with auth asks the server for one; streamName and time are
                // forwarded only when present.
                if(this.isAuth && url.length() == 0){
                    JSONObject param_data = new JSONObject();
                    if (params.containsKey("streamName")) {
                        param_data.put("streamName", params.getString("streamName"));
                    }
                    if (params.containsKey("time")) {
                        param_data.put("time", params.getIntValue("time"));
                    }
                    // The fetch runs on a worker thread that writes url and sets isPlayUrl through
                    // handler.handleMessage; the loop below spins until isPlayUrl reads true.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            String tempUrl = RYUtils.getInstance().getPlayUrlWithParam("/app/live/getflvurl", param_data);
                            Message msg = new Message();
                            msg.obj = tempUrl;
                            handler.handleMessage(msg);
                        }
                    }).start();
                    //等待handler取回播放地址
                    while(!isPlayUrl){

                    }
                    // Plays the static url that UtilHandler just wrote, not the empty flvUrl value
                    // read above.
                    result =  mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
                }
            }
        }

        if(params.containsKey("rtmpUrl")){
            url = params.getString("rtmpUrl");

            if(url.length() > 0){
                // Any address containing the text bizid plays with PLAY_TYPE_LIVE_RTMP_ACC; all
                // other rtmp addresses use PLAY_TYPE_LIVE_RTMP.
                if(url.contains("bizid")){
                    result = mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                }else{
                    result = mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                }
            }else{
                if(this.isAuth && url.length() == 0){
                    JSONObject param_data = new JSONObject();
                    if (params.containsKey("streamName")) {
                        param_data.put("streamName", params.getString("streamName"));
                    }
                    if (params.containsKey("time")) {
                        param_data.put("time", params.getIntValue("time"));
                    }
                    // Unlike the flv case, this fetch runs on the calling thread and returns the
                    // address directly, so no waiting flag is involved.
                    url = RYUtils.getInstance().getPlayUrlWithParam("/app/live/getrtmpurl", param_data);
                    // The same bizid rule as a given address decides the play type for a fetched
                    // one.
                    if(url.contains("bizid")) {
                        result = mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                    }else{
                        result = mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                    }
                }

            }
        }

        if(params.containsKey("hlsUrl")){
            url = params.getString("hlsUrl");

            if(url.length() > 0){
                // HLS addresses play with the VOD HLS type, whether given or fetched.
                result = mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_HLS);
            }else{
                if(this.isAuth && url.length() == 0){
                    JSONObject param_data = new JSONObject();
                    if (params.containsKey("streamName")) {
                        param_data.put("streamName", params.getString("streamName"));
                    }
                    if (params.containsKey("time")) {
                        param_data.put("time", params.getIntValue("time"));
                    }

                    // The fetched address goes straight to startPlay; an empty one gets the
                    // player's own error code.
                    url = RYUtils.getInstance().getPlayUrlWithParam("/app/live/gethlsurl", param_data);


                    result = mLivePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_VOD_HLS);
                }
            }
        }

        // Only 0 counts as success; -1, -2 and -3 get messages, and any other code is sent with an
        // empty msg.
        if (result == 0) {
            this.callbackSucc(jsCallback);
        } else {
            String errMsg = "";
            if (result == -1) { //普通错误，播放地址为空
                errMsg = "失败，playUrl 为空";
            } else if (result == -2) { //普通错误，非 rtmp或者flv 开头的链接，启动直播播放失败
                errMsg = "失败, playUrl非法";
            } else if (result == -3) { //普通错误，播放类型非法，与播放地址的格式不符
                errMsg = "失败, 播放类型非法";
            }
            this.callbackFail(jsCallback, result, errMsg);
        }

    }
    /**
     * 修改播放view的位置
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void updatePlayerView(JSONObject params, JSCallback jsCallback){
        // Requires isAuth from init; without it the call answers code 110 and changes nothing on
        // screen.
        if(!this.isAuth){
            this.callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // rect is optional here; when given, the same pixToDip scaling as start is applied and the
        // view made by start is moved and resized.
        if(params.containsKey("rect")){
            JSONObject Rectobj = params.getJSONObject("rect");
            int x = this.pixToDip(Rectobj.getIntValue("x"));
            int y = this.pixToDip(Rectobj.getIntValue("y"));
            int w = this.pixToDip(Rectobj.getIntValue("w"));
            int h = this.pixToDip(Rectobj.getIntValue("h"));

            RelativeLayout.LayoutParams playerParam = new RelativeLayout.LayoutParams(w, h);
            playerParam.setMargins(x, y, 0, 0);
            mLivePlayerView.setLayoutParams(playerParam);
        }

        // isFront defaults to false when absent.
        Boolean isFront = params.containsKey("isFront") ? params.getBooleanValue("isFront") : false;

        // bringToFront reorders the view among mContainer's children, and the layout and redraw
        // requests make the new order show on screen.
        if(isFront){
            //将当前的最顶层的提升到最顶层
            mLivePlayerView.bringToFront();
            //请求重新layout()布局
            mContainer.requestLayout();
            //强制重新绘制视图
            mContainer.invalidate();
        }
        this.callbackSucc(jsCallback);
    }

    /**
     * 获取是否正在播放中
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void isPlaying(JSONObject params, JSCallback jsCallback){

        // Answers {status:true, isPlaying} with plain invoke, so the callback is used once.
        boolean isPlaying = mLivePlayer.isPlaying();
        JSONObject data = new JSONObject();
        data.put("status",true);
        data.put("isPlaying", isPlaying);
        jsCallback.invoke(data);

    }


    /**
     * 暂停播放
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void pause(JSONObject params, JSCallback jsCallback){
        // pause and resume answer success without checking any result from the player.
        mLivePlayer.pause();
        this.callbackSucc(jsCallback);
    }

    /**
     * 恢复播放
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void resume(JSONObject params, JSCallback jsCallback){
        mLivePlayer.resume();
        this.callbackSucc(jsCallback);
    }
    /**
     * 停止播放
     */
    @JSMethod(uiThread = true)
    public void stop(JSONObject params, JSCallback jsCallback){
        // Clearing isPlayUrl first means a later start that fetches an flv address waits for the
        // new one.
        isPlayUrl = false;
        ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The view is detached and removed only when stopPlay returns 0; otherwise it stays in
        // place and the failure code goes back to script.
        int stopResult = mLivePlayer.stopPlay(true);
        if(stopResult == 0){
            mLivePlayer.setPlayerView(null);
            mContainer.removeView(mLivePlayerView);
            this.callbackSucc(jsCallback);
        }else{
            this.callbackFail(jsCallback, stopResult, "停止失败");
        }
    }

    /**
     * 设置图像的填充模式
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void setRenderMode(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("mode")){
            this.callbackParam(jsCallback, "mode参数为必填");
            return;
        }
        int mode = params.getIntValue("mode");
        // dataModel converts the script mode into the SDK's render mode constant before it reaches
        // the player.
        int m_mode = dataModel.hyRenderMode(mode);
        mLivePlayer.setRenderMode(m_mode);
        this.callbackSucc(jsCallback);

    }


    /**
     * 设置图像渲染角度
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void setRenderRotation(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("rotation")){
            this.callbackParam(jsCallback, "rotation参数为必填");
            return;
        }
        int m_rotation = params.getIntValue("rotation");

        // The script rotation value is converted by dataModel the same way before being applied.
        int mode = dataModel.hyRenderRotation(m_rotation);

        mLivePlayer.setRenderRotation(mode);
        this.callbackSucc(jsCallback);
    }


    /**
     * 开启硬件解码
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void setHwAcc(JSONObject params, JSCallback jsCallback){
        // isHwAcc is not required; fastjson's getBooleanValue reads a missing key as false, which
        // turns hardware decoding off.
        boolean isHwAcc = params.getBooleanValue("isHwAcc");
        mLivePlayer.enableHardwareDecode(isHwAcc);

        this.callbackSucc(jsCallback);
    }


    /**
     * 切换流
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void switchStream(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("url")){
            this.callbackParam(jsCallback, "url参数为必填");
            return;
        }

        String mUrl = params.getString("url");

        // Switches the playing stream to url; a nonzero result goes back with its code and the
        // switch failure message.
        int result = mLivePlayer.switchStream(mUrl);

        if(result == 0){
            this.callbackSucc(jsCallback);
        }else{
            this.callbackFail(jsCallback, result, "清晰度切换失败");
        }
    }

    /**
     * 静音设置
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void setMute(JSONObject params, JSCallback jsCallback){
        // A missing isMute reads as false, which unmutes.
        boolean isMute = params.getBooleanValue("isMute");
        mLivePlayer.setMute(isMute);
        this.callbackSucc(jsCallback);

    }
    @JSMethod(uiThread = false)
    public void setVolume(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("volume")){
            this.callbackParam(jsCallback, "volume参数为必填");
            return;
        }
        // The integer goes to the player unchanged.
        int volume = params.getIntValue("volume");
        mLivePlayer.setVolume(volume);
        this.callbackSucc(jsCallback);

    }

    @JSMethod(uiThread = true)
    public void setAudioRoute(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("mode")){
            this.callbackParam(jsCallback, "mode参数为必填");
            return;
        }
        int mode = params.getIntValue("mode");
        // Mapped through dataModel like setRenderMode, then applied to the player.
        int m_mode = dataModel.hyAudioRoute(mode);

        mLivePlayer.setAudioRoute(m_mode);

        this.callbackSucc(jsCallback);
    }
    /**
     * 监听音量大小变化
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void setVolumeEvaluationListener(JSONObject params, JSCallback jsCallback){
        // Replaces any earlier volume callback; enableVolumeEvaluation sets the interval the
        // player uses for these reports.
        audioVolumeEvaluationListenCallback = jsCallback;
        mLivePlayer.setAudioVolumeEvaluationListener(new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                JSONObject data = new JSONObject();
                data.put("eventType", "onAudioVolumeEvaluationNotify");
                data.put("volume", volume);
                audioVolumeEvaluationListenCallback.invokeAndKeepAlive(data);
            }
        });
        JSONObject data = new JSONObject();
        data.put("status", true);
        // The initial {status:true} is sent with invokeAndKeepAlive so the callback stays usable
        // for the volume reports.
        audioVolumeEvaluationListenCallback.invokeAndKeepAlive(data);
    }

    @JSMethod(uiThread = false)
    public void removeVolumeEvaluationListener(JSONObject params, JSCallback jsCallback){
        // The interval is set to 0 before the callback is dropped; enableVolumeEvaluation passes
        // other values through unchanged.
        mLivePlayer.enableAudioVolumeEvaluation(0);
        if(audioVolumeEvaluationListenCallback != null){
            audioVolumeEvaluationListenCallback = null;
        }
        this.callbackSucc(jsCallback);
    }

    @JSMethod(uiThread = false)
    public void enableVolumeEvaluation(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("interval")){
            this.callbackParam(jsCallback, "interval参数为必填");
            return;
        }
        // interval goes to the player unchanged.
        int interval = params.getIntValue("interval");

        mLivePlayer.enableAudioVolumeEvaluation(interval);

        this.callbackSucc(jsCallback);
    }

    @JSMethod(uiThread = false)
    public void setRecordListener(JSONObject params, JSCallback jsCallback){
        // Replaces any earlier record callback; the record listener reads this field on each
        // event.
        recordListenCallback = jsCallback;
        mLivePlayer.setVideoRecordListener(getPlayerVideoRecordListener());
        JSONObject data = new JSONObject();
        data.put("status", true);
        recordListenCallback.invokeAndKeepAlive(data);
    }

    private TXRecordCommon.ITXVideoRecordListener getPlayerVideoRecordListener(){
        return new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle bundle) {
                if(recordListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onRecordEvent");
                // evt carries the player's event code as is; the bundle itself is not forwarded.
                data.put("evt", event);
                recordListenCallback.invokeAndKeepAlive(data);

            }

            @Override
            public void onRecordProgress(long milliSecond) {
                if(recordListenCallback == null) return;
                JSONObject data = new JSONObject();
                data.put("eventType", "onRecordProgress");
                // progress is the value the player reports in milliseconds, passed through
                // unchanged.
                data.put("progress", milliSecond);
                recordListenCallback.invokeAndKeepAlive(data);
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult txRecordResult) {
                JSONObject data = new JSONObject();
                // dataModel turns the player's record result into JSON before it is sent as
                // result.
                JSONObject recordResult = dataModel.jsRecordResult(txRecordResult);
                data.put("eventType", "onComplete");
                data.put("result", recordResult);
                //录制结束,拼写数据
                recordListenCallback.invokeAndKeepAlive(data);

            }
        };
    }

    @JSMethod(uiThread = false)
    public void removeRecordListener(JSONObject params, JSCallback jsCallback){
        // The player listener is removed first, then the field is cleared.
        mLivePlayer.setVideoRecordListener(null);
        if(recordListenCallback != null){
            recordListenCallback = null;
        }
        this.callbackSucc(jsCallback);

    }

    /**
     * 开始录制
     * @param params
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void startRecord(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("type")){
            this.callbackParam(jsCallback, "type参数为必填");
            return;
        }
        int mvideoType = params.getIntValue("type");
        // Records with RECORD_TYPE_STREAM_SOURCE; a nonzero result goes back with its code and the
        // start failure message.
        int result = mLivePlayer.startRecord(TXRecordCommon.RECORD_TYPE_STREAM_SOURCE);
        if(result == 0){
            this.callbackSucc(jsCallback);
        }else{
            this.callbackFail(jsCallback, result, "开始录制失败");
        }

    }

    @JSMethod(uiThread = false)
    public void stopRecord(JSONObject params, JSCallback jsCallback){
        // A nonzero result goes back with its code and the stop failure message.
        int result = mLivePlayer.stopRecord();
        if(result == 0){
            this.callbackSucc(jsCallback);
        }else{
            this.callbackFail(jsCallback, result, "停止录制失败");
        }
    }

    @JSMethod(uiThread = false)
    public void snapshot(JSONObject contextParam, JSCallback callback){
        if(!contextParam.containsKey("path")){
            this.callbackParam(callback, "path参数为必填");
            return;
        }
        // The snapshot is written to docPath plus path, and any existing file is replaced. The
        // image format comes from the extension, jpeg or jpg, or png. Example: path "shot/a.png"
        // writes docPath/shot/a.png and reports "_doc/shot/a.png".
        TXLivePlayer.ITXSnapshotListener listener = new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                String path = contextParam.getString("path");
                String fileName = docPath + "/" + path;
                File file = new File(fileName);
                File fileParent = file.getParentFile();
                if(!fileParent.exists()){
                    fileParent.mkdirs();
                }
                if(file.exists()){
                    file.delete();
                }
                JSONObject data = new JSONObject();

                try(FileOutputStream out = new FileOutputStream(file)){
                    // The format is the text after the last dot, compared ignoring case; with no
                    // dot lastIndexOf gives -1, so the whole path is compared. Example: "a.JPG"
                    // gives "JPG", which picks JPEG.
                    String format = path.substring(path.lastIndexOf(".")+1);
                    Bitmap.CompressFormat cFormat = null;
                    if(format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("jpg")){
                        cFormat = Bitmap.CompressFormat.JPEG;
                    }
                    if(format.equalsIgnoreCase("png")){
                        cFormat = Bitmap.CompressFormat.PNG;
                    }
                    bmp.compress(cFormat,100,out);
                    out.flush();
                    // The reported path is relative to _doc, matching the value init requires for
                    // docPath.
                    String basePath = "_doc" + "/" + path;
                    data.put("status", true);
                    data.put("path", basePath);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // After a failure, such as another extension, the callback still runs, but with an
                // empty object and no status.
                callback.invoke(data);

            }
        };
        // The listener above writes the file and answers the script once the player delivers the
        // bitmap.
        mLivePlayer.snapshot(listener);
    }

    @JSMethod(uiThread = false)
    public void prepareLiveSeek(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("appId")){
            this.callbackParam(jsCallback, "appId参数为必填");
            return;
        }
        String appId = params.getString("appId");
        // The app ID is set before domain and bizid are checked, so it stays set even when the
        // call then answers code 110.
        TXLiveBase.setAppID(appId);
        String domain = "";
        int bizid = 0;
        if(!params.containsKey("domain") || !params.containsKey("bizid")){
            this.callbackParam(jsCallback, "domain和bizid参数为必填");
            return;
        }
        domain = params.getString("domain");
        bizid = params.getIntValue("bizid");

        // 0 is success; -2 and -1 get messages, and any other code is sent with an empty msg.
        int result = mLivePlayer.prepareLiveSeek(domain, bizid);
        if(result == 0){
            this.callbackSucc(jsCallback);
        }else{
            String errMsg = "";
            if(result == -2){
                errMsg = "appId未配置";
            }else if(result == -1){
                errMsg = "无直播地址";
            }
            this.callbackFail(jsCallback, result, errMsg);
        }
    }

    @JSMethod(uiThread = false)
    public void liveSeek(JSONObject params, JSCallback jsCallback){
        if(!params.containsKey("second")){
            this.callbackParam(jsCallback, "second参数为必填");
            return;
        }
        int second = params.getIntValue("second");
        // Reports success without any result from the player.
        mLivePlayer.seek(second);
        this.callbackSucc(jsCallback);
    }

    @JSMethod(uiThread = false)
    public void resumeLive(JSONObject params, JSCallback jsCallback){
        // A nonzero result goes back with its code and the resume failure message.
        int result = mLivePlayer.resumeLive();
        if(result == 0){
            this.callbackSucc(jsCallback);
        }else{
            this.callbackFail(jsCallback, result, "恢复直播失败");
        }

    }

    /**
     * Collects the storage, camera, audio and phone state permissions not yet granted and asks for
     * them all in one request with code 100, returning false when it asked. Below API 23 runtime
     * grants are not needed, so it returns true at once. The request is asynchronous, so the
     * caller carries on without waiting for the user's answer.
     */
    private boolean checkPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            List<String> permissions = new ArrayList<>();

            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.CAMERA);
            }

            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if(ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // 申请权限
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        permissions.toArray(new String[0]),100);
                return false;
            }
        }

        return true;
    }

    /**
     * 转换dp与px
     */
    public int  pixToDip(int pix){
        //获取当前设备的屏幕密度
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        //获取屏幕密度
        return (int) (pix*((float)dm.densityDpi/DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 参数错误回调
     * @param code
     * @param msg
     */
    private void callbackParam(JSCallback callback, int code, String msg){
        // Sends {code, msg} with plain invoke; the two-argument form below always uses code 110.
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }

    /**
     * Parameter errors across this class use code 110.
     */
    private void callbackParam(JSCallback callback, String msg){
        this.callbackParam(callback, 110, msg);
    }


    /**
     * Success answers {status} with plain invoke, so the callback is used once.
     */
    private void callbackSucc(JSCallback callback, Boolean status){
        JSONObject data = new JSONObject();
        data.put("status", status);
        callback.invoke(data);
    }

    /**
     * The one-argument form always sends status true.
     */
    private void callbackSucc(JSCallback callback){
        this.callbackSucc(callback, true);
    }

    /**
     * Same {code, msg} shape as callbackParam; only the default code differs.
     */
    private void callbackFail(JSCallback callback, int code, String msg){
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("msg", msg);
        callback.invoke(data);
    }

    private void callbackFail(JSCallback callback, String msg){
        // Failures given without a code, such as a missing rect in start, use 911.
        this.callbackFail(callback, 911, msg);
    }


    /**
     * Handler() with no arguments binds to the Looper of the thread that builds the component. start
     * waits for the address on that same thread, so its worker thread calls handleMessage directly
     * instead of sending a message that could only be handled after the wait.
     */
    static class UtilHandler extends Handler{

        WeakReference weakReference;
        public UtilHandler(Activity activity) {
            weakReference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // url is written before the volatile isPlayUrl, so once start's loop reads true it is
            // also guaranteed to see the new url.
            url = (String) msg.obj;
            isPlayUrl = true;

        }
    }

}
