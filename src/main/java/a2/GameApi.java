/*
 * Sends the two game-service requests through RedPacketApi.post and hands the parsed list to the
 * caller's callback. Each method builds a JSON body and a Gson TypeToken for the element type, so
 * the response arrives as List<Ranking> or List<Broadcast>.
 */
package a2;

import com.google.gson.reflect.TypeToken;
import com.lorsalin.coin.sdk.redpacket.Broadcast;
import com.lorsalin.coin.sdk.redpacket.Ranking;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import redpacket.RedPacketApi;
import y1.ApiCallback;

/**
 * Client of the game service on the api host: the coin ranking and the withdrawal broadcasts.
 */
public class GameApi {

    public static void getRanking(int size, ApiCallback<List<Ranking>> callback) {
        JSONObject body = new JSONObject();
        // put with a constant key and an int value is not expected to throw; if it did, the
        // request would still go out, only without size.
        try {
            body.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RedPacketApi.post("game/ranking", body, new TypeToken<List<Ranking>>() {}.getType(), callback);
    }

    public static void fetchBroadcasts(ApiCallback<List<Broadcast>> callback) {
        // The broadcasts request takes no parameters, so an empty JSON object is posted.
        RedPacketApi.post("game/broadcasts", new JSONObject(), new TypeToken<List<Broadcast>>() {}.getType(), callback);
    }
}
