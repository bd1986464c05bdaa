// Stand-in for okhttputils' OkHttpUtils: runs requests on the OkHttpClient given to initClient and delivers callbacks on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {
    private static volatile OkHttpUtils sInstance;

    private final OkHttpClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        mClient = client != null ? client : new OkHttpClient();
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        sInstance = new OkHttpUtils(client);
        return sInstance;
    }

    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            initClient(null);
        }
        return sInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public <T> void execute(Call call, final Callback<T> callback, final int id) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // In this stub a canceled call or a response with a non-2xx code still reaches
                    // parseNetworkResponse, unlike okhttputils, which first reports either one
                    // through onError.
                    final T result = callback.parseNetworkResponse(response, id);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void sendError(final Call call, final Exception e, final Callback<T> callback, final int id) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
