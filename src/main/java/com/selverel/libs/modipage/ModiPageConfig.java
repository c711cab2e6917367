package com.selverel.libs.modipage;

import android.graphics.Color;

/**
 * Plain settings holder; each field starts as null or light gray, so callers set only what they
 * use.
 */
public class ModiPageConfig {
    /** The name of your app */
    public String appName = null;
    
    /** The callback for executing custom action */
    public ModiPage.Delegate delegate = null;
    
    /** The highlight color in the News Feed screen */
    public int highlightColor = Color.LTGRAY;
    
    /** The package name for the "premium" version of the app, or null if there is none. */
    public String premiumPackageName = null;
    
    public ModiPageConfig() {
    }
}
