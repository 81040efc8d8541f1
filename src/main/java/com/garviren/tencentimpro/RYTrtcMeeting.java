/*
 * Exposes a Tencent TRTC meeting SDK to Weex JavaScript as a component. Each JS method reads its
 * arguments from a JSONObject, checks the required keys, forwards the call to the shared
 * TRTCMeeting or its beauty manager, and answers through the JSCallback in one of three shapes:
 * {status:true}, a parameter error {code:110,msg}, or a failure {code,msg} carrying the SDK code
 * or 911. init must run before the other methods, because it sets mMeeting, mBeautyManager,
 * dataModel, mRemoteViewList, docPath and isAuth, which they all read. Video is drawn into
 * TXCloudVideoView children of mContainer, placed by a JS rect that pixToDip scales by screen
 * density. SDK events reach JS through the delegate built in getMeetingDelegate, which reports on
 * the callback kept by setMeetingListener.
 */
package com.garviren.tencentimpro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentlive.RYUtils;
import com.garviren.tencentimpro.model.meeting.TRTCMeeting;
import com.garviren.tencentimpro.model.meeting.TRTCMeetingCallback;
import com.garviren.tencentimpro.model.meeting.TRTCMeetingDef;
import com.garviren.tencentimpro.model.meeting.TRTCMeetingDelegate;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 腾讯TRTC会议SDK的 weex组件
 */
public class RYTrtcMeeting extends WXComponent {

    /**
     * Root of the inflated meeting layout; initComponentHostView returns it to Weex as this
     * component's host view.
     */
    private View mMainViewLayout;           //根布局
    /**
     * Shared converter that turns JS integers into SDK constants and SDK user records into JSON;
     * it is assigned in init and used by the event and setter methods.
     */
    private RYTrtcMeetingDataModel dataModel;      //数据模型对象

    /**
     * Parent of every video view this component adds; the left and top margins taken from a rect
     * are measured from its corner.
     */
    private RelativeLayout mContainer;       //容器
    /**
     * Set in init; nearly every JS method dereferences it, so those methods depend on init having
     * run first.
     */
    private TRTCMeeting mMeeting;    // trtc会议sdk接口类
    /**
     * Taken from mMeeting in init; the beauty and filter methods use it instead of mMeeting.
     */
    private TXBeautyManager mBeautyManager;
    /**
     * Replaced with a new view on each startCameraPreview; updateLocalView refuses to run while it
     * is still null.
     */
    private TXCloudVideoView mLocalView;    //本地视频
    /**
     * Maps userId to the view that startRemoteView created, so that updateRemoteView and
     * stopRemoteView can find it again.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList; //远端视频
    /**
     * Floating view handed to the SDK in startScreenCapture and removed from the container by
     * stopScreenCapture.
     */
    private TXCloudVideoView mFloatingView;

    /**
     * Kept-alive callback for SDK events; while it is null, every delegate method returns without
     * reporting.
     */
    private JSCallback meetingListenCallback;
    /**
     * Prefix that startFileDumping joins to the relative file path by plain concatenation, with no
     * separator added.
     */
    private String docPath;

    /**
     * Stays false unless the auth request in init succeeds; updateRemoteView, updateLocalView and
     * server-generated userSig in login all require it to be true.
     */
    private Boolean isAuth; //是否通过平台鉴权, 在init中设置

    @Override
    protected View initComponentHostView(Context context) {
        //插入布局, 返回根布局对象
        mMainViewLayout = View.inflate(this.getContext(), R.layout.meeting, null);
        // The container is resolved here, before any JS method runs, so the view methods can add
        // children to it.
        mContainer = (RelativeLayout) mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;

    }

