package app.net;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import y1.ApiCallback;
import net.valnelor.ApiResult;
import net.valnelor.JsonCallback;

/**
 * Hands a JsonRequest outcome to an ApiCallback: a JSON result (object, array, boolean, number) is
 * read into type with Gson for onResponse; onResponseBody always follows with the text.
 */
public class ResponseCallbackAdapter<T> implements JsonCallback {

    public ResponseCallbackAdapter(ApiCallback<T> apiCallback, Type type) {
        this.callback = apiCallback;
        this.type = type;
    }

    @Override
    public void onSuccess(@NonNull Object responseBody) {
        if (!(responseBody instanceof String)) {
            T result = new Gson().fromJson(responseBody.toString(), type);
            this.callback.onResponse(result);
        }
        this.callback.onResponseBody(responseBody.toString());
    }

    @Override
    public void onError(ApiResult error) {
        this.callback.onError(error);
    }

    public final ApiCallback<T> callback;
    private final Type type;
}
