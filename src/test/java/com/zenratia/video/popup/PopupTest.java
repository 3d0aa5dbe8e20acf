/*
 * Tests the popup player from the launched home screen through Popup mode and the Camera album. A
 * tap there starts one of four video services. Each test builds that service from the started
 * intent and inspects the popup window it added. Slots, the popup counter, the last played paths
 * and the restart markers all live in statics on PopupModeActivity and the services, so setUp
 * resets them before every test. The tests cover the slot limit and repeats, single popup mode,
 * controls, resizing and moving by touch, error retry with mute, closing, minimising to a
 * notification and restoring, StartServiceActivity's markers, and the full screen player handing
 * its video to a popup.
 */
package com.zenratia.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenratia.video.popup.activity.FullScreenModeActivity;
import com.zenratia.video.popup.activity.FullScreenPlayerActivity;
import com.zenratia.video.popup.activity.HomeActivity;
import com.zenratia.video.popup.activity.PopupModeActivity;
import com.zenratia.video.popup.activity.StartServiceActivity;
import com.zenratia.video.popup.service.VideoService1;
import com.zenratia.video.popup.service.VideoService2;
import com.zenratia.video.popup.service.VideoService3;
import com.zenratia.video.popup.service.VideoService4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * Added under bucket 11, Camera, as that album's third video, so the popups have three paths
     * to step through.
     */
    static final String CAMERA_C = "/sdcard/DCIM/Camera/c.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AlbumBrowseTest.addVideos();
        FakeMediaStore.add(app.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 11, "Camera", CAMERA_C);
        ShadowSettings.setCanDrawOverlays(true);
        // The slots live in statics, as in the app's process: every test starts with none open.
        PopupModeActivity.counter = 0;
        // closeFreesTheSlot shows that true on service_1 means slot one is free, which is the
        // state a fresh process starts in.
        PopupModeActivity.service_1 = true;
        PopupModeActivity.service_2 = PopupModeActivity.service_3 = false;
        // With no previous path, no video counts as already playing in a popup.
        VideoService1.previous_url_service1 = VideoService2.previous_url_service2 = null;
        VideoService3.previous_url_service3 = VideoService4.previous_url_service4 = null;
        // All markers at zero, so a StartServiceActivity built in a test moves none of them unless
        // the test sets them.
        VideoService1.start_service1 = VideoService2.start_service2 = VideoService3.start_service3 = VideoService4.start_service4 = 0;
    }

    /**
     * From the home screen, with the popup switch set as given: Popup mode, album Camera
     * (a.mp4, b.mp4, c.mp4 in that order).
     */
    private GridView openCameraInPopupMode(boolean several) throws Exception {
        HomeActivity home = HomeActivityTest.launch();
        SwitchCompat multiple = home.findViewById(R.id.switch_multiple_popup);
        // A click toggles the switch, so it is clicked only when its state differs. Switched on,
        // taps use VideoService1 to VideoService3; switched off, they use VideoService4.
        if (multiple.isChecked() != several) {
            multiple.performClick();
        }
        home.findViewById(R.id.btn_popup_mode).performClick();
        PopupModeActivity screen = Robolectric.buildActivity(PopupModeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The ad layout must stay hidden on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_layout).getVisibility());
        return AlbumBrowseTest.openAlbum(screen, 0);
    }

    private static void tap(GridView videos, int position) {
        videos.performItemClick(videos.getAdapter().getView(position, null, videos), position, position);
    }

    /**
     * Runs the service that the app started last, as the phone does.
     */
    private <S extends Service> ServiceController<S> runStartedService(Class<S> type) {
        // getNextStartedService removes the intent it returns, so every start is checked once and
        // a later call sees only newer starts.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // buildService(...).create() runs only onCreate, and onStartCommand is then called by hand
        // with start id 1 so its return value can be checked.
        ServiceController<S> controller = Robolectric.buildService(type, intent).create();
        // A popup that the system stops stays gone: its start id is no restart mode.
        assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(intent, 0, 1));
        // Runs the work the service posted to the main thread, such as adding its window, before
        // the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The popup window that the service added last; the host keeps one list of every window.
     */
    private static View popupView(Service service) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        View popup = null;
        for (View view : windows.getViews()) {
            // A view counts as a popup if it holds play_btn. The loop keeps the last match instead
            // of returning the first, which picks the newest popup; null means none is shown.
            if (view.findViewById(R.id.play_btn) != null) {
                popup = view;
            }
        }
        return popup;
    }

    /**
     * Taps a video that a popup already plays: refused with its toast, and no service starts.
     */
    private void assertAlreadyPlaying(GridView videos, int position) {
        // The reset keeps an earlier toast from satisfying the check.
        ShadowToast.reset();
        tap(videos, position);
        assertEquals("Video already Playing in Popup!", ShadowToast.getTextOfLatestToast());
        // A null intent means the refused tap queued no service start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static String playing(View popup) {
        // The shadow keeps the URI string last set on the VideoView, so this is the path being
        // played.
        return shadowOf((VideoView) popup.findViewById(R.id.vodView1)).getVideoURIString();
    }

    private static int background(View popup, int id) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so icons
        // compare by resource id.
        return shadowOf(popup.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappedVideoOpensInAPopup() throws Exception {
        tap(openCameraInPopupMode(true), 0);
        // The first popup shows a resize hint toast.
        assertEquals("You can resize the Popup by Pinch/Zoom!", ShadowToast.getTextOfLatestToast());
        View popup = popupView(runStartedService(VideoService1.class).get());
        assertEquals(AlbumBrowseTest.CAMERA_A, playing(popup));
        assertEquals(VideoView.class.cast(popup.findViewById(R.id.vodView1)).isPlaying(), true);
    }

    @Test
    public void severalPopupsTakeThreeSlotsAndRefuseAFourthOrARepeat() throws Exception {
        GridView videos = openCameraInPopupMode(true);
        tap(videos, 0);
        runStartedService(VideoService1.class);
        // A path that a popup already plays is refused, even from the same grid.
        assertAlreadyPlaying(videos, 0);
        // Popup mode opened again reads the album anew: the same path is still the same video.
        videos = openCameraInPopupMode(true);
        assertAlreadyPlaying(videos, 0);

        tap(videos, 1);
        // Each new video takes the next free service, so b.mp4 goes to VideoService2 and c.mp4 to
        // VideoService3.
        assertEquals(AlbumBrowseTest.CAMERA_B, playing(popupView(runStartedService(VideoService2.class).get())));
        tap(videos, 2);
        assertEquals(CAMERA_C, playing(popupView(runStartedService(VideoService3.class).get())));
        assertEquals(3, PopupModeActivity.counter);

        // b.mp4 is already playing, but with counter at 3 the maximum toast is the one shown, and
        // no service is started.
        tap(videos, 1);
        assertEquals("Maximum 3 video popup allows!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void singlePopupTakesTheNewVideo() throws Exception {
        GridView videos = openCameraInPopupMode(false);
        tap(videos, 0);
        // In single popup mode every video goes to VideoService4.
        ServiceController<VideoService4> controller = runStartedService(VideoService4.class);
        tap(videos, 2);
        // startCommand with start id 2 hands the new intent to the running instance instead of
        // building a second service. That is how the popup switches to c.mp4.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        View popup = popupView(controller.get());
        assertEquals(CAMERA_C, playing(popup));
        // Next goes on from the new video, round to the album's first.
        popup.findViewById(R.id.forword_btn).performClick();
        assertEquals(AlbumBrowseTest.CAMERA_A, playing(popup));

        // After the wrap, a.mp4 plays, so tapping it is refused. Because the playing path is
        // static, the same refusal holds in a freshly opened album.
        assertAlreadyPlaying(videos, 0);
        assertAlreadyPlaying(openCameraInPopupMode(false), 0);
    }

    @Test
    public void popupControls() throws Exception {
        GridView videos = openCameraInPopupMode(true);
        tap(videos, 1);
        VideoService1 service = runStartedService(VideoService1.class).get();
        View popup = popupView(service);
        VideoView video = popup.findViewById(R.id.vodView1);

        // The play button toggles playback and its icon, showing play_arrow while paused and
        // pause_1 while playing.
        popup.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play_arrow, background(popup, R.id.play_btn));
        popup.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_1, background(popup, R.id.play_btn));

        // From b.mp4, forward gives c.mp4 and then wraps to a.mp4, and back wraps again to c.mp4.
        popup.findViewById(R.id.forword_btn).performClick();
        assertEquals(CAMERA_C, playing(popup));
        popup.findViewById(R.id.forword_btn).performClick();
        assertEquals(AlbumBrowseTest.CAMERA_A, playing(popup));
        popup.findViewById(R.id.backword_btn).performClick();
        assertEquals(CAMERA_C, playing(popup));

        // Shuffle on shows a toast and turns the button blue.
        popup.findViewById(R.id.suffle_btn).performClick();
        assertEquals("Shuffle is ON!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.popup_tab_shuffle_blue, background(popup, R.id.suffle_btn));

        // After each sound click the test fires the prepared listener with a fresh player before
        // checking the icon: mute_blue_60 when muted, volume_icon when sound is back.
        popup.findViewById(R.id.sound).performClick();
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(R.drawable.mute_blue_60, background(popup, R.id.sound));
        popup.findViewById(R.id.sound).performClick();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(R.drawable.volume_icon, background(popup, R.id.sound));

        // Two fingers pinched together make the window smaller.
        shadowOf(Looper.getMainLooper()).idle();
        // The width is read after idling so it is the laid-out width of the video view.
        int width = popup.findViewById(R.id.vodView1).getWidth();
        // The fingers close from 120 to 100 px each side of the point (300, 300), so the window
        // must shrink by the same ratio. The assertion only bounds the result between 100 and the
        // old width.
        pinch(popup, SystemClock.uptimeMillis(), 120, 100, 20);
        int pinched = popup.getLayoutParams().width;
        assertTrue(width + " -> " + pinched, pinched > 100 && pinched < width);

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        int windowCount = windows.getViews().size();
        popup.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(R.drawable.screen_zoomout2, background(popup, R.id.fullscreenbtn));
        // Full screen adds one window and shows screen_zoomout2. Pressing again removes that
        // window and shows scale, so the count is back to windowCount.
        assertEquals(windowCount + 1, windows.getViews().size());
        popup.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(R.drawable.scale, background(popup, R.id.fullscreenbtn));
        assertEquals(windowCount, windows.getViews().size());

        // A tap hides the controls.
        long now = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Idling 500 ms lets any delayed work from the tap run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, popup.findViewById(R.id.up_layout).getVisibility());

        // A drag moves the window by the finger's way.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        int x = params.x;
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_DOWN, 100, 100, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_MOVE, 160, 130, 0));
        // The finger moved 60 px right and 30 px down, and the window's x must grow by exactly 60.
        assertEquals(x + 60, ((WindowManager.LayoutParams) popup.getLayoutParams()).x);

        popup.findViewById(R.id.back).performClick();
        // Back starts HomeActivity from the service, and the service stops itself.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * A player whose video has the given size, as the phone's player reports it once prepared.
     */
    private static MediaPlayer sized(int width, int height) {
        // Only the two size getters are overridden, so the prepared listener sees the given width
        // and height.
        return new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
    }

    /**
     * One popup at a.mp4, muted, fails at 1080 lines: tried once more, then b.mp4 plays, still muted
     * and in a portrait window; back steps one video a press; closed from full screen through the
     * given button, it gives back the orientation and its timer stops.
     */
    private void failMuteAndClose(ServiceController<? extends Service> controller, int closeButton) {
        View popup = popupView(controller.get());
        VideoView video = popup.findViewById(R.id.vodView1);
        // Steps forward from whatever video this popup started on until a.mp4 plays. The album
        // wraps, so the loop ends within one round.
        while (!AlbumBrowseTest.CAMERA_A.equals(playing(popup))) {
            popup.findViewById(R.id.forword_btn).performClick();
        }
        popup.findViewById(R.id.sound).performClick();
        // Reported as a 1920x1080 landscape video. Mute must already show when it is prepared.
        shadowOf(video).getOnPreparedListener().onPrepared(sized(1920, 1080));
        assertEquals(R.drawable.mute_blue_60, background(popup, R.id.sound));
        // The first error plays the same path again, and the second moves on to b.mp4.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(AlbumBrowseTest.CAMERA_A, playing(popup));
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(AlbumBrowseTest.CAMERA_B, playing(popup));
        shadowOf(video).getOnPreparedListener().onPrepared(sized(720, 1280));
        assertEquals(R.drawable.mute_blue_60, background(popup, R.id.sound));
        // A 720x1280 portrait video gets a window 225 dp wide, rounded to pixels: at density 2
        // that is (int) (450 + 0.5f) = 450.
        assertEquals((int) (225 * app.getResources().getDisplayMetrics().density + 0.5f), popup.getLayoutParams().width);
        popup.findViewById(R.id.backword_btn).performClick();
        assertEquals(CAMERA_C, playing(popup));
        popup.findViewById(R.id.backword_btn).performClick();
        assertEquals(AlbumBrowseTest.CAMERA_B, playing(popup));

        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        int windowCount = windows.getViews().size();
        popup.findViewById(R.id.fullscreenbtn).performClick();
        popup.findViewById(closeButton).performClick();
        controller.destroy();
        // Full screen added one window, so ending one below the count taken before it means the
        // close button and destroy removed both the extra window and the popup.
        assertEquals(windowCount - 1, windows.getViews().size());
        TextView time = popup.findViewById(R.id.mplayer_curpos);
        // A marker is written into the time label and the looper idles for a second. A timer still
        // running would overwrite it, so an unchanged label shows the timer stopped.
        time.setText("closed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("closed", time.getText().toString());
    }

    @Test
    public void everyPopupRetriesAFailingVideoOnceKeepsMuteAndLetsGoWhenClosed() throws Exception {
        GridView videos = openCameraInPopupMode(true);
        tap(videos, 0);
        ServiceController<VideoService1> first = runStartedService(VideoService1.class);
        tap(videos, 1);
        ServiceController<VideoService2> second = runStartedService(VideoService2.class);
        tap(videos, 2);
        // The host lists every window in one list: the newest popup is checked first.
        failMuteAndClose(runStartedService(VideoService3.class), R.id.back);
        // Closing popup three with back frees its slot again.
        assertTrue(PopupModeActivity.service_3);
        // The second popup is closed from full screen with mini instead of back.
        failMuteAndClose(second, R.id.mini);
        failMuteAndClose(first, R.id.back);
        // Home frees the slot as close does; the minimised popup keeps its own.
        assertTrue(PopupModeActivity.service_1);
        assertNull(VideoService1.previous_url_service1);
        // The two popups closed with back gave up their slots, so the counter drops from 3 to 1.
        assertEquals(1, PopupModeActivity.counter);

        // The same checks run on the single popup service, which clears its own previous path.
        tap(openCameraInPopupMode(false), 0);
        failMuteAndClose(runStartedService(VideoService4.class), R.id.back);
        assertNull(VideoService4.previous_url_service4);
    }

    private static void pinch(View view, long time, int from, int to, int steps) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // One down, one second-finger down, steps moves and one second-finger up: with 20 steps
        // that is 23 events.
        int[] actions = new int[steps + 3];
        actions[0] = MotionEvent.ACTION_DOWN;
        // Pointer index 1 is shifted into the action so the event reports that the second finger
        // went down.
        actions[1] = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        java.util.Arrays.fill(actions, 2, steps + 2, MotionEvent.ACTION_MOVE);
        actions[steps + 2] = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (int i = 0; i < actions.length; i++) {
            // Moves from from to to with integer division. For 120, 100 and 20 steps, events 0 and
            // 1 use 120, event 12 uses 120 - 220 / 20 = 109, the last move (event 21) reaches 100
            // and the finger-up event 22 sits at 99.
            int spread = from + (to - from) * Math.max(0, i - 1) / steps;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Both fingers lie on the diagonal through (300, 300), one on each side, so their
            // distance changes with spread.
            at[0].x = at[0].y = 300 - spread;
            at[1].x = at[1].y = 300 + spread;
            // The first event carries only finger 0. Every later event carries both fingers, from
            // the same arrays.
            int count = i == 0 ? 1 : 2;
            // All events share the down time, and each comes 10 ms after the one before.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void closeFreesTheSlot() throws Exception {
        GridView videos = openCameraInPopupMode(true);
        tap(videos, 0);
        VideoService1 service = runStartedService(VideoService1.class).get();
        // While the popup plays, its slot is marked taken.
        assertFalse(PopupModeActivity.service_1);
        // The cros button frees the slot, drops the counter to 0 and removes the window.
        popupView(service).findViewById(R.id.cros).performClick();
        assertTrue(PopupModeActivity.service_1);
        assertEquals(0, PopupModeActivity.counter);
        assertNull(popupView(service));

        tap(videos, 0);
        // The same video can start again in VideoService1 once its slot is free.
        runStartedService(VideoService1.class);
    }

    @Test
    public void minimisedPopupComesBackFromItsNotification() throws Exception {
        tap(openCameraInPopupMode(true), 1);
        VideoService1 service = runStartedService(VideoService1.class).get();
        View popup = popupView(service);
        ((VideoView) popup.findViewById(R.id.vodView1)).seekTo(4200);
        // mini removes the popup window and shows a toast pointing to the notification. The
        // position set just before it must survive.
        popup.findViewById(R.id.mini).performClick();
        assertEquals("You can open Popup from Notification!", ShadowToast.getTextOfLatestToast());
        assertNull(popupView(service));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 5 opens StartServiceActivity, and the shadow of its pending intent gives
        // the saved intent.
        Intent open = shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent();
        assertEquals(StartServiceActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(StartServiceActivity.class, open).setup();
        // StartServiceActivity moves slot one's marker to 200 and queues VideoService1 again.
        assertEquals(200, VideoService1.start_service1);

        View restored = popupView(runStartedService(VideoService1.class).get());
        assertEquals(AlbumBrowseTest.CAMERA_B, playing(restored));
        // The restored popup resumes b.mp4 at the 4200 ms it was minimised at.
        assertEquals(4200, ((VideoView) restored.findViewById(R.id.vodView1)).getCurrentPosition());
    }

    @Test
    public void startServiceMovesOnlyTheWaitingMarkers() {
        VideoService2.start_service2 = 300;
        VideoService4.start_service4 = 1000;
        VideoService3.start_service3 = 3;
        Robolectric.buildActivity(StartServiceActivity.class).setup();
        assertEquals(0, VideoService1.start_service1);
        // 300 becomes 400 and 1000 becomes 2000, and each of these starts its service, in the
        // order 2 then 4. The markers at 0 and 3 stay put and start nothing.
        assertEquals(400, VideoService2.start_service2);
        assertEquals(3, VideoService3.start_service3);
        assertEquals(2000, VideoService4.start_service4);
        assertEquals(VideoService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(VideoService4.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void fullScreenPlayerPlaysTheTappedVideoAndMovesItIntoAPopup() throws Exception {
        HomeActivity home = HomeActivityTest.launch();
        home.findViewById(R.id.btn_full_screen_mode).performClick();
        FullScreenModeActivity screen = Robolectric.buildActivity(FullScreenModeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ad_layout).getVisibility());
        // Position 1 of the Camera album is b.mp4, which the tap sends to the full screen player
        // under the "id" extra.
        tap(AlbumBrowseTest.openAlbum(screen, 0), 1);

        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumBrowseTest.CAMERA_B, play.getStringExtra("id"));
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, play).setup().get();
        // The player keeps its path and video view in statics, which the test reads directly.
        assertEquals(AlbumBrowseTest.CAMERA_B, FullScreenPlayerActivity.url);
        assertEquals(AlbumBrowseTest.CAMERA_B, shadowOf(FullScreenPlayerActivity.full_screen_video_view).getVideoURIString());
        assertTrue(FullScreenPlayerActivity.full_screen_video_view.isPlaying());

        FullScreenPlayerActivity.full_screen_video_view.seekTo(3000);
        // The popup button hands the video to VideoService4, which keeps the path and the 3000 ms
        // position.
        player.findViewById(R.id.btn_popup_play).performClick();
        View popup = popupView(runStartedService(VideoService4.class).get());
        assertEquals(AlbumBrowseTest.CAMERA_B, playing(popup));
        assertEquals(3000, ((VideoView) popup.findViewById(R.id.vodView1)).getCurrentPosition());
        popup.findViewById(R.id.forword_btn).performClick();
        // Forward from b.mp4 gives c.mp4, so the popup steps through the same album the player was
        // opened from.
        assertEquals(CAMERA_C, playing(popup));
    }
}
