/*
 * Lists the device's video folders in a grid and, on a tap, flips to a second grid of that
 * folder's videos, from which a tapped video opens in FullScreenPlayerActivity. onCreate builds
 * the screen through SetView, which queries MediaStore in getVideoList and fills the album grid
 * through setData. An album tap calls initVideoImages, which loads that bucket's videos into
 * cursorData and AppHelper, then starts a thread whose runnable installs the video adapter, scroll
 * listener and click listener on the UI thread. onResume decides whether a banner is shown, and
 * leaving sets EUGeneralHelper.is_show_open_ad before finishing.
 */
package com.zenratia.video.popup.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenratia.video.popup.AppConstants;
import com.zenratia.video.popup.EUGeneralClass;
import com.zenratia.video.popup.EUGeneralHelper;
import com.zenratia.video.popup.R;
import com.zenratia.video.popup.adapter.AlbumVideoAdapter;
import com.zenratia.video.popup.adapter.GalleryAlbumAdapter;
import com.zenratia.video.popup.classes.AppHelper;
import com.zenratia.video.popup.classes.GalleryPhotoAlbum;
import com.zenratia.video.popup.classes.MediaObject;
import com.zenratia.video.popup.classes.MediaType;
import com.zenratia.video.popup.classes.ProcessGalleryFile;
import com.zenratia.video.popup.classes.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FullScreenModeActivity extends AppCompatActivity {
    /**
     * Path of the video last tapped in the video grid, also passed to the player as the "id"
     * extra; static, so it outlives this activity instance.
     */
    public static String video_url;
    /**
     * Index of the tapped video in AppHelper.original_array_videos, copied into
     * PopupModeActivity.current_position at the same moment.
     */
    public static int current_position = 0;
    /**
     * -1 means no preset item; any other value makes SetView ask the video grid's adapter for the
     * view at that index and perform a click on it.
     */
    public static int itemPosition = -1;
    Cursor videoAlbumCursor;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * Bucket ids that already have an album in arrayListAlbums, rebuilt on each getVideoList call.
     */
    HashSet bucketIds;
    private GridView grid_album_videos = null;
    /**
     * Not changed anywhere in this class, so album taps load videos whenever the flipper is on its
     * first child.
     */
    private boolean isImage = true;
    private ViewFlipper viewFlipperGallery;
    private GridView grid_photo_albums;
    private ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    private GalleryAlbumAdapter galleryAlbumAdapter;
    private Cursor mPhotoCursor = null, mVideoCursor = null;
    private AlbumVideoAdapter mAdapter;
    private ArrayList<MediaObject> cursorData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    private void SetView() {
        try {
            setContentView(R.layout.activity_full_screen_mode);
            setUpActionBar();
            grid_album_videos = findViewById(R.id.videos_gridview);
            viewFlipperGallery = findViewById(R.id.fragment_create_gallery_flipper);
            grid_photo_albums = findViewById(R.id.videos_album_gridview);
            grid_photo_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Only a tap made while child 0 is displayed loads a bucket, using the tapped
                    // index to pick the album; showNext then runs for every tap.
                    if (viewFlipperGallery.getDisplayedChild() == 0 && isImage) {
                        initVideoImages(String.valueOf(arrayListAlbums.get(arg2).getBucketId()));
                    }
                    viewFlipperGallery.showNext();
                }
            });
            arrayListAlbums = new ArrayList<>();
            // The album list must exist before this call, since getVideoList appends to it and
            // setData reads it.
            getVideoList();
            if (itemPosition != -1) {
                grid_album_videos.getAdapter().getView(itemPosition, null, null).performClick();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Rows are sorted by bucket display name, so rows of one name are adjacent. One
     * GalleryPhotoAlbum is kept per distinct bucket id. With no rows the method returns before setData,
     * so no album adapter is set.
     */
    private void getVideoList() {
        String[] proj = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATE_TAKEN};
        videoAlbumCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC");
        // The count is taken once up front; the loop below rereads getCount to decide when to
        // stop.
        int count = videoAlbumCursor.getCount();
        bucketIds = new HashSet();
        int i = 0;
        while (true) {
            // On an empty cursor this move fails without throwing, and the count check right after
            // returns before any column is read.
            videoAlbumCursor.moveToPosition(i);

            if (count == 0) {
                videoAlbumCursor.close();
                return;
            }

            GalleryPhotoAlbum albums;

            int bucketColumn = videoAlbumCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            // The Images constants name the same MediaStore columns as their Video counterparts,
            // so these indexes match the projection above.
            int dateTakenColumn = videoAlbumCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = videoAlbumCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdColumn = videoAlbumCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            String bucketName = videoAlbumCursor.getString(bucketColumn);
            String date = videoAlbumCursor.getString(dateTakenColumn);
            String data = videoAlbumCursor.getString(dataColumn);
            long bucketId = videoAlbumCursor.getInt(bucketIdColumn);

            albums = new GalleryPhotoAlbum();
            albums.setBucketId(bucketId);
            albums.setBucketName(bucketName);
            albums.setDateTaken(date);
            albums.setData(data);
            // This runs a separate count query for every row, including rows whose bucket already
            // has an album.
            albums.setTotalCount(videoCountByAlbum(String.valueOf(bucketId)));

            // Only the first entry of each bucket becomes an album. Albums are keyed by bucket id,
            // so two folders both named "Camera" stay two albums.
            if (bucketIds.add(bucketId)) {
                arrayListAlbums.add(albums);
            }
            // With 3 rows, i steps 0, 1, 2; when it reaches 3 the cursor is closed and setData
            // builds the grid, so the method ends only through one of its two returns.
            i++;
            if (i < videoAlbumCursor.getCount()) {

            } else {
                videoAlbumCursor.close();

                setData();

                return;
            }
        }
    }

    /**
     * Counts the videos in one bucket by reading every row's path into a list and returning its
     * size; a failed query or any other exception yields 0.
     */
    private int videoCountByAlbum(String bID) {
        try {
            String[] proj = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            // The selection uses a bound argument, so the bucket id is matched as a value rather
            // than pasted into the SQL.
            Cursor imagecursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{bID}, null);
            ArrayList<String> uriList = new ArrayList<>();
            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                uriList.add(imagecursor.getString(dataColumnIndex));
            }
            imagecursor.close();
            return uriList.size();
        } catch (Exception e) {
            e.toString();
        }
        return 0;
    }

    /**
     * An empty album list leaves the grid without an adapter. The first call creates the adapter;
     * later calls reuse it, notifying before the new list is handed over.
     */
    private void setData() {
        if (arrayListAlbums.size() > 0) {
            if (galleryAlbumAdapter == null) {
                galleryAlbumAdapter = new GalleryAlbumAdapter(this);
            } else {
                galleryAlbumAdapter.notifyDataSetChanged();
            }

            galleryAlbumAdapter.setData(arrayListAlbums);

            grid_photo_albums.setAdapter(galleryAlbumAdapter);
        }
    }

    /**
     * Loads one bucket's videos: a non-empty result replaces cursorData and starts the adapter
     * thread, while an empty one leaves cursorData as it was. The result is then published to
     * AppHelper and shuffled for the shuffle list.
     */
    private void initVideoImages(String bucketId) {
        try {
            String[] imageColumns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};
            // Projection asks for path, id and duration, which Utils.extractMediaList turns into
            // VIDEO MediaObjects.
            mVideoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageColumns, MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{bucketId}, null);
            if (mVideoCursor.getCount() > 0) {
                cursorData = new ArrayList<>();
                cursorData.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));
                new Thread(runnable).start();
            }
            mVideoCursor.close();
            if (cursorData.size() > 0) {
                AppHelper.original_array_videos = cursorData;
                Collections.shuffle(cursorData);
                AppHelper.shuffle_array_videos = cursorData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the video adapter on a background thread, then switches to the UI thread for every
     * view change, since grid views may only be touched there.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (!cursorData.isEmpty()) {
                Log.v("cursorData.size", String.valueOf(cursorData.size()));
                mAdapter = new AlbumVideoAdapter(FullScreenModeActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(cursorData);
                        grid_album_videos.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                                // Thumbnails are only loaded once scrolling stops: each visible
                                // child's holder gets a ProcessGalleryFile task for its image and
                                // duration views, and the first child with no holder ends the
                                // pass.
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    mAdapter.setFirstTime(false);
                                    int j = view.getChildCount();
                                    for (int i = 0; i < j; i++) {
                                        AlbumVideoAdapter.AlbumVideoHolder viewHolder = (AlbumVideoAdapter.AlbumVideoHolder) view.getChildAt(i).getTag();

                                        if (viewHolder == null) {
                                            return;
                                        }

                                        final ProcessGalleryFile task = new ProcessGalleryFile(FullScreenModeActivity.this, viewHolder.img_video_thumb, viewHolder.txt_video_duration, viewHolder.object.getPath(), viewHolder.object.getMediaType());

                                        if (tasks == null)
                                            tasks = new HashSet<ProcessGalleryFile>();

                                        // A task counts as already running according to
                                        // ProcessGalleryFile's equals and hashCode; a task is
                                        // recorded only if execute returned without throwing.
                                        if (!tasks.contains(task)) {
                                            try {
                                                task.execute();
                                                tasks.add(task);
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                } else {
                                    // Cancel tasks whenever user scrolls.
                                    try {
                                        cancelAll();
                                    } catch (Exception e) {
                                    }
                                }

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            }

                            // Cancels every recorded task with interruption and removes it through
                            // the iterator, so the set is empty afterwards and the next idle pass
                            // starts fresh.
                            public void cancelAll() throws Exception {
                                Iterator<ProcessGalleryFile> iterator = tasks.iterator();
                                while (iterator.hasNext()) {
                                    ProcessGalleryFile task = iterator.next();
                                    task.cancel(true);
                                    iterator.remove();
                                }
                            }
                        });
                        grid_album_videos.setAdapter(mAdapter);
                        grid_album_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The tapped position indexes AppHelper.original_array_videos, so
                                // the grid order and that list's order are expected to match.
                                video_url = AppHelper.original_array_videos.get(position).path;
                                current_position = position;
                                PopupModeActivity.current_position = position;
                                // The popups step through the paths of this album, in the order shown.
                                AppHelper.originalarrayvideos = new ArrayList<>();
                                for (MediaObject object : AppHelper.original_array_videos) {
                                    AppHelper.originalarrayvideos.add(object.path);
                                }
                                Intent intent = new Intent(FullScreenModeActivity.this, FullScreenPlayerActivity.class);
                                intent.putExtra("id", video_url);
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Thumbnail tasks started by the scroll listener, kept so a later scroll can cancel them all.
     */
    Set<ProcessGalleryFile> tasks = new HashSet<ProcessGalleryFile>();

    /**
     * The title text comes from the toolbar's own TextView, so the built-in action bar title is
     * turned off; the home arrow is routed to onBackPressed in onOptionsItemSelected.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);

        toolbar_title.setText(getResources().getString(R.string.lbl_header_select_video));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * A banner is loaded only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USER_ONLY is true; every other combination hides the ad layout.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(FullScreenModeActivity.this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        // Each resume loads a new banner in place of the last one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    /**
     * Adaptive anchored banner sized to the current orientation, with the screen width in dp taken
     * from the configuration.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Sets the open-ad flag before finishing so it is in place before the screen closes, then
     * plays the exit transition.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(FullScreenModeActivity.this);
    }
}
