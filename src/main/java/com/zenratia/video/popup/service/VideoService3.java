/*
 * Runs a floating video player as a foreground service that draws its own window over other apps.
 * onCreate builds the overlay window parameters, calls inflateview to inflate the popup, wire its
 * controls and add it to the WindowManager, then posts the foreground notification. onStartCommand
 * picks the source: a saved position to resume, the URL chosen for popup mode, or the full-screen
 * player's URL and position. It then starts playback. Playback state is shared with
 * PopupModeActivity, AppHelper, FullScreenPlayerActivity and HomeActivity through public static
 * fields. Two main-looper handlers drive the UI: one refreshes the time labels and seek bar every
 * 100 ms, and the other hides the control bars 20 seconds after the last tap.
 */
package com.zenratia.video.popup.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.zenratia.video.popup.EUGeneralClass;
import com.zenratia.video.popup.R;
import com.zenratia.video.popup.activity.FullScreenPlayerActivity;
import com.zenratia.video.popup.activity.HomeActivity;
import com.zenratia.video.popup.activity.PopupModeActivity;
import com.zenratia.video.popup.activity.StartServiceActivity;
import com.zenratia.video.popup.classes.AppHelper;
import com.zenratia.video.popup.classes.ScreenOrientationEnforcer;
import com.zenratia.video.popup.classes.ServiceVideoView;
import com.zenratia.video.popup.classes.Utilities;

public class VideoService3 extends Service {

    /**
     * Layout parameters of the overlay window, shared by every resize path and by the drag
     * listener, which writes x and y into this same object.
     */
    private WindowManager.LayoutParams params;
    ServiceVideoView video;
    LinearLayout bottom;
    RelativeLayout up_layout;
    Button fullscreen,play,backward,forward,home,cross,shuffle,sound,mini;
    TextView currentTime, totaltime;
    /**
     * Started on entering full screen and stopped on leaving it, on the close button, or in
     * onDestroy if full screen is still on.
     */
    ScreenOrientationEnforcer orientationEnforcer;
    SeekBar seek;
    /**
     * Built first for startForeground, then replaced by the tappable notification that
     * foregroundNotification posts when the popup is minimized.
     */
    private Notification notification;
    /**
     * Id passed to notify for the minimize notification; startForeground uses 600, so the two
     * notifications are separate.
     */
    protected int id = 7;
    RelativeLayout videofrm;
    /**
     * Written only when onStartCommand loads a new video; track changes from the buttons,
     * completion or errors leave it unchanged.
     */
    public static String url_service3="";
    /**
     * Last playlist entry chosen by forward, back, completion or error handling.
     */
    public static String url1;
    public static String videourl;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * True while the popup fills the screen; the fullscreen button flips it, and it decides
     * whether onDestroy must stop the orientation enforcer.
     */
    boolean flag_fullscreen=false;
    private WindowManager wm;
    /**
     * Video width and height from onPrepared; they choose the window shape and feed the retry rule
     * in the error listener. Both stay 0 until the first video is prepared.
     */
    int w,h;
    String url;
    int windowType;
    /**
     * Measured once in onCreate, in the orientation current at that time, and used as the
     * full-screen size and as the height cap for pinch scaling.
     */
    int screenwidth, screenheight;
    private View myView;


    private Utilities utils;
    /**
     * Runs UpdateTimeTask on the main thread so it can touch the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mUpdateTimeTask;

    /**
     * Schedules LayoutTask, which hides the control bars after 20 seconds.
     */
    private Handler mHideHandler = new Handler(Looper.getMainLooper());
    Runnable mHideControlsTask;

    /**
     * Playback position in ms saved by the minimize button and used when onStartCommand resumes
     * with start_service3 equal to 600.
     */
    public static int pos3;
    /**
     * Start marker: this class writes 500 on minimize and 3 after a resume, and onStartCommand
     * treats 600 as a request to resume previous_url_service3 at pos3.
     */
    public static int start_service3;
    /**
     * Index into AppHelper.originalarrayvideos, seeded in inflateview from
     * PopupModeActivity.current_position and moved by forward, back, completion and error
     * handling.
     */
    private int currentSongIndex = 0;
    /**
     * 1 normally, 2 after a playback error; the back button reads it and resets it to 1.
     */
    private int errorget = 1;

