/*
 * Parses JSON text into an instance of a given class through one Gson made once when the class
 * loads and reused for every call.
 */
package com.example.ottweb.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for parsing server answers.
 */
public class GsonFactory {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }
}
