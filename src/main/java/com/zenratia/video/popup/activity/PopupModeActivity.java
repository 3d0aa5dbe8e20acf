/*
 * Lists the device's videos grouped into albums from MediaStore, lets the user open an album and
 * pick a video, then starts a floating popup service to play it. SetView builds the toolbar and
 * fills the album grid through getVideoList, videoCountByAlbum and setData. Tapping an album runs
 * initVideoImages, which loads that album's videos into the static cursorData and the AppHelper
 * lists, and a background thread then posts the video grid setup to the UI thread. Tapping a video
 * stores its path in AppHelper and static fields and starts one of VideoService1 to VideoService4,
 * chosen by the multiple-view setting and the static service flags and counter. Each onResume
 * decides whether to show a banner ad.
 */
package com.zenratia.video.popup.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.zenratia.video.popup.classes.AppSetting;
import com.zenratia.video.popup.classes.GalleryPhotoAlbum;
import com.zenratia.video.popup.classes.MediaObject;
import com.zenratia.video.popup.classes.MediaType;
import com.zenratia.video.popup.classes.ProcessGalleryFile;
import com.zenratia.video.popup.classes.Utils;
import com.zenratia.video.popup.service.VideoService1;
import com.zenratia.video.popup.service.VideoService2;
import com.zenratia.video.popup.service.VideoService3;
import com.zenratia.video.popup.service.VideoService4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PopupModeActivity extends AppCompatActivity {
    /**
     * Video list of the album opened last; static, so other classes can read it, and replaced only
     * when an opened album has at least one video.
     */
    public static ArrayList<MediaObject> cursorData;
    private GridView grid_photo_albums;
    private ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    private GalleryAlbumAdapter galleryAlbumAdapter;
    /**
     * Loaded in SetView and read on each video tap to choose between single and multiple popup
     * mode.
     */
    public static AppSetting settings;
    private GridView grid_album_videos = null;
    private AlbumVideoAdapter mAdapter;
    /**
     * Only ever set to true here, so a tap on the first flipper page always loads that album's
     * videos.
     */
    private boolean isImage = true;
    private ViewFlipper viewFlipperGallery;
    private Cursor mPhotoCursor = null;
    /**
     * When not -1 as the screen is built, SetView replays a click on the video grid item at this
     * position.
     */
    public static int itemPosition = -1;
    Cursor videoAlbumCursor;
    /**
     * Raw set of the bucket ids already turned into albums; its add result tells a new bucket from
     * a repeat.
     */
    HashSet bucketIds;
    public static String video_url;

    /**
     * Thumbnail jobs started for the visible grid cells; whether a duplicate job is spotted
     * depends on how ProcessGalleryFile defines equality.
     */
    public static Set<ProcessGalleryFile> tasks = new HashSet<>();

    public static Cursor mVideoCursor;

    /**
     * counter holds the number of multiple-mode popups started from here; it is raised on each
     * such launch, compared with 3, and never lowered in this class. current_position holds the
     * grid position of the last tapped video.
     */
    public static int counter = 0, current_position;
    /**
     * Each flag is set to its fixed value when the matching service is launched from a video tap.
     */
    public static int flag_check_popup1 = 0, flag_check_popup2 = 0, flag_check_popup3 = 0, flag_check_popup4 = 0;

    /**
     * Picks which multiple-mode service the next tap starts: the first true flag in order 1, 2, 3
     * wins; this class only reads them.
     */
    public static boolean service_1 = true, service_2 = false, service_3 = false;

    // Ads
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(PopupModeActivity.this);
        SetView();
    }

    private void SetView() {
        // The layout must be set before any findViewById call below, including those in
        // setUpActionBar.
        setContentView(R.layout.activity_full_screen_mode);
        settings = AppSetting.getSettings(PopupModeActivity.this);
        setUpActionBar();

        grid_album_videos = findViewById(R.id.videos_gridview);

        viewFlipperGallery = findViewById(R.id.fragment_create_gallery_flipper);
        grid_photo_albums = findViewById(R.id.videos_album_gridview);
        // Album taps load the chosen bucket's videos before flipping, so the video page has its
        // data when it appears.
        grid_photo_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (viewFlipperGallery.getDisplayedChild() == 0) {

                    if (isImage) {
                        initVideoImages(String.valueOf(arrayListAlbums.get(position).getBucketId()));
                    }
                }
                viewFlipperGallery.showNext();

            }
        });

        // The list must exist before getVideoList appends albums to it.
        arrayListAlbums = new ArrayList<>();
        getVideoList();

        if (itemPosition != -1) {
            // Simulates a tap on the stored video position by calling performClick on the
            // adapter's view for it.
            grid_album_videos.getAdapter().getView(itemPosition, null, null).performClick();
        }
    }

    private void getVideoList() {
        // DATE_TAKEN and DATA are read only so each album can carry its first video's date and
        // path.
        final String[] columns = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATE_TAKEN};
        //Stores all the videos from the gallery in Cursor
        videoAlbumCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC");
        // Zero rows means no videos and triggers the early exit inside the loop.
        int count = videoAlbumCursor.getCount();
        bucketIds = new HashSet();

        int i = 0;
        // A do-while runs its body at least once, so the empty case is handled inside: with count
        // 0 the cursor is closed and the method returns before setData, leaving the album grid
        // without an adapter.
        do {
            videoAlbumCursor.moveToPosition(i);
            // Create a new Album object
            if (count == 0) {
                videoAlbumCursor.close();
                return;
            }


            int bucketColumn = videoAlbumCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

            int dateTakenColumn = videoAlbumCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);

            int dataColumn = videoAlbumCursor.getColumnIndex(MediaStore.Video.Media.DATA);

            int bucketIdColumn = videoAlbumCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

            String dateTaken = videoAlbumCursor.getString(dateTakenColumn);

            String data = videoAlbumCursor.getString(dataColumn);

            // Read with getInt and widened to long; the same value is the set key and, as a
            // string, the filter of the count query.
            long bucketId = videoAlbumCursor.getInt(bucketIdColumn);
            GalleryPhotoAlbum photoAlbum = new GalleryPhotoAlbum();
            photoAlbum.setBucketId(bucketId);
            photoAlbum.setBucketName(videoAlbumCursor.getString(bucketColumn));
            photoAlbum.setDateTaken(dateTaken);
            photoAlbum.setData(data);

            // Runs for every row, not just new buckets. Example: three videos in one bucket and
            // one in another give four count queries and two albums with totals 3 and 1.
            photoAlbum.setTotalCount(videoCountByAlbum(String.valueOf(bucketId)));
            // Rows arrive sorted by bucket name, and only the first row seen for each bucket id
            // becomes an album. Its date and path come from that one video. Later rows of the same
            // bucket are skipped only after their count query has already run.
            if (bucketIds.add(bucketId))

                arrayListAlbums.add(photoAlbum);
            i++;
        } while (i < videoAlbumCursor.getCount());


        // The cursor is closed before setData; the albums keep only the values copied out of it.
        videoAlbumCursor.close();

        setData();
    }

    /**
     * Counts a bucket's videos by walking a second query and collecting each DATA path, so the
     * result equals the row count. A null cursor or any other exception makes it report 0.
     */
    private int videoCountByAlbum(String albumId) {
        try {
            String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

            Cursor cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Video.Media.BUCKET_ID + "=?", new String[]{albumId}, null);

            ArrayList<String> arrPath = new ArrayList<String>();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                arrPath.add(cur.getString(dataColumn));
            }
            cur.close();

            return arrPath.size();
        } catch (Exception e) {
            e.toString();
            return 0;
        }
    }

    private void setData() {

        // An empty album list leaves the grid untouched; otherwise one adapter is reused across
        // calls and given the current list.
        if (arrayListAlbums.size() > 0) {
            if (galleryAlbumAdapter == null) {
                galleryAlbumAdapter = new GalleryAlbumAdapter(PopupModeActivity.this);
            } else {
                galleryAlbumAdapter.notifyDataSetChanged();
            }

            galleryAlbumAdapter.setData(arrayListAlbums);
            grid_photo_albums.setAdapter(galleryAlbumAdapter);
        }
    }

    /**
     * Loads the videos of one bucket with their path, id and duration, turns them into
     * MediaObjects and starts the thread that builds the video grid.
     */
    private void initVideoImages(String bucket_index) {


        try {
            String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DURATION};

            mVideoCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.BUCKET_ID + "=?",
                    new String[]{bucket_index}, null);


            // An album with no rows keeps cursorData as it was and starts no thread, so the
            // previous album's list stays in place.
            if (mVideoCursor.getCount() > 0) {
                cursorData = new ArrayList<>();

                cursorData.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));
                new Thread(runnable).start();
            }
            mVideoCursor.close();

            // original_array_videos and shuffle_array_videos both end up pointing at this same
            // list object, which is shuffled in place, so both see the shuffled order.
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
     * The background thread only checks the list and builds the adapter; all view work is posted
     * with runOnUiThread, because views may be touched only there. Since the post runs after the
     * album click handler returns, the adapter receives the list already shuffled.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (!cursorData.isEmpty()) {
                mAdapter = new AlbumVideoAdapter(PopupModeActivity.this);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mAdapter.setData(cursorData);
                        // Thumbnails are loaded only while the grid is at rest: an idle state
                        // starts a job for each visible cell, and any other state cancels and
                        // clears every running job.
                        grid_album_videos.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    mAdapter.setFirstTime(false);
                                    int childCount = absListView.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        AlbumVideoAdapter.AlbumVideoHolder holder = (AlbumVideoAdapter.AlbumVideoHolder) absListView.getChildAt(i).getTag();
                                        // A cell without a holder tag ends the whole loop, so
                                        // cells after it get no job on this pass.
                                        if (holder == null) {
                                            return;
                                        }
                                        ProcessGalleryFile task = new ProcessGalleryFile(PopupModeActivity.this,
                                                holder.img_video_thumb,
                                                holder.txt_video_duration,
                                                holder.object.getPath(), holder.object.getMediaType());
                                        if (tasks == null) {
                                            tasks = new HashSet<>();
                                        }

                                        // A job is recorded only after execute returns; if execute
                                        // throws, it stays out of the set and a later idle pass
                                        // can start it again.
                                        if (!tasks.contains(task)) {
                                            try {
                                                task.execute();
                                                tasks.add(task);
                                            } catch (Exception e) {

                                            }
                                        }

                                    }

                                } else {
                                    try {
                                        cancelAll();
                                    } catch (Exception ignored) {
                                    }
                                }

                            }

                            // Removing through the iterator lets the set be emptied while it is
                            // walked, without a ConcurrentModificationException; each job is asked
                            // to cancel with interruption allowed.
                            public void cancelAll() throws Exception {

                                Iterator<ProcessGalleryFile> it = tasks.iterator();
                                while (it.hasNext()) {
                                    ProcessGalleryFile t = it.next();
                                    t.cancel(true);
                                    it.remove();
                                }
                            }

                            @Override
                            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            }


                        });
                        // The adapter is attached after the scroll listener is set, and the video
                        // click listener after that.
                        grid_album_videos.setAdapter(mAdapter);
                        grid_album_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The position indexes original_array_videos, which is the same
                                // list object the adapter shows, so the tapped cell and the chosen
                                // path match.
                                video_url = AppHelper.original_array_videos.get(position).path;
                                AppHelper.selected_video_url = video_url;
                                current_position = position;
                                // The popups step through the paths of this album, in the order shown.
                                AppHelper.originalarrayvideos = new ArrayList<>();
                                for (MediaObject object : AppHelper.original_array_videos) {
                                    AppHelper.originalarrayvideos.add(object.path);
                                }
                                // In multiple mode a launch adds one to counter; with counter 3
                                // every tap is refused. Example: counter 2 with service_3 true and
                                // a path unlike the three services' previous paths starts
                                // VideoService3 and makes counter 3, so the next tap shows the
                                // limit toast.
                                if (settings.getMultipleView()) {
                                    // Maximum Popup Allows
                                    if (counter == 3) {
                                        EUGeneralClass.ShowErrorToast(PopupModeActivity.this, "Maximum 3 video popup allows!");
                                    } else if (service_1) {
                                        // Each branch refuses a path already held as the previous
                                        // path of its own or an earlier service; in this first
                                        // branch a repeat is ignored silently.
                                        if ((!AppHelper.selected_video_url.equals(VideoService1.previous_url_service1))) {
                                            // Popup is opening
                                            counter = counter + 1;
                                            flag_check_popup2 = 200;
                                            Intent in = new Intent(PopupModeActivity.this, VideoService1.class);
                                            in.putExtra("mode", "popup");
                                            startService(in);

                                            EUGeneralClass.ShowInfoToast(PopupModeActivity.this, "You can resize the Popup by Pinch/Zoom!");
                                        }
                                    } else if (service_2) {
                                        // Only when VideoService1.h is not 1080 does this branch
                                        // do anything; otherwise the tap has no effect.
                                        if (VideoService1.h != 1080) {
                                            if ((!AppHelper.selected_video_url.equals(VideoService1.previous_url_service1)) && (!AppHelper.selected_video_url.equals(VideoService2.previous_url_service2))) {
                                                // Popup is opening
                                                counter = counter + 1;
                                                flag_check_popup3 = 300;
                                                Intent in = new Intent(PopupModeActivity.this, VideoService2.class);
                                                in.putExtra("mode", "popup");
                                                startService(in);

                                                EUGeneralClass.ShowInfoToast(PopupModeActivity.this, "You can resize the Popup by Pinch/Zoom!");
                                            } else {
                                                EUGeneralClass.ShowErrorToast(PopupModeActivity.this, "Video already Playing in Popup!");
                                            }
                                        }
                                    } else if (service_3) {
                                        if ((!AppHelper.selected_video_url.equals(VideoService3.previous_url_service3)) && (!AppHelper.selected_video_url.equals(VideoService2.previous_url_service2)) && (!AppHelper.selected_video_url.equals(VideoService1.previous_url_service1))) {
                                            // Popup is opening
                                            counter = counter + 1;
                                            flag_check_popup4 = 400;
                                            Intent in = new Intent(PopupModeActivity.this, VideoService3.class);
                                            in.putExtra("mode", "popup");
                                            startService(in);

                                            EUGeneralClass.ShowInfoToast(PopupModeActivity.this, "You can resize the Popup by Pinch/Zoom!");
                                        } else {
                                            EUGeneralClass.ShowErrorToast(PopupModeActivity.this, "Video already Playing in Popup!");
                                        }
                                    } else if (counter == 3) {
                                        EUGeneralClass.ShowErrorToast(PopupModeActivity.this, "Maximum Popup Limit Over!");
                                    }
                                } else {
                                    // Single popup mode
                                    if (AppHelper.selected_video_url.equals(VideoService4.previous_url_service4)) {
                                        EUGeneralClass.ShowErrorToast(PopupModeActivity.this, "Video already Playing in Popup!");
                                    } else {
                                        // Popup is opening
                                        flag_check_popup1 = 100;
                                        Intent in = new Intent(PopupModeActivity.this, VideoService4.class);
                                        // Every popup launch passes mode "popup" in the intent to
                                        // the service it starts.
                                        in.putExtra("mode", "popup");
                                        startService(in);

                                        EUGeneralClass.ShowInfoToast(PopupModeActivity.this, "You can resize the Popup by Pinch/Zoom!");
                                    }
                                }


                            }
                        });


                    }
                });
            }
        }
    };

    private void setUpActionBar() {
        // A custom TextView shows the title, so the built-in action bar title is turned off and
        // only the up arrow is kept.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);

        /*
         * Set title here
         * */
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_header_select_video));

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow is handled as a back press, so it too goes through
                // BackScreen.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the ad decision follows the current REMOVE_ADS value and
        // network state.
        AdMobConsent();
    }

    /**
     * A banner is shown only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USER_ONLY is true; every other combination hides the ad area.
     */
    private void AdMobConsent() {
        boolean is_removed_ad = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_removed_ad) {
            if (EUGeneralClass.isOnline(PopupModeActivity.this)) {
                AdsProcess();
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        boolean is_google_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);

        if (is_google_user) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    /**
     * GONE also frees the ad area's space in the layout.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        // A new request and a new AdView are made on every call.
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView mAdView = new AdView(PopupModeActivity.this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        // Each resume loads a new banner in place of the last one.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(mAdView);
    }

    private AdSize getAdSize() {
        // Adaptive banner sized to the current screen width in dp
        Configuration configuration = this.getResources().getConfiguration();

        // Width in dp, e.g. 411 on a typical phone, from which the adaptive banner picks its
        // height for the current orientation.
        int adWidth = configuration.screenWidthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The super call runs first; BackScreen then sets EUGeneralHelper.is_show_open_ad to true,
        // finishes the activity and applies the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(PopupModeActivity.this);
    }
}
