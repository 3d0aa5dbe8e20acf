/*
 * Plays a video in a draggable floating overlay window, with controls to play or pause, step
 * through a playlist, shuffle, mute, resize, minimize to a notification and close. onCreate picks
 * the overlay window type, builds the shared layout params, wires the view through inflateview and
 * goes foreground. onStartCommand then chooses a source from static fields (a resumed minimize,
 * the selected popup video, or the full-screen player's URL and position) and starts playback.
 * Playlist steps walk AppHelper.originalarrayvideos by currentSongIndex and record each new URI in
 * previous_url_service1 for mute and resume. State reaches the activities through public static
 * fields, and a self-reposting 100 ms task keeps the time labels and seek bar current until
 * onDestroy removes it.
 */
package com.zenratia.video.popup.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

/**
 * Implements the seek bar listener so that dragging the thumb pauses the progress task, and
 * releasing it seeks the video and restarts the task.
 */
public class VideoService1 extends Service implements SeekBar.OnSeekBarChangeListener {
    ServiceVideoView video;
    ScreenOrientationEnforcer orientationEnforcer;
    /**
     * Both handlers post to the main looper, so their runnables can touch views; mHandler runs the
     * progress refresh and mHideHandler runs the 20-second auto-hide of the control bars.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Handler mHideHandler = new Handler(Looper.getMainLooper());
    Button play, forward, backward, cross, sound, mini, shuffle, fullscreen,home;
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    private View myView;
    /**
     * w holds the video width from the last onPrepared, and the static h holds its height; the
     * full-screen toggle, the pinch listener and the error handler read them. screenwidth and
     * screenheight are measured once in onCreate.
     */
    int screenwidth, screenheight, windowType, w;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    TextView currentTime, totaltime;
    RelativeLayout up_layout, videofrm;
    private Notification notification;
    /**
     * Id under which the minimize notification is posted, separate from the foreground
     * notification's id 400.
     */
    protected int id = 5;
    public static int h;
    LinearLayout bottom;
    SeekBar seek;
    private Utilities utils;
    /**
     * True while the window is stretched over the screen and the orientation enforcer is running;
     * close and onDestroy stop the enforcer only when it is set.
     */
    boolean flag_fullscreen = false;
    String PopupMode = "";
    /**
     * Position in AppHelper.originalarrayvideos of the item now playing; every forward, backward,
     * completion and error step reads and moves it.
     */
    private int currentSongIndex = 0;
    public static String url1;
    public static String url_service1 = "";
    /**
     * Holds 1 normally and 2 after a playback error, until the next backward press resets it.
     */
    private int errorget = 1;
    private boolean isShuffle = false;
    /**
     * URI of the item now playing; mute and resume reload it, and it is set to null when the popup
     * closes.
     */
    public static String previous_url_service1;
    /**
     * pos1 stores the playback position on minimize, when start_service1 becomes 100. When
     * start_service1 equals 200 at start, onStartCommand resumes previous_url_service1 at pos1 and
     * then sets it to 3.
     */
    public static int pos1, start_service1;
    /**
     * True means muted; onPrepared applies it to the player and to the sound icon.
     */
    public boolean flag_volume;
    /**
     * A LayoutTask, posted 20 seconds after each start command and after each confirmed single
     * tap.
     */
    Runnable mHideControlsTask;