    /**
     * Read only by the completion listener; the shuffle button flips it.
     */
    private boolean isShuffle = false;
    /**
     * URL of the video currently loaded; the sound button reloads it, the resume path starts it,
     * and every closing path except minimize sets it to null.
     */
    public static String previous_url_service3;
    /**
     * Value of the "mode" extra; "popup" selects AppHelper.selected_video_url, and any other
     * value, null included, selects the full-screen player's URL.
     */
    String PopupMode="";
    /**
     * False, meaning sound on, for each new service instance until the sound button is pressed.
     */
    public boolean flag_volume;
    @Override
    public void onCreate() {
        super.onCreate();

        utils = new Utilities();
        // Overlays use TYPE_SYSTEM_ALERT before Android O; from O on, windows drawn over other
        // apps must use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Starts at WRAP_CONTENT until onPrepared sets a size. NOT_FOCUSABLE keeps key input with
        // the app underneath, and NOT_TOUCH_MODAL lets touches outside the popup reach other
        // windows.
        this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);


        // A local that shadows the wm field; it is used only to read the display size.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // For example, a 1080 by 2340 portrait screen gives screenwidth 1080 and screenheight
        // 2340, whatever orientation is used later.
        screenwidth = wm.getDefaultDisplay().getWidth();
        screenheight = wm.getDefaultDisplay().getHeight();
        orientationEnforcer = new ScreenOrientationEnforcer(VideoService3.this);

        // With LEFT and CENTER_VERTICAL gravity, params.x is measured from the left edge and
        // params.y from the vertical centre, so a drag that adds 0 to y keeps the popup centred.
        this.params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        // inflateview needs this field for addView, so it must be set before the call below.
        this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Inflates the view, wires every listener and adds the popup window; the video source is
        // set later, in onStartCommand.
        inflateview();