    /**
     * Only passes the Weex arguments to the superclass; the fields are filled later by
     * initComponentHostView and init.
     */
    public RYTrtcMeeting(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * 初始化方法
     * jsonObject {
     *     'docPath': '',    download下来的文件存放的目录地址(rs = plus.io.convertLocalFileSystemURL('_doc'), 必须)
     *     'isServerAuth': true/false,    (非必填, 默认false, 为true时调用auth鉴权)
     *     'sdkAppId': 111,    (非必填, 鉴权时使用)
     *     'authPath': '',    (非必填, 鉴权接口路径)
     * }
     * jsCallback 方法回调
     */
    @JSMethod(uiThread = false)
    public void init(JSONObject jsonObject, JSCallback jsCallback) {
        // Asks for any missing runtime permissions; init goes on at once and does not wait for the
        // user's answer.
        this.checkPermission(); //获取android6动态权限
        // Resetting here means that calling init again without auth clears an earlier successful
        // result.
        this.isAuth = false;
        // getBooleanValue returns false when the key is absent, so by default no auth request is
        // made and isAuth stays false.
        if (jsonObject.getBooleanValue("isServerAuth")) { //如果需要鉴权, 就检测是否是平台授权的应用
            // Without sdkAppId no request is sent, even when isServerAuth is true.
            if (jsonObject.containsKey("sdkAppId")) {
                //发起鉴权请求
                String packageName = this.getContext().getPackageName();
                int sdkAppId = jsonObject.getIntValue("sdkAppId");
                // The request body carries the app id, this app's package name and the fixed
                // module tag "impro".
                JSONObject postData = new JSONObject();
                postData.put("sdkAppId", sdkAppId);
                postData.put("packageName", packageName);
                postData.put("module", "impro");

                // Default auth path, which the caller can replace with the authPath key.
                String authPath = "/app/impro/auth";
                if (jsonObject.containsKey("authPath")) {
                    authPath = jsonObject.getString("authPath");
                }
                // Runs synchronously; this is allowed because init is declared with uiThread =
                // false and so runs off the UI thread.
                this.isAuth = RYUtils.getInstance().checkAuth(authPath, postData);
            }
        }
        //初始化数据模型对象
        dataModel = RYTrtcMeetingDataModel.getInstance();
        // A fresh map on each init, so view entries recorded before the re-init are no longer
        // found by userId.
        this.mRemoteViewList = new HashMap<String, TXCloudVideoView> ();
        //获取trtc会议sdk对象
        this.mMeeting = TRTCMeeting.sharedInstance(getContext());
        //获取trtc会议sdk美颜管理对象
        this.mBeautyManager = this.mMeeting.getBeautyManager();
        //设置app下载目录Doc全路径
        if (jsonObject.containsKey("docPath")){ //必填
            // Kept for startFileDumping, which joins relative paths onto this value.
            this.docPath = jsonObject.getString("docPath");
            File pathFile = new File(docPath);
            if (!pathFile.exists()){
                // mkdirs also creates any missing parent directories of docPath.
                pathFile.mkdirs();
            }
            // Success is reported only when docPath is given, but the SDK objects above are set up
            // in either case.
            this.callbackSucc(jsCallback);
        }else{
            // Reported as a parameter error with code 110 through callbackParam.
            this.callbackParam(jsCallback, "docPath参数为必填, 并且值为plus.io.convertLocalFileSystemURL('_doc')");
        }
    }

    //设置会议统一回调接口, 通过onError回调错误状态
    @JSMethod(uiThread = false)
    public void setMeetingListener(JSONObject jsonObject, JSCallback jsCallback) {
        // The new callback replaces any earlier one, so only the most recently registered JS
        // listener receives events.
        this.meetingListenCallback = jsCallback;
        // A new delegate is installed on every call; it reads meetingListenCallback when each
        // event arrives rather than when it is built.
        this.mMeeting.setDelegate(this.getMeetingDelegate());
        JSONObject jsonData = new JSONObject();
        jsonData.put("status", true);
        // invokeAndKeepAlive keeps the callback usable, so the same JS function can later receive
        // events; this first call, {status:true}, confirms the registration.
        this.meetingListenCallback.invokeAndKeepAlive(jsonData);
    }

    /**
     * Builds an anonymous delegate whose methods each turn an SDK event into a JSON object tagged
     * with eventType and send it on meetingListenCallback. Every method except onNetworkQuality
     * first checks the callback for null, so events that arrive after removeMeetingListener are
     * dropped.
     */
    private TRTCMeetingDelegate getMeetingDelegate(){
        return new TRTCMeetingDelegate() {
            @Override
            public void onError(int errCode, String errMsg) {
                // Error code and message are passed through unchanged from the SDK.
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onError");
                jsonData.put("errCode", errCode);
                jsonData.put("errMsg", errMsg);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onRoomDestroy(String roomId) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onRoomDestroy");
                jsonData.put("roomId", roomId);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, List<TRTCCloudDef.TRTCQuality> list) {
                //网络质量不回调给js
            }
            @Override
            public void onUserVolumeUpdate(String userId, int volume) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onUserVolumeUpdate");
                jsonData.put("userId", userId);
                jsonData.put("volume", volume);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            /**
             * 用户进入会议
             * */
            @Override
            public void onUserEnterRoom(String userId) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onUserEnterRoom");
                jsonData.put("userId", userId);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            /**
             * 用户退出会议
             * */
            @Override
            public void onUserLeaveRoom(String userId) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onUserLeaveRoom");
                jsonData.put("userId", userId);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            /**
             * 用户视频数据流开启或关闭
             * */
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onUserVideoAvailable");
                jsonData.put("userId", userId);
                jsonData.put("available", available);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            /**
             * 用户音频数据流开启或关闭
             * */
            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onUserAudioAvailable");
                jsonData.put("userId", userId);
                jsonData.put("available", available);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onRecvRoomTextMsg(String message, TRTCMeetingDef.UserInfo userInfo) {
                if (meetingListenCallback == null) return;
                JSONObject userInfoObject = dataModel.jsUserInfo(userInfo);
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onRecvRoomTextMsg");
                jsonData.put("userInfo", userInfoObject);
                jsonData.put("message", message);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onRecvRoomCustomMsg(String cmd, String message, TRTCMeetingDef.UserInfo userInfo) {
                if (meetingListenCallback == null) return;
                JSONObject userInfoObject = dataModel.jsUserInfo(userInfo);
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onRecvRoomCustomMsg");
                jsonData.put("userInfo", userInfoObject);
                jsonData.put("cmd", cmd);
                jsonData.put("message", message);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            /**
             * 屏幕分享状态回调
             * */
            @Override
            public void onScreenCaptureStarted() {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onScreenCaptureStarted");
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onScreenCapturePaused() {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onScreenCapturePaused");
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onScreenCaptureResumed() {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onScreenCaptureResumed");
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
            @Override
            public void onScreenCaptureStopped(int reason) {
                if (meetingListenCallback == null) return;
                JSONObject jsonData = new JSONObject();
                jsonData.put("eventType", "onScreenCaptureStopped");
                jsonData.put("reason", reason);
                meetingListenCallback.invokeAndKeepAlive(jsonData);
            }
        };
    }

    @JSMethod(uiThread = false)
    public void removeMeetingListener(JSONObject jsonObject, JSCallback jsCallback) {
        // The delegate is detached first, so the SDK stops delivering events before the JS
        // callback is dropped.
        this.mMeeting.setDelegate(null);
        if (meetingListenCallback != null) meetingListenCallback = null;
        this.callbackSucc(jsCallback);
    }

    //取消屏幕常亮并销毁会议sdk单例
    @JSMethod(uiThread = true)
    public void destroy(JSONObject jsonObject, JSCallback jsCallback) {
        // The cast requires the component's context to be an Activity; any other context throws
        // ClassCastException here.
        Activity activity =  (Activity) getContext();
        // Clears the keep-screen-on flag that startRemoteView and startCameraPreview set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TRTCMeeting.destroySharedInstance();
        this.callbackSucc(jsCallback);
    }


    //登录接口
    @JSMethod(uiThread = false)
    public void login(JSONObject jsonObject, JSCallback jsCallback) {
        // Both sdkAppId and userId must be present, or the call ends with a code 110 parameter
        // error.
        if (jsonObject.containsKey("sdkAppId") && jsonObject.containsKey("userId")) {
            int sdkAppId = jsonObject.getIntValue("sdkAppId");
            String userId = jsonObject.getString("userId");

            String userSig;
            // A userSig supplied by the caller is used as given; otherwise it is fetched from the
            // server, which is only allowed after a successful auth in init.
            if (jsonObject.containsKey("userSig")) {
                userSig = jsonObject.getString("userSig");
            } else { //请求自己的服务器, 生成userSig
                if (!this.isAuth){
                    this.callbackParam(jsCallback, "userSig参数为必填");
                    return;
                }
                // Default userSig path, which the caller can replace with the urlPath key.
                String urlPath = "/app/impro/getusersig";
                if (jsonObject.containsKey("urlPath")) {
                    urlPath = jsonObject.getString("urlPath");
                }
                // Synchronous fetch on the worker thread; the returned userSig is passed to login
                // as it is.
                userSig = RYUtils.getInstance().getUserSig(urlPath, userId);
            }

            //登录接口
            this.mMeeting.login(sdkAppId, userId, userSig, new TRTCMeetingCallback.ActionCallback() {
                @Override
                public void onCallback(int errorCode, String errorMsg) {
                    if (errorCode == 0) { //成功
                        callbackSucc(jsCallback);
                    } else {
                        callbackFail(jsCallback, errorCode, errorMsg);
                    }
                }
            });
        } else {
            this.callbackParam(jsCallback, "sdkAppId和userId参数为必填");
        }
    }

    //登出接口
    @JSMethod(uiThread = false)
    public void logout(JSONObject jsonObject, JSCallback jsCallback) {
        // No arguments are needed; the result follows the usual rule that code 0 is success and
        // anything else is a failure.
        this.mMeeting.logout(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //设置会议端自己的用户信息
    @JSMethod(uiThread = false)
    public void setSelfProfile(JSONObject jsonObject, JSCallback jsCallback) {
        // At least one of userName and avatarUrl is required; the one left out is passed to the
        // SDK as null.
        if (!jsonObject.containsKey("userName") && !jsonObject.containsKey("avatarUrl")) {
            this.callbackParam(jsCallback, "userName和avatarUrl参数其中一个为必填");
            return;
        }
        String userName = null;
        String avatarUrl = null;
        if (jsonObject.containsKey("userName")) {
            userName = jsonObject.getString("userName");
        }
        if (jsonObject.containsKey("avatarUrl")) {
            avatarUrl = jsonObject.getString("avatarUrl");
        }

        // The SDK's reply decides between success and failure: code 0 means success, anything else
        // is reported with its message.
        this.mMeeting.setSelfProfile(userName, avatarUrl, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //创建会议
    @JSMethod(uiThread = false)
    public void createMeeting(JSONObject jsonObject, JSCallback jsCallback) {
        // The room id is read with getIntValue, so a numeric string is converted as fastjson
        // allows.
        if (!jsonObject.containsKey("roomId")) {
            this.callbackParam(jsCallback, "roomId参数为必填");
            return;
        }
        // Room id for a new meeting; createMeeting, destroyMeeting and enterMeeting all require
        // this key.
        int roomId = jsonObject.getIntValue("roomId");

        this.mMeeting.createMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //销毁会议
    @JSMethod(uiThread = false)
    public void destroyMeeting(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("roomId")) {
            this.callbackParam(jsCallback, "roomId参数为必填");
            return;
        }
        int roomId = jsonObject.getIntValue("roomId");

        // Takes the same room id form as createMeeting and reports the SDK's result the same way.
        this.mMeeting.destroyMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //进入会议
    @JSMethod(uiThread = false)
    public void enterMeeting(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("roomId")) {
            this.callbackParam(jsCallback, "roomId参数为必填");
            return;
        }
        int roomId = jsonObject.getIntValue("roomId");

        // Joins an existing room by id; success is reported only when the SDK's callback returns
        // code 0.
        this.mMeeting.enterMeeting(roomId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //离开会议
    @JSMethod(uiThread = false)
    public void leaveMeeting(JSONObject jsonObject, JSCallback jsCallback) {
        // Needs no room id and reports the SDK's result the same way as the other room calls.
        this.mMeeting.leaveMeeting(new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //获取参会者列表
    @JSMethod(uiThread = false)
    public void getUserInfoList(JSONObject jsonObject, JSCallback jsCallback) {
        // On success the SDK list is converted by dataModel.jsUserInfoList and returned as
        // {status:true, userInfoList}.
        this.mMeeting.getUserInfoList(new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg, List<TRTCMeetingDef.UserInfo> list) {
                if (errorCode == 0) { //成功
                    JSONArray userInfoList = dataModel.jsUserInfoList(list);
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("status", true);
                    jsonData.put("userInfoList", userInfoList);
                    jsCallback.invoke(jsonData);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //获取指定参会者信息
    @JSMethod(uiThread = false)
    public void getUserInfo(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("userId")) {
            this.callbackParam(jsCallback, "userId参数为必填");
            return;
        }
        String userId = jsonObject.getString("userId");

        // Uses the same list callback as getUserInfoList, so even one user's data comes back as
        // the userInfoList array.
        this.mMeeting.getUserInfo(userId, new TRTCMeetingCallback.UserListCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg, List<TRTCMeetingDef.UserInfo> list) {
                if (errorCode == 0) { //成功
                    JSONArray userInfoList = dataModel.jsUserInfoList(list);
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("status", true);
                    jsonData.put("userInfoList", userInfoList);
                    jsCallback.invoke(jsonData);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //开启远端view，显示他人画面
    @JSMethod(uiThread = true)
    public void startRemoteView(JSONObject jsonObject, JSCallback jsCallback) {
        // Both userId and rect are required; rect must carry the keys x, y, w and h.
        if (!jsonObject.containsKey("userId") || !jsonObject.containsKey("rect")){
            this.callbackParam(jsCallback, "userId和rect参数为必填");
            return;
        }

        final String userId = jsonObject.getString("userId");
        JSONObject rect = jsonObject.getJSONObject("rect");
        // Each rect value is scaled by densityDpi / 160; for example x=100 on a 480 dpi screen
        // becomes a 300 pixel margin.
        int x = this.pixToDip(rect.getIntValue("x")); //转换像素
        int y = this.pixToDip(rect.getIntValue("y"));
        int width = this.pixToDip(rect.getIntValue("w"));
        int height = this.pixToDip(rect.getIntValue("h"));

        // The view is sized w by h and placed through its left and top margins, so its position is
        // measured from the container's top-left corner.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
        relativeParams.setMargins(x, y, 0, 0);

        TXCloudVideoView remoteView = new TXCloudVideoView(this.getContext());
        // A view from an earlier call for this userId leaves the container before it is replaced.
        mContainer.removeView(this.mRemoteViewList.get(userId));
        //保存到缓存中
        this.mRemoteViewList.put(userId, remoteView);

        //添加到ViewGroup容器中
        mContainer.addView(remoteView, relativeParams);

        //设置唤醒不休眠
        Activity activity = (Activity) getContext();
        // The screen is kept on until destroy clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The SDK starts drawing the user's stream into the new view; JS hears back only after the
        // SDK replies.
        this.mMeeting.startRemoteView(userId, remoteView, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //更新远端view, 可以重新定位和显示顶层
    @JSMethod(uiThread = true)
    public void updateRemoteView(JSONObject jsonObject, JSCallback jsCallback) {
        // Needs a successful auth in init; otherwise the call ends with a parameter error.
        if(!this.isAuth){
            this.callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!jsonObject.containsKey("userId")){
            this.callbackParam(jsCallback, "userId参数为必填");
            return;
        }
        final String userId = jsonObject.getString("userId");
        // Returns null when startRemoteView was never called for this userId or the view was
        // removed by stopRemoteView, and the call then fails with code 911.
        TXCloudVideoView remoteView = this.mRemoteViewList.get(userId);
        if (remoteView == null){
            this.callbackFail(jsCallback, "该userId的远端画面未开启");
            return;
        }
        //设置显示尺寸
        if (jsonObject.containsKey("rect")){
            // rect is optional here; when it is left out, the view keeps its size and position.
            JSONObject rect = jsonObject.getJSONObject("rect");
            int x = this.pixToDip(rect.getIntValue("x")); //转换像素
            int y = this.pixToDip(rect.getIntValue("y"));
            int width = this.pixToDip(rect.getIntValue("w"));
            int height = this.pixToDip(rect.getIntValue("h"));

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
            relativeParams.setMargins(x, y, 0, 0);

            remoteView.setLayoutParams(relativeParams); //设置尺寸
        }
        // Moving the view to the top of the container's z-order lets it overlap other video views;
        // requestLayout and invalidate make the container redraw.
        Boolean isFront = false;
        if (jsonObject.containsKey("isFront")){
            isFront = jsonObject.getBooleanValue("isFront");
        }
        if (isFront) {
            remoteView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        this.callbackSucc(jsCallback);
    }

    //关闭指定的trtc自定义远端view视图
    @JSMethod(uiThread = true)
    public void stopRemoteView(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("userId")){
            this.callbackParam(jsCallback, "userId参数为必填");
            return;
        }
        final String userId = jsonObject.getString("userId");
        // Looked up before removal so the same view can be taken out of both the container and the
        // map.
        TXCloudVideoView remoteView = this.mRemoteViewList.get(userId);
        //从ViewGroup容器中删除
        this.mContainer.removeView(remoteView);

        //从集合中删除
        this.mRemoteViewList.remove(userId);
        //停止远端画面
        this.mMeeting.stopRemoteView(userId, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //调整远端view视图的填充模式
    @JSMethod(uiThread = false)
    public void setRemoteViewFillMode(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("userId") || !jsonObject.containsKey("mode")){
            this.callbackParam(jsCallback, "userId和mode参数为必填");
            return;
        }
        final String userId = jsonObject.getString("userId");
        int modeInt = jsonObject.getIntValue("mode");
        // The JS mode number is turned into the SDK fill-mode constant by dataModel before it
        // reaches the SDK.
        int mode = dataModel.txVideoFillMode(modeInt);
        this.mMeeting.setRemoteViewFillMode(userId, mode);
        this.callbackSucc(jsCallback);
    }

    //调整远端view视图的旋转角度
    @JSMethod(uiThread = false)
    public void setRemoteViewRotation(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("userId") || !jsonObject.containsKey("rotation")){
            this.callbackParam(jsCallback, "userId和rotation参数为必填");
            return;
        }
        final String userId = jsonObject.getString("userId");
        int rotationInt = jsonObject.getIntValue("rotation");
        // The JS rotation number is mapped to the SDK rotation constant in the same way as the
        // fill mode.
        int rotation = this.dataModel.txVideoRotaion(rotationInt);
        this.mMeeting.setRemoteViewRotation(userId, rotation);
        this.callbackSucc(jsCallback);
    }

    //暂停或恢复对某个成员音频流的接收
    @JSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("userId")){
            this.callbackParam(jsCallback, "userId参数为必填");
            return;
        }
        final String userId = jsonObject.getString("userId");
        // isMute is not required; when it is absent, getBooleanValue yields false and the user's
        // audio is resumed.
        Boolean isMute = jsonObject.getBooleanValue("isMute");
        this.mMeeting.muteRemoteAudio(userId, isMute);
        this.callbackSucc(jsCallback);
    }

    //暂停或恢复对某个成员远端流的画面
    @JSMethod(uiThread = false)
    public void muteRemoteVideoStream(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("userId")){
            this.callbackParam(jsCallback, "userId参数为必填");
            return;
        }
        final String userId = jsonObject.getString("userId");
        // As with audio, a missing isMute key counts as false, so the video stream is resumed.
        Boolean isMute = jsonObject.getBooleanValue("isMute");
        this.mMeeting.muteRemoteVideoStream(userId, isMute);
        this.callbackSucc(jsCallback);
    }

    //开启本地摄像头预览画面
    @JSMethod(uiThread = true)
    public void startCameraPreview(JSONObject jsonObject, JSCallback jsCallback) {
        // isFront chooses the front or rear camera, and rect places the preview within the
        // container.
        if (!jsonObject.containsKey("isFront") || !jsonObject.containsKey("rect")){
            this.callbackParam(jsCallback, "isFront和rectc参数为必填");
            return;
        }
        final Boolean isFront = jsonObject.getBooleanValue("isFront");
        JSONObject rect = jsonObject.getJSONObject("rect");

        int x = this.pixToDip(rect.getIntValue("x")); //转换像素
        int y = this.pixToDip(rect.getIntValue("y"));
        int width = this.pixToDip(rect.getIntValue("w"));
        int height = this.pixToDip(rect.getIntValue("h"));

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
        relativeParams.setMargins(x, y, 0, 0);

        // A new view is created on each call and becomes mLocalView; the earlier one leaves the
        // container.
        mContainer.removeView(this.mLocalView);
        // A new view is made for each preview; the previous one has already been removed from the
        // container above.
        this.mLocalView = new TXCloudVideoView(this.getContext());
        //添加到ViewGroup容器中
        mContainer.addView(this.mLocalView, relativeParams);

        //设置唤醒不休眠
        Activity activity = (Activity) getContext();
        // The screen is kept on, as in startRemoteView, until destroy clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //开启本地预览
        this.mMeeting.startCameraPreview(isFront, this.mLocalView);

        this.callbackSucc(jsCallback);
    }

    //更新本地摄像头预览画面
    @JSMethod(uiThread = true)
    public void updateLocalView(JSONObject jsonObject, JSCallback jsCallback) {
        // Gated on isAuth in the same way as updateRemoteView.
        if(!this.isAuth){
            this.callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Fails with code 911 when no preview has been started in this component.
        if (this.mLocalView == null){
            this.callbackFail(jsCallback, "本地预览未开启");
            return;
        }
        if (jsonObject.containsKey("rect")){
            JSONObject rect = jsonObject.getJSONObject("rect");
            int x = this.pixToDip(rect.getIntValue("x")); //转换像素
            int y = this.pixToDip(rect.getIntValue("y"));
            int width = this.pixToDip(rect.getIntValue("w"));
            int height = this.pixToDip(rect.getIntValue("h"));

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
            relativeParams.setMargins(x, y, 0, 0);

            this.mLocalView.setLayoutParams(relativeParams); //设置尺寸
        }

        // Raises the preview above the other video views only when isFront is true.
        Boolean isFront = false;
        if (jsonObject.containsKey("isFront")){
            isFront = jsonObject.getBooleanValue("isFront");
        }
        if (isFront) {
            this.mLocalView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        this.callbackSucc(jsCallback);
    }

    //停止本地摄像头视频采集，并停止预览画面
    @JSMethod(uiThread = true)
    public void stopCameraPreview(JSONObject jsonObject, JSCallback jsCallback) {

        //从ViewGroup容器中删除
        this.mContainer.removeView(this.mLocalView);
        //全局停止本地摄像头预览
        this.mMeeting.stopCameraPreview();

        this.callbackSucc(jsCallback);
    }

    //切换前后置摄像头
    @JSMethod(uiThread = false)
    public void switchCamera(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("isFront")){
            this.callbackParam(jsCallback, "isFront参数为必填");
            return;
        }
        // isFront is required here, unlike in the mute methods, so the camera is never switched by
        // accident.
        Boolean isFront = jsonObject.getBooleanValue("isFront");
        this.mMeeting.switchCamera(isFront);
        this.callbackSucc(jsCallback);
    }

    //设置本地预览的分辨率
    @JSMethod(uiThread = false)
    public void setVideoResolution(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("resolution")){
            this.callbackParam(jsCallback, "resolution参数为必填");
            return;
        }
        int resolutionInt = jsonObject.getIntValue("resolution");
        // The JS resolution number is mapped to the SDK resolution constant by dataModel.
        int resolution = this.dataModel.txVideoResolution(resolutionInt);
        this.mMeeting.setVideoResolution(resolution);
        this.callbackSucc(jsCallback);
    }

    //设置本地视频编码的帧率
    @JSMethod(uiThread = false)
    public void setVideoFps(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("fps")){
            this.callbackParam(jsCallback, "fps参数为必填");
            return;
        }
        // fps is passed to the SDK without any range check.
        int fps = jsonObject.getIntValue("fps");
        this.mMeeting.setVideoFps(fps);
        this.callbackSucc(jsCallback);
    }

    //调节本地视频编码器的码率
    @JSMethod(uiThread = false)
    public void setVideoBitrate(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("bitrate")){
            this.callbackParam(jsCallback, "bitrate参数为必填");
            return;
        }
        // bitrate is passed to the SDK without conversion or a range check.
        int bitrate = jsonObject.getIntValue("bitrate");
        this.mMeeting.setVideoBitrate(bitrate);
        this.callbackSucc(jsCallback);
    }

    //切换本地预览镜像类型
    @JSMethod(uiThread = false)
    public void setLocalViewMirror(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("type")){
            this.callbackParam(jsCallback, "type参数为必填");
            return;
        }
        int typeInt = jsonObject.getIntValue("type");
        // The JS mirror type is mapped to the SDK constant by dataModel.
        int type = this.dataModel.txVideoMirrorType(typeInt);
        this.mMeeting.setLocalViewMirror(type);
        this.callbackSucc(jsCallback);
    }

    //开启本地麦克风录制
    @JSMethod(uiThread = false)
    public void startMicrophone(JSONObject jsonObject, JSCallback jsCallback) {
        // Takes no arguments; success is reported right after the call.
        this.mMeeting.startMicrophone();
        this.callbackSucc(jsCallback);
    }

    //关闭本地麦克风录制
    @JSMethod(uiThread = false)
    public void stopMicrophone(JSONObject jsonObject, JSCallback jsCallback) {
        this.mMeeting.stopMicrophone();
        this.callbackSucc(jsCallback);
    }

    //设置音频的质量
    @JSMethod(uiThread = false)
    public void setAudioQuality(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("quality")){
            this.callbackParam(jsCallback, "quality参数为必填");
            return;
        }
        int qualityInt = jsonObject.getIntValue("quality");
        // The JS quality number is mapped to the SDK audio-quality constant by dataModel.
        int quality = this.dataModel.txAudioQuality(qualityInt);
        this.mMeeting.setAudioQuality(quality);
        this.callbackSucc(jsCallback);
    }

    //静音或取消静音本地音频
    @JSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("isMute")){
            this.callbackParam(jsCallback, "isMute参数为必填");
            return;
        }
        // isMute is required here, so the local audio state is never changed by a missing key.
        Boolean isMute = jsonObject.getBooleanValue("isMute");
        this.mMeeting.muteLocalAudio(isMute);
        this.callbackSucc(jsCallback);
    }

    //设置是否使用扬声器
    @JSMethod(uiThread = false)
    public void setSpeaker(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("isUseSpeaker")){
            this.callbackParam(jsCallback, "isUseSpeaker参数为必填");
            return;
        }
        // true routes playback to the speaker; the value is required.
        Boolean isUseSpeaker = jsonObject.getBooleanValue("isUseSpeaker");
        this.mMeeting.setSpeaker(isUseSpeaker);
        this.callbackSucc(jsCallback);
    }

    //设置麦克风的采集音量
    @JSMethod(uiThread = false)
    public void setAudioCaptureVolume(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("volume")){
            this.callbackParam(jsCallback, "volume参数为必填");
            return;
        }
        // The volume is passed through without a range check, as is the playout volume below.
        int volume = jsonObject.getIntValue("volume");
        this.mMeeting.setAudioCaptureVolume(volume);
        this.callbackSucc(jsCallback);
    }

    //设置播放音量
    @JSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("volume")){
            this.callbackParam(jsCallback, "volume参数为必填");
            return;
        }
        int volume = jsonObject.getIntValue("volume");
        this.mMeeting.setAudioPlayoutVolume(volume);
        this.callbackSucc(jsCallback);
    }

    //开始录制音频
    @JSMethod(uiThread = false)
    public void startFileDumping(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("filePath")){
            this.callbackParam(jsCallback, "filePath参数为必填");
            return;
        }
        //相对docPath的路径
        String filePathRelatie = jsonObject.getString("filePath");
        // Plain concatenation: a docPath of "/x/doc/" and a filePath of "rec/a.aac" give
        // "/x/doc/rec/a.aac"; if the trailing slash is missing, the two names run together.
        String filePath = this.docPath + filePathRelatie;

        File audioFile = new File(filePath);
        // The parent directory is created first so the SDK can write the recording file to this
        // path.
        File parentFile = audioFile.getParentFile();
        //如果目录不存在, 创建目录
        if (!parentFile.exists()){
            parentFile.mkdirs();
        }

        TRTCCloudDef.TRTCAudioRecordingParams params = new TRTCCloudDef.TRTCAudioRecordingParams();
        params.filePath = filePath;

        // The SDK call gives no callback, so success does not confirm that recording actually
        // started.
        this.mMeeting.startFileDumping(params);
        this.callbackSucc(jsCallback);
    }

    //停止录制音频
    @JSMethod(uiThread = false)
    public void stopFileDumping(JSONObject jsonObject, JSCallback jsCallback) {
        this.mMeeting.stopFileDumping();
        this.callbackSucc(jsCallback);
    }

    //开启音量大小的提示
    @JSMethod(uiThread = false)
    public void enableAudioEvaluation(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("enable")){
            this.callbackParam(jsCallback, "enable参数为必填");
            return;
        }
        Boolean enable = jsonObject.getBooleanValue("enable");
        // Turning this on makes the SDK fire onUserVolumeUpdate events through the delegate.
        this.mMeeting.enableAudioEvaluation(enable);
        this.callbackSucc(jsCallback);
    }

    //开启屏幕录制
    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("videoEncParam") || !jsonObject.containsKey("rect")){
            this.callbackParam(jsCallback, "videoEncParam和rect参数为必填");
            return;
        }

        //android SDK 23及以上需要处理悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
            this.getContext().startActivity(intent);
        }

        //设置视频编码参数
        JSONObject videoEncParamObject = jsonObject.getJSONObject("videoEncParam");
        // dataModel builds the SDK encoder settings from the JS videoEncParam object.
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = this.dataModel.txVideoEncParam(videoEncParamObject);

        JSONObject rect = jsonObject.getJSONObject("rect");

        int x = this.pixToDip(rect.getIntValue("x")); //转换像素
        int y = this.pixToDip(rect.getIntValue("y"));
        int width = this.pixToDip(rect.getIntValue("w"));
        int height = this.pixToDip(rect.getIntValue("h"));

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
        relativeParams.setMargins(x, y, 0, 0);

        //创建悬浮窗
        this.mFloatingView = new TXCloudVideoView(this.getContext());
        mContainer.addView(this.mFloatingView, relativeParams);

        TRTCCloudDef.TRTCScreenShareParams screenParam = new TRTCCloudDef.TRTCScreenShareParams();
        //设置悬浮窗口
        screenParam.floatingView = this.mFloatingView;

        // The floating view travels to the SDK inside the share parameters; the SDK's start, pause
        // and stop events arrive later through the delegate.
        this.mMeeting.startScreenCapture(videoEncParam, screenParam);

        this.callbackSucc(jsCallback);
    }

    //关闭屏幕录制
    @JSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject jsonObject, JSCallback jsCallback) {
        //从ViewGroup容器中删除
        this.mContainer.removeView(this.mFloatingView);

        // Success is reported right after the call; the final stop is reported through
        // onScreenCaptureStopped.
        this.mMeeting.stopScreenCapture();

        this.callbackSucc(jsCallback);
    }

    //暂停分享
    @JSMethod(uiThread = false)
    public void pauseScreenCapture(JSONObject jsonObject, JSCallback jsCallback) {
        // Pause and resume report success at once; their SDK events arrive later through the
        // delegate.
        this.mMeeting.pauseScreenCapture();
        this.callbackSucc(jsCallback);
    }

    //恢复分享
    @JSMethod(uiThread = false)
    public void resumeScreenCapture(JSONObject jsonObject, JSCallback jsCallback) {
        this.mMeeting.resumeScreenCapture();
        this.callbackSucc(jsCallback);
    }

    //获取当前录制的直播地址
    @JSMethod(uiThread = false)
    public void getLiveBroadcastingURL(JSONObject jsonObject, JSCallback jsCallback) {
        // Read synchronously from the SDK and returned as {status:true, url}.
        String url = this.mMeeting.getLiveBroadcastingURL();
        JSONObject jsonData = new JSONObject();
        jsonData.put("status", true);
        jsonData.put("url", url);
        jsCallback.invoke(jsonData);
    }

    //设置美颜模式
    @JSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("mode")){
            this.callbackParam(jsCallback, "mode参数为必填");
            return;
        }
        int modeInt = jsonObject.getIntValue("mode");
        // The JS mode number is mapped to the SDK beauty-style constant by dataModel; this and the
        // other beauty calls go to mBeautyManager.
        int mode = this.dataModel.txBeautyStyle(modeInt);
        this.mBeautyManager.setBeautyStyle(mode);
        this.callbackSucc(jsCallback);
    }

