/*
 * Registers this application instance with AppKeys as soon as the application is created.
 */
package com.selverel.libs.facedetector.Application;

import android.app.Application;

import com.selverel.utils.AppKeys;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppKeys.setApplication(this);
    }
}
