/*
 * Builds the album grid for the gallery's Images tab from one MediaStore query and opens the
 * tapped album in OpenGalleryActivity. The two protected hooks pick the content Uri and the media
 * kind; Two_Fragment overrides both to reuse the same grid for videos. Albums are read once, when
 * the view is made.
 */
package com.zenratia.video.popup.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.zenratia.video.popup.R;
import com.zenratia.video.popup.activity.OpenGalleryActivity;
import com.zenratia.video.popup.adapter.GalleryAlbumAdapter;
import com.zenratia.video.popup.classes.GalleryPhotoAlbum;
import com.zenratia.video.popup.classes.MediaType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Images tab of GalleryActivity: one album per image folder; tapping one opens its images in
 * OpenGalleryActivity.
 */
public class One_Fragment extends Fragment {

    /**
     * Overridden by the video tab; the query in `loadAlbums` reads from this Uri.
     */
    protected Uri contentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Sent by name as the "mediaType" extra, which OpenGalleryActivity turns back into the
     * constant with `valueOf`.
     */
    protected MediaType mediaType() {
        return MediaType.PHOTO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_albums, container, false);
        final ArrayList<GalleryPhotoAlbum> albums = loadAlbums();
        GalleryAlbumAdapter adapter = new GalleryAlbumAdapter(getActivity());
        adapter.setData(albums);
        GridView grid = view.findViewById(R.id.gallery_albums_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, item, position, id) -> {
            Intent intent = new Intent(getActivity(), OpenGalleryActivity.class);
            // The bucket id goes as a string because OpenGalleryActivity passes it unchanged as a
            // query selection argument.
            intent.putExtra("bucketId", String.valueOf(albums.get(position).getBucketId()));
            intent.putExtra("mediaType", mediaType().name());
            startActivity(intent);
        });
        return view;
    }

    /**
     * One album per bucket, in the order of the bucket names, with the number of files in it.
     */
    private ArrayList<GalleryPhotoAlbum> loadAlbums() {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        // The LinkedHashMap keeps buckets in first-seen order, which is bucket-name order because
        // of the query's sort.
        Map<Long, GalleryPhotoAlbum> albums = new LinkedHashMap<>();
        Cursor cursor = requireActivity().getContentResolver().query(contentUri(), columns, null, null,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " ASC");
        // A null cursor gives an empty album list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                GalleryPhotoAlbum album = albums.get(bucketId);
                // The first row of a bucket sets its name and path; every row of it, including the
                // first, adds one to its count. Example: rows (11 Camera b.mp4), (11 Camera
                // a.mp4), (22 Movies trip.mp4) give Camera with 2 files and path b.mp4, and Movies
                // with 1.
                if (album == null) {
                    album = new GalleryPhotoAlbum();
                    album.setBucketId(bucketId);
                    album.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)));
                    album.setData(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    albums.put(bucketId, album);
                }
                album.setTotalCount(album.getTotalCount() + 1);
            }
            cursor.close();
        }
        // A copy in map order, so the positions in the grid match `albums.get(position)` in the
        // click listener.
        return new ArrayList<>(albums.values());
    }
}
