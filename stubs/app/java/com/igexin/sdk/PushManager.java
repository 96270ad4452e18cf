// Stand-in for the Getui push SDK, a push cloud the machines lack.
package com.igexin.sdk;

import android.content.Context;

/**
 * Registers nothing with a push cloud; the debug logger hears what it would have done.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        log("initialize " + context.getPackageName());
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
