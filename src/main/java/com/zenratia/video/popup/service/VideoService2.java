/*
 * Runs a floating video player as a started foreground service: a layout is inflated into an
 * overlay window added through WindowManager, and its buttons, seek bar and gestures drive a
 * ServiceVideoView. onCreate sets the window parameters and the foreground notification, then
 * inflateview wires every control and adds the window. onStartCommand reads the "mode" extra,
 * installs the prepared listener that sizes the window and applies mute, and loads one of three
 * sources: the saved URL at pos2 when start_service2 is 400, the popup's selected URL, or the
 * full-screen player's URL. Next, previous, completion and error handling move currentSongIndex
 * through AppHelper.originalarrayvideos and record the loaded URL in previous_url_service2. Static
 * fields on this class and on PopupModeActivity carry state across closes and restarts, while two
 * main-thread handlers run a 100 ms progress task and a 20 s hide-controls task.
 */
package com.zenratia.video.popup.service;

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
import android.view.View.OnClickListener;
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

public class VideoService2  extends Service {
    /**
     * Notification id used by foregroundNotification when it posts the minimize notification. It
     * is kept apart from the 500 that startForeground uses.
     */
    protected int id = 6;
    /**
     * True means muted. The sound button flips it, and the prepared listener applies it to
     * whatever video is loaded next.
     */
    public boolean flag_volume;
    public static String url_service2 = "";
    String PopupMode = "";
    private View myView;
    private Notification notification;
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    LinearLayout bottom;
    RelativeLayout up_layout, videofrm;
    Button cross, mini, sound, home, play, forward, shuffle, backward, fullscreen;
    private Utilities utils;
    TextView currentTime, totaltime;
    SeekBar seek;
    ServiceVideoView video;
    Runnable mHideControlsTask;
    private Runnable mUpdateTimeTask;
    /**
     * Runs UpdateTimeTask. Its callbacks are removed by the seek bar listener and by onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs only LayoutTask, so cancelling the hide timer never cancels progress updates on the
     * other handler.
     */
    private Handler mHideHandler = new Handler(Looper.getMainLooper());
    /**
     * Measured once in onCreate and not refreshed afterwards. Entering fullscreen and the scale
     * gesture's height limit both use these values.
     */
    int screenheight, screenwidth;
    /**
     * Tracks whether orientationEnforcer has been started. The close button and onDestroy stop the
     * enforcer only when this is set.
     */
    boolean flag_fullscreen = false;
    /**
     * Set from the player in onPrepared. The fullscreen exit and the scale gesture use it to pick
     * portrait or landscape sizing, and the error listener compares the height with 1080.
     */
    int videoHeight;
    int videoWidth;
    /**
     * The minimize button sets this to 300. When onStartCommand finds 400, it resumes
     * previous_url_service2 at pos2 and then resets the value to 3.
     */
    public static int start_service2;
    public static String videourl;
    /**
     * Index into AppHelper.originalarrayvideos of the video that is loaded now.
     */
    private int currentSongIndex = 0;
    private boolean isShuffle = false;
    /**
     * URL of the video that is loaded now. The mute reload and the resume path read it back, and
     * every path that closes the popup clears it to null.
     */
    public static String previous_url_service2;
    public static String url1;
    /**
     * 1 normally, 2 after a playback error. Only the back button reads and resets it.
     */
    private int errorget = 1;
    /**
     * Playback position in milliseconds, saved when the popup is minimized and used for the seek
     * on resume.
     */
    public static int pos2;
    int windowType;
    private GestureDetector mGestureDetector;
    @Override
    public void onCreate() {
        super.onCreate();

        utils = new Utilities();

        // Before API 26 an app overlay uses TYPE_SYSTEM_ALERT. From API 26 on,
        // TYPE_APPLICATION_OVERLAY is the type the system accepts for app overlay windows.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        else {
            windowType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // NOT_FOCUSABLE keeps key input with the app underneath. NOT_TOUCH_MODAL passes touches
        // outside the popup to the windows behind it, and WATCH_OUTSIDE_TOUCH still reports those
        // outside touches as ACTION_OUTSIDE.
        this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,windowType,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // These are pixel sizes of the display as it is oriented when the service is created.
        this.screenwidth = windowManager.getDefaultDisplay().getWidth();
        this.screenheight = windowManager.getDefaultDisplay().getHeight();

        // The fullscreen and close buttons and onDestroy start and stop this enforcer.
        orientationEnforcer= new ScreenOrientationEnforcer(VideoService2.this);

        // With LEFT|CENTER gravity, params.x is an offset from the left edge and params.y an
        // offset from the vertical centre. The drag handler edits these offsets.
        this.params.gravity = Gravity.LEFT | Gravity.CENTER;


        this.wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        // inflateview ends with wm.addView(myView, params), so params and wm must already be set
        // at this point.
        inflateview();
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is recreated on each start, which the system accepts for an existing
                // id. setChannelId below replaces the package name that was passed to the builder
                // as its channel id.
                NotificationChannel notificationChannel = new NotificationChannel("id_product", "Product", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Notifications regarding our products");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setChannelId("id_product")
                        .build();
            }
            else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                notification = new NotificationCompat.Builder(this, getPackageName())

                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .build();
            }
            // Keeps the service in the foreground under notification id 500. Below API 14 this
            // call is skipped and notification stays null.
            startForeground(500, notification);
        }
        
    }

    ScreenOrientationEnforcer orientationEnforcer;

    /**
     * Inflates layout_popup, looks up each control, attaches every click, completion, error, touch
     * and seek listener, and finally adds the view as an overlay window. No video URI is set here;
     * onStartCommand loads the first one.
     */
    private void inflateview() {
        LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myView = inflate.inflate(R.layout.layout_popup, null);
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        video = this.myView.findViewById(R.id.vodView1);
        bottom = this.myView.findViewById(R.id.bottom);
        up_layout = this.myView.findViewById(R.id.up_layout);
        videofrm = this.myView.findViewById(R.id.videofrm);
        seek = this.myView.findViewById(R.id.mplayer_seekbar);
        // The seek bar works in percent, 0 to 100. UpdateTimeTask converts position to percent,
        // and onStopTrackingTouch converts percent back to milliseconds.
        seek.setProgress(0);
        seek.setMax(100);
        play = this.myView.findViewById(R.id.play_btn);
        forward = this.myView.findViewById(R.id.forword_btn);
        backward = this.myView.findViewById(R.id.backword_btn);
        fullscreen = this.myView.findViewById(R.id.fullscreenbtn);
        shuffle = this.myView.findViewById(R.id.suffle_btn);
        cross = this.myView.findViewById(R.id.cros);
        mini = this.myView.findViewById(R.id.mini);
        sound = this.myView.findViewById(R.id.sound);
        home = this.myView.findViewById(R.id.back);
        currentTime = this.myView.findViewById(R.id.mplayer_curpos);
        totaltime = this.myView.findViewById(R.id.mplayer_maxpos);


        // The playlist cursor starts at the index PopupModeActivity last selected. Next, previous,
        // error and completion handling all move from here.
        currentSongIndex = PopupModeActivity.current_position;
        // Only created here. onStartCommand and single taps post mHideControlsTask, and
        // updateProgressBar posts mUpdateTimeTask.
        mUpdateTimeTask = new UpdateTimeTask();
        mHideControlsTask = new LayoutTask();

        // Displaying Total Duration time

        long totalDuration = video.getDuration();
        // Displaying time completed playing
        long currentDuration = video.getCurrentPosition();

        currentTime.setText(utils.milliSecondsToTimer(currentDuration));
        totaltime.setText(utils.milliSecondsToTimer(totalDuration));

        play.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // The button shows the action the next tap will take: a play arrow while paused, a
                // pause icon while playing.
                if (video.isPlaying()) {
                    play.setBackgroundResource(R.drawable.play_arrow);
                    video.pause();
                } else {
                    play.setBackgroundResource(R.drawable.pause_1);
                    video.start();
                }

            }
        });
        fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Leaving fullscreen restores the same sizes onPrepared uses: 225x330 dp for
                    // portrait or square video and 310x200 dp for landscape. The fixed video size
                    // set on entry is left as it is.
                    if (flag_fullscreen) {
                        flag_fullscreen = false;
                        orientationEnforcer.stop();

                            fullscreen.setBackgroundResource(R.drawable.scale);
                      if(videoWidth<=videoHeight){
                          params.width = dpToPx(225);
                          params.height = dpToPx(330);
                            wm.updateViewLayout(myView, params);
                        }
                        else {
                          if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                              params.width = dpToPx(300);
                              params.height = dpToPx(210);
                              wm.updateViewLayout(myView, params);
                          }else {
                              params.width = dpToPx(310);
                              params.height = dpToPx(200);
                              wm.updateViewLayout(myView, params);
                          }
                        }
                    } else {
                        // Width and height are taken crosswise from the size measured in onCreate.
                        // For example, a 1080x2340 screen at density 3.0 gives width 2340 and
                        // height 1080 - 60 = 1020.
                        flag_fullscreen = true;
                        orientationEnforcer.start();
                        video.setFixedVideoSize(screenwidth, screenheight);
                        params.height =screenwidth-dpToPx(20);
                        params.width = screenheight;
                        fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                        wm.updateViewLayout(myView, params);
                    }

            }
        });
        cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancelling the pending hide first stops LayoutTask from running on views after
                // they are removed.
                mHideHandler.removeCallbacks(mHideControlsTask);
                if(flag_fullscreen) {
                    flag_fullscreen = false;
                    orientationEnforcer.stop();
                }
                // These static flags and the counter are how PopupModeActivity learns that this popup
                // was closed. Changing their values changes how PopupModeActivity behaves.
                PopupModeActivity.service_2 = true;
                VideoService2.previous_url_service2=null;
                PopupModeActivity.flag_check_popup3 = 4;
                PopupModeActivity.counter--;
                // The view is removed before stopSelf. onDestroy then cancels the progress task.
                wm.removeView(myView);
                stopSelf();

            }
        });
        // These three static flags are set each time the service creates its view, before any
        // control can be used.
        PopupModeActivity.service_1 = false;
        PopupModeActivity.service_2 = false;
        PopupModeActivity.service_3 = true;
        mini.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any step in this block throws, the remaining steps are skipped and the popup
                // stays on screen.
                mHideHandler.removeCallbacks(mHideControlsTask);
                try {
                    EUGeneralClass.ShowInfoToast(VideoService2.this, "You can open Popup from Notification!");
                    // The position is read while the player still exists, so a later start with
                    // start_service2 at 400 can seek back to it.
                    pos2 = video.getCurrentPosition();
                    VideoService2.start_service2 = 300;
                    // Posts the notification whose tap opens StartServiceActivity. It outlives
                    // this service.
                    foregroundNotification(1);
                    stopSelf();

                    wm.removeView(myView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag_volume set means muted. Muting works by flipping it and reloading the
                // current URL, seeking back to the saved position. The player is prepared again,
                // and the prepared listener applies the state, to this video and the next ones.
                flag_volume = !flag_volume;
                try {
                    // The position has to be captured before setVideoURI, because loading the same
                    // URL again restarts the player from the beginning.
                    int pos = video.getCurrentPosition();

                    video.setVideoURI(Uri.parse(VideoService2.previous_url_service2));
                    video.seekTo(pos);
                    video.start();
                } catch (Exception e) {
                }
            }

        });
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The old HomeActivity instance, held in a static field, is finished first.
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context, and CLEAR_TASK clears that task before HomeActivity starts.
                    if (HomeActivity.home_activity != null) {
                        HomeActivity.home_activity.finish();
                    }
                    Intent intent = new Intent(VideoService2.this,
                            HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    // Same close bookkeeping as the close button, except that flag_check_popup3 is
                    // left alone. The orientation enforcer is stopped by onDestroy if fullscreen
                    // was on.
                    PopupModeActivity.service_2 = true;
                    VideoService2.previous_url_service2 = null;
                    PopupModeActivity.counter--;
                    stopSelf();
                    wm.removeView(myView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        shuffle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the completion listener reads isShuffle. When it is on, playback moves to
                // the next entry in list order; when it is off, playback stops at the end of each
                // video.
                if (isShuffle) {
                    isShuffle = false;
                    shuffle.setBackgroundResource(R.drawable.shuffle_pop);
                    EUGeneralClass.ShowInfoToast(VideoService2.this, "Shuffle is OFF!");
                } else {
                    isShuffle = true;
                    shuffle.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
                    EUGeneralClass.ShowInfoToast(VideoService2.this, "Shuffle is ON!");
                }
            }
        });


        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // check for shuffle is ON or OFF, and for a playlist
                if (isShuffle && AppHelper.originalarrayvideos != null) {
                    // shuffle is on - play the next video
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                            currentSongIndex = currentSongIndex + 1;
                            previous_url_service2 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            seek.setProgress(0);
                            seek.setMax(100);
                            video.start();
                            updateProgressBar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // play first video
                        try {
                            url1 = AppHelper.originalarrayvideos.get(0);
                            currentSongIndex = 0;
                            previous_url_service2 = url1;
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
                // The icon is pause when auto-advance is on and play arrow when playback has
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
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // errorget is set to 2 here so the back button knows an error happened. The next
                // back press sets it back.
                errorget = 2;
                // A video 1080 pixels tall is retried once at the same index. Any other failure
                // skips to the next entry. At the last entry, the popup closes and the stored URL
                // is cleared.
                if(videoHeight==1080){
                    // Clearing the height means a second failure of this same video takes the skip
                    // branch instead of retrying forever.
                    videoHeight = 0;
                    try {
                        url1 = AppHelper.originalarrayvideos.get(currentSongIndex);
                        Uri uri = Uri.parse(url1);
                        previous_url_service2 = url1;
                        video.setVideoURI(uri);
                        seek.setProgress(0);
                        seek.setMax(100);
                        video.start();
                        updateProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // With 5 entries, an error at index 4 finds no next entry, so the popup
                    // closes.
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                            currentSongIndex = currentSongIndex + 1;
                            Uri uri = Uri.parse(url1);
                            previous_url_service2 = url1;
                            video.setVideoURI(uri);
                            seek.setProgress(0);
                            seek.setMax(100);
                            video.start();
                            updateProgressBar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        previous_url_service2 = null;
                        PopupModeActivity.service_2 = true;
                        PopupModeActivity.counter--;
                        stopSelf();
                        wm.removeView(myView);
                    }
                }

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an error skip, the index has moved one past the failed entry. For example,
                // a failure at 3 moves to 4, and a back press then steps to 3 and loads 2.
                if(errorget==2){
                    currentSongIndex=currentSongIndex-1;
                    errorget = 1;
                }
                if (AppHelper.originalarrayvideos != null) {
                    // At index 0 the previous entry wraps to the last one in the list.
                    if (currentSongIndex > 0) {
                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex - 1);
                            currentSongIndex = currentSongIndex - 1;
                            previous_url_service2 = url1;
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
                            previous_url_service2 = url1;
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

        forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.originalarrayvideos != null) {
                    // Next entry, wrapping to the first. With 4 entries and index 3, entry 0 is
                    // loaded.
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {

                        try {
                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                            currentSongIndex = currentSongIndex + 1;
                            previous_url_service2 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            seek.setProgress(0);
                            seek.setMax(100);
                            play.setBackgroundResource(R.drawable.pause_1);
                            video.start();
                            updateProgressBar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        url1 = AppHelper.originalarrayvideos.get(0);
                        currentSongIndex = 0;
                        video.setVideoURI(Uri.parse(url1));
                        previous_url_service2 = url1;
                        seek.setProgress(0);
                        seek.setMax(100);
                        play.setBackgroundResource(R.drawable.pause_1);
                        video.start();
                        updateProgressBar();
                    }
                }
            }
        });



        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());




        // Every event goes to both gesture detectors first, then drives the drag.
        // updatedParameters is the same object as params, so drags and resizes edit one shared set
        // of position and size fields.
        myView.setOnTouchListener(new View.OnTouchListener() {
            private WindowManager.LayoutParams updatedParameters = params;
            double x;
            double y;
            double pressedX;
            double pressedY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN records the window origin and the raw finger position. On
                        // each MOVE the origin plus the finger's travel becomes the new position;
                        // for example, x 100 with a press at raw 500 and a move to 560 gives x
                        // 160.
                        x = updatedParameters.x;
                        y = updatedParameters.y;

                        pressedX = event.getRawX();
                        pressedY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
                        updatedParameters.y = (int) (y + (event.getRawY() - pressedY));
                        wm.updateViewLayout(myView, updatedParameters);
                        break;
                    default:
                        break;

                }
                return false;
            }
        });

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Progress updates stop while the thumb is dragged, so the timer task does not
                // move it under the finger.
                mHandler.removeCallbacks(mUpdateTimeTask);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The chosen percent is turned into milliseconds of the current duration, the
                // player seeks there, and the timer is restarted.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = video.getDuration();
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                video.seekTo(currentPosition);

                // update timer progress again
                updateProgressBar();

            }
        });
        try {
            // If adding the window throws, the exception is only printed, and the service keeps
            // running with no window shown.
            this.wm.addView(myView, this.params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 225 dp at density
     * 2.0 gives 450.5, which becomes 450.
     */
    public int dpToPx(int sizeInDp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (sizeInDp * scale + 0.5f);
    }

    public void updateProgressBar() {
        // Each call posts another copy of a task that reposts itself every 100 ms. Calling it
        // while a copy is already queued leaves several copies running in parallel. Only the seek
        // bar listener and onDestroy remove them.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Hides both control bars only if both are currently shown; otherwise it shows both. isShown
     * also requires every ancestor to be visible and attached.
     */
    private  void togglevisibility(){

        if(((up_layout.isShown()) && (bottom.isShown()))){
            bottom.setVisibility(View.GONE);
            up_layout.setVisibility(View.GONE);
        }
        else {
            bottom.setVisibility(View.VISIBLE);
            up_layout.setVisibility(View.VISIBLE);
            bottom.invalidate();
            up_layout.invalidate();
        }
    }

    /**
     * Builds a notification whose tap launches StartServiceActivity through a PendingIntent with
     * request code 5. It is posted under the id field.
     */
    private void foregroundNotification(int id) {

        Intent notificationIntent = new Intent(this, StartServiceActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent for request code 5 and replaces its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("id_product", "Product", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Notifications regarding our products");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText("open popup video")
                        .setContentIntent(pendingIntent)
                        .setChannelId("id_product")
                        .build();
            }
            else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText("open popup video")
                        .setContentIntent(pendingIntent)
                        .build();
            }
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // AUTO_CANCEL removes the notification when it is tapped, and ONGOING_EVENT keeps it from
        // being swiped away.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Posted under its own id, this notification stays after stopSelf, while the foreground
        // notification under 500 goes away when the service stops.
        mNotificationManager.notify(this.id, notification);
    }

    private PendingIntent notificationIntent() {
        Intent intent = new Intent(this, StartServiceActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 6, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
       // A null intent makes getStringExtra throw. The catch then leaves PopupMode unchanged and
       // skips posting the first hide task.
       try {
           PopupMode = intent.getStringExtra("mode");
           // Controls hide themselves 20 seconds after each start command unless a tap reschedules
           // the hide.
           mHideHandler.postDelayed(mHideControlsTask,20000);
       }
       catch (Exception ex){
       }
        // The listener stays set, so it runs for every later setVideoURI as well: skips, wraps,
        // mute reloads and resumes.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                videoHeight =mediaPlayer.getVideoHeight();
                videoWidth =mediaPlayer.getVideoWidth();

                // Portrait or square video gets 225x330 dp. For example, 1080x1920 video at
                // density 2.0 gives 450x660 px.
                if(videoWidth<=videoHeight) {
                    Log.d("height==","ldcds");
                    params.width = dpToPx(225);
                    params.height = dpToPx(330);
                    wm.updateViewLayout(myView, params);
                }
                else {
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        params.width = dpToPx(300);
                        params.height = dpToPx(210);
                        wm.updateViewLayout(myView, params);
                    }else {
                        params.width = dpToPx(310);
                        params.height = dpToPx(200);
                        wm.updateViewLayout(myView, params);
                    }
                }

                sound.setBackgroundResource(flag_volume ? R.drawable.mute_blue_60 : R.drawable.volume_icon);
                // Applied on every prepare because reloading a URI creates a new player at its
                // default volume. A value of 0 silences both channels.
                mediaPlayer.setVolume(flag_volume ? 0 : 100, flag_volume ? 0 : 100);

            }
        });

        try {
            // Resume path: reload the URL stored before minimize and seek to the saved pos2.
            if (VideoService2.start_service2 == 400) {
                try {

                    video.setVideoURI(Uri.parse(VideoService2.previous_url_service2));
                    video.seekTo(pos2);
                    video.start();
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else {
                try {

                        // A null PopupMode, like any mode other than "popup", takes the fullscreen
                        // player's video.
                        if ("popup".equals(PopupMode)) {
                            url_service2 = AppHelper.selected_video_url;
                            VideoService2.previous_url_service2 = url_service2;
                            video.setVideoURI(Uri.parse(url_service2));
                        }
                        else {
                            // FullScreenPlayerActivity.url is a static field read at the moment
                            // the command arrives.
                            url_service2 = FullScreenPlayerActivity.url;
                            VideoService2.previous_url_service2 = url_service2;
                            video.setVideoURI(Uri.parse(url_service2));
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {

        }
        try {
            // In the resume case playback has already started above, so this block only resets the
            // flag to 3. That keeps a later start command from resuming the same way again.
            if (start_service2 == 400) {
                start_service2 = 3;



            }

            else {
            if ("popup".equals(PopupMode)) {
                video.start();
                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();
            }
            else
            {
                // Continues from the full-screen player's current position. If that view is null,
                // the exception is caught and printed, and playback does not start.
                int pos=FullScreenPlayerActivity.full_screen_video_view.getCurrentPosition();

                    video.seekTo(pos);


                video.start();
                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();
            }
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        // A popup that the system stops stays gone: its state lives in this process's statics.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // The progress task reposts itself, and the enforcer holds the orientation, until they
        // are released here, whichever way the popup closed.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (flag_fullscreen) {
            orientationEnforcer.stop();
        }
        super.onDestroy();
    }

    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * onScaleBegin takes the video view's current size, and each onScale multiplies it by the step
     * factor. A step is applied only while width stays above 100 dp and height below the screen
     * height.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private int mW;
        private int mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Compound assignment truncates to int at each step; for example, 400 times 1.1
            // becomes 440. mW and mH change even when the step is rejected, so the next step
            // starts from the rejected size.
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();

            if (videoHeight > videoWidth) {
                if ((mW > (dpToPx(100))) && (mH < screenheight)) {
                    video.setFixedVideoSize(mW, mH);
                    params.width = mW;
                    params.height = mH;
                    wm.updateViewLayout(myView, params);

                }
            }
            else {
                if ((mW > (dpToPx(100))) && (mH < screenheight)) {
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
            // The gesture starts from the video view's current pixel size, not from params, so any
            // gap between the window and the video view is not carried over.
            mW = video.getWidth();
            mH = video.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * Reads duration and position, formats both labels, sets the seek bar percent, and reposts
     * itself every 100 ms until a callback removal stops it.
     */
    class UpdateTimeTask implements Runnable {


        @Override
        public void run() {
            long totalDuration = video.getDuration();
            long currentDuration = video.getCurrentPosition();

            totaltime.setText(utils.milliSecondsToTimer(totalDuration));
            currentTime.setText(utils.milliSecondsToTimer(currentDuration));

            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seek.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);

        }
    }

       /**
        * onSingleTapConfirmed fires only when the tap is not the first half of a double tap. Each
        * tap resets the 20-second hide timer and then toggles the controls.
        */
       private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            mHideHandler.removeCallbacks(mHideControlsTask);
            mHideHandler.postDelayed(mHideControlsTask,20000);
            togglevisibility();
            return true;
        }
    }
    /**
     * Only hides the controls, and only when both bars are showing. If they are already hidden, a
     * late run leaves them hidden instead of toggling them back on.
     */
    class LayoutTask implements Runnable {

        @Override
        public void run() {
            if((up_layout.isShown()) && (bottom.isShown()))
            {
                togglevisibility();
            }
        }
    }
}
