/*
 * Retrofit endpoint declarations used for every request: each takes a relative path through @Url
 * plus the sign, newSign and version headers. Parameters travel as form fields for POST, as a
 * query map for GET, or as one multipart part plus a query map for uploads. Each returns an
 * Observable of HttpResult<String>.
 */
package com.privador.library.util.http;

import com.privador.library.util.http.basebean.HttpResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Desc：api
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST
    Observable<HttpResult<String>> reqPost(@Header("sign") String oldSign, @Header("newSign") String newSign, @Header("version") String version, @Url String url, @FieldMap Map<String, String> map);

    @GET
    Observable<HttpResult<String>> reqGet(@Header("sign") String oldSign, @Header("newSign") String newSign, @Header("version") String version, @Url String url, @QueryMap Map<String, String> map);

    @Multipart
    @POST
    Observable<HttpResult<String>> upLoad(@Header("sign") String oldSign, @Header("newSign") String newSign
            , @Header("version") String version, @Url String url, @Part MultipartBody.Part part, @QueryMap Map<String, String> map);

}
