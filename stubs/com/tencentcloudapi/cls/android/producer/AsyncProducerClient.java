// Stand-in for the Tencent CLS log SDK (not served): a working replacement of the producer. Each
// putLogs POSTs the records at once with OkHttp to <endpoint>/structuredlog?topic_id=<topic>
// (endpoint with its scheme, else https://) as JSON
// {"topic_id":..., "source":..., "logs":[{"time":<s>, "contents":{key: value, ...}}, ...]},
// with the session token in "x-cls-token" and the key id in "Authorization" (q-ak=...; no
// signature), and reports the HTTP outcome to the callback (on OkHttp's thread).
package com.tencentcloudapi.cls.android.producer;

import com.tencentcloudapi.cls.android.producer.common.LogItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AsyncProducerClient {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final AsyncProducerConfig config;
    private volatile boolean closed;

    public AsyncProducerClient(AsyncProducerConfig config) {
        this.config = config;
    }

    public void putLogs(String topicId, List<LogItem> logItems, final Callback callback) {
        if (closed) throw new IllegalStateException("the producer is closed");
        String endpoint = config.endpoint == null ? "" : config.endpoint;
        HttpUrl base = HttpUrl.parse(endpoint.contains("://") ? endpoint : "https://" + endpoint);
        if (base == null) throw new IllegalArgumentException("bad endpoint: " + config.endpoint);
        HttpUrl url = base.newBuilder().addPathSegment("structuredlog").addQueryParameter("topic_id", topicId).build();
        String body;
        try {
            JSONArray logs = new JSONArray();
            for (LogItem item : logItems) {
                JSONObject contents = new JSONObject();
                for (Map.Entry<String, String> e : item.contents.entrySet()) contents.put(e.getKey(), e.getValue());
                logs.put(new JSONObject().put("time", item.time).put("contents", contents));
            }
            body = new JSONObject().put("topic_id", topicId).put("source", config.sourceIp).put("logs", logs).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(body, JSON));
        if (config.securityToken != null) request.header("x-cls-token", config.securityToken);
        if (config.accessKeyId != null) request.header("Authorization", "q-ak=" + config.accessKeyId);
        HTTP.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onCompletion(new Result(false, "NetworkError", String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (callback != null) {
                        callback.onCompletion(new Result(r.isSuccessful(), r.isSuccessful() ? "" : String.valueOf(r.code()), r.message()));
                    }
                }
            }
        });
    }

    public void close() {
        closed = true;
    }
}
