/*
 * Converts integer indexes from the caller into the values the live pusher needs. The reverb and
 * voice-changer mappers return Tencent audio-effect enum constants. The rest return plain int
 * codes for sample rate, quality, encoding, bitrate strategy, beauty style, resolution,
 * orientation, mirroring and rotation. A recording result is packed into a JSON object with its
 * fields copied unchanged. getInstance creates one instance lazily and shares it through the
 * public static field; the methods hold no state and can be called in any order.
 */
package com.garviren.tencentlive;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.ugc.TXRecordCommon;

public class RYLivePusherDataModel {
    
    public static RYLivePusherDataModel instance;
    
    public static RYLivePusherDataModel getInstance() {
        // The first call creates and stores the instance; every later call returns that one
        // object.
        if (instance == null) {
            instance = new RYLivePusherDataModel();
        }
        return instance;
    }
    
    ///
    /// 混响转枚举
    /// - Parameter index: 特效
    /// - Returns: 特效枚举
    public TXAudioEffectManager.TXVoiceReverbType  hyVoiceReverbType(int index){
        // Starts as null and stays null for any index outside 0 to 6, so callers get null rather
        // than an exception and must check it before passing it on.
        TXAudioEffectManager.TXVoiceReverbType type = null;
        // Index n selects TXLiveVoiceReverbType_n; for example, 4 gives TXLiveVoiceReverbType_4.
        switch (index) {
            case 0:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
                break;
            case 1:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
                break;
            case 2:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
                break;
            case 3:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
                break;
            case 4:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
                break;
            case 5:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
                break;
            case 6:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
                break;
        }
        
        return type;
    }
    
