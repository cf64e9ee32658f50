/*
 * Holds the status part of a server reply: a numeric code, a message, the server time and
 * client-facing extras. It is built from a JSON object or locally, offers checks that classify the
 * code, and serializes itself back to JSON text.
 */
package net.valnelor;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {
    public int code;                // 状态码
    public String messageInfo;      // 状态信息
    public long serverTime;         // 服务器时间

    // --- 扩展字段 ---
    public String subCode;          // 具体错误码
    public String clientMessage;    // 客户端提示文案
    public int clientAction;        // 客户端动作指令

    public ApiResult() {

    }

    public ApiResult(int code, String messageInfo) {
        this.code = code;
        this.messageInfo = messageInfo;
    }

    // --- Builder / Factory 方法 ---

    public static ApiResult fromJson(JSONObject json) {
        // Uses opt getters, so a missing key yields 0 for numbers and an empty string for text
        // instead of throwing.
        ApiResult res = new ApiResult();
        res.code = json.optInt("code");
        res.messageInfo = json.optString("messageInfo");
        res.serverTime = json.optLong("serverTime");

        // 读取扩展字段
        res.subCode = json.optString("subCode");
        res.clientMessage = json.optString("clientMessage");
        res.clientAction = json.optInt("clientAction");

        return res;
    }

    public static ApiResult ofClientMessage(String msg) {
        // Code -1 matches none of the status checks below, so a locally made result always reads
        // as a failure.
        ApiResult res = new ApiResult(-1, "");
        res.clientMessage = msg;
        return res;
    }

    public boolean isRelogin() {
        return code == 301 || (code == 400 && ("H4016".equals(messageInfo)));
    }

    public boolean isRealNameRequired() {
        return code == 402 && "H4101".equals(messageInfo);
    }

    public boolean isSuccess() {
        return code == HttpURLConnection.HTTP_OK;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", this.code);
            // A null text field makes put drop that key, so the output may lack messageInfo,
            // subCode or clientMessage.
            json.put("messageInfo", this.messageInfo);
            json.put("serverTime", this.serverTime);

            json.put("subCode", this.subCode);
            json.put("clientMessage", this.clientMessage);
            json.put("clientAction", this.clientAction);

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
