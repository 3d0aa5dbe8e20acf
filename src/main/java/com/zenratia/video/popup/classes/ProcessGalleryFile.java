/*
 * An AsyncTask that makes a thumbnail for one file: images are decoded at a reduced size, and for
 * videos a frame and the duration are read with MediaMetadataRetriever. `onPostExecute` then fills
 * the given views on the main thread. Equality by ImageView identity and path lets callers treat
 * two loads of one file into one view as the same task.
 */
package com.zenratia.video.popup.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

/**
 * Loads one file's thumbnail, and a video's duration, off the main thread and puts them into the
 * row's views. Two tasks are equal when they load the same path into the same ImageView.
 */
public class ProcessGalleryFile extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView imageView;
    private final TextView durationView;
    private final String path;
    private final MediaType mediaType;
    /**
     * -1 means no duration was read; `onPostExecute` shows a duration only when it is 0 or more.
     */
    private long duration = -1;

    public ProcessGalleryFile(Context context, ImageView imageView, TextView durationView, String path, MediaType mediaType) {
        this.imageView = imageView;
        this.durationView = durationView;
        this.path = path;
        this.mediaType = mediaType;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (mediaType != MediaType.VIDEO) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, e.g. a 4000x3000 photo becomes 1000x750, a
            // sixteenth of the pixels.
            options.inSampleSize = 4;
            return BitmapFactory.decodeFile(path, options);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time != null) {
                // The metadata value is in milliseconds, e.g. "65000" becomes 65000; a value that
                // is not a number throws NumberFormatException, which the catch below turns into a
                // null bitmap.
                duration = Long.parseLong(time);
            }
            // A cancelled task skips the frame grab, which is the slow step.
            return isCancelled() ? null : retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released in `finally` so every path frees the retriever; an error while
                // releasing is ignored so it cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves whatever image the view already shows, such as the loading image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (durationView != null && duration >= 0) {
            durationView.setText(new Utilities().milliSecondsToTimer(duration));
            durationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProcessGalleryFile)) {
            return false;
        }
        ProcessGalleryFile other = (ProcessGalleryFile) o;
        // The view is compared by identity, not by equals, matching the identity hash used below.
        return imageView == other.imageView && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(imageView), path);
    }
}
