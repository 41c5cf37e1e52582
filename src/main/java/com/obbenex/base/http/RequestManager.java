package com.obbenex.base.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET requests. Callbacks come on OkHttp's worker thread, not the main thread.
 */
public class RequestManager {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface IHttpReqCallback<T> {
        void onHttpSuccess(T response);

        void onHttpFailure(String result);

        void onHttpError(Exception e);
    }

    /**
     * A 2xx answer goes to onHttpSuccess with the response left open, for the callback to read
     * and close; any other status goes to onHttpFailure with the code, and a failed call to
     * onHttpError.
     */
    public static void getAsync(String url, IHttpReqCallback<Response> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callback.onHttpError(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onHttpError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callback.onHttpSuccess(response);
                } else {
                    response.close();
                    callback.onHttpFailure(String.valueOf(response.code()));
                }
            }
        });
    }
}