    //设置美颜级别
    @JSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("level")){
            this.callbackParam(jsCallback, "level参数为必填");
            return;
        }
        // level is passed to the beauty manager without a range check, as are the whiteness and
        // ruddy levels below.
        int level = jsonObject.getIntValue("level");
        this.mBeautyManager.setBeautyLevel(level);
        this.callbackSucc(jsCallback);
    }

    //设置美白级别
    @JSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("level")){
            this.callbackParam(jsCallback, "level参数为必填");
            return;
        }
        int level = jsonObject.getIntValue("level");
        this.mBeautyManager.setWhitenessLevel(level);
        this.callbackSucc(jsCallback);
    }

    //设置红润级别
    @JSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("level")){
            this.callbackParam(jsCallback, "level参数为必填");
            return;
        }
        int level = jsonObject.getIntValue("level");
        this.mBeautyManager.setRuddyLevel(level);
        this.callbackSucc(jsCallback);
    }

    //设置锐化
    @JSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("enable")){
            this.callbackParam(jsCallback, "enable参数为必填");
            return;
        }
        Boolean enable = jsonObject.getBooleanValue("enable");
        // A required flag, passed straight to the beauty manager.
        this.mBeautyManager.enableSharpnessEnhancement(enable);
        this.callbackSucc(jsCallback);
    }

    //设置滤镜
    @JSMethod(uiThread = false)
    public void setFilter(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("img")){
            this.callbackParam(jsCallback, "img参数为必填");
            return;
        }
        //从文件路径解码图片
        String imgUrl = jsonObject.getString("img");
        // img is read as a local file path; BitmapFactory.decodeFile returns null when the file
        // cannot be decoded, and that null is passed to setFilter as it is.
        Bitmap bmp = BitmapFactory.decodeFile(imgUrl);
        this.mBeautyManager.setFilter(bmp);
        this.callbackSucc(jsCallback);
    }

    //设置滤镜的明暗程度
    @JSMethod(uiThread = false)
    public void setFilterStrength(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("strength")){
            this.callbackParam(jsCallback, "strength参数为必填");
            return;
        }
        // Read as a float, so fractional strengths from JS are kept.
        float strength = jsonObject.getFloatValue("strength");
        this.mBeautyManager.setFilterStrength(strength);
        this.callbackSucc(jsCallback);
    }

    //群成员发送文本消息
    @JSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("msg")){
            this.callbackParam(jsCallback, "msg参数为必填");
            return;
        }
        String msg = jsonObject.getString("msg");
        // Sends to the current room; success or failure follows the SDK's callback code.
        this.mMeeting.sendRoomTextMsg(msg, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    //群成员发送自定义消息
    @JSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject jsonObject, JSCallback jsCallback) {
        if (!jsonObject.containsKey("cmd") || !jsonObject.containsKey("msg")){
            this.callbackParam(jsCallback, "cmd和msg参数为必填");
            return;
        }
        String cmd = jsonObject.getString("cmd");
        String msg = jsonObject.getString("msg");
        // cmd and msg are both required and are received by others through onRecvRoomCustomMsg.
        this.mMeeting.sendRoomCustomMsg(cmd, msg, new TRTCMeetingCallback.ActionCallback() {
            @Override
            public void onCallback(int errorCode, String errorMsg) {
                if (errorCode == 0) { //成功
                    callbackSucc(jsCallback);
                } else {
                    callbackFail(jsCallback, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Collects each of the four storage, camera and microphone permissions not yet granted and
     * asks for them in one system request with request code 0x1000. It returns false when a
     * request was made and true when all were granted or the API level is below 23, where
     * permissions are granted at install time.
     */
    private Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionDeniedList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDeniedList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionDeniedList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionDeniedList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDeniedList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionDeniedList.size() != 0) {
                // The context is cast to Activity because requestPermissions needs one.
                ActivityCompat.requestPermissions((Activity) this.getContext(), permissionDeniedList.toArray(new String[0]), 0x1000);
                return false;
            }
        }
        return true;
    }

    //按屏幕密度换算: 传入值乘以 densityDpi / 160
    public int pixToDip(int pix) {

        // The display metrics are read again on each call, so a density change between calls is
        // picked up.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int dpi = dm.densityDpi;//拿到手机屏幕密度
        // For example, 3 on a 240 dpi screen gives 3 × 1.5 = 4.5, which the int cast truncates to
        // 4.
        float px = pix * ((float) dpi / DisplayMetrics.DENSITY_DEFAULT);//换算公式
        return (int) px;
    }

    //统一回调参数错误
    private void callbackParam(JSCallback jsCallback, int resultCode, String resultMsg){
        // Used for parameter errors; invoke is one-shot, so each JS call gets a single result.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", resultCode);
        jsonObject.put("msg", resultMsg);
        jsCallback.invoke(jsonObject);
    }

    //统一回调参数错误
    private void callbackParam(JSCallback jsCallback, String resultMsg){
        // Every parameter error uses code 110, which JS can tell apart from the 911 of local
        // failures.
        this.callbackParam(jsCallback, 110, resultMsg);
    }

    //统一回调成功
    private void callbackSucc(JSCallback jsCallback, Boolean resultStatus){
        // Success replies carry only a status flag, with no code or message.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", resultStatus);
        jsCallback.invoke(jsonObject);
    }

    //统一回调成功
    private void callbackSucc(JSCallback jsCallback){
        this.callbackSucc(jsCallback, true);
    }


    //统一回调失败
    private void callbackFail(JSCallback jsCallback, int resultCode, String resultMsg){
        // Same shape as a parameter error; JS tells them apart only by the code, which is the
        // SDK's own code when it is forwarded.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", resultCode);
        jsonObject.put("msg", resultMsg);
        jsCallback.invoke(jsonObject);
    }

    //统一回调失败
    private void callbackFail(JSCallback jsCallback, String resultMsg){
        // Local failures that have no SDK code use 911.
        this.callbackFail(jsCallback, 911, resultMsg);
    }
}
