/*
 * Runs a GET on one shared OkHttp client and reports the result through two hooks. Transport
 * errors and non-2xx statuses go to onError. A readable 2xx body goes to onParse with its text,
 * status code and Location header. Subclasses start a request with getQuery and implement both
 * hooks, and exactly one of them runs for each call.
 */
package org.ta.easy.utils.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a GET asynchronously and hands the outcome to onParse or onError, on OkHttp's thread.
 */
public abstract class OkAsyncQuery {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected void getQuery(String url) {
        Request request = new Request.Builder().url(url).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response arrived, so the code passed is 0.
                onError(e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed when this block ends, so onParse receives a body that has
                // already been read and should use its string argument instead.
                try (ResponseBody body = response.body()) {
                    int code = response.code();
                    if (!response.isSuccessful()) {
                        onError(new IOException("HTTP status " + code), code);
                        return;
                    }
                    String string;
                    try {
                        string = body == null ? null : body.string();
                    } catch (IOException e) {
                        onError(e, code);
                        return;
                    }
                    onParse(body, string, response.header("Location"), code);
                }
            }
        });
    }

    protected abstract void onParse(ResponseBody response, String string, String location, int code);

    public abstract void onError(IOException e, int code);
}
