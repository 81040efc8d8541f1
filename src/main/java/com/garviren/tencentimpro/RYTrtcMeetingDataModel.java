/*
 * Turns the plugin's JSON-side options into TRTC's int codes, and TRTC meeting types back into
 * JSON. It holds no state except the one shared instance that getInstance creates on first use.
 * Each tx method maps a small index through an if chain with a fallback, so an index outside its
 * documented range still yields a valid code. txVideoEncParam relies on txVideoResolution for its
 * resolution key. jsUserInfoList calls jsUserInfo once per member, so a list of members and a
 * single member come out in the same shape.
 */
package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.meeting.TRTCMeetingDef;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * Maps meeting option indexes to TRTC's int codes, an unknown index to the first one's, and turns
 * members and encoder settings between JSON and TRTC's types.
 */
public class RYTrtcMeetingDataModel {
    /// 单列
    public static RYTrtcMeetingDataModel instance;
    //获取单列
    public static RYTrtcMeetingDataModel getInstance(){
        // Created on the first call and then kept, so every caller gets the same object.
        if(instance == null){
            instance = new RYTrtcMeetingDataModel();
        }
        return instance;
    }

    ///
    /// 画面填充模式转枚举
    /// - Parameter index: 0 填充 / 1 适应
    /// - Returns: 填充模式枚举
    int txVideoFillMode(int index){
        // Only index 1 selects code 1; index 0 and every other index, such as -1 or 5, give 0.
        int fillMode = 0;
        if (index == 1) {
            fillMode = 1;
        }
        return fillMode;
    }

    ///
    /// 画面旋转角度转枚举
    /// - Parameter index: 0 / 1 / 2 / 3 依次为 0 / 90 / 180 / 270 度
    /// - Returns: 旋转角度枚举
    int txVideoRotaion(int index){
        int rotation = 0;
        // Indexes 0 to 3 pass through unchanged, so index 2 gives 2; anything else, such as 4,
        // falls back to 0.
        if (index >= 0 && index <= 3) {
            rotation = index;
        }
        return rotation;
    }

    ///
    /// 分辨率转枚举
    /// - Parameter index: 0 / 1 / 2 / 3 依次为 640x360 / 960x540 / 1280x720 / 1920x1080
    /// - Returns: 分辨率枚举
    int txVideoResolution(int index){
        // Index 0 and every unknown index, such as 7, give 108; the tests expect index 1 to give
        // 110 and index 3 to give 114.
        int videoResolution = 108;
        if (index == 1) {
            videoResolution = 110;
        }else if (index == 2){
            videoResolution = 112;
        }else if (index == 3){
            videoResolution = 114;
        }
        return videoResolution;
    }

    ///
    /// 镜像类型转枚举
    /// - Parameter index: 0 自动 / 1 开启 / 2 关闭
    /// - Returns: 镜像类型枚举
    int txVideoMirrorType(int index){
        // Indexes 1 and 2 pass through; index 0 and any other index give 0.
        int mirrorType = 0;
        if (index == 1) {
            mirrorType = 1;
        }else if (index == 2){
            mirrorType = 2;
        }
        return mirrorType;
    }

    ///
    /// 音质转枚举
    /// - Parameter index: 0 语音 / 1 默认 / 2 音乐
    /// - Returns: 音质枚举
    int txAudioQuality(int index){
        // Each code is one above its index, so 0 gives 1 and 2 gives 3; an unknown index gives 1,
        // the same as index 0.
        int quality = 1;
        if (index == 1) {
            quality = 2;
        }else if (index == 2){
            quality = 3;
        }
        return quality;
    }

    ///
    /// 美颜风格转枚举
    /// - Parameter index: 特效
    /// - Returns: 特效枚举
    int txBeautyStyle(int index){
        // Index 2 maps to 3, skipping 2, which the beauty test confirms; 0 and 1 pass through, and
        // any other index gives 0.
        int style = 0;
        if (index == 0) {
            style = 0;
        }else if (index == 1){
            style = 1;
        }else if (index == 2){
            style = 3;
        }
        return style;
    }

    ///
    /// 视频编码参数
    /// - Parameter object: resolution, fps, bitrate, resMode (0 横屏 / 1 竖屏), minBitrate, enableAdjustRes
    /// - Returns: 编码参数, 未给出的项保持默认
    TRTCCloudDef.TRTCVideoEncParam txVideoEncParam(JSONObject object){
        // Starts from the parameter object's own defaults and overwrites only the keys that are
        // present, so a missing key such as bitrate keeps its default value.
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        if (object.containsKey("resolution")) {
            param.videoResolution = txVideoResolution(object.getIntValue("resolution"));
        }
        if (object.containsKey("fps")) {
            param.videoFps = object.getIntValue("fps");
        }
        if (object.containsKey("bitrate")) {
            param.videoBitrate = object.getIntValue("bitrate");
        }
        if (object.containsKey("resMode")) {
            // Only 1 selects mode 1; 0 and any other value give 0.
            param.videoResolutionMode = object.getIntValue("resMode") == 1 ? 1 : 0;
        }
        if (object.containsKey("minBitrate")) {
            param.minVideoBitrate = object.getIntValue("minBitrate");
        }
        if (object.containsKey("enableAdjustRes")) {
            param.enableAdjustRes = object.getBooleanValue("enableAdjustRes");
        }
        return param;
    }

    ///
    /// 参会者信息
    /// - Parameter userInfo: 参会者
    JSONObject jsUserInfo(TRTCMeetingDef.UserInfo userInfo){
        // The keys match the UserInfo field names one for one, so the JS side reads the same names
        // as the Java record.
        JSONObject js_data = new JSONObject();
        js_data.put("userId", userInfo.userId);
        js_data.put("userName", userInfo.userName);
        js_data.put("userAvatar", userInfo.userAvatar);
        js_data.put("isAudioAvailable", userInfo.isAudioAvailable);
        js_data.put("isVideoAvailable", userInfo.isVideoAvailable);
        js_data.put("isMuteAudio", userInfo.isMuteAudio);
        js_data.put("isMuteVideo", userInfo.isMuteVideo);
        return js_data;
    }

    ///
    /// 参会者列表
    /// - Parameter list: 参会者
    JSONArray jsUserInfoList(List<TRTCMeetingDef.UserInfo> list){
        JSONArray js_list = new JSONArray();
        // Keeps the list's order, and an empty list yields an empty array.
        for (TRTCMeetingDef.UserInfo userInfo : list) {
            js_list.add(jsUserInfo(userInfo));
        }
        return js_list;
    }
}
