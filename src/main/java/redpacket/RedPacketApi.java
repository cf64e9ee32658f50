/*
 * Every query goes through post, which resolves the shared base path plus an endpoint through
 * AdUrlProvider and sends the JSON body asynchronously. ResponseCallbackAdapter then turns the
 * reply into the requested type for the caller's ApiCallback. Bodies are empty except for the sign
 * reward's day count and the reward's task code.
 */
package redpacket;

import app.net.AdUrlProvider;
import app.net.ResponseCallbackAdapter;

import com.google.gson.reflect.TypeToken;
import com.lorsalin.coin.sdk.redpacket.RedPacketReward;
import com.lorsalin.coin.sdk.redpacket.SignTaskResult;

import java.lang.reflect.Type;
import java.util.List;

import net.valnelor.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import x1.AmountItem;
import y1.ApiCallback;

/**
 * Client of the red-packet service on the api host: overview, sign-in and its task, status and day
 * rewards, video rewards and the red-packet withdrawal amounts. Each call posts a JSON body and
 * answers on the main thread.
 */
public class RedPacketApi {

    /**
     * type is a reflect Type rather than a Class, so generic results such as a list can be asked
     * for.
     */
    public static <T> void post(String path, JSONObject body, Type type, ApiCallback<T> callback) {
        new JsonRequest(AdUrlProvider.resolve("https://api.example/api/v1/" + path), body,
                new ResponseCallbackAdapter<>(callback, type)).postAsync();
    }

    public static void queryOverview(ApiCallback<UserOverview> callback) {
        post("redpacket/overview", new JSONObject(), UserOverview.class, callback);
    }

    public static void signIn(ApiCallback<Boolean> callback) {
        post("redpacket/sign", new JSONObject(), Boolean.class, callback);
    }

    public static void querySignTask(ApiCallback<SignTaskResult> callback) {
        post("redpacket/sign/task", new JSONObject(), SignTaskResult.class, callback);
    }

    public static void querySignStatus(ApiCallback<SignStatus> callback) {
        post("redpacket/sign/status", new JSONObject(), SignStatus.class, callback);
    }

    /**
     * days is sent exactly as given; no range is checked here.
     */
    public static void claimSignReward(int days, ApiCallback<RedPacketReward> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("days", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("redpacket/sign/reward", body, RedPacketReward.class, callback);
    }

    public static void getReward(RewardRequest request, ApiCallback<RedPacketReward> callback) {
        JSONObject body = new JSONObject();
        try {
            // If code is null, org.json's put drops the key, so the body goes out empty.
            body.put("code", request.code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("redpacket/reward", body, RedPacketReward.class, callback);
    }

    public static void queryAmountList(ApiCallback<List<AmountItem>> callback) {
        // The anonymous TypeToken subclass keeps the element type that erasure would otherwise
        // lose.
        post("redpacket/amounts", new JSONObject(), new TypeToken<List<AmountItem>>() {}.getType(), callback);
    }
}
