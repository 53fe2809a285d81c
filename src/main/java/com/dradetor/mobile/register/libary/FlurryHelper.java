/*
 * Static helpers that start Flurry analytics for an API key, with uncaught-exception capture,
 * background-session metrics and verbose logging, and end the session for a context.
 */
package com.dradetor.mobile.register.libary;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlurryHelper {


    public static void startLoging(Context context, String apiKey) {
        FlurryAgent.Builder flurryAgentBuilder = new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE);
                flurryAgentBuilder.build(context,apiKey);
    }

    public static void stopLoging(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
