// Part of the Baidu search stand-in (no SDK counterpart): the searches ask the stub backend's place list
// over the plain URL GET <IPUtil.getServer()>/baidu/place?op=..., off the main thread, and answer on it.
package com.baidu.mapapi.search.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.net.IPUtil;

public class PlaceService {
    public interface Callback {
        /** places is null when the service could not be reached. */
        void onPlaces(JSONArray places);
    }

    public static void query(final Callback cb, final String op, final String... keyValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray a = null;
                try {
                    Uri.Builder u = Uri.parse(IPUtil.getServer() + "/baidu/place").buildUpon().appendQueryParameter("op", op);
                    for (int i = 0; i + 1 < keyValues.length; i += 2) {
                        u.appendQueryParameter(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(u.build().toString()).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    a = new JSONObject(out.toString("UTF-8")).optJSONArray("results");
                } catch (Exception e) {
                    a = null;
                }
                final JSONArray r = a;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onPlaces(r);
                    }
                });
            }
        }).start();
    }

    public static SearchResult.ERRORNO errorOf(JSONArray places) {
        return places == null ? SearchResult.ERRORNO.NETWORK_ERROR
                : places.length() == 0 ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
    }
}
