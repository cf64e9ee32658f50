package app.net;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import net.api.ApiCallback;
import net.valnelor.ApiResult;
import net.valnelor.JsonCallback;
import net.model.BaseResponse;

public class ResponseCallbackAdapter implements JsonCallback {

    public ResponseCallbackAdapter(ApiCallback apiCallback) {
        this.callback = apiCallback;
    }

    @Override
    public void onSuccess(@NonNull Object responseBody) {
        if (responseBody instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) responseBody;
            BaseResponse baseResponse = BaseResponse.fromJson(jsonObject);
            this.callback.onResponse(baseResponse);
        }
        this.callback.onResponseBody(responseBody.toString());
    }

    @Override
    public void onError(ApiResult error) {
        this.callback.onError(error);
    }

    public final ApiCallback callback;
}
