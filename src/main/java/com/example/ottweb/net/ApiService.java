/*
 * Retrofit interface mapping methods to server endpoints. Relative paths resolve against the base
 * URL of the Retrofit instance, while the two methods taking @Url go to whatever absolute address
 * the caller passes. @QueryMap places the parameters in the URL query even on POST, leaving the
 * body empty. Every method returns the raw body as Observable<String>, so parsing is left to
 * callers.
 */
package com.example.ottweb.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {


    @POST("song.jsp")
    Observable<String> getSongInfo(@QueryMap Map<String, String> param);

    @POST("interface/quku/getCmdconfig.jsp")
    Observable<String> getVoiceCommand(@QueryMap Map<String, String> param);

    /**
     * Retrofit URL-encodes the channel value before substituting it into {channel}.
     */
    @POST("interface/{channel}/isGoOrder.jsp")
    Observable<String> getOrderInfo(@Path("channel") String channel, @QueryMap Map<String, String> param);

    @POST("interface/versionInfo.jsp")
    Observable<String> getVersionInfo(@QueryMap Map<String, String> param);

    @POST("interface/operationLog.jsp")
    Observable<String> operationLog(@QueryMap Map<String, String> param);

    @POST
    Observable<String> getGuangdongCardId(@Url String url, @Body RequestBody body);

    @GET
    Observable<String> getGuangdongDevNo(@Url String devno);

}
