/*
 * Stand-in for the voice assistant SDK's scene listener (the assistant is another program on
 * voice devices; its SDK is not available). Only the members the app implements.
 */
package com.telecom.speaker.scene;

import android.content.Intent;

public interface ISceneListener {
    /** A spoken command: the intent carries the extras "_scene" and "_command". */
    void onExecute(Intent intent);

    /** The commands this scene understands, as the JSON text the assistant registers. */
    String onQuery();
}
