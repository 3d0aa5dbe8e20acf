/*
 * Drives GalleryActivity as a picker started for a result. setUp fills the media store with
 * AlbumBrowseTest's videos plus one screenshot image. startGallery launches the activity with
 * title, maxSelection and mode extras. The tests tap an album to get the OpenGalleryActivity
 * intent, build that activity and tap items there. The picks show up on the gallery's fab and in
 * its static selectionTitle and the static imagesSelected, so both activities see the same
 * selection. The tests check the tab count per mode, the toasts for too few or no picks, and the
 * result list in pick order.
 */
package com.zenratia.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenratia.video.popup.activity.GalleryActivity;
import com.zenratia.video.popup.activity.OpenGalleryActivity;
import com.zenratia.video.popup.fragment.One_Fragment;
import com.zenratia.video.popup.fragment.Two_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * One image path, added under bucket 33 as Screenshots, so the images tab has a single album
     * to show.
     */
    static final String SCREENSHOT = "/sdcard/Pictures/Screenshots/s.png";

    @Before
    public void setUp() {
        AlbumBrowseTest.addVideos();
        FakeMediaStore.add(RuntimeEnvironment.getApplication().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 33, "Screenshots", SCREENSHOT);
    }

    /**
     * GalleryActivity as another screen starts it for a result.
     */
    private static GalleryActivity startGallery(int mode, int maxSelection) {
        // maxSelection is the exact number of picks the fab accepts, and mode picks which tabs the
        // pager shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("title", "Pick videos").putExtra("maxSelection", maxSelection).putExtra("mode", mode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        TestHost.idleUntil(() -> true);
        return gallery;
    }

    private static GridView albumsOf(GalleryActivity gallery, Class<? extends Fragment> tab) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            // Class equality, not instanceof, so a subclass of the tab does not match.
            if (fragment.getClass() == tab) {
                return fragment.getView().findViewById(R.id.gallery_albums_grid);
            }
        }
        // An AssertionError names the missing tab and fails the test here, before a null view
        // could fail it later.
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static void tap(GridView grid, int position) {
        // The adapter builds a fresh item view for the position, and the position doubles as the
        // row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void picksExactlyMaxSelectionVideosAndReturnsThem() {
        GalleryActivity gallery = startGallery(1, 2);
        // Mode 1 shows two pages. The One_Fragment tab holds the single Screenshots album.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(1, albumsOf(gallery, One_Fragment.class).getAdapter().getCount());
        View fab = gallery.findViewById(R.id.fab);
        // Nothing is picked yet, so the fab stays hidden.
        assertEquals(View.GONE, fab.getVisibility());

        GridView videoAlbums = albumsOf(gallery, Two_Fragment.class);
        assertEquals(2, videoAlbums.getAdapter().getCount());
        tap(videoAlbums, 0);
        // Tapping an album does not list its videos in place: it starts OpenGalleryActivity, which
        // the test builds from that intent.
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(OpenGalleryActivity.class.getName(), open.getComponent().getClassName());
        GridView camera = Robolectric.buildActivity(OpenGalleryActivity.class, open).setup().get().findViewById(R.id.open_gallery_grid);
        assertEquals(2, camera.getAdapter().getCount());

        tap(camera, 1);
        // One pick out of a maximum of 2 is enough to show the fab, and selectionTitle counts it
        // as 1.
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1, GalleryActivity.selectionTitle);
        fab.performClick();
        // The fab refuses a count below maxSelection with a toast, and no result is set.
        assertEquals("Please select more videos.", ShadowToast.getTextOfLatestToast());

        tap(camera, 0);
        fab.performClick();
        // With two picks the fab sets RESULT_OK, returns the paths under "result" and finishes the
        // activity.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // In the order picked: the album lists b.mp4 then a.mp4.
        assertEquals(Arrays.asList(AlbumBrowseTest.CAMERA_A, AlbumBrowseTest.CAMERA_B),
                shadowOf(gallery).getResultIntent().getStringArrayListExtra("result"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void secondTapUnpicksAndNothingPickedIsRefused() {
        GalleryActivity gallery = startGallery(1, 1);
        // The second video album is opened this time, so the item tapped twice is at position 0
        // there.
        tap(albumsOf(gallery, Two_Fragment.class), 1);
        GridView movies = Robolectric.buildActivity(OpenGalleryActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get().findViewById(R.id.open_gallery_grid);
        tap(movies, 0);
        // A second tap on the same item unpicks it, leaving the static selection empty.
        tap(movies, 0);
        assertTrue(OpenGalleryActivity.imagesSelected.isEmpty());
        assertEquals(View.GONE, gallery.findViewById(R.id.fab).getVisibility());
        // The fab is hidden but still answers a click, refusing an empty selection with its own
        // toast.
        gallery.findViewById(R.id.fab).performClick();
        assertEquals("Please select videos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeThreeShowsTheVideosTabAlone() {
        GalleryActivity gallery = startGallery(3, 1);
        // Mode 3 leaves only the videos tab: one page that still lists both video albums.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, albumsOf(gallery, Two_Fragment.class).getAdapter().getCount());
    }
}
