package com.zenralix.ads.lib.model;

import com.alibaba.fastjson.JSONObject;

/**
 * The JSON body of a policy request: the client's and the device's info.
 */
public class AdPolicyRequest {
    private JSONObject clientInfo;
    private JSONObject deviceInfo;

    public JSONObject getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(JSONObject clientInfo) {
        this.clientInfo = clientInfo;
    }

    public JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(JSONObject deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
