/*
 * Holds package-private mappers from caller indexes to pusher int codes, with no static instance
 * and no state, so any object can serve any call. They mirror the mappers in the live pusher
 * model, but none of them returns -1: each unknown index falls back to a default value. The voice
 * effects come out as plain ints rather than enum constants.
 */
package com.garviren.tencentlive;

public class RYPusherDataModel {
    
    ///
    /// 比例转枚举
    /// - Parameter index: 比例数据
    /// - Returns: 比例枚举
    int txVideoResolution(int index){
        // Indexes 0 to 2 pass through, 3 gives 30, and anything else gives 0.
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
    /// 画质转枚举
    /// - Parameter index: 画质字段
    /// - Returns: 画质枚举
    int txVideoQuality(int index){
        // The starting 2 is also the answer for index 1, which has no case, and for any unmatched
        // index. Otherwise the result is the index plus one; for example, 4 gives 5.
        int videoQuality = 2;
        switch (index) {
            case 0:
                videoQuality = 1;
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
                break;
        }
        return videoQuality;
    }
    
    ///
    /// 采样率转枚举
    /// - Parameter index: 采样率类别
    /// - Returns: 采样率枚举
    int txAudioSampleRate(int index){
        // Defaults to 48000, so an unknown index picks the same rate as index 4; indexes 0 to 3
        // give 8000, 16000, 32000 and 44100.
        int sampleRate = 48000;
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
        }
        return sampleRate;
    }
    
    ///
    /// 方向转枚举
    /// - Parameter index: 方向标识
    /// - Returns: 方向数据
    int txHomeOrientation(int index){
        // Swaps each pair: 0 gives 1, 1 gives 0, 2 gives 3 and 3 gives 2. Other indexes give 1.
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
    int txMirrorType(int index){
        // Indexes 0 to 2 pass through, and other indexes give 0.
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
    int txRenderRotation(int index){
        // Index n in 0 to 3 gives n times 90; for example, 2 gives 180. Unlike the live pusher
        // model, an unknown index gives 0, not -1.
        int rotation = 0;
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
    
    ///
    /// 自定义采集分辨率
    /// - Parameter index: 基本模式 like 美白
    /// - Returns: 自定义采集
    int txCustomMode(int index){
        // Each handled index n gives 2 to the power n; for example, 3 gives 8. Other indexes give
        // 2.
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
    /// 暂停标识转枚举
    /// - Parameter index: 暂停标识
    /// - Returns: 暂停标志数据
    int txPauseFlag(int index){
        // Index 0 gives 1, index 1 gives 2, and anything else gives 3.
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
    /// 变声转枚举
    /// - Parameter index: 特效
    /// - Returns: 特效枚举
    int txVoiceChangerType(int index){
        // Indexes 1 to 11 pass through. Index 0 has no case and shares the starting 0 with every
        // out-of-range index.
        int type = 0;
        switch (index) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
            case 7:
                type = 7;
                break;
            case 8:
                type = 8;
                break;
            case 9:
                type = 9;
                break;
            case 10:
                type = 10;
                break;
            case 11:
                type = 11;
                break;
        }
        return type;
    }
    
    ///
    /// 美颜风格转枚举
    /// - Parameter index: 特效
    /// - Returns: 特效枚举
    int txBeautyStyle(int index){
        // Index 2 maps to 3, and anything outside 0 to 2 gives 0.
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
    /// 混响转枚举
    /// - Parameter index: 特效数据
    /// - Returns: 特效枚举
    int txReverbType(int index){
        // Indexes 1 to 6 pass through; 0 and any other index give 0.
        int type = 0;
        switch (index) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
        }
        return type;
    }
    
}
