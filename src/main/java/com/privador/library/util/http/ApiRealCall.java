/*
 * Wraps ApiInterface so callers pass a path, a parameter map and a target class and get back an
 * Observable of parsed data. Each request adds language and time parameters to the map and takes
 * one timestamp for both signature headers. It then sends the call and applies RxUtil.scheduler().
 * HttpResultFunc unwraps the HttpResult, and FastJson parses its string data as one object or as a
 * list. The subcode variants stop after HttpSubcodeResultFunc and hand back the HttpResult itself.
 */
package com.privador.library.util.http;

import com.alibaba.fastjson.JSON;
import com.privador.library.LibraryConfig;
import com.privador.library.util.http.basebean.HttpResult;
import com.privador.library.util.http.compose.HttpResultFunc;
import com.privador.library.util.http.compose.HttpSubcodeResultFunc;
import com.privador.library.util.language.SupportLanguageUtil;
import com.privador.library.util.rx.RxUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Desc：简单调用
 */
public class ApiRealCall {
    /**
     * Created from the Retrofit that HttpInstance caches per base URL, so instances built for the
     * same URL share one client.
     */
    private ApiInterface apiInterface;

    /**
     * Uses the library-wide base URL from LibraryConfig.
     */
    public ApiRealCall() {
        this(LibraryConfig.mBuilder.BaseUrl);
    }

    public ApiRealCall(String moduleUrl) {
        apiInterface = HttpInstance.getInstance().getRetrofit(moduleUrl).create(ApiInterface.class);
    }

    public void updateInterface() {
        apiInterface = HttpInstance.getInstance().getRetrofit("").create(ApiInterface.class);
    }

    /**
     * 获取解析单个对象json数据
     */
    public <T> Observable<T> reqPost(String url, Map<String, String> map, Class<T> responseGeneric) {
        // setParam runs before signing, so the added la and ms entries are covered by the new
        // signature and sent as form fields; the map must be mutable because it is written to.
        setParam(map);
        // One timestamp feeds both signatures so the two sign headers carry the same time; it is
        // read after setParam, so it can differ slightly from the ms parameter.
        long currTime = System.currentTimeMillis();
        return apiInterface.reqPost(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, map)
                .compose(RxUtil.scheduler())
                .map(new HttpResultFunc<>())
                .map(data -> {
                    return JSON.parseObject(data, responseGeneric);
                });
    }

    /**
     * 获取解析单个对象存在子状态码
     */
    public Observable<HttpResult<String>> reqPostSubcode(String url, Map<String, String> map) {
        setParam(map);
        long currTime = System.currentTimeMillis();
        // No JSON parsing here: the caller gets the HttpResult after HttpSubcodeResultFunc and
        // reads its data and codes itself.
        return apiInterface.reqPost(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, map)
                .compose(RxUtil.scheduler())
                .map(new HttpSubcodeResultFunc<>());
    }

    /**
     * 获取解析集合json数据
     */
    public <T> Observable<List<T>> reqPostList(String url, Map<String, String> map, Class<T> responseGeneric) {
        setParam(map);
        long currTime = System.currentTimeMillis();
        return apiInterface.reqPost(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, map)
                .compose(RxUtil.scheduler())
                .map(new HttpResultFunc<>())
                .map(data -> JSON.parseArray(data, responseGeneric));
    }

    /**
     * 获取解析单个对象json数据
     */
    public <T> Observable<T> reqGet(String url, Map<String, String> map, Class<T> responseGeneric) {
        setParam(map);
        long currTime = System.currentTimeMillis();
        return apiInterface.reqGet(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, map)
                .compose(RxUtil.scheduler())
                .map(new HttpResultFunc<>())
                .map(data -> JSON.parseObject(data, responseGeneric));
    }


    /**
     * 获取解析单个对象存在子状态码
     */
    public Observable<HttpResult<String>> reqGetSubcode(String url, Map<String, String> map) {
        setParam(map);
        long currTime = System.currentTimeMillis();
        return apiInterface.reqGet(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, map)
                .compose(RxUtil.scheduler())
                .map(new HttpSubcodeResultFunc<>());
    }

    /**
     * 获取解析集合json数据
     */
    public <T> Observable<List<T>> reqGetList(String url, Map<String, String> map, Class<T> responseGeneric) {
        setParam(map);
        long currTime = System.currentTimeMillis();
        return apiInterface.reqGet(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, map)
                .compose(RxUtil.scheduler())
                .map(new HttpResultFunc<>())
                .map(data -> JSON.parseArray(data, responseGeneric));
    }

    /**
     * 单个上传文件
     */
    public Observable<String> upFileLoad(String url, File file) {
        // Starts empty, so only la and ms are signed and sent as query parameters; the file bytes
        // are not part of the signature.
        Map<String, String> map = new HashMap<>();
        setParam(map);
        long currTime = System.currentTimeMillis();

        // The form field is named file and carries the file's own name; the body streams the file
        // with the given media type.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("file/octet-stream"), file));
        return apiInterface.upLoad(HttpSignUtil.getOldSign(currTime), HttpSignUtil.getNewSign(currTime, url, map), LibraryConfig.headerVersion, url, part, map)
                .compose(RxUtil.scheduler())
                .map(new HttpResultFunc<>());
    }

    /**
     * Puts the app language alias under la and the current epoch milliseconds under ms,
     * overwriting any values the caller already had under those keys.
     */
    public void setParam(Map<String, String> map) {
        map.put("la", SupportLanguageUtil.getAppAliasLanguage(LibraryConfig.getContext()));
        map.put("ms", String.valueOf(System.currentTimeMillis()));
    }
}
