package com.dramebex.fe_lite;

import android.app.Application;

/**
 * The application: keeps the running instance so TestController can reach the context and the
 * assets.
 */
public class MyApp extends Application {
    private static MyApp instance;

    static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
