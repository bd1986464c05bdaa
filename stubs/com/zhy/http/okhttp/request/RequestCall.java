// Stand-in for okhttputils' RequestCall: a built request run through OkHttpUtils' client.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * Skips okhttputils' onBefore call and its default for a null callback.
     */
    public <T> void execute(Callback<T> callback) {
        OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.execute(utils.getOkHttpClient().newCall(request), callback, id);
    }
}
