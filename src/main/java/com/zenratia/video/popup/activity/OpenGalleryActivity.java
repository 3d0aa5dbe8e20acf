/*
 * Lists the media files of one MediaStore bucket in a grid and toggles a pick on each tap. The
 * static lists hold the picks across albums: `imagesSelected` keeps the picked paths over every
 * album opened, and `selected` is rebuilt from it for the album shown, so both must change
 * together. Each tap also updates the count and the done button on the gallery screen, so
 * `GalleryActivity.gallery` must already be set before a file is tapped.
 */
package com.zenratia.video.popup.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenratia.video.popup.AppConstants;
import com.zenratia.video.popup.R;
import com.zenratia.video.popup.adapter.CommonAdapter;
import com.zenratia.video.popup.classes.MediaObject;
import com.zenratia.video.popup.classes.MediaType;
import com.zenratia.video.popup.classes.ProcessGalleryFile;
import com.zenratia.video.popup.classes.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the files of one album ("bucketId", "mediaType" extras); tapping a file picks it or, when
 * picked, unpicks it. GalleryActivity returns the picks.
 */
public class OpenGalleryActivity extends AppCompatActivity {
    /**
     * Whether each file of the album shown is picked, by position.
     */
    public static ArrayList<Boolean> selected = new ArrayList<>();
    /**
     * The picked paths, in the order they were picked, over every album.
     */
    public static ArrayList<String> imagesSelected = new ArrayList<>();

    /**
     * The album's files, in cursor order; `selected` matches it position by position.
     */
    private List<MediaObject> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_open_gallery);

        // `valueOf` throws when the extra is missing or is not a `MediaType` name, so the sender
        // must pass `name()` of a constant.
        MediaType mediaType = MediaType.valueOf(getIntent().getStringExtra("mediaType"));
        Uri uri = mediaType == MediaType.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the DATA column is read, limited to rows whose bucket id equals the "bucketId"
        // extra, passed as a string selection argument.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.BUCKET_ID + "=?", new String[]{getIntent().getStringExtra("bucketId")}, null);
        files = Utils.extractMediaList(cursor, mediaType);
        cursor.close();

        // `selected` is rebuilt from the paths already picked, so a file picked on an earlier
        // visit, or in another album, shows as checked here.
        selected.clear();
        for (MediaObject file : files) {
            selected.add(imagesSelected.contains(file.path));
        }

        final FileAdapter adapter = new FileAdapter();
        adapter.setData(files);
        GridView grid = findViewById(R.id.open_gallery_grid);
        grid.setAdapter(adapter);
        // Tapping toggles the file: a picked path is removed from `imagesSelected`, an unpicked
        // one is appended to the end, so the list keeps the order of picking.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = files.get(position).path;
            if (selected.get(position)) {
                imagesSelected.remove(path);
            } else {
                imagesSelected.add(path);
            }
            selected.set(position, !selected.get(position));
            // The gallery's count follows the size of the picked list, e.g. two picks in Camera
            // and one in Movies give 3.
            GalleryActivity.selectionTitle = imagesSelected.size();
            // The done button of the gallery shows once something is picked.
            GalleryActivity.gallery.findViewById(R.id.fab).setVisibility(imagesSelected.isEmpty() ? View.GONE : View.VISIBLE);
            // Redraws the grid so each row's checkbox reads the new `selected` value.
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConstants.overridePendingTransitionExit(this);
    }

    private class FileAdapter extends CommonAdapter<MediaObject> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_gallery_item, parent, false);
            }
            MediaObject file = getItem(position);
            ImageView thumb = convertView.findViewById(R.id.row_item_img_thumb);
            // The tag holds the path the thumbnail was last loaded for; a recycled row that
            // already shows this file skips the reload, and any other row first shows the loading
            // image.
            if (!file.path.equals(thumb.getTag())) {
                thumb.setTag(file.path);
                thumb.setImageResource(R.drawable.exit_sample_loading);
                // No duration view is passed, so only the thumbnail is loaded here.
                new ProcessGalleryFile(OpenGalleryActivity.this, thumb, null, file.path, file.getMediaType()).execute();
            }
            ((CheckBox) convertView.findViewById(R.id.row_item_check)).setChecked(selected.get(position));
            return convertView;
        }
    }
}
