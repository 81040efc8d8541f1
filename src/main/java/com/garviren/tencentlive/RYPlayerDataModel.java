/*
 * Maps player-side inputs the same way as the live player model, but without a shared instance, so
 * callers create their own object. A recording result becomes JSON with retCode remapped, and
 * indexes become audio-route, render-mode and rotation codes. Nothing is stored between calls.
 */
package com.garviren.tencentlive;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXRecordCommon;

public class RYPlayerDataModel {
    ///
    /// 录制回调解析
    /// - Parameters:
    ///   - result: 录制结果实体
    JSONObject jsRecordResult(TXRecordCommon.TXRecordResult result){
        JSONObject js_data = new JSONObject();
        // Keys match the live player model: the cover path goes out as coverImage, and retCode is
        // converted by jsRecordResultCode below.
        js_data.put("retCode", jsRecordResultCode(result.retCode));
        js_data.put("descMsg", result.descMsg);
        js_data.put("coverImage", result.coverPath);
        js_data.put("videoPath", result.videoPath);
        return js_data;
    }
    
    private int jsRecordResultCode(int retCode){
        // 录制结果码 0 / -1 / -2 依次映射为 0 / 1 / 2，其余为 0
        int code = 0;
        if (0 == retCode) {
            code = 0;
        }else if (-1 == retCode){
            code = 1;
        }else if (-2 == retCode){
            code = 2;
        }
        return code;
    }
    
    ///
    /// 耳机模式转枚举
    /// - Parameter index: 耳机模式
    /// - Returns: 耳机模式枚举
    int txAudioRoute(int index){
        // The starting 1 is always overwritten; any index other than 0 or 1 gives -1.
        int audioRoute = 1;
        if (index == 0) {
            audioRoute = 0;
        }else if (index == 1){
            audioRoute = 1;
        }else {
            audioRoute = -1;
        }
        return audioRoute;
    }
    
    ///
    /// 画面填充模式转枚举
    /// - Parameter index: 模式
    /// - Returns:  模式枚举
    protected int txRenderMode(int index){
        // Unlike the live player model, an unknown index gives 0 here rather than -1.
        int renderMode = 0;
        if (index == 0) {
            renderMode = 0;
        }else if (index == 1){
            renderMode = 1;
        }
        return  renderMode;
    }
    
    ///
    /// 画面旋转角度模式转枚举
    /// - Parameter index: 旋转模式
    /// - Returns: 旋转模式枚举
    int txRenderRotation(int index){
        // Indexes 1 and 3 give 270 and 90, and other unmatched indexes give 0.
        int renderRotation = 0;
        if (index == 0) {
            renderRotation = 0;
        }else if (index == 1){
            renderRotation = 270;
        }else if (index == 2){
            renderRotation = 180;
        }else if (index == 3){
            renderRotation = 90;
        }
        return renderRotation;
    }
    

}
