/*
 * Talks to an HTTP auth service through blocking OkHttp GET requests and reads the JSON replies
 * with fastjson. checkAuth must run first, because besides returning the status it stores the
 * reply's appid. getPushUrlWithParam, getPlayUrlWithParam and getUserSig then send that value as
 * the info parameter. That appId is the only state shared across calls, and it lives on the single
 * instance handed out by getInstance.
 */
package com.garviren.tencentlive;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RYUtils {
    public static RYUtils instance;

    // The system property "live.authUrl" points it at another auth server.
    private String authUrl = System.getProperty("live.authUrl", "https://auth.live-sdk.example");
    /**
     * Set by every checkAuth reply that parses, whatever its status; until then, requests carry
     * this initial value.
     */
    private String appId = "";


    public static RYUtils getInstance(){
        // Creates the shared instance on first use; later calls return the same object.
        if(instance == null)
            instance = new RYUtils();
        return instance;
    }

    public Boolean checkAuth(String pushStreamId, JSONObject data){
        // Needs pushKey, pullKey or sdkAppId plus packageName. Without them it returns false and
        // sends no request.
        if(data.containsKey("pushKey") == false && data.containsKey("pullKey") == false && data.containsKey("sdkAppId") == false)
            return false;
        if(data.containsKey("packageName") == false)
            return false;

        String packageName = data.getString("packageName");
        String module = data.getString("module");
        // The stream id goes straight after the base address. A query built from whichever key
        // fields are present follows, with packageName and module added.
        String url = this.authUrl + pushStreamId;
        if(data.containsKey("pushKey"))
            url += "?pushKey=" + data.getString("pushKey") + "&packageName=" + packageName + "&module=" + module;
        if(data.containsKey("pullKey"))
            url += "?pullKey=" + data.getString("pullKey") + "&packageName=" + packageName + "&module=" + module;
        if(data.containsKey("sdkAppId"))
            url += "?sdkAppId=" + data.getString("sdkAppId") + "&packageName=" + packageName + "&module=" + module;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            // execute() blocks the calling thread until the server answers or the call fails.
            Response response = client.newCall(request).execute();
            JSONObject responseJson = JSON.parseObject(response.body().string());
            // A reply without status gives null rather than false. A network error or a body that
            // isn't JSON lands in the catch block and gives false.
            Boolean status = responseJson.getBoolean("status");
            // appId is overwritten here even when status is false, and the later URL requests use
            // it.
            this.appId = responseJson.getString("appid");
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getPushUrlWithParam(String pushStreamId, JSONObject data){
        // Sends the appId from the last checkAuth as info, and adds streamName and time only when
        // data contains them.
        String url = this.authUrl + pushStreamId + "?info=" + this.appId;
        if(data.containsKey("streamName"))
            url += "&streamName=" + data.getString("streamName");
        if(data.containsKey("time"))
            url += "&time=" + data.getIntValue("time");

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            JSONObject responseJson = JSON.parseObject(response.body().string());
            // Returns the reply's url field, or null when it is absent; any exception returns an
            // empty string instead.
            return responseJson.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPlayUrlWithParam(String pushStreamId, JSONObject data){
        // Builds the same request as getPushUrlWithParam, so for the same inputs both return
        // whatever the server sends.
        String url = this.authUrl+ pushStreamId + "?info=" + this.appId;
        if(data.containsKey("streamName"))
            url += "&streamName=" + data.getString("streamName");
        if(data.containsKey("time"))
            url += "&time=" + data.getIntValue("time");

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            JSONObject responseJson = JSON.parseObject(response.body().string());
            return responseJson.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks for a TRTC user signature with the same request and failure rules as
     * getPlayUrlWithParam. Any failure returns "", and a reply without "userSig" returns null.
     */
    public String getUserSig(String urlPath, String userId){
        // userId is appended exactly as given, after the info parameter.
        String url = this.authUrl + urlPath + "?info=" + this.appId + "&userId=" + userId;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            JSONObject responseJson = JSON.parseObject(response.body().string());
            return responseJson.getString("userSig");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
