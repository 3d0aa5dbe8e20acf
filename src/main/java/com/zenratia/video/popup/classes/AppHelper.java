package com.zenratia.video.popup.classes;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

import java.util.ArrayList;
import java.util.List;

/**
 * Static fields shared across the process; they are lost when the process is killed.
 */
public class AppHelper extends Application {

    public static List<String> originalarrayvideos;
    public static List<String> shufflearrayvideos;
    public static ArrayList<MediaObject> original_array_videos;
    public static ArrayList<MediaObject> shuffle_array_videos;

    public static String activity = "";
    public static String selected_video_url;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen reads its ad flags from FastSave, so it is ready before the first one opens.
        FastSave.init(this);
    }

}
