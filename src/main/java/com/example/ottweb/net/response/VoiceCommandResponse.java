/*
 * Keeps three sections of a reply as raw Gson JsonObject trees, whose keys are read later.
 */
package com.example.ottweb.net.response;

import com.google.gson.JsonObject;

public class VoiceCommandResponse {

    public JsonObject voice_commands;
    public JsonObject function;
    public JsonObject voice_feedback;

}
