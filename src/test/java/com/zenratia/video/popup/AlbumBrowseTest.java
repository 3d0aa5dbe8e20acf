/*
 * Robolectric tests of album browsing over a fake MediaStore of three videos in two buckets.
 * `addVideos` and `openAlbum` are shared with AdsGateTest. The checks cover the album grid,
 * opening an album into its videos, durations read from metadata, sorting by path, and the time
 * and progress helpers.
 */
package com.zenratia.video.popup;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.zenratia.video.popup.activity.FullScreenModeActivity;
import com.zenratia.video.popup.activity.PopupModeActivity;
import com.zenratia.video.popup.adapter.AlbumVideoAdapter;
import com.zenratia.video.popup.adapter.GalleryAlbumAdapter;
import com.zenratia.video.popup.classes.GalleryPhotoAlbum;
import com.zenratia.video.popup.classes.MediaObject;
import com.zenratia.video.popup.classes.MediaType;
import com.zenratia.video.popup.classes.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseTest {
    /**
     * CAMERA_B is added before CAMERA_A, so a video list that starts with a.mp4 shows that sorting
     * happened.
     */
    static final String CAMERA_B = "/sdcard/DCIM/Camera/b.mp4";
    static final String CAMERA_A = "/sdcard/DCIM/Camera/a.mp4";
    static final String MOVIE = "/sdcard/Movies/trip.mp4";

    /**
     * Two folders, three videos: Camera holds b.mp4 (1:05) and a.mp4 (0:09), Movies holds trip.mp4.
     */
    static void addVideos() {
        // A fresh fake store is installed each time this runs, so each test starts with only these
        // three rows.
        ContentResolver resolver = FakeMediaStore.install();
        FakeMediaStore.add(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 11, "Camera", CAMERA_B);
        FakeMediaStore.add(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 11, "Camera", CAMERA_A);
        FakeMediaStore.add(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 22, "Movies", MOVIE);
        // Durations are in milliseconds: 65000 shows as 1:05 and 9000 as 0:09; trip.mp4 has none.
        ShadowMediaMetadataRetriever.addMetadata(CAMERA_B, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(CAMERA_A, MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
    }

    /**
     * Taps the album at the position and waits for its videos' grid.
     */
    static GridView openAlbum(AppCompatActivity screen, int position) {
        GridView albums = screen.findViewById(R.id.videos_album_gridview);
        // A real row view is passed because the click handler is given the tapped view.
        albums.performItemClick(albums.getAdapter().getView(position, null, albums), position, position);
        GridView videos = screen.findViewById(R.id.videos_gridview);
        // The video grid's adapter is set only once the album has been read, so the test waits for
        // it.
        TestHost.idleUntil(() -> videos.getAdapter() != null);
        return videos;
    }

    @Before
    public void setUp() {
        addVideos();
    }

    private void assertAlbumsAndVideos(AppCompatActivity screen) {
        // The album query must close every cursor it opened.
        assertEquals("cursors left open by the album list", 0, FakeMediaStore.openCursors());
        GridView albums = screen.findViewById(R.id.videos_album_gridview);
        // Bucket 11 (Camera) and bucket 22 (Movies) give two albums, Camera first because of name
        // order.
        assertEquals(2, albums.getAdapter().getCount());
        View camera = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.row_album_txt_name)).getText().toString());
        assertEquals("2 videos", ((TextView) camera.findViewById(R.id.row_album_txt_video_count)).getText().toString());

        GridView videos = openAlbum(screen, 0);
        // Child 1 of the flipper is the video grid that replaced the album grid.
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.fragment_create_gallery_flipper)).getDisplayedChild());
        assertEquals(2, videos.getAdapter().getCount());
        View first = videos.getAdapter().getView(0, null, videos);
        TextView duration = first.findViewById(R.id.txtDuration);
        // The duration is filled in by a background task, so the test waits until it has text.
        TestHost.idleUntil(() -> duration.getText().length() > 0);
        // The videos are sorted by path: a.mp4 first.
        assertEquals("0:09", duration.getText().toString());
    }

    @Test
    public void fullScreenModeShowsAlbumsThenTheTappedAlbumsVideos() {
        // Both mode screens share the same album browsing, so one set of assertions serves both.
        assertAlbumsAndVideos(Robolectric.buildActivity(FullScreenModeActivity.class).setup().get());
    }

    @Test
    public void popupModeShowsAlbumsThenTheTappedAlbumsVideos() {
        assertAlbumsAndVideos(Robolectric.buildActivity(PopupModeActivity.class).setup().get());
    }

    @Test
    public void timeAndProgressRules() {
        Utilities utils = new Utilities();
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; 59999 ms shows as 0:59, so the part under
        // one second is dropped, not rounded up.
        assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
        assertEquals("0:59", utils.milliSecondsToTimer(59999));
        // The expected values agree with both times being cut to whole seconds first: 1999 of
        // 10000 is 1 s of 10 s, so 10; half of 125 s is 62 s, so 62000.
        assertEquals(10, utils.getProgressPercentage(1999, 10000));
        assertEquals(62000, utils.progressToTimer(50, 125500));
    }

    @Test
    public void adaptersSortVideosByPathAndCountEveryAlbumInVideos() {
        AlbumVideoAdapter videos = new AlbumVideoAdapter(RuntimeEnvironment.getApplication());
        // The list is built out of path order on purpose, so the adapter has to sort it.
        List<MediaObject> list = new ArrayList<>(Arrays.asList(new MediaObject(MOVIE, MediaType.VIDEO), new MediaObject(CAMERA_B, MediaType.VIDEO), new MediaObject(CAMERA_A, MediaType.VIDEO)));
        videos.setData(list);
        assertEquals(3, videos.getCount());
        // "/sdcard/DCIM/..." sorts before "/sdcard/Movies/...", so a.mp4 comes first and trip.mp4
        // last.
        assertEquals(CAMERA_A, videos.getItem(0).getPath());
        assertEquals(MOVIE, videos.getItem(2).getPath());

        GalleryAlbumAdapter albums = new GalleryAlbumAdapter(RuntimeEnvironment.getApplication());
        GalleryPhotoAlbum album = new GalleryPhotoAlbum();
        // The name has spaces at both ends, and the row must show it trimmed.
        album.setBucketName("  Holiday ");
        album.setTotalCount(1);
        albums.setData(Arrays.asList(album));
        View row = albums.getView(0, null, null);
        assertEquals("Holiday", ((TextView) row.findViewById(R.id.row_album_txt_name)).getText().toString());
        // The count text takes "videos" even for one album file.
        assertEquals("1 videos", ((TextView) row.findViewById(R.id.row_album_txt_video_count)).getText().toString());
    }
}
