/*
 * Holds one static Application reference, which BaseApplication.onCreate sets, so code without a
 * Context can reach it; getApplication returns null until then.
 */
package com.dorlatro.plan;

import android.app.Application;

public class ApplicationHolder {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }
}
