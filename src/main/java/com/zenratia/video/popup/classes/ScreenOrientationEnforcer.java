/*
 * Requests landscape orientation by adding an invisible overlay view whose layout carries a
 * landscape screenOrientation. start adds the view to the window manager and stop removes it.
 * start must come before stop, since removing a view that was never added fails.
 */
package com.zenratia.video.popup.classes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ScreenOrientationEnforcer {
    private final WindowManager windows;
    private final View view;

    public ScreenOrientationEnforcer(Context context) {
        windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
    }

    public void start() {
        windows.addView(view, generateLayout());
        view.setVisibility(View.VISIBLE);
    }

    public void stop() {
        windows.removeView(view);
    }

    // Zero-sized, transparent overlay whose only job is to request landscape orientation
    private WindowManager.LayoutParams generateLayout() {
        // Below Android O the system alert type is used, and from O on apps must use the
        // application overlay type. Either type needs the overlay permission.
        final int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        final WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        p.width = 0;
        p.height = 0;
        p.alpha = 0f;
        p.gravity = Gravity.CENTER;
        p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return p;
    }
}
