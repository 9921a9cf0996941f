/*
 * Single shared instance, created eagerly, that hands out the Retrofit service. getService
 * compares the configured address with the one last used and builds a new service only when it
 * changed.
 */
package com.example.ottweb.net;

import com.example.ottweb.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the Retrofit ApiService for the content server. Each call answers an Observable of the
 * response text. The base URL is the server setting (AppConfig.getServer); the service is built
 * again when the setting changes.
 */
public class ApiManager {

    private static final ApiManager INSTANCE = new ApiManager();

    private String mBaseUrl;
    private ApiService mService;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so two threads cannot build two services or see mService and mBaseUrl from
     * different builds.
     */
    public synchronized ApiService getService() {
        String baseUrl = AppConfig.getServer();
        if (mService == null || !baseUrl.equals(mBaseUrl)) {
            // Retrofit requires the base URL to end in "/", as the default does; the scalars
            // converter turns each response body into a String.
            mService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            mBaseUrl = baseUrl;
        }
        return mService;
    }
}
