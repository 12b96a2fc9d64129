/*
 * Application subclass whose onCreate only calls super and does no startup work of its own.
 */
package com.lorvera.sharpmony;

import android.app.Application;

public class Sharpmony extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