    ///
    /// 变声转枚举
    /// - Parameter index: 特效
    /// - Returns: 特效枚举
    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int index){
        // Same scheme as the reverb mapper, over 0 to 11: index 7 gives TXLiveVoiceChangerType_7,
        // and 12 or -1 leaves the result null.
        TXAudioEffectManager.TXVoiceChangerType type = null;
        switch (index) {
            case 0:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
                break;
            case 1:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1;
                break;
            case 2:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2;
                break;
            case 3:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3;
                break;
            case 4:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4;
                break;
            case 5:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5;
                break;
            case 6:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6;
                break;
            case 7:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7;
                break;
            case 8:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8;
                break;
            case 9:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9;
                break;
            case 10:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10;
                break;
            case 11:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11;
                break;
        }
        
        return type;
    }
    
    ///
    /// 录制回调解析
    /// - Parameters:
    ///   - result: 录制结果实体
    public JSONObject jsRecrodResult(TXRecordCommon.TXRecordResult result){
        // Unlike the player models, retCode goes in unchanged and the cover key is coverPath, so a
        // consumer that reads both kinds of record JSON must handle both forms.
        JSONObject js_data = new JSONObject();
        js_data.put("coverPath", result.coverPath);
        js_data.put("videoPath", result.videoPath);
        js_data.put("retCode", result.retCode);
        js_data.put("descMsg", result.descMsg);
        return js_data;
    }
    
    ///
    /// 采样率转枚举
    /// - Parameter index: 采样率类别
    /// - Returns: 采样率枚举
    public int hyAudioSampleRate(int index){
        int sampleRate = 1;
        // Indexes 0 to 4 select rates in rising order; for example, 3 gives 44100. The starting 1
        // is always overwritten, because the default branch assigns -1.
        switch (index) {
            case 0:
                sampleRate = 8000;
                break;
            case 1:
                sampleRate = 16000;
                break;
            case 2:
                sampleRate = 32000;
                break;
            case 3:
                sampleRate = 44100;
                break;
            case 4:
                sampleRate = 48000;
                break;
            default:
                sampleRate = -1;
                break;
        }
        return sampleRate;
    }
    
    ///
    /// 音质类型转枚举
    /// - Parameter index: 音质类别
    /// - Returns: 音质枚举
    int hyAudioVolueType(int index){
        int volueType = 1;
        // Indexes 0, 1 and 2 pass through unchanged; any other index, such as 3, gives -1.
        switch (index) {
            case 0:
                volueType = 0;
                break;
            case 1:
                volueType = 1;
                break;
            case 2:
                volueType = 2;
                break;
            default:
                volueType = -1;
                break;
        }
        return volueType;
    }
    
    ///
    /// 编码策略转枚举
    /// - Parameter index: 数据
    /// - Returns: 编码策略
    int hyEncodeOpt(int index){
        // Every index other than 0 and 1 keeps -1. Those two are swapped: 0 gives 1 and 1 gives 0.
        int encodeOpt = -1;
        switch (index) {
            case 0:
                encodeOpt = 1;
                break;
            case 1:
                encodeOpt = 0;
                break;
            default:
                break;
        }
        return encodeOpt;
    }
    
    ///
    /// 码率策略转枚举
    /// - Parameter index: 数据
    /// - Returns: 码率策略数据
    int hyAutoAdjustBitrateStrategy(int index){
                                                                                   
        // Index 0 gives 0 and index 1 gives 2; the default branch leaves -1 for every other index.
        int adjust = -1;
        switch (index) {
            case 0:
                adjust = 0;
                break;
            case 1:
                adjust = 2;
                break;
            default:
                break;
        }
        return adjust;
    }
    
    ///
    /// 美颜风格转枚举
    /// - Parameter index: 特效
    /// - Returns: 特效枚举
    public int hyBeautyStyle(int index){
        // Index 2 maps to 3, so this method never produces 2; indexes outside 0 to 2 give -1.
        int style = 1;
        if (index == 0) {
            style = 0;
        }else if (index == 1){
            style = 1;
        }else if (index == 2){
            style = 3;
        }else {
            style = -1;
        }
        return style;
    }
    
    ///
    /// 自定义采集分辨率
    /// - Parameter index: 基本模式 like 美白
    /// - Returns: 自定义采集
    public int hyCustomMode(int index){
        // Each handled index n gives 2 to the power n: 0 gives 1, 1 gives 2, 2 gives 4 and 3 gives
        // 8. Any other index falls back to 2, the same as index 1.
        int customMode = 2;
        if (index == 0) {
            customMode = 1;
        }
        else if (index == 1)
        {
            customMode = 2;
        }
        else if (index == 2)
        {
            customMode = 4;
        }
        else if (index == 3)
        {
            customMode = 8;
        }
        return customMode;
    }
    
    ///
    /// 画质转枚举
    /// - Parameter index: 画质字段
    /// - Returns: 画质枚举
    public int  hyVideoQuality(int index){
        int videoQuality = 1;
        // For 0 to 6 the result is the index plus one; for example, 5 gives 6. Anything else gives
        // -1.
        switch (index) {
            case 0:
                videoQuality = 1;
                break;
            case 1:
                videoQuality = 2;
                break;
            case 2:
                videoQuality = 3;
                break;
            case 3:
                videoQuality = 4;
                break;
            case 4:
                videoQuality = 5;
                break;
            case 5:
                videoQuality = 6;
                break;
            case 6:
                videoQuality = 7;
                break;
            default:
                videoQuality = -1;
                break;
        }
        return  videoQuality;
    }
    
    ///
    /// 比例转枚举
    /// - Parameter index: 比例数据
    /// - Returns: 比例枚举
    public int hyVideoResolution(int index){
        // Indexes 0, 1 and 2 pass through, 3 gives 30, and any other index gives 0, the same as
        // index 0.
        int videoResolution = 0;
        if (index  == 0) {
            videoResolution = 0;
        }else if (index == 1){
            videoResolution = 1;
        }else if (index == 2){
            videoResolution = 2;
        }else if (index == 3){
            videoResolution = 30;
        }
        return videoResolution;
    }
    
    ///
    /// 暂停标识转枚举
    /// - Parameter index: 暂停标识
    /// - Returns: 暂停标志数据
    public   int  hyPauseFlag(int index){
        // Index 0 gives 1, index 1 gives 2, and every other index, negatives included, gives 3.
        int flag = 3;
        if (index == 0) {
            flag = 1;
        }else if (index == 1){
            flag = 2;
        }else {
            flag = 3;
        }
        return flag;
    }
    
    ///
    /// 方向转枚举
    /// - Parameter index: 方向标识
    /// - Returns: 方向数据
    public   int  hyHomeOrientation(int index){
        // Indexes are swapped in pairs: 0 gives 1, 1 gives 0, 2 gives 3 and 3 gives 2. An
        // unmatched index gives 1, the same as index 0.
        int orientation = 1;
        if (index == 0) {
            orientation = 1;
        }else if (index == 1){
            orientation = 0;
        }else if (index == 2){
            orientation = 3;
        }else if (index == 3){
            orientation = 2;
        }
        return orientation;
    }
    
    ///
    /// 镜像模式转枚举
    /// - Parameter index: 镜像标识
    /// - Returns: 镜像数据
    public  int hyMirrorType(int index){
        // Indexes 0 to 2 pass through unchanged, and any other index gives 0.
        int mirrorType = 0;
        if (index == 0) {
            mirrorType = 0;
        }else if (index == 1){
            mirrorType = 1;
        }else if (index == 2){
            mirrorType = 2;
        }
        return mirrorType;
    }
    
    ///
    /// 旋转角转枚举
    /// - Parameter index: 旋转标识
    /// - Returns: 旋转数据
    public int hyRenderRotation(int index){
        // Index n in 0 to 3 gives n times 90; for example, 3 gives 270. Other indexes give -1.
        // This runs opposite to the player models, where index 1 gives 270.
        int rotation = -1;
        if (index == 0) {
            rotation = 0;
        }else if (index == 1){
            rotation = 90;
        }else if (index == 2){
            rotation = 180;
        }else if (index == 3){
            rotation = 270;
        }
        return rotation;
    }

}
