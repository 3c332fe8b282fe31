/*
 * Declares the Retrofit endpoints of the app's server. Each method is one request relative to the
 * base URL of the Retrofit instance that builds it, and nothing is sent until the returned Call is
 * executed or enqueued. Form-encoded POSTs send their @Field values as the body and GETs send
 * @Query values in the URL. The header map passed to each call is added as request headers, as the
 * tests do with SJExApi.getHeaderMap(). The addendum calls run in order: sms, then addendumCheck
 * with the received code, then addendumPush; addendumGet and addendumCancel address one submission
 * by the id in the path.
 */
package com.sj33333.partybuild.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's server, as Session.sjRetrofit. Every answer is the raw body; errors carry the
 * URL-encoded message in the "info" header.
 */
public interface SJService {

    @GET("Api/Token")
    Call<String> token(@Query("token") String token, @HeaderMap Map<String, String> headers);

    /**
     * Every entry of the map becomes one form field, so the caller decides which device fields are
     * sent.
     */
    @FormUrlEncoded
    @POST("Api/PushPhone")
    Call<String> pushPhone(@FieldMap Map<String, String> device);

    @GET("Api/Notification")
    Call<String> notification(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Member")
    Call<String> member(@Field("phone") String phone, @Field("vercode") String vercode, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Login")
    Call<String> login(@Field("phone") String phone, @Field("vercode") String vercode, @Field("idnumber") String idnumber, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Sms")
    Call<String> sms(@Field("phone") String phone, @Field("type") String type, @HeaderMap Map<String, String> headers);

    /**
     * Same path as helpPhone; this variant adds area_id to the query, while helpPhone sends only
     * type.
     */
    @GET("Api/HelpPhone")
    Call<String> helpPhoneLogin(@HeaderMap Map<String, String> headers, @Query("type") String type, @Query("area_id") String areaId);

    @GET("Api/HelpPhone")
    Call<String> helpPhone(@HeaderMap Map<String, String> headers, @Query("type") String type);

    @FormUrlEncoded
    @POST("Api/Addendum/check")
    Call<String> addendumCheck(@Field("phone") String phone, @Field("vercode") String vercode, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Addendum")
    Call<String> addendumPush(@Field("phone") String phone, @Field("name") String name, @Field("idnumber") String idnumber, @Field("branch") String branch, @HeaderMap Map<String, String> headers);

    /**
     * Shares its path with addendumCancel; only the HTTP method differs, GET reading the
     * submission and DELETE withdrawing it.
     */
    @GET("Api/Addendum/{id}")
    Call<String> addendumGet(@Path("id") String id, @HeaderMap Map<String, String> headers);

    @DELETE("Api/Addendum/{id}")
    Call<String> addendumCancel(@Path("id") String id, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/MemberBind")
    Call<String> memberBind(@Field("token") String token, @Field("idnumber") String idnumber, @Field("name") String name, @Field("area_code") String areaCode, @Field("is_register") String isRegister, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Experience")
    Call<String> experience(@Field("content") String content, @Field("news_id") String newsId, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Voice")
    Call<String> voice(@Field("content") String content, @HeaderMap Map<String, String> headers);

    @GET("Api/LifeServices")
    Call<String> lifeServices(@HeaderMap Map<String, String> headers);

    @GET("Api/Area")
    Call<String> getVillageInfo(@HeaderMap Map<String, String> headers);

    /**
     * Takes the same two fields as handleConfirm and differs from it only in the last path
     * segment.
     */
    @FormUrlEncoded
    @POST("Api/Phone/next")
    Call<String> handleNextStep(@Field("vercode") String vercode, @Field("phone") String phone, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("Api/Phone/confirm")
    Call<String> handleConfirm(@Field("vercode") String vercode, @Field("phone") String phone, @HeaderMap Map<String, String> headers);

    @GET("Api/Version")
    Call<String> version(@HeaderMap Map<String, String> headers);
}
