package com.zenratia.video.popup;

import android.app.Activity;

public class AppConstants {

    /**
     * The new screen slides in from the right while the old one slides out to the left.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * The closing screen slides out to the right while the one below slides in from the left.
     */
    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
