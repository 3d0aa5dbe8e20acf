/*
 * Robolectric tests of when the banner and back-press ads appear. Each case first writes the two
 * ad flags into the "FastSave" preferences, then builds a screen that reads them; the video
 * fixture from AlbumBrowseTest gives the screens media to list.
 */
package com.zenratia.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.zenratia.video.popup.activity.FullScreenModeActivity;
import com.zenratia.video.popup.activity.GalleryActivity;
import com.zenratia.video.popup.activity.PopupModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsGateTest {

    @Before
    public void setUp() {
        AlbumBrowseTest.addVideos();
    }

    /**
     * `commit` writes synchronously, so the screen built next already reads the new flags.
     */
    private static void flags(boolean googlePlayUser, boolean removeAds) {
        RuntimeEnvironment.getApplication().getSharedPreferences("FastSave", Context.MODE_PRIVATE).edit()
                .putBoolean("GOOGLE_PLAY_STORE_USER_ONLY", googlePlayUser).putBoolean("REMOVE_ADS", removeAds).commit();
    }

    /**
     * A new FullScreenModeActivity is built after the flags are written, so its ad layout reflects
     * them.
     */
    private static ViewGroup adLayoutOf(boolean googlePlayUser, boolean removeAds) {
        flags(googlePlayUser, removeAds);
        return Robolectric.buildActivity(FullScreenModeActivity.class).setup().get().findViewById(R.id.ad_layout);
    }

    /**
     * The extras GalleryActivity is started with: a title, at most one pick, and a mode number.
     */
    private static Intent gallery() {
        return new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("title", "Pick").putExtra("maxSelection", 1).putExtra("mode", 3);
    }

    /**
     * The user leaves the screen and comes back: it still holds one banner.
     */
    private static void oneBannerAfterAReturn(ActivityController<? extends Activity> screen) {
        // Pausing and resuming must not add a second banner on top of the first.
        screen.pause().resume();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void bannerOnlyForPlayStoreUsersWhoKeptAds() {
        // Only a Play Store user who kept ads sees the layout, and its first child is the AdView.
        ViewGroup shown = adLayoutOf(true, false);
        assertEquals(ViewGroup.VISIBLE, shown.getVisibility());
        assertTrue(shown.getChildAt(0) instanceof AdView);
        oneBannerAfterAReturn(Robolectric.buildActivity(FullScreenModeActivity.class).setup());
        oneBannerAfterAReturn(Robolectric.buildActivity(PopupModeActivity.class).setup());
        oneBannerAfterAReturn(Robolectric.buildActivity(GalleryActivity.class, gallery()).setup());
        // Removing ads hides the layout, and so does not being a Play Store user.
        assertEquals(ViewGroup.GONE, adLayoutOf(true, true).getVisibility());
        assertEquals(ViewGroup.GONE, adLayoutOf(false, false).getVisibility());
    }

    @Test
    public void galleryBackClosesWhenNoInterstitialWasServed() {
        flags(true, false);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, gallery()).setup().get();
        // With no interstitial served, back must close the gallery at once and mark the open ad
        // for the next start.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertTrue(EUGeneralHelper.is_show_open_ad);
    }
}
