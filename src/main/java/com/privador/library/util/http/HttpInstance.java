/*
 * Builds and caches one Retrofit per base URL for the whole process, each with its own
 * OkHttpClient, FastJson converter and RxJava2 call adapter. Interceptors from addInterceptorList
 * are read only when a client is built. They must therefore be registered before the first
 * getRetrofit call for a URL, because Retrofits already cached keep their old client.
 */
package com.privador.library.util.http;

import com.privador.library.util.http.converter.FastJsonConverterFactory;

import java.net.Proxy;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpInstance {

    /**
     * Keyed by the exact base URL string, so two spellings of one host get separate Retrofits.
     */
    private final ConcurrentHashMap<String, Retrofit> mRetrofitArrayMap = new ConcurrentHashMap<>();

    private List<Interceptor> interceptors;

    private HttpInstance() {

    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class Singleton {
        private static final HttpInstance INSTANCE = new HttpInstance();
    }

    public static HttpInstance getInstance() {
        return Singleton.INSTANCE;
    }

    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Requests bypass any system proxy, and connect, read and write each time out after 15
        // seconds.
        builder.proxy(Proxy.NO_PROXY);
        builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        return builder.build();
    }

    public void addInterceptorList(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public Retrofit createRetrofit(final String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClient())
                .build();
    }

    public Retrofit getRetrofit(final String url) {
        Retrofit retrofit = mRetrofitArrayMap.get(url);
        if (retrofit == null) {
            retrofit = createRetrofit(url);
            mRetrofitArrayMap.put(url, retrofit);
        }
        return retrofit;
    }

}