    @Override
    public void onCreate() {
        utils = new Utilities();
        super.onCreate();
        // App overlays use TYPE_SYSTEM_ALERT before API 26 and must use TYPE_APPLICATION_OVERLAY
        // from API 26 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        }
        // The size starts as WRAP_CONTENT until onPrepared sets it in pixels. Not focusable keeps
        // keys with the app underneath, and not touch modal lets touches outside the popup reach
        // other windows.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Measured once here; full screen and the pinch height limit use these values.
        screenwidth = windowManager.getDefaultDisplay().getWidth();
        screenheight = windowManager.getDefaultDisplay().getHeight();
        orientationEnforcer = new ScreenOrientationEnforcer(this);
        // With left and center-vertical gravity, params.x and params.y are offsets from the left
        // edge and the vertical middle, and the drag handler adds the finger's movement to them.
        params.gravity = Gravity.LEFT | Gravity.CENTER;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must run after params and wm are assigned, because it ends by adding the view to wm with
        // params.
        inflateview();
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The foreground notification posts to this channel through setChannelId;
                // foregroundNotification builds the same channel again.
                NotificationChannel mChannel = new NotificationChannel(
                        "id_product", "Product", NotificationManager.IMPORTANCE_HIGH); // The user-visible name of the channel.
                // The user-visible description of the channel.
                mChannel.setDescription("Notifications regarding our products");
                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.WHITE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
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
            // Runs the service in the foreground under id 400 while the overlay is up.
            startForeground(400, notification);
        }
    }

    /**
     * Inflates layout_popup, binds the controls, marks the popup slot flags, installs the click,
     * completion, error and touch listeners, and adds the view to the window manager. The prepared
     * listener is set later in onStartCommand, once per start command.
     */
    private void inflateview() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.layout_popup, null, false);
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());

        video = myView.findViewById(R.id.vodView1);
        bottom = myView.findViewById(R.id.bottom);
        up_layout = myView.findViewById(R.id.up_layout);
        videofrm = myView.findViewById(R.id.videofrm);
        seek = myView.findViewById(R.id.mplayer_seekbar);
        seek.setOnSeekBarChangeListener(this);
        seek.setProgress(0);
        seek.setMax(100);
        play = myView.findViewById(R.id.play_btn);
        forward = myView.findViewById(R.id.forword_btn);
        backward = myView.findViewById(R.id.backword_btn);
        fullscreen = myView.findViewById(R.id.fullscreenbtn);
        shuffle = myView.findViewById(R.id.suffle_btn);
        cross = myView.findViewById(R.id.cros);
        mini = myView.findViewById(R.id.mini);
        sound = myView.findViewById(R.id.sound);
        home = myView.findViewById(R.id.back);
        currentTime = myView.findViewById(R.id.mplayer_curpos);
        totaltime = myView.findViewById(R.id.mplayer_maxpos);
        // Seeding from the activity's selection lets forward and backward continue from the item
        // the user picked.
        currentSongIndex = PopupModeActivity.current_position;
        mHideControlsTask = new LayoutTask();

        // Labels are filled once here; after playback starts, mUpdateTimeTask keeps them current.
        long duration = video.getDuration();
        long currentDuration = video.getCurrentPosition();
        currentTime.setText(utils.milliSecondsToTimer(currentDuration));
        totaltime.setText(utils.milliSecondsToTimer(duration));


        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // The icon shows the action the next press will take: the play arrow while paused,
                // the pause icon while playing.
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
            public void onClick(View v) {

                // Leaving full screen restores the sizes onPrepared picks: 225 by 330 dp when the
                // video is portrait or square, otherwise 310 by 200 dp (300 by 210 below API 14).
                if (flag_fullscreen) {
                    flag_fullscreen = false;
                    orientationEnforcer.stop();
                    fullscreen.setBackgroundResource(R.drawable.scale);
                    if (w <= h) {
                        params.width = dpToPx(225);
                        params.height = dpToPx(330);
                        wm.updateViewLayout(myView, params);
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            params.width = dpToPx(300);
                            params.height = dpToPx(210);
                            wm.updateViewLayout(myView, params);
                        } else {
                            params.width = dpToPx(310);
                            params.height = dpToPx(200);
                            wm.updateViewLayout(myView, params);
                        }
                    }

                } else {
                    // Width and height are taken crosswise from the screen size measured in
                    // onCreate. For example, with 1080 by 2340 measured at density 3, the window
                    // becomes 2340 px wide and 1080 - 60 = 1020 px high.
                    flag_fullscreen = true;
                    orientationEnforcer.start();
                    video.setFixedVideoSize(screenwidth, screenheight);
                    params.height = screenwidth - dpToPx(20);
                    params.width = (screenheight);
                    fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);
                }

            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels the pending auto-hide so LayoutTask does not run against a window that
                // is being removed.
                mHideHandler.removeCallbacks(mHideControlsTask);
                if (flag_fullscreen) {
                    flag_fullscreen = false;
                    orientationEnforcer.stop();
                }
                // These static flags tell PopupModeActivity that this popup slot is free again, and
                // counter tracks how many popups are open.
                PopupModeActivity.service_1 = true;
                previous_url_service1 = null;
                PopupModeActivity.flag_check_popup2 = 2;
                PopupModeActivity.counter--;
                // After removing the window, stopSelf leads to onDestroy, which stops the progress
                // task.
                wm.removeView(myView);
                stopSelf();


            }
        });
        // This marks the other popup slots as busy or free while this one is showing; PopupModeActivity
        // reads these values.
        PopupModeActivity.service_1 = false;
        PopupModeActivity.service_2 = true;
        PopupModeActivity.service_3 = false;
        mini.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Minimizing cancels the auto-hide, saves the position in pos1, sets
                // start_service1 to 100, posts a notification whose tap opens
                // StartServiceActivity, and stops the service. The slot flags and counter are left
                // as they are. Any exception is swallowed, so later steps may be skipped.
                mHideHandler.removeCallbacks(mHideControlsTask);
                try {

                    EUGeneralClass.ShowInfoToast(VideoService1.this, "You can " +
                            "open Popup from Notification!");
                    pos1 = video.getCurrentPosition();
                    start_service1 = 100;
                    foregroundNotification(1);
                    stopSelf();
                    wm.removeView(myView);
                } catch (Exception e) {
                }
            }
        });

        sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Volume can only be set on the MediaPlayer inside onPrepared, so the mute state
                // flips here, the current URI is reloaded and the player seeks back to the saved
                // position; the prepared listener then applies the state to every video.
                flag_volume = !flag_volume;
                try {

                    // Position is read first because setVideoURI restarts the source from its
                    // beginning.
                    int pos = video.getCurrentPosition();
                    video.setVideoURI(Uri.parse(previous_url_service1));
                    video.seekTo(pos);
                    video.start();

                } catch (Exception e) {

                }

            }
        });
        // Opens HomeActivity in a new task, clearing any activities above it, then frees the slot,
        // decrements the counter and stops the service like close does; onDestroy stops the
        // enforcer if full screen was on.
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(VideoService1.this, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                PopupModeActivity.service_1 = true;
                previous_url_service1 = null;
                PopupModeActivity.counter--;
                stopSelf();
                wm.removeView(myView);

            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no playlist, forward does nothing. With three items, index 1 moves to 2,
                // and index 2 wraps to 0.
                if (AppHelper.originalarrayvideos != null) {

                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {

                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                            currentSongIndex = currentSongIndex + 1;
                            previous_url_service1 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            // playing next song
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
                        previous_url_service1 = url1;
                        seek.setProgress(0);
                        seek.setMax(100);
                        play.setBackgroundResource(R.drawable.pause_1);
                        video.start();
                        updateProgressBar();

                    }
                }
            }
        });

        backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After an error the index may already have moved ahead to the next item, so the
                // first press after it steps back once more here.
                if (errorget == 2) {
                    currentSongIndex = currentSongIndex - 1;
                    errorget = 1;
                }
                if (AppHelper.originalarrayvideos != null) {
                    // Index 0 wraps to the last item; for example, with four items it loads index
                    // 3.
                    if (currentSongIndex > 0) {

                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex - 1);
                            currentSongIndex = currentSongIndex - 1;
                            previous_url_service1 = url1;

                            video.setVideoURI(Uri.parse(url1));
                            // playing previous song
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
                            previous_url_service1 = url1;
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

        shuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag, icon and toast change here; the completion listener reads the
                // flag.
                if (isShuffle) {
                    isShuffle = false;

                    shuffle.setBackgroundResource(R.drawable.shuffle_pop);

                    EUGeneralClass.ShowInfoToast(VideoService1.this, "Shuffle is OFF!");

                } else {
                    isShuffle = true;

                    shuffle.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
                    EUGeneralClass.ShowInfoToast(VideoService1.this, "Shuffle is ON!");


                }
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                // Auto-advance on completion happens only in shuffle mode, and it moves to the
                // next item in order, not a random one. With shuffle off, playback stops and the
                // play icon is shown, as it is with no playlist.
                if (isShuffle && AppHelper.originalarrayvideos != null) {
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {

                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                            currentSongIndex = currentSongIndex + 1;
                            previous_url_service1 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            // playing next song
                            seek.setProgress(0);
                            seek.setMax(100);

                            video.start();
                            updateProgressBar();

                        } catch (Exception e) {
                        }
                    } else {

                        try {
                            url1 = AppHelper.originalarrayvideos.get(0);
                            currentSongIndex = 0;
                            previous_url_service1 = url1;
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

                // The icon matches whether playback went on: the pause icon when shuffle loaded
                // the next item, the play arrow when playback stopped.
                if (isShuffle) {
                    play.setBackgroundResource(R.drawable.pause_1);
                } else {
                    play.setBackgroundResource(R.drawable.play_arrow);
                }
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Any playback error sets errorget, which changes how the next backward press
                // counts.
                errorget = 2;
                // A source 1080 pixels high is retried once at the same index; any other failure
                // skips to the next item. On the last item the popup closes itself.
                if (h == 1080) {
                    // Resetting h makes the retry happen once; a second failure before a new
                    // prepare sets h takes the skip branch.
                    h = 0;
                    try {

                        url1 = AppHelper.originalarrayvideos.get(currentSongIndex);
                        previous_url_service1 = url1;
                        video.setVideoURI(Uri.parse(url1));
                        // retrying the current song
                        seek.setProgress(0);
                        seek.setMax(100);
                        video.start();
                        updateProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For example, with four items, a failure at index 1 loads index 2, while a
                    // failure at index 3 closes the popup.
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                        try {

                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);
                            currentSongIndex++;
                            previous_url_service1 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            // playing next song
                            seek.setProgress(0);
                            seek.setMax(100);
                            video.start();
                            updateProgressBar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Closing here frees the slot and decrements the counter, as the close
                        // button does.
                        previous_url_service1 = null;
                        PopupModeActivity.service_1 = true;
                        PopupModeActivity.counter--;
                        stopSelf();
                        wm.removeView(myView);

                    }
                }

                return true;
            }
        });


        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());
        myView.setOnTouchListener(new View.OnTouchListener() {
            // This is the same object as params, so drags, full-screen changes and pinch resizes
            // all edit one set of layout values.
            WindowManager.LayoutParams updatedParameters = params;
            double x;
            double y;
            double pressedX;
            double pressedY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event before the drag logic, so taps toggle the bars
                // and pinches resize while drags still move the window.
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On touch down the window offset and the raw finger position are stored;
                        // each move sets the offset to the start plus the finger's travel. For
                        // example, x 40 pressed at raw 300 and moved to 360 gives x 100.
                        x = updatedParameters.x;
                        y = updatedParameters.y;
                        pressedX = event.getRawX();
                        pressedY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
                        updatedParameters.y = (int) (y + (event.getRawY() - pressedY));
                        wm.updateViewLayout(myView, updatedParameters);
                    // The move case falls through to default, which only breaks.
                    default:
                        break;
                }
                // Returning false leaves the view's own touch handling to run as well.
                return false;
            }
        });

        // If the window manager refuses the view, for example without overlay permission, the
        // exception is only printed.
        try {
            wm.addView(myView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns dp into pixels and rounds to the nearest pixel. For example, 225 dp at density 2.75
     * gives 225 * 2.75 + 0.5 = 619.25, which becomes 619 px.
     */
    public int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Schedules the first refresh after 100 ms; the task then reposts itself. A single
     * removeCallbacks call clears every pending post of it.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);

    }

    // Refreshes the time labels and seek bar on the main thread
    private Runnable mUpdateTimeTask = new Runnable() {
        // Each run reads the duration and position, writes both labels, sets the seek bar on its 0
        // to 100 scale and posts itself again in 100 ms.
        public void run() {
            long totalDuration = video.getDuration();
            long currentDuration = video.getCurrentPosition();

            // Displaying Total Duration time
            totaltime.setText("" + utils.milliSecondsToTimer(totalDuration));

            // Displaying time completed playing
            currentTime.setText(utils.milliSecondsToTimer(currentDuration));
            //Seek Progress
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);

            seek.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };


    /**
     * Builds the notification that reopens the popup through StartServiceActivity and posts it
     * under the id field.
     */
    private void foregroundNotification(int notificationID) {
        Intent notificationIntent = new Intent(this, StartServiceActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 5 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its extras,
        // on repeated minimizes.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 5,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        "id_product", "Product", NotificationManager.IMPORTANCE_HIGH); // The user-visible name of the channel.
                // The user-visible description of the channel.
                mChannel.setDescription("Notifications regarding our products");
                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.WHITE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText("open popup video")
                        .setContentIntent(pendingIntent)
                        .setChannelId("id_product")
                        .build();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notification = new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText("open popup video")
                        .setContentIntent(pendingIntent)
                        .build();
            }


        }

        // FLAG_ONGOING_EVENT keeps the notification from being swiped away, and FLAG_AUTO_CANCEL
        // removes it once it is tapped.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);
    }

    /**
     * Hides both bars only when both are shown; if either is hidden, both are shown, so the bars
     * are always set to the same state.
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // A null intent throws here; that skips the auto-hide timer and leaves PopupMode empty.
            PopupMode = intent.getStringExtra("mode");
            // Hides the controls 20 seconds after each start command, unless a tap restarts the
            // timer first.
            mHideHandler.postDelayed(mHideControlsTask, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // On every prepare this resizes the window to the video's aspect ratio and applies the
        // sound button's mute state (flag_volume set means muted).
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {

                // w and h are stored for the full-screen toggle, the pinch listener and the 1080
                // retry in the error handler.
                h = mp.getVideoHeight();
                w = mp.getVideoWidth();
                // For example, a 1080 by 1920 video gets 225 by 330 dp, which is 619 by 908 px at
                // density 2.75; a 1920 by 1080 video gets 310 by 200 dp.
                if (w <= h) {
                    params.width = dpToPx(225);
                    params.height = dpToPx(330);
                    wm.updateViewLayout(myView, params);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        params.width = dpToPx(300);
                        params.height = dpToPx(210);
                        wm.updateViewLayout(myView, params);
                    } else {
                        params.width = dpToPx(310);
                        params.height = dpToPx(200);
                        wm.updateViewLayout(myView, params);
                    }
                }
                sound.setBackgroundResource(flag_volume ? R.drawable.mute_blue_60 : R.drawable.volume_icon);
                // Both channels are set to 0 when muted; otherwise both get the same non-zero
                // volume.
                mp.setVolume(flag_volume ? 0f : 100f, flag_volume ? 0f : 100f);

            }
        });
        try {
            // A value of 200 resumes the minimized item at pos1. Otherwise "popup" mode loads
            // AppHelper.selected_video_url, and any other mode loads the full-screen player's URL.
            if (start_service1 == 200) {
                try {
                    video.setVideoURI(Uri.parse(previous_url_service1));
                    video.seekTo(pos1);
                    video.start();
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if ("popup".equals(PopupMode)) {

                        previous_url_service1 = AppHelper.selected_video_url;
                        url_service1 = AppHelper.selected_video_url;
                        video.setVideoURI(Uri.parse(AppHelper.selected_video_url));

                    } else {

                        previous_url_service1 = FullScreenPlayerActivity.url;
                        url_service1 = FullScreenPlayerActivity.url;
                        video.setVideoURI(Uri.parse(FullScreenPlayerActivity.url));
                    }
                } catch (Exception e) {
                    e.printStackTrace();


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Resetting it to 3 keeps a later start command from resuming the saved position
            // again.
            if (start_service1 == 200) {
                start_service1 = 3;
            } else {
                if ("popup".equals(PopupMode)) {
                    video.start();
                    seek.setProgress(0);
                    seek.setMax(100);
                    updateProgressBar();
                } else {
                    // Continues from the full-screen player's current position, so switching to
                    // the popup does not restart the video.
                    int fullScreenPosition = FullScreenPlayerActivity.full_screen_video_view.getCurrentPosition();
                    video.seekTo(fullScreenPosition);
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


    /**
     * Left empty: the position changes only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh while the user drags, so the task does not move the thumb under the
        // finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Converts the released thumb's progress and the duration into a position, seeks there,
        // and restarts the refresh.
        video.seekTo(utils.progressToTimer(seekBar.getProgress(), video.getDuration()));
        updateProgressBar();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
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

    /**
     * Auto-hide task: it acts only when both bars are visible, because togglevisibility would show
     * them again if the user had already hidden them.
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
     * Pinch resize: onScaleBegin seeds mW and mH from the video view's size, and each onScale
     * multiplies them by the step's factor. A size is applied only while the width is over 100 dp
     * and the height is under screenheight.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Working size for one pinch. The int compound multiply truncates each step, so 600 by 400
         * at factor 1.5 gives 900 by 600.
         */
        private int mW, mH;


        public boolean onScale(ScaleGestureDetector detector) {

            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            if (h > w) {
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

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mW = video.getWidth();
            mH = video.getHeight();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }


    /**
     * Confirmed single taps (taps that are not part of a double tap) restart the 20-second hide
     * timer and toggle the control bars.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mHideHandler.removeCallbacks(mHideControlsTask);
            mHideHandler.postDelayed(mHideControlsTask, 20000);
            togglevisibility();
            return true;
        }
    }
}
