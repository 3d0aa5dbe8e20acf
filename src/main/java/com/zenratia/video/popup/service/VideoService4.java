/*
 * Plays videos in a floating overlay window that can be dragged, pinch-resized and switched to
 * fullscreen, from a service that runs in the foreground. onCreate builds the window parameters
 * and the foreground notification, then inflateview wires every control and adds the view to the
 * window manager. onStartCommand picks what to play: the address handed over by the activities, or
 * a resume from previous_url_service4 and pos4 after the mini button. Forward, back, completion
 * and error handling all step through the shared list AppHelper.originalarrayvideos using
 * currentSongIndex. Two main-looper handlers drive the 100 ms progress refresh and the 20-second
 * hiding of the controls.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

public class VideoService4 extends Service {


    /**
     * Set while the window fills the screen. The fullscreen button reads it to choose between
     * growing and restoring, and cross and onDestroy stop orientationEnforcer only when it is set,
     * because only the grow path starts it.
     */
    boolean flag_fullscreen=false;
    private View myView;
    private WindowManager wm;
    /**
     * One LayoutParams object serves every resize and the drag listener, so a size change keeps
     * the dragged position and a drag keeps the current size.
     */
    private WindowManager.LayoutParams params;
    ServiceVideoView video;

    private GestureDetector mGestureDetector;
    /**
     * Mute state chosen by the sound button. It takes effect only when a video is prepared, where
     * onPrepared sets the player's volume to 0 while it is true.
     */
    public boolean flag_volume;
    private ScaleGestureDetector mScaleGestureDetector;
    private Utilities utils;
    TextView currentTime, totaltime;
    LinearLayout bottom;
    RelativeLayout videofrm,up_layout;
    SeekBar seek;
    /**
     * Both handlers post to the main looper, so their tasks can touch the overlay's views.
     * mHandler runs the repeating progress task; mHideHandler runs the delayed hiding of the
     * controls.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    private Handler mHideHandler=new Handler(Looper.getMainLooper());
    private Runnable mUpdateTimeTask,mHideControlsTask;
    Button play, cross,mini,backward,forward,sound,fullscreen,shuffle,home;
    /**
     * previous_url_service4 holds the address of the video now playing. The sound button and the
     * resume path of onStartCommand reload from it, and closing through cross, home or a failed
     * last video sets it to null. url_service4 records the address chosen in onStartCommand.
     */
    public static String previous_url_service4,videourl,url_service4="";
    /**
     * Notification id for the reopen notification posted by mini. It differs from the 700 given to
     * startForeground, so the two are separate notifications.
     */
    protected int id = 8;
    int windowType,screenwidth,screenheight;
    private Notification notification;
    /**
     * Index into AppHelper.originalarrayvideos of the video in the window. The forward, back,
     * completion and error code each read it and move it.
     */
    private int currentSongIndex=0;
    public static String url1;
    /**
     * pos4 is the playback position in milliseconds saved by mini. onStartCommand resumes from
     * previous_url_service4 and pos4 only when start_service4 is 2000. mini sets it to 1000, and
     * after a resume it becomes 3, so a later start plays a chosen video instead.
     */
    public static int pos4,start_service4;
    /**
     * Takes the value 1 normally and 2 after a playback error, when the back button takes an extra
     * step.
     */
    private int errorget=1;
    /**
     * Only decides whether the completion listener moves on to the next video in list order; it
     * picks no random order.
     */
    private boolean isShuffle=false;

    ScreenOrientationEnforcer orientationEnforcer;
    /**
     * Video width and height in pixels from the last onPrepared, 0 before any. They choose between
     * the portrait and landscape window sizes, and h also steers the error handler.
     */
    int w,h;
    /**
     * The "mode" extra of the last start intent. "popup" plays AppHelper.selected_video_url from
     * its start; any other value continues the full-screen player's video.
     */
    String PopupMode="";

    /**
     * Builds params and wm first, because inflateview uses both when it adds the view as its last
     * step. The service then enters the foreground so the overlay can keep playing.
     */
    public void onCreate() {
        super.onCreate();
        utils=new Utilities();
        // Overlay windows on Android O and later must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_SYSTEM_ALERT.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else {
            windowType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // The window takes no key focus and lets touches outside it reach the app behind, so the
        // phone stays usable while the video floats.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The screen size is read once, so the fullscreen size and the pinch limit use the
        // dimensions of the orientation at creation.
        WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        screenwidth = windowManager.getDefaultDisplay().getWidth();
        screenheight = windowManager.getDefaultDisplay().getHeight() ;

        orientationEnforcer = new ScreenOrientationEnforcer(VideoService4.this);

        // With left and vertical-center gravity, params.x is the offset from the left edge and
        // params.y the offset from the vertical center; the drag code adds finger movement to
        // these.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflateview();
        // This replaces the detector created inside inflateview. The touch listener reads the
        // field on each event, so this last instance is the one in use.
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel must exist before a notification can use it on O and later; creating
                // it again with the same id only updates it.
                String CHANNEL_ID = "id_product";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        "Product",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Notifications regarding our products");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                // The builder is given the package name as its channel, but setChannelId then
                // replaces it with CHANNEL_ID, so the notification lands in the channel created
                // above.
                notification = new NotificationCompat.Builder(this,getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setChannelId(CHANNEL_ID) // Channel ID
                        .build();
            }else if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notification = new NotificationCompat.Builder(this,getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name)).build();
            }
            // The foreground notification uses id 700 and lasts as long as the service does.
            startForeground(700, notification);
        }
    }


    /**
     * Inflates the popup layout, finds its controls and sets every listener before adding the view
     * to the window manager at the end, so no control is shown before it responds.
     */
    private void inflateview() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the view is the root of its own overlay window.
        myView = inflater.inflate(R.layout.layout_popup, null);
        mScaleGestureDetector	= new ScaleGestureDetector(VideoService4.this, new MyScaleGestureListener());
        video = myView.findViewById(R.id.vodView1);
        bottom = myView.findViewById(R.id.bottom);
        up_layout = myView.findViewById(R.id.up_layout);
        videofrm = myView.findViewById(R.id.videofrm);
        seek = myView.findViewById(R.id.mplayer_seekbar);
        // The bar works in percent, 0 to 100, the range the progress task writes into it.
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
        home=myView.findViewById(R.id.back);

        currentTime =  myView.findViewById(R.id.mplayer_curpos);
        totaltime =  myView.findViewById(R.id.mplayer_maxpos);

        // The playlist position starts from the index selected in PopupModeActivity. Forward, back,
        // completion and errors all move from this index.
        currentSongIndex= PopupModeActivity.current_position;

        // The tasks are only created here; updateProgressBar, onStartCommand and the single-tap
        // handler post them.
        mUpdateTimeTask = new UpdateTimeTask();
        mHideControlsTask=new LayoutTask();
        // No video has been set yet, so these labels show what the empty view reports until the
        // progress task refreshes them.
        long duration=video.getDuration();
        long currentDuration=video.getCurrentPosition();
        currentTime.setText(utils.milliSecondsToTimer(currentDuration));
        totaltime.setText(utils.milliSecondsToTimer(duration));

        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action of the next tap: the pause icon while playing, the
                // play arrow while paused.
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
            public void onClick(View view) {
                // Restoring repeats the sizing of onPrepared from the same w and h, so any pinch
                // resize is discarded. For a 1280 by 720 video the landscape branch gives 310 by
                // 200 dp, which at density 2.0 is 620 by 400 px.
                if (flag_fullscreen) {
                    flag_fullscreen = false;

                    orientationEnforcer.stop();
                    fullscreen.setBackgroundResource(R.drawable.scale);
                    if (w<=h) {
                        params.width = dpToPx(225);
                        params.height = dpToPx(330);
                        wm.updateViewLayout(myView, params);
                    } else{
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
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
                    flag_fullscreen = true;
                    orientationEnforcer.start();
                    // Fullscreen swaps the axes: the width becomes screen height and the height
                    // becomes screen width minus 20 dp, which suits the rotation handled by
                    // orientationEnforcer.
                    video.setFixedVideoSize(screenwidth, screenheight);
                    params.height=screenwidth- dpToPx(20);
                    params.width=screenheight;
                    fullscreen.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);
                }

            }
        });

        cross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View argo) {
                // The pending hide task is dropped so it does not run after the view has been
                // removed.
                mHideHandler.removeCallbacks(mHideControlsTask);
                if (flag_fullscreen) {
                    flag_fullscreen = false;
                    orientationEnforcer.stop();
                }
                VideoService4.previous_url_service4 = null;
                PopupModeActivity.flag_check_popup1 = 1;
                // PopupModeActivity.counter is decremented only here. Closing through mini, home or an
                // error leaves the counter as it was.
                PopupModeActivity.counter--;
                // The view is removed before stopSelf; onDestroy then stops the progress task.
                wm.removeView(myView);
                stopSelf();
            }
        });
        mini.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the popup but keeps a way back: the position is saved, start_service4 is
                // marked, and a notification reopens StartServiceActivity. Every step sits in one
                // try, so an exception skips the rest, and the window may stay up.
                mHideHandler.removeCallbacks(mHideControlsTask);
                try {
                    EUGeneralClass.ShowInfoToast(VideoService4.this, "You can open Popup from Notification!");
                    // Saved before the window goes away so a later start with start_service4 at
                    // 2000 can seek back to it.
                    pos4 = video.getCurrentPosition();
                    VideoService4.start_service4=1000;
                    foregroundNotification(1);
                    stopSelf();
                    wm.removeView(myView);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The new mute state is applied by reloading the same address: setting the URI
                // prepares the player again, and onPrepared then sets the volume from flag_volume.
                // The position is read first and sought afterwards so playback carries on from the
                // same point.
                flag_volume = !flag_volume;
                try {

                    int currentpos = video.getCurrentPosition();
                    video.setVideoURI(Uri.parse(previous_url_service4));
                    video.seekTo(currentpos);
                    video.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
       home.setOnClickListener(new OnClickListener() {

    			 @Override
                public void onClick(View v) {
                 // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
                 // an activity, and CLEAR_TASK leaves HomeActivity alone in that task.
                 Intent back = new Intent(VideoService4.this, HomeActivity.class);
                 back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                         Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                         Intent.FLAG_ACTIVITY_CLEAR_TASK);
                 startActivity(back);
                 previous_url_service4 = null;
                 stopSelf();
                 wm.removeView(myView);

    			}
    		});
        forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list a tap does nothing. Otherwise the next index plays, and from the
                // last index the list wraps to 0: with 3 videos, index 2 goes to 0.
                if (AppHelper.originalarrayvideos != null) {
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {

                        try {
                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);

                            currentSongIndex = currentSongIndex + 1;
                            previous_url_service4 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            // The progress resets to 0 and the icon to pause, since the new video
                            // starts from its beginning.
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
                            previous_url_service4 = url1;
                            seek.setProgress(0);
                            seek.setMax(100);
                            play.setBackgroundResource(R.drawable.pause_1);

                            video.start();

                            updateProgressBar();


                    }


                }
            }
        });

        backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an error the index was already moved past the failing video, so one extra
                // step back is taken first. Example: an error at index 1 advanced it to 2; the
                // next back press drops it to 1 here and then plays index 0.
                if(errorget==2){
                    currentSongIndex = currentSongIndex-1;
                    errorget = 1;
                }
                if(AppHelper.originalarrayvideos!=null) {
                    // From index 0 the button wraps to the last video: with 3 videos it plays
                    // index 2.
                    if (currentSongIndex > 0) {
                        try {
                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex - 1);
                            currentSongIndex = currentSongIndex - 1;
                            previous_url_service4 = url1;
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
                            previous_url_service4 = url1;
                            video.setVideoURI(Uri.parse(url1));
                            seek.setProgress(0);
                            seek.setMax(100);
                            video.start();
                            updateProgressBar();
                            // The index is set only after the video starts, so an exception before
                            // this line leaves it unchanged.
                            currentSongIndex = AppHelper.originalarrayvideos.size() - 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }


            }
        });

        shuffle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the flag and the icon change here; the flag is read when a video completes.
                if (isShuffle) {

                    isShuffle = false;
                    shuffle.setBackgroundResource(R.drawable.shuffle_pop);
                    EUGeneralClass.ShowInfoToast(VideoService4.this, "Shuffle is OFF!");
                } else {

                    isShuffle = true;
                    shuffle.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
                    EUGeneralClass.ShowInfoToast(VideoService4.this, "Shuffle is ON!");
                }
            }
        });

        // video completion listener

        video.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // with shuffle ON continue with the next video, wrapping to the first

                // As with the forward and back buttons, no playlist means nothing to go on to.
                if (isShuffle && AppHelper.originalarrayvideos != null) {
                    // Moves to the next index, and from the last index back to 0, the same way the
                    // forward button does.
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size() - 1)) {
                        try {
                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex + 1);

                            currentSongIndex = currentSongIndex + 1;
                            previous_url_service4 = url1;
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
                            previous_url_service4 = url1;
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
                // With shuffle off the video simply stops at its end, so the icon returns to the
                // play arrow; with it on the next video is already starting.
                if (isShuffle) {
                    play.setBackgroundResource(R.drawable.pause_1);
                } else {
                    play.setBackgroundResource(R.drawable.play_arrow);
                }


            }
        });

        video.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // errorget becomes 2 here, and the next back press steps the index down once more
                // before choosing a video.
                errorget=2;
                // The h == 1080 check uses the height from the last onPrepared. At that height the
                // same index is retried once, and otherwise playback moves to the next video.
                if(h==1080){
                    // Clearing h makes the retry happen once: if the same video fails again before
                    // another onPrepared, h is 0 and playback moves on.
                    h = 0;
                    try {
                        url1 = AppHelper.originalarrayvideos.get(currentSongIndex);
                        Uri	myUri1 = Uri.parse(url1);
                        previous_url_service4 = url1;
                        video.setVideoURI(myUri1);
                        seek.setProgress(0);
                        seek.setMax(100);
                        video.start();
                        updateProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Past the last index there is nothing to skip to, so the popup closes instead
                    // of wrapping to the first video as forward does.
                    if (currentSongIndex < (AppHelper.originalarrayvideos.size()-1)) {
                        try {
                            url1 = AppHelper.originalarrayvideos.get(currentSongIndex+1);
                            currentSongIndex=currentSongIndex+1;
                            Uri	myUri1 = Uri.parse(url1);
                            previous_url_service4 = url1;
                            video.setVideoURI(myUri1);
                            seek.setProgress(0);
                            seek.setMax(100);
                            video.start();
                            updateProgressBar();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        previous_url_service4 = null;
                        stopSelf();
                        wm.removeView(myView);

                    }
                }


                // Returning true reports the error as handled, which under MediaPlayer's error
                // contract keeps the completion listener from running for this failure.
                return true;
            }
        });

        // These replace the detectors made near the top of this method; onCreate replaces the
        // gesture detector once more after this method returns.
        mScaleGestureDetector	= new ScaleGestureDetector(this, new MyScaleGestureListener());
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());
        // drag the popup window around the screen
        myView.setOnTouchListener(new View.OnTouchListener() {
            // This is the same object as params, not a copy, so the drag moves the window that
            // every resize also updates.
            private WindowManager.LayoutParams updatedParameters = params;
            double x;
            double y;
            double pressedX;
            double pressedY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event before the drag logic, so a single tap toggles
                // the controls and a two-finger pinch resizes while one finger drags.
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // The press records where the window and the finger started; each move is
                        // measured against these, not against the previous move.
                        x = updatedParameters.x;
                        y = updatedParameters.y;

                        pressedX = event.getRawX();
                        pressedY = event.getRawY();

                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                    {
                        // New origin is start plus finger travel: a window at x 40 pressed at raw
                        // x 300 and moved to raw x 350 goes to x 90.
                        updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
                        updatedParameters.y = (int) (y + (event.getRawY() - pressedY));

                        wm.updateViewLayout(myView, updatedParameters);

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {

                        break;

                    }
                }

                return false;		}
        });

        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing the task before updateProgressBar posts it again keeps a single pending
                // copy.
                mHandler.removeCallbacks(mUpdateTimeTask);

                int totalDuration = video.getDuration();
                // utils.progressToTimer turns the bar's percent value and the total duration into
                // the position to seek to.
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                video.seekTo(currentPosition);
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing the refresh during the drag keeps the task from moving the thumb under
                // the finger.
                mHandler.removeCallbacks(mUpdateTimeTask);

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromTouch) {


            }
        });
        // If the system refuses the overlay window, the exception is only printed and the service
        // keeps running with no window shown.
        try {
            wm.addView(myView, params);
        } catch (Exception e) {

            e.printStackTrace();

        }	}


    public int dpToPx(int dp) {
        DisplayMetrics metrics =getResources().getDisplayMetrics();
        // This converts dp to pixels, rounding to the nearest pixel. For example, 225 dp at
        // density 2.0 gives (450 + 0.5), which truncates to 450 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Starts the refresh loop: the first run comes 100 ms later, and each run posts itself again
     * until onDestroy or a seek bar touch removes it.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    class UpdateTimeTask implements Runnable {
        public void run() {

            // Runs on the main looper, so it reads the player and writes the labels and bar
            // directly, ten times a second.
            long totalDuration = video.getDuration();
            long currentDuration = video.getCurrentPosition();

            // Displaying Total Duration time
            totaltime.setText(utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            currentTime.setText(utils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seek.setProgress(progress);

            // Run again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    }
    private class MyScaleGestureListener implements OnScaleGestureListener {

        /**
         * Working size in pixels for one pinch, taken from the video view when the pinch starts.
         */
        private int mW;
        private int mH;

        @Override
        public boolean onScaleBegin (ScaleGestureDetector detector) {

            mW	= video.getWidth();
            mH	= video.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd (ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScale (ScaleGestureDetector detector) {
            // scale size
            mW	*= detector.getScaleFactor();
            // getScaleFactor is relative to the previous event, so the factor compounds and the
            // int field truncates each step: 600 by 400 with a factor of 1.1 becomes 660 by 440.
            mH	*= detector.getScaleFactor();
            if (h>w) {
                // A size is applied only while the width stays above 100 dp and the height below
                // the screen height. A rejected size still stays in mW and mH, so the next event
                // scales from it.
                if ((mW>dpToPx(100))&&(mH<screenheight)) {

                    video.setFixedVideoSize(mW, mH);
                    params.width	= mW;
                    params.height	= mH;
                    wm.updateViewLayout(myView, params);
                }
            }
            else {
                if ((mW>dpToPx(100))&&(mH<screenheight)) {

                    video.setFixedVideoSize(mW, mH);
                    params.width	= mW;
                    params.height	= mH;
                    wm.updateViewLayout(myView, params);
                }
            }

            return true;
        }
    }



    /**
     * Hides both bars only when both are visible; if either is hidden, both are shown, so the two
     * always end up in the same state.
     */
    private void togglevisibility() {

        if(up_layout.isShown()&&bottom.isShown()){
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


    private class MySimpleOnGestureListener extends SimpleOnGestureListener {

        /**
         * A confirmed single tap is not part of a double tap. It restarts the 20-second hide timer
         * and then toggles the bars.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mHideHandler.removeCallbacks(mHideControlsTask);
            mHideHandler.postDelayed(mHideControlsTask, 20000);
            togglevisibility();
            return true;
        }

    }
    /**
     * Only ever hides: if the bars are already hidden when the timer fires, it leaves them hidden.
     */
    class LayoutTask implements Runnable {
        public void run() {
            if(up_layout.isShown()&&bottom.isShown()){
                togglevisibility();
            }
        }
    }

    /**
     * Posts a tappable notification under id 8 that opens StartServiceActivity. The channel is set
     * up again as in onCreate so it exists before notify runs.
     */
    private void foregroundNotification(int flag) {
        Intent notificationIntent = new Intent(this, StartServiceActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 5 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "id_product";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        "Product",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Notifications regarding our products");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.WHITE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                notification = new NotificationCompat.Builder(this,getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText("open popup video").setContentIntent(pendingIntent)
                        .setChannelId(CHANNEL_ID) // Channel ID
                        .build();
            }else if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notification = new NotificationCompat.Builder(this,getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker("click open popup")
                        .setContentText("open popup video").setContentIntent(pendingIntent)
                        .build();
            }
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Ongoing keeps the notification from being swiped away, and auto-cancel removes it once
        // it is tapped.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(id, notification);
    }

    /**
     * Builds a pending intent for StartServiceActivity under request code 7; FLAG_CANCEL_CURRENT
     * cancels an existing one with that code before making a new one.
     */
    private PendingIntent notificationIntent(){
        Intent intent = new Intent(this, StartServiceActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 7, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;

    }


    /**
     * The service is only started, never bound, so no binder is offered.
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
        if (flag_fullscreen) {
            orientationEnforcer.stop();
        }
        super.onDestroy();
    }

    /**
     * Runs for each start request; a start while the window is open swaps the video in the same
     * window.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {



        // A null intent throws on the first line and skips both, leaving PopupMode as it was and
        // no hide scheduled.
        try {
            PopupMode = intent.getStringExtra("mode");
            // The controls hide 20 seconds after the start unless a tap restarts the timer.
            mHideHandler.postDelayed(mHideControlsTask, 20000);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // This listener sizes the window to each video's shape and applies the sound button's
        // mute state to it.
        video.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Every new address passes through here, so the window size follows each video's
                // shape. A portrait or square video gets 225 by 330 dp; a wider one gets 310 by
                // 200 dp, or 300 by 210 below Ice Cream Sandwich.
                h = mp.getVideoHeight();
                w = mp.getVideoWidth();
                if (w<=h) {
                    Log.d("height==", "ldcds");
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
                // Muted gives volume 0 on both channels; otherwise 100 is passed for each channel.
                mp.setVolume(flag_volume ? 0 : 100, flag_volume ? 0 : 100);
            }
        });
        try {

            // 2000 means a resume of the popup closed through mini: the saved address and position
            // are played again.
            if(VideoService4.start_service4==2000) {

                try {


                    video.setVideoURI(Uri.parse(previous_url_service4));
                    video.seekTo(pos4);
                    video.start();
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else	{
                try {
                    // A running popup that is handed a new video steps through the album from it.
                    currentSongIndex = PopupModeActivity.current_position;
                    // "popup" comes from the album screen and plays the selected address; any
                    // other mode takes the address of the full-screen player.
                    if ("popup".equals(PopupMode)) {

                        String selectedVideoUrl = AppHelper.selected_video_url;

                        previous_url_service4 = selectedVideoUrl;
                        url_service4 = selectedVideoUrl;
                        video.setVideoURI(Uri.parse(selectedVideoUrl));
                    } else {
                        String url = FullScreenPlayerActivity.url;

                        previous_url_service4 = url;
                        url_service4 = url;
                        video.setVideoURI(Uri.parse(url));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(VideoService4.start_service4==2000) {
                // Resets the marker so a later start does not resume the same video again.
                start_service4=3;
            }else if("popup".equals(PopupMode)){

                video.start();
                seek.setProgress(0);
                seek.setMax(100);
                updateProgressBar();
            }
            else {
                // Other modes continue from the position of the full-screen player, read from its
                // static view, so the move into the popup keeps the playback point.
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

}
