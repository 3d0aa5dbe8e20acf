/*
 * Keeps two boolean settings, multiple view and logging, in a private SharedPreferences file. They
 * are reached through a lazily created shared instance.
 */
package com.zenratia.video.popup.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSetting {

    private static AppSetting settings;
    private String VIDEO_TEXT_SETTINGS = "videosettings";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private String multipleview = "multipleview";
    private String log_flag = "log_flag";


    public AppSetting(Context ctx) {
        appSharedPrefs = ctx.getSharedPreferences(VIDEO_TEXT_SETTINGS,
            Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * The first caller's context builds the instance, and later calls reuse it and ignore their
     * context.
     */
    public static AppSetting getSettings(Context ctx) {
        if (settings == null) {
            settings = new AppSetting(ctx);
        }
        return settings;
    }


    public void setMultipleView(boolean MultipleView) {
        // commit writes synchronously on the calling thread, and the one editor is reused for
        // every write.
        prefsEditor.putBoolean(multipleview, MultipleView).commit();
    }
    public boolean getMultipleView() {
        // Defaults to true when never set, while the log flag defaults to false.
        return appSharedPrefs.getBoolean(multipleview, true);
    }

    public void setLog(boolean log) {
        prefsEditor.putBoolean(log_flag, log).commit();
    }
    public boolean getLog() {
        return appSharedPrefs.getBoolean(log_flag, false);
    }
}
