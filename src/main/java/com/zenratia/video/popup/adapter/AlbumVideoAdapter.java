/*
 * Binds sorted MediaObject items to list rows, each showing a thumbnail and a duration label.
 * While the first-time flag is set, each bind starts a ProcessGalleryFile task for the row's path
 * and media type and records it in the tasks set. After setFirstTime(false), each bind cancels and
 * forgets every recorded task and hides the duration. The holder lives in the row's tag, so
 * recycled rows skip the view lookups.
 */
package com.zenratia.video.popup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratia.video.popup.R;
import com.zenratia.video.popup.classes.MediaObject;
import com.zenratia.video.popup.classes.ProcessGalleryFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlbumVideoAdapter extends CommonAdapter<MediaObject> {

    private static final String TAG = "AlbumVideoAdapter";
    public LayoutInflater mInflater;
    protected int index;
    private Context mContext;
    private boolean isFirstTime;
    /**
     * Tasks started by getView. cancelAll empties it, and getView recreates it if it has been set
     * to null.
     */
    public Set<ProcessGalleryFile> tasks;

    public AlbumVideoAdapter(Context mContext) {
        this.mContext = mContext;
        isFirstTime = true;

        tasks = new HashSet<ProcessGalleryFile>();

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumVideoHolder holder = null;
        if (convertView == null) {
            holder = new AlbumVideoHolder();
            convertView = mInflater.inflate(R.layout.row_album_videos,
                    null);

            holder.rel_main = convertView .findViewById(R.id.row_video_rel_main);

            holder.img_video_thumb = convertView
                    .findViewById(R.id.row_video_img_thumb);

            holder.txt_video_duration = convertView
                    .findViewById(R.id.txtDuration);

        } else {
            holder = (AlbumVideoHolder) convertView.getTag();
        }
        // The id is replaced with the position on every bind. The row's findViewById lookups
        // happen only at inflation, before any id change.
        holder.img_video_thumb.setId(position);
        // Resets to the loading drawable so a recycled row does not keep the previous item's
        // image.
        holder.img_video_thumb.setImageResource(R.drawable.exit_sample_loading);

        holder.object = this.getItem(position);
        convertView.setTag(holder);

        if (isFirstTime) {
            ProcessGalleryFile task = new ProcessGalleryFile(mContext,
                    holder.img_video_thumb, holder.txt_video_duration,
                    holder.object.getPath(), holder.object.getMediaType());

            if (tasks == null) {
                tasks = new HashSet<ProcessGalleryFile>();
            }

            // A new task is built on every bind, so this check skips it only if
            // ProcessGalleryFile's equals and hashCode match one already recorded. If execute
            // throws, the task is not recorded.
            if (!tasks.contains(task)) {
                try {
                    task.execute();
                    tasks.add(task);
                } catch (Exception e) {

                }
            }
        }
        else {
            try {
                // Every tracked task is cancelled on each bind while the flag is false, and
                // exceptions from cancelling are dropped.
                cancelAll();
            }
            catch (Exception e) {

            }
            holder.txt_video_duration.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    @Override
    public void setData(List<MediaObject> data) {
        if (data != null) {
            // Sorts the caller's own list in place by MediaObject's natural order before the base
            // class stores it. A null list is passed on unsorted.
            Collections.sort(data);
        }

        super.setData(data);
    }

    public static class AlbumVideoHolder {

        public TextView txt_video_duration;
        RelativeLayout rel_main;
        public MediaObject object;
        public ImageView img_video_thumb;
        public int position;

    }

    /**
     * Removes each task through the iterator, so emptying the set while walking it avoids a
     * ConcurrentModificationException.
     */
    public void cancelAll() throws Exception {
        Iterator<ProcessGalleryFile> it = tasks.iterator();
        while (it.hasNext()) {
            ProcessGalleryFile task = it.next();
            task.cancel(true);
            it.remove();
        }
    }
}