        // Created after inflateview, so it replaces the detector made there; the touch listener
        // reads the field on each event and so uses this one.
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channel "id_product" with high importance; foregroundNotification creates it
                    // again, and creating a channel that already exists does not fail.
                    NotificationChannel channel = new NotificationChannel("id_product", "Product", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("Notifications regarding our products");
                    channel.enableLights(true);
                    channel.setLightColor(Color.WHITE);
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                    // The builder is given the package name as its channel, but setChannelId then
                    // switches the notification to "id_product", the channel created above.
                    notification = new NotificationCompat.Builder(this, getPackageName())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setChannelId("id_product")
                            .build();

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    notification = new NotificationCompat.Builder(this, getPackageName())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .build();
                }
                // Promotes the service to the foreground with notification id 600 as soon as the
                // popup exists.
                startForeground(600, notification);


            }

    }

    /**
     * Inflates the popup layout, finds its views and attaches all listeners. It runs once, from
     * onCreate, and ends by adding the view to the overlay window.
     */
    private void inflateview() {



        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated with no parent because the view becomes the root of its own overlay
                // window rather than part of a view tree.
                this.myView = layoutInflater.inflate(R.layout.layout_popup, null);
                mScaleGestureDetector = new ScaleGestureDetector(VideoService3.this, new MyScaleGestureListener());
                this.video = myView.findViewById(R.id.vodView1);
                this.bottom = myView.findViewById(R.id.bottom);
                this.up_layout = myView.findViewById(R.id.up_layout);
                this.videofrm = myView.findViewById(R.id.videofrm);
                seek = myView.findViewById(R.id.mplayer_seekbar);
                // Progress is a percentage: 0 to 100 of the video's duration.
                seek.setProgress(0);
                seek.setMax(100);


                play = myView.findViewById(R.id.play_btn);
                forward = myView.findViewById(R.id.forword_btn);
                backward = myView.findViewById(R.id.backword_btn);
                fullscreen = myView.findViewById(R.id.fullscreenbtn);
                shuffle = myView.findViewById(R.id.suffle_btn);
                cross=myView.findViewById(R.id.cros);
                mini=myView.findViewById(R.id.mini);
                sound=myView.findViewById(R.id.sound);
                home=myView.findViewById(R.id.back);

                currentTime = myView.findViewById(R.id.mplayer_curpos);
        totaltime = myView.findViewById(R.id.mplayer_maxpos);
        // Starts navigation from the playlist index that PopupModeActivity last recorded.
        currentSongIndex = PopupModeActivity.current_position;
        mUpdateTimeTask = new VideoService3.UpdateTimeTask();
        mHideControlsTask = new VideoService3.LayoutTask();

        // Runs before any video is set; UpdateTimeTask rewrites both labels once playback begins.
        long totalDuration = video.getDuration();
        long currentDuration = video.getCurrentPosition();

        currentTime.setText(utils.milliSecondsToTimer(currentDuration));
        totaltime.setText(utils.milliSecondsToTimer(totalDuration));

                // Toggles on isPlaying, and the icon shows the next action: play_arrow while
                // paused, pause_1 while playing.
                play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (video.isPlaying()) {
                            play.setBackgroundResource(R.drawable.play_arrow);
                            video.pause();
                        } else {
                            play.setBackgroundResource(R.drawable.pause_1);
                            video.start();

                        }
                    }
                });
                fullscreen.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Leaving full screen restores the same size onPrepared chose from the
                        // video shape.
                        if (flag_fullscreen) {
                            flag_fullscreen = false;
                            orientationEnforcer.stop();
                            fullscreen.setBackgroundResource(R.drawable.scale);
                            // Portrait or square video gets 225 by 330 dp; at density 2 that is
                            // 450 by 660 px.
                            if (w <= h) {
                                params.width = dpToPx(225);
                                params.height = dpToPx(330);

                                wm.updateViewLayout(myView, params);
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                params.width = dpToPx(300);
                                params.height = dpToPx(210);

                                wm.updateViewLayout(myView, params);
                            } else {
                                params.width = dpToPx(310);
                                params.height = dpToPx(200);
                                wm.updateViewLayout(myView, params);
                            }

                        } else {
                            flag_fullscreen = true;
                            orientationEnforcer.start();

                            // Fills the video area with the full screen size measured in onCreate.
                            video.setFixedVideoSize(screenwidth, screenheight);

                            // Width and height are swapped relative to the creation-time
                            // measurements: a 1080 by 2340 screen gives a window 2340 wide and
                            // 1080 minus dpToPx(20) high.
                            params.height = screenwidth - dpToPx(20);
                            params.width = screenheight;
                            fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);

                            wm.updateViewLayout(myView, params);


                        }
                    }
                });

                // Closes the popup for good: control timers, the orientation lock and the shared
                // counters are released before the window goes.
                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Stops the pending hide task so it cannot run against a view that is
                        // being removed.
                        mHideHandler.removeCallbacks(mHideControlsTask);
                        if (flag_fullscreen) {
                            flag_fullscreen = false;
                            orientationEnforcer.stop();

                        }
                        // Sets service_3 true, clears the loaded URL and lowers counter by one;
                        // home and the end-of-list error path do the same, but only this path also
                        // resets flag_check_popup4 to 0.
                        PopupModeActivity.service_3=true;
                        previous_url_service3=null;
                        PopupModeActivity.flag_check_popup4=0;
                        PopupModeActivity.counter--;

                        // Removes the overlay window; stopSelf then leads to onDestroy, which
                        // cancels the progress task.
                        wm.removeView(myView);

                        stopSelf();


                    }
                });
                // Each popup instance clears all three service flags on creation; its closing
                // paths set service_3 back to true.
                PopupModeActivity.service_1=false;
                PopupModeActivity.service_2=false;
                PopupModeActivity.service_3=false;

                // Minimizes: the position is saved, a notification is posted that reopens the
                // popup through StartServiceActivity, and this window closes.
                mini.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View view) {

                        mHideHandler.removeCallbacks(mHideControlsTask);
                        try {
                            EUGeneralClass.ShowInfoToast(VideoService3.this, "You can open Popup from Notification!");

                            // Saved here so a later start with start_service3 equal to 600 can
                            // resume from this position.
                            pos3 = video.getCurrentPosition();
                            start_service3 = 500;
                            // Posts the notification with id 7; it stays after this service stops.
                            foregroundNotification(1);
                            stopSelf();
                                wm.removeView(myView);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                sound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // flag_volume true means muted; each press flips it.
                        flag_volume = !flag_volume;
                        try{
                            // The reload makes the prepared listener run again and apply the new
                            // volume; playback at 42 s resumes at 42 s with sound on or off.
                            int pos = video.getCurrentPosition();
                            video.setVideoURI(Uri.parse(previous_url_service3));
                            video.seekTo(pos);
                            video.start();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Finishes any running home screen instance so that the new one starts
                            // fresh.
                            if(HomeActivity.home_activity != null) {
                                HomeActivity.home_activity.finish();
                            }

                            Intent intent = new Intent(VideoService3.this,HomeActivity.class);
                            // NEW_TASK is required to start an activity from a service, and with
                            // CLEAR_TASK the task is emptied before HomeActivity starts.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Releases the same shared state as the close button, without
                            // resetting flag_check_popup4.
                            PopupModeActivity.service_3 = true;
                            previous_url_service3 = null;
                            PopupModeActivity.counter--;

                            stopSelf();
                            wm.removeView(myView);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

                // Steps to the next playlist entry, wrapping from the last entry to the first.
                forward.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // With no playlist the button does nothing.
                        if (AppHelper.originalarrayvideos != null) {
                            // With 5 entries, index 3 moves to 4, and index 4 wraps to 0 in the
                            // else branch.
                            if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                                try {
                                    url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                                    currentSongIndex = currentSongIndex + 1;
                                    previous_url_service3 = url1;
                                    video.setVideoURI(Uri.parse(url1));

                                    seek.setProgress(0);
                                    seek.setMax(100);
                                    play.setBackgroundResource(R.drawable.pause_1);
                                    video.start();
                                    // Restarts the 100 ms refresh for the new video.
                                    updateProgressBar();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                url1 = AppHelper.originalarrayvideos.get(0);
                                currentSongIndex = 0;
                                video.setVideoURI(Uri.parse(url1));
                                previous_url_service3 = url1;

                                seek.setProgress(0);
                                seek.setMax(100);
                                play.setBackgroundResource(R.drawable.pause_1);
                                video.start();
                                updateProgressBar();
                            }
                        }
                    }
                });


                // Steps to the previous playlist entry, wrapping from the first entry to the last.
                backward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (errorget == 2) {
                            currentSongIndex = currentSongIndex - 1;
                            errorget = 1;
                        }
                        if (AppHelper.originalarrayvideos != null) {
                            // With 5 entries, index 2 moves to 1, and index 0 wraps to 4 in the
                            // else branch.
                            if (currentSongIndex > 0) {
                                try {
                                    url1 = AppHelper.originalarrayvideos.get(currentSongIndex - 1);
                                    currentSongIndex = currentSongIndex - 1;
                                    previous_url_service3 = url1;
                                    video.setVideoURI(Uri.parse(url1));

                                    seek.setProgress(0);
                                    seek.setMax(100);
                                    video.start();
                                    play.setBackgroundResource(R.drawable.pause_1);
                                    updateProgressBar();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    url1 = AppHelper.originalarrayvideos.get(AppHelper.originalarrayvideos.size() - 1);
                                    previous_url_service3 = url1;
                                    video.setVideoURI(Uri.parse(url1));

                                    seek.setProgress(0);
                                    seek.setMax(100);
                                    video.start();
                                    updateProgressBar();
                                    currentSongIndex = AppHelper.originalarrayvideos.size() - 1;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });

                // Only flips isShuffle and its icon; the completion listener reads the flag when a
                // video ends.
                shuffle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isShuffle) {
                            isShuffle = false;
                            shuffle.setBackgroundResource(R.drawable.shuffle_pop);
                            EUGeneralClass.ShowInfoToast(VideoService3.this, "Shuffle is OFF!");
                        } else {
                            isShuffle = true;
                            shuffle.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
                            EUGeneralClass.ShowInfoToast(VideoService3.this, "Shuffle is ON!");


                        }
                    }
                });

                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // Shuffle here means advancing in order with wrap-around, not a random
                        // pick; with it off playback stops after the item and the play icon is
                        // restored, as it is with no playlist.
                        if (isShuffle && AppHelper.originalarrayvideos != null) {

                            if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                                try {
                                    url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                                    currentSongIndex = currentSongIndex + 1;
                                    previous_url_service3 = url1;
                                    video.setVideoURI(Uri.parse(url1));

                                    seek.setProgress(0);
                                    seek.setMax(100);
                                    video.start();
                                    updateProgressBar();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    url1 = AppHelper.originalarrayvideos.get(0);
                                    currentSongIndex = 0;
                                    previous_url_service3 = url1;
                                    video.setVideoURI(Uri.parse(url1));

                                    seek.setProgress(0);
                                    seek.setMax(100);
                                    video.start();
                                    updateProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }


                        // The icon shows pause when the next entry started and play when playback
                        // stopped.
                        if (isShuffle) {
                            play.setBackgroundResource(R.drawable.pause_1);

                        } else {
                            play.setBackgroundResource(R.drawable.play_arrow);

                        }

                    }
                });

                video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        errorget = 2;
                        // Only a video height of exactly 1080 retries the same index, once; other
                        // errors skip forward, and at the end of the list the popup closes.
                        // errorget = 2 makes the next back press step one further back.
                        if (h == 1080) {
                            h = 0;
                            try {
                                url1 = AppHelper.originalarrayvideos.get(currentSongIndex);
                                Uri pp = Uri.parse(url1);
                                previous_url_service3 = url1;
                                video.setVideoURI(pp);

                                seek.setProgress(0);
                                seek.setMax(100);
                                video.start();
                                updateProgressBar();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            // At the last index there is nothing to skip to, so the popup closes
                            // with the same shared-state updates as the close button.
                            if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                                try {
                                    url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                                    currentSongIndex = currentSongIndex + 1;
                                    Uri pp = Uri.parse(url1);
                                    previous_url_service3 = url1;
                                    video.setVideoURI(pp);

                                    seek.setProgress(0);
                                    seek.setMax(100);
                                    video.start();
                                    updateProgressBar();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                previous_url_service3 = null;
                                PopupModeActivity.service_3 = true;
                                PopupModeActivity.counter--;
                                stopSelf();
                                wm.removeView(myView);

                            }
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
                // Replaces the detectors built earlier; onCreate then replaces the gesture
                // detector once more.
                mScaleGestureDetector = new ScaleGestureDetector(VideoService3.this, new MyScaleGestureListener());
                mGestureDetector = new GestureDetector(VideoService3.this, new MySimpleOnGestureListener());


                /** This is for the movement of popup window */

                myView.setOnTouchListener(new View.OnTouchListener() {
                    // An alias of params, not a copy, so a drag moves the same parameters the
                    // resize code writes.
                    WindowManager.LayoutParams updatedParameters = params;
                    double x;
                    double y;
                    double pressedX;
                    double pressedY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Both detectors see every event before the drag logic, so taps and
                        // pinches work alongside dragging.
                        mGestureDetector.onTouchEvent(event);
                        mScaleGestureDetector.onTouchEvent(event);
                        switch (event.getAction()) {
                            // Records the window origin and the finger's screen position at the
                            // start of a drag.
                            case MotionEvent.ACTION_DOWN:
                                x = updatedParameters.x;
                                y = updatedParameters.y;

                                pressedX = event.getRawX();
                                pressedY = event.getRawY();

                                break;
                            case MotionEvent.ACTION_MOVE:


                                // Offsets use raw screen coordinates, so moving the window does
                                // not shift the reference; a window at x 50 pressed at raw x 300
                                // and dragged to 360 moves to x 110.
                                double offsetX = event.getRawX() - pressedX;
                                double offsetY = event.getRawY() - pressedY;
                                updatedParameters.x = (int) (x + offsetX);
                                updatedParameters.y = (int) (y + offsetY);

                                wm.updateViewLayout(myView, updatedParameters);


                            default:
                                break;
                        }
                        return false;
                    }
                });

                // Seeks only when the finger lifts; during the drag the refresh is paused so it
                // does not move the thumb back.
                seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Clears the task before posting it again in updateProgressBar, so only one
                    // copy keeps running.
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    int totalDuration = video.getDuration();
                    // Converts the bar's percentage to a position in ms using the video's total
                    // duration.
                    int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                    video.seekTo(currentPosition);
                    updateProgressBar();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    mHandler.removeCallbacks(mUpdateTimeTask);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromTouch) {

                }
            });


        // If adding the window throws, the exception is printed and the service keeps running
        // without a visible popup.
        try {
                    wm.addView(myView, params);
                } catch (Exception e) {
                    e.printStackTrace();

                }




    }


    /**
     * Turns dp into pixels with rounding: 100 dp at density 2.75 gives (int)(275 + 0.5) = 275 px.
     */
    public int dpToPx(int value) {

        float density = getResources().getDisplayMetrics().density;

        return (int) (value * density + 0.5f);

    }



    /**
     * Posts the first refresh 100 ms from now; UpdateTimeTask then reposts itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes both time labels and the seek bar from the video every 100 ms until it is removed
     * in onDestroy or while the seek bar is dragged.
     */
    class UpdateTimeTask implements Runnable {

        @Override
        public void run() {
            long totalDuration = video.getDuration();
            long currentDuration = video.getCurrentPosition();

            totaltime.setText(utils.milliSecondsToTimer(totalDuration));
            currentTime.setText(utils.milliSecondsToTimer(currentDuration));

            // Progress is the current position as a percentage of the total, which fits the 0 to
            // 100 range set on the bar.
            seek.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));

            mHandler.postDelayed(this, 100);
        }

    }

    /**
     * Hides the bars only if both are showing, so a timer that fires after the bars were hidden
     * leaves them hidden.
     */
    class LayoutTask implements Runnable {

        @Override
        public void run() {
            if (up_layout.isShown() && bottom.isShown()) {
                togglevisibility();
            }
        }

    }


    /**
     * isShown needs the view and all its ancestors to be visible and attached; if either bar is
     * hidden, both are shown again.
     */
    private void togglevisibility() {


        if (up_layout.isShown() && bottom.isShown()) {


            bottom.setVisibility(View.GONE);
            up_layout.setVisibility(View.GONE);


        } else {

            bottom.setVisibility(View.VISIBLE);
            up_layout.setVisibility(View.VISIBLE);
            bottom.invalidate();
            up_layout.invalidate();


        }
    }

    /**
     * Resizes the window with a pinch: onScaleBegin takes the video view's current size, and each
     * onScale step multiplies it by the step's factor.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private int mH;

        private int mW;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The compound assignment casts back to int, so 400 times 1.1 gives 440.
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();

            if (h > w) {

                // Both branches apply the same bounds: at density 2 the width must exceed 200 px
                // and the height must stay below the screen height from onCreate, otherwise the
                // step is ignored.
                if (mW > dpToPx(100) && mH < screenheight) {

                    video.setFixedVideoSize(mW, mH);
                    params.width = mW;
                    params.height = mH;
                    wm.updateViewLayout(myView, params);
                }
            } else {
                if (mW > dpToPx(100) && mH < screenheight) {
                    video.setFixedVideoSize(mW, mH);
                    params.width = mW;
                    params.height = mH;
                    wm.updateViewLayout(myView, params);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            mW = video.getWidth();
            mH = video.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The progress task reposts itself, and the enforcer holds the orientation, until they
        // are released here, whichever way the popup closed.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // The lock is held only in full screen, so it is released only then.
        if (flag_fullscreen) {
            orientationEnforcer.stop();
        }
        super.onDestroy();
    }


    /**
     * Can run more than once on the same instance; each call replaces the prepared listener and
     * loads a source chosen from start_service3 and the "mode" extra.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{

            // A null intent throws here; the exception is caught, and in that case the 20 second
            // hide task is not scheduled.
            PopupMode = intent.getStringExtra("mode");
            mHideHandler.postDelayed(mHideControlsTask, 20000);
        } catch (Exception e){
            e.printStackTrace();
        }

        // This one prepared listener serves every video, and applies the sound button's state.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Stored for the fullscreen button and for the retry rule in the error listener.
                h = mp.getVideoHeight();
                w = mp.getVideoWidth();


                // Landscape video gets a wide window of 310 by 200 dp, and portrait or square
                // video a tall one of 225 by 330 dp.
                if (w > h) {


                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        params.width = dpToPx(300);
                        params.height = dpToPx(210);
                        wm.updateViewLayout(myView, params);
                    } else {
                        params.width = dpToPx(310);
                        params.height = dpToPx(200);
                        wm.updateViewLayout(myView, params);
                    }
                } else {
                    Log.d("height==", "ldcds");
                    params.width = dpToPx(225);
                    params.height = dpToPx(330);
                    wm.updateViewLayout(myView, params);

                }
                // The mute state holds on every preparation, including after a track change.
                sound.setBackgroundResource(flag_volume ? R.drawable.mute_blue_60 : R.drawable.volume_icon);
                mp.setVolume(flag_volume ? 0 : 100, flag_volume ? 0 : 100);
            }
        });




        try {
            // Resume path: the URL and position saved at minimize are restored and playback starts
            // at once.
            if (start_service3 == 600) {
                video.setVideoURI(Uri.parse(previous_url_service3));
                video.seekTo(pos3);
                video.start();

                updateProgressBar();
            } else if ("popup".equals(PopupMode)) {
                previous_url_service3 = AppHelper.selected_video_url;
                url_service3 = AppHelper.selected_video_url;
                video.setVideoURI(Uri.parse(AppHelper.selected_video_url));
            } else {
                // Any other mode takes the full-screen player's URL; the catch below drops any
                // exception from choosing the source without printing it.
                previous_url_service3 = FullScreenPlayerActivity.url;
                url_service3 = FullScreenPlayerActivity.url;

                video.setVideoURI(Uri.parse(FullScreenPlayerActivity.url));


            }
        } catch (Exception e){
        }

        try {
            // Resetting to 3 makes sure a later start does not resume the old position again.
            if (start_service3 == 600) {

                start_service3 = 3;
            } else if ("popup".equals(PopupMode)) {
                video.start();

                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();
            } else {
                // Continues from where the full-screen player's view stands, then plays from there
                // with the bar reset.
                video.seekTo(FullScreenPlayerActivity.full_screen_video_view.getCurrentPosition());

                video.start();

                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A popup that the system stops stays gone: its state lives in this process's statics.
        return START_NOT_STICKY;
    }

    /**
     * Builds an intent that opens StartServiceActivity with request code 7; FLAG_CANCEL_CURRENT
     * cancels any earlier pending intent with the same code before creating this one.
     */
    private PendingIntent notificationIntent() {
        Intent resultIntent = new Intent(this, StartServiceActivity.class);
        PendingIntent intent = PendingIntent.getActivity(this, 7, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return intent;

    }

    /**
     * Builds and posts the minimize notification with id 7; tapping it opens StartServiceActivity,
     * which reopens the popup.
     */
    @SuppressLint("WrongConstant")
    private void foregroundNotification(int i) {
        String toast = "open popup video";

        Intent intent = new Intent(VideoService3.this, StartServiceActivity.class);
        // NEW_TASK is required when a service starts an activity; CLEAR_TOP brings an existing
        // instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 5 with FLAG_UPDATE_CURRENT keeps a single pending intent and refreshes its
        // extras on each minimize.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(VideoService3.this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("id_product", "Product", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Notifications regarding our products");
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText(toast)
                        .setContentIntent(pendingIntent)
                        .setChannelId("id_product")
                        .build();

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText(toast)
                        .setContentIntent(pendingIntent)
                        .build();
            }

        }
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // ONGOING keeps the notification from being swiped away, and AUTO_CANCEL removes it when
        // it is tapped.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(id, notification);
    }


    /**
     * A confirmed single tap, meaning not part of a double tap, shows or hides the control bars
     * and restarts the 20 second hide timer.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // Removing before posting leaves only one pending hide task, so the bars stay up for 20
        // seconds after the latest tap.
        mHideHandler.removeCallbacks(mHideControlsTask);
        mHideHandler.postDelayed(mHideControlsTask, 20000);
        togglevisibility();

        return true;
    }

}


}
