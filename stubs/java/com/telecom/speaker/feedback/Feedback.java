/*
 * Stand-in for the voice assistant SDK's Feedback (the assistant is another program on voice
 * devices; its SDK is not available). begin(Intent) takes the command being answered;
 * feedback(text, type) hands the answer back to the assistant as a broadcast ACTION_FEEDBACK
 * ("com.telecom.speaker.action.FEEDBACK") with extras "_scene", "_command" (from the command),
 * "text" and "type", and logs it.
 */
package com.telecom.speaker.feedback;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Feedback {
    private static final String TAG = "Feedback";
    public static final String ACTION_FEEDBACK = "com.telecom.speaker.action.FEEDBACK";

    private final Context mContext;
    private Intent mCommand;

    public Feedback(Context context) {
        mContext = context;
    }

    public void begin(Intent intent) {
        mCommand = intent;
    }

    public void feedback(String text, int type) {
        Log.d(TAG, "feedback type = " + type + ", text = " + text);
        Intent intent = new Intent(ACTION_FEEDBACK);
        if (mCommand != null) {
            intent.putExtra("_scene", mCommand.getStringExtra("_scene"));
            intent.putExtra("_command", mCommand.getStringExtra("_command"));
        }
        intent.putExtra("text", text);
        intent.putExtra("type", type);
        mContext.sendBroadcast(intent);
    }
}
